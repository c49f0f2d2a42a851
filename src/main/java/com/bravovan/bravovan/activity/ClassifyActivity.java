/*
 * Shows a paged list of shops and their goods from a single search endpoint, sorted by the tab the
 * user picks and filtered by a category id or a typed keyword. Sort tabs, the keyboard's Enter
 * key, pull-to-refresh and load-more all change the shared state (page, type, classId,
 * searchWhere, isEmpty) and then call initGoodsData, which posts that state as JSON. On success,
 * rows replace or extend goodsList, which the outer adapter reads directly. A location client runs
 * for the activity's lifetime so that the latest fix can supply the city and, for one sort type,
 * the coordinates. Each shop row hosts its own horizontal list of goods.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品列表
 *
 */

public class ClassifyActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ImageView mIvNewTop0;
    private ImageView mIvSaleNum;
    private ImageView mIvPrice;
    private TextView mTvPriceOrder;
    private TextView mTvSaleNum;
    private TextView mTvNewTop;
    private RelativeLayout mRelClassifyBack;
    private TextView mTvSelectClassify;
    private EditText mEtClassKeyword0;
    private RelativeLayout mRelNewTop;
    private RelativeLayout mRelSaleNum;
    private RelativeLayout mRelPriceOrder;
    private RelativeLayout mRelDeleteKeywords;
    /**
     * Hosts both pull-to-refresh and pull-up load-more; initGoodsData and its callbacks end both
     * animations, whichever one started the load.
     */
    private TwinklingRefreshLayout mRefresh;
    // 价格排序的标志（如需切换图标）
    private boolean priceFlag = true;
    /**
     * Built once in initWidget around the same goodsList instance, so the list must be changed in
     * place (clear/addAll) and never reassigned, or the adapter would keep showing the old one.
     */
    private GoodsShopAdapter mAdapter;
    /**
     * Holds every page loaded so far for the current query; page 1 replaces it, later pages append
     * to it.
     */
    private List<GoodsShopBean> goodsList = new ArrayList<>();

    /**
     * Formats goods prices with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    /**
     * The 1-based page sent to the server. It is reset to 1 whenever the sort or the query
     * changes.
     */
    private int page = 1;

    // 和后台协商好的排序连接，加载更多使用
    private int type = 2;

    /**
     * Listens for clicks, but onClick has no case for its id, so a click on it reaches the default
     * branch.
     */
    private RelativeLayout searchRel;
    // 要搜索的词
    private String searchWhere;

    /**
     * Starts as an empty location object, so the getters in initGoodsData have an object to read
     * before the first fix arrives; the listener then replaces it with each new fix.
     */
    private BDLocation mYLocation = new BDLocation();

    /**
     * Created in initLocation before the layout is set, and stopped in onDestroy.
     */
    private LocationClient mLocationClient;

    /**
     * Category filter sent as classId; taken from the launching intent (0 if absent) and forced to
     * 0 once the user runs a keyword search.
     */
    private int classId;

    /**
     * While true, the search parameter is sent as an empty string, whatever searchWhere holds. It
     * comes from the intent (default true) and becomes false after an Enter search.
     */
    private boolean isEmpty;

    /**
     * Empty-state label; showEmpty shows it only when goodsList has no rows.
     */
    private TextView tvEmpty;
    /**
     * Only appended to the success log line in initGoodsData, so that response entries are easy to
     * spot in the log.
     */
    private String logFlag = "\n" +
            "    ┏┓　　　┏┓\n" +
            "  ┏┛┻━┛┻┓\n" +
            "  ┗━┓　　　┏━┛\n" +
            "      ┃　　　┗━━━┓\n" +
            "      ┃　　　　　　　┣┓\n" +
            "      ┃　　　　　　　┏┛\n" +
            "      ┗┓┓┏┳┓┏┛\n" +
            "        ┗┻┛　┗┻┛\n";

    /**
     * Order matters: initWidget must run after setContentView because it looks up views, and it
     * already triggers the first load through showShopsByCondition(0), before search() attaches
     * the keyword listeners.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLocation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        initWidget();
        search();
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic location updates that were started in initLocation, so fixes no
        // longer reach mYLocation after the activity is gone.
        mLocationClient.stop();
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        // The three tab ids map to the sort codes that showShopsByCondition expects: 0 new items,
        // 1 price (toggles direction on each click), 2 the sales tab. The back button just
        // finishes the activity.
        switch (v.getId()) {
            case R.id.rel_classify_back:
                finish();
                break;
            case R.id.rel_delete_keywords:
                // Clearing the text also hides this clear button, through the TextWatcher that
                // search() adds; it does not reload the list.
                mEtClassKeyword0.setText("");
                break;
            case R.id.rel_new_top:
                showShopsByCondition(0);
                break;
            case R.id.rel_price_order:
                showShopsByCondition(1);
                break;
            case R.id.rel_sale_num:
                showShopsByCondition(2);
                break;
            default:
                break;
        }
    }

    private void initWidget() {
        // Reads the launch parameters: the keyword, the category id (default 0) and whether the
        // keyword should be ignored (default true).
        Intent intent = getIntent();
        searchWhere = intent.getStringExtra("search");
        classId = intent.getIntExtra("classId", 0);
        isEmpty = intent.getBooleanExtra("isEmpty", true);

        searchRel = (RelativeLayout)findViewById(R.id.rel_classify_search);
        searchRel.setOnClickListener(this);
        mRelClassifyBack = (RelativeLayout) findViewById(R.id.rel_classify_back);
        mRelClassifyBack.setOnClickListener(this);
        mEtClassKeyword0 = (EditText) findViewById(R.id.et_class_keyword0);
        mEtClassKeyword0.setOnClickListener(this);
        mEtClassKeyword0.setText(searchWhere);
        // Puts the cursor after the prefilled keyword. This needs a non-null "search" extra,
        // because length() is called on it.
        mEtClassKeyword0.setSelection(searchWhere.length());
        mRelDeleteKeywords = (RelativeLayout) findViewById(R.id.rel_delete_keywords);
        mRelDeleteKeywords.setOnClickListener(this);
        mTvSelectClassify = (TextView) findViewById(R.id.tv_select_classify);
        mTvSelectClassify.setOnClickListener(this);
        mTvNewTop = (TextView) findViewById(R.id.tv_new_top);
        mIvNewTop0 = (ImageView) findViewById(R.id.iv_new_top0);
        mRelNewTop = (RelativeLayout) findViewById(R.id.rel_new_top);
        mRelNewTop.setOnClickListener(this);
        mTvSaleNum = (TextView) findViewById(R.id.tv_sale_num);
        mIvSaleNum = (ImageView) findViewById(R.id.iv_sale_num);
        mRelSaleNum = (RelativeLayout) findViewById(R.id.rel_sale_num);
        mRelSaleNum.setOnClickListener(this);
        mTvPriceOrder = (TextView) findViewById(R.id.tv_price_order);
        mIvPrice = (ImageView) findViewById(R.id.iv_price_arrow);
        mRelPriceOrder = (RelativeLayout) findViewById(R.id.rel_price_order);
        mRelPriceOrder.setOnClickListener(this);

        tvEmpty = (TextView)findViewById(R.id.tv_content_img);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_classify_goods_list);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.trl_refresh_load);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each outer row is sized by its layout, not by its contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new GoodsShopAdapter(goodsList,this);
        mRecyclerView.setAdapter(mAdapter);
        // Runs before the refresh listener below is attached; the first load selects the new-items
        // tab, sets type 2 and resets page to 1.
        showShopsByCondition(0);// 默认是按照新品进行展示
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from page 1, so the success handler clears goodsList
                // before adding the new rows; the sort type and query stay as they are.
                page = 1;
                initGoodsData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request. If the request fails, page is stepped back
                // so the next load-more asks for the same page again.
                page++;
                initGoodsData();
            }
        });

    }

    /**
     * Called from onFinished after every completed request, so the label matches whatever
     * goodsList holds at that moment, including after a failed request.
     */
    private void showEmpty(){
        tvEmpty.setText("不开心，什么内容都没有哦");

        if(goodsList.size()>0){
            tvEmpty.setVisibility(View.GONE);
        }else{
            tvEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The client is kept in a field and stopped in onDestroy. Until then its periodic updates keep
     * flowing into mYLocation.
     */
    private void initLocation() {
        // Called before super.onCreate, so the client exists before any view code runs and is
        // always set when onDestroy stops it.
        mLocationClient = new LocationClient(this);//声明LocationClient类

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        int span = 60 * 1000;// 需要将分钟转换成毫秒值。
        // 60 * 1000 gives 60000 ms, so a new fix is requested once a minute.
        option.setScanSpan(span);
        //可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);
        //可选，设置是否使用地址信息，默认false
//设置是否获取当前位置详细地址的详细地址信息，目前支持中国大陆地区的地址信息

        option.setOpenGps(true);
        //可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true

        option.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(true);
        //可选，是否需要位置描述信息，默认为不需要，即参数为false

        option.setIsNeedLocationPoiList(true);
        //可选，是否需要地址描述相关的结果信息，默认为不需要，即参数为false

        option.setIgnoreKillProcess(false);
        //可选，定位SDK内部是一个service，并放到了独立进程。
//设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        option.SetIgnoreCacheException(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient.setLocOption(option);
//需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        if (mLocationClient.isStarted()) {
            // A freshly built client has not started yet, so in practice start() is the path taken
            // on the first call.
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }

        // The listener is registered after start(); each fix it receives simply overwrites
        // mYLocation, and initGoodsData reads whichever fix is newest when it builds a request.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                mYLocation = bdLocation;
            }
        });
    }

    /**
     * 加载商品列表数据
     */
    private void showShopsByCondition(int p) {
        // p=0表示显示新品，p=1表示价格排序，p=2表示销量排序
        page = 1;
        // Each branch sets the server sort code in type and restyles the three tabs; page was
        // reset above so the new ordering starts from its first page.
        if (p == 0) {
            type = 2;
            mTvNewTop.setTextColor(ContextCompat.getColor(this,R.color.tab_select));
            mIvNewTop0.setVisibility(View.VISIBLE);
            mTvSaleNum.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
            mIvSaleNum.setVisibility(View.GONE);
            mTvPriceOrder.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
            mIvPrice.setImageResource(R.mipmap.price_default_arrow);
        }
        // The sales tab selects type 5, which is also the only type for which initGoodsData sends
        // real coordinates instead of "0".
        if (p == 2) {
            type = 5;
            mTvNewTop.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
            mIvNewTop0.setVisibility(View.GONE);
            mTvSaleNum.setTextColor(ContextCompat.getColor(this,R.color.tab_select));
            mIvSaleNum.setVisibility(View.VISIBLE);
            mTvPriceOrder.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
            mIvPrice.setImageResource(R.mipmap.price_default_arrow);
        }
        if (p == 1) {
            mIvNewTop0.setVisibility(View.GONE);
            mIvSaleNum.setVisibility(View.GONE);
            // priceFlag starts true, so the first price click sends type 4 with the down arrow,
            // the second sends type 3 with the up arrow, the third sends type 4 again, and so on.
            if (priceFlag) {
                type = 4; // 从低到高
                mTvNewTop.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
                mTvSaleNum.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
                mTvPriceOrder.setTextColor(ContextCompat.getColor(this,R.color.tab_select));
                mIvPrice.setImageResource(R.mipmap.price_bottom_arrow);
            } else {
                type = 3; // 从高到低
                mTvNewTop.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
                mTvSaleNum.setTextColor(ContextCompat.getColor(this,R.color.tab_un_select));
                mTvPriceOrder.setTextColor(ContextCompat.getColor(this,R.color.tab_select));
                mIvPrice.setImageResource(R.mipmap.price_top_arrow);
            }
            // The flip comes after choosing the type, so the flag always describes the direction
            // the next click will pick, not the one shown now.
            priceFlag = !priceFlag;
        }
        initGoodsData();
    }

    /**
     * 搜索商品
     */
    private void search() {
        // Only afterTextChanged does work: it keeps the clear button visible only while the field
        // has text.
        mEtClassKeyword0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mRelDeleteKeywords.setVisibility(
                        TextUtils.isEmpty(mEtClassKeyword0.getText().toString()) ? View.GONE
                                : View.VISIBLE);
            }
        });

        mEtClassKeyword0.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN, so a single Enter press, which produces both a down
                // and an up event, starts one search rather than two.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 执行搜索动作
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // getCurrentFocus() can return null when no view has focus; the empty
                        // catch lets the search go ahead with the keyboard left open in that case.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException e) {
                    }
                    // An Enter search drops the category filter (classId 0) and turns off isEmpty,
                    // so the typed text is what the server filters on. The sort type stays as it
                    // was, and page 1 makes the success handler replace the list.
                    page = 1;
                    isEmpty = false;
                    classId = 0;
                    searchWhere = mEtClassKeyword0.getText().toString();
                    initGoodsData();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载数据
     */
    private void initGoodsData() {
        // With no network, no request is made, so onFinished never runs; the refresh animations
        // are stopped and a load-more page step is undone here instead.
        if (!HttpUtil.isNetworkConnected(this)) {
            // Without a connection no request is made. Undoing the page step keeps a failed
            // load-more, e.g. from page 2 back to 1, from skipping a page on the next pull.
            Tool.goNoNetWork(this);
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        // The dialog is dismissed in onSuccess, onError, onCancelled and again in onFinished, so
        // it closes whichever way the request ends.
        loadingDialog = createLoadingDialog(this, "请稍等...");
        loadingDialog.show();
        JSONObject ob = new JSONObject();
        try {
            // Every value is sent as a string, including the numeric page, type and classId.
            ob.put("page", "" + page);
            ob.put("orderType", "" + type);
            ob.put("classId", "" + classId);
            // 当type为5(按距离排序)时,lat和lng必须传并且经纬度要正确
            ob.put("lat", type == 5 ? String.valueOf(mYLocation.getLatitude()) : "0");
            ob.put("lng", type == 5 ? String.valueOf(mYLocation.getLongitude()) : "0");
            // Falls back to a fixed city name when the current fix has no city, for example before
            // the first fix.
            ob.put("city", TextUtils.isEmpty(mYLocation.getCity()) ? "郑州" : mYLocation.getCity());
            // When isEmpty is true the server receives an empty search string, so only classId and
            // the sort decide the results.
            ob.put("search", isEmpty ? "" : searchWhere);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("ClassifyActivity","商品列表参数:" + ob.toString() + "isEmpty=" + isEmpty);
        // Tool.getParams turns the JSON body and the endpoint into the request parameters;
        // x.http().post then sends them and reports back through the callback below.
        RequestParams params = Tool.getParams(ob.toString(), this,
                "https://www.shop.example/rest/goods/getGoodsBySearch.shtml", "");
        // The callback methods update goodsList, mAdapter and the dialog directly, with no thread
        // switch of their own.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ClassifyActivity", "http://www.shop.example/rest/goods/getGoodsBySearch.shtml========" + result + logFlag);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A null bean skips everything below, so the list and page stay unchanged and
                // onFinished still ends the animations and refreshes the empty state.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // Only ret 1 is treated as success. Any other value undoes a load-more page
                    // step and shows the server's message.
                    if (bean.getRet() == 1) {
                        String data = bean.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String list = jsonObject.getString("list");
                            // Parses the list as an array of GoodsShopBean; each element's nested
                            // goodsList becomes the goods shown in that shop's horizontal strip.
                            List<GoodsShopBean> temp = new Gson().fromJson(list, new TypeToken<List<GoodsShopBean>>() {
                            }.getType());
                            // If "list" or "totalPage" is missing, the JSONException is caught
                            // below and goodsList is left as it was.
                            int pageTotal = jsonObject.getInt("totalPage");
                            // 请求成功
                            // 当是第一次加载时，需要先清空历史数据
                            if (page == 1) {
                                // Only page 1 clears the list, so a refresh or a new sort replaces
                                // old rows, while load-more pages add to them.
                                goodsList.clear();
                            }
                            goodsList.addAll(temp);
                            // Load-more stays enabled while the current page is below totalPage.
                            // For example, page 3 of totalPage 3 disables further pulls.
                            mRefresh.setEnableLoadmore(page < pageTotal);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // e.g. a load-more that moved page from 2 to 3 and got a non-1 ret goes
                        // back to 2, so the next pull asks for page 3 again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors undo a load-more step the same way; page 1 is never
                // moved below 1.
                if (page > 1) {
                    page--;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Unlike onError, a cancelled request leaves page unchanged.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after each completed request, so the refresh and load-more
                // animations always stop here and showEmpty sees the final goodsList.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                showEmpty();
            }
        });
    }

    /**
     * Filled by Gson from the server's JSON; the field names (including snake_case ones such as
     * store_avatar) must match the JSON keys for the values to be set.
     */
    class GoodsShopBean {

        String distance;
        String store_avatar;
        String name;
        int storeId;
        String store_goodsnum;
        String baozhengjin_status;
        /**
         * The goods belonging to this shop, handed as-is to the row's ContentAdapter.
         */
        List<Goods> goodsList;
        String isPaybond;

        class Goods {

            int id;
            String goods_image;
            String price;
        }
    }

    /**
     * Reads the activity's goodsList through the shared reference, so notifyDataSetChanged in
     * initGoodsData is enough to show new rows.
     */
    class GoodsShopAdapter extends RecyclerView.Adapter<GoodsShopAdapter.GoodsShopHolder> {

        private List<GoodsShopBean> list;
        private Context context;

        GoodsShopAdapter(List<GoodsShopBean> list,Context context) {
            this.list = list;
            this.context = context;
        }

        @NonNull
        @Override
        public GoodsShopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_classify_shop, parent, false);
            return new GoodsShopHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GoodsShopHolder holder, int position) {
            // Row data is bound by position from the shared list; every callback below captures
            // this bean, so each click opens the shop and goods of its own row.
            final GoodsShopBean bean = list.get(position);
            String img = bean.store_avatar;
            // An empty or null avatar loads the default image directly; otherwise the same image
            // is the placeholder while loading and the fallback on error.
            if (TextUtils.isEmpty(img)) {
                // 没有照片
                Glide.with(context).load(R.mipmap.classify_goods_default).into(holder.logoIV);
            } else {
                Glide.with(context)
                        .load(img)
                        .placeholder(R.mipmap.classify_goods_default)
                        .error(R.mipmap.classify_goods_default)
                        .into(holder.logoIV);
            }
            holder.shopName.setText(bean.name);
            holder.shopNum.setText(bean.store_goodsnum + "个商品");
            // Only the exact string "2" shows the paid-deposit icon; any other value, including
            // null, shows the unpaid one.
            holder.payBondIv.setImageResource("2".equals(bean.baozhengjin_status) ? R.mipmap.paid_deposit : R.mipmap.unpaid_deposit);
            holder.payBondIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(ClassifyActivity.this, BoundRulesActivity.class);
                    enterActivity(i);
                }
            });
            // A new horizontal LinearLayoutManager and ContentAdapter are created on every bind,
            // so a recycled row never keeps the previous shop's goods.
            final List<GoodsShopBean.Goods> goodsList = bean.goodsList;
            holder.recyclerView.setHasFixedSize(true);
            LinearLayoutManager layout = new LinearLayoutManager(context);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(layout);
            ContentAdapter adapter = new ContentAdapter(goodsList);
            holder.recyclerView.setAdapter(adapter);

            holder.enterShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, ShopInfoActivity.class);
                    // The shop is identified to ShopInfoActivity by the "id" extra, carrying
                    // storeId.
                    i.putExtra("id",bean.storeId);
                    enterActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reflects the shared goodsList, so it is 0 when nothing has loaded and the empty
            // label is shown.
            return list.size();
        }

        class GoodsShopHolder extends RecyclerView.ViewHolder {

            RelativeLayout relativeLayout;
            ImageView logoIV;
            ImageView payBondIv;
            TextView shopName;
            TextView shopNum;
            TextView enterShop;
            RecyclerView recyclerView;

            GoodsShopHolder(View itemView) {
                super(itemView);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rel_shop_top);
                logoIV = (ImageView) itemView.findViewById(R.id.iv_shop_logo);
                payBondIv = (ImageView) itemView.findViewById(R.id.ispaybond_iv);
                shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
                shopNum = (TextView) itemView.findViewById(R.id.tv_shop_num);
                enterShop = (TextView) itemView.findViewById(R.id.tv_enter_shop);
                recyclerView = (RecyclerView) itemView.findViewById(R.id.tv_shop_goods);
            }
        }

        /**
         * Inner (non-static) class, so it uses the outer adapter's context and the activity's
         * formatter and enterActivity.
         */
        class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentView> {

            private List<GoodsShopBean.Goods> data;

            ContentAdapter(List<GoodsShopBean.Goods> data) {
                this.data = data;
            }

            @NonNull
            @Override
            public ContentView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_classify_shop_grid, parent, false);
                return new ContentView(v);
            }

            @Override
            public void onBindViewHolder(@NonNull ContentView holder, int position) {
                final GoodsShopBean.Goods goods = data.get(position);
                // Cell size comes from the window width minus a 20 dp margin; e.g. if
                // getwindowWidth returns 1080 and dip2px(context, 20) returns 60, width is 1020
                // and each image is 340 by 340.
                int width = Tool.getwindowWidth(context) - Tool.dip2px(context, 20);
                // 当是第三个的时候需要隐藏右侧分割线
                holder.view.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentIv.getLayoutParams();
                lp.width = (int) (width / 3.0);
                lp.height = (int) (width / 3.0);
                // The 5 px left margin is in raw pixels, not dp, so it does not scale with screen
                // density.
                lp.setMargins(5, 0, 0, 0);

                holder.contentIv.setLayoutParams(lp);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentTv.getLayoutParams();
                layoutParams.width = (int) (width / 3.0);
                // The price label gets the same width as the image, so the text lines up under its
                // picture.
                holder.contentTv.setLayoutParams(layoutParams);

                String goods_image = goods.goods_image;
                if (TextUtils.isEmpty(goods_image)) {
                    Glide.with(context).load(R.mipmap.classify_goods_default).centerCrop().into(holder.contentIv);
                } else {
                    Glide.with(context)
                            .load(goods_image)
                            .placeholder(R.mipmap.classify_goods_default)
                            .error(R.mipmap.classify_goods_default)
                            .centerCrop()
                            .into(holder.contentIv);
                }
                String price = goods.price;
                // An empty or null price is shown as 0.
                double d = TextUtils.isEmpty(price) ? 0 : Double.parseDouble(price);
                // e.g. price "8.5" becomes "￥8.50"; the currency symbol is always the first
                // character.
                String source = "￥" + formatter.format(d);
                SpannableString text = new SpannableString(source);
                int size = Tool.dip2px(context,12);
                // Only index 0 to 1, the currency symbol, gets the 12 dp absolute size; the digits
                // keep the text view's own size.
                text.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentTv.setText(text);
                holder.contentIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(context, ClassifyGoodsDetailActivity.class);
                        // The detail screen gets the item through the "goodsId" extra, carrying
                        // its id.
                        i.putExtra("goodsId", goods.id);
                        enterActivity(i);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            public class ContentView extends RecyclerView.ViewHolder {

                ImageView contentIv;
                TextView contentTv;
                View view;

                public ContentView(View itemView) {
                    super(itemView);
                    contentIv = (ImageView) itemView.findViewById(R.id.iv_classify_intro);
                    contentTv = (TextView) itemView.findViewById(R.id.tv_classify_text);
                    view = itemView.findViewById(R.id.right_view);
                }
            }
        }
    }
}
