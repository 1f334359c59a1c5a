/*
 * Reads the channel name and extra key-value data that Walle writes into the installed APK,
 * finding the APK through ApplicationInfo.sourceDir. Every public method gets the path from
 * getApkPath and hands that file to Walle's ChannelReader. Each returns null, or the caller's
 * default, when the path is empty or nothing is found; nothing is cached, so every call reads the
 * APK again.
 */
package cn.evtelix.gamesdk.fuse.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.Map;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    /**
     * 获取渠道名，获取不到则返回null
     */
    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    /**
     * 获取渠道名，获取不到则返回默认值
     */
    public static String getChannel(Context context, String defaultChannel) {
        ChannelInfo channelInfo = getChannelInfo(context);
        // A missing ChannelInfo gives defaultChannel; the one-argument form passes null here.
        return channelInfo != null ? channelInfo.getChannel() : defaultChannel;
    }

    /**
     * 获取渠道信息，获取不到则返回null 包含渠道名和额外信息ExtraInfo
     */
    public static ChannelInfo getChannelInfo(Context context) {
        String apkPath = getApkPath(context);
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.get(new File(apkPath));
    }

    /**
     * 获取渠道的额外信息 ，获取不到则返回null
     */
    public static String get(Context context, String key) {
        Map<String, String> channelInfoMap = getChannelInfoMap(context);
        // A missing map and an absent key both give null.
        return channelInfoMap == null ? null : channelInfoMap.get(key);
    }

    /**
     * 获取渠道信息Map，获取不到则返回null
     */
    public static Map<String, String> getChannelInfoMap(Context context) {
        String apkPath = getApkPath(context);
        return TextUtils.isEmpty(apkPath) ? null : ChannelReader.getMap(new File(apkPath));
    }

    /**
     * Gives null if ApplicationInfo is null or reading it throws anything, and the callers treat
     * that the same as an empty path.
     */
    private static String getApkPath(Context context) {
        String result = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            result = applicationInfo.sourceDir;
        } catch (Throwable e) {
        }
        return result;
    }
}
