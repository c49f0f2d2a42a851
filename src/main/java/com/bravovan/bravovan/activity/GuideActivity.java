package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次启动时的引导页，看完后记下 isFirstIn=false 并进入主页
 */
public class GuideActivity extends BaseActivity {
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static final String[] PAGES = {"欢迎使用", "逛商城 享优惠", "本地生活 一站服务"};

    private ViewPager viewPager;
    private Button startBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        startBtn = (Button) findViewById(R.id.guide_start_btn);
        List<View> views = new ArrayList<View>();
        for (String text : PAGES) {
            TextView page = new TextView(this);
            page.setText(text);
            page.setTextSize(24);
            page.setGravity(Gravity.CENTER);
            views.add(page);
        }
        viewPager.setAdapter(new MyPagerAdapter(views));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                startBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start_btn) {
            SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
            preferences.edit().putBoolean("isFirstIn", false).commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
