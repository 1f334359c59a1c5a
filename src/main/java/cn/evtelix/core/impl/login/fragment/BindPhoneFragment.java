/*
 * Shows a form that binds a phone number to an account or unbinds it, with the mode set by type (0
 * binds, 1 unbinds). Asking for an SMS code starts a shared countdown, and its ticks reach the
 * send button through mHandler. Confirming checks for a 6-digit code and an 11-digit phone number,
 * then hands off to doBindPhone. When BackLoginInfo already holds a user id, doBindPhone sends the
 * bind request directly; otherwise it first verifies the typed account and password, stores the
 * returned user data and session, and then binds. Results return to mHandler as CODE_SUCCESS or
 * CODE_FAIL, and success finishes the hosting activity with RESULT_OK. Locally saved sessions
 * pre-fill the credentials and feed a drop-down of past accounts that can be picked or deleted.
 */
package cn.evtelix.core.impl.login.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.nat.RequestEvtelix;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.ui.dialog.DialogHelper;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.core.utils.TimeDownHelper;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.thread.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BindPhoneFragment extends Fragment implements View.OnClickListener {

    /**
     * ACTION_* values are stored as view tags and read back in onClick to choose the action;
     * ivClose and ivReturn share ACTION_CLOSE, so both run the same back navigation.
     */
    private static final int ACTION_CLOSE = 1000;
    private static final int ACTION_SEND_CODE = 1001;
    private static final int ACTION_BIND = 1002;
    private static final int ACTION_PHONE_INPUT = 1003;
    private EventEditText etCode, etAccount, etPassWord, etPhone;
    private TextView btnSendCode, tvTipsBottom, tvTitle, tvServerText;
    private ImageView ivClose, ivReturn;
    private Button btnConfirm;
    private View view;
    private LinearLayout llAccountList;
    private RelativeLayout rlAccountList;
    private ScrollView svAccountList;
    /**
     * Loaded once in initView. drDown and drUp swap on the account arrow as the list closes and
     * opens; drPwdShow and drPwdHide show whether the password is in plain text.
     */
    private Drawable drDown, drUp, drPwdShow, drPwdHide;
    private LayoutInflater layoutInflater;
    /**
     * Filled by autoFillUserInfo from local storage; initAccountList builds one row per entry, and
     * AccountDeleteClick removes entries from this same list.
     */
    private ArrayList<Session> userLists;
    private LoginActivity loginActivity;
    /**
     * Read from etCode in onClick just before doBindPhone and sent with the bind request, so it
     * holds the code from the last confirm tap.
     */
    private String verifyCode = "";
    /**
     * Message codes for mHandler, kept apart from 101, which carries countdown ticks.
     */
    private static final int CODE_SUCCESS = 500;
    private static final int CODE_FAIL = 501;

    /**
     * Only 0 and 1 set labels and messages; any other value keeps the layout's default title and
     * button text, and still requests codes as a bind.
     */
    private int type; //1-解绑，0-绑定

    /**
     * Leaves type at 0, i.e. bind mode; Android recreates fragments through this no-arg
     * constructor, so a recreated instance is always in bind mode.
     */
    public BindPhoneFragment() {
    }

    /**
     * Lint's ValidFragment check flags constructors with arguments because their values are not
     * restored when the fragment is recreated; the warning is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public BindPhoneFragment(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        loginActivity = (LoginActivity) getActivity();
        // The inflated view is cached in the field, so a later onCreateView returns the same view
        // with its entered text, and initView runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_bind_phone_dialog_tips", "layout"), container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        // Drawables and view ids are resolved by resource name through ResUtils at runtime, so
        // each name must match a resource in the app's package.
        drDown = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_down", "drawable"));
        drUp = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_up", "drawable"));
        drPwdShow = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse_fill", "drawable"));
        drPwdHide = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse", "drawable"));
        tvTipsBottom = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_tips_bottom", "id"));
        etPhone = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_phone", "id"));

        btnConfirm = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_confirm", "id"));
        btnSendCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_get_code", "id"));

        tvTitle = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_bind_title", "id"));
        etCode = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_phone_code", "id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
        ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        etAccount = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
        etAccount.getRightImageView().setImageDrawable(drDown);
        etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
        etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        // The password starts masked; showOrHidePwd compares the input type against exactly this
        // flag combination, so both places must use the same flags.
        etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密文显示
        etAccount.getEditText().setHint("请输入账号");
        etPassWord.getEditText().setHint("请输入密码");
        etCode.getEditText().setHint("请输入验证码");
        etPhone.getEditText().setHint("请输入手机号");

        tvServerText = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_server_text", "id"));
        // The span offsets index into this literal: [10,16) covers the first bracketed title and
        // [17,23) the second, brackets included, with the character at 16 left plain. Any change
        // to the text needs new offsets.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        spannableStringBuilder.setSpan(foregroundColorSpan, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the service-agreement URL from the init data in an in-app web page; it does
        // nothing when init data is absent and logs an error when the URL is empty.
        ClickableSpan serviceClickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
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
        spannableStringBuilder.setSpan(serviceClickableSpanOne, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same handling as the first span, but uses the privacy-notice URL.
        ClickableSpan serviceClickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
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
        spannableStringBuilder.setSpan(serviceClickableSpanTwo, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableStringBuilder);

        svAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_sv_account_list", "id"));
        llAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_ll_account_list", "id"));
        rlAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_list", "id"));
        // The history list starts hidden; changeAccountList and hideAccountList control it from
        // here on.
        rlAccountList.setVisibility(View.GONE);

        // The phone field rejects spaces and is formatted by EditTextUtils; the 11-character
        // checks in onClick read this field's raw text.
        EditTextUtils.filterSpace(etPhone.getEditText());
        EditTextUtils.setPhoneNumberFormat(etPhone.getEditText());

        if (type == 0) {
            btnConfirm.setText("登录");
            tvTitle.setText("绑定手机");
        } else if (type == 1) {
            btnConfirm.setText("解除绑定");
            tvTitle.setText("解绑手机");
            // Unbind mode pre-fills the number stored in BackLoginInfo and disables editing, so
            // both the code request and the unbind use that number.
            etPhone.getEditText().setText(BackLoginInfo.getInstance().phoneNumber);
            etPhone.getEditText().setEnabled(false);
        }
        // onClick casts these tags to int to pick an action. The phone field's tag lets
        // beforeTextChanged tell it apart from the other fields that share the listener.
        ivClose.setTag(ACTION_CLOSE);
        btnConfirm.setTag(ACTION_BIND);
        ivReturn.setTag(ACTION_CLOSE);
        btnSendCode.setTag(ACTION_SEND_CODE);
        etPhone.getEditText().setTag(ACTION_PHONE_INPUT);
        setAction();

        // Pre-fills the credentials from the first saved session.
        autoFillUserInfo(0);
    }

    /**
     * etPhone, etPassWord and etAccount share one listener, which tells them apart by tag or by
     * comparing the clicked right icon.
     */
    public void setAction() {
        ivClose.setOnClickListener(this);
        ivReturn.setOnClickListener(this);
        btnSendCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        etPhone.setEventEditTextListener(mEventEditTextListener);
        etPassWord.setEventEditTextListener(mEventEditTextListener);
        etAccount.setEventEditTextListener(mEventEditTextListener);
    }

    /**
     * Reloads the saved sessions on every call and fills account and password from the entry at
     * index, which must lie inside the list. The arrow and history list are set up only with more
     * than one entry, since a single entry is already filled in.
     */
    private void autoFillUserInfo(int index) {
        userLists = SessionUtils.getInstance().getLocalSessionLimit5(getActivity());
        if (userLists != null) {
            Session sessionInfo = userLists.get(index);
            if (sessionInfo != null) {
                etAccount.getEditText().setText(sessionInfo.getUsername());
                etPassWord.getEditText().setText(sessionInfo.getPassword());
            }
            if (userLists.size() > 1) {
                //增加一个切换账号列表的icon打开可选择历史账号
                initAccountList();
                etAccount.getRightImageView().setVisibility(View.VISIBLE);
            } else {
                etAccount.getRightImageView().setVisibility(View.GONE);
            }
        } else {
            etAccount.getRightImageView().setVisibility(View.GONE);
        }
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment, so countdown and network callbacks post here before touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Carries the remaining seconds as an Integer, sent by the countdown callbacks in
                // getVerificationCode.
                case 101:
                    changeTimeView((int) msg.obj);
                    break;
                // Re-enables the button with its mode label, then returns RESULT_OK with
                // BackLoginInfo.account under "name" and finishes the hosting activity.
                case CODE_SUCCESS:
                    if (type == 0) {
                        btnConfirm.setText("立即绑定");
                    } else if (type == 1) {
                        btnConfirm.setText("解除绑定");
                    }
                    btnConfirm.setEnabled(true);
                    Intent intent = new Intent();
                    intent.putExtra("name", BackLoginInfo.getInstance().account);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                // Failure only restores and re-enables the button; the entered data stays so the
                // user can retry.
                case CODE_FAIL:
                    if (type == 0) {
                        btnConfirm.setText("立即绑定");
                    } else if (type == 1) {
                        btnConfirm.setText("解除绑定");
                    }
                    btnConfirm.setEnabled(true);
                    break;
            }
        }
    };

    private EventEditText.EventEditTextListener mEventEditTextListener = new EventEditText.EventEditTextListener() {
        @Override
        public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {
            if (view.getTag() != null) {
                int tag = (int) view.getTag();
                // beforeTextChanged sees the text before the edit. Example: if the field already
                // holds 12 characters, the next edit shows the toast.
                if (tag == ACTION_PHONE_INPUT && s.toString().length() > 11) {
                    Toast.toastInfo(getContext(), "请输入限11位手机号哦！");
                }
            }
        }

        @Override
        public void onTextChanged(View view, CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(View view, Editable s) {

        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }

        @Override
        public void onViewClick(View view) {
            // The account arrow toggles the history list; the password eye toggles masking.
            if (view == etAccount.getRightImageView()) {
                changeAccountList();
            }
            if (view == etPassWord.getRightImageView()) {
                showOrHidePwd();
            }
        }
    };

    /**
     * A value of zero or less returns the button to its idle, clickable state; a positive value
     * disables it, e.g. 45 shows "45秒后重发".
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
     * Toggles the list and flips the arrow icon to match. hideAccountList only hides, so callers
     * of it set the arrow themselves, as AccountItemClick does.
     */
    private void changeAccountList() {
        if (rlAccountList.getVisibility() == View.GONE) {
            etAccount.getRightImageView().setImageDrawable(drUp);
            rlAccountList.setVisibility(View.VISIBLE);
        } else {
            etAccount.getRightImageView().setImageDrawable(drDown);
            rlAccountList.setVisibility(View.GONE);
        }
    }

    /**
     * Exact equality with the masked flags decides the state; any other input type is treated as
     * plain text and switched back to masked.
     */
    private void showOrHidePwd() {
        if (etPassWord.getEditText().getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);//明文显示
            etPassWord.getRightImageView().setImageDrawable(drPwdShow);
        } else {
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密文显示
            etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        }
    }

    /**
     * Rebuilds the list from userLists. It inserts at childCount - 1, and with no children that is
     * -1, which ViewGroup treats as append. Tracing two sessions: [D0], then [R0, D0], [R0, D1,
     * D0], [R0, D1, R1, D0], so the first divider stays last and every later pair goes in before
     * it.
     */
    private void initAccountList() {
        llAccountList.removeAllViews();
        // 120 px is the fallback row height; etAccount's layout height replaces it whenever that
        // height is a positive fixed value.
        int viewHeight = 120;
        //可以根据创建view的高度来计算得之，这里先写死
        if (etAccount != null && etAccount.getLayoutParams() != null && etAccount.getLayoutParams().height > 0) {
            viewHeight = etAccount.getLayoutParams().height;
        }
        int svHeight = 0;
        if (userLists != null && userLists.size() > 0) {
            // The scroll area is sized to the rows alone, e.g. 3 sessions at 120 px give 360 px.
            svHeight = userLists.size() * viewHeight;
        }
        // Callers only reach this with a non-null userLists: autoFillUserInfo when it has more
        // than one entry, and AccountDeleteClick after removing one.
        for (int i = 0; i < userLists.size(); i++) {
            Session sessionInfo = userLists.get(i);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            View line = new View(getActivity());
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(Color.parseColor("#FFFFFF"));
            llAccountList.addView(line, llAccountList.getChildCount() - 1);
            View v = layoutInflater.inflate(ResUtils.getResId(getActivity(), "hl_core_switch_account_item", "layout"), null);
            TextView tvAccountName = v.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_account_name", "id"));
            ImageView ivDelete = v.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_account_delete", "id"));
            String username = sessionInfo.getUsername();
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
            tvAccountName.setText(username);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llAccountList.addView(v);
                }
            });

            // Tapping a row loads that session's username and password into the form.
            v.setOnClickListener(new AccountItemClick(sessionInfo, i));
            // Each row gets its own AccountDeleteClick, whose confirmation dialog is built at this
            // point, once per row per rebuild.
            ivDelete.setOnClickListener(new AccountDeleteClick(sessionInfo));

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
            v.setLayoutParams(llParams);
            llAccountList.addView(v, llAccountList.getChildCount() - 1);

        }

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, svHeight);
        // Sets the scroll view's height to svHeight with fresh RelativeLayout params.
        svAccountList.setLayoutParams(relativeParams);
    }


    /**
     * Returns true only when the list was open and is now hidden, so a caller can tell whether the
     * call consumed a back or dismiss action.
     */
    public boolean hideAccountList() {
        if (rlAccountList.getVisibility() == View.VISIBLE) {
            rlAccountList.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * TimeDownHelper is shared static state. If a countdown is already running, only its callback
     * is swapped so ticks reach this fragment's handler without restarting the timer.
     */
    private void getVerificationCode() {
        if (!TimeDownHelper.isRunning()) {
            TimeDownHelper.start(new TimeDownHelper.TimeCallback() {
                @Override
                public void onTime(int time) {
                    // Each tick is wrapped as what=101 and posted through mHandler, so
                    // changeTimeView runs on the handler's thread.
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
        // The purpose code sent with the request is 1 in bind mode and 2 in unbind mode.
        int pos = 1;
        if (type == 1) {
            pos = 2;
        }
        RequestEvtelix.getVerifyCode(getActivity(), etPhone.getEditText().getText().toString(), pos, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                // On success the tip line shows the masked number from dealPhoneNumber, replacing
                // the unmasked number set in onClick.
                if (resultInfo.code == 0) {
                    tvTipsBottom.setText(Html.fromHtml("验证码已发送至 +86 <font color='#547797'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                    Toast.toastInfo(getActivity(), "验证码已发送,请留意短信通知");
                } else {
                    tvTipsBottom.setText(Html.fromHtml("验证码发送失败 +86 <font color='#547797'>" + dealPhoneNumber(etPhone.getEditText().getText().toString()) + "</font>"));
                    // Falls back to an empty toast message when the server gives no msg.
                    Toast.toastInfo(getActivity(), !TextUtils.isEmpty(resultInfo.msg) ? resultInfo.msg : "");
                }
            }
        });
    }

    /**
     * Takes one of two paths, chosen by whether BackLoginInfo.userId is empty. Every path
     * re-enables btnConfirm directly, via a CODE_* message, or by finishing the activity.
     */
    private void doBindPhone() {
        if (type == 0) {
            //登录
        } else if (type == 1) {
            btnConfirm.setText("正在解绑..");
        }

        // The button is disabled before any check or request; each validation failure below
        // re-enables it at once.
        btnConfirm.setEnabled(false);

        // Captured now and used by the nested callbacks, so edits made while requests run do not
        // change the number being bound.
        String phone = etPhone.getEditText().getText().toString();

        // With no logged-in user, the typed credentials are checked locally, then verified with
        // the server to get a user_id before binding.
        if (TextUtils.isEmpty(BackLoginInfo.getInstance().userId)) {
            final String account = etAccount.getEditText().getText().toString();
            final String password = etPassWord.getEditText().getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.toastInfo(getActivity(), "账号不能为空哦！");
                btnConfirm.setEnabled(true);
            } else if (TextUtils.isEmpty(password)) {
                Toast.toastInfo(getActivity(), "密码不能为空哦！");
                btnConfirm.setEnabled(true);
            } else if (EditTextUtils.specialCharacters(account)) {
                Toast.toastInfo(getActivity(), "账号不能含有特殊字符哦！");
                btnConfirm.setEnabled(true);
            } else if (EditTextUtils.specialCharacters(password)) {
                Toast.toastInfo(getActivity(), "密码不能含有特殊字符哦！");
                btnConfirm.setEnabled(true);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("account", account);
                params.put("password", password);
                RequestEvtelix.verifyUserLogin(getContext(), 0, params, new IRequestCallback() {
                    @Override
                    public void onResponse(ResultInfo resultInfo) {
                        if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                            try {
                                // getString and getInt throw when a key is missing; the catch
                                // below then re-enables the button and reports login result -1.
                                JSONObject jsonObject = new JSONObject(resultInfo.data);
                                //保存用户基本信息
                                BackLoginInfo.getInstance().userId = jsonObject.getString("user_id");
                                BackLoginInfo.getInstance().token = jsonObject.getString("token");
                                BackLoginInfo.getInstance().isBind = jsonObject.getInt("is_bind");
                                BackLoginInfo.getInstance().phoneNumber = jsonObject.getString("phone_number");
                                // Binds with the user_id just returned by the login check, not
                                // with a value read from the form.
                                RequestEvtelix.bindPhone(getActivity(), type, jsonObject.getString("user_id"), phone, verifyCode, new IRequestCallback() {
                                    @Override
                                    public void onResponse(ResultInfo resultInfo) {
                                        if (resultInfo.code == 0) {
                                            if (type == 0) {
                                                BackLoginInfo.getInstance().phoneNumber = phone;
                                                BackLoginInfo.getInstance().isBind = 1;
                                                Toast.toastInfo(getActivity(), "绑定手机成功");
                                            } else if (type == 1) {
                                                BackLoginInfo.getInstance().phoneNumber = "";
                                                BackLoginInfo.getInstance().isBind = 0;
                                                Toast.toastInfo(getActivity(), "解除绑定手机成功");
                                            }
                                            // After a successful bind, creates or reuses the
                                            // static session, fills it with credentials and token,
                                            // saves it locally, reports login result 0 with
                                            // BackLoginInfo's data, sets the login flag, then
                                            // signals CODE_SUCCESS.
                                            try {

                                                if (EvtelixSdkImpl.session == null) {
                                                    EvtelixSdkImpl.session = new Session();
                                                }
                                                EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                                                BackLoginInfo.getInstance().account = account;
                                                EvtelixSdkImpl.session.setUsername(account);
                                                EvtelixSdkImpl.session.setPassword(password);
                                                EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                                                Logcat.d(EvtelixSdkImpl.session.toString());
                                                //保存用户登录后的session
                                                SessionUtils.getInstance().saveSession(getContext(), EvtelixSdkImpl.session);
                                                //登录数据回调
                                                EvtelixSdkImplCallback.onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                                                EvtelixSdkImpl.isLoginSuccess = true;
                                                mHandler.sendEmptyMessage(CODE_SUCCESS);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                EvtelixSdkImplCallback.onLoginFinish(-1, "登陆数据异常，请重试");
                                            }

                                        } else {
                                            // Prefers the server's message and falls back to a
                                            // mode-specific text; CODE_FAIL then re-enables the
                                            // button.
                                            if (!TextUtils.isEmpty(resultInfo.msg)) {
                                                Toast.toastInfo(getActivity(), resultInfo.msg);
                                            } else {
                                                if (type == 0) {
                                                    Toast.toastInfo(getActivity(), "绑定手机失败");
                                                } else if (type == 1) {
                                                    Toast.toastInfo(getActivity(), "解除绑定手机失败");
                                                }
                                            }
                                            mHandler.sendEmptyMessage(CODE_FAIL);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                btnConfirm.setEnabled(true);
                                EvtelixSdkImplCallback.onLoginFinish(-1, "登陆数据异常，请重试");
                            }
                        } else {
                            btnConfirm.setEnabled(true);
                            EvtelixSdkImplCallback.onLoginFinish(-1, resultInfo.msg);
                        }

                    }
                });

            }
        } else {
            // A logged-in user needs only the bind request; this path saves no session and sends
            // no login callback.
            RequestEvtelix.bindPhone(getActivity(), type, BackLoginInfo.getInstance().userId, phone, verifyCode, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    if (resultInfo.code == 0) {
                        if (type == 0) {
                            BackLoginInfo.getInstance().phoneNumber = phone;
                            BackLoginInfo.getInstance().isBind = 1;
                            Toast.toastInfo(getActivity(), "绑定手机成功");
                        } else if (type == 1) {
                            BackLoginInfo.getInstance().phoneNumber = "";
                            BackLoginInfo.getInstance().isBind = 0;
                            Toast.toastInfo(getActivity(), "解除绑定手机成功");
                        }
                        mHandler.sendEmptyMessage(CODE_SUCCESS);
                    } else {
                        if (!TextUtils.isEmpty(resultInfo.msg)) {
                            Toast.toastInfo(getActivity(), resultInfo.msg);
                        } else {
                            if (type == 0) {
                                Toast.toastInfo(getActivity(), "绑定手机失败");
                            } else if (type == 1) {
                                Toast.toastInfo(getActivity(), "解除绑定手机失败");
                            }
                        }
                        mHandler.sendEmptyMessage(CODE_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Lets the host show or hide the close icon.
     */
    public void showClose() {
        ivClose.setVisibility(View.VISIBLE);
    }

    public void hideClose() {
        ivClose.setVisibility(View.GONE);
    }

    /**
     * Replaces this fragment as ivClose's listener, so after this call ACTION_CLOSE no longer runs
     * for ivClose; ivReturn keeps it.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }


    @Override
    public void onClick(View view) {
        if (view != null) {
            String tipsPhone = "验证码已发送至 +86 ";
            // The tag is unboxed to int; only views set up in initView with an Integer tag are
            // registered here.
            switch ((int) view.getTag()) {
                case ACTION_CLOSE:
                    getActivity().onBackPressed();
                    break;
                case ACTION_SEND_CODE:
                    // Requires exactly 11 characters in the field's text before any code request;
                    // the code field and tip line stay hidden until one passes.
                    if (etPhone.getEditText().getText().toString().length() != 11) {
                        Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                        return;
                    }
                    // Reveals the code field and shows the full number now; the request callback
                    // then replaces the tip with the masked number or a failure notice.
                    etCode.setVisibility(View.VISIBLE);
                    tvTipsBottom.setVisibility(View.VISIBLE);
                    tvTipsBottom.setText(Html.fromHtml(tipsPhone + "<font color='#547797'>" + etPhone.getEditText().getText().toString() + "</font>"));
                    getVerificationCode();
                    break;
                case ACTION_BIND:
                    // The code is stored before validation, so verifyCode keeps the last typed
                    // value even when a check fails. The code check runs first, so a bad code is
                    // reported before a bad number.
                    verifyCode = etCode.getEditText().getText().toString();
                    if (verifyCode.length() != 6) {
                        Toast.toastInfo(getActivity(), "请输入6位短信验证码哦！");
                        return;
                    }
                    if (etPhone.getEditText().getText().toString().length() != 11) {
                        Toast.toastInfo(getActivity(), "请输入11位手机号哦！");
                        return;
                    }
                    doBindPhone();
                    break;
            }
        }
    }

    /**
     * Masks digits 4–7 of each 11-digit run, e.g. "12345678901" becomes "123****8901". Text with
     * no match is returned unchanged, and a null argument throws.
     */
    public static String dealPhoneNumber(String phoneNumber) {
        String pattern = "(\\d{3})\\d{4}(\\d{4})";
        return phoneNumber.replaceAll(pattern, "$1****$2");
    }

    /**
     * Confirming the dialog dismisses it and deletes the stored user info on a background thread.
     * It then removes the session from userLists and rebuilds the list right away, without waiting
     * for the delete to finish.
     */
    class AccountDeleteClick implements View.OnClickListener {
        public Dialog dialog; //点击删除后二次确认的对话框
        public Session session;

        public AccountDeleteClick(Session session) {
            this.session = session;
            // The listener reads the dialog field when clicked, by which time the constructor has
            // assigned it.
            dialog = DialogHelper.newTipsDialog(getActivity(), "确认删除此账号？", "确认删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SessionUtils.getInstance().deleteUserInfo(getContext(), session.getUsername());
                        }
                    });
                    // Removes this exact Session from the shared list before the rebuild, so its
                    // row is not recreated.
                    userLists.remove(session);
                    initAccountList();
                }
            });
        }

        @Override
        public void onClick(View view) {
            dialog.show();
        }
    }

    //选中账号列表条目
    class AccountItemClick implements View.OnClickListener {
        Session session;
        int position;

        public AccountItemClick(Session session, int position) {
            this.session = session;
            this.position = position;
        }

        /**
         * Resets the arrow before hideAccountList, which changes only visibility, then loads the
         * selected session's credentials into the form.
         */
        @Override
        public void onClick(View v) {
            etAccount.getRightImageView().setImageDrawable(drDown);
            hideAccountList();
            etAccount.getEditText().setText(session.getUsername());
            etPassWord.getEditText().setText(session.getPassword());
        }
    }
}
