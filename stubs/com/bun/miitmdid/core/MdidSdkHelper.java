// Stand-in for the MSA device-id SDK's MdidSdkHelper (not served by any registry). The real SDK
// asks the phone maker's id service; this device service keeps its own ids per app install:
// OAID (one per device user here: per install), VAID (per developer) and AAID (per app), each
// a random UUID made on first use and stored in the app's private preferences. It answers the
// listener at once with those ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /** Result code: the ids were handed to the listener. */
    public static final int RESULT_OK = 0;
    /** Result code: the SDK was not initialised with {@link JLibrary#InitEntry(Context)} first. */
    public static final int INIT_ERROR_LOAD_CONFIGFILE = 1008614;
    /** Result code: the listener was null. */
    public static final int INIT_ERROR_RESULT_DELAY = 1008615;

    private static final String PREFS = "msa_device_ids";

    public static int InitSdk(Context ctx, boolean isGetOAID, IIdentifierListener listener) {
        Context context = JLibrary.context != null ? JLibrary.context : ctx;
        if (context == null) {
            return INIT_ERROR_LOAD_CONFIGFILE;
        }
        if (listener == null) {
            return INIT_ERROR_RESULT_DELAY;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String oaid = isGetOAID ? id(sp, "oaid") : "";
        final String vaid = id(sp, "vaid");
        final String aaid = id(sp, "aaid");
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return RESULT_OK;
    }

    private static synchronized String id(SharedPreferences sp, String key) {
        String v = sp.getString(key, null);
        if (v == null) {
            v = UUID.randomUUID().toString();
            sp.edit().putString(key, v).commit();
        }
        return v;
    }
}
