/*
 * Shows a paged grid of car goods for one service class, plus a row of recommended items that is
 * refreshed with each first page. The class list arrives in the Serializable intent extra
 * "carTypes". The first class is selected and drawn as an icon strip by initTypeView. Class
 * clicks, the two sort radios, the price toggle, pull-to-refresh and load-more each adjust the
 * shared page, sortType or selectedCarType fields before calling getData. getData posts those
 * fields with the stored location and city, replaces the goods on page 1 or appends them on later
 * pages, and records pageTotal so onLoadMore knows when to stop.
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
 * Views and click handlers are bound by xUtils annotations, so they stay null until onCreate runs
 * x.view().inject.
 */
@ContentView(R.layout.activity_ads_car)
public class AdsCarActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.car_type_layout)
    private LinearLayout carTypeLayout;//车的类型
    /**
     * Price-sort button whose right-hand drawable is swapped to show the current price direction.
     */
    @ViewInject(R.id.sort_item3)
    private DrawableCenterRadioButton mRadioButton;
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.goods_gridview)
    private MyGridView mGoodsGridView;
    @ViewInject(R.id.recommend_gridview)
    private MyGridView recommendGridView;
    @ViewInject(R.id.recommend_layout)
    private View recommendLayout;

    /**
     * Replaced in initView by the list carried in the intent; the initial empty list is not used
     * after that.
     */
    private List<CoorCarBean.CarType> carTypes = new ArrayList<>();
    private List<CarRecomment> recomments = new ArrayList<>();
    /**
     * Goods currently shown: replaced by the response list on page 1, extended on later pages.
     */
    private List<CarGoodBean> goodBeen = new ArrayList<>();

    /**
     * page is 1-based and is stepped back when a later page cannot be loaded; pageTotal starts at
     * 1, so load-more before any response only shows the no_more toast.
     */
    private int page = 1;
    private int pageTotal = 1;
    /**
     * Sent as orderType: 1 and 2 come from the radio buttons, and 3 and 4 alternate on the price
     * button.
     */
    private int sortType = 1;
    private AAComAdapter<CarGoodBean> carGoodAdapter;
    private AAComAdapter<CarRecomment> carRecommentAdapter;
    /**
     * Its id is sent as serviceClassId and is compared by id to choose which icon is drawn
     * highlighted.
     */
    private CoorCarBean.CarType selectedCarType;
    /**
     * Two decimals with at least one integer digit, e.g. 12.5 gives "12.50" and 0.3 gives "0.30".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private CoorCarBean.KxcClass kxcClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which reads title, mRefresh and the grids.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        title.setText("服务中心");
        kxcClass = (CoorCarBean.KxcClass) getIntent().getSerializableExtra("carTypes");
        carTypes = kxcClass.getType();
        // With an empty or null list, no class is selected and no icon strip is drawn.
        if (carTypes != null && carTypes.size() != 0) {
            selectedCarType = carTypes.get(0);
            initTypeView();
        }
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // E.g. with page 2 and pageTotal 3 this loads page 3; at page 3 it only stops the
                // spinner and shows no_more, without a request.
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
                // Back to page 1 so the response replaces the list instead of appending to it.
                page = 1;
                getData();
            }
        });
        carGoodAdapter = new AAComAdapter<CarGoodBean>(context, R.layout.coor_car_goods_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final CarGoodBean mt) {
                holder.setText(R.id.price_tv, "" + df.format(mt.getReal_amount()));
                holder.setText(R.id.name_tv, mt.getName());
                holder.setText(R.id.address_tv, mt.getCity());
                Picasso.with(context).load(mt.getImg()).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", mt.getId());
                        // Both grids open the same detail screen with the goods id and the type
                        // "kxc".
                        intent.setType("kxc");
                        enterActivity(intent);
                    }
                });
            }
        };
        carGoodAdapter.setNotShowNoData();
        mGoodsGridView.setAdapter(carGoodAdapter);

        carRecommentAdapter = new AAComAdapter<CarRecomment>(context, R.layout.car_recommend_item, recomments) {
            @Override
            public void convert(AAViewHolder holder, final CarRecomment mt) {
                // Half the window width less 10dp gives two columns, and images are cut to 16:9;
                // e.g. a 1080px window where 10dp is 30px gives width 525 and height 525*9/16 =
                // 295 by integer division.
                int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 10)) / 2;
                // Items without an image URL skip the Picasso load.
                if (!TextUtils.isEmpty(mt.getImg()))
                    Picasso.with(context).load(mt.getImg()).centerCrop().resize(width, width * 9 / 16).
                            placeholder(R.mipmap.default_banner_ic).error(R.mipmap.default_banner_ic).into(holder.getImage(R.id.cover));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId", mt.getId());
                        intent.setType("kxc");
                        enterActivity(intent);
                    }
                });
            }
        };
        carRecommentAdapter.setNotShowNoData();
        recommendGridView.setAdapter(carRecommentAdapter);
        // Only the two radio items are handled here, each restarting from page 1 with its own
        // sortType; sort_item3 is handled by onBtnClick.
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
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
        getData();
    }

    /**
     * Rebuilds the whole strip each time, so the selected class gets its getBaseImg image and
     * every other class its getImg image; icons are 50dp tall, at least 50dp wide, with 20dp
     * margins.
     */
    private void initTypeView() {
        // Old icons are removed because this runs again after every selection to redraw the
        // highlight.
        if (carTypeLayout.getChildCount() > 0)
            carTypeLayout.removeAllViews();
        for (int i = 0;i < carTypes.size();i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            ImageView carTypeIv = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tool.dip2px(context, 50));
            int len = Tool.dip2px(context, 20);
            lp.setMargins(len, len, len, len);
            carTypeIv.setLayoutParams(lp);
            carTypeIv.setMinimumWidth(Tool.dip2px(context, 50));
            String imagePath = "";
            if (selectedCarType != null && selectedCarType.getId() == carTypes.get(index).getId()) {
                imagePath += carTypes.get(index).getBaseImg();
                MyLog.e("ssss","imagePath==>" + imagePath);
            } else {
                imagePath += carTypes.get(index).getImg();
            }
            Picasso.with(context).load(imagePath).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(carTypeIv);
            carTypeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the class that is already selected does nothing.
                    if (selectedCarType == null || selectedCarType.getId() != carTypes.get(index).getId()) {
                        selectedCarType = carTypes.get(index);
                        initTypeView();
                        // The new type starts again from its first page.
                        page = 1;
                        getData();
                    }
                }
            });
            carTypeLayout.addView(carTypeIv);
        }
    }

    /**
     * xUtils binds this handler to the back button and the price-sort button.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sort_item3})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.sort_item3:
                page = 1;
                // Any sortType other than 3 moves to 3, and 3 moves to 4; so taps from 1 go 3, 4,
                // 3, 4, each restarting at page 1.
                if (sortType != 3) {
                    sortType = 3;
                    Drawable img_off = getResources().getDrawable(R.mipmap.price_sort_2);
                    // setCompoundDrawables draws using the drawable's own bounds, so they are set
                    // first or the icon would not show.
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
        }
    }
    private void getData() {
        // Without a network nothing is sent, the spinners are stopped and a load-more page is
        // given back.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            if (page > 1) page--;
            return;
        }
        // Location and city come from shared preferences; a missing coordinate is sent as "0".
        String longitude = Tool.getStringShared(context,"long");
        String latitude = Tool.getStringShared(context,"lat");
        String city = Tool.getStringShared(context,"city");
        if (TextUtils.isEmpty(longitude)) {
            longitude = "0";
        }
        if (TextUtils.isEmpty(latitude)) {
            latitude = "0";
        }
        // Removes every 市 character from the city name before it is sent.
        if (city.contains("市"))
            city = city.replace("市","");

        JSONObject ob = new JSONObject();
        try {
            ob.put("page", page);
            ob.put("serviceClassId", selectedCarType.getId());
            ob.put("city", city);
            ob.put("orderType", sortType);
            ob.put("longitude", longitude);
            ob.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());

        x.http().post(Tool.getParams(ob.toString(), this, "https://www.api.example/rest/carApi/getCarsByClass.shtml", ""), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                MyLog.e("请求成功", "成功" + result);
                // A response with ret 1 carries paging data and the goods list; any other ret has
                // its msg shown, and an unparsable response shows data_error.
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        DragBaseBean bean1 = new DragBaseBean();
                        bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                        // pageTotal is taken from each successful response, so a new class or sort
                        // order resets the load-more limit.
                        pageTotal = bean1.getTotalPage();
                        Gson gson = new Gson();
                        List<CarGoodBean> rs = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<CarGoodBean>>() {
                        }.getType();
                        rs = gson.fromJson(bean1.getList(),type);
                        if (page == 1) {
                            goodBeen = rs;
                            carGoodAdapter.resetData(goodBeen);
                            carGoodAdapter.notifyDataSetChanged();
                        } else {
                            goodBeen.addAll(rs);
                            carGoodAdapter.addData(rs);
                            carGoodAdapter.notifyDataSetChanged();
                        }
                        // Recommendations are read only on page 1; if the data has no "recommend"
                        // key, the section keeps its previous visibility.
                        if (page == 1) {
                            try {
                                JSONObject ob = new JSONObject(bean.getData());
                                if (ob.has("recommend")) {
                                    Gson gson1 = new Gson();
                                    List<CarRecomment> rr = new ArrayList<>();
                                    Type type1 = new TypeToken<ArrayList<CarRecomment>>() {
                                    }.getType();
                                    recomments = gson1.fromJson(ob.getString("recommend"),type1);
                                    // An empty recommendation list hides the whole section.
                                    if (recomments.size() != 0) {
                                        recommendLayout.setVisibility(View.VISIBLE);
                                        carRecommentAdapter.resetData(recomments);
                                        carRecommentAdapter.setNotShowNoData();
                                        carRecommentAdapter.notifyDataSetChanged();
                                    } else {
                                        recommendLayout.setVisibility(View.GONE);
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
                // The failed page is given back so the next load-more asks for it again; the
                // spinners are stopped in onFinished.
                if (page > 1) page--;
                ToastUtils.showToast(getString(R.string.net_hint));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success and failure alike, so spinners always stop even
                // when a request fails.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }
        });
    }

    private void initCommentsLayout() {

    }
}
