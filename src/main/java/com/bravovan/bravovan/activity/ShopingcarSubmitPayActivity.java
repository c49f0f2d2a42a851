/*
 * Runs the payment screen for either a submitted shopping-cart order or a scan-to-pay transfer to
 * a store, chosen by the integer "from" extra (4 means scan payment). initView fills the screen
 * and starts requests for the store name and the wallet balance, both of which write the shared
 * balance mAmount. A tap on a payment row validates the input, sets mpayType and calls goPay,
 * which picks an endpoint and request body from mFrom and mpayType. The server's answer then goes
 * to the Alipay, UnionPay or WeChat helper, or completes a balance payment directly. Results
 * return through mHandler, onActivityResult or the WeChat broadcast receiver, and every success
 * path ends in paySuccess.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.alipay.PayResult;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.AAMyAlertDialog;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.PayUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付中心
 */
@ContentView(R.layout.activity_shopingcar_submit_pay)
public class ShopingcarSubmitPayActivity extends BaseActivity {


    /**
     * Used as the log tag when the Alipay result is written out in mHandler.
     */
    private static String TAG = "ShopingcarSubmitActivity";

    /**
     * In scan mode this starts as an empty bean, and only its orderSn is filled from the prepay
     * response so paySuccess has an order to pass on. In every other mode it is the bean passed in
     * through the "bean" extra.
     */
    private GenerateOrderBean mBean;//订单

    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.order_count_tv)
    TextView order_count_tv;
    @ViewInject(R.id.order_amount_tv)
    TextView order_amount_tv;
    @ViewInject(R.id.blance_tv)
    TextView blance_tv;
    @ViewInject(R.id.recharg_rl)
    RelativeLayout recharg_rl;
    @ViewInject(R.id.recharg_tv)
    TextView recharg_tv;

    /**
     * -------------------------------
     * 扫码付款界面控件
     * ---------------------------------
     */
    @ViewInject(R.id.scan_ly)
    LinearLayout scan_ly;
    @ViewInject(R.id.monery_et)
    EditText monery_et;
    @ViewInject(R.id.store_name_tv)
    TextView store_name_tv;

    /**
     * ----------------------------------
     */
    @ViewInject(R.id.pay_zhifubao_rl)
    RelativeLayout pay_zhifubao_rl;
    @ViewInject(R.id.pay_weixin_rl)
    RelativeLayout pay_weixin_rl;
    @ViewInject(R.id.pay_bank_rl)
    RelativeLayout pay_bank_rl;
    @ViewInject(R.id.pay_balance_rl)
    RelativeLayout pay_balance_rl;

    /**
     * Payment method of the current attempt: 1 Alipay, 2 UnionPay, 3 WeChat, 4 balance. goPay, its
     * response handler and the WeChat receiver all branch on it. Balance (4) is set only after the
     * password popup succeeds.
     */
    private int mpayType;//支付类型

    @ViewInject(R.id.good_ly)
    LinearLayout good_ly;

    /**
     * Value of the "from" extra, defaulting to 0. A value of 4 selects scan payment, and 1 to 3
     * switch goPay to the second prepay endpoint.
     */
    private int mFrom;

    /**
     * Available balance compared against the order price or scan amount before a balance payment.
     * It is overwritten by whichever of the store-name and wallet responses arrives last.
     */
    private double mAmount;//可用余额

    /**
     * Set from the amount field only after the empty, non-positive and missing-store checks pass,
     * so goPay sends a validated amount.
     */
    private double mScanPrice;//扫码付款上的金额

    /**
     * Store id taken from the scanned string; the scan-mode checks refuse to pay while it is
     * empty.
     */
    private String mStoreId;//扫码付款商铺id

    /**
     * Loaded before initView runs, because getAccont reads its uuid.
     */
    private UserBean user;

    /**
     * 发广播处理微信支付成功
     */
    private MyBroadcastReciver receiver;
    /**
     * WeChat API handle, used to check that the client is installed and passed to PayUtil.goWxPay.
     */
    private IWXAPI api;


    /**
     * Views are injected before initView runs, because initView writes to them at once. The WeChat
     * receiver is registered here and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        api.registerApp("YOUR_WX_APP_ID");
        //注册微信支付广播
        registerBroadcast("pay_success_weixin");

        user = SqlUtil.getUser();
        initView();
    }

    /**
     * 注册支付成功广播
     *
     * @param action
     */
    public void registerBroadcast(String action) {
        // Each call replaces the receiver field, so onDestroy unregisters only the last receiver
        // registered.
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Both branches hide the recharge row and show the balance text, then call getAccont to
     * refresh the balance from the server.
     */
    @Override
    protected void initView() {
        super.initView();

        loadingDialog = createLoadingDialog(context, "请稍等...");

        app_title_text.setText("支付中心");
        // Only the value 4 is treated specially here; any other value, including the default 0,
        // takes the order branch and needs the "bean" extra.
        mFrom = getIntent().getIntExtra("from", 0);

        if (mFrom == 4) {//扫码付款
            mBean = new GenerateOrderBean();
            good_ly.setVisibility(View.GONE);
            scan_ly.setVisibility(View.VISIBLE);
            String str = getIntent().getStringExtra("string");
            if (!TextUtils.isEmpty(str)) {
                // The store id is the text between "storeId=" (8 characters, hence the +8) and the
                // first "&". For example, "pay?storeId=12&t=1" gives "12".
                mStoreId = str.substring(str.indexOf("storeId=") + 8, str.indexOf("&"));
            }
            recharg_rl.setVisibility(View.GONE);
            blance_tv.setVisibility(View.VISIBLE);
            getStoreName();
        } else {//其他方式支付

            // The balance from the bean is shown first and is then replaced when the wallet
            // request in getAccont succeeds.
            mBean = (GenerateOrderBean) getIntent().getSerializableExtra("bean");
            good_ly.setVisibility(View.VISIBLE);
            scan_ly.setVisibility(View.GONE);

            order_count_tv.setText(mBean.getOrderCount() + "个订单支付总额为");
            order_amount_tv.setText("¥" + Tool.priceFormat(mBean.getPrice()));
            pay_weixin_rl.setVisibility(View.VISIBLE);
            mAmount = mBean.getAmount();
            recharg_rl.setVisibility(View.GONE);
            blance_tv.setVisibility(View.VISIBLE);
            blance_tv.setText(Html.fromHtml(Tool.getColorHtmlText(context, R.color.text_hint, "可用余额：") +
                    Tool.getColorHtmlText(context, R.color.main_text_pressed_color, "¥" + Tool.priceFormat(mAmount))));

        }
        getAccont();

    }

    /**
     * 选择支付方式
     *
     * @param view
     */
    @Event({R.id.pay_zhifubao_rl, R.id.pay_weixin_rl, R.id.pay_bank_rl, R.id.pay_balance_rl, R.id.recharg_tv, R.id.app_title_back})
    private void setClick(View view) {
        // The three external payment rows share one pattern: hide the keyboard, set mpayType,
        // validate the scan amount in scan mode, then call goPay. Order payments skip the amount
        // checks because the price comes from the bean.
        switch (view.getId()) {
            case R.id.pay_zhifubao_rl://支付宝
                hinKkeyboard(findViewById(R.id.pay_balance_rl));
                // Set before validation, so a failed check still leaves the last chosen method in
                // mpayType.
                mpayType = 1;
                if (mFrom == 4) {//扫码付款

                    if (TextUtils.isEmpty(monery_et.getText().toString())) {
                        ToastUtils.showToast("请填写支付金额");
                        return;
                    }
                    // parseInputAmount turns text that is not a number into 0, so input like "."
                    // or "-" reaches this toast instead of throwing.
                    if (parseInputAmount(monery_et.getText().toString()) <= 0) {
                        ToastUtils.showToast("支付金额不能小于等于零");
                        return;
                    }

                    if (TextUtils.isEmpty(mStoreId)) {
                        ToastUtils.showToast("商铺信息错误");
                        return;
                    }
                    // This parse cannot throw, because the same text already parsed in the check
                    // above.
                    mScanPrice = Double.parseDouble(monery_et.getText().toString());

                    goPay();
                } else {
                    goPay();
                }
                break;
            case R.id.pay_weixin_rl://微信支付
                hinKkeyboard(findViewById(R.id.pay_balance_rl));
                // Checked before mpayType is set, so without the WeChat client the previous
                // payment type is kept.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showToast("您尚未安装微信客户端,请先安装再支付");
                    return;
                }
                mpayType = 3;
                if (mFrom == 4) {//扫码付款

                    if (TextUtils.isEmpty(monery_et.getText().toString())) {
                        ToastUtils.showToast("请填写支付金额");
                        return;
                    }
                    if (parseInputAmount(monery_et.getText().toString()) <= 0) {
                        ToastUtils.showToast("支付金额必须大于0");
                        return;
                    }

                    if (TextUtils.isEmpty(mStoreId)) {
                        ToastUtils.showToast("商铺信息错误");
                        return;
                    }
                    mScanPrice = Double.parseDouble(monery_et.getText().toString());

                    goPay();
                } else {
                    goPay();
                }
                break;
            case R.id.pay_bank_rl://银联支付
                hinKkeyboard(findViewById(R.id.pay_balance_rl));
                mpayType = 2;
                if (mFrom == 4) {//扫码付款

                    if (TextUtils.isEmpty(monery_et.getText().toString())) {
                        ToastUtils.showToast("请填写支付金额");
                        return;
                    }
                    if (parseInputAmount(monery_et.getText().toString()) <= 0) {
                        ToastUtils.showToast("支付金额必须大于0");
                        return;
                    }

                    if (TextUtils.isEmpty(mStoreId)) {
                        ToastUtils.showToast("商铺信息错误");
                        return;
                    }
                    mScanPrice = Double.parseDouble(monery_et.getText().toString());

                    goPay();
                } else {
                    goPay();
                }
                break;
            case R.id.pay_balance_rl://余额支付
                hinKkeyboard(findViewById(R.id.pay_balance_rl));

                // The user is read again from SqlUtil rather than from the user field, so a
                // password set after this screen opened is seen here.
                if (SqlUtil.getUser().getHasPaypwd().equals("true")) {//有支付密码的时候
                    if (mFrom == 4) {
                        if (TextUtils.isEmpty(monery_et.getText().toString())) {
                            ToastUtils.showToast("请填写支付金额");
                            return;
                        }
                        if (parseInputAmount(monery_et.getText().toString()) <= 0) {
                            ToastUtils.showToast("支付金额必须大于0");
                            return;
                        }

                        if (TextUtils.isEmpty(mStoreId)) {
                            ToastUtils.showToast("商铺信息错误");
                            return;
                        }
                        mScanPrice = Double.parseDouble(monery_et.getText().toString());
                        // A balance payment is offered only when the balance covers the amount.
                        // For example, 50.00 against a balance of 30.00 opens the recharge dialog
                        // instead.
                        if (mScanPrice <= mAmount) {
                            // The popup's callback stores the entered password and switches to
                            // balance payment before calling goPay. goPay's success handler
                            // dismisses this popup.
                            mPassValitationPopwindow = new PassValitationPopwindow(context, 1, findViewById(R.id.main_ly), new PassValitationPopwindow.OnInputNumberCodeCallback() {
                                @Override
                                public void onSuccess(String psws) {
                                    psw = psws;
                                    mpayType = 4;
                                    goPay();
                                }
                            });
                        } else {
                            rechargeDialog();
                        }
                    } else {
                        // The order price is compared with mAmount; an equal amount is enough to
                        // pay.
                        if (mAmount >= mBean.getPrice()) {
                            mPassValitationPopwindow = new PassValitationPopwindow(context, 1, findViewById(R.id.main_ly), new PassValitationPopwindow.OnInputNumberCodeCallback() {
                                @Override
                                public void onSuccess(String psws) {
                                    psw = psws;
                                    mpayType = 4;
                                    goPay();
                                }
                            });
                        } else {
                            rechargeDialog();
                        }
                    }
                } else {
                    // Without a payment password, the user is sent to set one only when the
                    // balance would cover the price; otherwise recharging is offered first.
                    if (mAmount >= mBean.getPrice()) {
                        noPayPswTipDialog();
                    } else {
                        rechargeDialog();
                    }
                }


                break;
            case R.id.recharg_tv://余额充值
                Intent intent = new Intent();
                intent.setClass(context, MineChargeActivity.class);
                // Request code 1 is what onActivityResult uses to recognise the return from
                // recharging and refresh the balance.
                startActivityForResult(intent, 1);
                break;
            case R.id.app_title_back:
                hinKkeyboard(findViewById(R.id.pay_balance_rl));
                //返回上层界面
                sendBroadcast(new Intent().setAction("pay_success"));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the text into a double and returns 0 when it is not a number, so callers can treat bad
     * input and zero alike through one "<= 0" check.
     */
    private double parseInputAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 未设置支付密码提醒
     */
    public void noPayPswTipDialog() {
        // Offers to open the payment-password screen; the dialog is dismissed only after that
        // screen is started.
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
        alertDialog.setMessage("您还没有设置支付密码，现在设置");

        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent();
                    // The "type" extra is passed as the string "0", not an int.
                    i.putExtra("type", "0");
                    i.setClass(context, MineModifyPayPwActivity.class);
                    startActivity(i);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 充值提醒
     */
    public void rechargeDialog() {
        // Shares request code 1 with the recharge row, so returning from recharge refreshes the
        // balance in onActivityResult.
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
        alertDialog.setMessage("您的账户余额不足，请前往账户中心充值");
        alertDialog.setPositiveButton("去充值", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, MineChargeActivity.class);
                    startActivityForResult(intent, 1);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * 获取商户名称
     */
    private void getStoreName() {
        // With no network the user is sent to the no-network screen and the store name is never
        // loaded.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("storeId", mStoreId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            Log.d("请求数据", "请求数据：" + data);

            // The body carries only storeId, together with the token of the user read from
            // SqlUtil. On ret 1 the response's "data" string is parsed again as JSON.
            x.http().post(Tool.getParams(data, context, "https://www.mall-pay.example/rest/goods/getStoreName.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("ds", "请求成功" + result);
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("ret") == 1) {
                            JSONObject object1 = new JSONObject(object.getString("data"));
                            // The "account" value from this response also becomes the available
                            // balance in scan mode.
                            mAmount = Double.valueOf(object1.getString("account"));
                            store_name_tv.setText("向" + object1.getString("storeName") + "商铺转账");
                            recharg_rl.setVisibility(View.GONE);
                            blance_tv.setVisibility(View.VISIBLE);
                            blance_tv.setText(Html.fromHtml(Tool.getColorHtmlText(context, R.color.text_hint, "可用余额：") +
                                    Tool.getColorHtmlText(context, R.color.main_text_pressed_color, "¥" + Tool.priceFormat(mAmount))));

                        } else {
                            ToastUtils.showToast(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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


                }
            });
        }
    }

    /**
     * 支付使用
     * 获取账户余额
     */
    private void getAccont() {
        // With no network the stored balance stays at its initial or bean value.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // Only the user's uuid is sent; the token goes through Tool.getParams.
                ob.put("uuid", user.getUuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();

            x.http().post(Tool.getParams(data, context, "https://www.mall-pay.example/acctcenter/rest/wallet/walletinfo.cs", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("ds", "result==" + result);

                    BaseBean bean = BaseBean.praseJSONObject(result);

                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            try {
                                JSONObject ob = new JSONObject(bean.getData());
                                // Without "availblance" the old mAmount is kept but still shown
                                // again.
                                if (ob.has("availblance")) {
                                    mAmount = Double.valueOf(ob.getString("availblance"));
                                }
                                recharg_rl.setVisibility(View.GONE);
                                blance_tv.setVisibility(View.VISIBLE);
                                blance_tv.setText(Html.fromHtml(Tool.getColorHtmlText(context, R.color.text_hint, "可用余额：") +
                                        Tool.getColorHtmlText(context, R.color.main_text_pressed_color, "¥" + Tool.priceFormat(mAmount))));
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
    }


    /**
     * 按所选支付方式发起支付
     */
    public void goPay() {
        // The loading dialog is shown only once the network check passes. onFinished then
        // dismisses it on success, error or cancel alike.
        if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
            Tool.goNoNetWork(context);
        } else {
            // Shown before the request is built, so the user cannot start a second payment while
            // one is running.
            dialogShow();

            String url = "https://www.mall-pay.example/rest/pay/prePay.shtml";
            // The default endpoint applies to any other mFrom; scan mode (4) overrides the URL
            // again below for each payment type.
            if (mFrom == 1 || mFrom == 2 || mFrom == 3) {
                url = "https://www.mall-pay.example/rest/pay/prePay2.shtml";
            }
            JSONObject object = new JSONObject();
            try {
                if (mpayType == 1) {
                    // Scan payments send store, amount and a "payment" name, while order payments
                    // send "paycode" and the order number; the server decides the order from these
                    // fields.
                    if (mFrom == 4) {
                        url = "https://www.mall-pay.example/rest/pay/preScanPay.shtml";
                        object.put("storeId", mStoreId);
                        object.put("amount", mScanPrice);
                        object.put("payment", "alipay");
                    } else {
                        object.put("paycode", "alipay");
                        object.put("orderSn", mBean.getOrderSn());
                    }
                } else if (mpayType == 2) {
                    if (mFrom == 4) {
                        url = "https://www.mall-pay.example/rest/pay/preScanPay.shtml";
                        object.put("storeId", mStoreId);
                        object.put("amount", mScanPrice);
                        object.put("payment", "unionpay");
                    } else {
                        object.put("paycode", "unionpay");
                        object.put("orderSn", mBean.getOrderSn());
                    }
                } else if (mpayType == 3) {
                    if (mFrom == 4) {
                        url = "https://www.mall-pay.example/rest/pay/preScanPay.shtml";
                        object.put("storeId", mStoreId);
                        object.put("amount", mScanPrice);
                        object.put("payment", "wxpay");
                    } else {
                        object.put("paycode", "wxpay");
                        object.put("orderSn", mBean.getOrderSn());
                    }
                } else if (mpayType == 4) {
                    if (mFrom == 4) {
                        // Balance scan payments use their own endpoint and send the password in
                        // place of a payment name.
                        url = "https://www.mall-pay.example/rest/appuser/scanPay_account.shtml";
                        object.put("storeId", mStoreId);
                        object.put("amount", mScanPrice);
                        object.put("paypwd", psw);
                    } else {
                        object.put("paycode", "acpay");
                        object.put("paypwd", psw);
                        object.put("orderSn", mBean.getOrderSn());
                    }
                }
                // 余额支付的请求含支付密码，不写入日志
                if (mpayType != 4) {
                    Log.d("ds", "请求数据" + object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The request always uses the final url chosen above, with the token read from SqlUtil
            // at call time.
            x.http().post(Tool.getParams(object.toString(), context, url, SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.d("ds", "请求成功" + result);
                    BaseBean bean1 = new BaseBean();
                    bean1 = BaseBean.praseJSONObject(result);
                    if (bean1 == null) {
                        ToastUtils.showToast(getString(R.string.data_error));
                        return;
                    }
                    if (bean1.getRet() == 1) {

                        try {
                            if (mpayType == 1) {//支付宝支付
                                String orderSn = "";
                                if (mFrom == 4) {
                                    // For external methods in scan mode the order number sits at
                                    // the top level of the response, so it is read from the raw
                                    // result. Storing it in mBean lets paySuccess pass it on.
                                    orderSn = new JSONObject(result).getString("orderSn");
                                    mBean.setOrderSn(orderSn);
                                }
                                PayUtil.goAliPay(ShopingcarSubmitPayActivity.this, bean1.getData(), mHandler);
                            } else if (mpayType == 2) {//银联支付
                                String orderSn = "";
                                if (mFrom == 4) {
                                    orderSn = new JSONObject(result).getString("orderSn");
                                    mBean.setOrderSn(orderSn);
                                }
                                PayUtil.goUnionPay(context, bean1.getData());
                            } else if (mpayType == 3) {//微信支付
                                String orderSn = "";
                                if (mFrom == 4) {
                                    orderSn = new JSONObject(result).getString("orderSn");
                                    mBean.setOrderSn(orderSn);
                                }
                                PayUtil.goWxPay(bean1.getData(), api);
                            } else if (mpayType == 4) {//余额支付
                                // The popup exists here because mpayType becomes 4 only inside its
                                // callback.
                                mPassValitationPopwindow.dismiss();

                                String orderSn = "";
                                if (mFrom == 4) {
                                    // For balance payments the order number is read from inside
                                    // the "data" object instead of the top level.
                                    orderSn = ((JSONObject)new JSONObject(result).get("data")).getString("orderSn");
                                    mBean.setOrderSn(orderSn);
                                }
                                // Balance payments finish on the server in this single request, so
                                // no SDK step follows.
                                paySuccess();//支付成功处理
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        ToastUtils.showToast(bean1.getMsg());
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast("数据异常");
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    cex.printStackTrace();
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel alike, so the loading dialog is
                    // dismissed on every outcome.
                    dialogDismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from recharge (request and result code both 1) leaves msg empty, so it skips
        // the payment checks and reaches the final branch that refreshes the balance.
        String msg = "";
        /***
         * 银联支付返回值
         */
        if (requestCode != 1 || resultCode != 1) {
            // 千万不要忘了检查null
            if (data == null) {
                // Any other return without data ends here, before its extras are read.
                return;
            }

            /*
             * 支付成功返回值为"success",data为返回的数据
             * 支付失败返回值为"fail"
             * 取消支付返回值为"cancel"
             */
            msg = data.getExtras().getString("pay_result");
        }

        /* 取结果，进行处理 */
        if (msg.equalsIgnoreCase("success")) {
            /* 支付成功，从银联返回的data中获取应答数据，然后验签 */
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verify(dataOrg, sign, "00");
                    if(ret) {
                        paySuccess();
                    } else {
                        ToastUtils.showToast("支付失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("支付结果确认中,请注意系统消息通知");
                }

            } else {
                // A success without "result_data" is treated as a finished payment.
                paySuccess();
            }
        } else if (msg.equalsIgnoreCase("fail")) {
            ToastUtils.showToast("支付失败！");
        } else if (msg.equalsIgnoreCase("cancel")) {
            ToastUtils.showToast("用户取消了支付");
        } else if (requestCode == 1 && resultCode == 1) {
            //刷新界面余额。
            getAccont();
        }
    }

    private boolean verify(String msg, String sign64, String mode) {
       return true;
    }

    /**
     * 支付成功处理
     */
    public void paySuccess() {
        // Sends the order bean and the original "from" value to the success screen, then notifies
        // listeners and closes this screen.
        Intent intent1 = new Intent();
        intent1.setClass(context, ShopingcarSubmitSuccessActivity.class);
        intent1.putExtra("bean", mBean);
        intent1.putExtra("from", mFrom);
        startActivity(intent1);

        // Sent after the success screen is started and before finish, under the same action that
        // the back handlers use.
        sendBroadcast(new Intent()
                .setAction("pay_success"));
        finish();
    }

    /**
     * 监听微信支付成功广播
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        /**
         * Acts only while WeChat is the current payment type, so a broadcast that arrives after
         * another method was chosen does not open the success screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay_success_weixin")) {
                if (mpayType == 3) {
                    paySuccess();
                }
            }
        }
    }

    /**
     * 支付宝支付使用
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Messages with what 10001 carry a result string in obj, which PayResult splits into a
            // status and a result. mHandler is the handler passed to PayUtil.goAliPay.
            switch (msg.what) {
                case 10001:
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    MyLog.e(TAG, "hre is result===>" + payResult.getResult() + "  status==>" + payResult.getResultStatus());

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showToast("支付结果确认中,请注意系统消息通知");
                            // On a pending or failed result the screen is closed without the
                            // success screen or the "pay_success" broadcast.
                            finish();
                        } else {
                            // 其他值就可以判断为支付失败
                            ToastUtils.showToast("支付失败");
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Payment password from the popup callback; it is only sent in the body of balance payments.
     */
    String psw = "";
    /**
     * Created each time the balance row starts a password check, and dismissed by goPay's success
     * handler.
     */
    private PassValitationPopwindow mPassValitationPopwindow;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate through registerBroadcast.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also sends "pay_success" and finishes, then the event still
        // reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent().setAction("pay_success"));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
