/*
 * My comments: to write (MineCommentListFragment type 1, state 0) and written (type 2, state 1)
 * in tabs, with TabLayout + ViewPager like MineOrderActivity.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.FragmentAdapter;
import com.bravovan.bravovan.fragment.MineCommentListFragment;
import com.bravovan.bravovan.utils.MineUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits titleTv and backLay from MineBaseActivity; titles and fragments are index-aligned, so
 * tab i always shows fragments.get(i).
 */
public class MineCommentListActivity extends MineBaseActivity implements View.OnClickListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> titles;
    /**
     * Kept as a field, unlike in the favourites screen, so the page list stays reachable after
     * initView.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_comment_list_layout);
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的评价");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        // Two titles mean two pages: tab 0 for comments still to write, and tab 1 for comments
        // already written.
        titles = new ArrayList<>();
        titles.add("待评价");
        titles.add("已评价");

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // i + 1 maps tab 0 to fragment type 1 and tab 1 to type 2, because the comment
            // fragment's types start at 1; the second argument is always "url".
            fragments.add(MineCommentListFragment.newInstance(i + 1, "url"));
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so the tabs are built from an adapter that already holds both
        // pages and their titles.
        mTabLayout.setupWithViewPager(mViewPager);
        // MODE_FIXED spreads the two tabs across the full width instead of letting them scroll.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so MineUtils.setIndicator runs on a later turn of the UI thread, after the tabs
        // from initView exist; it runs again on every resume.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                MineUtils.setIndicator(mTabLayout, 10, 10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }
}
