// Stand-in for the aggregation framework's default behaviour (com.zensavia.sdk.plugin.support.DkDefault):
// what the framework itself does for a role report, an exit and a channel-side logout.
package com.zensavia.sdk.plugin.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.core.Sdk;
import com.zensavia.sdk.core.model.param.RoleInfoParams;
import com.zensavia.sdk.helper.ResultListenerHelper;
import com.zensavia.sdk.utils.SdkLogUtils;

public class DkDefault {

    public static final String TAG = "DkDefault";

    /** The framework tells the game that the role it reported was taken. */
    public static void submitRoleInfo(RoleInfoParams params) {
        SdkLogUtils.i(TAG, "submitRoleInfo " + params);
        ResultListenerHelper.submitRoleInfoSuccess(String.valueOf(params));
    }

    /**
     * The framework's own exit: with showDialog, a dialog on the game's activity asks first (Exit ends the app,
     * Cancel reports the exit as cancelled); without it, or with no activity, the app ends at once.
     */
    public static void exitGame(boolean showDialog) {
        SdkLogUtils.i(TAG, "exitGame showDialog=" + showDialog);
        Activity activity = Sdk.getInstance().getActivity();
        if (!showDialog || activity == null || activity.isFinishing()) {
            Sdk.getInstance().killApp();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Sdk.getInstance().killApp();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ResultListenerHelper.exitCancel();
                    }
                })
                .show();
    }

    /** The channel logged the user out by itself: the framework forgets the user and tells the game. */
    public static void logout() {
        SdkLogUtils.i(TAG, "logout");
        ZensaVia.getInstance().clearCurrentUser();
        ResultListenerHelper.logout();
    }
}
