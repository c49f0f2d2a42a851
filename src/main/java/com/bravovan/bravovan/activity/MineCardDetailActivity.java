/*
 * Shows one voucher in detail. The voucher passed in the "bean" extra supplies only its id, which
 * getDetail posts; the response then fills every view and is kept in bean. Tapping the top layout
 * does nothing until bean is set. After that it opens the hotel screen when class_code is "lyjd",
 * or the catering goods screen otherwise, passing the goods id and class code in both cases.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineCardBean;
import com.bravovan.bravovan.bean.MineCardDetailBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineCardDetailActivity extends MineBaseActivity implements View.OnClickListener {
    private Context context;
    private MineCardBean.DataBean.ListBean card;
    private TextView moneyTv,numTv,payTimeTv,phoneTv,noTv,codeTv,useTimeTv,stateTv,nameTv,topMoneyTv;
    private ImageView cardIv;
    private LinearLayout topLay;
    /**
     * Stays null until the detail request succeeds. The top-layout click checks it before using
     * it.
     */
    private MineCardDetailBean.DataBean bean;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_card_detail_layout);
        context = this;
        // The list item is read from the "bean" extra. getDetail uses its id, so this must run
        // before getDetail.
        card = (MineCardBean.DataBean.ListBean) getIntent().getSerializableExtra("bean");
        initView();
        getDetail();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("亿淘劵");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        numTv = (TextView) findViewById(R.id.numTv);
        payTimeTv = (TextView) findViewById(R.id.payTimeTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        noTv = (TextView) findViewById(R.id.noTv);
        codeTv = (TextView) findViewById(R.id.codeTv);
        useTimeTv = (TextView) findViewById(R.id.useTimeTv);
        stateTv = (TextView) findViewById(R.id.stateTv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        cardIv = (ImageView) findViewById(R.id.cardIv);
        topMoneyTv = (TextView) findViewById(R.id.topMoneyTv);
        topLay = (LinearLayout) findViewById(R.id.topLay);
        topLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay://返回
                finish();
                break;
            case R.id.topLay://查看卡
                if(bean == null){
                    break;
                }
                if(bean.getClass_code().equals("lyjd")){//旅游
                    Intent i = new Intent(this,HotelInfoActivity.class);
                    i.putExtra("id",bean.getGoodsId());
                    i.putExtra("classify",bean.getClass_code());
                    startActivity(i);
                } else{//美食
                    Intent i = new Intent(this, CateringGoodsInfoActivity.class);
                    i.putExtra("id",bean.getGoodsId());
                    i.putExtra("classify",bean.getClass_code());
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * 获取详情
     */
    private void getDetail(){
        // Offline, only the no-network screen is shown. The views keep their layout defaults and
        // bean stays null.
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
        }else{
            JSONObject ob = new JSONObject();
            try {
                ob.put("voucherId",card.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/lifeApi/getVoucherInfo.shtml",user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineCardDetailBean baseBean = gson.fromJson(result, MineCardDetailBean.class);
                    if(baseBean.getRet() == 1){
                        bean = baseBean.getData();
                        // The paid amount appears twice: here and in the top card at the end of
                        // this block.
                        moneyTv.setText("￥"+bean.getRealAmount());
                        // Each voucher is shown with a fixed quantity of 1.
                        numTv.setText("1");
                        payTimeTv.setText(MineUtils.timeFormatWithHM(bean.getCreateDate()));
                        phoneTv.setText(bean.getPhone());
                        noTv.setText(bean.getOrderSn());
                        codeTv.setText(bean.getCode());
                        // An empty end time means the voucher never expires. Otherwise the end
                        // time is parsed as epoch milliseconds, and a non-numeric value would
                        // throw NumberFormatException.
                        if(bean.getEndTime().equals("")){
                            useTimeTv.setText("长期有效");
                        } else{
                            useTimeTv.setText("有效期至"+MineUtils.timeFormat(Long.valueOf(bean.getEndTime())));
                        }

                        // Status 1 shows "未使用" and status 2 shows "已使用". Any other value keeps the
                        // layout's default text.
                        if(bean.getStatus() == 1){
                            stateTv.setText("未使用");
                        }else if(bean.getStatus() == 2){
                            stateTv.setText("已使用");

                        }
                        // Expiry overrides the status text and greys it. For example, an end time
                        // earlier than now shows "已过期" even when the status is 1 or 2.
                        if(!bean.getEndTime().equals("")){
                            if(System.currentTimeMillis() > Long.valueOf(bean.getEndTime())){
                                stateTv.setText("已过期");
                                stateTv.setTextColor(Color.parseColor("#a5a5a5"));
                            }
                        }
                        nameTv.setText(bean.getGoodsName());
                        MineUtils.setImage(context,bean.getGoodsImg(),cardIv);
                        topMoneyTv.setText("￥ "+bean.getRealAmount());
                    } else{
                        // Server refusal: the message is shown, and bean stays as it was.
                        showToast(context,baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged. bean stays null, so the top layout stays inert.
                    Log.i("error",ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }
}
