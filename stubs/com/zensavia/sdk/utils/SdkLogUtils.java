// Stand-in for the aggregation framework's logger (com.zensavia.sdk.utils.SdkLogUtils):
// info lines go to android.util.Log when logging is on; openE lines and stack traces are always logged.
package com.zensavia.sdk.utils;

import android.util.Log;

public class SdkLogUtils {

    public static boolean enabled = true;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    /** Logged at error level whether logging is on or not. */
    public static void openE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        Log.e("SdkLogUtils", String.valueOf(e), e);
    }
}
