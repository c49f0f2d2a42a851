/*
 * Shows an international goods home screen with a paged banner of category entries, a hot-goods
 * grid, a sortable and pageable goods grid, and a cart badge. Pull-to-refresh resets page to 1 and
 * calls getInterHome, which fills every section at once. Load-more and sort changes call
 * getInterHomePage, which fetches goods for the current page and type, replacing the list on page
 * 1 and appending to it otherwise. The fields page and type are shared state between the listeners
 * and the request builders. A broadcast receiver registered in initView and unregistered in
 * onDestroy closes the screen or refreshes the cart count.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MainPageGuessLikeAdapter;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.adapter.O2OHotGoodsAdapter;
import com.bravovan.bravovan.adapter.O2OPagerAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsClassItemBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.bean.GoodsListBean;
import com.bravovan.bravovan.bean.YiTaoInternationalBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.DrawableCenterTextView;
import com.bravovan.bravovan.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 易淘国际
 */
public class YitaoInternationalActivity extends BaseActivity  implements RadioGroup.OnCheckedChangeListener {

    /**
     * Every network outcome (offline, success, error, cancel, finish) stops both the refresh and
     * load-more indicators on this layout, so neither spinner is left running.
     */
    private TwinklingRefreshLayout mRefresh;
    private O2OHotGoodsAdapter mO2OHotGoodsAdapter;
    /**
     * One-based page index sent by getInterHomePage; refresh and sort changes reset it to 1,
     * load-more increments it, and an offline attempt rolls it back.
     */
    private int page = 1;
    /**
     * Backing list of the guess-like grid; a page-1 result replaces it by reference, so the
     * adapter's objects field is reassigned after each replacement.
     */
    private ArrayList<GoodsItemBean> mAllGoods = new ArrayList<>();
    /**
     * The price sort button; its right-hand drawable shows the current price direction.
     */
    private DrawableCenterRadioButton mRadioButton;
    private FrameLayout mShoppingCartLayout;
    /**
     * Cart badge, shown only when the reported count is above zero.
     */
    private TextView mShoppingCartNum;

    /**
     * 广告
     */
    private ViewPager mViewPager;
    /** 小圆点 */
    private LinearLayout mPointLayout;
    /** mPointLayout中的子view */
    ImageView[] mPoint;
    private MyGridView mGoodsGridView;
    private MyGridView mHotGoodsGridView;
    private RadioGroup mSortRadioGroup;
    private ScrollView mScrollView;
    /**
     * Sort key sent as "type": 1 and 2 come from the first two radio buttons, and 3 and 4
     * alternate on each tap of the price button.
     */
    private int type = 1;
    private MainPageGuessLikeAdapter mMainPageGuessLikeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yitao_international);
        // initView must run first because it looks up the grids and refresh layout used below.
        initView();

        // The adapter starts out sharing mAllGoods, which is empty until the first response
        // arrives.
        mMainPageGuessLikeAdapter = new MainPageGuessLikeAdapter(this,mAllGoods);
        mGoodsGridView.setAdapter(mMainPageGuessLikeAdapter);
        mRefresh.startRefresh();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // getInterHome sends no page, but resetting here makes the next load-more ask for
                // page 2.
                page = 1;
                getInterHome();
            }
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; getInterHomePage decrements it again if there is
                // no network, so the same page is retried later.
                page ++;
                getInterHomePage();
            }
        });
        mSortRadioGroup.setOnCheckedChangeListener(this);
        mHotGoodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The goodsId comes from the hot-goods adapter's item at the tapped position, so
                // this relies on that adapter having been created by a successful getInterHome.
                intent.putExtra("goodsId", mO2OHotGoodsAdapter.getItem(position).getId());
                intent.setClass(YitaoInternationalActivity.this, ClassifyGoodsDetailActivity.class);
                startActivity(intent);
            }
        });
        mGoodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("goodsId", mMainPageGuessLikeAdapter.getItem(position).getId());
                intent.setClass(YitaoInternationalActivity.this, ClassifyGoodsDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mPointLayout = (LinearLayout) findViewById(R.id.point_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mHotGoodsGridView = (MyGridView) findViewById(R.id.hot_goods_gridview);
        mGoodsGridView = (MyGridView) findViewById(R.id.goods_gridview);
        ImageView back = (ImageView) findViewById(R.id.back);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        RelativeLayout quanqiujingxuan = (RelativeLayout) findViewById(R.id.quanqiujingxuan);
        RelativeLayout youhaohuo = (RelativeLayout) findViewById(R.id.youhaohuo);
        RelativeLayout jingxuandapai = (RelativeLayout) findViewById(R.id.jingxuandapai);
        RelativeLayout haiwailingshi = (RelativeLayout) findViewById(R.id.haiwailingshi);
        mSortRadioGroup = (RadioGroup) findViewById(R.id.sort_radiogroup);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mRadioButton = (DrawableCenterRadioButton) findViewById(R.id.sort_item3);
        mShoppingCartLayout = (FrameLayout) findViewById(R.id.shoppingcart_layout);
        mShoppingCartNum = (TextView) findViewById(R.id.shoppingcart_num);
        DrawableCenterTextView search = (DrawableCenterTextView) findViewById(R.id.search);

        // The activity itself is the click listener for these views; the taps are dispatched by id
        // in onClick.
        search.setOnClickListener(this);
        back.setOnClickListener(this);
        quanqiujingxuan.setOnClickListener(this);
        youhaohuo.setOnClickListener(this);
        jingxuandapai.setOnClickListener(this);
        haiwailingshi.setOnClickListener(this);
        mRadioButton.setOnClickListener(this);
        mShoppingCartLayout.setOnClickListener(this);

        // The receiver reacts to this action only, and its onReceive decides what to do from the
        // "key" extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        registerReceiver(mMyReiceiver, filter);
    }

    private MyReiceiver mMyReiceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initView.
        unregisterReceiver(mMyReiceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // The price button toggles direction. From any other sort, a tap sets type 3 with
            // price_sort_2; a tap while on 3 sets 4 with price_sort_3. For example, 1 → tap → 3 →
            // tap → 4 → tap → 3.
            case R.id.sort_item3:
                page = 1;
                if (type != 3){
                    type = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }else {
                    type = 4;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                // Reloads page 1 with the new price direction.
                getInterHomePage();
                break;
            case R.id.search:
                Intent intent1 = new Intent();
                intent1.setClass(this,ClassifySearchActivity.class);
                intent1.putExtra("type",1);
                startActivity(intent1);
                break;
            case R.id.shoppingcart_layout:
                // A logged-in user gets the cart broadcast and this screen closes; otherwise the
                // login screen opens and this one stays.
                if (SqlUtil.getUser() != null){
                    sendShoppingCarBrodCast();
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.quanqiujingxuan:
                // All four category tiles open the same goods screen, told apart only by the type
                // extra 1 to 4.
                Intent intent = new Intent();
                intent.setClass(this,YitaoInternationalGoodsActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            case R.id.youhaohuo:
                intent = new Intent();
                intent.setClass(this,YitaoInternationalGoodsActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.jingxuandapai:
                intent = new Intent();
                intent.setClass(this,YitaoInternationalGoodsActivity.class);
                intent.putExtra("type",3);
                startActivity(intent);
                break;
            case R.id.haiwailingshi:
                intent = new Intent();
                intent.setClass(this,YitaoInternationalGoodsActivity.class);
                intent.putExtra("type",4);
                startActivity(intent);
                break;
        }
    }
    /**
     * 广告轮播
     * 广告界面小圆点的布局
     */
    public void setViewPagerChildView(ArrayList<GoodsClassItemBean> bannerItems){
        List<View> views = new ArrayList<>();
        // Eight banner items fit on each page. For example, 17 items gives ceil(17/8.0) = 3 pages
        // holding 8, 8 and 1 items. An empty list gives 0 pages, no dots and an empty pager.
        int pager = (int) Math.ceil(bannerItems.size() / 8.0);
        // The dot array is rebuilt on every call, and the old dot views are cleared from the
        // layout first, so repeated refreshes do not stack dots.
        mPoint = new ImageView[pager];
        mPointLayout.removeAllViews();
        for (int i = 0; i < mPoint.length; i ++) {
            mPoint[i] = new ImageView(this);
            mPoint[i].setPadding(5, 0, 5, 0);
            // The first dot is drawn as current and the rest as inactive.
            if (i == 0) {
                mPoint[i].setImageResource(R.mipmap.point0);
            } else {
                mPoint[i].setImageResource(R.mipmap.point1);
            }
            mPointLayout.addView(mPoint[i]);
        }
        for (int i = 0 ; i < pager ; i++){
            View view = View.inflate(this, R.layout.o2o_viewpager_gridview, null);
            MyGridView gv = (MyGridView) view.findViewById(R.id.gridview);
            ArrayList<GoodsClassItemBean> list = new ArrayList<>();
            // Takes items i*8 to i*8+7 and stops early at the end of the list. On page 2 of 17
            // items, only index 16 is added.
            for (int k = 0 ; k < 8 && (i * 8 + k) < bannerItems.size() ; k++){
                list.add(bannerItems.get(i*8+k));
            }
            final O2OPagerAdapter giftAdapter = new O2OPagerAdapter(this,list);
            gv.setAdapter(giftAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("id",giftAdapter.getItem(position).getId());
                    intent.setClass(YitaoInternationalActivity.this, VenuseInfoActivity.class);
                    // Request code 100 is matched in onActivityResult, which closes this screen
                    // when the child also returns 100.
                    startActivityForResult(intent,100);
                }
            });
            views.add(view);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Resets every dot to inactive and then marks the selected one; any exception
                // raised while doing this is ignored.
                try {
                    // 把所有的点的颜色都设置为初始状态，突显点击VIEWPAGER的效果，同时通过位置进行处理
                    for (ImageView anMPoint : mPoint) {
                        anMPoint.setImageResource(R.mipmap.point1);
                    }
                    mPoint[position].setImageResource(R.mipmap.point0);
                } catch (Exception e) {

                }
            }
        });
        // The pager adapter is set after the listener, using one inflated grid view per page.
        mViewPager.setAdapter(new MyPagerAdapter(views));
    }

    /**
     * 易恋海首页数据
     */
    private void getInterHome() {
        // When offline, the toast is shown and both indicators are stopped, because no callback
        // will run to stop them.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // Shows the loading dialog only if it exists and is hidden. Within this method it is
            // dismissed only on the ret != 1 path.
            if (loadingDialog != null && !loadingDialog.isShowing()){
                loadingDialog.show();
            }
            // "0" is sent as the token when no user is stored.
            String tk = "0";
            if (SqlUtil.getUser() != null){
                tk = SqlUtil.getUser().getTk();
            }
            // The request body is an empty JSON object; Tool.getParams builds the request from it,
            // the URL and the token.
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall-server.example/rest/gjgoods/getInterHome.shtml",tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    // A null parse result leaves every section unchanged.
                    BaseBean bean = BaseBean.praseJSONObject(result);

                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            YiTaoInternationalBean userData = new Gson().fromJson(bean.getData(), YiTaoInternationalBean.class);
                            if (userData != null){
                                setViewPagerChildView(userData.getGoodsClass());
                                // The hot-goods adapter is created on the first successful load
                                // and reused afterwards by swapping its objects and notifying.
                                if (mO2OHotGoodsAdapter == null){
                                    mO2OHotGoodsAdapter = new O2OHotGoodsAdapter(YitaoInternationalActivity.this,userData.getGoodsList());
                                    mHotGoodsGridView.setAdapter(mO2OHotGoodsAdapter);
                                }else {
                                    mO2OHotGoodsAdapter.objects = userData.getGoodsList();
                                    mO2OHotGoodsAdapter.notifyDataSetChanged();
                                }
                                // A home refresh also replaces the guess-like list with the first
                                // page embedded in the home data.
                                mAllGoods = userData.getPageData().getResults();
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                                // Scrolls back to the top so the refreshed banner is visible.
                                mScrollView.smoothScrollTo(0,0);
                                // The badge needs both a stored user and a positive count;
                                // otherwise it is hidden.
                                if (SqlUtil.getUser() != null && userData.getCartNum() > 0){
                                    mShoppingCartNum.setVisibility(View.VISIBLE);
                                    mShoppingCartNum.setText(""+userData.getCartNum());
                                } else {
                                    mShoppingCartNum.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the indicators
                    // are stopped again here.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        }
    }

    /**
     * 易恋海猜你喜欢
     */
    private void getInterHomePage() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            // Undoes the load-more increment. For example, page 2 becomes 3 on load-more, then
            // returns to 2 when offline, while page 1 stays at 1.
            if (page > 1){
                page --;
            }
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()){
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                // The body is {"page": page, "type": type}, for example {"page":1,"type":3} after
                // choosing price ascending or descending.
                ob.put("page",page);
                ob.put("type",type);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // This request is built without a user token, unlike the home and cart requests.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall-server.example/rest/gjgoods/getInterGoodsPage.shtml"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);

                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            GoodsListBean userData = new Gson().fromJson(bean.getData(), GoodsListBean.class);
                            if (userData != null){
                                // Page 1 replaces the list and later pages append to it. With 10
                                // items on screen and page 2 returning 10 more, the grid then
                                // shows 20.
                                if (page == 1){
                                    mAllGoods = userData.getResults();
                                }else {
                                    mAllGoods.addAll(userData.getResults());
                                }
                                // Reassigned because page 1 may have produced a new list object
                                // that the adapter does not yet hold.
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The credit and sales buttons set their type, reload page 1 and reset the price icon to
        // the neutral price_sort_1. The price button only resets page here; its type change and
        // request happen in onClick.
        switch (checkedId){
            case R.id.sort_item1://信用
                page = 1;
                type = 1;
                getInterHomePage();
                Resources res=getResources();
                Drawable img_off = res.getDrawable(R.mipmap.price_sort_1);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off, null);
                break;
            case R.id.sort_item2://销量
                page = 1;
                type = 2;
                getInterHomePage();
                Resources res2=getResources();
                Drawable img_off2 = res2.getDrawable(R.mipmap.price_sort_1);
                img_off2.setBounds(0, 0, img_off2.getMinimumWidth(), img_off2.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off2, null);
                break;
            case R.id.sort_item3://价格
                page = 1;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when the venue screen started with request code 100 reports result
        // 100.
        if (requestCode == 100 && resultCode == 100){
            finish();
        }
    }

    /**
     * Receives broadcasts for this screen while it is alive, between initView and onDestroy.
     */
    private class MyReiceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Both keys are checked independently. "shoppingcar" closes the screen and
            // "shoppingcarNum" re-queries the cart count.
            if ("shoppingcar".equals(intent.getStringExtra("key"))){
                finish();
            }
            if ("shoppingcarNum".equals(intent.getStringExtra("key"))){
                cartCnt();
            }
        }
    }
    /**
     * 购物车数量
     */
    private void cartCnt() {
        // When offline, the toast is shown and the badge keeps its current state.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Sends the stored user's token with an empty JSON body.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall-server.example/rest/cart/cartCnt.shtml",SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // The data string is read as an integer count. For example, "3" shows
                            // a badge of 3, while empty data or a value of 0 or less hides it.
                            if (!TextUtils.isEmpty(bean.getData()) && Integer.parseInt(bean.getData()) > 0){
                                mShoppingCartNum.setVisibility(View.VISIBLE);
                                mShoppingCartNum.setText(bean.getData());
                            } else {
                                mShoppingCartNum.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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
    }

}
