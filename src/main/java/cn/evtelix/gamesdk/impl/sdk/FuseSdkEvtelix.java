/*
 * Connects the game to the core Evtelix SDK. init builds an SdkInitInfo from the GameInitInfo and
 * registers one EvtelixCallback, which routes init, login, re-login, pay and exit results to the
 * ImplCallback given to init. Results of login, charge and showExitView therefore reach the game
 * only through that callback. Login results are rewritten into a small JSON that holds only the
 * token and the registration flag. Activity events go on to the core SDK, and role events are
 * accepted but do nothing.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main channel. Every call is passed to EvtelixCoreSdk, and its callback is converted to
 * ImplCallback results. It has no Application-level hooks.
 */
public class FuseSdkEvtelix implements IActivityCycle, IFuse, IRole {
    private static final String CHANNEL_NAME = "evtelix";
    private static final String CHANNEL_VERSION = "1.0.1";
    private Activity mActivity;

    /**
     * Static, so it can be called before any instance exists; the text goes unchanged to the core
     * SDK singleton.
     */
    public static void sysInitInfo(String initInfo) {
        EvtelixCoreSdk.getInstance().sysInitInfo(initInfo);
    }

    @Override
    public void init(Activity activity, GameInitInfo initInfo, final ImplCallback implCallback) {
        Logger.d("FuseSdkEvtelix init ...");
        SdkInitInfo evtelixInitInfo = new SdkInitInfo();
        // Only orientation and float position are copied; no other GameInitInfo field reaches the
        // core SDK.
        evtelixInitInfo.setLandscape(initInfo.isLandscape());
        evtelixInitInfo.setFloatPosition(initInfo.getFloatPosition());
        EvtelixCoreSdk.getInstance().init(activity, evtelixInitInfo, new EvtelixCallback() {
            @Override
            public void initOnFinish(int code, String result) {
                // The init code and message pass through unchanged.
                implCallback.onInitFinish(code, result);
            }

            @Override
            public void loginOnFinish(int code, String result) {
                Logger.d("code " + code + " result : " + result);
                // Only code 0 counts as success; any other code and its text are forwarded
                // unchanged as a login failure.
                if (code == 0) {
                    try {
                        JSONObject loginResult = new JSONObject();
                        // result must be JSON with a token key; non-JSON text or a missing token
                        // throws JSONException and turns into failure code -1.
                        JSONObject resultObject = new JSONObject(result);
                        String token = resultObject.getString("token");
                        loginResult.put("token", token);
                        // is_reg_user is optional and copied as a string; for example
                        // {"token":"t","is_reg_user":1,"uid":"x"} becomes
                        // {"token":"t","is_reg_user":"1"}, and any other keys are dropped.
                        if (resultObject.has("is_reg_user"))
                            loginResult.put("is_reg_user", resultObject.getString("is_reg_user"));

                        // For this channel the two other arguments are always null.
                        implCallback.onLoginSuccess(loginResult, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        implCallback.onLoginFail(-1, "登录参数异常");
                    }
                } else {
                    implCallback.onLoginFail(code, result);
                }
            }

            @Override
            public void reLoginOnFinish(int code, String result) {
                // Re-login results from the float window go to onReLoginByFloatWindow, not to the
                // login callbacks.
                implCallback.onReLoginByFloatWindow(code, result);
            }

            @Override
            public void payOnFinish(int code, String result) {
                implCallback.onPayFinish(code, result);
            }

            @Override
            public void exitOnFinish(int code, String result) {
                implCallback.onExitFinish(code, result);
            }
        }, true);
    }

    @Override
    public void login(Activity activity) {
        EvtelixCoreSdk.getInstance().login(activity);
    }

    @Override
    public void reLogin(Activity activity) {
        // A re-login is done as a logout through EvtelixSdkImplCallback.
        EvtelixSdkImplCallback.logout(activity);
    }

    @Override
    public void registerSuccess(Activity activity) {

    }

    @Override
    public void charge(Activity activity, GameChargeInfo payInfo) {
        // The GameChargeInfo is passed on as it is; the outcome arrives later through payOnFinish
        // in the callback registered by init.
        EvtelixCoreSdk.getInstance().pay(activity, payInfo);
    }

    @Override
    public boolean hasExitView(Activity activity) {
        // Always true: the core SDK shows the exit screen, and its result reaches the game through
        // exitOnFinish.
        return true;
    }

    @Override
    public void showExitView(Activity activity) {
        EvtelixCoreSdk.getInstance().showExitView(activity);
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public String getUserId() {
        // Reads from FuseBackLoginInfo, unlike the Baidu and GDT channels, which read the core
        // BackLoginInfo.
        return FuseBackLoginInfo.getInstance().userId;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public void onStart(Activity activity) {
        // Each of these five lifecycle hooks stores the current Activity before it forwards the
        // event to the core SDK.
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onResume(activity);
    }

    @Override
    public void onReStart(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onReStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results, new intents, configuration changes and permission results are
        // forwarded without storing the Activity.
        EvtelixCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        EvtelixCoreSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {
        EvtelixCoreSdk.getInstance().onConfigurationChanged(activity, config);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        EvtelixCoreSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * Role events are accepted and ignored by this channel.
     */
    @Override
    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
    }

    @Override
    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
    }

    @Override
    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
    }
}
