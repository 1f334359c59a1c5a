/*
 * Adapts callbacks from the channel layer into calls on FuseSdkImpl and the game's
 * IGameSdkCallback. Init results update the impl's channel state before being forwarded. A
 * successful login is handed to ResultNotify for verification together with the caller's Handler.
 * A failed login clears the shared login info and shows a toast instead of calling the game. Pay,
 * exit and float-window re-login results are passed on unchanged, and token refresh goes to
 * RequestFuse.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;
import cn.evtelix.support.jarvis.Toast;

import org.json.JSONObject;

public class ImplCallbackHandler implements ImplCallback {

    private Activity mActivity;

    private FuseSdkImpl impl;

    private IGameSdkCallback callback;

    public ImplCallbackHandler(Activity activity, FuseSdkImpl impl, IGameSdkCallback callback) {
        mActivity = activity;
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void onInitFinish(int code, String result) {
        // When impl is null the init result is only logged, so the game callback never receives
        // onInitFinish.
        if (impl == null) {
            Logger.e("FuseSdkImpl is null");
        } else {
            // The channel counts as initialized only for code 0, and the state is set before the
            // game is told.
            impl.initChannelState = code == 0;
            impl.callInitFinish(callback, code, result);
        }

    }

    @Override
    public void onLoginSuccess(JSONObject responseObj, String sign, Handler handler) {
        ResultNotify.userLoginVerify(mActivity, impl, callback, responseObj, sign, handler);
    }

    @Override
    public void onLoginFail(int code, String result) {
        // The shared login info is reset before the message, so a failed attempt leaves no partial
        // login data behind.
        FuseBackLoginInfo.getInstance().reset();
        // Concatenating with "" means a null result shows the text "null" instead of throwing.
        Toast.toastInfo(mActivity, "" + result);
    }

    @Override
    public void onReLoginByFloatWindow(int code, String result) {
        callback.reLoginByFloatWindow(code, result);
    }

    @Override
    public void onPayFinish(int code, String result) {
        callback.payOnFinish(code, result);
    }

    @Override
    public void onExitFinish(int code, String result) {
        callback.exitOnFinish(code, result);
    }

    @Override
    public void getOrderId(JSONObject channelJson, GameChargeInfo info, IRequestCallback callback) {
    }

    @Override
    public void refreshToken(Context context, JSONObject response, IRequestCallback callback) {
        // Here callback means the parameter, which shadows the field, so the refresh result goes
        // to the requester and not to the game callback.
        RequestFuse.refreshToken(context, response, callback);
    }
}
