/*
 * Static helpers that keep SDK state in Android SharedPreferences and decide a few time-based
 * checks. The file "app_init_update_info" holds three separate groups of keys: the saved update
 * record, the two host URLs, and the channel config JSON. Each setter writes its keys with a
 * synchronous commit, and the matching getter reads them back with null or 0 defaults. The two
 * dialog checks each keep a timestamp in their own file, and reading that timestamp also rewrites
 * it. A true result therefore means the first call of the calendar day, and any later call that
 * day returns false.
 */
package cn.evtelix.gamesdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.ChannelConfig;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.JsonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Both bounds are exclusive. For a window from 10:00 to 12:00, a call at 11:00 returns true,
     * while a call at exactly 10:00 or 12:00 returns false.
     */
    public static boolean checkDownTime(String starttime, String stoptime) {

        long current = new Date().getTime();
        long starttimel = DateUtils.parseDate(starttime).getTime();
        long stoptimel = DateUtils.parseDate(stoptime).getTime();

        return starttimel < current && current < stoptimel;

    }

    /**
     * Writes the keys that getAppUpdateInfo reads back. Saving a null or empty last_app_version
     * makes getAppUpdateInfo return null, even though the other fields are stored.
     */
    public static void setAppUpdateInfo(Activity context, AppUpdate appUpdate) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesTemp.edit();
        editor.putString("last_app_version", appUpdate.last_app_version);
        editor.putString("url", appUpdate.url);
        editor.putString("title", appUpdate.title);
        editor.putInt("is_update", appUpdate.is_update);
        editor.putInt("model", appUpdate.model);
        editor.putInt("update_id", appUpdate.update_id);
        // commit writes synchronously, so a getAppUpdateInfo call right after this sees the new
        // values; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Returns null when no last_app_version was saved or it is empty. Only that key decides
     * whether a saved record exists. Missing int fields read back as 0 and a missing url or title
     * as null.
     */
    public static AppUpdate getAppUpdateInfo(Activity context) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        String last_app_version = sharedPreferencesTemp.getString("last_app_version", null);
        AppUpdate appUpdate = null;
        if (last_app_version != null && !last_app_version.isEmpty()) {
            appUpdate = new AppUpdate();
            appUpdate.last_app_version = last_app_version;
            appUpdate.url = sharedPreferencesTemp.getString("url", null);
            appUpdate.title = sharedPreferencesTemp.getString("title", null);
            appUpdate.is_update = sharedPreferencesTemp.getInt("is_update", 0);
            appUpdate.model = sharedPreferencesTemp.getInt("model", 0);
            appUpdate.update_id = sharedPreferencesTemp.getInt("update_id", 0);
        }
        return appUpdate;
    }

    /**
     * Shares the "app_init_update_info" file with the update record and channel config, but uses
     * separate keys, so none of them overwrite each other.
     */
    public static void setLocalHost(Activity context, String sdkUrl, String payUrl) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesTemp.edit();
        editor.putString("sdk_url", sdkUrl);
        editor.putString("pay_url", payUrl);
        editor.commit();
    }

    /**
     * The map always holds both keys, "sdkUrl" and "payUrl", which differ from the stored
     * snake_case names. A value is null when setLocalHost was never called.
     */
    public static Map<String, String> getLocalHost(Context context) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        Map<String, String> map = new HashMap<>();
        map.put("sdkUrl", sharedPreferencesTemp.getString("sdk_url", null));
        map.put("payUrl", sharedPreferencesTemp.getString("pay_url", null));
        return map;
    }

    /**
     * Each typeId gets its own preferences file. The time is formatted with a null pattern, and
     * getDialogShowTimeByTypeId parses it back with the same null pattern, so both calls must keep
     * using one format.
     */
    public static void setDialogShowTimeByTypeId(Activity context, String typeId) {
        String time = DateUtils.getDateTimeByStr(new Date(), null);
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_dialog_show_time_type_" + typeId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesTemp.edit();
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * Reading also records the time, so this call itself counts as a display. A second call on the
     * same day returns false even if the first true result led to no dialog being shown.
     */
    public static boolean getDialogShowTimeByTypeId(Activity context, String typeId) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_dialog_show_time_type_" + typeId, Context.MODE_PRIVATE);
        String time = sharedPreferencesTemp.getString("time", null);
        //Returns true and records the current time when nothing is saved or the saved date differs from today's
        if (time == null) {
            setDialogShowTimeByTypeId(context, typeId);
            return true;
        } else {
            Date saveTime = DateUtils.getStrByDataTime(time, null);
            Date nowTime = new Date();
            // Only the day strings are compared, not elapsed time. A record saved at 23:59 and
            // checked at 00:01 the next day gives different "yyyy-MM-dd" strings, so the result is
            // true after two minutes.
            if (!DateUtils.getDateTimeByStr(saveTime, "yyyy-MM-dd").equals(DateUtils.getDateTimeByStr(nowTime, "yyyy-MM-dd"))) {
                setDialogShowTimeByTypeId(context, typeId);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses one fixed file rather than a per-type one, so the update dialog is throttled apart from
     * every typeId dialog.
     */
    public static void setUpdateDialogShowTime(Activity context) {
        String time = DateUtils.getDateTimeByStr(new Date(), null);
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesTemp.edit();
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * Works the same way as getDialogShowTimeByTypeId: the first call of a calendar day returns
     * true and stores the current time, and later calls that day return false.
     */
    public static boolean getUpdateDialogShowTime(Activity context) {
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_update_dialog_show_time", Context.MODE_PRIVATE);
        String time = sharedPreferencesTemp.getString("time", null);
        //Returns true and records the current time when nothing is saved or the saved date differs from today's
        if (time == null) {
            setUpdateDialogShowTime(context);
            return true;
        } else {
            Date saveTime = DateUtils.getStrByDataTime(time, null);
            Date nowTime = new Date();
            if (!DateUtils.getDateTimeByStr(saveTime, "yyyy-MM-dd").equals(DateUtils.getDateTimeByStr(nowTime, "yyyy-MM-dd"))) {
                setUpdateDialogShowTime(context);
                return true;
            } else {
                return false;
            }
        }
    }


    //=========================channel_config=============================
    public static void setChannelConfig(Context context, String channel_config) {
        // The string is stored as given, without validation. getChannelConfig parses it later, so
        // a value that is not a JSON array only shows up then, as a null result.
        SharedPreferences sharedPreferencesTemp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesTemp.edit();
        editor.putString("channelConfig", channel_config);
        editor.commit();
    }

    /**
     * Walks the saved array in order and returns the first entry whose channel_id equals the
     * argument. For channel_id 5 and entries with ids 3 and 5, the second entry is returned, and
     * any later duplicate of 5 is never reached.
     */
    public static ChannelConfig getChannelConfig(Context context, int channel_id) {
        SharedPreferences sp = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE);
        String channelConfig = sp.getString("channelConfig", null);
        ChannelConfig config;
        try {
            // Any exception while parsing or reading an entry ends in the catch block and yields
            // null, including a saved string that is not an array or an entry that is not an
            // object.
            JSONArray channelConfigArray = new JSONArray(channelConfig);
            JSONObject channel;
            for (int i = 0; i < channelConfigArray.length(); i++) {
                channel = channelConfigArray.getJSONObject(i);
                config = new ChannelConfig();
                if (JsonUtils.hasJsonKey(channel, "appId")) {
                    config.appId = channel.getString("appId");
                }
                if (JsonUtils.hasJsonKey(channel, "appSecret")) {
                    config.appSecret = channel.getString("appSecret");
                }
                if (JsonUtils.hasJsonKey(channel, "name")) {
                    config.name = channel.getString("name");
                }
                if (JsonUtils.hasJsonKey(channel, "type")) {
                    config.type = channel.getInt("type");
                }
                if (JsonUtils.hasJsonKey(channel, "channel_id")) {
                    config.channel_id = channel.getInt("channel_id");
                }
                // The match is tested only after this entry's fields have been copied into config.
                if (channel_id == config.channel_id) {
                    return config;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached when the array is empty or no entry matched.
        return null;

    }

}
