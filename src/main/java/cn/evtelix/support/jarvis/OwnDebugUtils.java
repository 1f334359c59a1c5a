package cn.evtelix.support.jarvis;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class OwnDebugUtils {

    /** True when the app is a debug build (android:debuggable / FLAG_DEBUGGABLE); false for a null context. */
    public static boolean isOwnDebug(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
