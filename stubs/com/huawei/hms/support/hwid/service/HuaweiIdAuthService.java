// Stand-in for HMS Account's HuaweiIdAuthService: silent sign-in with the device's Huawei account
// when the app is already authorised, else the intent of the sign-in screen.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    /** Status code when the user has to sign in on the sign-in screen. */
    public static final int SIGN_IN_REQUIRED = 2002;

    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Task<AuthHuaweiId> silentSignIn() {
        AuthHuaweiId id = HuaweiIdAuthManager.getAuthorizedAccount();
        if (id == null) {
            return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "sign in required", null)));
        }
        return Task.forResult(id);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("scope", params.getScope());
    }
}
