/*
 * Drives the order detail screen through its real UI under Robolectric, reusing
 * MineOrderActivityTest's helpers to reach order lists, read popups and wait on replies from the
 * stub backend. openDetail is the shared way in: it taps a row's goods and returns only once the
 * detail has been filled from the server. The first test carries one order from the buyer's refund
 * request, through the seller's store list, to the seller's agreement, checking both the screens
 * and the backend records. The second test ships a paid order from the seller's side.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.list;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.popup;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.row;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.state;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order detail as the buyer (with its invoice and a refund request) and as the seller (agreeing to it). */
@RunWith(RobolectricTestRunner.class)
public class MineOrderDetailActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test starts from its own runner.
     */
    final AppRunner runner = new AppRunner();

    /** Opens the detail of list row `pos` by tapping its goods, as a user does. */
    static Activity openDetail(AppRunner runner, ListView lv, int pos) {
        ((ViewGroup) row(lv, pos).findViewById(R.id.contentLay)).getChildAt(0).performClick();
        // followStarted returns the activity the click launched; the instanceof check fails fast
        // if the tap opened some other screen.
        Activity d = runner.followStarted();
        assertTrue(d instanceof MineOrderDetailActivity);
        // The detail fills its views only after a network reply, so an empty store name means the
        // data is still missing; callers that read texts right away depend on this wait.
        await(runner, () -> ((TextView) d.findViewById(R.id.storeNameTv)).getText().length() > 0);
        return d;
    }

    @Test
    public void buyerSeesDetailAndInvoiceAndAsksRefundSellerAgrees() {
        Activity orders = fromMine(runner, R.id.mine_order_send_ly);
        Activity detail = openDetail(runner, list(runner, orders, 3), 0);
        // The visible texts are joined into one string so each expected piece can be checked with
        // contains, and a failure message shows everything that was on screen.
        String t = AppRunner.visibleTexts(detail).toString();
        for (String s : new String[]{"待发货", "王小明", "13800000001", "收货地址： 河南省 郑州市 金水区农业路100号", "超市配送", "数码旗舰店",
                "智能手机X1", "x1", "￥0.00", "单位", "请尽快发货", "￥1899.0", "申请退款"}) assertTrue(s + " in " + t, t.contains(s));

        detail.findViewById(R.id.fapiao_layout).performClick();
        Activity invoice = runner.followStarted();
        assertTrue(invoice instanceof FaPiaoDetailActivity);
        String inv = AppRunner.visibleTexts(invoice).toString();
        // The invoice screen shows the total with two decimals, while the detail shows it with
        // one.
        assertTrue(inv, inv.contains("单位") && inv.contains("郑州星辰科技有限公司") && inv.contains("￥1899.00"));

        // 申请退款: the store's phone first, then a typed reason.
        detail.findViewById(R.id.payBackBtn).performClick();
        // popup() is called again after each click because the reason form replaces the phone
        // popup.
        assertEquals("商家电话：0371-60000001", ((TextView) popup().findViewById(R.id.tel_tv)).getText().toString());
        popup().findViewById(R.id.pay_back_btn).performClick();
        ((EditText) popup().findViewById(R.id.other_resion)).setText("不想要了");
        popup().findViewById(R.id.commit_btn).performClick();
        // The refund button is hidden only after the submission's reply is handled, so the backend
        // state is compared only after that.
        assertTrue(await(runner, () -> detail.findViewById(R.id.payBackBtn).getVisibility() == View.GONE));
        assertEquals("20/1", state(4));

        // The seller opens the refund from the store's orders (type 1) and agrees: the buyer gets the money back.
        runner.signInSeller();
        // The seller reaches the same order from the store's order entry of the mine tab, on tab 2
        // of that screen.
        Activity store = runner.openMine(R.id.mine_shop_order_ly);
        tab(runner, store, 2);
        Activity sellerDetail = openDetail(runner, list(runner, store, 4), 0);
        String st = AppRunner.visibleTexts(sellerDetail).toString();
        assertTrue(st, st.contains("申请退款中") && st.contains("不想要了") && st.contains("同意退款"));
        sellerDetail.findViewById(R.id.agreeBtn).performClick();
        assertTrue(await(runner, () -> state(4).equals("20/2")));
        // The buyer's record is read straight from the stub server, so the credit is checked on
        // the backend and not on any screen.
        JsonObject buyer = com.google.gson.JsonParser.parseString(stubserver.BackendServer.user(AppRunner.BUYER)).getAsJsonObject();
        assertEquals(2899.0, buyer.get("balance").getAsDouble(), 0.001);
        // Agreeing closes the seller's detail, which the wait on isFinishing confirms.
        assertTrue(await(runner, sellerDetail::isFinishing));
    }

    @Test
    public void sellerShipsPaidOrderFromDetail() {
        runner.signInSeller();
        Activity detail = openDetail(runner, list(runner, runner.openMine(R.id.mine_shop_order_ly), 3), 0); // 待发货: order 4
        assertTrue(AppRunner.visibleTexts(detail).contains("确认发货"));
        // Shipping asks for confirmation first; confirmDialog accepts it, and only then does the
        // backend state change.
        detail.findViewById(R.id.conSellerBtn).performClick();
        MineOrderActivityTest.confirmDialog(runner);
        assertTrue(await(runner, () -> state(4).equals("30/0")));
    }
}
