/*
 * Shows a floating icon by adding itself straight to the activity's WindowManager, and the icon
 * can be dragged and snaps to the left or right edge when released. The constructor sets the
 * window parameters and a starting side from the SDK's float position, builds an inner frame
 * holding a 36dp icon, then adds the window with the frame hidden. attach and detach only switch
 * the frame's visibility, leaving the window in place; destroy removes the window. The callback
 * draws the icon for its current side and gets tapped when the icon is released without a drag.
 */
package cn.evtelix.core.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.support.DensityUtils;

/**
 * The window parameters and isLeftLocation are shared state: they are set in createWM, changed by
 * onTouch, and read whenever the icon is redrawn.
 */
public class FloatingWindow extends FrameLayout implements View.OnTouchListener {


    /**
     * 是否处于左边，默认右边
     */
    private boolean isLeftLocation;
    /**
     * 悬浮窗参数
     */
    private WindowManager.LayoutParams wlp;
    /**
     * 悬浮窗管理器
     */
    private WindowManager wm;
    /**
     * 容器
     */
    private FrameLayout frameLayout;
    /**
     * 图标展示的View
     */
    private ImageView mBallView;
    private boolean isMove = false;
    private float mTouchStartX;
    private float mTouchStartY;
    private boolean hasStatusBar = false;
    private Activity mActivity;
    private FloatingWindowCallback mCallback;

    public FloatingWindow(Activity activity, FloatingWindowCallback callback) {
        super(activity);
        this.mActivity = activity;
        this.mCallback = callback;
        // createWM must run first because invokeUpdateBallView, called from createView, reads the
        // isLeftLocation it sets. mCallback must also be assigned before that call.
        createWM(activity);
        createView(activity);
        addView(frameLayout);
        wm.addView(this, wlp);
        // Hidden once added, so the window exists but shows nothing until attach is called.
        frameLayout.setVisibility(GONE);
    }

    private void createWM(Activity activity) {
        wm = activity.getWindowManager();
        wlp = new WindowManager.LayoutParams();
        // With gravity set to LEFT|TOP, x and y are offsets from the top-left corner.
        // FLAG_NOT_FOCUSABLE keeps key input with the activity.
        wlp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        wlp.format = PixelFormat.RGBA_8888;
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wlp.gravity = Gravity.LEFT | Gravity.TOP;
        // Positions 0, 2 and 4 sit on the left and 1, 3 and 5 on the right, at 1/5, 4/5 and 1/2 of
        // the index-1 dimension. Integer division runs first, e.g. 1920/5*4 = 384*4 = 1536. Any
        // other value leaves x and y at 0 with isLeftLocation false.
        switch (EvtelixCoreSdk.getInstance().getSdkInitInfo().getFloatPosition()) {
            case 0:
                wlp.x = 0;
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 5;
                isLeftLocation = true;
                break;
            case 1:
                wlp.x = DensityUtils.getHeigthAndWidth(activity)[0];
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 5;
                isLeftLocation = false;
                break;
            case 2:
                wlp.x = 0;
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 5 * 4;
                isLeftLocation = true;
                break;
            case 3:
                wlp.x = DensityUtils.getHeigthAndWidth(activity)[0];
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 5 * 4;
                isLeftLocation = false;
                break;
            case 4:
                wlp.x = 0;
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 2;
                isLeftLocation = true;
                break;
            case 5:
                wlp.x = DensityUtils.getHeigthAndWidth(activity)[0];
                wlp.y = DensityUtils.getHeigthAndWidth(activity)[1] / 2;
                isLeftLocation = false;
                break;
        }
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        hasStatusBar = !((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams
                .FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void createView(Activity activity) {
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (mBallView == null) {
            mBallView = new ImageView(activity);
            mBallView.setLayoutParams(new ViewGroup.LayoutParams(dip2Px(activity, 36), dip2Px(activity, 36)));
            invokeUpdateBallView();
            mBallView.setScaleType(ImageView.ScaleType.FIT_XY);
            mBallView.setOnTouchListener(this);
        }
        frameLayout.addView(mBallView);
    }

    /**
     * Always passes false as the third argument. It is called at creation and after every release.
     */
    private void invokeUpdateBallView() {
        mCallback.onUpdateBallView(mBallView, isLeftLocation, false);
    }


    /**
     * Visibility is checked first, so repeated calls to attach or detach change nothing.
     */
    public void attach() {
        if (frameLayout.getVisibility() == View.GONE)
            frameLayout.setVisibility(View.VISIBLE);
    }

    public void detach() {
        if (frameLayout.getVisibility() == View.VISIBLE)
            frameLayout.setVisibility(View.GONE);
    }

    /**
     * 释放所有的view
     */
    public void destroy() {
        wm.removeView(this);
    }

    /**
     * 将单位转换为px
     *
     * @param context 上下文
     * @param dipValue dp值
     * @return px值
     */
    private int dip2Px(Context context, float dipValue) {
        // Rounds to the nearest pixel, e.g. 36dp at a density of 3.0 gives 108.5 + 0.5, which
        // truncates to 108 (rounding 108.5 up would give 109).
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are relative to the screen, while getX/getY are relative to the icon.
        // Subtracting the touch-down offset keeps the finger on the same spot of the icon: a press
        // at (10,12) inside the icon with the finger at (500,800) puts the window at (490,788).
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // performClick runs on every release, dragged or not.
                v.performClick();
                // Snaps to the nearer side using the index-0 dimension. With 1080, an x of 500
                // snaps to 0 on the left, and an x of 600 goes to 1080 + 14 = 1094 on the right.
                if (wlp.x <= DensityUtils.getHeigthAndWidth(mActivity)[0] / 2){
                    wlp.x = 0;
                    isLeftLocation = true;
                }else {
                    wlp.x = DensityUtils.getHeigthAndWidth(mActivity)[0] + (9+5);
                    isLeftLocation = false;
                }
                wm.updateViewLayout(this,wlp);
                // Only a release without a drag counts as a tap that opens the menu.
                if (!isMove){
                    mCallback.onExpandMenu(false);
                }
                invokeUpdateBallView();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Dragging starts once the finger has moved more than 3px along either axis.
                if (Math.abs(mTouchStartX - moveX) > 3
                        || Math.abs(mTouchStartY - moveY) > 3) {
                    wlp.x = (int) (x - mTouchStartX);
                    wlp.y = (int) (y - mTouchStartY);
                    wm.updateViewLayout(this,wlp);
                    isMove = true;
                    // Returning false during a drag reports the move event as unconsumed. Moves
                    // within the threshold fall through and return true.
                    return false;
                }
                break;
        }
        return true;
    }

    private void handleFullScreenModel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field declaredField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
    }
}
