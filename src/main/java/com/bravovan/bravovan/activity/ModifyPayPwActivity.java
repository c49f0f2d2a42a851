/*
 * Changes or sets a six-character payment password, with the mode chosen by the "type" intent
 * extra. Type 0 changes the password after checking the old one, and any other value sets or
 * resets it using a phone number and code passed in the intent. The confirm button validates the
 * fields in a fixed order and then posts JSON to one of two endpoints. A ret of 1 closes the
 * screen; set mode also marks the stored user as having a pay password and returns RESULT_OK.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_paypw)
public class ModifyPayPwActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;


    @ViewInject(R.id.forget_pay_pw_tv)
    private TextView forgetPayPwTv;
    @ViewInject(R.id.next_btn)
    private Button nextBtn;
    @ViewInject(R.id.old_pw_layout)
    private LinearLayout oldPwLayout;

    @ViewInject(R.id.newPw1Et)
    private EditText newPw1Et;
    @ViewInject(R.id.newPw2Et)
    private EditText newPw2Et;
    @ViewInject(R.id.oldPwEt)
    private EditText oldPwEt;



    /**
     * 0 means change by old password; any other value means set or reset.
     */
    private int type = 0;
    /**
     * Read in both modes but only sent by setPayPw.
     */
    private String code = "";
    /**
     * Filled only in set mode and stays empty in mode 0.
     */
    private String phone = "";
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
        user = SqlUtil.getUser();
        // Without a stored user the screen sends the user to login and finishes itself.
        if(user==null){

            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
        }
        // A missing extra defaults to 0, which is the change mode.
        type = getIntent().getIntExtra("type", 0);
        code = getIntent().getStringExtra("code");
        // Change mode shows the old-password row and the forgot link, which set mode hides.
        if(type==0){
            titleTv.setText("修改密码");
            oldPwLayout.setVisibility(View.VISIBLE);
            //修改密码 首先验证旧密码
            forgetPayPwTv.setVisibility(View.VISIBLE);
            nextBtn.setText("确认修改");


        }else{
            titleTv.setText("设置密码");
            oldPwLayout.setVisibility(View.GONE);
            //设置密码
            forgetPayPwTv.setVisibility(View.GONE);
            newPw1Et.setHint("请输入六位数密码");
            //重置密码则需要验证码和手机号码
            newPw2Et.setHint("请再次输入密码");
            phone = getIntent().getStringExtra("phone");
            nextBtn.setText("确认");


        }
    }

    /**
     * Bound through x.view().inject for the back, forgot and confirm views.
     */
    @Event(value = {R.id.back, R.id.forget_pay_pw_tv,R.id.next_btn}, type = View.OnClickListener.class)
    private void OnBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                exitActivity();
                break;
            case R.id.forget_pay_pw_tv://忘记密码
                // The forgot link opens MineModifyPayPwActivity without finishing this screen.
                Intent intent = new Intent(context, MineModifyPayPwActivity.class);
                enterActivity(intent);
                break;
            case R.id.next_btn://修改密码/确认
                // The checks run in order: old password empty, new password empty, length not 6,
                // then a mismatch. For example "12345" fails on length, and "123456" against
                // "123465" fails on the mismatch.
                if(type==0){
                    if(TextUtils.isEmpty(oldPwEt.getText())){
                        ToastUtils.showToast(context, "请输入旧密码");
                    }else if(TextUtils.isEmpty(newPw1Et.getText())){
                        ToastUtils.showToast(context, "请输入新的六位数密码");
                   }else if (newPw1Et.getText().toString().length()!=6){
                        ToastUtils.showToast(context, "请输入六位数的密码");
                    }else if (!newPw1Et.getText().toString().equals(newPw2Et.getText().toString())) {
                        ToastUtils.showToast(context, "两次新密码输入不一致");
                    }else {
                        modifyPayPw();
                    }
                } else {
                    // Set mode skips the old password and combines the empty and length checks
                    // into one message.
                    if (TextUtils.isEmpty(newPw1Et.getText()) || newPw1Et.getText().toString().length()!=6) {
                        ToastUtils.showToast(context, "请输入六位数密码");
                    } else if (!newPw1Et.getText().toString().equals(newPw2Et.getText().toString())) {
                        ToastUtils.showToast(context, "两次密码输入不一致");
                    }  else {
                        //密码设置（重置）
                        setPayPw();
                    }
                }



                break;

        }
    }


    /**
     * Sends the new and old passwords with the user's uuid. Tool.getParams is called here without
     * a token argument.
     */
    private void modifyPayPw() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("paypwd",newPw1Et.getText().toString() );
                ob.put("oldpaypwd", oldPwEt.getText().toString());
                ob.put("uuid",user.getUuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.mall.example/acctcenter/rest/wallet/modifyByOldpwd.cs"), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    // If the response cannot be parsed, the screen stays open with no message.
                    if (baseBean == null) {
                        return;
                    }
                    // The server's message is shown whether or not the change succeeded.
                    ToastUtils.showToast(context, baseBean.getMsg());

                    // Only ret 1 closes the screen; otherwise the user can correct the input and
                    // retry.
                    if (baseBean.getRet() == 1) {
                       exitActivity();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged, so the screen stays open for another try.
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

    //设置支付密码
    private void setPayPw() {
        // Sends the new password with the phone and code from the intent and the user's uuid.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("paypwd",newPw1Et.getText().toString() );
                ob.put("phone",phone );
                ob.put("code",code );
                ob.put("uuid",user.getUuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.mall.example/acctcenter/rest/wallet/modifypaypwd.cs"), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean == null) {
                        return;
                    }
                    ToastUtils.showToast(context, baseBean.getMsg());

                    if (baseBean.getRet() == 1) {
                        //设置有
                        user.setHasPaypwd("true");
                        try {
                            // Persists the flag to the local database; a failure here is only
                            // printed and the success result is still returned.
                            SqlUtil.db.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // RESULT_OK tells a caller that started this screen for a result that a
                        // pay password now exists.
                        setResult(RESULT_OK);
                        exitActivity();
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

}
