// Stand-in for ByteDance's AppLog (attribution/analytics): records each call ("method(args)") in
// calls() and hands each line to the configured ILogger; sends nothing anywhere. Events before
// init are refused.
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final List<String> calls = new ArrayList<>();
    private static InitConfig config;

    static void record(String call) {
        ILogger logger;
        synchronized (AppLog.class) {
            if (config == null && !call.startsWith("init(")) call += " refused: not initialised";
            calls.add(call);
            logger = config != null ? config.getLogger() : null;
        }
        if (logger != null) logger.log("AppLog " + call, null);
    }

    public static void init(Context context, InitConfig initConfig) {
        synchronized (AppLog.class) { config = initConfig; }
        record("init(" + initConfig + ")");
    }

    public static void onResume(Context context) {
        record("onResume(" + context.getClass().getSimpleName() + ")");
    }

    public static void onPause(Context context) {
        record("onPause(" + context.getClass().getSimpleName() + ")");
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        config = null;
    }
}
