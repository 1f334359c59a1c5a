/*
 * Menu screen opened from the floating ball: onCreate fills the account line from BackLoginInfo
 * and wires two buttons, and onClick tells them apart by comparing the clicked view with the
 * fields stored in onCreate.
 */
package cn.evtelix.core.impl.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.support.ResUtils;

/**
 * The menu the floating ball opens: the logged-in account, switch account (logout, after which
 * EvtelixSdkImplCallback.logout finishes this screen) and close.
 */
public class FloatingCenterActivity extends Activity implements View.OnClickListener {
    private View btnSwitchAccount;
    private View btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise the window
        // feature call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "hl_core_floating_center", "layout"));
        TextView tvAccount = findViewById(ResUtils.getResId(this, "hl_core_tv_center_account", "id"));
        btnSwitchAccount = findViewById(ResUtils.getResId(this, "hl_core_btn_switch_account", "id"));
        btnClose = findViewById(ResUtils.getResId(this, "hl_core_btn_center_close", "id"));
        String account = BackLoginInfo.getInstance().account;
        // Falls back to userId when the account name is null or empty, e.g. account "" and userId
        // "1001" shows 当前账号：1001.
        tvAccount.setText("当前账号：" + (TextUtils.isEmpty(account) ? BackLoginInfo.getInstance().userId : account));
        btnSwitchAccount.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSwitchAccount) {
            EvtelixSdkImplCallback.logout(this);
        } else if (v == btnClose) {
            finish();
        }
    }
}
