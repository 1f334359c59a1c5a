/*
 * Returns an id that is created the first time getUUID runs and read back from private preferences
 * afterwards, so it lasts until the app's data is cleared.
 */
package cn.evtelix.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** An id made once per install and kept in the app's private preferences. */
public class UUIDUtils {

    private static final String PREFS = "evtelix_support_uuid";
    private static final String KEY = "uuid";

    /**
     * Synchronized so that two first calls cannot each create and store a different id.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (uuid == null || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
