package com.zensavia;

import static com.zensavia.FrameworkTestSupport.awaitResult;
import static com.zensavia.FrameworkTestSupport.server;
import static com.zensavia.FrameworkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.evtelix.core.CorePayTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;

/**
 * The plug-in's jobs as the framework stand-in calls them: the example game's buttons go through
 * ZensaVia.invokePluginMethod to the four plug-ins, HOULANGSDKManager and EvtelixPlaySdk, with the stand-in
 * server behind; results come back to the game through ResultListenerHelper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworkTestApp.class)
public class FrameworkPluginJobsTest {

    private static final String PHONE = "13800002222";
    private Application app;
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        app = FrameworkTestSupport.app();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity startGameInited() throws Exception {
        game = FrameworkTestSupport.startGame();
        assertEquals("0 init success", awaitResult(ResultListenerHelper.EVENT_INIT, 20000));
        return game.get();
    }

    private Activity loggedIn() throws Exception {
        Activity g = startGameInited();
        login(g);
        return g;
    }

    private void login(Activity g) throws Exception {
        ResultListenerHelper.clearResults();
        tap(g, "framework_btn_login");
        LoginActivity screen = FrameworkTestSupport.channelLoginScreen(g);
        assertNotNull("the channel's login screen did not open", screen);
        FrameworkTestSupport.loginByPhone(screen, PHONE);
        assertTrue(awaitResult(ResultListenerHelper.EVENT_LOGIN, 15000).startsWith("0 "));
    }

    private String pane() {
        return ((TextView) game.get().findViewById(FrameworkTestSupport.id("framework_result"))).getText().toString();
    }


    private static List<String> managerLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HOULANGSDKManager.LOG_TAG)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void appAttachAndCreateReadTheDeveloperInfoAndLoadTheFuseLayer() throws Exception {
        assertEquals("1001", HOULANGSDKConstants.HOULANGSDK_APP_ID);
        assertEquals("demo-secret-key", HOULANGSDKConstants.HOULANGSDK_SECRET_KEY);
        assertEquals("demo", HOULANGSDKConstants.HOULANGSDK_SITE);
        assertEquals(2, HOULANGSDKConstants.HOULANGSDK_ORIENTATION);
        Field loaded = Class.forName("cn.evtelix.gamesdk.FuseManager").getDeclaredField("fuseManager");
        loaded.setAccessible(true);
        assertEquals("cn.evtelix.gamesdk.fuse.FuseSdkImpl", loaded.get(null).getClass().getName());
    }

    @Test
    public void splashEntersTheGameAfterItsDelay() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(com.zensavia.houlangsdk.SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("ZENSAVIA_GAME_ACTIVITY", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pluginInitReportsStartupToTheGame() throws Exception {
        startGameInited();
        assertEquals(Sdk.INIT_SUCCESS, Sdk.getInstance().getInitState(HOULANGSDKConstants.SDK_NAME_EVTELIX));
        assertFalse(server.requests("/union/v1/sdk/init").isEmpty());
        assertTrue(pane(), pane().contains("init: 0 init success"));
    }

    @Test
    public void loginGoesThroughTheChannelScreenAndTheFrameworkVerdict() throws Exception {
        loggedIn();
        String userId = EvtelixPlaySdk.getInstance().getCurrentUserId();
        assertNotNull(userId);
        assertEquals(userId, ZensaVia.getInstance().getCurrentUser().getUserId());
        assertEquals("houlangsdk", ZensaVia.getInstance().getCurrentUser().getChannel());
        assertTrue(pane(), pane().contains("login: 0 "));
    }

    @Test
    public void logoutAndSwitchAccountLogTheUserOutThroughTheChannel() throws Exception {
        Activity g = loggedIn();
        for (String button : new String[]{"framework_btn_logout", "framework_btn_switch_account"}) {
            Thread.sleep(1600); // EvtelixPlaySdk refuses a re-login within 1.5 s of the last login or re-login
            tap(g, button);
            assertEquals("0 logged out", awaitResult(ResultListenerHelper.EVENT_LOGOUT, 15000));
            assertNull(ZensaVia.getInstance().getCurrentUser());
            assertFalse(server.requests("/plat/v1/sdk/loginOut").isEmpty());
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
        tap(g, "framework_btn_role_create");
        assertTrue(ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE).startsWith("0 "));
        tap(g, "framework_btn_role_enter");
        tap(g, "framework_btn_role_level_up");
        FrameworkTestSupport.waitFor(() -> server.requests("/union/v1/sdk/syncData").size() == 3, 15000);
        // three requests at once over Volley's pool may arrive in any order: sort them by report type
        List<JSONObject> sent = new ArrayList<>(server.requests("/union/v1/sdk/syncData"));
        Collections.sort(sent, (a, b) -> Integer.compare(a.optInt("report_type"), b.optInt("report_type")));
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, sent.get(i).getInt("report_type"));
        }
        assertEquals("2", sent.get(2).getString("role_level"));

        CustomData missing = new CustomData();
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_USER, "submitRoleInfo", missing);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE));
        ResultListenerHelper.clearResults();
        missing.put("roleInfoParams", null);
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_USER, "submitRoleInfo", missing);
        assertEquals("-107 参数错误", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_SUBMIT_ROLE));
        assertEquals(3, server.requests("/union/v1/sdk/syncData").size());
    }

    @Test
    public void payCreatesTheFrameworkOrderAndTheChannelOrderAndRefusesMissingParams() throws Exception {
        Activity g = loggedIn();
        tap(g, "framework_btn_pay");
        FrameworkTestSupport.waitFor(() -> server.lastRequest("/cash/v1/channel/createOrder") != null, 15000);
        JSONObject sent = server.lastRequest("/cash/v1/channel/createOrder");
        String orderId = sent.getString("cp_order_id");
        assertEquals(ZensaVia.ORDER_CREATED, ZensaVia.getInstance().getOrderState(orderId));
        assertEquals(600, sent.getInt("amount"));
        assertEquals("gold60", sent.getString("product_id"));
        assertTrue(sent.getString("cp_sign").matches("[0-9a-fA-F]{32}"));
        tap(g, "framework_btn_pay_query");
        assertTrue(pane(), pane().endsWith("payQuery: 0 " + orderId + " created"));

        // a price in fen reaches the server as that many fen
        PayParams cents = new PayParams();
        cents.setProductId("gold5");
        cents.setProductName("5 gold");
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
        FrameworkTestSupport.waitFor(() -> server.requests("/cash/v1/channel/createOrder").size() == 2, 15000);
        assertEquals(53, server.lastRequest("/cash/v1/channel/createOrder").getInt("amount"));

        CustomData data = new CustomData();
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
    public void exitGameUsesTheChannelsExitViewElseTheFrameworksDialog() throws Exception {
        Activity g = startGameInited();
        tap(g, "framework_btn_exit");
        View stay = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "再玩一下");
        stay.performClick();
        assertNull(ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        tap(g, "framework_btn_exit");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下次再见").performClick();
        assertEquals("0 exit", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(g.isFinishing());

        // A channel without an exit view: the framework's own dialog asks.
        ShadowProcess.clearKilledProcesses();
        ResultListenerHelper.clearResults();
        Field fuse = Class.forName("cn.evtelix.gamesdk.FuseManager").getDeclaredField("fuseManager");
        fuse.setAccessible(true);
        Field channel = fuse.get(null).getClass().getDeclaredField("mPlatCidSdkImpl");
        channel.setAccessible(true);
        channel.set(fuse.get(null), null);
        Activity second = FrameworkTestSupport.startGame().get();
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_GAME, "exitGame");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(second, Sdk.getInstance().getActivity());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1 exit cancelled", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        ZensaVia.getInstance().invokePluginMethod(SdkConstants.PLUGIN_GAME, "exitGame");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 exit", ResultListenerHelper.getLastResult(ResultListenerHelper.EVENT_EXIT));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void checkUpgradeReachesTheUpdatePlugin() throws Exception {
        Activity g = startGameInited();
        tap(g, "framework_btn_check_upgrade");
        assertTrue(managerLog().contains("checkUpgrade invoked"));
        assertTrue(pane(), pane().endsWith("> checkUpgrade"));
    }

    @Test
    public void theGameActivitysLifecycleIsForwardedToTheChannel() throws Exception {
        startGameInited();
        ShadowLog.clear();
        game.pause().stop().restart().resume();
        game.newIntent(new Intent("game.NEW_INTENT"));
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.get().onConfigurationChanged(landscape);
        shadowOf(game.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
        game.pause().stop().destroy();
        assertNull(Sdk.getInstance().getActivity());
        List<String> log = managerLog();
        int at = 0;
        for (String call : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onPause", "onStop", "onDestroy"}) {
            int found = log.subList(at, log.size()).indexOf(call);
            assertTrue(call + " not forwarded in order: " + log, found >= 0);
            at += found + 1;
        }
    }
}
