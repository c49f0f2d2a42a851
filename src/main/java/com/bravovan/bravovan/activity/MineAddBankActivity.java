/*
 * Collects the card holder's name, card number, bank type, reserved phone number and SMS code, and
 * submits a new bank card. The bank type is chosen on MineUseBankActivity through
 * startActivityForResult; onActivityResult stores the chosen DataBean. onResume, which Android
 * runs after the result is delivered, then swaps the placeholder row for the bank's icon and name.
 * The code button checks the phone, asks for a code with type "4", disables itself and starts
 * RegisterCodeTimerService, whose messages to mCodeHandler update the countdown text and later
 * re-enable the button. The next button checks every field in a fixed order, then calls addBank,
 * which on success finishes with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineAddBankBean;
import com.bravovan.bravovan.bean.MineCodeBean;
import com.bravovan.bravovan.bean.MineUseBankBean;
import com.bravovan.bravovan.service.RegisterCodeTimerService;
import com.bravovan.bravovan.utils.CheckBankCard;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.RegisterCodeTimer;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineAddBankActivity extends MineBaseActivity
        implements View.OnClickListener {

    private Intent mIntent;
    private Context context;
    private Button nextBtn, codeBtn;
    private EditText nameTv, cardNoEt, phoneEt, codeEt;
    /**
     * Filled from the inputs when a button is tapped; type is set only for the code request, and
     * icon and bankName are copied from bean.
     */
    private String userName, cardNo, code, phone, type, icon, bankName;
    /**
     * The chosen bank; it stays null until the picker returns one, and while it is null the next
     * button goes no further than a toast.
     */
    MineUseBankBean.DataBean bean;
    LinearLayout typeLay, bankLay;
    ImageView bankIv;
    TextView bankNameTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_add_bank_layout);
        context = this;
        initView();
    }


    @Override
    public void initView() {
        // titleTv and backLay are not declared here, so they come from the base class.
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("添加银行卡");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        // The handler is registered through the service class's static setter before any start, so
        // countdown messages reach this activity's codeBtn.
        RegisterCodeTimerService.setHandler(mCodeHandler);
        // Built once and reused each time a code request succeeds.
        mIntent = new Intent(context, RegisterCodeTimerService.class);
        typeLay = (LinearLayout) findViewById(R.id.typeLay);
        typeLay.setOnClickListener(this);
        bankLay = (LinearLayout) findViewById(R.id.bankLay);
        bankLay.setOnClickListener(this);
        bankIv = (ImageView) findViewById(R.id.bankIv);
        bankNameTv = (TextView) findViewById(R.id.bankNameTv);
        codeBtn = (Button) findViewById(R.id.codeBtn);
        codeEt = (EditText) findViewById(R.id.codeEt);
        codeBtn.setOnClickListener(this);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        cardNoEt = (EditText) findViewById(R.id.cardNoEt);
        nameTv = (EditText) findViewById(R.id.nameTv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.typeLay:
            case R.id.bankLay:
                // Both rows open the bank picker with request code 0, which is the case
                // onActivityResult handles.
                startActivityForResult(new Intent(context, MineUseBankActivity.class), 0);
                break;
            case R.id.codeBtn:
                phone = phoneEt.getText().toString();
                // The phone must be non-empty and pass Tool.isMobileNO before type is set to "4"
                // and a code is requested.
                if (phone.equals("")) {
                    showToast(context, "请输入银行预留手机号");
                } else if (!Tool.isMobileNO(phone)) {
                    showToast(context, "请输入正规手机号");
                } else {
                    type = "4";
                    getCode();
                }
                break;
            case R.id.nextBtn:
                userName = nameTv.getText().toString();
                cardNo = cardNoEt.getText().toString();
                code = codeEt.getText().toString();
                phone = phoneEt.getText().toString();
                // Checks run in this order and stop at the first failure: bank, name, card number,
                // empty phone, phone format, empty code, card number check. Example: with a valid
                // phone and an empty code the code toast appears and CheckBankCard is never
                // called.
                if (bean == null) {
                    showToast(context, "请选择银行卡类型");
                } else {
                    // The bean's value is sent as the icon; onResume loads that same value as an
                    // image into bankIv.
                    icon = bean.getValue();
                    bankName = bean.getName();
                    if (userName.equals("")) {
                        showToast(context, "请输入持卡人姓名");
                    } else if (cardNo.equals("")) {
                        showToast(context, "请输入银行卡号");
                    } else if (phone.equals("")) {
                        showToast(context, "请输入银行预留手机号");
                    } else if (!Tool.isMobileNO(phone)) {
                        showToast(context, "请输入正规手机号");
                    } else if (code.equals("")) {
                        showToast(context, "请输入验证码");
                    } else if (!CheckBankCard.checkBankCard(cardNo)) {
                        showToast(context, "请输入正规银行卡号");
                    } else {
                        addBank();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // data is null when the picker closes without returning anything; the earlier
                // choice is then kept, and resultCode is not checked.
                if (data != null) {
                    bean = (MineUseBankBean.DataBean) data.getSerializableExtra("bean");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult when coming back from the picker, so a newly chosen bank
        // shows at once.
        if (bean != null) {
            bankLay.setVisibility(View.VISIBLE);
            typeLay.setVisibility(View.GONE);
            String url = bean.getValue();
            MineUtils.setImage(context, url, bankIv);
            bankNameTv.setText(bean.getName());
        } else {
            bankLay.setVisibility(View.GONE);
            typeLay.setVisibility(View.VISIBLE);
        }
    }

    //验证码倒计时
    Handler mCodeHandler = new Handler() {
        // What 1001 only updates the countdown text and the button stays disabled; END_RUNNING
        // puts the final text from msg.obj on the button and enables it again.
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                codeBtn.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                codeBtn.setEnabled(true);
                codeBtn.setText(msg.obj.toString());
            }
        }
    };

    private void getCode() {
        if (!HttpUtil.isNetworkConnected(MineAddBankActivity.this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                // type is always "4" here, set by the codeBtn branch just before this call.
                ob.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String data = ob.toString();
            RequestParams params = Tool.getParams(data, context, "https://api.shop.example/rest/appuser/getCode.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineCodeBean baseBean = gson.fromJson(result, MineCodeBean.class);
                    // On success the button is disabled and the timer service is started; only the
                    // END_RUNNING message enables it again.
                    if (baseBean.getRet() == 1) {
                        showToast(context, baseBean.getMsg() + "。");
                        codeBtn.setEnabled(false);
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

    private void addBank() {
        if (!HttpUtil.isNetworkConnected(MineAddBankActivity.this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("userName", userName);
                ob.put("cardNo", cardNo);
                ob.put("icon", icon);
                ob.put("bankName", bankName);
                ob.put("userId", user.getId());
                // The SMS code the user typed is sent under the key "attr1".
                ob.put("attr1", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String data = ob.toString();
            RequestParams params = Tool.getParams(data, context, "https://api.shop.example/rest/bank/addBank.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineAddBankBean baseBean = gson.fromJson(result, MineAddBankBean.class);
                    // The server's message is shown whatever the outcome; only a ret of 1 sets
                    // RESULT_OK and closes the screen, so the caller can reload its card list.
                    showToast(context, baseBean.getMsg());
                    if (baseBean.getRet() == 1) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are only logged; the screen stays open with its inputs
                    // unchanged.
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
