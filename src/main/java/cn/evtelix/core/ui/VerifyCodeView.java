/*
 * Shows a six-slot verification code entry built over one hidden EditText. Every text change
 * redraws all six TextViews and their underline views from the current string, and a listener is
 * told when the text becomes six characters long. initViews inflates the layout and collects the
 * slots in index order, so tvCodes and lines at index i both belong to character i of the input.
 * Long-press, the selection action mode and the cursor are turned off on the input. getVerifyCode,
 * resetCode and getFocus all act on that single EditText.
 */
package cn.evtelix.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evtelix.support.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class VerifyCodeView extends LinearLayout {
    private EditText etCode;

    /**
     * Six code TextViews in the order initViews adds them; index i shows character i of the input
     * text.
     */
    private List<TextView> tvCodes;

    /**
     * Underline views that match tvCodes by index; changeCode makes filled slots transparent and
     * leaves the rest black.
     */
    private List<View> lines;

    private Context mContext;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(ResUtils.getResId(context, "hl_core_layout_verify_code", "layout"), this);
        // Each list is created only if it is still null, and then the six slots are appended in
        // order.
        if (tvCodes == null) tvCodes = new ArrayList<>();
        if (lines == null) lines = new ArrayList<>();

        etCode = findViewById(ResUtils.getResId(context, "hl_core_verify_code_et", "id"));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_1", "id")));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_2", "id")));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_3", "id")));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_4", "id")));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_5", "id")));
        tvCodes.add(findViewById(ResUtils.getResId(context, "hl_core_verify_tv_code_6", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_1", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_2", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_3", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_4", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_5", "id")));
        lines.add(findViewById(ResUtils.getResId(context, "hl_core_verify_line_6", "id")));

        // the input itself stays invisible; its digits are shown in the code TextViews
        etCode.setTextColor(Color.TRANSPARENT);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws on every change, deletions included, because changeCode rebuilds all
                // slots from the whole string.
                changeCode(s.toString());
                // Fires only when the length is exactly six, e.g. on typing the last digit of
                // "123456"; shorter text updates the slots without notifying.
                if (mListener != null && 6 == s.toString().length())
                    mListener.onCodeViewFilled(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no paste or selection popup opens
                // from it.
                return true;
            }
        });
        etCode.setLongClickable(false);
        etCode.setTextIsSelectable(false);
        etCode.setCursorVisible(false);
        etCode.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                // Returning false here cancels the selection action mode, so no copy or paste menu
                // is shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Starts with every code TextView empty; the underlines keep their layout-defined look
        // until the first text change.
        hideAllCode();
    }

    /**
     * 获取输入内容
     *
     * @return verify code
     */
    public String getVerifyCode() {
        return etCode.getText().toString();
    }

    /**
     * 重置验证码输入框
     */
    public void resetCode() {
        // Clearing the text triggers onTextChanged, which empties every slot and turns all
        // underlines black again.
        etCode.setText("");
    }

    /**
     * 获取焦点
     */
    public void getFocus() {
        // Makes the hidden input focusable in both modes before requesting focus, so that typing
        // goes to it.
        etCode.setFocusable(true);
        etCode.setFocusableInTouchMode(true);
        etCode.requestFocus();
    }

    /**
     * Rebuilds the display from scratch: for "12", slots 0 and 1 show '1' and '2' with transparent
     * underlines, and slots 2 to 5 are blank with black underlines.
     */
    private void changeCode(String s) {
        hideAllCode();
        showAllCode();
        char[] stringArr = s.toCharArray();
        for (int i = 0; i < stringArr.length; i++) {
            tvCodes.get(i).setText(String.valueOf(stringArr[i]));
            lines.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void hideAllCode() {
        for (TextView view : tvCodes) {
            view.setText("");
        }
    }

    private void showAllCode() {
        for (View view : lines) {
            view.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Package-private; null means no callback, and onTextChanged checks for that before calling
     * it.
     */
    VerifyCodeViewListener mListener;

    /**
     * set verify code listener when code EditText filled
     *
     * @param listener {@link VerifyCodeViewListener}
     */
    public void setVerifyCodeViewListener(VerifyCodeViewListener listener) {
        this.mListener = listener;
    }

    /**
     * VerifyCodeViewListener callback
     */
    public interface VerifyCodeViewListener {
        /**
         * Receives the full input text at the moment its length becomes six.
         */
        void onCodeViewFilled(String code);
    }
}
