package cn.evtelix.gamesdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evtelix.support.PropertiesUtils;
import cn.evtelix.support.jarvis.OwnDebugUtils;

/**
 * Reads settings from two sources. The first is the evtelix_game.properties file: site, gid, aid,
 * form id, cid and the flags. The second is the application meta-data in the manifest: app id,
 * key, secret, cp id and the channel parameter arrays. Keys are case-sensitive and not uniform in
 * style.
 */
public class ParamsUtils {

    /** 配置文件名称 */
    public static final String CONFIG_NAME = "evtelix_game.properties";

    /** gid 的名称 */
    private static final String HL_GID = "HL_GID";
    /** 基站编号 的名称 */
    private static final String HL_AID = "HL_AID";
    /** 渠道 编号 的名称 */
    private static final String HL_FORM_ID = "HL_FORM_ID";
    /** 游戏方 的 渠道号（业务方编号） 的名称 */
    private static final String HL_CID = "HL_CID";
    /** buGly 是否启用 的 名称 */
    private static final String HL_BUGLY_ENABLE = "HL_BUGLY_ENABLE";
    /** buGly id 的 名称 */
    private static final String HL_BUGLY_ID = "HL_BUGLY_ID";
    /** 该游戏 是否为 h5 的 名称 */
    private static final String HL_H5_GAME = "HL_H5_GAME";
    /** 游戏站点参数 的名称 */
    private static final String HL_GAME_SITE = "HL_GAME_SITE";
    /** 控制是否显示热更图 的名称 */
    private static final String HL_HAS_SPLASH = "HL_HAS_SPLASH";
    /** 区服 从哪个序号开始转 的名称 */
    private static final String HL_SERVER_SEQ_NUM = "HL_ServerSeqNum";
    /** 游戏 id 的名称 */
    private static final String HL_APPID = "HL_AppId";
    /** 游戏秘钥 的名称 */
    private static final String HL_APPKEY = "HL_AppKey";
    /** 9377 服务器提供的 游戏秘钥 id 的名称 */
    private static final String HL_APPSECRET = "HLAppSecret";
    /** bilibili 游戏 channel（渠道号） 的名称 */
    private static final String HL_MERCHANTID = "HL_MerchantId";
    /** cp id 的名称 */
    private static final String HL_CPID = "HL_CpId";
    /** bilibili 区服名称 的名称 */
    private static final String HL_SERVER_NAME = "HL_ServerName";


    /**
     * 获取配置中的 游戏站点 参数
     * @param ctx Context
     * @return 网站等游戏参数，所以默认为空字符串
     */
    public static String getGameSite(Context ctx){
        // A null ctx only logs and returns "". Otherwise the result is whatever PropertiesUtils
        // returns for HL_GAME_SITE.
        String site = "";
        if (ctx == null){
            Logger.e("getGameSite Context is null");
        }else {
            site = PropertiesUtils.getValue4Properties(ctx,CONFIG_NAME, HL_GAME_SITE);
        }
        return site;
    }

    /**
     * 获取配置中的 gid 参数
     * @param ctx Context
     * @return 默认为空字符串
     */
    public static String getGid(Context ctx){
        // Same null-ctx rule as getGameSite: log and return "".
        String gId = "";
        if (ctx == null){
            Logger.e("getGId Context is null");
        }else {
            gId = PropertiesUtils.getValue4Properties(ctx,CONFIG_NAME, HL_GID);
        }
        return gId;
    }

    /**
     * 获取配置中的 aid 参数
     * @param ctx Context
     * @return 默认为空字符串
     */
    public static String getAid(Context ctx){
        // Same null-ctx rule as getGameSite: log and return "".
        String aId = "";
        if (ctx == null){
            Logger.e("getAId Context is null");
        }else {
            aId = PropertiesUtils.getValue4Properties(ctx,CONFIG_NAME, HL_AID);
        }
        return aId;
    }

    /**
     * 获取配置中的 渠道来源
     * @param ctx Context
     * @return 具体参数为 int 所以默认为 -1
     */
    public static int getFromId(Context ctx){
        // -1 is kept when ctx is null or the property is empty. Text that is not an int, such as
        // "12a" or " 12", makes Integer.parseInt throw NumberFormatException, and nothing here
        // catches it.
        int formId = -1;
        if (ctx == null){
            Logger.e("getFromId context is null");
        }else {
            String fId = PropertiesUtils.getValue4Properties(ctx,
                    CONFIG_NAME, HL_FORM_ID);
            if (!TextUtils.isEmpty(fId)){
                formId = Integer.parseInt(fId);
            }
        }
        return formId;
    }

    /**
     * 获取配置中的 cid 参数
     * @param ctx Context
     * @return 具体参数为 int 所以默认为 -1
     */
    public static int getCid(Context ctx){
        // Same rules as getFromId: -1 for a null ctx or an empty value, and NumberFormatException
        // for non-numeric text.
        int cId = -1;
        if (ctx == null){
            Logger.e("getCid context is null");
        }else {
            String value = PropertiesUtils.getValue4Properties(ctx,CONFIG_NAME, HL_CID);
            if (!TextUtils.isEmpty(value)){
                cId = Integer.parseInt(value);
            }
        }
        return cId;
    }

    /**
     * 获取 buGly 的id
     * @param ctx Context
     * @return 返回的id
     */
    public static String getBuglyId(Context ctx){
        String id;
        if (ctx == null){
            Logger.e("getBuglyId Context is null");
        }
        id = PropertiesUtils.getValue4Properties(ctx, CONFIG_NAME, HL_BUGLY_ID);
        return id;
    }

    /**
     * 获取 BuGly 是否启用起来
     * @param ctx Context
     * @return true 启用， false 不启用
     */
    public static boolean getBuglyEnable(Context ctx){
        boolean buglyEnable = false;
        String value = PropertiesUtils.getValue4Properties(ctx, CONFIG_NAME, HL_BUGLY_ENABLE);
        // Boolean.parseBoolean is true only for "true", ignoring case. "1", "yes" or "on" all give
        // false.
        if (!TextUtils.isEmpty(value)){
            buglyEnable = Boolean.parseBoolean(value);
        }
        return buglyEnable;
    }

    /**
     * 是否为h5 游戏
     * @param ctx Context
     * @return 是或否
     */
    public static boolean getH5GameFlag(Context ctx){
        boolean flag = false;
        String f = PropertiesUtils.getValue4Properties(ctx, CONFIG_NAME, HL_H5_GAME);
        // Only a null check is needed. parseBoolean("") is false as well, so the result matches
        // the isEmpty check in getBuglyEnable.
        if (f != null){
            flag = Boolean.parseBoolean(f);
        }
        return flag;
    }

    /**
     * 是否需要显示热更图，默认不需要。
     * @param ctx Context
     * @return 默认为 false
     */
    public static boolean getHasSplashFlag(Context ctx){
        boolean flag = false;
        String f = PropertiesUtils.getValue4Properties(ctx, CONFIG_NAME, HL_HAS_SPLASH);
        // Same parsing as getH5GameFlag. Any value other than "true", ignoring case, leaves the
        // splash off.
        if (f != null){
            flag = Boolean.parseBoolean(f);
        }
        return flag;
    }

    /**
     * 获取是否为自己的 debug 包。
     * @param context Context
     * @return 是否为自己的 debug 包
     */
    public static boolean getOWNDebug(Context context){
        return OwnDebugUtils.isOwnDebug(context);
    }

    /**
     * 获取 MetaData 中的 Value 中的值(只作用于 <code>HL_AppId</code>)
     * @param context Context
     * @return 里面的值
     */
    public static int getEvtelixIntegerAppId(Context context){
        // A manifest value like "10086" is stored as an Integer and read back as 10086. A value
        // stored as a string makes Bundle.getInt return 0, the same as a missing key or a failed
        // package lookup.
        int metaData = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle.containsKey(HL_APPID)){
                metaData = bundle.getInt(HL_APPID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;


    }
    /**
     * 获取 MetaData 中的 Value 中的值(只作用于 <code>HL_AppId</code>,返回String 的 Id)
     * @param context Context
     * @return 里面的值
     */
    public static String getEvtelixStringAppId(Context context){
        // A purely numeric manifest value is stored as an Integer, and Bundle.getString then
        // returns null, not its digits. "" comes back only when the key is absent or the package
        // lookup fails.
        String metaData = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle.containsKey(HL_APPID)){
                metaData = bundle.getString(HL_APPID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;


    }

    /**
     * 获取 MetaData 中的 Value 中的值(只作用于 <code>HL_CpId</code>,返回String 的 Id)
     * @param context Context
     * @return 里面的值
     */
    public static String getEvtelixStringCpId(Context context){
        // Same rules as getEvtelixStringAppId, applied to HL_CpId.
        String metaData = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle.containsKey(HL_CPID)){
                metaData = bundle.getString(HL_CPID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;
    }

    /**
     * 获取 MetaData 中的 Value 中的值(只作用于 <code>HL_AppKey</code>)
     * @param context Context
     * @return 里面的值
     */
    public static String getEvtelixAppKey(Context context){
        // Same rules as getEvtelixStringAppId, applied to HL_AppKey.
        String metaData = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle.containsKey(HL_APPKEY)){
                metaData = bundle.getString(HL_APPKEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;


    }

    /**
     * 获取 MetaData 中的 Value 中的值(只作用于 <code>HLAppSecret</code>)
     * @param context Context
     * @return 里面的值
     */
    public static String getEvtelixAppSecret(Context context){
        // This key is HLAppSecret with no underscore, unlike the other HL_ meta-data keys; the
        // manifest entry must match it exactly.
        String metaData = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle.containsKey(HL_APPSECRET)){
                metaData = bundle.getString(HL_APPSECRET);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaData;


    }

    /**
     * 获取 bilibili 的 渠道参数（正常有5个）
     * @param context Context
     * @return 有5个参数，其中
     * <ol>
     *     <li>0 角标 的 <code>HL_AppId</code></li>
     *     <li>1 角标 的 <code>HL_AppKey</code></li>
     *     <li>2 角标 的 <code>HL_MerchantId</code></li>
     *     <li>3 角标 的 <code>HL_ServerSeqNum</code></li>
     *     <li>4 角标 的 <code>HL_ServerName</code></li>
     * </ol>
     * 以上参数是通过 @ParamsUtils 中定义static 参数实现的
     *
     */
    public static String []  getBiliBiliParams(Context context){
        // Entries 0, 2 and 3 are read as ints and turned into text, so a missing or string-typed
        // key gives "0", not null. Entries 1 and 4 are null in that case. The whole array is null
        // only when the package lookup fails.
        String []  metaData = new String[5];
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            metaData[0] = bundle.getInt(HL_APPID) + "";
            metaData[1] = bundle.getString(HL_APPKEY);
            metaData[2] = bundle.getInt(HL_MERCHANTID) + "";
            metaData[3] = bundle.getInt(HL_SERVER_SEQ_NUM) + "";
            metaData[4] = bundle.getString(HL_SERVER_NAME);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            metaData = null;
        }
        return metaData;
    }

    /**
     * 获取 MI 的 渠道参数（正常有2个）
     * @param context Context
     * @return 有2个参数，其中
     * <ol>
     *     <li>0 角标 的 <code>HL_AppId</code></li>
     *     <li>1 角标 的 <code>HL_AppKey</code></li>
     * </ol>
     * 以上参数是通过 @ParamsUtils 中定义static 参数实现的
     *
     */
    public static String []  getMIParams(Context context){
        // Unlike getBiliBiliParams, HL_AppId is read with getString here. A plain numeric manifest
        // value is stored as an Integer, so entry 0 comes back null. The array is null only when
        // the package lookup fails.
        String []  metaData = new String[2];
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            metaData[0] = bundle.getString(HL_APPID);
            metaData[1] = bundle.getString(HL_APPKEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            metaData = null;
        }
        return metaData;
    }

    /**
     * 获取实际的appId
     * @param context Context
     * @return appId
     */
    public static String getRealAppId(Context context){
        String appId = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return appId;


    }
}
