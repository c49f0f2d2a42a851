/*
 * Shows a car shopping section: it loads the section's home data, a list of car classes and a list
 * of recommended categories, and then fills a paged goods grid. Load-more, pull-to-refresh and the
 * sort controls all change the shared page and sortType fields before calling getGood again.
 * kxcClasses, filled by the home request, is what both the category text tiles and the recommended
 * cells search by id to pick the class they pass to the next screen. initView must run before
 * getData, because the home response path calls initData, which uses the adapters that initView
 * creates.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.bravovan.bravovan.bean.CoorCarBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.DrawableCenterTextView;
import com.bravovan.bravovan.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Activity that keeps the paging and sort state for a single goods query. The home request and the
 * goods request both run asynchronously through xUtils callbacks, so the fields below are changed
 * by click handlers and by network callbacks in turn.
 */
public class CoorCartActivity extends BaseActivity {

    private TextView adsCarTv;
    private TextView luxuryCarsTv;
    private TextView usedCarTv;
    private TextView carRentalTv;
    private TextView carDecorationTv;
    private TextView carSuppliesTv;
    private TextView carRegisterTv;
    private TextView carModifyTv;
    private TwinklingRefreshLayout mRefresh;
    private MyGridView mRecommendGridview;
    private MyGridView mGoodsGridView;
    private DrawableCenterTextView searchTv;
    /**
     * Page requested next by getGood. It starts at 1, goes up by one on load-more, and goes back
     * down when a load-more request cannot be sent or fails.
     */
    private int page=1;
    /**
     * Page count taken from the last goods response. Its starting value of 1 makes load-more
     * report that there is nothing more until a response arrives.
     */
    private int pageTotal=1;
    /**
     * Car classes from the home response, searched by id in getCarType. The response replaces this
     * list object instead of filling it.
     */
    private List<CoorCarBean.KxcClass> kxcClasses=new ArrayList<>();
    private List<CoorCarBean.CarType> carTypes=new ArrayList<>();
    /**
     * Goods shown in the grid. A page-1 response replaces it, and any later page is appended to
     * it.
     */
    private List<CarGoodBean> goodBeen=new ArrayList<>();
    private AAComAdapter<CarGoodBean> carGoodAdapter;
    private AAComAdapter<CoorCarBean.CarType> recommentAdapter;
    /**
     * Always prints two decimal places and at least one integer digit, so 5 becomes "5.00", 1234.5
     * becomes "1234.50" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private DrawableCenterRadioButton radioButton;
    private RadioGroup radioGroup;
    private int sortType=1;//orderType：1、2 由单选组设置，3、4 为价格排序切换

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coor_cart);
        // Views and adapters must exist before getData runs, since its success path calls
        // initData, which uses recommentAdapter and then mRefresh through getGood.
        initView();
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back= (ImageView) findViewById(R.id.back);
        adsCarTv= (TextView) findViewById(R.id.ads_cart_tv);
        luxuryCarsTv= (TextView) findViewById(R.id.luxury_cars_tv);
        usedCarTv= (TextView) findViewById(R.id.used_car_tv);
        carRentalTv= (TextView) findViewById(R.id.car_rental_tv);
        carDecorationTv= (TextView) findViewById(R.id.car_decoration_tv);
        carSuppliesTv= (TextView) findViewById(R.id.car_supplies_tv);
        carRegisterTv= (TextView) findViewById(R.id.car_register_tv);
        carModifyTv= (TextView) findViewById(R.id.car_modify_tv);
        mRefresh= (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mRecommendGridview= (MyGridView) findViewById(R.id.recommend_gridview);
        mGoodsGridView= (MyGridView) findViewById(R.id.goods_gridview);
        searchTv= (DrawableCenterTextView) findViewById(R.id.search_tv);
        radioButton= (DrawableCenterRadioButton) findViewById(R.id.sort_item3);
        radioGroup= (RadioGroup) findViewById(R.id.radiogroup);
        // Checking either of these two radio buttons resets to page 1 and calls getData, not
        // getGood. That reloads the home data and the recommended grid first, and only then the
        // goods list in the new order.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.sort_item1:
                        sortType=1;
                        page=1;
                        getData();
                        break;
                    case R.id.sort_item2:
                        sortType=2;
                        page=1;
                        getData();
                        break;
                }
            }
        });
        // The price sort button is not handled by the group listener above. Its clicks go to
        // onClick, where it switches between orders 3 and 4.
        radioButton.setOnClickListener(this);
        carDecorationTv.setOnClickListener(this);
        carSuppliesTv.setOnClickListener(this);
        carRegisterTv.setOnClickListener(this);
        carModifyTv.setOnClickListener(this);
        adsCarTv.setOnClickListener(this);
        luxuryCarsTv.setOnClickListener(this);
        usedCarTv.setOnClickListener(this);
        carRentalTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        back.setOnClickListener(this);
        // Each goods cell shows the price, name, city and cover image, and tapping it opens the
        // goods detail screen for that goods id.
        carGoodAdapter=new AAComAdapter<CarGoodBean>(context, R.layout.coor_car_goods_item,goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final CarGoodBean mt) {
                // getReal_amount goes through df, so a value of 12.5 is shown as "12.50".
                holder.setText(R.id.price_tv,""+df.format(mt.getReal_amount()));
                holder.setText(R.id.name_tv,mt.getName());
                holder.setText(R.id.address_tv,mt.getCity());
                Picasso.with(context).load(mt.getImg()).placeholder(R.mipmap.good_default).error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, ClassifyGoodsDetailActivity.class);
                        intent.putExtra("goodsId",mt.getId());
                        // The detail screen receives the goods id as the "goodsId" extra, and the
                        // string "kxc" is set as the intent's type.
                        intent.setType("kxc");
                        enterActivity(intent);
                    }
                });
            }
        };
        carGoodAdapter.setNotShowNoData();
        mGoodsGridView.setAdapter(carGoodAdapter);
        // Recommended category cells. This adapter starts with the empty carTypes list and gets
        // its real rows from initData.
        recommentAdapter=new AAComAdapter<CoorCarBean.CarType>(context,R.layout.main_page_love_life_item,carTypes) {
            @Override
            public void convert(AAViewHolder holder, final CoorCarBean.CarType mt) {
                // The image is resized to half the screen width less 30 dp, by 100 dp high. For
                // example, if the screen is 1080 px wide and dip2px gives 90 for 30 dp, the width
                // is (1080-90)/2 = 495 px.
                Picasso.with(context).load(mt.getBase_img()).resize((Tool.getwindowWidth(context)-Tool.dip2px(context,30))/2,Tool.dip2px(context,100)).placeholder(R.mipmap.default_banner_ic).error(R.mipmap.default_banner_ic).transform(new RoundCornTransform(10)).into(holder.getImage(R.id.cover));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=null;
                        // These ids follow the same mapping as the text tiles in onClick. 288,
                        // 289, 290, 292 and 293 each have their own screen, while 291, 294 and 295
                        // all open OtherCarServiceActivity with their own class.
                        switch (mt.getId()){
                            case 288:
                                intent=new Intent(context, AdsCarActivity.class);
                                intent.putExtra("carTypes",getCarType(288));
                                enterActivity(intent);
                                break;
                            case 289:
                                intent=new Intent(context, LuxuryCarsActivity.class);
                                intent.putExtra("carTypes",getCarType(289));
                                enterActivity(intent);
                                break;
                            case 290:
                                intent=new Intent(context, UsedCarsActivity.class);
                                intent.putExtra("carTypes",getCarType(290));
                                enterActivity(intent);
                                break;
                            case 291:
                                intent=new Intent(context, OtherCarServiceActivity.class);
                                intent.putExtra("carTypes",getCarType(291));
                                enterActivity(intent);
                                break;
                            case 292:
                                intent=new Intent(context, CarDecorationActivity.class);
                                intent.putExtra("carTypes",getCarType(292));
                                enterActivity(intent);
                                break;
                            case 293:
                                intent=new Intent(context, CarSuppliesActivity.class);
                                intent.putExtra("carTypes",getCarType(293));
                                enterActivity(intent);
                                break;
                            case 294:
                                intent=new Intent(context, OtherCarServiceActivity.class);
                                intent.putExtra("carTypes",getCarType(294));
                                enterActivity(intent);
                                break;
                            case 295:
                                intent=new Intent(context, OtherCarServiceActivity.class);
                                intent.putExtra("carTypes",getCarType(295));
                                enterActivity(intent);
                                break;
                            // A recommended cell whose id is outside 288 to 295 does nothing when
                            // tapped.
                            default:
                                break;
                        }
                    }
                });
            }
        };
        recommentAdapter.setNotShowNoData();
        mRecommendGridview.setAdapter(recommentAdapter);
        // Load-more and pull-to-refresh only re-query goods. Refresh does not reload the home
        // classes or the recommended grid.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With pageTotal 3, a load-more on page 2 asks for page 3, but a load-more on page
                // 3 only stops the animation and shows the "no more" message.
                if(page<pageTotal){
                    page++;
                    getGood();
                }else{
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes the goods response replace the list instead of
                // appending to it.
                page=1;
                getGood();
            }
        });
    }

    /**
     * Linear search that returns the first class whose id equals kl, or null when no class
     * matches, including when kxcClasses is still empty.
     */
    private CoorCarBean.KxcClass getCarType(int kl){
        CoorCarBean.KxcClass kc=null;
        for(int i=0;i<kxcClasses.size();i++){
            if(kxcClasses.get(i).getId()==kl){
                return kxcClasses.get(i);
            }
        }
        // kc is never assigned, so reaching this line always returns null.
        return kc;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent=null;
        // Every tile case below first checks that kxcClasses is non-empty, so taps made before the
        // home response arrives do nothing.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.sort_item3:
                page=1;
                Drawable img_off ;
                // Any order other than 3, including 1, 2 and 4, moves to 3, and 3 moves to 4.
                // Repeated taps therefore switch between 3 and 4, and the arrow icon changes to
                // match.
                if(sortType!=3){
                    sortType=3;
                    img_off= getResources().getDrawable(R.mipmap.price_sort_2);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    radioButton.setCompoundDrawables(null, null, img_off, null);

                }else{
                    sortType=4;
                    img_off= getResources().getDrawable(R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    radioButton.setCompoundDrawables(null, null, img_off, null);
                }
                // Unlike the radio group, a price sort only re-queries goods on page 1 and leaves
                // the home data as it is.
                getGood();
                break;
            case R.id.search_tv:
                intent=new Intent(context, ClassifySearchActivity.class);
                // The search screen receives 3 in its "type" extra.
                intent.putExtra("type",3);
                enterActivity(intent);
                break;
            case R.id.ads_cart_tv:
                // Each tile passes the class with the tile's fixed id as the "carTypes" extra, and
                // the ids match the recommended-cell mapping in initView.
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, AdsCarActivity.class);
                    intent.putExtra("carTypes",getCarType(288));
                    enterActivity(intent);
                }
                break;
            case R.id.luxury_cars_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, LuxuryCarsActivity.class);
                    intent.putExtra("carTypes",getCarType(289));
                    enterActivity(intent);
                }
                break;
            case R.id.used_car_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, UsedCarsActivity.class);
                    intent.putExtra("carTypes",getCarType(290));
                    enterActivity(intent);
                }
                break;
            case R.id.car_rental_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, OtherCarServiceActivity.class);
                    intent.putExtra("carTypes",getCarType(291));
                    enterActivity(intent);
                }
                break;
            case R.id.car_decoration_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, CarDecorationActivity.class);
                    intent.putExtra("carTypes",getCarType(292));
                    enterActivity(intent);
                }
                break;
            case R.id.car_supplies_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, CarSuppliesActivity.class);
                    intent.putExtra("carTypes",getCarType(293));
                    enterActivity(intent);
                }
                break;
            case R.id.car_register_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, OtherCarServiceActivity.class);
                    intent.putExtra("carTypes",getCarType(294));
                    enterActivity(intent);
                }
                break;
            case R.id.car_modify_tv:
                if(kxcClasses!=null&&kxcClasses.size()!=0){
                    intent=new Intent(context, OtherCarServiceActivity.class);
                    intent.putExtra("carTypes",getCarType(295));
                    enterActivity(intent);
                }
                break;
        }
    }

    /**
     * Fetches the section's home data, always for page 1 with code "kxc". If there is no network
     * it only shows a message, and nothing is loaded.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            // The dialog is shown only when it exists and is not already showing, so repeated
            // calls do not show it twice.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", 1);
                ob.put("code","kxc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/carApi/getCarHome.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // ret equal to 1 marks success. Any other value shows the server's message
                        // and dismisses the loading dialog.
                        if (bean.getRet() == 1) {
                            CoorCarBean coorCarBean=new CoorCarBean();
                            CoorCarBean b=coorCarBean.PraseGSON(bean.getData());
                            if(b!=null){
                                // Both fields are replaced with the parsed lists, so code that
                                // kept the earlier list objects does not see the new rows.
                                kxcClasses=b.getKxcClassList();
                                carTypes=b.getRecommendClassList();
                                // Home data must arrive before goods are requested, because
                                // getGood reads class 288 from kxcClasses.
                                initData();
                            }else{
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
                    // A failed home request only prints the stack trace, so the classes stay empty
                    // and getGood is never reached from this path.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Called only after the home response has been parsed: it fills the recommended grid and then
     * loads goods for the current page and sort.
     */
    private void initData(){
        // carTypes was just reassigned, so the new list object is handed to the adapter before the
        // grid is redrawn.
        recommentAdapter.resetData(carTypes);
        recommentAdapter.notifyDataSetChanged();
        getGood();
    }

    /**
     * Loads one page of goods for the first type of class 288, using the stored location and city
     * and the current sortType. It sends page 1 to replace the grid or a later page to extend it.
     */
    private void getGood(){
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            // onLoadMore raised page before calling here, so this step gives that page back. For
            // example, 2 goes back to 1, and page 1 is never lowered.
            if(page>1){
                page--;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            String longitude=Tool.getStringShared(context,"long");
            String latitude=Tool.getStringShared(context,"lat");
            String city=Tool.getStringShared(context,"city");
            // A missing stored longitude or latitude is sent as "0".
            if(TextUtils.isEmpty(longitude)){
                longitude="0";
            }
            if(TextUtils.isEmpty(latitude)){
                latitude="0";
            }
            // replace removes every occurrence of the character 市 from the stored city name before
            // it is sent.
            if(city.contains("市")){
                city=city.replace("市","");
            }
            JSONObject ob = new JSONObject();
            // Goods are only requested once the home data holds class 288 with at least one type.
            // Before getData has filled kxcClasses, or when that class has no types, this method
            // sends nothing and only stops the refresh and load-more animations. The first type id under
            // class 288 is used as serviceClassId for every sort order and page.
            if(getCarType(288)!=null&&getCarType(288).getType()!=null&&getCarType(288).getType().size()!=0){
                try {
                    ob.put("page", page);
                    // Only the first type in class 288 is sent, whatever category the user opened
                    // this screen from.
                    ob.put("serviceClassId",getCarType(288).getType().get(0).getId());
                    ob.put("city",city);
                    ob.put("longitude",longitude);
                    ob.put("latitude",latitude);
                    ob.put("orderType",sortType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyLog.e("ssss", "herer is ob===>" + ob.toString());
                x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/carApi/getCarsByClass.shtml", ""), new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The animations are stopped as soon as a response arrives, even before it
                        // is parsed.
                        mRefresh.finishLoadmore();
                        mRefresh.finishRefreshing();
                        MyLog.e("请求成功", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                DragBaseBean baseBean=new DragBaseBean();
                                baseBean=baseBean.PraseJSONObject(bean.getData());
                                // pageTotal comes from every successful response, and onLoadMore
                                // compares page against it.
                                pageTotal=baseBean.getTotalPage();
                                Gson gson = new Gson();
                                List<CarGoodBean> rs = new ArrayList<>();
                                Type type = new TypeToken<ArrayList<CarGoodBean>>() {}.getType();
                                // The list field of the paged wrapper is parsed with Gson as a
                                // list of CarGoodBean.
                                rs = gson.fromJson(baseBean.getList(), type);
                                // Page 1 replaces both goodBeen and the adapter's data, while a
                                // later page is appended to goodBeen and passed to the adapter
                                // with addData.
                                if(page==1){
                                    goodBeen=rs;
                                    carGoodAdapter.resetData(goodBeen);
                                    carGoodAdapter.notifyDataSetChanged();
                                }else{
                                    goodBeen.addAll(rs);
                                    carGoodAdapter.addData(rs);
                                    carGoodAdapter.notifyDataSetChanged();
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
                        // A failed load-more gives its page back, so the next load-more asks for
                        // the same page again.
                        if(page>1){
                            page--;
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        mRefresh.finishLoadmore();
                        mRefresh.finishRefreshing();
                    }
                });
            }else{
                // Class 288 or its types are missing, so no request is sent and only the
                // animations are stopped. page keeps the value onLoadMore gave it.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }
        }
    }
}
