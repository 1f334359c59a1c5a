/*
 * Drives the plug-in from the game's side under FrameworkTestApp. Each test builds the game
 * activity and waits for its init result, and some tests also log in through the channel's phone
 * screen. Results are read back in two ways: the last result per event from ResultListenerHelper,
 * and the text in the game's result pane. What the server received is read as request bodies per
 * path. The server is a static shared by the whole class, so it is stopped only once, after all
 * tests. Results are cleared before a step whose result is awaited, so that an earlier result is
 * not mistaken for the new one.
 */
package com.zensavia;

import static com.zensavia.FrameworkTestSupport.awaitResult;
import static com.zensavia.FrameworkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.getStatic;
import static testsupport.TestSupport.tapId;
import static testsupport.TestSupport.tapText;
import static testsupport.TestSupport.viewId;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.zensavia.plugin.HOULANGSDKConstants;
import com.zensavia.plugin.HOULANGSDKManager;
import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.Sdk;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.PayParams;
import com.zensavia.sdk.core.model.param.RoleInfoParams;
import com.zensavia.sdk.helper.ResultListenerHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.FuseManager;

/**
 * The plug-in's jobs as the framework stand-in calls them: the example game's buttons go through
 * ZensaVia.invokePluginMethod to the four plug-ins, HOULANGSDKManager and EvtelixPlaySdk, with the stand-in
 * server behind; results come back to the game through ResultListenerHelper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class FrameworkPluginJobsTest {

    /**
     * The phone number typed into the login screen. The server hands out the SMS code for this
     * number, and loginByPhone reads that code back.
     */
    private static final String PHONE = "13800002222";
    private Application app;
    /**
     * The controller is kept so that pane() can read the current game's result view after the
     * helpers have returned.
     */
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        // Fetches the application again for each test and grants the runtime permissions the SDK
        // asks for.
        app = FrameworkTestSupport.app();
    }

    @AfterClass
    public static void stopServer() {
        // The server may be null if no application was ever created in this class.
        if (server != null) {
            server.stop();
        }
    }

    private Activity startGameInited() throws Exception {
        game = FrameworkTestSupport.startGame();
        // Init must finish with exactly code 0 and the text "init success" before any button is
        // pressed.
        assertEquals("0 init success", awaitResult(ResultListenerHelper.EVENT_INIT));
        return game.get();
    }

    private Activity loggedIn() throws Exception {
        Activity g = startGameInited();
        login(g);
        return g;
    }

    private void login(Activity g) throws Exception {
        // Clears old results so that awaitResult below waits for this login's verdict, not one
        // left over from an earlier login.
        ResultListenerHelper.clearResults();
        tapId(g, "framework_btn_login");
        // The login tap opens the channel's LoginActivity for a result, and that screen is then
        // built from the intent it was started with.
        LoginActivity screen = FrameworkTestSupport.channelLoginScreen(g);
        assertNotNull("the channel's login screen did not open", screen);
        FrameworkTestSupport.loginByPhone(screen, PHONE);
        // A result is its code, a space, then text, so "0 " means success.
        assertTrue(awaitResult(ResultListenerHelper.EVENT_LOGIN).startsWith("0 "));
    }

    private String pane() {
        // The text of the game's framework_result view, where the game writes a line for each
        // result it receives.
        return ((TextView) game.get().findViewById(viewId("framework_result"))).getText().toString();
    }


    private static List<String> managerLog() {
        // Collects the messages logged under HOULANGSDKManager.LOG_TAG, in the order they were
        // logged.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HOULANGSDKManager.LOG_TAG)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void appAttachAndCreateReadTheDeveloperInfoAndLoadTheFuseLayer() throws Exception {
        // The developer info is read when the application attaches. These are the values the test
        // setup provides.
        assertEquals("1001", HOULANGSDKConstants.HOULANGSDK_APP_ID);
        assertEquals("demo-secret-key", HOULANGSDKConstants.HOULANGSDK_SECRET_KEY);
        assertEquals("demo", HOULANGSDKConstants.HOULANGSDK_SITE);
        assertEquals(2, HOULANGSDKConstants.HOULANGSDK_ORIENTATION);
        // The fuse layer is loaded by class name into FuseManager's static fuseManager field. Its
        // class name shows which implementation was loaded.
        assertEquals("cn.evtelix.gamesdk.fuse.FuseSdkImpl", getStatic(FuseManager.class, "fuseManager").getClass().getName());
    }

    @Test
    public void splashEntersTheGameAfterItsDelay() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(com.zensavia.houlangsdk.SplashActivity.class, launch).setup().get();
        // After 1400 ms of looper time nothing has been started yet. Another 100 ms, 1500 in
        // total, starts the game, so the splash delay lies between 1400 and 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The game activity's class name here is literally ZENSAVIA_GAME_ACTIVITY, the same name
        // startGame loads.
        assertEquals("ZENSAVIA_GAME_ACTIVITY", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pluginInitReportsStartupToTheGame() throws Exception {
        startGameInited();
        // The framework records init success for the Evtelix SDK name. The server must also have
        // received at least one init request.
        assertEquals(Sdk.INIT_SUCCESS, Sdk.getInstance().getInitState(HOULANGSDKConstants.SDK_NAME_EVTELIX));
        assertFalse(server.requests("/union/v1/sdk/init").isEmpty());
        assertTrue(pane(), pane().contains("init: 0 init success"));
    }

    @Test
    public void loginGoesThroughTheChannelScreenAndTheFrameworkVerdict() throws Exception {
        loggedIn();
        // The user id held by EvtelixPlaySdk must equal the one the framework stores for the
        // current user, and the user's channel must be "houlangsdk".
        String userId = EvtelixPlaySdk.getInstance().getCurrentUserId();
        assertNotNull(userId);
        assertEquals(userId, ZensaVia.getInstance().getCurrentUser().getUserId());
        assertEquals("houlangsdk", ZensaVia.getInstance().getCurrentUser().getChannel());
        assertTrue(pane(), pane().contains("login: 0 "));
    }

    @Test
    public void logoutAndSwitchAccountLogTheUserOutThroughTheChannel() throws Exception {
        Activity g = loggedIn();
        // Logout runs first and switch account second. Each one must report "0 logged out", clear
        // the framework user and reach the server's loginOut path.
        for (String button : new String[]{"framework_btn_logout", "framework_btn_switch_account"}) {
            Thread.sleep(1600); // EvtelixPlaySdk refuses a re-login within 1.5 s of the last login or re-login
            tapId(g, button);
            assertEquals("0 logged out", awaitResult(ResultListenerHelper.EVENT_LOGOUT));
            assertNull(ZensaVia.getInstance().getCurrentUser());
            assertFalse(server.requests("/plat/v1/sdk/loginOut").isEmpty());
            // Only after logout does the test log in again, so that switch account has a logged-in
            // user to act on. The second round ends the loop.
            if (button.endsWith("logout")) {
                ResultListenerHelper.clearResults();
                login(g);
                ResultListenerHelper.clearResults();
            }
        }
    }

    @Test
    public void submitRoleReportsCreateEnterAndLevelUpAndRefusesMissingParams() throws Exception {
        Activity g = loggedIn();
        tapId(g, "framework_btn_role_create");
        // The create result is read without waiting, because it is already present once tapId has
        // idled the looper.
        assertTrue(ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE).startsWith("0 "));
        tapId(g, "framework_btn_role_enter");
        tapId(g, "framework_btn_role_level_up");
        // Waits for all three reports (create, enter, level up) to reach the syncData path.
        await(() -> server.requests("/union/v1/sdk/syncData").size() == 3);
        // three requests at once over Volley's pool may arrive in any order: sort them by report type
        List<JSONObject> sent = new ArrayList<>(server.requests("/union/v1/sdk/syncData"));
        Collections.sort(sent, (a, b) -> Integer.compare(a.optInt("report_type"), b.optInt("report_type")));
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            // After sorting, the report types are 0, 1 and 2, one for each button.
            assertEquals(i, sent.get(i).getInt("report_type"));
        }
        // The level-up report, type 2, carries role_level "2".
        assertEquals("2", sent.get(2).getString("role_level"));

        // Calls submitRoleInfo twice, first with no roleInfoParams key and then with that key set
        // to null. Both calls must return -107 (parameter error).
        CustomData missing = new CustomData();
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_USER, "submitRoleInfo", missing);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE));
        ResultListenerHelper.clearResults();
        missing.put("roleInfoParams", null);
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_USER, "submitRoleInfo", missing);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE));
        // Neither refused call sends a request, so syncData still holds the three reports.
        assertEquals(3, server.requests("/union/v1/sdk/syncData").size());
    }

    @Test
    public void payCreatesTheFrameworkOrderAndTheChannelOrderAndRefusesMissingParams() throws Exception {
        Activity g = loggedIn();
        tapId(g, "framework_btn_pay_query");
        // Before any pay, a query returns -2 for an unknown order, and the order id shows as null.
        assertTrue(pane(), pane().endsWith("payQuery: -2 unknown order null"));
        tapId(g, "framework_btn_pay");
        await(() -> server.lastRequest("/cash/v1/channel/createOrder") != null);
        JSONObject sent = server.lastRequest("/cash/v1/channel/createOrder");
        // The framework order id is sent as cp_order_id. The framework records that order as
        // ORDER_CREATED.
        String orderId = sent.getString("cp_order_id");
        assertEquals(ZensaVia.ORDER_CREATED, ZensaVia.getInstance().getOrderState(orderId));
        assertEquals(600, sent.getInt("amount"));
        assertEquals("gold60", sent.getString("product_id"));
        // cp_sign must be exactly 32 hexadecimal digits.
        assertTrue(sent.getString("cp_sign").matches("[0-9a-fA-F]{32}"));
        tapId(g, "framework_btn_pay_query");
        // Once the order exists, a query answers 0 with that order id and "created".
        assertTrue(pane(), pane().endsWith("payQuery: 0 " + orderId + " created"));

        // a price in fen reaches the server as that many fen
        PayParams cents = new PayParams();
        cents.setProductId("gold5");
        cents.setProductName("5 gold");
        // 0.53f is stored as 0.52999997..., so multiplying by 100 and truncating would give 52.
        // The check for 53 below therefore requires the conversion to round.
        cents.setPrice(0.53f);
        RoleInfoParams role = new RoleInfoParams();
        role.setRoleId("10001");
        role.setRoleName("Hero");
        role.setServerId("1");
        role.setServerName("Server 1");
        cents.setRoleInfo(role);
        CustomData order = new CustomData();
        order.put("payParams", cents);
        Thread.sleep(1600); // EvtelixPlaySdk refuses a payment within 1.5 s of the last one
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_PAY, "pay", order);
        // Waits until the second createOrder request has arrived.
        await(() -> server.requests("/cash/v1/channel/createOrder").size() == 2);
        assertEquals(53, server.lastRequest("/cash/v1/channel/createOrder").getInt("amount"));

        CustomData data = new CustomData();
        // pay is called with no payParams key, pay with payParams set to null, and channelPay with
        // the same data. Each must report -107 and send nothing, leaving createOrder at two
        // requests.
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_PAY, "pay", data);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_PAY));
        ResultListenerHelper.clearResults();
        data.put("payParams", null);
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_PAY, "pay", data);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_PAY));
        ResultListenerHelper.clearResults();
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_PAY, "channelPay", data);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_PAY));
        assertEquals(2, server.requests("/cash/v1/channel/createOrder").size());
    }

    @Test
    public void exitGameUsesTheChannelsExitView() throws Exception {
        Activity g = startGameInited();
        tapId(g, "framework_btn_exit");
        // Pressing "play a bit more" closes the exit view. No exit result is reported, and the
        // process is not killed.
        tapText(ShadowDialog.getLatestDialog(), "再玩一下");
        assertNull(ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        tapId(g, "framework_btn_exit");
        // Pressing "see you next time" reports "0 exit", kills the process (which ShadowProcess
        // records) and finishes the game activity.
        tapText(ShadowDialog.getLatestDialog(), "下次再见");
        assertEquals("0 exit", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(g.isFinishing());
    }

    @Test
    public void checkUpgradeReachesTheUpdatePlugin() throws Exception {
        Activity g = startGameInited();
        tapId(g, "framework_btn_check_upgrade");
        // The call reaches HOULANGSDKManager, which logs "checkUpgrade invoked", and the game's
        // pane ends with the "> checkUpgrade" line.
        assertTrue(managerLog().contains("checkUpgrade invoked"));
        assertTrue(pane(), pane().endsWith("> checkUpgrade"));
    }
}
