/*
 * Parses the TF config from JSON text. The platform id is -1 when it is absent, and the four
 * switch fields default to 0.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TF相关信息
 */
public class InitTFSdk {

    /**
     * -1 marks that no platform id was read. It stays -1 when the key is absent or parsing stops
     * before this step.
     */
    public int tf_platform_id = -1;
    //激活接口开关
    public int active = 0;
    //注册接口开关
    public int register = 0;
    //下单接口开关
    public int order = 0;
    //下单成功接口开关
    public int order_success = 0;

    public static InitTFSdk toBean(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        InitTFSdk bean = null;
        try {
            JSONObject object = new JSONObject(result);
            // A failure on any switch leaves that switch and the ones after it at 0 while keeping
            // the earlier values.
            bean = new InitTFSdk();
            // id
            if (JsonUtils.hasJsonKey(object, "tf_platform_id")) {
                // The value is read as text and then parsed, so both 7 and "7" give 7. The text
                // must be a decimal integer: a NumberFormatException is not one of the caught
                // exceptions, so it goes on to the caller.
                bean.tf_platform_id = Integer.parseInt(object.getString("tf_platform_id"));
            }
            // active
            if (JsonUtils.hasJsonKey(object, "active")) {
                bean.active = object.getInt("active");
            }
            // register
            if (JsonUtils.hasJsonKey(object, "register")) {
                bean.register = object.getInt("register");
            }
            // order
            if (JsonUtils.hasJsonKey(object, "order")) {
                bean.order = object.getInt("order");
            }
            // order_success
            if (JsonUtils.hasJsonKey(object, "order_success")) {
                bean.order_success = object.getInt("order_success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public String toString() {
        return "InitTFSdk{" +
                "tf_platform_id=" + tf_platform_id +
                ", active=" + active +
                ", register=" + register +
                ", order=" + order +
                ", order_success=" + order_success +
                '}';
    }

}
