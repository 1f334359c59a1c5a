/*
 * Sits in front of a per-channel SDK (PlatCidSdkImpl) and an optional secondary one
 * (PlatFormSdkImpl), forwarding lifecycle, login, role and payment calls to them. The constructor
 * reads channel parameters from the APK into FuseParamMap and picks the two channel ids.
 * initFuseSdk then registers a network receiver, initializes the channel SDKs and queues a handler
 * message that runs host resolution, then the server init request, then either the forced-update
 * download flow or the init notice. A zero-code init result reaches the game only when both
 * initChannelState and initFuseSdkState are true. Payments validate their parameters, create an
 * order, cache it in a local database and poll its status, while a heartbeat worker runs every 60
 * seconds and can force real-name verification or a re-login.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.fuse.entity.init.InitBean;
import cn.evtelix.gamesdk.fuse.entity.pay.PayBean;
import cn.evtelix.gamesdk.fuse.media.CacheOrderInfo;
import cn.evtelix.gamesdk.fuse.media.OrderDbUtils;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.gamesdk.fuse.nat.FuseWebActivity;
import cn.evtelix.gamesdk.fuse.nat.HostFuse;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.fuse.walle.WalleChannelReader;
import cn.evtelix.gamesdk.impl.PlatCidSdkImpl;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;
import cn.evtelix.support.AppUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.SDCardUtils;
import cn.evtelix.support.ScheduledWorker;
import cn.evtelix.support.device.DeviceInfoUtils;
import cn.evtelix.support.download.DownloadJob;
import cn.evtelix.support.download.DownloadJobListener;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.msa.MsaHandler;
import cn.evtelix.support.msa.MsaInitCallback;

import com.bytedance.hume.readapk.HumeSDK;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏SDK聚合实现
 */

public class FuseSdkImpl {

    /**
     * Replaced by the Application in attachBaseContext and initApplication; used for host setup,
     * the init request and the private apk directory.
     */
    private Context mContext;

    //执行不同平台联运SDK逻辑对象
    private PlatCidSdkImpl mPlatCidSdkImpl = null;
    //执行其它联运SDK逻辑对象
    private PlatFormSdkImpl mPlatFormSdkImpl = null;

    /**
     * Most recent activity handed to any entry point; dialogs, order polling and heartbeat
     * requests all use it, so every later call overwrites it.
     */
    private Activity mActivity;

    /**
     * Set only by initFuseSdk; login, reLogin and registerSuccess dereference it when rejecting,
     * so initFuseSdk must run before them.
     */
    private IGameSdkCallback mCallback;
    //执行计划任务实例对象
    private ScheduledWorker mScheduledWorker;

    private ResultInfo mInitResult;

    /**
     * Starts at -1 and is set to 0 when HL_CID is empty; the constructor treats any value of zero
     * or below as a bad configuration and builds no channel SDK.
     */
    private int channelId = -1; //平台渠道ID
    /**
     * Only -1 means no secondary SDK: initChannel stores 0 for an empty HL_FORM_ID, and since the
     * constructor checks formId != -1, a 0 still creates a PlatFormSdkImpl.
     */
    private int formId = -1; //计费渠道
    private int cid = -1;
    private boolean isDownTime = false;
    /**
     * Starts true, so every login is deferred until startFuseInit finds no forced update or the
     * update or storage dialog is closed; only those paths clear it.
     */
    private boolean isHasQiangGeng = true; //是否存在强更处理
    /**
     * Set when login starts the background wait thread and cleared by that thread just before it
     * calls login again, so a second wait thread is never started.
     */
    private boolean isSleepLogin = false; //是否睡眠登录
    /**
     * Set before login branches; in the deferred branch only the wait thread clears it, so further
     * login calls return early while the wait is pending.
     */
    private boolean isExistLoginHandle = false; //已经存在登录等待操作
    private boolean isSubmitData = false; //主要判断是否上报过数据（游戏内上报）
    /**
     * Copied from the init notice; a value of 1 makes login, reLogin and registerSuccess fail
     * through loginOnFinish and keeps the notice dialog open on click.
     */
    private int is_intercept_login = 0; //1 为不允许登录 ,自我拦截 ，其它随意写， init_notice


    /**
     * HostFuse and RequestFuse are set up first, then initChannel must run before channelId is
     * checked, because it is what assigns channelId and formId.
     */
    public FuseSdkImpl(Context context) {
        HostFuse.initHostModel(context);
        RequestFuse.init(context);
        initChannel(context);
        Logger.DEBUG = ParamsUtils.getOWNDebug(context);
        mContext = context;

        // Returning here leaves both channel SDKs null, so initFuseSdk reports -1 and most public
        // methods become no-ops.
        if (this.channelId <= 0) {
            Toast.toastInfo(context, "初始化失败，参数异常请检查");
            return;
        }

        if (this.mPlatCidSdkImpl == null) {
            //渠道实现类SDK
            this.mPlatCidSdkImpl = new PlatCidSdkImpl(context, this.channelId);
        }

        // The secondary SDK is built only for a formId other than -1; for example HL_FORM_ID "5"
        // gives formId 5 and a PlatFormSdkImpl for it.
        if (this.mPlatFormSdkImpl == null) {
            //渠道实现类SDK (其它类型)
            if (this.formId != -1) {
                this.mPlatFormSdkImpl = new PlatFormSdkImpl(context, this.formId);
            }
        }

    }

    /**
     * Three sources are tried in order: the channel map from WalleChannelReader, then the HumeSDK
     * alias, then ParamsUtils. Any exception on the way drops to the ParamsUtils values in the
     * catch block.
     */
    private void initChannel(Context context) {

        try {
            Map<String, String> channelInfo = WalleChannelReader.getChannelInfoMap(context);
            String alias = HumeSDK.getChannel(context);
            if (channelInfo != null) {
                //获取渠道之后put到map集合中去
                FuseParamMap.put("gid", channelInfo.get("HL_GID"));
                FuseParamMap.put("game_site", channelInfo.get("HL_GAME_SITE"));
                FuseParamMap.put("cid", channelInfo.get("HL_CID"));
                FuseParamMap.put("form_id", channelInfo.get("HL_FORM_ID"));
                FuseParamMap.put("aid", channelInfo.get("HL_AID"));
                // An empty HL_CID becomes 0, which the constructor rejects; a non-numeric value
                // throws NumberFormatException, handled by the catch below.
                this.channelId = !TextUtils.isEmpty(channelInfo.get("HL_CID")) ? Integer.parseInt(channelInfo.get("HL_CID")) : 0;
                this.formId = !TextUtils.isEmpty(channelInfo.get("HL_FORM_ID")) ? Integer.parseInt(channelInfo.get("HL_FORM_ID")) : 0;
                Logger.logHandler("初始化渠道参数：\n" + channelInfo.get("HL_GID") + "," + channelInfo.get("HL_GAME_SITE") + ","
                        + channelInfo.get("HL_CID") + ","
                        + channelInfo.get("HL_FORM_ID") + "," + channelInfo.get("HL_AID"));
            } else if (!TextUtils.isEmpty(alias)) {
                // The alias is split on underscores, the first part going to form_id and the
                // second to aid; "12_34" gives form_id "12" and aid "34". An alias with no
                // underscore throws on aliasPro[1] and falls back in the catch.
                String[] aliasPro = alias.split("_");
                FuseParamMap.put("form_id", aliasPro[0]);
                FuseParamMap.put("aid", aliasPro[1]);

                this.channelId = ParamsUtils.getCid(context); //渠道主体标示（主渠道）
                // formId is parsed back from the map entry just stored, so a non-numeric first
                // alias part also ends in the catch fallback.
                this.formId = Integer.parseInt(FuseParamMap.get("form_id"));//渠道扩展标示，主要用于辅助（次渠道）
            } else {
                this.channelId = ParamsUtils.getCid(context);
                this.formId = ParamsUtils.getFromId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.channelId = ParamsUtils.getCid(context);
            this.formId = ParamsUtils.getFromId(context);
        }
    }

    /**
     * Forwarded to each channel SDK that the constructor created; neither exists when the channel
     * id check failed.
     */
    public void attachBaseContext(Application application, Context base) {
        this.mContext = application;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.attachBaseContext(application, base);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.attachBaseContext(application, base);
        }
    }

    public void initApplication(Application application) {
        this.mContext = application;
        if (!application.getPackageName().equals(AppUtils.getProcessName(application))) {
            Logger.i("return initApplication");
        }

        initApp(application);
    }

    /**
     * MSA init runs only on API levels above M, and its outcome is only logged; exceptions are
     * caught so the channel SDKs below are still initialized.
     */
    private void initApp(Application application) {
        try {
            Logger.i("init msa do try ");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                MsaHandler.getInstance().init(application, new MsaInitCallback() {
                    @Override
                    public void success(String msg) {
                        Logger.i("init msa success : " + msg);
                    }

                    @Override
                    public void error(int code, String msg) {
                        Logger.e(" msa error ，code :" + code + ", msg :" + msg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.initApplication(application);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.initApplication(application);
        }
    }

    /**
     * Only the primary channel SDK receives the welcome activity; the secondary one is not told.
     */
    public void initWelcomeActivity(Activity activity, IWelcome callback) {
        this.mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.initWelcomeActivity(activity, callback);
        }
    }

    //用于刷新订单前使用
    private void refreshData() {
        // Runs on mHandler after the background database read; the list is null when that read
        // threw. Each cached order starts its own polling, and a failure for one order is caught
        // so the remaining orders still poll.
        if (cacheOrderInfos != null && cacheOrderInfos.size() > 0) {
            for (int i = 0; i < cacheOrderInfos.size(); i++) {
                try {
                    PollingUtils.getInstance().executePolling(this.mActivity,
                            cacheOrderInfos.get(i), mImplCallback, mCacheOrderCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //重试操作时使用
    private CacheOrderInfo.CacheOrderCallback mCacheOrderCallback = new CacheOrderInfo.CacheOrderCallback() {
        // Called when polling finishes a cached order; rebuilds a GameChargeInfo from the cached
        // order id, amount, price and product name and passes it to PlatFormSdkImpl.charge, doing
        // nothing when there is no secondary SDK.
        @Override
        public void onOrderFinish(CacheOrderInfo orderInfo) {
            GameChargeInfo gameChargeInfo = new GameChargeInfo();
            gameChargeInfo.setOrderId(orderInfo.getOrderId());
            gameChargeInfo.setAmount(orderInfo.getAmount());
            gameChargeInfo.setPrice(orderInfo.getPrice());
            gameChargeInfo.setProductName(orderInfo.getProductName());

            if (mPlatFormSdkImpl != null) {
                mPlatFormSdkImpl.charge(mActivity, gameChargeInfo);
            }
        }
    };

    //初始化聚合时可能刷掉的未完成订单
    private ArrayList<CacheOrderInfo> cacheOrderInfos;

    /**
     * 初始化聚合Sdk
     */
    public void initFuseSdk(final Activity activity, GameInitInfo gameInitInfo, IGameSdkCallback callback) {
        // Activity and callback are stored before anything else so later asynchronous steps and
        // callInitFinish can use them.
        this.mActivity = activity;
        this.mCallback = callback;
        // The order database is created before the background thread below queries it.
        OrderDbUtils.createDb(activity);

        // A null primary SDK means the constructor rejected the channel id, so init fails at once
        // with code -1.
        if (mPlatCidSdkImpl == null) {
            callback.initOnFinish(-1, "初始化失败，参数异常，请检查/assets/evtelix/evtelix_game.properties");
            Toast.toastInfo(activity, "初始化失败，参数异常请检查");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        // Registered on the application context and unregistered in onDestroy; the receiver only
        // acts once an update download job exists.
        this.mActivity.getApplicationContext().registerReceiver(networkChangeReceiver, intentFilter);

        // This callback object is shared with order polling and PayRequestCallback, so it must
        // exist before any order is polled.
        mImplCallback = new ImplCallbackHandler(activity, this, callback);

        // The secondary SDK is initialized before the primary one, and both receive the same
        // callback.
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.init(activity, gameInitInfo, mImplCallback);
        }
        mPlatCidSdkImpl.init(activity, gameInitInfo, mImplCallback);

        // Channel version and name are read after init and stored in FuseParamMap for later
        // requests.
        String ver = mPlatCidSdkImpl.getChannelVersion();
        FuseParamMap.put("channel_version", ver);

        String alias = mPlatCidSdkImpl.getChannelName();
        FuseParamMap.put("channel_alias", alias);

        Logger.i(alias + "|" + ver);

        //重发机制任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: old orders are deleted first so the query only loads
                // recent ones, then refreshData is posted to mHandler so polling starts back on
                // the handler's thread. On an exception the list stays null and refreshData does
                // nothing.
                try {
                    //启动时删除3天之前所有的订单
                    OrderDbUtils.deleteThreeDayData(activity);
                    //读取缓存订单，供轮询使用
                    cacheOrderInfos = OrderDbUtils.queryAllData(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
        }).start();

        // The message is handled by mHandler after this method returns; mHandler uses the
        // no-argument Handler constructor, so it is bound to the looper of the thread that built
        // this object.
        mHandler.sendEmptyMessage(CODE_INIT_FUSE_SDK);
    }

    private void checkDownTime() {

    }

    /**
     * 1.执行渠道域名动态解析地址
     */
    private void startDomainInit() {
        // Success with both sdkUrl and payUrl stores them through Utils.setLocalHost; an error
        // code, empty data, a missing key or bad JSON all fall back to HostFuse.setDefaultHostUrl.
        // In every case startFuseInit runs next, so init continues without resolved hosts.
        RequestFuse.initHost(mContext, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject object = new JSONObject(resultInfo.data);
                        if (JsonUtils.hasJsonKey(object, "sdkUrl") && JsonUtils.hasJsonKey(object, "payUrl")) {
                            String sdkUrl = object.getString("sdkUrl");
                            String payUrl = object.getString("payUrl");

                            Utils.setLocalHost(mActivity, sdkUrl, payUrl);
                        } else {
                            HostFuse.setDefaultHostUrl();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HostFuse.setDefaultHostUrl();
                    }
                } else {
                    HostFuse.setDefaultHostUrl();
                }

                //执行后续流程
                startFuseInit();
            }
        });
    }

    /**
     * 2.执行聚合sdk初始化，该接口很重要
     */
    private void startFuseInit() {
        Logger.d("开始聚合SDK初始化");
        // Extra channel data comes from the primary SDK's "getDataJson" extension; the cast
        // requires that call to return a JSONObject or null.
        JSONObject jsonExtChannel = (JSONObject) mPlatCidSdkImpl.extendFunctionExecute(mActivity, "getDataJson", null);

        RequestFuse.initSdk(mContext, jsonExtChannel, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    // mInitBean is static and public, so this response is visible to every
                    // instance and to login, charge and showInitNotice.
                    mInitBean = InitBean.toInitBean(resultInfo.data);

                    mAppUpdate = initResponse2AppUpdate(mInitBean);

                    //查看是否有强更操作
                    boolean hasQiangGeng = isShowUpdate();
                    // With a forced update the notice is deferred until the update or storage
                    // dialog is closed; without one, isHasQiangGeng is cleared first so a waiting
                    // login can go ahead.
                    if (hasQiangGeng) {
                        Logger.e("执行检查强更配置...需要强更");
                        executeUpdate();
                    } else {
                        isHasQiangGeng = false;
                        //检查是否支持显示聚合公告信息
                        showInitNotice();
                    }
                    // Set only after the update or notice branch has run; showInitNotice sets it
                    // itself before reporting, so its success report is not lost.
                    initFuseSdkState = true;
                } else {
                    initFuseSdkState = false;
                    // A failed init request is reported at once with -1, because callInitFinish
                    // passes any non-zero code straight through.
                    callInitFinish(mCallback, -1, "聚合SDK初始化失败");
                }
            }
        });
    }

    /**
     * Both assigns mAppUpdate and returns it, and is null when the response has no update block or
     * an empty update_id. update_id goes through Integer.parseInt, so a non-numeric id throws
     * inside the request callback; initBean.union must be non-null here.
     */
    private AppUpdate initResponse2AppUpdate(InitBean initBean) {
        if (initBean.union.init_update == null || TextUtils.isEmpty(initBean.union.init_update.update_id)) {
            mAppUpdate = null;
            return null;
        }

        mAppUpdate = new AppUpdate();
        mAppUpdate.update_id = Integer.parseInt(initBean.union.init_update.update_id);
        mAppUpdate.title = initBean.union.init_update.title;
        mAppUpdate.content = initBean.union.init_update.content;
        mAppUpdate.is_update = initBean.union.init_update.is_update;
        mAppUpdate.model = initBean.union.init_update.model;
        mAppUpdate.url = initBean.union.init_update.url;
        Utils.setAppUpdateInfo(mActivity, mAppUpdate);
        return mAppUpdate;
    }

    /**
     * 执行更新任务
     */
    private void executeUpdate() {
        // Required free space is 50 * 1024 * 1024 * 6 = 314,572,800 bytes (300 MiB); it is
        // computed in int and fits before being widened to long.
        long reqSize = 50 * 1024 * 1024 * 6;
        long freeSize = SDCardUtils.getFreeSpace(mActivity, "apks");

        boolean isDiskFull = freeSize < reqSize;
        if (isDiskFull) {
            //提示手机空间不足，无法使用
            phoneStorageDialog = DialogHelper.newPhoneStorageDialog(mActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isHasQiangGeng = false;
                    if (phoneStorageDialog != null && phoneStorageDialog.isShowing()) {
                        phoneStorageDialog.dismiss();
                    }
                    // Closing the storage dialog clears isHasQiangGeng; a forced update (model 1)
                    // finishes the activity and exits the process, while any other model carries
                    // on to the init notice.
                    if (mAppUpdate.model == 1) {
                        mActivity.finish();
                        System.exit(0);
                    } else {
                        showInitNotice();
                    }
                }
            });
            phoneStorageDialog.show();
        } else {
            showConfirmDownDialog();
        }
    }

    /**
     * The download dialog is built on the activity's UI thread, since executeUpdate is called from
     * the init request callback.
     */
    private void showConfirmDownDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDownApkDialog();
            }
        });
    }

    /**
     * Created in showDownApkDialog; NetworkChangeReceiver starts and pauses it, and it stays null
     * when no update dialog has been shown.
     */
    private DownloadJob mDownloadJob;

    private void showDownApkDialog() {
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {
            String apkUrl = mAppUpdate.url;
            // The local name drops ".apk" and appends "_.apk", so a url ending in "/game_v2.apk"
            // saves to "game_v2_.apk".
            String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1).replace(".apk", "") + "_.apk";
            File dir = new File(SDCardUtils.getPrivatePath(mContext, "apks"));
            if (!dir.exists() || dir.isFile()) {
                dir.mkdirs();
            }

            File downFile = new File(dir, fileName);

            Logger.d("apk update url : " + mAppUpdate.url);
            Logger.d("apk down file : " + downFile.getAbsolutePath());
            mDownloadJob = new DownloadJob(mActivity, mAppUpdate.url, downFile, 1);

            mDownloadJob.setType(1);
            mDownloadJob.setName("游戏更新");

            // Download callbacks do not touch dialogs directly except for progress; speed,
            // completion and failure go through mHandler so the seek bar is updated from the
            // handler's thread.
            mDownloadJob.setDownloadJobListener(new DownloadJobListener() {


                @Override
                public void onDownloading(DownloadJob job, long downSpeed) {
                    Message msg = new Message();
                    msg.what = CODE_DOWN_UPDATE_UI;
                    // The speed is boxed as a Long here, and the CODE_DOWN_UPDATE_UI case casts it
                    // back.
                    msg.obj = downSpeed;
                    mHandler.sendMessage(msg);
                    mDownSeekBar.setProgress(job.getProgress());
                    if (job.getProgress() == 100) {
                        Logger.d("down downloading 100% progress");
                    }
                }

                @Override
                public void onDownloadStateChanged(DownloadJob job, int state) {
                    Logger.d("apk onDownloadStateChanged state=" + state);
                    if (state == DownloadJob.STATE_COMPLETED) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_SUCCESS, 0);
                        }
                    } else if (state == DownloadJob.STATE_FAILED) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_FAIL, 0);
                        }
                    }
                }
            });

            // A complete apk already on disk skips the download and opens the install view at 100
            // percent; otherwise the bar waits in view 1 until the start button is pressed.
            if (SDCardUtils.isApkFileExists(downFile)) {
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setProgress(100);
                mDownSeekBar.changeViews(3);
                mDownSeekBar.showInstall(downFile);
                mDownSeekBar.show();
            } else {
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setApkFile(downFile);
                mDownSeekBar.changeViews(1);
                mDownSeekBar.show();
            }
        }
    }

    //当前是否显示运营更新
    private boolean isShowUpdate() {
        // Returns false when there is no update or is_update is not 1. Paragraph tags become font
        // tags, so "<p>Hi</p>" turns into "<font>Hi</font><br>". Model 2 updates ask Utils whether
        // to show this time, and all other models always force the update.
        boolean flag = false;
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {

            if (!TextUtils.isEmpty(mAppUpdate.content)) {
                mAppUpdate.content = mAppUpdate.content.replace("<p", "<font");
                mAppUpdate.content = mAppUpdate.content.replace("</p>", "</font><br>");
            }

            flag = true;

            if (mAppUpdate.model == 2) {
                //可选更新，判断是否是首次更新
                flag = Utils.getUpdateDialogShowTime(mActivity);
            }
        }
        return flag;
    }

    /**
     * The start listener starts the job only once, guarded by isDownJobStart. The close listener
     * clears isHasQiangGeng, releasing any waiting login, then exits for model 1 or shows the init
     * notice otherwise. Both listeners use the mDownSeekBar field, which is assigned after this
     * method returns.
     */
    private DownSeekBar newDownSeekBar(final AppUpdate appUpdate) {
        DownSeekBar downSeekBar = new DownSeekBar(mActivity);
        downSeekBar.setGoToWeb(appUpdate.url);
        downSeekBar.setTitleAndContent(appUpdate.title, appUpdate.content, appUpdate.model);
        downSeekBar.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownJobStart) {
                    Logger.d("已经在下载中");
                } else {
                    mDownSeekBar.changeViews(2);
                    mDownloadJob.start();
                    isDownJobStart = true;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownSeekBar.dismiss();
                isHasQiangGeng = false;
                if (appUpdate.model == 1) {
                    mActivity.finish();
                    System.exit(0);
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInitNotice();
                        }
                    });
                }
            }
        });
        return downSeekBar;
    }

    //更新dialog
    private Dialog phoneStorageDialog = null;
    private Dialog downTimeDialog = null;
    private Dialog initNoticeDialog = null;
    private Dialog payLoadingDialog = null;
    /**
     * Static, so a tips dialog opened by one instance is the same one cleared by its own click
     * listener.
     */
    private static TipsDialog realNameTipsDialog = null;
    private DownSeekBar mDownSeekBar = null;
    /**
     * Handles the init start message and the three download messages, so download progress and
     * results reach the seek bar on this handler's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_INIT_FUSE_SDK:
                    Logger.d("开始执行聚合初始化流程 ...");
                    startDomainInit();
                    break;
                case CODE_DOWN_UPDATE_UI:
                    if (mDownSeekBar != null) {
                        // Cast matches the Long boxed in onDownloading.
                        mDownSeekBar.setSpeed((Long) msg.obj);
                    }
                    break;
                case CODE_DOWN_SUCCESS:
                    if (mDownSeekBar != null) {
                        mDownSeekBar.showInstall(null);
                        mDownSeekBar.changeViews(3);
                    }
                    break;
                case CODE_DOWN_FAIL:
                    // A failure toast appears only when this object started the job, and the flag
                    // is reset so the start button can start it again.
                    if (isDownJobStart) {
                        isDownJobStart = false;
                        Toast.toastInfo(mActivity, "下载失败，请检查存储权限是否为允许");
                    }
                    break;
            }
        }
    };

    private void showInitNotice() {

        // With no notice content, init counts as finished and success is reported straight away.
        if (mInitBean.union == null || mInitBean.union.init_notice == null || TextUtils.isEmpty(mInitBean.union.init_notice.content)) {
            initFuseSdkState = true;
            callInitFinish(mCallback, 0, "聚合SDK初始化成功");
            return;
        }

        //直接执行聚合公告
        try {
            // When the activity is gone, no init result is reported on this path.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            boolean show = true;

            String noticeTitle = mInitBean.union.init_notice.title;
            String noticeContent = mInitBean.union.init_notice.content;
            final String url = mInitBean.union.init_notice.url;

            //判断公告弹窗规则
            int loginShowTime = mInitBean.union.init_notice.show_count;
            // Read before the dialog is built so the click listener and login see the notice's
            // intercept setting.
            is_intercept_login = mInitBean.union.init_notice.is_intercept_login;

            if (loginShowTime == 0) {
                show = Utils.getDialogShowTimeByTypeId(mActivity, "#");
            }

            if (show) {
                initNoticeDialog = DialogHelper.newInitNoticeDialog(mActivity, noticeTitle, noticeContent, url, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A notice url opens in FuseWebActivity on each click. With an intercept
                        // value of 1 the dialog stays up and init never reports success, which
                        // keeps login blocked.
                        if (initNoticeDialog != null) {
                            if (!TextUtils.isEmpty(url)) {
                                FuseWebActivity.start(mActivity, url);
                            }
                            if (is_intercept_login != 1) {
                                initNoticeDialog.dismiss();
                                initFuseSdkState = true;
                                callInitFinish(mCallback, 0, "聚合SDK初始化成功");
                            }
                        }
                    }
                });
                initNoticeDialog.show();
            } else {
                initFuseSdkState = true;
                callInitFinish(mCallback, 0, "聚合SDK初始化成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("聚合公告解析出现异常");
        }
    }

    /**
     * 初始化完成调用
     */
    public void callInitFinish(IGameSdkCallback callback, int code, String result) {
        // Non-zero codes reach the game with their own message. A zero code is dropped unless both
        // flags are true, and then the game receives a fixed message instead of result, so success
        // waits for a later call made after the other flag is set.
        Logger.d("callInitFinish , initChannelState : " + initChannelState + " , initFuseSdkState : " + initFuseSdkState);
        if (code != 0) {
            callback.initOnFinish(code, result);
        } else {
            if (initChannelState && initFuseSdkState) {
                callback.initOnFinish(0, "初始化成功");
            }
        }
    }

    /**
     * 游戏登录实现
     */
    public void login(final Activity activity) {
        // Checks run in order: primary SDK present, both init flags set, no notice intercept, and
        // no pending or waiting login. Only then does the forced-update check decide between
        // deferring and logging in.
        this.mActivity = activity;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }

        if (!initChannelState) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }

        if (!initFuseSdkState) {
            Logger.e("登录失败，聚合SDK未初始化或初始化失败");
            return;
        }

        if (is_intercept_login == 1) {
            Logger.logHandler("初始化公告拦截登录");
            Logger.e("初始化公告拦截登录");
            mCallback.loginOnFinish(-1, "初始化公告拦截登录");
            return;
        }

        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }

        if (isExistLoginHandle) {
            Logger.e("登录接口已经存在队列中操作，请等待...");
            return;
        }

        // Set before the branch so a second call made during a deferred login returns at the check
        // above.
        isExistLoginHandle = true;

        // The game gets -1 at once while a thread checks isHasQiangGeng every 2 seconds; if the
        // update dialog closes after 5 seconds, the check at about 6 seconds exits the loop,
        // resets both flags and calls login again on the UI thread.
        if (isHasQiangGeng) {
            Logger.e("登录调用过快或dialog还未关闭，延迟登录，强更：" + isHasQiangGeng);
            mCallback.loginOnFinish(-1, "初始化接口还在进行中或强更dialog还未关闭，延迟登录");

            if (!isSleepLogin) {
                isSleepLogin = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isHasQiangGeng) {
                            try {
                                Logger.e("公告接口还在执行，延迟2秒后自动登录，强更：" + isHasQiangGeng);
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        isSleepLogin = false;
                        isExistLoginHandle = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.e("公告接口执行完成，发起登录...");
                                login(activity);
                            }
                        });
                    }
                }).start();
            }
        } else {
            isExistLoginHandle = false;
            // Without a stored init response nothing happens, and no callback is made.
            if (mInitBean != null) {

                // For this one channel id, the server's channel block is passed to the primary SDK
                // as a string before it logs in.
                if (channelId == PlatCIdMap.Evtelix) {
                    if (mInitBean.evtelix != null) {
                        mPlatCidSdkImpl.extendFunctionExecute(activity, "sysInitInfo", mInitBean.evtelix.toString());
                    }
                }
                // The secondary SDK logs in before the primary one.
                if (mPlatFormSdkImpl != null) {
                    mPlatFormSdkImpl.login(activity);
                }
                mPlatCidSdkImpl.login(activity);
            }
        }
    }

    /**
     * Does nothing until an init response exists, and also stops on a forced update or a notice
     * intercept. The heartbeat is cancelled before the channel re-login and the local session is
     * cleared.
     */
    public void reLogin(final Activity activity) {
        this.mActivity = activity;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }

        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }

        if (mInitBean != null) {
            if (isHasQiangGeng) {
                Logger.e("强更在进行中...");
                return;
            }

            if (is_intercept_login == 1) {
                Logger.e("初始化公告拦截登录");
                mCallback.loginOnFinish(-1, "初始化公告拦截登录");
                return;
            }

            if (mScheduledWorker != null) {
                mScheduledWorker.cancel();
            }

            mPlatCidSdkImpl.reLogin(activity);

            // Both login singletons are reset, so charge finds no userId and asks for a new login.
            FuseBackLoginInfo.getInstance().reset();
            BackLoginInfo.getInstance().reset();

            // The stored session is kept but saved with an empty token.
            Session session = SessionUtils.getInstance().getLocalLastSession(activity);
            if (session != null) {
                session.setToken("");
                SessionUtils.getInstance().saveSession(activity, session);
            }

            if (EvtelixSdkImpl.session != null) {
                EvtelixSdkImpl.session.reset();
            }

            stopRoleOnlineWorker();
        }
    }

    /**
     * 注册成功上报
     */
    public void registerSuccess(final Activity activity) {
        // The registration is reported to only one SDK: the secondary one when it exists,
        // otherwise the primary one.
        this.mActivity = activity;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }

        if (is_intercept_login == 1) {
            Logger.e("初始化公告拦截登录");
            mCallback.loginOnFinish(-1, "初始化公告拦截登录");
            return;
        }

        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.registerSuccess(activity);
        } else {
            mPlatCidSdkImpl.registerSuccess(activity);
        }
    }

    /**
     * 支付
     */
    public void charge(Activity activity, GameChargeInfo payInfo) {
        // Requires the primary SDK, a network connection and a logged-in userId; each failure
        // stops the payment with a log or a toast.
        if (mPlatCidSdkImpl == null) {
            Logger.e("支付失败，平台SDK未初始化或初始化失败");
            return;
        }

        if (!DeviceInfoUtils.isNetworkConnected(activity)) {
            Toast.toastInfo(activity, "请检查您的网络配置，稍后重试！");
            return;
        }

        String userId = FuseBackLoginInfo.getInstance().userId;

        // userId is empty before login and after reLogin resets FuseBackLoginInfo.
        if (TextUtils.isEmpty(userId)) {
            Toast.toastInfo(activity, "用户信息过期，请重新登录");
            return;
        }
        payInfo.setUserId(userId);

        //执行实名校验后支付
        if (mInitBean.union.init_real_name_switch.pay == 1 && FuseBackLoginInfo.getInstance().hasRealName == 0) {
            showRealNameDialogBeforeCharge(activity, payInfo);
        } else {
            doCharge(activity, payInfo);
        }

    }

    /**
     * The static dialog is built with type 0 only when none is stored, so an instance the
     * heartbeat created may be reused. The callback is replaced on every call so the latest
     * payInfo is the one charged.
     */
    private void showRealNameDialogBeforeCharge(final Activity activity, final GameChargeInfo payInfo) {
        if (realNameDialog == null) {
            realNameDialog = new RealNameDialog(activity, 0);
            realNameDialog.showClose();
            realNameDialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (realNameDialog != null && realNameDialog.isShowing()) {
                        realNameDialog.dismiss();
                    }
                }
            });
        }

        realNameDialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
            @Override
            public void onDismiss(int code, String data) {
                // A code of 0 records the real name in the login singleton so the next charge
                // skips the dialog.
                if (code == 0) {
                    FuseBackLoginInfo.getInstance().hasRealName = 1;
                    doCharge(activity, payInfo);
                }
            }
        });

        if (!realNameDialog.isShowing()) {
            realNameDialog.show();
        }
    }

    /**
     * An empty product description is filled from the product name. Any loading dialog still
     * showing is closed and replaced, and PayRequestCallback closes the new one when the order
     * reply arrives.
     */
    private void doCharge(Activity activity, GameChargeInfo payInfo) {
        if (checkPayParams(activity, payInfo)) {
            if (TextUtils.isEmpty(payInfo.getProductDesc())) {
                payInfo.setProductDesc(payInfo.getProductName());
            }
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                payLoadingDialog.dismiss();
                payLoadingDialog = null;
            }
            payLoadingDialog = DialogHelper.showCircleProgressLoadingDialog(activity,
                    "正在生成订单信息，请稍后...");
            PayRequestCallback payRequestCallback = new PayRequestCallback(payInfo);
            // When channelId equals 100 the order id comes from the primary SDK; every other
            // channel creates the order through RequestFuse.
            if (channelId == 100) {
                mPlatCidSdkImpl.getOrderId(activity, payInfo, payRequestCallback);
            } else {
                RequestFuse.createOrder(activity, payInfo, payRequestCallback);
            }
            payLoadingDialog.show();
        }
    }

    /**
     * 检查参数合法性
     */
    private boolean checkPayParams(Activity activity, GameChargeInfo payInfo) {
        // Stops at the first failing check and logs it. Only negative amounts and rates fail, so 0
        // passes; for example an amount of -1 returns false before any string field is checked.
        boolean isLawful = true;
        if (payInfo.getAmount() < 0) {
            isLawful = false;
            Logger.e("金额不能小于0");
        } else if (payInfo.getRate() < 0) {
            isLawful = false;
            Logger.e("比例不能小于0");
        } else if (TextUtils.isEmpty(payInfo.getServerId())) {
            isLawful = false;
            Logger.e("服务器ID不合法");
        } else if (TextUtils.isEmpty(payInfo.getServerName())) {
            isLawful = false;
            Logger.e("服务器名不合法");
        } else if (TextUtils.isEmpty(payInfo.getRoleId())) {
            isLawful = false;
            Logger.e("角色ID不合法");
        } else if (TextUtils.isEmpty(payInfo.getRoleName())) {
            isLawful = false;
            Logger.e("角色名不合法");
        } else if (TextUtils.isEmpty(payInfo.getRoleLevel())) {
            isLawful = false;
            Logger.e("角色等级不合法");
        } else if (TextUtils.isEmpty(payInfo.getRoleVipLevel())) {
            isLawful = false;
            Logger.e("角色VIP等级不合法");
        } else if (TextUtils.isEmpty(payInfo.getProductId())) {
            isLawful = false;
            Logger.e("商品ID不合法");
        } else if (TextUtils.isEmpty(payInfo.getProductName())) {
            isLawful = false;
            Logger.e("商品名称不合法");
        } else if (TextUtils.isEmpty(payInfo.getCpSign())) {
            isLawful = false;
            Logger.e("订单信息签名不合法");
        }
        return isLawful;
    }

    /**
     * Holds the charge being ordered so the reply can fill in its order id, notify url and
     * payInside before the channel charge.
     */
    class PayRequestCallback implements IRequestCallback {

        GameChargeInfo payInfo;

        public PayRequestCallback(GameChargeInfo payBean) {
            this.payInfo = payBean;
        }

        @Override
        public void onResponse(ResultInfo resultInfo) {
            // The loading dialog is closed whatever the reply is.
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                payLoadingDialog.dismiss();
            }
            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                PayBean payBean = PayBean.toBean(resultInfo.data);
                if (payBean != null) {
                    //1.赋值订单信息
                    payInfo.setOrderId(payBean.orderId);
                    payInfo.setChannelNotifyUrl(payBean.channelNotifyUrl);
                    payInfo.setPayInside(payBean.payInside);

                    //2.查询订单当前状态,若已存在则不增加进数据库
                    CacheOrderInfo cacheOrderInfo = OrderDbUtils.queryData(mActivity, payInfo.getOrderId());
                    // An order found with status 2 is polled but not stored again, a missing order
                    // is stored as new, and one found with any other status is polled as it is.
                    if (cacheOrderInfo != null && cacheOrderInfo.getStatus() == 2) {

                    } else if (cacheOrderInfo == null) {
                        // createTime is a readable timestamp, and the third constructor argument
                        // is the same moment in milliseconds as text.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String createTime = dateformat.format(System.currentTimeMillis());
                        cacheOrderInfo = new CacheOrderInfo(payInfo.getOrderId(),
                                payInfo.getPrice(),
                                System.currentTimeMillis() + "",
                                0, 0, 1, createTime, 0);
                        cacheOrderInfo.setProductName(payInfo.getProductName());
                        cacheOrderInfo.setAmount(payInfo.getAmount());
                        OrderDbUtils.insertData(mActivity, cacheOrderInfo);
                    }

                    //3.执行轮寻查询订单状态操作
                    try {
                        // Polling starts before the channel charge and shares the init callback
                        // and the retry callback.
                        PollingUtils.getInstance().executePolling(mActivity, cacheOrderInfo, mImplCallback, mCacheOrderCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //4.拼接回调参数
                    String realAppId = "";
                    // With a real app id the callback info becomes "appId||orderId", for example
                    // "A1||O9"; otherwise it is just the order id.
                    try {
                        realAppId = ParamsUtils.getRealAppId(mActivity);
                        if (!TextUtils.isEmpty(realAppId)) {
                            payInfo.setSdkCallbackInfo(realAppId + "||" + payInfo.getOrderId());
                        } else {
                            payInfo.setSdkCallbackInfo(payInfo.getOrderId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.d("order >>>> " + payInfo.getSdkCallbackInfo());

                    // The channel charge runs last, with the order id and callback info already
                    // set.
                    if (mPlatCidSdkImpl != null) {
                        mPlatCidSdkImpl.charge(mActivity, payInfo);
                    }
                } else {
                    // An unparseable reply clears the order fields so stale values are not reused.
                    payInfo.setOrderId("");
                    payInfo.setPayInside("");
                    payInfo.setChannelNotifyUrl("");
                    Toast.toastInfo(mActivity, "获取充值信息异常");
                }
            } else {
                // The server message is shown when present, otherwise a generic text with the
                // code.
                if (!TextUtils.isEmpty(resultInfo.msg)) {
                    Toast.toastInfo(mActivity, resultInfo.msg);
                } else {
                    Toast.toastInfo(mActivity, "获取充值信息异常,code is " + resultInfo.code);
                }
            }
        }
    }

    /**
     * 上报角色信息
     */
    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
        // Report types 0, 1 and 2 mark create, login and upgrade; each is sent to the server
        // before the primary SDK is told, and nothing is sent when there is no primary SDK.
        if (mPlatCidSdkImpl != null) {
            roleInfo.setReportType(0);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleCreate(activity, roleInfo);
        }
    }

    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
        if (mPlatCidSdkImpl != null) {
            roleInfo.setReportType(1);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleLogin(activity, roleInfo);
        }
    }

    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
        if (mPlatCidSdkImpl != null) {
            roleInfo.setReportType(2);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleUpgrade(activity, roleInfo);
        }
    }

    /**
     * 游戏内
     *
     * @param activity
     * @param roleInfo
     */
    public void submitRoleData(Activity activity, GameRoleInfo roleInfo) {
        // Sends roleInfo with whatever report type it already carries.
        RequestFuse.submitRoleData(activity, roleInfo);
    }

    /**
     * 启动用户在线统计任务
     */
    public void startRoleOnlineWorker() {
        // One worker is reused and cancelled before rescheduling. The task first runs after 1
        // second and then every 60 seconds, reading the current userId at each tick.
        if (mScheduledWorker == null) {
            mScheduledWorker = new ScheduledWorker(1);
        } else {
            mScheduledWorker.cancel();
        }

        mScheduledWorker.invokeAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.e("**** 用户角色在线统计开始执行 ****");
                ReportHeartBeatResult heartBeatResult = new ReportHeartBeatResult();
                RequestFuse.reportUserHeartBeat(mActivity, 60, FuseBackLoginInfo.getInstance().userId, heartBeatResult);
            }
        }, 1, 60, TimeUnit.SECONDS);

    }

    /**
     * 关闭用户在线统计任务
     */
    public void stopRoleOnlineWorker() {
        // Also called by reLogin; onDestroy cancels the worker directly.
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
    }

    /**
     * 检查当前平台是否有退出view的提示功能
     */
    public boolean hasExitView(Activity activity) {
        // Returns false when there is no primary SDK.
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.hasExitView(activity);
        }
        return false;
    }


    /**
     * 调用退出view
     */
    public void showExitView(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.showExitView(activity);
        }
    }

    /**
     * 提供不同渠道需要的一些生命周期
     */
    public void onStart(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onResume(activity);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onResume(activity);
        }
    }

    public void onReStart(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onReStart(activity);
        }
    }

    public void onPause(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onPause(activity);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStop(activity);
        }
    }

    /**
     * The receiver is unregistered once and then nulled so a second call skips it. Destroy reaches
     * only one SDK: the secondary one when it exists, otherwise the primary one.
     */
    public void onDestroy(Activity activity) {
        if (mActivity != null && networkChangeReceiver != null) {
            mActivity.getApplicationContext().unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }

        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }

        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onDestroy(activity);
        } else if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, Integer requestCode, Integer resultCode, Intent intent) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, Integer requestCode, String[] permissions, Integer[] grantResults) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns an empty string when there is no primary SDK.
     */
    public String getCurrentChannelVersion() {
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.getChannelVersion();
        }

        return "";
    }

    /**
     * Returns whatever the login singleton holds, which reLogin resets.
     */
    public String getCurrentUserId() {
        return FuseBackLoginInfo.getInstance().userId;
    }

    public String getCurrentFuseVersionName() {
        return Version.FUSE_VERSION_NAME;
    }

    public int getCurrentFuseVersionCode() {
        return Version.FUSE_VERSION_CODE;
    }

    /**
     * Set by startFuseInit and showInitNotice; login and callInitFinish require it.
     */
    boolean initFuseSdkState;

    /**
     * Created in initFuseSdk; order polling receives it, so it is null for any polling started
     * before init.
     */
    private ImplCallback mImplCallback;

    //在线状态回调
    class ReportHeartBeatResult implements IRequestCallback {

        /**
         * A missing is_resume keeps the default 1 and nothing is shown. Tips are stored before any
         * dialog so the dialogs can display them; 0 opens real-name verification and 2 opens the
         * re-login prompt.
         */
        @Override
        public void onResponse(ResultInfo resultInfo) {
            if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                try {
                    JSONObject jsonObject = new JSONObject(resultInfo.data);

                    int verifyStatus = 1; //0 弹出实名认证 2 弹出重新登录
                    if (JsonUtils.hasJsonKey(jsonObject, "is_resume")) {
                        verifyStatus = jsonObject.getInt("is_resume");
                    }

                    if (JsonUtils.hasJsonKey(jsonObject, "tips")) {
                        FuseBackLoginInfo.getInstance().antiTips = jsonObject.getString("tips");
                    }

                    if (verifyStatus == 0) {
                        // A new type 1 dialog replaces the static instance unless one is already
                        // showing, and closing it finishes the activity and exits the process.
                        if (realNameDialog == null || !realNameDialog.isShowing()) {
                            realNameDialog = new RealNameDialog(mActivity, 1);
                            realNameDialog.setTipsTop(FuseBackLoginInfo.getInstance().antiTips);
                            realNameDialog.setCloseClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (realNameDialog != null) {
                                        realNameDialog.dismiss();
                                        realNameDialog = null;
                                    }
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0);
                                }
                            });
                            realNameDialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
                                @Override
                                public void onDismiss(int type, String content) {
                                    // A type 1 result with content shows a tips dialog whose
                                    // button also finishes the activity and exits.
                                    if (type == 1 && !TextUtils.isEmpty(content)) {
                                        realNameTipsDialog = DialogHelper.newRealNameTipsDialog(mActivity, content, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (realNameTipsDialog != null) {
                                                    realNameTipsDialog.dismiss();
                                                    realNameTipsDialog = null;
                                                }
                                                if (mActivity != null && !mActivity.isFinishing()) {
                                                    mActivity.finish();
                                                }
                                                System.exit(0);
                                            }
                                        });
                                        realNameTipsDialog.show();
                                    }
                                }
                            });
                            if (!realNameDialog.isShowing()) {
                                realNameDialog.show();
                            }
                        }
                    } else if (verifyStatus == 2 && (reLoginDialog == null || !reLoginDialog.isShowing())) {
                        reLoginDialog = DialogHelper.newReLoginDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reLogin(mActivity);
                                reLoginDialog.dismiss();
                            }
                        });
                        if (!reLoginDialog.isShowing()) {
                            reLoginDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Channel init flag; callInitFinish and login need it true together with initFuseSdkState.
     */
    boolean initChannelState;
    private AppUpdate mAppUpdate;

    /**
     * Static and public, so its value is shared by every instance; login and reLogin treat null as
     * not initialized, while charge requires it to be non-null.
     */
    public static InitBean mInitBean;

    /**
     * Static and shared between the payment check and the heartbeat, so either may reuse or
     * replace a dialog the other built.
     */
    private static RealNameDialog realNameDialog;

    private Dialog reLoginDialog = null;

    /**
     * Message codes handled by mHandler for download completion, speed updates and failure.
     */
    private static final int CODE_DOWN_SUCCESS = 100;
    private static final int CODE_DOWN_UPDATE_UI = 101;
    private static final int CODE_DOWN_FAIL = 102;

    /**
     * Queued by initFuseSdk to start host resolution.
     */
    private static final int CODE_INIT_FUSE_SDK = 200;
    private static final int CODE_EXIT = 911;
    
    /**
     * Keeps the download from starting twice; set by the start button and on reconnect, and
     * cleared on failure or disconnect.
     */
    private boolean isDownJobStart;

    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Acts only once a download job exists. A connection that comes back restarts a stopped job,
     * and a lost one pauses it and shows a message in the seek bar's speed field.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity != null && mDownloadJob != null) {
                if (DeviceInfoUtils.isNetworkConnected(context)) {
                    if (!isDownJobStart) {
                        isDownJobStart = true;
                        mDownloadJob.start();
                    }
                } else {
                    mDownloadJob.pause();
                    isDownJobStart = false;
                    mDownSeekBar.setSpeed("网络已断开，请联网重试");
                }
            }
        }
    }

}
