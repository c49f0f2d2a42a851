/*
 * Shows a paged grid of goods for the category number passed in the launching intent's "type"
 * extra, ordered by one of four sort codes sent to the server. Pull-to-refresh, load-more and
 * every sort change all call getCountryTypeGoodsPage. That method posts the page, category and
 * sort code, then merges the reply into mAllGoods, the list the grid adapter shows. The shared
 * fields page and type are captured when a request starts and checked again when its reply or
 * error arrives. A cart-count badge is fetched at start for a logged-in user. A broadcast
 * receiver, alive from onCreate to onDestroy, refreshes the badge or closes the screen.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MainPageGuessLikeAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.bean.GoodsListBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.DrawableCenterTextView;
import com.bravovan.bravovan.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Acts as its own listener for the sort radio group. Clicks on back, search, the third sort button
 * and the cart arrive through the onClick override, wired in initView.
 */
public class YitaoInternationalGoodsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private MyGridView mGoodsGridView;
    private TwinklingRefreshLayout mRefresh;
    private MainPageGuessLikeAdapter mMainPageGuessLikeAdapter;
    private RadioGroup mSortRadioGroup;
    private DrawableCenterRadioButton mRadioButton;
    private FrameLayout mShoppingCartLayout;
    private TextView mShoppingCartNum;
    private MyReiceiver mMyReiceiver;
    /**
     * 1-based number of the page last requested. Refresh and every sort change reset it to 1, and
     * load-more increments it. It goes back down when a load-more request can't be sent or fails.
     */
    private int page = 1;
    /**
     * Category sent as classType. onCreate overwrites it from the intent, where Bundle.getInt
     * gives 0 if the key is absent.
     */
    private int classType = 1;
    /**
     * Sort code sent with each request. The first two radio buttons set 1 and 2, and taps on
     * sort_item3 set 3 or 4. It starts at 1, which is the sort used by the first request in
     * onCreate.
     */
    private int type = 1;
    /**
     * A page-1 reply replaces this field with the reply's list, so the adapter's objects field is
     * reassigned after each merge.
     */
    private ArrayList<GoodsItemBean> mAllGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yitao_international_goods);
        // Must run first because it binds mGoodsGridView, mRefresh and mSortRadioGroup, which the
        // lines below use.
        initView();
        Bundle bundle = getIntent().getExtras();
        classType = bundle.getInt("type");
        mMainPageGuessLikeAdapter = new MainPageGuessLikeAdapter(this, mAllGoods);
        mGoodsGridView.setAdapter(mMainPageGuessLikeAdapter);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1 so that the reply replaces the list instead of being
                // appended to it.
                page = 1;
                getCountryTypeGoodsPage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more advances the page before the request, and a failed request rolls it
                // back, so the next load-more asks for that page again.
                page = page + 1;
                getCountryTypeGoodsPage();
            }
        });
        // First load, with page 1 and sort 1.
        getCountryTypeGoodsPage();
        mSortRadioGroup.setOnCheckedChangeListener(this);
        mGoodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("goodsId", mMainPageGuessLikeAdapter.getItem(position).getId());
                intent.setClass(YitaoInternationalGoodsActivity.this, ClassifyGoodsDetailActivity.class);
                startActivity(intent);
            }
        });

        // cartCnt reads the stored user's token, so it is called only when a user is stored.
        // Otherwise the badge keeps the visibility set by the layout.
        if (SqlUtil.getUser() != null) {
            cartCnt();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        // Unregistered in onDestroy, so the receiver lives exactly as long as this activity.
        registerReceiver(mMyReiceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyReiceiver);
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = findViewById(R.id.back);
        // back, sort_item3, the cart and search send their clicks to onClick. The first two sort
        // buttons are handled through the radio group instead.
        back.setOnClickListener(this);
        mGoodsGridView = findViewById(R.id.goods_gridview);
        mRefresh = findViewById(R.id.refresh);
        mSortRadioGroup = findViewById(R.id.sort_radiogroup);
        mRadioButton = findViewById(R.id.sort_item3);
        mShoppingCartLayout = findViewById(R.id.shoppingcart_layout);
        mShoppingCartNum = findViewById(R.id.shoppingcart_num);
        DrawableCenterTextView search = findViewById(R.id.search);
        mRadioButton.setOnClickListener(this);
        mShoppingCartLayout.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Toggle: from sort 1 or 2 a tap selects 3, and later taps alternate between 3 and 4,
            // swapping the right-hand drawable each time. Starting from sort 1, three taps give 3,
            // then 4, then 3.
            case R.id.sort_item3:
                page = 1;
                if (type != 3) {
                    type = 3;
                    Resources res = getResources();
                    Drawable img_off = res.getDrawable(R.mipmap.price_sort_2);
                    // setCompoundDrawables needs bounds on the drawable, so it is sized to its
                    // minimum width and height first.
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                } else {
                    type = 4;
                    Resources res = getResources();
                    Drawable img_off = res.getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                getCountryTypeGoodsPage();
                break;
            case R.id.search:
                Intent intent = new Intent();
                intent.setClass(this, ClassifySearchActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            // A logged-in user's tap calls sendShoppingCarBrodCast and closes this screen. A guest
            // is sent to LoginActivity and this screen stays open.
            case R.id.shoppingcart_layout:
                if (SqlUtil.getUser() != null) {
                    sendShoppingCarBrodCast();
                    finish();
                } else {
                    Intent login = new Intent();
                    login.setClass(this, LoginActivity.class);
                    startActivity(login);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Handles only the first two buttons. Each resets page to 1 and puts the price_sort_1
        // drawable back on sort_item3. Because type is then 1 or 2, the next sort_item3 tap starts
        // again at 3.
        switch (checkedId) {
            case R.id.sort_item1:
                page = 1;
                type = 1;
                // type is set before the request, so the reply's sort check compares against the
                // new sort.
                getCountryTypeGoodsPage();
                Resources res = getResources();
                Drawable img_off = res.getDrawable(R.mipmap.price_sort_1);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off, null);
                break;
            case R.id.sort_item2:
                page = 1;
                type = 2;
                getCountryTypeGoodsPage();
                Resources res1 = getResources();
                Drawable img_off1 = res1.getDrawable(R.mipmap.price_sort_1);
                img_off1.setBounds(0, 0, img_off1.getMinimumWidth(), img_off1.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off1, null);
                break;
            default:
                break;
        }
    }

    /**
     * 获取对应国家的商品列表
     */
    private void getCountryTypeGoodsPage() {
        // With no network, the refresh layout is finished here, so a pull gesture that started
        // the call stops spinning.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            // Only a load-more page is rolled back. Page 1 is left as it is.
            if (page > 1) {
                page = page - 1;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // loadingDialog comes from BaseActivity and may be null. show is skipped if the dialog
            // is already showing.
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            JSONObject ob = new JSONObject();
            // Snapshots taken at send time. The callbacks compare them with the live fields to
            // detect a refresh, load-more or sort change made while this request was in flight.
            final int requestPage = page;
            final int requestType = type;
            try {
                ob.put("page", page);
                ob.put("classType", classType);
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Tool.getParams builds the request from the JSON body and the endpoint. cartCnt
            // passes the user's token as the last argument, whereas this list request passes an
            // empty string.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/gjgoods/getCountryTypeGoodsPage.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The refresh layout is finished in every callback, so the indicator of
                    // whichever gesture started the request stops.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            Gson gson = new Gson();
                            GoodsListBean goodsListBean = gson.fromJson(bean.getData(), GoodsListBean.class);
                            if (goodsListBean != null && requestType == type) {
                                // Page 1 replaces the whole list and later pages append to it. A
                                // response for an older sort is dropped.
                                if (requestPage == 1) {
                                    mAllGoods = goodsListBean.getResults();
                                } else {
                                    mAllGoods.addAll(goodsListBean.getResults());
                                }

                                // Reassigned because a page-1 reply makes mAllGoods a different
                                // list from the one the adapter was built with.
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A ret other than 1 shows the server's message and leaves the list
                            // and page unchanged.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Rolls back only a load-more page, and only if page hasn't moved since the
                    // request was sent. A failed page 3 with page still 3 sets it to 2. If a
                    // refresh has meanwhile set page to 1, it stays 1.
                    if (requestPage > 1 && page == requestPage) {
                        page = requestPage - 1;
                    }
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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

    /**
     * 获取购物车商品数量
     */
    private void cartCnt() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            // The body is an empty JSON object. The request is tied to the user through the token
            // passed to Tool.getParams.
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // onCreate checks SqlUtil.getUser() before calling this, because the user's token is
            // read here.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/cart/cartCnt.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // The badge only appears for a positive count and is hidden
                            // otherwise. A non-numeric value would throw NumberFormatException.
                            if (!TextUtils.isEmpty(bean.getData()) && (Integer.parseInt(bean.getData()) > 0)) {
                                // For example, data "3" shows the badge with the text 3, while "0"
                                // or an empty string hides it.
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
                    // A failed count request leaves the badge as it was.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Receives the action registered in onCreate. Both key checks run, each independently of the
     * other, on every broadcast.
     */
    private class MyReiceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts on this action must carry extras with a "key" value: "shoppingcar" closes
            // this screen and "shoppingcarNum" refreshes the badge. A broadcast with no extras
            // is ignored.
            if ("shoppingcar".equals(intent.getStringExtra("key"))) {
                finish();
            }
            if ("shoppingcarNum".equals(intent.getStringExtra("key"))) {
                cartCnt();
            }
        }
    }
}
