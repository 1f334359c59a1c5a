package cn.evtelix.core.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.nat.Host;
import cn.evtelix.core.ui.EventEditText;

import com.zensavia.houlangsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** BindPhoneDialog and ModifyPasswordDialog, opened by a logged-in player, each with a wrong and then the right SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CorePayAccountDialogsTest {
    /**
     * Used both as the number typed into the dialog and as the key for reading the code the server
     * issued.
     */
    private static final String PHONE = "13800138000";
    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() {
        server = StandInServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server.writeHosts(game);
        Host.initBasicUrl(game);
        // Clears login state left in the singleton by an earlier test, so phoneNumber starts as
        // the empty string checked below.
        BackLoginInfo.getInstance().reset();
        // The userId comes from the server, so the dialog's requests name an account the server
        // knows.
        BackLoginInfo.getInstance().userId = server.addUser("player01", "pass1234");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindPhoneDialogBindsOnlyWithTheRightCode() throws Exception {
        BindPhoneDialog dialog = new BindPhoneDialog(game, 0);
        dialog.show();
        text(dialog, R.id.hl_core_et_phone, PHONE);
        dialog.findViewById(R.id.hl_core_btn_get_code).performClick();
        // A non-null code means the dialog's code request reached the server.
        await(() -> server.smsCode(PHONE) != null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hl_core_phone_code).getVisibility());

        View confirm = dialog.findViewById(R.id.hl_core_btn_confirm);
        // wrong() guarantees a value different from the issued code.
        text(dialog, R.id.hl_core_phone_code, wrong(server.smsCode(PHONE)));
        confirm.performClick();
        // The button is enabled again once the failed attempt has come back, so waiting on it
        // marks the end of that request.
        await(confirm::isEnabled);
        assertTrue(dialog.isShowing());
        // Still the empty string set by reset, because the wrong code bound nothing.
        assertEquals("", BackLoginInfo.getInstance().phoneNumber);

        text(dialog, R.id.hl_core_phone_code, server.smsCode(PHONE));
        confirm.performClick();
        await(() -> !dialog.isShowing());
        assertEquals(PHONE, BackLoginInfo.getInstance().phoneNumber);
        assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyPasswordDialogChangesOnlyWithTheRightCode() throws Exception {
        // The password change is keyed on a bound phone, so the server must know the binding
        // first.
        server.bindPhone("player01", PHONE);
        // A one-element array lets the lambda store a result that the test can read afterwards.
        final String[] changed = new String[1];
        ModifyPasswordDialog dialog = new ModifyPasswordDialog(game);
        // status and password are joined as "status:password" so a single comparison checks both.
        dialog.setModifyPasswordDialogCallback((status, password) -> changed[0] = status + ":" + password);
        dialog.show();
        text(dialog, R.id.hl_core_et_phone, PHONE);
        dialog.findViewById(R.id.hl_core_btn_get_code).performClick();
        await(() -> server.smsCode(PHONE) != null);

        View confirm = dialog.findViewById(R.id.hl_core_btn_confirm);
        text(dialog, R.id.hl_core_et_newpwd, "newpass99");
        text(dialog, R.id.hl_core_phone_code, wrong(server.smsCode(PHONE)));
        confirm.performClick();
        // Failure shows up here as a toast rather than through the button state.
        await(() -> "修改密码失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // The callback must not fire on a failed change.
        assertNull(changed[0]);

        text(dialog, R.id.hl_core_phone_code, server.smsCode(PHONE));
        confirm.performClick();
        await(() -> changed[0] != null);
        // Status 0 arrives together with the new password that was typed.
        assertEquals("0:newpass99", changed[0]);
        assertTrue(!dialog.isShowing());
    }

    /**
     * The dialog fields are EventEditText wrappers, so the text goes into the EditText they hold.
     */
    private static void text(Dialog dialog, int id, String value) {
        ((EventEditText) dialog.findViewById(id)).getEditText().setText(value);
    }

    /**
     * Returns a six-digit value that never equals the argument: "000000" gives "111111", and any
     * other code gives "000000".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
