package cn.evtelix.gamesdk.fuse;

import static cn.evtelix.gamesdk.fuse.FuseTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.findText;
import static testsupport.TestSupport.tapText;

import android.view.View;
import android.widget.TextView;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.fuse.nat.HostFuse;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;

import com.sun.net.httpserver.HttpServer;
import com.zensavia.houlangsdk.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login verify with the union server, real name, switch account and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class FuseAccountTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own helper.
     */
    private final FuseTestSupport t = new FuseTestSupport();

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    @Test
    public void channelLoginIsVerifiedByTheUnionServer() throws Exception {
        t.launchAndInit();
        t.login("player1");

        // 0 is the success code, with the verified user as JSON in loginResult.
        assertEquals(0, (int) t.game.loginCode);
        JSONObject result = new JSONObject(t.game.loginResult);
        assertFalse(result.getString("user_id").isEmpty());
        assertFalse(result.getString("cp_sign").isEmpty());
        // The channel's login token is forwarded to the union server under ext_channel.
        JSONObject ext = t.server.lastRequest("/union/v1/sdk/login").getJSONObject("ext_channel");
        assertFalse(ext.getString("token").isEmpty());
    }

    @Test
    public void code119ShowsABlockingNoticeAndLoginFails() throws Exception {
        t.launchAndInit();
        // The next login reply carries code 119 and this message. The login then reports -1, and a
        // TipsDialog shows the server's message together with a fixed line.
        t.server.failNext("/union/v1/sdk/login", 119, "您的账号因违规已被限制登录");
        t.login("player2");

        assertEquals(-1, (int) t.game.loginCode);
        TipsDialog tips = shown(TipsDialog.class);
        assertNotNull(findText(tips.getWindow().getDecorView(), "您的账号因违规已被限制登录"));
        assertNotNull(findText(tips.getWindow().getDecorView(), "休息一下"));
    }

    @Test
    public void realNameDialogAfterLoginRegistersTheId() throws Exception {
        // The first value is the login-time switch, as the closable check below shows; the second
        // is 0, so paying does not ask.
        t.server.setRealNameSwitch(1, 0);
        t.launchAndInit();
        t.login("player3");
        await(() -> shown(RealNameDialog.class) != null);
        RealNameDialog dialog = shown(RealNameDialog.class);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hl_iv_close).getVisibility()); // login == 1: closable

        // Fills the dialog's name and id number fields and submits.
        FuseTestSupport.submitRealName(dialog, "张三", "110101199003074258");
        await(() -> !dialog.isShowing());

        assertEquals(1, FuseBackLoginInfo.getInstance().hasRealName);
        JSONObject sent = t.server.lastRequest("/union/v1/sdk/realName");
        // A submission made from the login dialog sends pos 0.
        assertEquals(0, sent.getInt("pos"));
        assertEquals("张三", sent.getString("real_name"));
    }

    @Test
    public void switchAccountClearsTheLogin() throws Exception {
        t.launchAndInit();
        t.login("player4");
        Thread.sleep(1600); // switch account is refused within 1.5 s of a login
        // Allowed now that 1.5 s have passed; it clears the user id on both the SDK and the
        // singleton to the empty string.
        EvtelixPlaySdk.getInstance().reLogin(t.activity);

        assertEquals("", EvtelixPlaySdk.getInstance().getCurrentUserId());
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
    }

    @Test
    public void aLoginReplyMissingAKeyFailsTheLogin() throws Exception {
        t.launchAndInit();
        // Port 0 lets the system pick a free loopback port for this one-off union server.
        HttpServer union = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        union.createContext("/", exchange -> { // a login verify answer without ext_channel_resp
            byte[] reply = ("{\"code\":0,\"msg\":\"success\",\"data\":{\"user_id\":\"u1\",\"has_real_name\":1,"
                    + "\"anti_status\":0,\"timestamp\":\"1\",\"cp_sign\":\"s\",\"is_reg_user\":0}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        union.start();
        HostFuse.BASIC_URL_USER_LOGIN = "http://127.0.0.1:" + union.getAddress().getPort() + "/union/v1/sdk/login";
        t.login("player5");
        // Stopped after login returns, which means the reply has already been handled.
        union.stop(0);

        // A missing key in an otherwise successful reply fails the login, and no user id is
        // stored.
        assertEquals(-1, (int) t.game.loginCode);
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
    }

    @Test
    public void heartbeatAnswersAskForRealNameOrReLogin() throws Exception {
        // The second value asks for real name before paying.
        t.server.setRealNameSwitch(0, 1);
        t.launchAndInit();
        t.login("player6");
        Thread.sleep(1600); // pay calls within 1.5 s of the login are dropped
        // A charge of 600 is what makes the SDK ask for real name before paying.
        EvtelixPlaySdk.getInstance().pay(t.activity, FuseTestSupport.chargeInfo(600));
        shown(RealNameDialog.class).findViewById(R.id.hl_iv_close).performClick(); // real name asked before pay: closed

        // Heartbeat status 0 with a message makes the SDK reopen the real-name dialog with that
        // message.
        t.server.setHeartbeat(0, "未实名用户每日限玩1小时");
        t.fuse.startRoleOnlineWorker();
        // the beat goes out a second later
        await(() -> shown(RealNameDialog.class) != null);
        JSONObject beat = t.server.lastRequest("/union/v1/sdk/heartbeat");
        // The beat reports an interval of 60 and the logged-in user id.
        assertEquals(60, beat.getInt("interval_time"));
        assertEquals(FuseBackLoginInfo.getInstance().userId, beat.getString("user_id"));
        RealNameDialog realName = shown(RealNameDialog.class);
        assertTrue(((TextView) realName.findViewById(R.id.hl_tv_tips_top)).getText().toString().contains("每日限玩1小时"));
        realName.dismiss();

        // Status 2 shows a TipsDialog whose relogin button clears the user id.
        t.server.setHeartbeat(2, "账号已在其他设备登录");
        t.fuse.startRoleOnlineWorker();
        await(() -> shown(TipsDialog.class) != null);
        tapText(shown(TipsDialog.class), "重新登录");
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
    }
}
