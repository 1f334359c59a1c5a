/*
 * Runs one countdown for the whole process on the main looper. start resets remain to 60, reports
 * 60 at once and posts tick one second later. Each tick lowers remain, posts itself again while
 * remain is above zero and reports the new value. A callback therefore sees 60, 59, … 0, and
 * running turns false at 0.
 */
package cn.evtelix.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 短信验证码倒计时：全进程只有一个，每秒回调一次剩余秒数，到 0 结束。
 * 换了界面时用 resetCallback 接着把剩余秒数报给新界面。
 */
public class TimeDownHelper {
    public static final int TOTAL_SECONDS = 60;

    public interface TimeCallback {
        void onTime(int time);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static TimeCallback callback;
    private static int remain;
    private static boolean running;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remain--;
            if (remain <= 0) {
                remain = 0;
                running = false;
            } else {
                handler.postDelayed(this, 1000);
            }
            // tick runs on the main thread without the class lock, so callback is copied once and
            // the null check and the call use the same reference.
            TimeCallback cb = callback;
            if (cb != null) {
                cb.onTime(remain);
            }
        }
    };

    public static synchronized boolean isRunning() {
        return running;
    }

    /** 开始倒计时，立即回调一次 60 */
    public static synchronized void start(TimeCallback timeCallback) {
        // Removes a pending tick so a restart begins a fresh 60 instead of leaving two ticks
        // running each second.
        handler.removeCallbacks(tick);
        callback = timeCallback;
        remain = TOTAL_SECONDS;
        running = true;
        if (callback != null) {
            callback.onTime(remain);
        }
        handler.postDelayed(tick, 1000);
    }

    /** 只替换回调，倒计时继续，并立即把剩余秒数报给新的回调 */
    public static synchronized void resetCallback(TimeCallback timeCallback) {
        callback = timeCallback;
        if (callback != null) {
            callback.onTime(remain);
        }
    }
}
