/*
 * Shows the login choice screen inside LoginActivity: either a welcome-back panel that logs in
 * with a saved token after a delay, or a phone panel that logs in with an SMS code. onCreateView
 * inflates the layout once, and initView finds the views, builds the clickable agreement text,
 * tags each button with an ACTION_ constant and sends every click to onClick, which switches on
 * that tag. showAutoLoginView decides which panel appears. The delayed token login and the SMS
 * countdown ticks both arrive as messages on mHandler. The return, close and logout buttons set
 * isCancelLogin, which the handler checks so that a pending token login is dropped; onDestroy also
 * removes it from the queue.
 */
package cn.evtelix.core.impl.login.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

public class ChooseFragment extends Fragment implements View.OnClickListener{
    private View view;

    private RelativeLayout loginPanel;//登陆面板
    private LinearLayout autoLoginPanel;//自动登陆面板
    private TextView tvAccountLogin;//账号登陆 点击事件
    private TextView tvServer;//游戏服务协议
    private EventEditText etPhone;
    private EventEditText etCode;
    private TextView btnGetVerifyCode;
    /**
     * Holds the phone field's text as read by the last send-code or phone-login click;
     * getVerificationCode sends this value, not a fresh read of the field.
     */
    private String phoneNumber="";
    private Button btnLogin;
    private TextView tvRegister;

    private boolean check;
    private Drawable imageCheck;
    private Drawable imageUnCheck;

    /**
     * Each ACTION_ value is stored on a view with setTag in initViewAction, and onClick switches
     * on it, so the values must stay distinct from each other.
     */
    private static final int ACTION_ACCOUNT_LOGIN = 1000;//账号登陆
    private static final int ACTION_PHONE_LOGIN = 1002;//手机登陆
    private static final int ACTION_RETURN = 1003;    //返回
    private static final int ACTION_CLOSE = 1004;//关闭
    private static final int ACTION_CHECK = 1005;//勾选
    private static final int ACTION_SERVER = 1006;//用户协议
    private static final int ACTION_PRIVATE = 1007;//隐私保护
    private static final int ACTION_LOGOUT = 1008;//自动登录-登出
    private static final int ACTION_REGISTER = 1009;//手机注册
    private static final int ACTION_FORGET = 1010;  //忘记密码
    private static final int ACTION_SEND_CODE = 1011;//获取验证码

    /**
     * Set by the return, close and logout actions; the LOGIN_BY_TOKEN handler skips the token
     * login once this is true.
     */
    private boolean isCancelLogin ;
    private LoginActivity loginActivity;

    private ImageView ivReturn;//返回按钮
    private ImageView ivClose;//关闭按钮

    private TextView tvAccount;//自动登录显示的账号
    private TextView tvLogout;//登出/切换账号

    /**
     * Comes from the flag constructor. When no saved token can be used and this is false,
     * showAutoLoginView jumps straight to the account-login screen.
     */
    private boolean isAutoLogin;

    private static final int LOGIN_BY_TOKEN = 200;

    /**
     * Milliseconds between showing the welcome-back panel and posting the token login.
     */
    private static final int DELAY_TIME = 2000;

    /**
     * The framework rebuilds fragments through this empty constructor, so a recreated instance has
     * isAutoLogin false.
     */
    public ChooseFragment() {

    }
    @SuppressLint("ValidFragment")
    public ChooseFragment(boolean isAutoLogin) {
        this.isAutoLogin=isAutoLogin;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The host activity must be a LoginActivity, or this cast throws; loginActivity is used
        // for every screen switch and login request.
        loginActivity= (LoginActivity) getActivity();
        // The inflated view is kept in a field, so a repeated onCreateView on the same instance
        // returns the same tree and initView runs only once.
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_choose", "layout"), container, false);
            initView(view);
        }

        return view;
    }

    private void initView(View view) {

        // sdk版本 21 及以上
        if (Build.VERSION.SDK_INT >= 21) {
            //注意当我们把状态栏设置成全透明的时候，并不会实际占用状态栏的空间，会填充在整个屏幕之上。
            View decorView = getActivity().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            //设置这两个flag位后，我们 Activity 的布局就会填充在 statusBar 区域，而且状态栏会变为全透明或半透明。

            decorView.setSystemUiVisibility(option);
            //设置状态栏颜色为透明
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

        }

        autoLoginPanel=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_auto_panel","id"));
        tvAccount=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_tv_login_hint","id"));
        tvLogout=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_logout","id"));
        loginPanel=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_choose_panel","id"));
        ivReturn=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_iv_return","id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(),"hl_core_iv_close","id"));
        btnLogin=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_btn_login","id"));
        tvServer=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_tv_game_server","id"));
        etPhone=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_et_phone","id"));
        etCode=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_phone_code","id"));
        btnGetVerifyCode=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_btn_get_code","id"));
        tvRegister=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_account_tv_register","id"));
        tvAccountLogin=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_tv_account_login","id"));

        // The hints are set in code on the EditText inside each EventEditText, and the phone field
        // also gets space filtering and phone-number formatting.
        etPhone.getEditText().setHint("请输入手机号");
        EditTextUtils.filterSpace(etPhone.getEditText());
        EditTextUtils.setPhoneNumberFormat(etPhone.getEditText());
        etCode.getEditText().setHint("请输入验证码");

        tvServer=view.findViewById(ResUtils.getResId(getActivity(),"hl_core_tv_server_text","id"));

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
                "登录/注册即视为同意《服务条款》与《隐私政策》");
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));

        // Indexes count characters of the sentence above: 10 is the opening 《 and the exclusive
        // end 16 stops just after the closing 》, so the span covers 《服务条款》. Editing the text means
        // recomputing these offsets.
        spannableBuilder.setSpan(colorSpan, 10, 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens serviceAgreementUrl from the init data in the in-app web screen; a null initBean
        // does nothing, and an empty URL only logs an error.
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(EvtelixSdkImpl.initBean!= null){
                    String privateUrl = EvtelixSdkImpl.initBean.serviceAgreementUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(getActivity(), privateUrl, true);
                    }else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }


            }
        };
        // The clickable span shares the colour span's 10–16 range so the coloured words are
        // exactly the tappable ones.
        spannableBuilder.setSpan(clickableSpanOne, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 同一个 span 对象只能挂在一个区间上，第二段需要新的实例
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same handling as the first span, but it opens privacyNoticeUrl.
        ClickableSpan clickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(EvtelixSdkImpl.initBean != null){
                    String privateUrl = EvtelixSdkImpl.initBean.privacyNoticeUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(getActivity(), privateUrl, true);
                    }else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }

            }
        };
        spannableBuilder.setSpan(clickableSpanTwo, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        tvServer.setMovementMethod(LinkMovementMethod.getInstance());

        tvServer.setText(spannableBuilder);

        imageCheck= getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_checked_img", "drawable"));
        imageUnCheck= getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_check_img", "drawable"));
        // check starts true, and both checkbox drawables are loaded up front so they can be
        // swapped without another resource lookup.
        check=true;

        // The phone panel stays hidden until showAutoLoginView finds that no saved token can be
        // used.
        loginPanel.setVisibility(View.GONE);


        // Tags must be set before any click can arrive, because onClick ignores views whose tag is
        // null.
        initViewAction();
        initViewListener();
        showAutoLoginView();
    }

    /**
     * 初始化按钮动作
     */
    private void initViewAction() {
        tvAccountLogin.setTag(ACTION_ACCOUNT_LOGIN);
        btnLogin.setTag(ACTION_PHONE_LOGIN);
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        btnGetVerifyCode.setTag(ACTION_SEND_CODE);
        tvLogout.setTag(ACTION_LOGOUT);
        tvRegister.setTag(ACTION_REGISTER);

    }

    /**
     * 初始化监听事件
     */
    private void initViewListener() {
        tvAccountLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        btnGetVerifyCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }


    private void changeCheck() {
    }

    /**
     * A countdown value of zero or below restores "获取验证码" and enables the button; for example, 45
     * shows "45秒后重发" and keeps it disabled until the count reaches zero.
     */
    private void changeTimeView(int time){
        if(btnGetVerifyCode!= null){
            if (time<=0){
                btnGetVerifyCode.setText("获取验证码");
                btnGetVerifyCode.setEnabled(true);
            }else {
                btnGetVerifyCode.setText(time+"秒后重发");
                btnGetVerifyCode.setEnabled(false);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(v.getTag()!= null){
            // The tag is unboxed to an int; only views given a tag in initViewAction reach the
            // switch.
            switch ((int)v.getTag()){
                case ACTION_ACCOUNT_LOGIN:
                    //账号登录
                    loginActivity.switchFragment("AccountFragment");
                    break;
                case ACTION_PHONE_LOGIN:
                    //手机登录

                    if (etCode.getEditText().getText().length()!=6){
                        Toast.toastInfo(getActivity(), "请输入6位短信验证码哦！");
                        return;
                    }

                    phoneNumber=etPhone.getEditText().getText().toString();
                    HashMap<String ,String> params=new HashMap<>();
                    params.put("phoneNumber",phoneNumber);
                    params.put("verifyCode",etCode.getEditText().getText().toString());
                    // Login type 1 is the phone-and-code login; type 2 is the token login posted
                    // from mHandler.
                    loginActivity.startLogin(1,params);
                    break;
                case ACTION_RETURN:
                    //返回
                    isCancelLogin = true;
                    getActivity().onBackPressed();
                    // The caller is told the login was cancelled with code -1.
                    EvtelixSdkImplCallback.onLoginFinish(-1,"取消登录");
                    break;
                case ACTION_CLOSE:
                    //关闭
                    isCancelLogin = true;
                    getActivity().finish();
                    EvtelixSdkImplCallback.onLoginFinish(-1,"取消登录");
                    break;

                // Both agreement actions fall through to the same branch and open
                // privacyNoticeUrl.
                case ACTION_SERVER:
                    //用户协议
                case  ACTION_PRIVATE:
                    //隐私保护
                    String privateUrl="";
                    if(EvtelixSdkImpl.initBean!= null){
                        privateUrl= EvtelixSdkImpl.initBean.privacyNoticeUrl;
                    }
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(this.getActivity(), privateUrl, true);
                    }else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                    break;
                case ACTION_LOGOUT:
                    //登出
                    isCancelLogin = true;
                    // Unlike return and close, logout reports no login result; it finishes the
                    // screen and calls the SDK logout instead.
                    getActivity().finish();

                    EvtelixSdkImplCallback.logout(getActivity());
                    break;
                case ACTION_REGISTER:
                    //注册
                    loginActivity.switchFragment("RegisterFragment");
                    break;
                case ACTION_FORGET:
                    //忘记密码 页面跳转
                    loginActivity.switchFragment("ForgetFragment");
                    break;
                case ACTION_SEND_CODE:
                    //手机号验证码
                    phoneNumber=etPhone.getEditText().getText().toString();
                    // The length is taken from the raw field text, so exactly 11 characters are
                    // needed before a code is requested.
                    if (phoneNumber.length() != 11) {
                        Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                        return;
                    }
                    getVerificationCode();
                    break;
                default:
                    break;
            }
        }

    }

    /*
        展示自动登录界面
     */
    public void showAutoLoginView() {
        Session session = SessionUtils.getInstance().getLocalLastSession(getActivity());
        // All three must hold: a saved session, a non-empty token, and LoginActivity's static
        // isAutoLogin. This static flag is separate from this fragment's own isAutoLogin field.
        if (session != null && !TextUtils.isEmpty(session.getToken()) && LoginActivity.isAutoLogin) {
            String account = session.getUsername();
            tvAccount.setText("欢迎回来，" + account);
            // The session is published before the delay because the handler reads the token from
            // EvtelixSdkImpl.session when the message fires.
            EvtelixSdkImpl.session = session;
            Logcat.d("延迟2秒发起登录请求");
            mHandler.sendEmptyMessageDelayed(LOGIN_BY_TOKEN, DELAY_TIME);
        } else {
            // Fallback path: the phone panel replaces the welcome-back panel, and the account
            // screen is opened at once when this fragment was not created for auto login.
            loginPanel.setVisibility(View.VISIBLE);
            autoLoginPanel.setVisibility(View.GONE);
            if(!isAutoLogin){
                //显示登录页面
                loginActivity.switchFragment("AccountFragment");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed or recreated screen drops its pending token login; a recreated screen's new
        // ChooseFragment posts its own.
        mHandler.removeMessages(LOGIN_BY_TOKEN);
    }

    /**
     * A Handler built with no arguments is tied to the looper of the thread that creates the
     * fragment, so countdown ticks posted from TimeDownHelper callbacks update the button on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 101 carries the countdown seconds as an Integer in obj.
                case LOGIN_BY_TOKEN:
                    // The session token is read only when the message fires, two seconds after it
                    // was posted, and only if no cancel action happened in between.
                    if(!isCancelLogin){
                        HashMap<String ,String> params=new HashMap<>();
                        params.put("token",EvtelixSdkImpl.session.getToken());
                        loginActivity.startLogin(2,params);
                    }
                break;
                case 101:
                    //倒计时
                    changeTimeView((Integer) msg.obj);
                    break;
            }
        }
    };

    /**
     * Reads the platform's own status_bar_height dimension. If that resource were missing, the
     * identifier would be 0 and getDimensionPixelSize would throw Resources.NotFoundException.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        //获取系统定义的状态栏高度
        return resources.getDimensionPixelSize(resourceId);
    }

    /*
    获取验证码
     */
    private void getVerificationCode() {

        // A countdown that is already running is not restarted; its callback is replaced so this
        // fragment's handler gets the remaining seconds, which keeps the button disabled across
        // screen switches.
        if (!TimeDownHelper.isRunning()){
            TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    // Each tick becomes a what=101 message carrying the seconds as an Integer,
                    // which the handler passes to changeTimeView.
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = time;
                    mHandler.sendMessage(msg);
                }
            });
        }else {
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
        // The request is sent after the countdown has started, and a failed send does not stop the
        // countdown; the type argument here is 0.
        RequestEvtelix.getVerifyCode(getActivity(), phoneNumber, 0, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // Code 0 confirms the send. Any other result shows the server's message.
                if (resultInfo.code== 0){
                    Toast.toastInfo(getActivity(), "验证码已发送,请留意短信通知");
                }else {
                    Toast.toastInfo(getActivity(), TextUtils.isEmpty(resultInfo.msg) ? "验证码发送失败" : resultInfo.msg);
                }
            }
        });
    }
}
