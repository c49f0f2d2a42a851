/*
 * Shows the signed-in user's wallet. On each resume it posts the user's uuid and token to the
 * wallet-info service and fills the total and withdrawable balances from the reply, keeping the
 * annual fee and withdrawable amount in fields for the screens opened from here. Views and the
 * click handler are bound by xUtils annotations, and initView sends the user to login and finishes
 * if no user is stored. A guide overlay walks through three images, each shown once; its progress
 * lives in three shared integer flags that onWindowFocusChanged and the guide's click listener
 * advance together.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.GuideWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的钱包页面
 * 
 */
@ContentView(R.layout.activity_my_wallet)
public class MyWalletActivity extends BaseActivity
{
    /**
     * Total balance shown in moneyTv. It starts as "0.00" and keeps its last value when a reply
     * lacks the amount key.
     */
    private String amount = "0.00";
    @ViewInject(R.id.money_tv)
    private TextView moneyTv;
    @ViewInject(R.id.my_annual_fee_Lay)
    private RelativeLayout myAnnualFeeLay;
    /**
     * Annual fee from the last wallet reply, passed as the "fee" extra to the annual-fee screen;
     * empty until a reply carries annualFee.
     */
    private String fee = "";
    @ViewInject(R.id.title)
    private TextView titleTv;
    /**
     * Stored user, read from SqlUtil in initView and again before opening a pay-password screen;
     * its uuid and token go with the wallet request.
     */
    private UserBean user;
    @ViewInject(R.id.share)
    private ImageView rightIv;
    @ViewInject(R.id.avilible_amount_tv)
    private TextView avilible_amount_tv;
    /**
     * Withdrawable balance from the last reply, shown in avilible_amount_tv and passed as the
     * "cash" extra to the withdraw screen.
     */
    private String availblance = "";
    @ViewInject(R.id.main)
    private View mainView;

    /**
     * Overlay that shows one guide image at a time. It is created in initView only after a user is
     * found, with onClick as its listener so taps on it advance the guide.
     */
    private GuideWindow guideWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler, so it must run before initView,
        // which uses titleTv, rightIv and myAnnualFeeLay.
        x.view().inject(MyWalletActivity.this);
        initView();
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initView()
    {
        super.initView();
        titleTv.setText("我的钱包");
        rightIv.setImageResource(R.mipmap.wallet_right_ic);
        rightIv.setVisibility(View.VISIBLE);

        // With no stored user no wallet can be loaded, so login opens, this screen finishes, and
        // the guide and annual-fee row are not set up.
        user = SqlUtil.getUser();
        if (user == null)
        {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        guideWindow = new GuideWindow(MyWalletActivity.this,
                R.mipmap.wallet_intro_guide, onClick);
        // Only user type "2" sees the annual-fee row; any other type hides it, which also makes
        // that row unclickable.
        if (!user.getType().equals("2"))
        {
            myAnnualFeeLay.setVisibility(View.GONE);
        }
        else
        {
            myAnnualFeeLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate refreshes the balances each time the screen comes
        // back, for example after the recharge or withdraw screen closes.
        getData();
    }

    /**
     * 获取钱包信息
     */
    private void getData()
    {
        // Without a connection it hands off to the no-network handling, sends no request and shows
        // no loading dialog.
        if (!HttpUtil.isNetworkConnected(this))
        {
            Tool.goNoNetWork(context);
        }
        else
        {
            // The dialog is shown only if it is not already showing, so overlapping calls do not
            // stack it; onFinished closes it.
            if ((loadingDialog != null) && !loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try
            {
                ob.put("uuid", user.getUuid());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The body is the JSON {"uuid": ...} built above. The user's token is passed alongside
            // it, and the string reply is parsed by BaseBean.
            x.http()
                    .post(
                            Tool
                                    .getWalletParams(
                                            ob.toString(),
                                            this,
                                            "https://www.mall.example/acctcenter/rest/wallet/walletinfo.cs",
                                            user.getTk()),
                            new CommonCallback<String>()
                            {
                                @Override
                                public void onSuccess(String result)
                                {
                                    MyLog.e("请求成功", "成功" + result);
                                    BaseBean bean = BaseBean
                                            .praseJSONObject(result);
                                    if (bean != null)
                                    {
                                        // ret 1 marks success. Any other ret shows the server's
                                        // message and leaves the fields and views unchanged.
                                        if (bean.getRet() == 1)
                                        {
                                            try
                                            {
                                                // data is itself a JSON object string, and each of
                                                // the three keys is optional; a missing key keeps
                                                // the previous value. For example, a reply with only
                                                // amount "12.50" shows 12.50 while the withdrawable
                                                // line keeps its old text.
                                                JSONObject ob = new JSONObject(
                                                        bean.getData());
                                                if (ob.has("amount"))
                                                {
                                                    amount = ob
                                                            .getString("amount");
                                                }
                                                if (ob.has("annualFee"))
                                                {
                                                    fee = ob
                                                            .getString("annualFee");
                                                }
                                                if (ob.has("availblance"))
                                                {
                                                    availblance = ob
                                                            .getString("availblance");
                                                }
                                                moneyTv.setText(amount);
                                                // Shown as 可提现余额:<value>元. Until some reply carries
                                                // availblance, the value part is empty.
                                                avilible_amount_tv
                                                        .setText("可提现余额:"
                                                                + availblance
                                                                + "元");
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            ToastUtils.showToast(bean.getMsg());
                                        }
                                    }
                                    else
                                    {
                                        // A reply BaseBean cannot parse is reported with the
                                        // generic data-error text.
                                        ToastUtils
                                                .showToast(getString(R.string.data_error));
                                    }
                                }

                                @Override
                                public void onError(Throwable ex,
                                        boolean isOnCallback)
                                {
                                    // Network errors are logged and reported to the user; the
                                    // loading dialog is still dismissed in onFinished.
                                    ex.printStackTrace();
                                    ToastUtils
                                            .showToast(getString(R.string.data_error));
                                }

                                // Cancellation shows nothing; the dialog is still handled in
                                // onFinished.
                                @Override
                                public void onCancelled(CancelledException cex)
                                {
                                }

                                @Override
                                public void onFinished()
                                {
                                    // Runs after success, error or cancel, so the dialog opened in
                                    // getData is closed whatever the outcome.
                                    if ((loadingDialog != null)
                                            && loadingDialog.isShowing())
                                    {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
        }
    }

    /**
     * Advances the guide on each tap. With the intro flag at 1 and the others at 0, a tap shows
     * the balance-detail image and sets its flag; the next tap shows the pay-password image and
     * sets that flag; a tap after that dismisses the overlay.
     */
    private OnClickListener onClick = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Step two runs only when the intro has been seen and the balance-detail guide has
            // not; the flag is set as soon as the image is shown.
            if ((Tool.getIntShared(context, "isWalletIntroFirst")).intValue() == 1
                    && (Tool.getIntShared(context, "isBalanceDetailFirst"))
                            .intValue() == 0)
            {
                guideWindow.setImageResource(R.mipmap.balance_detail_guide);
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context, "isBalanceDetailFirst", 1);
            }
            else if ((Tool.getIntShared(context, "isBalanceDetailFirst"))
                    .intValue() == 1
                    && (Tool.getIntShared(context, "isPwModifyFirst"))
                            .intValue() == 0)
            {
                // Step three swaps in the pay-password image once the balance-detail step is done
                // and marks it seen.
                guideWindow.setImageResource(R.mipmap.pay_pw_guide);
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context, "isPwModifyFirst", 1);
            }
            else
            {
                // With both later steps seen, or the intro flag not yet set, a tap just closes the
                // overlay.
                guideWindow.dismiss();
            }
        }
    };

    /**
     * Handles taps on the back button, the top-right icon and the six wallet rows. The annual-fee
     * row only receives taps when initView made it visible.
     */
    @Event(
            value =
            { R.id.back, R.id.share,R.id.money_detail_Lay, R.id.my_cradite_Lay,
                    R.id.my_recharge_Lay, R.id.my_cash_Lay,
                    R.id.my_annual_fee_Lay, R.id.my_password_Lay },
            type = OnClickListener.class)
    private void onBtnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                exitActivity();
                break;
            }
            case R.id.share:{
                // The top-right icon opens the web screen with type "wallet".
                Intent i=new Intent();
                i.setClass(context, MineWebActivity.class);
                i.putExtra("type", "wallet");
                startActivity(i);
                break;
            }
            case R.id.money_detail_Lay:
            {
                Intent intent = new Intent();
                intent.setClass(context, MineBalanceDetailsActivity.class);
                enterActivity(intent);
                break;
            }
            case R.id.my_cradite_Lay:
            {
                Intent intent = new Intent();
                intent.setClass(context, MineCraditeActivity.class);
                enterActivity(intent);
                break;
            }
            case R.id.my_recharge_Lay:
            {
                Intent intent = new Intent();
                intent.setClass(context, MineChargeActivity.class);
                enterActivity(intent);
                break;
            }
            case R.id.my_cash_Lay:
            {
                Intent intent = new Intent();
                intent.setClass(context, TiXianActivity.class);
                // Passes the withdrawable amount from the last reply; it is an empty string if no
                // reply has carried it yet.
                intent.putExtra("cash", availblance);
                enterActivity(intent);
                break;
            }
            case R.id.my_annual_fee_Lay:
            {
                Intent intent = new Intent(context, MyAnnualFeeActivity.class);
                intent.putExtra("fee", fee);
                enterActivity(intent);
                break;
            }
            case R.id.my_password_Lay:
            {
                // The user is read again so a pay password set since initView is taken into
                // account. A missing user leads to login, as in initView.
                user = SqlUtil.getUser();
                if (user == null)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    enterActivity(intent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent();
                    // A hasPaypwd of "false" means no pay password is set yet, so the set-password
                    // screen opens instead of the change screen.
                    if (user.getHasPaypwd().equals("false"))
                    {
                        intent.setClass(context, MineModifyPayPwActivity.class);
                    }
                    else
                    {
                        intent.setClass(context, ModifyPayPwActivity.class);
                    }
                    enterActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Shows the first unseen guide step each time the window gains focus. When all three flags
     * read 0, focus shows the intro and sets its flag, and taps then step through the rest via
     * onClick. Once all three flags are 1, nothing is shown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            // The intro uses the image GuideWindow was built with, so no setImageResource call is
            // needed.
            if ((Tool.getIntShared(context, "isWalletIntroFirst")).intValue() == 0)
            {
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context, "isWalletIntroFirst", 1);
            }
            else if ((Tool.getIntShared(context, "isBalanceDetailFirst"))
                    .intValue() == 0)
            {
                // These branches pick up a guide left unfinished, for example intro seen but
                // balance-detail not, when the window gains focus again.
                guideWindow.setImageResource(R.mipmap.balance_detail_guide);
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context, "isBalanceDetailFirst", 1);
            }
            else if ((Tool.getIntShared(context, "isPwModifyFirst"))
                    .intValue() == 0)
            {
                guideWindow.setImageResource(R.mipmap.pay_pw_guide);
                guideWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                Tool.setIntShared(context, "isPwModifyFirst", 1);
            }
        }
    }
}
