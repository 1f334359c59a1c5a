/*
 * Bridge object whose @JavascriptInterface methods a payment web page can call; it holds the
 * activity that hosts the page. jsCallback turns a JSON status into a pay result for
 * EvtelixSdkImplCallback and then closes the host activity. The private helpers, chosen by an
 * integer tag, copy an order id to the clipboard, log, or close the activity.
 */
package cn.evtelix.core.nat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.jarvis.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js脚本的方法实现类，支付页面回调
 */
public class EvtelixJavaScriptImpl {
    private static final int TAG_PAY_ORDER_COPY = 1;
    private static final int TAG_PAY_FINISH = 2;
    private static final int TAG_PAY_PROBLEM = 3;
    private static final int TAG_PAY_BACK_GAME = 4;
    private static final int TAG_PAY_YINSI = 5;

    private Activity mActivity;

    public EvtelixJavaScriptImpl(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void jsCallback(String result) {
        // An empty string does nothing, not even close the activity. Any other string closes the
        // activity after parsing, even when parsing fails or no status key exists.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (JsonUtils.hasJsonKey(jsonObject, "status")) {
                    // Status 0 reports code 0, and any other integer reports -1. Without a status
                    // key, no pay result is sent.
                    if (jsonObject.getInt("status") == 0) {
                        EvtelixSdkImplCallback.onPayFinish(0, "支付流程完成");
                    } else {
                        EvtelixSdkImplCallback.onPayFinish(-1, "支付失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isFinishing avoids finishing an activity that is already closing.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    }

    private void jsCallbackImpl(int tag, JSONObject jsonObject) {
        switch (tag) {
            case TAG_PAY_ORDER_COPY:
                payOrderCopy(jsonObject);
                break;
            case TAG_PAY_FINISH:
                payFinish();
                break;
            case TAG_PAY_PROBLEM:
                payProblem();
                break;
            case TAG_PAY_BACK_GAME:
                payBackToGame();
                break;
            default:
                break;
        }
    }

    private void payFinish() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void payOrderCopy(JSONObject jsonObject) {
        Logcat.d("payOrderCopy ob : " + jsonObject.toString());
        String orderId = "";
        try {
            // A missing order_id leaves orderId empty, which leads to the failure toast instead of
            // an empty clipboard entry.
            if (jsonObject.has("order_id")) {
                orderId = jsonObject.getString("order_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(orderId)) {
            Toast.toastInfo(mActivity, "复制失败");
        } else {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty; only the order id text goes on the clipboard.
            cm.setPrimaryClip(ClipData.newPlainText("", orderId));
            Toast.toastInfo(mActivity, "复制成功");
        }
    }

    private void payProblem() {
        Logcat.d("payProblem");
    }

    private void payBackToGame() {
        Logcat.d("payBackToGame");
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }


    @JavascriptInterface
    public String PayOrderCopy(String s) {
        // Always returns an empty string to the page, whatever s holds.
        Logcat.d("s : " + s);
        String userInfo = "";
        Logcat.d("android to js value :" + userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public void onRealNameFinish(String code) {
        // Only logs the code, and only while the activity is still alive.
        if (mActivity != null && !mActivity.isFinishing()) {
            Logcat.d("android to js onRealNameFinish :" + code);
        }
    }
}
