/*
 * Shows one food-service item's detail screen: the goods id and classify tag arrive in the
 * launching Intent, and a pull-to-refresh reloads the detail while load-more pages in further
 * reviews. The detail request fills the labels, the detail list, the first reviews and the image
 * carousel. A Timer posts a message to the Handler to advance the carousel, and onDestroy stops
 * it. Click handling sends the user to the shop, dialer, map, order, review-list or login screens.
 * It also toggles the favorite flag through the add and cancel requests, which need the logged-in
 * user's tk.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.EvaluateAdapter;
import com.bravovan.bravovan.adapter.GroupPurchaseDetailsListAdapter;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.BannerItem;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.bean.ServiceGoodsDetailBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 美食 商品详情
 */
public class CateringGoodsInfoActivity extends BaseActivity {
    /**
     * Message code that the carousel TimerTask posts and the Handler matches to turn the page.
     */
    private static final int SET_VIEWPAGER = 3;
    private ViewPager mViewPager;
    private TextView mImageNum;
    /**
     * Goods id read from the "id" extra; it is sent as "id" for the detail, "goodsId" for reviews
     * and "favId" for favorites.
     */
    private int id;
    private TextView mName;
    private TextView mSaledCount;
    private TextView mPrice;
    private TextView mPrice2;
    private TextView mAddress;
    private ImageView mCallPhone;
    private TextView mNote;
    private TextView mAllPrice;
    private TextView mTGPrice;
    private MyListView mEvsList;
    private TextView mEvsNum;
    private ImageView mFav;
    /**
     * Starts false and changes only when an add or cancel favorite request returns ret 1, so the
     * first tap after opening always sends an add request.
     */
    private boolean isFav;
    private TextView mStoreName;
    private SharePopupWindow sharePopupWindow;//分享图标弹出菜单
    private GroupPurchaseDetailsListAdapter mGroupPurchaseDetailsListAdapter;//详情适配器
    private MyListView mGroupPurchaseDetailsListView;//商品详情
    private RelativeLayout mEvsLayout;//评价layout
    private EvaluateAdapter mEvaluateAdapter;//评价适配器

    private ServiceGoodsDetailBean mServiceGoodsDetailBean;
    /**
     * Review page number: onRefresh resets it to 1 and each load-more adds 1 before getStoreEvs
     * sends it.
     */
    private int page=1;
    /**
     * Comments shown by mEvaluateAdapter; the detail response and page 1 of the reviews replace
     * it, and later pages append to it.
     */
    private List<EvaluatebBean.Comment> mAllComment = new ArrayList<>();//商品所有评论
    private TwinklingRefreshLayout mRefresh;
    /**
     * Read from the "classify" extra and only forwarded unchanged to CateringConfirmOrderActivity
     * on buy.
     */
    private String classify;//美食分类标识
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catering_goods_info);
        // getExtras() must be non-null, so any caller has to supply at least the "id" extra; a
        // missing "classify" just leaves the field null.
        id=getIntent().getExtras().getInt("id");
        classify=getIntent().getExtras().getString("classify");
        // The views must be found before the adapters below are attached to the two list views.
        initView();
        mGroupPurchaseDetailsListAdapter = new GroupPurchaseDetailsListAdapter(this, new ArrayList<>());
        mGroupPurchaseDetailsListView.setAdapter(mGroupPurchaseDetailsListAdapter);
        mEvaluateAdapter=new EvaluateAdapter(CateringGoodsInfoActivity.this, mAllComment);
        mEvsList.setAdapter(mEvaluateAdapter);
        // A refresh reloads the whole detail from page 1, while a load-more fetches only the next
        // review page and never re-requests the detail.
        mRefresh.startRefresh();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getServiceGoodsDetail();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getStoreEvs();
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mGroupPurchaseDetailsListView = (MyListView) findViewById(R.id.group_purchase_details_listview);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mImageNum = (TextView) findViewById(R.id.image_num);
        mAddress=(TextView) findViewById(R.id.address);
        mAddress.setOnClickListener(this);
        mRefresh=(TwinklingRefreshLayout) findViewById(R.id.refresh);
        mName = (TextView) findViewById(R.id.name);
        mSaledCount=(TextView) findViewById(R.id.saledcount);
        mPrice=(TextView) findViewById(R.id.price);
        mPrice2=(TextView) findViewById(R.id.price2);
        mCallPhone=(ImageView) findViewById(R.id.phone);
        mNote=(TextView) findViewById(R.id.note);
        mCallPhone.setOnClickListener(this);
        mAllPrice=(TextView) findViewById(R.id.all_price);
        mTGPrice =(TextView) findViewById(R.id.tg_price);
        mEvsList =(MyListView) findViewById(R.id.evs_list);
        mEvsNum=(TextView) findViewById(R.id.evs_num);

        Button all_evaluate = (Button) findViewById(R.id.all_evaluate);
        all_evaluate.setOnClickListener(this);

        Button buy = (Button) findViewById(R.id.buy);
        buy.setOnClickListener(this);
        mFav=(ImageView) findViewById(R.id.fav);
        mFav.setOnClickListener(this);
        mStoreName=(TextView) findViewById(R.id.store_name);
        mStoreName.setOnClickListener(this);
        ImageView share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        sharePopupWindow = new SharePopupWindow(this);
        mEvsLayout=(RelativeLayout) findViewById(R.id.evs_layout);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Store, phone and buy act only once mServiceGoodsDetailBean has loaded; before that a tap
        // on them does nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                sharePopupWindow.showAtLocation((View) findViewById(R.id.activity_classify_goods_detail), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.store_name:
                if(mServiceGoodsDetailBean!=null){
                    Intent intent = new Intent();
                    intent.putExtra("id",mServiceGoodsDetailBean.getGoods().getStore());
                    intent.setClass(this, CateringShopInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.phone:
                if (mServiceGoodsDetailBean!=null){
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" +mServiceGoodsDetailBean.getGoods().getTel());
                    callIntent.setData(data);
                    startActivity(callIntent);
                }
                break;
            case R.id.buy:
                // A null user means not logged in, so the login screen opens instead of the order
                // screen.
                if (SqlUtil.getUser() == null) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if(mServiceGoodsDetailBean!=null){
                        Intent intent = new Intent();
                        intent.putExtra("storeName",mServiceGoodsDetailBean.getGoods().getStoreName());
                        // goodsImg is only put when at least one picture exists, so the order
                        // screen may receive no image extra.
                        if(mServiceGoodsDetailBean.getPics()!=null&&mServiceGoodsDetailBean.getPics().size()>0)
                        intent.putExtra("goodsImg",mServiceGoodsDetailBean.getPics().get(0).getUrl());
                        intent.putExtra("goodsName",mServiceGoodsDetailBean.getGoods().getName());
                        intent.putExtra("goodsPrice",mServiceGoodsDetailBean.getGoods().getRealAmount());
                        intent.putExtra("classify",classify);
                        intent.putExtra("goodsId",mServiceGoodsDetailBean.getGoods().getId());
                        intent.setClass(this, CateringConfirmOrderActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.address:
                // Passes the whole detail bean plus from=0 to the map screen.
                Intent intent = new Intent();
                intent.putExtra("bean",mServiceGoodsDetailBean);
                intent.putExtra("from",0);
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
                break;
            case R.id.all_evaluate:
                Intent intent2 = new Intent();
                intent2.putExtra("id",id);
                // Type 2 matches the "type" value getStoreEvs sends for this goods' reviews.
                intent2.putExtra("type",2);
                intent2.setClass(this, AllEvaluateActivity.class);
                startActivity(intent2);
                break;
            case R.id.fav:
                if (SqlUtil.getUser() == null) {
                    Intent intent1 = new Intent();
                    intent1.setClass(this, LoginActivity.class);
                    startActivity(intent1);
                } else {
                    // isFav decides whether this tap cancels or adds the favorite; both requests
                    // use the user's tk.
                    if(isFav){
                        cancelFav(SqlUtil.getUser().getTk(),id);
                    }else{
                        fav(SqlUtil.getUser().getTk(),id);
                    }
                }
                break;
        }
    }

    /**
     * 设置图片轮播
     */


    private int viewPagerCount = 0;
    private Timer timer;
    /**
     * Builds one page per banner URL and sets the "current/total" counter, e.g. "1/3" at first and
     * "2/3" after moving to position 1. It starts the auto-advance timer only on the first call.
     * An empty list returns before the adapter or timer are set, so nothing is shown and nothing
     * scrolls.
     */
    protected void InitTopNewsImages(final ArrayList<BannerItem> list) {

        if(list.size()==0){
            return;
        }
        /**************** 头条部分 ********************/
        // 将要分页显示的View装入数组中
        final List<View> listViews = new ArrayList<View>();
        mImageNum.setText("1/"+list.size());
        // The adapter wraps listViews directly, so views added in the loop below become pages
        // after notifyDataSetChanged.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mImageNum.setText((position+1)+"/"+list.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        try {
            for (int i = 0; i < list.size(); i++) {
                BannerItem bean = list.get(i);
                final View topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                // The tag records the picture's index; the click handler itself ignores it and
                // always sends every URL.
                item_image.setTag(i);
                //初始化图片
                ImageLoader.getInstance().displayImage(bean.getUrl(),item_image);


                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();
                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every page opens the same full-screen gallery, built from all banner
                        // URLs in list order.
                        String[] pics =new String[list.size()];
                        for(int i =0;i<list.size();i++){
                            pics[i]=list.get(i).getUrl();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("pic",pics);
                        intent.setClass(CateringGoodsInfoActivity.this, PicIntroduceActivity.class);
                        startActivity(intent);
                    }
                });


            }

            // TimerTask runs on the Timer's own thread, so it only posts a message and the Handler
            // changes the page on the main thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(SET_VIEWPAGER);

                }
            };
            // The null check keeps later refreshes, which call this method again, from starting
            // extra timers. The Timer runs as a daemon, fires first after 1000 ms and then every
            // 4000 ms.
            if (timer == null) {
                timer = new Timer(true);
                timer.schedule(task, 1000, 4000); //延时1000ms后执行，每4000ms执行一次
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Moves the carousel one step per timer tick, counting through the loaded pictures. With 3
     * pictures, ticks show items 0, 1 and 2 while viewPagerCount rises to 3. The next tick jumps
     * back to 0 and sets the count to 1, so the following tick shows item 1. Any exception is
     * printed and the tick is skipped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {


                    case SET_VIEWPAGER:// viewPager切换广告


                        if (viewPagerCount < mServiceGoodsDetailBean.getPics().size()) {
                            mViewPager.setCurrentItem(viewPagerCount, true);
                            viewPagerCount++;
                        } else {
                            mViewPager.setCurrentItem(0, true);

                            viewPagerCount = 1;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 页面销毁时停止轮播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the Handler gets no more carousel messages after the
        // screen closes.
        if (timer != null) {
            timer.cancel();

        }
    }

    /**
     * 获取商品详情
     */
    private void getServiceGoodsDetail() {
        // With no network only a toast is shown and no request is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The request body is the JSON object {"id": id}; Tool.getParams wraps it with the
            // endpoint.
            JSONObject ob = new JSONObject();
            try {
                ob.put("id",id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            RequestParams params = Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/lifeApi/getServiceGoodsDetail.shtml");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // Every callback stops both the refresh and the load-more indicators, because
                    // either gesture can lead here; xUtils also calls onFinished after success,
                    // error or cancel.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();

                }

                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);

                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // Only ret 1 is treated as success; a null parse result is ignored.
                        if (bean.getRet() == 1) {
                            mServiceGoodsDetailBean = new Gson().fromJson(bean.getData(), ServiceGoodsDetailBean.class);
                            if(mServiceGoodsDetailBean!=null) {
                                InitTopNewsImages(mServiceGoodsDetailBean.getPics());
                                // Pattern "0.00" gives two decimals, e.g. 12.5 becomes "12.50" and
                                // 8 becomes "8.00".
                                DecimalFormat df = new DecimalFormat("0.00");
                                mName.setText(mServiceGoodsDetailBean.getGoods().getName());
                                mSaledCount.setText("已售 " + mServiceGoodsDetailBean.getGoods().getSaledCount());
                                mPrice.setText("" + df.format(mServiceGoodsDetailBean.getGoods().getRealAmount()));
                                mPrice2.setText("门市价：" + df.format(mServiceGoodsDetailBean.getGoods().getPrice()));
                                mAddress.setText(mServiceGoodsDetailBean.getGoods().getAddress());
                                // The notice text is parsed as HTML before display.
                                mNote.setText(Html.fromHtml(mServiceGoodsDetailBean.getGoods().getNotice()));
                                mAllPrice.setText("总价：" + df.format(mServiceGoodsDetailBean.getGoods().getAmount()));
                                mTGPrice.setText("团购价：" + df.format(mServiceGoodsDetailBean.getGoods().getRealAmount()));
                                mStoreName.setText(mServiceGoodsDetailBean.getGoods().getStoreName());
                                // The detail list is replaced by the server's list rather than
                                // appended to.
                                mGroupPurchaseDetailsListAdapter.list = mServiceGoodsDetailBean.getDetail();
                                mGroupPurchaseDetailsListAdapter.notifyDataSetChanged();
                                // The first reviews come with the detail, and the review block
                                // becomes visible only when this list is non-empty.
                                mAllComment=mServiceGoodsDetailBean.getEvs().getList();
                                if (mAllComment.size() > 0) {
                                    mEvsLayout.setVisibility(View.VISIBLE);
                                    mEvaluateAdapter.list=mAllComment;
                                    mEvaluateAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            // On any ret other than 1 the server message is shown and the loading
                            // dialog is closed.
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }

            });
        }
    }

    /**
     * 获取商品评价
     */
    private void getStoreEvs() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Sends goodsId, type 2 and the current page; page must already be set by onRefresh or
            // onLoadMore.
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId",id);
                ob.put("type",2);
                ob.put("page",page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            RequestParams params = Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/lifeApi/getServiceGoodsEvs.shtml");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();

                }

                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);

                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {

                            EvaluatebBean evaluatebBean = new Gson().fromJson(bean.getData(), EvaluatebBean.class);
                            // Page 1 replaces the shown comments, and later pages append. After a
                            // refresh, the first load-more sends page 2 and adds its items after
                            // page 1's.
                            if(page==1){
                                mAllComment =evaluatebBean.getList();
                            }else{
                                mAllComment.addAll(evaluatebBean.getList());
                            }
                            mEvaluateAdapter.list= mAllComment;
                            mEvaluateAdapter.notifyDataSetChanged();
                            // Runs after notifyDataSetChanged so it works on the updated rows.
                            Tool.setListViewHeightBasedOnChildren(mEvsList);
                            // The count shows the comments loaded so far, e.g. 10 from page 1 plus
                            // 10 from page 2 shows "评价（20）".
                            mEvsNum.setText("评价（"+mAllComment.size()+"）");

                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }

            });
        }
    }

    /**
     收藏
     **/
    private void fav(String tk, int favId ) {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("favId",favId);
                ob.put("type",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/goods/addFavGoods.shtml",tk);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // Every outcome closes the loading dialog, since this request does not involve
                    // the refresh indicators.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onSuccess(String result) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            ToastUtils.showToast("收藏成功");
                            mFav.setImageResource(R.mipmap.classify_goods_collected);
                            isFav=true;
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }

            });
        }
    }
    /**
     取消收藏
     **/
    private void cancelFav(String tk, int favId ) {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("favIds","");
                ob.put("favId",favId);
                ob.put("type",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The user's tk goes into the request through the four-argument Tool.getParams, as in
            // fav.
            RequestParams params = Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/goods/cancelFavGoods.shtml",tk);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // Here the dialog is closed inside each ret branch instead of before
                        // parsing; onFinished closes it in any case.
                        if (bean.getRet() == 1) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.showToast("取消收藏");
                            isFav=false;
                            mFav.setImageResource(R.mipmap.classify_shou_cang);
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }

            });
        }
    }
}
