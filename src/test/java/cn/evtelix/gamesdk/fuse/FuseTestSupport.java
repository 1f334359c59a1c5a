package cn.evtelix.gamesdk.fuse;

import static org.junit.Assert.fail;
import static cn.evtelix.core.CorePayTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.FuseManager;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.utils.TagUtils;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.utils.FuseParamMap;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.zip.ZipOutputStream;

import com.zensavia.houlangsdk.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** What the fuse tests share: the stand-in server, a game start through EvtelixPlaySdk, a recording game callback. */
public class FuseTestSupport {

    /** The game's callback: keeps the last code and text of each result (null code = not called). */
    public static class Game implements IGameSdkCallback {
        public Integer initCode, loginCode, exitCode;
        public String loginResult;

        @Override public void initOnFinish(int code, String msg) { initCode = code; }
        @Override public void loginOnFinish(int code, String result) { loginCode = code; loginResult = result; }
        @Override public void reLoginByFloatWindow(int code, String result) { }
        @Override public void payOnFinish(int code, String msg) { }
        @Override public void exitOnFinish(int code, String msg) { exitCode = code; }
    }

    public final StandInServer server = StandInServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    public Game game;
    public Activity activity;
    public FuseSdkImpl fuse;

    // the process-wide state a game start replaces, given back in stop() for the tests that come next
    private final boolean permissionChecked = TagUtils.hasCheckPermission;
    private final Object oldSdk, oldFuse;

    public FuseTestSupport() {
        server.writeHosts(app);
        try {
            oldSdk = getStatic(EvtelixPlaySdk.class, "mInstance");
            oldFuse = getStatic(FuseManager.class, "fuseManager");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A game start: the Application loads the fuse layer, the game's activity inits it. */
    public FuseSdkImpl launch() throws Exception {
        stopWorker();
        setStatic(EvtelixPlaySdk.class, "mInstance", null);
        setStatic(FuseManager.class, "fuseManager", null);
        setStatic(FuseSdkImpl.class, "realNameDialog", null);
        setStatic(ResultNotify.class, "realNameDialog", null);
        FuseSdkImpl.mInitBean = null;
        FuseBackLoginInfo.getInstance().reset();
        TagUtils.hasCheckPermission = true; // the permission screen is not this layer's
        EvtelixPlaySdk.getInstance().attachBaseContext(app, app);
        EvtelixPlaySdk.getInstance().initApplication(app);
        fuse = (FuseSdkImpl) FuseManager.initFuseManager(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        game = new Game();
        EvtelixPlaySdk.getInstance().init(activity, new GameInitInfo(), game);
        return fuse;
    }

    public void launchAndInit() throws Exception {
        launch();
        await(() -> game.initCode != null);
    }

    /** The player logs in an account of the stand-in server on the own login SDK's screen (channel cid 1). */
    public void login(String account) throws Exception {
        server.addUser(account, "pass1234");
        EvtelixPlaySdk.getInstance().login(activity);
        idle();
        HashMap<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", "pass1234");
        game.loginCode = null;
        Activity loginScreen = Robolectric.buildActivity(Activity.class).setup().get();
        EvtelixSdkImplCallback.verifyUserLogin(loginScreen, 0, params);
        await(() -> game.loginCode != null);
    }

    public static GameChargeInfo chargeInfo(int amount) {
        GameChargeInfo info = new GameChargeInfo();
        info.setServerId("s1");
        info.setServerName("一区");
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setRoleLevel("10");
        info.setRoleVipLevel("1");
        info.setAmount(amount);
        info.setRate(10);
        info.setProductId("gem60");
        info.setProductName("60钻石");
        info.setCpSign("sign");
        return info;
    }

    private String[] oldParams;
    private String oldSourceDir;

    /** The installed APK gets a channel block naming gid, cid 1, form id and aid (the settings file is then not read). */
    public void useChannelBlock(String gid, String formId, String aid) throws Exception {
        File apk = new File(app.getCacheDir(), "channel.apk");
        writeApk(apk, new JSONObject().put("channel", "c").put("HL_GID", gid).put("HL_GAME_SITE", "s9")
                .put("HL_CID", "1").put("HL_FORM_ID", formId).put("HL_AID", aid).toString());
        install(apk);
    }

    /**
     * The installed APK has no channel block, only the sub-channel alias ("formId_aid") in its ZIP comment; the
     * common parameters are not read yet, as in a new process.
     */
    public void useAlias(String alias) throws Exception {
        File apk = new File(app.getCacheDir(), "alias.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.setComment(alias);
        zip.close();
        install(apk);
        setStatic(FuseParamMap.class, "paramMap", null);
        setStatic(FuseParamMap.class, "isDefaultInit", false);
    }

    private void install(File apk) {
        FuseParamMap.init(app);
        oldParams = new String[PARAMS.length];
        for (int i = 0; i < PARAMS.length; i++) oldParams[i] = FuseParamMap.get(PARAMS[i]);
        oldSourceDir = app.getApplicationInfo().sourceDir;
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    private static final String[] PARAMS = {"gid", "game_site", "cid", "form_id", "aid"};

    public void stop() throws Exception {
        stopWorker();
        server.stop();
        TagUtils.hasCheckPermission = permissionChecked;
        setStatic(EvtelixPlaySdk.class, "mInstance", oldSdk);
        setStatic(FuseManager.class, "fuseManager", oldFuse);
        FuseSdkImpl.mInitBean = null;
        FuseBackLoginInfo.getInstance().reset();
        if (oldParams != null) { // FuseParamMap is static: give the next test the settings' values back
            app.getApplicationInfo().sourceDir = oldSourceDir;
            for (int i = 0; i < PARAMS.length; i++) FuseParamMap.put(PARAMS[i], oldParams[i]);
        }
    }

    private void stopWorker() {
        if (fuse != null) fuse.stopRoleOnlineWorker();
    }

    /** Types a name and an ID number into the real-name dialog and submits them. */
    public static void submitRealName(RealNameDialog dialog, String name, String idNumber) {
        ((EditText) dialog.findViewById(R.id.hl_et_id_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.hl_et_id_number)).setText(idNumber);
        dialog.findViewById(R.id.hl_btn_confirm).performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on (the order polling timer counts on it) and runs what falls due. */
    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Runs the main looper until the condition holds (server replies arrive there), at most 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = new Date().getTime() + 15000;
        while (new Date().getTime() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return (T) d;
        }
        return null;
    }


    public static void tap(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        if (v == null) fail("no view with text " + text);
        v.performClick();
        idle();
    }

    /** An empty ZIP whose APK Signing Block holds the channel pair (id 0x71777777), as the channel tool writes it. */
    private static void writeApk(File file, String json) throws Exception {
        byte[] value = json.getBytes(Charset.forName("UTF-8"));
        long pairLen = 4 + value.length;
        long blockSize = 8 + pairLen + 8 + 16;
        ByteBuffer b = ByteBuffer.allocate((int) (8 + blockSize) + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(blockSize).putLong(pairLen).putInt(0x71777777).put(value).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(Charset.forName("US-ASCII")));
        int cdOffset = b.position();
        b.putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(cdOffset).putShort((short) 0);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
