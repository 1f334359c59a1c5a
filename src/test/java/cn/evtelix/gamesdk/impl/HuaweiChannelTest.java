/*
 * Checks the Huawei channel, selected by cid 234 with form id -1 so no attribution channel runs.
 * Each test installs that channel block, launches the game, and drives FuseSdkImpl directly
 * through login, charge, activity results and lifecycle calls. The Huawei client classes record
 * what they are given and let the test publish updates, answer sign-in or pay the cashier. Paid
 * orders are checked through the server's order status and DeliveryUtils' gem count: status 1
 * stays unpaid and the count stays 0 whenever the purchase is refused.
 */
package cn.evtelix.gamesdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.jos.AppUpdateClient;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.evtelix.gamesdk.fuse.FuseTestSupport;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.impl.common.DeliveryUtils;

/**
 * Huawei channel (HL_CID 234, no attribution form) reached through FuseSdkImpl as the settings
 * choose it. The purchase check stays in force: it verifies against the key built into the SDK,
 * which the stand-in store does not sign with, so every purchase the stand-in hands back is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiChannelTest {

    /**
     * Counting requests to this path shows how many times the player was handed to the union
     * login.
     */
    private static final String UNION_LOGIN = "/union/v1/sdk/login";
    private final FuseTestSupport t = new FuseTestSupport();

    @Before
    public void setUp() throws Exception {
        // Installed before each test so the block is in place before any launch reads it.
        t.useChannelBlock("1001", "234", "-1", "1");
    }

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    private void startAndLogin() throws Exception {
        t.launchAndInit();
        t.fuse.login(t.activity);
        await(() -> t.game.loginCode != null);
        // Code 0 is the success code the game receives from login.
        assertEquals(0, (int) t.game.loginCode);
    }

    /** Orders the product; returns the cashier intent IAP opened under request code 4002. */
    private Intent chargeToCashier() throws Exception {
        // A charge of 600 in cents; the cashier must open under request code 4002 with IAP's
        // cashier action.
        t.fuse.charge(t.activity, FuseTestSupport.chargeInfo(600));
        await(() -> shadowOf(t.activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(t.activity).getNextStartedActivityForResult();
        assertEquals(4002, next.requestCode);
        assertEquals(IapClient.ACTION_CASHIER, next.intent.getAction());
        return next.intent;
    }

    @Test
    public void initNamesTheChannelAndOffersTheUpdate() throws Exception {
        // Published before launch so the update check during init finds version 2.0 and shows it.
        AppUpdateClient.publish(new ApkUpgradeInfo(t.app.getPackageName(), "2.0", 2));
        t.launchAndInit();
        assertEquals(0, (int) t.game.initCode);
        // The channel alias set during init comes from cid 234.
        assertEquals("huawei", FuseParamMap.get("channel_alias"));
        assertEquals("2.0", AppUpdateClient.getLastShown().getVersion_());
    }

    @Test
    public void silentSignInHandsThePlayerToTheUnionLogin() throws Exception {
        startAndLogin();

        JSONObject sent = t.server.lastRequest(UNION_LOGIN);
        String openId = HuaweiIdAuthManager.getDeviceAccount().getOpenId();
        // The device account's open id must be carried in the union login body.
        assertTrue(sent.toString(), sent.toString().contains(openId));
        List<String> events = PlayersClientImpl.submittedEvents();
        // Exactly one event after login: the play session's GAMEBEGIN under the player id.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("GAMEBEGIN:p"));
    }

    @Test
    public void withoutAuthorisationTheSignInScreenAnswersTheLogin() throws Exception {
        // Signing out forces the interactive sign-in screen instead of silent sign-in.
        HuaweiIdAuthManager.signOut();
        t.launchAndInit();
        t.fuse.login(t.activity);

        ShadowActivity.IntentForResult signIn = shadowOf(t.activity).getNextStartedActivityForResult();
        // The sign-in screen is opened under request code 1000, which onActivityResult must be
        // answered with.
        assertEquals(1000, signIn.requestCode);
        t.fuse.onActivityResult(t.activity, 1000, Activity.RESULT_CANCELED, HuaweiIdAuthManager.answerSignIn(false));
        assertTrue(ShadowToast.showedToast("授权失败"));   // the channel ends the login as failed
        // A refused sign-in leaves the game's login callback uncalled.
        assertNull(t.game.loginCode);

        // A later successful answer to the same request code completes the login.
        t.fuse.onActivityResult(t.activity, 1000, Activity.RESULT_OK, HuaweiIdAuthManager.answerSignIn(true));
        await(() -> t.game.loginCode != null);
        assertEquals(0, (int) t.game.loginCode);
    }

    @Test
    public void iapStaysUnpaidUntilTheCashierIsPaid() throws Exception {
        startAndLogin();
        Intent cashier = chargeToCashier();
        String orderId = t.server.lastOrderId();

        // A cancelled cashier must leave the server order unpaid and grant no gems.
        t.fuse.onActivityResult(t.activity, 4002, Activity.RESULT_CANCELED, IapClient.cancel(cashier));
        assertEquals(1, t.server.orderStatus(orderId));
        assertEquals(0, DeliveryUtils.getCountOfGems(t.activity));
    }

    /** What a refused purchase leaves: the check's toast, no notice to the server, nothing granted. */
    private void assertRefused(String orderId) {
        // The toast from the failed signature check.
        assertTrue(ShadowToast.showedToast("验签失败"));
        // The refused purchase never reaches the Huawei notify endpoint.
        assertTrue(t.server.requests("/cash/v1/channel/notify/huawei").isEmpty());
        assertEquals(1, t.server.orderStatus(orderId));
        assertEquals(0, DeliveryUtils.getCountOfGems(t.activity));
    }

    @Test
    public void aPaidPurchaseIsRefusedByTheSignatureCheck() throws Exception {
        startAndLogin();
        // The store marks the order paid and returns the answer the cashier would send back.
        Intent paid = IapClient.pay(chargeToCashier());

        t.fuse.onActivityResult(t.activity, 4002, Activity.RESULT_OK, paid);
        assertRefused(t.server.lastOrderId());
    }

    @Test
    public void anOwnedPurchaseFoundOnTheNextChargeIsRefusedToo() throws Exception {
        startAndLogin();
        IapClient.pay(chargeToCashier());   // paid, but the answer never reaches the game
        String firstOrder = t.server.lastOrderId();

        // the store refuses a second purchase of the owned product; the owned one is queried and checked
        t.fuse.charge(t.activity, FuseTestSupport.chargeInfo(600));
        // The owned purchase is queried and fails the same check as a fresh one.
        await(() -> ShadowToast.showedToast("验签失败"));
        assertTrue(ShadowToast.showedToast("已拥有该商品"));
        // The second charge opens no cashier.
        assertNull(shadowOf(t.activity).getNextStartedActivityForResult());
        assertRefused(firstOrder);
    }

    @Test
    public void buoyFollowsTheGameScreen() throws Exception {
        t.launchAndInit();
        t.fuse.onResume(t.activity);
        // The floating buoy is shown on resume and hidden on pause.
        assertTrue(BuoyClient.isShowing());
        t.fuse.onPause(t.activity);
        assertFalse(BuoyClient.isShowing());
        t.fuse.onDestroy(t.activity);   // no login, so no play session to end
        assertTrue(PlayersClientImpl.submittedEvents().isEmpty());
    }

    @Test
    public void antiAddictionPromptsAndRealNameLeadBackToLogin() throws Exception {
        startAndLogin();
        PlayersClientImpl.trialTimeout();
        // The trial timeout from Huawei shows an alert with its message.
        assertEquals("试玩时间结束", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        PlayersClientImpl.setRealName(false, false);
        PlayersClientImpl.checkRealName();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未实名，请实名再继续游戏", shadowOf(prompt).getMessage());
        // The positive button of the not-real-named prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "去实名" signs the player in again
        await(() -> t.server.requests(UNION_LOGIN).size() == 2);
    }

    @Test
    public void exitLeavesTheDialogToTheGameAndEndsThePlaySession() throws Exception {
        startAndLogin();
        // False means the game shows its own exit dialog.
        assertFalse(t.fuse.hasExitView(t.activity));
        t.fuse.onDestroy(t.activity);
        // onDestroy after a login ends the session begun at sign-in.
        List<String> events = PlayersClientImpl.submittedEvents();
        // the session ends under the id it began with
        assertEquals(events.get(0).replace("GAMEBEGIN:", "GAMEEND:"), events.get(events.size() - 1));
    }
}
