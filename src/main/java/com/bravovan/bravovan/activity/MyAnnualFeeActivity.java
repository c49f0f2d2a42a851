/*
 * Shows a merchant's annual fee: the amount from the "fee" intent extra goes into a text line, and
 * a WebView below loads the page at Constants.ANNUALFEE_URL. Views and the back-button handler are
 * bound by xUtils annotations.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的年费（商家）：MyWalletActivity 传来的年费 "fee"（钱包信息的 annualFee），下面是年费说明页。
 */
@ContentView(R.layout.activity_my_annual_fee)
public class MyAnnualFeeActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.fee_tv)
    private TextView feeTv;
    @ViewInject(R.id.webview)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the @Event click handler; it must run before initView,
        // which reads those fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的年费");
        feeTv.setText("年费:" + getIntent().getStringExtra("fee") + "元");
        // With a plain WebViewClient set, followed links load inside this WebView instead of going
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.ANNUALFEE_URL);
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }
}
