/*
 * Shows a paged list of stores for the car service category passed in the "carTypes" extra, with
 * an auto-rotating banner of recommended items above it. getData posts the page, category id,
 * saved city, coordinates and sort order. The first page replaces the list and rebuilds the banner
 * from the response's "recommend" array, and later pages are appended. Pull-to-refresh, the sort
 * radio buttons and load-more all set page, pageTotal or sortType before calling getData. A daemon
 * Timer sends SET_VIEWPAGER to the handler every four seconds so the banner changes on the
 * handler's thread, and onDestroy stops the timer and drops queued messages.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.CarRecomment;
import com.bravovan.bravovan.bean.CarShopListBean;
import com.bravovan.bravovan.bean.CoorCarBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyListView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_other_car_service)
public class OtherCarServiceActivity extends BaseActivity {

    /**
     * Message code that the timer task sends to the handler to move the banner to its next page.
     */
    private static final int SET_VIEWPAGER = 3;

    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;//轮播小圆点的位置的线性布局
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollView;

    /**
     * Category read from the intent in init; its id is sent as classId on every request, so init
     * must run before the first getData call.
     */
    private CoorCarBean.KxcClass kxcClass;
    //大banner
    private List<CarRecomment> recomments = new ArrayList<>();
    private Timer timer;
    private AAComAdapter<CarShopListBean> adapter;
    private List<CarShopListBean> goodBeen = new ArrayList<>();
    /**
     * 1-based number of the page being requested; onLoadMore raises it and the offline and error
     * paths lower it again so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Total pages reported by the last successful response; it starts at 1 so load-more is refused
     * until a response arrives.
     */
    private int pageTotal = 1;
    private int sortType = 1;//1默认排序
    /**
     * Index of the next banner page the handler will show; onPageSelected overwrites it so
     * auto-rotation follows pages the user swipes to.
     */
    private int viewPagerCount = 0;
    /**
     * Created while the activity is constructed, so messages from the timer thread are handled on
     * that thread's looper and may touch the ViewPager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SET_VIEWPAGER:
                        if (null != recomments) {
                            // Shows page viewPagerCount and advances it, wrapping to page 0 once
                            // it reaches the list size; with 3 recommendations the ticks go
                            // through pages 0, 1, 2 and then back to 0.
                            if (viewPagerCount < recomments.size()) {
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;

                            } else {
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 0;
                            }

                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops new SET_VIEWPAGER messages from being posted after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any SET_VIEWPAGER message already queued, which would otherwise move the banner of
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        kxcClass = (CoorCarBean.KxcClass) getIntent().getSerializableExtra("carTypes");

        //刷新控件
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more only runs while pages remain: at page 2 of 3 it requests page 3, and
                // at page 3 of 3 it stops the spinner and shows the no-more toast.
                if (page < pageTotal) {
                    page++;
                    getData();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes the response replace the list and rebuild the banner
                // instead of appending.
                page = 1;
                getData();
            }
        });

        // Each row shows a store's name and address; its "go in" text opens
        // CarServiceDetailActivity with the store id as the "id" extra.
        adapter = new AAComAdapter<CarShopListBean>(context, R.layout.other_car_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final CarShopListBean mt) {
                holder.setText(R.id.good_name_tv, mt.getName());
                holder.setText(R.id.address_tv, mt.getAddress());
                holder.getTextView(R.id.go_in_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CarServiceDetailActivity.class);
                        intent.putExtra("id",mt.getStoreId());
                        enterActivity(intent);
                    }
                });
            }
        };
        adapter.setNotShowNoData();
        listView.setAdapter(adapter);
        // radio_01 selects sort 1 and radio_02 selects sort 5; any other id keeps the previous
        // sortType. Every change reloads from page 1 so the new order starts from the top.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01:
                        sortType = 1;
                        break;
                    case R.id.radio_02:
                        sortType = 5;
                        break;
                }
                page = 1;
                getData();
            }
        });
    }

    private void getData() {
        // When offline, the page increment from onLoadMore is undone and both spinners are
        // stopped, because no callback will arrive to stop them.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            String longitude = Tool.getStringShared(context, "long");
            String latitude = Tool.getStringShared(context, "lat");
            String city = Tool.getStringShared(context, "city");
            // Missing coordinates are sent as "0" so the request always carries longitude and
            // latitude.
            if (TextUtils.isEmpty(longitude)) {
                longitude = "0";
            }
            if (TextUtils.isEmpty(latitude)) {
                latitude = "0";
            }
            // Strips every 市 character from the saved city name before it is sent.
            if (city.contains("市")) {
                city = city.replace("市", "");
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("classId", kxcClass.getId());
                ob.put("city", city);
                ob.put("longitude", longitude);
                ob.put("latitude", latitude);
                ob.put("orderType", sortType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/carApi/getStoreByClass_A.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Spinners are stopped before parsing so they stop even when the parsing below
                    // throws; onFinished stops them again.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // ret 1 means success; any other ret shows the server's message and leaves
                        // the list unchanged.
                        if (bean.getRet() == 1) {
                            DragBaseBean bean1 = new DragBaseBean();
                            bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                            // pageTotal is refreshed on every successful page, so load-more uses
                            // the latest count.
                            pageTotal = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<CarShopListBean> rs = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<CarShopListBean>>() {
                            }.getType();
                            rs = gson.fromJson(bean1.getList(), type);
                            // The first page replaces the rows and later pages append: after pages
                            // 1 and 2 the list holds both pages' stores in order.
                            if (page == 1) {
                                goodBeen = rs;
                                adapter.resetData(rs);
                                adapter.notifyDataSetChanged();
                            } else {
                                goodBeen.addAll(rs);
                                adapter.addData(rs);
                                adapter.notifyDataSetChanged();
                            }
                            // The banner is rebuilt only for page 1 and only when the data has
                            // "recommend"; the old dots are removed first so each rebuild ends
                            // with one dot per recommendation.
                            if (page == 1) {
                                try {
                                    JSONObject ob = new JSONObject(bean.getData());
                                    if (ob.has("recommend")) {
                                        Gson gson1 = new Gson();
                                        ArrayList<CarRecomment> recomments2 = new ArrayList<>();
                                        Type type1 = new TypeToken<ArrayList<CarRecomment>>() {
                                        }.getType();
                                        if (pointLineLayout.getChildCount() > 0) {
                                            //移除原来的图标点
                                            pointLineLayout.removeAllViews();
                                        }
                                        recomments = gson1.fromJson(ob.getString("recommend"), type1);
                                        //加载并初始化焦点轮播图
                                        InitTopNewsImages(banner);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failed load-more rolls back the page so the next load-more asks for the
                    // same page again.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showToast(getString(R.string.data_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

            });
            // Runs right after the request is sent, not when it returns, so the view scrolls to
            // the top as soon as a first-page load starts.
            if (page == 1) {
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Bound through the xUtils Event annotation: back closes the screen, and search opens
     * ClassifySearchActivity with type 3.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.search_tv:
                Intent intent = new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type", 3);
                enterActivity(intent);
                break;
        }
    }

    /**
     * @param viewPager
     * @Description :初始化头条新闻图片
     */
    protected void InitTopNewsImages(ViewPager viewPager) {

        // Builds one banner page and one dot per recommendation; the dot and image tags hold the
        // index, and the first dot starts highlighted with point0.
        List<View> listViews = new ArrayList<View>();
        final MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        // The adapter wraps listViews, which is filled in the loop below, so notifyDataSetChanged
        // runs after each added page.
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));

        try {
            for (int i = 0; i < recomments.size(); i++) {
                View topImages = this.getLayoutInflater().inflate(R.layout.banner_img, null);
                final CarRecomment bean = recomments.get(i);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);//设置图片的position
                //轮播小圆点的设置
                ImageView pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4.0f), 0, 0, 0);
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);
                if (!TextUtils.isEmpty(bean.getImg() + "")) {
                    // Each image is resized to the window width by five-eighths of it, for example
                    // 1080 by 675 pixels on a 1080-pixel screen, then center-cropped with rounded
                    // corners and a default image while loading or on failure.
                    Picasso.with(context).load(bean.getImg()).resize(Tool.getwindowWidth(context), Tool.getwindowWidth(context) * 5 / 8).centerCrop().transform(new RoundCornTransform(20)).
                            placeholder(R.mipmap.default_banner_ic).error(R.mipmap.default_banner_ic).into(item_image);
                }
                pointLineLayout.addView(pointImage);//将小圆点加入到对应的线性布局中

                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                listViews.add(topImages);

                mPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //轮播图开始轮播
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // A timer is created only once, so a rebuild after a refresh keeps the running timer, and
        // the new task made for that rebuild is never scheduled.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000); // 1s后启动任务，每4s执行一次
        }
    }

    /**
     * 监听轮播图的切换
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll;//轮播的小圆点放置的线性布局

        public MyHeadViewOnPageChangeListener(LinearLayout news_top_dotons) {

            this.ll = news_top_dotons;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Greys every dot and highlights the one at the selected position, then stores that
         * position so the next auto-rotation tick continues from there.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < ll.getChildCount(); i++) {
                //将所有小圆点都设置为灰色
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.point1);
            }
            //根据position来判断选择高亮显示哪个小圆点
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.point0);
            viewPagerCount = position;
        }
    }

}
