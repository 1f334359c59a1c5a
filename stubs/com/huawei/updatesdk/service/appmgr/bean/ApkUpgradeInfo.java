// Stand-in for the Huawei update SDK's ApkUpgradeInfo: a newer version of the app on the store.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private final String package_;
    private final String version_;
    private final int versionCode_;

    public ApkUpgradeInfo(String packageName, String versionName, int versionCode) {
        this.package_ = packageName;
        this.version_ = versionName;
        this.versionCode_ = versionCode;
    }

    public String getPackage_() { return package_; }
    public String getVersion_() { return version_; }
    public int getVersionCode_() { return versionCode_; }
}
