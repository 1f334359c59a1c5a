package com.zensavia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.zensavia.sdk.ZensaVia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import standin.server.StandInServer;

/**
 * A fresh app start for the framework tests and the start command (see FrameworkTestApp), the game's activity,
 * and waiting on the main looper for the server's answers.
 */
final class FrameworkTestSupport {

    static StandInServer server;

    private FrameworkTestSupport() {
    }

    /** Process-wide singletons a new process would not have (Robolectric keeps statics between tests). */
    static void freshProcess() throws Exception {
        setStatic("cn.evtelix.gamesdk.EvtelixPlaySdk", "mInstance", null);
        setStatic("cn.evtelix.gamesdk.FuseManager", "fuseManager", null);
        setStatic("cn.evtelix.gamesdk.FuseManager", "clzFuseManager", null);
        setStatic("cn.evtelix.gamesdk.base.utils.TagUtils", "hasCheckPermission", false);
        setStatic("cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo", "mInstance", null);
        setStatic("com.zensavia.plugin.HOULANGSDKManager", "instance", null);
        ZensaVia.reset();
    }

    private static void setStatic(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** (Re)starts the stand-in server and writes its address where the SDK looks for it. */
    static void startServer(Context context) {
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start();
        server.writeHosts(context);
    }

    /** The application Robolectric created (FrameworkTestApp), with the SDK's runtime permissions granted. */
    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // What the player allows when asked: the SDK's runtime permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Creates, starts and resumes the game's activity, found by name as the splash finds it. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> startGame() throws Exception {
        Class<? extends Activity> game = (Class<? extends Activity>) Class.forName("ZENSAVIA_GAME_ACTIVITY");
        return (ActivityController<Activity>) Robolectric.buildActivity(game).setup();
    }

    /** Runs the main looper (and waits for the server's answers) until the condition holds. */
    static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Presses one of the game's buttons (or a view of another screen) by id name and runs the main looper. As a
     * player does, it first scrolls the view onto the screen, and fails if it cannot be seen whole.
     */
    static void tap(Activity activity, String idName) {
        View view = activity.findViewById(id(idName));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown) || shown.height() < view.getHeight()) {
            throw new AssertionError(idName + " cannot be brought onto the screen");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The channel's login screen the game's activity opened (null if none). */
    static LoginActivity channelLoginScreen(Activity game) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        if (started == null || !LoginActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** What the player does on the channel's first login screen: phone number, SMS code, login. */
    static void loginByPhone(LoginActivity screen, final String phone) throws Exception {
        ((EventEditText) screen.findViewById(id("hl_core_et_phone"))).getEditText().setText(phone);
        tap(screen, "hl_core_btn_get_code");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.smsCode(phone) != null;
            }
        }, 15000);
        ((EventEditText) screen.findViewById(id("hl_core_phone_code"))).getEditText().setText(server.smsCode(phone));
        tap(screen, "hl_core_btn_login");
    }

    /** Waits for a result of this event reaching the game (through ResultListenerHelper); null if none came. */
    static String awaitResult(final String event, long timeoutMs) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.zensavia.sdk.helper.ResultListenerHelper.getLastResult(event) != null;
            }
        }, timeoutMs);
        return com.zensavia.sdk.helper.ResultListenerHelper.getLastResult(event);
    }
}
