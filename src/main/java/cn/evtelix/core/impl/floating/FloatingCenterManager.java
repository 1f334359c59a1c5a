package cn.evtelix.core.impl.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.ui.floating.FloatingWindow;
import cn.evtelix.core.ui.floating.FloatingWindowCallback;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ResUtils;

/**
 * Owns the floating ball of the game's activity. The ball is shown (attach, on resume) only while a
 * user is logged in and the init config does not hide it (buoy_cfg.is_show == 0), hidden on pause
 * and on logout (detach), and removed with the activity (destroy). A tap opens
 * FloatingCenterActivity.
 */
public class FloatingCenterManager implements FloatingWindowCallback {
    private static FloatingCenterManager mInstance;

    private Activity mActivity;
    private FloatingWindow mFloatingWindow;
    private EvtelixSdkImpl mSdkImpl;
    private EvtelixCallback mCallback;

    /**
     * The first activity given (or the next one once it is finishing or destroyed) is the one the
     * ball is shown on; later calls from SDK screens (menu, login) keep it.
     */
    public static synchronized FloatingCenterManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatingCenterManager();
        }
        if (context instanceof Activity && !(context instanceof FloatingCenterActivity)) {
            Activity activity = (Activity) context;
            if (mInstance.mActivity == null || mInstance.mActivity.isFinishing() || mInstance.mActivity.isDestroyed()) {
                mInstance.destroy();
                mInstance.mActivity = activity;
            }
        }
        return mInstance;
    }

    private FloatingCenterManager() {
    }

    public void init(EvtelixSdkImpl impl, EvtelixCallback callback) {
        mSdkImpl = impl;
        mCallback = callback;
    }

    public void attach() {
        if (mActivity == null || !EvtelixSdkImpl.isLoginSuccess || !isBuoyShown()) {
            return;
        }
        if (mFloatingWindow == null) {
            mFloatingWindow = new FloatingWindow(mActivity, this);
        }
        mFloatingWindow.attach();
    }

    public void detach() {
        if (mFloatingWindow != null) {
            mFloatingWindow.detach();
        }
    }

    public void destroy() {
        if (mFloatingWindow != null) {
            mFloatingWindow.destroy();
            mFloatingWindow = null;
        }
        mActivity = null;
    }

    private boolean isBuoyShown() {
        return EvtelixSdkImpl.initBean == null || EvtelixSdkImpl.initBean.initBuoy == null
                || EvtelixSdkImpl.initBean.initBuoy.is_show != 0;
    }

    @Override
    public void onUpdateBallView(ImageView ballView, boolean isLeft, boolean isExpand) {
        ballView.setImageResource(ResUtils.getResId(mActivity,
                isLeft ? "hl_core_floating_ball_left" : "hl_core_floating_ball_right", "drawable"));
    }

    @Override
    public void onExpandMenu(boolean isExpand) {
        Logcat.d("floating ball menu");
        if (mActivity != null) {
            mActivity.startActivity(new Intent(mActivity, FloatingCenterActivity.class));
        }
    }
}
