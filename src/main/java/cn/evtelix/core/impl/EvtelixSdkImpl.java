/*
 * Carries out the front end's calls. init stores the callback and Activity and builds an
 * EvtelixSdkImplCallback, but it sets no success flag. sysInitInfo must then supply non-empty init
 * JSON, which is parsed into the static initBean and sets isInitSuccess; only after that will
 * login open LoginActivity. pay checks its arguments, and for orders whose pay-inside value is "0"
 * it also checks the static isLoginSuccess flag, before handing the order id to
 * EvtelixSdkImplCallback.doPay. Every lifecycle method records the given Activity, and pause,
 * resume and destroy also drive the floating manager.
 */
package cn.evtelix.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.ui.dialog.DialogHelper;
import cn.evtelix.core.ui.dialog.TipsDialog;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.support.jarvis.Toast;

public class EvtelixSdkImpl {
    /**
     * Static and public, so the parsed data outlives this instance. It can be null even when
     * isInitSuccess is true, because InitBean.toBean returns null for malformed JSON.
     */
    public static InitBean initBean = null; // 初始化数据
    /**
     * login creates a Session only when none exists, and reLogin clears it.
     */
    public static Session session = null; // 用户 session 记录
    /**
     * Read here only by pay, to block orders whose pay-inside value is "0"; nothing in this class
     * sets it.
     */
    public static boolean isLoginSuccess = false; // 是否登录成功
    private EvtelixCallback mCoreBack;
    public EvtelixSdkImplCallback mEvtelixSdkImplCallback;
    private Activity mActivity;
    private TipsDialog exitTipsDialog;
    /**
     * Set only by sysInitInfo; init leaves it false.
     */
    public boolean isInitSuccess = false; // 初始化是否成功
    public boolean isSubmitData = false;

    public void init(Activity activity, EvtelixCallback callback, boolean isTest) {
        // The callback is checked first because a null Activity is reported through it. With a
        // null callback the failure is only logged.
        if (callback == null) {
            Logcat.i("EvtelixCoreSdk初始化失败，Activity或HLCoreCallback不能为null");
            return;
        } else if (activity == null) {
            Logcat.i("EvtelixCoreSdk初始化失败，Activity不能为null");
            callback.initOnFinish(-1, "EvtelixCoreSdk初始化失败，Activity不能为null");
            return;
        }
        mCoreBack = callback;
        mActivity = activity;
        // isTest turns Logcat debug output on or off.
        Logcat.DEBUG = isTest;
        mEvtelixSdkImplCallback = new EvtelixSdkImplCallback(activity, this, callback);
    }

    public void sysInitInfo(String initInfo) {
        Logcat.d("sysInitInfo : " + initInfo);
        // The literal "{}" also counts as empty. A non-empty string that fails to parse still sets
        // isInitSuccess true, with a null initBean.
        if (TextUtils.isEmpty(initInfo) || initInfo.equals("{}")) {
            isInitSuccess = false;
            Logcat.e("初始化异常，初始化信息为空");
        } else {
            initBean = InitBean.toBean(initInfo);
            isInitSuccess = true;
        }
    }

    public void login(final Activity activity) {
        // Init data is checked before the Activity. Each failure only logs and returns; the
        // callback is not told.
        if (!isInitSuccess) {
            Logcat.e("EvtelixCoreSdk未初始化或初始化失败，不能拉起登录");
            return;
        } else if (activity == null) {
            Logcat.i("EvtelixCoreSdk拉起登录失败，Activity不能为null");
            return;
        }

        // Keeps any existing session, so a repeated login reuses it.
        if (session == null) {
            session = new Session();
        }
        // Passes true with request code 1000, where reLogin passes false with 1001.
        LoginActivity.start(activity, true, 1000);
    }

    public void reLogin(Activity activity) {
        // Drops the session and cancels the user heart work before the login screen opens, so the
        // next login starts a new Session.
        session = null;
        EvtelixSdkImplCallback.cancelUserHeartWork();
        LoginActivity.start(activity, false, 1001);
    }

    public void pay(Activity activity, GameChargeInfo SdkPayInfo) {
        if (activity == null) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，Activity不能为null");
            return;
        } else if (SdkPayInfo == null) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，SdkPayInfo不能为null");
            return;
        } else if ("0".equals(SdkPayInfo.getPayInside()) && !isLoginSuccess) {
            Logcat.i("EvtelixCoreSdk拉起支付失败，登录失败或未登录");
            Toast.toastInfo(activity, "请先登录成功再发起充值");
            return;
        }
        // Only the order id is passed on; the other charge fields are not.
        EvtelixSdkImplCallback.doPay(activity, SdkPayInfo.getOrderId());
    }

    // 是否有退出界面
    public boolean hasExitView(Activity activity) {
        // Returns true for any Activity.
        return true;
    }

    public void showExitView(Activity activity) {
        mActivity = activity;

        // Exit reports code 0 "退出游戏" and drops the dialog reference. Continue reports -1 "继续游戏"
        // and cancels the dialog only if it is showing.
        View.OnClickListener exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitTipsDialog != null) {
                    exitTipsDialog.dismiss();
                    exitTipsDialog = null;
                }
                if (mCoreBack != null) {
                    mCoreBack.exitOnFinish(0, "退出游戏");
                }
            }
        };

        View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitTipsDialog != null && exitTipsDialog.isShowing()) {
                    exitTipsDialog.cancel();
                }
                if (mCoreBack != null) {
                    mCoreBack.exitOnFinish(-1, "继续游戏");
                }
            }
        };

        // Each call builds a new dialog and replaces the earlier one, which is dismissed first.
        if (exitTipsDialog != null && exitTipsDialog.isShowing()) {
            exitTipsDialog.dismiss();
        }
        exitTipsDialog = DialogHelper.newExitDialog(activity, exitListener, continueListener);
        exitTipsDialog.show();
    }

    public void onDestroy(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onDestroy");
        mActivity = activity;
        // Pairs with attach in onResume and detach in onPause.
        FloatingCenterManager.getInstance(activity).destroy();
    }

    public void onStart(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onStart");
        // This method and the ones below that do not touch the floating manager only log and
        // record the Activity.
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onResume");
        mActivity = activity;
        FloatingCenterManager.getInstance(activity).attach();
    }

    public void onReStart(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onReStart");
        mActivity = activity;
    }

    public void onPause(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onPause");
        mActivity = activity;
        FloatingCenterManager.getInstance(activity).detach();
    }

    public void onStop(Activity activity) {
        Logcat.i("EvtelixCoreSdk.onStop");
        mActivity = activity;
    }

    /**
     * requestCode, resultCode and data are not used here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logcat.i("EvtelixCoreSdk.onActivityResult");
        mActivity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Logcat.i("EvtelixCoreSdk.onNewIntent");
        mActivity = activity;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Logcat.i("EvtelixCoreSdk.onConfigurationChanged");
        mActivity = activity;
    }

    /**
     * Activity.onRequestPermissionsResult方法.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Logcat.i("EvtelixCoreSdk.onRequestPermissionsResult");
        mActivity = activity;
    }
}
