/*
 * Lets the user type feedback and send it to the server. The text is trimmed and checked for being
 * empty, then posted with the stored user's id and token while a loading dialog is shown. With ret
 * 1 the server's message is shown and the screen closes; with any other value the message is shown
 * and the text stays for editing.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineFeedActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    public TextView titleTv;
    public RelativeLayout backLay;
    private EditText feedEt;
    private Button conBtn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_feed_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        // The dialog comes from BaseActivity and is created here because sendFeed shows it with no
        // null check.
        loadingDialog = createLoadingDialog(context, "");
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("意见反馈");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        feedEt = (EditText) findViewById(R.id.feedEt);
        conBtn = (Button) findViewById(R.id.conBtn);
        conBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conBtn:
                // Trimming makes input that is only whitespace count as empty.
                String feed = feedEt.getText().toString().trim();
                if (TextUtils.isEmpty(feed)) {
                    ToastUtils.showToast("请输入反馈内容");
                    return;
                }
                sendFeed(feed);
                break;
            case R.id.backLay:
                finish();
                break;
        }

    }

    private void sendFeed(String feed) {
        // When offline, Tool opens the no-network screen and nothing is sent, so no dialog is
        // shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            loadingDialog.show();

            JSONObject ob = new JSONObject();
            try {
                // The stored user is read from SqlUtil twice, for the id here and for the token in
                // the request.
                ob.put("userId", SqlUtil.getUser().getId());
                ob.put("content", feed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            // The JSON body, the feedback endpoint and the user's token go through Tool.getParams.
            x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/appuser/feedback.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG",result);
                    // The dialog is dismissed here and again in onFinished, which xUtils calls
                    // after success, error or cancel. Dialog.dismiss on a dialog already dismissed
                    // does nothing.
                    loadingDialog.dismiss();
                    Gson gson = new Gson();
                    MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                    // Both branches show the server's msg; only ret 1 closes the screen.
                    if (baseBean.getRet() == 1) {
                        ToastUtils.showToast(context, baseBean.getMsg());
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network error the dialog closes without a message to the user, and the
                    // typed text stays so it can be sent again.
                    Log.i("error", ex.toString());
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        }
    }
}
