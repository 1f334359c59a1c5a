/*
 * Game-side plugin that the plugin framework drives by method name. isSupportMethod checks for a
 * public method with that name, and invokeMethod reflectively calls the one that takes a single
 * CustomData. exitGame is the method reached this way, and it moves the exit flow onto the UI
 * thread.
 */
package com.zensavia.plugin;

import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.plugin.impl.IGamePlugin;
import com.zensavia.sdk.utils.SdkHandlerUtils;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.lang.reflect.Method;

/**
 * 游戏插件回调接口，调用游戏方法
 */
public class HOULANGSDKGamePlugin implements IGamePlugin {

    public static final String LOG_TAG = "HOULANGSDKGamePlugin";

    public HOULANGSDKGamePlugin() {
        SdkLogUtils.i(LOG_TAG, "init invoked");
    }

    /**
     * 退出游戏
     *
     * @param param 参数
     */
    @Override
    public void exitGame(CustomData param) {
        SdkLogUtils.i(LOG_TAG, "exitGame invoked");
        // The manager's exit flow is posted to the UI thread instead of running on the caller's
        // thread.
        SdkHandlerUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HOULANGSDKManager.getInstance().exitGame();
            }
        });
    }

    /**
     * 是否支持该游戏方法
     *
     * @param method 方法名称
     * @return true 支持 false 不支持
     */
    @Override
    public boolean isSupportMethod(String method) {
        SdkLogUtils.i(LOG_TAG, "isSupportMethod " + method);
        // Matches on name alone across all public methods, including those inherited from Object,
        // so a name like toString also returns true.
        Method[] methods = this.getClass().getMethods();
        boolean result = false;
        for (Method m : methods) {
            if (m.getName().equals(method)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 调用游戏方法
     *
     * @param method 方法名称
     * @param param  方法参数
     * @return Object
     */
    @Override
    public Object invokeMethod(String method, CustomData param) {
        SdkLogUtils.i(LOG_TAG, "invokeMethod " + method);
        Object obj = null;
        try {
            // Only a public method taking exactly one CustomData is found. Otherwise, or if it
            // throws, the error is logged and null is returned; null is also the result of void
            // methods such as exitGame.
            Method m = this.getClass().getMethod(method, CustomData.class);
            obj = m.invoke(this, param);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
        return obj;
    }
}
