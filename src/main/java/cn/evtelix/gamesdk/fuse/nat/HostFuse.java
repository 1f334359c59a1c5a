/*
 * Holds the server base URLs, and the endpoint URLs built from them, as static fields.
 * initBasicUrl lets the "sdkUrl" and "payUrl" values from Utils.getLocalHost replace the two
 * hosts, then appends a fixed path to each. Order creation and order query go to the pay host, and
 * the other endpoints it assigns go to the SDK host. The endpoint fields stay null until
 * initBasicUrl has run, directly or through initHostModel, so it must run before any RequestFuse
 * call.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.Utils;

import java.util.Map;

public class HostFuse {
    /**
     * Defaults kept when the local config gives no non-empty override.
     */
    public static String FUSE_HOST = "http://sdk.example";
    public static String FUSE_PAY = "http://pay.example";

    public static String BASIC_URL_DOWNTIME; //检查停服公告
    public static String BASIC_URL_INIT_SDK; //SDK初始化
    public static String BASIC_URL_USER_LOGIN; //用户登录
    public static String BASIC_URL_CREATE_ORDER; //创建订单
    public static String BASIC_URL_ORDER_STATUS; //订单状态查询
    public static String BASIC_URL_REAL_NAME; //实名认证
    public static String BASIC_URL_USER_ONLINE_HEART; //心跳
    public static String BASIC_URL_SUBMIT_ROLE_DATA; //提交用户数据
    public static String BASIC_URL_TENCENT_REFRESH_TOKEN; //token刷新
    public static String BASIC_URL_TENCENT_PAY_CALLBACK; //腾讯支付回调
    public static String BASIC_URL_HUAWEI_ORDER_NOTICE; //华为订单通知
    public static String BASIC_URL_VIVO_GET_ONLINE_VERSION; //VIVO获取线上版本
    public static String BASIC_URL_DOMAIN; //获取域名列表
    public static String BASIC_URL_GET_CHANNEL_CONFIG; //获取渠道配置

    public static void initHostModel(Context context) {
        initBasicUrl(context);
    }

    public static void initBasicUrl(Context context) {
        Map<String, String> localHost = Utils.getLocalHost(context);
        // An empty or missing value keeps the current host, so a later call without an override
        // keeps an earlier override. For example, host H gives BASIC_URL_INIT_SDK = H +
        // "/union/v1/sdk/init".
        FUSE_HOST = !TextUtils.isEmpty(localHost.get("sdkUrl")) ? localHost.get("sdkUrl") : FUSE_HOST;
        FUSE_PAY = !TextUtils.isEmpty(localHost.get("payUrl")) ? localHost.get("payUrl") : FUSE_PAY;
        BASIC_URL_DOWNTIME = FUSE_HOST + "/union/v1/sdk/downTime";
        BASIC_URL_INIT_SDK = FUSE_HOST + "/union/v1/sdk/init";
        BASIC_URL_USER_LOGIN = FUSE_HOST + "/union/v1/sdk/login";
        BASIC_URL_CREATE_ORDER = FUSE_PAY + "/cash/v1/channel/createOrder";
        BASIC_URL_ORDER_STATUS = FUSE_PAY + "/cash/v1/channel/query";
        BASIC_URL_REAL_NAME = FUSE_HOST + "/union/v1/sdk/realName";
        BASIC_URL_USER_ONLINE_HEART = FUSE_HOST + "/union/v1/sdk/heartbeat";
        BASIC_URL_SUBMIT_ROLE_DATA = FUSE_HOST + "/union/v1/sdk/syncData";
        BASIC_URL_DOMAIN = FUSE_HOST + "/plat/v1/sdk/getDomain";
        BASIC_URL_GET_CHANNEL_CONFIG = FUSE_HOST + "/plat/v1/sdk/channelConfig";
    }

    public static void setDefaultHostUrl() {

    }

}
