/*
 * Holds the server base addresses and endpoint URLs as static fields shared by the request code.
 * initBasicUrl may replace the two base addresses with values from Utils.getLocalHost, then
 * rebuilds each endpoint by appending a fixed path. Endpoint fields therefore stay null until it
 * has run, and they must be rebuilt after any change to a base.
 */
package cn.evtelix.core.nat;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Utils;

import java.util.Map;

public class Host {
    public static String EVTELIX_HOST = "http://sdk.gamesdk.example";
    public static String BASIC_URL_PAY_PAGE = "http://pay.gamesdk.example";
    public static String BASIC_URL_DOMAIN;
    public static String BASIC_URL_USER_LOGIN;
    public static String BASIC_URL_GET_ACCOUNT;
    public static String BASIC_URL_GET_VERIFY_CODE;
    public static String BASIC_URL_REGISTER;
    public static String BASIC_URL_FORGET_PWD;
    public static String BASIC_URL_SUBMIT_ROLE;
    public static String BASIC_URL_CREATE_ORDER;
    public static String BASIC_URL_REAL_NAME;
    public static String BASIC_URL_BIND_PHONE;
    public static String BASIC_URL_USER_HEART;
    public static String BASIC_URL_USER_LOGIN_OUT;
    public static String BASIC_URL_ACCOUNT_LOGIN;
    public static String BASIC_URL_PHONE_LOGIN;


    /**
     * 初始化
     *
     * @param context 参数
     */
    public static void initHostModel(Context context) {
        initBasicUrl(context);
    }

    private static void initHostUrl() {
    }

    /**
     * init url path
     */
    public static void initBasicUrl(Context context) {
        // Map of overrides supplied by the app; only the sdkUrl and payUrl keys are read.
        Map<String, String> localHost = Utils.getLocalHost(context);
        // A missing or empty value keeps the current base, so repeated calls without overrides
        // leave it unchanged.
        EVTELIX_HOST = !TextUtils.isEmpty(localHost.get("sdkUrl")) ? localHost.get("sdkUrl") : EVTELIX_HOST;
        BASIC_URL_PAY_PAGE = !TextUtils.isEmpty(localHost.get("payUrl")) ? localHost.get("payUrl") : BASIC_URL_PAY_PAGE;

        // With an sdkUrl of H, the login endpoint becomes H followed by /plat/v1/sdk/login. No
        // slash is added, so a base ending in one yields a double slash.
        BASIC_URL_DOMAIN = EVTELIX_HOST + "/plat/v1/sdk/getDomain";
        BASIC_URL_USER_LOGIN = EVTELIX_HOST + "/plat/v1/sdk/login";
        BASIC_URL_GET_ACCOUNT = EVTELIX_HOST + "/plat/v1/sdk/getAccount";
        BASIC_URL_GET_VERIFY_CODE = EVTELIX_HOST + "/plat/v1/sdk/sendSmsMsg";
        BASIC_URL_REGISTER = EVTELIX_HOST + "/plat/v1/sdk/registerLogin";
        BASIC_URL_FORGET_PWD = EVTELIX_HOST + "/plat/v1/sdk/retrievePwd";
        BASIC_URL_SUBMIT_ROLE = EVTELIX_HOST + "/users/uplogin.shtml";
        BASIC_URL_REAL_NAME = EVTELIX_HOST + "/users/updateAuthCard.shtml";
        BASIC_URL_BIND_PHONE = EVTELIX_HOST + "/plat/v1/sdk/changeMobile";
        BASIC_URL_USER_HEART = EVTELIX_HOST + "/users/heart.shtml";
        BASIC_URL_USER_LOGIN_OUT = EVTELIX_HOST + "/plat/v1/sdk/loginOut";
    }

    public static void setDefaultHost() {
    }

}
