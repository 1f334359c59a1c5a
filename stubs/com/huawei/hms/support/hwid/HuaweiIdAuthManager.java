// Stand-in for HMS Account's HuaweiIdAuthManager, plus the state of the device's Huawei account:
// one account per process (made on first use with random ids) that has authorised the app until
// signOut(). answerSignIn(...) is the sign-in screen's answer (the intent it hands back).
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;

import java.util.UUID;

public class HuaweiIdAuthManager {
    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 2012;

    private static AuthHuaweiId deviceAccount;
    private static boolean authorized = true;

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    /** The device's account, made on first use. */
    public static synchronized AuthHuaweiId getDeviceAccount() {
        if (deviceAccount == null) {
            String uid = UUID.randomUUID().toString().replace("-", "");
            deviceAccount = new AuthHuaweiId("HW_" + uid.substring(0, 6), "open_" + uid,
                    "union_" + uid, UUID.randomUUID().toString());
        }
        return deviceAccount;
    }

    /** The device account if it has authorised this app, else null. */
    public static synchronized AuthHuaweiId getAuthorizedAccount() {
        return authorized ? getDeviceAccount() : null;
    }

    /** The app loses its authorisation: silent sign-in fails until the user signs in again. */
    public static synchronized void signOut() {
        authorized = false;
    }

    /** The sign-in screen's answer: the user signs in (accept) or backs out. */
    public static synchronized Intent answerSignIn(boolean accept) {
        if (accept) authorized = true;
        HuaweiIdAuthResult result = new HuaweiIdAuthResult().set(
                accept ? new Status(0, "success", null) : new Status(SIGN_IN_CANCELLED, "user cancelled", null),
                accept ? getDeviceAccount() : null);
        try {
            return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", result.toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to a fresh device: a new account that has authorised the app. */
    public static synchronized void reset() {
        deviceAccount = null;
        authorized = true;
    }
}
