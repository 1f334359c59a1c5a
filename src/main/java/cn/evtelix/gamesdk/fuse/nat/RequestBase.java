/*
 * Builds the JSON pieces that RequestFuse sends as request bodies. getCommon assembles the shared
 * "common" object from FuseParamMap values, the context's package name and MsaHandler's device
 * ids. It groups them into "biz", "vers" and "device" (with a nested "device_label"), plus an
 * empty-string "ext". assemblePayParams and assembleRoleParams copy a GameChargeInfo or
 * GameRoleInfo into a flat object, to which the caller then adds "common". Every builder prints
 * and swallows a JSONException and returns whatever it has built so far.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.support.msa.MsaHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBase {
    /**
     * Set by initBase; the builders here take their own context argument instead.
     */
    protected static Context mContext;
    private static GameChargeInfo payInfo;
    private static GameRoleInfo roleInfo;

    protected static void initBase(Context context) {
        mContext = context;
    }

    /**
     * Public wrapper so code outside this package and its subclasses can get the same common
     * object.
     */
    public static JSONObject transCommon(Context context) {
        return getCommon(context);
    }

    protected static JSONObject getCommon(Context context) {
        // Called on every build and before any lookup, so each common object reads FuseParamMap
        // only after FuseParamMap.init has run with this context.
        FuseParamMap.init(context);
        JSONObject jsonCommon = new JSONObject();
        try {
            //biz
            JSONObject jsonBiz = new JSONObject();
            // org.json's put removes the key when the value is null, so a parameter that
            // FuseParamMap returns null for is left out rather than sent as null.
            jsonBiz.put("gid", FuseParamMap.get("gid"));
            jsonBiz.put("game_site", FuseParamMap.get("game_site"));
            jsonBiz.put("cid", FuseParamMap.get("cid"));
            jsonBiz.put("form_id", FuseParamMap.get("form_id"));
            jsonBiz.put("aid", FuseParamMap.get("aid"));
            jsonBiz.put("package_name", context.getPackageName());
            jsonBiz.put("channel_alias", FuseParamMap.get("channel_alias"));
            jsonCommon.put("biz", jsonBiz);
            //vers
            JSONObject jsonVers = new JSONObject();
            jsonVers.put("server_version", FuseParamMap.get("server_version"));
            jsonVers.put("client_version", FuseParamMap.get("client_version"));
            jsonVers.put("game_version_code", FuseParamMap.get("game_version_code"));
            jsonVers.put("game_version_name", FuseParamMap.get("game_version_name"));
            jsonVers.put("channel_version", FuseParamMap.get("channel_version"));
            jsonCommon.put("vers", jsonVers);
            //device
            JSONObject jsonDevice = new JSONObject();
            jsonDevice.put("operators", FuseParamMap.get("operators"));
            jsonDevice.put("screen", FuseParamMap.get("screen"));
            jsonDevice.put("simulator", FuseParamMap.get("simulator"));
            jsonDevice.put("imei", FuseParamMap.get("imei"));
            jsonDevice.put("imsi", FuseParamMap.get("imsi"));
            jsonDevice.put("device_id", FuseParamMap.get("device_id"));
            jsonDevice.put("serial_number", FuseParamMap.get("serial_number"));
            jsonDevice.put("mac", FuseParamMap.get("mac"));
            jsonDevice.put("uuid", FuseParamMap.get("uuid"));
            jsonDevice.put("nat", FuseParamMap.get("nat"));
            jsonDevice.put("os", FuseParamMap.get("os"));
            jsonDevice.put("os_version", FuseParamMap.get("os_version"));
            jsonDevice.put("model", FuseParamMap.get("model"));
            jsonDevice.put("mfrs", FuseParamMap.get("mfrs"));
            jsonDevice.put("mobile_brand", FuseParamMap.get("mobile_brand"));

            //device_label
            JSONObject jsonDeviceLabel = new JSONObject();
            // udid is always sent empty. The other three ids are read from the MsaHandler
            // singleton's fields at build time, so they carry whatever values it holds at that
            // moment.
            jsonDeviceLabel.put("udid", "");
            jsonDeviceLabel.put("oaid", MsaHandler.getInstance().oaid);
            jsonDeviceLabel.put("vaid", MsaHandler.getInstance().vaid);
            jsonDeviceLabel.put("aaid", MsaHandler.getInstance().aaid);
            jsonDevice.put("device_label", jsonDeviceLabel);
            jsonCommon.put("device", jsonDevice);

            // Sent as an empty string rather than as an object.
            jsonCommon.put("ext", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonCommon;
    }


    /**
     * The parameter shadows the static payInfo field, so only the argument's values are used. Keys
     * are snake_case forms of the getters, and the result is returned without "common", which
     * createOrder adds.
     */
    protected static JSONObject assemblePayParams(GameChargeInfo payInfo) {
        JSONObject jsonObject = null;
        try {
            // Created inside the try, so after a JSONException the returned object holds only the
            // fields put before the failure.
            jsonObject = new JSONObject();
            jsonObject.put("user_id", payInfo.getUserId());
            jsonObject.put("server_id", payInfo.getServerId());
            jsonObject.put("server_name", payInfo.getServerName());
            jsonObject.put("role_name", payInfo.getRoleName());
            jsonObject.put("role_id", payInfo.getRoleId());
            jsonObject.put("role_level", payInfo.getRoleLevel());
            jsonObject.put("role_vip_level", payInfo.getRoleVipLevel());
            jsonObject.put("amount", payInfo.getAmount());
            jsonObject.put("rate", payInfo.getRate());
            jsonObject.put("product_id", payInfo.getProductId());
            jsonObject.put("product_name", payInfo.getProductName());
            jsonObject.put("product_desc", payInfo.getProductDesc());
            jsonObject.put("cp_order_id", payInfo.getCpOrderId());
            jsonObject.put("cp_notify_url", payInfo.getCpNotifyUrl());
            jsonObject.put("cp_callback_info", payInfo.getCpCallbackInfo());
            jsonObject.put("cp_sign", payInfo.getCpSign());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Follows the same pattern as the pay builder, with the argument shadowing the static
     * roleInfo. The VIP key here is "vip_level", while the pay body uses "role_vip_level".
     */
    protected static JSONObject assembleRoleParams(GameRoleInfo roleInfo) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("report_type", roleInfo.getReportType());
            jsonObject.put("user_id", roleInfo.getUserId());
            jsonObject.put("server_id", roleInfo.getServerId());
            jsonObject.put("server_name", roleInfo.getServerName());
            jsonObject.put("role_name", roleInfo.getRoleName());
            jsonObject.put("role_id", roleInfo.getRoleId());
            jsonObject.put("role_level", roleInfo.getRoleLevel());
            jsonObject.put("vip_level", roleInfo.getVipLevel());
            jsonObject.put("balance", roleInfo.getBalance());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
