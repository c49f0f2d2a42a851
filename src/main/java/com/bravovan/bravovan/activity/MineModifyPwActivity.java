/*
 * Changes the account password by sending the phone number, old password and new password to the
 * server, then forces a fresh login. initView fills in and locks the phone field when the stored
 * user has a phone. onClick validates the inputs in a fixed order and only then calls changePw. On
 * success every stored user row is deleted and LoginActivity is opened, so the old login is not
 * kept locally.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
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
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineModifyPwActivity extends BaseActivity implements View.OnClickListener{

    /**
     * newPw1Et holds the new password and newPw2Et its confirmation.
     */
    private EditText newPw2Et,newPw1Et,oldPwEt,phoneEt;
    private Button nextBtn;

    public TextView titleTv;
    public RelativeLayout backLay;

    /**
     * Set from the validated new password just before changePw reads it; phone and oldPwd are
     * likewise filled in onClick.
     */
    private String userPasswd;
    private Context context;
    private String oldPwd;
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_modify_pw_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("修改密码");

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);

        newPw2Et = (EditText) findViewById(R.id.newPw2Et);
        newPw1Et = (EditText) findViewById(R.id.newPw1Et);
        oldPwEt = (EditText) findViewById(R.id.oldPwEt);
        phoneEt = (EditText) findViewById(R.id.phoneEt);

        // When the stored phone is empty, the field stays editable so the user can type a number.
        if(!TextUtils.isEmpty(SqlUtil.getUser().getPhone())){
            phoneEt.setText(SqlUtil.getUser().getPhone());
            phoneEt.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                finish();
                break;
            case R.id.nextBtn:
                String pw1,pw2;
                // All inputs are trimmed, so leading or trailing spaces are neither counted as
                // password characters nor sent.
                phone = phoneEt.getText().toString().trim();
                oldPwd =  oldPwEt.getText().toString().trim();
                pw1 = newPw1Et.getText().toString().trim();
                pw2 = newPw2Et.getText().toString().trim();
                // The first failing check wins. For example, a new password that fails
                // Tool.isPassWord reports the strength rule even if the confirmation also differs.
                if(TextUtils.isEmpty(phone)){
                    ToastUtils.showToast(context,"请输入手机号");
                }else if(TextUtils.isEmpty(oldPwd)){
                    ToastUtils.showToast(context,"请输入密码");
                }else if(TextUtils.isEmpty(pw1)){
                    ToastUtils.showToast(context,"请输入新密码");
                }else if(!Tool.isPassWord(pw1)){
                    ToastUtils.showToast("密码必须大于6位，数字，字母或者符号中至少两种组合");
                }else if(!pw1.equals(pw2)){
                    ToastUtils.showToast(context,"新密码输入不一致");
                }else{
                    userPasswd = pw1;
                    changePw();
                }
                break;
            default:
                break;
        }

    }



    private void changePw(){

        // With no network, Tool.goNoNetWork is called and no request is built.
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
        }else{
            JSONObject ob = new JSONObject();
            try {
                // The keys userPasswd and oldPwd carry the new and old passwords; a JSONException
                // is only printed.
                ob.put("phone",phone);
                ob.put("userPasswd",userPasswd);
                ob.put("oldPwd",oldPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();

            x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/appuser/restPWD.shtml"), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineReturnBean baseBean = gson.fromJson(result,MineReturnBean.class);

                    // ret 1 means success; otherwise only the server message is shown, and the
                    // form keeps its input for another attempt.
                    if (baseBean.getRet() == 1) {
                        ToastUtils.showToast(context, baseBean.getMsg());
                        try {
                            // Deleting every UserBean row clears the saved login before
                            // LoginActivity starts. A DbException is printed, and navigation still
                            // happens.
                            SqlUtil.db.delete(UserBean.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(context, LoginActivity.class);
                        enterActivity(intent);
                        // Closes this screen after the login screen is started.
                        finish();
                    } else {
                        ToastUtils.showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error",ex.toString());
                    ToastUtils.showToast(context, "修改密码失败，请稍后重试");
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
}
