package com.zensavia.sdk;

import android.content.Context;

import com.zensavia.plugin.HOULANGSDKApplication;
import com.zensavia.sdk.core.NotProguard;
import com.zensavia.sdk.utils.SdkLogUtils;

@NotProguard
public class DkApplication extends HOULANGSDKApplication {
    public static final String TAG = "DkApplication";

    @Override
    public void onCreate() {
        // The parent's setup runs before ZensaVia receives the app-created callback.
        super.onCreate();
        SdkLogUtils.openE(TAG, "onCreate");
        ZensaVia.getInstance().onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SdkLogUtils.openE(TAG, "attachBaseContext");
        // This runs before onCreate, so ZensaVia gets the base context before onAppCreate.
        ZensaVia.getInstance().onAppAttachBaseContext(base);
    }
}
