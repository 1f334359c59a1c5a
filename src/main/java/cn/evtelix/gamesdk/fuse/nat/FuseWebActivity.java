/*
 * Shows a full-screen activity holding one WebView built in code. start puts the URL into the
 * intent. onCreate enables JavaScript and DOM storage, binds a FuseJavaScriptImpl under the
 * evtelix name and loads the URL, finishing at once when the URL is missing or empty. Back steps
 * through the page history before closing, and onDestroy unbinds the interface and destroys the
 * WebView.
 */
package cn.evtelix.gamesdk.fuse.nat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evtelix.gamesdk.base.utils.Logger;

/**
 * 聚合H5页面（公告详情等），页面通过 JS 接口 "evtelix" 调用 FuseJavaScriptImpl
 */
public class FuseWebActivity extends Activity {

    public static final String EXTRA_URL = "fuse_web_url";
    public static final String JS_INTERFACE_NAME = "evtelix";

    private WebView mWebView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FuseWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);
        setContentView(mWebView);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // The interface is bound before loadUrl so the page's scripts can reach it from the first
        // load.
        mWebView.addJavascriptInterface(new FuseJavaScriptImpl(this), JS_INTERFACE_NAME);

        String url = getIntent().getStringExtra(EXTRA_URL);
        Logger.d("FuseWebActivity load url : " + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The interface is removed before destroy so the page can no longer call into this
            // activity.
            mWebView.removeJavascriptInterface(JS_INTERFACE_NAME);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
