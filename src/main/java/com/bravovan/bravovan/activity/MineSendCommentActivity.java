/*
 * Comment a goods order: one rating, a text and up to five photos for the goods of the order passed
 * in the intent, posted to addOrderEvals; finishes on success.
 * The extra "bean" is either an order row (MineOrderListBean.DataBean.ListBean: id + goodsList) or
 * one goods row of "my comments" (MineCommBean.DataBean.ListBean: order_id + goods_id). Photos are uploaded like MineServieCommentActivity does: getSign
 * {fileName} then PutObjectSample on a worker thread, which reports back through uploadSuc.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineCommBean;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.adapter.EvaluatePicAdapter;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.MineSignBean;
import com.bravovan.bravovan.utils.BizService;
import com.bravovan.bravovan.utils.GlideLoader;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.PutObjectSample;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyGridView;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Implements UploadSucListener so each photo upload can report its local path and resulting URL
 * back here; uploads run on separate threads, so their reports may arrive in any order.
 */
public class MineSendCommentActivity extends MineBaseActivity implements View.OnClickListener, PutObjectSample.UploadSucListener {
    /** Request code of the image picker. */
    public static final int REQUEST_CODE = 1000;

    private LayoutInflater mInflater;
    private LinearLayout goodLay;
    private RatingBar ratingBar;
    private EditText commEt;
    private MyGridView picGv;
    private TextView addPicTv;
    private Button sendBtn;

    /**
     * Filled from whichever bean class arrived, and always sent as orderId with the comment.
     */
    private String orderId = "";
    /** Set only when one goods of the order is commented (row of "my comments"). */
    private String goodsId = "";

    /** Chosen local paths, in order. */
    private ArrayList<String> path = new ArrayList<>();
    /** Local path -> uploaded URL. */
    private Map<String, String> upMap = new HashMap<>();
    /**
     * One shared service, initialised in onCreate with the application context and handed to every
     * upload.
     */
    private BizService bizService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_send_comment_layout);
        mInflater = LayoutInflater.from(context);
        bizService = BizService.instance();
        bizService.init(getApplicationContext());
        // initView runs before the bean check, so goodLay and the other views exist before
        // initGoodView adds goods rows.
        initView();
        Serializable bean = getIntent().getSerializableExtra("bean");
        if (bean == null) {
            ToastUtils.showToast("没有可评价的订单");
            // With no bean, the screen closes right away, and the return keeps initGoodView from
            // running.
            finish();
            return;
        }
        initGoodView(bean);
    }

    @Override
    public void initView() {
        loadingDialog = createLoadingDialog(context, "请稍等...");
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("发表评价");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        goodLay = (LinearLayout) findViewById(R.id.goodLay);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        commEt = (EditText) findViewById(R.id.commEt);
        picGv = (MyGridView) findViewById(R.id.picGv);
        addPicTv = (TextView) findViewById(R.id.addPicTv);
        addPicTv.setOnClickListener(this);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
    }

    /** An order row comments all its goods; a "my comments" row comments its one goods. */
    private void initGoodView(Serializable bean) {
        // Callers must pass one of the two classes; anything that is not an order row is cast to a
        // "my comments" row.
        if (bean instanceof MineOrderListBean.DataBean.ListBean) {
            MineOrderListBean.DataBean.ListBean order = (MineOrderListBean.DataBean.ListBean) bean;
            orderId = String.valueOf(order.getId());
            // An order gets one row per goods item and goodsId stays empty, so sendComm posts the
            // comment without a goodsId.
            for (MineOrderListBean.DataBean.ListBean.GoodsListBean g : order.getGoodsList()) {
                addGoodView(g.getSku_name(), g.getNum(), g.getGoods_image());
            }
        } else {
            MineCommBean.DataBean.ListBean goods = (MineCommBean.DataBean.ListBean) bean;
            orderId = String.valueOf(goods.getOrder_id());
            // A non-empty goodsId makes sendComm add it to the request, so the comment is tied to
            // this one goods item.
            goodsId = String.valueOf(goods.getGoods_id());
            addGoodView(goods.getSku_name(), goods.getNum(), goods.getGoods_image());
        }
    }

    private void addGoodView(String name, String num, String image) {
        // Inflated against goodLay but not attached, so the item's layout params take effect; then
        // it is added explicitly, with the quantity shown after an x, for example x2.
        View view = mInflater.inflate(R.layout.mine_send_comment_goods_item, goodLay, false);
        ((TextView) view.findViewById(R.id.nameTv)).setText(name);
        ((TextView) view.findViewById(R.id.numTv)).setText("x" + num);
        MineUtils.setImage(context, image, (ImageView) view.findViewById(R.id.picIv));
        goodLay.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.addPicTv:
                openAlbum();
                break;
            case R.id.sendBtn:
                sendComm();
                break;
        }
    }

    private void openAlbum() {
        // Up to five photos may be picked; the current path list is handed to the picker, and its
        // result replaces path entirely in onActivityResult.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.title_bg))
                .titleBgColor(getResources().getColor(R.color.title_bg))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelectMaxSize(5)
                .pathList(path)
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(MineSendCommentActivity.this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for this request code is used; a cancel or any other request
        // leaves the current selection unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra(ImageSelector.EXTRA_RESULT);
            if (pathList == null) {
                return;
            }
            // The new list replaces the old one; upMap keeps entries for photos that were
            // deselected, but sendComm only reads paths that are still in path.
            path.clear();
            path.addAll(pathList);
            showPics();
            for (String p : path) {
                // Only paths without an uploaded URL get a new sign request; for example, keeping
                // two of three earlier photos and adding one new photo starts one upload.
                if (!upMap.containsKey(p)) {
                    getSign(p);
                }
            }
        }
    }

    private void showPics() {
        String[] urls = new String[path.size()];
        for (int i = 0; i < path.size(); i++) {
            urls[i] = "file://" + path.get(i);
        }
        picGv.setAdapter(new EvaluatePicAdapter(context, urls));
    }

    private void getSign(final String picPath) {
        // One dialog covers a whole batch: the first getSign shows it, and it closes when
        // uploadSuc has a URL for every chosen path or when any step fails.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Only the file name from FileUtils.getFileName is kept, under /comment/; this cosPath is
        // both signed by the server and used as the upload target.
        final String cosPath = "/comment/" + com.tencent.cos.utils.FileUtils.getFileName(picPath);
        JSONObject ob = new JSONObject();
        try {
            ob.put("fileName", cosPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getParams(ob.toString(), context, "https://www.shop.example/file/getSign.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // ret 1 carries the signature in data, which goes straight to upload; any other
                // ret ends the wait and shows the server's message.
                MineSignBean baseBean = new Gson().fromJson(result, MineSignBean.class);
                if (baseBean.getRet() == 1) {
                    upload(picPath, cosPath, baseBean.getData());
                } else {
                    dialogDismiss();
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialogDismiss();
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void upload(final String picPath, final String cosPath, final String sign) {
        // Each photo is uploaded on its own new thread, keeping the network work off the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each upload has its own PutObjectSample, built with that photo's signature, with
                // this activity as the listener.
                PutObjectSample put = new PutObjectSample(sign);
                put.setSucListener(MineSendCommentActivity.this);
                put.putObjectForSamllFile(bizService, cosPath, picPath);
            }
        }).start();
    }

    @Override
    public void uploadSuc(String path, String srcPath) {
        // Keyed by the first argument, which sendComm looks up by local path; the value is the URL
        // that sendComm joins into img.
        upMap.put(path, srcPath);
        // The dialog closes only when every currently chosen path has a result; for example, three
        // chosen with two reported keeps it open, and an empty selection closes it at once.
        if (upMap.keySet().containsAll(this.path)) {
            dialogDismiss();
        }
    }

    /** Sends the comment with the uploaded photos; img is their URLs joined by ";". */
    private void sendComm() {
        // Photos whose upload has not reported yet are skipped, so the comment may carry fewer
        // images than were chosen; for example, URLs u1 and u2 give "u1;u2".
        StringBuilder img = new StringBuilder();
        for (String p : path) {
            if (!upMap.containsKey(p)) {
                continue;
            }
            if (img.length() > 0) {
                img.append(";");
            }
            img.append(upMap.get(p));
        }
        String comment = commEt.getText().toString().trim();
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
            ob.put("orderId", orderId);
            if (!TextUtils.isEmpty(goodsId)) {
                ob.put("goodsId", goodsId);
            }
            // The rating is truncated to a whole number; for example, 3.5 stars sends "3".
            ob.put("scores", String.valueOf((int) ratingBar.getRating()));
            ob.put("comment", comment);
            ob.put("img", img.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog shown here is closed in onFinished, whatever the outcome.
        dialogShow();
        x.http().post(Tool.getParams(ob.toString(), context, Constants.mine_order_send_comment, user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The server's message is shown either way; only ret 1 closes the screen, so after
                // a failed send the text and photos stay for another try.
                MineReturnBean baseBean = new Gson().fromJson(result, MineReturnBean.class);
                showToast(context, baseBean.getMsg());
                if (baseBean.getRet() == 1) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }
}
