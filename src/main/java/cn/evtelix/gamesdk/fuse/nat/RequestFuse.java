/*
 * Gives one static method per server call. Most methods build a JSON body holding "common" from
 * getCommon plus call-specific fields, then post it through VolleyRequest to a HostFuse endpoint
 * field along with the caller's IRequestCallback. downTime instead issues a GET with no body.
 * Those endpoint fields must already be set by HostFuse.initBasicUrl. A JSONException while
 * building is printed, and the request still goes out with the fields put so far.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class RequestFuse extends RequestBase {

    /**
     * Stores the context in RequestBase; the request methods below use their own context argument
     * both for the body and for the call.
     */
    public static void init(Context context) {
        initBase(context);
    }

    /**
     * 检查停服公告
     */
    public static void downTime(Context context, IRequestCallback requestCallback) {
        // GET with no body, so no common parameters are sent.
        VolleyRequest.get(context, HostFuse.BASIC_URL_DOWNTIME, requestCallback);
    }

    /**
     * Posts only the common object, to the domain-list endpoint.
     */
    public static void initHost(Context context, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_DOMAIN, jsonObject, requestCallback);
    }

    /**
     * SDK初始化
     *
     * @param context      上下文
     * @param extChannel   渠道扩展参数
     * @param requestCallback 返回回调
     */
    public static void initSdk(Context context, JSONObject extChannel, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            // A null extChannel is sent as an empty string so the "ext_channel" key is always
            // present; put with null would drop the key.
            if (extChannel == null) {
                jsonObject.put("ext_channel", "");
            } else {
                jsonObject.put("ext_channel", extChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_INIT_SDK, jsonObject, requestCallback);
    }

    public static void userLoginVerify(Context context, JSONObject extChannel, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            if (extChannel == null) {
                jsonObject.put("ext_channel", "");
            } else {
                jsonObject.put("ext_channel", extChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_USER_LOGIN, jsonObject, requestCallback);
    }

    public static void createOrder(Context context, GameChargeInfo pay, IRequestCallback requestCallback) {
        // The pay fields come first and "common" is then added to the same object, so it sits
        // beside them at the top level rather than wrapping them.
        JSONObject jsonObject = assemblePayParams(pay);
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_CREATE_ORDER, jsonObject, requestCallback);
    }

    public static void getChannelConfig(Context context, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_GET_CHANNEL_CONFIG, jsonObject, requestCallback);
    }

    public static void fetchOrderStatus(Context context, String orderId, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            // A null orderId leaves "order_id" out of the body.
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_ORDER_STATUS, jsonObject, requestCallback);
    }

    public static void submitRoleData(Context context, GameRoleInfo roleData) {
        JSONObject jsonObject = assembleRoleParams(roleData);
        try {
            jsonObject.put("common", getCommon(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No callback is passed, so the caller never sees the result of this report.
        VolleyRequest.post(context, HostFuse.BASIC_URL_SUBMIT_ROLE_DATA, jsonObject, null);
    }

    public static void reportUserHeartBeat(Context context, int intervalTime, String userId, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon(context));
            // interval_time is sent as the given int; each call sends one report, and this method
            // does no scheduling of its own.
            jsonObject.put("interval_time", intervalTime);
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_USER_ONLINE_HEART, jsonObject, requestCallback);
    }

    public static void refreshToken(Context context, JSONObject extChannel, IRequestCallback requestCallback) {


    }

    public static void doRealName(Context context, String userId, String realName, String idCard, int pos, IRequestCallback requestCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The name and ID number go into the body as given, with no checks here, and pos is
            // passed through unchanged as an int.
            jsonObject.put("common", getCommon(context));
            jsonObject.put("user_id", userId);
            jsonObject.put("real_name", realName);
            jsonObject.put("id_card", idCard);
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyRequest.post(context, HostFuse.BASIC_URL_REAL_NAME, jsonObject, requestCallback);
    }
}
