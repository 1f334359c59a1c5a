/*
 * Parses the GM config string into an info text and an address. Both stay empty strings unless
 * their keys are present.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitGM {
    public String gm_info = ""; // GM 信息
    public String gm_url = ""; // GM 地址

    public static InitGM toBean(String json) {
        // Returns null for empty input or JSON that fails to parse. getString turns a numeric
        // value into text, so a number is stored as a string.
        if (TextUtils.isEmpty(json)) return null;
        InitGM mBean = null;
        try {
            JSONObject jo = new JSONObject(json);
            mBean = new InitGM();
            if (JsonUtils.hasJsonKey(jo, "gm_info")) {
                mBean.gm_info = jo.getString("gm_info");
            }
            if (JsonUtils.hasJsonKey(jo, "gm_url")) {
                mBean.gm_url = jo.getString("gm_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mBean;
    }
}
