/*
 * Lists luxury cars for one service class, with a row of car type images, sort choices and a paged
 * grid that supports pull to refresh and load more. The class arrives as a serializable intent
 * extra, and its first type is selected by default. Picking another type, changing the sort,
 * pressing the price button or refreshing resets page to 1 and calls getData, while load more
 * advances page until it reaches pageTotal. getData posts the page, the type id, the city, the
 * coordinates and orderType, then replaces the grid data on page 1 or appends to it on later
 * pages. When a request fails or there is no network, page steps back, so the next load more asks
 * for the same page again. Tapping a car opens its detail screen, and search opens the search
 * screen.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_luxury_cars)
public class LuxuryCarsActivity extends BaseActivity {
    @ViewInject(R.id.car_type_layout)
    private LinearLayout carTypeLayout;
    private List<CoorCarBean.CarType> carTypes = new ArrayList<>();
    private List<CarRecomment> recomments = new ArrayList<>();
    /**
     * Backs the grid adapter; a page 1 reply replaces this reference, while later pages add to it.
     */
    private List<CarGoodBean> goodBeen = new ArrayList<>();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.goods_gridview)
    private MyGridView mGoodsGridView;
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;
    private AAComAdapter<CarGoodBean> carGoodAdapter;
    /**
     * Formats prices with two decimals and at least one integer digit, for example 1234.5 as
     * "1234.50" and 0 as "0.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    //选中的车辆种类
    private CoorCarBean.CarType selectedCarType;
    private CoorCarBean.KxcClass kxcClass;
    /**
     * page is 1-based and is sent as is; pageTotal comes from the most recent successful reply and
     * limits load more.
     */
    private int page = 1;
    private int pageTotal = 1;
    /**
     * Sent as orderType: 1 and 2 come from the first two radio buttons, while 3 and 4 alternate on
     * each press of the price button.
     */
    private int sortType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills the @ViewInject fields and the @Event handler;
        // initView reads those fields, so this call must come first.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        // The intent must carry a KxcClass under "carTypes"; without it kxcClass is null and the
        // next line throws.
        kxcClass = (CoorCarBean.KxcClass) getIntent().getSerializableExtra("carTypes");
        carTypes = kxcClass.getType();
        // Only a non-empty type list picks a default selection; otherwise selectedCarType stays
        // null and getData sends no request.
        if (carTypes != null && carTypes.size() != 0) {
            selectedCarType = carTypes.get(0);
            initTypeView();
        }
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load more requests the next page only while pages remain; for example, on page 3
                // of 3 it just stops the spinner and shows the no-more toast.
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
                // Refresh restarts at page 1, which makes onSuccess replace the grid data instead
                // of appending to it.
                page = 1;
                getData();
            }
        });
        carGoodAdapter = new AAComAdapter<CarGoodBean>(context, R.layout.coor_car_goods_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final CarGoodBean mt) {
                // The price goes through df, so an amount of 99.5 shows as "99.50".
                holder.setText(R.id.price_tv, "" + df.format(mt.getReal_amount()));
                holder.setText(R.id.name_tv, mt.getName());
                holder.setText(R.id.address_tv, mt.getCity());
                // A cover image is loaded only for a non-empty URL, with good_default as both
                // placeholder and error image.
                if (!TextUtils.isEmpty(mt.getImg())) {
                    Picasso.with(context).load(mt.getImg()).placeholder(R.mipmap.good_default)
                            .error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", mt.getId());
                        // Sets "kxc" as the intent's type, and the detail screen receives it along
                        // with goodsId.
                        intent.setType("kxc");
                        enterActivity(intent);
                    }
                });
            }
        };
        carGoodAdapter.setNotShowNoData();
        mGoodsGridView.setAdapter(carGoodAdapter);
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the first two sort buttons are handled here; sort_item3 is routed through
                // onBtnClick, so pressing it again can toggle the price order.
                switch (checkedId) {
                    case R.id.sort_item1:
                        //综合排序
                        sortType = 1;
                        page = 1;
                        getData();
                        break;
                    case R.id.sort_item2:
                        //销量排序
                        sortType = 2;
                        page = 1;
                        getData();
                        break;
                }
            }
        });
        // First load, for the default type if one was chosen.
        getData();
    }

    /**
     * Rebuilds the whole type row on each call, so the selected type shows its getBaseImg image
     * and every other type shows its getImg image.
     */
    private void initTypeView() {
        if (carTypeLayout.getChildCount() > 0) {
            carTypeLayout.removeAllViews();
        }
        for (int i = 0; i < carTypes.size(); i++) {
            final int index = i;
            ImageView carTypeIv = new ImageView(context);
            // Each type image is 50dp tall and at least 50dp wide, with a 20dp margin on every
            // side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tool.dip2px(context, 50));
            int len = Tool.dip2px(context, 20);
            lp.setMargins(len, len, len, len);
            carTypeIv.setLayoutParams(lp);
            carTypeIv.setMinimumWidth(Tool.dip2px(context, 50));
            String imagePath = "";
            if (selectedCarType != null && selectedCarType.getId() == carTypes.get(i).getId()) {
                imagePath += carTypes.get(i).getBaseImg();
            } else {
                imagePath += carTypes.get(i).getImg();
            }
            Picasso.with(context).load(imagePath).placeholder(R.mipmap.good_default).error(R.mipmap.good_default)
                    .into(carTypeIv);
            carTypeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the type that is already selected does nothing, so no reload is
                    // made.
                    if (selectedCarType != null && selectedCarType.getId() == carTypes.get(index).getId()) {
                        //说明点的是相同的字段
                    } else {
                        // The new type is stored and page is reset before the row is redrawn and
                        // getData runs, so the request uses the new type from page 1.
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
     * xUtils binds this handler to the clicks of the back, price sort and search views.
     */
    @Event(value = {R.id.back, R.id.sort_item3, R.id.search_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.sort_item3:
                //价格排序
                page = 1;
                // Any order other than 3 switches to 3, and 3 switches to 4; pressed from sortType
                // 1 the price button gives 3, then 4, then 3 again, and its arrow icon changes
                // each time.
                if (sortType != 3) {
                    sortType = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // size first, otherwise the icon would not appear.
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
                //按照汽车搜索
                Intent intent = new Intent(context, ClassifySearchActivity.class);
                // The search screen receives type 3 as an extra.
                intent.putExtra("type", 3);
                enterActivity(intent);
                break;
        }
    }

    /**
     * Posts one page request for the selected type; all paths stop the refresh and load-more
     * spinners, and failures step page back.
     */
    private void getData() {
        // With no type selected nothing is requested, and only the spinners are stopped.
        if (selectedCarType == null) {
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        // Without a network no request is sent, so the refresh or load-more spinner is stopped
        // here and a page advanced by load more is rolled back.
        if (!HttpUtil.isNetworkConnected(LuxuryCarsActivity.this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            if (page > 1) {
                page = page - 1;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        String longitude = Tool.getStringShared(context, "long");
        String latitude = Tool.getStringShared(context, "lat");
        String city = Tool.getStringShared(context, "city");
        // Missing stored coordinates are sent as "0".
        if (TextUtils.isEmpty(longitude)) {
            longitude = "0";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "0";
        }
        // Removes every "市" from the stored city, so "深圳市" is sent as "深圳".
        if (city.contains("市")) {
            city = city.replace("市", "");
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            ob.put("serviceClassId", selectedCarType.getId());
            ob.put("city", city);
            ob.put("longitude", longitude);
            ob.put("latitude", latitude);
            ob.put("orderType", sortType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        RequestParams params = Tool.getParams(ob.toString(), LuxuryCarsActivity.this, "https://www.shop.example/rest/carApi/getCarsByClass.shtml", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                MyLog.e("请求成功", "成功" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        DragBaseBean dragBaseBean = new DragBaseBean();
                        dragBaseBean = dragBaseBean.PraseJSONObject(baseBean.getData());
                        // pageTotal is updated from every successful reply, so load more follows
                        // the server's latest total.
                        pageTotal = dragBaseBean.getTotalPage();
                        Gson gson = new Gson();
                        List<CarGoodBean> rs = new ArrayList<>();
                        // A TypeToken is used so that Gson parses the list into CarGoodBean
                        // elements rather than generic maps.
                        Type type = new TypeToken<ArrayList<CarGoodBean>>() {
                        }.getType();
                        rs = gson.fromJson(dragBaseBean.getList(), type);
                        // Page 1 replaces the grid contents, while later pages add rs to both
                        // goodBeen and the adapter.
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
                        ToastUtils.showToast(baseBean.getMsg());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                ToastUtils.showToast(getString(R.string.data_error));
                // Rolls back a page advanced by load more, so the next load more retries the same
                // page.
                if (page > 1) {
                    page = page - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the spinners stop even on paths that do
                // not stop them themselves.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }
        });
    }
}
