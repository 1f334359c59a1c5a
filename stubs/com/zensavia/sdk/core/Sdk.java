// Stand-in for the aggregation framework's state holder (com.zensavia.sdk.core.Sdk): the game's current
// activity, the channel's callbacks, the developer info read from assets, the channels' init state, and
// ending the app.
package com.zensavia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.callback.DkActivityCallback;
import com.zensavia.sdk.core.callback.DkResultCallback;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Sdk {

    public static final String TAG = "ZensaViaSdk";

    /** addInitSdk states. */
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL = 2;

    private static Sdk instance;

    private Activity activity;
    private DkResultCallback dkResultCallback;
    private DkActivityCallback activityCallback;
    private final Map<String, Integer> initStates = new HashMap<>();

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    /** Forgets all state (a new app start in the same process, as in tests). */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * The developer info shipped with the app: assets/zensavia/developer.properties as key/value text.
     * Returns null when the file is missing or unreadable.
     */
    public CustomData getDeveloperInfo(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(SdkConstants.DEVELOPER_INFO_FILE);
            Properties props = new Properties();
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
            Map<String, String> map = new HashMap<>();
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key).trim());
            }
            return new CustomData(map);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public DkResultCallback getDkResultCallback() {
        return dkResultCallback;
    }

    public void setDkResultCallback(DkResultCallback callback) {
        this.dkResultCallback = callback;
    }

    public DkActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void setActivityCallback(DkActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * A channel reports its init: state 1 success, 2 failure. A failure is reported to the game at once; a
     * success waits for the channel's "startup" request (or the framework's direct startup).
     */
    public void addInitSdk(Activity activity, String channelName, int state) {
        SdkLogUtils.i(TAG, "addInitSdk " + channelName + " state " + state);
        synchronized (initStates) {
            initStates.put(channelName, state);
        }
        if (state != INIT_SUCCESS) {
            ResultListenerHelper.initFail(SdkConstants.CODE_FAIL, "channel " + channelName + " init failed");
        }
    }

    /** The init state a channel reported, or 0 when it reported none. */
    public int getInitState(String channelName) {
        synchronized (initStates) {
            Integer state = initStates.get(channelName);
            return state == null ? 0 : state;
        }
    }

    /** Ends the game: reports the exit, finishes the game's activity and kills the process. */
    public void killApp() {
        SdkLogUtils.i(TAG, "killApp");
        ResultListenerHelper.exitSuccess();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
