// Stand-in for HMS IAP's IapClientHelper: reads the return code a resolution screen handed back.
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent intent) {
        if (intent == null) return OrderStatusCode.ORDER_STATE_FAILED;
        return intent.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED);
    }
}
