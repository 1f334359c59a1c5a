/*
 * Connects the GDTAction tracking SDK to the fuse channel interfaces. initApplication initialises
 * GDTAction from the GdtGroup config and the value of ParamsUtils.getCid. After that the class
 * logs START_APP on each onResume, REGISTER for new users and PURCHASE on charge. init reports
 * success at once, and the class shows no login, payment or exit screen of its own.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.ConfigUtils;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;

import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseSdkGDT implements IActivityCycle,IApplication,IFuse {
    private static final String CHANNEL_NAME = "GDT";
    private static final String CHANNEL_VERSION = "1.6.10";
    private Activity mActivity;
    private ImplCallback mImplCallback;

    @Override
    public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
        mActivity = activity;
        mImplCallback = implCallback;
        // Reports success with code 0 at once, without calling GDTAction.
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void login(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void reLogin(Activity activity) {

    }

    @Override
    public void registerSuccess(Activity activity) {
        //回传注册用户数据
        if (FuseBackLoginInfo.getInstance().isRegUser == 1) {
            // Only isRegUser equal to 1 logs REGISTER; any other value logs nothing.
            GDTAction.logAction("REGISTER");
        }
    }

    @Override
    public void charge(Activity activity, GameChargeInfo payInfo) {
        try {
            JSONObject configValue = new JSONObject();
            String deviceModel = Build.MODEL;
            // The amount is divided by 100 before reporting; if getAmount returns an integer type,
            // 650 becomes 6 and 99 becomes 0.
            configValue.put("value", payInfo.getAmount()==0?0:payInfo.getAmount()/100);
            // The device model from Build.MODEL is sent under the name key.
            configValue.put("name", deviceModel);
            GDTAction.logAction("PURCHASE", configValue);
        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and no PURCHASE event is logged.
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasExitView(Activity activity) {
        mActivity = activity;
        // Returns false because this channel has no exit screen of its own.
        return false;
    }

    @Override
    public void showExitView(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public String getUserId() {
        return BackLoginInfo.getInstance().userId;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // START_APP is logged on every resume, so each return to the foreground logs it again.
        GDTAction.logAction("START_APP");
    }

    @Override
    public void onReStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration config) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {

    }

    @Override
    public void attachBaseContext(Application app, Context context) {
    }

    @Override
    public void initApplication(Application application) {

        // The values read here go to GDTAction.init without any check.
        String gdt_userId = ConfigUtils.getInstance(application).readProperties("GdtGroup", "gdt_userId");
        String gdt_appSecretKey = ConfigUtils.getInstance(application).readProperties("GdtGroup", "gdt_appSecretKey");

        // The ParamsUtils.getCid value becomes a String through concatenation with an empty
        // string; unlike the Baidu channel, nothing is caught, so an exception from init reaches
        // the caller.
        GDTAction.init(
                application,
                gdt_userId,
                gdt_appSecretKey,
                ParamsUtils.getCid(application)+""
        );

    }

}
