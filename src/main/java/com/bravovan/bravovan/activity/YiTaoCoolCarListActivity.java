/*
 * Shows the cars of one service class, chosen from the intent extra "id", as a strip of brand
 * tabs, an auto-scrolling banner and a paged goods list with sort buttons. A refresh first calls
 * getCarBrand, which rebuilds typeList and picks the first brand if none is selected yet, then
 * calls getData. getData posts class, brand, sort type and page, and fills both the list and the
 * banner. Sort buttons, brand tabs and the brand drop-down (through handler message 1) change
 * sortType, page, brandId or selectedType and then reload. A Timer posts SET_VIEWPAGER to the
 * handler every 4 s to turn the banner, and the page-change listener keeps the dots and
 * viewPagerCount in step.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.CoolCarGoodsListAdapter;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.CarBrandBean;
import com.bravovan.bravovan.bean.CarsByClassListBean;
import com.bravovan.bravovan.bean.MallClassBean;
import com.bravovan.bravovan.bean.RecommendData;
import com.bravovan.bravovan.bean.StoreListBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterTextView;
import com.bravovan.bravovan.view.MallTypeWindow;
import com.bravovan.bravovan.view.MyListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is named by the ContentView annotation, and the ViewInject fields below are bound by
 * x.view().inject(this) in onCreate, so none of them may be used before that call.
 */
@ContentView(R.layout.activity_yitao_cool_car_list_layout)
public class YiTaoCoolCarListActivity extends BaseActivity
{
    private static String TAG = "YiTaoCoolCarListActivity";

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.listview)
    private MyListView mListView;
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    @ViewInject(R.id.sort_item3)
    private RadioButton mRadioButton;
    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;
    /**
     * Read once from the intent extra "id" and sent with both the brand request and the goods
     * request.
     */
    private int serviceClassId;
    /**
     * Starts from the "brandId" extra, but the first brand load that returns at least one brand
     * replaces it with the first brand's id, because selectedType is still null at that point.
     */
    private int brandId;
    // 分页
    private int page = 1;
    /**
     * Overwritten from totalPage on every goods response; onLoadMore asks for another page only
     * while page is below it.
     */
    private int pageTotal = 1;
    /**
     * Sent as orderType. sort_item1 sets 1, sort_item2 sets 2, and sort_item3 switches between 3
     * and 4 on each tap.
     */
    private int sortType = 1;
    private LayoutInflater mInflater;
    // 顶部栏
    @ViewInject(R.id.top_layout)
    private View topView;
    @ViewInject(R.id.type_layout)
    private LinearLayout typeLayout;
    @ViewInject(R.id.type_scrollview)
    private HorizontalScrollView typeScroll;
    /**
     * Built in init with onClickListener and the handler; message 1 on the handler reads its
     * selected bean.
     */
    private MallTypeWindow typeWindow = null;
    /**
     * Rebuilt from each successful brand response and used for both the tab strip and the
     * drop-down window.
     */
    private List<MallClassBean> typeList = new ArrayList<>();
    /**
     * Set on the first brand load and kept across later refreshes, so a refresh stays on the brand
     * the user picked; tabs whose id matches it are drawn in red.
     */
    private MallClassBean selectedType;


    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    /**
     * 轮播图指示点
     */
    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;
    /**
     * Replaced by each goods response's recommend list; its size sets how many banner pages and
     * dots are built and where the auto-scroll wraps.
     */
    private ArrayList<CarsByClassListBean.Recommend> adsBeen = new ArrayList<>();
    private List<RecommendData> goodBeen = new ArrayList<>();
    private List<RecommendData> recommendGoodBeen = new ArrayList<>();
    private List<StoreListBean> storeListBeen = new ArrayList<>();
    private static final int SET_VIEWPAGER = 3;
    /**
     * Index of the banner page the next timer tick will show; the page-change listener also sets
     * it to the page just selected.
     */
    private int viewPagerCount = 0;
    /**
     * Created once, on the first banner build, and cancelled in onDestroy.
     */
    private Timer timer;
    @ViewInject(R.id.search)
    private DrawableCenterTextView search;



    // 保留两位小数
    private DecimalFormat df = new DecimalFormat("######0.00");
    // 显示商品列表的Adapter
    private CoolCarGoodsListAdapter mCoolCarGoodsListAdapter;
    // 所有商品
    private ArrayList<CarsByClassListBean.CarItem> mAllList = new ArrayList<>();
    /**
     * Created on the main thread, so its messages run there. That lets the timer thread move the
     * ViewPager safely through SET_VIEWPAGER. Any exception in a case is caught and printed so
     * that one bad tick does not crash the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what)
                {
                    case 1:
                        // Brand chosen in the drop-down window: it takes the same steps as a tap
                        // on a tab in setTypeItem.
                        selectedType = typeWindow.getSelectedBean();
                        initTypeLayout();
                        brandId = selectedType.getId();
                        // Starting a refresh runs onRefresh, which sets page to 1 and calls
                        // getCarBrand. Since selectedType is now non-null, that call keeps this
                        // choice and reloads the list for the new brandId.
                        mRefresh.startRefresh();
                        break;
                    // Posted every 4 s by the banner TimerTask. viewPagerCount runs one past the
                    // last index before wrapping, so with 3 ads the pager is sent to 0, 1, 2, then
                    // on the next tick back to 0 and the counter goes on from 1.
                    case SET_VIEWPAGER:
                        if(adsBeen!=null){
                            if (viewPagerCount < adsBeen.size()) {
                                // 设置viewpager显示的item
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                // 将当前界面显示第一张图片
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 1;
                            }
                        }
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
        x.view().inject(this);
        // Assumes the intent carries extras. Bundle.getInt returns 0 for a missing key.
        serviceClassId = getIntent().getExtras().getInt("id");
        brandId = getIntent().getExtras().getInt("brandId");
        init();


        // 多选按钮监听器
        sortRadio
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        Resources res;
                        // Both plain sort options restart at page 1 and put the neutral
                        // price_sort_1 icon back on the sort_item3 button, so that it no longer
                        // shows a direction.
                        switch (checkedId) {
                            case R.id.sort_item1:
                                page = 1;
                                sortType = 1;
                                res = getResources();
                                Drawable imgOff = res
                                        .getDrawable(R.mipmap.price_sort_1);
                                imgOff.setBounds(0, 0, imgOff.getMinimumWidth(),
                                        imgOff.getMinimumHeight());
                                mRadioButton.setCompoundDrawables(null, null,
                                        imgOff, null);
                                // With page at 1, the response replaces the whole list rather than
                                // being appended to it.
                                getData();
                                break;
                            case R.id.sort_item2:
                                page = 1;
                                sortType = 2;
                                res = getResources();
                                Drawable imgOff1 = res
                                        .getDrawable(R.mipmap.price_sort_1);
                                imgOff1.setBounds(0, 0, imgOff1.getMinimumWidth(),
                                        imgOff1.getMinimumHeight());
                                mRadioButton.setCompoundDrawables(null, null,
                                        imgOff1, null);
                                getData();
                                break;
                        }
                    }
                });
        // 点击商品列表item跳转到商品详情界面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context,
                        ClassifyGoodsDetailActivity.class);
                // The goods id is taken from the adapter's item at the tapped position, and the
                // intent's type is set to "kxc".
                intent.putExtra("goodsId", mCoolCarGoodsListAdapter.getItem(position).getId());
                intent.setType("kxc");
                enterActivity(intent);
            }
        });
    }

    protected void init() {
        // The loading dialog is only created here; the onFinished handlers of both requests
        // dismiss it if it is showing.
        mInflater = LayoutInflater.from(context);
        loadingDialog = createLoadingDialog(context, null);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner
                .getLayoutParams();
        lp.width = Tool.getwindowWidth(context);
        // The banner is as wide as the window and half as tall, for example 1080 px wide gives 540
        // px high.
        lp.height = lp.width / 2;
        banner.setLayoutParams(lp);
        typeWindow = new MallTypeWindow(context, onClickListener, handler);
        mCoolCarGoodsListAdapter = new CoolCarGoodsListAdapter(context, mAllList);
        mListView.setAdapter(mCoolCarGoodsListAdapter);

        // A pull-to-refresh reloads the brands first and then the list; loading more only asks for
        // the next page with the current brand and sort.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getCarBrand();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with pageTotal 3 a load-more at page 2 fetches page 3, and the next
                // one only ends the load and shows the no-more toast.
                if (page < pageTotal) {
                    page++;
                    getData();
                } else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });

        // Starts the first brand and goods load as soon as the views are set up.
        mRefresh.startRefresh();
    }

    @Event(value = {R.id.back,R.id.search, R.id.share, R.id.sort_item3, R.id.add_cart_iv, R.id.all_type_iv,R.id.sort_item3}, type = View.OnClickListener.class)
    private void onBtnClick(View v)
    {
        Drawable imgOff;
        Intent intent;
        switch (v.getId())
        {
            case R.id.back:
                exitActivity();
                break;
            case R.id.search:
                intent = new Intent();
                intent.putExtra("type",3);
                intent.setClass(YiTaoCoolCarListActivity.this, ClassifySearchActivity.class);
                startActivity(intent);
                break;
            // sort_item3 is handled here, not in the radio group listener, which has no case for
            // it. From any other sort the first tap sets 3 with the price_sort_2 icon, the next
            // tap sets 4 with price_sort_3, and then it goes back to 3. Each tap reloads from page
            // 1.
            case R.id.sort_item3:
                page = 1;
                if (sortType != 3){
                    sortType = 3;
                    imgOff = getResources().getDrawable(R.mipmap.price_sort_2);
                    imgOff.setBounds(0, 0, imgOff.getMinimumWidth(),
                            imgOff.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, imgOff, null);
                }else{
                    sortType = 4;
                    imgOff = getResources().getDrawable(R.mipmap.price_sort_3);
                    imgOff.setBounds(0, 0, imgOff.getMinimumWidth(),
                            imgOff.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, imgOff, null);
                }
                getData();
                break;
            // Opens the search screen with type 1, where the search button uses type 3.
            case R.id.share:
                intent = new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type", 1);
                enterActivity(intent);
                break;
            case R.id.all_type_iv:
                // The drop-down is shown only after brands have loaded, and it opens with the
                // current selection.
                if (typeList != null && typeList.size() != 0) {
                    typeWindow.setContnetView(typeList, selectedType);
                    typeWindow.showAsDropDown(findViewById(R.id.title_layout));
                }
                break;
            case R.id.add_cart_iv:
                // Sends the cart broadcast and then closes this screen.
                sendShoppingCarBrodCast();
                exitActivity();
                break;
        }
    }


    /**
     * Posts only serviceClassId. When ret is 1 it rebuilds typeList, copying each brand's name,
     * picture (as both img and baseImg), id and classId (as parentId) into a MallClassBean. If
     * that gives at least one brand, it fetches goods and redraws the tabs. An empty brand list
     * leaves the goods list as it was.
     */
    private void getCarBrand() {
        // 判断网络
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try
            {
                ob.put("serviceClassId", serviceClassId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), this, "https://www.carshop.example/rest/carApi/getCarBrand.shtml");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The refresh and load-more states are closed here and again in onFinished, so
                    // they end whichever way the request finishes.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    Gson gson = new Gson();
                    CarBrandBean bean = gson.fromJson(result, CarBrandBean.class);
                    MyLog.e("请求成功", "成功" + result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            typeList.clear();
                            List<CarBrandBean.CarBrandItem> menuList = bean.getData();
                            for (CarBrandBean.CarBrandItem mb : menuList) {
                                MallClassBean mall = new MallClassBean();
                                mall.setName(mb.getBrankName());
                                mall.setImg(mb.getPic());
                                mall.setId(mb.getId());
                                mall.setBaseImg(mb.getPic());
                                mall.setParentId(mb.getClassId());
                                mall.setSort("");
                                typeList.add(mall);
                            }
                            if (typeList.size() > 0){
                                // Only the first load picks a default; later refreshes keep the
                                // brand the user chose.
                                if (selectedType == null){
                                    selectedType = typeList.get(0);
                                    brandId = selectedType.getId();
                                }
                                // Called from a refresh, where onRefresh has already set page to
                                // 1, so this replaces the goods list.
                                getData();
                                initTypeLayout();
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
                    // A failed request hides the content and shows the empty layout; the next
                    // successful goods response shows the content again.
                    scrollView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * Posts class, brand, sort type and page. The response is parsed in two steps: BaseBean first,
     * then its data field into CarsByClassListBean. The outcome sets pageTotal, the banner items
     * and the goods list, and the list is replaced on page 1 and appended to on later pages.
     */
    private void getData() {
        // 判断网络
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            JSONObject ob = new JSONObject();
            try
            {
                ob.put("serviceClassId", serviceClassId);
                ob.put("brandId", brandId);
                ob.put("orderType", sortType);
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), this, "https://www.carshop.example/rest/carApi/getCarsByClass_V2.shtml");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            scrollView.setVisibility(View.VISIBLE);
                            nullLayout.setVisibility(View.GONE);
                            adsBeen.clear();
                            CarsByClassListBean carsByClassListBean = new Gson().fromJson(bean.getData(), CarsByClassListBean.class);
                            if (carsByClassListBean != null){
                                pageTotal = carsByClassListBean.getTotalPage();
                                adsBeen = carsByClassListBean.getRecommend();
                                if (adsBeen == null){
                                    adsBeen = new ArrayList<>();
                                }
                                // On page 1 mAllList becomes the list object from the response, or
                                // a new empty list if it is null. Later pages add to it, and a
                                // null page adds nothing.
                                if (page == 1) {
                                    mAllList = carsByClassListBean.getList();
                                    if (mAllList == null){
                                        mAllList = new ArrayList<>();
                                    }
                                }else{
                                    if (carsByClassListBean.getList() != null) {
                                        mAllList.addAll(carsByClassListBean.getList());
                                    }
                                }
                                // The adapter was built with the old list object, so it must be
                                // pointed at mAllList again whenever page 1 replaces that object.
                                mCoolCarGoodsListAdapter.objects = mAllList;
                                mCoolCarGoodsListAdapter.notifyDataSetChanged();
                                // The banner is rebuilt on every goods response, load-more pages
                                // included, from the adsBeen set just above.
                                InitTopNewsImages(carsByClassListBean.getRecommend());
                            }else{
                                ToastUtils.showToast(getString(R.string.data_error));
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
                    scrollView.setVisibility(View.GONE);
                    nullLayout.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
     * Redraws the tab strip from scratch, so the red highlight follows selectedType after every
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
     * A tab is matched to the selection by id, not by object, so the highlight survives when
     * typeList is rebuilt with new bean objects.
     */
    private void setTypeItem(final int i){
        MallClassBean typebean =  typeList.get(i);
        View view = LayoutInflater.from(context).inflate(R.layout.mall_type_layout, null);
        TextView typeTv = (TextView) view.findViewById(R.id.text_view);
        ImageView line = (ImageView) view.findViewById(R.id.select_line);
        typeTv.setText(typebean.getName());
        if (selectedType != null ){
            if(selectedType.getId() == typebean.getId()){
                typeTv.setTextColor(getResources().getColor(R.color.red));
                line.setVisibility(View.VISIBLE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean is read from typeList when the tab is clicked, not when the tab is
                // built.
                selectedType = typeList.get(i);
                initTypeLayout();
                brandId = typeList.get(i).getId();
                mRefresh.startRefresh();
            }
        });
        typeLayout.addView(view);
    }

    /**
     * Passed to the drop-down window; it only handles the window's cancel button, which closes the
     * window.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.cancel_iv:
                    if (typeWindow != null && typeWindow.isShowing()) {
                        typeWindow.dismiss();
                    }
                    break;
            }
        }
    };

    /** 轮播图开始 */
    @SuppressWarnings("deprecation")
    protected void InitTopNewsImages(ArrayList<CarsByClassListBean.Recommend> bannerList) {
        // Each call builds a new pager adapter and a new page-change listener and clears the dots,
        // then adds one page and one dot per item in adsBeen, with the first dot drawn as
        // selected. The timer is scheduled only on the first call: its first tick comes after 1 s
        // and then one every 4 s. Later calls create a task that is never scheduled.
        final List<View> listViews = new ArrayList<>();
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        banner.setAdapter(mPagerAdapter);
        banner.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(
                pointLineLayout));
        pointLineLayout.removeAllViews();
        try {
            for (int i = 0; i < adsBeen.size(); i++) {
                final View topImages = getLayoutInflater().inflate(
                        R.layout.banner_img, null);
                final CarsByClassListBean.Recommend recommend = adsBeen.get(i);
                ImageView itemImage = (ImageView) topImages
                        .findViewById(R.id.famousImg);
                itemImage.setTag(i);
                ImageView pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4), 0, 0, 0);
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);
                // Concatenation turns a null image value into the text "null", so the load is
                // skipped only when getImg returns an empty string.
                if (!TextUtils.isEmpty("" + recommend.getImg())) {
                    // Images are resized to window width by 5/8 of it (for example 1080 by 675),
                    // center-cropped and given corners of radius 20, with the default banner image
                    // shown while loading and on error.
                    Picasso.with(context)
                            .load(recommend.getImg())
                            .resize(Tool.getwindowWidth(context),
                                    Tool.getwindowWidth(context) * 5 / 8)
                            .centerCrop()
                            .transform(new RoundCornTransform(20)).placeholder(R.mipmap.default_banner_ic)
                            .error(R.mipmap.default_banner_ic).into(itemImage);// 默认图
                }
                pointLineLayout.addView(pointImage);
                topImages.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }

                });
                listViews.add(topImages);

                // The adapter is notified after each page is added, so the pager knows the page
                // count as it grows.
                mPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 实例化定时器
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // 如果Timer为null 初始化
        if (timer == null) {
            // Timer(true) runs on a daemon thread, so the task only posts SET_VIEWPAGER and leaves
            // the ViewPager to the handler on the main thread.
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000);
        }
        /** 轮播图结束 */

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing the handler's queued messages ensures that no banner
        // tick reaches the pager after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Keeps the dot row and the auto-scroll counter in step with whichever page is shown, whether
     * the timer or a swipe changed it.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout dotLayout) {
            ll = dotLayout;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Assumes the dot row has one dot per page, which holds because InitTopNewsImages adds
            // both in the same loop.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.mipmap.point1);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.mipmap.point0);
            // After a swipe, the timer goes on from the swiped page. For example, with 3 ads a
            // swipe to page 2 sets the count to 2; the next tick stays on page 2 and raises the
            // count to 3, and the tick after that wraps to page 0.
            viewPagerCount = position;
        }
    }
}
