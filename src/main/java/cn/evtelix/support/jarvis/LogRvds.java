package cn.evtelix.support.jarvis;

import android.os.Handler;
import android.util.Log;

/** The SDK's log output: Logcat, plus an optional Handler that shows lines on a page. */
public class LogRvds {

    /** The {@code what} of messages sent by {@link #logHandler}; {@code obj} holds the text. */
    public static final int WHAT_LOG = 0x10C;

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Hands text to handler as a message ({@link #WHAT_LOG}, obj = text); a null handler drops it. */
    public static void logHandler(Handler handler, String text) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(WHAT_LOG, text));
        }
    }
}
