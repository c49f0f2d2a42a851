/*
 * Builds a category pager, a hot-goods grid and a list for the beauty section of the at-home
 * shopping screens. onCreate inflates the layout, looks up the views in initView, then fills the
 * pager and grid from locally built items. setViewPagerChildView splits the category items into
 * pages of eight. Each page is a grid inflated from its own layout, and a row of dot images under
 * the pager tracks the selected page. Tapping a cell starts O2OShopListActivity with the item's id
 * and the classify tag "mrys".
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.adapter.O2OGoodsListAdapter;
import com.bravovan.bravovan.adapter.O2OHotGoodsAdapter;
import com.bravovan.bravovan.adapter.O2OPagerAdapter;
import com.bravovan.bravovan.bean.GoodsClassItemBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商超到家 -- 美容养生
 */
public class BeautyServicesActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * One indicator dot per pager page, created in setViewPagerChildView; index 0 starts with the
     * selected image point0 and the rest with point1.
     */
    ImageView[] mPoint;
    private LinearLayout mPointLayout;

    private MyGridView mHotGoodsGridView;

    private O2OHotGoodsAdapter mO2OHotGoodsAdapter;

    private ListView mListView;
    private O2OGoodsListAdapter mO2OGoodsListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_services);

        // initView has to run before the setup below, because the pager, the grid adapter and the
        // list sizing all use the views it looks up.
        initView();

        ArrayList<GoodsClassItemBean> list = new ArrayList<>();
        // Twelve items give two pager pages, ceil(12 / 8) = 2: the first holds eight cells and the
        // second four.
        for (int i = 0; i < 12; i++) {
            GoodsClassItemBean bannerItem = new GoodsClassItemBean();
            bannerItem.setImg("http://203.0.113.10:82/banner/nichousha.jpg");
            list.add(bannerItem);
        }

        ArrayList<GoodsItemBean> list3 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GoodsItemBean bannerItem = new GoodsItemBean();
            bannerItem.setGoodsImage("http://203.0.113.10:82/banner/nichousha.jpg");
            list3.add(bannerItem);
        }

        setViewPagerChildView(list);

        mO2OHotGoodsAdapter = new O2OHotGoodsAdapter(this,list3);
        mHotGoodsGridView.setAdapter(mO2OHotGoodsAdapter);

        Tool.setListViewHeightBasedOnChildren(mListView);
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        mPointLayout = (LinearLayout) findViewById(R.id.point_layout);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mHotGoodsGridView = (MyGridView) findViewById(R.id.hot_goods_gridview);

        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; here only the back button is handled, and it closes
        // the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 设置轮播
     * @param bannerItems
     */
    public void setViewPagerChildView(final ArrayList<GoodsClassItemBean> bannerItems) {

        List<View> views = new ArrayList<>();

        //计算一共有多少页
        int pager = (int) Math.ceil(bannerItems.size() / 8f);

        mPoint = new ImageView[pager];

        for (int i = 0; i < mPoint.length; i++) {
            mPoint[i] = new ImageView(this);
            mPoint[i].setPadding(5, 0, 5, 0);

            if (i == 0) {
                mPoint[i].setImageResource(R.mipmap.point0);
            } else {
                mPoint[i].setImageResource(R.mipmap.point1);
            }
            mPointLayout.addView(mPoint[i]);
        }

        for (int i = 0; i < pager; i++) {
            View view = View.inflate(this, R.layout.o2o_viewpager_gridview, null);
            MyGridView gv = (MyGridView) view.findViewById(R.id.gridview);

            ArrayList<GoodsClassItemBean> list = new ArrayList<>();
            // Takes the slice from i*8 up to i*8+7 and stops early at the end of the list, so the
            // last page may hold fewer than eight cells.
            for (int k = 0; k < 8; k++) {
                if (i * 8 + k < bannerItems.size())
                    list.add(bannerItems.get(i * 8 + k));
                else {
                    break;
                }
            }

            O2OPagerAdapter giftAdapter = new O2OPagerAdapter(this, list);
            gv.setAdapter(giftAdapter);

            // Every cell opens the shop list; the placeholder cells carry no class (id 0), so it lists all shops.
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(BeautyServicesActivity.this,O2OShopListActivity.class);
                    // position indexes this page's own slice, not the full item list, which is why
                    // each page keeps its own list.
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("classify", "mrys");
                    startActivity(intent);

                }
            });
            views.add(view);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Every dot is reset to point1 and then the selected page's dot is set to
                    // point0, so only the current page shows the selected image.
                    for (ImageView aMPoint : mPoint) {
                        aMPoint.setImageResource(R.mipmap.point1);
                    }
                    mPoint[position].setImageResource(R.mipmap.point0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setAdapter(new MyPagerAdapter(views));
    }


}
