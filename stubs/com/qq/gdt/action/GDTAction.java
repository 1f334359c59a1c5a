// Stand-in for Tencent's ad-attribution SDK (com.qq.gdt.action.GDTAction): records each call
// ("method(args)") in calls(); sends nothing anywhere. Actions logged before init are refused.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tencent's SDK sends each logged action to its servers; this one keeps them in memory, where
 * calls() returns a copy and reset() clears the record and the init flag.
 */
public class GDTAction {
    private static final List<String> calls = new ArrayList<>();
    private static boolean initialised;

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static void init(Context context, String userActionSetId, String appSecretKey, String channel) {
        synchronized (GDTAction.class) { initialised = true; }
        record("init(" + userActionSetId + "," + appSecretKey + "," + channel + ")");
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        boolean ok;
        synchronized (GDTAction.class) { ok = initialised; }
        record("logAction(" + type + (params != null ? "," + params : "") + ")" + (ok ? "" : " refused: not initialised"));
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        initialised = false;
    }
}
