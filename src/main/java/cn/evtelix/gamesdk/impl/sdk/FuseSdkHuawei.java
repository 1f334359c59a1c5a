/*
 * Connects a game to Huawei Mobile Services for sign-in, player events, the playtime and real-name
 * checks, the floating buoy, app updates and consumable in-app purchases, and reports results
 * through ImplCallback. Login tries a silent sign-in first and falls back to the sign-in screen.
 * Both paths then read the current player and the game player to build one login JSON, send a
 * GAMEBEGIN event and start a 15-minute timer that queries extra player info. A charge checks the
 * pay environment, looks up the product, starts the purchase screen and delivers a verified
 * purchase after the notify server accepts it. State such as playerId, sessionId, gameBeginId,
 * timer and payInfo lives in fields, so login must finish before the player-event calls can send
 * anything.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.nat.VolleyRequest;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IOrder;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.impl.common.CipherUtil;
import cn.evtelix.gamesdk.impl.common.DeliveryUtils;
import cn.evtelix.gamesdk.impl.common.ExceptionHandle;
import cn.evtelix.gamesdk.impl.common.IapApiCallback;
import cn.evtelix.gamesdk.impl.common.IapRequestHelper;
import cn.evtelix.gamesdk.impl.sdk.entity.SignInCenter;
import cn.evtelix.support.jarvis.Toast;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the activity-lifecycle, application, login/channel and order hook for
 * this channel, so its fields carry state between those callbacks.
 */
public class FuseSdkHuawei implements IActivityCycle, IApplication, IFuse, IOrder {
	
	//渠道版本
	private static final String CHANNEL_VERSION = "5.0.3.301";
	//渠道名称
	private static final String CHANNEL_NAME = "huawei";
	
	private static final int CODE_SIGN_IN_RESULT = 1000;//华为登录
	private static final int CODE_ORDER_WITHOUT_SIGN = 2000;//订单未签名
	private static final int CODE_ORDER_PAY_FINISH = 3000;//回调结束
	private static final int CODE_ORDER_NOT_ACCEPT_ACCEPT_AGREEMENT = 4000;//用户未同意条款
	/**
	 * Holds the transactionId from the GAMEBEGIN response and is passed to getPlayerExtraInfo. It
	 * stays null until that response has been parsed.
	 */
	private String sessionId = null;//session id
	private Activity mActivity;
	private GameChargeInfo payInfo;
	private ImplCallback mImplCallback;
	private Handler handler;
	/**
	 * 1000 * 60 * 15 = 900000 ms, used as both the first delay and the period of the extra-info
	 * timer.
	 */
	private static final int HEARTBEAT_TIME = 1000*60*15;//15分钟发一次心跳包
	private static AppUpdateClient updateClient = null;//更新
	

	/**
	 * Set by init(Activity) and used by every IAP helper call. A charge made before init would
	 * pass null here.
	 */
	private IapClient mClient;
	private String playerId;
	private String gameBeginId;//GAMEBEGIN 事件id，GAMEEND 用同一个
	private Timer timer;
	/**
	 * Lets showFloatWindowNewWay run init lazily when onResume comes before the host's init call.
	 */
	private boolean hasInit = false;
	
	/**
	 * 版本更新、游戏防沉迷初始化
	 * @param activity
	 */
	public void init(Activity activity) {
		//游戏防沉迷初始化
		JosAppsClient appsClient = JosApps.getJosAppsClient(activity);
		// Anti-addiction init has to run before the trial-process hook and the player calls below.
		appsClient.init();
		PlayersClient client = Games.getPlayersClient(activity);
		// Registers the dialogs that appear when the trial time ends and when the real-name check
		// returns.
		client.setGameTrialProcess(new MyGameTrialProc(activity));
		mClient = Iap.getIapClient(activity);
		Logger.e("init success");
		// Every call to init also starts an update check, so a lazy init from onResume triggers
		// one too.
		hasInit = true;
		//每次游戏启动，检查更新
		checkUpdate(activity);
	}

	
	/**
	 * 用于初始化
	 */
	@Override
	public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
		mActivity = activity;
		mImplCallback = implCallback;
		init(activity);
		// Reports success with code 0 at once, without waiting for any HMS result.
		implCallback.onInitFinish(0, "初始化成功");
	}
	
	/**
	 * 打开华为登录界面
	 * @param activity
	 */
	private void invokeLoginAction(Activity activity) {
		// Request code 1000 ties this sign-in screen to the CODE_SIGN_IN_RESULT branch in
		// onActivityResult, which passes the result to handleLoginCallback.
		HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams());
		activity.startActivityForResult(service.getSignInIntent(),CODE_SIGN_IN_RESULT);
	}
	
	public HuaweiIdAuthParams getHuaweiIdParams() {
		return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
	}
	
	
	/**
	 * 用于账号登录
	 */
	@Override
	public void login(final Activity activity) {
		mActivity = activity;
		// A silent sign-in needs no UI. On success it goes straight to getCurrentPlayer, the same
		// step the interactive path reaches.
		Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(activity, getHuaweiIdParams()).silentSignIn();
		authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
			@Override
			public void onSuccess(AuthHuaweiId authHuaweiId) {
				Logger.e("signIn success");
				Logger.e("display:" + authHuaweiId.getDisplayName());
				SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
				getCurrentPlayer(activity);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Only an ApiException opens the sign-in screen. Any other failure ends the login
				// with no callback.
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					Logger.e("signIn failed:" + apiException.getStatusCode());
					Logger.e("start getSignInIntent");
					invokeLoginAction(activity);
				}
			}
		});
	}

	@Override
	public void reLogin(Activity activity) {
	}


	@Override
	public void registerSuccess(Activity activity) {

	}

	/**
	 * Parses the JSON that the sign-in screen puts in the result intent. Status 0 goes on to
	 * getCurrentPlayer, and any other status or a parse error reports onLoginFail.
	 */
	private void handleLoginCallback(Activity activity, Intent data) {
		// A null intent only shows a toast and returns, without calling onLoginFail.
		if (data == null) {
			Logger.e("signIn inetnt is null");
			Toast.toastInfo(activity, "授权失败 , msg : signIn intent is null");
			return;
		}

		// A missing or empty extra is reported as failure code -1.
		String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
		if (TextUtils.isEmpty(jsonSignInResult)) {
			Logger.e("SignIn result is empty");
			mImplCallback.onLoginFail(-1, "授权失败");
			return;
		}

		try {
			HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
			// Status code 0 is success. Any other code ends the login as failed.
			if (0 == signInResult.getStatus().getStatusCode()) {
				Logger.e("Sign in success.");
				SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
				getCurrentPlayer(activity);
			} else {
				Logger.e("Sign in failed: " + signInResult.getStatus().getStatusCode());
				mImplCallback.onLoginFail(signInResult.getStatus().getStatusCode(), "授权失败");
			}
		} catch (JSONException e) {
			Logger.e("Failed to convert json from signInResult.");
			mImplCallback.onLoginFail(-1, "授权失败");
		}

	}
	
	/**
	 * 获取当前的玩家信息
	 */
	public void getCurrentPlayer(final Activity activity){
		// Starts the login chain: getGamePlayer adds tokens to the JSON built here and reports
		// onLoginSuccess, and GAMEBEGIN plus the heartbeat timer start alongside it.
		PlayersClientImpl client = (PlayersClientImpl)Games.getPlayersClient(activity);
		Task<Player> task = client.getCurrentPlayer();
		task.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				Map<String,Object> jsonMap = new HashMap<>();
				jsonMap.put("display", player.getDisplayName());
				jsonMap.put("playerId", player.getPlayerId());
				jsonMap.put("playerLevel", player.getLevel());
				jsonMap.put("timestamp", player.getSignTs());
				jsonMap.put("playerSign", player.getPlayerSign());
				JSONObject json = new JSONObject(jsonMap);
				getGamePlayer(activity,json);
				// playerId must be set before gameBegin, which sends nothing while it is empty.
				playerId = player.getPlayerId();
				gameBegin(activity);
				//定时调用GamePlayExtra判断游戏时长
				handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						gamePlayExtra(activity);
					}
				};
				// Cancels any earlier timer so a repeated login keeps one heartbeat rather than
				// piling them up.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// For example, the first tick comes 900000 ms after login and then one comes every
				// 900000 ms until onDestroy cancels the timer.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				},HEARTBEAT_TIME,HEARTBEAT_TIME);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e instanceof ApiException) {
					String result = "rtnCode:" + ((ApiException) e).getStatusCode();
					Logger.e("----getCurrentPlayer----" + result);
				}
			}
		});
	}
	
	/**
	 * 获取游戏玩家信息
	 * @param jsonObject
	 */
	public void getGamePlayer(Activity activity,final JSONObject jsonObject){
		PlayersClient client = Games.getPlayersClient(activity);
		Task<Player> task = client.getGamePlayer();
		task.addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player player) {
				String accessToken = player.getAccessToken();
				String displayName = player.getDisplayName();
				String unionId = player.getUnionId();
				String openId = player.getOpenId();
				String openSign = player.getOpenIdSign();

				try {
					jsonObject.put("accessToken",accessToken);
					jsonObject.put("displayName",displayName);
					jsonObject.put("unionId",unionId);
					jsonObject.put("openId",openId);
					jsonObject.put("openIdSign",openSign);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The JSON object is passed twice, as an object and as its string form. A
				// JSONException on put leaves out the later fields but still reports success.
				mImplCallback.onLoginSuccess(jsonObject,jsonObject.toString(),null);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e instanceof ApiException) {
					String result = "rtnCode:" + ((ApiException) e).getStatusCode();
					Logger.e("----getGamePlayer----" + result);
				}
			}
		});
	}
	
	/**
	 * 游戏开始
	 */
	public void gameBegin(Activity activity){
		// Needs getCurrentPlayer to have set playerId. Otherwise it only logs.
		if(TextUtils.isEmpty(playerId)){
			Logger.e("--------GetCurrentPlayer first.");
		} else {
			// Each call creates a new id and overwrites gameBeginId, so the GAMEEND sent in
			// onDestroy pairs with the latest GAMEBEGIN.
			String id = UUID.randomUUID().toString();
			gameBeginId = id;
			PlayersClient client = Games.getPlayersClient(activity);
			Task<String> task = client.submitPlayerEvent(playerId ,id, "GAMEBEGIN");
			task.addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String jsonRequest) {
					if (jsonRequest == null)
					{
						Logger.e("--------jsonRequest is null");
					} else {
						try {
							JSONObject data = new JSONObject(jsonRequest);
							// If the response has no transactionId, sessionId keeps its old value
							// and the trace log is skipped.
							sessionId = data.getString("transactionId");
						}catch(JSONException e){
							Logger.e("--------parse jsonArray meet json exception");
							return;
						}
						Logger.e("--------submitPlayerEvent traceId: " + jsonRequest);
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if(e instanceof ApiException) {
						String result = "rtnCode:" + ((ApiException) e).getStatusCode();
						Logger.e("----gameBegin----" + result);
					}
				}
			});
		}
	}
	
	/**
	 * 查询玩家附加信息(用于游戏防沉迷)
	 */
	public void gamePlayExtra(final Activity activity){
		// Called by the heartbeat. The result is only logged here, and any limits come from the
		// trial-process hook.
		if(TextUtils.isEmpty(playerId)){
			Logger.e("--------GetCurrentPlayer first.");
		} else {
			PlayersClient client = Games.getPlayersClient(activity);
			// A tick that fires before the GAMEBEGIN response arrives passes a null sessionId.
			Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(sessionId);
			task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
				@Override
				public void onSuccess(PlayerExtraInfo extra) {
					//判断playerExtra是否为空，非空则处理相应的逻辑
					if (null != extra) {
						Logger.e("--------IsRealName: " + extra.getIsRealName()
								+ ", IsAdult: " + extra.getIsAdult()
								+ ", PlayerId: " + extra.getPlayerId()
								+ ", PlayerDuration: " + extra.getPlayerDuration());
					} else {
						Logger.e("--------Player extra info is empty.");
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					if(e instanceof ApiException) {
						String result = "rtnCode:" + ((ApiException) e).getStatusCode();
						Logger.e("-----gamePlayExtra----" + result);
					}
				}
			});
		}
	}
	
	/**
	 * 用于订单id的获取
	 */
	@Override
	public void getOrderId(Activity activity, GameChargeInfo sdkChargeInfo, IRequestCallback requestCallback) {

	}
	
	/**
	 * 用于充值
	 */
	@Override
	public void charge(Activity activity, GameChargeInfo payInfo) {
		// Kept in a field because deliverProduct reads its notify URL, including for purchases
		// found later through queryPurchases.
		this.payInfo = payInfo;
		// Only pay-inside value "1" goes through the HMS IAP flow. Any other value does nothing
		// here.
		if("1".equals(payInfo.getPayInside())){//支付方式1表示走华为支付SDK
			queryIsReady(activity,payInfo);
		}
	}
	
	/**
	 * 判断支付环境是否OK
	 * @param activity
	 * @param payInfo
	 */
	private void queryIsReady(final Activity activity, final GameChargeInfo payInfo){
		// First step of the purchase chain: environment check, then queryProduct, then buy, then
		// the purchase screen, then onActivityResult and deliverProduct.
		IapRequestHelper.isEnvReady(mClient, new IapApiCallback<IsEnvReadyResult>() {
			@Override
			public void onSuccess(IsEnvReadyResult result) {
				// A null result falls back to the core SDK's pay, and any non-null result goes on
				// to the product query. A failure also falls back after ExceptionHandle has
				// processed it.
				if(result == null){
					Logger.e("----------queryIsReady, success");
					EvtelixCoreSdk.getInstance().pay(activity,payInfo);
				} else {
					queryProduct(activity,payInfo);
				}
			}

			@Override
			public void onFail(Exception e) {
				ExceptionHandle.handle(activity, e);
				EvtelixCoreSdk.getInstance().pay(activity,payInfo);
			}
		});
	}
	
	/**
	 * 查询商品信息
	 * @param activity
	 * @param payInfo
	 */
	private void queryProduct(final Activity activity, final GameChargeInfo payInfo){
		IapRequestHelper.obtainProductInfo(mClient, payInfo.getProductId(), IapClient.PriceType.IN_APP_CONSUMABLE, new IapApiCallback<ProductInfoResult> (){
			@Override
			public void onSuccess(ProductInfoResult result) {
				Logger.e("----------obtainProductInfo, success");
				if(result != null){
					List<ProductInfo> productInfoList = result.getProductInfoList();
					// Only the first product returned is bought. An empty or null list ends the
					// flow silently.
					if(productInfoList != null && productInfoList.size() > 0){
						buy(activity,productInfoList.get(0),payInfo);
					}
				}
			}

			@Override
			public void onFail(Exception exception) {
				Logger.e("----------obtainProductInfo: " + exception.getMessage() );
				ExceptionHandle.handle(activity, exception);
			}
		});
	}
	
	/**
	 * 根据商品信息buy商品
	 * @param activity
	 * @param productInfo
	 * @param payInfo
	 */
	private void buy(final Activity activity, ProductInfo productInfo, final GameChargeInfo payInfo){
		// The game order id is passed as the developer payload so the purchase can be matched to
		// this charge.
		IapRequestHelper.createPurchaseIntent(mClient, productInfo.getProductId(), payInfo.getOrderId(), IapClient.PriceType.IN_APP_CONSUMABLE, new IapApiCallback<PurchaseIntentResult>() {
			@Override
			public void onSuccess(PurchaseIntentResult result) {
				if(result == null){
					Logger.e("----------result is null");
				} else {
					Status status = result.getStatus();
					if(status == null){
						Logger.e("----------status is null");
					} else {
						Logger.e("----------status-----" + status);
						// Request code 4002 routes the purchase screen's result to the 4002 branch
						// of onActivityResult.
						IapRequestHelper.startResolutionForResult(activity, status, 4002);
					}
				}
			}

			@Override
			public void onFail(Exception exception) {
				int returnCode = ExceptionHandle.handle(activity, exception);
				if (returnCode != 0) {
					Logger.e("----------createPurchaseIntent, returnCode: " + returnCode);
					switch(returnCode){
						// A consumable that is still owned blocks a new purchase, so the owned
						// purchases are queried to be delivered and consumed.
						case OrderStatusCode.ORDER_PRODUCT_OWNED://该商品已拥有
							queryPurchases(activity, null);
							break;
						default:
							break;
					}
				}
			}
		});
	}
	
	/**
	 * 查询已购买的消耗型商品
	 * @param  token(初次查询无需传入，后续当返回的result的token不为空，即continuationToken非空时，需要根据token继续传入查询)
	 */
	private void queryPurchases(final Activity activity,String token) {
		// A null token requests the first page. Each non-empty continuation token triggers a
		// recursive call for the next page.
		IapRequestHelper.obtainOwnedPurchases(mClient, IapClient.PriceType.IN_APP_CONSUMABLE, token, new IapApiCallback<OwnedPurchasesResult> (){

			@Override
			public void onSuccess(OwnedPurchasesResult result) {
				if(result == null){
					Logger.e("------queryPurchases---- result is null");
				} else {
					Logger.e("------obtainOwnedPurchases, success");
					if (result != null && result.getInAppPurchaseDataList() != null) {
						// 校验签名，确认发货
						List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
						List<String> inAppSignature = result.getInAppSignature();
						// Data and signatures are paired by index, so the two lists are expected
						// to have the same length.
						for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
							String inAppPurchaseDataStr = inAppPurchaseDataList.get(i);
							String inAppPurchaseDataSignature = inAppSignature.get(i);
							deliverProduct(activity, inAppPurchaseDataStr, inAppPurchaseDataSignature);
						}
					}
					if(!TextUtils.isEmpty(result.getContinuationToken())){
						queryPurchases(activity,result.getContinuationToken());
					}
				}
			}

			@Override
			public void onFail(Exception exception) {
				Logger.e("------obtainOwnedPurchases, type=" + 0 + ", " + exception.getMessage());
				ExceptionHandle.handle(activity, exception);
			}
		});
	}
	
	/**
	 * 根据商品id交付商品
	 * @param activity
	 * @param inAppPurchaseDataStr
	 * @param inAppPurchaseDataSignature
	 */
	private void deliverProduct(final Activity activity, final String inAppPurchaseDataStr, final String inAppPurchaseDataSignature) {
		// Delivers only when the signature checks out against the public key, the purchase state
		// is 0 and the notify URL answers with code 0. A purchase is consumed only after delivery
		// or when it was already delivered.
		Logger.e("--------deliverProduct");
		// 支付公钥
		String publicKey = CipherUtil.getPublicKey();
		// 确认签名是否正确，正确后再发放商品。
		if (CipherUtil.doCheck(inAppPurchaseDataStr, inAppPurchaseDataSignature, publicKey)) {
			try {
				final InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseDataStr);
				// Purchases in any state other than 0 are skipped without a message.
				if (inAppPurchaseDataBean.getPurchaseState() == 0) {
					// 通知服务器后发货，并触发商品消耗，以便再次购买。
					Logger.e("--------deliverProduct------" + payInfo.getChannelNotifyUrl());
					// With an empty notify URL nothing is posted, so the purchase stays
					// unconsumed.
					if(!TextUtils.isEmpty(payInfo.getChannelNotifyUrl())){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("inAppPurchaseData", inAppPurchaseDataStr);
							jsonObject.put("inAppDataSignature",inAppPurchaseDataSignature);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.e("--------deliverProduct------" + jsonObject);
						VolleyRequest.post(activity, payInfo.getChannelNotifyUrl(), jsonObject, new cn.evtelix.core.inter.IRequestCallback() {
							@Override
							public void onResponse(ResultInfo resultInfo) {
								// Any non-zero result code leaves the purchase owned. A later
								// queryPurchases then picks it up again.
								if(resultInfo.code == 0){
									String purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
									String productId = inAppPurchaseDataBean.getProductId();
									// Checking the purchase token first keeps a repeated callback
									// or query from delivering twice. It still consumes the
									// purchase so the product can be bought again.
									if (DeliveryUtils.isDelivered(activity, purchaseToken)) {
										android.widget.Toast.makeText(activity, productId + " has been delivered", android.widget.Toast.LENGTH_SHORT).show();
										IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
									} else {
										// A failed local delivery skips consumption, so the
										// purchase stays owned for a retry.
										if (DeliveryUtils.deliverProduct(activity, productId, purchaseToken)) {
											Logger.e("------delivery success");
											android.widget.Toast.makeText(activity, productId + " delivery success", android.widget.Toast.LENGTH_SHORT).show();
											Logger.logHandler("当前数量：\n" + DeliveryUtils.getCountOfGems(activity) );
											// 发货成功后，调用consumeOwnedPurchase使已消耗商品可再次被购买。
											IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
										} else {
											Logger.e("------" + productId + " delivery fail");
											android.widget.Toast.makeText(activity, productId + " delivery fail", android.widget.Toast.LENGTH_SHORT).show();
										}
									}
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				Logger.e("------delivery:" + e.getMessage());
			}
		} else {
			Logger.e("------delivery: 验签失败");
			android.widget.Toast.makeText(activity, "验签失败", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 退出相关（用于第三方渠道做退出提示框）
	 */
	@Override
	public boolean hasExitView(Activity activity) {
		return false;
	}

	@Override
	public void showExitView(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		// Stops the heartbeat before the activity goes away so its ticks stop calling
		// gamePlayExtra.
		if (timer != null) {
			timer.cancel();
		}
		if (gameBeginId == null) {
			return;
		}
		PlayersClient client = Games.getPlayersClient(activity);
		// GAMEEND carries the id its GAMEBEGIN was sent with; without a GAMEBEGIN nothing is sent.
		Task<String> task = client.submitPlayerEvent(playerId, gameBeginId, "GAMEEND");
		task.addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String s) {
				Logger.e("-----submitPlayerEvent traceId: " + s);
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(e instanceof ApiException) {
					String result = "rtnCode:" + ((ApiException) e).getStatusCode();
					Logger.e("-----" + result);
				}
			}
		});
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
		mActivity = activity;
		// Shows the buoy on every resume, and onPause hides it again.
		showFloatWindowNewWay(activity);
	}
	
	/**
	 * 展示浮标
	 */
	private void showFloatWindowNewWay(Activity activity){
		// Runs init when the host has not called it yet, so the buoy, IAP client and trial hook
		// exist by the first resume.
		if(!hasInit){
			init(activity);
		}
		BuoyClient buoyClient = Games.getBuoyClient(activity);
		buoyClient.showFloatWindow();
	}
	
	/**
	 * 隐藏浮标
	 */
	private void hideFloatWindowNewWay(Activity activity){
		BuoyClient buoyClient = Games.getBuoyClient(activity);
		buoyClient.hideFloatWindow();
	}
	
	@Override
	public void onReStart(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		mActivity = activity;
		hideFloatWindowNewWay(activity);
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mActivity = activity;
		Logger.e("-------onActivityResult----"+requestCode);
		// Three request codes are handled: 1000 for sign-in, 4002 for the purchase screen and
		// ExceptionHandle.REQ_CODE_LOGIN. All other codes are ignored.
		switch (requestCode) {
			case CODE_SIGN_IN_RESULT:
				handleLoginCallback(activity,data);
				break;
			case 4002:
				if(data == null) {
					Logger.e("-------data is null");
				} else {
					// A fresh client from the current activity is used only to parse the result
					// intent. It hides the mClient field inside this branch.
					IapClient mClient = Iap.getIapClient(activity);
					PurchaseResultInfo result = mClient.parsePurchaseResultInfoFromIntent(data);
					// Cancel only shows a toast. Failed or already-owned results re-query owned
					// purchases so that nothing paid for is left undelivered, and success delivers
					// the returned data at once.
					switch (result.getReturnCode()) {
						case OrderStatusCode.ORDER_STATE_CANCEL:
							android.widget.Toast.makeText(activity, "用户取消", android.widget.Toast.LENGTH_SHORT).show();
							break;
						case OrderStatusCode.ORDER_STATE_FAILED:
						case OrderStatusCode.ORDER_PRODUCT_OWNED:
							queryPurchases(activity,null);
							break;
						case OrderStatusCode.ORDER_STATE_SUCCESS:
							deliverProduct(activity,result.getInAppPurchaseData(), result.getInAppDataSignature());
							break;
						default:
							break;
					}
				}
				break;
			case ExceptionHandle.REQ_CODE_LOGIN:
				int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
				Logger.e("------onActivityResult, returnCode: " + returnCode);
				// 0 does nothing. 60054 is the code this branch maps to the region-unavailable
				// toast, and any other code is shown as a cancelled login.
				if(returnCode == 0){
				} else if(returnCode == 60054){
					android.widget.Toast.makeText(activity, "This is unavailable in your country/region.", android.widget.Toast.LENGTH_LONG).show();
				} else {
					android.widget.Toast.makeText(activity, "User cancel login.", android.widget.Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		
	}

	/************************* IApplication ********************************************/
	

	@Override
	public void attachBaseContext(Application application, Context base) {
		// Overlays the AGConnect config with agconnect-services.json from assets before the
		// application starts. A failed open is printed and returns null.
		AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(base);
		config.overlayWith(new LazyInputStream(base) {
			@Override
			public InputStream get(Context context) {
				try {
					return context.getAssets().open("agconnect-services.json");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	@Override
	public void initApplication(Application application) {
		// Hands the Application to HMS. The host is expected to call this at application startup,
		// before any activity-level call.
		HuaweiMobileServicesUtil.setApplication(application);
	}


	/**
	 * 检查更新;
	 */
	public void checkUpdate(Activity activity) {
		// The result comes back asynchronously to UpdateCallBack, which shows the update dialog
		// when the intent carries upgrade info.
		AppUpdateClient updateClient = JosApps.getAppUpdateClient(activity);
		UpdateCallBack updateCallBack = new UpdateCallBack(activity);
		updateClient.checkAppUpdate(activity, updateCallBack);
	}

    /**
     * Receives the trial-timeout and real-name results for the anti-addiction flow. It keeps at
     * most one dialog, and each dialog cannot be cancelled.
     */
    private class MyGameTrialProc implements GameTrialProcess {
        private static final String TAG = "MyGameTrialProc";
        private AlertDialog dialog;
        private Activity activity;

        public MyGameTrialProc(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onTrialTimeout() {
            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses the previous dialog before building a new one, so results that
                        // follow each other do not stack dialogs.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = new AlertDialog.Builder(activity)
                                .setMessage("试玩时间结束")
                                .setCancelable(false)
                                .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onCheckRealNameResult(boolean hasRealName) {
            // Both branches show a dialog whose button calls login again, so the player signs in
            // after the check.
            if (hasRealName) {
                onRealName();
            } else {
                onNoRealName();
            }
        }

        private void onRealName() {
            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = new AlertDialog.Builder(activity)
                                .setMessage("继续游戏")
                                .setCancelable(false)
                                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        login(activity);
                                    }
                                }).create();
                        dialog.show();
                    }
                });
            }
        }

        private void onNoRealName() {
            Log.i(TAG, "not real name");
            if(activity != null && !activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = new AlertDialog.Builder(activity)
                                .setMessage("未实名，请实名再继续游戏")
                                .setCancelable(false)
                                .setPositiveButton("去实名", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        login(activity);
                                    }
                                }).create();
                        dialog.show();
                    }
                });
            }
        }

    }

	/**
	 * Static, so it holds only the activity it was given and no reference to the outer instance.
	 */
	private static class UpdateCallBack implements CheckUpdateCallBack {

		private Activity apiActivity;

		private UpdateCallBack(Activity activity) {
			this.apiActivity = activity;
		}

		@Override
		public void onUpdateInfo(Intent intent) {
			if (intent != null) {
				// Only an ApkUpgradeInfo extra opens the update dialog. Any other value is logged
				// as a failed check, and a null intent is ignored.
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				if (info instanceof ApkUpgradeInfo) {
					Logger.e("----------check update success");
					AppUpdateClient updateClient = JosApps.getAppUpdateClient(apiActivity);
					updateClient.showUpdateDialog(apiActivity, (ApkUpgradeInfo)info,false);
				} else {
					Logger.e("----------check update failed");
				}
			}
		}

		@Override
		public void onMarketInstallInfo(Intent intent) {
			// This and the two store-error callbacks below only log. None of them retries or
			// reports to the host.
			Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
			Logger.e("check update failed");
		}

		@Override
		public void onMarketStoreError(int responseCode) {
			Logger.e("check update failed");
		}

		@Override
		public void onUpdateStoreError(int responseCode) {
			Logger.e("check update failed");
		}
	}
}
