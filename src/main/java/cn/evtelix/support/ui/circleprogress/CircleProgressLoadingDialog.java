/*
 * Builds a loading dialog entirely in code, with no layout resource. A rounded, translucent dark
 * box holds an indeterminate spinner and a message line. Builder gathers the message, its size and
 * colour, and whether to show it. build hands the Builder to the private constructor, which reads
 * those values once into the views, so later Builder changes do not reach a dialog already built.
 * Sizes are given in dp and multiplied by screen density.
 */
package cn.evtelix.support.ui.circleprogress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal box with a spinning circle and, optionally, a message under it. Made by
 * {@link Builder}. Back closes it; a touch outside does not.
 */
public class CircleProgressLoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    /**
     * Reads the Builder's fields once; the Builder is not kept.
     */
    private CircleProgressLoadingDialog(Context context, Builder b) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels; on a density of 2.0 this is 40 px on each side.
        int pad = (int) (20 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the box is mostly opaque dark grey.
        bg.setColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        bg.setCornerRadius(10 * density);
        box.setBackgroundDrawable(bg);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The spinner gets a fixed 48 dp square, for example 96 by 96 px at density 2.0.
        box.addView(progressBar, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // The text is set even when the line ends up hidden.
        messageView.setText(b.message);
        // Builder stores the size as an int from setMessage, or 14 by default, and it is applied
        // in sp so it follows the user's font scale.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.textSize);
        messageView.setTextColor(b.textColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (12 * density);
        box.addView(messageView, lp);
        // The message shows only if hasMessage(true) was called and the text is non-null and
        // non-empty; setMessage alone leaves it GONE, and GONE takes no space, so the box then
        // holds just the spinner.
        messageView.setVisibility(b.hasMessage && b.message != null && b.message.length() > 0
                ? TextView.VISIBLE : TextView.GONE);

        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded box visible instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Default message size in sp when setMessage is never called.
         */
        private float textSize = 14;
        /**
         * Default colour, which stays in place when setMessage gets a null array or one whose
         * length is not 4.
         */
        private int textColor = Color.WHITE;
        private boolean hasMessage;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param msg      the message
         * @param textSize its size in sp
         * @param argb     its colour as {alpha, red, green, blue}, each 0-255 (null: white)
         */
        public Builder setMessage(String msg, int textSize, int[] argb) {
            this.message = msg;
            this.textSize = textSize;
            // Any array length other than 4 is ignored, so the previous colour, white by default,
            // remains.
            if (argb != null && argb.length == 4) {
                // Example: {255, 255, 0, 0} gives opaque red.
                this.textColor = Color.argb(argb[0], argb[1], argb[2], argb[3]);
            }
            return this;
        }

        /** Whether the message is shown under the circle. */
        public Builder hasMessage(boolean hasMessage) {
            this.hasMessage = hasMessage;
            return this;
        }

        public CircleProgressLoadingDialog build() {
            // Each call makes a new dialog from the Builder's current values.
            return new CircleProgressLoadingDialog(context, this);
        }
    }
}
