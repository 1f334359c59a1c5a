/*
 * Wraps the channel SDK adapter that PlatCidGenerator picks for one channel id, and forwards the
 * game's lifecycle, account, payment, role and Activity events to it. Calls that every IFuse
 * adapter supports go straight through. Optional capabilities (application hooks, splash, order
 * ids, role reports, Activity callbacks) are forwarded only when the adapter also implements the
 * matching interface, and are skipped otherwise. The welcome step adds channel-specific handling
 * and a default fade-in splash, and extendFunctionExecute reaches static methods on the adapter
 * class by name through PlatformApiHelper.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IOrder;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.ISplash;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.support.IntegerUtils;

public class PlatCidSdkImpl {
    /**
     * Set by the constructor and read only by extendFunctionExecute; the welcome step reads the id
     * from the Activity instead.
     */
    private int channelId;

    /**
     * Null when PlatCidGenerator has no adapter for the id; the capability-checked methods then do
     * nothing, because instanceof is false for null, while the direct IFuse calls need a non-null
     * adapter.
     */
    private IFuse iFuse;

    public PlatCidSdkImpl(Context context, int cid) {
        this.channelId = cid;
        iFuse = PlatCidGenerator.getPlatformInstance(context, cid);
    }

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
     * Ends the welcome flow with callback.onSuccess(null), called by the adapter's own splash,
     * after a fade-in, or at once; on the UC path below the Activity is finished instead and the
     * callback is never called.
     */
    public void initWelcomeActivity(Activity activity, final IWelcome callback) {
        int cid = ParamsUtils.getCid(activity);
        if (cid == PlatCIdMap.UC) {
            Logger.d("WelcomeActivity onCreate to uc");
            //通过Intent启动当前Activity,且flags包含此值，则表示应用无需多走一个WelcomeActivity生命周期，而应该直接跳转FakeActivity
            //如 Intent intent = new Intent(context, WelcomeActivity.class);
            //    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ); ==> mIntent.mFlags = 0x00400000;
            //    startActivity(intent);
            int intentFlag = activity.getIntent().getFlags();
            // Only this one bit decides; a UC launch without it falls through to the normal splash
            // handling below.
            if ((intentFlag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Logger.d("WelcomeActivity uc onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                activity.finish();
                return;
            }
        }
        // An adapter with its own splash takes over fully, including when to call the callback,
        // and the splash flag is then not read.
        if (iFuse instanceof ISplash) {
            ((ISplash) iFuse).initWelcomeActivity(activity, callback);
        } else {
            boolean hasLogo = ParamsUtils.getHasSplashFlag(activity);
            if (hasLogo) {
                // Default splash: opacity rises from 0.3 to 1.0 over 1500 ms, and the game
                // continues through onSuccess only when it ends.
                Animation animation = new AlphaAnimation(0.3F, 1.0F);
                animation.setDuration(1500L);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        callback.onSuccess(null);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // The animation is handed to the callback to apply; onSuccess comes from
                // onAnimationEnd, so it waits until the animation has run.
                callback.setAnimation(animation);
            } else {
                // No splash configured, so the game continues at once with a null result.
                callback.onSuccess(null);
            }
        }
    }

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

    /**
     * Order ids come only from adapters implementing IOrder; otherwise the callback is never
     * invoked.
     */
    public void getOrderId(Activity activity, GameChargeInfo payInfo, IRequestCallback callback) {
        if (iFuse instanceof IOrder) {
            ((IOrder) iFuse).getOrderId(activity, payInfo, callback);
        }
    }

    /**
     * Role create, login and upgrade reports are dropped for adapters without IRole.
     */
    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
        if (iFuse instanceof IRole) {
            ((IRole) iFuse).roleCreate(activity, roleInfo);
        }
    }

    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
        if (iFuse instanceof IRole) {
            ((IRole) iFuse).roleLogin(activity, roleInfo);
        }
    }

    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
        if (iFuse instanceof IRole) {
            ((IRole) iFuse).roleUpgrade(activity, roleInfo);
        }
    }

    public boolean hasExitView(Activity activity) {
        return iFuse.hasExitView(activity);
    }

    public void showExitView(Activity activity) {
        iFuse.showExitView(activity);
    }

    public void onDestroy(Activity activity) {
        iFuse.onDestroy(activity);
    }

    /**
     * Each Activity callback below reaches the adapter only if it implements IActivityCycle.
     */
    public void onStart(Activity activity) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onResume(activity);
        }
    }

    public void onReStart(Activity activity) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onReStart(activity);
        }
    }

    public void onPause(Activity activity) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onStop(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onConfigurationChanged(activity, configuration);
        }
    }

    /**
     * Boxed grant results are turned into an int array by IntegerUtils.integerArray2Int before
     * forwarding, while requestCode stays boxed.
     */
    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {
        if (iFuse instanceof IActivityCycle) {
            ((IActivityCycle) iFuse).onRequestPermissionsResult(activity, requestCode, permissions, IntegerUtils.integerArray2Int(grantResults));
        }
    }

    public String getChannelVersion() {
        return iFuse.getChannelVersion();
    }

    public String getChannelName() {
        return iFuse.getChannelName();
    }

    public Object extendFunctionExecute(Activity activity, String function, String functionParams) {
        return extendFunctionExecute(activity, function, functionParams, null);
    }

    /**
     * Always returns null, so the result of any reflected call is not passed back. Only the
     * Evtelix channel with function "sysInitInfo" does anything: it calls a static
     * sysInitInfo(String) on the adapter's class with functionParams. Any other channel or
     * function name is a no-op.
     */
    public Object extendFunctionExecute(Activity activity, String function, String functionParams, Object obj) {
        if (channelId == PlatCIdMap.Evtelix) {
            if (function.equals("sysInitInfo")){
                PlatformApiHelper.callPlatformApi(iFuse, function,
                        new Class<?>[]{String.class},
                        new Object[]{functionParams});
            }
        }
        return null;
    }

}
