/*
 * Recharges the user's balance. Each of the three payment rows checks that the amount is not empty
 * and is at least 0.01, sets mpayType (1 Alipay, 2 UnionPay, 3 WeChat) and calls goPay. goPay
 * posts a pre-recharge request and gives the returned data to the matching PayUtil method. Results
 * come back by a different path for each channel: Alipay through mHandler message 10001, UnionPay
 * through onActivityResult, and WeChat through a broadcast receiver. The receiver is registered in
 * onCreate and unregistered in onDestroy. Every success path ends in rechargeSuccess, which sets
 * result 1 and finishes.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.alipay.PayResult;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.PayUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 充值界面
 */
@ContentView(R.layout.mine_charge_layout)
public class MineChargeActivity extends BaseActivity {
    private static String TAG = "ShopingcarSubmitActivity";
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.pay_weixin_rl)
    RelativeLayout pay_weixin_rl;
    @ViewInject(R.id.pay_bank_rl)
    RelativeLayout pay_bank_rl;
    @ViewInject(R.id.pay_zhifubao_rl)
    RelativeLayout pay_zhifubao_rl;
    @ViewInject(R.id.monery_et)
    EditText monery_et;

    /**
     * Created in onCreate. It is used to check that WeChat is installed and is passed to
     * PayUtil.goWxPay.
     */
    private IWXAPI api;// 微信

    /**
     * Set just before goPay and read again inside the response callback, so it must still name the
     * channel of the pending request when the response arrives.
     */
    private int mpayType;
    private MyBroadcastReciver receiver;

    private PassValitationPopwindow mPassValitationPopwindow;

    /**
     * Receives the Alipay result string that PayUtil.goAliPay posts as message 10001. Status 9000
     * counts as success, and 8000 only shows a pending notice and keeps the screen open. Status
     * 6001 and every other status close the screen without setting a result.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        rechargeSuccess();
                    } else if(TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付结果确认中,请注意系统消息通知", Toast.LENGTH_SHORT).show();
                    } else if(TextUtils.equals(resultStatus, "6001")){
                        finish();
                    }else {
                        finish();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        api = WXAPIFactory.createWXAPI(MineChargeActivity.this, "WX_APP_ID_PLACEHOLDER");
        // Listens for the "pay_success_weixin" action, which is how a WeChat payment reports
        // success here. onDestroy must unregister this receiver.
        registerBroadcast("pay_success_weixin");
        initView();
    }

    public void registerBroadcast(String action){
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {
        super.initView();
        // Shown by dialogShow in goPay and dismissed from the request callbacks.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        app_title_text.setText("我要充值");
    }


    @Event({2131755751, 2131755576, 2131755579, 2131755685, 2131755690})
    private void setClick(View view) {
        // Views whose id matches no case are ignored.
        switch (view.getId()) {
            case R.id.app_title_back:
                // Back returns result code 1, the same code used on success and by the hardware
                // back key.
                setResult(1);
                finish();
                break;
            case R.id.pay_zhifubao_rl:
                if (TextUtils.isEmpty(monery_et.getText().toString())) {
                    ToastUtils.showToast("请填写充值金额");
                    return;
                }
                // parseAmount turns unparsable text into 0. So "abc" and "0.005" are both rejected
                // here, while "0.01" passes.
                if (parseAmount(monery_et.getText().toString()) < 0.01) {
                    ToastUtils.showToast("充值金额必须大于等于0.01");
                    return;
                }
                mpayType = 1;
                // The raw text is sent, not the parsed double, so "1.50" reaches the server
                // exactly as typed.
                goPay(monery_et.getText().toString());
                break;
            case R.id.pay_weixin_rl://微信支付
                if (TextUtils.isEmpty(monery_et.getText().toString())) {
                    ToastUtils.showToast("请填写充值金额");
                    return;
                }
                if (parseAmount(monery_et.getText().toString()) < 0.01) {
                    ToastUtils.showToast("充值金额必须大于等于0.01");
                    return;
                }
                // WeChat also requires the client to be installed before any request is made.
                if (!api.isWXAppInstalled()) {
                    ToastUtils.showToast("您尚未安装微信客户端,请先安装再支付");
                    return;
                }
                mpayType = 3;
                goPay(monery_et.getText().toString());
                break;
            case R.id.pay_bank_rl:
                if (TextUtils.isEmpty(monery_et.getText().toString())) {
                    ToastUtils.showToast("请填写充值金额");
                    return;
                }
                if (parseAmount(monery_et.getText().toString()) < 0.01) {
                    ToastUtils.showToast("充值金额必须大于等于0.01");
                    return;
                }
                mpayType = 2;
                goPay(monery_et.getText().toString());
                break;
        }

    }

    private double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //充值成功后
    public void rechargeSuccess() {
        ToastUtils.showToast("充值成功");
        setResult(1);
        finish();
    }

    public void goPay(String monery) {
        // When offline, the no-network screen opens and neither the dialog nor the request is
        // started.
        if(!HttpUtil.isNetworkConnected(getApplicationContext())){
            Tool.goNoNetWork(context);
        }else {
            // The loading dialog stays up until onFinished, onError or onCancelled dismisses it.
            dialogShow();

            JSONObject object = new JSONObject();
            try {
                if (mpayType == 1) {
                    object.put("pdrPaymentCode", "alipay");
                } else if (mpayType == 2) {
                    object.put("pdrPaymentCode", "unionpay");
                } else if (mpayType == 3) {
                    object.put("pdrPaymentCode", "wxpay");
                }
                object.put("pdrAmount", monery);
                // The user id and name are read from the user stored through SqlUtil.
                object.put("pdrUserId", SqlUtil.getUser().getId());
                object.put("pdrUserName", SqlUtil.getUser().getUserName());
                Log.d("ds", "请求数据" + object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike the withdrawal request, no token is passed to getParams here.
            RequestParams params = Tool.getParams(object.toString(), context, "https://www.mall.example/rest/pay/preRechargePay.shtml");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d("ds", "请求成功" + result);
                    BaseBean bean = new BaseBean();
                    bean = BaseBean.praseJSONObject(result);
                    // Only ret 1 starts the chosen payment SDK with the returned data. Any other
                    // ret shows the server message and stays on the form.
                    if (bean.getRet() == 1) {
                        if (mpayType == 1) {
                            //支付宝
                            PayUtil.goAliPay(MineChargeActivity.this, bean.getData(), mHandler);
                        } else if (mpayType == 2) {
                            // The UnionPay outcome comes back through onActivityResult.
                            PayUtil.goUnionPay(context, bean.getData());
                        }else if (mpayType == 3) {
                            //微信支付充值
                            PayUtil.goWxPay(bean.getData(), api);
                        }
                    } else {
                        ToastUtils.showToast(bean.getMsg());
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
                    dialogDismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            return;
        }

        // Handles "success", "fail" and "cancel", compared ignoring case. Any other value does
        // nothing.
        String str = data.getExtras().getString("pay_result");

        if (str.equalsIgnoreCase("success")) {
            // With result_data present, the sign and data fields go through verify in mode "00".
            // Without it, success is accepted directly. A JSON parse error is swallowed and leaves
            // the screen open with no message.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");

                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        rechargeSuccess();
                    } else {
                        ToastUtils.showToast("支付失败！");
                    }
                } catch (JSONException e) {
                }
            } else {
                rechargeSuccess();
            }
        } else if (str.equalsIgnoreCase("fail")) {
            ToastUtils.showToast("支付失败！");
        } else if (str.equalsIgnoreCase("cancel")) {
            ToastUtils.showToast("用户取消了支付");
        }
    }

    /**
     * 验签未实现，始终返回 true
     */
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*
        * 返回键
        * */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes with result 1 and then still passes the event to the
            // superclass.
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }



    // 内部类
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only this action is acted on, matching the single action added to the filter.
            if (action.equals("pay_success_weixin")) {
                // 更新界面
                rechargeSuccess();
            }


        }

    }
}
