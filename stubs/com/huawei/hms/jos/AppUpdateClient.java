// Stand-in for HMS JOS's AppUpdateClient: the store's update check. A version is on the store only
// after publish(...); the check answers with it when its version code is above the installed one.
// showUpdateDialog shows a plain dialog naming the version and records what it showed.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** "status" extra: a newer version is on the store / none is. */
    public static final int STATUS_HAS_UPGRADE = 7;
    public static final int STATUS_NO_UPGRADE = 3;

    private static ApkUpgradeInfo published;
    private static ApkUpgradeInfo lastShown;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        ApkUpgradeInfo info;
        synchronized (AppUpdateClient.class) { info = published; }
        Intent answer = new Intent();
        if (info != null && info.getPackage_().equals(context.getPackageName())
                && info.getVersionCode_() > installedVersionCode(context)) {
            answer.putExtra("status", STATUS_HAS_UPGRADE).putExtra("updatesdk_update_info", info);
        } else {
            answer.putExtra("status", STATUS_NO_UPGRADE);
        }
        callBack.onUpdateInfo(answer);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        synchronized (AppUpdateClient.class) { lastShown = info; }
        new AlertDialog.Builder(context).setMessage("New version " + info.getVersion_())
                .setCancelable(!forceUpdate).setPositiveButton("OK", null).show();
    }

    private static long installedVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The store now offers this version. */
    public static synchronized void publish(ApkUpgradeInfo info) {
        published = info;
    }

    public static synchronized ApkUpgradeInfo getLastShown() {
        return lastShown;
    }

    public static synchronized void reset() {
        published = null;
        lastShown = null;
    }
}
