// Stand-in for HMS Account's HuaweiIdAuthResult: the sign-in screen's answer, carried as JSON in
// the result intent's "HUAWEIID_SIGNIN_RESULT" extra.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;
    private AuthHuaweiId huaweiId;

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONObject s = o.getJSONObject("status");
        status = new Status(s.getInt("statusCode"), s.optString("statusMessage", null), null);
        JSONObject id = o.optJSONObject("huaweiId");
        huaweiId = id == null ? null : AuthHuaweiId.fromJson(id);
        return this;
    }

    public String toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", new JSONObject().put("statusCode", status.getStatusCode())
                .put("statusMessage", status.getStatusMessage()));
        if (huaweiId != null) o.put("huaweiId", huaweiId.toJson());
        return o.toString();
    }

    public HuaweiIdAuthResult set(Status status, AuthHuaweiId huaweiId) {
        this.status = status;
        this.huaweiId = huaweiId;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
