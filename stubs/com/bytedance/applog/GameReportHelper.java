// Stand-in for ByteDance AppLog's GameReportHelper: game events, recorded through AppLog.calls().
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        // Before AppLog.init the event is still recorded, marked refused.
        AppLog.record("onEventRegister(" + method + "," + isSuccess + ")");
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.record("onEventPurchase(" + type + "," + name + "," + id + "," + num + "," + channel + ","
                + currency + "," + isSuccess + "," + amount + ")");
    }
}
