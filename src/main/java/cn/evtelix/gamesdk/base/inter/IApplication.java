package cn.evtelix.gamesdk.base.inter;

import android.app.Application;
import android.content.Context;

/**
 * Application hooks a channel SDK wants forwarded from the game's Application.
 */
public interface IApplication {

    void attachBaseContext(Application application, Context base);

    void initApplication(Application application);
}
