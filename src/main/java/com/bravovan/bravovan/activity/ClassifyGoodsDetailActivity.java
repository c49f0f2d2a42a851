/*
 * Shows one product's detail screen: the product id comes from the launching intent, the detail is
 * fetched again on every resume, and the JSON reply is parsed into mGoodsDetail, which fills the
 * banner, prices, freight, HTML description and the first review. Click handlers start follow-up
 * requests to favourite or unfavourite the good, add it to the cart, fetch share content or dial
 * the store's phone, and their replies update the shared fields mGoodsDetail, tel, delivery and
 * count. Most requests go through xutils with the token tk. The share request uses OkHttp and
 * passes control to handler so the popup is shown from the main thread. A broadcast receiver, live
 * from onCreate to onDestroy, can close the screen, and a guide popup can appear once when the
 * screen is opened with type 1.
 */
package com.bravovan.bravovan.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.SCSJApplication;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.bean.GoodsDetailBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.GuideWindow;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

//商品详情界面

public class ClassifyGoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the parsed reply of the detail request; parseGoodsDetail replaces its evaluate and
     * goodsDetail parts, and the click handlers read goodsDetail.id, storeId, isFollow, goodsType
     * and goodsStorage from it.
     */
    private GoodsDetailBean mGoodsDetail;
    private TextView mTvIndicatorNum, mTvDetailName, mPriceTv, mPriceTv2, mTvDetailBrand, cart_num_tv;
    private ImageView mBackIV, mShareIV, mCollectIV, mIvUserPhoto;
    private TextView mTvProductPlace, mTvFreight, mTvDealNum, mTvCommentNum, mTvUserName;
    private TextView mTvAllComments, mTvCommentContent, mTvGoodsNetNum, mTvCommentTime;
    private ConvenientBanner mBanner;
    private LinearLayout linerComment;
    private WebView mWvDetail;
    private RatingBar mTvRbNum;
    private int goodsId;
    private RecyclerView mCommentRecycler;
    /**
     * Store phone number taken from the optional "store" object of the detail reply; it stays
     * empty, or keeps the previous load's value, when a reply has no store.
     */
    private String tel = "";
    private DecimalFormat formatter = new DecimalFormat("0.00");
    /**
     * Store delivery charge from the same "store" object, added on top of expFee when the freight
     * line is built.
     */
    private double delivery = 0d;
    /**
     * Logged-in user, read again in onResume and when share is tapped; null means logged out,
     * which sends favourite and add-to-cart taps to the login screen.
     */
    private UserBean user;
    /**
     * Token sent with every xutils request; "0" is used when no user is logged in.
     */
    private String tk;
    /**
     * Launch extra "type"; only the value 1 lets onWindowFocusChanged show the share guide.
     */
    private int type = 0;
    private GuideWindow guideWindow;
    private View mainView;
    private MyReiceiver mMyReiceiver;
    /**
     * Cart item count from the last cartCnt reply; it keeps its old value when a reply lacks
     * "cnt".
     */
    private int count = 0;
    /**
     * Text appended after the detail reply in the log line only, to set it apart in log output.
     */
    private String logFlag = "\n    \u250f\u2513\u3000\u250f\u2513\n  \u250f\u251b\u253b\u2501\u251b\u253b\u2513\n  \u2517\u2501\u2513  \u4ee3  \u2503\n      \u2503\u3000\u7801\u3000\u2517\u2501\u2513\n      \u2503\u3000\u65e0\u3000\u3000\u3000\u2523\u2513\n      \u2503\u3000BUG\u3000\u3000 \u250f\u251b\n      \u2517\u2513\u2513\u250f\u2533\u2513 \u251b\n        \u2517\u253b\u251b\u3000\u2517\u253b\u251b\n";
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // What 1 is sent by post() after share content has been stored in
                // sharePopupWindow, so the popup opens at the bottom of the root layout.
                case 1:
                    sharePopupWindow.showAtLocation((View) findViewById(R.id.activity_classify_goods_detail), Gravity.BOTTOM, 0, 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_goods_detail);
        // initV must run before the "type" extra is read and before anything else touches the
        // views, because it also reads goodsId and creates mGoodsDetail and sharePopupWindow.
        initV();
        type = getIntent().getIntExtra("type", 0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // lifetime of the screen, even while it is paused.
        registerReceiver(mMyReiceiver, intentFilter);
        // The guide's click listener is the onClick field below, which only dismisses the guide.
        guideWindow = new GuideWindow(this, R.mipmap.good_share_guide, onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = SqlUtil.getUser();
        // Logged-out requests still send a token, the string "0", so the detail can load without a
        // login.
        tk = user != null ? user.getTk() : "0";
        // The detail is reloaded on every resume, so favourite state and stock reflect changes
        // made on other screens; each reload also restarts banner turning through showBanner.
        getGoodsDetail();
        // getCartCount reads user.getTk() directly, so it is only called when a user exists.
        if (user != null) {
            getCartCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startTurning in showBanner, which runs again after the next resume's detail
        // load.
        mBanner.stopTurning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMyReiceiver);
    }

    private SharePopupWindow sharePopupWindow;

    private void initV() {
        mainView =findViewById(R.id.activity_classify_goods_detail);
        // -1 is the fallback when the launcher gave no id; that value is still sent as goodsId in
        // the requests.
        goodsId = getIntent().getIntExtra("goodsId", -1);
        // Starts empty so later code can assign its parts; until the first reply arrives its
        // goodsDetail field has not been set by this class.
        mGoodsDetail = new GoodsDetailBean();
        // Built with the application context rather than this activity.
        sharePopupWindow = new SharePopupWindow(SCSJApplication.getInstance());
        mBanner = (ConvenientBanner) findViewById(R.id.convenient_banner);
        mBackIV = (ImageView) findViewById(R.id.iv_detail_back);
        mBackIV.setOnClickListener(this);
        mShareIV = (ImageView) findViewById(R.id.iv_share_detail);
        mShareIV.setOnClickListener(this);
        mCollectIV = (ImageView) findViewById(R.id.iv_goods_sc);
        mCollectIV.setOnClickListener(this);
        mTvIndicatorNum = (TextView) findViewById(R.id.tv_indicator_num);
        mTvDetailName = (TextView) findViewById(R.id.tv_detail_name);
        mPriceTv = (TextView) findViewById(R.id.tv_goods_price);
        cart_num_tv = (TextView) findViewById(R.id.cart_num_tv);
        mPriceTv2 = (TextView) findViewById(R.id.tv_goods_price_2);
        mTvDetailBrand = (TextView) findViewById(R.id.tv_detail_brand);
        mTvProductPlace = (TextView) findViewById(R.id.tv_product_place);
        mTvFreight = (TextView) findViewById(R.id.tv_freight);
        mTvDealNum = (TextView) findViewById(R.id.tv_deal_num);
        mTvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        mTvAllComments = (TextView) findViewById(R.id.tv_all_comments);
        mTvAllComments.setOnClickListener(this);
        linerComment = (LinearLayout) findViewById(R.id.liner_goods_comment);
        mIvUserPhoto = (ImageView) findViewById(R.id.iv_user_photo);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvRbNum = (RatingBar) findViewById(R.id.tv_rb_num);
        mTvCommentContent = (TextView) findViewById(R.id.tv_comment_content);
        mCommentRecycler = (RecyclerView) findViewById(R.id.rv_comment_photos);
        mTvCommentTime = (TextView) findViewById(R.id.tv_comment_time);
        mTvGoodsNetNum = (TextView) findViewById(R.id.tv_goods_net_num);
        mWvDetail = (WebView) findViewById(R.id.wv_detail);
        mWvDetail.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWvDetail.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Zoom is disabled and wide-viewport with overview mode is on, so the HTML description is
        // scaled to fit the screen width instead of scrolling sideways.
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置 WebView 布局算法：让 WebView 能够fit(适合)屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        RelativeLayout mRelConnect = (RelativeLayout) findViewById(R.id.rel_connect_kf);
        mRelConnect.setOnClickListener(this);
        RelativeLayout mRelShop = (RelativeLayout) findViewById(R.id.rel_goto_shop);
        mRelShop.setOnClickListener(this);
        RelativeLayout mRelCart = (RelativeLayout) findViewById(R.id.rel_cart_shop);
        mRelCart.setOnClickListener(this);
        TextView mTvAddCart = (TextView) findViewById(R.id.tv_add_to_cart);
        mTvAddCart.setOnClickListener(this);

        // Giving the banner focus at the top of the layout keeps the screen from opening scrolled
        // down to the focusable WebView.
        mBanner.setFocusable(true);
        mBanner.setFocusableInTouchMode(true);
        mBanner.requestFocus();
    }

    private OkHttpClient client = new OkHttpClient();


    /**
     * Asks the server to encrypt the share parameters, then hands the result, the product name and
     * the first image to the share popup.
     */
    public void post() {

        String uid;
        // A real user id is sent only for a logged-in user and a "hots" good; every other case
        // sends uid "0". This reads goodsDetail.goodsType, so it depends on a detail reply having
        // been parsed.
        if (user != null && mGoodsDetail.goodsDetail.goodsType.equals("hots")) {
            uid = user.getId() + "";
        } else {
            uid = "0";
        }
        RequestBody formBody = new FormBody.Builder()
                .add("type", "encrypt")
                .add("rid", "0")
                .add("uid", uid)
                .add("goodsId", "" + goodsId)
                .build();
        // Unlike the other requests, this one goes through OkHttp with a form body rather than
        // through xutils with Tool.getParams.
        Request request = new Request.Builder()
                .url("https://t.shop.example/admin/API/crypt.php")
                .post(formBody)
                .build();

        //进行异步请求
        Call call2 = client.newCall(request);
        call2.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // Runs on an OkHttp worker thread; the body can be read only once, so it is kept
                // in result for logging and parsing.
                String result = response.body().string();

                Log.e("okHttp", "post=" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // ret 1 means success; getData() then holds the encrypted share payload passed
                    // to the popup before the main-thread message is sent.
                    if (bean.getRet() == 1) {
                        sharePopupWindow.setShareContent(bean.getData(), mTvDetailName.getText().toString(), img);
                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                }


            }


        });


    }

    /**
     * 获取分享内容
     */
    private void getShareContent1() {
        // Only forwards to post(), which does the whole share request.
        post();
    }

    /**
     * URL of the first product image, used as the share picture; it stays null or keeps the
     * previous load's value when the reply has no images.
     */
    private String img;

    /**
     * Fills every view from mGoodsDetail; called at the end of parseGoodsDetail, so it always sees
     * a freshly parsed goodsDetail and evaluate.
     */
    private void initViewData() {
        if (mGoodsDetail != null) {
            ClassifyGoodsBean goodsDetail = mGoodsDetail.goodsDetail;
            List<ClassifyGoodsBean.Img> listBean = goodsDetail.goodsImg;
            if (listBean != null && listBean.size() != 0)
                img = listBean.get(0).img;

            List<String> listImg = new ArrayList<>();
            if (listBean != null) {
                for (ClassifyGoodsBean.Img t : listBean) {
                    listImg.add(t.img);
                }
            }
            // An empty listImg is allowed: showBanner then shows a default local image and "0/0".
            showBanner(mBanner, listImg, true);
            // isFollow 0 shows the "not collected" icon; any other value shows the collected one.
            mCollectIV.setBackgroundResource(goodsDetail.isFollow == 0 ? R.mipmap.classify_shou_cang : R.mipmap.classify_goods_collected);
            mTvDetailName.setText(goodsDetail.goodsName);
            String promotionPrice = goodsDetail.goodsPromotionPrice;
            // Empty prices become 0 before parsing; a non-numeric string would throw
            // NumberFormatException here.
            double yj = Double.parseDouble(TextUtils.isEmpty(goodsDetail.goodsPrice) ? "0" : goodsDetail.goodsPrice);
            promotionPrice = TextUtils.isEmpty(promotionPrice) ? "0" : promotionPrice;
            double zk = Double.parseDouble(promotionPrice);
            // A positive promotion price shows the lower of the two prices first and the list
            // price struck through only when the promotion is lower. Example: goodsPrice "100",
            // promotion "80" gives "￥80.00" and "￥100.00"; promotion "120" gives "￥100.00" and an
            // empty second line.
            if (zk > 0) {
                mPriceTv.setText("￥" + formatter.format(zk < yj ? zk : yj));
                mPriceTv2.setText(zk < yj ? "￥" + formatter.format(yj) : "");
            } else {
                mPriceTv.setText("￥" + formatter.format(yj));
                mPriceTv2.setText("");
            }
            // The strike-through is set even when mPriceTv2 is empty, so it takes effect as soon
            // as text appears.
            setTextMiddleFlag(mPriceTv2);
            mTvProductPlace.setText(goodsDetail.goodsPlace);
            mTvDetailBrand.setText(goodsDetail.brandName);
            mTvDealNum.setText("已成交" + goodsDetail.goodsSalenum + "件");
            // Freight is the good's expFee plus the store delivery charge. Example: expFee "5" and
            // delivery 3.0 give "运  费：￥8.00"; an empty expFee with delivery 0 gives "￥0.00".
            double yf = Double.parseDouble(TextUtils.isEmpty(goodsDetail.expFee) ? "0.00" : goodsDetail.expFee) + delivery;
            mTvFreight.setText("运  费：￥" + formatter.format(yf));
            // goodsDesc is loaded as HTML with a null base URL, so relative links in it have no
            // base to resolve against.
            mWvDetail.loadDataWithBaseURL(null, mGoodsDetail.goodsDetail.goodsDesc, "text/html", "utf-8", null);
            EvaluatebBean.Comment evaluate = mGoodsDetail.evaluate;
            // This local count is separate from the cart-count field of the same name; it holds
            // the number of reviews, with an empty value read as 0.
            int count = Integer.parseInt(TextUtils.isEmpty(evaluate.evaluateCount) ? "0" : evaluate.evaluateCount);
            // With any reviews the first one is shown in full; otherwise the review block and the
            // "all comments" link are hidden.
            if (count > 0) {
                linerComment.setVisibility(View.VISIBLE);
                mTvAllComments.setVisibility(View.VISIBLE);
                mTvCommentNum.setText("评价 (" + count + ")");
                mTvUserName.setText(evaluate.userName);
                //防止评论内容中包含回车造成内容被分割加换行
                mTvCommentContent.setText(TextUtils.isEmpty(evaluate.geval_content) ? "" : evaluate.geval_content.replaceAll("\r|\n", ""));
                Date d = new Date(evaluate.gevalAddtime);
                // Locale.US keeps the digits of yyyy-MM-dd the same whatever the device locale is.
                SimpleDateFormat dsf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String format = dsf.format(d);
                mTvCommentTime.setText(format);
                StringBuilder sb = new StringBuilder();
                // prop and pvalue are parallel comma lists paired by index; an index is skipped
                // when either side is missing or empty. Example: prop "color,size" and pvalue
                // "red,L" give "color:red,size:L".
                if (!TextUtils.isEmpty(evaluate.prop) && !TextUtils.isEmpty(evaluate.pvalue)) {
                    String[] propSplit = evaluate.prop.split(",");
                    String[] pvalueSplit = evaluate.pvalue.split(",");
                    for (int i = 0; i < propSplit.length; i++) {
                        if (i < pvalueSplit.length && !TextUtils.isEmpty(propSplit[i]) && !TextUtils.isEmpty(pvalueSplit[i]))
                            sb.append(propSplit[i] + ":" + pvalueSplit[i]).append(i == propSplit.length - 1 ? "" : ",");
                    }
                }
                mTvGoodsNetNum.setText(sb);
                // gevalScores is parsed as a whole number of stars; an empty score shows 0 stars.
                mTvRbNum.setRating(Integer.parseInt(TextUtils.isEmpty(evaluate.gevalScores) ? "0" : evaluate.gevalScores));
                if (!TextUtils.isEmpty(evaluate.userAvatar)) {
                    // The avatar is cropped to a circle by GlideCircleTransform, with the default
                    // user icon shown while loading and on failure.
                    Glide.with(this).load(evaluate.userAvatar).error(R.mipmap.mine_user_ic).placeholder(R.mipmap.mine_user_ic).transform(new GlideCircleTransform(this)).into(mIvUserPhoto);
                }
                List<String> ps = new ArrayList<>();
                // Review image URLs are separated by semicolons; empty pieces, such as one after a
                // trailing semicolon, are dropped before reaching the adapter.
                String[] evaluateImages = evaluate.gevalImage.split(";");
                for (String t : evaluateImages) {
                    if (!TextUtils.isEmpty(t))
                        ps.add(t);
                }

                PhotoAdapter adapter = new PhotoAdapter(this, ps);
                mCommentRecycler.setVisibility(evaluateImages.length == 0 ? View.GONE : View.VISIBLE);
                // A new horizontal layout manager and adapter are set on every load, replacing
                // those from the previous resume.
                LinearLayoutManager layout = new LinearLayoutManager(this);
                layout.setOrientation(LinearLayoutManager.HORIZONTAL);
                mCommentRecycler.setLayoutManager(layout);
                mCommentRecycler.setAdapter(adapter);
            } else {
                mTvCommentNum.setText("暂无更多评论");
                mTvAllComments.setVisibility(View.GONE);
                linerComment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the "data" object of the detail reply into mGoodsDetail and then refreshes the views.
     * Keys read with getString or getInt must exist, or a JSONException ends parsing before
     * initViewData runs; getGoodsDetail catches it.
     */
    public void parseGoodsDetail(JSONObject jsonObject) throws JSONException {
        String evaluateStr = jsonObject.getString("evaluate");
        EvaluatebBean.Comment comment = new EvaluatebBean.Comment();
        // An empty "evaluate" string leaves a blank Comment, whose evaluateCount is then read as 0
        // in initViewData.
        if (!TextUtils.isEmpty(evaluateStr)) {
            comment = new Gson().fromJson(evaluateStr, EvaluatebBean.Comment.class);
        }
        mGoodsDetail.evaluate = comment;
        String goodsDetailStr = jsonObject.getString("goodsDetail");
        ClassifyGoodsBean goodsBean = new ClassifyGoodsBean();
        if (!TextUtils.isEmpty(goodsDetailStr)) {
            JSONObject goodsDetail = new JSONObject(goodsDetailStr);
            // goodsImg is itself a JSON array string, so Gson with a TypeToken builds the list of
            // Img objects.
            goodsBean.goodsImg = new Gson().fromJson(goodsDetail.getString("goodsImg"), new TypeToken<List<ClassifyGoodsBean.Img>>() {
            }.getType());
            goodsBean.id = goodsDetail.getInt("id");
            goodsBean.storeId = goodsDetail.getInt("storeId");
            goodsBean.isFollow = goodsDetail.getInt("isFollow");
            goodsBean.goodsName = goodsDetail.getString("goodsName");
            goodsBean.brandName = goodsDetail.getString("brandName");
            goodsBean.goodsPlace = goodsDetail.getString("goodsPlace");
            goodsBean.goodsPrice = goodsDetail.getString("goodsPrice");
            goodsBean.goodsPromotionPrice = goodsDetail.getString("goodsPromotionPrice");
            goodsBean.expFee = goodsDetail.getString("expFee");
            goodsBean.goodsType = goodsDetail.getString("goodsType");
            goodsBean.goodsSalenum = goodsDetail.getString("goodsSalenum");
            goodsBean.goodsDesc = goodsDetail.getString("goodsDesc");
            goodsBean.goodsStorage = goodsDetail.getInt("goodsStorage");
            // appointPrice is the only optional field: optString gives an empty string when it is
            // absent.
            goodsBean.appointPrice = goodsDetail.optString("appointPrice");
        }
        // Assigned even when goodsDetail was empty, so later reads of mGoodsDetail.goodsDetail
        // find a bean with default field values.
        mGoodsDetail.goodsDetail = goodsBean;
        // The store block is optional; when it is absent tel and delivery keep their earlier
        // values.
        if (jsonObject.has("store") && !TextUtils.isEmpty(jsonObject.getString("store"))) {
            JSONObject jsonStore = new JSONObject(jsonObject.getString("store"));
            tel = jsonStore.getString("tel");
            delivery = jsonStore.getDouble("delivery");
        }
        // Views are filled only after both evaluate and goodsDetail are in place, since
        // initViewData reads both.
        initViewData();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // One intent is shared by the navigation cases and carries this screen's goodsId by
        // default; each case adds its own target and extras.
        Intent i = new Intent();
        i.putExtra("goodsId", goodsId);
        switch (v.getId()) {
            case R.id.tv_all_comments:
                // Overwrites the default extra with the id from the parsed reply rather than the
                // one from the launching intent.
                i.putExtra("goodsId", mGoodsDetail.goodsDetail.id);
                i.setClass(this, ClassifyGoodsCommentActivity.class);
                enterActivity(i);
                break;
            case R.id.iv_detail_back:
                finish();
                break;

            case R.id.iv_share_detail:
                // The user is read again here because login state may have changed since onResume.
                user = SqlUtil.getUser();

                // Sharing a "hots" good needs a login; this screen closes after opening the login
                // screen and is started again from elsewhere afterwards.
                if (user == null && mGoodsDetail.goodsDetail.goodsType.equals("hots")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    enterActivity(intent);
                    finish();
                } else {
                    getShareContent1();
                }
                break;
            // Uses the user field from the last onResume or share tap; the request direction is
            // chosen by the current isFollow value.
            case R.id.iv_goods_sc:
                //收藏商品
                if (user == null) {
                    enterActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                // An id of 0 or less means no usable detail reply has been parsed yet, so no
                // favourite request is sent.
                if (mGoodsDetail.goodsDetail.id <= 0) {
                    ToastUtils.showToast(this, "获取商品信息失败");
                    break;
                }
                int isFollow = mGoodsDetail.goodsDetail.isFollow;
                if (isFollow == 0) {
                    // The favourite is identified by the intent's goodsId, sent as favId with type
                    // "1".
                    collectShopGoods(tk, goodsId + "", "1");
                } else {
                    cancelShopCollect(tk, "", goodsId + "", "1");
                }
                break;
            case R.id.rel_connect_kf:
                //客服电话
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A missing SIM card stops the dial before the phone number is checked.
                int simState = tm.getSimState();
                if (TelephonyManager.SIM_STATE_ABSENT == simState) {
                    ToastUtils.showToast("请插入SIM卡");
                    break;
                }
                if (TextUtils.isEmpty(tel)) {
                    ToastUtils.showToast("客服电话为空");
                    break;
                }
                // ACTION_DIAL only opens the dialler with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(intent);
                break;
            case R.id.rel_goto_shop:
                //进入店铺
                i.putExtra("id", mGoodsDetail.goodsDetail.storeId);
                i.setClass(this, ShopInfoActivity.class);
                enterActivity(i);
                break;
            case R.id.rel_cart_shop:
                //购物车
                i.setType("cart");
                i.putExtra("flag",3);
                i.setClass(this, MainActivity.class);
                enterActivity(i);
                break;
            case R.id.tv_add_to_cart:
                //添加到购物车
                if (user == null) {
                    enterActivity(new Intent(this, LoginActivity.class));
                    break;
                }
                // Stock is checked locally from the last detail load before any cart request is
                // sent.
                if (mGoodsDetail.goodsDetail.goodsStorage <= 0) {
                    ToastUtils.showToast(this, "该商品库存不足");
                    break;
                }
                // When this screen was launched with intent type "kxc", the add button opens the
                // booking screen with the whole goods bean instead of adding to the cart.
                if ("kxc".equals(getIntent().getType())) {
                    //酷炫车预订
                    i.putExtra("goodsDetail", mGoodsDetail.goodsDetail);
                    i.setClass(this, KxcOrderActivity.class);
                    enterActivity(i);
                    break;
                }
                // Always adds a quantity of 1 of this screen's goodsId.
                addGoodsToCart(goodsId, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 opens the dialler with the current tel; any other request code shows
        // the denial toast.
        if (requestCode == 100) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            startActivity(intent);
        } else {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取商品详情
     */
    private void getGoodsDetail() {
        // Without a network the no-network screen is opened and no request is made.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            loadingDialog = createLoadingDialog(this, "请稍等...");//数据加载中

            // The dialog is shown only if it is not already showing, since onResume can start a
            // new load while one is in flight.
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();

            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posts only the goodsId; Tool.getParams wraps it with this URL and the token tk.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/getGoodsDetail.shtml", tk), new org.xutils.common.Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.i("sku", "商品详情：" + result + logFlag);
                    // The loading dialog is dismissed in every callback, so it closes whichever
                    // way the request ends.
                    if (loadingDialog != null) loadingDialog.dismiss();

                    BaseBean bean = BaseBean.praseJSONObject(result);
                    // Only ret 1 is parsed; any other reply leaves the screen as it was, with no
                    // message.
                    if (bean != null && bean.getRet() == 1) {
                        String data = bean.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            parseGoodsDetail(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("JSONException", e.toString());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null) loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 收藏商品
     */
    public void collectShopGoods(String tk, String favId, String type) {

        // Marks the good as a favourite and, on success, flips isFollow to 1 and the icon to
        // collected; the server message is shown either way.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {

            JSONObject ob = new JSONObject();
            try {
                // favId is sent as a number; the broad catch also covers a non-numeric favId,
                // which leaves that key out of the body.
                ob.put("favId", Integer.parseInt(favId));
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/addFavGoods.shtml", tk), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {

                        // Only ret 1 updates local state, so a failed request keeps the old
                        // isFollow value and icon.
                        if (bean.getRet() == 1) {
                            //更新收藏状态
                            mGoodsDetail.goodsDetail.isFollow = 1;
                            mCollectIV.setBackgroundResource(R.mipmap.classify_goods_collected);
                        }

                        Toast.makeText(ClassifyGoodsDetailActivity.this.getApplicationContext(), bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Removes the favourite for one good. favIds is always sent as an empty string whatever the
     * argument; the single good goes in favId.
     */
    public void cancelShopCollect(String tk, String favIds, String favId, String type) {

        JSONObject ob = new JSONObject();
        try {
            String noDataFlag = "";
            ob.put("favIds", noDataFlag);
            ob.put("favId", favId);
            ob.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/goods/cancelFavGoods.shtml", tk), new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);

                if (bean != null) {
                    // isFollow drops to 0 only on ret 1, while the next line sets the "not
                    // collected" icon for any parsed reply.
                    if (bean.getRet() == 1) {
                        //更新收藏状态
                        mGoodsDetail.goodsDetail.isFollow = 0;
                    }
                    mCollectIV.setBackgroundResource(R.mipmap.classify_shou_cang);
                    ToastUtils.showToast(getApplicationContext(), bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Adds num of good id to the cart. On success the badge elsewhere is refreshed through
     * updateShoppingcarNum, and the count shown here is reloaded for any parsed reply.
     */
    private void addGoodsToCart(int id, int num) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", id);
                ob.put("num", num);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/cart/addToCart.shtml", tk), new org.xutils.common.Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {

                        if (bean.getRet() == 1) {
                            updateShoppingcarNum();
                        }
                        getCartCount();
                        Toast.makeText(ClassifyGoodsDetailActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }

    }

    /**
     * Banner page for a remote image: createView builds one full-size ImageView, and UpdateUI
     * loads the URL into that same view.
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
        public void UpdateUI(Context context, int position, String data) {
            loadOImg(data, imageView);
        }
    }

    /**
     * Sizes the banner as a square of the window width, then shows either the given image URLs
     * with auto-turning or, for an empty list, a single default local image.
     */
    public void showBanner(ConvenientBanner banner, final List<String> listImg, final boolean isShow) {

        int width = Tool.getwindowWidth(this);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.height = width;
        lp.width = width;
        banner.setLayoutParams(lp);

        if (listImg.size() > 0) {
            banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            // The indicator is computed when the banner asks for a holder, using
                            // mBanner's current item. Example: item 0 of 4 images gives "1/4",
                            // with "1" drawn at 12dp and "/4" at the view's own size.
                            if (isShow) {
                                int currentItem = mBanner.getCurrentItem();
                                String source = currentItem + 1 + "/" + listImg.size();

                                String[] splits = source.split("/");
                                SpannableString spannable = new SpannableString(source);
                                int size = Tool.dip2px(context, 12);
                                spannable.setSpan(new AbsoluteSizeSpan(size), 0, splits[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                mTvIndicatorNum.setText(spannable);
                            }
                            return new NetworkImageHolderView();
                        }
                    }, listImg).
                    setPointViewVisible(false)
                    .startTurning(3000)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                        }
                    });
        } else {
            // The empty case shows "0/0" while the single default image is displayed.
            if (isShow)
                mTvIndicatorNum.setText("0/0");

            List<Integer> images = new ArrayList<>();
            images.add(R.mipmap.classify_goods_default);
            mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                        @Override
                        public LocalImageHolderView createHolder() {
                            return new LocalImageHolderView();
                        }
                    },
                    images);
        }
    }

    //设置中划线
    public void setTextMiddleFlag(TextView tv) {
        // setFlags replaces every paint flag with strike-through alone instead of adding to the
        // existing ones.
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void loadOImg(String img, ImageView imageView) {
        // An empty URL shows the default picture cropped to fill; otherwise the same picture is
        // the placeholder and the error image.
        if (TextUtils.isEmpty(img)) {
            Glide.with(this).load(R.mipmap.classify_goods_default).centerCrop().into(imageView);
        } else {
            Glide.with(this).load(img)
                    .placeholder(R.mipmap.classify_goods_default)
                    .error(R.mipmap.classify_goods_default)
                    .into(imageView);
        }
    }


    /**
     * 轮播图自定义
     */
    private static class LocalImageHolderView implements Holder<Integer> {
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // The share guide appears only on a focus gain, only for type 1, and only while the stored
        // flag is 0; setting it to 1 means it is shown once per install.
        if (hasFocus&&type==1){
            if (Tool.getIntShared(context,"isHotShareFirst")==0){
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context,"isHotShareFirst",1);
            }
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            guideWindow.dismiss();
        }
    };

    /**
     * 获取购物车数量
     */
    private void getCartCount() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/cart/cartCnt.shtml", user.getTk()), new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                MyLog.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    if (bean.getRet() == 1) {
                        try {
                            JSONObject ob = new JSONObject(bean.getData());
                            if (ob.has("cnt")) {
                                count = ob.getInt("cnt");
                            }
                            // A count of 0 hides the badge instead of showing "0".
                            if (count != 0) {
                                cart_num_tv.setVisibility(View.VISIBLE);
                                cart_num_tv.setText("" + count);
                            } else {
                                cart_num_tv.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.data_error));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Listens for the action registered in onCreate and closes this screen when the extra "key"
     * equals "shoppingcar"; other broadcasts on that action are ignored.
     */
    private class MyReiceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

            if ("shoppingcar".equals(intent.getStringExtra("key"))) {
                finish();
            }

        }
    }


    //评论图片适配器
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
        private Context context;
        private List<String> data;

        public PhotoAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            // Each thumbnail is a square one fifth of the window width; a 1080-pixel-wide window
            // gives 216-pixel sides.
            int w = (int) (Tool.getwindowWidth(context) / 5.0);
            ViewGroup.LayoutParams lp = holder.contentIv.getLayoutParams();
            lp.width = w;
            lp.height = w;
            holder.contentIv.setLayoutParams(lp);
            String s = data.get(position);

            Glide.with(context).load(s).error(R.mipmap.classify_goods_default).centerCrop().error(R.mipmap.classify_goods_default).into(holder.contentIv);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class PhotoHolder extends RecyclerView.ViewHolder {
            ImageView contentIv;

            PhotoHolder(View itemView) {
                super(itemView);
                contentIv = (ImageView) itemView.findViewById(R.id.goods_comment_photo);
            }
        }
    }

    //圆形裁剪
    private class GlideCircleTransform extends BitmapTransformation {

        GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null)
                return null;
            // The square side is the shorter edge, centred on the longer one. Example: 200x100
            // gives side 100, x 50, y 0, and a circle of radius 50.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // A bitmap of the right size is reused from Glide's pool when one is available; a new
            // one is created only otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP tiling stretches edge pixels, but the circle stays inside the square, so only
            // the square's own pixels are drawn.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // The class name is the cache key, so every instance of this transformation counts as
            // the same one for Glide's cache.
            return getClass().getName();
        }

    }
}
