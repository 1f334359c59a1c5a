// Stand-in for HMS IAP's InAppPurchaseData: the purchase JSON the store signs, parsed.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    /** purchaseState of a paid purchase. */
    public static final int PURCHASED = 0;

    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public int getPurchaseState() { return json.optInt("purchaseState", -1); }
    public String getPurchaseToken() { return json.optString("purchaseToken", null); }
    public String getProductId() { return json.optString("productId", null); }
}
