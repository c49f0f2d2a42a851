package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static com.bravovan.bravovan.activity.YiTaoCoolCarActivityTest.dbRow;
import static com.bravovan.bravovan.fragment.ShoppingCartFragmentTest.addToCart;
import static com.bravovan.bravovan.fragment.ShoppingCartFragmentTest.openCart;
import static com.bravovan.bravovan.fragment.ShoppingCartFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirm the order — address (default, picked, added), delivery, invoice, remark — then generateOrder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShopingcarSubmitActivityTest {

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity child, Activity parent, AppRunner runner) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        runner.advance(300);
    }

    /** Cart tab, select all, 结算: the confirm screen. */
    static Activity confirmFromCart(AppRunner runner) {
        Activity main = openCart(runner);
        runner.tap(main.findViewById(R.id.all_checkbutton));
        runner.tap(main.findViewById(R.id.tv_submit));
        Activity submit = runner.followStarted();
        runner.advance(500);
        return submit;
    }

    /** In the address list opened as a picker: adds 李四, 文化路8号 and hands the new list back to it. */
    static void addAddressInPicker(AppRunner runner, Activity manager) {
        runner.tap(manager.findViewById(R.id.submit_btn));
        Activity add = runner.followStarted();
        ((EditText) add.findViewById(R.id.name_et)).setText("李四");
        ((EditText) add.findViewById(R.id.phone_et)).setText("13900000009");
        ((EditText) add.findViewById(R.id.address_detail_et)).setText("文化路8号");
        runner.tap(add.findViewById(R.id.rl2));
        runner.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sure));
        runner.tap(add.findViewById(R.id.submit_btn));
        assertTrue(ShadowToast.getTextOfLatestToast() + AppRunner.visibleTexts(add), runner.waitFor(add::isFinishing));
        returnResult(add, manager, runner);
    }

    @org.junit.After
    public void settle() {
        AppRunner.pause(); // the next test's first click is not dropped as too quick after this test's last
    }

    /** New address, one shop picked up, the other with invoice and remark; the pickup shop's order carries no invoice. */
    @Test
    public void confirmWithNewAddressPickupInvoiceAndRemark() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        addToCart(runner, 101);
        addToCart(runner, 104);
        Activity submit = confirmFromCart(runner);
        assertEquals("王小明", text(submit, R.id.name_tv));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.is_default_tv).getVisibility());
        assertEquals("默认", text(submit, R.id.is_default_tv));
        assertTrue(AppRunner.visibleTexts(submit).contains("共1件 商品总额：¥199.00 运费：¥16.00"));
        assertEquals("实付金额：¥2124.00", text(submit, R.id.tv_fact_monery));

        // Address: the address list as a picker; add a new address there, then pick it.
        runner.tap(submit.findViewById(R.id.address_ly));
        Activity manager = runner.followStarted();
        addAddressInPicker(runner, manager);
        ListView list = (ListView) manager.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> list.getCount() == 2));
        list.performItemClick(list.getChildAt(1), 1, 1);
        returnResult(manager, submit, runner);
        assertEquals("李四", text(submit, R.id.name_tv));

        // The second shop picks itself up; the first wants a company invoice and leaves a remark.
        runner.tap(row(submit, "碎花连衣裙").findViewById(R.id.tv_ems));
        runner.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dispatchtype2));
        runner.idle();
        assertTrue(AppRunner.visibleTexts(submit).contains("共1件 商品总额：¥199.00 运费：¥0.00"));
        assertEquals("实付金额：¥2108.00", text(submit, R.id.tv_fact_monery)); // both shops, as the pay screen
        runner.tap(row(submit, "智能手机X1").findViewById(R.id.radiogroup_invoice_yes));
        runner.idle();
        runner.tap(row(submit, "智能手机X1").findViewById(R.id.rl_invoice));
        Activity invoice = runner.followStarted();
        runner.tap(invoice.findViewById(R.id.tv_company));
        ((EditText) invoice.findViewById(R.id.remark_et)).setText("某某科技有限公司");
        runner.tap(invoice.findViewById(R.id.app_title_action));
        returnResult(invoice, submit, runner);
        assertEquals("单位发票", ((TextView) row(submit, "智能手机X1").findViewById(R.id.invoice_type_tv)).getText().toString());
        ((EditText) row(submit, "智能手机X1").findViewById(R.id.remark_et)).setText("请尽快发货");

        runner.tap(submit.findViewById(R.id.tv_submit));
        assertTrue(runner.waitFor(submit::isFinishing));
        Activity pay = runner.followStarted();
        assertTrue(pay instanceof ShopingcarSubmitPayActivity);
        runner.advance(300);
        assertEquals("2个订单支付总额为", text(pay, R.id.order_count_tv));
        assertEquals("¥2108.00", text(pay, R.id.order_amount_tv));
        String orders = BackendServer.table("orders");
        assertTrue(orders, orders.contains("\"shippingFee\":10.0,\"amount\":1909.0,\"dispatchType\":1,\"message\":\"请尽快发货\""));
        assertTrue(orders, orders.contains("某某科技有限公司") && orders.contains("\"name\":\"李四\""));
        assertTrue(orders, orders.contains("\"shippingFee\":0.0,\"amount\":199.0,\"dispatchType\":2"));
        assertEquals("", dbRow("orders", "dispatchType", "2").get("invoice").getAsString()); // the pickup shop asked for none
        assertEquals("[]", BackendServer.table("cart"));
    }

    @Test
    public void buyFromShopPageAndNoAddress() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        addToCart(runner, 101);
        addToCart(runner, 104);
        Activity main = openCart(runner);
        // The shop's page (from its cart row): 购买 takes that shop's cart goods only.
        runner.tap(row(main, "数码旗舰店").findViewById(R.id.shop_rl));
        Activity shop = runner.followStarted();
        assertTrue(shop + " " + AppRunner.visibleTexts(shop), runner.waitFor(() -> shop.findViewById(R.id.buy) != null));
        while (shadowOf(shop).getNextStartedActivity() != null) { }
        runner.tap(shop.findViewById(R.id.buy));
        assertTrue(runner.waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null));
        assertEquals(ShopingcarSubmitActivity.class.getName(), shadowOf(shop).peekNextStartedActivity().getComponent().getClassName());
        Activity submit = runner.followStarted();
        runner.advance(500);
        assertTrue(AppRunner.visibleTexts(submit).contains("智能手机X1"));
        assertTrue(!AppRunner.visibleTexts(submit).contains("碎花连衣裙"));

        runner.tap(submit.findViewById(R.id.tv_submit));
        assertTrue(runner.waitFor(submit::isFinishing));
        assertTrue(runner.followStarted() instanceof ShopingcarSubmitPayActivity);
        String cart = BackendServer.table("cart");
        assertTrue(cart, cart.contains("\"goodsId\":104") && !cart.contains("\"goodsId\":101"));

        // A buyer with no address: the confirm screen offers to add one and refuses a delivered order.
        runner.pause();
        runner.signInSeller();
        addToCart(runner, 104);
        Activity noAddress = ShopingcarSubmitActivityTest.confirmFromCart(runner);
        assertEquals(View.VISIBLE, noAddress.findViewById(R.id.no_address_ly).getVisibility());
        runner.tap(noAddress.findViewById(R.id.tv_submit));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(!BackendServer.table("orders").contains("\"buyerId\":2"));
    }
}
