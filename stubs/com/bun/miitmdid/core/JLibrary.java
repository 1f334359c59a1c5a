// Stand-in for the MSA device-id SDK's JLibrary (not served by any registry), which loads the
// SDK's native part. Here it only records the application context the ids are kept for.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }
}
