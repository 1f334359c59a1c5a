/*
 * Checks one cached order's status with the server at minutes 1, 3 and 7 of a fifteen-minute
 * CountDownTimer, and again when the timer ends. Before each check it sets the order's poll count
 * and minute in memory and looks the order up in the local cache, which may skip the request. When
 * the server reports status 2, the caller's callback runs, the timer is cancelled, and the
 * finished and reported state is saved to the cache. The one shared instance keeps only the most
 * recently started timer, and that is the timer pausePolling cancels.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.nat.HostFuse;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PollingUtils {

    private static PollingUtils instance;

    // 单位和间隔均为一分钟，总时长十五分钟
    private int unitOfTime = 60 * 1000;
    private int countDownInterval = 60 * 1000;
    private int totalTime = 15 * 60 * 1000;

    private CountDownTimer mCountDownTimer;

    private PollingUtils() {
    }

    /**
     * Creates the shared instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static PollingUtils getInstance() {
        if (instance == null) {
            synchronized (PollingUtils.class) {
                if (instance == null) {
                    instance = new PollingUtils();
                }
            }
        }
        return instance;
    }

    public void executePolling(final Context context,
                               final CacheOrderInfo orderInfo,
                               ImplCallback implCallback,
                               final CacheOrderInfo.CacheOrderCallback cacheOrderCallback) throws Exception {
        // Both callbacks must be non-null, or this throws before any timer is created or started.
        if (implCallback == null || cacheOrderCallback == null) {
            Logger.e("ImplCallback or CacheOrderCallback is null");
            throw new Exception("ImplCallback or CacheOrderCallback is null");
        }
        // The run time subtracts the minutes already spent: with lastQueryTime 3 it is 15 - 3 = 12
        // minutes. A value of 15 leaves zero, so the timer goes straight to onFinish.
        mCountDownTimer = new CountDownTimer(totalTime - (orderInfo.getLastQueryTime() * unitOfTime), countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division by one minute turns the time left into whole minutes. On a
                // fresh 15-minute timer the first tick has just under 15 minutes left and gives
                // 14, so case 14 runs at once, case 12 about two minutes in and case 8 about six
                // minutes in.
                int minute = (int) (millisUntilFinished / countDownInterval);
                switch (minute) {
                    case 14:
                        MediaLog.d("第 1 分钟轮询,轮询的订单 : " + orderInfo.getOrderId());
                        // These setters change only the object in memory. The database row is
                        // written in checkOrderStatus, and only once the server reports status 2.
                        orderInfo.setQueryCount(1);
                        orderInfo.setLastQueryTime(1);
                        CacheOrderInfo cacheOrderInfo = OrderDbUtils.queryData(context, orderInfo.getOrderId());
                        // queryData returns a row only when its status is 2, and here the request
                        // is skipped only if that row is also marked reported (2).
                        if (cacheOrderInfo != null
                                && cacheOrderInfo.getStatus() == 2
                                && (cacheOrderInfo.getStatus() != 2 || cacheOrderInfo.getIsReported() == 2)) {
                            break;
                        }
                        checkOrderStatus(context, 1, orderInfo, this, cacheOrderCallback);
                        break;
                    case 12:
                        MediaLog.d("第 3 分钟轮询,轮询的订单 : " + orderInfo.getOrderId());
                        orderInfo.setQueryCount(2);
                        orderInfo.setLastQueryTime(3);
                        CacheOrderInfo cacheOrderInfo2 = OrderDbUtils.queryData(context, orderInfo.getOrderId());
                        // Here a cached row with status 2 is enough to skip the request, whatever
                        // its reported flag. The minute-7 check and the final check use the same
                        // test.
                        if (cacheOrderInfo2 != null
                                && cacheOrderInfo2.getStatus() == 2
                                && (cacheOrderInfo2.getStatus() == 2 || cacheOrderInfo2.getIsReported() == 2)) {
                            break;
                        }
                        checkOrderStatus(context, 3, orderInfo, this, cacheOrderCallback);
                        break;
                    case 8:
                        MediaLog.d("第 7 分钟轮询,轮询的订单 : " + orderInfo.getOrderId());
                        orderInfo.setQueryCount(3);
                        orderInfo.setLastQueryTime(7);
                        CacheOrderInfo cacheOrderInfo3 = OrderDbUtils.queryData(context, orderInfo.getOrderId());
                        if (cacheOrderInfo3 != null
                                && cacheOrderInfo3.getStatus() == 2
                                && (cacheOrderInfo3.getStatus() == 2 || cacheOrderInfo3.getIsReported() == 2)) {
                            break;
                        }
                        checkOrderStatus(context, 7, orderInfo, this, cacheOrderCallback);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                MediaLog.d("第 15 分钟轮询,轮询的订单 : " + orderInfo.getOrderId());
                orderInfo.setQueryCount(4);
                orderInfo.setLastQueryTime(15);
                CacheOrderInfo cacheOrderInfo = OrderDbUtils.queryData(context, orderInfo.getOrderId());
                if (cacheOrderInfo != null
                        && cacheOrderInfo.getStatus() == 2
                        && (cacheOrderInfo.getStatus() == 2 || cacheOrderInfo.getIsReported() == 2)) {
                    return;
                }
                checkOrderStatus(context, 15, orderInfo, this, cacheOrderCallback);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * 暂停轮询订单
     */
    public void pausePolling() {
        // Only the timer from the latest executePolling call is cancelled, and the order keeps
        // whatever progress fields were last set.
        if (mCountDownTimer != null) {
            MediaLog.d("暂停轮询订单缓存");
            mCountDownTimer.cancel();
        }
    }

    /**
     * 查询订单状态
     *
     * @param context
     * @param minute
     * @param orderInfo
     * @param countDownTimer
     * @param cacheOrderCallback
     */
    private void checkOrderStatus(final Context context,
                                  int minute,
                                  final CacheOrderInfo orderInfo,
                                  final CountDownTimer countDownTimer,
                                  final CacheOrderInfo.CacheOrderCallback cacheOrderCallback) {
        RequestFuse.fetchOrderStatus(context, orderInfo.getOrderId(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // Only code 0 with non-empty data is read. Any other response makes HostFuse
                // switch to its default host, and so does data that is not JSON.
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject statusJson = new JSONObject(resultInfo.data);
                        // A missing status, or any value other than 2, does nothing, so the timer
                        // runs on to the next poll point.
                        if (JsonUtils.hasJsonKey(statusJson, "status")
                                && statusJson.getInt("status") == 2) {
                            // Status 2 means the order is finished. The callback runs first, then
                            // this order's timer stops, then the status and reported flag are saved.
                            cacheOrderCallback.onOrderFinish(orderInfo);
                            countDownTimer.cancel();
                            orderInfo.setStatus(2);
                            orderInfo.setIsReported(2);
                            // updateData matches by order id, so an order that was never inserted
                            // into the cache is not saved here.
                            OrderDbUtils.updateData(context, orderInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 查询失败时使用默认 host 地址
                        HostFuse.setDefaultHostUrl();
                    }
                } else {
                    // 查询失败时使用默认 host 地址
                    HostFuse.setDefaultHostUrl();
                }
            }
        });
    }
}
