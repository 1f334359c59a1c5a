/*
 * Drives the account-and-password login screen inside LoginActivity. It inflates one cached
 * layout, prefills the fields from the first locally saved session, and lets the user pick or
 * delete other saved sessions from a drop-down list. Clickable views carry integer action tags set
 * in initViewAction. The single onClick dispatches on those tags to switch fragments, close the
 * login flow, or validate input and pass an account/password map to LoginActivity.startLogin. The
 * saved-session list userLists is shared by autoFillUserInfo, initAccountList and the row and
 * delete handlers, and each delete rebuilds the rows from it.
 */
package cn.evtelix.core.impl.login.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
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

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.core.ui.EventEditText;
import cn.evtelix.core.ui.dialog.DialogHelper;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.thread.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @descriptions: 账号密码登录
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Action codes stored as view tags by initViewAction and matched in onClick; the values must
     * stay distinct, because duplicate switch case labels do not compile.
     */
    private static final int ACTION_RETURN = 1000;          // 返回
    private static final int ACTION_CLOSE = 1001;           // 关闭
    private static final int ACTION_SWITCH_OTHER = 1002;    // 切换其他
    private static final int ACTION_LOGIN = 1003;           // 登录
    private static final int ACTION_REGISTER = 1004;        // 注册
    private static final int ACTION_FORGET = 1005;          // 忘记密码
    private static final int ACTION_SHOW_LIST = 1006;       // 选择账号列表
    private static final int ACTION_USER_INPUT = 1007;      // 用户名输入
    private static final int ACTION_PWD_INPUT = 1008;       // 密码输入
    private static final int ACTION_BIND_PHONE = 1010;      // 绑定手机号

    /**
     * Set only when the login action reads the two fields, so they hold the last submitted values.
     */
    private String account, password;

    private EventEditText etAccount,         // 账号输入框
            etPassWord;           // 密码输入框
    private TextView tvForgetPassWord,       // 忘记密码按钮
            tvRegister,           // 注册按钮
            tvBindPhone;          // 绑定手机号

    private View view;

    private Button btnLogin;                  // 登陆按钮
    private ImageView ivReturn,
            ivClose;
    private TextView tvServerText;                //服务条款

    private LoginActivity loginActivity;

    private LinearLayout llAccountList;                 // 帐户列表
    private RelativeLayout rlAccountList;                 // 帐户列表

    private LayoutInflater layoutInflater;
    /**
     * Loaded once in initView. The arrow pair shows whether the saved-account list is open, and
     * the eye pair shows whether the password is visible.
     */
    private Drawable drDown,                            // 指示账号列表图标
            drUp,                               // 指示账号列表图标
            drPwdShow,                          // 显示密码图标
            drPwdHide;                          // 隐藏密码图标

    /**
     * Saved sessions from SessionUtils: read in autoFillUserInfo, trimmed by deletes and rendered
     * by initAccountList. Element 0 is the one prefilled when the screen opens.
     */
    private ArrayList<Session> userLists;

    private ScrollView svAccountList;

    public AccountFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        this.layoutInflater = layoutInflater;
        // The host must be a LoginActivity; any other activity makes this cast throw
        // ClassCastException.
        loginActivity = ((LoginActivity) getActivity());

        // The root view is inflated and initialised only while the field is null, so a recreated
        // fragment view reuses the same widgets, listeners and list rows.
        if (view == null) {
            view = layoutInflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_account", "layout"), container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));

        drDown = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_down", "drawable"));
        drUp = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_up", "drawable"));
        drPwdShow = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse_fill", "drawable"));
        drPwdHide = getActivity().getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_button_browse", "drawable"));

        tvServerText = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_server_text", "id"));
        tvBindPhone = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_bind_phone", "id"));

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        // In the sentence above, indices 10 to 16 (end exclusive) cover the six characters 《服务条款》,
        // and 17 to 23 cover 《隐私政策》, the last six of its 23 characters.
        spannableBuilder.setSpan(colorSpan, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans open their URL in the in-app web activity; nothing happens when the SDK init
        // data is absent, and an empty URL is only logged.
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 加载服务条款 Html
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
        ClickableSpan clickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 加载隐私政策 Html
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
        // LinkMovementMethod is what lets the ClickableSpans react to taps; without it the text
        // shows the colour but ignores clicks.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableBuilder);

        btnLogin = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_login", "id"));
        etAccount = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
        // The account field starts with the down arrow, matching the list that is hidden below.
        etAccount.getRightImageView().setImageDrawable(drDown);
        etAccount.getEditText().setHint("请输入账号");
        etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
        etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        etPassWord.getEditText().setHint("请输入密码");

        tvForgetPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_tv_find_pwd", "id"));
        tvRegister = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_tv_register", "id"));

        // 默认隐藏密码
        etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // 账号列表初始化
        svAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_sv_account_list", "id"));
        llAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_ll_account_list", "id"));
        rlAccountList = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_account_list", "id"));
        // Hidden by default; changeAccountList, hideAccountList and row taps toggle it later.
        rlAccountList.setVisibility(View.GONE);

        // Order matters: every widget and drawable must be looked up before tags and listeners are
        // attached, and autoFillUserInfo needs the list views and the account icon set above.
        initViewAction();
        initViewListener();
        autoFillUserInfo();
    }

    private void initViewAction() {
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        btnLogin.setTag(ACTION_LOGIN);
        tvForgetPassWord.setTag(ACTION_FORGET);
        tvRegister.setTag(ACTION_REGISTER);
        tvBindPhone.setTag(ACTION_BIND_PHONE);
        etAccount.getEditText().setTag(ACTION_USER_INPUT);
        etPassWord.getEditText().setTag(ACTION_PWD_INPUT);
    }

    private void initViewListener() {
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForgetPassWord.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvBindPhone.setOnClickListener(this);
        // Both fields share one listener, which tells them apart by comparing the clicked view
        // with each field's right icon.
        etAccount.setEventEditTextListener(mEventEditTextListener);
        etPassWord.setEventEditTextListener(mEventEditTextListener);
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
            // Only icon clicks are handled: the account arrow toggles the list and the password
            // eye toggles visibility, while the text and focus callbacks do nothing.
            if (v == etAccount.getRightImageView()) {
                changeAccountList();
            }

            if (v == etPassWord.getRightImageView()) {
                showOrHidePwd();
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    /**
     * Prefills from the first saved session. The arrow is shown and the drop-down built only when
     * at least two sessions exist; with one session the arrow is hidden, and with a null list
     * nothing is filled.
     */
    private void autoFillUserInfo() {
        userLists = SessionUtils.getInstance().getLocalSessionLimit5(getActivity());
        if (userLists != null) {
            // A non-null list must hold at least one session here, since get(0) throws
            // IndexOutOfBoundsException on an empty list.
            Session session = userLists.get(0);
            if (session != null) {
                etAccount.getEditText().setText(session.getUsername());
                etPassWord.getEditText().setText(session.getPassword());
            }
            if (userLists.size() > 1) {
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
     * 更改账号列表
     */
    private void changeAccountList() {
        // Flips between shown and hidden and keeps the arrow icon in step: up while open, down
        // while closed.
        if (rlAccountList.getVisibility() == View.GONE) {
            etAccount.getRightImageView().setImageDrawable(drUp);
            rlAccountList.setVisibility(View.VISIBLE);
        } else {
            etAccount.getRightImageView().setImageDrawable(drDown);
            rlAccountList.setVisibility(View.GONE);
        }
    }

    /**
     * The field counts as hidden only when its input type equals exactly the text-plus-password
     * value set in initView. Any other type is treated as visible and switched back to that value.
     */
    private void showOrHidePwd() {
        // 显示密码或者隐藏密码
        if (etPassWord.getEditText().getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {// 隐藏密码
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
            etPassWord.getRightImageView().setImageDrawable(drPwdShow);
        } else {
            etPassWord.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassWord.getRightImageView().setImageDrawable(drPwdHide);
        }
    }

    /**
     * Rebuilds the drop-down from userLists. It clears the old rows, adds a 1-pixel white divider
     * and an inflated row for each session, then sizes the scroll view to fit the rows.
     */
    private void initAccountList() {
        llAccountList.removeAllViews();

        // Row height falls back to 120 pixels when the account field's height is match-parent,
        // wrap-content or 0. For example, 3 saved sessions at 120 give a list height of 360.
        int height = 120;
        if (etAccount != null && etAccount.getLayoutParams() != null) {
            if (etAccount.getLayoutParams().height > 0) {
                height = etAccount.getLayoutParams().height;
            }
        }
        // Divider heights are not included in this total.
        int maxHeight = 0;
        if (userLists != null && userLists.size() > 0) {            // 账号列表
            maxHeight = (userLists.size()) * height;
        }

        for (int i = 0; i < userLists.size(); i++) {
            Session session = userLists.get(i);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            View line = new View(getActivity());
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(Color.parseColor("#FFFFFF"));
            // While the container is empty the index is -1, which ViewGroup.addView treats as
            // append; after that, each new view goes in before the current last child.
            llAccountList.addView(line, llAccountList.getChildCount() - 1);

            View view = layoutInflater.inflate(ResUtils.getResId(getActivity(), "hl_core_switch_account_item", "layout"), null);
            TextView tvAccountName = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_account_name", "id"));
            ImageView ivDelete = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_account_delete", "id"));

            String username = session.getUsername();
            // A null or empty username is shown as an empty row label.
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
            tvAccountName.setText(username);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAccountList.addView(view);
                }
            });
            view.setOnClickListener(new AccountItemClick(session));
            // setOnClickListener replaces any listener already on the delete icon, so a tap on it
            // opens this handler's confirmation dialog.
            ivDelete.setOnClickListener(new AccountDeleteClick(session));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(layoutParams);
            llAccountList.addView(view, llAccountList.getChildCount() - 1);
        }

        // The scroll view gets the total row height, which is 0 when the list is empty.
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);

        svAccountList.setLayoutParams(scrollViewParams);
    }

    /**
     * Returns true only when the list was visible and this call hid it. The arrow icon is left
     * unchanged, so callers that need the down arrow set it themselves, as AccountItemClick does.
     */
    public boolean hideAccountList() {
        boolean isHide = false;
        if (rlAccountList.getVisibility() == View.VISIBLE) {
            rlAccountList.setVisibility(View.GONE);
            isHide = true;
        }
        return isHide;
    }

    public void onClick(View v) {
        // Views without a tag are ignored; a tag must be an Integer, because the cast unboxes it.
        if (v.getTag() != null) {
            switch ((int) v.getTag()) {
                case ACTION_RETURN:
                case ACTION_SWITCH_OTHER:
                    // Return uses the two-argument switchFragment with true, while the forget,
                    // register and bind-phone actions use the one-argument form.
                    loginActivity.switchFragment("ChooseFragment", true);
                    break;
                case ACTION_CLOSE:
                    // The activity is finished before the login callback reports code -1 with the
                    // cancel message.
                    getActivity().finish();
                    EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
                    break;
                case ACTION_LOGIN:
                    // Checks run in order and stop at the first failure with a toast: empty
                    // account, empty password, special characters in the account, then special
                    // characters in the password.
                    account = String.valueOf(etAccount.getEditText().getText());
                    password = String.valueOf(etPassWord.getEditText().getText());
                    if (TextUtils.isEmpty(account)) {
                        Toast.toastInfo(getActivity(), "账号不能为空哦！");
                        return;
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.toastInfo(getActivity(), "密码不能为空哦！");
                        return;
                    } else if (EditTextUtils.specialCharacters(account)) {
                        Toast.toastInfo(getActivity(), "账号不能含有特殊字符哦！");
                        return;
                    } else if (EditTextUtils.specialCharacters(password)) {
                        Toast.toastInfo(getActivity(), "密码不能含有特殊字符哦！");
                        return;
                    }
                    // Only input that passes every check reaches startLogin, as a map keyed
                    // "account" and "password", with type 0.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("account", account);
                    params.put("password", password);
                    loginActivity.startLogin(0, params);
                    break;
                case ACTION_FORGET:
                    loginActivity.switchFragment("ForgetFragment");
                    break;
                case ACTION_REGISTER:
                    loginActivity.switchFragment("RegisterFragment");
                    break;
                case ACTION_BIND_PHONE:
                    loginActivity.switchFragment("BindPhoneFragment");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row tap handler bound to one saved session. It resets the arrow to down, hides the list, and
     * copies that session's username and password into the two fields.
     */
    class AccountItemClick implements View.OnClickListener {

        Session session;

        public AccountItemClick(Session session) {
            this.session = session;
        }

        @Override
        public void onClick(View view) {
            etAccount.getRightImageView().setImageDrawable(drDown);
            hideAccountList();

            etAccount.getEditText().setText(session.getUsername());
            etPassWord.getEditText().setText(session.getPassword());
        }
    }

    /**
     * Delete handler for one row. Its confirmation dialog is built once in the constructor and
     * shown on each tap of the delete icon.
     */
    class AccountDeleteClick implements View.OnClickListener {

        public Session session;
        public Dialog dialog;

        public AccountDeleteClick(Session session) {
            this.session = session;
            dialog = DialogHelper.newTipsDialog(getActivity(), "确认删除此账号？", "确认删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is assigned once newTipsDialog returns, so by the time the confirm
                    // button is tapped the field refers to this dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Stored user info is deleted on a ThreadManager worker. The in-memory list is
                    // trimmed and the rows rebuilt at once on the calling thread, without waiting
                    // for that delete.
                    ThreadManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SessionUtils.getInstance().deleteUserInfo(getContext(), session.getUsername());
                        }
                    });
                    userLists.remove(session);
                    // Rebuilding creates a fresh AccountItemClick, AccountDeleteClick and dialog
                    // for each remaining session, and recomputes the scroll view height.
                    initAccountList();
                }
            });
        }

        @Override
        public void onClick(View view) {
            dialog.show();
        }
    }
}
