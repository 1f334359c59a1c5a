/*
 * Key-value bag backed by a HashMap, used to pass request data between plugins and the framework.
 * It can be filled from a string map or a JSONObject, and it reads values back either raw or
 * converted to a type by parsing their toString text. Typed getters return null, rather than
 * throwing, for an absent key, a null value or text that fails to parse. It can be written out as
 * a JSONObject or a string.
 */
package com.zensavia.sdk.core.model;

import com.zensavia.sdk.utils.SdkLogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomData {
    /**
     * put on an existing key replaces the old value. HashMap also accepts a null key.
     */
    private Map<String, Object> data = new HashMap<>();

    public CustomData() {
    }

    /**
     * A null map leaves the object empty. Every value is stored as a String.
     */
    public CustomData(Map<String, String> map) {
        this();
        if (map != null) {
            for (final String key : map.keySet()) {
                put(key, map.get(key));
            }
        }
    }

    public CustomData(JSONObject jo) {
        this();
        if (jo != null) {
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null comes back from opt as JSONObject.NULL, which is stored as is, so
                // getString later returns the text "null" and the number getters return null.
                put(key, jo.opt(key));
            }
        }
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    /**
     * Any stored type is converted with toString(). An absent key or a null value gives null.
     */
    public String getString(String key) {
        if (data.get(key) != null) {
            return data.get(key).toString();
        } else {
            return null;
        }
    }

    /**
     * The value's text must be a plain integer. For example, a stored Double 12.0 reads as "12.0",
     * parseInt throws, the error is logged and the result is null.
     */
    public Integer getInteger(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    public Float getFloat(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Float.parseFloat(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    public Double getDouble(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Double.parseDouble(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    public Long getLong(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Long.parseLong(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * parseBoolean never throws, so any non-null value gives a result: true only for "true" in any
     * letter case, and false for anything else, such as "yes" or "1".
     */
    public Boolean getBoolean(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Boolean.parseBoolean(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    public Short getShort(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Short.parseShort(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Out-of-range text such as "200" throws inside parseByte and ends as null.
     */
    public Byte getByte(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return Byte.parseByte(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * The value is parsed again from its text, so a stored JSONObject comes back as a new object
     * and a JSON string stored as a String also works.
     */
    public JSONObject getJSONObject(String key) {
        String v = getString(key);
        if (v != null) {
            try {
                return new JSONObject(v);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Unlike getJSONObject, only an actual JSONArray instance is returned. A JSON array kept as a
     * String gives null.
     */
    public JSONArray getJSONArray(String key) {
        Object obj = get(key);
        if (obj instanceof JSONArray) {
            return (JSONArray)obj;
        }
        return null;
    }

    /**
     * Keys come out in HashMap iteration order, not in the order they were put.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        for (String k : data.keySet()) {
            try {
                // putOpt drops null values. A value the writer refuses is logged and left out; the
                // other keys stay.
                jo.putOpt(k, data.get(k));
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
        return jo;
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }

    @Override
    public String toString() {
        // Each entry becomes one "key=value" line in HashMap order. Null values print as "null".
        StringBuilder sb = new StringBuilder();
        for (String k : data.keySet()) {
            sb.append(k).append("=").append(data.get(k)).append("\n");
        }
        return sb.toString();
    }
}
