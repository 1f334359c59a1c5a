/*
 * Composite input built in code: a horizontal LinearLayout holding a weighted EditText and a
 * trailing ImageView. Internal listeners on both children forward every text, focus and click
 * event to one EventEditTextListener, passing the child view that fired, so a single listener can
 * tell fields and icons apart by comparing with getEditText or getRightImageView.
 */
package cn.evtelix.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 输入框：左边一个 EditText，右边一个可点击的图标（展开账号列表、显示/隐藏密码等）。
 * 文字和焦点事件传的是里面的 EditText，图标点击传的是右边的 ImageView。
 */
public class EventEditText extends LinearLayout {

    /**
     * The interface has no default methods, so an implementer must provide all five even if only
     * one event matters.
     */
    public interface EventEditTextListener {
        void beforeTextChanged(View view, CharSequence s, int start, int count, int after);

        void onTextChanged(View view, CharSequence s, int start, int before, int count);

        void afterTextChanged(View view, Editable s);

        void onViewClick(View view);

        void onFocusChange(View view, boolean hasFocus);
    }

    private EditText editText;
    private ImageView rightImageView;
    /**
     * Null until setEventEditTextListener; every forwarder checks it, so events fired before that
     * are dropped.
     */
    private EventEditTextListener listener;

    public EventEditText(Context context) {
        this(context, null);
    }

    public EventEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors end here, so the children are built the same whether the view is
        // inflated from XML or created in code.
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A null background removes the EditText's default background drawable so the outer
        // layout's background is the only frame.
        editText.setBackground(null);
        // Width 0 with weight 1 makes the text field take all the width the icon leaves.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 8dp in pixels, e.g. 24 px at density 3.0, the cast dropping any fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rightImageView.setPadding(pad, pad, pad, pad);
        addView(rightImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (listener != null) {
                    listener.beforeTextChanged(editText, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(editText, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.afterTextChanged(editText, s);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onFocusChange(editText, hasFocus);
                }
            }
        });
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the ImageView, not this layout, as the clicked view.
                    listener.onViewClick(rightImageView);
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setEventEditTextListener(EventEditTextListener listener) {
        this.listener = listener;
    }
}
