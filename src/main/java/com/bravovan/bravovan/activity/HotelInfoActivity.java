/*
 * Shows the detail page of one service goods item, picked by the id extra. A pull-to-refresh
 * layout drives two POST requests: one for the goods detail and one for pages of its evaluations.
 * The detail response is kept in mServiceGoodsDetailBean. It fills the text views, the detail list
 * and the first evaluations, and feeds the picture carousel. The store, phone and buy click
 * handlers check that bean and do nothing until it has loaded. The carousel is moved by a daemon
 * Timer posting messages to a Handler, and page tracks the evaluation page so that load-more
 * appends while refresh starts over.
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
import android.widget.ListView;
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
import org.xutils.x;

/**
 * 美食餐饮详情页面
 */

public class HotelInfoActivity extends BaseActivity {
    private ListView mGroupPurchaseDetailsListView;
    private GroupPurchaseDetailsListAdapter mGroupPurchaseDetailsListAdapter;
    //TopView开始
    private ViewPager mViewPager;
    private TextView mImageNum;
    /**
     * Goods id from the launching intent. It is sent as id in the detail request, as goodsId in
     * the evaluation request, and as id to AllEvaluateActivity.
     */
    private int id;
    private TextView mAddress, mName, mSaledCount, mPrice, mPrice2, mNote, mNotice, mStoreName, mAllPrice, mTGPrice, mEvsNum;
    private ImageView mCallPhone;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Latest detail response. It is null until the first successful load, and several click
     * handlers and the autoplay handler read it.
     */
    private ServiceGoodsDetailBean mServiceGoodsDetailBean;
    /**
     * Evaluation page last requested, counting from 1. onLoadMore increments it before the
     * request, and getStoreEvs decrements it on the no-network, error and non-success paths so a
     * retry asks for the same page.
     */
    private int page = 1;
    private MyListView mEvsList;
    private EvaluateAdapter mEvaluateAdapter;
    /**
     * Comments currently shown. This field gets replaced by response lists, so each replacement is
     * also assigned to mEvaluateAdapter.list, because the adapter was built with the initial empty
     * list.
     */
    private List<EvaluatebBean.Comment> mAllComment = new ArrayList<EvaluatebBean.Comment>();
    private SharePopupWindow sharePopupWindow;
    private RelativeLayout mEvsLayout;
    /**
     * Category code from the intent. The buy action forwards it and picks the hotel order screen
     * only when it equals lyjd.
     */
    private String classify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info);
        // getExtras must be non-null here, so the launcher has to supply id, and classify is
        // needed later by the buy button.
        id = getIntent().getExtras().getInt("id");
        classify = getIntent().getExtras().getString("classify");
        initView();
        // The detail list starts empty, and getServiceGoodsDetail later replaces the adapter's
        // list with the goods detail entries.
        mGroupPurchaseDetailsListAdapter = new GroupPurchaseDetailsListAdapter(this, new ArrayList<>());
        mGroupPurchaseDetailsListView.setAdapter(mGroupPurchaseDetailsListAdapter);
        mEvaluateAdapter = new EvaluateAdapter(this, mAllComment);
        mEvsList.setAdapter(mEvaluateAdapter);
        // Shows the refreshing state on open. The listener below maps pull-down to a full detail
        // reload and pull-up to the next evaluation page.
        mRefresh.startRefresh();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh reloads the detail, whose response also carries the first evaluations.
                // So page goes back to 1, and the next load-more asks for page 2.
                page = 1;
                getServiceGoodsDetail();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request, and getStoreEvs rolls it back when the page does
                // not arrive.
                page++;
                getStoreEvs();
            }
        });
    }

    /**
     * Binds the views and routes back, address, phone, all-evaluate, buy, share and store-name
     * clicks to onClick.
     */
    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mGroupPurchaseDetailsListView = (ListView) findViewById(R.id.group_purchase_details_listview);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mImageNum = (TextView) findViewById(R.id.image_num);
        mAddress = (TextView) findViewById(R.id.address);
        mAddress.setOnClickListener(this);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mName = (TextView) findViewById(R.id.name);
        mSaledCount = (TextView) findViewById(R.id.saledcount);
        mPrice = (TextView) findViewById(R.id.price);
        mPrice2 = (TextView) findViewById(R.id.price2);
        mCallPhone = (ImageView) findViewById(R.id.phone);
        mNote = (TextView) findViewById(R.id.note);
        mNotice = (TextView) findViewById(R.id.notice);
        mCallPhone.setOnClickListener(this);
        mAllPrice = (TextView) findViewById(R.id.all_price);
        mTGPrice = (TextView) findViewById(R.id.tg_price);
        mEvsList = (MyListView) findViewById(R.id.evs_list);
        mEvsNum = (TextView) findViewById(R.id.evs_num);
        Button all_evaluate = (Button) findViewById(R.id.all_evaluate);
        ImageView share = (ImageView) findViewById(R.id.share);
        all_evaluate.setOnClickListener(this);
        Button buy = (Button) findViewById(R.id.buy);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mEvsLayout = (RelativeLayout) findViewById(R.id.evs_layout);
        buy.setOnClickListener(this);
        sharePopupWindow = new SharePopupWindow(this);
        share.setOnClickListener(this);
        mStoreName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                // Shows the share popup anchored to the bottom of the root view with id
                // activity_classify_goods_detail.
                sharePopupWindow.showAtLocation((View) findViewById(R.id.activity_classify_goods_detail),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.store_name:
                // Store, phone and buy need the loaded detail, so before it arrives these taps do
                // nothing.
                if (mServiceGoodsDetailBean != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, HotelShopInfoActivity.class);
                    // Opens the store page, passing the goods' store value as its id extra.
                    intent.putExtra("id", mServiceGoodsDetailBean.getGoods().getStore());
                    startActivity(intent);
                }
                break;
            case R.id.phone:
                if (mServiceGoodsDetailBean != null) {
                    // ACTION_DIAL only fills the dialer with the tel number, and the user still
                    // places the call, so no call permission is used.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mServiceGoodsDetailBean.getGoods().getTel());
                    callIntent.setData(data);
                    startActivity(callIntent);
                }
                break;
            case R.id.buy:
                // Buying requires a logged-in user. Without one, the login screen opens and no
                // order screen is started.
                if (SqlUtil.getUser() == null) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else if (mServiceGoodsDetailBean != null) {
                    Intent intent = new Intent();
                    intent.putExtra("storeName", mServiceGoodsDetailBean.getGoods().getStoreName());
                    // Only the first picture is sent as the order image, and only when the picture
                    // list is non-empty.
                    if (mServiceGoodsDetailBean.getPics() != null && mServiceGoodsDetailBean.getPics().size() > 0) {
                        intent.putExtra("goodsImg", mServiceGoodsDetailBean.getPics().get(0).getUrl());
                    }
                    intent.putExtra("goodsName", mServiceGoodsDetailBean.getGoods().getName());
                    intent.putExtra("goodsPrice", mServiceGoodsDetailBean.getGoods().getRealAmount());
                    intent.putExtra("classify", classify);
                    intent.putExtra("goodsId", mServiceGoodsDetailBean.getGoods().getId());
                    // lyjd goes to the hotel order confirmation and any other classify to the
                    // catering one. Both receive the same extras.
                    if (classify.equals("lyjd")) {
                        intent.setClass(this, HotelConfirmOrderActivity.class);
                    } else {
                        intent.setClass(this, CateringConfirmOrderActivity.class);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.address:
                Intent intent = new Intent();
                // The whole detail bean goes to the map screen together with from set to 0.
                intent.putExtra("bean", mServiceGoodsDetailBean);
                intent.putExtra("from", 0);
                intent.setClass(this, MapActivity.class);
                startActivity(intent);
                break;
            case R.id.all_evaluate:
                Intent intent2 = new Intent();
                // type 2 matches the type sent with the evaluation page request in getStoreEvs.
                intent2.putExtra("id", id);
                intent2.putExtra("type", 2);
                intent2.setClass(this, AllEvaluateActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Builds the picture carousel: one inflated banner view per item, a position label kept in
     * step with the pager, and a tap on any picture that opens PicIntroduceActivity. An empty list
     * returns before anything changes, so no autoplay timer starts. It runs after each detail
     * load, and each call sets a new adapter on the pager.
     */
    protected void InitTopNewsImages(ArrayList<BannerItem> list) {
        if (list.size() == 0) {
            return;
        }
        List<View> listViews = new ArrayList<View>();
        // The label starts at 1/n because the pager opens on the first page. For example, 4
        // pictures show 1/4, and selecting index 2 shows 3/4.
        mImageNum.setText("1/" + list.size());
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                mImageNum.setText((i + 1) + "/" + list.size());
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
        ImageView item_image;
        try {
            for (int i = 0; i < list.size(); i++) {
                final BannerItem bean = list.get(i);
                View topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                ImageLoader.getInstance().displayImage(bean.getUrl(), item_image);
                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();
                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects every picture URL, not just the tapped one, so the viewer
                        // receives the whole set.
                        String[] pics = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            pics[i] = list.get(i).getUrl();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("pic", pics);
                        intent.setClass(HotelInfoActivity.this, PicIntroduceActivity.class);
                        startActivity(intent);
                    }
                });
            }
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the timer thread, so it only posts a message, and the
                    // handler moves the pager on the thread that created it.
                    handler.sendEmptyMessage(SET_VIEWPAGER);

                }
            };
            // Only the first call schedules autoplay, so later detail reloads keep the existing
            // timer instead of stacking tasks. Timer(true) is a daemon thread, and the first tick
            // comes after 1 s, then every 4 s.
            if (timer == null) {
                timer = new Timer(true);
                timer.schedule(task, 1000, 4000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops autoplay so the timer thread no longer posts steps for a destroyed page.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Index of the next page that autoplay will select. Rebuilding the carousel does not reset it.
     */
    private int viewPagerCount = 0;
    /**
     * Message code for one autoplay step.
     */
    private final static int SET_VIEWPAGER = 3;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case SET_VIEWPAGER:
                        // Cycles through the pictures. With 3 pictures the ticks select 0, 1 and
                        // 2, then wrap to 0 and set the counter to 1 so the next tick selects 1.
                        // The bound comes from the loaded bean, not from the list passed to
                        // InitTopNewsImages, and any exception here is only printed.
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
    private Timer timer;

    /**
     * Fetches the goods detail for id and fills the whole page from it, including the first
     * evaluations. Without a network it only shows a toast and stops both refresh indicators.
     */
    private void getServiceGoodsDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // The loading dialog is shown only if it exists and is not already up.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                // The request body is the JSON object with id. Its text and the endpoint go to
                // Tool.getParams, whose result is what gets posted.
                ob.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://www.mall-service.example/rest/lifeApi/getServiceGoodsDetail.shtml"),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // Both indicators are stopped on every outcome, whether refresh or
                            // load-more started the request.
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // ret 1 means success. Any other value shows the server's msg and
                                // closes the loading dialog.
                                if (bean.getRet() == 1) {
                                    mServiceGoodsDetailBean = new Gson().fromJson(bean.getData(), ServiceGoodsDetailBean.class);
                                    if (mServiceGoodsDetailBean != null) {
                                        InitTopNewsImages(mServiceGoodsDetailBean.getPics());
                                        // The pattern 0.00 always shows two decimals, so 12.5
                                        // becomes 12.50 and 3 becomes 3.00.
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        mName.setText(mServiceGoodsDetailBean.getGoods().getName());
                                        mSaledCount.setText("已售 " + mServiceGoodsDetailBean.getGoods().getSaledCount());
                                        mPrice.setText("" + df.format(mServiceGoodsDetailBean.getGoods().getRealAmount()));
                                        mPrice2.setText("门市价：" + df.format(mServiceGoodsDetailBean.getGoods().getPrice()));
                                        mAddress.setText(mServiceGoodsDetailBean.getGoods().getAddress());
                                        // Note and notice arrive as HTML markup and are rendered
                                        // through Html.fromHtml.
                                        mNote.setText(Html.fromHtml(mServiceGoodsDetailBean.getGoods().getNote()));
                                        mNotice.setText(Html.fromHtml(mServiceGoodsDetailBean.getGoods().getNotice()));
                                        mStoreName.setText(mServiceGoodsDetailBean.getGoods().getStoreName());
                                        // The adapter's list field is replaced directly, so
                                        // notifyDataSetChanged must follow for the rows to update.
                                        mGroupPurchaseDetailsListAdapter.list = mServiceGoodsDetailBean.getDetail();
                                        mGroupPurchaseDetailsListAdapter.notifyDataSetChanged();
                                        // Sets the list's height to fit all its rows. It has to
                                        // run after the data change so the new rows are measured.
                                        Tool.setListViewHeightBasedOnChildren(mGroupPurchaseDetailsListView);
                                        // The detail carries the first evaluations. mAllComment is
                                        // replaced by them, and the evaluation block is made
                                        // visible and filled only when they are non-empty.
                                        mAllComment = mServiceGoodsDetailBean.getEvs().getList();
                                        if (mAllComment.size() > 0) {
                                            mEvsLayout.setVisibility(View.VISIBLE);
                                            mEvaluateAdapter.list = mAllComment;
                                            mEvaluateAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();                        }
                    });
        }
    }

    /**
     * Fetches one page of evaluations for id with type 2. Page 1 replaces the shown comments, and
     * later pages append to them.
     */
    private void getStoreEvs() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            // Undoes the increment from onLoadMore, so the next pull-up asks for the same page
            // again.
            page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", id);
                ob.put("type", 2);
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://www.mall-service.example/rest/lifeApi/getServiceGoodsEvs.shtml"),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    EvaluatebBean evaluatebBean = new Gson().fromJson(bean.getData(), EvaluatebBean.class);
                                    // Example: after a refresh page is 1, and one load-more
                                    // requests page 2, whose comments are appended to those from
                                    // the detail response.
                                    if (page == 1) {
                                        mAllComment = evaluatebBean.getList();
                                    } else {
                                        mAllComment.addAll(evaluatebBean.getList());
                                    }
                                    // The reassignment matters in the page 1 branch, where
                                    // mAllComment becomes a new list object from the response.
                                    mEvaluateAdapter.list = mAllComment;
                                    mEvaluateAdapter.notifyDataSetChanged();
                                    Tool.setListViewHeightBasedOnChildren(mEvsList);
                                    // The label counts loaded comments only. For example, 10 from
                                    // the detail plus 10 from page 2 shows 评价（20）.
                                    mEvsNum.setText("评价（" + mAllComment.size() + "）");
                                } else {
                                    // A non-success result also rolls page back, so the failed
                                    // page is asked for again on the next pull-up.
                                    page--;
                                    ToastUtils.showToast(bean.getMsg());
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            // Request errors roll page back the same way before stopping the
                            // indicators.
                            page--;
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();                        }
                    });
        }
    }
}
