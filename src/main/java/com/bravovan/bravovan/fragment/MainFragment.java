/*
 * Builds the app's home screen and fills it from several server calls that are gated on a location
 * fix. onCreateView runs initView, which binds the views, hooks each adapter to one of the field
 * lists, shows the cached city and starts Baidu location. The first location callback runs loadAll
 * once, which starts the home, free-order and hot-shop requests in parallel. The fix is stored in
 * shared preferences under "city", "long" and "lat", and locationJson reads those keys back into
 * request bodies. The "more" buttons page through hot shops, nearby stores and guess-like goods,
 * using per-section page counters.
 */
package com.bravovan.bravovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyActivity;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifySearchResultActivity;
import com.bravovan.bravovan.activity.CoorCartActivity;
import com.bravovan.bravovan.activity.LifeServicesActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.activity.MessageListActivity;
import com.bravovan.bravovan.activity.ProcurementActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitPayActivity;
import com.bravovan.bravovan.activity.SnapUpListActivity;
import com.bravovan.bravovan.activity.YiTaoCoolCarActivity;
import com.bravovan.bravovan.activity.YiTaoMallActivity;
import com.bravovan.bravovan.activity.YitaoInternationalActivity;
import com.bravovan.bravovan.adapter.HotShopAdapter;
import com.bravovan.bravovan.adapter.MainPageGuessLikeAdapter;
import com.bravovan.bravovan.adapter.MainPageStoreAdapter;
import com.bravovan.bravovan.adapter.MainPageTeseAdapter;
import com.bravovan.bravovan.adapter.SnapUpAdapter;
import com.bravovan.bravovan.bean.BannerItem;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.bean.GuessLikeBean;
import com.bravovan.bravovan.bean.HomeBean;
import com.bravovan.bravovan.bean.HotStoreBean;
import com.bravovan.bravovan.bean.MainPageGoodsItem;
import com.bravovan.bravovan.bean.MainPageStoreItem;
import com.bravovan.bravovan.bean.RecommendClassBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyGridView;
import com.bravovan.bravovan.view.MyListView;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 首页：定位、搜索、扫码付款、频道入口、免单抢购、特色分类、精选/热门商品、热门店铺、附近商家、猜你喜欢。
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag for every MyLog.e call in this class, which logs the raw server response of each
     * request.
     */
    private static final String TAG = "MainFragment";
    /** 扫码请求码：用 getActivity() 启动，结果由 MainActivity 按 "main" 标签转发回来 */
    public static final int SCAN_REQUEST = 100;
    /** MainActivity 打开 GPS 设置页时用的请求码 */
    private static final int GPS_SETTING_REQUEST = 0;

    private TextView cityTv;
    private EditText searchEt;
    private TextView searchTypeTv;
    /** 搜索范围：ClassifySearchResultActivity 的 searchType，"1" 商城、"2" 生活服务、"3" 酷车 */
    private String searchType = "1";
    /**
     * Holds one ImageView per ad; showBanner empties and rebuilds it on each successful home load.
     */
    private LinearLayout bannerLy;
    /**
     * Receives the goods1 cells followed by the goods2 cells in one row; hotsLy below receives the
     * hots cells.
     */
    private LinearLayout goodsLy;
    private LinearLayout hotsLy;
    private MyGridView snapGrid;
    private MyGridView teseGrid;
    private MyGridView likeGrid;
    private MyListView hotShopLv;
    private MyListView store1Lv;
    private MyListView storeLv;
    /**
     * Each of these three "more" labels is shown or hidden from the server's totalPage for its
     * section.
     */
    private TextView hotShopMoreTv;
    private TextView storeMoreTv;
    private TextView likeMoreTv;

    private SnapUpAdapter snapUpAdapter;
    private MainPageTeseAdapter teseAdapter;
    private MainPageGuessLikeAdapter likeAdapter;
    private HotShopAdapter hotShopAdapter;
    private MainPageStoreAdapter store1Adapter;
    private MainPageStoreAdapter storeAdapter;

    /**
     * These lists are only cleared and refilled in place, and then the adapter built with the same
     * instance is notified; the item click handlers index them by the clicked position.
     */
    private ArrayList<GoodsItemBean> snapList = new ArrayList<>();
    private ArrayList<RecommendClassBean> teseList = new ArrayList<>();
    private ArrayList<GoodsItemBean> likeList = new ArrayList<>();
    private ArrayList<HotStoreBean> hotShopList = new ArrayList<>();
    private ArrayList<MainPageStoreItem> store1List = new ArrayList<>();
    private ArrayList<MainPageStoreItem> storeList = new ArrayList<>();

    /**
     * Last page loaded successfully for each paged section. A "more" click asks for counter + 1,
     * and the counter changes only in onSuccess, so after a failed request the next click asks for
     * the same page again.
     */
    private int likePage = 1;
    private int storePage = 1;
    private int hotShopPage = 1;

    private LocationClient mLocationClient;
    private BDLocationListener mLocationListener;
    /**
     * Set by the first location callback so that loadAll runs once; getHome's onError sets it back
     * to false so that the next location callback retries the whole load.
     */
    private boolean located = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is unregistered and the client stopped and nulled; onActivityResult checks
        // for null before asking for a new fix, so it does nothing once the view is gone.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        cityTv = (TextView) view.findViewById(R.id.main_city_tv);
        searchEt = (EditText) view.findViewById(R.id.main_search_et);
        searchTypeTv = (TextView) view.findViewById(R.id.main_search_type_tv);
        bannerLy = (LinearLayout) view.findViewById(R.id.main_banner_ly);
        goodsLy = (LinearLayout) view.findViewById(R.id.main_goods_ly);
        hotsLy = (LinearLayout) view.findViewById(R.id.main_hots_ly);
        snapGrid = (MyGridView) view.findViewById(R.id.main_snap_grid);
        teseGrid = (MyGridView) view.findViewById(R.id.main_tese_grid);
        likeGrid = (MyGridView) view.findViewById(R.id.main_like_grid);
        hotShopLv = (MyListView) view.findViewById(R.id.main_hot_shop_lv);
        store1Lv = (MyListView) view.findViewById(R.id.main_store1_lv);
        storeLv = (MyListView) view.findViewById(R.id.main_store_lv);
        hotShopMoreTv = (TextView) view.findViewById(R.id.main_hot_shop_more_tv);
        storeMoreTv = (TextView) view.findViewById(R.id.main_store_more_tv);
        likeMoreTv = (TextView) view.findViewById(R.id.main_like_more_tv);

        // Every id here is sent to onClick. Each id must exist in fragment_main_layout, because a
        // missing id makes findViewById return null and setOnClickListener would then throw.
        int[] clickIds = {R.id.main_search_type_tv, R.id.main_search_btn, R.id.main_scan_tv, R.id.main_msg_tv, R.id.main_mall_tv,
                R.id.main_inter_tv, R.id.main_procurement_tv, R.id.main_coor_car_tv, R.id.main_cool_car_tv,
                R.id.main_snap_tv, R.id.main_life_tv, R.id.main_snap_more_tv, R.id.main_hot_shop_more_tv,
                R.id.main_store_more_tv, R.id.main_like_more_tv};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same path as the search button; returning
                // false for other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    return true;
                }
                return false;
            }
        });

        snapUpAdapter = new SnapUpAdapter(getActivity(), snapList);
        snapGrid.setAdapter(snapUpAdapter);
        snapGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every free-order cell opens the full list, whatever position was tapped.
                enterActivity(new Intent(getActivity(), SnapUpListActivity.class));
            }
        });

        teseAdapter = new MainPageTeseAdapter(getActivity(), teseList);
        teseGrid.setAdapter(teseAdapter);
        teseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecommendClassBean bean = teseList.get(position);
                Intent i = new Intent(getActivity(), ClassifyActivity.class);
                // toInt turns a non-numeric or null class id into -1 before it is sent as
                // "classId".
                i.putExtra("classId", toInt(bean.getId()));
                i.putExtra("search", bean.getClassName());
                enterActivity(i);
            }
        });

        likeAdapter = new MainPageGuessLikeAdapter(getActivity(), likeList);
        likeGrid.setAdapter(likeAdapter);
        likeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goGoodsDetail(likeList.get(position).getId());
            }
        });

        // Hot shop rows get their data here; this fragment sets no item click handler for them.
        hotShopAdapter = new HotShopAdapter(getActivity(), hotShopList);
        hotShopLv.setAdapter(hotShopAdapter);

        // Both store lists use the same adapter type and open the shop through goShop with the
        // item's id.
        store1Adapter = new MainPageStoreAdapter(getActivity(), store1List);
        store1Lv.setAdapter(store1Adapter);
        store1Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goShop(store1List.get(position));
            }
        });
        storeAdapter = new MainPageStoreAdapter(getActivity(), storeList);
        storeLv.setAdapter(storeAdapter);
        storeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goShop(storeList.get(position));
            }
        });

        // Shows the city saved by an earlier fix right away; "定位中" appears only when nothing has
        // been cached yet.
        String city = Tool.getStringShared(getActivity(), "city");
        cityTv.setText(TextUtils.isEmpty(city) ? "定位中" : city);
        // Called last because the location callback writes to cityTv and loads data into the
        // adapters set up above.
        initLocation();
    }

    @Override
    public void onClick(View v) {
        // A shared Intent for the plain channel entries; each case sets its target class before
        // enterActivity.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.main_search_type_tv:
                // 商城 → 生活 → 酷车 → 商城
                searchType = "1".equals(searchType) ? "2" : "2".equals(searchType) ? "3" : "1";
                // The label and hint follow the new value. For example, "2" becomes "3", which
                // gives the label 酷车 and the hint 搜索酷车.
                searchTypeTv.setText("1".equals(searchType) ? "商城" : "2".equals(searchType) ? "生活" : "酷车");
                searchEt.setHint("1".equals(searchType) ? "搜索商品" : "2".equals(searchType) ? "搜索生活服务" : "搜索酷车");
                break;
            case R.id.main_search_btn:
                goSearch();
                break;
            case R.id.main_scan_tv:
                // Scanning and messages need a logged-in user from SqlUtil; without one the user
                // is sent to LoginActivity.
                if (SqlUtil.getUser() == null) {
                    enterActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // 由 Activity 发起，MainActivity.onActivityResult 转发给本碎片
                    getActivity().startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST);
                }
                break;
            case R.id.main_msg_tv:
                if (SqlUtil.getUser() == null) {
                    enterActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    enterActivity(new Intent(getActivity(), MessageListActivity.class));
                }
                break;
            case R.id.main_mall_tv:
                i.setClass(getActivity(), YiTaoMallActivity.class);
                enterActivity(i);
                break;
            case R.id.main_inter_tv:
                i.setClass(getActivity(), YitaoInternationalActivity.class);
                enterActivity(i);
                break;
            case R.id.main_procurement_tv:
                i.setClass(getActivity(), ProcurementActivity.class);
                enterActivity(i);
                break;
            case R.id.main_coor_car_tv:
                i.setClass(getActivity(), CoorCartActivity.class);
                enterActivity(i);
                break;
            case R.id.main_cool_car_tv:
                i.setClass(getActivity(), YiTaoCoolCarActivity.class);
                enterActivity(i);
                break;
            case R.id.main_snap_tv:
            // The channel icon and the section's "more" label both open the free-order list.
            case R.id.main_snap_more_tv:
                i.setClass(getActivity(), SnapUpListActivity.class);
                enterActivity(i);
                break;
            case R.id.main_life_tv:
                i.setClass(getActivity(), LifeServicesActivity.class);
                enterActivity(i);
                break;
            case R.id.main_hot_shop_more_tv:
                // Each section's "more" label asks for the page after its last loaded page; the
                // list grows only if that request succeeds.
                getHotShopPage(hotShopPage + 1);
                break;
            case R.id.main_store_more_tv:
                getHomeStore(storePage + 1);
                break;
            case R.id.main_like_more_tv:
                getLikeGoodsPage(likePage + 1);
                break;
        }
    }

    /** 搜索：ClassifySearchResultActivity 读 searchType（商城/生活/酷车）和 search */
    private void goSearch() {
        // Input is trimmed, so text that is only whitespace counts as empty and gets the toast.
        String key = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showToast("请输入搜索内容");
            return;
        }
        Intent i = new Intent(getActivity(), ClassifySearchResultActivity.class);
        i.putExtra("searchType", searchType);
        i.putExtra("search", key);
        enterActivity(i);
    }

    /**
     * Takes the id as Object because it is converted through String.valueOf in toInt; an id that
     * does not parse is sent as -1.
     */
    private void goGoodsDetail(Object goodsId) {
        Intent i = new Intent(getActivity(), ClassifyGoodsDetailActivity.class);
        i.putExtra("goodsId", toInt(goodsId));
        enterActivity(i);
    }

    private void goShop(MainPageStoreItem item) {
        Intent i = new Intent(getActivity(), ShopInfoActivity.class);
        i.putExtra("id", toInt(item.getId()));
        enterActivity(i);
    }

    /**
     * Parses any value through its string form. For example, " 42 " gives 42, while null (the
     * string "null"), "12.0" or a number too large for an int each throw NumberFormatException and
     * give -1.
     */
    private static int toInt(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** MainActivity 转发的结果：扫码（付款码含 storeId=…&）与 GPS 设置页返回 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan and GPS results reach this method only because the host activity forwards them
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a result with no extras is ignored without a toast.
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("result");
            MyLog.e(TAG, "scan result===>" + result);
            // A code passes only if it contains "storeId=" and its first "&" comes after that. For
            // example, "storeId=5&x=1" gives start 0 and "&" at 9, so it is accepted.
            // "a=1&storeId=5" has "&" at 3, before start 4, and a code with no "&" gives -1, so
            // both are rejected.
            int start = result == null ? -1 : result.indexOf("storeId=");
            // 付款页取 storeId= 到第一个 & 之间的店铺 id
            if (start < 0 || result.indexOf("&") < start) {
                ToastUtils.showToast("无法识别的二维码");
                return;
            }
            // The whole scanned string is passed on as "string" rather than an extracted id.
            Intent i = new Intent(getActivity(), ShopingcarSubmitPayActivity.class);
            i.putExtra("from", 4);
            i.putExtra("string", result);
            enterActivity(i);
        } else if (requestCode == GPS_SETTING_REQUEST && mLocationClient != null) {
            mLocationClient.requestLocation();
        }
    }

    /** 百度定位：结果存入 city / long / lat，其它页面从这里读取；首次定位后加载首页 */
    private void initLocation() {
        // Uses the application context so that the location client does not hold a reference to
        // the activity.
        mLocationClient = new LocationClient(getActivity().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates come in Baidu's bd09ll system, so the stored "long" and "lat" are in that
        // system.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix rather than periodic updates; later fixes come
        // only from requestLocation.
        option.setScanSpan(0);
        // Address data is needed, or getCity in the callback would have nothing to return.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // The callback can arrive after the fragment has been detached; without the
                // isAdded check, getActivity would be null in the writes below.
                if (bdLocation == null || !isAdded()) {
                    return;
                }
                // Only a fix with a city replaces the stored city and coordinates. A fix without
                // one keeps earlier values, and "定位失败" is shown only when no city was ever stored.
                if (!TextUtils.isEmpty(bdLocation.getCity())) {
                    Tool.setStringShared(getActivity(), "city", bdLocation.getCity());
                    Tool.setStringShared(getActivity(), "long", String.valueOf(bdLocation.getLongitude()));
                    Tool.setStringShared(getActivity(), "lat", String.valueOf(bdLocation.getLatitude()));
                    cityTv.setText(bdLocation.getCity());
                } else if (TextUtils.isEmpty(Tool.getStringShared(getActivity(), "city"))) {
                    cityTv.setText("定位失败");
                }
                // The home data loads even when the fix failed, using whatever locationJson finds
                // in preferences.
                if (!located) {
                    located = true;
                    loadAll();
                }
            }
        };
        mLocationClient.registerLocationListener(mLocationListener);
        // A new client is normally not started yet, so start() triggers the first fix; if it is
        // already running, requestLocation asks for a new one.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    private void loadAll() {
        // Without a network no request is made, and located stays true, so later location
        // callbacks do not call loadAll again.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(getActivity());
            return;
        }
        // The three requests run at the same time, and only getHome shows the loading dialog.
        getHome();
        getPanicBuyGoods();
        getHotShopPage(1);
    }

    /** 定位参数：city、longitude、latitude（没有定位时经纬度为 0） */
    private JSONObject locationJson() throws JSONException {
        // Coordinates are sent as strings. Before any fix they are "0", for example {"city":…,
        // "longitude":"0", "latitude":"0"}.
        JSONObject ob = new JSONObject();
        ob.put("city", Tool.getStringShared(getActivity(), "city"));
        String lng = Tool.getStringShared(getActivity(), "long");
        String lat = Tool.getStringShared(getActivity(), "lat");
        ob.put("longitude", TextUtils.isEmpty(lng) ? "0" : lng);
        ob.put("latitude", TextUtils.isEmpty(lat) ? "0" : lat);
        return ob;
    }

    private String token() {
        // Guests send an empty token; logged-in users send their stored tk.
        return SqlUtil.getUser() == null ? "" : SqlUtil.getUser().getTk();
    }

    private void getHome() {
        JSONObject ob;
        try {
            // If the body cannot be built, the method returns before the dialog is shown, so no
            // dialog is left open.
            ob = locationJson();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // onFinished closes the dialog after success, error or cancel.
        loadingDialog = createLoadingDialog("请稍等...");
        loadingDialog.show();
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.GET_HOME, token()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getHome===>" + result);
                // The response may arrive after the fragment has been detached; the isAdded check
                // stops it from touching views or resources then.
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null) {
                    ToastUtils.showToast(getString(R.string.data_error));
                    return;
                }
                // Only ret == 1 counts as success; any other value shows the server's msg and
                // leaves the screen unchanged.
                if (bean.getRet() != 1) {
                    ToastUtils.showToast(bean.getMsg());
                    return;
                }
                // The same data string is read twice: into HomeBean through Gson, and below as a
                // raw JSONObject for classList and the totalPage of each paged section.
                HomeBean home = new Gson().fromJson(bean.getData(), HomeBean.class);
                if (home == null) {
                    return;
                }
                showBanner(home.getAdvList());
                // Each row is emptied before its cells are added, so a reload does not duplicate
                // goods.
                goodsLy.removeAllViews();
                addGoodsViews(goodsLy, home.getGoods1());
                addGoodsViews(goodsLy, home.getGoods2());
                hotsLy.removeAllViews();
                addGoodsViews(hotsLy, home.getHots());

                // store1 is replaced as a whole and has no paging.
                store1List.clear();
                if (home.getStore1() != null) {
                    store1List.addAll(home.getStore1());
                }
                store1Adapter.notifyDataSetChanged();

                // These lists now hold page 1 again, so their page counters go back to 1; the
                // hot-shop counter is reset by its own page-1 request.
                storeList.clear();
                likeList.clear();
                teseList.clear();
                storePage = 1;
                likePage = 1;
                // The first guess-like page comes from HomeBean, and only its totalPage is read
                // from the raw JSON below.
                if (home.getGoodsPage() != null && home.getGoodsPage().getResults() != null) {
                    likeList.addAll(home.getGoodsPage().getResults());
                }
                try {
                    JSONObject data = new JSONObject(bean.getData());
                    // 附近商家第一页：store2 {page,totalPage,results}
                    JSONObject store2 = data.optJSONObject("store2");
                    // store2 uses the {page, totalPage, results} page shape, so DragBaseBean
                    // supplies both the list and the page count.
                    DragBaseBean storeDrag = store2 == null ? null : DragBaseBean.PraseJSONObject(store2.toString());
                    if (storeDrag != null && storeDrag.getList() != null) {
                        ArrayList<MainPageStoreItem> list = new Gson().fromJson(storeDrag.getList(),
                                new TypeToken<ArrayList<MainPageStoreItem>>() {}.getType());
                        if (list != null) {
                            storeList.addAll(list);
                        }
                    }
                    // The button shows only when there is a second page. For example, totalPage 3
                    // shows it, while 1 or a missing store2 hides it.
                    storeMoreTv.setVisibility(storeDrag != null && storeDrag.getTotalPage() > 1 ? View.VISIBLE : View.GONE);
                    JSONObject goodsPage = data.optJSONObject("goodsPage");
                    DragBaseBean likeDrag = goodsPage == null ? null : DragBaseBean.PraseJSONObject(goodsPage.toString());
                    likeMoreTv.setVisibility(likeDrag != null && likeDrag.getTotalPage() > 1 ? View.VISIBLE : View.GONE);
                    // 特色分类在 data.classList 中（HomeBean 不含它）
                    JSONArray classList = data.optJSONArray("classList");
                    if (classList != null) {
                        List<RecommendClassBean> list = new Gson().fromJson(classList.toString(),
                                new TypeToken<List<RecommendClassBean>>() {}.getType());
                        teseList.addAll(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Done outside the try so the cleared lists are redrawn even if JSON parsing
                // failed.
                storeAdapter.notifyDataSetChanged();
                likeAdapter.notifyDataSetChanged();
                teseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Resetting the flag makes the next location callback run all three loads again,
                // not just this one.
                located = false;
                ToastUtils.showToast("加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void showBanner(ArrayList<BannerItem> advList) {
        bannerLy.removeAllViews();
        // A missing or empty ad list hides the banner area completely.
        if (advList == null || advList.isEmpty()) {
            bannerLy.setVisibility(View.GONE);
            return;
        }
        bannerLy.setVisibility(View.VISIBLE);
        // Each ad is full screen width and 2/5 of that in height. For example, a width of 1080
        // gives 1080 × 432 px.
        int w = Tool.getwindowWidth(getActivity());
        for (BannerItem item : advList) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerLy.addView(iv, new LinearLayout.LayoutParams(w, w * 2 / 5));
            Glide.with(getActivity()).load(item.getUrl()).placeholder(R.mipmap.default_banner_ic)
                    .error(R.mipmap.default_banner_ic).into(iv);
        }
    }

    /** 精选、热门商品：每个商品一格（guess_like_item），点开商品详情 */
    private void addGoodsViews(LinearLayout parent, ArrayList<MainPageGoodsItem> list) {
        if (list == null) {
            return;
        }
        // Each goods cell is a third of the screen width. For example, 1080 gives 360 px, and the
        // height follows the cell content.
        int w = Tool.getwindowWidth(getActivity()) / 3;
        for (final MainPageGoodsItem item : list) {
            View v = View.inflate(getActivity(), R.layout.guess_like_item, null);
            ImageView cover = (ImageView) v.findViewById(R.id.cover);
            ((TextView) v.findViewById(R.id.good_name_tv)).setText(item.getGoodsName());
            ((TextView) v.findViewById(R.id.price)).setText(Tool.priceFormat(item.getGoodsPrice()));
            Glide.with(getActivity()).load(item.getGoodsImage()).placeholder(R.mipmap.default_good_ic)
                    .error(R.mipmap.default_good_ic).into(cover);
            // item is final so this click handler keeps the goods it was created for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goGoodsDetail(item.getId());
                }
            });
            parent.addView(v, new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** 免单抢购预览：第一页，SnapUpAdapter 最多显示 3 个 */
    private void getPanicBuyGoods() {
        // Free-order goods need neither location nor token and always ask for page 1; failures are
        // silent and show no dialog.
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.GET_PANIC_BUY_GOODS_PAGE), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getPanicBuyGoodsPage===>" + result);
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                // The list is replaced only on success; otherwise the current cells stay as they
                // are.
                if (bean != null && bean.getRet() == 1) {
                    GuessLikeBean likeBean = new Gson().fromJson(bean.getData(), GuessLikeBean.class);
                    snapList.clear();
                    if (likeBean != null && likeBean.getResults() != null) {
                        snapList.addAll(likeBean.getResults());
                    }
                    snapUpAdapter.notifyDataSetChanged();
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

    /** 热门店铺（HotShopAdapter）：分页，"查看更多"加载下一页 */
    private void getHotShopPage(final int page) {
        // If locationJson throws, ob keeps its earlier empty object, and the request is still sent
        // without location or page.
        JSONObject ob = new JSONObject();
        try {
            ob = locationJson();
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hot shops send the location but no token.
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.GET_RECOMMENT_STORE_PAGE), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getRecommentStorePage===>" + result);
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null || bean.getRet() != 1) {
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMsg());
                    }
                    return;
                }
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                ArrayList<HotStoreBean> list = drag == null || drag.getList() == null ? null
                        : new Gson().<ArrayList<HotStoreBean>>fromJson(drag.getList(), new TypeToken<ArrayList<HotStoreBean>>() {}.getType());
                // Page 1 replaces the list and later pages add to it, so a reload and "more" share
                // one path.
                if (page == 1) {
                    hotShopList.clear();
                }
                if (list != null) {
                    hotShopList.addAll(list);
                }
                hotShopPage = page;
                hotShopAdapter.notifyDataSetChanged();
                // The button stays while pages remain. For example, totalPage 4 with page 2 keeps
                // it, and page 4 hides it, with no toast, unlike the other two sections.
                hotShopMoreTv.setVisibility(drag != null && drag.getTotalPage() > page ? View.VISIBLE : View.GONE);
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

    /** 附近商家下一页（第一页随首页 store2 返回） */
    private void getHomeStore(final int page) {
        // Sends the same location body as the hot-shop request, plus the requested page.
        JSONObject ob = new JSONObject();
        try {
            ob = locationJson();
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this paging request and the guess-like one show the dialog; onFinished closes it.
        loadingDialog = createLoadingDialog("请稍等...");
        loadingDialog.show();
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.HOME_STORE), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getHomeStore===>" + result);
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null || bean.getRet() != 1) {
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMsg());
                    }
                    return;
                }
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                ArrayList<MainPageStoreItem> list = drag == null || drag.getList() == null ? null
                        : new Gson().<ArrayList<MainPageStoreItem>>fromJson(drag.getList(), new TypeToken<ArrayList<MainPageStoreItem>>() {}.getType());
                // Page 1 replaces the nearby stores and later pages add to what getHome loaded.
                if (page == 1) {
                    storeList.clear();
                }
                if (list != null) {
                    storeList.addAll(list);
                }
                storePage = page;
                storeAdapter.notifyDataSetChanged();
                // Stops paging once the last page is reached. For example, totalPage 3 and page 3
                // hides the button and shows "没有更多了", while page 2 leaves it.
                if (drag == null || drag.getTotalPage() <= page) {
                    storeMoreTv.setVisibility(View.GONE);
                    ToastUtils.showToast("没有更多了");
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
                dialogDismiss();
            }
        });
    }

    /** 猜你喜欢下一页（第一页随首页 goodsPage 返回） */
    private void getLikeGoodsPage(final int page) {
        // Guess-like paging sends only the page number and the user token, with no location.
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog = createLoadingDialog("请稍等...");
        loadingDialog.show();
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.GET_LIKE_GOODS_PAGE, token()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getLikeGoodsPage===>" + result);
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean == null || bean.getRet() != 1) {
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMsg());
                    }
                    return;
                }
                // The same data is read twice: GuessLikeBean for the goods and DragBaseBean for
                // totalPage.
                GuessLikeBean likeBean = new Gson().fromJson(bean.getData(), GuessLikeBean.class);
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                if (page == 1) {
                    likeList.clear();
                }
                if (likeBean != null && likeBean.getResults() != null) {
                    likeList.addAll(likeBean.getResults());
                }
                // The counter moves only here, so a failed request leaves likePage unchanged for
                // the next click.
                likePage = page;
                likeAdapter.notifyDataSetChanged();
                // Like the store paging, reaching totalPage hides the button and tells the user
                // there is nothing more.
                if (drag == null || drag.getTotalPage() <= page) {
                    likeMoreTv.setVisibility(View.GONE);
                    ToastUtils.showToast("没有更多了");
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
                dialogDismiss();
            }
        });
    }
}
