/*
 * Dialog whose whole layout is built in the constructor from code: a rounded white vertical panel
 * with a title, a content line and a row of one or two weighted buttons. Setters only change text,
 * visibility and listeners afterwards, and changeRightTextP swaps the right button's background.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：可选标题、内容，一个（左）或两个（左、右）按钮。按钮的监听由调用方给出。
 */
public class TipsDialog extends Dialog {
    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvLeft;
    private final TextView tvRight;

    /**
     * @param cancelable   点击外部/返回键是否可关闭
     * @param twoButtons   true 显示左右两个按钮，false 只显示左边按钮
     */
    public TipsDialog(Context context, boolean cancelable, boolean twoButtons) {
        super(context);
        // Must come before the setContentView call at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        // The same flag drives both back-key and outside-touch cancel.
        setCanceledOnTouchOutside(cancelable);

        // 16dp in pixels, reused for panel padding, content spacing and the button gap.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#222222"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvTitle.setGravity(Gravity.CENTER);
        // Hidden from the start, so a dialog with no setTitleText call shows no empty title row.
        tvTitle.setVisibility(View.GONE);
        root.addView(tvTitle);

        tvContent = new TextView(context);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, pad, 0, pad);
        root.addView(tvContent);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        tvLeft = button(context, "#EEEEEE", "#333333");
        // Both buttons always exist; the right one is only added to the layout when twoButtons is
        // true, so its setters on a one-button dialog change a view that is never shown.
        tvRight = button(context, "#2F7BE5", "#FFFFFF");
        // Height 40dp and weight 1 on zero width: one button fills the row, two split it evenly.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(context, 40), 1);
        buttons.addView(tvLeft, lp);
        if (twoButtons) {
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, dp(context, 40), 1);
            // Half the padding, 8dp, separates the two buttons.
            rp.leftMargin = pad / 2;
            buttons.addView(tvRight, rp);
        }
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView button(Context context, String bgColor, String textColor) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(Color.parseColor(textColor));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(bgColor));
        bg.setCornerRadius(dp(context, 4));
        tv.setBackground(bg);
        tv.setClickable(true);
        return tv;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels for this display and truncates, e.g. 40dp at density 2.75 is 110
        // px and 4dp at 1.5 is 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
        // Null or empty text hides the title again, which matters when the dialog is reused.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String content) {
        tvContent.setText(content);
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void setLeftListener(View.OnClickListener listener) {
        tvLeft.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /** 右边按钮改为醒目的警示样式（如“确认删除”） */
    public void changeRightTextP() {
        // A new drawable with the same 4dp radius as the other buttons, so only the colour and the
        // bold white text change.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E5483B"));
        bg.setCornerRadius(dp(getContext(), 4));
        tvRight.setBackground(bg);
        tvRight.setTextColor(Color.WHITE);
        tvRight.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
