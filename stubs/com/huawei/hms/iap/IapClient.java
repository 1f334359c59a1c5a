// Stand-in for HMS IAP's IapClient: a store kept in memory. Any product id asked for is on sale.
// createPurchaseIntent opens a pending purchase whose cashier screen is a status resolution; the
// cashier answers only through a test's or example's own call: pay(intent) marks it paid (signed
// purchase data, now owned until consumed), cancel(intent) backs out. Nothing is ever paid by itself.
// Purchase data is signed SHA256withRSA with the store's own key pair, made at random and never handed out.
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Iap.getIapClient makes this class with new; in HMS, IapClient is an interface.
 */
public class IapClient {
    /**
     * HMS also defines IN_APP_NONCONSUMABLE = 1 and IN_APP_SUBSCRIPTION = 2; only the consumable
     * type exists here.
     */
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    public static final String ACTION_CASHIER = "com.huawei.hms.iap.cashier";

    private static KeyPair keyPair;
    /** purchase id -> the request the cashier was opened for */
    private static final Map<String, PurchaseIntentReq> pending = new HashMap<>();
    /** purchase token -> {purchase data, signature, price type}, paid and not yet consumed */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    public Task<IsEnvReadyResult> isEnvReady() {
        if (HuaweiIdAuthManager.getAuthorizedAccount() == null) {
            Intent signIn = new Intent(HuaweiIdAuthService.ACTION_SIGN_IN);
            return Task.forException(new IapApiException(
                    new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "account not signed in", signIn)));
        }
        return Task.forResult(new IsEnvReadyResult(0));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        if (req.getProductIds() == null || req.getProductIds().isEmpty()) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product id", null)));
        }
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            if (id != null && id.length() > 0) list.add(new ProductInfo(id, req.getPriceType()));
        }
        return Task.forResult(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapClient.class) {
            if (HuaweiIdAuthManager.getAuthorizedAccount() == null) {
                return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN,
                        "account not signed in", new Intent(HuaweiIdAuthService.ACTION_SIGN_IN))));
            }
            if (req.getProductId() == null || req.getProductId().length() == 0) {
                return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "no product id", null)));
            }
            for (String[] p : owned.values()) {
                if (productOf(p[0]).equals(req.getProductId())) {
                    return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED, "product owned", null)));
                }
            }
            String purchaseId = UUID.randomUUID().toString();
            pending.put(purchaseId, req);
            Intent cashier = new Intent(ACTION_CASHIER).putExtra("purchaseId", purchaseId);
            return Task.forResult(new PurchaseIntentResult(new Status(0, "success", cashier)));
        }
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null);
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }

    /**
     * Every owned purchase of the asked price type comes back in one answer.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (IapClient.class) {
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            for (String[] p : owned.values()) {
                if (Integer.parseInt(p[2]) == req.getPriceType()) {
                    data.add(p[0]);
                    signatures.add(p[1]);
                }
            }
            return Task.forResult(new OwnedPurchasesResult(data, signatures, null));
        }
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            String[] p = owned.remove(req.getPurchaseToken());
            if (p == null) {
                return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "not owned", null)));
            }
            return Task.forResult(new ConsumeOwnedPurchaseResult());
        }
    }

    private static String productOf(String data) {
        try {
            return new JSONObject(data).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the cashier and the store's side ----

    /** The user pays on the cashier screen opened with this intent; returns the intent it hands back. */
    public static synchronized Intent pay(Intent cashierIntent) {
        PurchaseIntentReq req = pending.remove(cashierIntent.getStringExtra("purchaseId"));
        if (req == null) throw new IllegalArgumentException("no pending purchase for this intent");
        try {
            String token = UUID.randomUUID().toString();
            // The purchase data holds only these seven fields; HMS purchase data also carries
            // fields such as the package name, price and currency.
            String data = new JSONObject()
                    .put("orderId", "HW" + System.currentTimeMillis())
                    .put("productId", req.getProductId())
                    .put("developerPayload", req.getDeveloperPayload())
                    .put("kind", req.getPriceType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token).toString();
            // The key is this store's own random one, so the signature will not verify against the
            // app's IAP public key from AppGallery Connect.
            Signature s = Signature.getInstance("SHA256WithRSA");
            s.initSign(keys().getPrivate());
            s.update(data.getBytes("UTF-8"));
            String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            owned.put(token, new String[]{data, sig, String.valueOf(req.getPriceType())});
            return new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                    .putExtra("inAppPurchaseData", data).putExtra("inAppDataSignature", sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user backs out of the cashier screen opened with this intent. */
    public static synchronized Intent cancel(Intent cashierIntent) {
        pending.remove(cashierIntent.getStringExtra("purchaseId"));
        return new Intent().putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
    }

    private static synchronized KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                keyPair = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    /**
     * The key pair survives reset, so one process signs with one key.
     */
    public static synchronized void reset() {
        pending.clear();
        owned.clear();
    }
}
