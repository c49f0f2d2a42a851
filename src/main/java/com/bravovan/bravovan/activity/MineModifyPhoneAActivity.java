/*
 * Lets the signed-in user change their phone number in two server round trips. First it requests a
 * verification code for the new number, then it submits that number together with the code. The
 * user loaded from SqlUtil in onCreate supplies the id for both requests and the token for the
 * change request, and after a successful change the stored user row gets the new phone. While the
 * code is pending, RegisterCodeTimerService posts countdown messages to mCodeHandler, which
 * initView registers, and the handler re-enables the code button when the timer ends.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineCodeBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.service.RegisterCodeTimerService;
import com.bravovan.bravovan.utils.RegisterCodeTimer;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineModifyPhoneAActivity extends MineBaseActivity implements View.OnClickListener{

    private Button nextBtn,getCodeBtn;
    private EditText phoneEt,codeEt;
    private Context context;
    private String phone;
    private String code;
    /**
     * Read once in onCreate; its id goes into both request bodies, and its phone is set in place
     * after a successful change.
     */
    private UserBean user;


    /**
     * Built once in initView and reused on every successful code send, so each send starts the
     * same timer service.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_phone_layout);

        context = this;
        user = SqlUtil.getUser();
        initView();
    }

    @Override
    public void initView() {
        loadingDialog = createLoadingDialog(context, "请稍等...");
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("修改信息");

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        getCodeBtn = (Button) findViewById(R.id.getCodeBtn);
        getCodeBtn.setOnClickListener(this);

        phoneEt = (EditText) findViewById(R.id.phoneEt);
        codeEt = (EditText) findViewById(R.id.codeEt);

        // The handler is registered statically before any code is sent, so the service's later
        // messages reach this activity's button.
        RegisterCodeTimerService.setHandler(mCodeHandler);
        mIntent = new Intent(context, RegisterCodeTimerService.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                finish();
                break;
            case R.id.nextBtn:
                // Both inputs are read without trimming, so input that is only spaces passes the
                // empty checks and goes on to Tool.isMobileNO.
                phone = phoneEt.getText().toString();
                code = codeEt.getText().toString();
                // Checks run in this order: empty phone, then empty code, then format. For
                // example, a malformed number with an empty code reports the missing code first.
                if(phone.equals("")){
                    showToast(context,"请输入新手机号");
                }else if(code.equals("")){
                    showToast(context,"请输入验证码");
                }else if(!Tool.isMobileNO(phone)){
                    showToast(context,"请输入正规手机号");
                }else{
                    changePhone();
                }
                break;
            case R.id.getCodeBtn:
                // Sending a code checks only that the number is not empty, not its format; the
                // next-step path re-reads phone from the field.
                phone = phoneEt.getText().toString();
                if(phone.equals("")){
                    showToast(context,"请输入新手机号");
                }else{
                    getCode();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, so timer updates can change the button directly; any what value
     * other than 1001 or END_RUNNING is ignored.
     */
    Handler mCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A 1001 message carries the button text in obj, and the button stays disabled.
            if(msg.what == 1001) {
                getCodeBtn.setText(msg.obj.toString());
            }else if(msg.what == RegisterCodeTimer.END_RUNNING) {
                // Undoes the disable done after a successful send, so another code can be
                // requested.
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText(msg.obj.toString());
            }
        }
    };


    private void changePhone(){
        // The body carries userId, phone and code; a JSONException is only printed, and the
        // request is still sent with whatever keys were added.
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId",user.getId());
            ob.put("phone",phone);
            ob.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();

        // Unlike getCode, this request passes the user's token to Tool.getParams.
        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/appuser/editPhone.shtml", user.getTk()), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean bean = gson.fromJson(result,MineReturnBean.class);

                // ret 1 means success; any other value shows the server's message and keeps the
                // screen open for another try.
                if (bean.getRet() == 1) {
                    showToast(context, bean.getMsg());
                    // The in-memory user is changed first and then written with SqlUtil.db.update.
                    // A DbException is only printed, and the screen closes either way.
                    user.setPhone(phone);
                    if (user != null) {
                        try {
                            SqlUtil.db.update(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                } else {
                    showToast(context, bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are only logged, so the user sees no message.
                Log.i("error",ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getCode() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("phone", phone);
            // The fixed value 3 is sent as type, together with the phone and userId.
            ob.put("type", 3);
            ob.put("userId",user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();

        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/appuser/getCode.shtml"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineCodeBean baseBean = gson.fromJson(result, MineCodeBean.class);

                // The button is disabled before the timer service starts, so it stays unpressable
                // until the service sends END_RUNNING to mCodeHandler.
                if (baseBean.getRet() == 1) {
                    showToast(context, baseBean.getMsg() + "。");
                    getCodeBtn.setEnabled(false);
                    startService(mIntent);
                } else {
                    showToast(context, baseBean.getMsg());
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
