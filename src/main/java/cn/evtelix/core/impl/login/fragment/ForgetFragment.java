/*
 * Runs the forgot-password screen. It inflates its layout once, finds widgets by resource name
 * through ResUtils, tags each clickable view with an ACTION_ constant and sends every click
 * through the switch in onClick. Sending a code checks for an 11-character phone, stores it in
 * phoneNumber and calls getVerificationCode, which starts or retargets the shared TimeDownHelper
 * countdown and requests the SMS; countdown ticks pass through mHandler to changeTimeView. The
 * modify action checks the code, phone and password, then passes them in a map to
 * EvtelixSdkImplCallback.modifyPassWord. The eye icon on the password field toggles masking
 * through mEventEditTextListener.
 */
package cn.evtelix.core.impl.login.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

/**
 * 功能：忘记密码界面
 *
 */
public class ForgetFragment extends Fragment implements TextWatcher, View.OnClickListener{

    /**
     * Cast from the host activity in onCreateView, so this fragment must be hosted by a
     * LoginActivity or the cast throws ClassCastException.
     */
    private LoginActivity loginActivity;

    /**
     * Tag values read back in onClick and in the text listener; they must stay distinct within
     * this class because onClick switches on them.
     */
    private static final int ACTION_RETURN = 1000;
    private static final int ACTION_CLOSE = 1001;
    private static final int ACTION_SEND_CODE = 1002;
    private static final int ACTION_MODIFY = 1003;
    private static final int ACTION_PHONE_INPUT = 1004;
    private static final int ACTION_PWD_INPUT = 1005;

    private View view;
    private ImageView ivReturn;
    private ImageView ivClose;
    private TextView tvGetVerifyCode;
    private Button btnModify;
    private EventEditText etPhone;
    private EventEditText etCode;
    private EventEditText etPassWord;

    /**
     * Copied from the phone field only after it passes the 11-character check, then sent with the
     * code request.
     */
    private String phoneNumber = "";

    /**
     * Icons for the password eye: drPwdShow is shown while the text is plain and drPwdHide while
     * it is masked. Both are loaded once in initView.
     */
    private Drawable drPwdShow;
    private Drawable drPwdHide;

    /**
     * Receives countdown ticks posted from the TimeDownHelper callback. Message 101 carries the
     * remaining seconds as a boxed Integer in obj and updates the resend button; 102 is received
     * and does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101){
                changeTimeView((int)msg.obj);
            }else if(msg.what == 102){

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        loginActivity = (LoginActivity) getActivity();

        // The inflated view is kept in a field, so a later view creation returns the same view and
        // widgets, and initView runs only on the first call.
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_forget_pwd", "layout"), container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {

        ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
        tvGetVerifyCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_get_code", "id"));
        btnModify = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_modify", "id"));

        etPhone = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_phone", "id"));
        etCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_phone_code", "id"));
        etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_newpwd", "id"));

        // The eye drawables are looked up by resource name in the same way as the widgets.
        drPwdShow = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse_fill", "drawable"));
        drPwdHide = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse", "drawable"));

        etPhone.getEditText().setHint("请输入手机号");
        EditTextUtils.filterSpace(etPhone.getEditText());
        EditTextUtils.setPhoneNumberFormat(etPhone.getEditText());

        etCode.getEditText().setHint("请输入验证码");

        etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        etPassWord.getEditText().setHint("请输入新密码");
        // The new password starts masked. showOrHidePwd compares against this exact value.
        etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Tags are set before listeners are attached, so every view that reports clicks here
        // already carries its tag; onClick ignores views without one.
        initViewAction();
        initViewListener();
    }

    /***
     * 初始化控件tag
     */
    private void initViewAction() {
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        tvGetVerifyCode.setTag(ACTION_SEND_CODE);
        btnModify.setTag(ACTION_MODIFY);
        etPhone.getEditText().setTag(ACTION_PHONE_INPUT);
        etPassWord.getEditText().setTag(ACTION_PWD_INPUT);
    }

    /***
     * 设置控件相关监听器
     */
    private void initViewListener() {
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvGetVerifyCode.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        etPhone.setEventEditTextListener(mEventEditTextListener);
        etPassWord.setEventEditTextListener(mEventEditTextListener);
    }

    /**
     * Example: a tick of 45 shows "45秒后重发" and disables the button. A tick of 0 or less restores
     * "获取验证码" and re-enables it, so another code can be requested.
     */
    private void changeTimeView(int time){

        if (null != tvGetVerifyCode) {
            if (time <= 0) {
                tvGetVerifyCode.setText("获取验证码");
                tvGetVerifyCode.setEnabled(true);
            } else {
                tvGetVerifyCode.setText(time + "秒后重发");
                tvGetVerifyCode.setEnabled(false);
            }
        }
    }

    /***
     * 获取验证码
     */
    private void getVerificationCode() {

        // TimeDownHelper is used through static calls, so its countdown is not tied to this
        // fragment. If a countdown is already running, for example one started from PhoneFragment,
        // only its callback is replaced, so the ticks update this button and no second countdown
        // starts.
        if (!TimeDownHelper.isRunning()) {
            TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    // The tick arrives in the helper's callback. Posting a Message hands it to
                    // mHandler, so changeTimeView runs on the handler's thread rather than the
                    // caller's.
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

        // The request is sent in both branches. The success toast shows when the result code is 0;
        // other codes show the server's message.
        RequestEvtelix.getVerifyCode(getActivity(), phoneNumber, 4, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if (resultInfo.code == 0) {
                    Toast.toastInfo(getActivity(), "验证码已发送,请留意短信通知");
                } else {
                    Toast.toastInfo(getActivity(), TextUtils.isEmpty(resultInfo.msg) ? "验证码发送失败" : resultInfo.msg);
                }
            }
        });
    }

    /***
     * 显示或隐藏密码
     */
    private void showOrHidePwd() {
        // Switches between masked and plain text and swaps the icon to match. Any other input
        // type is treated as visible and goes back to masked.
        if (etPassWord.getEditText().getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            etPassWord.getRightImageView().setImageDrawable(drPwdShow);
        } else {
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag return early. The tag is an Integer that the cast below unboxes.
        if (null == v.getTag()) {
            return;
        }

        switch ((int) v.getTag()) {
            case ACTION_RETURN:
                //返回
                getActivity().onBackPressed();
                break;
            // Close finishes the whole activity, not just this screen, and then reports -1 with a
            // cancel message through the SDK login callback.
            case ACTION_CLOSE:
                //关闭界面
                getActivity().finish();
                //回调登录退出状态
                EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
                break;
            case ACTION_SEND_CODE:
                // Counts the characters of the field text as it stands. For example, 10 digits
                // give a toast and return before phoneNumber changes or any request is sent.
                if (etPhone.getEditText().getText().toString().length() != 11) {
                    Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                    return;
                }
                phoneNumber = etPhone.getEditText().getText().toString();
                getVerificationCode();
                break;
            case ACTION_MODIFY:

                // The checks run in this order and stop at the first failure: a code of exactly 6
                // characters, a phone of exactly 11, a password of 6 to 20 characters, then no
                // special characters as judged by EditTextUtils. For example, "abc12" with a valid
                // code and phone is stopped at the length check.
                if (etCode.getEditText().length() != 6){
                    Toast.toastInfo(getActivity(), "请输入6位短信验证码哦！");
                    return;
                }

                if (etPhone.getEditText().getText().toString().length() != 11) {
                    Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                    return;
                }
                //判断密码的合法性
                if (etPassWord.getEditText().getText().toString().length() < 6 || etPassWord.getEditText().getText().toString().length() > 20) {
                    Toast.toastInfo(getActivity(), "请输入6-20个字符的新密码");
                    return;
                }
                if (EditTextUtils.specialCharacters(etPassWord.getEditText().getText().toString())){
                    Toast.toastInfo(getActivity(), "新密码不能含有特殊字符哦！");
                    return;
                }
                // The values are the raw field texts, not the phoneNumber field. They go under the
                // keys phoneNumber, newPwd and verifyCode, with "1" as the second argument.
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", etPhone.getEditText().getText().toString());
                params.put("newPwd", etPassWord.getEditText().getText().toString());
                params.put("verifyCode", etCode.getEditText().getText().toString());
                EvtelixSdkImplCallback.modifyPassWord(getActivity(), "1", params);
                break;
            default:
                break;
        }
    }

    private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
            // Only the phone field carries ACTION_PHONE_INPUT, so edits in the password field pass
            // through here without a toast.
            if (v.getTag() != null && (int)v.getTag() == ACTION_PHONE_INPUT){
                //手机号超过11位时提示
                if (s.toString().length() > 11) {
                    Toast.toastInfo(getActivity(), "请输入限11位手机号哦！");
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
            // Compares by identity with the password field's right icon; other views reported by
            // EventEditText are ignored.
            if (v == etPassWord.getRightImageView()){
                //设置是否显示或隐藏明文密码
                showOrHidePwd();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /***
     * 处理手机号 ：例如 ： 135****6789
     * @param phoneNumber 手机号
     * @return 返回处理后的手机号
     */
    public static String dealPhoneNumber(String phoneNumber) {
        // Rewrites the first run of 3+4+4 digits, so "13512346789" becomes "135****6789". Text
        // without 11 consecutive digits comes back unchanged.
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // s is the text before the pending edit, so the toast appears when the field already holds
        // more than 11 characters and is edited again.
        if (s.toString().length() > 11) {
            Toast.toastInfo(getActivity(), "请输入限11位手机号哦！");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
