/*
 * First step of changing the payment password: the user proves ownership of their phone with an
 * SMS code. getCode asks the server to send a type 5 code to the user's phone and, once it is
 * accepted, starts RegisterCodeTimerService, whose countdown messages reach mCodeHandler and
 * update the code button. The confirm button sends the entered code to Constants.COMPARE_CODE_URL;
 * with ret 1 it opens ModifyPayPwActivity for result, and a RESULT_OK reply closes this screen as
 * well. getCodeBtn is disabled while a code request or countdown runs and is enabled again on
 * failure or when the countdown ends.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineCodeBean;
import com.bravovan.bravovan.service.RegisterCodeTimerService;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.RegisterCodeTimer;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineModifyPayPwActivity extends MineBaseActivity implements View.OnClickListener {

    private EditText phoneTv;
    private EditText codeTv;
    private Button getCodeBtn;
    /**
     * Holds the data field of the last successful getCode response.
     */
    private String codeData = "";
    private Intent mIntent;
    private Button nextBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_pay_pw_layout);
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("手机验证");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        // Registers this screen's handler with the timer service before any startService call, so
        // the countdown messages update this button.
        RegisterCodeTimerService.setHandler(mCodeHandler);
        // One intent is built here and reused by every startService call in getCode.
        mIntent = new Intent(context, RegisterCodeTimerService.class);

        nextBtn = (Button) findViewById(R.id.conBtn);
        nextBtn.setOnClickListener(this);

        phoneTv = (EditText) findViewById(R.id.phone_et);
        codeTv = (EditText) findViewById(R.id.codeTv);
        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);

        // A known phone number is filled in and locked. The code requests use user.getPhone(),
        // while the next screen receives the field's text, and the two match whenever the field
        // was filled here.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getPhone())) {
                phoneTv.setText(user.getPhone());
                phoneTv.setEnabled(false);
            }
        }

    }

    /**
     * Created with no Looper argument while the activity is being constructed, so the handler runs
     * on the main thread and can touch views.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with what 1001 only change the label and leave the button disabled;
            // END_RUNNING enables it again. Both read msg.obj, so that field must be set.
            if (msg.what == 1001) {
                getCodeBtn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText(msg.obj.toString());
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.getCodeBtn:
                if (!TextUtils.isEmpty(user.getPhone())) {
                    // The button is disabled before the request, so repeated taps cannot send
                    // several code requests.
                    getCodeBtn.setEnabled(false);
                    getCode();
                } else {
                    showToast(context, "您还没有绑定手机号");
                }
                break;
            case R.id.conBtn:
                // The code is not trimmed; only a completely empty field is rejected.
                final String code = codeTv.getText().toString();
                if (!code.equals("")) {
                    getCodeCompare(code);
                } else {
                    showToast(context, "请输入验证码");
                }
                break;
        }
    }

    private void getCodeCompare(final String code) {
        // When offline, Tool opens the no-network screen and the code is not checked.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", user.getPhone());
                // Uses the same type 5 as getCode, together with the stored phone and the entered
                // code.
                ob.put("type", 5);
                ob.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            // This call uses the three-argument Tool.getParams, so no user token is passed.
            x.http().post(Tool.getParams(data, context, Constants.COMPARE_CODE_URL), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e("result", result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean.getRet() == 1) {
                        Intent i = new Intent();
                        i.putExtra("code", code);
                        i.putExtra("type", 1);
                        i.putExtra("phone", phoneTv.getText().toString());
                        i.setClass(context, ModifyPayPwActivity.class);
                        // Request code 101 is matched in onActivityResult to decide whether this
                        // screen should close too.
                        startActivityForResult(i, 101);
                    } else {
                        showToast(context, bean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
                    // On failure the error is only logged and the code button is enabled again; no
                    // message is shown.
                    getCodeBtn.setEnabled(true);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    getCodeBtn.setEnabled(true);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Unlike getCodeCompare, this sends the user id as well, passes no token and does not check
     * the network first.
     */
    private void getCode() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("phone", user.getPhone());
            ob.put("type", 5);
            ob.put("userId", user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/appuser/getCode.shtml"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineCodeBean baseBean = gson.fromJson(result, MineCodeBean.class);
                if (baseBean.getRet() == 1) {
                    codeData = baseBean.getData();
                    showToast(context, baseBean.getMsg());
                    // The countdown service starts only after the server accepts the request, so a
                    // rejected request never starts a countdown.
                    startService(mIntent);
                } else {
                    // When the request is rejected, the button is enabled again so the user can
                    // retry, and the server's msg explains why.
                    getCodeBtn.setEnabled(true);
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                getCodeBtn.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                getCodeBtn.setEnabled(true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 101 closes this step; going back from the next screen
        // leaves the user here.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            exitActivity();
        }
    }
}
