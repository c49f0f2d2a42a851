package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.Constants;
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
 * 我的年费（商家）：MyWalletActivity 传来的年费 "fee"（钱包信息的 annualFee），下面是年费说明页。
 * fee 为空时（钱包信息还没返回）自己取一次钱包信息。
 */
@ContentView(R.layout.activity_my_annual_fee)
public class MyAnnualFeeActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.fee_tv)
    private TextView feeTv;
    @ViewInject(R.id.webview)
    private WebView webView;
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的年费");
        user = SqlUtil.getUser();
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        String fee = getIntent().getStringExtra("fee");
        if (TextUtils.isEmpty(fee)) {
            getData();
        } else {
            showFee(fee);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.ANNUALFEE_URL);
    }

    private void showFee(String fee) {
        feeTv.setText("年费:" + fee + "元");
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    /** 钱包信息 walletinfo.cs {uuid}，读 annualFee */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("uuid", user.getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.http().post(Tool.getWalletParams(ob.toString(), this, "https://www.mall.example/acctcenter/rest/wallet/walletinfo.cs", user.getTk()),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("请求成功", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_error));
                        } else if (bean.getRet() == 1) {
                            try {
                                JSONObject ob = new JSONObject(bean.getData());
                                showFee(ob.optString("annualFee", "0.00"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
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
