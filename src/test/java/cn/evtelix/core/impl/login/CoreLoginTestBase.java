package cn.evtelix.core.impl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static cn.evtelix.core.CorePayTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.ui.EventEditText;
import standin.server.StandInServer;

/** Shared set-up of the core-login tests: stand-in server, a game activity, the SDK inited as the cid-1 channel does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class CoreLoginTestBase {
    protected StandInServer server;
    protected Activity game;
    protected final Rec rec = new Rec();

    /** The last result of each EvtelixCallback method (null = not called). */
    public static class Rec implements EvtelixCallback {
        public Integer initCode, loginCode, reLoginCode;
        public String loginText;
        @Override public void initOnFinish(int code, String desc) { initCode = code; }
        @Override public void loginOnFinish(int code, String value) { loginCode = code; loginText = value; }
        @Override public void reLoginOnFinish(int code, String value) { reLoginCode = code; }
        @Override public void payOnFinish(int code, String payInfo) { }
        @Override public void exitOnFinish(int code, String desc) { }
    }

    @Before
    public void startSdk() throws Exception {
        server = StandInServer.start().writeHosts(RuntimeEnvironment.getApplication());
        EvtelixSdkImpl.session = null;
        EvtelixSdkImpl.isLoginSuccess = false;
        BackLoginInfo.getInstance().reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EvtelixCoreSdk.getInstance().init(game, new SdkInitInfo(), rec, true);
        EvtelixCoreSdk.getInstance().sysInitInfo(initConfig());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The "evtelix" object of the union init answer. */
    protected String initConfig() throws Exception {
        return new JSONObject()
                .put("register_cfg", new JSONObject().put("account", 1).put("auto_account", 1).put("phone_code", 1))
                .put("privacy_notice_url", server.baseUrl() + "/page/privacy")
                .put("service_agreement_url", server.baseUrl() + "/page/agreement").toString();
    }

    /** Opens the login screen the way the game does (login or reLogin) and returns it. */
    protected LoginActivity open(boolean reLogin, int requestCode) {
        if (reLogin) {
            EvtelixCoreSdk.getInstance().reLogin(game);
        } else {
            EvtelixCoreSdk.getInstance().login(game);
        }
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("login screen not started", started);
        assertEquals(requestCode, started.requestCode);
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        idle();
        return act;
    }

    /** Logs in through the account screen (reLogin) and waits for the result. */
    protected LoginActivity loginByAccount(String account, String password) throws Exception {
        LoginActivity act = open(true, 1001);
        type(act, "hl_core_et_account", account);
        type(act, "hl_core_et_pwd", password);
        rec.loginCode = null;
        tap(act, "hl_core_btn_login");
        await(() -> rec.loginCode != null);
        return act;
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    protected static <T extends View> T view(Activity act, String name) {
        T v = act.findViewById(id(name));
        assertNotNull("no view " + name, v);
        return v;
    }

    protected static EventEditText field(Activity act, String name) {
        return view(act, name);
    }

    protected static void type(Activity act, String name, String text) {
        field(act, name).getEditText().setText(text);
    }

    protected static void tap(Activity act, String name) {
        view(act, name).performClick();
        idle();
    }

    /** Taps the view showing exactly this text under root. */
    protected static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no view with text " + text);
        }
        v.performClick();
        idle();
    }


    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper (where server replies arrive) until the condition holds, at most 15 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
