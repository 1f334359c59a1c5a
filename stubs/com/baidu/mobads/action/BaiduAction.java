// Stand-in for Baidu's ad-attribution SDK (com.baidu.mobads.action.BaiduAction): records each call
// ("method(args)") in calls(); sends nothing anywhere. Actions logged before init are refused.
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaiduAction {
    private static final List<String> calls = new ArrayList<>();
    private static boolean initialised;

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /**
     * The context is ignored here; only the id and secret are recorded, and init never fails.
     */
    public static void init(Context context, long appId, String appSecret) {
        synchronized (BaiduAction.class) { initialised = true; }
        record("init(" + appId + "," + appSecret + ")");
    }

    public static void setPrintLog(boolean print) {
        record("setPrintLog(" + print + ")");
    }

    public static void setActivateInterval(Context context, int days) {
        record("setActivateInterval(" + days + ")");
    }

    public static void setOaid(String oaid) {
        record("setOaid(" + oaid + ")");
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus(" + status + ")");
    }

    public static void logAction(String type) {
        logAction(type, null);
    }

    public static void logAction(String type, JSONObject params) {
        boolean ok;
        synchronized (BaiduAction.class) { ok = initialised; }
        // A refused action is still recorded, with the suffix, and nothing is kept to be sent
        // later.
        record("logAction(" + type + (params != null ? "," + params : "") + ")" + (ok ? "" : " refused: not initialised"));
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult(" + requestCode + "," + Arrays.toString(permissions) + ","
                + Arrays.toString(grantResults) + ")");
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
        initialised = false;
    }
}
