// Stand-in for HMS IAP's OwnedPurchasesResult: purchase data and signatures, paired by index, and
// the token of the next page (null on the last).
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> inAppSignature;
    private final String continuationToken;

    public OwnedPurchasesResult(List<String> data, List<String> signatures, String continuationToken) {
        this.inAppPurchaseDataList = data;
        this.inAppSignature = signatures;
        this.continuationToken = continuationToken;
    }

    public List<String> getInAppPurchaseDataList() { return inAppPurchaseDataList; }
    public List<String> getInAppSignature() { return inAppSignature; }
    public String getContinuationToken() { return continuationToken; }
}
