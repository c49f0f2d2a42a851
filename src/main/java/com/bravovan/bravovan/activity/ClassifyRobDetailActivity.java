/*
 * Shows one flash-sale goods item. onResume reads the stored user and token and posts the goods id
 * to the detail endpoint, and the parsed ClassifyGoodsBean fills a square image banner, price and
 * freight text, an HTML description web view and a parameter list. mGoodsDetail is the shared
 * state: the favourite button reads its isFollow flag and flips it after the server agrees, and
 * the buy button passes it to the order screen once an availability check returns ret 1. A
 * Handler-driven runnable counts detalTime down in one-second steps, and two tabs swap the web
 * view with the parameter list.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.GoodsParameterAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.GoodsDetailBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 分类抢购商品详情
 */
public class ClassifyRobDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Re-read in every onResume; null means not logged in, which sends the favourite and buy taps
     * to the login screen.
     */
    private UserBean user;
    private ConvenientBanner mBanner;
    private TextView mTvIndicatorRobNum, mTvRobName, mTPriceAndTime, mTvDetailBrand0, mTvProductPlace0, mTvFreight, mTvDealNum, mTvLeftTab, mTvRightTab;
    private ImageView collectIv;
    private ImageView mIvDetailRobBack, mIvShareRobDetail;
    private View mVLeftTab, mVRightTab;
    private RelativeLayout mRelLeftTab, mRelRightTab;
    private WebView mWvRobDetail;
    private RecyclerView mRobRv;
    private TextView mBottomDownTime;
    private TextView topDownTime;

    /**
     * Queue for the countdown runnable; its pending posts are cleared in onDestroy.
     */
    private MyHandler mHandler;
    /**
     * Always two decimals, so 12.5 becomes 12.50 and 3 becomes 3.00.
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");
    /**
     * List handed to the parameter adapter; it is refilled in place rather than replaced.
     */
    private List<GoodsParameterAdapter.ParamBean> maps = new ArrayList<>();
    private GoodsParameterAdapter parameterAdapter;
    private SharePopupWindow sharePopupWindow;//分享悬浮窗
    /**
     * Created empty in initV so network callbacks can write goodsDetail into it; goodsDetail stays
     * null until the first successful load.
     */
    private GoodsDetailBean mGoodsDetail;//当前里面对应的商品详细情况
    /**
     * goodsId is -1 when the launching intent carries no goodsId extra. timeInvl is used both as
     * the repost delay in milliseconds and as the amount taken off detalTime each tick.
     */
    private int goodsId, // 商品id
            timeInvl = 1000;  // 1秒
    /**
     * Token sent with detail and favourite requests; "0" when no user is stored.
     */
    private String tk;
    /**
     * Remaining countdown in milliseconds; the buy button only acts once this is zero or below.
     */
    private long detalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_rob_detail);
        initV();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any queued countdown tick so the runnable stops touching views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initV() {
        // A missing extra yields -1, which is still sent to the server as the goods id.
        goodsId = getIntent().getIntExtra("goodsId", -1);
        mGoodsDetail = new GoodsDetailBean();
        mHandler = new MyHandler(this);
        sharePopupWindow = new SharePopupWindow(this); //分享悬浮窗

        mBanner = (ConvenientBanner) findViewById(R.id.rob_convenient_banner); //商品轮播图
        mTvIndicatorRobNum = (TextView) findViewById(R.id.tv_indicator_rob_num); //图片轮播索引
        mIvDetailRobBack = (ImageView) findViewById(R.id.iv_detail_rob_back); //返回上一页
        mIvDetailRobBack.setOnClickListener(this);
        mIvShareRobDetail = (ImageView) findViewById(R.id.iv_share_rob_detail);
        mIvShareRobDetail.setOnClickListener(this);

        collectIv = (ImageView) findViewById(R.id.iv_goods_sc);

        collectIv.setOnClickListener(this);

        mTvRobName = (TextView) findViewById(R.id.tv_rob_name); //商品名字
        mTPriceAndTime = (TextView) findViewById(R.id.t_price_and_time); //商品现价和原价
        mTvDetailBrand0 = (TextView) findViewById(R.id.tv_detail_brand0); //品牌
        mTvProductPlace0 = (TextView) findViewById(R.id.tv_product_place0); //产地
        mTvFreight = (TextView) findViewById(R.id.tv_freight); //运费
        mTvDealNum = (TextView) findViewById(R.id.tv_deal_num);//成交量

        mTvLeftTab = (TextView) findViewById(R.id.tv_left_tab); //商品详情
        mVLeftTab = findViewById(R.id.v_left_tab); //下划线
        mRelLeftTab = (RelativeLayout) findViewById(R.id.rel_left_tab); //商品详情
        mRelLeftTab.setOnClickListener(this);
        mTvRightTab = (TextView) findViewById(R.id.tv_right_tab); //商品参数
        mRelLeftTab.setOnClickListener(this);
        mVRightTab = findViewById(R.id.v_right_tab); //下划线
        mRelRightTab = (RelativeLayout) findViewById(R.id.rel_right_tab); //商品参数
        mRelRightTab.setOnClickListener(this);
        mWvRobDetail = (WebView) findViewById(R.id.wv_rob_detail); //商品详情
        parameterAdapter = new GoodsParameterAdapter(this, maps);
        mRobRv = (RecyclerView) findViewById(R.id.rv_cs_list); //商品参数
        mRobRv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRobRv.setNestedScrollingEnabled(false);
        mRobRv.setLayoutManager(linearLayoutManager);
        mRobRv.setAdapter(parameterAdapter);

        mBottomDownTime = (TextView) findViewById(R.id.tv_down_time); //底部倒计时
        mBottomDownTime.setOnClickListener(this);
        topDownTime = (TextView) findViewById(R.id.tv_dao_jis_shi); //顶部倒计时

        // Starts on the detail tab, matching the state clickTabListener(0) would set.
        mTvLeftTab.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
        mVLeftTab.setVisibility(View.VISIBLE);
        mTvRightTab.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
        mVRightTab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = SqlUtil.getUser();
        // The token is read here rather than in initV so a login done on another screen is picked
        // up when returning.
        tk = user == null ? "0" : user.getTk();
        // Reloading on each resume refreshes the favourite flag and the other fields after
        // returning from login or the order screen.
        getGoodsDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goods_sc: //收藏商品
                if (user == null) {
                    enterActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Guards against taps made before the detail request has succeeded.
                    if (mGoodsDetail == null || mGoodsDetail.goodsDetail == null) {
                        ToastUtils.showToast(this, "获取商品详情失败");
                        return;
                    }
                    ClassifyGoodsBean goodsBean = mGoodsDetail.goodsDetail;
                    // isFollow 0 means not yet favourited, so a tap adds it; any other value
                    // removes it.
                    if (goodsBean.isFollow == 0) {
                        collectShopGoods(goodsBean.id + "");
                    } else {
                        cancelShopCollect(goodsBean.id + "");
                    }
                }
                break;
            case R.id.iv_detail_rob_back: //回到上一页
                exitActivity();
                break;
            case R.id.iv_share_rob_detail: //分享商品
                sharePopupWindow.showAtLocation((View) findViewById(R.id.rel_rob_detail_layout), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_down_time: //立刻抢购
                if (user == null) {
                    enterActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Parsed as (detalTime > 0 | mGoodsDetail == null) || goodsDetail == null, so
                    // the availability check runs only when the countdown has reached zero or
                    // below and details are loaded; otherwise the tap does nothing.
                    if (!(detalTime > 0 | mGoodsDetail == null || mGoodsDetail.goodsDetail == null)) {
                        isHasStore();
                    }
                }
                break;
            case R.id.rel_left_tab: //商品详情
                clickTabListener(0);
                break;
            case R.id.rel_right_tab: //商品参数
                clickTabListener(1);
                break;
        }
    }

    @NonNull
    private SpannableString getSpannableString(String originPrice) {
        // A null or empty price shows as ￥0.00; otherwise the string is parsed as a double, so
        // "12.5" becomes "￥12.50".
        String originPriceStr = "￥" + formatter.format(TextUtils.isEmpty(originPrice) ? 0.00 : Double.parseDouble(originPrice)); //格式为0.00
        SpannableString originSp = new SpannableString(originPriceStr);
        int size = Tool.dip2px(context, 10);
        // Shrinks only the first character, the currency sign, to 10dp, leaving the digits at the
        // view's own size.
        originSp.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return originSp;
    }

    private void getGoodsDetail() {
        // Without a network the request is skipped and the previous content stays on screen.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Log.e("TAG", "抢购商品详情参数goodsId=" + goodsId);
        // The token goes along so the server can report isFollow for this user; "0" is sent when
        // logged out.
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://shop.example/rest/goods/getGoodsDetail.shtml", tk);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "抢购商品详情：" + result);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                // Any other ret, or an unparsable body, leaves the views as they were with no
                // message.
                if (bean != null && bean.getRet() == 1) {
                    try {
                        // The data string is itself JSON; only its goodsDetail field is decoded,
                        // and it is stored on the existing mGoodsDetail rather than a new object.
                        mGoodsDetail.goodsDetail = new Gson().fromJson(new JSONObject(bean.getData()).getString("goodsDetail"), ClassifyGoodsBean.class);
                        initDataToView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    /**
     * 设置商品轮播图
     *
     * @param listImg 轮播图片地址
     */
    public void showBanner(final List<String> listImg) {
        // Width and height are both set to the window width, making the banner a square.
        int windowWidth = Tool.getwindowWidth(this);
        ViewGroup.LayoutParams lp = mBanner.getLayoutParams();
        lp.height = windowWidth;
        lp.width = windowWidth;
        mBanner.setLayoutParams(lp);
        if (listImg.size() > 0) {
            mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    // The indicator is set each time a holder is created, from the banner's
                    // current item, so the first page shows "1/N" before any swipe.
                    int cb = mBanner.getCurrentItem();
                    String indicatorNum = cb + 1 + "/" + listImg.size();
                    String[] split = indicatorNum.split("/");
                    SpannableString sp = new SpannableString(indicatorNum);
                    int size = Tool.dip2px(getApplicationContext(), 12);
                    // Enlarges only the current index, the part before the slash, to 12dp; for
                    // "1/3" that is just the "1".
                    sp.setSpan(new AbsoluteSizeSpan(size), 0, split[0].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    mTvIndicatorRobNum.setText(sp);
                    return new NetworkImageHolderView();
                }
            }, listImg)
                    .setPointViewVisible(false)
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The page position is reduced modulo the image count, so with 3
                            // images position 4 shows "2/3".
                            String indicatorNum = position % listImg.size() + 1 + "/" + listImg.size();
                            SpannableString sp = new SpannableString(indicatorNum);
                            int size = Tool.dip2px(getApplicationContext(), 12);
                            sp.setSpan(new AbsoluteSizeSpan(size), 0, indicatorNum.indexOf("/"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            mTvIndicatorRobNum.setText(sp);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    })
                    .startTurning(3000)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                        }
                    });

        } else {
            // With no images the indicator reads "0/0" and one local default picture is shown.
            mTvIndicatorRobNum.setText("0/0");
            List<Integer> localImages = new ArrayList<>();
            localImages.add(R.mipmap.classify_goods_default);
            mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, localImages);
        }
    }

    private void initDataToView() {
        // Runs only after a successful detail load, so goodsDetail is set here.
        ClassifyGoodsBean goods = mGoodsDetail.goodsDetail;
        List<String> listImg = new ArrayList<>();
        for (ClassifyGoodsBean.Img t : goods.goodsImg) {
            listImg.add(t.img);
        }
        showBanner(listImg);
        // The icon reflects the server's isFollow, and the collect and cancel callbacks later
        // switch it the same way.
        collectIv.setBackgroundResource(goods.isFollow == 0 ? R.mipmap.classify_shou_cang : R.mipmap.classify_goods_collected);
        mTvRobName.setText(goods.goodsName);
        mTPriceAndTime.setText(getSpannableString(goods.goodsPrice));
        mTvDetailBrand0.setText(goods.brandName);
        mTvProductPlace0.setText(goods.goodsPlace);
        // TextUtils.concat keeps the small currency-sign span of the fee inside the combined text.
        mTvFreight.setText(TextUtils.concat("运  费：", getSpannableString(goods.expFee)));
        mTvDealNum.setText("已成交" + goods.goodsSalenum + "件");
        // goodsDesc is HTML markup loaded straight into the web view with no base URL.
        mWvRobDetail.loadDataWithBaseURL(null, goods.goodsDesc, "text/html", "utf-8", null);
        maps.clear();
        // goodsParam is a JSON array string; Gson returns null for a null or empty string, in
        // which case the list stays empty after the clear.
        List<GoodsParameterAdapter.ParamBean> params = new Gson().fromJson(goods.goodsParam, new TypeToken<List<GoodsParameterAdapter.ParamBean>>() {
        }.getType());
        if (params != null) {
            maps.addAll(params);
        }
        // Needed because maps was changed in place; the adapter is not told otherwise.
        parameterAdapter.notifyDataSetChanged();
    }

    /**
     * 判断此商品是否参与活动
     */
    private void isHasStore() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Reached only from the buy button, after it has checked that goodsDetail is loaded.
            jsonObject.put("goodsId", mGoodsDetail.goodsDetail.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This check is sent with an empty token, unlike the detail and favourite requests.
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://shop.example/rest/order/judgeShopGoods.shtml", "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "抢购" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        //返回1表示允许抢购
                        String ret = bean.getMsg();
                        Intent intent = new Intent();
                        // The whole detail object, with its current isFollow and fields, is handed
                        // to the order screen.
                        intent.putExtra("bean", mGoodsDetail); //传递商品信息
                        intent.setClass(ClassifyRobDetailActivity.this, ClassifyRobOrderActivity.class);
                        enterActivity(intent);
                        // The server message is shown even on success, after the order screen has
                        // been started.
                        ToastUtils.showToast(ClassifyRobDetailActivity.this, ret);
                    } else {
                        // A refusal shows the server's message and keeps the user on this page.
                        ToastUtils.showToast(ClassifyRobDetailActivity.this, bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("TAG", "onError" + ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.i("TAG", " onCancelled" + cex.toString());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 添加商品收藏
     *
     * @param favId
     */
    public void collectShopGoods(String favId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // type "1" is sent with both the add and cancel favourite calls.
            jsonObject.put("favId", favId);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://shop.example/rest/goods/addFavGoods.shtml", tk);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "http://shop.example/rest/goods/addFavGoods.shtml" + "收藏店铺<<<<<<<" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        //收藏成功
                        mGoodsDetail.goodsDetail.isFollow = 1; //代表收藏
                        collectIv.setBackgroundResource(R.mipmap.classify_goods_collected);
                    }
                    // The server message is shown for any parsable reply, whether or not the add
                    // succeeded.
                    Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消商品收藏
     *
     * @param favId
     */
    public void cancelShopCollect(String favId) {
        // Unlike the add call, no network check is made first; the request is sent as is.
        JSONObject jsonObject = new JSONObject();
        try {
            // The list field favIds is sent empty, and the single goods id goes in favId.
            jsonObject.put("favIds", "");
            jsonObject.put("favId", favId);
            jsonObject.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://shop.example/rest/goods/cancelFavGoods.shtml", tk);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        //取消收藏成功
                        mGoodsDetail.goodsDetail.isFollow = 0; //代表待收藏
                        collectIv.setBackgroundResource(R.mipmap.classify_shou_cang);
                    }
                    ToastUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * tab点击事件处理
     *
     * @param i
     */
    private void clickTabListener(int i) {
        // 0 selects the description web view; any other value selects the parameter list. Each
        // branch hides the other view and swaps the tab colours and underlines.
        if (i == 0) { // 商品详情
            mRobRv.setVisibility(View.GONE);
            mTvLeftTab.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
            mVLeftTab.setVisibility(View.VISIBLE);
            mVRightTab.setVisibility(View.GONE);
            mTvRightTab.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mWvRobDetail.setVisibility(View.VISIBLE);
        } else {  // 商品参数
            mWvRobDetail.setVisibility(View.GONE);
            mTvLeftTab.setTextColor(ContextCompat.getColor(this, R.color.tab_un_select));
            mVLeftTab.setVisibility(View.GONE);
            mTvRightTab.setTextColor(ContextCompat.getColor(this, R.color.tab_select));
            mVRightTab.setVisibility(View.VISIBLE);
            mRobRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param second
     * @return 00 : 00 : 00
     */
    private String getTime(long second) {
        // Splits whole seconds into hours, minutes and seconds: 3725 gives 1 hour, leaving 125,
        // then 2 minutes, leaving 5, which returns "01 : 02 : 05".
        int hour = (int) (second / 3600); //获得单前的小时
        second = second - hour * 3600;
        int minute = (int) ((second) / 60);  //获得当前的分钟数
        second = second - minute * 60;
        int s = (int) ((second));   //获得当前的秒数
        // Values below 10 get a leading zero; hours above 99 simply print with more digits.
        String sHour = hour > 9 ? hour + "" : "0" + hour;
        String sMinute = minute > 9 ? minute + "" : "0" + minute;
        String sSec = s > 9 ? s + "" : "0" + s;
        String allStr = sHour + " : " + sMinute + " : " + sSec;
        return allStr;
    }

    /**
     * Holds only a weak reference to the activity; the class is used as the posting queue for the
     * countdown runnable.
     */
    class MyHandler extends Handler {
        WeakReference<ClassifyRobDetailActivity> mActivityReference;

        MyHandler(ClassifyRobDetailActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

    }

    private Runnable runnable = new Runnable() { //倒计时

        @Override
        public void run() {
            // While detalTime is zero or above, the runnable reposts itself before updating, so it
            // ticks once per second. From 2500 it shows 00:00:02, then 00:00:01, then 00:00:00,
            // and at -500 it stops reposting and the bottom view turns into the buy label.
            if (detalTime >= 0) {
                mHandler.postDelayed(this, timeInvl);//1s时间间隔，循环执行该线程
                // Integer division drops leftover milliseconds, so 1999 ms shows as one second.
                long second = (detalTime / 1000);
                String allTime = getTime(second);
                mBottomDownTime.setText("倒计时:" + allTime);
                topDownTime.setText("倒计时:" + allTime);
                // Subtracting after the display means the first tick shows the full starting time.
                detalTime = detalTime - timeInvl;
            } else {
                topDownTime.setText("倒计时：00:00:00");
                mBottomDownTime.setText("立即抢购");
            }
        }
    };

    /**
     * Non-static because Glide is bound to the outer activity's lifecycle.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // A placeholder is set first so a recycled page does not show the previous image while
            // Glide loads; a failed load falls back to the default goods picture.
            imageView.setImageResource(R.mipmap.default_169);
            Glide.with(ClassifyRobDetailActivity.this).load(data).error(R.mipmap.classify_goods_default).into(imageView);
        }
    }

    /**
     * Used only for the empty-banner case; data is a drawable resource id.
     */
    public static class LocalImageHolderView implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            imageView.setImageResource(data);
        }
    }

}
