/*
 * Builds JSON request bodies and posts them through VolleyRequest to the endpoint URLs held in
 * Host, handing each response to the caller's IRequestCallback. Every body carries a common object
 * obtained by reflection from RequestBase. Host.initBasicUrl must have run first, or the endpoint
 * URLs are still null. A JSONException while filling a body is only printed, and the request is
 * still posted with whatever fields were added. getPayPageUrl posts nothing and instead returns an
 * encrypted pay-page URL.
 */
package cn.evtelix.core.nat;

import android.content.Context;

import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ReflectUtils;
import cn.evtelix.support.StrUtils;
import cn.evtelix.support.encryption.aes.AesUtils;
import cn.evtelix.support.encryption.rsa.RsaUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic request monomer class
 */
public class RequestEvtelix {

    /**
     * Sends only the common object to the domain endpoint.
     */
    public static void initHost(Context context, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_DOMAIN, jsonObject, requestCallback);
    }

    //0:account 1:phone 2:token
    public static void verifyUserLogin(Context context, int type, HashMap<String, String> map, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        String account = "", pass = "", phone = "", verify = "", token = "";
        // The type decides which map keys are read; the other fields stay empty strings, and all
        // three groups are sent anyway. For type 1, account_login holds an empty account and
        // password, phone_login holds the number and code, and token is empty. An unknown type
        // sends everything empty.
        switch (type) {
            case 0:
                account = map.get("account");
                pass = map.get("password");
                break;
            case 1:
                phone = map.get("phoneNumber");
                verify = map.get("verifyCode");
                break;
            case 2:
                token = map.get("token");
                break;
            default:
                break;
        }
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("type", type);
            JSONObject jsonAccount = new JSONObject();
            // A key absent from the map yields null, and JSONObject.put with a null value removes
            // the key, so that field is missing from the body rather than empty.
            jsonAccount.put("account", account);
            jsonAccount.put("password", pass);
            jsonObject.put("account_login", jsonAccount);
            JSONObject jsonPhone = new JSONObject();
            jsonPhone.put("phone_number", phone);
            jsonPhone.put("verify_code", verify);
            jsonObject.put("phone_login", jsonPhone);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_USER_LOGIN, jsonObject, requestCallback);
    }

    /**
     * 短信验证码
     */
    public static void getVerifyCode(Context context, String phone, int pos, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("phone_number", phone);
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_GET_VERIFY_CODE, jsonObject, requestCallback);
    }

    public static void getAccount(Context context, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_GET_ACCOUNT, jsonObject, requestCallback);
    }

    /**
     * 账号注册
     */
    public static void registerByAccount(Context context, String account, String password, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("account", account);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_REGISTER, jsonObject, requestCallback);
    }

    public static void modifyPassWord(Context context, String type, String phone, String code, String newPwd,
                                      IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("type", type);
            jsonObject.put("phone_number", phone);
            jsonObject.put("verify_code", code);
            jsonObject.put("new_pwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_FORGET_PWD, jsonObject, requestCallback);
    }

    /**
     * 用户登出
     */
    public static void userLoginOut(Context context, String token, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("token", token);
            // Logout always sends type as the string "2", not as an integer.
            jsonObject.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_USER_LOGIN_OUT, jsonObject, requestCallback);
    }

    public static void bindPhone(Context context, int type, String user_id, String phone, String code, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            jsonObject.put("type", type);
            jsonObject.put("user_id", user_id);
            jsonObject.put("phone_number", phone);
            jsonObject.put("verify_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, Host.BASIC_URL_BIND_PHONE, jsonObject, requestCallback);
    }

    public static String getPayPageUrl(Context context, String orderId) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // Millisecond timestamp used only to tag this call's log lines so they can be matched
            // up.
            String logTag = System.currentTimeMillis() + "";
            jsonObject.put("common", getCommon(context));
            jsonObject.put("order_id", orderId);
            // A fresh random 16-character key encrypts the body with AES. The key itself is
            // encrypted by RsaUtils.encryptByPublicKey, so the URL carries both the ciphertext and
            // the wrapped key.
            String aesKey = StrUtils.getRandomString(16);
            String mStr = jsonObject.toString();
            String p = AesUtils.encrypt(aesKey, mStr);
            String ts = RsaUtils.encryptByPublicKey(aesKey);
            logTag = "logTag " + logTag + " : ";
            Logcat.logHandler("请求地址 : " + Host.BASIC_URL_PAY_PAGE + "/charge\n");
            Logcat.logHandler("请求参数 : " + jsonObject.toString() + "\n");
            Logcat.d("请求参数 : " + jsonObject.toString());
            // Both values are URL-encoded because encrypted output may hold characters not allowed
            // in a query string.
            String param = "?p=" + URLEncoder.encode(p) + "&ts=" + URLEncoder.encode(ts);
            Logcat.d(logTag + " pay url : " + Host.BASIC_URL_PAY_PAGE + "/charge");
            // For a pay base B the result is B + "/charge?p=...&ts=...". url is assigned only
            // here, so any earlier exception returns an empty string.
            url = Host.BASIC_URL_PAY_PAGE + "/charge" + param;
            Logcat.d(logTag + " url = " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    /**
     * Calls the static transCommon(Context) of RequestBase by name through ReflectUtils, so that
     * class is found at run time; the result is cast to JSONObject.
     */
    private static JSONObject getCommon(Context context) {
        // 反射调用 RequestBase
        return (JSONObject) ReflectUtils.callStaticMethod("cn.evtelix.gamesdk.fuse.nat.RequestBase", "transCommon",
                new Class[]{Context.class},
                new Object[]{context}
        );
    }
}
