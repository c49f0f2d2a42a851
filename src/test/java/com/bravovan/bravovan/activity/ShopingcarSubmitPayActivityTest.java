/*
 * Drives the pay screen through the app's UI against the stub backend and checks both the screen
 * texts and the stored user and order JSON afterwards. payScreen builds an order from one cart
 * item and returns the opened pay activity. The tests then pay by balance with the keypad, fall
 * back to recharge and the SDK channels, or pay a store found from a scanned code. The static
 * PayUtil.paidForTests flag decides whether the Alipay channel answers paid, and it is shared by
 * all tests, so the After method resets it. The helpers read Robolectric's application-wide
 * records of started activities and sent broadcasts, which build up over a test.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.utils.PayUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static com.bravovan.bravovan.activity.ShopingcarSubmitActivityTest.confirmFromCart;
import static com.bravovan.bravovan.activity.ShopingcarSubmitActivityTest.returnResult;
import static com.bravovan.bravovan.fragment.ShoppingCartFragmentTest.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen after an order — balance with the pay password, the SDK channels, the success page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShopingcarSubmitPayActivityTest {

    @After
    public void unpaid() {
        // The flag is static, so a test that sets it true would make the next test's Alipay
        // payment answer paid unless it is cleared here.
        PayUtil.paidForTests = false;
        AppRunner.pause(); // the next test's first click is not dropped as too quick after this test's last
    }

    /** Cart (the given goods) → confirm → 提交订单: the pay screen. */
    static Activity payScreen(AppRunner runner, int goodsId) {
        // The order holds whatever the cart contains once this item is added, because
        // confirmFromCart selects every row.
        addToCart(runner, goodsId);
        Activity submit = confirmFromCart(runner);
        runner.tap(submit.findViewById(R.id.tv_submit));
        // The confirm screen finishes once the order is generated; waiting for that keeps
        // followStarted from looking before the pay screen has been started.
        assertTrue(runner.waitFor(submit::isFinishing));
        Activity pay = runner.followStarted();
        // Gives the pay screen time to load the order total and the balance that the tests read
        // from its text views.
        runner.advance(500);
        return pay;
    }

    /** Types six digits on the pay-password pop-up's keypad. */
    static void typePayPassword(AppRunner runner, String digits) {
        // The keypad lives in the most recent pop-up window, so the balance row must already have
        // been tapped to open it.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        // Each character picks its key by digit value, e.g. '7' - '0' = 7 selects R.id.key_7; any
        // character outside 0 to 9 indexes past the array and throws.
        for (char c : digits.toCharArray()) pop.findViewById(keys[c - '0']).performClick();
        runner.idle();
    }

    /** The screen a click starts. */
    static String startedBy(View v) {
        // Empties the queue of started intents so that the intent read after the tap can only be
        // the one the tap started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        AppRunner.tap(v);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the started class name, or else the intent's string form ("null" when nothing
        // started), so a failed assertEquals shows what happened instead.
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName();
    }

    /**
     * Lists the action of every broadcast the application has sent so far in this test, as
     * Robolectric recorded them.
     */
    static List<String> broadcasts() {
        List<String> l = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) l.add(i.getAction());
        return l;
    }

    /**
     * Depth-first search that returns the view itself if it is a cls, otherwise the first match
     * among its descendants in child order, or null when there is none; it finds the scanner's
     * text field and button, which the test has no ids for.
     */
    static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T t = first(((android.view.ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void payByBalanceAfterWrongPasswordThenSuccessPage() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        // Goods 106 makes one order of ¥104.00, of which the stored goodsAmount is 88.0; the buyer
        // starts with a balance of ¥1000.00.
        Activity pay = payScreen(runner, 106);
        assertEquals("1个订单支付总额为", text(pay, R.id.order_count_tv));
        assertEquals("¥104.00", text(pay, R.id.order_amount_tv));
        assertEquals("可用余额：¥1000.00", text(pay, R.id.blance_tv));

        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        // Clears earlier toasts so that the wait below can only succeed on the toast from this
        // wrong password.
        ShadowToast.reset();
        typePayPassword(runner, "000000");
        assertTrue(runner.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password must leave the balance untouched.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":1000.0"));
        // There is no new tap here: the second attempt is typed into the same pop-up, which stays
        // the latest one.
        typePayPassword(runner, AppRunner.PASSWORD);
        assertTrue(runner.waitFor(pay::isFinishing));
        // 1000 - 104 = 896, and the order moves to state 20.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":896.0"));
        assertTrue(BackendServer.table("orders").contains("\"state\":\"20\",\"refundState\":0,\"evalState\":0,\"goodsAmount\":88.0"));
        assertTrue(broadcasts().contains("pay_success"));

        Activity success = runner.followStarted();
        assertTrue(success instanceof ShopingcarSubmitSuccessActivity);
        runner.advance(500);
        assertEquals("支付成功", text(success, R.id.app_title_text));
        assertTrue(runner.waitFor(() -> text(success, R.id.points_tv).length() > 0));
        // Points equal the amount paid: 104 points for ¥104.00.
        assertEquals("本次支付获得104积分", text(success, R.id.points_tv));
        assertEquals(MineOrderActivity.class.getName(), startedBy(success.findViewById(R.id.order_tv)));
        assertEquals(MainActivity.class.getName(), startedBy(success.findViewById(R.id.main_tv)));
        // Going to the main window finishes the success page, so a fresh one is launched from the
        // same intent to test its back button.
        assertTrue(success.isFinishing());
        Activity again = runner.launch(ShopingcarSubmitSuccessActivity.class, success.getIntent());
        runner.tap(again.findViewById(R.id.app_title_back));
        assertTrue(broadcasts().contains("finish_service_submit_order"));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void tooLittleBalanceRechargeThenSdkChannels() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        Activity pay = payScreen(runner, 101); // 1899 + 10 freight, more than the balance of 1000
        // The bean passed to the pay screen supplies the order and pay serial numbers that locate
        // this order in the stored table.
        GenerateOrderBean order = (GenerateOrderBean) pay.getIntent().getSerializableExtra("bean");
        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        assertEquals("您的账户余额不足，请前往账户中心充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        // The positive button opens the recharge screen; backing out of it returns the pay screen
        // to its earlier state, with nothing charged.
        runner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        Activity charge = runner.followStarted();
        assertTrue(charge instanceof MineChargeActivity);
        runner.tap(charge.findViewById(R.id.app_title_back));
        returnResult(charge, pay, runner);

        // UnionPay and WeChat are not available here; Alipay answers unpaid and the screen closes.
        ShadowToast.reset();
        runner.tap(pay.findViewById(R.id.pay_bank_rl));
        assertTrue(runner.waitFor(() -> "银联支付不可用，支付未完成".equals(ShadowToast.getTextOfLatestToast())));
        runner.tap(pay.findViewById(R.id.pay_weixin_rl));
        assertEquals("您尚未安装微信客户端,请先安装再支付", ShadowToast.getTextOfLatestToast());
        runner.tap(pay.findViewById(R.id.pay_zhifubao_rl));
        assertTrue(runner.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // The unpaid Alipay answer closes the pay screen, while the stored order stays at state
        // 10.
        assertTrue(pay.isFinishing());
        // JSON prefix up to the order's state value, so that the same string checks state 10 now
        // and state 20 after payment.
        String unpaid = "\"orderSn\":\"" + order.getOrderSn() + "\",\"paySn\":\"" + order.getPaySn() + "\",\"buyerId\":1,\"storeId\":1,\"state\":\"";
        assertTrue(BackendServer.table("orders").contains(unpaid + "10\""));

        // Paying again with Alipay answering paid: the success page; the channel's notice completes the order.
        PayUtil.paidForTests = true;
        // The first pay screen has finished, so a new one is launched with its intent, which holds
        // the same order.
        Activity payAgain = runner.launch(ShopingcarSubmitPayActivity.class, pay.getIntent());
        runner.tap(payAgain.findViewById(R.id.pay_zhifubao_rl));
        assertTrue(runner.waitFor(payAgain::isFinishing));
        // Completes the payment on the stub server the way the channel's notice would; only after
        // this does the order read state 20.
        BackendServer.notifyPaid(order.getPaySn());
        assertTrue(runner.followStarted() instanceof ShopingcarSubmitSuccessActivity);
        assertTrue(BackendServer.table("orders").contains(unpaid + "20\""));
        // Paying through the SDK channel leaves the balance at 1000.0.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":1000.0"));
    }

    @Test
    public void scanStoreCodeFromHomeAndPayByBalance() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        Activity main = WelcomActivityTest.relaunch(runner);
        runner.tap(main.findViewById(R.id.main_scan_tv));
        Activity scanner = runner.followStarted();
        View root = scanner.getWindow().getDecorView();
        // The scanner's text field takes the scanned content; storeId=1 selects the shop that the
        // pay screen names.
        first(root, EditText.class).setText("https://pay.example/scan?storeId=1&t=1");
        runner.tap(first(root, android.widget.Button.class));
        // The scanner hands its result to the main window, which then starts the pay screen as a
        // transfer to that store.
        returnResult(scanner, main, runner);
        Activity pay = runner.followStarted();
        assertTrue(pay instanceof ShopingcarSubmitPayActivity);
        assertTrue(runner.waitFor(() -> text(pay, R.id.store_name_tv).equals("向数码旗舰店商铺转账")));
        assertEquals("可用余额：¥1000.00", text(pay, R.id.blance_tv));

        // No amount, a lone ".", then more than the balance, are answered before any payment.
        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        // With an empty amount field, the balance tap is refused by a toast before any payment.
        assertEquals("请填写支付金额", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.monery_et)).setText(".");
        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        // A lone "." does not count as an amount above zero.
        assertEquals("支付金额必须大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.monery_et)).setText("1200");
        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        assertEquals("您的账户余额不足，请前往账户中心充值", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString());
        // The negative button closes the dialog and leaves the pay screen open for another amount.
        runner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn));

        ((EditText) pay.findViewById(R.id.monery_et)).setText("50");
        runner.tap(pay.findViewById(R.id.pay_balance_rl));
        typePayPassword(runner, AppRunner.PASSWORD);
        assertTrue(runner.waitFor(pay::isFinishing));
        // 50 moves from the buyer to the seller: the buyer has 1000 - 50 = 950, and the seller
        // ends at 250.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":950.0"));
        assertTrue(BackendServer.user(AppRunner.SELLER).contains("\"balance\":250.0"));
        Activity success = runner.followStarted();
        assertTrue(success instanceof ShopingcarSubmitSuccessActivity);
        // A transfer to a store earns no points.
        assertTrue(runner.waitFor(() -> text(success, R.id.points_tv).equals("本次支付获得0积分")));
    }
}
