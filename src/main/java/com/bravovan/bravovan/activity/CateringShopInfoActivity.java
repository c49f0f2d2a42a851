/*
 * Shows a store's detail screen: the first refresh posts the store id, user id, city and saved
 * coordinates to a store-home request, then fills the name, sales count, address, group-purchase
 * list, favourite state, slider images and first comments from the parsed reply. Pulling up loads
 * more comment pages through a separate request and appends them to the same list the comment
 * adapter shows. Taps open a dialer, a map, all comments or a share popup, or toggle the
 * favourite, which needs a logged-in user. Slider images become ViewPager pages, and a daemon
 * Timer posts a message every four seconds to a Handler that moves to the next page on the main
 * thread until onDestroy cancels the timer.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.EvaluateAdapter;
import com.bravovan.bravovan.adapter.GroupPurchaseListAdapter;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.bean.ServiceShopDetailBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class CateringShopInfoActivity extends BaseActivity {
    private TwinklingRefreshLayout mRefresh;
    private ViewPager mViewPager;
    private TextView mImageNum;
    private MyListView mGroupPurchaseDetailsListView;
    private ServiceShopDetailBean mServiceShopDetailBean;
    private GroupPurchaseListAdapter mGroupPurchaseListAdapter;
    private EvaluateAdapter mEvaluateAdapter;
    private TextView mShopName;
    private TextView mSaledCount;
    private TextView mAddress;
    private TextView mGrouppurchase;
    private ImageView mFav;
    /**
     * Mirrors the server's follow state. It is set from getIsFollow after a store load and flipped
     * only when a fav or cancelFav request returns ret 1. The fav click reads it to choose which
     * of the two requests to send.
     */
    private boolean isFav;
    private MyListView mEvsList;
    private TextView mEvsNum;
    /**
     * Comment page index. A refresh resets it to 1 and a load-more raises it before getStoreEvs
     * runs. getStoreEvs replaces the list on page 1 and appends to it on any later page.
     */
    private int page = 1;
    /**
     * Backing list for mEvaluateAdapter. The callbacks reassign this field, so each one also
     * writes the new list into adapter.list; reassigning the field alone would leave the adapter
     * showing the old list.
     */
    private List<EvaluatebBean.Comment> mAllComment = new ArrayList<>();
    private ImageView share;
    private SharePopupWindow sharePopupWindow;
    private ScrollView mScrollView;
    private RelativeLayout mEvsLayout;
    /**
     * Read from the "id" extra. It is sent as storeId in the load requests and as favId in both
     * favourite requests.
     */
    private int storeId;
    /**
     * Passed unchanged to the group-purchase adapter and to the goods detail screen.
     */
    private String classify;
    /**
     * Index of the page the next timer tick will show. It counts up to the slider count and then
     * wraps.
     */
    private int viewPagerCount = 0;
    /**
     * Created at most once per activity, so rebuilding the slider on a later refresh does not
     * start a second timer.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catering_shop_info);
        // The launching intent must carry extras with an int "id" and a "classify" string;
        // getExtras returns null when there are no extras at all.
        storeId = getIntent().getExtras().getInt("id");
        classify = getIntent().getExtras().getString("classify");
        initView();
        // The adapter exists before any request runs, so the callbacks only have to swap its list
        // and notify it.
        mEvaluateAdapter = new EvaluateAdapter(this, mAllComment);
        mEvsList.setAdapter(mEvaluateAdapter);
        // No other call in onCreate fetches data. The first load comes from this refresh reaching
        // the listener registered just below.
        mRefresh.startRefresh();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh reloads everything from the first page. The store-home reply already
                // includes the first page of comments, so getStoreEvs is not called here.
                page = 1;
                getStoreInfo();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request so getStoreEvs asks for the next page. For
                // example, after a refresh page is 1, so the first pull-up sends page 2.
                page = page + 1;
                getStoreEvs();
            }
        });
        mGroupPurchaseDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // mGroupPurchaseListAdapter is only assigned after a successful store load, which
                // is also when this list gets rows that can be clicked.
                intent.putExtra("id", mGroupPurchaseListAdapter.getItem(position).getId());
                intent.putExtra("classify", classify);
                intent.setClass(CateringShopInfoActivity.this, CateringGoodsInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mGroupPurchaseDetailsListView = (MyListView) findViewById(R.id.group_purchase_listview);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mImageNum = (TextView) findViewById(R.id.image_num);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mShopName = (TextView) findViewById(R.id.shop_name);
        mSaledCount = (TextView) findViewById(R.id.saledcount);
        mAddress = (TextView) findViewById(R.id.address);
        mAddress.setOnClickListener(this);
        mGrouppurchase = (TextView) findViewById(R.id.group_purchase);
        mFav = (ImageView) findViewById(R.id.fav);
        mEvsList = (MyListView) findViewById(R.id.evs_list);
        mEvsNum = (TextView) findViewById(R.id.evs_num);
        Button all_evaluate = (Button) findViewById(R.id.all_evaluate);
        all_evaluate.setOnClickListener(this);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(this);
        // Built once here and shown again on every share tap.
        sharePopupWindow = new SharePopupWindow(this);
        mFav.setOnClickListener(this);
        ImageView phone = (ImageView) findViewById(R.id.phone);
        phone.setOnClickListener(this);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mEvsLayout = (RelativeLayout) findViewById(R.id.evs_layout);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.share:
                // The popup is anchored at the bottom of the layout's root view, looked up by id.
                sharePopupWindow.showAtLocation((View) findViewById(R.id.activity_classify_goods_detail), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.phone:
                // The phone number only exists after the store details have loaded, so a tap
                // before that does nothing.
                if(mServiceShopDetailBean!=null){
                    Intent callIntent = new Intent(Intent. ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mServiceShopDetailBean.getStore().getTel());
                    callIntent.setData(data);
                    startActivity(callIntent);
                }
                break;
            case R.id.address:
                    Intent intent0 = new Intent();
                    intent0.setClass(this, MapActivity.class);
                    intent0.putExtra("from", 1);
                    // MapActivity gets the whole detail bean together with the flag from=1.
                    intent0.putExtra("bean", mServiceShopDetailBean);
                    startActivity(intent0);
                break;
            case R.id.all_evaluate:
                Intent intent = new Intent();
                intent.putExtra("id", storeId);
                // type 1 is sent to AllEvaluateActivity along with the store id.
                intent.putExtra("type", 1);
                intent.setClass(CateringShopInfoActivity.this, AllEvaluateActivity.class);
                startActivity(intent);
                break;
            case R.id.fav:
                // With no saved user, the tap only opens the login screen and no request is sent.
                if (SqlUtil.getUser() == null) {
                    Intent intent1 = new Intent();
                    intent1.setClass(this, LoginActivity.class);
                    startActivity(intent1);
                    return;
                }
                // The icon is not changed here. It changes only in the request callbacks, after
                // the server confirms with ret 1.
                if (isFav) {
                    cancelFav(SqlUtil.getUser().getTk(), storeId);
                    return;
                }

                fav(SqlUtil.getUser().getTk(), storeId);
                break;
        }
    }

    /**
     * Builds one inflated banner page per image URL and keeps a "current/total" counter in sync.
     * For example, three URLs first show "1/3", and selecting position 2 shows "3/3".
     */
    protected void InitTopNewsImages(final String[] list) {
        final List<View> listViews = new ArrayList<>();
        mImageNum.setText(1 + "/" + list.length);
        // The adapter wraps listViews while the list is still empty. The pages are added in the
        // loop below, and notifyDataSetChanged after each add keeps the pager's count in step.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mImageNum.setText(position + 1 + "/" + list.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        try {
            for (int i = 0; i < list.length; i++) {
                View topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                // ImageLoader fetches each image asynchronously into its page's ImageView.
                ImageLoader.getInstance().displayImage(list[i], item_image);
                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();
                // A tap on any page opens PicIntroduceActivity with the full URL array, not just
                // the tapped image.
                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("pic", list);
                        intent.setClass(CateringShopInfoActivity.this, PicIntroduceActivity.class);
                        startActivity(intent);

                    }
                });
            }
            // Timer tasks run on a background thread, so the task only posts a message and the
            // Handler moves the pager on the main thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(SET_VIEWPAGER);
                }
            };
            // A new task is built on every call, but only the first call schedules one: after a 1
            // s delay, then every 4 s. Passing true makes the timer thread a daemon.
            if (timer == null) {
                timer = new Timer(true);
                timer.schedule(task, 1000, 4000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static final int SET_VIEWPAGER = 3;
    /**
     * Created as a field of the activity, so it handles messages on the main thread's looper,
     * where view changes are allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case SET_VIEWPAGER:
                        // The slider count is recomputed by splitting the same semicolon-separated
                        // string that built the pages.
                        if (!TextUtils.isEmpty(mServiceShopDetailBean.getStore().getMbSliders())) {
                            // With three images, ticks with the counter at 0, 1 and 2 show pages
                            // 0, 1 and 2. At 3 the pager goes back to page 0 and the counter is
                            // set to 1, so the next tick shows page 1 rather than repeating page
                            // 0.
                            if (viewPagerCount < mServiceShopDetailBean.getStore().getMbSliders().split(";").length) {
                                mViewPager.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                mViewPager.setCurrentItem(0, true);
                                viewPagerCount = 1;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from posting to the Handler after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void getStoreInfo() {
        // Without a network connection the method only shows a toast and sends no request.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                // A visitor with no saved user is sent as userId 0.
                if (SqlUtil.getUser()==null) {
                    ob.put("userId", 0);
                }else{
                    ob.put("userId", SqlUtil.getUser().getId());
                }
                ob.put("storeId", storeId);
                ob.put("city", Tool.getStringShared(this, "city"));
                // A missing stored longitude or latitude is sent as the number 0. Otherwise the
                // stored string is sent as is.
                if (TextUtils.isEmpty(Tool.getStringShared(this, "long"))) {
                    ob.put("longitude", 0);
                } else {
                    ob.put("longitude", Tool.getStringShared(this, "long"));
                }
                if (TextUtils.isEmpty(Tool.getStringShared(this, "lat"))) {
                    ob.put("latitude", 0);
                } else {
                    ob.put("latitude", Tool.getStringShared(this, "lat"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Tool.getParams wraps the JSON body and target address into xUtils request
            // parameters. This overload takes no token, unlike the favourite requests.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/home/getStoreHome.shtml"),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                            // Both finish calls run in every callback, so the indicator stops
                            // whether a pull-down or a pull-up started the request.
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();

                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // ret 1 marks success. Any other value shows the server's message
                                // as a toast.
                                if (bean.getRet() == 1) {
                                    mServiceShopDetailBean = new Gson().fromJson(bean.getData(), ServiceShopDetailBean.class);
                                    if (mServiceShopDetailBean != null) {
                                        //轮播
                                        if (!TextUtils.isEmpty(mServiceShopDetailBean.getStore().getMbSliders())) {
                                            // The slider string holds image URLs separated by
                                            // semicolons; for example, "a.jpg;b.jpg" gives two
                                            // pages.
                                            InitTopNewsImages(mServiceShopDetailBean.getStore().getMbSliders().split(";"));
                                        }
                                        mShopName.setText(mServiceShopDetailBean.getStore().getName());
                                        mSaledCount.setText("已售 " + mServiceShopDetailBean.getStore().getStoreSalegoodsnum());
                                        mAddress.setText(mServiceShopDetailBean.getStore().getAreaInfo());
                                        mGrouppurchase.setText("团购（" + mServiceShopDetailBean.getGoods().size() + "）");
                                        // A fresh adapter is built on every successful load from
                                        // the new goods list, the store name and classify.
                                        mGroupPurchaseListAdapter = new GroupPurchaseListAdapter(CateringShopInfoActivity.this, mServiceShopDetailBean.getGoods(), mServiceShopDetailBean.getStore().getName(), classify);
                                        mGroupPurchaseDetailsListView.setAdapter(mGroupPurchaseListAdapter);
                                        // Replaces the comment list with the first page embedded
                                        // in the store reply. The adapter is pointed at it only
                                        // when the list is non-empty.
                                        mAllComment = mServiceShopDetailBean.getEvs().getList();
                                        if (mServiceShopDetailBean.getStore().getIsFollow() == 1) {
                                            isFav = true;
                                            mFav.setImageResource(R.mipmap.classify_goods_collected);
                                        } else {
                                            isFav = false;
                                            mFav.setImageResource(R.mipmap.classify_shou_cang);
                                        }
                                        // The comment section is made visible only when there is
                                        // at least one comment. Because the list sits inside a
                                        // ScrollView, its height is recomputed from its rows after
                                        // the data changes.
                                        if (mAllComment.size() > 0) {
                                            mEvsLayout.setVisibility(View.VISIBLE);
                                            mEvaluateAdapter.list = mAllComment;
                                            mEvaluateAdapter.notifyDataSetChanged();
                                            Tool.setListViewHeightBasedOnChildren(mEvsList);
                                        }
                                        // Scrolls back to the top after the content has been
                                        // replaced.
                                        mScrollView.smoothScrollTo(0, 0);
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
                        public void onCancelled(Callback.CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }
                    });
        }
    }

    /**
     * Adds the store to the user's favourites. It uses the same network check, loading dialog and
     * refresh-stop handling as the other requests.
     */
    private void fav(String tk, int favId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("favId", favId);
                // type 2 is also sent by cancelFav and getStoreEvs.
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // This getParams overload also takes the user's token.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/addFavGoods.shtml", tk),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // The server's message is shown whether the request succeeded or
                                // not.
                                ToastUtils.showToast(bean.getMsg());
                                if (bean.getRet() == 1) {
                                    // Only a confirmed success flips the state, so a failed
                                    // request leaves both the icon and isFav unchanged.
                                    isFav = true;
                                    mFav.setImageResource(R.mipmap.classify_goods_collected);
                                } else {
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
                        public void onCancelled(Callback.CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }
                    });
        }
    }

    /**
     * Removes the store from favourites. It sends a single favId along with an empty favIds field.
     */
    private void cancelFav(String tk, int favId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("favIds", "");
                ob.put("favId", favId);
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/cancelFavGoods.shtml", tk),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                ToastUtils.showToast(bean.getMsg());
                                if (bean.getRet() == 1) {
                                    // On confirmed removal the flag goes back to false, so the
                                    // next tap sends fav again.
                                    isFav = false;
                                    mFav.setImageResource(R.mipmap.classify_shou_cang);
                                } else {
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
                        public void onCancelled(Callback.CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }
                    });
        }
    }

    /**
     * Loads one page of store comments for the current value of page. It is only called from
     * load-more, so page is at least 2 by the time it runs.
     */
    private void getStoreEvs() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("storeId", storeId);
                ob.put("type", 2);
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/lifeApi/getStoreEvs.shtml"),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    EvaluatebBean evaluatebBean = new Gson().fromJson(bean.getData(), EvaluatebBean.class);
                                    // Page 1 replaces the list and later pages append to it. For
                                    // example, 10 loaded comments plus a page of 10 gives 20, and
                                    // the header then reads "评价（20）".
                                    if (page == 1) {
                                        mAllComment = evaluatebBean.getList();
                                    } else {
                                        mAllComment.addAll(evaluatebBean.getList());
                                    }
                                    // Needed because the page-1 branch replaces the list reference
                                    // the adapter was holding.
                                    mEvaluateAdapter.list = mAllComment;
                                    mEvaluateAdapter.notifyDataSetChanged();
                                    // Recomputes the nested list's height so the ScrollView shows
                                    // the newly added rows.
                                    Tool.setListViewHeightBasedOnChildren(mEvsList);
                                    // The header counts the comments loaded so far, not a total
                                    // reported by the server.
                                    mEvsNum.setText("评价（" + mAllComment.size() + "）");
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
                        public void onCancelled(Callback.CancelledException cex) {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }
                    });
        }
    }
}
