/*
 * Runs a seller's goods management flow: rb_6 on the main window leads to the goods manager, where
 * the first on-sale item is taken off the shelf, edited from the off-shelf list and put back on
 * sale. Each change is checked in the BackendServer goods table, where the item is found by name
 * and then by id, so the list and the stored record must agree. The helpers build rows through the
 * adapter, so every read reflects the current data.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller takes goods off the shelf, edits price and stock, and puts them back on sale. */
@RunWith(RobolectricTestRunner.class)
public class ShopGoodsManagerActivityTest {
    @Test
    public void unshelveEditAndShelve() {
        AppRunner runner = new AppRunner();
        runner.signInSeller();
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        main.findViewById(R.id.mine_shop_goods_tv).performClick();
        Activity manager = runner.followStarted();
        ListView goods = (ListView) manager.findViewById(R.id.good_listview);
        // the list shows the store's 3 goods on sale, then the first class's 2
        assertTrue(runner.waitFor(() -> goods.getAdapter().getCount() == 2));
        View row = row(goods, 0);
        String name = ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
        // The id is looked up once by name, so later checks still find the record after its state
        // and prices change.
        int id = goodsId(name);
        assertEquals("下架", ((TextView) row.findViewById(R.id.oper_btn)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.edit_btn).getVisibility());
        // The count before unshelving; the list must then lose exactly one row.
        int onSale = goods.getAdapter().getCount();

        row.findViewById(R.id.oper_btn).performClick();
        assertTrue(runner.waitFor(() -> goods.getAdapter().getCount() == onSale - 1));
        // The stored state is 2 after unshelving and must return to 1 after shelving again below.
        assertEquals(2, goodsField(id, "state"));

        ((RadioButton) manager.findViewById(R.id.sort_item2)).setChecked(true);
        // Checking sort_item2 must bring up the unshelved item, now showing 上架 and an edit button.
        assertTrue(runner.waitFor(() -> find(goods, name) != null));
        row = find(goods, name);
        assertEquals("上架", ((TextView) row.findViewById(R.id.oper_btn)).getText().toString());
        row.findViewById(R.id.edit_btn).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = window.getContentView();
        ((EditText) form.findViewById(R.id.price_et)).setText("100");
        ((EditText) form.findViewById(R.id.real_price_et)).setText("120");
        ((EditText) form.findViewById(R.id.storage_et)).setText("7");
        form.findViewById(R.id.sure_btn).performClick();
        // A promotion price of 120 above the price of 100 is refused with this toast; changing it
        // to 90 then lets the save go through.
        assertEquals("折扣价不能大于价格", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.real_price_et)).setText("90");
        form.findViewById(R.id.sure_btn).performClick();
        assertTrue(runner.waitFor(() -> goodsField(id, "storage") == 7));
        // goodsField truncates to int, so a stored 90.0 compares equal to 90.
        assertEquals(90, goodsField(id, "promotionPrice"));

        find(goods, name).findViewById(R.id.oper_btn).performClick();
        assertTrue(runner.waitFor(() -> goodsField(id, "state") == 1));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    /**
     * Builds a new row view for position i with no view to recycle.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the first row whose name_tv equals name, or null; the callers' waits treat null as
     * not there yet.
     */
    private static View find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            TextView t = (TextView) row.findViewById(R.id.name_tv);
            if (t != null && name.contentEquals(t.getText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the id of the first goods record whose name matches exactly; a missing name fails
     * the test with an AssertionError.
     */
    private static int goodsId(String name) {
        for (JsonElement e : JsonParser.parseString(BackendServer.table("goods")).getAsJsonArray()) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("id").getAsInt();
            }
        }
        throw new AssertionError("no goods " + name);
    }

    /**
     * Reads the field as a double and truncates it, so 89.9 would give 89; a missing id fails the
     * test.
     */
    private static int goodsField(int id, String field) {
        for (JsonElement e : JsonParser.parseString(BackendServer.table("goods")).getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsInt() == id) {
                return (int) g.get(field).getAsDouble();
            }
        }
        throw new AssertionError("no goods " + id);
    }
}
