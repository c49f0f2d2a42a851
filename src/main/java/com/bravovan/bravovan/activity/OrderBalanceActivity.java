/*
 * Shows the user's pending settlement (order count, amount and fee rate) and the bank card it will
 * be paid to, and lets the user submit it. initView loads the signed-in user and calls getData,
 * which posts the user id with the token and fills the views from the returned bean. goBalance
 * posts those same figures back with the chosen card id; on success it shows a completion popup
 * and calls getData again. orderBalance is the shared state: getData replaces it, goBalance reads
 * it, and a card picked on another screen swaps its bank in place.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bravovan.bravovan.view.BalanceFinishWindow;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_balance)
public class OrderBalanceActivity extends BaseActivity {

    private final static String TAG = "OrderBalanceActivity";
    /**
     * Bound to R.id.save; it holds the header's right-hand label, and a click opens the settlement
     * record screen.
     */
    @ViewInject(R.id.save)
    private TextView rightTv;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.order_num_tv)
    private TextView orderNumTv;
    @ViewInject(R.id.balance_money_tv)
    private TextView balanceMoneyTv;
    @ViewInject(R.id.bank_name_tv)
    private TextView bankNameTv;
    @ViewInject(R.id.card_id_tv)
    private TextView cardIdTv;
    @ViewInject(R.id.bank_iv)
    private ImageView bankIv;
    @ViewInject(R.id.rate_tv)
    private TextView rateTv;
    @ViewInject(R.id.add_layout)
    private LinearLayout addLayout;
    @ViewInject(R.id.bank_layout)
    private RelativeLayout bankLayout;
    @ViewInject(R.id.balance_btn)
    private Button balanceBtn;
    /**
     * Used only as the anchor view for showing finishWindow centered.
     */
    @ViewInject(R.id.main)
    private View main;

    /**
     * Created once in initView and shown after each successful settlement.
     */
    private BalanceFinishWindow finishWindow;
    private UserBean user;
    /**
     * Null until the first successful info response, so onBtnClick checks it before settling.
     */
    private OrderBalaanceBean orderBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ContentView layout, the @ViewInject fields and the @Event click handler. It
        // must run before initView, which writes to titleTv and rightTv at once.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        finishWindow = new BalanceFinishWindow(context);
        titleTv.setText("订单结算");
        rightTv.setText("结算记录");
        // No stored user means the user is not logged in: open login and finish this screen rather
        // than leave an empty page with no token to query with.
        user = SqlUtil.getUser();
        if (user != null) {
            getData();
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getData() {
        // With no connection, Tool.goNoNetWork handles the message and no request is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // A JSONException is only printed, and the request still goes out with whatever
                // was put.
                ob.put("userid", user.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The serialized body and the user's token go through Tool.getParams; the reply
            // arrives in the callback below.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/settle/info.shtml", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    MyLog.e("请求成功", "成功" + s);
                    // A null bean is treated as a malformed reply and shows the generic data
                    // error. ret 1 means success; any other ret shows the server's msg.
                    BaseBean bean = BaseBean.praseJSONObject(s);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            Gson gson = new Gson();
                            // Replaces any earlier orderBalance, so the settle button always works
                            // from the latest figures.
                            orderBalance = gson.fromJson(bean.getData(), OrderBalaanceBean.class);
                            if (orderBalance != null) {
                                // Appending "" turns the count into text, so setText cannot read a
                                // numeric value as a string resource id.
                                orderNumTv.setText(orderBalance.getSettleonum() + "");
                                balanceMoneyTv.setText(Tool.priceFormat(orderBalance.getSettleamount()));
                                // The rate is shown exactly as sent, followed by a percent sign;
                                // for example, a rate of 0.6 displays as 0.6%.
                                rateTv.setText("当前手续费费率为: " + orderBalance.getRate() + "%");
                                // With no bank or an empty card number, the add-card panel shows
                                // and the settle button is hidden, so settlement is offered only
                                // when a card is on file.
                                if (orderBalance.getBanks() == null || TextUtils.isEmpty(orderBalance.getBanks().getCard_no())) {
                                    addLayout.setVisibility(View.VISIBLE);
                                    bankLayout.setVisibility(View.GONE);
                                    balanceBtn.setVisibility(View.GONE);
                                } else {
                                    addLayout.setVisibility(View.GONE);
                                    bankLayout.setVisibility(View.VISIBLE);
                                    balanceBtn.setVisibility(View.VISIBLE);
                                    bankNameTv.setText(orderBalance.getBanks().getBank_name());
                                    cardIdTv.setText("尾号" + orderBalance.getBanks().getCard_no() + "借记卡");
                                    // Picasso loads the bank icon URL into bankIv asynchronously.
                                    Picasso.with(context).load(orderBalance.getBanks().getIcon()).into(bankIv);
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
                public void onError(Throwable throwable, boolean b) {
                    // Failures are only printed: the views keep their previous values and no toast
                    // appears.
                    throwable.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.save, R.id.order_balance_layout, R.id.add_layout,
            R.id.bank_layout, R.id.balance_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.save:
                Intent intent = new Intent(context, BalanceRecordActivity.class);
                enterActivity(intent);
                break;
            case R.id.order_balance_layout:
                Intent intent1 = new Intent(context, BalanceOrderActivity.class);
                enterActivity(intent1);
                break;
            // Request code 100. Its result triggers a full refetch in onActivityResult.
            case R.id.add_layout:
                Intent intent2 = new Intent(context, MineAddBankActivity.class);
                enterActivity(intent2, 100);
                break;
            // Request code 101. An OK result carries the chosen card back.
            case R.id.bank_layout:
                Intent intent3 = new Intent(context, MineSelectBankActivity.class);
                enterActivity(intent3, 101);
                break;
            case R.id.balance_btn:
                // Settling needs loaded data with a bank and a positive amount; for example,
                // settleamount 0 shows the nothing-to-settle toast instead of posting.
                if (orderBalance != null && orderBalance.getBanks() != null) {
                    if (orderBalance.getSettleamount() > 0) {
                        goBalance();
                    } else {
                        ToastUtils.showToast(context, "没有可结算的金额");
                    }
                } else {
                    ToastUtils.showToast(context, "没有银行卡信息，无法结算");
                }
                break;
        }
    }

    private void goBalance() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            // The body reuses the values from the last getData, so it submits exactly the amount
            // and count on screen.
            JSONObject ob = new JSONObject();
            try {
                ob.put("userid", user.getId());
                ob.put("bankid", orderBalance.getBanks().getId());
                ob.put("settleamount", orderBalance.getSettleamount());
                ob.put("settleonum", orderBalance.getSettleonum());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            balanceBtn.setEnabled(false);
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/settle/settle.shtml", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    MyLog.e("请求成功", "成功" + s);
                    BaseBean bean = BaseBean.praseJSONObject(s);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // After the popup is shown, getData reloads so the screen reflects
                            // what remains to settle.
                            finishWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
                            getData();
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    ToastUtils.showToast(context, "结算请求失败，请在结算记录中确认结算状态");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                    balanceBtn.setEnabled(true);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a card is added, a full refetch picks up the new card from the server.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getData();
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The chosen card comes back as the Serializable extra "bean" and replaces the bank in
            // orderBalance without a request. goBalance then sends its id.
            MineMyBankBean.DataBean bean = (MineMyBankBean.DataBean) data.getSerializableExtra("bean");
            orderBalance.setBanks(bean);
            addLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
            bankNameTv.setText(orderBalance.getBanks().getBank_name());
            cardIdTv.setText("尾号" + orderBalance.getBanks().getCard_no() + "借记卡");
            Picasso.with(context).load(orderBalance.getBanks().getIcon()).into(bankIv);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the picker reloads the data, so the card panel again shows what the
            // server returns.
            getData();
        }
        // The base class is called only after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
