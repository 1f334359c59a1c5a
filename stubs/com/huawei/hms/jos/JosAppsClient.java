// Stand-in for HMS JOS's JosAppsClient: init() starts the game services (anti-addiction) for the app.
package com.huawei.hms.jos;

public class JosAppsClient {
    private static int initCount;

    public void init() {
        synchronized (JosAppsClient.class) { initCount++; }
    }

    /** How many times init() ran. */
    public static synchronized int getInitCount() {
        return initCount;
    }

    public static synchronized void reset() {
        initCount = 0;
    }
}
