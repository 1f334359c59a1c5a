/*
 * Runs the phone and SMS-code login screen. It inflates its layout once, binds widgets found by
 * resource name and sends clicks from tagged views through one switch in onClick. The code button
 * checks for an 11-character number and calls getVerificationCode, which drives the shared
 * TimeDownHelper countdown through mHandler into changeTimeView and requests the SMS. The login
 * button hands the phone and code to LoginActivity.startLogin, while the register and
 * account-login links ask LoginActivity to switch fragments by name. The terms line under the form
 * is spannable text whose two bracketed titles open web pages whose URLs come from
 * EvtelixSdkImpl.initBean.
 */
package cn.evtelix.core.impl.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

/**
 * 功能：手机号登录/注册界面
 *
 */
public class PhoneFragment extends Fragment implements View.OnClickListener{

    /**
     * Used to switch fragments and to start login. It is set from getActivity() in onCreateView,
     * so it is null before that call.
     */
    private LoginActivity loginActivity;

    /**
     * These values overlap with ForgetFragment's constants but stand for different actions; they
     * only need to be unique within this class, because onClick switches on them.
     */
    private static final int ACTION_RETURN = 1000;
    private static final int ACTION_CLOSE = 1001;
    private static final int ACTION_SWITCH_OTHER = 1002;
    private static final int ACTION_SEND_CODE = 1003;
    private static final int ACTION_LOGIN = 1004;
    private static final int ACTION_PHONE_INPUT = 1005;
    private static final int ACTION_REGISTER = 1009;
    private static final int ACTION_ACCOUNT_LOGIN = 1010;

    private View view;
    private ImageView ivReturn;
    private ImageView ivClose;
    private TextView btnGetVerifyCode;
    private EventEditText etPhone;
    private TextView tvAccountRegister;
    private TextView tvAccountLogin;
    private TextView tvServerText;
    private EventEditText etCode;
    private Button btnLogin;

    /**
     * Overwritten from the phone field on each code click before the length check, so it can hold
     * a rejected number afterwards. getVerificationCode is reached only when it has 11 characters.
     */
    private String phoneNumber = "";

    /**
     * Countdown ticks arrive as message 101 with the remaining seconds in obj and are applied by
     * changeTimeView; 102 does nothing.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        loginActivity = (LoginActivity) getActivity();

        // The view is cached, so widgets, spans and listeners are set up once, however often the
        // fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_phone", "layout"), container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {

        ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
        btnGetVerifyCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_get_code", "id"));
        btnLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_login", "id"));

        etPhone = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_phone", "id"));
        tvAccountRegister = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_tv_register", "id"));
        tvAccountLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_account_login", "id"));

        etPhone.getEditText().setHint("请输入11位手机号");
        EditTextUtils.filterSpace(etPhone.getEditText());
        EditTextUtils.setPhoneNumberFormat(etPhone.getEditText());

        tvServerText = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_server_text", "id"));

        // Span indexes are character positions in this literal. 《服务条款》 occupies 10 to 15 and
        // 《隐私政策》 17 to 22, and each setSpan end is exclusive, so 16 and 23 stop just after each
        // closing bracket. Changing the sentence means recounting these numbers.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        spannableBuilder.setSpan(colorSpan, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Opens the service-agreement URL from initBean. If initBean is null the tap does nothing;
        // an empty URL only logs an error.
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //服务条款地址
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.serviceAgreementUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(getActivity(), privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        };
        spannableBuilder.setSpan(clickableSpanOne, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same checks as the first span, using privacyNoticeUrl instead.
        ClickableSpan clickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //隐私政策
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.privacyNoticeUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(getActivity(), privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }

            }
        };
        spannableBuilder.setSpan(clickableSpanTwo, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets taps on the TextView reach the ClickableSpans. Without it the
        // titles would be coloured but not clickable.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableBuilder);

        // etCode gets no tag and no listener; only its text is read when the login button is
        // pressed.
        etCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_phone_code", "id"));

        initViewAction();
        initViewListener();
    }

    /***
     * 初始化控件tag
     */
    private void initViewAction() {
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        btnGetVerifyCode.setTag(ACTION_SEND_CODE);
        btnLogin.setTag(ACTION_LOGIN);
        etPhone.getEditText().setTag(ACTION_PHONE_INPUT);
        tvAccountRegister.setTag(ACTION_REGISTER);
        tvAccountLogin.setTag(ACTION_ACCOUNT_LOGIN);
    }

    /***
     * 设置控件相关监听器
     */
    private void initViewListener() {
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnGetVerifyCode.setOnClickListener(this);
        etPhone.setEventEditTextListener(mEventEditTextListener);
        btnLogin.setOnClickListener(this);
        tvAccountRegister.setOnClickListener(this);
        tvAccountLogin.setOnClickListener(this);
    }

    /**
     * A tick of 30 shows "30秒后重发" and disables the button. A tick of 0 or below re-enables it with
     * the original label.
     */
    private void changeTimeView(int time){

        if (null != btnGetVerifyCode) {
            if (time <= 0) {
                btnGetVerifyCode.setText("获取验证码");
                btnGetVerifyCode.setEnabled(true);
            } else {
                btnGetVerifyCode.setText(time + "秒后重发");
                btnGetVerifyCode.setEnabled(false);
            }
        }
    }

    /***
     * 获取验证码
     */
    private void getVerificationCode() {

        // The countdown lives in the static TimeDownHelper and is not tied to this fragment. When
        // one is already running, possibly started from ForgetFragment, its callback is replaced
        // so the ticks reach this button.
        if (!TimeDownHelper.isRunning()) {
            TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    // Ticks come from the helper's callback; the Message moves the work onto
                    // mHandler's thread before the button is touched.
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

        // The request is sent in both branches above. Code 0 confirms the send; any other result
        // shows the server's message.
        RequestEvtelix.getVerifyCode(getActivity(), phoneNumber, 0, new IRequestCallback() {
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
     * 处理手机号 ：例如 ： 135****6789
     * @param phoneNumber 手机号
     * @return 返回处理后的手机号
     */
    public static String dealPhoneNumber(String phoneNumber) {
        // Masks the middle four of the first 11 consecutive digits, so "13512346789" becomes
        // "135****6789". Shorter digit runs are left as they are.
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored. The cast below unboxes the Integer tag set in
        // initViewAction.
        if (null == v.getTag()) {
            return;
        }

        switch ((int) v.getTag()) {
            case ACTION_RETURN:
                //返回
                getActivity().onBackPressed();
                break;
            // Finishes the activity before reporting -1 and a cancel message through the login
            // callback, so the whole login flow ends.
            case ACTION_CLOSE:
                //关闭界面
                getActivity().finish();
                //登录退出回调
                EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
                break;
            case ACTION_SWITCH_OTHER:
                //切换至其他登录方式
                loginActivity.switchFragment("ChooseFragment");
                break;
            case ACTION_SEND_CODE:

                // The field text is stored before the check, so a 10-character entry shows the
                // toast but still replaces the previous phoneNumber.
                phoneNumber = etPhone.getEditText().getText().toString();
                if (phoneNumber.length() != 11) {
                    Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                    return;
                }
                getVerificationCode();
                break;
            case ACTION_LOGIN:
                // This branch checks only the code length, 6 characters. The phone text is read
                // again as typed and sent with the code under the keys phoneNumber and verifyCode,
                // with 1 as startLogin's first argument.
                if (etCode.getEditText().getText().length() != 6){
                    Toast.toastInfo(getActivity(), "请输入6位短信验证码哦！");
                    return;
                }
                phoneNumber = etPhone.getEditText().getText().toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("phoneNumber", phoneNumber);
                params.put("verifyCode", etCode.getEditText().getText().toString());
                loginActivity.startLogin(1, params);
                break;
            // The target fragment is chosen by the name string passed to
            // LoginActivity.switchFragment; the account-login link below works the same way.
            case ACTION_REGISTER:
                //注册
                loginActivity.switchFragment("RegisterFragment");
                break;
            case ACTION_ACCOUNT_LOGIN:
                //跳转至账号登录界面
                loginActivity.switchFragment("AccountFragment");
                break;

            default:
                break;
        }
    }

    private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {
            // The tag check keeps the toast to the phone field, the only field given this listener
            // here; a field holding more than 11 characters triggers it.
            if (v.getTag() != null && (int) v.getTag() == ACTION_PHONE_INPUT) {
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

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };


}
