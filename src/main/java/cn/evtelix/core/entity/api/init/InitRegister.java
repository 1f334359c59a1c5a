/*
 * Parses the registration config string into three integer switches: account, automatic account
 * and phone-code registration. Each defaults to 1 when its key is absent.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 用户注册配置
 */
public class InitRegister {
    public int account = 1; // 账号注册配置
    public int auto_account = 1; // 自动账号配置
    public int phone_code = 1; // 手机验证码配置

    public static InitRegister toBean(String json) {
        // Returns null for empty input or JSON that fails to parse. Keys are read in order, so a
        // non-integer value stops parsing. Example:
        // {"account":0,"auto_account":"x","phone_code":0} gives 0, 1, 1.
        if (TextUtils.isEmpty(json)) return null;
        InitRegister mBean = null;
        try {
            JSONObject jo = new JSONObject(json);
            mBean = new InitRegister();
            if (JsonUtils.hasJsonKey(jo, "account")) {
                mBean.account = jo.getInt("account");
            }
            if (JsonUtils.hasJsonKey(jo, "auto_account")) {
                mBean.auto_account = jo.getInt("auto_account");
            }
            if (JsonUtils.hasJsonKey(jo, "phone_code")) {
                mBean.phone_code = jo.getInt("phone_code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mBean;
    }
}
