/*
 * Static factories build preset TipsDialog instances for common prompts: countdown or payment
 * notices, exit confirmation, account deletion and generic two-button tips. Each returns the
 * dialog unshown for the caller to display, or null when its guard argument is null. Some buttons
 * close the dialog through built-in listeners, while others use the caller's listener and must
 * close it themselves.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class DialogHelper {

    /**
     * Single-button notice; the caller's listener must close the dialog itself, and a null context
     * returns null.
     */
    public static TipsDialog newDownTimeDialog(Context context, String content, final View.OnClickListener leftClick) {
        TipsDialog dialog = null;
        if (context != null) {
            dialog = new TipsDialog(context, false, false);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("我知道了");
            dialog.setLeftListener(leftClick);
        }
        return dialog;
    }

    /**
     * Built the same way as newDownTimeDialog; only the method name differs.
     */
    public static TipsDialog newPayTipsDialog(Context context, String content, final View.OnClickListener leftClick) {
        TipsDialog dialog = null;
        if (context != null) {
            dialog = new TipsDialog(context, false, false);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText("我知道了");
            dialog.setLeftListener(leftClick);
        }
        return dialog;
    }

    /**
     * 弹出退出确认框
     */
    public static TipsDialog newExitDialog(Context context, final View.OnClickListener rightClick,  final View.OnClickListener leftClick) {
        TipsDialog dialog = null;
        if (context != null) {
            // Unlike the single-button notices, this passes true as the third constructor flag,
            // which every two-button factory here uses.
            dialog = new TipsDialog(context, false, true);
            dialog.setTitleText(null);
            dialog.setContentText("您确定立即退出游戏吗？");
            dialog.setLeftText("再玩一下");
            dialog.setRightText("下次再见");
            dialog.setLeftListener(leftClick);
            dialog.setRightListener(rightClick);
        }
        return dialog;
    }

    /**
     * The left button is wired here to cancel the dialog, while the confirm action is left to the
     * caller.
     */
    public static TipsDialog newDeleteConfirmDialog(Context context, final View.OnClickListener rightClick) {
        TipsDialog dialog = null;
        if (context != null) {
            dialog = new TipsDialog(context, false, true);
            dialog.setTitleText(null);
            dialog.setContentText("确认删除此账号？");
            dialog.setLeftText("取消");
            dialog.setRightText("确认");
            dialog.changeRightTextP();
            // The local dialog is reassigned above, so a final copy is needed for the anonymous
            // listener to capture it.
            final TipsDialog tipsDialog = dialog;
            dialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if (tipsDialog.isShowing()) {
                       // cancel() is used here where other factories use dismiss(), so any cancel
                       // listener on the dialog also fires.
                       tipsDialog.cancel();
                   }
                }
            });
            dialog.setRightListener(rightClick);
        }
        return dialog;
    }

    /**
     * The guard is on content, not context, so a null context with non-null content still reaches
     * the TipsDialog constructor.
     */
    public static TipsDialog newTipsDialog(Context context, String content, String leftText, final View.OnClickListener leftClick) {
        TipsDialog dialog = null;
        if (content != null) {
            dialog = new TipsDialog(context, false, true);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText(leftText);
            dialog.setRightText("稍后再说");
            dialog.setLeftListener(leftClick);
            final TipsDialog tipsDialog = dialog;
            dialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * The left button dismisses the dialog and then finishes the given activity; the right action
     * is left to the caller.
     */
    public static TipsDialog newTipsDialog(final Activity activity, String content, String leftText, String rightText, final View.OnClickListener rightClick) {
        TipsDialog dialog = null;
        if (content != null) {
            dialog = new TipsDialog(activity, false, true);
            dialog.setTitleText(null);
            dialog.setContentText(content);
            dialog.setLeftText(leftText);
            dialog.setRightText(rightText);
            final TipsDialog tipsDialog = dialog;
            dialog.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            dialog.setRightListener(rightClick);
        }
        return dialog;
    }
}
