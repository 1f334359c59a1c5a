/*
 * Forwards the same kinds of events as PlatCidSdkImpl to an adapter chosen by PlatformGenerator
 * for a form id, covering application, account, payment and Activity events but no splash, order,
 * role or exit handling. PlatformGenerator falls back to FuseSdkEvtelix for unknown ids, so iFuse
 * is never null here and the direct IFuse calls always have a target.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.support.IntegerUtils;

public class PlatFormSdkImpl {
    private int formId;

    /**
     * Set once in the constructor; PlatformGenerator creates a new adapter on each call, so each
     * wrapper holds its own adapter state.
     */
    private IFuse iFuse;

    public PlatFormSdkImpl(Context context, int formId) {
        this.formId = formId;
        iFuse = PlatformGenerator.getPlatformInstance(context, formId);
    }

    /**
     * Application hooks are skipped for adapters without IApplication.
     */
    public void attachBaseContext(Application application, Context base) {
        if (iFuse instanceof IApplication) {
            ((IApplication) iFuse).attachBaseContext(application, base);
        }
    }

    public void initApplication(Application application) {
        if (iFuse instanceof IApplication) {
            ((IApplication) iFuse).initApplication(application);
        }
    }

    /**
     * init, login, reLogin, registerSuccess, charge and onDestroy belong to IFuse, so they reach
     * every adapter without a capability check.
     */
    public void init(Activity activity, GameInitInfo initInfo, ImplCallback callback) {
        iFuse.init(activity, initInfo, callback);
    }

    public void login(Activity activity) {
        iFuse.login(activity);
    }

    public void reLogin(Activity activity) {
        iFuse.reLogin(activity);
    }

    public void registerSuccess(Activity activity) {
        iFuse.registerSuccess(activity);
    }

    public void charge(Activity activity, GameChargeInfo payInfo) {
        iFuse.charge(activity, payInfo);
    }

    public void onDestroy(Activity activity) {
        iFuse.onDestroy(activity);
    }

    /**
     * Activity callbacks from here on go only to adapters implementing IActivityCycle and are
     * ignored otherwise.
     */
    public void onStart(Activity activity) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onResume(activity);
        }
    }

    public void onReStart(Activity activity) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onReStart(activity);
        }
    }

    public void onPause(Activity activity) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onStop(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onConfigurationChanged(activity, configuration);
        }
    }

    /**
     * Grant results are unboxed into an int array through IntegerUtils before forwarding, while
     * requestCode is passed still boxed.
     */
    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {
        if (iFuse instanceof IActivityCycle){
            ((IActivityCycle) iFuse).onRequestPermissionsResult(activity, requestCode, permissions, IntegerUtils.integerArray2Int(grantResults));
        }
    }

}
