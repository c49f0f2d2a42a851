/*
 * Shows a paged, sortable two-column grid of goods for one category or one store, plus the cart
 * item count. Intent extras chosen in initView decide the request: the "store" mode posts store
 * and store-class ids, and otherwise the intent flags pick one of two category endpoints. getData
 * is the single loader: pull-to-refresh, the sort controls and load-more all set page and sortType
 * first, then call it. On page 1 the list is replaced, and later pages are appended. A registered
 * broadcast receiver lets other screens close this one or refresh the cart count through getCount.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.RecommendData;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mall_type_detail)
public class MallTypeDetailActivity extends BaseActivity {


    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.goods_gridview)
    private MyGridView gridView;

    @ViewInject(R.id.cart_good_num_tv)
    private TextView cartGoodNumTv;

    /**
     * Current page, counted from 1; pageTotal comes from each successful response and limits
     * load-more.
     */
    private int page =1;
    private int pageTotal =1;

    private AAComAdapter<RecommendData> adapter;

    @ViewInject(R.id.sort_radiogroup)
    private RadioGroup sortRadio;

    //排序方式
    private int sortType = 1;

    /**
     * Sent as classId in category mode; initView overwrites it with the "type" extra, which
     * defaults to 0.
     */
    private int classType = 1;

    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls are needed so the receiver
     * does not outlive the activity.
     */
    private MyReiceiver mMyReiceiver;

    //商品列表
    private List<RecommendData> goodList = new ArrayList<>();

    //分类还是商城制
    private int flag = 1;
    /**
     * Only the exact value "store" switches both the request and the item-click behaviour to store
     * mode; null or any other value means category mode.
     */
    private String where;

    private int storeId;
    private int storeClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        registerReceiver(mMyReiceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyReiceiver);
    }

    @Override
    protected void initView() {
        // The intent flags are reused as the category selector: a value of 1 picks the shop-class
        // endpoint and adds an empty search, and any other value picks the second endpoint.
        classType = getIntent().getIntExtra("type",0);
        flag = getIntent().getFlags();
        where = getIntent().getStringExtra("where");
        storeId = getIntent().getIntExtra("storeId", 0);
        storeClassId = getIntent().getIntExtra("storeClassId", 0);
        adapter = new AAComAdapter<RecommendData>(context, R.layout.mall_good_like_item, goodList) {
            @Override
            public void convert(AAViewHolder holder, final RecommendData mt) {
                // Each cell is half the screen width after a 10dp gutter; for example, a 1080px
                // screen where 10dp converts to 30px gives (1080 - 30) / 2 = 525px square images.
                int width = (Tool.getwindowWidth(MallTypeDetailActivity.this.context)
                        - Tool.dip2px(MallTypeDetailActivity.this.context, 10.0F)) / 2;
                holder.setText(R.id.good_name_tv,mt.getGoodsName());
                holder.setText(R.id.price, "" + mt.getGoodsPrice());
                if (!TextUtils.isEmpty(mt.getGoodsImage())) {
                    Picasso.with(MallTypeDetailActivity.this.context).load(mt.getGoodsImage()).centerCrop().resize(width,width)
                            .placeholder(R.mipmap.good_default).error(R.mipmap.good_default)
                            .into(holder.getImage(R.id.cover));
                } else {
                    // Grid cells are recycled, so a pending load from an earlier item is cancelled
                    // to stop it from later filling this cell with the wrong picture.
                    Picasso.with(MallTypeDetailActivity.this.context).cancelRequest(holder.getImage(R.id.cover));
                    holder.getImage(R.id.cover).setImageResource(R.mipmap.good_default);
                }

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In store mode the detail screen depends on the goods' buyType, which
                        // needs an extra request; in category mode the goods id goes straight to
                        // the detail activity.
                        if ("store".equals(where)){
                            //商家商城
                           getGoodsDetail(mt.getId());
                        }else {
                            //商超
                            Intent intent = new Intent(MallTypeDetailActivity.this.context,ClassifyGoodsDetailActivity.class);
                            intent.putExtra("goodsId",mt.getId());
                            enterActivity(intent);
                        }
                    }
                });

            }
        };
        adapter.setNotShowNoData();
        gridView.setAdapter(adapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with page 3 and pageTotal 3, no request is made, the spinner is stopped
                // and the "no more" toast is shown.
                if (page < pageTotal) {
                    page = page + 1;
                    getData();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes getData replace the list instead of appending to it.
                page = 1;
                getData();
            }
        });

        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the first two buttons are handled here; the price button is handled in
                // onBtnClick because it toggles between two orders on repeated clicks.
                switch (checkedId){
                    //综合排序
                    case R.id.sort_item1:
                        sortType = 1;
                        page =1;
                        getData();
                        break;
                    //销量
                    case R.id.sort_item2:
                        sortType = 2;
                        page =1;
                        getData();
                        break;

                }
            }
        });

        // The first page and the cart count load at once; both requests run independently.
        getData();
        getCount();
    }

    private void getCount() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            // The cart count needs a logged-in user's token, so without a stored user nothing is
            // requested and the count text is left unchanged.
            if (SqlUtil.getUser() != null) {
                UserBean userbean = SqlUtil.getUser();
                JSONObject ob = new JSONObject();
                // The body is an empty JSON object; only the token passed to getParams identifies
                // whose cart is counted.
                String url = "https://www.mall-api.example/rest/cart/cartCnt.shtml";
                MyLog.e("ssss", "herer is ob===>" + ob.toString());
                x.http().post(Tool.getParams(ob.toString(), this, url, userbean.getTk()), new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mRefresh.finishLoadmore();
                        mRefresh.finishRefreshing();
                        MyLog.e("请求成功", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                // The count is taken as the raw data string of the response.
                                cartGoodNumTv.setText(bean.getData());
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
                        // The refresh spinners are stopped here as well, because getCount can
                        // complete while a pull or load-more gesture is still showing.
                        mRefresh.finishLoadmore();
                        mRefresh.finishRefreshing();
                    }
                });
            }
        }
    }


    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // Undoes the increment made in onLoadMore so the same page is tried again next time;
            // for example, load-more from page 2 sets page 3, no network brings it back to 2.
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {

            JSONObject ob = new JSONObject();
            String url = "";
            try {
                if ("store".equals(where)){
                    ob.put("page", page);
                    ob.put("storeClassId", storeClassId);
                    ob.put("storeId", storeId);
                    // Store mode always sends an empty search along with the current page, sort
                    // type and the store ids taken from the intent.
                    ob.put("search","");
                    ob.put("type",sortType);
                    url = "https://www.mall-api.example/rest/goods/getStoreSearchGoodsPage.shtml";
                }else {
                    //判断url是哪个分类
                    if (flag == 1){
                        url = "https://www.mall-api.example/rest/goods/getShopGoodsClassPage.shtml";
                    }else {
                        url = "https://www.mall-api.example/rest/gjgoods/getInterTwoGoodsPage.shtml";
                    }

                    ob.put("classId", classType);
                    ob.put("page", page);
                    ob.put("type",sortType);
                    if (flag == 1){
                        ob.put("search","");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Unlike getCount, this request sends an empty token.
            x.http().post(Tool.getParams(ob.toString(), this, url, ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            //分页信息
                            DragBaseBean bean1 = new DragBaseBean();
                            bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                            // pageTotal is updated before the list is parsed, so the next
                            // load-more compares against the latest total.
                            pageTotal = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<RecommendData> rs = new ArrayList<>();
                            // A TypeToken is needed because Gson cannot recover the generic
                            // element type of ArrayList<RecommendData> from a plain class object.
                            Type type = new TypeToken<ArrayList<RecommendData>>() {}.getType();
                            rs = gson.fromJson(bean1.getList(), type);
                            // Page 1 replaces goodList and resets the adapter; later pages append
                            // the new items to both goodList and the adapter.
                            if (page == 1) {
                                goodList = rs;
                                adapter.setNotShowNoData();
                                adapter.resetData(goodList);
                                adapter.notifyDataSetChanged();
                            } else {
                                goodList.addAll(rs);
                                adapter.addData(rs);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            // ret values other than 1 show the server message, and an unparsable
                            // response shows the generic data-error string.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                    else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Rolls back a failed load-more, in the same way as the no-network branch, so
                    // the page is requested again.
                    if (page > 1) {
                        page = page - 1;
                    }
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

    @Event(type = View.OnClickListener.class, value = {2131755192, 2131755262, 2131755502, 2131755243})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.sort_item3:
                // The price sort always restarts at page 1; the first click selects sortType 3,
                // and each later click swaps between 4 and 3, updating the arrow drawable to
                // match.
                page = 1;
                //价格升降排序
               if (sortType != 3){
                   sortType = 3;
                   Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                   // setCompoundDrawables draws nothing unless the drawable has bounds, so they
                   // are set to its own minimum size.
                   img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                   mRadioButton.setCompoundDrawables(null, null, img_off, null);
               }else {
                   sortType = 4;
                   Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_3);
                   img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                   mRadioButton.setCompoundDrawables(null, null, img_off, null);
               }
            getData();
                break;
            case R.id.shoppingcart_layout:
                Intent intent = new Intent(context,MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes the screens above
                // it; the type "cart" is carried along in the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("cart");
                startActivity(intent);
                break;
        }
    }

    /**
     * Used only in store mode; it fetches the goods detail so that its buyType can choose between
     * the normal detail screen and the rush-buy screen.
     */
    private void getGoodsDetail(int goodsId) {
        if (!HttpUtil.isNetworkConnected(context)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), context,
                    "https://www.mall-api.example/rest/goods/getGoodsDetail.shtml", "0"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            String data = bean.getData();
                            try {
                                // The data field holds a JSON string whose "goodsDetail" entry is
                                // itself a JSON string, so it is parsed twice; if either key is
                                // missing, the JSONException is logged and no screen opens.
                                String goodsDetailStr = new JSONObject(data).getString("goodsDetail");
                                if (!TextUtils.isEmpty(goodsDetailStr)) {
                                    String buyType = new JSONObject(goodsDetailStr).getString("buyType");
                                    // Only the exact string "1" leads to the normal purchase
                                    // screen; any other buyType opens the rush-buy screen.
                                    if ("1".equals(buyType)) {
                                        //立即购买
                                        Intent i = new Intent();
                                        i.putExtra("goodsId", goodsId);
                                        i.setClass(context, ClassifyGoodsDetailActivity.class);
                                        context.startActivity(i);
                                    } else {
                                        //我要抢购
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
                }

                // Network failures and cancellations here end without any change on screen.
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

    private class MyReiceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ACTION_NAME = intent.getAction();
            // Both keys are checked separately: "shoppingcar" closes this activity, and
            // "shoppingcarNum" requests a fresh cart count.
            if ("shoppingcar".equals(intent.getStringExtra("key"))) {
                MallTypeDetailActivity.this.finish();
            }
            if ("shoppingcarNum".equals(intent.getStringExtra("key"))) {
              getCount();
            }
        }
    }
}
