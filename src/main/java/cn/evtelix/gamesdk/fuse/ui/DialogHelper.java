/*
 * Static factories that build the SDK's notice, tips, exit and loading dialogs, each with fixed
 * button labels and a click listener from the caller. The tips factories return null when the
 * context is null, and the notice factory returns null when the content is null. Every dialog is
 * returned unshown, except the loading dialog, which is shown before it is returned.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.support.ui.circleprogress.CircleProgressLoadingDialog;

public class DialogHelper {

    /**
     * 公告弹窗，有链接时左侧按钮显示【查看详情】
     *
     * @param context context
     * @return NoticeDialog，content 为空时返回 null
     */
    public static NoticeDialog newInitNoticeDialog(Context context, String title, String content, String website_url, View.OnClickListener advertising_event) {
        // The guard checks the content, not the context. A null content gives a null result, but
        // an empty string still builds a dialog.
        NoticeDialog noticeDialog = null;
        if (content != null) {
            noticeDialog = new NoticeDialog(context);
            noticeDialog.setDialogTitle(title);
            noticeDialog.setDialogContent(content);

            // TextUtils.isEmpty treats null and "" the same, so either one gives the "我知道了" label.
            // Any non-empty URL gives "查看详情".
            if (TextUtils.isEmpty(website_url)) {
                noticeDialog.setLeftClickText("我知道了");
            } else {
                noticeDialog.setLeftClickText("查看详情");
            }

            // The same listener is attached whichever label was chosen, so the caller's listener
            // decides what a click does with or without a URL.
            noticeDialog.setLeftClickListener(advertising_event);
        }

        return noticeDialog;

    }

    /**
     * 实名提示弹窗
     *
     * @param context context
     * @return TipsDialog
     */
    public static TipsDialog newRealNameTipsDialog(Context context, String content, View.OnClickListener listener) {
        TipsDialog tipsDialog = null;
        // A null context gives a null dialog instead of an exception, so callers must check the
        // result before showing it. The other tips factories below use the same guard.
        if (context != null) {
            // Every tips factory except the exit dialog passes false for both flags. Only the left
            // button is set here.
            tipsDialog = new TipsDialog(context, false, false);
            tipsDialog.setTitleText(null);
            tipsDialog.setContentText(content);
            tipsDialog.setLeftText("休息一下");
            tipsDialog.setLeftListener(listener);
        }
        return tipsDialog;
    }

    /**
     * 【重新登录】弹窗
     *
     * @param context context
     * @return TipsDialog
     */
    public static TipsDialog newReLoginDialog(Context context, String content, View.OnClickListener listener) {
        TipsDialog tipsDialog = null;
        if (context != null) {
            tipsDialog = new TipsDialog(context, false, false);
            tipsDialog.setTitleText(null);
            tipsDialog.setContentText(content);
            tipsDialog.setLeftText("重新登录");
            tipsDialog.setLeftListener(listener);
        }
        return tipsDialog;
    }

    /**
     * 支付提示弹窗
     *
     * @param context context
     * @return TipsDialog
     */
    public static TipsDialog newPayTipsDialog(Context context, String content, View.OnClickListener listener) {
        TipsDialog tipsDialog = null;
        if (context != null) {
            tipsDialog = new TipsDialog(context, false, false);
            tipsDialog.setTitleText(null);
            tipsDialog.setContentText(content);

            tipsDialog.setLeftText("我知道了");
            tipsDialog.setLeftListener(listener);
        }
        return tipsDialog;
    }

    /**
     * 手机内存不足弹窗
     *
     * @param context context
     * @return TipsDialog
     */
    public static TipsDialog newPhoneStorageDialog(Context context, View.OnClickListener listener) {
        // No content parameter is taken; the title and message are fixed strings.
        TipsDialog tipsDialog = null;
        if (context != null) {
            tipsDialog = new TipsDialog(context, false, false);
            tipsDialog.setTitleText("注意");
            tipsDialog.setContentText("手机内存不足，请及时清理内存更新到新版本");
            tipsDialog.setLeftText("我知道了");
            tipsDialog.setLeftListener(listener);
        }
        return tipsDialog;
    }

    /**
     * 停服提示弹窗
     *
     * @param context context
     * @return TipsDialog
     */
    public static TipsDialog newDownTimeDialog(Context context, String content, View.OnClickListener listener) {
        TipsDialog tipsDialog = null;
        if (context != null) {
            tipsDialog = new TipsDialog(context, false, false);
            tipsDialog.setTitleText(null);
            tipsDialog.setContentText(content);
            tipsDialog.setLeftText("我知道了");
            tipsDialog.setLeftListener(listener);
        }
        return tipsDialog;
    }

    /**
     * 退出游戏
     *
     * @param context context
     * @param rightOps 右边的点击事件
     * @param leftOps  左边的点击事件
     * @return TipsDialog
     */
    public static TipsDialog newExitDialog(Context context, View.OnClickListener rightOps, View.OnClickListener leftOps) {
        // Parameters arrive right listener first and are attached to the opposite-ordered buttons
        // below, so callers must pass the quit action first and the stay action second.
        TipsDialog tipsDialog = null;
        if (context != null) {
            // The third flag is true only here, matching the extra right button this dialog
            // configures.
            tipsDialog = new TipsDialog(context, false, true);
            tipsDialog.setTitleText(null);
            tipsDialog.setContentText("您确定立即退出游戏吗？");
            tipsDialog.setLeftText("再玩一下");
            tipsDialog.setRightText("下次再见");
            tipsDialog.setLeftListener(leftOps);
            tipsDialog.setRightListener(rightOps);
        }
        return tipsDialog;
    }

    /**
     * 圆形进度条
     *
     * @param context
     */
    public static CircleProgressLoadingDialog showCircleProgressLoadingDialog(Context context,String message) {

        CircleProgressLoadingDialog.Builder builder = new CircleProgressLoadingDialog.Builder(context);
        // The message style values are fixed here, so every caller gets the same text size and
        // colour.
        builder.setMessage(message,15, new int[]{255,255,255,255});
        builder.hasMessage(true);
        CircleProgressLoadingDialog dialog = builder.build();
        // The dialog is shown before it is returned, so the caller gets a visible dialog and is
        // responsible for dismissing it.
        dialog.show();
        return dialog;
    }
}
