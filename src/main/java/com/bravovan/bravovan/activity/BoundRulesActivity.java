/*
 * Shows the deposit rules screen: a title bar reading the deposit explanation, whose back arrow
 * closes the activity, and a WebView that loads the page at Constants.BAO_ZHENG_JIN.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;

/**
 * 保证金规则界面
 */
public class BoundRulesActivity extends BaseActivity {

    private TextView                app_title_text, app_title_action;
    private ImageView               app_title_back;
    private RelativeLayout          rel_top_title;
    private WebView                 bond_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_rule);
        // Views are looked up only after setContentView, since findViewById searches the inflated
        // layout.
        initV();
    }

    private void initV() {
        app_title_text = (TextView) findViewById(R.id.app_title_text);
        app_title_action = (TextView) findViewById(R.id.app_title_action);
        app_title_back = (ImageView) findViewById(R.id.app_title_back);
        rel_top_title = (RelativeLayout) findViewById(R.id.rel_top_title);
        bond_wv = (WebView) findViewById(R.id.bond_wv);
        app_title_text.setText("保证金说明");

        app_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The address is loaded as given, with no WebView settings changed first, so the page
        // renders under the WebView defaults.
        bond_wv.loadUrl(Constants.BAO_ZHENG_JIN);
    }

}
