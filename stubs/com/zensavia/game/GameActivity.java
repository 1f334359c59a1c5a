// Stands in for the game: one example activity, declared in the manifest with an intent-filter for the action
// com.zensavia.houlangsdk (the package name) that cn.evtelix.gamesdk.WelcomeActivity's intent names. The
// framework's splash (com.zensavia.houlangsdk.SplashActivity) starts it by the class name "ZENSAVIA_GAME_ACTIVITY",
// the empty subclass in the default package. Its buttons drive the channel plug-ins through the aggregation
// framework stand-in (ZensaVia.invokePluginMethod) and it shows each request and each result it is told of.
package com.zensavia.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensavia.houlangsdk.R;
import com.zensavia.sdk.ZensaVia;
import com.zensavia.sdk.constant.SdkConstants;
import com.zensavia.sdk.core.model.CustomData;
import com.zensavia.sdk.core.model.param.PayParams;
import com.zensavia.sdk.core.model.param.RoleInfoParams;
import com.zensavia.sdk.helper.ResultListenerHelper;

public class GameActivity extends Activity implements View.OnClickListener,
        ResultListenerHelper.ResultListener {

    private TextView resultView;
    private int roleLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_game);
        resultView = findViewById(R.id.framework_result);
        int[] buttons = {R.id.framework_btn_login, R.id.framework_btn_logout, R.id.framework_btn_switch_account,
                R.id.framework_btn_role_create, R.id.framework_btn_role_enter, R.id.framework_btn_role_level_up,
                R.id.framework_btn_pay, R.id.framework_btn_pay_query, R.id.framework_btn_exit, R.id.framework_btn_check_upgrade};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        show("game started");
        ZensaVia.getInstance().init(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.framework_btn_login) {
            send(SdkConstants.PLUGIN_USER, "login", new CustomData());
        } else if (id == R.id.framework_btn_logout) {
            send(SdkConstants.PLUGIN_USER, "logout", new CustomData());
        } else if (id == R.id.framework_btn_switch_account) {
            send(SdkConstants.PLUGIN_USER, "switchAccount", new CustomData());
        } else if (id == R.id.framework_btn_role_create) {
            submitRole(RoleInfoParams.TYPE_CREATE_ROLE);
        } else if (id == R.id.framework_btn_role_enter) {
            submitRole(RoleInfoParams.TYPE_ENTER_GAME);
        } else if (id == R.id.framework_btn_role_level_up) {
            roleLevel++;
            submitRole(RoleInfoParams.TYPE_LEVEL_UP);
        } else if (id == R.id.framework_btn_pay) {
            CustomData data = new CustomData();
            data.put("payParams", payParams());
            send(SdkConstants.PLUGIN_PAY, "pay", data);
        } else if (id == R.id.framework_btn_pay_query) {
            CustomData data = new CustomData();
            data.put("order_id", ZensaVia.getInstance().getLastOrderId());
            send(SdkConstants.PLUGIN_PAY, "payQuery", data);
        } else if (id == R.id.framework_btn_exit) {
            send(SdkConstants.PLUGIN_GAME, "exitGame", new CustomData());
        } else if (id == R.id.framework_btn_check_upgrade) {
            send(SdkConstants.PLUGIN_UPDATE, "checkUpgrade", new CustomData());
        }
    }

    private void submitRole(int dataType) {
        CustomData data = new CustomData();
        data.put("roleInfoParams", role(dataType));
        send(SdkConstants.PLUGIN_USER, "submitRoleInfo", data);
    }

    private RoleInfoParams role(int dataType) {
        RoleInfoParams role = new RoleInfoParams();
        role.setDataType(dataType);
        role.setRoleId("10001");
        role.setRoleName("Hero");
        role.setRoleLevel(roleLevel);
        role.setServerId("1");
        role.setServerName("Server 1");
        role.setRoleVip(0);
        role.setRoleBalance(0);
        return role;
    }

    private PayParams payParams() {
        PayParams pay = new PayParams();
        pay.setProductId("gold60");
        pay.setProductName("60 gold");
        pay.setProductDesc("60 gold coins");
        pay.setPrice(6.0f);
        pay.setExchangeRate(10);
        pay.setExtension("game-order-" + System.currentTimeMillis());
        pay.setRoleInfo(role(RoleInfoParams.TYPE_ENTER_GAME));
        return pay;
    }

    private void send(int pluginType, String method, CustomData data) {
        boolean supported = ZensaVia.getInstance().isSupportMethod(pluginType, method);
        show("> " + method + (supported ? "" : " (no plug-in has it)"));
        if (supported) {
            ZensaVia.getInstance().invokePluginMethod(pluginType, method, data);
        }
    }

    @Override
    public void onResult(final String event, final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(event + ": " + code + " " + message);
            }
        });
    }

    private void show(String line) {
        CharSequence old = resultView.getText();
        resultView.setText(old.length() == 0 ? line : old + "\n" + line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZensaVia.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZensaVia.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZensaVia.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        ZensaVia.getInstance().onBackPressed();
        send(SdkConstants.PLUGIN_GAME, "exitGame", new CustomData());
    }
}
