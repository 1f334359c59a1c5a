package com.zensavia;

import android.content.Context;

import com.zensavia.sdk.DkApplication;

/**
 * The manifest's DkApplication, started as a new process would be: the framework tests' and the start
 * command's stand-in server is (re)started and its address written to SharedPreferences app_init_update_info
 * before DkApplication.attachBaseContext runs (the fuse layer reads it there).
 */
public class FrameworkTestApp extends DkApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            FrameworkTestSupport.freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FrameworkTestSupport.startServer(base);
        super.attachBaseContext(base);
    }
}
