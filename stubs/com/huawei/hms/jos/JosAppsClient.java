// Stand-in for HMS JOS's JosAppsClient: init() starts the game services (anti-addiction) for the app; here
// there is nothing to start.
package com.huawei.hms.jos;

public class JosAppsClient {

    public void init() {
    }
}
