/*
 * Robolectric tests of every login job, each run through the real login screens against a local
 * HTTP test server. Before each test the static session, login flag and BackLoginInfo are reset,
 * the SDK is inited on a fresh game activity, and an init config is fed in with all three register
 * modes on and the agreement and privacy URLs pointing at the server. open starts the screen
 * through login or reLogin, checks the request code, and builds LoginActivity from that intent.
 * The tests then type into EventEditText fields, tap views by id name, and check results in the
 * recorder, the server's logged requests and the locally saved session. Several tests count login
 * requests before and after, to prove that a step sent none.
 */
package cn.evtelix.core.impl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.findText;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.idleFor;
import static testsupport.TestSupport.tapId;
import static testsupport.TestSupport.tapText;
import static testsupport.TestSupport.viewId;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.SessionUtils;
import standin.server.StandInServer;
import testsupport.TestSupport;

/**
 * One test per login job (map core-login J1-J16), driven through the screens against the stand-in server, with the
 * SDK inited on a game activity as the cid-1 channel does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLoginJobsTest {
    /**
     * The login and SMS endpoint paths, used to read the server's logs, and the phone number every
     * SMS test types.
     */
    static final String LOGIN = "/plat/v1/sdk/login", SMS = "/plat/v1/sdk/sendSmsMsg", PHONE = "13800001111";
    private StandInServer server;
    private Activity game;
    /**
     * Collects each callback's code and text; tests set a field to null before the step they wait
     * on.
     */
    private final TestSupport.CoreResults rec = new TestSupport.CoreResults();

    @Before
    public void startSdk() throws Exception {
        // Server hosts are written into the application context, so every screen of the SDK
        // reaches this server.
        server = StandInServer.start().writeHosts(RuntimeEnvironment.getApplication());
        // Static login state outlives a test, so it is cleared before init.
        EvtelixSdkImpl.session = null;
        EvtelixSdkImpl.isLoginSuccess = false;
        BackLoginInfo.getInstance().reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Inits without a config check; the sysInitInfo call that follows supplies the register
        // switches and page URLs that the screens read.
        EvtelixCoreSdk.getInstance().init(game, new SdkInitInfo(), rec, true);
        // the "evtelix" object of the union init answer
        EvtelixCoreSdk.getInstance().sysInitInfo(new JSONObject()
                .put("register_cfg", new JSONObject().put("account", 1).put("auto_account", 1).put("phone_code", 1))
                .put("privacy_notice_url", server.baseUrl() + "/page/privacy")
                .put("service_agreement_url", server.baseUrl() + "/page/agreement").toString());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the login screen the way the game does (login or reLogin) and returns it. */
    private LoginActivity open(boolean reLogin, int requestCode) {
        // reLogin starts the screen with request code 1001; login uses 1000.
        if (reLogin) {
            EvtelixCoreSdk.getInstance().reLogin(game);
        } else {
            EvtelixCoreSdk.getInstance().login(game);
        }
        // Robolectric records the intent instead of starting the screen, so it is taken here and
        // built by hand.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("login screen not started", started);
        assertEquals(requestCode, started.requestCode);
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        // Lets work the screen queued in onCreate or onResume run before the test looks at it.
        idle();
        return act;
    }

    /** Logs in through the account screen (reLogin) and waits for the result. */
    private LoginActivity loginByAccount(String account, String password) throws Exception {
        // Uses the reLogin path, which shows the account screen directly.
        LoginActivity act = open(true, 1001);
        type(act, "hl_core_et_account", account);
        type(act, "hl_core_et_pwd", password);
        // Cleared so the await waits for this login's result.
        rec.loginCode = null;
        tapId(act, "hl_core_btn_login");
        await(() -> rec.loginCode != null);
        return act;
    }

    /**
     * The result type is inferred at each call, so a wrong view type fails with a cast error at
     * the caller.
     */
    private static <T extends View> T view(Activity act, String name) {
        T v = act.findViewById(viewId(name));
        assertNotNull("no view " + name, v);
        return v;
    }

    private static EventEditText field(Activity act, String name) {
        return view(act, name);
    }

    private static void type(Activity act, String name, String text) {
        // Sets text on the inner EditText that EventEditText wraps.
        field(act, name).getEditText().setText(text);
    }

    private static void later(int seconds) {
        idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The session saved last on the device, holding the name, password and token the tests
     * compare.
     */
    private Session last() {
        return SessionUtils.getInstance().getLocalLastSession(game);
    }

    private String text(Activity act, String name) {
        View v = view(act, name);
        // EventEditText keeps its text in an inner EditText; other views are read as plain
        // TextViews.
        return v instanceof EventEditText ? ((EventEditText) v).getEditText().getText().toString()
                : ((TextView) v).getText().toString();
    }

    /** Types the phone, asks for the code and returns the code the stand-in server sent. */
    private String requestCode(Activity act) throws Exception {
        type(act, "hl_core_et_phone", PHONE);
        tapId(act, "hl_core_btn_get_code");
        // Waits for the sent-code toast so the server has stored the code before it is read back.
        await(() -> "验证码已发送,请留意短信通知".equals(ShadowToast.getTextOfLatestToast()));
        return server.smsCode(PHONE);
    }

    @Test
    public void initAndInitConfig() throws Exception {
        assertEquals(Integer.valueOf(0), rec.initCode);
        await(() -> !server.requests("/plat/v1/sdk/getDomain").isEmpty());
        assertEquals(server.baseUrl() + "/page/privacy", EvtelixSdkImpl.initBean.privacyNoticeUrl);
        assertEquals(1, EvtelixSdkImpl.initBean.initRegister.auto_account);
        // an empty config leaves the SDK unable to open the login screen
        EvtelixCoreSdk.getInstance().sysInitInfo("{}");
        EvtelixCoreSdk.getInstance().login(game);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void loginOpensThePhoneScreen() {
        LoginActivity act = open(false, 1000);
        // A plain login with no saved session still sets auto-login and makes a session, and shows
        // the choose panel instead of the auto panel.
        assertTrue(LoginActivity.isAutoLogin);
        assertNotNull(EvtelixSdkImpl.session);
        assertEquals(View.VISIBLE, view(act, "hl_core_choose_panel").getVisibility());
        assertEquals(View.GONE, view(act, "hl_core_auto_panel").getVisibility());
    }

    @Test
    public void savedTokenLogsInAutomatically() throws Exception {
        server.addUser("player01", "pass123");
        // Leaves a token saved, so the next plain login takes the auto path.
        loginByAccount("player01", "pass123");
        rec.loginCode = null;
        LoginActivity act = open(false, 1000);
        assertEquals("欢迎回来，player01", text(act, "hl_core_tv_login_hint"));
        // Nothing is sent until two seconds have passed on the looper clock.
        later(2);
        await(() -> rec.loginCode != null);
        assertEquals(Integer.valueOf(0), rec.loginCode);
        // Type 2 marks the request as a token login.
        assertEquals(2, server.lastRequest(LOGIN).getInt("type"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void expiredTokenReopensLoginWithoutAutoLogin() throws Exception {
        server.addUser("player01", "pass123");
        loginByAccount("player01", "pass123");
        rec.loginCode = null;
        // Only the next login request fails, with this code and message.
        server.failNext(LOGIN, 1004, "登录已失效，请重新登录");
        LoginActivity act = open(false, 1000);
        later(2);
        await(() -> rec.loginCode != null);
        assertEquals(Integer.valueOf(-1), rec.loginCode);
        assertEquals("登录已失效，请重新登录", rec.loginText);
        assertTrue(act.isFinishing());
        // A failed token login finishes this screen and starts a new LoginActivity, with
        // auto-login turned off.
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginActivity.isAutoLogin);
    }

    @Test
    public void logoutOnTheAutoPanelCancelsTokenLogin() throws Exception {
        server.addUser("player01", "pass123");
        loginByAccount("player01", "pass123");
        // Counted before the screen opens, so any token login it sent would raise the number.
        int sent = server.requests(LOGIN).size();
        LoginActivity act = open(false, 1000);
        tapId(act, "hl_core_logout");
        await(() -> rec.reLoginCode != null);
        // Passes the two-second delay with room to spare, so a login still pending would have been
        // sent by now.
        later(3);
        assertEquals(Integer.valueOf(0), rec.reLoginCode);
        // An unchanged count shows the pending token login was dropped.
        assertEquals(sent, server.requests(LOGIN).size());
        assertTrue(act.isFinishing());
        // Logout clears the saved token to an empty string, not null.
        assertEquals("", last().getToken());
        assertFalse(EvtelixSdkImpl.isLoginSuccess);
    }

    @Test
    public void recreatedAutoPanelLogsInByTokenOnce() throws Exception {
        server.addUser("player01", "pass123");
        loginByAccount("player01", "pass123");
        // Counts requests so exactly one token login can be checked after the recreate.
        int sent = server.requests(LOGIN).size();
        rec.loginCode = null;
        EvtelixCoreSdk.getInstance().login(game);
        Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivityForResult().intent)
                .setup().recreate();   // the device turns during the two-second delay
        later(2);
        await(() -> rec.loginCode != null);
        // Gives a second, duplicate request time to reach the server before counting.
        Thread.sleep(500);
        idle();
        assertEquals(Integer.valueOf(0), rec.loginCode);
        // Exactly one more request: the recreated screen and the destroyed one do not both log in.
        assertEquals(sent + 1, server.requests(LOGIN).size());
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        LoginActivity act = open(false, 1000);
        String code = requestCode(act);
        // pos 0 is the value the login screen sends when asking for a code.
        assertEquals(0, server.lastRequest(SMS).getInt("pos"));
        // The get-code button stays disabled after a code is sent.
        assertFalse(view(act, "hl_core_btn_get_code").isEnabled());
        type(act, "hl_core_phone_code", code);
        tapId(act, "hl_core_btn_login");
        await(() -> rec.loginCode != null);
        assertEquals(Integer.valueOf(0), rec.loginCode);
        // loginText holds JSON; is_reg_user is 1 for this new phone user.
        assertEquals(1, new JSONObject(rec.loginText).getInt("is_reg_user"));
        assertEquals(PHONE, last().getUsername());
        assertTrue(act.isFinishing());
    }

    @Test
    public void phoneLoginRefusesShortFieldsAndWrongCode() throws Exception {
        LoginActivity act = open(false, 1000);
        // Seven digits, fewer than the eleven required, fails before any request.
        type(act, "hl_core_et_phone", "1380000");
        tapId(act, "hl_core_btn_get_code");
        assertEquals("请输入11位手机号哦！", ShadowToast.getTextOfLatestToast());
        String code = requestCode(act);
        // Five digits, fewer than six, fails before any request.
        type(act, "hl_core_phone_code", "12345");
        tapId(act, "hl_core_btn_login");
        assertEquals("请输入6位短信验证码哦！", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the sent one: if the server sent 999999,
        // 999998 is used, otherwise 999999.
        type(act, "hl_core_phone_code", code.equals("999999") ? "999998" : "999999");
        tapId(act, "hl_core_btn_login");
        await(() -> rec.loginCode != null);
        assertEquals(Integer.valueOf(-1), rec.loginCode);
        assertEquals("验证码错误或已过期", rec.loginText);
        // A wrong code keeps the screen open for another try.
        assertFalse(act.isFinishing());
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        server.addUser("player01", "pass123");
        LoginActivity act = loginByAccount("player01", "pass123");
        assertEquals(Integer.valueOf(0), rec.loginCode);
        assertTrue(act.isFinishing());
        assertTrue(EvtelixSdkImpl.isLoginSuccess);
        assertEquals("player01", last().getUsername());
        assertEquals("pass123", last().getPassword());
        assertFalse(TextUtils.isEmpty(last().getToken()));
    }

    @Test
    public void accountLoginRefusesEmptyAndSpecialFieldsAndWrongPassword() throws Exception {
        server.addUser("player01", "pass123");
        LoginActivity act = open(true, 1001);
        int sent = server.requests(LOGIN).size();
        // Each row is account, password and the expected toast, checked in order.
        String[][] cases = {{"", "pass123", "账号不能为空哦！"}, {"player01", "", "密码不能为空哦！"},
                {"play#01", "pass123", "账号不能含有特殊字符哦！"}, {"player01", "pa$s123", "密码不能含有特殊字符哦！"}};
        for (String[] c : cases) {
            type(act, "hl_core_et_account", c[0]);
            type(act, "hl_core_et_pwd", c[1]);
            tapId(act, "hl_core_btn_login");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Local checks only: no login request went out for any of the cases.
        assertEquals(sent, server.requests(LOGIN).size());
        // The account field still holds player01 from the last case.
        type(act, "hl_core_et_pwd", "wrong99");
        tapId(act, "hl_core_btn_login");
        await(() -> rec.loginCode != null);
        assertEquals("账号或密码错误", rec.loginText);
        assertFalse(act.isFinishing());
    }

    @Test
    public void savedAccountsListFillsAndDeletes() throws Exception {
        Session a = new Session();
        a.setUsername("alice01");
        a.setPassword("pwa111");
        SessionUtils.getInstance().saveSession(game, a);
        Session b = new Session();
        b.setUsername("bob0001");
        b.setPassword("pwb222");
        SessionUtils.getInstance().saveSession(game, b);
        LoginActivity act = open(true, 1001);
        // bob0001 was saved after alice01, so the account field starts with bob0001.
        assertEquals("bob0001", text(act, "hl_core_et_account"));
        // The arrow on the account field opens the list of saved accounts.
        ImageView arrow = field(act, "hl_core_et_account").getRightImageView();
        assertEquals(View.VISIBLE, arrow.getVisibility());
        arrow.performClick();
        assertEquals(View.VISIBLE, view(act, "hl_core_account_list").getVisibility());
        ((View) findText(view(act, "hl_core_ll_account_list"), "alice01").getParent()).performClick();
        // Choosing a row fills both account and password and closes the list.
        assertEquals("alice01", text(act, "hl_core_et_account"));
        assertEquals("pwa111", text(act, "hl_core_et_pwd"));
        assertEquals(View.GONE, view(act, "hl_core_account_list").getVisibility());

        arrow.performClick();
        // The list is opened again and the row is found anew from its text.
        View row = (View) findText(view(act, "hl_core_ll_account_list"), "alice01").getParent();
        row.findViewById(viewId("hl_core_iv_account_delete")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tapText(dialog, "确认删除");
        // Deletion finishes in the background, so the test waits until the local list holds one
        // account.
        await(() -> SessionUtils.getInstance().getLocalSessionLimit5(game).size() == 1);
        assertNull(findText(view(act, "hl_core_ll_account_list"), "alice01"));
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        LoginActivity act = open(true, 1001);
        EventEditText pwd = field(act, "hl_core_et_pwd");
        // The field starts masked; each tap on the eye toggles masking on or off.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getEditText().getInputType());
        pwd.getRightImageView().performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getEditText().getInputType());
        pwd.getRightImageView().performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getEditText().getInputType());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        LoginActivity act = open(false, 1000);
        TextView tv = view(act, "hl_core_tv_server_text");
        Spanned text = (Spanned) tv.getText();
        String[] expected = {"/page/agreement", "/page/privacy"};
        // Character offsets inside each of the two links in the terms text; the span covering
        // [offset, offset + 1) is the one tapped.
        int[] starts = {10, 17};
        for (int i = 0; i < 2; i++) {
            text.getSpans(starts[i], starts[i] + 1, ClickableSpan.class)[0].onClick(tv);
            Intent intent = shadowOf(act).getNextStartedActivity();
            assertEquals(EvtelixWebWithOutX5Activity.class.getName(), intent.getComponent().getClassName());
            // Each link opens the web activity with the URL given by sysInitInfo in its url extra.
            assertEquals(server.baseUrl() + expected[i], intent.getStringExtra("url"));
        }
    }

    @Test
    public void registerWithTheGeneratedAccount() throws Exception {
        LoginActivity act = open(false, 1000);
        tapId(act, "hl_core_account_tv_register");
        // The register view fills in a generated account and password, so the test waits until the
        // password is set.
        await(() -> field(act, "hl_core_et_pwd").getEditText().length() > 0);
        String account = text(act, "hl_core_et_account");
        // Registers with the account as generated, unchanged.
        tapId(act, "hl_core_btn_register");
        await(() -> rec.loginCode != null);
        assertEquals(Integer.valueOf(0), rec.loginCode);
        assertEquals(1, new JSONObject(rec.loginText).getInt("is_reg_user"));
        assertEquals(account, last().getUsername());
        assertTrue(act.isFinishing());
    }

    @Test
    public void registerRefusesBadAndTakenAccounts() throws Exception {
        server.addUser("taken01", "pass123");
        LoginActivity act = open(false, 1000);
        tapId(act, "hl_core_account_tv_register");
        await(() -> field(act, "hl_core_et_pwd").getEditText().length() > 0);
        // Three letters is shorter than six, and # is a special character; both are refused before
        // any request.
        String[][] cases = {{"abc", "请输入6-20个字符的账号"}, {"abc#def", "账号不能含有特殊字符哦！"}};
        for (String[] c : cases) {
            type(act, "hl_core_et_account", c[0]);
            tapId(act, "hl_core_btn_register");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed name that exists on the server is refused by the server, and the screen
        // stays open.
        type(act, "hl_core_et_account", "taken01");
        tapId(act, "hl_core_btn_register");
        await(() -> rec.loginCode != null);
        assertEquals("账号已存在", rec.loginText);
        assertFalse(act.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        server.addUser("player01", "pass123");
        server.bindPhone("player01", PHONE);
        LoginActivity act = open(true, 1001);
        tapId(act, "hl_core_account_tv_find_pwd");
        type(act, "hl_core_et_phone", PHONE);
        type(act, "hl_core_phone_code", "123456");
        type(act, "hl_core_et_newpwd", "newpass9");
        tapId(act, "hl_core_btn_modify");   // no code asked yet: the server refuses
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A code is requested only now, after the refused attempt above.
        String code = requestCode(act);
        // pos 4 is the value the find-password screen sends.
        assertEquals(4, server.lastRequest(SMS).getInt("pos"));
        type(act, "hl_core_phone_code", code);
        tapId(act, "hl_core_btn_modify");
        await(act::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // After reset, the screen finishes and starts the login screen again with request code
        // 1001.
        assertEquals(1001, shadowOf(act).getNextStartedActivityForResult().requestCode);
        // The new password replaces the one saved locally.
        assertEquals("newpass9", last().getPassword());
        loginByAccount("player01", "newpass9");
        assertEquals(Integer.valueOf(0), rec.loginCode);
    }

    @Test
    public void bindPhoneFromTheLoginScreen() throws Exception {
        server.addUser("player01", "pass123");
        LoginActivity act = open(true, 1001);
        tapId(act, "hl_core_bind_phone");
        // The bind-phone view replaces the account view.
        assertEquals("绑定手机", text(act, "hl_core_tv_bind_title"));
        type(act, "hl_core_et_account", "player01");
        type(act, "hl_core_et_pwd", "pass123");
        type(act, "hl_core_phone_code", requestCode(act));
        // pos 1 is the value the bind-phone screen sends.
        assertEquals(1, server.lastRequest(SMS).getInt("pos"));
        tapId(act, "hl_core_btn_confirm");
        await(act::isFinishing);
        assertEquals(Integer.valueOf(0), rec.loginCode);
        // Binding logs the user in and marks the account as bound.
        assertEquals(1, BackLoginInfo.getInstance().isBind);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The screen returns RESULT_OK with the account name in the name extra.
        assertEquals("player01", shadowOf(act).getResultIntent().getStringExtra("name"));
        assertEquals(PHONE, server.lastRequest("/plat/v1/sdk/changeMobile").getString("phone_number"));
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        server.addUser("player01", "pass123");
        loginByAccount("player01", "pass123");
        // Kept so the logout request can be checked to carry this token.
        String token = last().getToken();
        EvtelixSdkImplCallback.logout(game);
        await(() -> rec.reLoginCode != null);
        assertEquals(Integer.valueOf(0), rec.reLoginCode);
        assertEquals(token, server.lastRequest("/plat/v1/sdk/loginOut").getString("token"));
        // Both the saved token and the in-memory token become empty strings.
        assertEquals("", last().getToken());
        assertEquals("", BackLoginInfo.getInstance().token);
        assertFalse(EvtelixSdkImpl.isLoginSuccess);
    }

    @Test
    public void reLoginShowsTheAccountScreenAndCanStillLogOut() throws Exception {
        server.addUser("player01", "pass123");
        loginByAccount("player01", "pass123");
        String token = last().getToken();
        int sent = server.requests(LOGIN).size();
        LoginActivity act = open(true, 1001);
        later(3);
        // reLogin drops the session and fills in the saved account without sending a token login.
        assertNull(EvtelixSdkImpl.session);
        assertEquals("player01", text(act, "hl_core_et_account"));
        assertEquals(sent, server.requests(LOGIN).size());
        // the channel's reLogin (FuseSdkEvtelix) logs out although reLogin dropped the session
        EvtelixSdkImplCallback.logout(game);
        await(() -> rec.reLoginCode != null);
        assertEquals(Integer.valueOf(0), rec.reLoginCode);
        // Logout still sends the saved token, which reLogin left in place.
        assertEquals(token, server.lastRequest("/plat/v1/sdk/loginOut").getString("token"));
    }
}
