package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

/**
 * A channel SDK with its own splash: it runs the welcome screen and ends it through callback.
 */
public interface ISplash {

    void initWelcomeActivity(Activity activity, IWelcome callback);
}
