/*
 * Application subclass that forwards both early process hooks to the HOULANGSDKManager singleton,
 * so developer settings and the channel SDK are prepared before any Activity runs.
 */
package com.zensavia.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * 主要用于初始化SDK相关内容
 * 使用时，请在Manifest里加上android:name="com.zensavia.plugin.HOULANGSDKApplication"
 * <application android:name="com.zensavia.plugin.HOULANGSDKApplication">
 */

public class HOULANGSDKApplication extends Application {

    public static final String LOG_TAG = "HOULANGSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "onCreate application");
        HOULANGSDKManager.getInstance().initAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Android calls attachBaseContext before onCreate, so settings are loaded before
        // initAppCreate; super runs first so the base context is attached before the manager uses
        // it.
        super.attachBaseContext(base);
        Log.i(LOG_TAG, "attachBaseContext application");
        HOULANGSDKManager.getInstance().initAppAttachBaseContext(this, base);
    }
}
