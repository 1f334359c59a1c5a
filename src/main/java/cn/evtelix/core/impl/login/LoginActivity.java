/*
 * Single-activity login flow: the static isAutoLogin set by start is read in onCreate to build the
 * first ChooseFragment, and switchFragment swaps screens inside one generated container. Fragments
 * call startLogin to hand credentials to EvtelixSdkImplCallback, and onBackPressed first lets the
 * account list popups close before the fragment back stack is popped.
 */
package cn.evtelix.core.impl.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.HashMap;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.login.fragment.AccountFragment;
import cn.evtelix.core.impl.login.fragment.BindPhoneFragment;
import cn.evtelix.core.impl.login.fragment.ChooseFragment;
import cn.evtelix.core.impl.login.fragment.ForgetFragment;
import cn.evtelix.core.impl.login.fragment.PhoneFragment;
import cn.evtelix.core.impl.login.fragment.RegisterFragment;
import cn.evtelix.core.ui.BaseFragmentActivity;

/**
 * 登录界面：承载各个登录 fragment。第一屏是 ChooseFragment（手机号登录 / token 自动登录），
 * 其余界面压在它上面，返回键逐层退回。
 */
public class LoginActivity extends BaseFragmentActivity {
    /** true：有 token 的本地账号时自动登录（login 拉起）；false：不自动登录（切换账号、重新拉起） */
    public static boolean isAutoLogin = false;

    /**
     * Id generated at runtime in onCreate; every fragment transaction in this class targets this
     * container.
     */
    private int containerId;

    public static void start(Activity activity, boolean isAutoLogin, int requestCode) {
        // Stored in the static field before the activity starts, since onCreate reads it rather
        // than an intent extra; the value stays set for later launches until changed.
        LoginActivity.isAutoLogin = isAutoLogin;
        startForResult(activity, LoginActivity.class, requestCode);
    }

    public static void start(Activity activity, boolean isAutoLogin) {
        LoginActivity.isAutoLogin = isAutoLogin;
        start(activity, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, as the window feature must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        // 系统重建时不恢复旧的 fragment，重新从第一屏开始
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, new ChooseFragment(isAutoLogin), "ChooseFragment")
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // fragment 只有带参构造的状态，不交给系统恢复
        super.onSaveInstanceState(outState);
        // Called after super, which writes this key; removing it drops the support library's saved
        // fragment state so no fragment is re-created from it.
        outState.remove("android:support:fragments");
    }

    public void switchFragment(String name) {
        switchFragment(name, true);
    }

    /**
     * 切换界面。"ChooseFragment" 回到第一屏（清空返回栈），isAutoLogin 传给新的 ChooseFragment；
     * 其他界面压栈显示。
     */
    public void switchFragment(String name, boolean isAutoLogin) {
        FragmentManager fm = getSupportFragmentManager();
        if ("ChooseFragment".equals(name)) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so
            // ChooseFragment becomes the only screen again.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Not added to the back stack, so pressing back on this screen finishes the activity.
            fm.beginTransaction().replace(containerId, new ChooseFragment(isAutoLogin), name).commit();
            return;
        }
        Fragment fragment;
        if ("AccountFragment".equals(name)) {
            fragment = new AccountFragment();
        } else if ("RegisterFragment".equals(name)) {
            fragment = new RegisterFragment();
        } else if ("ForgetFragment".equals(name)) {
            fragment = new ForgetFragment();
        } else if ("BindPhoneFragment".equals(name)) {
            fragment = new BindPhoneFragment(0);
        } else if ("PhoneFragment".equals(name)) {
            fragment = new PhoneFragment();
        } else {
            // Unknown names are ignored and the current screen stays.
            return;
        }
        // Added to the back stack under its own name, so back returns to the screen below it.
        fm.beginTransaction().replace(containerId, fragment, name).addToBackStack(name).commit();
    }

    /** 0：账号密码 1：手机号验证码 2：token */
    public void startLogin(int type, HashMap<String, String> params) {
        EvtelixSdkImplCallback.verifyUserLogin(this, type, params);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(containerId);
        // When hideAccountList reports that it closed an open account list, the back press is
        // consumed and the screen stays.
        if (current instanceof AccountFragment && ((AccountFragment) current).hideAccountList()) {
            return;
        }
        if (current instanceof BindPhoneFragment && ((BindPhoneFragment) current).hideAccountList()) {
            return;
        }
        super.onBackPressed();
    }
}
