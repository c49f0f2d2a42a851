/*
 * Lists used-car goods in a paged grid, filtered by car type and price band and ordered by a
 * chosen sort. initView loads the price labels and the car types passed in the intent, builds both
 * selector rows, wires refresh, load-more, the grid adapter and the sort controls, then fetches
 * the first page. Every selector writes shared state (selectedCarType, selectedPrice, sortType,
 * page) and then calls getData. getData builds the request from that state plus the stored
 * location and posts it. The callback replaces the grid on page 1 and appends otherwise, and
 * stores pageTotal to limit load-more.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bravovan.bravovan.bean.CarGoodBean;
import com.bravovan.bravovan.bean.CarRecomment;
import com.bravovan.bravovan.bean.CoorCarBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 二手车精品的展示
 */
@ContentView(R.layout.activity_used_cars)
public class UsedCarsActivity extends BaseActivity {

    @ViewInject(R.id.car_type_layout)
    private LinearLayout carTypeLayout;
    @ViewInject(R.id.price_layout)
    private LinearLayout priceLayout;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.goods_gridview)
    private MyGridView mGoodsGridView;
    private List<CoorCarBean.CarType> carTypes = new ArrayList<>();
    private List<CarRecomment> recomments = new ArrayList<>();
    private List<CarGoodBean> goodBeen = new ArrayList<>();

    private int page = 1;
    /**
     * pageTotal starts at 1, so a load-more before any response fails page < pageTotal and just
     * stops the loader.
     */
    private int pageTotal = 1;
    /**
     * sortType is sent as orderType. Radio items 1 and 2 set 1 and 2; the price-sort button
     * alternates between 3 and 4.
     */
    private int sortType = 1;
    private AAComAdapter<CarGoodBean> carGoodAdapter;
    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    /**
     * df formats amounts with two decimals, for example 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    private CoorCarBean.KxcClass kxcClass;

    /**
     * selectedCarType is compared with the other types by id; its id is sent as serviceClassId.
     */
    private CoorCarBean.CarType selectedCarType;
    /**
     * selectedPrice is null until a price label is tapped. While it is empty, no price1/price2
     * range is sent.
     */
    private String selectedPrice;
    private String[] carPrices = new String[]{};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewInject fields are null until this injection, so it must run before initView.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        // carPrices must be filled before initPriceLayout, which builds one label per element.
        carPrices = getResources().getStringArray(R.array.car_prices);
        initPriceLayout();
        kxcClass = (CoorCarBean.KxcClass) getIntent().getSerializableExtra("carTypes");
        carTypes = kxcClass.getType();
        // The first type is preselected because getData reads selectedCarType.getId(). The first
        // request therefore expects a non-empty type list.
        if (carTypes != null && carTypes.size() != 0) {
            selectedCarType = carTypes.get(0);
            initTypeView();
        }
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more requests another page only while page < pageTotal. For example, with
                // pageTotal 3 and page 3, no request is made and the no-more toast is shown.
                if (page < pageTotal) {
                    page++;
                    getData();

                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));

                }

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh keeps every filter and sort, and only restarts from page 1 so the
                // callback replaces the grid.
                page = 1;
                getData();
            }
        });

        // The adapter starts over goodBeen. convert fills each cell with the formatted price,
        // name, city and cover image.
        carGoodAdapter = new AAComAdapter<CarGoodBean>(context, R.layout.coor_car_goods_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final CarGoodBean mt) {

                holder.setText(R.id.price_tv, "" + df.format(mt.getReal_amount()));
                holder.setText(R.id.name_tv, mt.getName());
                holder.setText(R.id.address_tv, mt.getCity());
                Picasso.with(context).load(mt.getImg())
                        .placeholder(R.mipmap.good_default)
                        .error(R.mipmap.good_default)
                        .into(holder.getImage(R.id.cover));
                // Tapping a cell opens the detail screen with the item's store id and the intent
                // type "kxc".
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CarServiceDetailActivity.class);
                        intent.putExtra("id", mt.getStoreId());
                        intent.setType("kxc");
                        enterActivity(intent);
                    }
                });
            }
        };
        carGoodAdapter.setNotShowNoData();
        mGoodsGridView.setAdapter(carGoodAdapter);
        // Only sort_item1 and sort_item2 are handled here. The price sort item is handled by
        // onBtnClick, so it can toggle direction on repeated taps.
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sort_item1:
                        sortType = 1;
                        page = 1;
                        getData();
                        break;
                    case R.id.sort_item2:
                        sortType = 2;
                        page = 1;
                        getData();
                        break;
                }
            }
        });
        // This first fetch uses page 1, sortType 1, the preselected type and no price range.
        getData();
    }


    private void initTypeView() {
        // The row is cleared and rebuilt on every selection so that each image reflects the
        // current selectedCarType.
        if (carTypeLayout.getChildCount() > 0)
            carTypeLayout.removeAllViews();

        for (int i = 0; i < carTypes.size(); i++) {
            final int index = i;
            ImageView carTypeIv = new ImageView(context);
            // Each type image is 50dp high, at least 50dp wide, with 20dp margins on all sides.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tool.dip2px(context, 50));
            int len = Tool.dip2px(context, 20);
            lp.setMargins(len, len, len, len);
            carTypeIv.setLayoutParams(lp);
            carTypeIv.setMinimumWidth(Tool.dip2px(context, 50));
            String imagePath = "";
            // The selected type loads getBaseImg; every other type loads getImg.
            if (selectedCarType != null && selectedCarType.getId() == carTypes.get(i).getId())
                imagePath += carTypes.get(i).getBaseImg();
            else
                imagePath += carTypes.get(i).getImg();
            Picasso.with(context)
                    .load(imagePath)
                    .placeholder(R.mipmap.good_default)
                    .error(R.mipmap.good_default)
                    .into(carTypeIv);
            carTypeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the type that is already selected does nothing. Any other type is
                    // stored, the row is redrawn and the data is refetched.
                    if (selectedCarType == null || selectedCarType.getId() != carTypes.get(index).getId()) {
                        selectedCarType = carTypes.get(index);
                        page = 1;
                        initTypeView();
                        getData();
                    }
                }
            });
            carTypeLayout.addView(carTypeIv);
        }
    }

    /**
     * The price row is rebuilt from scratch each time, like the type row, so only one label shows
     * the pressed style.
     */
    private void initPriceLayout() {
        if (priceLayout.getChildCount() != 0)
            priceLayout.removeAllViews();
        for (int i = 0; i < carPrices.length; i++) {
            final String price = carPrices[i];
            TextView typeTv = new TextView(context);
            typeTv.setText(price);
            typeTv.setTextColor(getResources().getColor(R.color.text_gray));
            typeTv.setTextSize(12);
            typeTv.setGravity(Gravity.CENTER);
            typeTv.setHeight(Tool.dip2px(context, 25));
            typeTv.setPadding(Tool.dip2px(context, 10), Tool.dip2px(context, 5), Tool.dip2px(context, 10), Tool.dip2px(context, 5));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(Tool.dip2px(context, 10), 0, Tool.dip2px(context, 10), 0);
            typeTv.setLayoutParams(lp);
            // selectedPrice is only ever assigned an element of carPrices. The reference
            // comparison therefore matches the label whose string was tapped.
            if (selectedPrice != null && selectedPrice == price) {
                typeTv.setTextColor(getResources().getColor(R.color.white));
                typeTv.setBackgroundResource(R.drawable.car_price_pressed);
            } else {
                typeTv.setTextColor(getResources().getColor(R.color.text_gray));
                typeTv.setBackgroundResource(R.drawable.car_price_normal);
            }
            typeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected neither redraws the row nor
                    // refetches.
                    if (selectedPrice != price) {
                        selectedPrice = price;
                        page = 1;
                        initPriceLayout();
                        getData();
                    }

                }
            });
            priceLayout.addView(typeTv);
        }
    }

    /**
     * xUtils binds this method as the click handler for the back, price-sort and search views.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sort_item3, R.id.search_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.sort_item3:
                page = 1;
                // Any tap while sortType is not 3 selects 3 with the price_sort_2 icon, and a tap
                // while it is 3 selects 4 with price_sort_3. Repeated taps therefore alternate 3,
                // 4, 3. page resets to 1 in both cases.
                if (sortType != 3) {
                    sortType = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                } else {
                    sortType = 4;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                getData();
                break;
            case R.id.search_tv:
                // Search opens ClassifySearchActivity with type 3.
                Intent intent2 = new Intent(context, ClassifySearchActivity.class);
                intent2.putExtra("type", 3);
                enterActivity(intent2);
                break;
        }
    }


    private void getData() {
        if (selectedCarType == null) {
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // Longitude and latitude come from shared preferences and fall back to "0" when empty.
            String longitude = Tool.getStringShared(context, "long");
            String latitude = Tool.getStringShared(context, "lat");
            String city = Tool.getStringShared(context, "city");
            if (TextUtils.isEmpty(longitude))
                longitude = "0";
            if (TextUtils.isEmpty(latitude))
                latitude = "0";
            // Every "市" character is removed from the stored city before sending.
            if (city.contains("市"))
                city = city.replace("市", "");
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("serviceClassId", selectedCarType.getId());
                ob.put("city", city);
                ob.put("longitude", longitude);
                ob.put("latitude", latitude);
                ob.put("orderType", sortType);
                // price1 and price2 are derived from the selected label by getLow and getHigh.
                if (!TextUtils.isEmpty(selectedPrice)) {
                    ob.put("price1", getLow(selectedPrice));
                    ob.put("price2", getHigh(selectedPrice));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // This request passes an empty string where the other screen passes the user's token.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.app-server.example/rest/carApi/getCarsByClass.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Both loaders are stopped as soon as a response arrives, before parsing.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            DragBaseBean dragBaseBean = new DragBaseBean();
                            // DragBaseBean parses the data section to get totalPage and the raw
                            // list, which Gson then turns into CarGoodBean objects through a
                            // TypeToken for the generic list.
                            DragBaseBean bean1 = dragBaseBean.PraseJSONObject(bean.getData());
                            pageTotal = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<CarGoodBean> rs = new ArrayList<CarGoodBean>();
                            Type type = new TypeToken<ArrayList<CarGoodBean>>() {
                            }.getType();
                            rs = gson.fromJson(bean1.getList(), type);

                            // Page 1 replaces the grid contents, for example after a refresh or a
                            // filter change. Later pages are appended.
                            if (page == 1) {
                                goodBeen = rs;
                                carGoodAdapter.resetData(goodBeen);
                                carGoodAdapter.notifyDataSetChanged();

                            } else {
                                goodBeen.addAll(rs);
                                carGoodAdapter.addData(rs);
                                carGoodAdapter.notifyDataSetChanged();
                            }

                        } else {
                            // A ret other than 1 shows the server message, and an unparseable
                            // response shows data_error; the grid is left unchanged in both cases.
                            ToastUtils.showToast(bean.getMsg());
                        }

                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (page > 1)
                        page--;
                    ToastUtils.showToast(getString(R.string.data_error));

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancellation, so the refresh and
                    // load-more indicators stop whatever the outcome.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        }
    }

    //获取价格的范围
    private int getLow(String selectedPrice) {
        // The text before the first '-' is multiplied by 10000. For a label "5-10W", this gives 5
        // × 10000 = 50000. The label must contain '-'.
        String price = selectedPrice.substring(0, selectedPrice.indexOf("-"));
        int low = Integer.valueOf(price) * 10000;
        return low;
    }


    private int getHigh(String selectedPrice) {
        // The text between '-' and 'W' is multiplied by 10000. For "5-10W", this gives 10 × 10000
        // = 100000. The label must contain both characters, with 'W' after '-'.
        String price = selectedPrice.substring(selectedPrice.indexOf("-") + 1, selectedPrice.indexOf("W"));
        int high = Integer.valueOf(price) * 10000;
        return high;
    }


}
