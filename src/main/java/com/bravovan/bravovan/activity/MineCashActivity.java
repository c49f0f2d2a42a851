/*
 * Lets the user withdraw from their account balance to a bank card. onCreate reads the account
 * bean from the intent and, if present, builds the views and shows the available balance. Picking
 * a card starts MineSelectBankActivity for request code 0. onActivityResult stores the chosen card
 * in bean, and onResume then swaps the empty card row for the card details. The cash button checks
 * for a card, an amount of at least 100 and a stored pay password. It then opens a password popup
 * whose callback runs getCash, which posts the withdrawal and closes the screen when the server
 * reports success.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineAccontBean;
import com.bravovan.bravovan.bean.MineCashBean;
import com.bravovan.bravovan.bean.MineMyBankBean;
import com.bravovan.bravovan.dialog.AAMyAlertDialog;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineCashActivity extends MineBaseActivity implements View.OnClickListener {

    private EditText amountEt;
    private Button cashBtn;
    /**
     * Parsed from amountEt when the cash button is tapped, and later read by getCash, so the
     * request sends the value as it was at tap time.
     */
    private double amount;
    private LinearLayout selectBankLay,typeLay;
    private TextView nameTv,cardNoTv,accNumTv;
    private ImageView bankIv;
    private Context context;
    /**
     * The card returned by the selection screen; it stays null until a result arrives, and while
     * it is null the cash button refuses to proceed.
     */
    private MineMyBankBean.DataBean bean;
    /**
     * Account data passed in as the "bean" extra; it supplies the balance shown in accNumTv.
     */
    MineAccontBean baseBean;
    private PassValitationPopwindow mPassValitationPopwindow;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_cash_layout);
        context=this;
        baseBean= (MineAccontBean) getIntent().getSerializableExtra("bean");
        // The views are only looked up when the extra is present, and any exception from initView
        // is printed and swallowed.
        if (baseBean!=null){
            try {
                initView();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void initView() {
        titleTv= (TextView) findViewById(R.id.titleTv);
        titleTv.setText("提现");
        backLay= (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        cashBtn= (Button) findViewById(R.id.cashBtn);
        cashBtn.setOnClickListener(this);
        selectBankLay= (LinearLayout) findViewById(R.id.selectBankLay);
        selectBankLay.setOnClickListener(this);
        typeLay= (LinearLayout) findViewById(R.id.typeLay);
        typeLay.setOnClickListener(this);



        cardNoTv= (TextView) findViewById(R.id.cardNoTv);
        bankIv= (ImageView) findViewById(R.id.bankIv);
        nameTv= (TextView) findViewById(R.id.nameTv);
        accNumTv= (TextView) findViewById(R.id.accNumTv);
        accNumTv.setText("可用余额： ￥"+baseBean.getData().getAmount());

        amountEt= (EditText) findViewById(R.id.amountEt);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                finish();
                break;
            case R.id.typeLay:
            // Both rows open the same selection screen with type 0 and request code 0, which
            // onActivityResult matches.
            case R.id.selectBankLay:
                int requestCode=0;
                Intent i=new Intent();
                i.setClass(context,MineSelectBankActivity.class);
                i.putExtra("type",0);
                startActivityForResult(i,requestCode);
                break;
            case R.id.cashBtn:
                if (bean==null){
                    showToast(context,"请选择银行卡");
                }else {
                    if (amountEt.getText().toString().equals("")){
                        showToast(context,"请输入提现金额");
                    }else {
                        try {
                            // Text that is not a number, such as "abc", becomes 0 and so fails the
                            // minimum check below. For example, "99.5" is rejected and "100" is
                            // accepted.
                            amount= Double.valueOf(amountEt.getText().toString());
                        } catch (NumberFormatException e) {
                            amount=0;
                        }
                        if (amount>=100.00){
                            //判断是否有支付密码
                            if (SqlUtil.getUser().getHasPaypwd().equals("true")){
                                // The popup is anchored on main_ly, and its onSuccess hands the
                                // entered password straight to getCash.
                                mPassValitationPopwindow=new PassValitationPopwindow(context, 1,findViewById(R.id.main_ly),new PassValitationPopwindow.OnInputNumberCodeCallback() {
                                    @Override
                                    public void onSuccess(String psws) {
                                        getCash(psws);
                                    }
                                });
                            } else {
                                // The stored user has no pay password, so offer to set one instead
                                // of asking for it.
                                noPayPswTipDialog();
                            }
                        }else{
                            showToast(context,"提现金额应大于100.00元");
                        }

                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult when returning from the selection screen, so a
        // newly chosen card is shown at once.
        if (bean==null){
            typeLay.setVisibility(View.VISIBLE);
            selectBankLay.setVisibility(View.GONE);
        }else{
            typeLay.setVisibility(View.GONE);
            selectBankLay.setVisibility(View.VISIBLE);
            cardNoTv.setText("尾号"+bean.getCard_no()+"储蓄卡");
            nameTv.setText(bean.getBank_name());

            // The card's icon path is appended to the host prefix before the image is loaded.
            MineUtils.setImage(context,"http://www.mall.example"+bean.getIcon(),bankIv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 0:
                // A null Intent leaves the previously chosen card in place. resultCode is not
                // examined, so any returned Intent replaces bean with its "bean" extra.
                if (data!=null){
                    bean= (MineMyBankBean.DataBean) data.getSerializableExtra("bean");
                }
                break;
        }
    }

    private void getCash(String psws){
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
        } else {

            // The body carries the card id, the user id (user comes from the base activity), the
            // parsed amount and the password entered in the popup.
            JSONObject ob = new JSONObject();

            try {
                ob.put("bId", bean.getId());
                ob.put("userId", user.getId());
                ob.put("amount", amount);
                ob.put("paypwd",psws);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data=ob.toString();
            // Tool.getParams wraps the JSON body with the endpoint and the user's token.
            RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/appuser/applyCash.shtml",user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson=new Gson();
                    MineCashBean cb=gson.fromJson(result,MineCashBean.class);
                    // ret 1 shows the server message with a full stop appended and closes the
                    // screen. Any other ret shows the message and keeps the form open for another
                    // try.
                    if (cb.getRet()==1){
                        showToast(context,cb.getMsg()+"。");
                        finish();
                    }else {
                        showToast(context,cb.getMsg());
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error",ex.toString());
                    showToast(context,"提现申请失败，请重试");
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
    /**
     * The positive button opens MineSetPayPwActivity with type "0" as a string and closes this
     * screen. The negative button only dismisses the dialog.
     */
    public void noPayPswTipDialog() {
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
        alertDialog.setMessage("您还没有设置支付密码，现在设置");
        alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent();
                    i.putExtra("type", "0");
                    i.setClass(context, MineSetPayPwActivity.class);
                    startActivity(i);
                    alertDialog.dismiss();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }
}
