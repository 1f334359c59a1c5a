// Stand-in for HMS's HuaweiMobileServicesUtil (com.huawei.hms.api): tells HMS the Application that its
// clients work in; the stand-in clients need nothing from it.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {

    public static void setApplication(Application app) {
    }
}
