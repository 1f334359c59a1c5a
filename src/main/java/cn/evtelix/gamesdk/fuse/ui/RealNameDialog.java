/*
 * Shows a full-screen dialog that cannot be cancelled and collects a Chinese name and an ID-card
 * number, which it submits as the logged-in user's real-name registration. init inflates the
 * layout by resource name, attaches the name filter and the confirm action, and sizes the window.
 * A confirm click runs doRealName, which validates locally, disables the button and calls
 * RequestFuse.doRealName. The request callback updates the dialog's views only by posting
 * CODE_SUCCESS or CODE_FAIL to mHandler; on success the handler dismisses the dialog and reports
 * state 0 to the registered RealNameDialogCallback. The close controls stay hidden unless
 * showClose is called, and setCloseClickListener supplies their action.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.fuse.nat.RequestFuse;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;
import cn.evtelix.support.EditTextUtils;
import cn.evtelix.support.ResUtils;
import cn.evtelix.support.jarvis.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog extends Dialog {
    /**
     * Values stored as the name field's tag; the text watcher filters input only while the tag
     * equals ACTION_NAME_INPUT.
     */
    private static final int ACTION_NAME_INPUT = 1000;
    private static final int ACTION_ID_INPUT = 1001;
    /**
     * Passed unchanged to RequestFuse.doRealName with the submitted name and number.
     */
    private int pos;
    private EditText etIdName, etIdNumber;
    private LinearLayout llContainer;
    private RelativeLayout rlContainer;
    private Button btnConfirm, btnCancel;
    private Context mContext;
    private TextView tvTipsTop, tvTipsBottom;
    private ImageView ivClose;
    private Drawable imageCheck, imageUnCheck;
    /**
     * checkInputText accepts input only while this is true; it starts true.
     */
    private boolean check = true;

    private String tips = "根据国家相关法规，游戏用户需要登记如下信息：";

    /**
     * Message codes posted to mHandler by the request callback and by the local ID check; the
     * handler restores the confirm button for both, and only CODE_SUCCESS dismisses the dialog.
     */
    private static final int CODE_SUCCESS = 500;
    private static final int CODE_FAIL = 501;

    public RealNameDialog(Context context, int pos) {
        super(context);
        this.pos = pos;
        init(context);
    }

    /**
     * Keeps the name field to Chinese characters by rewriting its text whenever stringFilterName
     * removes something.
     */
    private TextWatcher mEditTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (etIdName.getTag() == null) {
                return;
            } else {
                int action = (Integer) etIdName.getTag();
                if (action != ACTION_NAME_INPUT) {
                    return;
                }
                // setText re-enters onTextChanged with the filtered text, which then matches, so
                // the recursion stops after one extra call. For example, typing "Li" after "张"
                // gives "张Li", which is rewritten to "张" with the cursor moved to the end.
                String tempString = stringFilterName(charSequence.toString());
                if (!charSequence.toString().equals(tempString)) {
                    etIdName.setText(tempString);
                    etIdName.setSelection(tempString.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void init(Context context) {
        mContext = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An empty BitmapDrawable replaces the default window background, so only the inflated
        // layout is drawn.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The layout and view ids are looked up by name at run time through ResUtils rather than
        // taken from generated R constants.
        setContentView(ResUtils.getResId(context, "hl_real_name_dialog_tips", "layout"));
        tvTipsTop = findViewById(ResUtils.getResId(context, "hl_tv_tips_top", "id"));
        tvTipsBottom = findViewById(ResUtils.getResId(context, "hl_tv_tips_bottom", "id"));
        etIdName = findViewById(ResUtils.getResId(context, "hl_et_id_name", "id"));
        etIdNumber = findViewById(ResUtils.getResId(context, "hl_et_id_number", "id"));
        btnConfirm = findViewById(ResUtils.getResId(context, "hl_btn_confirm", "id"));
        btnCancel = findViewById(ResUtils.getResId(context, "hl_btn_cancel", "id"));
        ivClose = findViewById(ResUtils.getResId(context, "hl_iv_close", "id"));
        rlContainer = findViewById(ResUtils.getResId(context, "hl_real_name_dialog_tips_layout", "id"));
        // Both close controls start hidden; showClose reveals only the icon.
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        tvTipsTop.setText(tips);
        etIdName.setHint("姓名");
        etIdNumber.setHint("身份证号码");
        // The ID field gets space filtering and ID-card formatting from EditTextUtils, while the
        // name field relies on mEditTextListener.
        EditTextUtils.filterSpace(etIdNumber);
        EditTextUtils.setIdCardFormat(etIdNumber);

        etIdName.addTextChangedListener(mEditTextListener);
        // The tag is set after the listener is attached; until it is set, the watcher returns
        // early.
        etIdName.setTag(ACTION_NAME_INPUT);


        imageCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_tick", "drawable"));
        imageUnCheck = mContext.getResources().getDrawable(ResUtils.getResId(mContext, "hl_core_button_untick", "drawable"));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doRealName();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window fills the screen. The visible width comes from the container margins
        // below.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 40dp side margins are converted to pixels; at density 2.0, 40 × 2.0 + 0.5 = 80.5
        // truncates to 80px.
        containerParam.leftMargin = ResultNotify.dip2Px(context, 40);
        containerParam.rightMargin = ResultNotify.dip2Px(context, 40);
        rlContainer.setLayoutParams(containerParam);
    }

    /**
     * Validates in two stages. When checkInputText fails, only a toast appears.
     * EditTextUtils.filterIdNumber runs after the button is disabled, so a failure there must
     * re-enable the button through CODE_FAIL.
     */
    private void doRealName() {
        if (checkInputText(etIdNumber.getText().toString())) {
            btnConfirm.setText("正在实名登记..");
            btnConfirm.setEnabled(false);

            // Only the ID number is validated locally; the name is sent as the field holds it.
            String idNumber = etIdNumber.getText().toString();
            String idName = etIdName.getText().toString();
            if (!EditTextUtils.filterIdNumber(idNumber)) {
                Toast.toastInfo(mContext, "您输入的身份证不合法");
                mHandler.sendEmptyMessage(CODE_FAIL);
                return;
            }

            RequestFuse.doRealName(mContext, FuseBackLoginInfo.getInstance().userId, idName, idNumber, pos, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo resultInfo) {
                    // Success needs code 0 and a non-empty data string; anything else leaves the
                    // dialog open for another try.
                    if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultInfo.data);
                            // anti_status is written before tips is read, so a response without
                            // tips still updates antiStatus but leaves hasRealName unchanged and
                            // ends in CODE_FAIL.
                            FuseBackLoginInfo.getInstance().antiStatus = jsonObject.getInt("anti_status");
                            FuseBackLoginInfo.getInstance().realNameTips = jsonObject.getString("tips");
                            FuseBackLoginInfo.getInstance().hasRealName = 1; //默认已经实名
                            Toast.toastInfo(mContext, "绑定身份证成功");
                            mHandler.sendEmptyMessage(CODE_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(CODE_FAIL);
                        }
                    } else {
                        Toast.toastInfo(mContext, "绑定身份证失败");
                        mHandler.sendEmptyMessage(CODE_FAIL);
                    }
                }
            });
        }
    }

    /**
     * Built during construction with the no-argument Handler, so messages are handled on the
     * thread that created the dialog, whatever thread the request callback runs on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_SUCCESS:
                    btnConfirm.setText("提交");
                    btnConfirm.setEnabled(true);
                    // The dialog is dismissed before the callback runs, and the callback receives
                    // state 0 and null tips.
                    dismiss();
                    if (realNameDialogCallback != null)
                        realNameDialogCallback.onDismiss(0, null);
                    break;
                case CODE_FAIL:
                    btnConfirm.setText("提交");
                    btnConfirm.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, then
     * length (only 15 or 18 pass, so a 17-character entry fails here before the pattern), then
     * idCardValid, then the check flag.
     */
    private boolean checkInputText(String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            Toast.toastInfo(mContext, "身份证号不能为空");
        } else if (idNumber.length() != 18 && idNumber.length() != 15) {
            Toast.toastInfo(mContext, "身份证号长度不正确");
        } else if (!idCardValid(idNumber)) {
            Toast.toastInfo(mContext, "身份证格式错误");
        } else if (!check) {
            Toast.toastInfo(mContext, "请阅读并同意注册服务协议");
        } else {
            return true;
        }
        return false;
    }

    public void showClose(){
        ivClose.setVisibility(View.VISIBLE);
    }

    public void hideClose(){
        ivClose.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * Replaces the top tip with the given text rendered in red through Html.fromHtml; the text is
     * inserted into the markup as is.
     */
    public void setTipsTop(String tempTips){
        tvTipsTop.setText(Html.fromHtml("<font color='#FF0000'>" + tempTips + "</font>"));
    }

    /**
     * The same listener serves the close icon and the cancel button, and it must dismiss the
     * dialog itself because neither control does so otherwise.
     */
    public void setCloseClickListener(View.OnClickListener onClickListener){
        ivClose.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
    }


    /**
     * Accepts 18 characters (a leading digit 1-9, five digits, a year starting 18, 19 or 2x/3x,
     * month 01-12, a day from the listed forms, three digits, then a digit or X/x) or 15 digits
     * with a two-digit year. No checksum is computed.
     */
    private boolean idCardValid(String idcard) {
        String reg = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        return idcard.matches(reg);
    }

    /**
     * Optional; when it is null, a successful submission only dismisses the dialog.
     */
    private RealNameDialogCallback realNameDialogCallback;

    public void setRealNameDialogCallback(RealNameDialogCallback callback) {
        this.realNameDialogCallback = callback;
    }

    public interface RealNameDialogCallback {
        /**
         * This class calls it only after a successful registration, passing state 0 and null tips.
         */
        void onDismiss(int state, String tempTips);
    }

    /**
     * Removes every character outside U+4E00 to U+9FA5, including spaces and Latin letters; for
     * example "李 Ming" becomes "李", and an empty input returns "". The pattern is compiled again
     * on each call.
     */
    public static String stringFilterName(String str) throws PatternSyntaxException {

        String regEx = "[^\u4E00-\u9FA5]";//只保留中文
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll(""); // 移除, 得到删除后全是中文的字符串
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Applied on every start to hide the status and navigation bars; with the IMMERSIVE flag
        // they stay hidden until the user swipes in from an edge.
        final int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

    }
}
