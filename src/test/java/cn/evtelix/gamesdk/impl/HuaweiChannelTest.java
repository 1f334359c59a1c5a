package cn.evtelix.gamesdk.impl;

import static cn.evtelix.gamesdk.impl.ChannelTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.impl.common.DeliveryUtils;
import standin.server.StandInServer;

/**
 * Huawei channel (HL_CID 234, no attribution form) reached through FuseSdkImpl as the settings
 * choose it. The purchase check stays in force: it verifies against the key built into the SDK,
 * which the stand-in store does not sign with, so every purchase the stand-in hands back is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiChannelTest {

    private final ChannelTestSupport support = new ChannelTestSupport();
    private final ChannelTestSupport.GameCallback game = new ChannelTestSupport.GameCallback();
    private Application app;
    private StandInServer server;
    private Activity activity;
    private FuseSdkImpl fuse;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        server.writeHosts(app);
        support.choose(app, "234", "-1");
        activity = ChannelTestSupport.activity();
    }

    @After
    public void tearDown() {
        server.stop();
        support.restore();
    }

    private void startAndLogin() throws Exception {
        fuse = ChannelTestSupport.start(app, activity, game);
        await(() -> game.has("init 0"));
        fuse.login(activity);
        await(() -> game.has("login 0"));
    }

    /** The cashier intent IAP opened under request code 4002. */
    private Intent cashier() throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no cashier opened", next);
        assertEquals(4002, next.requestCode);
        assertEquals(IapClient.ACTION_CASHIER, next.intent.getAction());
        return next.intent;
    }

    @Test
    public void initReadsConfigStartsGameServicesAndOffersTheUpdate() throws Exception {
        AppUpdateClient.publish(new ApkUpgradeInfo(app.getPackageName(), "2.0", 2));
        fuse = ChannelTestSupport.start(app, activity, game);
        await(() -> game.has("init 0"));

        assertEquals("huawei", FuseParamMap.get("channel_alias"));
        assertEquals(app.getPackageName(), AGConnectServicesConfig.fromContext(app).getString("client/package_name"));
        assertEquals(app, HuaweiMobileServicesUtil.getApplication());
        assertEquals(1, JosAppsClient.getInitCount());
        assertNotNull(PlayersClientImpl.getGameTrialProcess());
        assertEquals("2.0", AppUpdateClient.getLastShown().getVersion_());
    }

    @Test
    public void silentSignInHandsThePlayerToTheUnionLogin() throws Exception {
        startAndLogin();

        JSONObject sent = server.lastRequest("/union/v1/sdk/login");
        String openId = HuaweiIdAuthManager.getDeviceAccount().getOpenId();
        assertTrue(sent.toString(), sent.toString().contains(openId));
        List<String> events = PlayersClientImpl.submittedEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("GAMEBEGIN:p"));
    }

    @Test
    public void withoutAuthorisationTheSignInScreenAnswersTheLogin() throws Exception {
        HuaweiIdAuthManager.signOut();
        fuse = ChannelTestSupport.start(app, activity, game);
        await(() -> game.has("init 0"));
        fuse.login(activity);

        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        fuse.onActivityResult(activity, 1000, Activity.RESULT_CANCELED, HuaweiIdAuthManager.answerSignIn(false));
        assertFalse(game.has("login"));

        fuse.onActivityResult(activity, 1000, Activity.RESULT_OK, HuaweiIdAuthManager.answerSignIn(true));
        await(() -> game.has("login 0"));
    }

    @Test
    public void iapStaysUnpaidUntilTheCashierIsPaid() throws Exception {
        startAndLogin();
        fuse.charge(activity, ChannelTestSupport.charge("gem60", 600));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent cashier = cashier();
        String orderId = server.lastOrderId();

        fuse.onActivityResult(activity, 4002, Activity.RESULT_CANCELED, IapClient.cancel(cashier));
        assertEquals(1, server.orderStatus(orderId));
        assertEquals(0, IapClient.ownedCount());
        assertEquals(0, DeliveryUtils.getCountOfGems(activity));
    }

    /** What a refused purchase leaves: the check's toast, no notice to the server, nothing granted. */
    private void assertRefused(String orderId) {
        assertTrue(ShadowToast.showedToast("验签失败"));
        assertTrue(server.requests("/cash/v1/channel/notify/huawei").isEmpty());
        assertEquals(1, server.orderStatus(orderId));
        assertEquals(1, IapClient.ownedCount());
        assertEquals(0, DeliveryUtils.getCountOfGems(activity));
    }

    @Test
    public void aPaidPurchaseIsRefusedByTheSignatureCheck() throws Exception {
        startAndLogin();
        fuse.charge(activity, ChannelTestSupport.charge("gem60", 600));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent paid = IapClient.pay(cashier());

        fuse.onActivityResult(activity, 4002, Activity.RESULT_OK, paid);
        assertRefused(server.lastOrderId());
    }

    @Test
    public void anOwnedPurchaseFoundOnTheNextChargeIsRefusedToo() throws Exception {
        startAndLogin();
        fuse.charge(activity, ChannelTestSupport.charge("gem60", 600));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IapClient.pay(cashier());   // paid, but the answer never reaches the game
        String firstOrder = server.lastOrderId();

        // the store refuses a second purchase of the owned product; the owned one is queried and checked
        fuse.charge(activity, ChannelTestSupport.charge("gem60", 600));
        await(() -> ShadowToast.showedToast("验签失败"));
        assertTrue(ShadowToast.showedToast("已拥有该商品"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertRefused(firstOrder);
    }

    @Test
    public void buoyFollowsTheGameScreen() throws Exception {
        fuse = ChannelTestSupport.start(app, activity, game);
        fuse.onResume(activity);
        assertTrue(BuoyClient.isShowing());
        fuse.onPause(activity);
        assertFalse(BuoyClient.isShowing());
    }

    @Test
    public void antiAddictionPromptsAndRealNameLeadBackToLogin() throws Exception {
        startAndLogin();
        PlayersClientImpl.trialTimeout();
        assertEquals("试玩时间结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        PlayersClientImpl.setRealName(false, false);
        PlayersClientImpl.checkRealName();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未实名，请实名再继续游戏", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "去实名" signs in again: a second play session begins
        assertEquals(2, PlayersClientImpl.submittedEvents().size());
    }

    @Test
    public void exitLeavesTheDialogToTheGameAndEndsThePlaySession() throws Exception {
        startAndLogin();
        assertFalse(fuse.hasExitView(activity));
        fuse.onDestroy(activity);
        List<String> events = PlayersClientImpl.submittedEvents();
        assertTrue(events.get(events.size() - 1).startsWith("GAMEEND:p"));
    }
}
