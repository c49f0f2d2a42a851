/*
 * Shows a mall home screen. One request fills the banner, category tabs, recommended goods, store
 * rows and the first page of goods. A second, paged request reloads the goods grid when the sort
 * changes, on pull-to-refresh and on load-more. init sizes the banner and wires the sort group,
 * grid adapter and refresh layout, then calls getData, whose success path hands the parsed data to
 * initHomeView. The fields page, pageTotal and sortType are shared between getGoods and the
 * listeners that change them. A Timer posts to the main-thread handler to advance the banner, and
 * onDestroy stops both.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.AdsBean;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.MallClassBean;
import com.bravovan.bravovan.bean.RecommendData;
import com.bravovan.bravovan.bean.StoreListBean;
import com.bravovan.bravovan.bean.YiTaoMall;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.MallTypeWindow;
import com.bravovan.bravovan.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_yitao_mall)
public class YiTaoMallActivity extends BaseActivity {
    /**
     * Message code for the banner auto-advance tick. It must differ from code 1, which the handler
     * uses for a category picked in the dropdown.
     */
    private static final int SET_VIEWPAGER = 3;
    private static String TAG = "YiTaoMallActivity";
    @ViewInject(R.id.title)
    private TextView titleTv;

    /**
     * Category highlighted in the tab strip. Only the handler sets it, from the dropdown's
     * selection, and it is also passed back to the dropdown when it opens.
     */
    private MallClassBean selectedType;

    /**
     * The 1-based page that getGoods requests. It is reset to 1 on refresh and sort changes, and
     * moved forward by load-more.
     */
    private int page = 1;
    /**
     * Total pages reported by the server. It starts at 1, so load-more is refused until a response
     * says there is more.
     */
    private int pageTotal = 1;
    /**
     * Sort code sent as "type". The radio group sets 1 or 2, and the price button alternates
     * between 3 and 4.
     */
    private int sortType = 1;//排序方式

    /**
     * The image under the share id serves as the search entry; init swaps its icon and onBtnClick
     * opens the search screen.
     */
    @ViewInject(R.id.share)
    private ImageView shareIv;//搜索
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    /**
     * Grid adapter backed by goodBeen. getGoods and initHomeView replace its data through
     * resetData.
     */
    private AAComAdapter<RecommendData> adapter;
    private MallTypeWindow typeWindow = null;


    @ViewInject(R.id.hot_shops_layout)
    private LinearLayout hotShopLayout;
    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    @ViewInject(R.id.save)
    private TextView saveTv;
    @ViewInject(R.id.hot_goods_layout)
    private LinearLayout hotGoodsLayout;
    @ViewInject(R.id.goods_gridview)
    private MyGridView goodsGridView;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.type_scrollview)
    private HorizontalScrollView typeScroll;
    @ViewInject(R.id.type_layout)
    private LinearLayout typeLayout;

    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;
    @ViewInject(R.id.top_layout)
    private View topView;

    /**
     * Lists filled from the home response by initHomeView. They start empty so the layout builders
     * can loop over them before any data arrives.
     */
    private List<MallClassBean> typeList = new ArrayList<>();
    private List<AdsBean> adsBeen = new ArrayList<>();
    private List<RecommendData> goodBeen = new ArrayList<>();
    private List<RecommendData> recommendGoodBeen = new ArrayList<>();
    private List<StoreListBean> storeListBeen = new ArrayList<>();

    /**
     * Next banner index for the auto-advance tick. onPageSelected also writes it, so manual swipes
     * move the rotation to the page the user chose.
     */
    private int viewPagerCount = 0;

    /**
     * Created once in InitTopNewsImages, and cancelled and cleared in onDestroy.
     */
    private Timer timer;


    /**
     * Always prints two decimals with at least one integer digit, for example 12.5 becomes "12.50"
     * and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // The timer's thread keeps firing after the screen is gone unless it is cancelled.
        // Removing queued ticks stops the handler from touching destroyed views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(SET_VIEWPAGER);
        super.onDestroy();
    }

    protected void init() {
        loadingDialog = createLoadingDialog(context, null);
        // The banner height is half the screen width, so a 1080 px wide screen gets a 540 px tall
        // banner.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        lp.width = Tool.getwindowWidth(context);
        lp.height = lp.width / 2;
        banner.setLayoutParams(lp);
        shareIv.setImageResource(R.mipmap.procurement_search_ic);
        shareIv.setVisibility(View.VISIBLE);
        saveTv.setVisibility(View.GONE);
        titleTv.setText(getString(R.string.yitao_mall));
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change other than to the price button resets to page 1 and reloads right
                // away.
                switch (checkedId) {

                    case R.id.sort_item1:
                        sortType = 1;
                        break;
                    case R.id.sort_item2:
                        sortType = 2;
                        break;
                    // Checking the price button sets 4. The click handler in onBtnClick also
                    // handles this button, switches between 3 and 4 and sends the request.
                    case R.id.sort_item3:
                        sortType = 4;
                        return;
                }
                page = 1;
                getGoods();
            }
        });

        typeWindow = new MallTypeWindow(context, onClickListener, handler);
        // Each grid cell is a square half the screen minus 10dp. At 1080 px and density 3 that is
        // (1080 - 30) / 2 = 525 px.
        adapter = new AAComAdapter<RecommendData>(context, R.layout.mall_good_like_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final RecommendData mt) {
                int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 10)) / 2;
                holder.setText(R.id.good_name_tv, mt.getGoodsName());
                holder.setText(R.id.price, "" + df.format(mt.getGoodsPrice()));
                ViewGroup.LayoutParams lp = holder.getImage(R.id.cover).getLayoutParams();
                lp.width = width;
                lp.height = width;
                holder.getImage(R.id.cover).setLayoutParams(lp);
                // An empty image URL leaves the cover view as it was, with no Picasso request.
                if (!TextUtils.isEmpty(mt.getGoodsImage())) {
                    Picasso.with(context).load(mt.getGoodsImage()).centerCrop().resize(width, width)
                            .placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", mt.getId());
                        enterActivity(intent);
                    }
                });

            }
        };
        // Stops the adapter from showing its no-data state while the list is still empty before
        // the first response.
        adapter.setNotShowNoData();
        goodsGridView.setAdapter(adapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getGoods();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // This asks for the next page only while pages remain. Otherwise it stops the
                // load-more spinner, which would keep spinning with no request to finish it.
                if (page < pageTotal) {
                    page++;
                    getGoods();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });

        getData();
    }

    /**
     * xUtils binds this method as the click listener for the listed ids, in addition to the radio
     * group's check listener.
     */
    @Event(value = {R.id.back,
            R.id.share,
            R.id.sort_item3,
            R.id.all_type_iv, R.id.add_cart_iv},
            type = View.OnClickListener.class)
    private void onBtnClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.share:
                Intent intent = new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type", 1);
                enterActivity(intent);
                break;
            // Android checks the radio button before calling this click listener, so tapping price
            // after another sort arrives here with sortType 4 and switches to 3. Further taps
            // alternate 4, 3, 4 and change the arrow icon to match.
            case R.id.sort_item3:
                page = 1;
                if (sortType != 3) {
                    sortType = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    // Compound drawables set through setCompoundDrawables need explicit bounds,
                    // otherwise they draw at zero size.
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                } else {
                    sortType = 4;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                getGoods();
                break;
            case R.id.all_type_iv:
                // The dropdown opens only after the home response has supplied categories.
                if (typeList == null || typeList.size() == 0) {
                    return;
                }
                typeWindow.setContnetView(typeList, selectedType);
                typeWindow.showAsDropDown(topView);
                break;
            // This broadcasts a cart event and then leaves, rather than opening a cart screen from
            // here.
            case R.id.add_cart_iv:
                sendShoppingCarBrodCast();
                exitActivity();
                break;
        }

    }

    /**
     * Passed to the type window at construction. Its cancel icon closes the dropdown.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.cancel_iv:
                    if (typeWindow != null && typeWindow.isShowing()) {
                        typeWindow.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Created on the main thread with the activity, so messages that the timer thread sends are
     * handled where view changes are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Code 1 rebuilds the tab strip to highlight the chosen category, then opens
                    // its detail screen with flag value 2. The tab click path uses 1.
                    case 1:
                        selectedType = typeWindow.getSelectedBean();
                        initTypeLayout();
                        Intent intent = new Intent(context, MallTypeDetailActivity.class);
                        intent.setFlags(2);
                        intent.putExtra("type", selectedType.getId());
                        enterActivity(intent);
                        break;
                    // viewPagerCount steps 0, 1, ... up to size - 1 and then returns to 1 once page
                    // 0 is shown again. With 3
                    // ads the pages shown are 0, 1, 2, 0, and so on. When the count reaches size,
                    // page 0 is shown instead of an index past the end.
                    case SET_VIEWPAGER://自动循环播放广告
                        // The bounds check matters because onPageSelected can reset the count to a
                        // page from a swipe.
                        if (adsBeen != null) {
                            if (viewPagerCount < adsBeen.size()) {
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 1;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * 请求商品列表
     */
    private void getGoods() {
        // Load-more has already raised page before this call. Without a network the request is
        // abandoned, so page is stepped back and both spinners are stopped here.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            if (page > 1) {
                page--;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        // The request body holds only the page and the sort code. A put on these fixed keys with
        // int values does not fail in practice.
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            ob.put("type", sortType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());


        //访问接口
        RequestParams parmas = Tool.getParams(ob.toString(), this,
                "https://www.mall-api.example/rest/goods/getShopGoodsHomePage.shtml", "");
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                MyLog.e("请求成功", "成功" + result);
                // The body passes through two levels: BaseBean checks the ret code, then
                // DragBaseBean takes the total page count and a list string that Gson parses into
                // RecommendData.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        DragBaseBean bean1 = new DragBaseBean();
                        bean1 = bean1.PraseJSONObject(bean.getData());
                        pageTotal = bean1.getTotalPage();
                        Gson gson = new Gson();
                        List<RecommendData> rs = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<RecommendData>>() {
                        }.getType();
                        rs = gson.fromJson(bean1.getList(), type);
                        // Page 1 replaces the grid's list outright, while later pages append the
                        // new items to goodBeen before updating the adapter.
                        if (page == 1) {
                            goodBeen = rs;
                            adapter.setNotShowNoData();
                            adapter.resetData(goodBeen);
                            adapter.notifyDataSetChanged();
                        } else {
                            goodBeen.addAll(rs);
                            adapter.addData(goodBeen);
                            adapter.notifyDataSetChanged();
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
                // This undoes the page increment from load-more, so the next attempt asks for the
                // same page again.
                if (page > 1) {
                    page--;
                }
                ToastUtils.showToast(getString(R.string.net_hint));
                ex.printStackTrace();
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

    }

    /**
     * Loads the home screen with an empty JSON body. A modal loading dialog stays up until
     * onFinished, whatever the outcome.
     */
    private void getData() {

        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject ob = new JSONObject();


        MyLog.e("ssss", "herer is ob===>" + ob.toString());


        //访问接口
        RequestParams parmas = Tool.getParams(ob.toString(), this,
                "https://www.mall-api.example/rest/goods/getShopGoodsHome.shtml", "");
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                MyLog.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        YiTaoMall mall = new YiTaoMall();
                        // praseGSON can return null, which is reported as a data error instead of
                        // building any sections.
                        mall = mall.praseGSON(bean.getData());
                        if (mall != null) {
                            initHomeView(mall);

                        } else {
                            ToastUtils.showToast(getString(R.string.data_error));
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
                // A network failure hides the whole scroll content and shows the empty layout in
                // its place.
                scrollView.setVisibility(View.GONE);
                nullLayout.setVisibility(View.VISIBLE);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces all shared lists with the response, then rebuilds each section. The goods grid's
     * pageTotal comes from this response until getGoods updates it.
     */
    private void initHomeView(YiTaoMall mall) {
        recommendGoodBeen = mall.getRecommentData();
        goodBeen = mall.getGoodList();
        adsBeen = mall.getAdsBeen();
        storeListBeen = mall.getStoreListBeen();
        typeList = mall.getClassList();

        // setNotShowNoData runs only when categories exist. The grid always takes the first page
        // of goods.
        if (typeList != null && typeList.size() != 0)
            adapter.setNotShowNoData();
        adapter.resetData(goodBeen);
        adapter.notifyDataSetChanged();
        pageTotal = mall.getPageTotal();
        initHotShopLayout();
        initTypeLayout();
        InitTopNewsImages(banner);
        initHotGoodsLayout();
    }

    private void initHotGoodsLayout() {
        // Three items across, so three columns plus two 10dp gaps fill the screen. At 1080 px and
        // density 3: 3 × 340 + 2 × 30 = 1080.
        int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 20)) / 3;
        for (int i = 0; i < recommendGoodBeen.size(); i++) {
            final RecommendData bean = recommendGoodBeen.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.mall_good_like_item, null);
            TextView nameTv = (TextView) view.findViewById(R.id.good_name_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.price);
            ImageView coverIv = (ImageView) view.findViewById(R.id.cover);
            nameTv.setText(bean.getGoodsName());
            priceTv.setText("" + df.format(bean.getGoodsPrice()));
            Picasso.with(context).load(bean.getGoodsImage()).resize(width, width)
                    .placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(coverIv);
            // Views are inflated without a parent, so only the second and later items get explicit
            // width and a 10dp left margin. The first keeps the container's default parameters.
            if (i != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(Tool.dip2px(context, 10), 0, 0, 0);
                view.setLayoutParams(lp);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                    intent.putExtra("goodsId", bean.getId());
                    enterActivity(intent);
                }
            });
            hotGoodsLayout.addView(view);
        }

    }

    /**
     * Clearing first lets the handler call this again after a dropdown pick without duplicating
     * the tabs.
     */
    private void initTypeLayout() {

        if (typeLayout.getChildCount() != 0) {
            typeLayout.removeAllViews();
        }
        for (int i = 0; i < typeList.size(); i++) {
            setTypeItem(i);
        }

    }

    private void setTypeItem(final int i) {
        MallClassBean typebean = typeList.get(i);
        View view = LayoutInflater.from(context).inflate(R.layout.mall_type_layout, null);
        TextView typeTv = (TextView) view.findViewById(R.id.text_view);
        ImageView line = (ImageView) view.findViewById(R.id.select_line);
        typeTv.setText(typebean.getName());
        // The tab is highlighted in red with its underline visible when its id matches the
        // selected category. Other tabs keep the layout's defaults.
        if (selectedType != null && selectedType.getId() == typebean.getId()) {
            typeTv.setTextColor(getResources().getColor(R.color.red));
            line.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category is read from typeList at click time by index, not from the bean
                // captured when the tab was built.
                Intent intent = new Intent(context, MallTypeDetailActivity.class);
                intent.setFlags(1);
                intent.putExtra("type", typeList.get(i).getId());
                enterActivity(intent);
            }
        });
        typeLayout.addView(view);
    }


    /**
     * Each store row shows an avatar, a name, a goods count and its goods laid out in three
     * columns, followed by an enter-store button.
     */
    private void initHotShopLayout() {
        if (hotShopLayout.getChildCount() > 0) {
            hotShopLayout.removeAllViews();
        }
        for (int i = 0; i < storeListBeen.size(); i++) {
            final int index = i;
            View view = LayoutInflater.from(context).inflate(R.layout.hot_shop_layout_1, null);
            ImageView shopIv = (ImageView) view.findViewById(R.id.shop_img);
            TextView shopNameTv = (TextView) view.findViewById(R.id.shop_name);
            TextView goodNumTv = (TextView) view.findViewById(R.id.goods_num_tv);
            Button button = (Button) view.findViewById(R.id.enter_store);
            LinearLayout goodsLayout = (LinearLayout) view.findViewById(R.id.goods_layout);
            final List<RecommendData> goodsList = storeListBeen.get(i).getGoodsList();
            if (!TextUtils.isEmpty(storeListBeen.get(i).getStoreAvatar())) {
                Picasso.with(context).load(storeListBeen.get(i).getStoreAvatar()).resize(Tool.dip2px(context, 40), Tool.dip2px(context, 40))
                        .placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(shopIv);
            }
            shopNameTv.setText(storeListBeen.get(i).getName());
            goodNumTv.setText(storeListBeen.get(i).getStoreGoodsnum() + "个商品");
            for (int j = 0; j < goodsList.size(); j++) {
                final int index2 = j;
                // Same three-column width as the hot goods. Here the first two items take a 10dp
                // right margin instead, which gives the same two gaps.
                int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 20)) / 3;
                View goodView = LayoutInflater.from(context).inflate(R.layout.hot_goods_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (j < 2) {
                    lp.setMargins(0, 0, Tool.dip2px(context, 10), 0);
                }
                goodView.setLayoutParams(lp);
                ImageView goodImage = (ImageView) goodView.findViewById(R.id.cover);
                TextView goodName = (TextView) goodView.findViewById(R.id.name);
                TextView priceTv = (TextView) goodView.findViewById(R.id.price);
                TextView moneyTv = (TextView) goodView.findViewById(R.id.money_tv);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width, width);
                goodImage.setLayoutParams(lp1);

                Picasso.with(context).load(goodsList.get(j).getGoodsImage()).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).resize(width, width).into(goodImage);
                goodName.setText(goodsList.get(j).getGoodsName());
                // The name is set but then hidden, so only the image and price show in a store
                // row.
                goodName.setVisibility(View.GONE);
                priceTv.setText("" + "" + df.format(goodsList.get(j).getGoodsPrice()));
                priceTv.setTextColor(getResources().getColor(R.color.text_black));
                moneyTv.setTextColor(getResources().getColor(R.color.text_black));
                goodView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", goodsList.get(index2).getId());
                        enterActivity(intent);
                    }
                });
                goodsLayout.addView(goodView);
            }
            button.setBackgroundResource(R.drawable.agree_btn_normal);
            button.setTextColor(getResources().getColor(R.color.red));
            button.setText(getString(R.string.into_shop));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClassifyShopDetailActivity.class);
                    // The store is looked up by index when the button is tapped, using the shared
                    // list as it is at that moment.
                    intent.putExtra("storeId", storeListBeen.get(index).getId());
                    enterActivity(intent);
                }
            });
            hotShopLayout.addView(view);
            // A 2dp divider in the activity background colour follows every store row except the
            // one at index 1.
            if (i != 1) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(context, 2));
                imageView.setLayoutParams(lp);
                imageView.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                hotShopLayout.addView(imageView);
            }
        }
    }


    /**
     * Builds one banner page and one indicator dot per ad, then starts the auto-advance timer. A
     * new adapter replaces the previous one each time this runs.
     */
    protected void InitTopNewsImages(ViewPager viewPager) {

        List<View> listViews = new ArrayList<View>();
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        viewPager.setAdapter(mPagerAdapter);
        // The listener updates the dots in pointLineLayout and keeps viewPagerCount in step with
        // the page shown.
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));

        View topImages = null;
        ImageView item_image;
        ImageView pointImage = null;
        try {
            for (int i = 0; i < adsBeen.size(); i++) {

                topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                final AdsBean bean = adsBeen.get(i);
                item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);

                pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4), 0, 0, 0);

                // The first dot starts as point0 to mark page 0; the rest use point1 until
                // onPageSelected swaps them.
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);

                // The prefix makes a null advImage the text "null", so this check passes for null
                // too. The image is cropped to the screen width by 5/8 of it, for example 1080 ×
                // 675, and given rounded corners of 20.
                if (!TextUtils.isEmpty("" + bean.getAdvImage())) {
                    Picasso.with(context).load(bean.getAdvImage()).resize(Tool.getwindowWidth(context), Tool.getwindowWidth(context) * 5 / 8).centerCrop().transform(new RoundCornTransform(20)).placeholder(R.mipmap.default_banner_ic).error(R.mipmap.default_banner_ic).into(item_image);
                }
                pointLineLayout.addView(pointImage);
                //设置图片点击事件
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
        //定时器

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // The timer is created only once. It is a daemon thread whose first tick comes after one
        // second and then every four seconds.
        if (timer == null) {
            timer = new Timer(true);

            timer.schedule(task, 1000, 4000);

        }
    }

    /**
     * Keeps the indicator dots and the auto-advance index in step with the page that is showing.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout dotLayout) {
            this.ll = dotLayout;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        /**
         * All dots are reset to point1 and then the selected one is set to point0. This assumes
         * the dot layout's children are exactly the dots, in page order.
         */
        @Override
        public void onPageSelected(int i) {
            for (int j = 0; j < ll.getChildCount(); j++) {
                ImageView img = (ImageView) ll.getChildAt(j);
                img.setImageResource(R.mipmap.point1);
            }
            ImageView img = (ImageView) ll.getChildAt(i);
            img.setImageResource(R.mipmap.point0);
            viewPagerCount = i;
        }
    }


}
