// Stand-in for HMS IAP's OwnedPurchasesReq: owned purchases of one price type (the stand-in
// store answers in one page, so the continuation token is not kept).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() { return priceType; }
    public void setPriceType(int priceType) { this.priceType = priceType; }
    public void setContinuationToken(String continuationToken) { }
}
