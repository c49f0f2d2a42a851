/*
 * Shows one venue's goods screen: a header image, a horizontal strip of sub-categories, and a
 * sortable goods grid with pull-to-refresh and load-more, plus a cart badge. onCreate reads the
 * venue id and starts a refresh, which calls getInterHome to load the header, categories and first
 * goods page in one request. Later loads use one of two page endpoints. getInterTwoGoodsPage is
 * used while classifyId still equals id (no category picked), and getInterThreeGoodsPage once a
 * category is chosen. The fields page, type, classifyId and mAllGoods are shared by the click
 * handlers and all request callbacks. A broadcast receiver lets other screens close this one or
 * refresh its cart badge.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MainPageGuessLikeAdapter;
import com.bravovan.bravovan.adapter.VenuseClassifyListAdapter;
import com.bravovan.bravovan.bean.BaseBean;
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
import com.bravovan.bravovan.view.HorizontalListView;
import com.bravovan.bravovan.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Handles clicks on the back, price-sort, cart and search views through onClick, and the first two
 * sort buttons through onCheckedChanged.
 */
public class VenuseInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private HorizontalListView mHorizontalListView;
    private MyGridView mGoodsGridView;
    private TwinklingRefreshLayout mRefresh;
    private RadioGroup mSortRadioGroup;
    private ImageView mClassifyBg;
    private DrawableCenterRadioButton mRadioButton;
    private ScrollView mScrollView;
    private VenuseClassifyListAdapter mVenuseClassifyListAdapter;
    private MainPageGuessLikeAdapter mMainPageGuessLikeAdapter;
    private FrameLayout mShoppingCartLayout;
    private TextView mShoppingCartNum;
    /**
     * Venue id from the launching intent. It is sent by getInterHome, and comparing classifyId
     * with it decides which page endpoint to call.
     */
    private int id;
    /**
     * 1-based page number. It is reset to 1 on refresh, category change and sort change, and
     * incremented on load-more. It is rolled back when a load-more cannot be sent or fails.
     */
    private int page = 1;
    /**
     * Class id sent with goods page requests. It equals id at venue level and the tapped
     * category's id otherwise.
     */
    private int classifyId;
    /**
     * Backing list of the goods grid adapter. A page-1 response replaces the list object, so the
     * adapter's objects field must be reassigned after each replacement.
     */
    private ArrayList<GoodsItemBean> mAllGoods = new ArrayList<>();
    /**
     * Values used: 1 and 2 come from the first two radio items, while 3 and 4 alternate on taps of
     * the price button.
     */
    private int type = 1; // sort order sent with goods page requests
    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private MyReiceiver mMyReiceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venues_info);
        // The launching intent must carry extras, or getExtras() returns null here. A missing "id"
        // key reads as 0.
        id = getIntent().getExtras().getInt("id");
        initView();
        // Starting at id makes sort changes and the first load-more use the venue-level endpoint
        // until a category is tapped.
        classifyId = id;
        // The dialog is created before any request so the goods page callbacks can dismiss it.
        // They still null-check it.
        loadingDialog = createLoadingDialog(this, null);
        // The adapter starts with the same list instance that later page appends write into.
        mMainPageGuessLikeAdapter = new MainPageGuessLikeAdapter(VenuseInfoActivity.this, mAllGoods);
        mGoodsGridView.setAdapter(mMainPageGuessLikeAdapter);
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category tap: highlights the item and switches the class id to that category. It
                // then starts again from page 1 with an empty grid.
                mVenuseClassifyListAdapter.setSelectItem(position);
                mVenuseClassifyListAdapter.notifyDataSetChanged();
                classifyId = mVenuseClassifyListAdapter.getItem(position).getId();
                page = 1;
                // A new list rather than clear(), because the list may be the very object returned
                // by an earlier response. The adapter is pointed at it before redrawing.
                mAllGoods = new ArrayList<>();
                mMainPageGuessLikeAdapter.objects = mAllGoods;
                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                // Shown here and dismissed by the page request's callbacks.
                loadingDialog.show();
                getInterThreeGoodsPage();
            }
        });
        mGoodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Passes the tapped goods' id to the detail screen.
                intent.putExtra("goodsId", mMainPageGuessLikeAdapter.getItem(position).getId());
                intent.setClass(VenuseInfoActivity.this, ClassifyGoodsDetailActivity.class);
                startActivity(intent);
            }
        });
        // The cart count is fetched only when a user is stored, because cartCnt reads the user's
        // token.
        if (SqlUtil.getUser() != null) {
            cartCnt();
        }
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                if (mVenuseClassifyListAdapter != null) {
                    classifyId = id;
                    mVenuseClassifyListAdapter.setSelectItem(-1);
                    mVenuseClassifyListAdapter.notifyDataSetChanged();
                }
                getInterHome();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is incremented before the request. The request methods step it back if
                // the request cannot be sent or fails.
                page++;
                if (classifyId == VenuseInfoActivity.this.id) {
                    getInterTwoGoodsPage();
                } else {
                    getInterThreeGoodsPage();
                }
            }
        });
        // Triggers onRefresh, so the screen's first content comes from getInterHome.
        mRefresh.startRefresh();
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        // Back, the price-sort button, the cart and search all route to onClick below.
        back.setOnClickListener(this);
        mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontal_listview);
        mGoodsGridView = (MyGridView) findViewById(R.id.goods_gridview);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mSortRadioGroup = (RadioGroup) findViewById(R.id.sort_radiogroup);
        mClassifyBg = (ImageView) findViewById(R.id.classify_bg);
        mSortRadioGroup.setOnCheckedChangeListener(this);
        // Third sort item. Its right-hand arrow icon shows the price order and is swapped by both
        // click handlers.
        mRadioButton = (DrawableCenterRadioButton) findViewById(R.id.sort_item3);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mShoppingCartLayout = (FrameLayout) findViewById(R.id.shoppingcart_layout);
        mShoppingCartNum = (TextView) findViewById(R.id.shoppingcart_num);
        DrawableCenterTextView search = (DrawableCenterTextView) findViewById(R.id.search);
        mRadioButton.setOnClickListener(this);
        mShoppingCartLayout.setOnClickListener(this);
        search.setOnClickListener(this);
        // Listens for the app's broadcast action. The "key" string extra decides what the receiver
        // does.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        registerReceiver(mMyReiceiver, intentFilter);
    }

    /**
     * Reacts to the app's broadcast: "shoppingcar" closes this screen and "shoppingcarNum"
     * re-fetches the cart badge count.
     */
    private class MyReiceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            if ("shoppingcar".equals(intent.getStringExtra("key"))) {
                finish();
            }
            if ("shoppingcarNum".equals(intent.getStringExtra("key"))) {
                cartCnt();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        unregisterReceiver(mMyReiceiver);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The price button is handled here rather than in onCheckedChanged, because tapping an
            // already-checked radio button raises no checked-change event. Repeated taps toggle
            // the order: from type 1 a tap gives 3 (price_sort_2 icon), the next gives 4
            // (price_sort_3), then 3 again.
            case R.id.sort_item3:
                page = 1;
                if (type != 3) {
                    type = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                } else {
                    type = 4;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                // The same endpoint rule as load-more: venue level uses the Two endpoint and a
                // picked category uses the Three endpoint.
                if (classifyId == id) {
                    getInterTwoGoodsPage();
                } else {
                    getInterThreeGoodsPage();
                }
                break;
            case R.id.shoppingcart_layout:
                // When logged in, it broadcasts, sets result code 100 and closes so another screen
                // can show the cart. Otherwise it opens login.
                if (SqlUtil.getUser() != null) {
                    sendShoppingCarBrodCast();
                    setResult(100);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.search:
                Intent intent = new Intent();
                intent.setClass(this, ClassifySearchActivity.class);
                // Opens the search screen with type 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Sort items 1 and 2 set type 1 or 2 and reset the price arrow to its neutral
            // price_sort_1 icon. The next price tap therefore starts again at type 3.
            case R.id.sort_item1:
                page = 1;
                type = 1;
                Resources res = getResources();
                Drawable img_off = res.getDrawable(R.mipmap.price_sort_1);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off, null);
                if (classifyId == id) {
                    getInterTwoGoodsPage();
                } else {
                    getInterThreeGoodsPage();
                }
                break;
            case R.id.sort_item2:
                page = 1;
                type = 2;
                Resources res1 = getResources();
                Drawable img_off1 = res1.getDrawable(R.mipmap.price_sort_1);
                img_off1.setBounds(0, 0, img_off1.getMinimumWidth(), img_off1.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off1, null);
                if (classifyId == id) {
                    getInterTwoGoodsPage();
                } else {
                    getInterThreeGoodsPage();
                }
                break;
        }
    }

    /**
     * Loads the venue header image, the category list and the first goods page. The request
     * carries only classId = id, with no page or type.
     */
    private void getInterHome() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("classId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.api.example/rest/gjgoods/getInterTwoGoodsIndex.shtml"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Both spinner-stop calls are repeated in every callback, and onFinished runs
                    // after the others, so each path ends with the refresh layout settled.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            YiTaoInternationalBean userData = new Gson().fromJson(bean.getData(), YiTaoInternationalBean.class);
                            if (null != userData) {
                                ImageLoader.getInstance().displayImage(userData.getBaseImg() , mClassifyBg);
                                // The adapter is built on the first success. Later refreshes swap
                                // its list and redraw so the click listener keeps its adapter.
                                if (null == mVenuseClassifyListAdapter) {
                                    mVenuseClassifyListAdapter = new VenuseClassifyListAdapter(VenuseInfoActivity.this, userData.getGoodsClass());
                                    mHorizontalListView.setAdapter(mVenuseClassifyListAdapter);
                                } else {
                                    mVenuseClassifyListAdapter.objects = userData.getGoodsClass();
                                    mVenuseClassifyListAdapter.notifyDataSetChanged();
                                }
                                // page is 1 when called from onRefresh, so the goods list is
                                // replaced. Otherwise results are appended.
                                if (page == 1) {
                                    mAllGoods = userData.getPageData().getResults();
                                } else {
                                    mAllGoods.addAll(userData.getPageData().getResults());
                                }
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                                // Scrolls back to the top after a refresh replaces the content.
                                mScrollView.smoothScrollTo(0, 0);
                            }
                        } else {
                            // A ret other than 1 shows the server's message and leaves the screen
                            // unchanged.
                            ToastUtils.showToast(bean.getMsg());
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

    /**
     * Loads one goods page at venue level, using the current page, classifyId and sort type.
     */
    private void getInterTwoGoodsPage() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Offline: undo the load-more increment so the same page is asked for next time. For
            // example, load-more raised page to 3, and this puts it back to 2.
            if (page > 1) {
                page--;
            }
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("classId", classifyId);
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Captures the page this request asks for, so the callbacks can tell whether page has
            // moved since.
            final int reqPage = page;
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.api.example/rest/gjgoods/getInterTwoGoodsPage.shtml"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            GoodsListBean goodsListBean = new Gson().fromJson(bean.getData(), GoodsListBean.class);
                            // Stale responses are dropped. For example, load-more sends page 3,
                            // then a sort tap resets page to 1. The page-3 reply arrives with
                            // reqPage 3 ≠ page 1 and is ignored.
                            if (null != goodsListBean && reqPage == page) {
                                if (page == 1) {
                                    mAllGoods = goodsListBean.getResults();
                                } else {
                                    mAllGoods.addAll(goodsListBean.getResults());
                                }
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Rolls back only if no newer action has changed page, and never below 1. For
                    // example, a failed page-3 load-more returns page to 2.
                    if (reqPage == page && page > 1) {
                        page--;
                    }
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Same flow as getInterTwoGoodsPage, but against the category-level endpoint. It is used once
     * classifyId differs from id.
     */
    private void getInterThreeGoodsPage() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Offline: undo a load-more increment, keeping page at least 1.
            if (page > 1) {
                page--;
            }
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("classId", classifyId);
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The page this request was sent for, compared with page when the reply arrives.
            final int reqPage = page;
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.api.example/rest/gjgoods/getInterThreeGoodsPage.shtml"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            GoodsListBean goodsListBean = new Gson().fromJson(bean.getData(), GoodsListBean.class);
                            // Applies results only if page still equals the requested page. A
                            // page-1 reply replaces the list and later pages append to it.
                            if (null != goodsListBean && reqPage == page) {
                                if (page == 1) {
                                    mAllGoods = goodsListBean.getResults();
                                } else {
                                    mAllGoods.addAll(goodsListBean.getResults());
                                }
                                mMainPageGuessLikeAdapter.objects = mAllGoods;
                                mMainPageGuessLikeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failed load-more steps page back unless another action has since changed
                    // it.
                    if (reqPage == page && page > 1) {
                        page--;
                    }
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Fetches the cart item count for the stored user's token and shows it on the badge. The
     * caller must ensure a user is stored.
     */
    private void cartCnt() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The request body is an empty JSON object. The user's tk token is the extra argument
            // to Tool.getParams.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.api.example/rest/cart/cartCnt.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            // The data string is read as an integer. Counts above 0 show the badge
                            // with that text, while 0 or empty data hides it.
                            if (!TextUtils.isEmpty(bean.getData()) && Integer.parseInt(bean.getData()) > 0) {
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
                    // Failures are only logged, so the badge keeps its previous state.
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
