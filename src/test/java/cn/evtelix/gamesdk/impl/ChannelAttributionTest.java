package cn.evtelix.gamesdk.impl;

import static cn.evtelix.gamesdk.impl.ChannelTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import standin.server.StandInServer;

/**
 * The attribution channels chosen by HL_FORM_ID (236 Baidu, 231 GDT, 232 TikTok) beside the Huawei
 * cid channel, reached through FuseSdkImpl: set-up, the register report after a new user's login,
 * the purchase report once the order poll finds the order paid, and their lifecycle calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAttributionTest {
    private final ChannelTestSupport support = new ChannelTestSupport();
    private final ChannelTestSupport.GameCallback game = new ChannelTestSupport.GameCallback();
    private Application app;
    private StandInServer server;
    private Activity activity;
    private FuseSdkImpl fuse;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        server.writeHosts(app);
    }

    @After
    public void tearDown() {
        server.stop();
        support.restore();
    }

    private void start(String formId) throws Exception {
        support.choose(app, "234", formId);
        activity = ChannelTestSupport.activity();
        fuse = ChannelTestSupport.start(app, activity, game);
        await(() -> game.has("init 0"));
    }

    /** A new user logs in (the fuse layer reports the registration), then orders 6.00 and the Huawei
     *  cashier opens; the server marks the order paid and the order poll finds it and hands it to the
     *  attribution channel. */
    private void registerAndPay() throws Exception {
        fuse.login(activity);
        await(() -> game.has("login 0"));
        fuse.charge(activity, ChannelTestSupport.charge("gem60", 600));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertTrue(server.markPaid(server.lastOrderId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }

    private static boolean has(List<String> calls, String call) {
        return calls.contains(call);
    }

    @Test
    public void baiduReportsRegisterAndPurchase() throws Exception {
        start("236");
        List<String> setup = BaiduAction.calls();
        assertTrue(setup.toString(), has(setup, "init(10001,example_baidu_secret)"));
        assertTrue(setup.toString(), has(setup, "setActivateInterval(7)"));

        registerAndPay();
        await(() -> BaiduAction.calls().contains("logAction(PURCHASE,{\"purchase_money\":600})"));
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains("logAction(REGISTER)"));
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains("setPrivacyStatus(1)"));
    }

    @Test
    public void baiduHearsThePermissionAnswers() throws Exception {
        start("236");
        fuse.onRequestPermissionsResult(activity, 3, new String[]{"android.permission.READ_PHONE_STATE"}, new Integer[]{0});
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains(
                "onRequestPermissionsResult(3,[android.permission.READ_PHONE_STATE],[0])"));
    }

    @Test
    public void gdtReportsRegisterAndPurchase() throws Exception {
        start("231");
        assertEquals("init(10001,example_gdt_secret,1)", GDTAction.calls().get(0));

        registerAndPay();
        String purchase = "logAction(PURCHASE,{\"value\":6,\"name\":\"" + Build.MODEL + "\"})";
        await(() -> GDTAction.calls().contains(purchase));
        assertTrue(GDTAction.calls().contains("logAction(REGISTER)"));
    }

    @Test
    public void gdtReportsEachStartOfTheGameScreen() throws Exception {
        start("231");
        fuse.onResume(activity);
        fuse.onResume(activity);
        assertEquals(2, java.util.Collections.frequency(GDTAction.calls(), "logAction(START_APP)"));
    }

    @Test
    public void tiktokReportsRegisterAndPurchase() throws Exception {
        start("232");
        assertTrue(AppLog.calls().get(0).startsWith("init(InitConfig{aid=10001, channel=1,"));

        registerAndPay();
        String orderId = server.lastOrderId();
        String purchase = "onEventPurchase(gift,60 gems," + orderId + ",1,H5,¥,true,6)";
        await(() -> AppLog.calls().contains(purchase));
        assertTrue(AppLog.calls().contains("onEventRegister(evtelix,true)"));
    }

    @Test
    public void tiktokFollowsTheGameScreen() throws Exception {
        start("232");
        fuse.onResume(activity);
        fuse.onPause(activity);
        List<String> calls = AppLog.calls();
        assertEquals("onResume(Activity)", calls.get(calls.size() - 2));
        assertEquals("onPause(Activity)", calls.get(calls.size() - 1));
        assertEquals("232", FuseParamMap.get("form_id"));
    }
}
