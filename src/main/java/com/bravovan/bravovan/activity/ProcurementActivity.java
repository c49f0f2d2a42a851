/*
 * Shows the procurement zone screen. Its parts are a category strip, an auto-scrolling banner with
 * dot indicators, a list of recommended shops with follow buttons and sample goods, and a paged
 * grid of hot goods. A pull-to-refresh drives loading: a refresh calls getData for the home
 * payload (categories, banners, shops, first goods) and getGood for page 1 of goods. Load-more
 * asks getGood for the next page until pageTotal is reached. Fields such as type, page,
 * selectedType and isCollects are shared between the network callbacks, the rebuild methods and
 * the click listeners. A Timer posts messages to the main-thread handler to advance the banner.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.bravovan.bravovan.bean.ProcurementBean;
import com.bravovan.bravovan.bean.ProcurementStore;
import com.bravovan.bravovan.bean.RecommendData;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyGridView;
import com.bravovan.bravovan.view.ProcurementTypeWindow;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 采购专区
 */
@ContentView(R.layout.activity_procurement)
public class ProcurementActivity extends BaseActivity {
    /**
     * Log tag string for this screen.
     */
    private static String TAG = "ProcurementActivity";
    @ViewInject(R.id.top_layout)
    private View topView;
    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.type_layout)
    private LinearLayout typeLayout;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;//banner
    @ViewInject(R.id.hot_shops_layout)
    private LinearLayout hotShopLayout;//热销店铺
    @ViewInject(R.id.hot_goods_gridview)
    private MyGridView gridview;//热销商品
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;
    /**
     * Drives banner auto-scrolling. It is created once, on the first banner build, and cancelled
     * in onDestroy.
     */
    private Timer timer;
    /**
     * Grid adapter for the hot goods. It is built in init, so init must run before any goods
     * response calls resetData or addData on it.
     */
    private AAComAdapter<RecommendData> adapter;
    /**
     * Message code the timer sends to advance the banner one page.
     */
    private static final int SET_VIEWPAGER = 3;
    private ProcurementTypeWindow typeWindow = null;//分类window
    private MallClassBean selectedType;//分类对象
    /**
     * Categories from the home payload. The strip in typeLayout and the popup window are built
     * from this list, and the popup will not open while it is empty.
     */
    private List<MallClassBean> typeList = new ArrayList<MallClassBean>();
    /**
     * Banner ads from the home payload. There is one banner page and one indicator dot per entry.
     */
    private List<AdsBean> procurementBanners = new ArrayList<AdsBean>();
    /**
     * Goods currently shown in the grid. A page-1 response replaces it and later pages append to
     * it.
     */
    private List<RecommendData> goodBeen = new ArrayList<RecommendData>();
    private List<ProcurementStore> storeList = new ArrayList<ProcurementStore>();//推荐商舖
    /**
     * Index of the next banner page for the timer. The page listener also resets it to the visible
     * page after a manual swipe.
     */
    private int viewPagerCount = 0;
    /**
     * Logged-in user, reloaded on every resume. Requests send its token, or the string "0" when no
     * user is stored.
     */
    private UserBean userBean;
    /**
     * Zone selector sent as "type" in both requests. The radio group sets it: 1 for the first
     * button, 2 for the second.
     */
    private int type = 1;
    /**
     * Current goods page, starting at 1. It is raised before a load-more request and lowered back
     * when that request cannot be made or fails, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Total goods pages reported by the last goods response. Load-more stops once page reaches it.
     */
    private int pageTotal = 1;
    /**
     * Formats prices with at least one integer digit and exactly two decimals, so 12.5 becomes
     * "12.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Runs on the main thread, which lets the timer thread and the category window change views
     * through messages instead of touching them directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    // Advances the banner one page per tick and wraps to the first page after the
                    // last one. With three banners the ticks show pages 0, 1, 2, then 0 again.
                    case SET_VIEWPAGER: {
                        if (procurementBanners != null) {
                            if (viewPagerCount < procurementBanners.size()) {
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 0;
                            }
                        }
                        break;
                    }
                    // Category pick from the popup window: it takes the window's selected bean,
                    // rebuilds the strip so that category is highlighted, and opens its detail
                    // screen.
                    case 1: {
                        //初始化选择类型
                        selectedType = typeWindow.getSelectedBean();
                        initTypeLayout();
                        Intent intent = new Intent(context, MallTypeDetailActivity.class);
                        intent.setFlags(2);
                        intent.putExtra("type", selectedType.getId());
                        enterActivity(intent);
                    }
                    default:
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
        // Injects the @ViewInject fields and @Event handlers. This must happen before init, which
        // uses those views straight away.
        x.view().inject(this);
        // Sets up the views and listeners and starts the first refresh.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than once in onCreate, so a login made on another screen takes effect
        // when the user returns.
        userBean = SqlUtil.getUser();
    }

    @Override
    protected void onDestroy() {
        // Stops the banner timer so it no longer posts ticks after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops banner ticks and category messages already queued, so none runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Wires every listener and adapter, then triggers the initial refresh. That refresh's
     * onRefresh callback is what first calls getData and getGood.
     */
    protected void init() {
        //设置高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.getLayoutParams();
        lp.width = Tool.getwindowWidth(context);
        // Gives the banner a 16:9 box across the full width. For a 1080-pixel-wide window the
        // height is 1080 * 9 / 16 = 607 after integer division.
        lp.height = lp.width * 9 / 16;
        banner.setLayoutParams(lp);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Loads the next goods page only while pages remain. For example, with page 2 of 3
                // it asks for page 3; on page 3 of 3 it stops the spinner and shows the "no more"
                // toast.
                if (page < pageTotal) {
                    page++;
                    getGood();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down restarts paging at page 1 and reloads both the home payload and the
                // first goods page.
                page = 1;
                getData();
                getGood();
            }
        });
        // The window gets onClickListener for its cancel icon and the handler so it can post the
        // category-pick message.
        typeWindow = new ProcurementTypeWindow(context, onClickListener, handler);
        // Undoes the title swap made when the window opened, putting the radio group back in place
        // of the title.
        typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                radioGroup.setVisibility(View.VISIBLE);
                titleTv.setVisibility(View.GONE);
            }
        });
        // Binds each RecommendData to a grid cell with its name, formatted price and cover image.
        // Tapping a cell opens the goods detail screen for that goods id.
        adapter = new AAComAdapter<RecommendData>(context, R.layout.mall_good_like_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final RecommendData goods) {
                // Two cells share the window width minus 10dp, so each cover is loaded as a square
                // of that half width.
                int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 10)) / 2;
                holder.setText(R.id.good_name_tv, goods.getGoodsName());
                holder.setText(R.id.price, "" + df.format(goods.getGoodsPrice()));
                // Picasso is called only when an image URL is present; otherwise the cell keeps
                // whatever its layout shows.
                if (!TextUtils.isEmpty(goods.getGoodsImage())) {
                    Picasso.with(context).load(goods.getGoodsImage()).centerCrop().resize(width, width)
                            .placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入详情页
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", goods.getId());
                        enterActivity(intent);
                    }
                });
            }
        };
        // Hides the adapter's empty-state view, so the grid shows nothing instead of a no-data
        // notice before the goods arrive.
        adapter.setNotShowNoData();
        gridview.setAdapter(adapter);
        // Switching zones stores the new type and reloads the home payload for it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_01: {
                        type = 1;
                        break;
                    }
                    case R.id.radio_02: {
                        type = 2;
                        break;
                    }
                    default:
                        break;
                }
                // Only getData is called here. The goods grid keeps its current page until the
                // next refresh or load-more, which then sends the new type.
                getData();
            }
        });
        // Runs the refresh listener's onRefresh, which performs the first data load.
        mRefresh.startRefresh();
    }

    /**
     * xUtils binds this method as the click handler for every view id listed in the annotation.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.type_iv, R.id.search_iv, R.id.all_type_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                exitActivity();
                break;
            }
            case R.id.search_iv: {
                Intent intent = new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type", 1);
                enterActivity(intent);
                break;
            }
            case R.id.all_type_iv: {
                // With no categories loaded there is nothing to list, so the popup is not opened.
                if (typeList == null || typeList.size() == 0) {
                    return;
                }
                // Replaces the radio group with the title while the popup is open. The dismiss
                // listener set in init reverses this.
                radioGroup.setVisibility(View.GONE);
                titleTv.setVisibility(View.VISIBLE);
                // Fills the window with the current categories, marking selectedType as chosen,
                // then drops it down below the top bar.
                typeWindow.setContnetView(typeList, selectedType);
                typeWindow.showAsDropDown(topView);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests the home payload for the current type and hands a successful parse to initHomeView.
     * Without a network it only stops the refresh spinners.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // The loading dialog is dismissed again in onFinished, which runs after success, error
            // or cancel alike.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("TAG", "herer is ob===>" + ob.toString());
            // Tool.getParams packages the JSON body, the endpoint and the user token, using "0"
            // when nobody is logged in.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall.example/rest/cggoods/getHome.shtml", userBean != null ? userBean.getTk() : "0"), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    // Success is a parsed envelope with ret == 1. Anything else shows the server
                    // message or a generic data-error toast.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            ProcurementBean bean1 = new ProcurementBean();
                            // The data field of the envelope is parsed into the home bean. A null
                            // result counts as a data error and leaves the current views
                            // untouched.
                            bean1 = bean1.PraseGSON(bean.getData());
                            if (bean1 != null) {
                                initHomeView(bean1);
                            } else {
                                ToastUtils.showToast(getString(R.string.data_error));
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast(getString(R.string.data_error));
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
    }

    /**
     * Replaces the goods, banners, shops and categories with the new payload, then rebuilds every
     * section from those fields.
     */
    private void initHomeView(ProcurementBean mall) {
        goodBeen = mall.getGoodList();
        procurementBanners = mall.getAdsBeen();
        storeList = mall.getStoreListBeen();
        typeList = mall.getClassList();
        // Resets the highlighted category to the first one on each home load, or to none when the
        // list is empty.
        selectedType = typeList.isEmpty() ? null : typeList.get(0);
        initTypeLayout();
        initHotShopLayout();
        InitTopNewsImages(banner);
        initHotGoodsLayout();
    }

    /**
     * Requests one page of goods for the current page and type. Page 1 replaces the grid contents
     * and higher pages append.
     */
    private void getGood() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // Rolls back the increment made by load-more, so the next attempt asks for the same
            // page again. Page 1 is never lowered.
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // 初始化数据
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("type", type);
                ob.put("search", "");
                ob.put("sortType", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall.example/rest/cggoods/getHomeGoodsPage.shtml", userBean != null ? userBean.getTk() : "0"), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    MyLog.e("ssss", "herer is ob===>" + result.toString());
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            DragBaseBean bean1 = new DragBaseBean();
                            bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                            // Stored so that onLoadMore can tell whether another page exists.
                            pageTotal = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<RecommendData> goodsList = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<RecommendData>>() {
                            }.getType();
                            goodsList = gson.fromJson(bean1.getList(), type);
                            // Page 1 comes from a refresh, so it replaces the list. For example,
                            // refreshing after three loaded pages leaves only the new first page.
                            if (page == 1) {
                                goodBeen = goodsList;
                                adapter.setNotShowNoData();
                                adapter.resetData(goodBeen);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Later pages extend the existing list.
                                goodBeen.addAll(goodsList);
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
                    ex.printStackTrace();
                    // A failed load-more rolls page back just as the offline branch does, so the
                    // same page is requested again.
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
        }
    }


    /**
     * Rebuilds the category strip from scratch, so the highlight follows selectedType after each
     * change.
     */
    private void initTypeLayout() {
        if (typeLayout.getChildCount() != 0) {

            typeLayout.removeAllViews();
        }
        for (int i = 0; i < typeList.size(); i++) {
            setTypeItem(i);
        }

    }

    /**
     * Builds one white 25dp-high category label with 10dp padding and 10dp side margins. Only the
     * label whose id matches selectedType gets the highlight background.
     */
    private void setTypeItem(int i) {
        final MallClassBean typebean = typeList.get(i);
        TextView typeTv = new TextView(context);
        typeTv.setText(typebean.getName());
        typeTv.setTextColor(Color.WHITE);
        typeTv.setTextSize(14);
        typeTv.setGravity(Gravity.CENTER);
        typeTv.setHeight(Tool.dip2px(context, 25));
        typeTv.setPadding(Tool.dip2px(context, 10), 0, Tool.dip2px(context, 10), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Tool.dip2px(context, 10), 0, Tool.dip2px(context, 10), 0);
        typeTv.setLayoutParams(lp);
        if (selectedType != null) {
            if (selectedType.getId() == typebean.getId()) {
                typeTv.setBackgroundResource(R.drawable.procurement_type_bg);
            }
        }
        typeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this category as selected and redraws the strip before opening the
                // category detail screen with its id as "type".
                selectedType = typebean;
                initTypeLayout();
                //进入详情View
                Intent intent = new Intent(context, MallTypeDetailActivity.class);
                intent.setFlags(2);
                intent.putExtra("type", typebean.getId());
                enterActivity(intent);
            }
        });
        typeLayout.addView(typeTv);
    }

    /**
     * Follow state per shop, at the same index as storeList: 0 means not followed and any other
     * value means followed. fav reads it to pick its endpoint and updates it after success.
     */
    private List<Integer> isCollects = new ArrayList<>();

    /**
     * Rebuilds the shop section: one card per store with avatar, name, goods count, a follow
     * button, a row of goods tiles, and a 10dp spacer strip between cards.
     */
    private void initHotShopLayout() {
        if (hotShopLayout.getChildCount() > 0) {
            hotShopLayout.removeAllViews();
        }
        // Cleared together with the views, so the indices stay aligned with the freshly built
        // storeList.
        isCollects.clear();
        for (int i = 0; i < storeList.size(); i++) {
            final int index = i;
            View view = LayoutInflater.from(context).inflate(R.layout.hot_shop_layout_1, null);

            ImageView shopIv = (ImageView) view.findViewById(R.id.shop_img);
            TextView shopNameTv = (TextView) view.findViewById(R.id.shop_name);
            TextView goodNumTv = (TextView) view.findViewById(R.id.goods_num_tv);
            final Button button = (Button) view.findViewById(R.id.enter_store);
            LinearLayout goodsLayout = (LinearLayout) view.findViewById(R.id.goods_layout);
            final List<RecommendData> goodsList = storeList.get(i).getGoodsList();
            if (!TextUtils.isEmpty(storeList.get(i).getStoreAvatar())) {
                Picasso.with(context).load(storeList.get(i).getStoreAvatar()).resize(Tool.dip2px(context, 40), Tool.dip2px(context, 40))
                        .placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(shopIv);
            }

            shopNameTv.setText(storeList.get(i).getName());
            goodNumTv.setText(storeList.get(i).getStoreGoodsnum() + "个商品");
            // Initial button style comes from the server's follow flag. Later toggles update the
            // button through fav instead of a rebuild.
            final int isCollect = storeList.get(i).getIsFollow();
            if (isCollect == 0) {
                button.setBackgroundResource(R.mipmap.shop_collect_bg);
                button.setTextColor(Color.WHITE);
                button.setPadding(Tool.dip2px(context, 12), 0, 0, 0);
                button.setText(getString(R.string.add_collect));
            } else {
                button.setBackgroundResource(R.mipmap.shop_cancel_collect_bg);
                button.setTextColor(getResources().getColor(R.color.red));
                button.setPadding(Tool.dip2px(context, 12), 0, 0, 0);
                button.setText(getString(R.string.cancel_collect));
            }
            isCollects.add(isCollect);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following requires a login: without a stored user the button opens the login
                    // screen.
                    if (userBean != null) {
                        // Both branches make the same call, because fav itself reads isCollects to
                        // decide between follow and unfollow.
                        if (isCollects.get(index) == 0) {
                            fav(userBean.getTk(), storeList.get(index).getId() + "", button, index);
                        } else {
                            fav(userBean.getTk(), storeList.get(index).getId() + "", button, index);
                        }
                    } else {
                        enterActivity(new Intent(ProcurementActivity.this, LoginActivity.class));
                    }
                }
            });
            // Adds one tile per goods item of the store. Each tile links to that goods item's
            // detail screen.
            for (int j = 0; j < goodsList.size(); j++) {
                final int index2 = j;
                // Three tiles share the window width minus 40dp. The first two tiles get a 10dp
                // right margin, which separates the three tiles on a row.
                int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 40)) / 3;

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
                Picasso.with(context).load(goodsList.get(j).getGoodsImage()).placeholder(R.mipmap.good_default)
                        .error(R.mipmap.good_default).resize(width, width).into(goodImage);
                goodName.setText(goodsList.get(j).getGoodsName());
                goodName.setVisibility(View.GONE);
                priceTv.setText("" + df.format(goodsList.get(j).getGoodsPrice()));
                priceTv.setTextColor(getResources().getColor(R.color.text_black));
                moneyTv.setTextColor(getResources().getColor(R.color.text_black));
                goodView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //进入详情页
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", goodsList.get(index2).getId());
                        enterActivity(intent);
                    }
                });
                goodsLayout.addView(goodView);
            }
            // The store is kept as the card's tag, so the card's click handler reads the store id
            // from the tapped view.
            view.setTag(storeList.get(i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入详情页
                    Intent intent = new Intent(context, ClassifyShopDetailActivity.class);
                    intent.putExtra("storeId", ((ProcurementStore) v.getTag()).getId());
                    enterActivity(intent);
                }
            });
            hotShopLayout.addView(view);
            if (i != 1) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tool.dip2px(context, 10));
                imageView.setLayoutParams(lp);
                imageView.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                hotShopLayout.addView(imageView);
            }
        }
    }

    /**
     * Refreshes the grid with the goods that came with the home payload.
     */
    private void initHotGoodsLayout() {
        adapter.resetData(goodBeen);
        adapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds the banner pages and the indicator dots from procurementBanners. It starts the
     * auto-scroll timer if none is running.
     */
    protected void InitTopNewsImages(ViewPager viewPager) {
        if (pointLineLayout.getChildCount() > 0) {
            pointLineLayout.removeAllViews();
        }
        List<View> listViews = new ArrayList<View>();
        final MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        // Installs a fresh adapter on each rebuild. The list is filled below and the adapter is
        // notified after each page is added.
        viewPager.setAdapter(mPagerAdapter);
        // 翻页时更新指示点
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));
        // 添加图片
        try {
            // For each banner there is one page and one dot. Dot 0 starts selected (point0) and
            // the others use point1.
            for (int i = 0; i < procurementBanners.size(); i++) {
                View topImages = getLayoutInflater().inflate(R.layout.banner_img_1, null);
                AdsBean bean1 = procurementBanners.get(i);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                ImageView pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4), 0, 0, 0);
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);
                if (!TextUtils.isEmpty("" + bean1.getAdvImage())) {
                    // Loads the image at full window width and 5/8 of that height, cropped and
                    // with rounded corners. For a 1080-pixel window that is 1080 by 675.
                    Picasso.with(context).load(bean1.getAdvImage()).resize(Tool.getwindowWidth(context), Tool.getwindowWidth(context) * 5 / 8).centerCrop().transform(new RoundCornTransform(20)).placeholder(R.mipmap.default_banner_ic)
                            .error(R.mipmap.default_banner_ic).into(item_image);
                }
                pointLineLayout.addView(pointImage);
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
        // Every tick hands off to the handler, because the timer thread must not change the
        // ViewPager itself.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // The timer is scheduled only once, so later refreshes do not stack extra timers. After a
        // 1000 ms delay it ticks every 4000 ms.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000); // 延时1000ms后执行，4000ms执行一次
        }
    }

    /**
     * Passed to the category window. Its cancel icon closes the window, which in turn fires the
     * dismiss listener that restores the radio group.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_iv: {
                    if (typeWindow != null) {
                        if (typeWindow.isShowing()) {
                            typeWindow.dismiss();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the banner dots and the auto-scroll index in step with the page shown, whether the
     * user swiped or the timer moved it.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout news_top_dotons) {
            ll = news_top_dotons;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        /**
         * Resets every dot to point1 and marks the current one with point0.
         */
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.point1);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.point0);
            // Keeps the timer's next step relative to the page now showing.
            viewPagerCount = position;
        }
    }

    /**
     * Follows or unfollows the store at index, depending on isCollects at the time of the call. On
     * success it restyles the button and flips the stored state.
     */
    private void fav(String tk, String favId, final Button button, final int index) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            String url = "";
            // This state decides the endpoint: 0 means follow and any other value means unfollow.
            // Both requests send the store id as favId with type "2".
            int isCollect = isCollects.get(index);
            JSONObject ob = new JSONObject();
            try {
                if (isCollect == 0) {
                    url = "https://www.mall.example/rest/goods/addFavGoods.shtml";
                    ob.put("favId", favId);
                    ob.put("type", "2");//商铺
                } else {
                    url = "https://www.mall.example/rest/goods/cancelFavGoods.shtml";
                    ob.put("favId", favId);
                    ob.put("type", "2");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyLog.e("TAG", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, url, tk), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // Read again when the response arrives, so the restyle matches the request
                    // that was made.
                    int isCollect = isCollects.get(index);
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    Log.e("TAG", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            if (isCollect == 0) {
                                button.setBackgroundResource(R.mipmap.shop_cancel_collect_bg);
                                button.setTextColor(getResources().getColor(R.color.red));
                                button.setPadding(Tool.dip2px(context, 12), 0, 0, 0);
                                button.setText(getString(R.string.cancel_collect));
                                // Replaces the entry in place. Removing and re-inserting at the
                                // same index keeps the list aligned with storeList.
                                isCollects.remove(index);
                                isCollects.add(index, 1);
                            } else {
                                button.setBackgroundResource(R.mipmap.shop_collect_bg);
                                button.setTextColor(Color.WHITE);
                                button.setPadding(Tool.dip2px(context, 12), 0, 0, 0);
                                button.setText(getString(R.string.add_collect));
                                isCollects.remove(index);
                                isCollects.add(index, 0);
                            }
                            ToastUtils.showToast(bean.getMsg());
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // fav does not start the refresh spinners, so these finish calls only matter
                    // if a refresh is running at the same moment.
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
                    // The loading dialog opened for the request is dismissed here whatever the
                    // outcome.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
