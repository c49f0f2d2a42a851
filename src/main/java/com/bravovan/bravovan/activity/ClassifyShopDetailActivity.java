/*
 * Shows one store's page: a banner, the store's logo, name and follow state, a horizontal strip of
 * store categories, the owner's recommended items and a paged two-column goods grid. initV reads
 * the store id from the launching intent and wires the views and adapters to shared lists. It then
 * calls getShopDetail, which posts one request whose answer fills every section and resets the
 * sort header to newest. After that, pull-to-refresh, load-more and the newest/sales/price header
 * all go through showShopGoodsList, which sends page, type and storeClassId and either replaces or
 * appends goodsList. Picking a category from the strip or the full-category popup stores its id
 * and opens MallTypeDetailActivity for that store and category, while the follow label toggles
 * store.isFollow through two requests.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.GoodsAdapter;
import com.bravovan.bravovan.adapter.ShopperRecommendAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyAdvBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.ClassifyRecommendBean;
import com.bravovan.bravovan.bean.ClassifyShopBean;
import com.bravovan.bravovan.bean.ClassifyShopDetailBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

//店铺详情
public class ClassifyShopDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvShopDetailBack;  //返回
    private TextView mSearch; // 搜索
    private ImageView mGoToCart; //购物车
    private ImageView mIvChatter; //聊天
    private ImageView mIvShopLogo1;
    private TextView mTvShopName1, mTvShopCollect1; //店铺名称，收藏
    private RecyclerView mTab;
    private RelativeLayout mRelSelectShop; //点击显示全部分类
    private NestedScrollView mNestedScrollView;
    private ConvenientBanner mBanner; //轮播图
    private RecyclerView mRvShopperRecommend; //店主推荐
    private TextView mTvNewTop, mTvSaleNum, mTvPriceOrder, mEmptyTv;
    private ImageView mIvNewTop0, mIvSaleNum, mIvPrice;
    private LinearLayout mRelNewTop, mRelSaleNum;
    private RelativeLayout mRelPriceOrder;
    private RecyclerView mGoodsRecyclerView;
    /**
     * Index of the category chosen in the full-category popup; ShopTabAdapter highlights the tab
     * at this index when it binds, and it starts at 0.
     */
    private int selectPosition;
    /**
     * Decides which price order the next price-header tap picks: true gives type 4 and false gives
     * type 3, and every price tap flips it.
     */
    private boolean priceFlag = true;
    /**
     * Sort code sent with the goods-page request and passed on to MallTypeDetailActivity: 1 for
     * newest, 2 for sales, 3 or 4 for price. It is set to 1 after the detail load and changed by
     * showShopsByCondition.
     */
    private int type;
    /**
     * One-based page for showShopGoodsList; refresh resets it to 1, load-more raises it, and an
     * offline or failed load-more lowers it back.
     */
    private int page = 1;
    /**
     * pageTotal from the last goods response, compared with page to decide whether load-more stays
     * enabled.
     */
    private int total;
    /**
     * Stays null in this class; org.json's put with a null value removes the key, so the goods
     * request carries no search field.
     */
    private String search;
    private TwinklingRefreshLayout mRefresh;
    /**
     * storeId comes from the launching intent and is -1 when that extra is absent. storeClassId is
     * the chosen category id, taken from the first tab on its first bind and from every later
     * category tap.
     */
    private int storeId, storeClassId;
    /**
     * User read through SqlUtil.getUser at start; when null, the cart button leads to the login
     * screen instead.
     */
    private UserBean user;
    /**
     * Header row that the full-category popup drops down from.
     */
    private RelativeLayout mActivity;
    /**
     * Adapter position of the last tapped tab; the scroll listener restores the first tab's
     * highlight only while this is 0.
     */
    private int mLastPosition;
    /**
     * The user's token, or the string "0" when no user is stored; sent with the detail, follow and
     * unfollow requests.
     */
    private String tk;
    private ShopTabAdapter tabAdapter;
    private ShopperRecommendAdapter shopAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * These lists were handed to the adapters at construction and are filled in place before
     * notifyDataSetChanged, so assigning new list objects here would leave the adapters showing
     * the old ones.
     */
    private List<ClassifyRecommendBean> recommendList = new ArrayList<>();
    private List<ClassifyShopDetailBean.ClassList> classifyList = new ArrayList<>();
    private List<ClassifyGoodsBean> goodsList = new ArrayList<>();
    /**
     * Parsed detail response; null until getShopDetail succeeds, which is why the follow and dial
     * handlers check it before reading store.
     */
    private ClassifyShopDetailBean shopDetailBean;
    private PopupWindow popupWindow;
    /**
     * Holder currently drawn as the selected tab, kept so the next selection can reset its colour
     * and hide its indicator.
     */
    private ShopTabAdapter.ShopTabView lastItem;
    private AllClassifyAdapter.AllClassifyView lastClick;
    /**
     * True until position 0 is bound for the first time; that bind selects the first tab and takes
     * its category id.
     */
    private boolean isFristShow = true;
    /**
     * Every tab holder bound so far; the contains check in onBindViewHolder keeps each holder in
     * it only once.
     */
    List<ShopTabAdapter.ShopTabView> tabViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_shop_detail);
        // All view setup and the first network request happen in initV.
        initV();
    }

    private void initV() {

        // When the caller omitted storeId, -1 is what the detail and goods requests send.
        storeId = getIntent().getIntExtra("storeId", -1);
        user = SqlUtil.getUser();
        tk = user != null ? user.getTk() : "0";
        Tool.translucentStatusBar(this, false);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.trl_shop_detail_refresh);
        mActivity = (RelativeLayout) findViewById(R.id.rel_top_120);
        mIvShopDetailBack = (ImageView) findViewById(R.id.iv_shop_detail_back);
        mIvShopDetailBack.setOnClickListener(this);
        mSearch = (TextView) findViewById(R.id.tv_goto_search);
        mSearch.setOnClickListener(this);
        mGoToCart = (ImageView) findViewById(R.id.fab_goto_cart);
        mGoToCart.setOnClickListener(this);
        mIvChatter = (ImageView) findViewById(R.id.iv_chatter);
        mIvChatter.setOnClickListener(this);
        mIvShopLogo1 = (ImageView) findViewById(R.id.iv_shop_logo1);
        mTvShopName1 = (TextView) findViewById(R.id.tv_shop_name1);
        mTvShopCollect1 = (TextView) findViewById(R.id.tv_shop_collect1);
        mTvShopCollect1.setOnClickListener(this);
        mTab = (RecyclerView) findViewById(R.id.rv_shop_tab);
        mRelSelectShop = (RelativeLayout) findViewById(R.id.rel_select_shop);
        mRelSelectShop.setOnClickListener(this);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nest_scroll);
        mBanner = (ConvenientBanner) findViewById(R.id.convenient_banner1);
        //设置轮播图固定大小
        ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
        layoutParams.width = Tool.getwindowWidth(this);
        // The banner height is 0.4375 of the screen width, cast down to int: a 1080 px wide window
        // gives 472.5, stored as 472.
        layoutParams.height = (int) (layoutParams.width * 0.4375);
        mBanner.setLayoutParams(layoutParams);
        mRvShopperRecommend = (RecyclerView) findViewById(R.id.rv_shopper_recommend);
        mTvNewTop = (TextView) findViewById(R.id.tv_new_top);
        mIvNewTop0 = (ImageView) findViewById(R.id.iv_new_top0);
        mRelNewTop = (LinearLayout) findViewById(R.id.rel_new_top);
        mRelNewTop.setOnClickListener(this);
        mTvSaleNum = (TextView) findViewById(R.id.tv_sale_num);
        mIvSaleNum = (ImageView) findViewById(R.id.iv_sale_num);
        mRelSaleNum = (LinearLayout) findViewById(R.id.rel_sale_num);
        mRelSaleNum.setOnClickListener(this);
        mTvPriceOrder = (TextView) findViewById(R.id.tv_price_order);
        mIvPrice = (ImageView) findViewById(R.id.iv_price_arrow);
        mRelPriceOrder = (RelativeLayout) findViewById(R.id.rel_price_order);
        mRelPriceOrder.setOnClickListener(this);
        mGoodsRecyclerView = (RecyclerView) findViewById(R.id.rv_shop_goods_list);

        //设置头部的分类
        tabAdapter = new ShopTabAdapter(classifyList);
        // Declared final so the scroll listener below can ask it for the first completely visible
        // tab.
        final LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTab.setHasFixedSize(true);
        mTab.setLayoutManager(layout);
        mTab.setAdapter(tabAdapter);

        //设置店主推荐
        shopAdapter = new ShopperRecommendAdapter(this, recommendList);
        // Owner recommendations are laid out three per row.
        GridLayoutManager gridLayout = new GridLayoutManager(this, 3);
        mRvShopperRecommend.setLayoutManager(gridLayout);
        mRvShopperRecommend.setHasFixedSize(true);
        mRvShopperRecommend.setAdapter(shopAdapter);

        //设置底部商品列表
        mEmptyTv = (TextView) findViewById(R.id.tv_content_img);
        goodsAdapter = new GoodsAdapter(this, goodsList);
        // Goods are laid out two per row.
        GridLayoutManager manger = new GridLayoutManager(this, 2);
        manger.setSmoothScrollbarEnabled(true);
        manger.setAutoMeasureEnabled(true);
        mGoodsRecyclerView.setHasFixedSize(true);
        mGoodsRecyclerView.setLayoutManager(manger);
        // With nested scrolling off, the goods grid moves with the outer NestedScrollView instead
        // of scrolling on its own.
        mGoodsRecyclerView.setNestedScrollingEnabled(false);
        mGoodsRecyclerView.setAdapter(goodsAdapter);

        //初始化请求数据
        getShopDetail();

        //分类标签滑动状态改变
        mTab.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Rebinding resets a tab to black, so scrolling back to the start can leave the
                // first tab unmarked. Once scrolling stops with item 0 fully visible and the first
                // tab was the last one picked, lastItem is redrawn red with its indicator.
                int first = layout.findFirstCompletelyVisibleItemPosition();
                //滑动停止在最左边时，恢复第一个item的选中状态
                if (first == 0) {
                    if (lastItem != null && newState == RecyclerView.SCROLL_STATE_IDLE && mLastPosition == 0) {
                        lastItem.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_red_one));
                        lastItem.indicatorIv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //收藏或取消收藏店铺
        mTvShopCollect1.setOnClickListener(new View.OnClickListener() {
            // This listener replaces the activity, which was set as this view's click handler
            // earlier, so onClick has no case for the follow label.
            @Override
            public void onClick(View v) {
                if (shopDetailBean != null && shopDetailBean.store != null) {
                    // isFollow 0 sends a follow request and any other value an unfollow; before
                    // the detail has loaded, a tap does nothing.
                    if (shopDetailBean.store.isFollow == 0) {
                        collectShopGoods(tk, shopDetailBean.store.id + "");
                    } else {
                        cancelShopCollect(tk, shopDetailBean.store.id + "");
                    }

                }
            }
        });

        //刷新控件监听
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the response replace goodsList rather than append to
                // it.
                page = 1;
                showShopGoodsList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is raised before the request; showShopGoodsList lowers it again if the
                // device is offline or the request errors.
                page++;
                showShopGoodsList();
            }
        });
    }

    private void showEmpty() {
        // Shows the empty message only when goodsList has no items, and hides it otherwise.
        if (goodsList.size() == 0) {
            mEmptyTv.setText("不开心，什么内容都没有哦");
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    //初始化后请求数据
    private void getShopDetail() {
        // Without a connection it hands off to Tool.goNoNetWork and sends nothing.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            // A new loading dialog is created on each call and stored in the inherited
            // loadingDialog field.
            loadingDialog = createLoadingDialog(this, "请稍等...");
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("storeId", storeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("TAG", "店铺详情参数=" + "storeId=" + storeId);
            // Tool.getParams receives the JSON body, the endpoint and the token; the response
            // comes back as a raw string.
            x.http().post(Tool.getParams(ob.toString(), ClassifyShopDetailActivity.this, "https://www.shop.example/rest/goods/getShopStoreDetail.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "http://www.shop.example/rest/goods/getShopStoreDetail.shtml" + "<<<<<<<<<" + result);
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    final BaseBean baseBean = BaseBean.praseJSONObject(result);
                    // ret 1 means success; any other value only toasts the server's msg.
                    if (baseBean.getRet() == 1) {
                        shopDetailBean = new ClassifyShopDetailBean();
                        try {
                            // Each of recommendList, pageGoods, classList, store and advList must
                            // be present, because getString throws JSONException on a missing key.
                            // The catch below then skips every section not yet filled.
                            JSONObject object = new JSONObject(baseBean.getData());
                            Gson gson = new Gson();
                            List<ClassifyRecommendBean> recommendTemp = gson.fromJson(object.getString("recommendList"), new TypeToken<ArrayList<ClassifyRecommendBean>>() {
                            }.getType());
                            shopDetailBean.recommendList = recommendTemp;
                            ClassifyShopDetailBean.PageGoods pageGoodTemp = gson.fromJson(object.getString("pageGoods"), ClassifyShopDetailBean.PageGoods.class);
                            shopDetailBean.pageGoods = pageGoodTemp;
                            List<ClassifyShopDetailBean.ClassList> classListTemp = gson.fromJson(object.getString("classList"), new TypeToken<ArrayList<ClassifyShopDetailBean.ClassList>>() {
                            }.getType());
                            shopDetailBean.classList = classListTemp;
                            ClassifyShopBean shopBean = gson.fromJson(object.getString("store"), ClassifyShopBean.class);
                            shopDetailBean.store = shopBean;
                            List<ClassifyAdvBean> advs = gson.fromJson(object.getString("advList"), new TypeToken<ArrayList<ClassifyAdvBean>>() {
                            }.getType());
                            shopDetailBean.advList = advs;
                            //获取服务器数据后，显示轮播图
                            showBanner();
                            //显示店铺信息
                            showShopInfo();
                            //初始化分类数据
                            classifyList.addAll(shopDetailBean.classList);
                            tabAdapter.notifyDataSetChanged();
                            //初始化推荐数据
                            recommendList.addAll(shopDetailBean.recommendList);
                            shopAdapter.notifyDataSetChanged();
                            //初始化商品数据
                            goodsList.addAll(shopDetailBean.pageGoods.results);
                            goodsAdapter.notifyDataSetChanged();
                            //tab的初始化状态
                            type = 1;
                            mTvNewTop.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.tab_select));
                            mIvNewTop0.setVisibility(View.VISIBLE);
                            mTvSaleNum.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.tab_un_select));
                            mIvSaleNum.setVisibility(View.GONE);
                            mTvPriceOrder.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.tab_un_select));
                            mIvPrice.setBackgroundResource(R.mipmap.price_default_arrow);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(ClassifyShopDetailActivity.this, baseBean.getMsg());
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
                @Override
                public void onCancelled(CancelledException cex) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the dialog is
                    // closed whatever the outcome.
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    //请求商品列表
    private void showShopGoodsList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // Undoes the load-more increment: a failed move to page 3 puts page back at 2, so the
            // next pull asks for 3 again. Page 1 is never lowered.
            if (page > 1)
                page--;
            // Both indicators are stopped because it is not tracked whether a refresh or a
            // load-more started this call.
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            loadingDialog = createLoadingDialog(this, "请稍等...");
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("storeId", storeId);
                ob.put("page", page);
                ob.put("search", search);
                ob.put("storeClassId", storeClassId);
                // type is sent as a string, e.g. "4", while page and storeClassId go as numbers.
                ob.put("type", type + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("shop", "请求分页数据参数：" + "storeId=" + storeId + ",page=" + page + "search=" + search + ",storeClassId=" + storeClassId + ",type=" + type);
            // This request passes an empty token to Tool.getParams, unlike the detail request.
            x.http().post(Tool.getParams(ob.toString(), ClassifyShopDetailActivity.this, "https://www.shop.example/rest/goods/getStoreSearchGoodsPage.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    Log.i("shop", "http://www.shop.example/rest/goods/getStoreSearchGoodsPage.shtml" + "<<<<<<<<<<<<" + result);
                    BaseBean b = BaseBean.praseJSONObject(result);
                    if (b.getRet() == 1) {
                        try {
                            JSONObject j = new JSONObject(b.getData());
                            total = j.getInt("pageTotal");
                            List<ClassifyGoodsBean> temp = new Gson().fromJson(j.getString("results"), new TypeToken<ArrayList<ClassifyGoodsBean>>() {
                            }.getType());
                            // Page 1 replaces the list, as after a refresh or a new sort order;
                            // any later page is appended.
                            if (page == 1) {
                                goodsList.clear();
                                goodsList.addAll(temp);
                            } else {
                                goodsList.addAll(temp);
                            }
                            // Load-more turns off once the last page arrives: page 3 with
                            // pageTotal 3 disables it, while page 2 of 3 keeps it on.
                            if (page == total) {
                                mRefresh.setEnableLoadmore(false);
                            } else {
                                mRefresh.setEnableLoadmore(true);
                            }
                            goodsAdapter.notifyDataSetChanged();
                            //判断是否需要显示空布局
                            showEmpty();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(ClassifyShopDetailActivity.this, b.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // Rolls back a failed load-more page so the next attempt asks for the same
                    // page.
                    if (page > 1)
                        page--;
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                    // Stops the refresh and load-more animations whatever the outcome of the
                    // request.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        }
    }

    //收藏店铺
    public void collectShopGoods(String tk, String favId) {
        // Without a connection it shows the no-network screen and sends nothing.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("favId", favId);
                // favId carries the store id; the same type value 2 is sent by cancelShopCollect.
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/addFavGoods.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "http://www.shop.example/rest/goods/addFavGoods.shtml" + "收藏店铺<<<<<<<" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // On ret 1 the label and store.isFollow switch to followed, so the next
                        // tap sends an unfollow; the server message is toasted either way.
                        if (bean.getRet() == 1) {
                            mTvShopCollect1.setText("已收藏");
                            shopDetailBean.store.isFollow = 1;
                        }
                        Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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

    //取消收藏店铺
    public void cancelShopCollect(String tk, String favId) {
        JSONObject ob = new JSONObject();
        try {
            // favIds goes out empty, and the single store id travels in favId with type 2.
            ob.put("favIds", "");
            ob.put("favId", favId);
            ob.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/cancelFavGoods.shtml", tk), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                // Success sets isFollow back to 0 so the next tap follows again; any non-null
                // response has its message toasted, whatever its ret.
                if (bean != null && bean.getRet() == 1) {
                    mTvShopCollect1.setText("收藏店铺");
                    shopDetailBean.store.isFollow = 0;
                }
                if (bean != null) {
                    ToastUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //显示所有分类
    private void showAllClassify() {
        // Builds the full-category popup from a fresh layout on every call and keeps it in
        // popupWindow so the back icon and category taps can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_all_classify_pop, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        int w = Tool.getwindowWidth(this);
        // The popup is the full window width, and its height is the window height less
        // Tool.dip2px(this, 120).
        int h = Tool.getwindowHeight(this) - Tool.dip2px(this, 120);
        popupWindow = new PopupWindow(view, w, h);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Anchored under the header row held in mActivity.
        popupWindow.showAsDropDown(mActivity);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_hide_pop);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_show_all_classify);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // The popup grid shares classifyList with the tab strip, so both show the same categories
        // in the same order.
        AllClassifyAdapter mAllClassifyAdapter = new AllClassifyAdapter(this, classifyList);
        mRecyclerView.setAdapter(mAllClassifyAdapter);
    }

    //显示店铺基本信息
    private void showShopInfo() {
        // With a null store, the logo, name and follow label keep their layout defaults.
        if (shopDetailBean.store != null) {
            ClassifyShopBean store = shopDetailBean.store;
            //显示店铺logo
            String storeAvatar = store.storeAvatar;
            // An empty or null avatar loads the bundled logo through Picasso; the same image is
            // used as placeholder and on error.
            if (TextUtils.isEmpty(storeAvatar)) {
                Picasso.with(this).load(R.mipmap.classify_shop_logo).error(R.mipmap.classify_shop_logo).placeholder(R.mipmap.classify_shop_logo).into(mIvShopLogo1);
            } else {
                // Any value containing "http" is loaded as is; any other value is treated as a
                // path and prefixed with the shop server's host.
                if (storeAvatar.contains("http")) {
                    //完整链接
                } else {
                    //拼接
                    storeAvatar = "http://www.shop.example" + storeAvatar;
                }
                Glide.with(this).load(storeAvatar).error(R.mipmap.classify_shop_logo).centerCrop().placeholder(R.mipmap.classify_shop_logo).into(mIvShopLogo1);
            }
            //显示店铺名称
            mTvShopName1.setText(store.name);
            //是否已收藏
            mTvShopCollect1.setText(store.isFollow == 0 ? "收藏店铺" : "已收藏");
        }
    }

    //显示顶部轮播图
    private void showBanner() {
        // A null advList leaves the banner untouched.
        if (shopDetailBean.advList != null) {
            List<ClassifyAdvBean> advList = shopDetailBean.advList;
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < advList.size(); i++) {
                String s = advList.get(i).advImage;
                // Same rule as the store avatar: a value without "http" gets the server host
                // prepended.
                if (s.contains("http")) {  //完整路径
                    //直接加载
                } else {
                    s = "http://www.shop.example" + s;
                }
                paths.add(s);
            }
            // With at least one image, the banner flips every 3000 ms and uses the two point
            // images as its page indicator; taps on a page do nothing.
            if (paths.size() > 0) {
                mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, paths)
                        .setPointViewVisible(true)
                        .startTurning(3000)
                        .setPageIndicator(new int[]{R.mipmap.point1, R.mipmap.point0})
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        });
            } else {
                // An empty advList shows a single local placeholder page instead.
                List<Integer> imgs = new ArrayList<>();
                imgs.add(R.mipmap.classify_goods_default);
                mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, imgs);
            }
        }
    }

    /**
     * Banner page holder for local drawable ids: createView makes one stretched ImageView, which
     * UpdateUI then fills with the given resource.
     */
    class LocalImageHolderView implements Holder<Integer> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }
    }

    /**
     * Banner page holder for image URLs: UpdateUI loads each URL with Glide into the single
     * ImageView, showing the default goods image on error.
     */
    class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            Glide.with(ClassifyShopDetailActivity.this).load(data).error(R.mipmap.classify_goods_default).into(imageView);
        }
    }

    //最新、销量、价格排列
    private void showShopsByCondition(int position) {
        // Position 0 is newest (type 1), 1 is sales (type 2) and anything else is price. Each
        // branch colours only the chosen header and then reloads the goods.
        if (position == 0) {
            type = 1;
            mTvNewTop.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
            mIvNewTop0.setVisibility(View.VISIBLE);
            mTvSaleNum.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mIvSaleNum.setVisibility(View.GONE);
            mTvPriceOrder.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mIvPrice.setBackgroundResource(R.mipmap.price_default_arrow);
        } else if (position == 1) {
            type = 2;
            mTvNewTop.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mIvNewTop0.setVisibility(View.GONE);
            mTvSaleNum.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
            mIvSaleNum.setVisibility(View.VISIBLE);
            mTvPriceOrder.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mIvPrice.setBackgroundResource(R.mipmap.price_default_arrow);
        } else {
            // Price alternates: the first tap uses type 4 with the downward-arrow image, the next
            // uses type 3 with the upward one, then 4 again. Switching to another header and back
            // does not reset priceFlag.
            if (priceFlag) {
                type = 4;
                mTvNewTop.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
                mIvNewTop0.setVisibility(View.GONE);
                mTvSaleNum.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
                mIvSaleNum.setVisibility(View.GONE);
                mTvPriceOrder.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
                mIvPrice.setBackgroundResource(R.mipmap.price_bottom_arrow);
            } else {
                type = 3;
                mTvNewTop.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
                mIvNewTop0.setVisibility(View.GONE);
                mTvSaleNum.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
                mIvSaleNum.setVisibility(View.GONE);
                mTvPriceOrder.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
                mIvPrice.setBackgroundResource(R.mipmap.price_top_arrow);
            }
            priceFlag = !priceFlag;
        }
        // Reloads goods with the new type and the current page and storeClassId.
        showShopGoodsList();
    }

    //拨打电话权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 opens the dialer with the store's phone; any other code only shows a
        // denial toast.
        if (requestCode == 100) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopDetailBean.store.storePhone));
            startActivity(intent);
        } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the sort headers, back, dial, search, category popup and cart.
        switch (v.getId()) {
            case R.id.rel_new_top:  //最新
                showShopsByCondition(0);
                break;
            case R.id.rel_price_order:  //价格
                showShopsByCondition(2);
                break;
            case R.id.rel_sale_num:  //销量
                showShopsByCondition(1);
                break;
            case R.id.iv_shop_detail_back:  //返回
                finish();
                break;
            case R.id.iv_chatter:  //聊天->拨打电话
                if (shopDetailBean != null && shopDetailBean.store != null) {
                    // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                    // needed on this path.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopDetailBean.store.storePhone));
                    startActivity(intent);
                }
                break;
            case R.id.tv_goto_search: //搜索
                Intent i = new Intent();
                i.setClass(this, ClassifySearchActivity.class);
                // Opens the search screen with type 1.
                i.putExtra("type", 1);
                enterActivity(i);
                break;
            case R.id.rel_select_shop: //店铺全部分类
                showAllClassify();
                break;
            case R.id.fab_goto_cart: //跳转购物车
                Intent intent = new Intent();
                // With no stored user the cart button opens login; otherwise it opens MainActivity
                // with type 2 and the intent type "cart".
                if (user == null) {
                    intent.setClass(this, LoginActivity.class);
                } else {
                    intent.setClass(this, MainActivity.class);
                    intent.putExtra("type", 2);
                    intent.setType("cart");
                }
                enterActivity(intent);
                break;
        }
    }

    /**
     * Adapter for the horizontal category strip. It keeps selection in the activity's lastItem,
     * mLastPosition, selectPosition and isFristShow instead of in the adapter.
     */
    class ShopTabAdapter extends RecyclerView.Adapter<ShopTabAdapter.ShopTabView> {

        private List<ClassifyShopDetailBean.ClassList> data;

        public ShopTabAdapter(List<ClassifyShopDetailBean.ClassList> data) {
            this.data = data;
        }

        public class ShopTabView extends RecyclerView.ViewHolder {

            RelativeLayout liner;
            TextView tabName;
            ImageView indicatorIv;

            public ShopTabView(View itemView) {
                super(itemView);
                liner = (RelativeLayout) itemView.findViewById(R.id.liner_tab_container);
                tabName = (TextView) itemView.findViewById(R.id.tv_shop_tab_name);
                indicatorIv = (ImageView) itemView.findViewById(R.id.iv_shop_bottom_indicator);
            }
        }

        @Override
        public ShopTabAdapter.ShopTabView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShopTabView(LayoutInflater.from(ClassifyShopDetailActivity.this).inflate(R.layout.item_shop_tab, parent, false));
        }

        @Override
        public void onBindViewHolder(final ShopTabAdapter.ShopTabView holder, final int position) {

            final ClassifyShopDetailBean.ClassList classList = data.get(position);
            if (!tabViews.contains(holder)) {
                tabViews.add(holder);
            }
            holder.tabName.setText(classList.name);
            // Every bind first draws the tab as unselected, because holders are reused for other
            // positions.
            holder.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_black_one));
            holder.indicatorIv.setVisibility(View.GONE);
            // Only the first bind of position 0 enters here: it selects that tab, records it as
            // lastItem and takes its id as storeClassId.
            if (position == 0 && isFristShow) {
                isFristShow = !isFristShow;
                mLastPosition = 0;
                holder.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_red_one));
                holder.indicatorIv.setVisibility(View.VISIBLE);
                lastItem = holder;
                storeClassId = classList.id;
            }
            // A category picked in the popup sets selectPosition and rebinds all tabs, and the
            // holder at that position takes the highlight from lastItem. While selectPosition is
            // 0, position 0 is re-marked on each bind.
            if (lastItem != null && position == selectPosition) {
                lastItem.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_black_one));
                lastItem.indicatorIv.setVisibility(View.GONE);
                holder.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_red_one));
                holder.indicatorIv.setVisibility(View.VISIBLE);
                lastItem = holder;
            }

            holder.tabName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the highlight from lastItem to this tab and records its position and
                    // category id.
                    if (lastItem != null) {
                        lastItem.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_black_one));
                        lastItem.indicatorIv.setVisibility(View.GONE);
                    }
                    holder.tabName.setTextColor(ContextCompat.getColor(ClassifyShopDetailActivity.this, R.color.classify_red_one));
                    holder.indicatorIv.setVisibility(View.VISIBLE);
                    lastItem = holder;
                    mLastPosition = position;
                    storeClassId = classList.id;

                    // Opens MallTypeDetailActivity with the current sort type, where "store",
                    // storeId and storeClassId, rather than reloading this page's goods.
                    Intent intent = new Intent(context, MallTypeDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("where", "store");
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("storeClassId",storeClassId);
                    enterActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Adapter for the popup grid of all categories. A tap closes the popup, syncs the tab strip
     * and opens the category screen.
     */
    class AllClassifyAdapter extends RecyclerView.Adapter<AllClassifyAdapter.AllClassifyView> {
        private Context context;
        private List<ClassifyShopDetailBean.ClassList> list;

        public AllClassifyAdapter(Context context, List<ClassifyShopDetailBean.ClassList> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public AllClassifyAdapter.AllClassifyView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AllClassifyView(LayoutInflater.from(ClassifyShopDetailActivity.this).inflate(R.layout.item_all_calssify, parent, false));
        }

        @Override
        public void onBindViewHolder(final AllClassifyAdapter.AllClassifyView holder, final int position) {
            final ClassifyShopDetailBean.ClassList classList = list.get(position);
            int width = Tool.getwindowWidth(ClassifyShopDetailActivity.this);
            // Each cell is a third of the window width, matching the three-column grid: 1080 px
            // gives 360 px cells, and integer division drops any remainder, so 1081 also gives
            // 360.
            int i = width / 3;
            ViewGroup.LayoutParams lp = holder.outer.getLayoutParams();
            lp.width = i;

            holder.outer.setLayoutParams(lp);
            holder.nameTV.setText(classList.name);
            holder.inner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed first so that it is gone when the next screen opens.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    selectPosition = position;
                    // Rebinding the strip lets ShopTabAdapter move the highlight to the tab at
                    // selectPosition.
                    tabAdapter.notifyDataSetChanged();
                    storeClassId = classList.id;

                    // Launches the same screen with the same extras as a tab tap, so either path
                    // leads to the same place.
                    Intent intent = new Intent(context, MallTypeDetailActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("where", "store");
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("storeClassId",storeClassId);
                    enterActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class AllClassifyView extends RecyclerView.ViewHolder {

            RelativeLayout outer;
            LinearLayout inner;
            TextView nameTV;
            ImageView img;

            public AllClassifyView(View itemView) {
                super(itemView);
                // Looks up the views of the inflated cell; outer is resized in onBindViewHolder,
                // and taps are taken on inner.
                outer = (RelativeLayout) itemView.findViewById(R.id.liner_all_classify);
                inner = (LinearLayout) itemView.findViewById(R.id.liner_all_classify_inner);
                nameTV = (TextView) itemView.findViewById(R.id.tv_all_classify_name);
                img = (ImageView) itemView.findViewById(R.id.iv_classify_logo);
            }
        }
    }
}
