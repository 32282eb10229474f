/*
 * Loads the URL given in the "EXTRA_KEY_ID" extra into a WebView with JavaScript on and shows each
 * non-empty page title reported by the WebChromeClient as the header title. When the extra is
 * missing or empty, a toast appears and the screen closes without loading anything.
 */
package com.belleto.qihong.activity.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.util.ToastUtil;

/**
 * Shows the page whose URL is given in EXTRA_KEY_ID, for example the registration agreement. The
 * header takes the page's own title.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        findView();
        setUp();
    }

    private void findView() {
        webView = (WebView) findViewById(R.id.webView);
        // getStringExtra returns null when the extra is absent, which the empty check in setUp
        // also catches.
        url = getIntent().getStringExtra("EXTRA_KEY_ID");
    }

    private void setUp() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

        // The check runs after both clients are set, so the first load already goes through them.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(this, "没有可以打开的网址");
            finish();
        } else {
            webView.loadUrl(url);
        }
    }
}
