// Stand-in for HMS Game's BuoyClient: the floating buoy; only whether it is shown is kept.
package com.huawei.hms.jos.games;

public class BuoyClient {
    private static boolean showing;

    public void showFloatWindow() {
        synchronized (BuoyClient.class) { showing = true; }
    }

    public void hideFloatWindow() {
        synchronized (BuoyClient.class) { showing = false; }
    }

    public static synchronized boolean isShowing() {
        return showing;
    }

    public static synchronized void reset() {
        showing = false;
    }
}
