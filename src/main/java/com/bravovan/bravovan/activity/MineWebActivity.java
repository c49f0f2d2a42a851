/*
 * Opens a WebView page chosen by the "type" intent extra. Each known type sets the URL (a path on
 * a base host, a full address, or a constant) and the title, and links that are followed load
 * inside the same view.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.SqlUtil;

public class MineWebActivity extends MineBaseActivity implements View.OnClickListener{
    /**
     * Starts as the base host and becomes a full page address once a type matches.
     */
    private String url;
    private WebView webView;
    private String type;

    private UserBean user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_web_layout);
        // Read before initView, because initView branches on it.
        type = getIntent().getStringExtra("type");
        user = SqlUtil.getUser();
        initView();

    }

    @Override
    public void initView() {
        titleTv = (TextView)findViewById(R.id.titleTv);
        // This title stays when the type matches none of the branches, and the URL then stays the
        // bare base host.
        titleTv.setText("修改信息");
        backLay = (RelativeLayout)findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        url="";
        url = "http://www.mall.example";
        // Types are compared by exact, case-sensitive string equality, one branch at a time.
        if(type.equals("score")) {
            url = url + "/common/note/score.html";
            titleTv.setText("积分规则");
        } else if(type.equals("return")) {
            url = url + "/common/note/return.html";
            titleTv.setText("退货退款");
        } else if(type.equals("about")) {
            url = url + "/common/note/about.html";
            titleTv.setText("关于我们");
        } else if(type.equals("service")) {
            url = url + "/common/note/sales.html";
            titleTv.setText("售后服务");
        } else if(type.equals("tuiguang")) {
            // The page is personalised by appending the stored user's id as a query parameter.
            url = url + "/web/life/getMyExtension.shtml?userid="+user.getId();
            titleTv.setText("推广记录");
        }else if(type.equals("cridate")){
            // This branch and the ones after it set an absolute address instead of appending to
            // the base.
            url = "http://www.mall.example/common/note/tcredit.html";
            titleTv.setText("规则说明");
        } else if(type.equals("users")) {
            url = Constants.MINE_USERS_RULE;
            titleTv.setText("规则说明");
        } else if(type.equals("wallet")) {
            url = "http://www.mall.example/acctcenter/common/note/description.html";
            titleTv.setText("钱包说明");
        }


        webView = (WebView)findViewById(R.id.webWv);
        setProgressBarVisibility(true);
        webView.loadUrl(url); //动态的url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // The progress callback is left empty, so progress is not reflected anywhere.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });
        WebSettings websettings = webView.getSettings();
        // JavaScript and pinch zoom are enabled for the loaded pages.
        websettings.setJavaScriptEnabled(true);
        websettings.setBuiltInZoomControls(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                // The back area just finishes this screen.
                finish();
                break;
            default:
                break;
        }
    }
}
