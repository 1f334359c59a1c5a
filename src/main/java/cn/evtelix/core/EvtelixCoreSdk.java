/*
 * Gives the game one shared entry point. getInstance builds a single instance that holds one
 * EvtelixSdkImpl, and every public method hands its arguments to that object, so init, login, pay
 * and the Activity lifecycle calls all reach the same state. init keeps the SdkInitInfo for later
 * reads through getSdkInitInfo before it passes the Activity and callback on. pay is the one call
 * that is filtered: a call made less than a second after the previous accepted one is logged and
 * dropped. logHandler sets a static handler on Logcat, not on the implementation.
 */
package cn.evtelix.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;

/**
 * Singleton front end. Every call is forwarded to the one EvtelixSdkImpl created in the
 * constructor.
 */
public class EvtelixCoreSdk {
    /**
     * Minimum gap in milliseconds between two accepted pay calls.
     */
    private static final int INVOKE_INTERVAL = 1000;    // 接口调用间隔
    private long clickLoginTime = 0; // 点击登录按钮时间戳
    private long clickReLoginTime = 0; // 点击切换账号按钮时间戳
    private long clickPayTime = 0; // 点击支付按钮时间戳

    private SdkInitInfo mInitInfo;

    private EvtelixSdkImpl mSdkImpl;

    /**
     * Marked volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static EvtelixCoreSdk mInstance;

    // 构建单例
    public static EvtelixCoreSdk getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (EvtelixCoreSdk.class) {
                if (mInstance == null) {
                    mInstance = new EvtelixCoreSdk();
                }
            }
        }
        return mInstance;
    }

    private EvtelixCoreSdk() {
        mSdkImpl = new EvtelixSdkImpl();
    }

    public SdkInitInfo getSdkInitInfo() {
        return mInitInfo;
    }
    
    /**
     * mInitInfo is stored before the implementation checks the Activity and callback, so
     * getSdkInitInfo can return this data even when init was rejected.
     */
    public void init(Activity activity, SdkInitInfo initInfo, EvtelixCallback callback, boolean isTest) {
        this.mInitInfo = initInfo;
        mSdkImpl.init(activity, callback, isTest);
    }

    /**
     * init alone does not allow login; login is enabled only after this call supplies non-empty
     * init data.
     */
    public void sysInitInfo(String initInfo) {
        mSdkImpl.sysInitInfo(initInfo);
    }

    /**
     * 登录
     *
     * @param activity 活动界面
     */
    public void login(Activity activity) {
        clickLoginTime = System.currentTimeMillis();
        mSdkImpl.login(activity);
    }

    /**
     * 切换账号
     *
     * @param activity 游戏的主 Activity
     */
    public void reLogin(Activity activity) {
        clickReLoginTime = System.currentTimeMillis();
        mSdkImpl.reLogin(activity);
    }

    /**
     * 充值
     *
     * @param activity 活动 Activity
     * @param sdkPayInfo  游戏购买的商品信息
     */
    public void pay(Activity activity, GameChargeInfo sdkPayInfo) {
        // Example: the previous accepted call was at t=5000 and this one comes at 5600, so 600 <
        // 1000 and the call is dropped. clickPayTime stays 5000, so a call at 6000 passes. Because
        // clickPayTime starts at 0, the first call always passes.
        if (System.currentTimeMillis() - clickPayTime < INVOKE_INTERVAL) {
            Logcat.e("调用充值间隔太快");
            return;
        }
        // The timestamp changes only after the check passes, so a burst of rejected taps does not
        // extend the block. It is set even if the implementation then rejects the payment.
        clickPayTime = System.currentTimeMillis();
        mSdkImpl.pay(activity, sdkPayInfo);
    }

    public boolean hasExitView(Activity activity) {
        return mSdkImpl.hasExitView(activity);
    }

    public void showExitView(Activity activity) {
        mSdkImpl.showExitView(activity);
    }

    public void onDestroy(Activity activity) {
        mSdkImpl.onDestroy(activity);
    }

    public void onStart(Activity activity) {
        mSdkImpl.onStart(activity);
    }

    public void onResume(Activity activity) {
        mSdkImpl.onResume(activity);
    }

    public void onReStart(Activity activity) {
        mSdkImpl.onReStart(activity);
    }

    public void onPause(Activity activity) {
        mSdkImpl.onPause(activity);
    }

    public void onStop(Activity activity) {
        mSdkImpl.onStop(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mSdkImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mSdkImpl.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mSdkImpl.onConfigurationChanged(activity, newConfig);
    }

    /**
     * Activity.onRequestPermissionsResult方法.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void logHandler(Handler handler) {
        Logcat.handler = handler;
    }
}
