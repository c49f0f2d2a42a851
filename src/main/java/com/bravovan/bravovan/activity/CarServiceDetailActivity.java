/*
 * Shows the detail page of one car-service store. The store id arrives as the "id" intent extra,
 * and getData posts it to the store-info endpoint; when the reply has a ret of 1, its JSON data
 * becomes a CarShopBean. That bean fills the name, address and phone texts, the image banner and
 * the HTML description in the WebView. The banner's images come from splitting a comma-separated
 * field, InitTopNewsImages builds one page per image, and a Timer posts a message to the handler
 * every four seconds so the ViewPager advances on the main thread. viewPagerCount is shared by the
 * handler and the page-change listener. Clicks open the dialer, the share popup or MapActivity,
 * and all but share need the bean to have loaded; onDestroy stops the timer and drops pending
 * messages.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MyPagerAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.CarShopBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RoundCornTransform;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_car_service_detail)
public class CarServiceDetailActivity extends BaseActivity {
    @ViewInject(R.id.scrollimg)
    private ViewPager banner;
    @ViewInject(R.id.content_web)
    private WebView contentLayout;
    @ViewInject(R.id.num_tv)
    private TextView numTv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.address_tv)
    private TextView addressTv;
    @ViewInject(R.id.phone_tv)
    private TextView phoneTv;
    /**
     * Non-empty image URLs from the store record, in order; its size is both the banner page count
     * and the total in the counter text.
     */
    private List<String> bannerList = new ArrayList<>();
    /**
     * Index of the next page the auto-scroll moves to; onPageSelected also overwrites it, so a
     * manual swipe sets where the auto-scroll continues.
     */
    private int viewPagerCount = 0;
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    /**
     * Raw result of splitting the image field; the handler checks it for null to tell whether the
     * store data has arrived yet.
     */
    private String[] images;
    private SharePopupWindow sharePopupWindow;
    private CarShopBean shopBean;
    /**
     * Message code sent by the timer task and matched in handleMessage.
     */
    private static final int SET_VIEWPAGER = 3;//自动滚动viewpager
    /**
     * Created at most once per activity, in InitTopNewsImages, and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * -1 means no id was passed; then no request is made and the page stays empty.
     */
    private int id = -1;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Injection has to happen before any reply arrives, since the request callback writes
        // straight into the injected views.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        // The dialog is shown while the request runs and dismissed in onFinished.
        loadingDialog = createLoadingDialog(context, null);
        sharePopupWindow = new SharePopupWindow(this);
        id = getIntent().getIntExtra("id", -1);
        if (id != -1) {
            getData();
        }
    }

    private void getData() {
        // Without a connection only a toast is shown, and the request is not retried later.
        boolean net = HttpUtil.isNetworkConnected(context);
        if (!net){
            ToastUtils.showToast(getString(R.string.net_hint));
        }else {
            // Avoids calling show on a dialog that is already on screen.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The request body holds only the store id, e.g. {"id":5}.
            JSONObject ob = new JSONObject();
            try {
                ob.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss","herer is ob===>"+ob.toString());
            // The last argument to Tool.getParams is empty here, where CashRecordActivity passes
            // the user's token.
            x.http().post(Tool.getParams(ob.toString(), context, "https://www.shopapp.example/rest/carApi/getStoreInfo.shtml", ""), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // A reply that fails to parse and one whose ret is not 1 both end in the same
                    // data-error toast.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null){
                        if (bean.getRet() == 1){
                            Gson gson = new Gson();
                            // Only the data part of the envelope is mapped by Gson into the store
                            // bean.
                            shopBean = gson.fromJson(bean.getData(),CarShopBean.class);
                            if (shopBean != null){
                                nameTv.setText(shopBean.getName());
                                // Area and address are joined with no separator and placed into
                                // the position string resource.
                                addressTv.setText(getString(R.string.position,
                                        shopBean.getArea_info() + shopBean.getAddress()));
                                phoneTv.setText(getString(R.string.phone,shopBean.getStore_phone()));
                                // Splitting "a.jpg,,b.jpg" gives three entries; the empty middle
                                // one is skipped below, so bannerList gets two.
                                images = shopBean.getMb_title_img().split(",");
                                for (int i = 0; i < images.length; i++) {
                                    if (!TextUtils.isEmpty(images[i])) {
                                        bannerList.add(images[i]);
                                    }
                                }
                                // Must come after bannerList is filled, since one banner page is
                                // made per list entry.
                                InitTopNewsImages(banner);
                                // SINGLE_COLUMN makes the WebView lay its content out to the width
                                // of the view.
                                contentLayout.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                                // With a null base URL the description string itself is loaded as
                                // the page, using the given type and charset.
                                contentLayout.loadDataWithBaseURL(null, shopBean.getStore_description(), mimeType, encoding, null);
                            }
                        }else {
                            ToastUtils.showToast(getString(R.string.data_error));
                        }
                    }else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast(getString(R.string.data_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so the dialog is closed in
                    // each case.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * Created on the main thread, so it runs there; the timer's background thread only posts
     * messages, and the ViewPager is changed here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SET_VIEWPAGER:
                        // Before the store data is in, images is null and a tick does nothing.
                        if (images != null) {
                            // With three images the ticks show pages 0, 1, 2 and then wrap to 0.
                            // onPageSelected runs inside setCurrentItem and rewrites the count to
                            // the page shown before it is advanced. Setting the count to 1 after
                            // the wrap sends the next tick to page 1.
                            if (viewPagerCount < bannerList.size()) {
                                banner.setCurrentItem(viewPagerCount, true);
                                viewPagerCount++;
                            } else {
                                banner.setCurrentItem(0, true);
                                viewPagerCount = 1;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * xUtils binds all four ids to this one method, and the address text doubles as a map link.
     */
    @Event(value = {R.id.back, R.id.call_tv, R.id.share_iv,R.id.address_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.call_tv:
                // Without a loaded store or with an empty phone number, the user only gets a
                // toast.
                if (shopBean != null && !TextUtils.isEmpty(shopBean.getStore_phone())) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent dialIntent = new Intent(
                            "android.intent.action.DIAL", Uri.parse("tel:"
                            + shopBean.getStore_phone()));
                    startActivity(dialIntent);
                } else {
                    ToastUtils.showToast("没有电话无法拨打");
                }
                break;
            case R.id.share_iv:
                //调转到分享界面
                sharePopupWindow.showAtLocation((View) findViewById(R.id.scroll_layout), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.address_tv://地址
                if (shopBean != null){
                    // MapActivity receives the whole store bean with "from" set to 2; putting the
                    // bean in an extra requires CarShopBean to be Serializable or Parcelable.
                    Intent intent = new Intent(context,MapActivity.class);
                    intent.setType("kxc");
                    intent.putExtra("from",2);
                    intent.putExtra("bean",shopBean);
                    enterActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds one inflated page per bannerList entry, attaches the page-counter listener and then
     * starts the auto-scroll timer.
     */
    protected void InitTopNewsImages(ViewPager viewPager) {
        List<View> listViews = new ArrayList<View>(); // 将要分页显示的View装入数组中
        // The adapter holds the same list the loop fills, so notifyDataSetChanged after each add
        // shows the new page.
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);// 构造PagerAdapter
        viewPager.setAdapter(mPagerAdapter);// 设置适配器
        viewPager.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(numTv));
        try {
            for (int i = 0; i < bannerList.size(); i++) {
                View topImages = getLayoutInflater().inflate(R.layout.banner_img, null);
                String image = bannerList.get(i);
                ImageView item_image = (ImageView) topImages.findViewById(R.id.famousImg);
                item_image.setTag(i);
                ImageView pointImage = new ImageView(context);
                pointImage.setPadding(Tool.dip2px(context, 4), 0, 0, 0);
                if (i == 0) {
                    pointImage.setImageResource(R.mipmap.point0);
                } else {
                    pointImage.setImageResource(R.mipmap.point1);
                }
                pointImage.setTag(i);
                if (!TextUtils.isEmpty("" + image)) {
                    // Each image is sized to the window width with a 5:8 height, so 1080 px wide
                    // gives 675 px high. It is then center-cropped and passed through
                    // RoundCornTransform(20f), with the default banner picture shown while loading
                    // or on failure.
                    Picasso.with(context).load(image).resize(Tool.getwindowWidth(context), Tool.getwindowWidth(context) * 5 / 8).centerCrop().transform(new RoundCornTransform(20f)).placeholder(R.mipmap.default_banner_ic).error(R.mipmap.default_banner_ic).into(item_image);
                }
                topImages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                listViews.add(topImages);
                mPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The task only posts a message, so the ViewPager is touched only on the handler's thread.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // The guard keeps a second call from starting another timer. Timer(true) runs on a daemon
        // thread, with the first tick after one second and then one every four seconds.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, and removing all messages drops any tick already queued,
        // so the handler does not touch the ViewPager after destroy.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 头部页卡改变事件监听
     *
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private TextView ll;

        public MyHeadViewOnPageChangeListener(TextView numTv) {
            ll = numTv;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Syncs the auto-scroll index with the page the user or the timer landed on and shows
            // a 1-based counter, e.g. "2/5" for position 1 of five images.
            viewPagerCount = position;
            numTv.setText((viewPagerCount + 1) + "/" + bannerList.size());
        }

    }
}
