/*
 * Lets the user pick a bank card type. On creation it posts an empty request with the user's token
 * and puts the returned list into a MineUseBankAdapter. A tap sends the chosen entry back to the
 * caller as the Serializable "bean" extra and closes the screen.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineUseBankAdapter;
import com.bravovan.bravovan.bean.MineUseBankBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineUseBankActivity extends MineBaseActivity implements View
        .OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private ListView bankLv;
    private MineUseBankAdapter adapter;
    /**
     * Kept as a field so onItemClick reads from the same list the adapter was built from.
     */
    private MineUseBankBean baseBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_use_bank_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("选择卡类型");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        bankLv = (ListView) findViewById(R.id.bankLv);
        // The fetch is started from initView, so the request is under way as soon as the screen is
        // created.
        getOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }

    private void getOrders() {
        if (!HttpUtil.isNetworkConnected
                (this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.app.example/rest/bank/getBankList.shtml",
                    user.getTk()), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    baseBean = gson.fromJson(result, MineUseBankBean
                            .class);
                    if (baseBean.getRet() == 1) {
                        adapter = new MineUseBankAdapter(context, baseBean
                                .getData());
                        bankLv.setAdapter(adapter);
                        // The item listener is attached only after a ret 1 response, so taps
                        // before the data arrives never reach onItemClick.
                        bankLv.setOnItemClickListener(MineUseBankActivity
                                .this);
                    } else {
                        showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged: the list stays empty and no toast is shown.
                    Log.i("error", ex.toString());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int
            position, long id) {
        Intent mIntent = new Intent();
        // The list position indexes getData() directly because the adapter was built from that
        // same list.
        mIntent.putExtra("bean", (Serializable) baseBean.getData()
                .get(position));
        // Result code 0 is the same value as Activity.RESULT_CANCELED, so a caller has to detect a
        // choice by the "bean" extra, not by RESULT_OK.
        setResult(0, mIntent);
        finish();
    }
}
