// Stand-in for the aggregation framework's lifecycle hook (com.zensavia.sdk.core.callback.DkActivityCallback):
// a channel registers one through Sdk.setActivityCallback; the framework calls it for the game's activity.
package com.zensavia.sdk.core.callback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface DkActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);
}
