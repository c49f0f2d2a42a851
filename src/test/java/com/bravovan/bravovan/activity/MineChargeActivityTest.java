package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.PayUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge the balance from the wallet and from the account page, up to the payment stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class MineChargeActivityTest {

    @After
    public void unpaid() {
        PayUtil.paidForTests = false;
        AppRunner.pause(); // the next test's first click is not dropped as too quick after this test's last
    }

    /** Start → main window → 我的 tab → the given entry → its screen. */
    static Activity mineEntry(AppRunner runner, int entry) {
        Activity main = WelcomActivityTest.relaunch(runner);
        runner.tap(main.findViewById(R.id.rb_6));
        runner.advance(500);
        runner.tap(main.findViewById(entry));
        Activity screen = runner.followStarted();
        runner.advance(500);
        return screen;
    }

    @Test
    public void rechargeFromWalletAndAccount() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        Activity wallet = mineEntry(runner, R.id.mine_wallet_tv);
        runner.tap(wallet.findViewById(R.id.my_recharge_Lay));
        Activity charge = runner.followStarted();
        assertTrue(charge instanceof MineChargeActivity);

        // No amount, a lone "." and 0; then UnionPay and WeChat, which are not available here; then Alipay answering unpaid.
        runner.tap(charge.findViewById(R.id.pay_zhifubao_rl));
        assertEquals("请填写充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.monery_et)).setText(".");
        runner.tap(charge.findViewById(R.id.pay_zhifubao_rl));
        assertEquals("充值金额必须大于等于0.01", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.monery_et)).setText("0");
        runner.tap(charge.findViewById(R.id.pay_bank_rl));
        assertEquals("充值金额必须大于等于0.01", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.monery_et)).setText("200");
        runner.tap(charge.findViewById(R.id.pay_bank_rl));
        assertTrue(runner.waitFor(() -> "银联支付不可用，支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        runner.tap(charge.findViewById(R.id.pay_weixin_rl));
        assertEquals("您尚未安装微信客户端,请先安装再支付", ShadowToast.getTextOfLatestToast());
        runner.tap(charge.findViewById(R.id.pay_zhifubao_rl));
        assertTrue(runner.waitFor(charge::isFinishing));
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":1000.0"));

        // From the account page, Alipay answering paid: 充值成功, and the channel's notice credits the balance.
        PayUtil.paidForTests = true;
        Activity account = mineEntry(runner, R.id.mine_account_tv);
        runner.tap(account.findViewById(R.id.chargeBtn));
        Activity charge2 = runner.followStarted();
        ((EditText) charge2.findViewById(R.id.monery_et)).setText("300");
        runner.tap(charge2.findViewById(R.id.pay_zhifubao_rl));
        assertTrue(runner.waitFor(charge2::isFinishing));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(charge2).getResultCode());
        Matcher m = Pattern.compile("\"amount\":300.0,\"payment\":\"alipay\",\"state\":0,\"sn\":\"(\\w+)\"").matcher(BackendServer.table("recharges"));
        assertTrue(m.find());
        BackendServer.notifyPaid(m.group(1));
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":1300.0"));
    }
}
