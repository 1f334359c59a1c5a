package cn.evtelix.support.jarvis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Short toasts, shown on the main thread whatever thread asks. */
public class Toast {

    /** Shows msg; a null context or empty text shows nothing. */
    public static void toastInfo(Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(app, msg, android.widget.Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Like {@link #toastInfo}, but only in a debug build ({@link OwnDebugUtils#isOwnDebug}). */
    public static void toastDebugInfo(Context context, String msg) {
        if (OwnDebugUtils.isOwnDebug(context)) {
            toastInfo(context, msg);
        }
    }
}
