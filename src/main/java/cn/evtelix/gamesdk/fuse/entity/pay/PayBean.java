/*
 * Turns a JSON string of payment parameters into a PayBean. Each of the four keys that is present
 * is copied into its field, and a missing key leaves that field's default.
 */
package cn.evtelix.gamesdk.fuse.entity.pay;

import android.text.TextUtils;

import cn.evtelix.support.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取支付相关参数
 */
public class PayBean {
	public String extChannelResp = null;

	public String channelNotifyUrl = "";

	public String orderId = "";

	public String payInside = "0";

	public static PayBean toBean(String json) {
		PayBean bean = null;
		// Null or empty input returns null, not a bean with default values.
		if (TextUtils.isEmpty(json))
			return bean;
		try {
			JSONObject jsonObject = new JSONObject(json);
			bean = new PayBean();
			if (JsonUtils.hasJsonKey(jsonObject, "ext_channel_resp")) {
				// A non-string value, such as a nested object, is stored as its text.
				bean.extChannelResp = jsonObject.getString("ext_channel_resp");
			}
			if (JsonUtils.hasJsonKey(jsonObject, "channel_notify_url")) {
				bean.channelNotifyUrl = jsonObject
						.getString("channel_notify_url");
			}
			if (JsonUtils.hasJsonKey(jsonObject, "order_id")) {
				bean.orderId = jsonObject.getString("order_id");
			}
			if (JsonUtils.hasJsonKey(jsonObject, "pay_inside")) {
				bean.payInside = jsonObject.getString("pay_inside");
			}
		} catch (JSONException e) {
			// Text that is not valid JSON fails before the bean is created, so null is returned in
			// that case too.
			e.printStackTrace();
		}
		return bean;
	}

	@Override
	public String toString() {
		return "PayBean{" +
				"extChannelResp=" + extChannelResp +
				", channelNotifyUrl='" + channelNotifyUrl + '\'' +
				", orderId='" + orderId + '\'' +
				", payInside='" + payInside + '\'' +
				'}';
	}
}
