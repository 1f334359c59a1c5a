package cn.evtelix.gamesdk.impl.common;

import android.app.Activity;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.jarvis.Toast;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.OrderStatusCode;

/**
 * Tells the user what went wrong in a Huawei IAP call. An account that is not signed in is sent to
 * the sign-in screen (its answer arrives in onActivityResult under request code 2001).
 */
public class ExceptionHandle {
    /** Request code of the sign-in screen opened for IAP. */
    public static final int REQ_CODE_LOGIN = 2001;

    /**
     * @return the IAP status code of an IAP error, for the caller to act on; 0 for any other error
     */
    public static int handle(Activity activity, Exception e) {
        if (!(e instanceof IapApiException)) {
            Logger.e("iap error: " + e);
            Toast.toastInfo(activity, "支付异常");
            return 0;
        }
        IapApiException iapException = (IapApiException) e;
        int code = iapException.getStatusCode();
        Logger.e("iap returnCode: " + code);
        switch (code) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                Toast.toastInfo(activity, "订单已取消");
                break;
            case OrderStatusCode.ORDER_STATE_PARAM_ERROR:
                Toast.toastInfo(activity, "订单参数错误");
                break;
            case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                IapRequestHelper.startResolutionForResult(activity, iapException.getStatus(), REQ_CODE_LOGIN);
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                Toast.toastInfo(activity, "已拥有该商品");
                break;
            case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED:
                Toast.toastInfo(activity, "未拥有该商品");
                break;
            case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                Toast.toastInfo(activity, "帐号所在地区不支持支付");
                break;
            default:
                Toast.toastInfo(activity, "订单未知错误");
                break;
        }
        return code;
    }
}
