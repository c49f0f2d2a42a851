/*
 * Shows the user's orders in five tabs: all, awaiting payment, awaiting shipment, awaiting receipt
 * and completed. Each tab is a MineOrderListFragment paged by a ViewPager that is linked to a
 * TabLayout. The starting tab comes from the itemId intent extra. Fragments call back through
 * MineOrderListAdapter.ShowDiaListener, and showDia toggles the one loading dialog this activity
 * owns.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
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
import com.bravovan.bravovan.adapter.MineOrderListAdapter;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.fragment.MineOrderListFragment;
import com.bravovan.bravovan.utils.MineUtils;

import java.util.ArrayList;
import java.util.List;

public class MineOrderActivity extends MineBaseActivity implements View.OnClickListener, MineOrderListAdapter.ShowDiaListener {


    private Context context;


    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<String> titles;

    /**
     * Index of the tab to open first. It is -1 when the extra is absent and is passed as-is to
     * setCurrentItem, which clamps a negative index to the first page.
     */
    private int itemId;
    private View mainView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_order_layout);
        itemId = getIntent().getIntExtra("itemId",-1);
        context =this;
        initView();
    }

    @Override
    public void initView() {
        loadingDialog = createLoadingDialog(context, "请稍等...");
        mainView = findViewById(R.id.main_ly);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的订单");

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("待收货");
        titles.add("已完成");

        initViewPager();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                finish();
                break;
            default:
                break;
        }
    }



    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Tabs are added from titles here, and setupWithViewPager later rebuilds them from the
        // adapter's page titles.
        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }

        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {

            // Each fragment gets its tab position as its first argument, from 0 for all orders to
            // 4 for completed.
            fragments.add(MineOrderListFragment.newInstance(i,"url"));
        }
        FragmentAdapter mFragmentAdapteradapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapteradapter);
        // The page is selected before the tabs are linked, so the tab layout starts on the chosen
        // tab.
        mViewPager.setCurrentItem(itemId);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabsFromPagerAdapter(mFragmentAdapteradapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so it runs after the tab layout has been laid out and its tab views exist.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                //设置指示器左右间距
                MineUtils.setIndicator(mTabLayout, 10, 10);
            }
        });
    }

    @Override
    public void showDia(boolean b) {
        // isShowing is checked both ways, so repeated calls from several fragments never show the
        // dialog twice or dismiss a hidden one.
        if(b){
            if(loadingDialog!=null&&!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }else{
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showPay(MineOrderListBean.DataBean.ListBean payBean) {

    }

    public View getMainView(){
        return mainView;
    }
}
