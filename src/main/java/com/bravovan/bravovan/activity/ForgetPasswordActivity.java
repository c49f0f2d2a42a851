/*
 * Password reset screen. Clicks on back, send-code and commit all go through one annotated
 * handler. Send-code checks the phone and asks for an SMS code; once the server accepts, the
 * button is disabled and RegisterCodeTimer drives its text through mCodeHandler until the end
 * message enables it again. Commit checks every field in a fixed order and shows only the first
 * failure, then posts the new password and closes on success. Both requests share one loading
 * dialog and read the reply through BaseBean in the same way.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RegisterCodeTimer;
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
 * 忘记密码：手机号 + 短信验证码 + 两次新密码，提交 forgetPWD 后回到登录页。
 */
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {
    private static final String TAG = "ForgetPasswordActivity";
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.forget_phone_et)
    private EditText phoneEt;
    @ViewInject(R.id.forget_code_et)
    private EditText codeEt;
    @ViewInject(R.id.forget_psw_et)
    private EditText pswEt;
    @ViewInject(R.id.forget_psw_again_et)
    private EditText pswAgainEt;
    @ViewInject(R.id.forget_send_code_btn)
    private Button mSendCode;
    private RegisterCodeTimer mCodeTimer;

    /**
     * Created on the main thread with that thread's looper, so the timer's messages can touch the
     * button; IN_RUNNING carries the countdown text in obj, and END_RUNNING carries the final text
     * and also re-enables the button.
     */
    Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RegisterCodeTimer.IN_RUNNING) {
                mSendCode.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                mSendCode.setEnabled(true);
                mSendCode.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which uses the injected fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        titleTv.setText("忘记密码");
        // The timer is given mCodeHandler so its messages reach mSendCode; it only starts after
        // the server accepts a getCode request.
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
        // Created once and reused by dialogShow and dialogDismiss for both requests.
        loadingDialog = createLoadingDialog(context, "请稍等...");
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.forget_send_code_btn, R.id.forget_commit_btn})
    private void onBtnClick(View v) {
        // Read for every button, including back, because send-code and commit both check it first.
        String phone = phoneEt.getText().toString().trim();
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.forget_send_code_btn:
                // Empty input is reported before the format check, so Tool.isMobileNO is never
                // called with an empty phone here.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!Tool.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else {
                    getCode(phone);
                }
                break;
            case R.id.forget_commit_btn:
                String code = codeEt.getText().toString().trim();
                String pw1 = pswEt.getText().toString().trim();
                String pw2 = pswAgainEt.getText().toString().trim();
                // Checks stop at the first failure, in this order: phone present, phone format,
                // code present, password present, password rule, both entries equal; for example,
                // a valid phone with an empty code only shows 请输入验证码.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!Tool.isMobileNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                } else if (TextUtils.isEmpty(pw1)) {
                    ToastUtils.showToast("请输入新密码");
                } else if (!Tool.isPassWord(pw1)) {
                    ToastUtils.showToast("密码必须大于6位，数字，字母或者符号中至少两种组合");
                } else if (!pw1.equals(pw2)) {
                    ToastUtils.showToast("两次密码输入不一致");
                } else {
                    forgetPassword(phone, code, pw1);
                }
                break;
        }
    }

    private void getCode(String phone) {
        // Without a connection, no request is sent and no dialog is shown; Tool.goNoNetWork is
        // called instead.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e(TAG, "getCode ob===>" + ob.toString());
            // The last argument is empty because there is no logged-in user here, unlike logged-in
            // calls that pass the user's token.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-server.example/rest/appuser/getCode.shtml", ""),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e(TAG, "请求成功" + result);
                            dialogDismiss();
                            // A null result from BaseBean.praseJSONObject is reported as a data
                            // error; otherwise ret 1 means success, and any other ret shows the
                            // server's msg.
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    // Disabled before the countdown starts, so no second code can
                                    // be requested until END_RUNNING re-enables the button.
                                    mSendCode.setEnabled(false);
                                    mCodeTimer.start();
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            ToastUtils.showToast(getString(R.string.connect_error));
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                            // onFinished also dismisses, so the dialog closes whichever of
                            // success, error or cancel happens; dialogDismiss ignores a dialog
                            // that is already hidden.
                            dialogDismiss();
                        }
                    });
        }
    }

    /**
     * Posts the phone, the SMS code and the new password as userPasswd; reached only after every
     * check in onBtnClick has passed, with trimmed values.
     */
    private void forgetPassword(String phone, String code, String password) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("code", code);
                ob.put("userPasswd", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-server.example/rest/appuser/forgetPWD.shtml", ""),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e(TAG, "请求成功" + result);
                            dialogDismiss();
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // Only ret 1 closes the screen; after any failure the entered
                                // values stay so the user can try again.
                                if (bean.getRet() == 1) {
                                    ToastUtils.showToast("密码重置成功，请重新登录");
                                    finish();
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            ToastUtils.showToast(getString(R.string.connect_error));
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown with the screen, so the handler is no longer driven after destroy.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }
}
