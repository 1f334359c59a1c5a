/*
 * Bridges the SDK's server requests to the host game's EvtelixCallback: the constructor stores the
 * implementation and callback in static fields, resolves server hosts and reports init success,
 * and the static methods then run login, registration, password reset, payment and logout. Each
 * successful login path fills the BackLoginInfo singleton from the response JSON, copies it into
 * the shared EvtelixSdkImpl.session, saves that session locally, reports through onLoginFinish,
 * sets EvtelixSdkImpl.isLoginSuccess and finishes the calling activity. Logout reverses this
 * state. Static methods that call mCallback directly need an instance to have been constructed
 * first.
 */
package cn.evtelix.core.impl;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.floating.FloatingCenterActivity;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.Host;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.dialog.TipsDialog;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.ScheduledWorker;
import cn.evtelix.core.utils.ScreenshotUtil;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 描述：SDK回调接口实现类 */
public class EvtelixSdkImplCallback {
    /**
     * Static, so each new instance replaces the implementation and callback that every static
     * method uses.
     */
    private static EvtelixSdkImpl mSdkImpl = null;
    private static EvtelixCallback mCallback = null;

    /**
     * Cancelled by cancelUserHeartWork; stays null unless set elsewhere, in which case cancelling
     * does nothing.
     */
    private static ScheduledWorker mScheduledWorker = null;
    private static TipsDialog downTimeDialog = null;
    private static Dialog tips = null;

    public EvtelixSdkImplCallback(Activity activity, EvtelixSdkImpl impl,
                                  EvtelixCallback callback) {
        // Assigned before initSdk, because initSdk passes both to the floating manager and reports
        // through mCallback.
        mSdkImpl = impl;
        mCallback = callback;

        initSdk(activity);
    }

    /**
     * 请求Host
     *
     * @param activity Activity
     */
    private void initHost(Activity activity) {
        // Any of these outcomes falls back to Host.setDefaultHost: an error code, empty data, a
        // missing key or unparsable JSON.
        RequestEvtelix.initHost(activity, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result.code != 0 || TextUtils.isEmpty(result.data)) {
                    Host.setDefaultHost();
                    return;
                }

                try {
                    JSONObject data = new JSONObject(result.data);
                    // Both URLs are required; if either key is absent, neither is stored and the
                    // default host is used.
                    if (!JsonUtils.hasJsonKey(data, "sdkUrl") || !JsonUtils.hasJsonKey(data, "payUrl")) {
                        Host.setDefaultHost();
                        return;
                    }

                    String sdkUrl = data.getString("sdkUrl");
                    String payUrl = data.getString("payUrl");
                    // Stores the server-supplied URLs for this context instead of the defaults.
                    Utils.setLocalHost(activity, sdkUrl, payUrl);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Host.setDefaultHost();
                }
            }
        });
    }

    /**
     * 初始化Sdk
     *
     * @param activity Activity
     */
    private void initSdk(Activity activity) {
        // The host model is prepared before the host request, which may then overwrite it with
        // server URLs or defaults.
        Host.initHostModel(activity);
        initHost(activity);
        FloatingCenterManager.getInstance(activity).init(mSdkImpl, mCallback);
        // Reports success with code 0 unconditionally, so a failed host lookup never appears as an
        // init failure.
        mCallback.initOnFinish(0, "EvtelixCoreSdk初始化成功");
    }

    /**
     * Type 0 and type 2 share one handler, type 1 has its own, and any other type sends no request
     * and reports nothing.
     */
    public static void verifyUserLogin(final Activity activity, int type, HashMap<String, String> params) {
        switch (type) {
            case 0:
            case 2:
                RequestEvtelix.verifyUserLogin(activity, type, params, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        if (result.code != 0 || TextUtils.isEmpty(result.data)) {
                            onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆失败");
                            // Only type 2 reopens the login screen after a failure, finishing the
                            // current activity first; type 0 leaves the user where they are.
                            if (type == 2) {
                                activity.finish();
                                LoginActivity.start(activity, false);
                            }
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(result.data);
                            // getString and getInt throw when a key is missing or has the wrong
                            // type, so incomplete data ends in the catch below and reports -1.
                            BackLoginInfo.getInstance().userId = data.getString("user_id");
                            BackLoginInfo.getInstance().token = data.getString("token");
                            BackLoginInfo.getInstance().isBind = data.getInt("is_bind");
                            BackLoginInfo.getInstance().phoneNumber = data.getString("phone_number");
                            BackLoginInfo.getInstance().isRegUser = data.getInt("is_reg_user");

                            // The shared session is created lazily so a first login has somewhere
                            // to store credentials.
                            if (EvtelixSdkImpl.session == null) {
                                EvtelixSdkImpl.session = new Session();
                            }

                            EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                            // Only type 0 copies account and password from params into the
                            // session; type 2 keeps whatever username and password the session
                            // already had.
                            if (type == 0) {
                                BackLoginInfo.getInstance().account = params.get("account");

                                EvtelixSdkImpl.session.setUsername(params.get("account"));
                                EvtelixSdkImpl.session.setPassword(params.get("password"));
                            }
                            EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                            // The session is saved before the game is told of success, so a later
                            // read of the local session reflects this login.
                            SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);

                            // On success the message argument carries the CP info from
                            // BackLoginInfo rather than a text message.
                            onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                            EvtelixSdkImpl.isLoginSuccess = true;
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆数据异常，请重试");
                        }
                    }
                });
                break;
            // Type 1 ignores params for the session: the returned phone number becomes both the
            // account and the username, and no password is stored.
            case 1:

                RequestEvtelix.verifyUserLogin(activity, type, params, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo result) {
                        if (result.code != 0 || TextUtils.isEmpty(result.data)) {
                            onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆失败");
                            return;
                        }

                        try {
                            JSONObject data = new JSONObject(result.data);
                            BackLoginInfo.getInstance().userId = data.getString("user_id");
                            BackLoginInfo.getInstance().token = data.getString("token");
                            BackLoginInfo.getInstance().isBind = data.getInt("is_bind");
                            BackLoginInfo.getInstance().phoneNumber = data.getString("phone_number");
                            BackLoginInfo.getInstance().isRegUser = data.getInt("is_reg_user");

                            if (EvtelixSdkImpl.session == null) {
                                EvtelixSdkImpl.session = new Session();
                            }
                            // Example: if the response has phone_number "13800000000", then
                            // account, session username and the saved session all use that value.
                            BackLoginInfo.getInstance().account = BackLoginInfo.getInstance().phoneNumber;

                            EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                            EvtelixSdkImpl.session.setUsername(BackLoginInfo.getInstance().phoneNumber);
                            EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                            SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);

                            onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                            EvtelixSdkImpl.isLoginSuccess = true;
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆数据异常，请重试");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Registration that also logs in: on success it stores the same login state as
     * verifyUserLogin, marking the user as registered.
     */
    public static void registerUserByAccount(final Activity activity, HashMap<String, String> params, final boolean saveScreenshot) {
        final String account = params.get("account");
        final String password = params.get("password");
        RequestEvtelix.registerByAccount(activity, account, password, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result.code != 0 || TextUtils.isEmpty(result.data)) {
                    onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆失败");
                    return;
                }

                try {
                    JSONObject data = new JSONObject(result.data);
                    BackLoginInfo.getInstance().userId = data.getString("user_id");
                    BackLoginInfo.getInstance().token = data.getString("token");
                    BackLoginInfo.getInstance().isBind = data.getInt("is_bind");
                    BackLoginInfo.getInstance().phoneNumber = data.getString("phone_number");
                    // Set to 1 directly rather than read from the response, since this path has
                    // just created the account.
                    BackLoginInfo.getInstance().isRegUser = 1;

                    if (EvtelixSdkImpl.session == null) {
                        EvtelixSdkImpl.session = new Session();
                    }
                    BackLoginInfo.getInstance().account = account;

                    EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                    EvtelixSdkImpl.session.setUsername(account);
                    EvtelixSdkImpl.session.setPassword(password);
                    EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                    SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);

                    onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                    EvtelixSdkImpl.isLoginSuccess = true;
                    // The screenshot is taken before finish(), while the activity is still
                    // showing; both branches finish the activity afterwards.
                    if (saveScreenshot) {
                        ScreenshotUtil.saveScreenshotFromActivity(activity);
                        activity.finish();
                    } else {
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the response lacks a required key or has the wrong type; the
                    // server message is preferred when present.
                    onLoginFinish(-1, !TextUtils.isEmpty(result.msg) ? result.msg : "登陆数据异常，请重试");
                }

            }
        });
    }

    /**
     * 登录结果回调
     *
     * @param code 0 : success;  -1  :   error
     */
    public static void onLoginFinish(int code, String msg) {
        // Unlike onPayFinish, there is no null check here, so this relies on the constructor
        // having set mCallback.
        mCallback.loginOnFinish(code, msg);
    }

    public static void modifyPassWord(final Activity activity, String type, HashMap<String, String> params) {
        final String phoneNumber = params.get("phoneNumber");
        String verifyCode = params.get("verifyCode");
        final String newPwd = params.get("newPwd");
        RequestEvtelix.modifyPassWord(activity, type, phoneNumber, verifyCode, newPwd, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                // Only the result code is checked; the response data is not used.
                if (result.code != 0) {
                    Toast.toastInfo(activity, !TextUtils.isEmpty(result.msg) ? result.msg : "密码重置失败");
                    return;
                }

                activity.finish();
                Toast.toastInfo(activity, "密码重置成功");
                // After a reset the login screen opens again, with 1001 passed to
                // LoginActivity.start.
                LoginActivity.start(activity, false, 1001);
                if (EvtelixSdkImpl.session == null) {
                    EvtelixSdkImpl.session = new Session();
                }
                // Saves the phone number and new password as the local session's credentials; the
                // token is left unchanged.
                EvtelixSdkImpl.session.setUsername(phoneNumber);
                EvtelixSdkImpl.session.setPassword(newPwd);
                SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);
            }
        });
    }

    /**
     * Builds the order's payment page URL and opens it in a web activity; this method itself
     * reports no result.
     */
    public static void doPay(Activity activity, String orderId) {
        String url = RequestEvtelix.getPayPageUrl(activity, orderId);
        EvtelixWebWithOutX5Activity.start(activity, url);
    }

    public static void onPayFinish(int code, String msg) {
        // Skips reporting when no callback has been registered.
        if (mCallback != null) {
            mCallback.payOnFinish(code, msg);
        }
    }

    public static void logout(final Activity activity) {
        // Uses the in-memory session's token when a session exists, otherwise the token kept in
        // BackLoginInfo.
        RequestEvtelix.userLoginOut(activity, EvtelixSdkImpl.session != null ? EvtelixSdkImpl.session.getToken() : BackLoginInfo.getInstance().token, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result.code != 0) {
                    Toast.toastInfo(activity, !TextUtils.isEmpty(result.msg) ? result.msg : "切换失败");
                    return;
                }

                // The game is notified before local state is cleared; a failed logout returns
                // earlier and leaves all login state untouched.
                mCallback.reLoginOnFinish(0, "浮标切换账号");
                // Read before the resets below, so the stored session keeps its username and
                // password and only its token is cleared, allowing the saved account to be shown
                // again.
                Session lastSession = SessionUtils.getInstance().getLocalLastSession(activity);
                FuseBackLoginInfo.getInstance().reset();
                BackLoginInfo.getInstance().reset();
                if (lastSession != null) {
                    lastSession.setToken("");
                    SessionUtils.getInstance().saveSession(activity, lastSession);
                }
                if (EvtelixSdkImpl.session != null) { // 退出登录时重置当前session
                    EvtelixSdkImpl.session.reset();
                }
                // Stops the scheduled worker, detaches the floating center and clears the login
                // flag so the logged-out state is consistent.
                cancelUserHeartWork();
                FloatingCenterManager.getInstance(activity).detach();
                EvtelixSdkImpl.isLoginSuccess = false;
                // Only the floating center activity is closed; a logout started from another
                // activity leaves it open.
                if (activity instanceof FloatingCenterActivity) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 取消心跳Timer
     */
    public static void cancelUserHeartWork() {
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
    }

    /**
     * Returns true only when now lies strictly between the two parsed dates. Example: start 10:00,
     * end 12:00, now 11:00 gives true; now exactly 10:00 or 12:00 gives false.
     */
    public static boolean checkDownTime(String startDate, String endDate) {
        long currentTime = new Date().getTime();
        long start = DateUtils.parseDate(startDate).getTime();
        long end = DateUtils.parseDate(endDate).getTime();
        return start < currentTime && currentTime < end;
    }
}
