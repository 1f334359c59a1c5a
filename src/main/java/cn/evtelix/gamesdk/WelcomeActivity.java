/*
 * Splash screen that first checks the SDK's dangerous permissions, then after 400 ms asks the SDK
 * to run its welcome flow. The SDK drives the screen through IWelcome: setAnimation shows a
 * background for the current orientation with the given animation, and onSuccess launches the game
 * and closes this screen. Both steps go through mHandler, so they run on the main thread.
 */
package cn.evtelix.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.permission.PermissionUtils;
import cn.evtelix.support.permission.PermissionsGrantActivity;

/**
 * 闪屏页面
 */
public class WelcomeActivity extends Activity{
    /**
     * Message codes handled by mHandler: one starts the SDK welcome flow, the other launches the
     * game.
     */
    private static final int CODE_GO_INIT = 1000;
    private static final int CODE_GO_GAME_ACTIVITY = 1001;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CODE_GO_INIT){
                goInit();
            }else if(msg.what == CODE_GO_GAME_ACTIVITY){
                goGameActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //先申请权限
        String[] permissions = PermissionUtils.getFuseSdkDangerousPermissions();

        // isSelfCall is true, so this exact list is checked rather than the one EvtelixPlaySdk
        // would resolve itself.
        EvtelixPlaySdk.getInstance().checkPermission(this, permissions, new IPermissionCallback() {//检测权限
            @Override
            public void checkPermissionResult(String[] allPermissionArray, String[] noPermissionArray) {

                // A null array means nothing was denied; otherwise only the first denied
                // permission goes to the rationale check, and the delayed start below is posted
                // either way.
                if(noPermissionArray != null){//有未授权的权限
                    PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(WelcomeActivity.this, noPermissionArray[0]);
                }

                //权限检测结束后，延迟进入闪屏初始化
                mHandler.sendEmptyMessageDelayed(CODE_GO_INIT, 400);
            }
        }, true);
    }

    private void goInit(){
        EvtelixPlaySdk.getInstance().initWelcomeActivity(this, new IWelcome() {
            @Override
            public void onLoadImage(Bitmap bitmap) {

            }

            @Override
            public void setAnimation(Animation animation) {
                setView(animation);
            }

            @Override
            public void onSuccess(String data)
            {
                Logger.i("WelcomeActivity.onSuccess");
                // Posted rather than called directly, so the game starts on the main thread
                // whichever thread the SDK reports success on.
                mHandler.sendEmptyMessage(CODE_GO_GAME_ACTIVITY);
            }

            @Override
            public void onFailure(String msg, int resultCode)
            {
                // Failure is only logged, so the game is not launched and the splash stays on
                // screen.
                Logger.e("WelcomeActivity.onFailure");
            }
        });
    }

    //跳默认游戏
    private void goGameActivity(){
        // Launches an implicit intent whose action string is the package name, so the game
        // activity must declare that action in an intent filter or startActivity throws
        // ActivityNotFoundException; finish removes the splash from the back stack.
        String action = getPackageName();
        Logger.i("goGameActivity -> action = " + action);
        Intent intent = new Intent(action);
        startActivity(intent);
        finish();
    }


    /**
     * 设置闪屏界面及其动画
     * @param mAnimation
     */
    public void setView(Animation mAnimation)
    {
        //区分横屏还是竖屏，设置不同的背景
        Configuration mConfiguration = getResources().getConfiguration();
        int orientation = mConfiguration.orientation;
        int res = 0;
        // ResUtils.getResId finds the drawable by name; an orientation that is neither landscape
        // nor portrait leaves res at 0.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            res = ResUtils.getResId(this, "evtelix_welcome_land", "drawable");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            res = ResUtils.getResId(this, "evtelix_welcome", "drawable");
        }

        // When no background is found, the splash is skipped and the game starts at once.
        if(res ==0){
            mHandler.sendEmptyMessage(CODE_GO_GAME_ACTIVITY);
        }else{
            LinearLayout layout = new LinearLayout(this);
            layout.setBackgroundResource(res);
            layout.setAnimation(mAnimation);
            setContentView(layout);
        }
    }
}
