/*
 * Account registration screen in the login flow. It inflates its layout once, makes two titles in
 * the terms line tappable, and may prefill server-generated credentials when the init config asks
 * for it. Each clickable view carries an integer tag, and the single onClick uses that tag to
 * choose return, close, register or toggle. Register input is checked locally in a fixed order
 * before the account, password and toggle flag go to EvtelixSdkImplCallback.registerUserByAccount.
 * The toggle flag starts true and is flipped only by changeCheck, which also swaps the icon so
 * image and flag stay in step.
 */
package cn.evtelix.core.impl.login.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * register pager
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag values stored on views by initViewAction and read back in onClick; they must stay
     * distinct or two views would run the same branch.
     */
    private static final int ACTION_RETURN = 1000;
    private static final int ACTION_CLOSE = 1001;
    private static final int ACTION_REGISTER = 1002;
    private static final int ACTION_SAVE_PHOTO = 1003;


    /**
     * Root view kept across onCreateView calls, so the layout is inflated and initialised only
     * once per fragment instance.
     */
    private View view;
    private LoginActivity loginActivity;
    private ImageView ivReturn, ivClose, ivSavePhoto;
    private Button btnRegister;
    private EventEditText etAccount, etPassWord;
    /**
     * Passed as the last argument to registerUserByAccount; true matches the checked icon set in
     * initView.
     */
    private boolean check = true;
    private Drawable imageCheck, imageUnCheck;
    private TextView tvServerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loginActivity = (LoginActivity) getActivity();
        // On a repeat call the cached view is returned as is, so listeners and the auto-account
        // request are not set up again.
        if (view == null) {
            view = inflater.inflate(ResUtils.getResId(getActivity(), "hl_core_login_register", "layout"), container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        ivReturn = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_return", "id"));
        ivClose = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_close", "id"));
        ivSavePhoto = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_iv_save_photo", "id"));
        etAccount = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_account", "id"));
        etPassWord = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_et_pwd", "id"));
        btnRegister = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_btn_register", "id"));
        etAccount.getEditText().setHint("请输入账号");
        etPassWord.getEditText().setHint("请输入密码");

        imageCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_checked_img", "drawable"));
        imageUnCheck = getResources().getDrawable(ResUtils.getResId(getActivity(), "hl_core_check_img", "drawable"));
        tvServerText = view.findViewById(ResUtils.getResId(getActivity(), "hl_core_tv_server_text", "id"));


        // Character offsets in this text: the first bracketed title covers indices 10 to 15 and
        // the second covers 17 to 22, with exclusive ends 16 and 23. Changing the text means
        // recomputing both pairs.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("登录/注册即视为同意《服务条款》与《隐私政策》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#7fbdd2"));
        spannableBuilder.setSpan(colorSpan, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanOne = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // With no init config a tap does nothing; with an empty agreement URL it only
                // logs.
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.serviceAgreementUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(loginActivity, privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        };
        // Uses the same range as the colour span, so the whole first title is both tinted and
        // clickable.
        spannableBuilder.setSpan(clickableSpanOne, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7fbdd2")), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpanTwo = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (EvtelixSdkImpl.initBean != null) {
                    String privateUrl = EvtelixSdkImpl.initBean.privacyNoticeUrl;
                    if (!TextUtils.isEmpty(privateUrl)) {
                        EvtelixWebWithOutX5Activity.start(loginActivity, privateUrl, true);
                    } else {
                        Logcat.e("跳转失败，游戏服务隐私链接为空");
                    }
                }
            }
        };
        spannableBuilder.setSpan(clickableSpanTwo, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the spans would be drawn, but taps would never reach their
        // onClick.
        tvServerText.setMovementMethod(LinkMovementMethod.getInstance());
        tvServerText.setText(spannableBuilder);

        ivSavePhoto.setImageDrawable(imageCheck);

        // When the init config's auto_account is 1, server-generated credentials are requested to
        // prefill the fields.
        if (EvtelixSdkImpl.initBean.initRegister.auto_account == 1) {
            autoRegister();
        }
        initViewAction();
        initViewListener();
    }

    private void initViewAction() {
        ivReturn.setTag(ACTION_RETURN);
        ivClose.setTag(ACTION_CLOSE);
        btnRegister.setTag(ACTION_REGISTER);
        ivSavePhoto.setTag(ACTION_SAVE_PHOTO);
    }

    private void initViewListener() {
        ivReturn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivSavePhoto.setOnClickListener(this);
    }

    private void autoRegister() {
        // Both fields are filled only when code is 0 and data is JSON holding account and
        // password. A missing password key throws after the account is already set, and the
        // exception is only printed. Any other response shows a toast asking the user to type an
        // account.
        RequestEvtelix.getAccount(getActivity(), new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                Logcat.d(resultInfo.toString());
                if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        etAccount.getEditText().setText(jsonObject.getString("account"));
                        etPassWord.getEditText().setText(jsonObject.getString("password"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.toastInfo(getActivity(), "账号生成异常，请手动填写");
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Views without a tag are ignored.
        if (v.getTag() != null) {
            switch ((int) v.getTag()) {
                case ACTION_RETURN:
                    getActivity().onBackPressed();
                    break;
                case ACTION_CLOSE:
                    // The activity is finished first, then the login callback is told the user
                    // cancelled, with code -1.
                    getActivity().finish();
                    EvtelixSdkImplCallback.onLoginFinish(-1, "取消登录");
                    break;
                case ACTION_REGISTER:
                    String account = etAccount.getEditText().getText().toString();
                    String password = etPassWord.getEditText().getText().toString();
                    Logcat.d("account : " + account);
                    // Checks run in order and stop at the first failure, so only one toast
                    // appears. Example: account "player1" with password "12345" passes the empty
                    // checks and the account length check, then stops at the password length rule,
                    // since 5 is below 6.
                    if (TextUtils.isEmpty(account)) {
                        Toast.toastInfo(getActivity(), "账号不能为空");
                    } else if (TextUtils.isEmpty(password)) {
                        Toast.toastInfo(getActivity(), "密码不能为空");
                    } else if (account.length() < 6 || account.length() > 20) {
                        Toast.toastInfo(getActivity(), "请输入6-20个字符的账号");
                    } else if (password.length() < 6 || password.length() > 20) {
                        Toast.toastInfo(getActivity(), "请输入6-20个字符的密码");
                    } else if (EditTextUtils.specialCharacters(account)) {
                        Toast.toastInfo(getActivity(), "账号不能含有特殊字符哦！");
                    } else if (EditTextUtils.specialCharacters(password)) {
                        Toast.toastInfo(getActivity(), "密码不能含有特殊字符哦！");
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("account", account);
                        params.put("password", password);
                        // The current check flag travels with the credentials; the request itself
                        // is made by EvtelixSdkImplCallback.
                        EvtelixSdkImplCallback.registerUserByAccount(getActivity(), params, check);
                    }
                    break;
                case ACTION_SAVE_PHOTO:
                    changeCheck();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Flips check and swaps the icon together, keeping flag and image consistent.
     */
    private void changeCheck() {
        if (check) {
            check = false;
            ivSavePhoto.setImageDrawable(imageUnCheck);
        } else {
            check = true;
            ivSavePhoto.setImageDrawable(imageCheck);
        }
    }

}
