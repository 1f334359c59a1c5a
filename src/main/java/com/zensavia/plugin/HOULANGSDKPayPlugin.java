/*
 * Payment plugin that checks a payment request, adds the channel's JSON data under
 * "channel_json_data" and passes it to the framework under the name "channelPayOrder". A second
 * entry, channelPay, takes a request that carries "order_json_data" and runs the manager's pay
 * through the UI-thread helper. Bad input on either path is reported through payFail with code
 * -107 rather than thrown. isSupportMethod and invokeMethod let the framework find and call public
 * methods by name, so channelPay and payQuery can be reached that way.
 */
package com.zensavia.plugin;

import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.PayParams;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.plugin.impl.IPayPlugin;
import com.zensavia.sdk.utils.SdkHandlerUtils;
import com.zensavia.sdk.utils.SdkLogUtils;

import java.lang.reflect.Method;

public class HOULANGSDKPayPlugin implements IPayPlugin {
    public static final String LOG_TAG = "HOULANGSDKPayPlugin";

    public HOULANGSDKPayPlugin() {
        SdkLogUtils.i(LOG_TAG, "init invoked");
    }

    @Override
    public void pay(final CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "pay invoked");
        // A null argument and a missing "payParams" key both end here. A key that is present but
        // holds null passes this check and is caught by the else branch below.
        if (customData == null || !customData.contains("payParams")) {
            SdkLogUtils.i(LOG_TAG, "pay customData == null");
            ResultListenerHelper.payFail(-107, "参数错误");
            return;
        }
        // 检查是否有api参数，没有则拒绝支付
        final PayParams payParams = (PayParams) customData.get("payParams");
        if (payParams != null) {
            // 把渠道插件所需的数据放入自定义穿透参数
            customData.put("channel_json_data",
                    HOULANGSDKManager.getInstance().getPayChannelJsonData());
            SdkLogUtils.i(LOG_TAG, "pay：" + customData.toJSONString());
            // The same customData object gets the added "channel_json_data" key, so whatever
            // receives it sees that entry beside the original "payParams".
            ZensaVia.getInstance().invokePluginMethod(0, "channelPayOrder", customData);
        } else {
            SdkLogUtils.i(LOG_TAG, "pay payParams == null");
            ResultListenerHelper.payFail(-107, "参数错误");
        }
    }


    /**
     * Only the presence of the "order_json_data" key is checked, not its value. The whole
     * customData, not just that entry, goes to the manager's pay inside the UI-thread runnable.
     */
    public void channelPay(final CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "channelPay invoked");
        if (customData != null && customData.contains("order_json_data")) {
            SdkLogUtils.i(LOG_TAG, "channelPay：" + customData.toJSONString());
            SdkHandlerUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HOULANGSDKManager.getInstance().pay(customData);
                }
            });
        } else {
            SdkLogUtils.i(LOG_TAG, "channelPay order_json_data == null");
            ResultListenerHelper.payFail(-107, "参数错误");
        }
    }

    /**
     * Reached by name through invokeMethod: asks the framework for the state of the order named by
     * "order_id".
     */
    public void payQuery(final CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "payQuery invoked");
        // The id is read with getString, so a number stored under "order_id" arrives as its text,
        // and an absent key passes null.
        HOULANGSDKManager.getInstance().handlePayQuery(customData.getString("order_id"));
    }

    /**
     * Builds a JSON object string holding the app id and site constants. Further keys would be
     * added with more put calls before serializing.
     */
    private String getChannelJsonData() {
        CustomData customData = new CustomData();
        customData.put("appid", HOULANGSDKConstants.HOULANGSDK_APP_ID);
        customData.put("site", HOULANGSDKConstants.HOULANGSDK_SITE);
        // 更多参数都可以put放入
        return customData.toJSONString();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        SdkLogUtils.i(LOG_TAG, "isSupportMethod " + methodName);
        boolean isSupport = false;
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    @Override
    public Object invokeMethod(String methodName, CustomData customData) {
        SdkLogUtils.i(LOG_TAG, "invokeMethod " + methodName);
        Object result = null;
        try {
            Method method = this.getClass().getMethod(methodName, CustomData.class);
            result = method.invoke(this, customData);
        } catch (Exception e) {
            SdkLogUtils.printStackTrace(e);
        }
        return result;
    }
}
