/*
 * Reads the auto-registration and simulator-interception switches from a JSONObject that is
 * already parsed. Each key that is present replaces its default of 1.
 */
package cn.evtelix.core.entity.api;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 自动注册规则数据类
 */
public class InitAutoRegister {
    public int autoRegisterSwitch = 1;//是否开启允许自动注册

    public int isInterceptSimulator = 1;//是否开启模拟器拦截功能

    /**
     * A value of the wrong type throws inside the try, so any later key is skipped and the bean is
     * returned with the fields set up to that point.
     */
    public static InitAutoRegister toBean(JSONObject jObject) {
        InitAutoRegister initAutoRegister = new InitAutoRegister();
        try {
            if (JsonUtils.hasJsonKey(jObject,"auto_register_switch")){
                initAutoRegister.autoRegisterSwitch = jObject.getInt("auto_register_switch");
            }
            if (JsonUtils.hasJsonKey(jObject,"is_intercept_simulator")){
                initAutoRegister.isInterceptSimulator = jObject.getInt("is_intercept_simulator");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return initAutoRegister;
    }
}
