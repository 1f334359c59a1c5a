package cn.evtelix.support;

import android.content.Context;

/** Resource ids looked up by name, so the SDK's code does not depend on the app's R class. */
public class ResUtils {

    /** The id of the resource name of the given type ("layout", "id", "drawable", ...), 0 when absent. */
    public static int getResId(Context context, String name, String type) {
        if (context == null || name == null || type == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
