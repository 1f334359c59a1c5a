// Stand-in for HMS's HuaweiMobileServicesUtil (com.huawei.hms.api): remembers the Application that
// the HMS clients work in.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
