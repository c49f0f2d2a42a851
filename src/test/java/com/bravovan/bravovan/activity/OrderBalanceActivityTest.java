/*
 * Tests the seller's settlement screen against the backend's tables. settlable recomputes from the
 * orders table which orders should be offered, so the expected count, net amount and first row
 * come from data rather than fixed numbers. After settling, the same query must come back empty
 * and one settlement row must hold the net amount. The second test covers a buyer with nothing to
 * settle, and a seller whose card is deleted through the card picker, after which the screen hides
 * the settle button and the card row.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Tool;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller settles the pending amount of finished orders to the bank card. */
@RunWith(RobolectricTestRunner.class)
public class OrderBalanceActivityTest {
    final AppRunner runner = new AppRunner();

    /** The store's finished orders not yet settled, as the backend holds them. */
    static List<JsonObject> settlable() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(BackendServer.table("orders")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            // Keeps orders of store 1 whose state is "40" and whose settleState exists and equals
            // 0.
            if (o.get("storeId").getAsInt() == 1 && o.get("state").getAsString().equals("40")
                    && o.has("settleState") && o.get("settleState").getAsInt() == 0) l.add(o);
        }
        // Sorts by descending createDate, so index 0 is the row the list shows first.
        l.sort((x, y) -> Long.compare(y.get("createDate").getAsLong(), x.get("createDate").getAsLong())); // newest first, as listed
        return l;
    }

    ListView rows(Activity a, int count) {
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // an empty list shows one "no data" row, whose item is null
        assertTrue(runner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count && lv.getAdapter().getItem(0) != null));
        return lv;
    }

    Activity settlementFromMine() {
        runner.signInSeller();
        Activity main = runner.launch(MainActivity.class);
        // Each tap is followed by idle so its work finishes before the next view is read or the
        // started screen is followed.
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        main.findViewById(R.id.mine_balance_tv).performClick();
        runner.idle();
        Activity a = runner.followStarted();
        assertTrue(a instanceof OrderBalanceActivity);
        return a;
    }

    @Test
    public void settlePendingOrdersToCardThenSeeRecord() {
        List<JsonObject> pending = settlable();
        double sum = 0;
        for (JsonObject o : pending) sum += o.get("amount").getAsDouble();
        // The net is 95% of the pending total, rounded to cents: a total of 123.45 gives 11727.75,
        // which rounds to 11728, so 117.28 after formatting.
        String net = Tool.priceFormat(Math.round(sum * 95) / 100.0);
        Activity a = settlementFromMine();
        assertTrue(runner.waitFor(() -> text(a, R.id.order_num_tv).equals(String.valueOf(pending.size()))));
        assertEquals(net, text(a, R.id.balance_money_tv));
        // The 5% rate shown matches the factor of 95 used for the net above.
        assertEquals("当前手续费费率为: 5%", text(a, R.id.rate_tv));
        assertEquals("中国建设银行", text(a, R.id.bank_name_tv));
        assertEquals("尾号5678借记卡", text(a, R.id.card_id_tv));

        // The settlable orders; a row opens the order's detail as the seller sees it (type 1).
        runner.tap(a.findViewById(R.id.order_balance_layout));
        Activity orders = runner.followStarted();
        assertTrue(orders instanceof BalanceOrderActivity);
        ListView lv = rows(orders, pending.size());
        View first = lv.getAdapter().getView(0, null, lv);
        String sn = pending.get(0).get("orderSn").getAsString();
        String amount = Tool.priceFormat(pending.get(0).get("amount").getAsDouble());
        // Amount and order number are joined into one string, so a single failure shows both.
        assertEquals("¥" + amount + "|" + sn, ((TextView) first.findViewById(R.id.money_tv)).getText() + "|" + ((TextView) first.findViewById(R.id.order_no_tv)).getText());
        first.performClick();
        // peek reads the intent without removing it from the queue.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(MineOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Type 1 is asserted together with the order number; 0 would mean the extra is missing.
        assertEquals(sn + "/1", detail.getStringExtra("orderSn") + "/" + detail.getIntExtra("type", 0));
        runner.followStarted();

        // Settle: the popup, the orders marked settled, nothing left on screen.
        runner.tap(a.findViewById(R.id.balance_btn));
        assertTrue(runner.waitFor(() -> text(a, R.id.order_num_tv).equals("0")));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Settling must have changed every pending order in the backend, not just the screen.
        assertEquals(0, settlable().size());
        JsonArray records = JsonParser.parseString(BackendServer.table("settlements")).getAsJsonArray();
        assertEquals(1, records.size());
        assertEquals(Double.parseDouble(net), records.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);

        // The record list: amount and 审核中.
        runner.tap(a.findViewById(R.id.save));
        Activity record = runner.followStarted();
        assertTrue(record instanceof BalanceRecordActivity);
        View row = rows(record, 1).getAdapter().getView(0, null, null);
        // The expected text uses Double's own string form, so a net of 285.00 is expected as
        // ¥285.0, while 117.28 stays ¥117.28.
        assertEquals("¥" + Double.parseDouble(net), ((TextView) row.findViewById(R.id.money_tv)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void nothingToSettleAndNoCard() {
        // A buyer has no store: nothing to settle, and nothing is sent.
        runner.signInBuyer();
        Activity buyer = runner.launch(OrderBalanceActivity.class);
        assertTrue(runner.waitFor(() -> text(buyer, R.id.order_num_tv).equals("0")));
        runner.tap(buyer.findViewById(R.id.balance_btn));
        assertEquals("没有可结算的金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, JsonParser.parseString(BackendServer.table("settlements")).getAsJsonArray().size());

        // The seller deletes the card from the card picker: back on the screen the add-card entry
        // shows and the settle button is gone.
        runner.signInSeller();
        Activity a = runner.launch(OrderBalanceActivity.class);
        assertTrue(runner.waitFor(() -> text(a, R.id.bank_name_tv).equals("中国建设银行")));
        runner.tap(a.findViewById(R.id.bank_layout));
        // The card picker was started for a result. Its request intent is launched here as a
        // separate activity, so the result must be delivered by hand below.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity banks = runner.launch(MineSelectBankActivity.class, pick);
        ListView lv = (ListView) banks.findViewById(R.id.bankLv);
        assertTrue(runner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getItem(0) != null));
        // Tapping rightLay, then row 0, then chargeBtn, then the dialog's positive button performs
        // the delete; the wait confirms it when the bankCards table holds one row.
        banks.findViewById(R.id.rightLay).performClick();
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        banks.findViewById(R.id.chargeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runner.waitFor(() -> JsonParser.parseString(BackendServer.table("bankCards")).getAsJsonArray().size() == 1));
        banks.onBackPressed();
        // A cancelled result is enough for the screen to reload its card data and show the
        // add-card entry.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(runner.waitFor(() -> a.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.balance_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bank_layout).getVisibility());
    }
}
