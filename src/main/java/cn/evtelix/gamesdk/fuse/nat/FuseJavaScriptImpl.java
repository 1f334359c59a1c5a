/*
 * Receives calls from JavaScript in a WebView page and acts on the hosting Activity. jsCallback
 * parses the page's JSON string and takes its integer "status", which is 1 when the key is absent
 * or unreadable. jsCallbackImpl then routes it: 1 copies "order_id" to the clipboard and shows a
 * toast, and 2 and 4 finish the activity. Only the public methods marked @JavascriptInterface can
 * be called from the page once an instance is added to the WebView. The private handlers are
 * reached only through jsCallback.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.jarvis.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseJavaScriptImpl {
    // js callback事件常量
    // 1:复制 2:结束 3:遇到问题 4:回游戏 5:隐私政策
    private static final int TAG_PAY_ORDER_COPY = 1;
    private static final int TAG_PAY_FINISH = 2;
    private static final int TAG_PAY_PROBLEM = 3;
    private static final int TAG_PAY_BACK_GAME = 4;
    private static final int TAG_PAY_YINSI = 5;

    /**
     * Activity that the close handlers finish and that serves as the context for the clipboard and
     * the toasts.
     */
    private Activity mActivity;

    public FuseJavaScriptImpl(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void jsCallback(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Stays 1 when there is no "status" key or parsing fails, so such input takes the copy
            // path. For example, a string that isn't JSON leaves json empty and ends in the "复制失败"
            // toast, while {"status":2} finishes the activity.
            int status = 1;
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(result);
                if (JsonUtils.hasJsonKey(json, "status")) {
                    status = json.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsCallbackImpl(status, json);
        }
    }

    private void jsCallbackImpl(int tag, JSONObject ob) {
        // Any other status, including 5, falls to default and does nothing.
        switch (tag) {
            case TAG_PAY_ORDER_COPY:
                payOrderCopy(ob);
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
        }
    }

    private void payFinish() {
        // Skips a null activity or one already finishing, so a repeated callback doesn't call
        // finish twice.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void payOrderCopy(JSONObject ob) {
        Logger.d("payOrderCopy ob : " + ob.toString());
        String orderId = "";
        try {
            // getString turns a non-string value such as a number into text; a missing key leaves
            // orderId empty and shows the failure toast.
            if (ob.has("order_id"))
                orderId = ob.getString("order_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(orderId)) {
            Toast.toastInfo(mActivity, "复制失败");
        } else {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("", orderId));
            Toast.toastInfo(mActivity, "复制成功");
        }
    }

    private void payProblem() {
        Logger.d("payProblem");
    }

    private void payBackToGame() {
        Logger.d("payBackToGame");
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }

    }

    @JavascriptInterface
    public String PayOrderCopy(String s) {
        Logger.d("s : " + s);
        String value = "";
        Logger.d("android to js value :" + value);
        return value;
    }

    /**
     * Only logs the page's value, and only while the activity exists and is not finishing.
     */
    @JavascriptInterface
    public void onRealNameFinish(String s) {
        if (mActivity != null && !mActivity.isFinishing()) {
            Logger.d("android to js onRealNameFinish :" + s);
        }
    }
}
