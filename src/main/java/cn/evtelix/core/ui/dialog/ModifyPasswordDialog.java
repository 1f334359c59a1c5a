/*
 * Runs a dialog that changes a password using a phone number, an SMS verification code and a new
 * password, all read from the input fields when a button is clicked. Sending a code starts (or
 * re-hooks) the TimeDownHelper countdown and requests the code through RequestEvtelix. Countdown
 * ticks and the result of the modify request are posted to mHandler, which updates the buttons. On
 * success the handler dismisses the dialog and passes newPwd to the registered callback, so the
 * callback should be set before the user confirms. The phoneNumber and newPwd fields carry values
 * from the click handlers to those later steps.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

public class ModifyPasswordDialog extends Dialog {

    /**
     * Message codes for mHandler, kept apart from 101, which carries countdown ticks.
     */
    private static final int CODE_SUCCESS = 500;
    private static final int CODE_FAIL = 501;

    private EventEditText etPhone;
    private TextView tvTipsBottom;
    private Button btnConfirm;
    private Button btnCancel;
    private ImageView ivClose;
    private ImageView ivReturn;
    private TextView btnSendCode;
    private EventEditText etCode;
    private EventEditText etNewPwd;
    private Context mContext;
    /**
     * Re-read from the phone field on each send-code or confirm click, so an edit between the two
     * clicks is picked up.
     */
    private String phoneNumber = "";
    /**
     * Held after the request is sent so that CODE_SUCCESS handling can still pass the submitted
     * password to the callback.
     */
    private String newPwd = "";
    private ModifyPasswordDialogCallback mModifyPasswordDialogCallback;

    public ModifyPasswordDialog(Context context) {
        super(context);
        init(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Logcat.d("dismiss");
    }

    /**
     * Android requires requestWindowFeature to run before setContentView, so the no-title request
     * comes first. Every view lookup below depends on the layout that setContentView has just set.
     */
    private void init(final Context context) {
        this.mContext = context;
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        // With cancel-on-outside and back-cancel both off, only the cancel button and the close
        // icon dismiss the dialog.
        this.setCancelable(false);
        // The layout and view ids are resolved by resource name at runtime through ResUtils, not
        // through generated R constants.
        setContentView(ResUtils.getResId(context, "hl_core_modify_password_dialog_tips", "layout"));
        btnConfirm = findViewById(ResUtils.getResId(context, "hl_core_btn_confirm", "id"));
        btnCancel = findViewById(ResUtils.getResId(context, "hl_core_btn_cancel", "id"));
        ivClose = findViewById(ResUtils.getResId(context, "hl_core_iv_close", "id"));
        ivReturn = findViewById(ResUtils.getResId(context, "hl_core_iv_return", "id"));
        btnSendCode = findViewById(ResUtils.getResId(context, "hl_core_btn_get_code", "id"));
        etPhone = findViewById(ResUtils.getResId(context, "hl_core_et_phone", "id"));
        tvTipsBottom = findViewById(ResUtils.getResId(context, "hl_core_tv_tips_bottom", "id"));
        etCode = findViewById(ResUtils.getResId(context, "hl_core_phone_code", "id"));
        etNewPwd = findViewById(ResUtils.getResId(context, "hl_core_et_newpwd", "id"));
        etNewPwd.getEditText().setHint("请输入您6-20位数字或字母组合的新密码");
        etNewPwd.getEditText().setTextSize(11);
        etPhone.getEditText().setHint("请输入11位手机号");
        etPhone.getEditText().setTextSize(11);
        // The return icon in the shared layout is hidden for this dialog.
        ivReturn.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = etPhone.getEditText().getText().toString();
                // Only the length is checked here: exactly 11 characters, with the content itself
                // not examined.
                if (phoneNumber.length() != 11) {
                    Toast.toastInfo(mContext, "请输入11位手机号哦！");
                } else {
                    tvTipsBottom.setVisibility(View.VISIBLE);
                    // The full number is shown straight away, and the request callback then
                    // replaces it with the masked form from dealPhoneNumber.
                    tvTipsBottom.setText(Html.fromHtml(tipsPhone + "<font color='#FF912A'>" + etPhone.getEditText().getText().toString() + "</font>"));
                    getVerificationCode();
                }

            }
        });
    }

    /**
     * Applies one countdown tick. A time of 0 or less restores the label and re-enables the
     * button; a positive time, for example 42, shows the seconds left and keeps the button
     * disabled. The null check covers ticks that arrive before the views are bound.
     */
    private void changeTimeView(int time) {
        if (btnSendCode != null) {
            if (time <= 0) {
                btnSendCode.setText("获取验证码");
                btnSendCode.setEnabled(true);
            } else {
                btnSendCode.setText(time + "秒后重发");
                btnSendCode.setEnabled(false);
            }
        }
    }

    /**
     * Used only for the tip shown right after the click; the request callback builds the same
     * prefix inline.
     */
    private String tipsPhone = "验证码已发送至 +86 ";

    /**
     * If a countdown is already running, only its callback is replaced, so this dialog receives
     * ticks without a new countdown being started. Both callbacks post what=101 with the boxed
     * time, so changeTimeView runs on mHandler's thread and not on the timer's thread.
     */
    private void getVerificationCode() {
        if (!TimeDownHelper.isRunning()) {
            TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = time;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            TimeDownHelper.resetCallback(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = time;
                    mHandler.sendMessage(msg);
                }
            });
        }
        phoneNumber = etPhone.getEditText().getText().toString();
        // The code is requested whichever countdown branch ran above. A result code of 0 counts as
        // sent; any other code shows the failure tip.
        RequestEvtelix.getVerifyCode(mContext, phoneNumber, 3, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0) {
                    tvTipsBottom.setText(Html.fromHtml("验证码已发送至 +86 "
                            + "<font color='#FF912A'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                    Toast.toastInfo(mContext, "验证码已发送,请留意短信通知");
                } else {
                    tvTipsBottom.setText(Html.fromHtml("验证码发送失败 +86 "
                            + "<font color='#FF912A'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                }
            }
        });
    }

    /**
     * A Handler built without a Looper argument uses the Looper of the thread that creates the
     * dialog, and that is where every view update below runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    changeTimeView((Integer) msg.obj);
                    break;
                // On success the confirm button is restored, the dialog is dismissed, and then the
                // callback receives status 0 with the submitted password.
                case CODE_SUCCESS:
                    btnConfirm.setText("立即修改");
                    btnConfirm.setEnabled(true);
                    dismiss();
                    if (mModifyPasswordDialogCallback != null) {
                        mModifyPasswordDialogCallback.onModifySuccess(0, newPwd);
                    }
                    break;
                // On failure only the confirm button is restored, and the dialog stays open for
                // another try.
                case CODE_FAIL:
                    btnConfirm.setText("立即修改");
                    btnConfirm.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Masks the middle four of eleven consecutive digits, e.g. "13812345678" becomes
     * "138****5678". Input with no run of eleven digits, such as a ten-digit number, matches
     * nothing and is returned unchanged.
     */
    public static String dealPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * The new password must be 6 to 20 characters inclusive and must not be flagged by
     * EditTextUtils.specialCharacters. The verification code goes to the server without any local
     * check.
     */
    private void doModify() {
        newPwd = etNewPwd.getEditText().getText().toString();
        phoneNumber = etPhone.getEditText().getText().toString();
        if (newPwd.length() >= 6 && newPwd.length() <= 20) {
            if (EditTextUtils.specialCharacters(newPwd)) {
                Toast.toastInfo(mContext, "新密码不能含有特殊字符哦！");
            } else {
                // Disabled until mHandler gets CODE_SUCCESS or CODE_FAIL, so a second submit
                // cannot be sent while one is pending.
                btnConfirm.setEnabled(false);
                RequestEvtelix.modifyPassWord(mContext,
                        "0",
                        phoneNumber,
                        etCode.getEditText().getText().toString(),
                        newPwd,
                        new IRequestCallback() {
                            @Override
                            public void onResponse(ResultInfo resultInfo) {
                                if (resultInfo.code == 0) {
                                    Toast.toastInfo(mContext, "修改密码成功");
                                    // The view changes and the dismiss are sent through mHandler
                                    // instead of being done inside this callback.
                                    mHandler.sendEmptyMessage(CODE_SUCCESS);
                                } else {
                                    Toast.toastInfo(mContext, "修改密码失败");
                                    mHandler.sendEmptyMessage(CODE_FAIL);
                                }
                            }
                        });
            }
        } else {
            Toast.toastInfo(mContext, "请输入6-20个字符的新密码");
        }
    }

    public void setModifyPasswordDialogCallback(ModifyPasswordDialogCallback callback) {
        mModifyPasswordDialogCallback = callback;
    }

    private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(View v, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(View v, Editable s) {

        }

        @Override
        public void onViewClick(View v) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    /**
     * Gets the status and the new password after a successful change; this dialog always passes
     * status 0.
     */
    public interface ModifyPasswordDialogCallback {
        void onModifySuccess(int status, String password);
    }
}
