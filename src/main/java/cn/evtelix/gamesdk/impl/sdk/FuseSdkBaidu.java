/*
 * Connects the BaiduAction conversion-tracking SDK to the fuse channel interfaces: it reports
 * registrations, purchases and permission results, and shows no login, payment or exit screen
 * itself. initApplication, called with the Application, requests the OAID and initialises
 * BaiduAction from the BaiduGroup config. The later calls then log events through that same static
 * SDK. init reports success through the ImplCallback at once, and most Activity lifecycle hooks do
 * nothing.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.ConfigUtils;

import com.baidu.mobads.action.BaiduAction;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import org.json.JSONObject;

public class FuseSdkBaidu implements IActivityCycle, IApplication, IFuse {
    private static final String CHANNEL_NAME = "Baidu";
    private static final String CHANNEL_VERSION = "1.8";
    private Activity mActivity;
    private ImplCallback mImplCallback;


    @Override
    public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
        mActivity = activity;
        mImplCallback = implCallback;
        // Reports success with code 0 at once, without calling BaiduAction.
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void login(Activity activity) {
        mActivity = activity;
        // Login only passes privacy status 1 to BaiduAction; nothing is reported back through the
        // callback.
        BaiduAction.setPrivacyStatus(1);
    }

    @Override
    public void reLogin(Activity activity) {

    }

    @Override
    public void registerSuccess(Activity activity) {
        //回传注册用户数据
        if (FuseBackLoginInfo.getInstance().isRegUser == 1) {
            // Only a user whose isRegUser is exactly 1 produces a REGISTER event; any other value
            // logs nothing.
            BaiduAction.logAction("REGISTER");
        }
    }

    @Override
    public void charge(Activity activity, GameChargeInfo payInfo) {
        try {
            JSONObject actionParams = new JSONObject();
            // The amount is sent unchanged, unlike FuseSdkGDT, which divides it by 100 before
            // reporting.
            actionParams.put("purchase_money", payInfo.getAmount());
            BaiduAction.logAction("PURCHASE", actionParams);
        } catch (Exception e) {
            // Any failure building or logging the event is printed and swallowed, so charge does
            // not throw to the caller.
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasExitView(Activity activity) {
        mActivity = activity;
        // Returns false because this channel has no exit screen; showExitView below only stores
        // the Activity.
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
        // Reads the user id from the core BackLoginInfo, not from FuseBackLoginInfo as
        // FuseSdkEvtelix does.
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
        // Permission results are the only Activity event this class forwards to BaiduAction.
        BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void attachBaseContext(Application app, Context context) {


    }

    @Override
    public void initApplication(Application application) {
        try {
            // The OAID is requested before BaiduAction.init; setOaid runs whenever the listener
            // fires.
            getOAID(application);
            String baidu_appId = ConfigUtils.getInstance(application).readProperties("BaiduGroup", "baidu_appId");
            String baidu_appSecret = ConfigUtils.getInstance(application).readProperties("BaiduGroup", "baidu_appSecret");
            BaiduAction.setPrintLog(true);
            // A missing baidu_appId becomes 0; a non-numeric one such as "abc" throws
            // NumberFormatException, caught below, so neither init nor setActivateInterval runs.
            BaiduAction.init(application, TextUtils.isEmpty(baidu_appId) ? 0 : Long.parseLong(baidu_appId), baidu_appSecret);
            BaiduAction.setActivateInterval(application, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 获取OAID并设置给百度
     */
    public void getOAID(Application application) {
        try {
            // Failures here are printed and ignored, so MdidSdkHelper.InitSdk below still runs.
            JLibrary.InitEntry(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MdidSdkHelper.InitSdk(application, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // A null supplier sets no OAID; a non-null one is used even when isSupport is
                // false, passing on whatever getOAID returns.
                if (idSupplier != null) {
                    BaiduAction.setOaid(idSupplier.getOAID());
                }
            }
        });
    }
}
