/*
 * Shows the user's account balance split into a whole part and a fractional part, and sends taps
 * to the record, promotion, cash-out and charge screens. initView finds the views and registers
 * this activity as their click listener. onResume calls getAccont every time the screen comes to
 * the front, so the balance updates after returning from the charge or cash screens. getAccont
 * posts an empty JSON body with the user's token and keeps the parsed MineAccontBean in baseBean,
 * which the cash-out button then passes on.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineAccontBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineAccountActivity extends MineBaseActivity
        implements View.OnClickListener {

    private Context context;
    private RelativeLayout backLay, txRecordLay, czRecordLay, tgRecordLay;//返回
    private TextView m1Tv, m2Tv;
    /**
     * Last parsed account reply; it is null until the first reply arrives, and it is sent as the
     * "bean" extra to MineCashActivity.
     */
    MineAccontBean baseBean;
    private Button chargeBtn, accCashBtn, tixianBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_account_layout);
        context = this;
        initView();
    }


    @Override
    public void initView() {
        m1Tv = (TextView) findViewById(R.id.m1Tv);
        m2Tv = (TextView) findViewById(R.id.m2Tv);

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        txRecordLay = (RelativeLayout) findViewById(R.id.txRecordLay);
        czRecordLay = (RelativeLayout) findViewById(R.id.czRecordLay);
        tgRecordLay = (RelativeLayout) findViewById(R.id.tgRecordLay);
        txRecordLay.setOnClickListener(this);
        czRecordLay.setOnClickListener(this);
        tgRecordLay.setOnClickListener(this);
        chargeBtn = (Button) findViewById(R.id.chargeBtn);
        chargeBtn.setOnClickListener(this);
        accCashBtn = (Button) findViewById(R.id.accCashBtn);
        accCashBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.backLay:
                finish();
                break;
            // The two record rows open the same CashRecordActivity and differ only in the int
            // extra "type": 0 here and 1 for czRecordLay.
            case R.id.txRecordLay:
                i = new Intent();
                i.putExtra("type", 0);
                i.setClass(context, CashRecordActivity.class);
                startActivity(i);
                break;
            case R.id.czRecordLay:
                i = new Intent();
                i.putExtra("type", 1);
                i.setClass(context, CashRecordActivity.class);
                startActivity(i);
                break;
            case R.id.tgRecordLay:
                i = new Intent();
                i.setClass(context, MineWebActivity.class);
                // Unlike the record rows, this one passes "type" as a String to MineWebActivity.
                i.putExtra("type", "tuiguang");
                startActivity(i);
                break;
            case R.id.accCashBtn:
                i = new Intent();
                // Passes the account bean that was loaded last, so the cash screen gets the same
                // data this screen shows.
                i.putExtra("bean", baseBean);
                i.setClass(context, MineCashActivity.class);
                startActivity(i);
                break;
            case R.id.chargeBtn:
                i = new Intent();
                i.setClass(context, MineChargeActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void getAccont() {
        if (!HttpUtil.isNetworkConnected(MineAccountActivity.this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            // The body is an empty JSON object; the user is identified only by the token given to
            // Tool.getParams, which the base class provides through user.
            final String data = ob.toString();
            RequestParams params = Tool.getParams(data, context, "https://api.shop.example/rest/appuser/getMyAccount.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    // The whole reply is mapped onto MineAccontBean; a ret of 1 means success, and
                    // any other value shows the server's message.
                    baseBean = gson.fromJson(result, MineAccontBean.class);
                    if (baseBean.getRet() == 1) {
                        String money = baseBean.getData().getAmount();
                        // The amount "0" is handled on its own and shown as "0" and ".00".
                        if (money.equals("0")) {
                            m1Tv.setText("0");
                            m2Tv.setText(".00");
                        } else {
                            // split takes a regex, so the dot is escaped to split on a literal
                            // dot; "12.50" gives "12" and ".50".
                            String[] arr = money.split("\\.");
                            m1Tv.setText(arr[0].toString());
                            m2Tv.setText(arr.length > 1 ? "." + arr[1] : ".00");
                        }
                    } else {
                        showToast(context, baseBean.getMsg());
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged, and the balance keeps its previous text.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start after onCreate, so the
        // balance loads fresh each time the screen is shown.
        getAccont();
    }
}
