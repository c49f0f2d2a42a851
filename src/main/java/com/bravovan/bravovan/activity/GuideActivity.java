/*
 * First-launch guide with a single start button; pressing it records in preferences that the guide
 * has been seen, opens MainActivity and finishes, so Back does not come back here.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.bravovan.bravovan.R;

/**
 * 第一次启动时的引导页，看完后记下 isFirstIn=false 并进入主页
 */
public class GuideActivity extends BaseActivity {
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        findViewById(R.id.guide_start_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start_btn) {
            SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
            // Any code that reads the flag must use the same file name, first_pref, and the same
            // key, isFirstIn; commit writes synchronously before the next screen is started.
            preferences.edit().putBoolean("isFirstIn", false).commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
