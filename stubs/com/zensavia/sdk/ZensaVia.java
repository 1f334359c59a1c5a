// Stand-in for the aggregation framework's entry point (com.zensavia.sdk.ZensaVia): the host program that
// loads the channel plug-in. It reads the developer info and the plug-in list from assets, creates the four
// plug-ins (user, pay, game, update), tracks the game's activity through ActivityLifecycleCallbacks and
// forwards its lifecycle to the channel's DkActivityCallback, routes invokePluginMethod by plug-in type to
// the plug-in's invokeMethod, and answers the requests the plug-ins send to the framework itself (type 0):
// channelLogin, channelPayOrder, channelPayQuery and startup.
package com.zensavia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.Sdk;
import com.zensavia.sdk.core.callback.DkActivityCallback;
import com.zensavia.sdk.core.callback.DkResultCallback;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.PayParams;
import com.zensavia.sdk.core.model.result.UserInfo;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.plugin.impl.IPlugin;
import com.zensavia.sdk.utils.SdkLogUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ZensaVia {

    public static final String TAG = "ZensaVia";

    /** Order states the framework keeps for channelPayQuery. */
    public static final String ORDER_CREATED = "created";
    public static final String ORDER_PAID = "paid";
    public static final String ORDER_CANCELLED = "cancelled";
    public static final String ORDER_FAILED = "failed";

    private static final String[] PLUGIN_KEYS = {"user", "pay", "game", "update"};
    private static final int[] PLUGIN_TYPES = {SdkConstants.PLUGIN_USER, SdkConstants.PLUGIN_PAY,
            SdkConstants.PLUGIN_GAME, SdkConstants.PLUGIN_UPDATE};

    private static ZensaVia instance;

    private Context appContext;
    private CustomData developerInfo;
    private final Map<Integer, IPlugin> plugins = new LinkedHashMap<>();
    private Class<?> gameActivityClass;
    private boolean started;
    private UserInfo currentUser;
    private final Map<String, String> orders = new LinkedHashMap<>();
    private String currentOrderId;
    private int orderSeq;

    public static synchronized ZensaVia getInstance() {
        if (instance == null) {
            instance = new ZensaVia();
        }
        return instance;
    }

    /** Forgets all state (a new app start in the same process, as in tests). */
    public static synchronized void reset() {
        instance = null;
        Sdk.reset();
        ResultListenerHelper.setListener(null);
        ResultListenerHelper.clearResults();
    }

    // ---- application ----

    public void onAppAttachBaseContext(Context base) {
        SdkLogUtils.i(TAG, "onAppAttachBaseContext");
        appContext = base;
        developerInfo = Sdk.getInstance().getDeveloperInfo(base);
    }

    public void onAppCreate(Application app) {
        SdkLogUtils.i(TAG, "onAppCreate");
        appContext = app;
        app.registerActivityLifecycleCallbacks(new GameActivityTracker());
    }

    public CustomData getDeveloperInfo() {
        return developerInfo;
    }

    // ---- game ----

    /**
     * Called by the game's activity in its onCreate: that activity becomes the one Sdk.getActivity() gives, the
     * listener receives every result, and the four plug-ins are created (the user plug-in starts the channel's
     * init). With SDK_DIRECT_STARTUP the framework starts up at once instead of waiting for the channel.
     */
    public void init(Activity gameActivity, ResultListenerHelper.ResultListener listener) {
        SdkLogUtils.i(TAG, "init " + gameActivity);
        ResultListenerHelper.setListener(listener);
        gameActivityClass = gameActivity.getClass();
        Sdk.getInstance().setActivity(gameActivity);
        if (appContext == null) {
            appContext = gameActivity.getApplicationContext();
        }
        if (plugins.isEmpty()) {
            createPlugins(gameActivity);
        }
        if (SdkConstants.SDK_DIRECT_STARTUP) {
            startup();
        }
    }

    private void createPlugins(Context context) {
        Properties config = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(SdkConstants.PLUGIN_CONFIG_FILE);
            config.load(in);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        for (int i = 0; i < PLUGIN_KEYS.length; i++) {
            String className = config.getProperty(PLUGIN_KEYS[i]);
            if (TextUtils.isEmpty(className)) {
                SdkLogUtils.i(TAG, "no " + PLUGIN_KEYS[i] + " plug-in configured");
                continue;
            }
            try {
                IPlugin plugin = (IPlugin) Class.forName(className.trim()).newInstance();
                plugins.put(PLUGIN_TYPES[i], plugin);
                SdkLogUtils.i(TAG, "created " + PLUGIN_KEYS[i] + " plug-in " + className);
            } catch (Exception e) {
                SdkLogUtils.printStackTrace(e);
            }
        }
    }

    public boolean isSupportMethod(int type, String method) {
        IPlugin plugin = plugins.get(type);
        return plugin != null && plugin.isSupportMethod(method);
    }

    public Object invokePluginMethod(int type, String method) {
        return invokePluginMethod(type, method, new CustomData());
    }

    /**
     * Type 0 is a request to the framework itself; any other type goes to that plug-in's invokeMethod when
     * the plug-in has the method. Returns what the method returned, else null.
     */
    public Object invokePluginMethod(int type, String method, CustomData data) {
        SdkLogUtils.i(TAG, "invokePluginMethod " + type + " " + method);
        if (type == SdkConstants.PLUGIN_FRAMEWORK) {
            handleRequest(method, data);
            return null;
        }
        IPlugin plugin = plugins.get(type);
        if (plugin == null) {
            SdkLogUtils.i(TAG, "no plug-in of type " + type);
            return null;
        }
        if (!plugin.isSupportMethod(method)) {
            SdkLogUtils.i(TAG, "plug-in type " + type + " has no method " + method);
            return null;
        }
        return plugin.invokeMethod(method, data);
    }

    // ---- requests from the plug-ins ----

    private void handleRequest(String method, CustomData data) {
        if ("channelLogin".equals(method)) {
            channelLogin(data);
        } else if ("channelPayOrder".equals(method)) {
            channelPayOrder(data);
        } else if ("channelPayQuery".equals(method)) {
            channelPayQuery(data);
        } else if ("startup".equals(method)) {
            startup();
        } else {
            SdkLogUtils.i(TAG, "unknown framework request " + method);
        }
    }

    /** The login verdict: a user id and token from a channel that reported a successful init. */
    private void channelLogin(CustomData data) {
        DkResultCallback callback = Sdk.getInstance().getDkResultCallback();
        if (callback == null) {
            callback = new DkResultCallback();
        }
        String openid = data == null ? null : data.getString("openid");
        String token = data == null ? null : data.getString("access_token");
        String channel = data == null ? null : data.getString("userfrom");
        String site = data == null ? null : data.getString("site");
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
            callback.loginFail(SdkConstants.CODE_FAIL, "login refused: no user id or token");
            return;
        }
        if (Sdk.getInstance().getInitState(channel) != Sdk.INIT_SUCCESS) {
            callback.loginFail(SdkConstants.CODE_FAIL, "login refused: channel " + channel + " not initialised");
            return;
        }
        currentUser = new UserInfo(openid, token, channel, site);
        callback.loginSuccess(currentUser);
    }

    /**
     * Creates the framework's order for a logged-in user and a positive price, then hands it to the pay
     * plug-in's channelPay with order_id, order_json_data and the payParams.
     */
    private void channelPayOrder(CustomData data) {
        Object p = data == null ? null : data.get("payParams");
        if (!(p instanceof PayParams)) {
            ResultListenerHelper.payFail(SdkConstants.CODE_PARAM_ERROR, "order refused: no payParams");
            return;
        }
        PayParams params = (PayParams) p;
        if (currentUser == null) {
            ResultListenerHelper.payFail(SdkConstants.CODE_FAIL, "order refused: not logged in");
            return;
        }
        if (!(params.getPrice() > 0)) {
            ResultListenerHelper.payFail(SdkConstants.CODE_FAIL, "order refused: price must be above 0");
            return;
        }
        String orderId;
        synchronized (orders) {
            orderId = "ZV" + System.currentTimeMillis() + String.format(java.util.Locale.US, "%04d", ++orderSeq);
            orders.put(orderId, ORDER_CREATED);
            currentOrderId = orderId;
        }
        CustomData order = new CustomData();
        order.put("order_id", orderId);
        order.put("order_json_data", orderJson(orderId, params, data.getString("channel_json_data")));
        order.put("payParams", params);
        order.put("channel_json_data", data.get("channel_json_data"));
        SdkLogUtils.i(TAG, "order " + orderId + " created");
        invokePluginMethod(SdkConstants.PLUGIN_PAY, "channelPay", order);
    }

    private String orderJson(String orderId, PayParams params, String channelJson) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("order_id", orderId);
            jo.put("user_id", currentUser.getUserId());
            jo.put("product_id", params.getProductId());
            jo.put("product_name", params.getProductName());
            jo.put("amount", Math.round(params.getPrice() * 100.0));
            jo.putOpt("channel_json_data", channelJson);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
        return jo.toString();
    }

    private void channelPayQuery(CustomData data) {
        String orderId = data == null ? null : data.getString("order_id");
        String state;
        synchronized (orders) {
            state = orderId == null ? null : orders.get(orderId);
        }
        if (state == null) {
            ResultListenerHelper.payQueryResult(SdkConstants.CODE_FAIL, "unknown order " + orderId);
        } else {
            ResultListenerHelper.payQueryResult(SdkConstants.CODE_SUCCESS, orderId + " " + state);
        }
    }

    /** The framework is ready: reported to the game once. */
    private void startup() {
        if (started) {
            return;
        }
        started = true;
        ResultListenerHelper.initSuccess();
    }

    /** Sets the state of the order being paid and returns its id (null when none is open). */
    public String finishCurrentOrder(String state) {
        synchronized (orders) {
            String orderId = currentOrderId;
            if (orderId != null) {
                orders.put(orderId, state);
                currentOrderId = null;
            }
            return orderId;
        }
    }

    /** The id of the newest order the framework made (null before the first). */
    public String getLastOrderId() {
        synchronized (orders) {
            String last = null;
            for (String orderId : orders.keySet()) {
                last = orderId;
            }
            return last;
        }
    }

    public String getOrderState(String orderId) {
        synchronized (orders) {
            return orders.get(orderId);
        }
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void clearCurrentUser() {
        currentUser = null;
    }

    public boolean isStarted() {
        return started;
    }

    // ---- lifecycle the game's activity hands on (Android has no ActivityLifecycleCallbacks for these) ----

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DkActivityCallback cb = Sdk.getInstance().getActivityCallback();
        if (cb != null) {
            cb.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onNewIntent(Intent intent) {
        DkActivityCallback cb = Sdk.getInstance().getActivityCallback();
        if (cb != null) {
            cb.onNewIntent(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        DkActivityCallback cb = Sdk.getInstance().getActivityCallback();
        if (cb != null) {
            cb.onConfigurationChanged(newConfig);
        }
    }

    public void onBackPressed() {
        DkActivityCallback cb = Sdk.getInstance().getActivityCallback();
        if (cb != null) {
            cb.onBackPressed();
        }
    }

    /**
     * Tracks the game's activity (the class given to init; a new instance of it, as after a rotation, takes
     * over) and forwards its lifecycle to the channel's DkActivityCallback. A start after a stop is a restart.
     */
    private static class GameActivityTracker implements Application.ActivityLifecycleCallbacks {
        private boolean stopped;

        private boolean isGame(Activity activity) {
            Class<?> game = getInstance().gameActivityClass;
            return game != null && activity.getClass() == game;
        }

        private DkActivityCallback callback(Activity activity) {
            if (!isGame(activity)) {
                return null;
            }
            return Sdk.getInstance().getActivityCallback();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (isGame(activity)) {
                Sdk.getInstance().setActivity(activity);
                stopped = false;
            }
            DkActivityCallback cb = callback(activity);
            if (cb != null) {
                cb.onCreate(savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            DkActivityCallback cb = callback(activity);
            if (isGame(activity)) {
                Sdk.getInstance().setActivity(activity);
            }
            if (cb != null) {
                if (stopped) {
                    cb.onRestart();
                }
                cb.onStart();
            }
            if (isGame(activity)) {
                stopped = false;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            DkActivityCallback cb = callback(activity);
            if (cb != null) {
                cb.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DkActivityCallback cb = callback(activity);
            if (cb != null) {
                cb.onPause();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            DkActivityCallback cb = callback(activity);
            if (cb != null) {
                cb.onStop();
            }
            if (isGame(activity)) {
                stopped = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            DkActivityCallback cb = callback(activity);
            if (cb != null && activity == Sdk.getInstance().getActivity()) {
                cb.onDestroy();
            }
            if (activity == Sdk.getInstance().getActivity()) {
                Sdk.getInstance().setActivity(null);
            }
        }
    }
}
