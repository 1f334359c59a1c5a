package cn.evtelix.gamesdk.fuse;

import static cn.evtelix.gamesdk.fuse.FuseTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.findText;
import static testsupport.TestSupport.tapText;

import android.app.Activity;
import android.content.Context;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.fuse.nat.FuseJavaScriptImpl;
import cn.evtelix.gamesdk.fuse.nat.FuseWebActivity;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.gamesdk.fuse.ui.NoticeDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.SDCardUtils;

import com.baidu.mobads.action.BaiduAction;
import com.zensavia.houlangsdk.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Fuse init through EvtelixPlaySdk: channel ids, host lookup, union init, the notice and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class FuseInitTest {

    /**
     * A new helper for each test instance.
     */
    private final FuseTestSupport t = new FuseTestSupport();

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    @Test
    public void initLooksUpTheHostsAndInitsWithTheUnionServer() throws Exception {
        t.launchAndInit();

        assertEquals(0, (int) t.game.initCode);
        // The host lookup must have happened on the way to init.
        assertTrue(t.server.requests("/plat/v1/sdk/getDomain").size() > 0);
        JSONObject biz = t.server.lastRequest("/union/v1/sdk/init").getJSONObject("common").getJSONObject("biz");
        assertEquals("1", biz.getString("cid")); // no channel block in the APK: the settings file decides
        assertEquals(t.app.getPackageName(), biz.getString("package_name"));
        assertEquals(t.server.baseUrl(), t.app.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE)
                .getString("pay_url", null));
    }

    @Test
    public void channelIdsComeFromTheApkChannelBlock() throws Exception {
        // The block supplies gid 2002, form_id 231 and aid 77, all checked below, and these
        // override the settings file.
        t.useChannelBlock("2002", "1", "231", "77");
        t.launchAndInit();
        JSONObject biz = t.server.lastRequest("/union/v1/sdk/init").getJSONObject("common").getJSONObject("biz");
        assertEquals("2002", biz.getString("gid"));
        assertEquals("231", biz.getString("form_id"));
        assertEquals("77", biz.getString("aid"));
        assertEquals(0, (int) t.game.initCode);
    }

    @Test
    public void theHumeAliasPicksTheAttributionChannel() throws Exception {
        // "236_77" is split at the underscore into form_id 236 and aid 77.
        t.useAlias("236_77");
        t.launchAndInit();
        JSONObject biz = t.server.lastRequest("/union/v1/sdk/init").getJSONObject("common").getJSONObject("biz");
        assertEquals("236", biz.getString("form_id"));
        assertEquals("77", biz.getString("aid"));
        assertEquals("1", biz.getString("cid")); // the main channel still comes from the settings file
        // The attribution channel's SDK must have been initialised, as seen through its recorded
        // calls.
        assertTrue(BaiduAction.calls().toString(), BaiduAction.calls().contains("init(10001,example_baidu_secret)"));
    }

    @Test
    public void noticeShowsOnceADayOpensItsLinkAndMayBlockLogin() throws Exception {
        String url = t.server.baseUrl() + "/page/agreement";
        // show_count 0 with is_intercept_login 0 is the notice this test sees once a day and that
        // does not block login.
        t.server.setInitNotice(new JSONObject().put("notice_id", "7").put("title", "维护公告")
                .put("content", "<p>今晚维护</p>").put("url", url).put("show_count", 0).put("is_intercept_login", 0));
        t.launch();
        await(() -> shown(NoticeDialog.class) != null);
        assertNull(t.game.initCode); // init waits for the player
        // The details button opens FuseWebActivity on the notice's url and lets init finish.
        tapText(shown(NoticeDialog.class), "查看详情");

        Intent page = shadowOf(t.activity).getNextStartedActivity();
        assertEquals(FuseWebActivity.class.getName(), page.getComponent().getClassName());
        FuseWebActivity web = Robolectric.buildActivity(FuseWebActivity.class, page).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(0, (int) t.game.initCode);
        // the page's callbacks: copy the order id (the page stays), then back to the game
        FuseJavaScriptImpl js = (FuseJavaScriptImpl) shadowOf(view).getJavascriptInterface(FuseWebActivity.JS_INTERFACE_NAME);
        // Status 1 copies order_id to the clipboard and keeps the page open.
        js.jsCallback("{\"status\":1,\"order_id\":\"HL-7\"}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HL-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(web.isFinishing());
        // Status 4 closes the page.
        js.jsCallback("{\"status\":4}");
        assertTrue(web.isFinishing());

        // the same day again: no notice, init still finishes
        t.launchAndInit();
        assertEquals(0, (int) t.game.initCode);
        assertNull(shown(NoticeDialog.class));

        // a notice that blocks login stays up and login is refused
        t.server.setInitNotice(new JSONObject().put("title", "停服").put("content", "停服维护中")
                .put("show_count", 1).put("is_intercept_login", 1));
        t.launch();
        await(() -> shown(NoticeDialog.class) != null);
        // Acknowledging does not close a blocking notice; login then fails with -1, and init never
        // reports.
        tapText(shown(NoticeDialog.class), "我知道了");
        assertNotNull(shown(NoticeDialog.class));
        EvtelixPlaySdk.getInstance().login(t.activity);
        assertEquals(-1, (int) t.game.loginCode);
        assertNull(t.game.initCode);
    }

    @Test
    public void onceADayDialogShowsAgainOnANewDay() {
        // Stores yesterday's time as the last show of the "notice" dialog.
        t.app.getSharedPreferences("app_dialog_show_time_type_notice", Context.MODE_PRIVATE).edit().putString("time",
                DateUtils.getDateTimeByStr(new Date(System.currentTimeMillis() - 86400000L), null)).commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first check returns true, since the stored day is past, and records today; so the
        // second returns false.
        assertTrue(Utils.getDialogShowTimeByTypeId(activity, "notice"));
        assertFalse(Utils.getDialogShowTimeByTypeId(activity, "notice"));
    }

    @Test
    public void updateModelsDecideHowTheUpdateDialogBehaves() throws Exception {
        // no room for the APK: an optional update only tells so, and init goes on
        t.server.setInitUpdate(update(2));
        t.launch();
        await(() -> shown(TipsDialog.class) != null);
        tapText(shown(TipsDialog.class), "我知道了");
        assertEquals(0, (int) t.game.initCode);

        // From here on, the apks folder reports enough space for a download.
        freeSpace();
        // model 1, forced: only 立即更新, init does not finish
        t.server.setInitUpdate(update(1));
        t.launch();
        await(() -> shown(DownSeekBar.class) != null);
        DownSeekBar forced = shown(DownSeekBar.class);
        // The left button is hidden, so the forced dialog offers no way to postpone.
        assertEquals(View.GONE, forced.findViewById(R.id.hl_dialog_btn_left).getVisibility());
        assertNull(t.game.initCode);
        // Closed by hand, since a forced update offers no way to postpone.
        forced.dismiss();

        // model 2, optional once a day: 稍后更新 goes on with init; the next start that day shows nothing
        t.app.getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE).edit().clear().commit();
        t.server.setInitUpdate(update(2));
        t.launch();
        await(() -> shown(DownSeekBar.class) != null);
        tapText(shown(DownSeekBar.class), "稍后更新");
        assertEquals(0, (int) t.game.initCode);
        t.launchAndInit();
        // The same-day launch finds the stored date and skips the dialog.
        assertNull(shown(DownSeekBar.class));

        // model 3, optional: shown on every start
        t.server.setInitUpdate(update(3));
        t.launch();
        await(() -> shown(DownSeekBar.class) != null);
        tapText(shown(DownSeekBar.class), "稍后更新");
        assertEquals(0, (int) t.game.initCode);
    }

    @Test
    public void updateDownloadsTheApkAndInstallsIt() throws Exception {
        // the game's download host: a few bytes of "APK" (a ZIP header is what the SDK checks)
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // An array cell lets the handler count requests.
        int[] tries = {0};
        cdn.createContext("/", exchange -> {
            if (tries[0]++ == 0) { // the first try fails
                // The first request answers 503 with -1, meaning no body, so the first download
                // fails.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] apk = new byte[4096];
            // The first four bytes are the ZIP local header signature, followed by zero padding up
            // to 4096 bytes.
            System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        cdn.start();
        freeSpace();
        // Replaces the default download url with this server's.
        t.server.setInitUpdate(update(1).put("url", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/game.apk"));
        t.launch();
        await(() -> shown(DownSeekBar.class) != null);
        tapText(shown(DownSeekBar.class), "立即更新");
        await(() -> "下载失败，请检查存储权限是否为允许".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button reads "下载中" (downloading), and tapping it starts a second
        // try.
        tapText(shown(DownSeekBar.class), "下载中"); // the player tries again
        // A completed download turns the button into "安装" (install).
        await(() -> findText(shown(DownSeekBar.class).getWindow().getDecorView(), "安装") != null);
        tapText(shown(DownSeekBar.class), "安装");
        // The install is started from the application context, with data pointing at the saved
        // file ending in "game_.apk".
        Intent install = shadowOf(t.app).getNextStartedActivity();
        assertNotNull(install);
        assertTrue(install.getData().toString().endsWith("game_.apk"));
        cdn.stop(0);
    }

    private void freeSpace() {
        // Registers the apks folder with a million total, free and available blocks, so the space
        // check passes.
        ShadowStatFs.registerStats(SDCardUtils.getPrivatePath(t.app, "apks"), 1000000, 1000000, 1000000);
    }

    private JSONObject update(int model) throws Exception {
        return new JSONObject().put("update_id", "3").put("is_update", 1).put("title", "新版本")
                .put("content", "<p>修复问题</p>").put("url", t.server.baseUrl() + "/download/game.apk")
                .put("model", model);
    }
}
