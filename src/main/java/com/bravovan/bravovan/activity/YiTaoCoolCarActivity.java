/*
 * Shows a car storefront screen. One POST request fills three areas: an auto-scrolling image
 * banner, a horizontal row of category tabs, and one two-column goods grid per category. getData
 * parses the reply with Gson into the field lists adsBeen and typeList, then InitTopNewsImages,
 * initTypeLayout and addItem rebuild their views from those lists. A Timer posts SET_VIEWPAGER
 * messages to the main-thread handler, which turns the banner pages, and the page-change listener
 * writes viewPagerCount back so swipes and timer ticks share one position. Tapping a tab, or
 * picking from the type popup (message 1), opens YiTaoCoolCarListActivity with that category id.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.CoolCarMainAdapter;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.AdsBean;
import com.bravovan.bravovan.bean.CoolCarMainBean;
import com.bravovan.bravovan.bean.MallClassBean;
import com.bravovan.bravovan.bean.RecommendData;
import com.bravovan.bravovan.bean.StoreListBean;
import com.bravovan.bravovan.bean.YiTaoMall;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MallTypeWindow;
import com.bravovan.bravovan.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_yitao_cool_car_layout)
public class YiTaoCoolCarActivity extends BaseActivity {
    private static String TAG = "YiTaoMallActivity";
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.save)
    private TextView saveTv;
    @ViewInject(R.id.share)
    private ImageView shareIv;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.type_layout)
    private LinearLayout typeLayout;
    @ViewInject(R.id.type_scrollview)
    private HorizontalScrollView typeScroll;

    @ViewInject(R.id.scroll_layout)
    private ScrollView scrollView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;

    @ViewInject(R.id.top_layout)
    private View topView;
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;//顶部滚动

    @ViewInject(R.id.pointline)
    private LinearLayout pointLineLayout;

    @ViewInject(R.id.bottomLay)
    private LinearLayout bottomLay;

    /**
     * page and pageTotal gate load-more: both start at 1, and pageTotal changes only in
     * initHomeView, so while it stays 1 the check 1 < 1 fails and load-more shows the no-more
     * toast.
     */
    private int page=1;
    private int pageTotal=1;
    private int sortType=1;

    /**
     * Built in init with this activity's click listener and handler, so a choice made in the popup
     * comes back as handler message 1.
     */
    private MallTypeWindow typeWindow=null;
    /**
     * Set from the popup in handler message 1; setTypeItem compares tab ids against it to pick the
     * highlighted tab.
     */
    private MallClassBean selectedType;
    private List<MallClassBean>typeList=new ArrayList<>();
    private List<AdsBean>adsBeen=new ArrayList<>();
    private List<RecommendData> goodBeen=new ArrayList<>();
    private List<RecommendData> recommendGoodBeen=new ArrayList<>();
    private List<StoreListBean>storeListBeen=new ArrayList<>();

    private Timer timer;
    /**
     * Written both by the handler on each timer tick and by the page-change listener on every page
     * selection.
     */
    private int viewPagerCount = 0; // viewpager当前的索引
    /**
     * Message code for a banner tick, kept apart from code 1, which the handler uses for a popup
     * selection.
     */
    private static final int SET_VIEWPAGER = 3;

    private DecimalFormat df=new DecimalFormat("######0.00");

    /**
     * Holds only the adapter of the last grid built in addItem; each grid keeps a reference to its
     * own adapter.
     */
    private CoolCarMainAdapter mRecommedGoodsAdapter;

    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before init, because init dereferences the injected views straight
        // away.
        x.view().inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no new tick is queued, then pending SET_VIEWPAGER
        // messages are removed so none reaches the banner after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(SET_VIEWPAGER);
        super.onDestroy();
    }

    protected void init(){
        mInflater = LayoutInflater.from(context);
        loadingDialog = createLoadingDialog(context, null);
        // The banner takes the full window width and half of it as height, e.g. 1080 px wide gives
        // 540 px tall; the cast needs the banner's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) banner.getLayoutParams();
        lp.width= Tool.getwindowWidth(context);
        lp.height=lp.width/2;
        banner.setLayoutParams(lp);
        // The share icon becomes a search button; its click, id R.id.share, opens
        // ClassifySearchActivity with type 3.
        shareIv.setImageResource(R.mipmap.procurement_search_ic);
        shareIv.setVisibility(View.VISIBLE);
        saveTv.setVisibility(View.GONE);
        titleTv.setText("酷炫车");

        typeWindow=new MallTypeWindow(context,onClickListener,handler);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh only resets page to 1 and ends the animation; it sends no
                // request, so the views keep the data already loaded.
                page=1;
                mRefresh.finishRefreshing();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // With page 1 and pageTotal 3, two pulls load pages 2 and 3, and the third shows
                // the no-more toast.
                if (page<pageTotal){
                    page++;
                    getData();
                }else {
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });
        getData();

    }

    /**
     * The switch matches v.getId() against R.id constants, and any bound id without a case falls
     * to default and does nothing.
     */
    @Event(value = {2131755192, 2131755634, 2131755194, 2131755717, 2131755243}, type = View.OnClickListener.class)
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.back:
                this.exitActivity();
                break;
            case R.id.share:
                Intent intent=new Intent(context, ClassifySearchActivity.class);
                intent.putExtra("type",3);
                enterActivity(intent);
                break;
            case R.id.all_type_iv:
                // Without categories the popup has nothing to list, so the tap is ignored.
                if (typeList==null||typeList.size()==0)
                    return;
                typeWindow.setContnetView(typeList,selectedType);
                typeWindow.showAsDropDown(findViewById(R.id.title_layout));
                break;
            case R.id.add_cart_iv:
                // Sends the shopping-cart broadcast before closing, so other screens get the event
                // while this one leaves.
                sendShoppingCarBrodCast();
                exitActivity();
                break;
            default:
                break;
        }


    }


    /**
     * 获取主首页数据
     */
    private void getData(){
        // Returning before the dialog is shown means no loading dialog is left open when offline.
        if (!HttpUtil.isNetworkConnected(this)){
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        // Shown only when it is not already showing, so overlapping calls do not try to show it
        // twice.
        if (null!=loadingDialog&&!loadingDialog.isShowing()){
            loadingDialog.show();
        }


        // The request body is an empty JSON object, so the home call carries no filter or page
        // fields.
        org.json.JSONObject ob = new org.json.JSONObject();

        MyLog.e("ssss","herer is ob===>"+ob.toString());
        RequestParams params = Tool.getParams(ob.toString(), this, "https://shop.example/rest/carApi/getCarHome_V2.shtml", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                Gson gson = new Gson();
                // Gson returns null for an empty reply, and that case takes the data_error toast
                // branch below.
                CoolCarMainBean bean = gson.fromJson(result, CoolCarMainBean.class);
                if (null != bean) {
                    if (bean.getRet() == 1) {
                        // Both lists are cleared before refilling, so each successful load
                        // replaces the banner and tab data instead of appending to it.
                        adsBeen.clear();
                        typeList.clear();
                        // Each recommend entry becomes a banner ad that carries only its image and
                        // id.
                        List<CoolCarMainBean.DataBean.ClassKxcRecommendBean> imgList = bean.getData().getClass_kxc_recommend();
                        for (CoolCarMainBean.DataBean.ClassKxcRecommendBean b : imgList) {
                            AdsBean ad = new AdsBean();
                            ad.setAdvImage(b.getBase_img());
                            ad.setId(b.getId());
                            adsBeen.add(ad);
                        }
                        InitTopNewsImages(banner);
                        // The same kxcClass list feeds both the tab row and the goods sections, so
                        // each category appears once as a tab and once as a titled grid.
                        List<CoolCarMainBean.DataBean.KxcClassBean> menuList = bean.getData().getKxcClass();
                        for (CoolCarMainBean.DataBean.KxcClassBean mb : menuList) {
                            MallClassBean mall = new MallClassBean();
                            mall.setName(mb.getName());
                            mall.setImg(mb.getImg());
                            mall.setId(mb.getId());
                            mall.setBaseImg(mb.getBaseImg());
                            mall.setParentId(mb.getParentId());
                            mall.setSort("");
                            typeList.add(mall);
                        }
                        initTypeLayout();
                        List<CoolCarMainBean.DataBean.KxcClassBean> carItem = bean.getData().getKxcClass();
                        addItem(carItem);
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed request the scroll content is hidden and the empty layout is shown
                // in its place.
                scrollView.setVisibility(View.GONE);
                nullLayout.setVisibility(View.VISIBLE);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // Runs after success or error, so this is where the loading dialog is closed on both
            // paths.
            @Override
            public void onFinished() {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                if (null!=loadingDialog&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces the list fields wholesale from a YiTaoMall and rebuilds the tabs and banner;
     * pageTotal is taken only when the class list is non-empty.
     */
    private void initHomeView(YiTaoMall mall) {
        recommendGoodBeen=mall.getRecommentData();
        goodBeen=mall.getGoodList();
        adsBeen=mall.getAdsBeen();
        storeListBeen=mall.getStoreListBeen();
        typeList=mall.getClassList();
        if (typeList!=null&&typeList.size()!=0){
            pageTotal=mall.getPageTotal();
        }
        initTypeLayout();
        InitTopNewsImages(banner);

    }
    /**
     * Created on the main thread with no Looper argument, so it binds to that thread's looper, and
     * messages posted from the timer thread run here, where views may be touched.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case 1:
                        // Reads the popup's choice and rebuilds the tabs so the chosen one is
                        // highlighted, then opens the list screen for it.
                        selectedType=typeWindow.getSelectedBean();
                        initTypeLayout();
                        Intent intent=new Intent(context, YiTaoCoolCarListActivity.class);
                        intent.putExtra("id",selectedType.getId());
                        enterActivity(intent);
                        break;
                    case SET_VIEWPAGER:
                        if (adsBeen != null) {
                            // The counter moves one page per tick until it reaches the ad count,
                            // then the banner jumps back to page 0 and the counter goes on from 1.
                            // With 3 ads the ticks show pages 0, 1, 2, 0, 1, and so on.
                            if (viewPagerCount < adsBeen.size()) {
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 1;
                            }
                        }
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private void initTypeLayout() {
        // Old tab views are removed first, so reloading does not add a second set of tabs.
        if (typeLayout.getChildCount()!=0)
            typeLayout.removeAllViews();
        for (int i=0;i<typeList.size();i++) {
            setTypeItem(i);
        }
    }

    private void setTypeItem(final int i){
        MallClassBean typebean=typeList.get(i);
        View view= LayoutInflater.from(context).inflate(R.layout.mall_type_layout,null);
        TextView typeTv=(TextView) view.findViewById(R.id.text_view);
        ImageView line=(ImageView)view.findViewById(R.id.select_line);
        typeTv.setText(typebean.getName());
        // Only the tab whose id equals selectedType's gets red text and its underline; while
        // selectedType is null, no tab is highlighted.
        if (selectedType!=null&&selectedType.getId()==typebean.getId()){
            typeTv.setTextColor(getResources().getColor(R.color.red));
            line.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, YiTaoCoolCarListActivity.class);
                // typeList is read by index when the click happens, so the id comes from whatever
                // list the field holds at that moment.
                intent.putExtra("id",typeList.get(i).getId());
                enterActivity(intent);
            }
        });
        typeLayout.addView(view);
    }

    /**
     * Handles only the popup's cancel icon, which closes the popup if it is open.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.cancel_iv:
                    if (typeWindow!=null&&typeWindow.isShowing()){
                        typeWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 顶部广告
     */
    protected void InitTopNewsImages(ViewPager viewPager) {
        // Each call builds a new page list and adapter; the adapter is notified after every page
        // is added so the pager sees the growing list.
        final List<View> listViews=new ArrayList<>();
        final MyPagerAdapter mPagerAdapter=new MyPagerAdapter(listViews);
        viewPager.setAdapter(mPagerAdapter);// 设置适配器
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointLineLayout));
        try {
            for (int i = 0; i < adsBeen.size(); i++) {
                View topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                final AdsBean adsBean = adsBeen.get(i);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                ImageView pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4), 0, 0, 0);
                // The first dot starts with the selected look (point0), which matches page 0 shown
                // before any onPageSelected call.
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);
                if (!TextUtils.isEmpty(adsBean.getAdvImage() + ""))

                    Picasso.with(context)
                            .load(adsBean.getAdvImage())
                            .resize(Tool.getwindowWidth(context), Tool.getwindowWidth(context) * 5 / 8)
                            .centerCrop().transform(new RoundCornTransform(20))
                            .placeholder(R.mipmap.default_banner_ic)
                            .error(R.mipmap.default_banner_ic)
                            .into(item_image);

                pointLineLayout.addView(pointImage);
                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                listViews.add(topImages);// 添加布局到视图集合listViews中
                mPagerAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A daemon Timer first ticks after 1 s and then every 4 s; since the timer is created only
        // when null, later calls build a task but never schedule it.
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000);
        }

    }

    /**
     * Keeps the dots and viewPagerCount in step with the page shown; the dot at index i stands for
     * page i.
     */
    public class MyHeadViewOnPageChangeListener implements
            ViewPager.OnPageChangeListener {
        private LinearLayout ll;
        public MyHeadViewOnPageChangeListener(LinearLayout news_top_dotons) {
            this.ll = news_top_dotons;
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is reset to the plain look first, so only the selected page's dot keeps
            // point0.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i))
                        .setImageResource(R.mipmap.point1);
            }
            ((ImageView) ll.getChildAt(position))
                    .setImageResource(R.mipmap.point0);
            // setCurrentItem calls this at once, so a tick to page 1 sets the count to 1 here and
            // the handler then raises it to 2; after a swipe to page 2, the next tick asks for
            // page 2 again and the banner stays there one more interval.
            viewPagerCount = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }



    /**
     * Rebuilds the bottom area: one inflated section per category, with the category name as its
     * title and a two-column grid of its goods.
     */
    public void addItem(List<CoolCarMainBean.DataBean.KxcClassBean> items) {
        bottomLay.removeAllViews();
        for(int i = 0;i<items.size();i++){
            final List<CoolCarMainBean.DataBean.KxcClassBean.GoodsBean> carList = items.get(i).getGoods();
            View view = mInflater.inflate(R.layout.yitaoh_cool_car_item_main, null);
            MyGridView mHotGoodsGridView = (MyGridView) view.findViewById(R.id.hot_goods_gridview);
            TextView itemNameTv = (TextView)view.findViewById(R.id.itemNameTv);
            itemNameTv.setText(items.get(i).getName());
            mHotGoodsGridView.setNumColumns(2);
            mRecommedGoodsAdapter = new CoolCarMainAdapter(this, carList);
            mHotGoodsGridView.setAdapter(mRecommedGoodsAdapter);
            // The adapter also serves as the grid's item-click listener, so the clicks for each
            // grid are handled by the adapter that holds that grid's goods.
            mHotGoodsGridView.setOnItemClickListener(mRecommedGoodsAdapter);
            bottomLay.addView(view);
        }
    }




}
