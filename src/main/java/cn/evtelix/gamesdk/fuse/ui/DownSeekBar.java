/*
 * An app-update dialog that moves through stages: a prompt (setTitleAndContent), downloading
 * (changeViews(2) with setProgress and setSpeed updates), finished (changeViews(3)) and install
 * (showInstall). All views are looked up by resource name through ResUtils from one layout. Button
 * listeners come from setClick, but showInstall later replaces the right button's listener, so it
 * must be called after setClick. The apk file set with setApkFile is read when the install button
 * is clicked and wins over the file passed to showInstall.
 */
package cn.evtelix.gamesdk.fuse.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evtelix.support.AppUtils;
import cn.evtelix.support.ResUtils;

import java.io.File;

public class DownSeekBar extends Dialog {

    private SeekBar mSeekBar;
    private TextView mSpeed;
    private TextView mTitle;
    private Context mContext;
    private TextView mContent;
    Button btnLeft, btnRight;
    File apkFile;
    private RelativeLayout rlDown;
    private int updateModel;
    private View line;
    private LinearLayout llGoToWeb;
    private TextView tvGoToWeb;

    public DownSeekBar(final Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
        // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestWindowFeature must run before setContentView, which happens in initView; calling
        // initView first would throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context, false, false);
    }

    public DownSeekBar(Context mContext, Context context, Boolean left, Boolean right) {
        super(context);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(context, left, right);
    }

    private void initView(Context context, boolean left, boolean right) {
        mContext = context;
        // This runs after the constructor's setCanceledOnTouchOutside(true), and the later call
        // wins, so neither back press nor an outside tap dismisses the dialog.
        setCancelable(false);
        setContentView(ResUtils.getResId(context,"hl_down_seekbar","layout"));

        // findViewById only works after setContentView above has inflated the layout.
        mSpeed = findViewById(ResUtils.getResId(context,"hl_tv_downspeed","id"));
        mSeekBar = findViewById(ResUtils.getResId(context,"hl_seekbar","id"));
        btnLeft = findViewById(ResUtils.getResId(context,"hl_dialog_btn_left","id"));
        btnRight = findViewById(ResUtils.getResId(context,"hl_dialog_btn_right","id"));
        rlDown = findViewById(ResUtils.getResId(context,"hl_rl_down","id"));
        mContent = findViewById(ResUtils.getResId(context,"hl_dialog_content","id"));
        mTitle = findViewById(ResUtils.getResId(context,"hl_dialog_title","id"));
        line = findViewById(ResUtils.getResId(context,"hl_dialog_line","id"));
        llGoToWeb = findViewById(ResUtils.getResId(context,"hl_ll_do_to_web","id"));
        tvGoToWeb = findViewById(ResUtils.getResId(context,"hl_tv_do_to_web","id"));

        // 进度条只用于展示，屏蔽拖动
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the thumb cannot be dragged. Progress
                // changes only through setProgress.
                return true;
            }
        });

        // The download area and the web link stay hidden until changeViews(2) shows them.
        rlDown.setVisibility(View.GONE);

        llGoToWeb.setVisibility(View.GONE);

        tvGoToWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * 显示控件状态
     *
     * @param updateModel 1：只显示【立即更新】，2、3：同时显示【稍后更新】和【立即更新】
     */
    public void setTitleAndContent(String title, String content, int updateModel) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mContent != null) {
            // The HTML is parsed and turned back into plain text, so tags are dropped and
            // surrounding whitespace is trimmed.
            mContent.setText(Html.fromHtml(content).toString().trim());
            mContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        this.updateModel = updateModel;

        // Any value other than 1, 2 or 3 leaves the buttons and divider as the layout defines
        // them. For example, 1 hides the left button and divider and shows only "立即更新" on the
        // right.
        switch (updateModel) {
            case 1:

                line.setVisibility(View.GONE);
                btnLeft.setVisibility(View.GONE);
                btnRight.setVisibility(View.VISIBLE);

                btnRight.setText("立即更新");

                break;
            case 2:
            case 3:

                line.setVisibility(View.VISIBLE);
                btnLeft.setVisibility(View.VISIBLE);
                btnRight.setVisibility(View.VISIBLE);

                btnLeft.setText("稍后更新");
                btnRight.setText("立即更新");

                break;

        }

    }

    public void changeViews(int type) {
        // Type 2 switches to the downloading view and type 3 to the finished view; other values
        // change nothing. Type 3 assumes type 2 already revealed the download area.
        switch (type) {
            case 2:

                rlDown.setVisibility(View.VISIBLE);

                llGoToWeb.setVisibility(View.VISIBLE);

                btnLeft.setVisibility(View.GONE);
                line.setVisibility(View.GONE);

                btnRight.setText("下载中");

                break;
            case 3:

                // The speed line is reused to show completion, and the web link is hidden again
                // now that the download has finished.
                mSpeed.setText("下载完成");

                btnRight.setText("安装");

                llGoToWeb.setVisibility(View.GONE);

                break;
        }
    }

    public void setGoToWeb(String apkUrl){
        // Until this is called, the web link has no click listener.
        if (mContext != null && tvGoToWeb != null) {
            tvGoToWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                    // Activity, and starting an activity from a non-Activity context requires it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(apkUrl));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void setApkFile(File file) {
        apkFile = file;
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * The caller supplies the value already in KB per second; for example, 512 is displayed as
     * "下载速度：512KB/S".
     */
    public void setSpeed(long speed) {
        mSpeed.setText("下载速度：" + speed + "KB/S");
    }

    public void setSpeed(String speed) {
        mSpeed.setText(speed);
    }

    /**
     * Takes the right listener first. Each button is null-checked, and null listeners simply clear
     * the click handler.
     */
    public void setClick(View.OnClickListener rightListener, View.OnClickListener leftListener) {
        if (btnRight != null) {
            btnRight.setOnClickListener(rightListener);
        }
        if (btnLeft != null) {
            btnLeft.setOnClickListener(leftListener);
        }
    }

    /**
     * Hides the progress views and replaces any right-button listener set earlier through
     * setClick.
     */
    public void showInstall(File apk) {
        mSpeed.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is checked at click time, so a file set with setApkFile even after
                // showInstall takes precedence over the apk argument.
                if (apkFile != null) {
                    AppUtils.installPackage(mContext, apkFile);
                } else {
                    AppUtils.installPackage(mContext, apk);
                }
            }
        });
    }
}
