/*
 * The seller's store orders in three tabs: to ship (ShopOrderListFragment type 0, state 20), shipped
 * (type 1, state 30) and refunds (type 2, refound 1), with TabLayout + ViewPager like
 * MineOrderActivity. The fragments cast getActivity() to this class: they set the today / all
 * counters from each getStoreOrders reply, and their adapters call showDia.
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
import com.bravovan.bravovan.adapter.ShopOrderListAdapter;
import com.bravovan.bravovan.bean.ShopOrderListBean;
import com.bravovan.bravovan.fragment.ShopOrderListFragment;
import com.bravovan.bravovan.utils.MineUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ShowDiaListener so order adapters can toggle this screen's loading dialog; titleTv,
 * backLay and loadingDialog are not declared here, so they come from MineBaseActivity.
 */
public class ShopOrderManagerActivity extends MineBaseActivity implements View.OnClickListener, ShopOrderListAdapter.ShowDiaListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<String> titles;
    private TextView todayTv, allTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.shop_order_manager_layout);
        initView();
    }

    @Override
    public void initView() {
        // Created first so the dialog exists before any fragment's request calls showDia.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("订单管理");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        todayTv = (TextView) findViewById(R.id.todayTv);
        allTv = (TextView) findViewById(R.id.allTv);

        // Title order fixes each fragment's type: index 0, 1 and 2 become the types for to-ship,
        // shipped and refunds, so adding or reordering a title changes which list each tab loads.
        titles = new ArrayList<>();
        titles.add("待发货");
        titles.add("已发货");
        titles.add("退款/售后");
        initViewPager();
    }

    private void initViewPager() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            // Each fragment gets its tab index as its type; the "url" argument is the same for all
            // three.
            fragments.add(ShopOrderListFragment.newInstance(i, "url"));
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // Tabs are built from the pager's adapter, so the adapter has to be set before this call.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the TabLayout's queue so the indicator is adjusted after the tabs have been
        // laid out and have real widths.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                MineUtils.setIndicator(mTabLayout, 10, 10);
            }
        });
    }

    /** 今日订单数，来自 getStoreOrders 的 data.today */
    public void setToday(String today) {
        todayTv.setText(today);
    }

    /** 全部订单数，来自 getStoreOrders 的 data.all */
    public void setAll(String all) {
        allTv.setText(all);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }

    @Override
    public void showDia(boolean b) {
        if (b) {
            dialogShow();
        } else {
            dialogDismiss();
        }
    }

    @Override
    public void showPay(ShopOrderListBean.DataBean.ListBean bean) {
    }
}
