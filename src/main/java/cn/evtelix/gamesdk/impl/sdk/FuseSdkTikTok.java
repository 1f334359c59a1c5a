/*
 * Connects the game SDK interfaces to the AppLog analytics library for the channel named TikTok.
 * initApplication configures and starts AppLog during application setup. After that, onResume and
 * onPause pass activity session changes to AppLog, and registerSuccess and charge report events
 * through GameReportHelper. Login, exit and most lifecycle hooks do no channel work beyond
 * recording the activity they receive. init reports success at once without contacting any
 * service.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.ConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;

public class FuseSdkTikTok implements IActivityCycle, IApplication, IFuse {
    private static final String CHANNEL_NAME = "TikTok";
    private static final String CHANNEL_VERSION = "5.3.0";

    /**
     * Holds the most recent activity handed in by init, login, the exit hooks or onDestroy.
     */
    private Activity mActivity;
    private ImplCallback mImplCallback;

    @Override
    public void attachBaseContext(Application app, Context base) {

    }

    /**
     * 初始化SDK
     */
    @Override
    public void init(Activity activity, GameInitInfo initInfo, ImplCallback callback) {
        // Completes synchronously: it stores the activity and callback, then reports code 0 with a
        // success message, so the caller gets onInitFinish before init returns.
        mActivity = activity;
        mImplCallback = callback;
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    /**
     * 登陆
     *
     * @param activity = 活动
     */
    @Override
    public void login(Activity activity) {
        // Only records the activity; no login UI is shown and no result callback is produced here.
        mActivity = activity;
    }

    @Override
    public void reLogin(Activity activity) {
        // 切换账号
    }


    /**
     * 注册成功后上报数据
     */
    @Override
    public void registerSuccess(Activity context) {
        // Sends a registration event only when isRegUser in the shared login info equals 1; any
        // other value sends nothing.
        if (FuseBackLoginInfo.getInstance().isRegUser == 1) {
            GameReportHelper.onEventRegister("evtelix", true);
        }
    }

    /**
     * 充值
     *
     * @param activity = 活动
     * @param payInfo  = 支付相关
     */
    @Override
    public void charge(Activity activity, GameChargeInfo payInfo) {
        // The amount is divided by 100 before reporting, so 600 becomes 6, and a zero amount is
        // passed as 0 directly. Quantity is fixed at 1 and the event is always marked successful.
        GameReportHelper.onEventPurchase("gift", payInfo.getProductName(), payInfo.getOrderId(), 1, "H5", "¥", true, payInfo.getAmount() == 0 ? 0 : payInfo.getAmount() / 100);
    }


    /* 是否有退出窗口 */
    @Override
    public boolean hasExitView(Activity context) {
        this.mActivity = context;
        // No exit view of its own (showExitView only stores the activity), so the game shows its own.
        return false;
    }

    /* 退出游戏 */
    @Override
    public void showExitView(Activity context) {
        this.mActivity = context;
    }


    @Override
    public void initApplication(Application app) {
        // The app id comes from the ToutiaoGroup section of the config properties. The channel is
        // the cid turned into a string by concatenation with an empty string.
        String toutiao_appId = ConfigUtils.getInstance(app).readProperties("ToutiaoGroup", "toutiao_appId");
        String toutiao_channel = ParamsUtils.getCid(app) + "";
        Logger.e("----initApplication");
        // Every setting below must be applied to config before AppLog.init reads it.
        final InitConfig config = new InitConfig(toutiao_appId, toutiao_channel);
        config.setUriConfig(0);
        // 使用自定义的ILogger打印Log
        config.setLogger(new ILogger() {

            @Override
            public void log(String msg, Throwable e) {
                // Routes AppLog's internal messages to logcat at error level under the
                // --FuseSdkTikTok tag.
                android.util.Log.e("--FuseSdkTikTok", msg, e);
            }
        });
        config.setEnablePlay(true);
        config.setAbEnable(false);
        config.setAutoStart(true);

        // 初始化SDK
        AppLog.init(app, config);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        //游戏切换到前台时调用
        AppLog.onResume(activity);

    }

    @Override
    public void onReStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        //AppLog.onPause是在页面切换到其他页面或游戏进入后台时调用
        AppLog.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {

    }


    /**
     * 用户ID
     */
    @Override
    public String getUserId() {
        // Reads the user id from the core BackLoginInfo singleton, not from FuseBackLoginInfo,
        // which registerSuccess uses.
        return BackLoginInfo.getInstance().userId;
    }

    /**
     * activity Finish
     *
     * @param activity = 原activity
     */
    @Override
    public void onDestroy(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
