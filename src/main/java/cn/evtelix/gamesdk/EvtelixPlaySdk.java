/*
 * Gives the game one entry point that forwards Application, Activity, account, payment and role
 * calls by method name to FuseManager, which invokes them on an implementation loaded by
 * reflection. The implementation is created on first use by attachBaseContext, initApplication or
 * init. The Application hooks act only in the main process, found by matching the running process
 * name to the package name. init runs a one-time permission check before initFuseSdk, which itself
 * runs at most once. login, reLogin and pay keep timestamps that reject calls made within 1.5
 * seconds.
 */
package cn.evtelix.gamesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.evtelix.gamesdk.base.entity.FuseFunctionName;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.PermissionUtil;
import cn.evtelix.gamesdk.base.utils.TagUtils;
import cn.evtelix.support.permission.PermissionUtils;

import java.util.Iterator;
import java.util.List;

/***
 * EvtelixPlaySdk -> 聚合的接口 供给 用户进行直接 的调用。
 *
 *
 */
public class EvtelixPlaySdk {
	//
	private static final int CLICK_INTERVAL = 1500;
	//
	private static volatile EvtelixPlaySdk mInstance = null;
	/**
	 * Overwritten by getFuseManager and by init, where the application context is stored rather
	 * than the Activity.
	 */
	private Context mContext;//上下文
	private Activity mActivity;
	private boolean isDestroy;

	private IGameSdkCallback mGameCallback;
	private GameInitInfo mInitInfo;
	/**
	 * Guards initFuseSdk; once set it stays true for the life of this singleton.
	 */
	private boolean isDoFuseInit;
	private int channelId;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first calls
	 * getInstance, so that thread must have one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isDestroy) {
				return;
			}
		}
	};
	
	/**
	 * Same object that FuseManager caches statically; login and initWelcomeActivity check it to
	 * tell whether an implementation was created.
	 */
	private  Object mFuseManager = null;//聚合单例的管理对象
	private static final int CODE_DO_FUSE_INIT = 100;//执行聚合初始化
	private static final int CODE_3K_LOAD_OK = 200;//3K加载
	private static final int CODE_3K_LOAD_ERR = 201;
	private static final int CODE_PLUGIN_UPDATE = 202;
	/**
	 * Millisecond timestamps of the last accepted login, reLogin and pay calls; starting at 0 lets
	 * the first call of each pass the interval checks.
	 */
	private long clickLoginTime = 0L;
	private long clickReLoginTime = 0L;
	private long clickPayTime = 0L;

	
	private EvtelixPlaySdk(){ }

	//单例创建 聚合 SDK 的管理对象
	public static EvtelixPlaySdk getInstance()
	{
		// Double-checked locking: the volatile field makes the finished instance visible to other
		// threads, and the second check inside the lock stops two racing threads from each
		// creating one.
		if (mInstance == null) {
			synchronized (EvtelixPlaySdk.class) {
				if (mInstance == null) {
					mInstance = new EvtelixPlaySdk();
				}
			}
		}
		return mInstance;
	}

	/*************************** FuseSdk 接口**************************************/

	private Object getFuseManager(Context context) {
		// Every call overwrites mContext, even when the manager already exists.
		mContext = context;
		//判断 聚合 SDK 是否已经创建
		if (mFuseManager == null) {
			mFuseManager = FuseManager.initFuseManager(context);//创建聚合 的  管理对象,里面实例化了 聚合的 FuseSdkImpl 对象
		}
		return mFuseManager;
	}

	/**
	 * Cached across attachBaseContext and initApplication, so the process lookup runs only while
	 * the name is still empty.
	 */
	String processName = null;

	private String getProcessName(Context context) {
		// This local shadows the processName field; only the callers store the result.
		String processName = null;
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// getRunningAppProcesses can return null, in which case null is returned and callers treat
		// the process as not the main one.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return processName;
		}
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator.next();
			// Picks the entry whose pid is this process and whose name is non-empty; if no entry
			// matches, null is returned.
			if (info.pid == android.os.Process.myPid() && !TextUtils.isEmpty(info.processName)) {
				processName = info.processName;
				return processName;
			}
		}
		return processName;
	}

	/**
	 * 游戏 Application 的 attachBaseContext 方法中调用
	 * @param application
	 * @param context
	 */
	public void attachBaseContext(Application application, Context context) {
		if (TextUtils.isEmpty(processName)) {
			processName = getProcessName(context);
		}
		// A secondary process, for example one named pkg:remote when the package is pkg, stops
		// here, so the implementation is loaded and called only in the main process.
		if (TextUtils.isEmpty(processName) ||
				!processName.equals(context.getPackageName())) {
			return;
		}
		Logger.i("EvtelixPlaySDK attachApplication ...");
		if (mFuseManager == null){
			mFuseManager = getFuseManager(context);//进行 聚合包 中 管理对象的 实例化
		}
		// The parameter types must match the implementation's declared signature exactly, because
		// FuseManager finds the method with getMethod.
		FuseManager.call(FuseFunctionName.attachBaseContext, new Class<?>[]{Application.class, Context.class}, new Object[]{application, context});
	}

	/**
	 * 游戏 Application 的 onCreate 方法中调用
	 * @param application
	 */
	public void initApplication(Application application){
		if (TextUtils.isEmpty(processName)) {
			processName = getProcessName(application);
		}
		// On Android P and later each process using WebView needs its own data directory, so
		// processes other than the main one get their process name as a suffix; this has to happen
		// before any WebView is used in that process, and the catch keeps a failure from stopping
		// startup.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			//Android P 开启多进程webView 时，设置不同的web 目录
			try {
				if(!application.getPackageName().equals(processName)) {
					Logger.d("Android P 设置webView不同的目录");
					WebView.setDataDirectorySuffix(processName);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// The WebView step above applies to every process, but everything from here on runs only
		// in the main process.
		if (TextUtils.isEmpty(processName) ||
				!processName.equals(application.getPackageName())) {
			return;
		}
		Logger.i("EvtelixPlaySDK initApplication ...");
		if (mFuseManager == null) {
			mFuseManager = getFuseManager(application);//进行 聚合包 中 管理对象的 实例化
		}
		FuseManager.call(FuseFunctionName.initApplication, new Class<?>[]{Application.class}, new Object[]{application});
	}

	/**
	 * 进入闪屏，在闪屏页中调用
	 * WelcomeActivity
	 * @param activity
	 * @param call
	 */
	public void initWelcomeActivity(Activity activity, IWelcome call){
		Logger.i("EvtelixPlaySDK initWelcomeActivity ...");
		// Does nothing until an implementation exists, so attachBaseContext, initApplication or
		// init must already have run in this process.
		if(mFuseManager != null){
			FuseManager.call(FuseFunctionName.initWelcomeActivity, new Class<?>[]{Activity.class, IWelcome.class}, new Object[]{activity, call});
		}
	}

	/**
	 * 聚合的初始化接口，先检测权限，再进行聚合接口初始化
	 * @param activity
	 * @param initInfo
	 * @param callback
	 */
	public void init(Activity activity, GameInitInfo initInfo, IGameSdkCallback callback) {
		Logger.i("EvtelixPlaySDK init ...");
		mContext = activity.getApplicationContext();
		if (mFuseManager == null){
			mFuseManager = getFuseManager(activity);
		}
		//初始化之前，先检测权限
		//如果未设置 检测标识，就进行动态权限的检测
		/*
		 * targetSdkVersion < 23 或者 Android 6.0 以下的 都默认有权限
		 * targetSdkVersion >= 23
		 * */
		if(!TagUtils.hasCheckPermission){
			// The shared flag is set before the request, so only the first init in the process can
			// prompt for permissions; later calls, devices below Android M and apps targeting
			// below M go straight to initFuseSdk.
			TagUtils.hasCheckPermission = true;
			if(activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M){//大于等于6.0权限
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//大于等于6.0权限
					Logger.d("EvtelixPlaySDK权限申请");
					PermissionUtil.checkPermission(activity, PermissionUtil.getDangerousPermissions(), new IPermissionCallback() {//检测权限
						@Override
						public void checkPermissionResult(String[] allPermissionArray, String[] noPermissionArray) {
							// initFuseSdk runs whatever was granted; both result arrays are
							// ignored.
							initFuseSdk(activity, initInfo, callback);
						}
					});
				}else{
					initFuseSdk(activity, initInfo, callback);
				}
			}else{
				initFuseSdk(activity, initInfo, callback);
			}
		}else{
			initFuseSdk(activity, initInfo, callback);
		}
	}

	/**
	 * 执行聚合的 初始化
	 * 只允许执行一次
	 * @param activity
	 * @param initInfo
	 * @param callback
	 */
	private void initFuseSdk(Activity activity, GameInitInfo initInfo, IGameSdkCallback callback){
		// The flag is set before the reflective call, so a failing call is not retried by a later
		// init.
		if (isDoFuseInit) {
			Logger.e("EvtelixPlaySDK initFuseSdk 已经执行，拦截此次调用");
			return;
		}
		Logger.i("EvtelixPlaySDK initFuseSdk ...");
		isDoFuseInit = true;
		FuseManager.call(FuseFunctionName.initFuseSdk, new Class<?>[]{Activity.class, GameInitInfo.class, IGameSdkCallback.class},
				new Object[]{activity, initInfo, callback});
	}



	/**
	 * 登录接口
	 */
	public void login(Activity activity) {
		// login logs and returns when no implementation was created; most other forwarding methods
		// call FuseManager regardless.
		if(mFuseManager == null){
			Logger.e("login error ... FuseManager is null");
			return;
		}
		// Stamped before the call, so reLogin is blocked for 1.5 seconds afterwards: a login at
		// 10000 ms and a reLogin at 11000 ms give 1000 < 1500, and the reLogin is rejected.
		clickLoginTime = System.currentTimeMillis();
		Logger.i("EvtelixPlaySDK login ...");
		Logger.i("当前聚合版本：" + getCurrentFuseVersionName());
		Logger.i("当前SDK版本：" + getCurrentChannelVersion());
		FuseManager.call(FuseFunctionName.login, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 切换账号
	 */
	public void reLogin(Activity activity) {

		if (System.currentTimeMillis() - clickLoginTime < CLICK_INTERVAL) {
			//防止太频繁调用了登录接口，登录1.5秒内不能调用reLogin
			Logger.e("调用登录接口后，调用切换账号接口间隔太短");
			return;
		}
		// A separate timestamp throttles repeated reLogin calls; a rejected call does not update
		// it, so the window counts from the last accepted call.
		if (System.currentTimeMillis() - clickReLoginTime < CLICK_INTERVAL) {
			//防止 切换账号 接口，太频繁调用
			Logger.e("调用切换账号接口太频繁");
			return;
		}
		clickReLoginTime = System.currentTimeMillis();
		Logger.i("EvtelixPlaySDK reLogin ...");
		// Uses callback rather than call, but the returned value is discarded.
		FuseManager.callback(FuseFunctionName.reLogin, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 充值接口
	 *
	 * @param gameChargeInfo
	 */
	public void pay(Activity activity, GameChargeInfo gameChargeInfo) {
		// The first pay always passes because clickPayTime starts at 0; any later call within 1500
		// ms of the last accepted one is dropped without telling the game.
		if ((System.currentTimeMillis() - clickPayTime) < CLICK_INTERVAL) {
			Logger.e("调用充值接口太频繁");
			return;
		}
		clickPayTime = System.currentTimeMillis();
		Logger.i("EvtelixPlaySDK pay ...");
		FuseManager.callback(FuseFunctionName.charge, new Class<?>[]{Activity.class, GameChargeInfo.class}, new Object[]{activity, gameChargeInfo });
	}

	/**
	 * 角色创建
	 */
	public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {
		Logger.i("EvtelixPlaySDK roleCreate ...");
		FuseManager.call(FuseFunctionName.roleCreate, new Class<?>[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
	}

	/**
	 * 角色登陆，如果游戏登陆后，玩家选择角色进入游戏调用此接口，如果没有选择角色直接进入游戏，在进入游戏之后调用
	 */
	public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {
		Logger.i("EvtelixPlaySDK roleLogin ...");
		FuseManager.call(FuseFunctionName.roleLogin, new Class<?>[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
	}

	/**
	 * 角色升级
	 */
	public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {
		Logger.i("EvtelixPlaySDK roleUpgrade ...");
		FuseManager.call(FuseFunctionName.roleUpgrade, new Class<?>[]{Activity.class, GameRoleInfo.class}, new Object[]{activity, gameRoleInfo});
	}

	/**
	 * 是否包含退出界面
	 */
	public boolean hasExitView(Activity activity) {
		// callback returns null when the lookup or the invocation fails, and Boolean.TRUE.equals
		// turns that null into false.
		return Boolean.TRUE.equals(FuseManager.callback(FuseFunctionName.hasExitView, new Class<?>[]{Activity.class}, new Object[]{activity}));
	}

	/**
	 * 显示退出界面
	 */
	public void showExitView(Activity activity) {
		FuseManager.call(FuseFunctionName.showExitView, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onStart(Activity activity) {
		FuseManager.call(FuseFunctionName.onStart, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onResume(Activity activity) {
		FuseManager.call(FuseFunctionName.onResume, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onReStart(Activity activity) {
		FuseManager.call(FuseFunctionName.onRestart, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onPause(Activity activity) {
		FuseManager.call(FuseFunctionName.onPause, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onStop(Activity activity) {
		FuseManager.call(FuseFunctionName.onStop, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onDestroy(Activity activity) {
		FuseManager.call(FuseFunctionName.onDestroy, new Class<?>[]{Activity.class}, new Object[]{activity});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		// getMethod matches declared types exactly, so the implementation must declare boxed
		// Integer parameters here; the int arguments are autoboxed into the Object array.
		FuseManager.call(FuseFunctionName.onActivityResult, new Class<?>[]{Activity.class, Integer.class, Integer.class, Intent.class}, new Object[]{activity, requestCode, resultCode, intent});
	}

	/**
	 * 生命周期函数，此处什么也不用写, 直接调用此函数
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		FuseManager.call(FuseFunctionName.onNewIntent, new Class<?>[]{Activity.class, Intent.class}, new Object[]{activity, intent});
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		FuseManager.call(FuseFunctionName.onConfigurationChanged, new Class<?>[]{Activity.class, Configuration.class}, new Object[]{activity, newConfig});
	}

	/**
	 * 权限申请
	 * onRequestPermissionsResult
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		// The int array is copied into an Integer array to match the Integer[] type given to
		// getMethod; an empty grantResults gives an empty array.
		Integer[] results = new Integer[grantResults.length];
		for (int i = 0; i < grantResults.length; i++) {
			results[i] = grantResults[i];
		}
		FuseManager.call(FuseFunctionName.onRequestPermissionsResult, new Class<?>[]{Activity.class, Integer.class, String[].class, Integer[].class}, new Object[]{activity, requestCode, permissions, results});
	}

	//获取渠道用户id
	public String getCurrentUserId()
	{
		// Null paramTypes and params select and invoke a no-argument method; the result is null if
		// the call fails.
		return (String) FuseManager.callback(FuseFunctionName.getCurrentUserId, null, null);
	}

	//获取当前聚合版本名称
	private String getCurrentFuseVersionName(){
		return (String) FuseManager.callback(FuseFunctionName.getCurrentFuseVersionName, null, null);
	}

	//获取当前聚合版本号
	private int getCurrentFuseVersionCode(){
		return (Integer) FuseManager.callback(FuseFunctionName.getCurrentFuseVersionCode, null, null);
	}
	//获取当前渠道SDK版本
	private String getCurrentChannelVersion(){
		return (String) FuseManager.callback(FuseFunctionName.getCurrentChannelVersion, null, null);
	}

	/**
	 * 权限申请
	 * @param activity
	 * @param permissions 权限列表
	 * @param permissionCallBack 回调处理
	 * @param isSelfCall 主动调用，不用解析聚合公共权限
	 */
	public void checkPermission(Activity activity, String[] permissions, IPermissionCallback permissionCallBack, boolean isSelfCall) {

		// Returns without invoking the callback if any argument is null.
		if(activity == null || permissions == null || permissionCallBack == null)
			return;
		// Unless isSelfCall, the caller's list is replaced by the one resolved from the activity,
		// and an empty result reports at once with two null arrays.
		if(!isSelfCall){//不是主动检测
			//先解析 聚合+公共包 权限列表
			permissions = PermissionUtils.getFuseSdkDangerousPermissions(activity);
			if(permissions == null || permissions.length == 0){
				Logger.i("过来SDK公共权限后，没有需要申请的危险权限");
				permissionCallBack.checkPermissionResult(null, null);
				return;
			}
		}
		Logger.i("EvtelixPlaySDK checkPermission begin ...");
		PermissionUtil.checkPermission(activity, permissions, permissionCallBack);
	}


	//设置日志处理,方便展示到页面
	public void logHandler(Handler logHandler) {
		// Stored in a static Logger field, so it applies to all later logging until it is
		// replaced.
		Logger.handler = logHandler;
	}

}
