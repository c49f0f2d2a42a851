/*
 * Shows the payment-success screen and asks the server how many points the payment earned. The
 * "from" extra chooses the path: values 1 to 5 send the order's orderSn to the service-points
 * endpoint, 6 skips the request and shows a flash-sale message, and any other value sends the
 * paySn to the points endpoint. Back, by button or key, broadcasts "finish_service_submit_order"
 * before closing.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提交成功页面
 */
@ContentView(R.layout.activity_shopingcar_submit_success)
public class ShopingcarSubmitSuccessActivity extends BaseActivity {

    /**
     * Order data from the "bean" extra; its orderSn or paySn is read in onCreate unless from is 6.
     */
    private GenerateOrderBean mBean;
    /**
     * Defaults to 0 when the extra is absent, which takes the paySn path.
     */
    private int mFrom;
    private static String TAG = "ShopingcarSubmitActivity";

    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;

    @ViewInject(R.id.app_title_text)
    TextView app_title_text;

    @ViewInject(R.id.points_tv)
    TextView points_tv;

    @ViewInject(R.id.order_tv)
    TextView orderTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection binds the @ViewInject fields and @Event handler; it must come before initView,
        // which writes to app_title_text.
        x.view().inject(this);
        initView();
        // initView has already read mFrom and mBean. For example, from 3 calls getData with the
        // orderSn, while from 0 falls to the last branch and uses the paySn.
        if (mFrom == 1 || mFrom == 2 || mFrom == 3 || mFrom == 4 || mFrom == 5) {
            getData(mBean.getOrderSn());
        } else if (mFrom == 6) {
            points_tv.setText("恭喜您，抢购成功！");
        } else {
            getData(mBean.getPaySn());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        app_title_text.setText("支付成功");
        mFrom = getIntent().getIntExtra("from", 0);
        mBean = (GenerateOrderBean) getIntent().getSerializableExtra("bean");
    }

    @Event({R.id.order_tv, R.id.main_tv, R.id.app_title_back})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.app_title_back:
                // The broadcast goes out before finishing, the same as the hardware back key in
                // onKeyDown.
                sendBroadcast(new Intent().setAction("finish_service_submit_order"));
                finish();
                break;
            case R.id.order_tv:
                Intent intent2 = new Intent();
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.setClass(context, MineOrderActivity.class);
                startActivity(intent2);
                break;

            case R.id.main_tv:
                Intent intent1 = new Intent();
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.setClass(context, MainActivity.class);
                startActivity(intent1);
                finish();
                break;
        }
    }

    public void getData(String orderSn) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // This repeats the test in onCreate, so the JSON key matches the kind of number
                // that was passed in: orderSn for 1 to 5, paySn otherwise.
                if(mFrom == 1 || mFrom == 2 || mFrom == 3 || mFrom == 4 || mFrom == 5){
                    ob.put("orderSn", orderSn);
                }else{
                    ob.put("paySn", orderSn);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            String url = "";
            if(mFrom == 1 || mFrom == 2 || mFrom == 3 || mFrom == 4 || mFrom == 5){
                url = "https://api.shop-mall.example/rest/order/getServicePointsByPaySn.shtml";
            }else{
                url = "https://api.shop-mall.example/rest/order/getPointsByPaySn.shtml";
            }
            // This string is built only for the debug log; the request below builds its parameters
            // again with the user's token.
            String dataUrl = Tool.getParams(data, context, url).toString();
            MyLog.d(TAG, "服务器请求地址：" + url + "?" + dataUrl);
            // The token lookup assumes a user is stored.
            x.http().post(Tool.getParams(data, context, url, SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.d(TAG, "请求成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            try {
                                // The points are read with optInt, so a missing field shows 0
                                // rather than failing.
                                points_tv.setText("本次支付获得" + new JSONObject(bean.getData()).optInt("points") + "积分");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyLog.e(TAG, "http请求失败：" + ex.toString());
                    dialogDismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The broadcast and finish happen first, and the key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBroadcast(new Intent().setAction("finish_service_submit_order"));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
