// Stand-in for the aggregation framework's login-verdict callback (com.zensavia.sdk.core.callback.DkResultCallback):
// the framework calls it with its verdict on a channelLogin request; by default each verdict is reported to the game.
package com.zensavia.sdk.core.callback;

import com.zensavia.sdk.core.model.result.UserInfo;
import com.zensavia.sdk.helper.ResultListenerHelper;

public class DkResultCallback {

    public void loginSuccess(UserInfo userInfo) {
        ResultListenerHelper.loginSuccess(userInfo);
    }

    public void loginFail(int code, String msg) {
        ResultListenerHelper.loginFail(code, msg);
    }

    public void loginCancel() {
        ResultListenerHelper.loginCancel();
    }
}
