/*
 * A Robolectric test that books a hotel room end to end. It searches 酒店 in the life search, opens
 * the one hotel shop, and sets stay-in and leave dates. It then reserves the room, doubles the
 * room count on the confirm screen, and pays. pickDate drives the platform date picker and
 * confirms it, so the screens react as they would to a real choice. The stored service order is
 * then read back and checked for its type, dates, amount and state.
 */
package com.bravovan.bravovan.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.bravovan.bravovan.activity.ClassifyActivityTest.row;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.next;
import static com.bravovan.bravovan.activity.YiTaoCoolCarActivityTest.payByAlipay;
import static com.bravovan.bravovan.activity.YiTaoCoolCarActivityTest.dbRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home search in 生活 for 酒店 → hotel store (class "lyjd") with stay dates → room → book → pay. */
@RunWith(RobolectricTestRunner.class)
public class HotelShopInfoActivityTest {
    private final AppRunner runner = new AppRunner();

    /**
     * Clicking the layout opens the picker. The latest dialog is taken as that picker, set to the
     * day and confirmed. idle then lets the screen apply the date before the caller reads it.
     */
    private void pickDate(Activity screen, int layout, Calendar day) {
        screen.findViewById(layout).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle();
    }

    @Test
    public void bookThreeNightsAndPay() {
        runner.signInBuyer();
        Activity main = runner.launch(MainActivity.class);
        // The search type label toggles on click, so one click moves it to the next type.
        main.findViewById(R.id.main_search_type_tv).performClick(); // 商城 → 生活
        ((EditText) main.findViewById(R.id.main_search_et)).setText("酒店");
        main.findViewById(R.id.main_search_btn).performClick();
        ClassifySearchResultActivity result = next(runner, ClassifySearchResultActivity.class);
        ((RadioButton) result.findViewById(R.id.sort_item2)).setChecked(true); // 店铺
        RecyclerView rv = (RecyclerView) result.findViewById(R.id.rv_search_list);
        // Only one hotel shop matches 酒店.
        assertTrue(runner.waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0).findViewById(R.id.rel_shop_top).performClick();

        HotelShopInfoActivity store = next(runner, HotelShopInfoActivity.class);
        ListView rooms = (ListView) store.findViewById(R.id.group_purchase_listview);
        // The room list fills asynchronously; one room with a present item means it has loaded.
        assertTrue(runner.waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getCount() == 1 && rooms.getAdapter().getItem(0) != null));
        // Both calendars start at the current moment in the China locale.
        Calendar in = Calendar.getInstance(Locale.CHINA), out = Calendar.getInstance(Locale.CHINA);
        in.add(Calendar.DAY_OF_MONTH, 1);
        // Stay-in is tomorrow and leave is four days from now, which is three nights apart.
        out.add(Calendar.DAY_OF_MONTH, 4);
        pickDate(store, R.id.stay_in_layout, in);
        pickDate(store, R.id.leave_layout, in);
        // A leave date equal to the stay-in date is refused with a toast.
        assertEquals("日期选择有误", ShadowToast.getTextOfLatestToast());
        pickDate(store, R.id.leave_layout, out);
        // Tomorrow to four days out gives 共3晚.
        assertEquals("共3晚", ((TextView) store.findViewById(R.id.stay_day_num)).getText().toString());

        rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.reservation).performClick();
        HotelConfirmOrderActivity confirm = next(runner, HotelConfirmOrderActivity.class);
        // The confirm screen starts with one room for the chosen nights.
        assertEquals("897.00", ((TextView) confirm.findViewById(R.id.real_amount)).getText().toString());
        pickDate(confirm, R.id.leave_time, out); // the nights are counted from the stay-in date, not from today
        // The total stays the same when the same leave date is picked again.
        assertEquals("897.00", ((TextView) confirm.findViewById(R.id.real_amount)).getText().toString());
        confirm.findViewById(R.id.btn_add).performClick();
        // One more room doubles the total: 2 × 897.00 = 1794.00.
        assertEquals("1794.00", ((TextView) confirm.findViewById(R.id.real_amount)).getText().toString());
        confirm.findViewById(R.id.commit).performClick();

        // payByAlipay completes the payment and returns the order number used to find the order
        // row.
        String sn = payByAlipay(runner, next(runner, ShopingcarSubmitPayActivity.class));
        JsonObject order = dbRow("serviceOrders", "orderSn", sn);
        // Stored dates are compared in yyyy-MM-dd form; for example, a stay-in tomorrow is
        // formatted as that calendar day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        assertEquals("lyjd", order.get("type").getAsString());
        assertEquals(day.format(in.getTime()), order.get("reachTime").getAsString());
        assertEquals(day.format(out.getTime()), order.get("leaveTime").getAsString());
        // The stored amount is a double, so it is compared within 0.001.
        assertEquals(1794.0, order.get("amount").getAsDouble(), 0.001);
        // The state is stored as the string 20 after payment.
        assertEquals("20", order.get("state").getAsString());
    }
}
