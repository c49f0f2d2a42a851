/*
 * Lists car-care shops for one car class passed in the intent, with a row of car-type icons, a
 * recommended-goods grid and a paged, sortable shop list. xUtils binds the layout and views, init
 * wires the listeners, and getData posts the current page, selected type id, city, coordinates and
 * sort order to the store-by-class endpoint. A page-1 response replaces the shop list and
 * refreshes the recommendations; later pages append. The shared fields page, pageTotal, sortType
 * and selectedCarType drive every request, and each listener resets or advances them before
 * calling getData.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.bravovan.bravovan.adapter.CarShopListAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.CarRecomment;
import com.bravovan.bravovan.bean.CarShopListBean;
import com.bravovan.bravovan.bean.CoorCarBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.MyGridView;
import com.bravovan.bravovan.view.MyListView;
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

/**
 * 汽车美容
 */
@ContentView(R.layout.activity_car_decoration)
public class CarDecorationActivity extends BaseActivity {
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.car_type_layout)
    private LinearLayout carTypeLayout;
    @ViewInject(R.id.recommend_layout)
    private View recommendLayout;
    @ViewInject(R.id.hot_goods_gridview)
    private MyGridView mHotGoodsGridView;
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;
    /**
     * Fills the hot goods grid from the recommend array of a page-1 response.
     */
    private AAComAdapter<CarRecomment> recommentAdapter;
    private CarShopListAdapter adapter;
    private List<CoorCarBean.CarType> carTypes = new ArrayList<>();
    private CoorCarBean.KxcClass kxcClass;
    private CoorCarBean.CarType selectedCarType;
    private List<CarRecomment> recomments = new ArrayList<>();
    private List<CarShopListBean> goodBeen = new ArrayList<>();
    /**
     * page is the 1-based page to request; pageTotal is overwritten by each successful response
     * and caps load-more.
     */
    private int page = 1;
    private int pageTotal = 1;
    private int sortType = 1;//1 默认排序 2 好评排序 3 价格升序 4价格降序 5 距离排序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the @ContentView layout and the @ViewInject fields, so it must run
        // before init touches any view.
        x.view().inject(this);
        init();
        getData();
    }

    private void init() {
        // The carTypes extra is required: kxcClass is dereferenced on the next line with no null
        // check.
        kxcClass = (CoorCarBean.KxcClass) getIntent().getSerializableExtra("carTypes");
        carTypes = kxcClass.getType();
        // With no car types, selectedCarType stays null, and getData then sends no request.
        if (carTypes != null && carTypes.size() != 0) {
            selectedCarType = carTypes.get(0);
            initTypeView();
        }

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more requests the next page only while page is below pageTotal. For
                // example, on page 3 of 3 it stops the spinner and shows the no-more toast
                // instead.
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
                // Going back to page 1 makes the response replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }
        });

        // The adapter starts on the current goodBeen list; getData later hands it each new list
        // through adapter.objects.
        adapter = new CarShopListAdapter(context, goodBeen, "");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CateringShopInfoActivity.class);
                intent.putExtra("classify", "kxc");
                intent.putExtra("id", goodBeen.get(position).getStoreId());
            }
        });

        recommentAdapter = new AAComAdapter<CarRecomment>(context, R.layout.hot_goods_item, recomments) {
            @Override
            public void convert(AAViewHolder holder, final CarRecomment mt) {
                holder.setText(R.id.name, mt.getName());
                holder.setText(R.id.price, "￥" + mt.getReal_amount());

                // Picasso shows good_default while the image loads and again if loading fails.
                Picasso.with(context).load(mt.getImg()).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", mt.getId());
                        intent.putExtra("classify","kxc");
                        intent.setClass(context, CateringGoodsInfoActivity.class);
                        startActivity(intent);
                    }
                });
            }
        };
        recommentAdapter.setNotShowNoData();
        mHotGoodsGridView.setAdapter(recommentAdapter);
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each option sets its sort code and restarts from page 1. sort_item3 is not
                // handled here; onBtnClick toggles it between price ascending and descending.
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

                    case R.id.sort_item4:
                        sortType = 5;
                        page = 1;
                        getData();
                        break;
                }
            }
        });
    }

    private void initTypeView() {
        // The icon row is rebuilt from scratch on every call, so calling this again after a
        // selection redraws which icon is highlighted.
        if (carTypeLayout.getChildCount() > 0) {
            carTypeLayout.removeAllViews();
        }
        for (int i = 0; i < carTypes.size(); i++) {
            final int index = i;
            ImageView carTypeIv = new ImageView(context);
            // Each icon is 50dp tall, at least 50dp wide, and has a 20dp margin on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tool.dip2px(context, 50));
            int len = Tool.dip2px(context, 20);
            lp.setMargins(len, len, len, len);
            carTypeIv.setLayoutParams(lp);
            carTypeIv.setMinimumWidth(Tool.dip2px(context, 50));
            String imagePath = "";
            // Icons are matched by id: the selected type shows its base image and every other type
            // its normal image.
            if (selectedCarType != null && selectedCarType.getId() == carTypes.get(i).getId()) {
                imagePath = imagePath + carTypes.get(i).getBaseImg();
            } else {
                imagePath = imagePath + carTypes.get(i).getImg();
            }
            Picasso.with(context).load(imagePath).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(carTypeIv);
            carTypeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the type that is already selected does nothing; a different type
                    // redraws the row and reloads.
                    if (selectedCarType == null || selectedCarType.getId() != carTypes.get(index).getId()) {
                        selectedCarType = carTypes.get(index);
                        initTypeView();
                        // page is reset here, so a type change reloads from the first page.
                        page = 1;
                        getData();
                    }
                }
            });

            carTypeLayout.addView(carTypeIv);
        }
    }

    private void getData() {
        // With no type selected no request is sent, but both refresh indicators are still closed
        // so they stop spinning.
        if (selectedCarType == null) {
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            // Undoes the page step taken by onLoadMore so the next load-more asks for the same
            // page again. For example, a failed request for page 3 leaves page at 2.
            if (page > 1) {
                page--;
            }
            return;
        } else {
            String longitude = Tool.getStringShared(context, "long");
            String latitude = Tool.getStringShared(context, "lat");
            String city = Tool.getStringShared(context, "city");

            // Missing coordinates are sent as "0". Every 市 character is removed from the stored
            // city name before it is sent.
            if (TextUtils.isEmpty(longitude)) {
                longitude = "0";
            }
            if (TextUtils.isEmpty(latitude)) {
                latitude = "0";
            }
            if (city.contains("市")) {
                city = city.replace("市", "");
            }

            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("classId", selectedCarType.getId());

                ob.put("city", city);
                ob.put("longitude", longitude);
                ob.put("latitude", latitude);

                ob.put("orderType", sortType);
                ob.put("include", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/carApi/getStoreByClass_A.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    // A null bean means the response could not be parsed and shows the data-error
                    // toast; ret 1 marks success, and any other value shows the server's message.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {

                        if (bean.getRet() == 1) {
                            DragBaseBean bean1 = new DragBaseBean();
                            bean1 = bean1.PraseJSONObject(bean.getData());
                            // pageTotal is refreshed from every successful page, so a later
                            // load-more is checked against the latest count.
                            pageTotal = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<CarShopListBean> rs = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<CarShopListBean>>() {
                            }.getType();
                            rs = gson.fromJson(bean1.getList(), type);
                            // Page 1 swaps in a new list object, so the adapter is pointed at
                            // goodBeen again on both branches before notifying.
                            if (page == 1) {
                                goodBeen = rs;
                                adapter.objects = goodBeen;
                                adapter.notifyDataSetChanged();
                            } else {
                                goodBeen.addAll(rs);
                                adapter.objects = goodBeen;
                                adapter.notifyDataSetChanged();
                            }
                            // Recommendations are read only on the first page. If the data has no
                            // recommend key, the grid keeps whatever it showed before.
                            if (page == 1) {
                                try {
                                    JSONObject ob = new JSONObject(bean.getData());
                                    if (ob.has("recommend")) {
                                        Gson gson1 = new Gson();
                                        Type type1 = new TypeToken<ArrayList<CarRecomment>>() {
                                        }.getType();
                                        recomments = gson1.fromJson(ob.getString("recommend"), type1);
                                        // A null or empty recommend array hides the whole
                                        // recommendation section instead of showing an empty grid.
                                        if (recomments == null || recomments.size() == 0) {
                                            recommendLayout.setVisibility(View.GONE);
                                        } else {
                                            recommendLayout.setVisibility(View.VISIBLE);
                                            recommentAdapter.resetData(recomments);
                                            recommentAdapter.setNotShowNoData();
                                            recommentAdapter.notifyDataSetChanged();
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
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
                    ToastUtils.showToast(getString(R.string.net_hint));
                    // Same rollback as the offline case, so a failed load-more retries the same
                    // page next time.
                    if (page > 1) {
                        page--;
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after both success and error, so the indicators close here
                    // even though onError does not close them itself.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });
        }

    }

    /**
     * xUtils routes clicks on the back and sort_item3 views to this method.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sort_item3})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.search_tv:
                Intent intent = new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type", 3);
                enterActivity(intent);
                break;

            case R.id.sort_item3:
                // Any press on the price button restarts from page 1. The first press sorts
                // ascending (3); pressing again while on 3 switches to descending (4), and from 4
                // it goes back to 3. The arrow icon is swapped to match each time.
                page = 1;
                if (sortType != 3) {
                    sortType = 3;
                    Drawable img_off = this.getResources().getDrawable(R.mipmap.price_sort_2);
                    // setCompoundDrawables draws a drawable only if its bounds are set, so the
                    // bounds are taken from the image's own minimum size first.
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                } else {
                    sortType = 4;
                    Drawable img_off = this.getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                getData();

                break;

        }
    }
}
