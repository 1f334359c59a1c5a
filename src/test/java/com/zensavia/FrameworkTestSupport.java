package com.zensavia;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.setStatic;
import static testsupport.TestSupport.tapId;
import static testsupport.TestSupport.viewId;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zensavia.plugin.HOULANGSDKManager;
import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.helper.ResultListenerHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.FuseManager;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.utils.TagUtils;
import standin.server.StandInServer;

/** A fresh app start for the framework tests and the start command (see FrameworkTestApp), and the game's activity. */
final class FrameworkTestSupport {

    static StandInServer server;

    private FrameworkTestSupport() {
    }

    /** Process-wide singletons a new process would not have (Robolectric keeps statics between tests). */
    static void freshProcess() throws Exception {
        setStatic(EvtelixPlaySdk.class, "mInstance", null);
        setStatic(FuseManager.class, "fuseManager", null);
        setStatic(FuseManager.class, "clzFuseManager", null);
        TagUtils.hasCheckPermission = false;
        setStatic(FuseBackLoginInfo.class, "mInstance", null);
        setStatic(HOULANGSDKManager.class, "instance", null);
        ZensaVia.reset();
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

    /** The channel's login screen the game's activity opened (null if none). */
    static LoginActivity channelLoginScreen(Activity game) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        if (started == null || !LoginActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
    }

    /** What the player does on the channel's first login screen: phone number, SMS code, login. */
    static void loginByPhone(LoginActivity screen, String phone) throws Exception {
        ((EventEditText) screen.findViewById(viewId("hl_core_et_phone"))).getEditText().setText(phone);
        tapId(screen, "hl_core_btn_get_code");
        await(() -> server.smsCode(phone) != null);
        ((EventEditText) screen.findViewById(viewId("hl_core_phone_code"))).getEditText().setText(server.smsCode(phone));
        tapId(screen, "hl_core_btn_login");
    }

    /** Waits for a result of this event to reach the game (through ResultListenerHelper) and returns it. */
    static String awaitResult(String event) throws Exception {
        await(() -> ResultListenerHelper.getLastResult(event) != null);
        return ResultListenerHelper.getLastResult(event);
    }
}
