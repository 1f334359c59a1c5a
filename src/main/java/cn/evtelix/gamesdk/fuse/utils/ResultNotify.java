/*
 * Runs the server side of login verification and the follow-up steps that depend on its result.
 * userLoginVerify sends the request through RequestFuse, fills the shared FuseBackLoginInfo
 * singleton from the response and reports the outcome to the game's IGameSdkCallback. On success
 * it may open a RealNameDialog and then starts the role worker on FuseSdkImpl. Both dialogs are
 * kept in static fields so the click handlers created with them can reach them later. dip2Px is a
 * unit helper that RealNameDialog also uses for its margins.
 */
package cn.evtelix.gamesdk.fuse.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultNotify {
    /**
     * Static so the click listener built below can dismiss it; the listener resets it to null.
     */
    private static TipsDialog tipsDialog = null;

    private static RealNameDialog realNameDialog;

    /**
     * The game hears the result only through gameSdkCallback.loginOnFinish: -1 with a failure
     * text, or 0 with FuseBackLoginInfo as JSON. inHandler may be null.
     */
    public static void userLoginVerify(final Activity activity, final FuseSdkImpl fuseSdk, final IGameSdkCallback gameSdkCallback, JSONObject extJson, String ext, final Handler inHandler) {
        RequestFuse.userLoginVerify(activity, extJson, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                //登陆失败
                if (!(0 == resultInfo.code && !TextUtils.isEmpty(resultInfo.data))) {
                    // Code 119 with a message shows a blocking tips dialog whose button dismisses
                    // it, finishes the activity and exits the process with System.exit(0). The
                    // failure is still reported to the game at once, before the user presses that
                    // button.
                    if(119 == resultInfo.code && !TextUtils.isEmpty(resultInfo.msg)){
                        tipsDialog = DialogHelper.newRealNameTipsDialog(activity, resultInfo.msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (tipsDialog != null) {
                                    tipsDialog.dismiss();
                                    tipsDialog = null;
                                }
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                }
                                System.exit(0);
                            }
                        });
                        tipsDialog.show();
                    }
                    gameSdkCallback.loginOnFinish(-1, "登录失败");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        // Every key is required. A missing one throws before registerSuccess and
                        // loginOnFinish: the partial login info is cleared, the game gets the login
                        // failure, and neither the real-name dialog nor the role worker runs.
                        FuseBackLoginInfo.getInstance().userId = jsonObject.getString("user_id");
                        FuseBackLoginInfo.getInstance().hasRealName = jsonObject.getInt("has_real_name");
                        FuseBackLoginInfo.getInstance().antiStatus = jsonObject.getInt("anti_status");
                        FuseBackLoginInfo.getInstance().timeStamp = jsonObject.getString("timestamp");
                        FuseBackLoginInfo.getInstance().cpSign = jsonObject.getString("cp_sign");
                        FuseBackLoginInfo.getInstance().extChannelResp = jsonObject.getString("ext_channel_resp");
                        // A value in extJson takes precedence; the response's is_reg_user is read
                        // only when extJson lacks it, and in that case it is required too.
                        if (extJson.has("is_reg_user")) {
                            FuseBackLoginInfo.getInstance().isRegUser = extJson.getInt("is_reg_user");
                        } else {
                            FuseBackLoginInfo.getInstance().isRegUser = jsonObject.getInt("is_reg_user");
                        }

                        // Forwards the channel response as message 200 with the string under
                        // "ext_channel_resp"; this is skipped when no handler is given or the
                        // string is empty.
                        if (inHandler != null && !TextUtils.isEmpty(FuseBackLoginInfo.getInstance().extChannelResp)) {
                            Message sdkMsg = new Message();
                            sdkMsg.what = 200;
                            Bundle sdkBundle = new Bundle();
                            sdkBundle.putString("ext_channel_resp", FuseBackLoginInfo.getInstance().extChannelResp);
                            sdkMsg.setData(sdkBundle);
                            inHandler.sendMessage(sdkMsg);
                        }
                        // The game learns of the login before any real-name dialog appears.
                        fuseSdk.registerSuccess(activity);
                        gameSdkCallback.loginOnFinish(0, FuseBackLoginInfo.getInstance().toJsonString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FuseBackLoginInfo.getInstance().reset();
                        gameSdkCallback.loginOnFinish(-1, "登录失败");
                        return;
                    }
                    // Reached only on success, because the catch block returns.
                    showRealNameDialogAfterLogin(activity);
                    fuseSdk.startRoleOnlineWorker();
                }
            }
        });
    }

    /**
     * Opens the dialog only when the login switch is non-zero and hasRealName is not 1. For switch
     * values other than 0 and 1, the close controls stay hidden and the dialog cannot be
     * cancelled, so only a successful submission closes it.
     */
    private static void showRealNameDialogAfterLogin(Context context) {
        // 0:不展示实名窗口
        // 1:可关闭实名窗口
        if (FuseSdkImpl.mInitBean.union.init_real_name_switch.login != 0 && FuseBackLoginInfo.getInstance().hasRealName != 1) {
            // Each call replaces the static reference with a new dialog, passing 0 through to the
            // registration request.
            realNameDialog = new RealNameDialog(context, 0);

            if (FuseSdkImpl.mInitBean.union.init_real_name_switch.login == 1) {
                realNameDialog.showClose();
                // Closing this way does not call RealNameDialogCallback, so hasRealName keeps its
                // login value.
                realNameDialog.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (realNameDialog != null && realNameDialog.isShowing()) {
                            realNameDialog.dismiss();
                        }
                    }
                });
            }
            realNameDialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
                @Override
                public void onDismiss(int state, String tempTips) {
                    // RealNameDialog already sets hasRealName to 1 on success; this sets it again
                    // for state 0.
                    if(state == 0){
                        FuseBackLoginInfo.getInstance().hasRealName = 1;
                    }
                }
            });
            if(!realNameDialog.isShowing()){
                realNameDialog.show();
            }
        }
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 13dp at density 0.75
     * gives 9.75 + 0.5 = 10.25, which becomes 10.
     */
    public static int dip2Px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
