/*
 * Drives the seller's store-order screen, reached either through a pushed new-order message or by
 * launching it directly. storeOrdersFromPush sets up the running task list and broadcasts a push
 * message, then follows the popup's view button; list selects a tab and returns that tab's order
 * list once it has an adapter. row, order and state read the screen and the BackendServer orders
 * side by side. The tests compare the two after shipping an order, agreeing to a refund and
 * refusing one.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.receiver.PushReceiver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's store orders, reached from the new-order push popup: ship, refunds, delete. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderManagerActivityTest {
    final AppRunner runner = new AppRunner();

    /** The seller on the main window; a pushed order pops up there and its 查看 opens the store orders. */
    Activity storeOrdersFromPush() {
        runner.signInSeller();
        Activity main = runner.launch(MainActivity.class);
        // The system reports the main window on top, as it is.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The push service hands the message to the app's receiver.
        main.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE_RECEIVED).setPackage(main.getPackageName())
                .putExtra(PushReceiver.EXTRA_MESSAGE, "{\"address\":\"农业路100号\"}"));
        // setPackage on the broadcast limits delivery to this app's receivers; the runner is idled
        // before the popup is read.
        runner.idle();
        // The popup's address line must echo the address field of the message's JSON, after the
        // 收货地址： prefix.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("收货地址：农业路100号", ((TextView) popup.findViewById(R.id.address_tv)).getText().toString());
        // The popup's look_btn must start ShopOrderManagerActivity.
        popup.findViewById(R.id.look_btn).performClick();
        runner.idle();
        Activity store = runner.followStarted();
        assertTrue(store instanceof ShopOrderManagerActivity);
        return store;
    }

    ListView list(Activity a, int tab) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        runner.idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // A one-element array carries the ListView out of the lambda, since captured locals must
        // be effectively final.
        ListView[] lv = new ListView[1];
        assertTrue(runner.waitFor(() -> {
            // The tab's fragment may have no view right after the tab is selected, so a null view
            // keeps the wait going.
            View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            lv[0] = v == null ? null : (ListView) v.findViewById(R.id.orderLv);
            return lv[0] != null && lv[0].getAdapter() != null;
        }));
        return lv[0];
    }

    /** A fresh row view of the first order showing this state text (and the given amount). */
    static View row(ListView lv, String state, String amount) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Both the state text and the total must match, so 待发货 with 1899.00 picks the phone
            // order; null means no row matches yet.
            if (text(v, R.id.stateTv).equals(state) && text(v, R.id.tolMoneyTv).equals(amount)) return v;
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void confirm(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message must match exactly before the positive button is pressed, and the runner is
        // idled after the click.
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle();
    }

    /**
     * Scans the backend orders table in order; null when the id is missing.
     */
    static JsonObject order(int id) {
        for (JsonElement e : JsonParser.parseString(BackendServer.table("orders")).getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    static String state(int id) {
        JsonObject o = order(id);
        // Encodes an order as state/refundState, with /deleted added when sellerDeleted is
        // present; a shipped order with no refund reads 30/0, an agreed refund 20/2 and a refused
        // one 20/3. The order must exist.
        return o.get("state").getAsString() + "/" + o.get("refundState").getAsString() + (o.has("sellerDeleted") ? "/deleted" : "");
    }

    @Test
    public void shipAndAgreeRefundFromPushedOrder() {
        // The counters: all the store's orders, and those placed today.
        int all = 0, today = 0;
        // An order counts as today's when its createDate, formatted as yyyyMMdd in the default
        // time zone, equals today's date; only store 1's orders are counted.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonElement e : JsonParser.parseString(BackendServer.table("orders")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("storeId").getAsInt() != 1) continue;
            all++;
            if (new SimpleDateFormat("yyyyMMdd").format(new Date(o.get("createDate").getAsLong())).equals(day)) today++;
        }
        Activity store = storeOrdersFromPush();
        ListView toShip = list(store, 0);
        assertEquals(String.valueOf(all), text(store.getWindow().getDecorView(), R.id.allTv));
        assertEquals(String.valueOf(today), text(store.getWindow().getDecorView(), R.id.todayTv));

        // 待发货: ship the phone order (order 4).
        int n = toShip.getAdapter().getCount();
        View phone = row(toShip, "待发货", "1899.00");
        assertNotNull(phone);
        assertTrue(text(phone, R.id.storeNameTv).equals("购买人手机号:" + AppRunner.BUYER) && text(phone, R.id.btmNumTv).equals("共1件商品"));
        phone.findViewById(R.id.conGoodBtn).performClick();
        confirm("确认发货？");
        // Shipping must remove exactly one row from 待发货, compared with the count n taken before
        // the click.
        assertTrue(runner.waitFor(() -> toShip.getAdapter().getCount() == n - 1));
        assertEquals("30/0", state(4));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // 退款/售后: agree to the laptop refund (order 5); the buyer gets the amount back.
        ListView refunds = list(store, 2);
        // The buyer's balance on the backend before the refund, so the refund can be checked as a
        // difference.
        double before = JsonParser.parseString(BackendServer.user(AppRunner.BUYER)).getAsJsonObject().get("balance").getAsDouble();
        row(refunds, "申请退款", "3999.00").findViewById(R.id.agreeBtn).performClick();
        assertTrue(runner.waitFor(() -> row(refunds, "已退款", "3999.00") != null));
        assertEquals("20/2", state(5));
        ListView reopened = list(runner.openMine(R.id.mine_shop_order_ly), 2); // the backend's row, not the list's own update
        assertTrue(runner.waitFor(() -> row(reopened, "已退款", "3999.00") != null));
        // The balance must grow by the refunded 3999, within 0.001 to allow for floating-point
        // rounding.
        assertEquals(before + 3999, JsonParser.parseString(BackendServer.user(AppRunner.BUYER)).getAsJsonObject().get("balance").getAsDouble(), 0.001);

        // The closed order 7 (state 0) offers no action in the store's list.
        View closed = row(refunds, "", "99.00"); // state 0 (closed) has no state text of its own
        // None of the four action bars may be visible on the closed row.
        for (int bar : new int[]{R.id.btnPayLay, R.id.btnReceiveLay, R.id.btnCompleteLay, R.id.btnPayBackLay})
            assertEquals(View.GONE, closed.findViewById(bar).getVisibility());
    }

    @Test
    public void refuseRefund() {
        runner.signInSeller();
        // Launched directly, without the push path, since only the refunds tab is needed.
        Activity store = runner.launch(ShopOrderManagerActivity.class);
        ListView refunds = list(store, 2);
        assertTrue(runner.waitFor(() -> row(refunds, "申请退款", "3999.00") != null));
        row(refunds, "申请退款", "3999.00").findViewById(R.id.refuseBtn).performClick();
        assertTrue(runner.waitFor(() -> row(refunds, "拒绝退款", "3999.00") != null));
        assertEquals("20/3", state(5));
        View refused = row(refunds, "拒绝退款", "3999.00");
        assertEquals(View.GONE, refused.findViewById(R.id.btnPayBackLay).getVisibility());
    }
}
