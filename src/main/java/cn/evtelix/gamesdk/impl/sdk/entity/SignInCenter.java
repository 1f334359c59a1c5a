/*
 * Keeps a single process-wide holder, reached through get(), for the Huawei account last passed to
 * updateAuthHuaweiId.
 */
package cn.evtelix.gamesdk.impl.sdk.entity;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * Holds the Huawei account last signed in.
 */
public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();

    private AuthHuaweiId authHuaweiId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    /**
     * Each call replaces the earlier account, and passing null clears it.
     */
    public synchronized void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}
