/*
 * Splash screen that shows its layout and does not enter the game directly. After a delay it
 * starts the game Activity, which it finds by class name, and then finishes itself.
 */
package com.zensavia.houlangsdk;

import android.content.Intent;
import android.os.Bundle;

import com.zensavia.sdk.utils.SdkHandlerUtils;
import com.zensavia.sdk.utils.SdkLogUtils;

/**
 * 闪屏页
 */
public class SplashActivity extends com.zensavia.ui.activity.SplashActivity {

    public static final String TAG = "EVTELIXSplashActivity";

    /**
     * 是否显示布局
     */
    @Override
    public boolean isShowLayout() {
        return true;
    }

    /**
     * 启动后是否直接进入游戏
     *
     * @return true false
     */
    @Override
    public boolean isDirectEnterGame() {
        return false;
    }

    /**
     * 创建后延时进入游戏
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scheduling happens after super.onCreate, so the delay held in the inherited
        // postDelayedTime starts once the base splash is set up.
        startEnterGame();
    }

    private void startEnterGame() {
        SdkHandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                startGameActivity();
            }
        }, postDelayedTime);
    }

    private void startGameActivity() {
        try {
            SdkLogUtils.i(TAG, "startGameActivity");
            // The game Activity is resolved from this class name at run time; if loading or
            // starting fails, the exception is only logged and the splash stays open.
            Class<?> mainClass = Class.forName("ZENSAVIA_GAME_ACTIVITY");
            SdkLogUtils.i(TAG, "GAME_ACTIVITY：" + mainClass);
            Intent intent = new Intent(mActivity, mainClass);
            mActivity.startActivity(intent);
            // Finishing after the start removes the splash from the back stack, so Back from the
            // game does not return here.
            mActivity.finish();
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
    }

}
