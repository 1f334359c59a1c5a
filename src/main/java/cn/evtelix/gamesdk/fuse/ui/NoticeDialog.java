/*
 * Builds the dialog from the hl_fuse_notice_dialog layout, looked up by name through ResUtils,
 * with a transparent window so the layout draws its own frame. The setters only fill in views, so
 * the caller supplies the title, content, button text and listener. Because back and outside taps
 * are disabled, the listener has to dismiss the dialog itself.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * 聚合初始化公告弹窗：标题、内容(可为HTML)、一个按钮；只能通过按钮关闭
 */
public class NoticeDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;

    public NoticeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(ResUtils.getResId(context, "hl_fuse_notice_dialog", "layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tvTitle = findViewById(ResUtils.getResId(context, "hl_fuse_notice_title", "id"));
        tvContent = findViewById(ResUtils.getResId(context, "hl_fuse_notice_content", "id"));
        btnLeft = findViewById(ResUtils.getResId(context, "hl_fuse_notice_left", "id"));
        // Lets long content scroll inside the text view.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setDialogTitle(String title) {
        tvTitle.setText(title);
    }

    public void setDialogContent(String content) {
        // Content passes through Html.fromHtml, so line breaks need a br tag and a raw < may be
        // read as the start of a tag.
        tvContent.setText(Html.fromHtml(content));
    }

    public void setLeftClickText(String text) {
        btnLeft.setText(text);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }
}
