/*
 * Walks a single test from the application start through the splash to the game, then through init
 * and a phone login, and prints each stage as a "[start]" line. Most stages only print what they
 * observe. The run fails only if the launch intent or the splash's next activity is missing, or if
 * the final init or login result does not match. The login is attempted only when the channel's
 * login screen opened.
 */
package com.zensavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zensavia.houlangsdk.R;
import com.zensavia.plugin.HOULANGSDKConstants;
import com.zensavia.sdk.DkApplication;
import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.core.Sdk;
import com.zensavia.sdk.helper.ResultListenerHelper;

import cn.evtelix.core.impl.login.LoginActivity;
import testsupport.TestSupport;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start command (README): mvn -q -B test -Dtest=StartApp
 * Starts the stand-in server on 127.0.0.1, writes sdk_url/pay_url into SharedPreferences app_init_update_info,
 * then creates DkApplication and the manifest's launcher activity in Robolectric and goes through to the example
 * game's screen, printing each step and its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class StartApp {

    private static void step(String what, Object result) {
        // String concatenation prints a null result as "null", so stages that found nothing still
        // print a line.
        System.out.println("[start] " + what + ": " + result);
    }

    @Test
    public void start() throws Exception {
        // The same application setup as the framework tests, with the SDK's runtime permissions
        // granted.
        Application app = FrameworkTestSupport.app();
        step("stand-in server", FrameworkTestSupport.server.baseUrl());
        // Mode 0 is Context.MODE_PRIVATE. A missing sdk_url prints as null.
        step("SharedPreferences app_init_update_info sdk_url", app.getSharedPreferences("app_init_update_info", 0)
                .getString("sdk_url", null));
        step("application created", app.getClass().getName() + " (DkApplication: " + (app instanceof DkApplication)
                + "; the server's address is written before its attachBaseContext)");
        step("developer info read at attachBaseContext", "app id " + HOULANGSDKConstants.HOULANGSDK_APP_ID
                + ", site " + HOULANGSDKConstants.HOULANGSDK_SITE + ", orientation "
                + HOULANGSDKConstants.HOULANGSDK_ORIENTATION);

        // The launcher activity comes from the manifest's launch intent for this package, not from
        // a hard-coded class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        step("launcher activity (manifest)", launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        // Prints true when the splash's framework_splash_text view exists.
        step("splash shown", "layout framework_splash " + (splash.get().findViewById(R.id.framework_splash_text) != null));

        // 1500 ms of looper time covers the splash delay, so the splash has started its next
        // activity by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash did not enter the game", next);
        step("splash entered the game after " + 1500 + " ms", next.getComponent().getClassName()
                + " (splash finishing: " + splash.get().isFinishing() + ")");

        @SuppressWarnings("unchecked")
        Class<? extends Activity> gameClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The game is built from the intent the splash started, and it is created, started and
        // resumed.
        ActivityController<? extends Activity> game = Robolectric.buildActivity(gameClass, next).setup();
        step("game screen", gameClass.getName() + " resumed; Sdk.getActivity() is the game: "
                + (Sdk.getInstance().getActivity() == game.get()));

        step("plug-in init (HOULANGSDKUserPlugin -> HOULANGSDKManager.init -> EvtelixPlaySdk.init -> server)",
                FrameworkTestSupport.awaitResult(ResultListenerHelper.EVENT_INIT));
        step("framework started up", ZensaVia.getInstance().isStarted());

        TestSupport.tapId(game.get(), "framework_btn_login");
        LoginActivity screen = FrameworkTestSupport.channelLoginScreen(game.get());
        step("game pressed Login -> the channel's login screen", screen == null ? "none" : screen.getClass().getName());
        if (screen != null) {
            FrameworkTestSupport.loginByPhone(screen, "13800003333");
            step("player logged in with phone 13800003333 and the SMS code -> framework verdict",
                    FrameworkTestSupport.awaitResult(ResultListenerHelper.EVENT_LOGIN));
        }
        TextView pane = (TextView) game.get().findViewById(R.id.framework_result);
        // The pane is printed on a new line so that its multi-line text starts at the left margin.
        step("game screen shows", "\n" + pane.getText());
        assertEquals("0 init success", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_INIT));
        // Both checks read the last stored results, and the login check requires code 0.
        assertTrue(ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_LOGIN).startsWith("0 "));
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server that FrameworkTestApp started when the application attached.
        if (FrameworkTestSupport.server != null) {
            FrameworkTestSupport.server.stop();
        }
    }
}
