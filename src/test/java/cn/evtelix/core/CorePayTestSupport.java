package cn.evtelix.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.inter.EvtelixCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** What the core-pay tests share: a recording EvtelixCallback, waiting on the main looper, taps by label. */
public class CorePayTestSupport {

    /** Keeps the last code and text of each EvtelixCallback method (null code = not called). */
    public static class Recorder implements EvtelixCallback {
        public Integer initCode, loginCode, reLoginCode, payCode, exitCode;
        public String loginText, payText, exitText;

        @Override public void initOnFinish(int code, String desc) { initCode = code; }
        @Override public void loginOnFinish(int code, String value) { loginCode = code; loginText = value; }
        @Override public void reLoginOnFinish(int code, String value) { reLoginCode = code; }
        @Override public void payOnFinish(int code, String payInfo) { payCode = code; payText = payInfo; }
        @Override public void exitOnFinish(int code, String desc) { exitCode = code; exitText = desc; }
    }

    /** Runs the main looper until the condition holds (network replies arrive there), at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Finds the view showing exactly this text under root and taps it. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no view with text " + text);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Plain HTTP to the stand-in server, as the pay page's own script (or a test's back office) calls it. */
    public static String http(String url, JSONObject postBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (postBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(postBody.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        c.disconnect();
        return out.toString("UTF-8");
    }

    /** Logs in an account the stand-in server knows, the way the login screen does (type 0). */
    public static void login(String account, String password, final Recorder recorder) throws Exception {
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        recorder.loginCode = null;
        EvtelixSdkImplCallback.verifyUserLogin(loginScreen, 0, params);
        await(() -> recorder.loginCode != null);
    }
}
