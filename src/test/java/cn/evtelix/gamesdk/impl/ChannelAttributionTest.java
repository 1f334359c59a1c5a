/*
 * Checks how each attribution channel, selected by the form id in the channel block, is set up and
 * then reports through FuseSdkImpl. Every test installs a block with cid 234, which also resets
 * the call log each attribution class records. It then launches the game and compares exact call
 * strings from calls(), so argument formatting matters. registerAndPay drives a new user's login
 * and a paid order, whose report arrives only once the order poll sees it paid.
 */
package cn.evtelix.gamesdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.idleFor;

import android.os.Build;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import cn.evtelix.gamesdk.fuse.FuseTestSupport;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;

/**
 * The attribution channels chosen by HL_FORM_ID (236 Baidu, 231 GDT, 232 TikTok) beside the Huawei
 * cid channel, reached through FuseSdkImpl: set-up, the register report after a new user's login,
 * the purchase report once the order poll finds the order paid, and their lifecycle calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAttributionTest {
    /**
     * Its stop in tearDown also puts back the FuseParamMap values that useChannelBlock replaced.
     */
    private final FuseTestSupport t = new FuseTestSupport();

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    /**
     * Game id 1001, Huawei cid 234 and aid 1 stay fixed; only the form id changes, and it picks
     * the attribution channel.
     */
    private void start(String formId) throws Exception {
        t.useChannelBlock("1001", "234", formId, "1");
        t.launchAndInit();
    }

    /** A new user logs in (the fuse layer reports the registration), then orders 6.00 and the Huawei
     *  cashier opens; the server marks the order paid and the order poll finds it and hands it to the
     *  attribution channel. */
    private void registerAndPay() throws Exception {
        t.fuse.login(t.activity);
        await(() -> t.game.loginCode != null);
        t.fuse.charge(t.activity, FuseTestSupport.chargeInfo(600));
        // The Huawei cashier opening for result shows the order was created on the server.
        await(() -> shadowOf(t.activity).peekNextStartedActivityForResult() != null);
        // markPaid returns true only when the server knows the order id.
        assertTrue(t.server.markPaid(t.server.lastOrderId()));
        // Three simulated minutes cover the polls, which in FusePayTest find a paid order by
        // minute 3.
        idleFor(Duration.ofMinutes(3));
    }

    @Test
    public void baiduReportsRegisterAndPurchase() throws Exception {
        start("236");
        List<String> setup = BaiduAction.calls();
        assertTrue(setup.toString(), setup.contains("init(10001,example_baidu_secret)"));
        assertTrue(setup.toString(), setup.contains("setActivateInterval(7)"));

        registerAndPay();
        // Baidu gets the amount in cents (600), while GDT gets the price string's value, 6.
        await(() -> BaiduAction.calls().contains("logAction(PURCHASE,{\"purchase_money\":600})"));
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains("logAction(REGISTER)"));
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains("setPrivacyStatus(1)"));
    }

    @Test
    public void baiduHearsThePermissionAnswers() throws Exception {
        start("236");
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; the call must reach Baidu with its
        // arguments unchanged.
        t.fuse.onRequestPermissionsResult(t.activity, 3, new String[]{"android.permission.READ_PHONE_STATE"}, new Integer[]{0});
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains(
                "onRequestPermissionsResult(3,[android.permission.READ_PHONE_STATE],[0])"));
    }

    @Test
    public void gdtReportsRegisterAndPurchase() throws Exception {
        start("231");
        // init must be GDT's first recorded call.
        assertEquals("init(10001,example_gdt_secret,1)", GDTAction.calls().get(0));

        registerAndPay();
        String purchase = "logAction(PURCHASE,{\"value\":6,\"name\":\"" + Build.MODEL + "\"})";
        await(() -> GDTAction.calls().contains(purchase));
        assertTrue(GDTAction.calls().contains("logAction(REGISTER)"));
    }

    @Test
    public void gdtReportsEachStartOfTheGameScreen() throws Exception {
        start("231");
        // Init may already log START_APP, so the count is taken first; each onResume must add
        // exactly one.
        int before = Collections.frequency(GDTAction.calls(), "logAction(START_APP)");
        t.fuse.onResume(t.activity);
        t.fuse.onResume(t.activity);
        assertEquals(before + 2, Collections.frequency(GDTAction.calls(), "logAction(START_APP)"));
    }

    @Test
    public void tiktokReportsRegisterAndPurchase() throws Exception {
        start("232");
        assertTrue(AppLog.calls().get(0).startsWith("init(InitConfig{aid=10001, channel=1,"));

        registerAndPay();
        String orderId = t.server.lastOrderId();
        // The purchase event carries the product name, the server's order id and the price 6.
        String purchase = "onEventPurchase(gift,60 gems," + orderId + ",1,H5,¥,true,6)";
        await(() -> AppLog.calls().contains(purchase));
        assertTrue(AppLog.calls().contains("onEventRegister(evtelix,true)"));
    }

    @Test
    public void tiktokFollowsTheGameScreen() throws Exception {
        start("232");
        t.fuse.onResume(t.activity);
        t.fuse.onPause(t.activity);
        List<String> calls = AppLog.calls();
        // The last two calls must be resume then pause, in that order.
        assertEquals("onResume(Activity)", calls.get(calls.size() - 2));
        assertEquals("onPause(Activity)", calls.get(calls.size() - 1));
        assertEquals("232", FuseParamMap.get("form_id"));
    }
}
