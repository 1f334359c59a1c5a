package cn.evtelix.support;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DensityUtils {

    /** The screen size as {width, height} in pixels (the area the activity's window can use). */
    public static int[] getHeigthAndWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** The full physical screen, status and navigation bars included, as "widthxheight". */
    public static String getResolutionByFullScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
