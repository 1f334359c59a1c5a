/*
 * Parses the real-name check switches for login and pay from JSON text. Both stay 0 when their
 * keys are absent.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户实名认证信息
 */
public class InitRealNameSwitch {

    /**
     * 登录实名验证开关，默认为0
     */
    public int login;

    /**
     * 支付实名验证开关，默认为0
     */
    public int pay;

    public static InitRealNameSwitch toBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitRealNameSwitch bean = null;
        try {
            JSONObject object = new JSONObject(result);
            // Malformed JSON gives null. A non-integer "login" value returns the bean with pay
            // still unread and left at 0.
            bean = new InitRealNameSwitch();
            // login
            if (JsonUtils.hasJsonKey(object, "login")) {
                bean.login = object.getInt("login");
            }
            // pay
            if (JsonUtils.hasJsonKey(object, "pay")) {
                bean.pay = object.getInt("pay");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "InitRealNameSwitch{" +
                "login=" + login +
                ", pay=" + pay +
                '}';
    }

}
