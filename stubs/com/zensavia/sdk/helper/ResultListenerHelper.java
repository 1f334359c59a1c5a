// Stand-in for the aggregation framework's result reporter (com.zensavia.sdk.helper.ResultListenerHelper):
// every result reaches the game one plain way, a single ResultListener.onResult(event, code, message),
// and the last result of each event is kept for the game to read back.
package com.zensavia.sdk.helper;

import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.model.result.UserInfo;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.util.HashMap;
import java.util.Map;

public class ResultListenerHelper {

    public static final String EVENT_INIT = "init";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_LOGOUT = "logout";
    public static final String EVENT_SUBMIT_ROLE = "submitRoleInfo";
    public static final String EVENT_PAY = "pay";
    public static final String EVENT_PAY_QUERY = "payQuery";
    public static final String EVENT_EXIT = "exit";

    /** What the game implements to receive results. code: SdkConstants.CODE_* or the channel's error code. */
    public interface ResultListener {
        void onResult(String event, int code, String message);
    }

    private static ResultListener listener;
    private static final Map<String, String> lastResults = new HashMap<>();

    public static void setListener(ResultListener l) {
        listener = l;
    }

    /** The last "code message" reported for an event, or null. */
    public static synchronized String getLastResult(String event) {
        return lastResults.get(event);
    }

    public static synchronized void clearResults() {
        lastResults.clear();
    }

    private static void report(String event, int code, String message) {
        synchronized (ResultListenerHelper.class) {
            lastResults.put(event, code + " " + message);
        }
        SdkLogUtils.i("ResultListenerHelper", event + " -> " + code + " " + message);
        ResultListener l = listener;
        if (l != null) {
            l.onResult(event, code, message);
        }
    }

    public static void initSuccess() {
        report(EVENT_INIT, SdkConstants.CODE_SUCCESS, "init success");
    }

    public static void initFail(int code, String msg) {
        report(EVENT_INIT, code, msg);
    }

    public static void loginSuccess(UserInfo userInfo) {
        report(EVENT_LOGIN, SdkConstants.CODE_SUCCESS, String.valueOf(userInfo));
    }

    public static void loginFail(int code, String msg) {
        report(EVENT_LOGIN, code, msg);
    }

    public static void loginCancel() {
        report(EVENT_LOGIN, SdkConstants.CODE_CANCEL, "login cancelled");
    }

    public static void logout() {
        report(EVENT_LOGOUT, SdkConstants.CODE_SUCCESS, "logged out");
    }

    public static void submitRoleInfoSuccess(String role) {
        report(EVENT_SUBMIT_ROLE, SdkConstants.CODE_SUCCESS, role);
    }

    public static void submitRoleInfoFail(int code, String msg) {
        report(EVENT_SUBMIT_ROLE, code, msg);
    }

    public static void paySuccess() {
        String orderId = ZensaVia.getInstance().finishCurrentOrder(ZensaVia.ORDER_PAID);
        report(EVENT_PAY, SdkConstants.CODE_SUCCESS, "paid " + orderId);
    }

    public static void payCancel() {
        String orderId = ZensaVia.getInstance().finishCurrentOrder(ZensaVia.ORDER_CANCELLED);
        report(EVENT_PAY, SdkConstants.CODE_CANCEL, "cancelled " + orderId);
    }

    public static void payFail(int code, String msg) {
        if (code != SdkConstants.CODE_PARAM_ERROR) { // -107 refuses a request, not the order being paid
            ZensaVia.getInstance().finishCurrentOrder(ZensaVia.ORDER_FAILED);
        }
        report(EVENT_PAY, code, msg);
    }

    public static void payQueryResult(int code, String msg) {
        report(EVENT_PAY_QUERY, code, msg);
    }

    public static void exitSuccess() {
        report(EVENT_EXIT, SdkConstants.CODE_SUCCESS, "exit");
    }

    public static void exitCancel() {
        report(EVENT_EXIT, SdkConstants.CODE_CANCEL, "exit cancelled");
    }
}
