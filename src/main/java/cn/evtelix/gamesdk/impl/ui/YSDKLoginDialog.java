/*
 * Builds a full-screen login dialog entirely in code and drives it in two modes. showLoginView
 * displays the two login buttons, whose click handlers the caller supplies. showAutoLoginView
 * instead shows a tip, a direct-entry link and a switch-account link, then starts a worker thread
 * that counts down and, unless stopped, ends in onAutoLogin. The worker reaches the UI only
 * through handler messages (0 to finish, 1 for a tick) and coordinates with taps and outside calls
 * through two volatile flags that show resets. setYSDKLoginDialogCallback must be called before
 * auto login can finish or either link is tapped.
 */
package cn.evtelix.gamesdk.impl.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.support.ResUtils;

public class YSDKLoginDialog extends Dialog {
    private Button qqLogin;
    private Button wxLogin;
    private TextView autoLoginTips;
    private TextView tvSwitch;
    private TextView tvEntry;

    /**
     * Set once auto login has been triggered, by the entry tap, the countdown end,
     * onAutoLoginFinish or the handler; the countdown stops when it sees this flag.
     */
    private volatile boolean isNoticeLogin = false;
    /**
     * Set by the switch link or onAutoLoginCancel; it stops the countdown and suppresses its final
     * login without hiding the dialog.
     */
    private volatile boolean isCancelLogin = false;

    private YSDKLoginDialogCallback callback;

    public YSDKLoginDialog(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        // Back press may dismiss the dialog, but touches outside it do not. The transparent window
        // background lets rootlayout's translucent dark backdrop cover the screen.
        setCancelable(true);                                  //是否可以被取消
        setCanceledOnTouchOutside(false);                     //是否点击屏幕空白区域时取消
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, because Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int btnHeight;
        int btnWidth;
        // Buttons are 180x60 dp in portrait and 185x60 dp in landscape, converted to pixels by
        // screen density; at density 2 a portrait button is 360x120 px.
        if (Configuration.ORIENTATION_PORTRAIT == getContext().getResources().getConfiguration().orientation) {//竖屏
            btnHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60, getContext().getResources().getDisplayMetrics()
            );
            btnWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    180, getContext().getResources().getDisplayMetrics()
            );
        } else {
            btnHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60, getContext().getResources().getDisplayMetrics()
            );
            btnWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    185, getContext().getResources().getDisplayMetrics()
            );
        }
        // Selector drawables are looked up by name at runtime, and the returned ids become the two
        // button backgrounds.
        int bgQQloginId = ResUtils.getResId(context, "hl_qqlogin_btn_selector", "drawable");
        int bgWXloginId = ResUtils.getResId(context, "hl_wxlogin_btn_selector", "drawable");

        LinearLayout rootlayout = new LinearLayout(getContext());
        rootlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        rootlayout.setLayoutParams(linearParams);
        rootlayout.setBackgroundColor(Color.parseColor("#33000000"));

        RelativeLayout layout = new RelativeLayout(getContext());
        // The inner layout is sized to the full display in pixels, so the centering rules below
        // refer to the screen center.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels
        );
        layout.setLayoutParams(layoutParam);

        // QQ登陆
        RelativeLayout.LayoutParams qqLoginParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        qqLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qqLoginParams.addRule(RelativeLayout.CENTER_VERTICAL);
        qqLogin = new Button(getContext());
        // Explicit view ids 4 to 7 let RelativeLayout rules reference siblings. Only the
        // direct-entry id 7 is referenced: the switch link sits below it and the tip above it.
        int qqloginId = 4;
        qqLogin.setId(qqloginId);
        qqLogin.setLayoutParams(qqLoginParams);
        qqLogin.setBackgroundResource(bgQQloginId);
        layout.addView(qqLogin);

        // 微信登陆
        RelativeLayout.LayoutParams wxLoginParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        wxLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int topMargin;
        int bottomMargin;
        if (Configuration.ORIENTATION_PORTRAIT == getContext().getResources().getConfiguration().orientation) {//竖屏
            topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    80, getContext().getResources().getDisplayMetrics()
            );
            // In portrait the second button sits half a screen height plus 80 dp from the top,
            // below the centered first button. For example, 1920 px tall at density 3 gives 960 +
            // 240 = 1200 px.
            wxLoginParams.topMargin = getContext().getResources().getDisplayMetrics().heightPixels / 2 + topMargin;
        } else {
            bottomMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60, getContext().getResources().getDisplayMetrics()
            );
            // In landscape the second button is pinned 60 dp above the bottom edge instead.
            wxLoginParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            wxLoginParams.bottomMargin = bottomMargin;

        }
        wxLogin = new Button(getContext());
        wxLogin.setLayoutParams(wxLoginParams);
        wxLogin.setBackgroundResource(bgWXloginId);
        layout.addView(wxLogin);

        // 直接登陆
        RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The entry link is centered at the same spot as the first login button, and showLoginView
        // and showAutoLoginView never show both at once. These margins are raw pixels, not dp.
        entryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        entryParams.setMargins(0, 40, 0, 40);
        tvEntry = new TextView(getContext());
        int directLogin = 7;
        tvEntry.setId(directLogin);
        tvEntry.setText("直接登录");
        tvEntry.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvEntry.getPaint().setFakeBoldText(true);
        tvEntry.setLayoutParams(entryParams);
        tvEntry.setTextColor(Color.parseColor("#FD9027"));
        tvEntry.setTextSize(18);
        tvEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isNoticeLogin stops the countdown thread at its next tick. It is tested and
                // set under the same lock as the countdown's end, so only one of them calls
                // onAutoLogin. The callback must be set before this can be tapped.
                hide();
                synchronized (YSDKLoginDialog.this) {
                    if (isNoticeLogin) {
                        return;
                    }
                    isNoticeLogin = true;
                }
                callback.onAutoLogin();
            }
        });
        layout.addView(tvEntry);

        // 切换账号
        RelativeLayout.LayoutParams switchParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        switchParam.addRule(RelativeLayout.BELOW, directLogin);
        switchParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        switchParam.setMargins(0, 20, 0, 0);
        tvSwitch = new TextView(getContext());
        int switchId = 5;
        tvSwitch.setId(switchId);
        tvSwitch.setText("切换账号");
        tvSwitch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSwitch.getPaint().setFakeBoldText(true);
        tvSwitch.setLayoutParams(switchParam);
        tvSwitch.setTextColor(Color.parseColor("#FD9027"));
        tvSwitch.setTextSize(18);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the cancellation and notifies the callback; the dialog stays shown,
                // and the countdown stops at its next tick without logging in.
                isCancelLogin = true;
                callback.onSwitchUser();
            }
        });
        layout.addView(tvSwitch);

        // 自动登陆提示
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tipsParams.addRule(RelativeLayout.ABOVE, directLogin);
        tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsParams.setMargins(0, 0, 0, 20);
        autoLoginTips = new TextView(getContext());
        int autoLogin = 6;
        autoLoginTips.setId(autoLogin);
        // 设置UI属性
        autoLoginTips.setLayoutParams(tipsParams);
        autoLoginTips.setTextColor(Color.WHITE);
        autoLoginTips.setTextSize(18);
        layout.addView(autoLoginTips);

        // 关联到rootlayout
        rootlayout.addView(layout);

        setContentView(rootlayout);
    }

    /**
     * A null listener is ignored, leaving any earlier listener in place.
     */
    public void setQQLoginListener(View.OnClickListener l) {
        if (l != null) {
            qqLogin.setOnClickListener(l);
        }
    }

    /**
     * Same null handling as setQQLoginListener.
     */
    public void setWXLoginListener(View.OnClickListener l) {
        if (l != null) {
            wxLogin.setOnClickListener(l);
        }
    }

    @Override
    public void show() {
        // The flags are reset after super.show, so a dialog reused after an earlier auto login or
        // cancel can count down again; show always starts in button mode.
        super.show();
        isNoticeLogin = false;
        isCancelLogin = false;

        Logger.d("YSDKLoginDialog show ...");
        showLoginView();
    }

    public void showLoginView() {
        if (autoLoginTips != null) {
            autoLoginTips.setVisibility(View.GONE);
        }
        if (tvSwitch != null) {
            tvSwitch.setVisibility(View.GONE);
        }
        if (tvEntry != null) {
            tvEntry.setVisibility(View.GONE);
        }

        qqLogin.setVisibility(View.VISIBLE);
        wxLogin.setVisibility(View.VISIBLE);
    }

    public void showAutoLoginView(String lastUserTips) {
        // show first resets the flags and enters button mode, and the visibility changes below
        // then switch the dialog to auto-login mode.
        show();

        if (autoLoginTips != null) {
            autoLoginTips.setVisibility(View.VISIBLE);
            autoLoginTips.setText(lastUserTips + "已授权，将自动登录游戏 ...");
        }
        if (tvSwitch != null) {
            tvSwitch.setVisibility(View.VISIBLE);
        }
        if (tvEntry != null) {
            tvEntry.setVisibility(View.VISIBLE);
        }

        qqLogin.setVisibility(View.GONE);
        wxLogin.setVisibility(View.GONE);

        // 自动登陆
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts i = 3, 2, 1, 0 with a one-second sleep before each, posting tick messages
                // that replace the tip with a seconds text. The final login follows about four
                // seconds after start. A flag seen after a sleep stops the loop before that tick
                // is posted.
                for (int i = 3; i >= 0; i--) {
                    try {
                        Thread.sleep(1000);

                        Message message = new Message();
                        message.what = 1;
                        message.obj = i;
                        if (isNoticeLogin) {
                            Logger.d("YSDKLoginDialog -> 提前登录");
                            break;
                        }
                        if (isCancelLogin) {
                            Logger.d("YSDKLoginDialog -> 取消自动登录");
                            break;
                        }
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 登陆
                synchronized (YSDKLoginDialog.this) {
                    if (!isCancelLogin && !isNoticeLogin) {
                        isNoticeLogin = true;
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    /**
     * 设置登陆弹窗回调监听
     *
     * @param loginDialogCallBack 回调监听
     */
    public void setYSDKLoginDialogCallback(YSDKLoginDialogCallback loginDialogCallBack) {
        this.callback = loginDialogCallBack;
    }

    /**
     * 通知登陆完成
     */
    public void onAutoLoginFinish() {
        // Sends message 0 without checking either flag, so the dialog hides and onAutoLogin runs
        // regardless. Setting isNoticeLogin first makes a running countdown stop at its next tick.
        this.isNoticeLogin = true;
        handler.sendEmptyMessage(0);
    }

    /**
     * 取消自动登陆
     */
    public void onAutoLoginCancel() {
        // Only sets the flag: a running countdown breaks at its next tick and skips its final
        // login, and the dialog stays shown.
        this.isCancelLogin = true;
    }

    /**
     * Created with no looper argument, the handler binds to the looper of the thread that
     * constructs the dialog. Ticks and the finish message from the worker thread therefore touch
     * views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Setting the flag again here stops a countdown that is still running when
                    // message 0 came from onAutoLoginFinish.
                    isNoticeLogin = true;
                    hide();
                    if (callback != null) {
                        callback.onAutoLogin();
                    }

                    break;
                case 1:
                    // obj is the boxed loop counter i, so a value of 2 shows the text for two
                    // seconds.
                    int curSecond = (int) msg.obj;
                    autoLoginTips.setText(curSecond + "秒后自动登录");
                    break;
            }
        }
    };

    /**
     * onAutoLogin comes from the entry tap or from handler message 0, which is sent at the
     * countdown end or by onAutoLoginFinish. onSwitchUser comes from the switch link, which does
     * not hide the dialog.
     */
    public interface YSDKLoginDialogCallback {
        // 自动登陆
        void onAutoLogin();

        // 切换账号
        void onSwitchUser();
    }
}
