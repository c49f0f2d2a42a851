/*
 * Shows an order confirmation for one catering item passed in the launching intent, lets the user
 * change the quantity, and submits the order. The quantity lives only as text in mGoodsNum, and
 * both totals are recomputed from mGoodsPrice on each change. Submitting checks the phone number,
 * posts the quantity, displayed total and phone as JSON, and on a ret of 1 opens
 * ShopingcarSubmitPayActivity with the parsed GenerateOrderBean and closes. A receiver registered
 * in onCreate and unregistered in onDestroy closes this screen when a
 * "finish_service_submit_order" broadcast arrives.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

//餐饮确认订单
public class CateringConfirmOrderActivity extends BaseActivity {

    /**
     * mGoodsNum is the only record of the quantity: the plus and minus handlers read and rewrite
     * it, and the request reads its count from it.
     */
    private TextView mStoreName, mGoodsName, mGoodsPriceTv, mAmount, mRealAmount, mGoodsNum;
    private ImageView mGoodsImg;
    private DecimalFormat df;
    private EditText mPhone;
    /**
     * Unit price from the extras; each total shown is this value times the current quantity,
     * formatted by df.
     */
    private double mGoodsPrice;
    private MyBroadcastReciver receiver;
    private String classify;
    private int goodsId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catering_confirm_order);
        // getExtras() has no null check here, so the launching intent must carry extras; an absent
        // goodsPrice or goodsId reads as 0 through Bundle defaults.
        String storeName  = getIntent().getExtras().getString("storeName");
        String goodsName  = getIntent().getExtras().getString("goodsName");
        mGoodsPrice= getIntent().getExtras().getDouble("goodsPrice");
        String goodsImage  = getIntent().getExtras().getString("goodsImg");
        classify  = getIntent().getExtras().getString("classify");
        goodsId  = getIntent().getExtras().getInt("goodsId");
        initView();
        mStoreName.setText(storeName);
        mGoodsName.setText(goodsName);
        ImageLoader.getInstance().displayImage(goodsImage, mGoodsImg);
        // Two fixed decimals, so a price of 12.5 is shown as "12.50".
        df = new DecimalFormat("0.00");
        mGoodsPriceTv.setText(df.format(mGoodsPrice));
        mAmount.setText(df.format(mGoodsPrice));
        mRealAmount.setText(df.format(mGoodsPrice));
        // Pre-fills the phone field from the stored user when a number is saved, so the user
        // usually only has to confirm it.
        String mobile = SqlUtil.getUser().getPhone();
        if (!TextUtils.isEmpty(mobile)) {
            mPhone.setText(mobile);
        }
        // Created once here; genServiceOrder shows it, and the request callbacks dismiss it.
        loadingDialog = createLoadingDialog(CateringConfirmOrderActivity.this, null);
        registerBroadcast("finish_service_submit_order");
    }
    /**
     * Registers on the inherited context; onDestroy unregisters the same receiver instance.
     */
    public void registerBroadcast(String action) {
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(receiver, intentFilter);
    }
    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("确认订单");
        mStoreName = (TextView) findViewById(R.id.store_name);
        mGoodsImg = (ImageView) findViewById(R.id.cover);
        mGoodsName = (TextView) findViewById(R.id.goods_name);
        mGoodsPriceTv = (TextView) findViewById(R.id.goods_price);
        mAmount = (TextView) findViewById(R.id.amount);
        mRealAmount = (TextView) findViewById(R.id.real_amount);
        mGoodsNum = (TextView) findViewById(R.id.et_textnum);
        mPhone = (EditText) findViewById(R.id.phone);
        Button btn_plus = (Button) findViewById(R.id.btn_plus);
        Button btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        TextView commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_plus:
                // Decrements despite the id name, with a floor of 1: at quantity 2 with price 12.5
                // it becomes 1 and both totals read "12.50", while at 1 nothing changes.
                int num = Integer.parseInt(mGoodsNum.getText().toString().trim());
                if (num > 1) {
                    num -= 1;
                    mGoodsNum.setText(num + "");
                    mAmount.setText(df.format(mGoodsPrice * num));
                    mRealAmount.setText(df.format(mGoodsPrice * num));
                }
                break;
            case R.id.btn_add:
                // Increments with no upper bound; from 2 at price 12.5 it becomes 3 and both
                // totals read "37.50".
                int num2 = Integer.parseInt(mGoodsNum.getText().toString().trim());
                num2 += 1;
                mGoodsNum.setText(num2 + "");
                mAmount.setText(df.format(mGoodsPrice * num2));
                mRealAmount.setText(df.format(mGoodsPrice * num2));
                break;
            case R.id.commit:
                // The empty check runs before the format check, so each case gets its own message,
                // and the request is sent only when both pass.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    ToastUtils.showToast("请填写手机号");
                    break;
                }
                if (!Tool.isPhoneNO(mPhone.getText().toString().trim())) {
                    ToastUtils.showToast("手机号码输入有误");
                    break;
                }
                genServiceOrder();

                break;
        }
    }

    private void genServiceOrder() {
        // Offline, Tool.goNoNetWork is called instead and no request or dialog is started.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            // The isShowing check keeps a second tap from calling show again on a dialog already
            // on screen.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            // count and totalAmount are the view texts, so the server gets the formatted total
            // string as displayed, such as "37.50", not a recomputed number.
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", SqlUtil.getUser().getId());
                ob.put("type", classify);
                ob.put("goodsId", goodsId);
                ob.put("count", mGoodsNum.getText().toString().trim());
                ob.put("totalAmount", mRealAmount.getText().toString().trim());
                ob.put("phone", mPhone.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The JSON body, this activity, the endpoint and the user's token are handed to
            // Tool.getParams to build the POST.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall.example/rest/lifeApi/genServiceOrder.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // If parsing yields null, nothing happens here and the dialog is left to the
                    // other callbacks.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // The response data is read with Gson into GenerateOrderBean and
                            // forwarded as "bean" together with "from" set to 1.
                            GenerateOrderBean serviceOrderBean = new Gson().fromJson(bean.getData(), GenerateOrderBean.class);
                            Intent intent = new Intent();
                            intent.putExtra("bean", serviceOrderBean);
                            intent.putExtra("from",1);
                            intent.setClass(CateringConfirmOrderActivity.this,ShopingcarSubmitPayActivity.class);
                            startActivity(intent);
                            // Closing here means Back from the payment screen does not return to
                            // this confirmation.
                            finish();
                        } else {
                            // Any ret other than 1 shows the server's message and keeps this
                            // screen open so the user can retry.
                            ToastUtils.showToast(bean.getMsg());
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    // Dismisses the dialog once the request completes, whatever the outcome.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        context.unregisterReceiver(receiver);
    }
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen when another screen broadcasts the finish action, for example
            // after the order has gone ahead.
            if (intent.getAction().equals("finish_service_submit_order")) {
                finish();
            }
        }
    }
}
