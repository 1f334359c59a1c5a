package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

/**
 * 聚合提示弹窗：标题(可无)、内容、左按钮，可选右按钮
 */
public class TipsDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;
    private View line;

    /**
     * @param cancelable 返回键/点击外部是否可关闭
     * @param hasRight   是否显示右侧按钮
     */
    public TipsDialog(Context context, boolean cancelable, boolean hasRight) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(ResUtils.getResId(context, "hl_fuse_tips_dialog", "layout"));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        tvTitle = (TextView) findViewById(ResUtils.getResId(context, "hl_fuse_tips_title", "id"));
        tvContent = (TextView) findViewById(ResUtils.getResId(context, "hl_fuse_tips_content", "id"));
        btnLeft = (Button) findViewById(ResUtils.getResId(context, "hl_fuse_tips_left", "id"));
        btnRight = (Button) findViewById(ResUtils.getResId(context, "hl_fuse_tips_right", "id"));
        line = findViewById(ResUtils.getResId(context, "hl_fuse_tips_line", "id"));

        btnRight.setVisibility(hasRight ? View.VISIBLE : View.GONE);
        line.setVisibility(hasRight ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    public void setContentText(String content) {
        tvContent.setText(content);
    }

    public void setLeftText(String text) {
        btnLeft.setText(text);
    }

    public void setRightText(String text) {
        btnRight.setText(text);
    }

    public void setLeftListener(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }
}
