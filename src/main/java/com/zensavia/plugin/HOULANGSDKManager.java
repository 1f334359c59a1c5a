/*
 * Adapts the EvtelixPlaySdk channel SDK to the ZensaVia plugin interfaces as a lazily created
 * singleton. The Application hooks run first: initAppAttachBaseContext loads developer settings
 * into HOULANGSDKConstants, then initAppCreate initializes the channel SDK. init() starts the
 * channel SDK and registers the login-result and Activity lifecycle callbacks, and the channel's
 * IGameSdkCallback then routes its results back. A successful login stores the user id and sign in
 * currentUserId and currentUserToken, which channelLoginVerifyResult forwards as a channelLogin
 * call. pay() stores order_id before building the signed charge info that reads it, and the pay
 * result arrives later through payOnFinish.
 */
package com.zensavia.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.support.encryption.Md5Utils;

import com.zensavia.houlangsdk.ISdkApiManager;
import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.Sdk;
import com.zensavia.sdk.core.callback.DkActivityCallback;
import com.zensavia.sdk.core.callback.DkResultCallback;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.PayParams;
import com.zensavia.sdk.core.model.param.RoleInfoParams;
import com.zensavia.sdk.core.model.result.UserInfo;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.plugin.support.DkDefault;
import com.zensavia.sdk.utils.SdkLogUtils;

import org.json.JSONObject;

/**
 * HOULANG项目初始化接入方法
 */
public class HOULANGSDKManager implements ISdkApiManager {

    public static final String LOG_TAG = "HOULANGSDKManager";

    /**
     * Created on the first getInstance call and kept afterwards; both the Application and the game
     * plugin reach the manager through it.
     */
    private static HOULANGSDKManager instance = null;

    /**
     * Filled from the channel login result in loginOnFinish and read by channelLoginVerifyResult
     * as openid and access_token; sdkLoginFail resets both.
     */
    private String currentUserId = "";
    private String currentUserToken = "";

    /**
     * Order id of the payment in progress. pay writes it and getGameChargeInfo reads it, so
     * getGameChargeInfo must run after it is set; a later pay overwrites it.
     */
    private String order_id;

    /**
     * Private so that instances come only from getInstance.
     */
    private HOULANGSDKManager() {
    }

    public static HOULANGSDKManager getInstance() {
        if (instance == null) {
            instance = new HOULANGSDKManager();
        }
        return instance;
    }

    /**
     * attachBaseContext(Application app, Context base)
     *
     * @param app Application
     */
    @Override
    public void initAppAttachBaseContext(Application app, Context base) {
        Log.i(LOG_TAG, "initAppAttachBaseContext invoked");
        EvtelixPlaySdk.getInstance().attachBaseContext(app, base);
        // Each setting is copied only when its key is present, and nothing is copied when info is
        // null, so a missing key keeps the current value. For example, without
        // HOULANGSDK_ORIENTATION the value stays 2, which initSdk turns into non-landscape.
        CustomData info = Sdk.getInstance().getDeveloperInfo(base);
        if (info != null) {
            if (info.contains("HOULANGSDK_APP_ID")) HOULANGSDKConstants.HOULANGSDK_APP_ID = info.getString("HOULANGSDK_APP_ID");
            if (info.contains("HOULANGSDK_SECRET_KEY")) HOULANGSDKConstants.HOULANGSDK_SECRET_KEY = info.getString("HOULANGSDK_SECRET_KEY");
            if (info.contains("HOULANGSDK_SITE")) HOULANGSDKConstants.HOULANGSDK_SITE = info.getString("HOULANGSDK_SITE");
            if (info.contains("HOULANGSDK_ORIENTATION")) HOULANGSDKConstants.HOULANGSDK_ORIENTATION = info.getInteger("HOULANGSDK_ORIENTATION");
        }
    }

    /**
     * appCreate
     */
    @Override
    public void initAppCreate(Application app) {
        Log.i(LOG_TAG, "initAppCreate invoked");
        // Runs from Application.onCreate, after initAppAttachBaseContext, so the channel SDK has
        // already had its base context attached.
        EvtelixPlaySdk.getInstance().initApplication(app);
    }

    /**
     * sdk init
     */
    @Override
    public void init() {
        // Starts the channel SDK with the Activity from Sdk.getInstance().getActivity() and then
        // registers the callbacks; every lifecycle forward below also uses the Activity current at
        // call time.
        SdkLogUtils.i(LOG_TAG, "init invoked");
        // SDK init
        initSdk();

        // SDK登录结果回调
        Sdk.getInstance().setDkResultCallback(new DkResultCallback() {
            // On success it logs and runs sdkLoginSuccess. On failure sdkLoginFail clears the
            // stored channel user and triggers the channel's reLogin. Cancel only logs.
            @Override
            public void loginSuccess(UserInfo userInfo) {
                super.loginSuccess(userInfo);
                SdkLogUtils.i(LOG_TAG, "sdk loginSuccess");
                sdkLoginSuccess();
            }

            @Override
            public void loginFail(int code, String msg) {
                super.loginFail(code, msg);
                SdkLogUtils.i(LOG_TAG, "sdk loginFail");
                sdkLoginFail();
            }

            @Override
            public void loginCancel() {
                super.loginCancel();
                SdkLogUtils.i(LOG_TAG, "sdk loginCancel");
            }
        });

        // Activity生命周期回调
        Sdk.getInstance().setActivityCallback(new DkActivityCallback() {
            // Each lifecycle event is forwarded to the channel SDK together with the current
            // Activity; onCreate and onBackPressed only log.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                SdkLogUtils.i(LOG_TAG, "onActivityResult");
                EvtelixPlaySdk.getInstance().onActivityResult(Sdk.getInstance().getActivity(), requestCode, resultCode, intent);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                SdkLogUtils.i(LOG_TAG, "onCreate");
            }

            @Override
            public void onStart() {
                SdkLogUtils.i(LOG_TAG, "onStart");
                EvtelixPlaySdk.getInstance().onStart(Sdk.getInstance().getActivity());
            }

            @Override
            public void onResume() {
                SdkLogUtils.i(LOG_TAG, "onResume");
                EvtelixPlaySdk.getInstance().onResume(Sdk.getInstance().getActivity());
            }

            @Override
            public void onPause() {
                SdkLogUtils.i(LOG_TAG, "onPause");
                EvtelixPlaySdk.getInstance().onPause(Sdk.getInstance().getActivity());
            }

            @Override
            public void onStop() {
                SdkLogUtils.i(LOG_TAG, "onStop");
                EvtelixPlaySdk.getInstance().onStop(Sdk.getInstance().getActivity());
            }

            @Override
            public void onRestart() {
                SdkLogUtils.i(LOG_TAG, "onRestart");
                EvtelixPlaySdk.getInstance().onReStart(Sdk.getInstance().getActivity());
            }

            @Override
            public void onDestroy() {
                SdkLogUtils.i(LOG_TAG, "onDestroy");
                EvtelixPlaySdk.getInstance().onDestroy(Sdk.getInstance().getActivity());
            }

            @Override
            public void onNewIntent(Intent intent) {
                SdkLogUtils.i(LOG_TAG, "onNewIntent");
                EvtelixPlaySdk.getInstance().onNewIntent(Sdk.getInstance().getActivity(), intent);
            }

            @Override
            public void onBackPressed() {
                SdkLogUtils.i(LOG_TAG, "onBackPressed");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                SdkLogUtils.i(LOG_TAG, "onConfigurationChanged");
                EvtelixPlaySdk.getInstance().onConfigurationChanged(Sdk.getInstance().getActivity(), newConfig);
            }
        });
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        SdkLogUtils.i(LOG_TAG, "login invoked");
        // The result comes back asynchronously through loginOnFinish in initSdk's callback, not
        // from this call.
        EvtelixPlaySdk.getInstance().login(Sdk.getInstance().getActivity());
    }

    /**
     * 走渠道登录回来后，拿登录验证结果
     *
     * @param object 登录验证结果参数
     */
    @Override
    public void channelLoginVerifyResult(Object object) {
        // The argument is not read; the request is built from currentUserId and currentUserToken,
        // which loginOnFinish sets just before calling this with null. Any exception is reported
        // as a login failure with CODE_ERROR_EXCEPTION (-1006).
        SdkLogUtils.i(LOG_TAG, "channelLoginVerifyResult invoked");
        try {
            CustomData loginData = new CustomData();
            loginData.put("openid", currentUserId);
            loginData.put("access_token", currentUserToken);
            loginData.put("userfrom", HOULANGSDKConstants.SDK_NAME_EVTELIX);
            loginData.put("site", HOULANGSDKConstants.HOULANGSDK_SITE);

            // Passes openid, access_token, userfrom and site to the channelLogin method of plugin
            // index 0.
            ZensaVia.getInstance().invokePluginMethod(0, "channelLogin", loginData);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
            ResultListenerHelper.loginFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, e.getMessage());
        }
    }

    @Override
    public void logout() {
        SdkLogUtils.i(LOG_TAG, "logout invoked");
        // Logout is mapped to the channel's reLogin with the current Activity; sdkLoginFail also
        // reaches it.
        EvtelixPlaySdk.getInstance().reLogin(Sdk.getInstance().getActivity());
    }

    /**
     * 角色信息提交
     *
     * @param params 角色信息对象
     */
    @Override
    public void submitRoleInfo(RoleInfoParams params) {
        SdkLogUtils.i(LOG_TAG, "submitRoleInfo invoked");
        try {
            // The default handling runs first for every data type. Then only 1 (enter game), 2
            // (create) and 3 (level up) are reported to the channel, and any other value stops
            // here.
            DkDefault.submitRoleInfo(params);
            if (params.getDataType() == 2) { // 角色创建
                EvtelixPlaySdk.getInstance().roleCreate(Sdk.getInstance().getActivity(), getGameRoleInfo(params)); // 角色创建
            } else if (params.getDataType() == 1) { // 进入游戏
                EvtelixPlaySdk.getInstance().roleLogin(Sdk.getInstance().getActivity(), getGameRoleInfo(params)); // 角色进入游戏
            } else if (params.getDataType() == 3) { // 角色升级
                EvtelixPlaySdk.getInstance().roleUpgrade(Sdk.getInstance().getActivity(), getGameRoleInfo(params)); // 角色升级
            }
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
    }

    /**
     * Copies role and server fields into the channel's role object and takes the user id from the
     * channel SDK rather than from params. Level, VIP level and balance are turned into strings,
     * so level 35 becomes "35".
     */
    private GameRoleInfo getGameRoleInfo(RoleInfoParams params) {
        GameRoleInfo gameRoleInfo = new GameRoleInfo();

        gameRoleInfo.setUserId(EvtelixPlaySdk.getInstance().getCurrentUserId());
        gameRoleInfo.setRoleId(params.getRoleId());
        gameRoleInfo.setRoleName(params.getRoleName());
        gameRoleInfo.setRoleLevel(String.valueOf(params.getRoleLevel()));

        gameRoleInfo.setServerId(params.getServerId());
        gameRoleInfo.setServerName(params.getServerName());

        gameRoleInfo.setVipLevel(String.valueOf(params.getRoleVip()));
        gameRoleInfo.setBalance(String.valueOf(params.getRoleBalance()));

        return gameRoleInfo;
    }

    /**
     * 支付
     *
     * @param customData 支付请求订单信息
     */
    @Override
    public void pay(CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "pay invoked");
        try {
            // order_id is stored in the field before getGameChargeInfo runs, because both the
            // signature and cpOrderId read it from there.
            order_id = customData.getString("order_id");

            // A payParams entry of another type throws ClassCastException, and a missing one fails
            // in getGameChargeInfo. Both are caught below and reported through payFail with -1006.
            PayParams params = (PayParams) customData.get("payParams");

            SdkLogUtils.i(LOG_TAG, "pay：" + order_id);
            // Success, cancel or failure arrives later through payOnFinish.
            EvtelixPlaySdk.getInstance().pay(Sdk.getInstance().getActivity(), getGameChargeInfo(params));
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
            ResultListenerHelper.payFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Builds the channel charge request and signs it with an MD5 of the field values joined in a
     * fixed order, followed by HOULANGSDK_SECRET_KEY.
     */
    private GameChargeInfo getGameChargeInfo(PayParams params) {

        String productId = params.getProductId();
        String productName = params.getProductName();
        String productDesc = params.getProductDesc();
        // Price is converted to hundredths and rounded, so 6.5 gives 650 and 30 gives 3000.
        // Rounding instead of truncating keeps a float product that lands just under a whole
        // number from losing one unit.
        int amount = Math.round(params.getPrice() * 100.0F);
        int rate = params.getExchangeRate();
        String cpCallbackInfo = params.getExtension();
        // This value is both signed and sent unchanged, so changing it here changes the signature
        // as well.
        String cpNotifyUrl = "";

        String userId = EvtelixPlaySdk.getInstance().getCurrentUserId();

        String roleId = params.getRoleInfo().getRoleId();
        String roleLevel = String.valueOf(params.getRoleInfo().getRoleLevel());
        String roleName = params.getRoleInfo().getRoleName();
        String roleVipLevel = String.valueOf(params.getRoleInfo().getRoleVip());
        String serverId = params.getRoleInfo().getServerId();
        String serverName = params.getRoleInfo().getServerName();

        // 签名原文：各参数依次拼接后加密钥
        String signSource = String.valueOf(amount) +
                cpCallbackInfo +
                cpNotifyUrl +
                order_id +
                productDesc +
                productId +
                productName +
                rate +
                roleId +
                roleLevel +
                roleName +
                roleVipLevel +
                serverId +
                serverName +
                EvtelixPlaySdk.getInstance().getCurrentUserId() +
                HOULANGSDKConstants.HOULANGSDK_SECRET_KEY;
        // The parts follow the alphabetical order of the charge field names (amount,
        // cpCallbackInfo, cpNotifyUrl, cpOrderId, productDesc, productId, productName, rate,
        // roleId, roleLevel, roleName, roleVipLevel, serverId, serverName, userId), with the key
        // last. Amount and rate enter as decimal text. Reordering any part changes the digest, and
        // a null part enters the text as the word null.
        String md5Sign = Md5Utils.encodeByMD5(signSource);

        GameChargeInfo chargeInfo = new GameChargeInfo();
        chargeInfo.setRoleId(roleId);
        chargeInfo.setRoleName(roleName);
        chargeInfo.setRoleLevel(roleLevel);
        chargeInfo.setRoleVipLevel(roleVipLevel);
        chargeInfo.setServerId(serverId);
        chargeInfo.setServerName(serverName);
        chargeInfo.setCpOrderId(order_id);
        chargeInfo.setProductId(productId);
        chargeInfo.setProductName(productName);
        chargeInfo.setProductDesc(productDesc);
        chargeInfo.setAmount(amount);
        chargeInfo.setRate(rate);
        chargeInfo.setCpCallbackInfo(cpCallbackInfo);
        chargeInfo.setCpNotifyUrl(cpNotifyUrl);
        chargeInfo.setUserId(userId);
        // The sign was computed from the same values set above, so any change to a field value
        // must also be made in signSource.
        chargeInfo.setCpSign(md5Sign);

        return chargeInfo;
    }

    /**
     * 退出游戏
     */
    @Override
    public void exitGame() {
        SdkLogUtils.i(LOG_TAG, "exitGame invoked");
        // When the channel has an exit view it is shown, and the app is then killed only if
        // exitOnFinish reports code 0; otherwise the default exit runs with true.
        if (EvtelixPlaySdk.getInstance().hasExitView(Sdk.getInstance().getActivity())) {
            EvtelixPlaySdk.getInstance().showExitView(Sdk.getInstance().getActivity());
        } else {
            DkDefault.exitGame(true);
        }
    }

    /**
     * Only logs; sdkLoginSuccess runs it after a login.
     */
    public void checkUpgrade() {
        SdkLogUtils.i(LOG_TAG, "checkUpgrade invoked");
    }

    /**
     * 启动SDK，初始化SDK
     */
    private void initSdk() {
        GameInitInfo initInfo = new GameInitInfo();
        // HOULANGSDK_ORIENTATION 1 selects landscape; any other value, including the default 2,
        // does not.
        initInfo.setLandscape(HOULANGSDKConstants.HOULANGSDK_ORIENTATION == 1);//true横屏
        // This callback object is the only route for the channel's init, login, relogin, pay and
        // exit results.
        EvtelixPlaySdk.getInstance().init(Sdk.getInstance().getActivity(), initInfo, new IGameSdkCallback() {
            @Override
            public void initOnFinish(int code, String msg) {
                // Code 0 records the channel as initialized (status 1), and any other code records
                // it as failed (status 2). Plugin 0's startup method is invoked only on success,
                // and only when SDK_DIRECT_STARTUP is off.
                if (code == 0) {
                    SdkLogUtils.i(LOG_TAG, "init success：" + msg);
                    Sdk.getInstance().addInitSdk(Sdk.getInstance().getActivity(), HOULANGSDKConstants.SDK_NAME_EVTELIX, 1);
                    if (!SdkConstants.SDK_DIRECT_STARTUP) {
                        SdkLogUtils.i(LOG_TAG, "initSdk to startup");
                        ZensaVia.getInstance().invokePluginMethod(0, "startup");
                    }
                } else {
                    SdkLogUtils.i(LOG_TAG, "init fail：" + msg);
                    Sdk.getInstance().addInitSdk(Sdk.getInstance().getActivity(), HOULANGSDKConstants.SDK_NAME_EVTELIX, 2);
                }
            }

            @Override
            public void loginOnFinish(int code, String result) {
                // Any nonzero code fails the login with -1006 and uses the channel's result text
                // as the message.
                if (code != 0) {
                    SdkLogUtils.i(LOG_TAG, "login fail：" + result);
                    ResultListenerHelper.loginFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, result);
                    return;
                }
                try {
                    SdkLogUtils.i(LOG_TAG, "login success");

                    // The result is parsed as JSON; a missing user_id, cp_sign or timestamp key
                    // throws and is reported as a login failure.
                    JSONObject user_data = new JSONObject(result);
                    user_data.getString("timestamp");
                    currentUserId = user_data.getString("user_id");
                    // cp_sign is kept as the access token that channelLoginVerifyResult forwards.
                    currentUserToken = user_data.getString("cp_sign");

                    channelLoginVerifyResult(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    ResultListenerHelper.loginFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, e.getMessage());
                }
            }

            @Override
            public void reLoginByFloatWindow(int code, String result) {
                // A relogin started from the channel's float window becomes a default logout on
                // the game side.
                SdkLogUtils.i(LOG_TAG, "reLoginByFloatWindow：" + code + " " + result);
                DkDefault.logout();
            }

            @Override
            public void payOnFinish(int code, String msg) {
                // Channel pay codes map as 0 success, -1 cancel, and anything else a failure with
                // -1006 and the channel message.
                if (code == 0) {
                    ResultListenerHelper.paySuccess();
                } else if (code == -1) {
                    ResultListenerHelper.payCancel();
                } else {
                    ResultListenerHelper.payFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, msg);
                }
            }

            @Override
            public void exitOnFinish(int code, String msg) {
                // Only code 0 kills the app; other codes leave the game running.
                if (code == 0) {
                    Sdk.getInstance().killApp();
                }
            }
        });
        SdkLogUtils.i(LOG_TAG, "initSdk");
    }

    /**
     * Runs from the login-success callback; its only work is checkUpgrade.
     */
    private void sdkLoginSuccess() {
        SdkLogUtils.i(LOG_TAG, "sdkLoginSuccess invoked");
        checkUpgrade();
    }

    /**
     * Clears the stored channel credentials before calling logout, so the failed user's id and
     * sign are not reused by a later channelLoginVerifyResult.
     */
    private void sdkLoginFail() {
        SdkLogUtils.i(LOG_TAG, "sdkLoginFail invoked");
        currentUserId = "";
        currentUserToken = "";
        logout();
    }

    /**
     * 发送订单查询请求
     *
     * @param orderId 订单号
     */
    public void handlePayQuery(final String orderId) {
        // Sends plugin 0's channelPayQuery the order id plus the channel app id and site as a JSON
        // string. Failures while building or sending are reported as payFail with -1006.
        SdkLogUtils.i(LOG_TAG, "handlePayQuery invoked：" + orderId);
        try {
            CustomData query_data = new CustomData();
            query_data.put("order_id", orderId);
            query_data.put("channel_json_data", getPayChannelJsonData());

            SdkLogUtils.i(LOG_TAG, "handlePayQuery：" + query_data.toJSONString());
            ZensaVia.getInstance().invokePluginMethod(0, "channelPayQuery", query_data);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
            ResultListenerHelper.payFail(HOULANGSDKConstants.CODE_ERROR_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Serializes HOULANGSDK_APP_ID and HOULANGSDK_SITE as appid and site, holding whatever values
     * were loaded from developer info at attach time.
     */
    public String getPayChannelJsonData() {
        CustomData channelData = new CustomData();
        channelData.put("appid", HOULANGSDKConstants.HOULANGSDK_APP_ID);
        channelData.put("site", HOULANGSDKConstants.HOULANGSDK_SITE);
        return channelData.toJSONString();
    }

}
