package cn.evtelix.support;

import org.json.JSONObject;

public class JsonUtils {

    /** True when the object holds the key with a non-null value, so a getX(key) after it can read it. */
    public static boolean hasJsonKey(JSONObject object, String key) {
        return object != null && key != null && object.has(key) && !object.isNull(key);
    }
}
