package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;

/** What the tests share: waiting on the main looper, finding and tapping views, recording callbacks, reflection. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper (server replies and posted work arrive there) until the condition holds; fails after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on and runs what falls due (delayed posts, timers). */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The view under root that shows exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under root that shows exactly this text, then runs the main looper. */
    public static void tapText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
        idle();
    }

    public static void tapText(Dialog dialog, String text) {
        tapText(dialog.getWindow().getDecorView(), text);
    }

    /** The id of a view by its resource name. */
    public static int viewId(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Taps the view with this id name, then runs the main looper. As a player does, it first scrolls the view onto
     * the screen, and fails if it cannot be seen whole.
     */
    public static void tapId(Activity activity, String idName) {
        View v = activity.findViewById(viewId(idName));
        assertNotNull("no view " + idName, v);
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        Rect shown = new Rect();
        assertTrue(idName + " cannot be brought onto the screen",
                v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight());
        v.performClick();
        idle();
    }

    /** Logs in an account of the stand-in server the way the own login screen does (type 0). */
    public static void verifyAccountLogin(String account, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        EvtelixSdkImplCallback.verifyUserLogin(Robolectric.buildActivity(Activity.class).setup().get(), 0, params);
    }

    /** Catches a request's reply and whether it came on the main thread. */
    public static class Reply implements IRequestCallback {
        public ResultInfo result;
        public boolean onMain;

        @Override
        public void onResponse(ResultInfo resultInfo) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = resultInfo;
        }
    }

    /** The own login SDK's results: the last code and text of each (null code = not called). */
    public static class CoreResults implements EvtelixCallback {
        public Integer initCode, loginCode, reLoginCode, payCode, exitCode;
        public String loginText, payText, exitText;

        @Override public void initOnFinish(int code, String desc) { initCode = code; }
        @Override public void loginOnFinish(int code, String value) { loginCode = code; loginText = value; }
        @Override public void reLoginOnFinish(int code, String value) { reLoginCode = code; }
        @Override public void payOnFinish(int code, String payInfo) { payCode = code; payText = payInfo; }
        @Override public void exitOnFinish(int code, String desc) { exitCode = code; exitText = desc; }
    }

    /** What the game hears from the fuse layer: the last code of each result (null = not called). */
    public static class GameResults implements IGameSdkCallback {
        public Integer initCode, loginCode, exitCode;
        public String loginResult;

        @Override public void initOnFinish(int code, String msg) { initCode = code; }
        @Override public void loginOnFinish(int code, String result) { loginCode = code; loginResult = result; }
        @Override public void reLoginByFloatWindow(int code, String result) { }
        @Override public void payOnFinish(int code, String msg) { }
        @Override public void exitOnFinish(int code, String msg) { exitCode = code; }
    }

    public static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object getStatic(Class<?> cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }
}
