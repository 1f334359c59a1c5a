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

    private Activity mActivity; // the activity the ball is on
    private Activity mLastActivity; // the activity of the latest getInstance call
    private FloatingWindow mFloatingWindow;

    public static synchronized FloatingCenterManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatingCenterManager();
        }
        if (context instanceof Activity) {
            mInstance.mLastActivity = (Activity) context;
        }
        return mInstance;
    }

    private FloatingCenterManager() {
    }

    /** Called by the SDK's init; the ball needs nothing from it. */
    public void init(EvtelixSdkImpl impl, EvtelixCallback callback) {
    }

    /**
     * Called as getInstance(activity).attach() from onResume: the ball moves to that activity if it
     * sits on another one (the menu screen never gets it).
     */
    public void attach() {
        if (mLastActivity != mActivity && !(mLastActivity instanceof FloatingCenterActivity)) {
            removeWindow();
            mActivity = mLastActivity;
        }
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
        removeWindow();
        mActivity = null;
    }

    private void removeWindow() {
        if (mFloatingWindow != null) {
            try {
                mFloatingWindow.destroy();
            } catch (IllegalArgumentException e) {
                Logcat.d("floating ball already gone with its activity");
            }
            mFloatingWindow = null;
        }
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
