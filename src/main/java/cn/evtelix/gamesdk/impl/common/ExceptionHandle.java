package cn.evtelix.gamesdk.impl.common;

import android.app.Activity;
import android.widget.Toast;

import cn.evtelix.gamesdk.base.utils.Logger;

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
            toast(activity, "external error");
            return 0;
        }
        IapApiException iapException = (IapApiException) e;
        int code = iapException.getStatusCode();
        Logger.e("iap returnCode: " + code);
        switch (code) {
            case OrderStatusCode.ORDER_STATE_CANCEL:
                toast(activity, "Order has been canceled!");
                break;
            case OrderStatusCode.ORDER_STATE_PARAM_ERROR:
                toast(activity, "Order state param error!");
                break;
            case OrderStatusCode.ORDER_HWID_NOT_LOGIN:
                IapRequestHelper.startResolutionForResult(activity, iapException.getStatus(), REQ_CODE_LOGIN);
                break;
            case OrderStatusCode.ORDER_PRODUCT_OWNED:
                toast(activity, "Product already owned error!");
                break;
            case OrderStatusCode.ORDER_PRODUCT_NOT_OWNED:
                toast(activity, "Product not owned error!");
                break;
            case OrderStatusCode.ORDER_ACCOUNT_AREA_NOT_SUPPORTED:
                toast(activity, "Order account area not supported error!");
                break;
            default:
                toast(activity, "Order unknown error!");
                break;
        }
        return code;
    }

    private static void toast(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
