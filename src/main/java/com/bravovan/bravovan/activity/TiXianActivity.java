/*
 * Withdrawal screen for a logged-in user. The available amount comes from the "cash" intent extra.
 * getData loads the bound bank card once on creation, and getData1 reloads the wallet
 * authentication state on every resume. The withdraw button checks the bank, both amounts and the
 * auth state before goBalance posts the request. A successful withdrawal updates the shown balance
 * from the response. Picking a card (request code 101) or adding one (request code 100) returns
 * through onActivityResult, which swaps the card in place or reloads it. The fields orderBalance,
 * isauthen, cash and money are shared between the click handler and the callbacks.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineMyBankBean;
import com.bravovan.bravovan.bean.OrderBalaanceBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_tixian)
public class TiXianActivity extends BaseActivity {
    /**
     * Settle info holding the chosen bank card. It is null until getData succeeds or a card is
     * picked, and the withdraw button refuses to go on while it or its bank is missing.
     */
    private OrderBalaanceBean orderBalance;
    private UserBean user;
    /**
     * Available amount as a number. It is parsed from the intent extra, replaced after a
     * successful withdrawal, checked against 100 on each press and used by the "withdraw all"
     * action.
     */
    private double cash = 0;
    /**
     * Display text of the available amount, replaced in initView by the "cash" extra and after a
     * withdrawal by the formatted new balance.
     */
    private String amount = "0.00";
    /**
     * Amount typed by the user. It is parsed on each withdraw press and sent as drawAmount.
     */
    private double money = 0;
    @ViewInject(R.id.money_tv)
    private EditText moneyEt;
    @ViewInject(R.id.balance_btn)
    private Button balanceBtn;
    @ViewInject(R.id.add_card_layout)
    private RelativeLayout addLayout;
    @ViewInject(R.id.bank_layout)
    private RelativeLayout bankLayout;
    @ViewInject(R.id.bank_iv)
    private ImageView bankIv;
    @ViewInject(R.id.bank_name_tv)
    private TextView bankNameTv;
    @ViewInject(R.id.card_id_tv)
    private TextView cardIdTv;
    @ViewInject(R.id.balance_tv)
    private TextView balanceTv;
    @ViewInject(R.id.renzheng_state_tv)
    private TextView renzhengStateTv;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.save)
    private TextView saveTv;
    /**
     * Wallet auth state code from walletAuthState. While it is still empty, the label stays blank
     * and the auth and withdraw actions show messages instead of proceeding.
     */
    private String isauthen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我要提现");
        // The extra is parsed into cash only when non-empty; otherwise cash stays 0, which blocks
        // withdrawing. The label concatenates the extra exactly as received.
        amount = getIntent().getStringExtra("cash");
        saveTv.setText("提现记录");
        saveTv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(amount)) {
            cash = Double.valueOf(amount);
        }
        balanceTv.setText("可提现金额:" + amount + "元，");
        user = SqlUtil.getUser();
        // With no stored user, the screen opens login and closes. The return skips getData, which
        // needs the user's id and token.
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        getData();
    }

    @Override
    protected void onResume() {
        // Checks the login again every time the screen comes back and refreshes the auth state, so
        // a change made on the authentication screen shows on return.
        user = SqlUtil.getUser();
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
        } else {
            getData1();
        }
        super.onResume();
    }

    /**
     * 设置认证状态
     */
    private void setStateTv() {
        String state = "";
        // Codes "0" to "3" and "-1" each map to a label: pending, verified, failed, not verified,
        // and no wallet. Any other value, including the empty initial one, blanks the label.
        if (isauthen.equals("0")) {
            state = "认证中";
        } else if (isauthen.equals("1")) {
            state = "已认证";
        } else if (isauthen.equals("2")) {
            state = "认证失败";
        } else if (isauthen.equals("3")) {
            state = "未认证";
        } else if (isauthen.equals("-1")) {
            state = "没有钱包状态";
        }
        renzhengStateTv.setText(state);
    }

    /**
     * xUtils binds this one handler to every listed view id during the injection in onCreate.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.save, R.id.renzheng_layout, R.id.add_card_layout, R.id.bank_layout,
                    R.id.balance_btn, R.id.all_tixian_tv})
    private void onBtnClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.save://提现记录
                intent = new Intent(context, TiXianRecordActivity.class);
                enterActivity(intent);
                break;
            case R.id.renzheng_layout://钱包实名认证
                // States 1, 2 and 3 open the authentication screen with the current state. State 0
                // (pending) only shows a message, and any other value, including not yet loaded,
                // shows an error message.
                if (isauthen.equals("2") || isauthen.equals("3") || isauthen.equals("1")) {
                    intent = new Intent();
                    intent.setClass(context, WalletRenZhengActivity.class);
                    intent.putExtra("isauthen", isauthen);
                    enterActivity(intent);
                } else if (isauthen.equals("0")) {
                    ToastUtils.showToast("认证中无法修改");
                } else {
                    ToastUtils.showToast("数据不对，无法进入");
                }
                break;
            case R.id.balance_btn:
                // The checks run in order: a bank is chosen, the available cash is at least 100,
                // the input is present, numeric and at least 100, and the state is "1". Only then
                // does goBalance run. With cash 150 and state "1", an input of 120 is sent, while
                // 80 only shows a message.
                if (orderBalance == null || orderBalance.getBanks() == null) {
                    ToastUtils.showToast(context, "没有银行卡信息，无法结算");
                    return;
                }
                if (cash >= 100) {
                    if (!TextUtils.isEmpty(moneyEt.getText().toString())) {
                        // Input that is not a number, such as a lone ".", shows a message instead.
                        try {
                            money = Double.valueOf(moneyEt.getText().toString());
                        } catch (NumberFormatException e) {
                            ToastUtils.showToast(context, "请输入正确的提现金额");
                            return;
                        }
                        if (money >= 100) {
                            if (isauthen.equals("1"))//钱包状态，1表示已认证
                                goBalance();
                            else
                                ToastUtils.showToast(context, "您还未实名认证通过，无法提现");
                        } else {
                            ToastUtils.showToast(context, "输入的提现金额要大于100元");
                        }
                    } else {
                        ToastUtils.showToast(context, "请输入提现金额");
                    }
                } else {
                    ToastUtils.showToast(context, "可提现金额必须大于100元");
                }
                break;
            case R.id.bank_layout:
                //选择银行卡
                intent = new Intent(context, MineSelectBankActivity.class);
                // Request code 101 marks a card selection when the result comes back.
                enterActivity(intent, 101);
                break;
            case R.id.add_card_layout://添加银行卡
                intent = new Intent(context, MineAddBankActivity.class);
                // Request code 100 marks an added card, which triggers a reload of the settle
                // info.
                enterActivity(intent, 100);
                break;
            case R.id.all_tixian_tv://全部提现
                // Fills the input with the formatted available amount, which still goes through
                // the same checks when withdraw is pressed.
                moneyEt.setText("" + Tool.priceFormat(cash));
                break;
        }
    }

    /**
     * 判断提现日期是否对
     *
     * @return
     */
    private boolean isTimeRight() {
        String date = Tool.formatDate(System.currentTimeMillis(), "dd");
        int data = Integer.valueOf(date);
        return data <= 20 && data >= 15;
    }

    /**
     * 获取提现界面数据
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // The body carries only the user id; the user's token is passed to getParams
                // separately.
                ob.put("userid", user.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/settle/info.shtml",
                    user.getTk()),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    Gson gson = new Gson();
                                    // The response's data text is parsed by Gson into the settle
                                    // info that later checks and goBalance read.
                                    orderBalance = gson.fromJson(bean.getData(), OrderBalaanceBean.class);
                                    if (orderBalance != null) {
                                        // A bank with a non-empty card number shows the bank row
                                        // with its name, card tail and icon. Otherwise only the
                                        // add-card row shows, so the two rows never appear
                                        // together.
                                        if (orderBalance.getBanks() != null && !TextUtils.isEmpty(orderBalance.getBanks().getCard_no())) {
                                            addLayout.setVisibility(View.GONE);
                                            bankLayout.setVisibility(View.VISIBLE);
                                            bankNameTv.setText(orderBalance.getBanks().getBank_name());
                                            cardIdTv.setText("尾号" + orderBalance.getBanks().getCard_no() + "借记卡");
                                            Picasso.with(context).load(orderBalance.getBanks().getIcon()).into(bankIv);
                                        } else {
                                            addLayout.setVisibility(View.VISIBLE);
                                            bankLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        ToastUtils.showToast(context, "数据解析失败");
                                    }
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


    /**
     * 执行提现操作
     */
    private void goBalance() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();

            try {
                // Sends the user uuid, the typed amount as text (120 becomes "120.0"), and the
                // chosen card's id. The click checks already ensured a bank is set.
                ob.put("uuid", user.getUuid());
                ob.put("drawAmount", "" + money);
                ob.put("bankid", orderBalance.getBanks().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://api.shop.example/acctcenter/rest/drawApply/withDrawals.cs", user.getTk()),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // The server message is shown whatever ret is.
                                ToastUtils.showToast(bean.getMsg());
                                if (bean.getRet() == 1) {
                                    try {
                                        // On success the input is cleared. If the data holds
                                        // availbalance, cash and its label are updated. For
                                        // example, availbalance 30.5 makes cash 30.5, so the 100
                                        // rule then blocks further withdrawals.
                                        moneyEt.setText("");
                                        JSONObject ob = new JSONObject(bean.getData());
                                        if (ob.has("availbalance")) {
                                            TiXianActivity.this.cash = ob.getDouble("availbalance");
                                            TiXianActivity.this.amount = Tool.priceFormat(cash);
                                            balanceTv.setText("可提现金额:" + amount + "元(满100元可提现)");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            // A failed request only shows a message; cash and the input keep their
                            // values.
                            ToastUtils.showToast(context, "提现请求失败，请查看提现记录后再试");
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

    /**
     * 发送网络请求判断用户是否进行了实名认证
     */
    private void getData1() {
        // Without a network this request is skipped silently, and the last known auth state stays
        // shown.
        if (HttpUtil.isNetworkConnected(this)) {
            JSONObject ob = new JSONObject();
            try {
                ob.put("uuid", user.getUuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://api.shop.example/acctcenter/rest/wallet/walletAuthState.cs", user.getTk()),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    try {
                                        JSONObject ob = new JSONObject(bean.getData());
                                        if (ob.has("authState")) {
                                            // The state is kept as a string and the label redrawn.
                                            // A response without authState leaves the previous
                                            // state in place.
                                            isauthen = ob.getString("authState");
                                            setStateTv();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a card is added, the settle info is fetched again so the new card appears.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getData();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // The selected card replaces the bank on the loaded settle info without refetching;
            // with no settle info loaded yet it goes on an empty one, which is all goBalance reads.
            MineMyBankBean.DataBean bean = (MineMyBankBean.DataBean)
                    data.getSerializableExtra("bean");
            // Makes sure a settle-info object exists to hold the picked card.
            if (orderBalance == null) {
                orderBalance = new OrderBalaanceBean();
            }
            orderBalance.setBanks(bean);
            addLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
            bankNameTv.setText(orderBalance.getBanks().getBank_name());
            cardIdTv.setText("尾号" + orderBalance.getBanks().getCard_no() + "借记卡");
            Picasso.with(context).load(orderBalance.getBanks().getIcon()).into(bankIv);
        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            // A cancelled selection also reloads the settle info from the server.
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
