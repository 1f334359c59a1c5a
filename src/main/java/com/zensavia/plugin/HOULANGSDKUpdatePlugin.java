/*
 * Update plugin whose one real action, checkUpgrade, ignores its argument and calls the manager's
 * checkUpgrade directly on the calling thread, with no UI-thread posting. Its other two methods
 * let the framework test for and call public methods by name.
 */
package com.zensavia.plugin;

import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.plugin.impl.IUpdatePlugin;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.lang.reflect.Method;

public class HOULANGSDKUpdatePlugin implements IUpdatePlugin {
    public static final String LOG_TAG = "HOULANGSDKUpdatePlugin";

    public HOULANGSDKUpdatePlugin() {
        SdkLogUtils.i(LOG_TAG, "init invoked");
    }

    @Override
    public void checkUpgrade(CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "checkUpgrade invoked");
        HOULANGSDKManager.getInstance().checkUpgrade();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        SdkLogUtils.i(LOG_TAG, "isSupportMethod " + methodName);
        boolean isSupport = false;
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    @Override
    public Object invokeMethod(String methodName, CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "invokeMethod " + methodName);
        Object result = null;
        try {
            Method method = this.getClass().getMethod(methodName, CustomData.class);
            result = method.invoke(this, customData);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
        return result;
    }
}
