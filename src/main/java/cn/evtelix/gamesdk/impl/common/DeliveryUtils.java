package cn.evtelix.gamesdk.impl.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's record of delivered Huawei purchases: the purchase tokens already granted, and the
 * count of items ("gems") granted so far. It keeps a purchase from being granted twice when it is
 * redelivered before it was consumed.
 */
public class DeliveryUtils {
    private static final String PREFS = "hl_huawei_delivery";
    private static final String KEY_TOKENS = "delivered_tokens";
    private static final String KEY_GEMS = "gems";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the purchase with this token was already granted. */
    public static boolean isDelivered(Context context, String purchaseToken) {
        return !TextUtils.isEmpty(purchaseToken)
                && prefs(context).getStringSet(KEY_TOKENS, new HashSet<String>()).contains(purchaseToken);
    }

    /**
     * Grants the product bought with this token once: records the token and adds one item.
     * @return false when there is nothing to grant (no product or token) or it was already granted
     */
    public static synchronized boolean deliverProduct(Context context, String productId, String purchaseToken) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseToken) || isDelivered(context, purchaseToken)) {
            return false;
        }
        SharedPreferences sp = prefs(context);
        Set<String> tokens = new HashSet<>(sp.getStringSet(KEY_TOKENS, new HashSet<String>()));
        tokens.add(purchaseToken);
        return sp.edit().putStringSet(KEY_TOKENS, tokens).putLong(KEY_GEMS, sp.getLong(KEY_GEMS, 0) + 1).commit();
    }

    /** Items granted so far on this device. */
    public static long getCountOfGems(Context context) {
        return prefs(context).getLong(KEY_GEMS, 0);
    }
}
