/*
 * Hosts one WebView whose URL and title-bar flag arrive as intent extras from start; onCreate
 * enables JavaScript and DOM storage and exposes EvtelixJavaScriptImpl before loading. Back walks
 * the page history first, and onDestroy releases the WebView.
 */
package cn.evtelix.core.nat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ResUtils;

/**
 * Plain WebView page: the pay page (/charge, closed by the page itself through
 * EvtelixJavaScriptImpl.jsCallback) and the agreement links (with a title bar to close them).
 * The page reaches EvtelixJavaScriptImpl as window.evtelix (JS_NAME).
 */
public class EvtelixWebWithOutX5Activity extends Activity {
    public static final String JS_NAME = "evtelix";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_SHOW_TITLE = "show_title";

    private WebView mWebView;

    public static void start(Context context, String url) {
        start(context, url, false);
    }

    public static void start(Context context, String url, boolean showTitle) {
        Intent intent = new Intent(context, EvtelixWebWithOutX5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtils.getResId(this, "hl_core_web_activity", "layout"));
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Defaults to false, so the title bar is gone when the extra is missing.
        boolean showTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false);

        View titleBar = findViewById(ResUtils.getResId(this, "hl_core_web_title_bar", "id"));
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        findViewById(ResUtils.getResId(this, "hl_core_web_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(ResUtils.getResId(this, "hl_core_web_view", "id"));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Exposes the object to page scripts under JS_NAME; on API 17 and later only its
        // @JavascriptInterface methods are callable.
        mWebView.addJavascriptInterface(new EvtelixJavaScriptImpl(this), JS_NAME);
        Logcat.d("web url : " + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Each back press goes one page back in the WebView history; only with no history left
        // does the activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are released together with
        // the screen.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
