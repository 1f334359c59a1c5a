// Stand-in for the aggregation framework's splash screen (com.zensavia.ui.activity.SplashActivity), the parent
// of a channel's splash: it shows the splash layout (framework_splash) when isShowLayout(), sets mActivity, and
// when isDirectEnterGame() enters the game's activity itself after postDelayedTime ms; otherwise the channel's
// subclass enters the game.
package com.zensavia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.utils.SdkHandlerUtils;
import com.zensavia.sdk.utils.SdkLogUtils;

public class SplashActivity extends Activity {

    public static final String TAG = "ZensaViaSplash";

    protected Activity mActivity;

    /** How long the splash stays before the game is entered, in ms. */
    protected long postDelayedTime = 1500;

    public boolean isShowLayout() {
        return true;
    }

    public boolean isDirectEnterGame() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        if (isShowLayout()) {
            int layout = getResources().getIdentifier("framework_splash", "layout", getPackageName());
            if (layout != 0) {
                setContentView(layout);
            }
        }
        if (isDirectEnterGame()) {
            SdkHandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startActivity(new Intent(mActivity, Class.forName(SdkConstants.GAME_ACTIVITY)));
                        finish();
                    } catch (Exception e) {
                        SdkLogUtils.printStackTrace(e);
                    }
                }
            }, postDelayedTime);
        }
    }
}
