/*
 * A modal dialog collects a phone number and a six-digit SMS code, then binds that number to the
 * current user (type 0) or unbinds the stored one (type 1). Tapping the send-code button validates
 * the number, reveals the code field, starts the shared countdown and requests a code. Tapping
 * confirm validates both fields and sends the bind request. Network callbacks and countdown ticks
 * report back through mHandler, which updates the send-code label and restores or closes the
 * confirm button. Clicks are routed by the Integer tag on each view rather than by view id.
 */
package cn.evtelix.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

public class BindPhoneDialog extends Dialog implements View.OnClickListener{

    private Button btnConfirm;
    private ImageView ivClose,ivReturn;
    private TextView btnSendCode;
    private EventEditText etPhone;
    private EventEditText etCode;
    private TextView tvTipsBottom;
    private Activity mContext;

    /**
     * Mode chosen at construction: 0 binds a new number, 1 unbinds the saved one; each label,
     * request and result branch checks only these two values.
     */
    private int type;
    /**
     * Holds the last code read from the code field; it is refreshed on every confirm click and
     * again in doBindPhone.
     */
    private String verifyCode = "";
    private TextView tvServerText;

    /**
     * Tag values stored on the views and switched on in onClick; the close and return icons share
     * ACTION_CLOSE, so both just dismiss.
     */
    private final static int ACTION_CLOSE = 1000;
    private final static int ACTION_SEND_CODE = 1001;
    private final static int ACTION_BIND = 1002;
    private final static int ACTION_PHONE_INPUT = 1003;

    /**
     * Private message codes sent to mHandler when a bind or unbind request finishes.
     */
    private final static int CODE_SUCCESS = 500;
    private final static int CODE_FAIL = 501;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so
     * callbacks from TimeDownHelper and RequestEvtelix post here and the UI changes happen on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Countdown tick: msg.obj carries the remaining seconds as a boxed Integer from
                // getVerificationCode.
                case 101:
                    changeTimeView((int) msg.obj);
                    break;
                // Success restores the confirm label, re-enables it and closes the dialog, ending
                // the state that doBindPhone set.
                case CODE_SUCCESS:
                    if (type == 0) {
                        btnConfirm.setText("立即绑定");
                    } else if (type == 1) {
                        btnConfirm.setText("解除绑定");
                    }
                    btnConfirm.setEnabled(true);
                    dismiss();
                    break;
                // Failure only restores the button so the user can retry, and the dialog stays
                // open.
                case CODE_FAIL:
                    if (type == 0) {
                        btnConfirm.setText("立即绑定");
                    } else if (type == 1) {
                        btnConfirm.setText("解除绑定");
                    }
                    btnConfirm.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any type other than 0 or 1 leaves the confirm label as laid out and gets no mode-specific
     * label in the handler.
     */
    public BindPhoneDialog(Activity activity, int type) {
        super(activity);
        this.type = type;
        init(activity);
    }

    public BindPhoneDialog(Activity activity) {
        this(activity, 0);
    }

    private void init(Activity context) {
        mContext = context;
        // requestWindowFeature must run before setContentView or Android throws, so these calls
        // stay in this order; views are only looked up after the layout is set.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // Neither an outside touch nor the back key closes the dialog, so the close and return
        // icons are the only ways out.
        setCancelable(false);
        setContentView(ResUtils.getResId(context, "hl_core_bind_phone_dialog_tips", "layout"));

        tvTipsBottom = findViewById(ResUtils.getResId(context, "hl_core_tv_tips_bottom", "id"));

        etPhone  = findViewById(ResUtils.getResId(context, "hl_core_et_phone", "id"));
        btnConfirm = findViewById(ResUtils.getResId(context, "hl_core_btn_confirm", "id"));
        btnSendCode = findViewById(ResUtils.getResId(context, "hl_core_btn_get_code", "id"));
        etCode = findViewById(ResUtils.getResId(context, "hl_core_phone_code", "id"));
        // Hidden until a code has been requested (see ACTION_SEND_CODE in onClick).
        etCode.setVisibility(View.GONE);
        ivClose = findViewById(ResUtils.getResId(context, "hl_core_iv_close", "id"));
        ivReturn = findViewById(ResUtils.getResId(context, "hl_core_iv_return", "id"));

        tvServerText = findViewById(ResUtils.getResId(context, "hl_core_tv_server_text", "id"));

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        // In the consent text, indices 10 to 16 (end exclusive) cover the first bracketed term,
        // 《服务条款》; the span colors it, and the ClickableSpan below makes it open the service
        // agreement URL.
        spannableBuilder.setSpan(colorSpan, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanOne = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // Opens nothing when initBean is null, and only logs when the URL is empty.
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.serviceAgreementUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(mContext, privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        };
        spannableBuilder.setSpan(clickableSpanOne, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Indices 17 to 23 cover the second bracketed term, 《隐私政策》, linked to privacyNoticeUrl.
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanTwo = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.privacyNoticeUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(mContext, privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        };
        spannableBuilder.setSpan(clickableSpanTwo, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableBuilder);

        EditTextUtils.filterSpace(etPhone.getEditText());
        EditTextUtils.setPhoneNumberFormat(etPhone.getEditText());
        etPhone.getEditText().setHint("请输入11位手机号");
        etPhone.getEditText().setTextSize(13);

        // In unbind mode the saved phone number is pre-filled and locked, so the request targets
        // the stored number.
        if (type == 0) {
            btnConfirm.setText("绑定手机");
        } else if (type == 1) {
            btnConfirm.setText("解除绑定");
            etPhone.getEditText().setText(BackLoginInfo.getInstance().phoneNumber);
            etPhone.getEditText().setEnabled(false);
        }

        // Tags must be Integer values because onClick and the text listener unbox them with an int
        // cast.
        ivClose.setTag(ACTION_CLOSE);
        btnConfirm.setTag(ACTION_BIND);
        ivReturn.setTag(ACTION_CLOSE);
        btnSendCode.setTag(ACTION_SEND_CODE);
        etPhone.getEditText().setTag(ACTION_PHONE_INPUT);

        setAction();
    }

    /**
     * Calling this again would undo any listener set through setCloseClickListener, because it
     * puts this dialog back as the close icon's listener.
     */
    public void setAction() {
        ivClose.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        etPhone.setEventEditTextListener(mEventEditTextListener);
    }

    private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void beforeTextChanged(View v, CharSequence s, int      start, int count, int after) {
            // The tag check limits the length warning to the phone input; s is the text before the
            // edit, so the toast shows once it already holds more than 11 characters.
            if (v.getTag() != null && (int)v.getTag() == ACTION_PHONE_INPUT) {
                if (s.toString().length() > 11) {
                    Toast.toastInfo(mContext, "请输入限11位手机号哦！");
                }
            }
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

    //更改计时时间
    private void changeTimeView(int time) {
        // Zero or below ends the countdown: the button shows its default text and is enabled
        // again. For example, time 45 shows "45秒后重发" and keeps it disabled.
        if (btnSendCode != null) {
            if(time <= 0){
                btnSendCode.setText("获取验证码");
                btnSendCode.setEnabled(true);
            }else{
                btnSendCode.setText(time + "秒后重发");
                btnSendCode.setEnabled(false);
            }
        }
    }

    private void getVerificationCode() {
        // TimeDownHelper is static, so a countdown may still run from an earlier dialog; in that
        // case only the callback is swapped so ticks reach this dialog instead of starting a
        // second timer.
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

        // Request purpose sent to the server: 1 for binding, 2 for unbinding.
        int pos = 1;
        if (type == 1) {
            pos = 2;
        }
        RequestEvtelix.getVerifyCode(mContext, etPhone.getEditText().getText().toString(), pos, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0) {
                    // Replaces the unmasked number shown by onClick with the masked form from
                    // dealPhoneNumber.
                    tvTipsBottom.setText(Html.fromHtml("验证码已发送至 +86 <font color='#FF912A'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                    Toast.toastInfo(mContext, "验证码已发送,请留意短信通知");
                } else {
                    tvTipsBottom.setText(Html.fromHtml("验证码发送失败 +86 <font color='#FF912A'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                }
            }
        });
    }

    /**
     * Call only after onClick has checked the code and phone lengths.
     */
    private void doBindPhone() {
        if (type == 0) {
            btnConfirm.setText("正在绑定..");
        } else if (type == 1) {
            btnConfirm.setText("正在解绑..");
        }
        // Disabled to block repeat submissions until mHandler gets CODE_SUCCESS or CODE_FAIL.
        btnConfirm.setEnabled(false);
        verifyCode = etCode.getEditText().getText().toString();
        final String phone = etPhone.getEditText().getText().toString();
        RequestEvtelix.bindPhone(mContext, type, BackLoginInfo.getInstance().userId, phone, verifyCode, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0) {
                    if (type == 0) {
                        // The in-memory login info is updated only on success: it stores the new
                        // number on bind and an empty string on unbind.
                        BackLoginInfo.getInstance().phoneNumber = phone;
                        Toast.toastInfo(mContext, "绑定手机成功");
                    } else if (type == 1) {
                        BackLoginInfo.getInstance().phoneNumber = "";
                        Toast.toastInfo(mContext, "解除绑定手机成功");
                    }
                    mHandler.sendEmptyMessage(CODE_SUCCESS);
                } else {
                    // A server message is shown first; the generic text for the current mode is
                    // used only when that message is empty.
                    if (!TextUtils.isEmpty(resultInfo.msg)) {
                        Toast.toastInfo(mContext, resultInfo.msg);
                    } else if (type == 0) {
                        Toast.toastInfo(mContext, "绑定手机失败");
                    } else if (type == 1) {
                        Toast.toastInfo(mContext, "解除绑定手机失败");
                    }
                    mHandler.sendEmptyMessage(CODE_FAIL);
                }
            }
        });
    }

    public void showClose() {
        ivClose.setVisibility(View.VISIBLE);
    }

    public void hideClose() {
        ivClose.setVisibility(View.GONE);
    }

    /**
     * Replaces this dialog as the close icon's listener, so the default dismiss no longer runs on
     * that icon.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        // The switch unboxes the tag, so only views given an Integer tag may use this listener.
        if (v != null) {
            String tipsPhone = "验证码已发送至 +86 ";
            switch ((int)v.getTag()) {
                case ACTION_CLOSE:
                    dismiss();
                    break;
                case ACTION_SEND_CODE:
                    String phone = etPhone.getEditText().getText().toString();
                    // The length is checked on the raw field text, so any extra characters in it
                    // count toward the required 11.
                    if (phone.length() != 11) {
                        Toast.toastInfo(mContext, "请输入11位手机号哦！");
                        return;
                    }
                    // Shows the code field and tips text, fills the tips with the number as typed,
                    // then starts the countdown and the request.
                    etCode.setVisibility(View.VISIBLE);
                    tvTipsBottom.setVisibility(View.VISIBLE);
                    tvTipsBottom.setText(Html.fromHtml(tipsPhone + "<font color='#FF912A'>" + etPhone.getEditText().getText().toString() + "</font>"));
                    getVerificationCode();
                    break;
                case ACTION_BIND:
                    verifyCode = etCode.getEditText().getText().toString();
                    // The code is checked before the phone, so the code message takes priority
                    // when both are wrong.
                    if (verifyCode.length() != 6) {
                        Toast.toastInfo(mContext, "请输入6位短信验证码哦！");
                        return;
                    }
                    if (etPhone.getEditText().getText().toString().length() != 11) {
                        Toast.toastInfo(mContext, "请输入11位手机号哦！");
                        return;
                    }
                    doBindPhone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Masks the middle four digits of the first run of 3+4+4 digits, e.g. "13812345678" becomes
     * "138****5678"; text without such a run comes back unchanged, and a null argument throws
     * NullPointerException.
     */
    public static String dealPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
