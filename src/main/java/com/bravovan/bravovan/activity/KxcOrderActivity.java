/*
 * Shows an order confirmation for one goods item passed in as "goodsDetail", takes a contact phone
 * number and creates a service order on the server. initView fills the image, name, price and
 * deposit amount from the bean and prefills the phone from the stored user. The pay button
 * validates the phone, then goPay posts a JSON order. When the server returns ret 1, goPay parses
 * the order fields into a GenerateOrderBean and opens the pay screen. A receiver registered in
 * onCreate and unregistered in onDestroy lets another screen close this one by broadcasting
 * "finish_service_submit_order".
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_kxc_order)
public class KxcOrderActivity extends BaseActivity {
    /**
     * initView requires this extra to be present, and its goodsPrice and appointPrice must parse
     * as doubles.
     */
    private ClassifyGoodsBean bean;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.cover_iv)
    private ImageView coverIv;
    @ViewInject(R.id.name_tv)
    private TextView nameTv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.phone_et)
    private EditText phoneEt;
    @ViewInject(R.id.buyer_msg_et)
    private EditText buyerMsgEt;
    @ViewInject(R.id.real_pay_tv)
    private TextView realPayTv;
    @ViewInject(R.id.book_money_tv)
    private TextView bookMoneyTv;

    /**
     * Read once in initView; it supplies the user id, default phone and token for the request.
     */
    private UserBean user;
    /**
     * Formats to two decimals with at least one integer digit, e.g. 12.5 becomes "12.50" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private MyBroadcastReciver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // Pairs with unregisterReceiver in onDestroy. Each call replaces the receiver field, so
        // call it only once per instance.
        registerBroadcast("finish_service_submit_order");
    }

    /**
     * 注册广播,关闭
     *
     * @param action
     */
    public void registerBroadcast(String action) {
        receiver = new MyBroadcastReciver();//创建BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);//为BroadcastReceiver指定action，使之用于接收同action的广播
        context.registerReceiver(receiver, intentFilter);//注册广播
    }

    @Override
    protected void initView() {
        super.initView();
        user = SqlUtil.getUser();
        // Created once here, then shown in goPay and dismissed in onFinished.
        loadingDialog = createLoadingDialog(context, null);
        titleTv.setText(getString(R.string.sure_order));
        bean = (ClassifyGoodsBean) getIntent().getSerializableExtra("goodsDetail");
        // The image loads only when the first image entry has a non-empty URL; otherwise the
        // ImageView keeps its layout content.
        if (bean.goodsImg != null && bean.goodsImg.size() != 0 && !TextUtils.isEmpty(bean.goodsImg.get(0).img)) {
            Picasso.with(context).load(bean.goodsImg.get(0).img).error(R.mipmap.good_default)
                    .placeholder(R.mipmap.good_default).into(coverIv);
        }
        nameTv.setText(bean.goodsName);
        // The listed price comes from goodsPrice, but both pay amounts come from appointPrice. For
        // example, goodsPrice "199" and appointPrice "50" show ￥199.00 and 50.00元.
        priceTv.setText("￥" + df.format(Double.parseDouble(bean.goodsPrice)));
        phoneEt.setText(user.getPhone());
        realPayTv.setText(getString(R.string.real_pay, "" + df.format(Double.parseDouble(bean.appointPrice))));
        bookMoneyTv.setText(df.format(Double.parseDouble(bean.appointPrice)) + "元");
    }


    @Event(value = {R.id.back, R.id.pay_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.pay_tv:
                // The empty check runs first so an empty field gets its own message. Only a number
                // that also passes Tool.isPhoneNO reaches goPay.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    ToastUtils.showToast("请填写手机号");
                } else {
                    if (!Tool.isPhoneNO(phoneEt.getText().toString())) {
                        ToastUtils.showToast("手机号码输入有误");
                    } else {
                        goPay();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始支付
     */
    private void goPay() {
        // Without a network connection it shows a toast and sends nothing, and the dialog never
        // opens.
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            // The isShowing check keeps a second tap from showing the dialog again.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Count is fixed at 1, and totalAmount sends the raw appointPrice string rather than
            // the formatted text. If a put throws, the request still goes out with the keys added
            // before it.
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("type", "kxc");
                ob.put("count", 1);
                ob.put("goodsId", bean.id);
                ob.put("totalAmount", bean.appointPrice);
                ob.put("phone", phoneEt.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Tool.getParams builds the request from the JSON body, the endpoint and the user's
            // token.
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://www.mall.example/rest/lifeApi/genServiceOrder.shtml", user.getTk()), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // A null result means the response could not be parsed and shows data_error.
                    // ret 1 is success; any other ret shows the server's message.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            try {
                                GenerateOrderBean orderBean = new GenerateOrderBean();
                                JSONObject ob = new JSONObject(bean.getData());
                                // Each field is set only when its key is present, so a missing key
                                // leaves the GenerateOrderBean default.
                                if (ob.has("orderSn")) {
                                    orderBean.setOrderSn(ob.getString("orderSn"));
                                }
                                if (ob.has("orderCount")) {
                                    orderBean.setOrderCount(ob.getInt("orderCount"));
                                }
                                if (ob.has("amount")) {
                                    orderBean.setAmount(ob.getDouble("amount"));
                                }
                                if (ob.has("price")) {
                                    orderBean.setPrice(ob.getDouble("price"));
                                }
                                if (ob.has("points")) {
                                    orderBean.setPoints(ob.getString("points"));
                                }
                                if (ob.has("paySn")) {
                                    orderBean.setPaySn(ob.getString("paySn"));
                                }
                                Intent intent = new Intent();
                                intent.putExtra("bean", orderBean);
                                intent.putExtra("from", 2);
                                intent.setClass(context, ShopingcarSubmitPayActivity.class);
                                startActivity(intent);
                                // Finishing after starting the pay screen means back does not
                                // return to this confirmation.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only printed. The dialog is still dismissed in onFinished.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁广播
        context.unregisterReceiver(receiver);
    }

    /**
     * 收到广播后关闭该activity
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check confirms it before
            // closing.
            if (intent.getAction().equals("finish_service_submit_order")) {
                finish();
            }
        }
    }
}
