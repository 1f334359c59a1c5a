/*
 * Gives subclasses two static helpers that launch another activity by its class from a given
 * activity: one plain launch, and one that expects a result keyed by a request code.
 */
package cn.evtelix.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    protected static void start(Activity activity, Class<?> activityClz){
        Intent intent = new Intent(activity, activityClz);
        // Only the plain launch adds the new-task flag; the result variant starts the activity
        // without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    protected static void startForResult(Activity activity, Class<?> activityClz, int requestCode){
        Intent intent = new Intent(activity, activityClz);
        // The result comes back to the calling activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

}
