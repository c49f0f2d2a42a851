/*
 * Shows the registration agreement in a WebView with JavaScript enabled, loading
 * Constants.REGISTER_AGREEMENT. Links clicked inside the page load in the same WebView, and the
 * back button closes the screen.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;

/**
 * 注册协议：LoginActivity 注册页的“协议”（Intent type "xieyi"），用 WebView 打开 Constants.REGISTER_AGREEMENT。
 */
public class RegisterAgreementActivity extends BaseActivity {
    private TextView titleTv;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_agreement);
        initView();
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("注册协议");
        findViewById(R.id.back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.agreement_wv);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings websettings = webView.getSettings();
        // Enabled before loadUrl so that scripts on the agreement page run from the first load.
        websettings.setJavaScriptEnabled(true);
        webView.loadUrl(Constants.REGISTER_AGREEMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }
}
