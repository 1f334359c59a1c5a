// Stand-in for HMS IAP's ConsumeOwnedPurchaseResult: a purchase consumed.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
