/*
 * Parses the floating-button config string. is_show defaults to 1 and is replaced only when the
 * key is present.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitBuoy {
    public int is_show = 1; // 是否有浮标

    public static InitBuoy toBean(String json) {
        // Returns null for empty input or JSON that fails to parse. A non-integer is_show keeps
        // the default, and the bean is still returned.
        if (TextUtils.isEmpty(json)) return null;
        InitBuoy mBean = null;
        try {
            JSONObject jo = new JSONObject(json);
            mBean = new InitBuoy();
            if (JsonUtils.hasJsonKey(jo, "is_show")) { // 是否有浮标
                mBean.is_show = jo.getInt("is_show");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mBean;
    }
}
