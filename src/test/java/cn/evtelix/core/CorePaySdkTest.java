/*
 * Runs Robolectric tests of the game-facing SDK calls for paying, the exit dialog, the floating
 * ball with its menu, and in-app web pages, against a local HTTP test server. Each test gets a
 * fresh server and game activity, and the SDK is inited on it with float position 1. Results come
 * back through the recorder passed to init and are asserted field by field. For the pay page, the
 * test performs by hand the HTTP reads and bridge callbacks that the page's script would make. The
 * floating ball is found among the views in the game's window manager, and touches on it are built
 * as raw MotionEvents.
 */
package cn.evtelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.findText;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.tapText;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.floating.FloatingCenterActivity;
import cn.evtelix.core.nat.EvtelixJavaScriptImpl;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.ui.floating.FloatingWindow;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.support.DensityUtils;

import com.zensavia.houlangsdk.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.StandInServer;
import testsupport.TestSupport;

/** Pay page, exit dialog, floating ball and its menu, as a game reaches them through EvtelixCoreSdk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CorePaySdkTest {
    /**
     * Started anew for each test in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private Activity game;
    /**
     * Holds the latest code and text each SDK callback delivered; tests clear a field to null
     * before waiting on it.
     */
    private TestSupport.CoreResults recorder;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the SDK's hosts at this server, so SDK requests in these tests reach it.
        server.writeHosts(game);
        // These are static and outlive a test, so a login left by an earlier test is cleared
        // before init.
        EvtelixSdkImpl.isLoginSuccess = false;
        EvtelixSdkImpl.initBean = null;
        recorder = new TestSupport.CoreResults();
        SdkInitInfo info = new SdkInitInfo();
        info.setFloatPosition(1); // right edge, 1/5 down
        EvtelixCoreSdk.getInstance().init(game, info, recorder, true);
        // The assertion needs the init result to have reached the recorder, hence idle() first.
        idle();
        assertEquals(Integer.valueOf(0), recorder.initCode);
    }

    @After
    public void tearDown() {
        EvtelixCoreSdk.getInstance().onDestroy(game);
        server.stop();
    }

    @Test
    public void exitDialogReportsBothOutcomes() {
        EvtelixCoreSdk.getInstance().showExitView(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "您确定立即退出游戏吗？"));
        tapText(dialog, "再玩一下");
        // Keep-playing reports -1 with its own text, and the dialog closes.
        assertEquals(Integer.valueOf(-1), recorder.exitCode);
        assertEquals("继续游戏", recorder.exitText);
        assertFalse(dialog.isShowing());

        // Each showExitView builds a new dialog, so the latest one is fetched again.
        EvtelixCoreSdk.getInstance().showExitView(game);
        dialog = ShadowDialog.getLatestDialog();
        tapText(dialog, "下次再见");
        assertEquals(Integer.valueOf(0), recorder.exitCode);
        assertEquals("退出游戏", recorder.exitText);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void floatingBallShowsAfterLoginOnResumeDragsSnapsAndOpensMenu() {
        // Before login, onResume adds no ball.
        EvtelixCoreSdk.getInstance().onResume(game);
        assertNull("no ball before login", ball());
        EvtelixSdkImpl.isLoginSuccess = true;
        // A buoy_cfg is_show of 0 still hides the ball even when the user is logged in.
        EvtelixSdkImpl.initBean = InitBean.toBean("{\"buoy_cfg\":{\"is_show\":0}}");
        EvtelixCoreSdk.getInstance().onResume(game);
        assertNull("no ball when the init config hides it", ball());

        EvtelixSdkImpl.initBean = InitBean.toBean("{\"buoy_cfg\":{\"is_show\":1}}");
        EvtelixCoreSdk.getInstance().onResume(game);
        FloatingWindow window = ball();
        assertNotNull(window);
        // The first child is the frame whose visibility onResume and onPause switch.
        View frame = window.getChildAt(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        int[] screen = DensityUtils.getHeigthAndWidth(game);
        // With float position 1, the start x is the first entry of the screen size and y is the
        // second entry divided by five.
        assertEquals(screen[0], params(window).x);
        assertEquals(screen[1] / 5, params(window).y);

        // drag to the left half: released, it snaps to the left edge and opens nothing
        ImageView icon = (ImageView) ((ViewGroup) frame).getChildAt(0);
        // At the right edge, the icon uses the right-side drawable.
        assertEquals(R.drawable.hl_core_floating_ball_right, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Down at (5, 5), then move to (25, 45): the test expects the window at (20, 40), the move
        // point minus the down point, not an offset added to the old right-edge place.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_MOVE, 25, 45);
        assertEquals(20, params(window).x);
        assertEquals(40, params(window).y);
        // Released at x 20, in the left half, the ball snaps to x 0, keeps y 40, and switches to
        // the left-side drawable.
        touch(icon, MotionEvent.ACTION_UP, 25, 45);
        assertEquals(0, params(window).x);
        assertEquals(40, params(window).y);
        assertEquals(R.drawable.hl_core_floating_ball_left, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A drag must not count as a tap, so no menu activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());

        // a straight up-down drag moves it too, and opens nothing
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // A move from (5, 5) to (5, 85) gives y 85 − 5 = 80, with no sideways move.
        touch(icon, MotionEvent.ACTION_MOVE, 5, 85);
        assertEquals(80, params(window).y);
        touch(icon, MotionEvent.ACTION_UP, 5, 85);
        assertNull(shadowOf(game).getNextStartedActivity());

        // a tap opens the menu
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // Down and up at one point, with no move between, counts as a tap and starts the menu.
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatingCenterActivity.class.getName(), menu.getComponent().getClassName());

        // onPause hides the frame but leaves the ball in the window manager.
        EvtelixCoreSdk.getInstance().onPause(game);
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void switchAccountFromTheMenuLogsOutAndHidesTheBall() throws Exception {
        // A real login through the server, so the logout from the menu has a session to end.
        login("menuuser1");
        assertEquals(Integer.valueOf(0), recorder.loginCode);
        EvtelixCoreSdk.getInstance().onResume(game);
        View frame = ball().getChildAt(0);
        assertEquals(View.VISIBLE, frame.getVisibility());

        // The menu activity is built directly, as Robolectric does not start the intent the ball
        // sent.
        Activity menu = Robolectric.buildActivity(FloatingCenterActivity.class).setup().get();
        tapText(menu.getWindow().getDecorView(), "切换账号");
        await(() -> recorder.reLoginCode != null);
        assertEquals(Integer.valueOf(0), recorder.reLoginCode);
        // After switching account, the login flag is false, the menu finishes and the ball is
        // hidden.
        assertFalse(EvtelixSdkImpl.isLoginSuccess);
        assertTrue(menu.isFinishing());
        assertEquals(View.GONE, frame.getVisibility());
        // onResume does not bring the ball back while logged out.
        EvtelixCoreSdk.getInstance().onResume(game);
        assertEquals("stays hidden until the next login", View.GONE, frame.getVisibility());
    }

    @Test
    public void payPageReportsUnpaidThenPaidOnceMarked() throws Exception {
        GameChargeInfo charge = new GameChargeInfo();
        // Set before the first pay call and kept for the second.
        charge.setPayInside("0");
        Thread.sleep(1000); // EvtelixCoreSdk.pay drops calls less than 1000 ms apart
        EvtelixCoreSdk.getInstance().pay(game, charge);
        // Without login, pay only shows the toast and starts no page.
        assertEquals("请先登录成功再发起充值", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        login("payer01");
        // The first order's id is the one handed to pay and looked for in the page.
        String orderId = createOrder(BackLoginInfo.getInstance().token);
        createOrder(BackLoginInfo.getInstance().token); // a newer order: the page shows the one p/ts name
        charge.setOrderId(orderId);
        Thread.sleep(1000);
        EvtelixCoreSdk.getInstance().pay(game, charge);
        // The intent of the pay page, reused below to build the web activity twice.
        Intent page = shadowOf(game).getNextStartedActivity();

        // No JavaScript runs under Robolectric: the test does what the page's script does. It shows the
        // order p/ts name, reads its status from /charge/status and reports through window.evtelix.
        Activity web = Robolectric.buildActivity(EvtelixWebWithOutX5Activity.class, page).setup().get();
        // The pay page hides its title bar, unlike the agreement page in the next test.
        WebView webView = (WebView) web.findViewById(R.id.hl_core_web_view);
        assertEquals(View.GONE, web.findViewById(R.id.hl_core_web_title_bar).getVisibility());
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL carries the order through the p query parameter on the server's /charge
        // page.
        assertTrue(url, url.startsWith(server.baseUrl() + "/charge?p="));
        String html = http(url, null);
        // Fetching the page URL directly shows the order id and the unpaid state.
        assertTrue(html.contains(orderId) && html.contains("待支付"));
        // Status 1 is the unpaid state on the server before markPaid.
        assertEquals(1, orderStatus(orderId));
        // A callback with status 1 ends the flow as failed, with -1, and finishes the page.
        bridge(webView).jsCallback("{\"status\":1,\"order_id\":\"" + orderId + "\"}"); // "取消支付"
        assertEquals(Integer.valueOf(-1), recorder.payCode);
        assertEquals("支付失败", recorder.payText);
        assertTrue(web.isFinishing());

        // Changes the order on the server only; the SDK learns of it through the reopened page.
        assertTrue(server.markPaid(orderId));
        web = Robolectric.buildActivity(EvtelixWebWithOutX5Activity.class, page).setup().get();
        webView = (WebView) web.findViewById(R.id.hl_core_web_view);
        // The same page URL now shows the paid state.
        assertTrue(http(shadowOf(webView).getLastLoadedUrl(), null).contains("已支付"));
        // Status 2 is the state after markPaid.
        assertEquals(2, orderStatus(orderId));
        // Status 0 reports success with code 0.
        bridge(webView).jsCallback("{\"status\":0,\"order_id\":\"" + orderId + "\"}");
        assertEquals(Integer.valueOf(0), recorder.payCode);
        assertEquals("支付流程完成", recorder.payText);
        assertTrue(web.isFinishing());
    }

    @Test
    public void agreementPageHasACloseBar() {
        // The last argument requests the page with a title bar, which the test then finds visible.
        EvtelixWebWithOutX5Activity.start(game, server.baseUrl() + "/page/agreement", true);
        Activity web = Robolectric.buildActivity(EvtelixWebWithOutX5Activity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(server.baseUrl() + "/page/agreement",
                shadowOf((WebView) web.findViewById(R.id.hl_core_web_view)).getLastLoadedUrl());
        // A visible bar with a close button that finishes the activity.
        assertEquals(View.VISIBLE, web.findViewById(R.id.hl_core_web_title_bar).getVisibility());
        tapText(web.getWindow().getDecorView(), "关闭");
        assertTrue(web.isFinishing());
    }

    private void login(String account) throws Exception {
        server.addUser(account, "pass1234");
        // Cleared so the await below waits for this login's result, not an earlier one.
        recorder.loginCode = null;
        TestSupport.verifyAccountLogin(account, "pass1234");
        await(() -> recorder.loginCode != null);
    }

    /** Plain HTTP to the stand-in server, as the pay page's own script (or a back office) calls it. */
    private static String http(String url, JSONObject postBody) throws Exception {
        // With a body, setDoOutput makes HttpURLConnection send a POST; without one it sends a
        // GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (postBody != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(postBody.toString().getBytes("UTF-8"));
        }
        // Codes of 400 and above are read from the error stream, so failure bodies come back as
        // text instead of throwing.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        c.disconnect();
        // The body is decoded as UTF-8, which the Chinese text assertions rely on.
        return out.toString("UTF-8");
    }

    /** The union login and order the fuse layer makes before it hands the order id to EvtelixCoreSdk.pay. */
    private String createOrder(String platformToken) throws Exception {
        // Trades the platform token for the union user_id, which the order request needs.
        JSONObject login = new JSONObject(http(server.baseUrl() + "/union/v1/sdk/login",
                new JSONObject().put("ext_channel", new JSONObject().put("token", platformToken))));
        // Creates an order for 600 with a product name; only the returned order_id is used.
        JSONObject order = new JSONObject(http(server.baseUrl() + "/cash/v1/channel/createOrder",
                new JSONObject().put("user_id", login.getJSONObject("data").getString("user_id"))
                        .put("amount", 600).put("product_name", "60钻石")));
        return order.getJSONObject("data").getString("order_id");
    }

    private int orderStatus(String orderId) throws Exception {
        // Reads data.status of the order from the same endpoint the page script uses.
        return new JSONObject(http(server.baseUrl() + "/charge/status?order_id=" + orderId, null))
                .getJSONObject("data").getInt("status");
    }

    private static EvtelixJavaScriptImpl bridge(WebView webView) {
        // Gets the object the activity registered under JS_NAME, so the test can call the callback
        // the page script would call.
        return (EvtelixJavaScriptImpl) shadowOf(webView).getJavascriptInterface(EvtelixWebWithOutX5Activity.JS_NAME);
    }

    private FloatingWindow ball() {
        // Looks through every view added to the game's window manager.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        // Returns the first FloatingWindow found, or null when none has been added.
        for (View v : wm.getViews()) {
            if (v instanceof FloatingWindow) {
                return (FloatingWindow) v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void touch(View v, int action, float x, float y) {
        // The same time serves as down time and event time; the handlers under test read only the
        // action and coordinates.
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, with no meta keys pressed.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, as required for obtained events.
        event.recycle();
    }
}
