/*
 * Shows a life services screen with a paged grid of service classes from the server, a row of page
 * dots, a hot goods grid and a list. onCreate first builds the views, then starts the asynchronous
 * life home request and fills the hot goods grid. When the reply succeeds, setViewPagerChildView
 * splits the returned classes into pages of up to eight, one grid per page, and keeps mPoint in
 * step with the pager. Tapping a class opens the shop list for that class, and the back button
 * finishes the screen.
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
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsClassItemBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.bean.LifeHomeBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyGridView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活服务页面
 */
public class LifeServicesActivity extends BaseActivity {
    private LinearLayout mPointLayout;
    private ViewPager mViewPager;
    private MyGridView mHotGoodsGridView;
    private ListView mListView;

    /**
     * One dot per pager page, rebuilt by setViewPagerChildView; index 0 starts highlighted and
     * onPageSelected moves the highlight.
     */
    ImageView[] mPoint;// 商品图片下面的点

    private O2OHotGoodsAdapter mO2OHotGoodsAdapter;
    private O2OGoodsListAdapter mO2OGoodsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_services);
        // Must follow setContentView, since it finds views in that layout, and must precede
        // getLifeHome, whose callback uses mPointLayout and mViewPager.
        initView();

        // The class grid comes from the life home reply; the 3 hot goods share one image address.
        getLifeHome();
        ArrayList<GoodsItemBean> list3 = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GoodsItemBean bannerItem = new GoodsItemBean();
            bannerItem.setGoodsImage("http://203.0.113.10:82/banner/nichousha.jpg");
            list3.add(bannerItem);
        }
        mO2OHotGoodsAdapter = new O2OHotGoodsAdapter(this, list3);
        mHotGoodsGridView.setAdapter(mO2OHotGoodsAdapter);
        Tool.setListViewHeightBasedOnChildren(mListView);
    }

    /**
     * Looks up the views the other methods use and makes this activity the back button's listener,
     * so its clicks reach onClick, which routes by view id.
     */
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }

    /** 生活馆首页：typelist 为服务分类 */
    private void getLifeHome() {
        // The request body holds only the stored city; if put throws, the exception is only
        // printed and the body goes out as an empty JSON object.
        JSONObject ob = new JSONObject();
        try {
            ob.put("city", Tool.getStringShared(this, "city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tool.getParams builds the request from the JSON body, this context and the life home
        // endpoint constant, and the reply is handled in the callback below.
        x.http().post(Tool.getParams(ob.toString(), this, Constants.GET_LIFE_HOME), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                // A ret of 1 means success; any other ret shows the server's message, and a reply
                // that does not parse to a bean is silently ignored.
                if (bean != null && bean.getRet() == 1) {
                    // The data part is parsed by Gson into LifeHomeBean, and only a non-null
                    // typelist builds the pager.
                    LifeHomeBean home = new Gson().fromJson(bean.getData(), LifeHomeBean.class);
                    if (home != null && home.getTypelist() != null) {
                        setViewPagerChildView(home.getTypelist());
                    }
                } else if (bean != null) {
                    ToastUtils.showToast(bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only printed, so the class pager stays empty and no message is shown.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds one grid page per eight classes and one dot per page, then hands the pages to the
     * ViewPager.
     */
    public void setViewPagerChildView(ArrayList<GoodsClassItemBean> bannerItems) {
        List<View> views = new ArrayList<View>();
        // The page count rounds up; for example, 17 classes give ceil(2.125) = 3 pages holding 8,
        // 8 and 1, and 0 classes give no pages and no dots.
        int pager = (int) Math.ceil(bannerItems.size() / 8.0);
        mPoint = new ImageView[pager];
        for (int i = 0; i < mPoint.length; i++) {
            mPoint[i] = new ImageView(this);
            mPoint[i].setPadding(5, 0, 5, 0);
            // The first dot starts with the point0 image to match the pager's first page; all
            // others use point1.
            if (i == 0) {
                mPoint[i].setImageResource(R.mipmap.point0);
            } else {
                mPoint[i].setImageResource(R.mipmap.point1);
            }

            mPointLayout.addView(mPoint[i]);
        }

        for (int i = 0; i < pager; i++) {
            View view = View.inflate(this, R.layout.o2o_viewpager_gridview,
                    null);
            MyGridView gv = (MyGridView) view.findViewById(R.id.gridview);
            // A fresh list per page, captured by this page's click listener, so a grid position
            // indexes this page's slice and not the whole class list.
            ArrayList<GoodsClassItemBean> list = new ArrayList<GoodsClassItemBean>();
            // Takes the slice from i * 8 onward and stops at eight items or at the end; for 17
            // classes, page 2 takes only index 16.
            for (int k = 0; k < 8 && (i * 8 + k) < bannerItems.size(); k++) {
                list.add(bannerItems.get(i * 8 + k));
            }
            O2OPagerAdapter giftAdapter = new O2OPagerAdapter(
                    this, list);
            gv.setAdapter(giftAdapter);
            // Each item opens the shop list of its own class: its id, and its code as classify.
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(LifeServicesActivity.this, O2OShopListActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("classify", list.get(position).getCode());
                    startActivity(intent);
                }
            });
            views.add(view);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    // Resets every dot to point1 and then highlights the selected page; any
                    // exception, such as a position past the dot array, is swallowed.
                    for (ImageView image : mPoint) {
                        image.setImageResource(R.mipmap.point1);
                    }
                    mPoint[position].setImageResource(R.mipmap.point0);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrolled(int position, float paramFloat,
                                       int paramInt2) {

            }

            @Override
            public void onPageScrollStateChanged(int paramInt) {

            }
        });
        // The adapter is set only after every page view is built and the listener is attached.
        mViewPager.setAdapter(new MyPagerAdapter(views));
    }
}
