package cn.evtelix.gamesdk.fuse;

import static cn.evtelix.gamesdk.fuse.FuseTestSupport.await;
import static cn.evtelix.gamesdk.fuse.FuseTestSupport.shown;
import static cn.evtelix.gamesdk.fuse.FuseTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.evtelix.core.CorePayTestSupport;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;

import com.zensavia.houlangsdk.R;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Login verify with the union server, real name, switch account, role data and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class FuseAccountTest {

    private final FuseTestSupport t = new FuseTestSupport();

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    @Test
    public void channelLoginIsVerifiedByTheUnionServer() throws Exception {
        t.launchAndInit();
        t.login("player1");

        assertEquals(0, (int) t.game.loginCode);
        JSONObject result = new JSONObject(t.game.loginResult);
        assertFalse(result.getString("user_id").isEmpty());
        assertFalse(result.getString("cp_sign").isEmpty());
        JSONObject ext = t.server.lastRequest("/union/v1/sdk/login").getJSONObject("ext_channel");
        assertFalse(ext.getString("token").isEmpty());
    }

    @Test
    public void code119ShowsABlockingNoticeAndLoginFails() throws Exception {
        t.launchAndInit();
        t.server.failNext("/union/v1/sdk/login", 119, "您的账号因违规已被限制登录");
        t.login("player2");

        assertEquals(-1, (int) t.game.loginCode);
        TipsDialog tips = shown(TipsDialog.class);
        assertNotNull(CorePayTestSupport.find(tips.getWindow().getDecorView(), "您的账号因违规已被限制登录"));
        assertNotNull(CorePayTestSupport.find(tips.getWindow().getDecorView(), "休息一下"));
    }

    @Test
    public void realNameDialogAfterLoginRegistersTheId() throws Exception {
        t.server.setRealNameSwitch(1, 0);
        t.launchAndInit();
        t.login("player3");
        await(() -> shown(RealNameDialog.class) != null);
        RealNameDialog dialog = shown(RealNameDialog.class);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hl_iv_close).getVisibility()); // login == 1: closable

        FuseTestSupport.submitRealName(dialog, "张三", "110101199003074258");
        await(() -> !dialog.isShowing());

        assertEquals(1, FuseBackLoginInfo.getInstance().hasRealName);
        JSONObject sent = t.server.lastRequest("/union/v1/sdk/realName");
        assertEquals(0, sent.getInt("pos"));
        assertEquals("张三", sent.getString("real_name"));
    }

    @Test
    public void switchAccountClearsTheLogin() throws Exception {
        t.launchAndInit();
        t.login("player4");
        Thread.sleep(1600); // switch account is refused within 1.5 s of a login
        EvtelixPlaySdk.getInstance().reLogin(t.activity);

        assertEquals("", EvtelixPlaySdk.getInstance().getCurrentUserId());
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
    }

    @Test
    public void roleDataGoesToSyncData() throws Exception {
        t.launchAndInit();
        t.login("player5");
        GameRoleInfo role = new GameRoleInfo();
        role.setUserId(FuseBackLoginInfo.getInstance().userId);
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleLevel("1");
        EvtelixPlaySdk.getInstance().roleCreate(t.activity, role);
        EvtelixPlaySdk.getInstance().roleLogin(t.activity, role);
        role.setRoleLevel("2");
        EvtelixPlaySdk.getInstance().roleUpgrade(t.activity, role);

        await(() -> t.server.requests("/union/v1/sdk/syncData").size() == 3);
        Set<String> sent = new TreeSet<>(); // the three requests may arrive in any order
        for (JSONObject body : t.server.requests("/union/v1/sdk/syncData")) {
            sent.add(body.getInt("report_type") + " " + body.getString("user_id") + " " + body.getString("role_level"));
        }
        String uid = role.getUserId();
        assertEquals("[0 " + uid + " 1, 1 " + uid + " 1, 2 " + uid + " 2]", sent.toString());
    }

    @Test
    public void heartbeatAnswersAskForRealNameOrReLogin() throws Exception {
        t.launchAndInit();
        t.server.setHeartbeat(0, "未实名用户每日限玩1小时");
        t.login("player6");
        // the first beat goes out a second after login
        await(() -> shown(RealNameDialog.class) != null);
        JSONObject beat = t.server.lastRequest("/union/v1/sdk/heartbeat");
        assertEquals(60, beat.getInt("interval_time"));
        assertEquals(FuseBackLoginInfo.getInstance().userId, beat.getString("user_id"));
        RealNameDialog realName = shown(RealNameDialog.class);
        assertTrue(((TextView) realName.findViewById(R.id.hl_tv_tips_top)).getText().toString().contains("每日限玩1小时"));
        realName.dismiss();

        t.server.setHeartbeat(2, "账号已在其他设备登录");
        t.fuse.startRoleOnlineWorker();
        await(() -> shown(TipsDialog.class) != null);
        tap(shown(TipsDialog.class), "重新登录");
        assertEquals("", FuseBackLoginInfo.getInstance().userId);
    }

    @Test
    public void exitViewComesFromTheChannel() throws Exception {
        t.launchAndInit();
        assertTrue(EvtelixPlaySdk.getInstance().hasExitView(t.activity));
        EvtelixPlaySdk.getInstance().showExitView(t.activity);
        tap(ShadowDialog.getLatestDialog(), "下次再见");
        assertEquals(0, (int) t.game.exitCode);
    }
}
