/*
 * Shows keyword search results in one RecyclerView that holds either goods (two-column grid) or
 * shops (single-column list), switched by the sort radio group. Every load goes through
 * initGoodsData, which posts a JSON body with a two-character search code, the keyword, a sort
 * order and a page number. It then replaces or appends to the shared goodsList and notifies the
 * adapter that matches orderType. The fields page, search, order and orderType are shared state
 * used by the keyboard search, pull-to-refresh, load-more, the filter popup and the sort tabs, so
 * each sets them before calling initGoodsData. Taps on a result open a detail or shop screen
 * chosen from the launch intent's searchType and the item's code or parent_id.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.GoodsAdapter;
import com.bravovan.bravovan.adapter.ShopAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.SearchResultBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ClassifySearchResultActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mActivity;
    private RelativeLayout mRelClassifyBack;
    private EditText mEtClassKeyword0;
    private RelativeLayout mRelDeleteKeywords;
    private TextView mTvSelectClassify;
    private RadioGroup mSortRadiogroup;
    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefresh;

    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Single backing list shared by goodsAdapter and shopAdapter; each response replaces it on
     * page 1 and appends to it on later pages.
     */
    private List<SearchResultBean> goodsList = new ArrayList<>();
    private GoodsAdapter goodsAdapter;
    private ShopAdapter shopAdapter;
    /**
     * One Intent reused for every result tap; each click sets its target class and extras on it
     * before starting it.
     */
    private Intent i;
    private TextView tvEmpty;
    /**
     * Launch value "1", "2" or anything else; it sets the first digit of the request code to 1, 2
     * or 3.
     */
    private String searchType;
    private String search;
    /**
     * Sort code kept for refresh and load-more; the popup sets it to "1", "2", "3" or "4".
     */
    private String order = "1";
    /**
     * 0 means the goods grid with goodsAdapter and 1 means the shop list with shopAdapter; it sets
     * the second digit of the request code and picks which adapter is notified.
     */
    private int orderType = 0;
    /**
     * Page number sent with each request, starting at 1; load-more raises it before the request,
     * and the no-network and error paths lower it again while it is above 1.
     */
    private int page = 1;
    /**
     * totalPage from the last successful response, compared with page to decide whether load-more
     * stays on.
     */
    private int pageTotal;

    /**
     * The layout must be set before initV, because initV looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_search_result);
        initV();
    }

    /**
     * Reads the launch extras, binds views and listeners, and starts the first goods load with
     * order "1".
     */
    private void initV() {
        Intent intent = getIntent();
        intent.getStringExtra("type");
        searchType = intent.getStringExtra("searchType");
        search = intent.getStringExtra("search");//搜索关键字
        mActivity = (RelativeLayout) findViewById(R.id.rel_activity_classify);
        mRelClassifyBack = (RelativeLayout) findViewById(R.id.rel_classify_back);
        mRelClassifyBack.setOnClickListener(this);
        mEtClassKeyword0 = (EditText) findViewById(R.id.et_class_keyword0);
        mEtClassKeyword0.setText("");
        mEtClassKeyword0.setSingleLine();
        mEtClassKeyword0.setText(search);
        mRelDeleteKeywords = (RelativeLayout) findViewById(R.id.rel_delete_keywords);
        // The delete icon shows only while the box has text; the TextWatcher below keeps it in
        // step after later edits.
        if (TextUtils.isEmpty(mEtClassKeyword0.getText().toString())) {
            mRelDeleteKeywords.setVisibility(View.GONE);
        } else {
            mRelDeleteKeywords.setVisibility(View.VISIBLE);
        }
        mRelDeleteKeywords.setOnClickListener(this);
        mTvSelectClassify = (TextView) findViewById(R.id.tv_select_classify);
        mTvSelectClassify.setOnClickListener(this);
        mSortRadiogroup = (RadioGroup) findViewById(R.id.sort_radiogroup);
        tvEmpty = (TextView) findViewById(R.id.tv_content_img);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_search_list);
        linearLayoutManager = new LinearLayoutManager(this);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.trl_refresh);
        // Goods use a two-column grid; linearLayoutManager is kept for the shop tab, so switching
        // tabs needs no new manager.
        gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        goodsAdapter = new GoodsAdapter(1, this, goodsList);
        mRecyclerView.setAdapter(goodsAdapter);
        // The request code has two characters: the first digit comes from searchType ("1" gives 1,
        // "2" gives 2, anything else gives 3), and the second is 1 for goods or 2 for shops. For
        // example, searchType "2" gives "21" on the goods tab and "22" on the shop tab.
        initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, "1");

        // Registers pull-to-refresh and load-more; both reuse the current page, search, order and
        // orderType fields.
        refreshAndLoadMore();

        i = new Intent();
        goodsAdapter.setListener(new GoodsAdapter.GoodsAdapterClickListener() {


            @Override
            public void doSkip(int position) {
                SearchResultBean searchResultBean = goodsList.get(position);
                // searchType "1" first fetches the goods detail to choose between two detail
                // screens; "2" goes straight to a hotel or catering screen by the item's code; any
                // other value routes by parent_id.
                if ("1".equals(searchType)) {
                    getGoodsDetail(goodsList.get(position).id);
                } else if ("2".equals(searchType)) {
                    i.setClass(ClassifySearchResultActivity.this, "lyjd".equals(searchResultBean.code) ? HotelInfoActivity.class : CateringGoodsInfoActivity.class);
                    i.putExtra("id", goodsList.get(position).id);
                    i.putExtra("classify", searchResultBean.code);
                    enterActivity(i);
                } else {
                    // Only the listed parent_id values open a screen; a tap on an item with any
                    // other parent_id does nothing.
                    int parent_id = searchResultBean.parent_id;
                    if (parent_id == 288 || parent_id == 289) {
                        //商品
                        i.setClass(ClassifySearchResultActivity.this, ClassifyGoodsDetailActivity.class);
                        i.putExtra("goodsId", goodsList.get(position).id);
                        i.setType("kxc");
                        enterActivity(i);
                    } else if (parent_id == 292 || parent_id == 293) {
                        i.setClass(ClassifySearchResultActivity.this, CateringGoodsInfoActivity.class);
                        i.putExtra("id", goodsList.get(position).id);
                        i.putExtra("classify", "kxc");
                        enterActivity(i);
                    } else if (parent_id == 291 || parent_id == 294 || parent_id == 295 || parent_id == 290) {
                        i.setClass(ClassifySearchResultActivity.this, CarServiceDetailActivity.class);
                        i.putExtra("id", goodsList.get(position).id);
                        i.putExtra("classify", "kxc");
                        enterActivity(i);
                    }
                }
            }
        });
        // shopAdapter is built up front on the same goodsList, so switching to the shop tab first
        // shows the rows already loaded until the new request returns.
        shopAdapter = new ShopAdapter(this, goodsList);
        shopAdapter.setListener(new ShopAdapter.ShopAdapterListener() {
            @Override
            public void executeSkip(int position) {
                // For searchType "1" this opens ClassifyShopDetailActivity; for "2" it opens a
                // hotel or catering shop screen by code; otherwise it opens the catering shop
                // screen with type "kxc". The Intent is started in every branch.
                if ("1".equals(searchType)) {
                    i.setClass(ClassifySearchResultActivity.this, ClassifyShopDetailActivity.class);
                    i.putExtra("storeId", goodsList.get(position).id);
                }else if ("2".equals(searchType)) {
                    SearchResultBean searchResultBean = goodsList.get(position);
                    i.putExtra("id", searchResultBean.id);
                    i.putExtra("classify", searchResultBean.code);
                    i.setClass(ClassifySearchResultActivity.this, "lyjd".equals(searchResultBean.code) ? HotelShopInfoActivity.class : CateringShopInfoActivity.class);

                } else {
                    i.setClass(ClassifySearchResultActivity.this, CateringShopInfoActivity.class);
                    i.putExtra("id", goodsList.get(position).id);
                    i.setType("kxc");
                }
                enterActivity(i);
            }
        });


        mEtClassKeyword0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mRelDeleteKeywords.setVisibility(View.GONE);
                } else {
                    mRelDeleteKeywords.setVisibility(View.VISIBLE);
                }
            }
        });
        //点击软键盘搜索
        mEtClassKeyword0.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search runs for the keyboard's search key or when a KeyEvent comes with
                    // the action. Returning false lets the EditText go on with its default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null) {
                        // A new keyword restarts at page 1 and sends order "1", not the order
                        // field, so a sort chosen in the popup is not carried into this search.
                        search = mEtClassKeyword0.getText().toString();
                        if (TextUtils.isEmpty(search)) {
                            ToastUtils.showToast(ClassifySearchResultActivity.this, "请输入搜索关键字");
                        } else {
                            page = 1;
                            if (orderType == 0) {
                                initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, "1");
                            } else {
                                initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, "1");
                            }
                        }
                    }
                }
                return false;
            }
        });


        mSortRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab resets page to 1, swaps the layout manager and adapter, and reloads
                // with order "1". Both adapters read goodsList, so the old rows stay visible in
                // the new layout until the response arrives.
                switch (checkedId) {
                    case R.id.sort_item1:
                        orderType = 0;
                        page = 1;
                        if (goodsAdapter == null) {
                            goodsAdapter = new GoodsAdapter(1, ClassifySearchResultActivity.this, goodsList);
                        }
                        mRecyclerView.setLayoutManager(gridLayoutManager);
                        mRecyclerView.setAdapter(goodsAdapter);

                        initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, "1");

                        break;
                    case R.id.sort_item2:
                        orderType = 1;
                        page = 1;
                        if (shopAdapter == null) {
                            shopAdapter = new ShopAdapter(ClassifySearchResultActivity.this, goodsList);
                        }
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        mRecyclerView.setAdapter(shopAdapter);
                        initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, "1");
                        break;
                    default:
                        break;

                }

            }
        });

    }

    /**
     * Called after each successful parse; shows the empty message when goodsList has no items and
     * hides it otherwise.
     */
    private void showEmpty() {

        if (goodsList.size() <= 0) {
            tvEmpty.setText("不开心，什么内容都没有哦");
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the back button, clearing the keyword (the TextWatcher then hides the delete icon)
     * and opening the filter popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_classify_back:
                exitActivity();
                break;
            case R.id.rel_delete_keywords:
                //清除搜索条件
                mEtClassKeyword0.setText("");
                break;
            case R.id.tv_select_classify:
                showPop();
                break;
        }
    }

    /**
     * @param searchType 搜索类型，末位1搜索商品，末位2搜索店铺
     * @param search     搜索条件
     * @param order      排序方式
     */
    private void initGoodsData(final String searchType, String search, String order) {
        // The searchType, search and order parameters shadow the fields of the same names, so
        // inside this method searchType is the two-character request code. With no network, the
        // page that load-more raised is stepped back and both refresh animations are stopped here,
        // because no callback will run.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        } else {
            // A new loading dialog is created on every call and shown only if it is not already
            // showing; every callback dismisses it.
            loadingDialog = createLoadingDialog(this, "请稍等...");
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The body carries the page field as it stands, so callers must set page before
            // calling.
            JSONObject ob = new JSONObject();
            try {
                ob.put("searchType", searchType);
                ob.put("search", search);
                ob.put("order", order);
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String url = "https://www.shop-api.example/rest/home/search.shtml";
            Log.i("search", url + "<<<<<<<<<<<<page=" + page + "<<<<<<<<<<searchType=" + searchType + "<<<<<search:=" + search + "<<<<<<<<<order=" + order);
            // Tool.getParams wraps the JSON string for this endpoint; the post is asynchronous,
            // and every list change happens in the callbacks.
            RequestParams params = Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/home/search.shtml", "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("search", url + "<<<<<<<<<<" + result);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // ret 1 means success. Any other ret shows the server's msg, and a reply that
                    // cannot be parsed shows a request-failed toast; in both cases goodsList is
                    // left as it was.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            String data = bean.getData();
                            try {
                                // data holds totalPage and list; each list element is read back as
                                // a string and mapped to SearchResultBean with Gson.
                                JSONObject json = new JSONObject(data);
                                pageTotal = json.getInt("totalPage");
                                JSONArray results = json.getJSONArray("list");
                                List<SearchResultBean> tempList = new ArrayList<>();
                                for (int index = 0; index < results.length(); index++) {
                                    String s = results.getString(index);
                                    SearchResultBean goodsBean = new Gson().fromJson(s, SearchResultBean.class);
                                    tempList.add(goodsBean);
                                }
                                // Page 1 replaces the whole list (refresh, new keyword, new sort
                                // or new tab); later pages append to it.
                                if (page == 1) {
                                    goodsList.clear();
                                    goodsList.addAll(tempList);
                                } else {
                                    goodsList.addAll(tempList);
                                }
                                // Load-more stays on for page 1 even when totalPage is 1. It turns
                                // off once a later page reaches totalPage: with totalPage 3,
                                // loading page 3 turns it off and shows the no-more toast.
                                if (page != 1 && page >= pageTotal) {
                                    mRefresh.setEnableLoadmore(false);
                                    ToastUtils.showToast(ClassifySearchResultActivity.this, "没有更多");
                                } else {
                                    mRefresh.setEnableLoadmore(true);
                                }
                                // Only the adapter attached for the current tab is notified, since
                                // both read the same goodsList.
                                if (orderType == 0) {
                                    goodsAdapter.notifyDataSetChanged();
                                } else {
                                    shopAdapter.notifyDataSetChanged();
                                }
                                showEmpty();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast("请求服务器失败");
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A failed request gives back the page that load-more took, so the next pull
                    // asks for the same page again.
                    if (page > 1) {
                        page--;
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    mRefresh.finishRefreshing();
                    mRefresh.finishLoadmore();

                }
            });
        }
    }


    /**
     * Refresh restarts at page 1 and load-more asks for the next page. Both use the current order,
     * the tab and the last searched keyword held in search, not the text as currently typed.
     */
    private void refreshAndLoadMore() {
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                if (orderType == 0) {
                    initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);
                } else {
                    initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, order);
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                if (orderType == 0) {
                    initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);
                } else {
                    initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, order);
                }
            }
        });
    }

    /**
     * Shows the sort-order popup just below mActivity, sized to the window width and to the window
     * height minus 70 dp.
     */
    private void showPop() {

        View view = LayoutInflater.from(this).inflate(R.layout.item_classify_select_pop, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        int w = Tool.getwindowWidth(this);
        int h = Tool.getwindowHeight(this) - Tool.dip2px(this, 70f);
        final PopupWindow popupWindow = new PopupWindow(view, w, h);
        popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.tran, null));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
        // Outside touch and focus let the popup close when the user taps elsewhere or presses
        // back.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(mActivity);

        RelativeLayout rel_sx_bg = (RelativeLayout) view.findViewById(R.id.rel_sx_bg);
        rel_sx_bg.setBackgroundResource(R.mipmap.classify_shuai_xuan);
        RadioGroup rg_order = (RadioGroup) view.findViewById(R.id.rg_order);
        RadioButton rb_new = (RadioButton) view.findViewById(R.id.rb_new);
        RadioButton rb_sale = (RadioButton) view.findViewById(R.id.rb_sale);
        RadioButton rb_price_gd = (RadioButton) view.findViewById(R.id.rb_price_gd);
        RadioButton rb_price_dg = (RadioButton) view.findViewById(R.id.rb_price_dg);
        // Price sorts exist only on the goods tab; on the shop tab the two remaining buttons are
        // relabelled, so the same ids mean different sorts depending on orderType.
        rb_price_gd.setVisibility(orderType == 0 ? View.VISIBLE : View.GONE);
        rb_price_dg.setVisibility(orderType == 0 ? View.VISIBLE : View.GONE);
        rb_new.setText(orderType == 0 ? "最新" : "销量");
        rb_sale.setText(orderType == 0 ? "销量" : "收藏量");
        rg_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The empty check trims spaces, but search keeps the untrimmed text; with an empty
                // keyword the popup stays open and nothing loads.
                search = mEtClassKeyword0.getText().toString();
                if (TextUtils.isEmpty(mEtClassKeyword0.getText().toString().trim())) {
                    ToastUtils.showToast(ClassifySearchResultActivity.this, "请输入搜索关键字");
                } else {
                    page = 1;
                    switch (checkedId) {
                        case R.id.rb_new:
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            // Order codes: rb_new sends "1", rb_sale "2", rb_price_dg "3" and
                            // rb_price_gd "4". order is stored so that refresh and load-more keep
                            // the chosen sort.
                            order = "1";
                            if (orderType == 0) {
                                initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);
                            } else {
                                initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, order);
                            }

                            break;
                        case R.id.rb_sale:
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            order = "2";
                            if (orderType == 0) {
                                initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);
                            } else {
                                initGoodsData("1".equals(searchType) ? "12" : "2".equals(searchType) ? "22" : "32", search, order);
                            }
                            break;
                        case R.id.rb_price_gd:
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            order = "4";
                            // Price sorts always send the goods code (second digit 1), since these
                            // buttons are hidden on the shop tab.
                            initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);


                            break;
                        case R.id.rb_price_dg:
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            order = "3";
                            initGoodsData("1".equals(searchType) ? "11" : "2".equals(searchType) ? "21" : "31", search, order);

                            break;
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the goods' buyType before opening a screen: "1" opens
     * ClassifyGoodsDetailActivity, and any other value opens ClassifyRobDetailActivity. On a
     * failed ret, an empty goodsDetail, a JSON error or a network error, nothing opens and no
     * message is shown.
     */
    private void getGoodsDetail(final int goodsId) {
        if (!HttpUtil.isNetworkConnected(context)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike the search call, this passes "0" as the last argument to Tool.getParams and
            // shows no loading dialog.
            x.http().post(Tool.getParams(ob.toString(), context, "https://www.shop-api.example/rest/goods/getGoodsDetail.shtml", "0"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null && bean.getRet() == 1) {
                        String data = bean.getData();
                        try {
                            JSONObject object = new JSONObject(data);
                            String goodsDetailStr = object.getString("goodsDetail");
                            if (!TextUtils.isEmpty(goodsDetailStr)) {
                                JSONObject goodsDetailobj = new JSONObject(goodsDetailStr);
                                String buyType = goodsDetailobj.getString("buyType");
                                if ("1".equals(buyType)) {
                                    //普通购买的商品
                                    Intent i = new Intent();
                                    i.putExtra("goodsId", goodsId);
                                    i.setClass(context, ClassifyGoodsDetailActivity.class);
                                    context.startActivity(i);
                                } else {
                                    //抢购的商品
                                    Intent i = new Intent();
                                    i.putExtra("goodsId", goodsId);
                                    i.setClass(context, ClassifyRobDetailActivity.class);
                                    context.startActivity(i);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("JSONException", e.toString());
                        }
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
}
