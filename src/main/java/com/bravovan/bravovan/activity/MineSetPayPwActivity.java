/*
 * Lets the user set a six-digit payment password or replace an existing one, chosen by the
 * intent's "type" extra. With "0" it posts the user's id and the password to the edit endpoint;
 * with "1" it posts the "code" extra from the intent and the new password to the pay-password
 * endpoint. The password is taken from the grid only once input is complete and is reset on any
 * later edit, so the confirm button sends only a full entry. On success both paths mark the local
 * user as having a pay password and update the stored record.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineSetPayPwActivity extends MineBaseActivity implements View
        .OnClickListener {

    private TextView titleTv;
    private Button conBtn;
    private GridPasswordView pwView;
    /**
     * Stays null until the grid reports a finished entry, and goes back to null as soon as the
     * text changes.
     */
    private String pw;
    private String type;
    private TextView cntTv;
    /**
     * Only read from the intent when type is "1", where modifyPw sends it.
     */
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set_pay_pw_layout);
        initView();
        type = getIntent().getStringExtra("type");
        // Any type other than "0" or "1" leaves the prompt at its layout text and makes the
        // confirm button do nothing once a password is entered.
        if (type.equals("0")) {
            cntTv.setText("请设置您的支付密码");
        }
        if (type.equals("1")) {
            cntTv.setText("请设置您的新支付密码");
            code = getIntent().getStringExtra("code");
        }
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("支付密码");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        pwView = (GridPasswordView) findViewById(R.id.gpv_normal);
        pwView.setOnPasswordChangedListener(new GridPasswordView
                .OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Clearing here means a deleted or edited digit makes the password count as
                // missing until the grid is full again.
                pw = null;
            }

            @Override
            public void onInputFinish(String psw) {
                pw = psw;
            }
        });
        conBtn = (Button) findViewById(R.id.conBtn);
        conBtn.setOnClickListener(this);
        cntTv = (TextView) findViewById(R.id.cntTv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.conBtn:
                // An empty or unfinished entry shows a prompt and sends no request.
                if (pw == null || pw.equals("")) {
                    showToast(context, "请输入六位密码");
                    return;
                }
                if (type.equals("0")) {
                    setPw();
                }
                if (type.equals("1")) {
                    modifyPw();
                }
                break;
        }
    }

    private void setPw() {
        if (!HttpUtil.isNetworkConnected
                (this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // First-time setup sends the user's id, while the change path sends the code
                // passed in with the intent.
                ob.put("id", user.getId());
                ob.put("userPaypwd", pw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();

            x.http().post(Tool.getParams(data, context, "https://www.app.example/rest/appuser/edit.shtml", user
                    .getTk()), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Gson gson = new Gson();
                    MineReturnBean baseBean = gson.fromJson(result,
                            MineReturnBean.class);
                    // On ret 1 the server message is shown, the stored flag becomes the string
                    // "true", the local row is updated, and the screen closes back to the caller.
                    if (baseBean.getRet() == 1) {
                        showToast(context, baseBean.getMsg() + "。");
                        user.setHasPaypwd("true");
                        if (user != null) {
                            try {
                                SqlUtil.db.update(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    } else {
                        showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request is logged and a generic network-failure toast is shown; the
                    // password stays set so the user can try again.
                    Log.i("error", ex.toString());
                    showToast(context, "网络请求失败，请稍后重试");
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

    private void modifyPw() {
        if (!HttpUtil.isNetworkConnected
                (this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("code", code);
                ob.put("userPaypwd", pw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();

            x.http().post(Tool.getParams(data, context, "https://www.app.example/rest/appuser/editPaypwd.shtml", user
                    .getTk()), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    Gson gson = new Gson();
                    MineReturnBean baseBean = gson.fromJson(result,
                            MineReturnBean.class);
                    // After a successful change, this path goes on to open PersonInfoActivity
                    // before closing itself.
                    if (baseBean.getRet() == 1) {
                        showToast(context, baseBean.getMsg() + "。");
                        user.setHasPaypwd("true");
                        if (user != null) {
                            try {
                                SqlUtil.db.update(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        Intent i =new Intent(context,PersonInfoActivity.class);
                        startActivity(i);
                            finish();
                        }
                    } else {
                        showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
                    showToast(context, "网络请求失败，请稍后重试");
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
}
