/*
 * Holds one process-wide map of request parameters (game identifiers, app version, device and
 * network details) that callers share through static methods. init fills the map under the class
 * lock on its first call, and later calls do nothing. put may run before init; non-empty values it
 * stored under gid, game_site, cid, form_id or aid survive init, while init overwrites every other
 * key it writes. get returns stored values as strings and returns an empty string when the map or
 * the key is absent.
 */
package cn.evtelix.gamesdk.fuse.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.Version;
import cn.evtelix.support.AppUtils;
import cn.evtelix.support.DensityUtils;
import cn.evtelix.support.UUIDUtils;
import cn.evtelix.support.device.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class FuseParamMap {

    /**
     * Must be set before init for the screen entry to hold a real resolution; otherwise init
     * stores "0x0".
     */
    public static Activity mActivity;
    private static Map<String, Object> paramMap;
    /**
     * Set at the start of the first call; because init is synchronized, later callers wait for
     * that call to finish and then skip.
     */
    private static boolean isDefaultInit = false;

    public static synchronized void init(Context context) {
        if (!isDefaultInit) {
            Logger.d("FuseParamMap init ...");
            isDefaultInit = true;
            if (paramMap == null) {
                paramMap = new HashMap<>();
            }
            // An earlier non-empty put wins over the ParamsUtils value; for example, put("cid",
            // "7") before init keeps "7".
            paramMap.put("gid", !TextUtils.isEmpty(get("gid")) ? get("gid") : ParamsUtils.getGid(context));
            paramMap.put("game_site", !TextUtils.isEmpty(get("game_site")) ? get("game_site") : ParamsUtils.getGameSite(context));
            paramMap.put("cid", !TextUtils.isEmpty(get("cid")) ? get("cid") : ParamsUtils.getCid(context));
            paramMap.put("form_id", !TextUtils.isEmpty(get("form_id")) ? get("form_id") : ParamsUtils.getFromId(context));
            paramMap.put("aid", !TextUtils.isEmpty(get("aid")) ? get("aid") : ParamsUtils.getAid(context));
            paramMap.put("server_version", Version.SERVER_VERSION);
            paramMap.put("client_version", "1.0.0");
            paramMap.put("game_version_code", AppUtils.getVersionCode(context));
            paramMap.put("game_version_name", AppUtils.getVersionName(context));
            paramMap.put("operators", DeviceInfoUtils.getSimOperator(context));
            if (mActivity != null) {
                paramMap.put("screen", DensityUtils.getResolutionByFullScreen(mActivity));
            } else {
                paramMap.put("screen", "0x0");
            }
            if (DeviceInfoUtils.isEmulator(context)) {
                paramMap.put("simulator", "1");
            } else {
                paramMap.put("simulator", "0");
            }
            paramMap.put("imei", DeviceInfoUtils.getImei(context));
            paramMap.put("imsi", DeviceInfoUtils.getImsi(context));
            paramMap.put("device_id", DeviceInfoUtils.getAndroidDeviceId(context));
            paramMap.put("serial_number", DeviceInfoUtils.getSerialNumber());
            // An empty or null MAC address or model is stored as "none" through encode; the other
            // device values are stored as returned.
            paramMap.put("mac", encode(DeviceInfoUtils.getMacAddress(context)));
            paramMap.put("uuid", UUIDUtils.getUUID(context));
            paramMap.put("nat", DeviceInfoUtils.getNet(context));
            paramMap.put("os", "android");
            paramMap.put("os_version", Build.VERSION.RELEASE);
            paramMap.put("model", encode(DeviceInfoUtils.getModel()));
            paramMap.put("mfrs", DeviceInfoUtils.getManufacturer());
            paramMap.put("mobile_brand", DeviceInfoUtils.getDeviceBrand());
        }
    }

    public static String get(String key) {
        if (paramMap == null) {
            return "";
        }
        // Non-string values come back through toString; for example, a stored Integer 12 is
        // returned as "12".
        return paramMap.containsKey(key) ? paramMap.get(key).toString() : "";
    }

    public static boolean containsKey(String key) {
        if (paramMap == null) {
            return false;
        }

        return paramMap.containsKey(key);
    }

    public static void put(String key, Object value) {
        // Creates the map on first use, so values can be stored before init runs.
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        paramMap.put(key, value);
    }

    private static String encode(String realString) {
        return TextUtils.isEmpty(realString) ? "none" : realString;
    }

}
