// Stand-in for HMS Account's AuthHuaweiId: the signed-in Huawei account as the app sees it.
package com.huawei.hms.support.hwid.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only four account fields are kept, while the SDK's AuthHuaweiId also carries others, such as the
 * email, avatar and authorization code.
 */
public class AuthHuaweiId {
    private final String displayName;
    private final String openId;
    private final String unionId;
    private final String accessToken;

    public AuthHuaweiId(String displayName, String openId, String unionId, String accessToken) {
        this.displayName = displayName;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("displayName", displayName).put("openId", openId)
                .put("unionId", unionId).put("accessToken", accessToken);
    }

    public static AuthHuaweiId fromJson(JSONObject json) {
        return new AuthHuaweiId(json.optString("displayName", null), json.optString("openId", null),
                json.optString("unionId", null), json.optString("accessToken", null));
    }
}
