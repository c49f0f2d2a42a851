package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders in five tabs, opened from the mine tab, with the row actions reaching the backend. */
@RunWith(RobolectricTestRunner.class)
public class MineOrderActivityTest {
    final AppRunner runner = new AppRunner();

    /** Signs in as the seeded buyer, opens the mine tab and clicks one of its entries. */
    static Activity fromMine(AppRunner runner, int entryId) {
        runner.signInBuyer();
        return runner.openMine(entryId);
    }

    /**
     * Waits for a condition on real time (up to 30 s), running the main looper: the app's clock may jump
     * while the backend and xutils threads answer.
     */
    static boolean await(AppRunner runner, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return true;
            runner.idle();
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L); // a real pause, whatever the app's clock does
        }
        return condition.getAsBoolean();
    }

    /** The list of the pager's current page, once the backend's rows are in. */
    static ListView list(AppRunner runner, Activity a, int count) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        int page = pager.getCurrentItem();
        final ListView[] lv = new ListView[1];
        await(runner, () -> {
            View v = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            lv[0] = v == null ? null : (ListView) v.findViewById(R.id.orderLv);
            return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter().getCount() == count;
        });
        assertEquals(count, lv[0].getAdapter().getCount());
        return lv[0];
    }

    static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    static void confirmDialog(AppRunner runner) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle();
    }

    /** The backend's row of table `name` with this id. */
    static JsonObject row(String name, int id) {
        for (JsonElement e : JsonParser.parseString(BackendServer.table(name)).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static void tab(AppRunner runner, Activity a, int i) {
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).select();
        runner.idle();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String state(int id) {
        JsonObject o = row("orders", id);
        return o.get("state").getAsString() + "/" + o.get("refundState").getAsString() + (o.get("deleted").getAsBoolean() ? "/deleted" : "");
    }

    @Test
    public void ordersInTabsPayCancelConfirmRefundDelete() {
        Activity orders = fromMine(runner, R.id.mine_order_pay_ly);
        assertTrue(orders instanceof MineOrderActivity);
        // 待付款: the shirt order of the other store, then the earphone order.
        ListView lv = list(runner, orders, 2);
        String first = texts(row(lv, 0));
        assertTrue(first, first.contains("时尚服饰店") && first.contains("男士纯棉衬衫") && first.contains("x2") && first.contains("共2件商品")
                && first.contains("326.00") && first.contains("未付款") && first.contains("付款") && first.contains("取消订单"));
        row(lv, 0).findViewById(R.id.celBtn).performClick();
        confirmDialog(runner);
        await(runner, () -> lv.getAdapter().getCount() == 1);
        assertEquals("0/0", state(3));

        // Pay the other one on the pay screen (from 5) with the balance and the pay password.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the list asked for before
        }
        row(lv, 0).findViewById(R.id.payBtn).performClick();
        assertTrue(await(runner, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity pay = runner.followStarted();
        assertTrue(String.valueOf(pay), pay instanceof ShopingcarSubmitPayActivity);
        assertTrue(AppRunner.visibleTexts(pay).toString(), AppRunner.visibleTexts(pay).toString().contains("99.00"));
        pay.findViewById(R.id.pay_balance_rl).performClick();
        runner.idle();
        for (int key : new int[]{R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6}) popup().findViewById(key).performClick();
        assertTrue(await(runner, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Activity paid = runner.followStarted();
        assertTrue(String.valueOf(paid), paid instanceof ShopingcarSubmitSuccessActivity);
        assertEquals("20/0", state(8));

        // 待发货 now has it too; apply for a refund of the phone order through the two popups.
        tab(runner, orders, 2);
        ListView toShip = list(runner, orders, 4);
        String phone = texts(row(toShip, 0));
        assertTrue(phone, phone.contains("智能手机X1") && phone.contains("待发货") && phone.contains("申请退款"));
        row(toShip, 0).findViewById(R.id.checkDetailBtn).performClick();
        popup().findViewById(R.id.pay_back_btn).performClick();
        View reasons = popup();
        ((ListView) reasons.findViewById(R.id.listview)).getAdapter().getView(1, null, null).performClick();
        reasons.findViewById(R.id.commit_btn).performClick();
        await(runner, () -> toShip.getAdapter().getCount() == 3);
        assertEquals("20/1", state(4));
        assertEquals("买多了/买错了", row("orders", 4).get("refundReason").getAsString());

        // 待收货: confirm receipt of the laptop.
        tab(runner, orders, 3);
        ListView receive = list(runner, orders, 1);
        row(receive, 0).findViewById(R.id.conGoodBtn).performClick();
        confirmDialog(runner);
        await(runner, () -> receive.getAdapter().getCount() == 0);
        assertEquals("40/0", state(1));

        // 已完成: the confirmed laptop order to comment, and the commented phone order deleted.
        tab(runner, orders, 4);
        ListView done = list(runner, orders, 3);
        assertEquals(View.VISIBLE, row(done, 0).findViewById(R.id.commBtn).getVisibility());
        View commented = row(done, 2);
        assertEquals(View.VISIBLE, commented.findViewById(R.id.commedTv).getVisibility());
        commented.findViewById(R.id.delBtn).performClick();
        confirmDialog(runner);
        await(runner, () -> done.getAdapter().getCount() == 2);
        assertEquals("40/0/deleted", state(2));

        // 全部: the cancelled shirt order (state 0) offers no action.
        tab(runner, orders, 0);
        String cancelled = texts(row(list(runner, orders, 8), 0));
        assertTrue(cancelled, cancelled.contains("男士纯棉衬衫") && !cancelled.matches("(?s).*(取消订单|付款|确认收货|删除订单|评价|申请退款).*"));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void refundNeedsAReason() {
        Activity orders = fromMine(runner, R.id.mine_order_send_ly);
        row(list(runner, orders, 3), 0).findViewById(R.id.checkDetailBtn).performClick();
        popup().findViewById(R.id.pay_back_btn).performClick();
        popup().findViewById(R.id.commit_btn).performClick();
        runner.idle();
        assertEquals("请先填写或输入原因", ShadowToast.getTextOfLatestToast());
        assertEquals("20/0", state(4));
    }

    /** A row recycled from an unpaid order and bound to the cancelled one keeps none of its status or buttons. */
    @Test
    public void recycledRowOfCancelledOrderShowsNoButtons() {
        ListView lv = list(runner, fromMine(runner, R.id.mine_all_order_tv), 9);
        View unpaid = row(lv, 0);
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btnPayLay).getVisibility());
        String cancelled = texts(lv.getAdapter().getView(7, unpaid, lv));
        assertTrue(cancelled, cancelled.contains("蓝牙耳机(限时抢购)") && !cancelled.matches("(?s).*(未付款|取消订单|付款|确认收货|删除订单|评价|申请退款).*"));
    }
}
