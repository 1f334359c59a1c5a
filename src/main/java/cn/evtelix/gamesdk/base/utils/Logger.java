package cn.evtelix.gamesdk.base.utils;

import android.os.Handler;

import cn.evtelix.support.jarvis.LogRvds;

/**
 * Log output tool class
 */

public class Logger {
    public static boolean DEBUG = true;
    /**
     * Every message is tagged evtelix_fuse, so a single log filter catches all output from this
     * SDK.
     */
    private static final String TAG = "evtelix_fuse";
    /**
     * logHandler passes whatever this holds at call time, which is null if it was never assigned.
     */
    public static Handler handler;

    public static void i(Object msg) {
        LogRvds.i(TAG,msg);
    }

    public static void e(String msg) {
        LogRvds.e(TAG,msg);
    }

    public static void d(Object msg) {
        LogRvds.d(TAG,msg);
    }

    public static void logHandler(String e) {
        LogRvds.logHandler(handler,e);
    }
}
