/*
 * Walks the flash-sale (免单抢购) flow from the main window's entry through the list, the goods detail
 * and the order page, against the stub backend. The static helpers work on Robolectric's
 * application-wide queue of started intents: next drains that queue until an intent for the wanted
 * class appears and launches the activity through the runner, and clickRow waits for a list row
 * before clicking it. One test buys at an address picked after it was added and checks the stored
 * panic order. Another checks that a guest is sent to login and that a second buy of the same
 * goods is refused. The last taps buy before the detail's data has arrived.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's 免单抢购 entry → panic list → detail → order at the default address → success page. */
@RunWith(RobolectricTestRunner.class)
public class SnapUpListActivityTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /** Waits until the app starts an activity of this class, then launches it (others started meanwhile are skipped). */
    static <T extends Activity> T next(AppRunner runner, Class<T> cls) {
        // A one-element array, because the lambda can only write through an effectively final
        // reference.
        final Intent[] found = new Intent[1];
        assertTrue("no " + cls.getSimpleName() + " started; toast " + ShadowToast.getTextOfLatestToast(), runner.waitFor(() -> {
            Intent i;
            // Intents for other classes are consumed and lost; the loop stops at the first match,
            // so any intents after it stay queued.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // found[0] is always set here, because the assert above fails whenever the wait never saw
        // a match.
        return runner.launch(cls, found[0]);
    }

    static void clickRow(AppRunner runner, ListView list, int row) {
        // Waits until the adapter holds more than row items, e.g. row 1 needs a count of at least
        // 2.
        assertTrue("list stays empty", runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row));
        // Builds the row's view from the adapter with no view to recycle and passes row as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        runner.idle();
    }

    /**
     * Opens the first flash-sale item from the main window and returns its detail once loaded;
     * every test goes through it.
     */
    private ClassifyRobDetailActivity openDetail() {
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.main_snap_tv).performClick();
        SnapUpListActivity list = next(runner, SnapUpListActivity.class);
        clickRow(runner, (ListView) list.findViewById(R.id.listview), 0);
        ClassifyRobDetailActivity detail = next(runner, ClassifyRobDetailActivity.class);
        TextView name = (TextView) detail.findViewById(R.id.tv_rob_name);
        // The detail counts as loaded once its name view shows the goods name, and callers rely on
        // this before they tap buy.
        assertTrue(runner.waitFor(() -> "蓝牙耳机(限时抢购)".equals(name.getText().toString())));
        return detail;
    }

    @Test
    public void panicBuyFromHomeEndsOnSuccessPageWithOrder() {
        runner.signInBuyer();
        ClassifyRobDetailActivity detail = openDetail();
        assertEquals("已成交60件", ((TextView) detail.findViewById(R.id.tv_deal_num)).getText().toString());
        assertEquals("￥99.00", AppRunner.text(detail, R.id.t_price_and_time)); // the panic price, as the list shows
        detail.findViewById(R.id.rel_right_tab).performClick();
        View param = ClassifyActivityTest.row((RecyclerView) detail.findViewById(R.id.rv_cs_list), 0);
        assertEquals("续航", ((TextView) param.findViewById(R.id.tv_parameter_name)).getText().toString());
        assertEquals("30小时", ((TextView) param.findViewById(R.id.tv_parameter_value)).getText().toString());

        // For a signed-in buyer this button opens the order page.
        detail.findViewById(R.id.tv_down_time).performClick();
        ClassifyRobOrderActivity order = next(runner, ClassifyRobOrderActivity.class);
        TextView address = (TextView) order.findViewById(R.id.tv_xx_address);
        // The default address is filled in after the page loads, so the test waits for it.
        assertTrue(runner.waitFor(() -> address.getText().toString().contains("农业路100号")));
        assertEquals("x1", ((TextView) order.findViewById(R.id.tv_rob_num)).getText().toString());
        assertEquals("￥99.00", AppRunner.text(order, R.id.tv_rob_price));

        // Pick a second address (added in the picker); the default must not come back on resume.
        order.findViewById(R.id.rel_select_address).performClick();
        Activity manager = next(runner, AddressMangerActivity.class);
        ShopingcarSubmitActivityTest.addAddressInPicker(runner, manager);
        clickRow(runner, (ListView) manager.findViewById(R.id.listview), 1);
        // Hands the picker's result back to the order page.
        runner.deliver(order, manager);
        // Brings the order page back to the front; an onResume that reloaded the default address
        // would overwrite the picked one here.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(order);
        AppRunner.pause();
        assertTrue(address.getText().toString(), address.getText().toString().startsWith("文化路8号"));

        order.findViewById(R.id.tv_commit_order).performClick();
        ShopingcarSubmitSuccessActivity done = next(runner, ShopingcarSubmitSuccessActivity.class);
        assertEquals("恭喜您，抢购成功！", ((TextView) done.findViewById(R.id.points_tv)).getText().toString());
        String orders = BackendServer.table("orders");
        assertTrue(orders, orders.contains("\"kind\":\"panic\"") && orders.contains("蓝牙耳机(限时抢购)") && orders.contains("文化路8号"));
    }

    @Test
    public void guestIsSentToLoginAndSecondBuyOfSameGoodsIsRefused() {
        // Not signed in yet, so the buy tap leads to login instead of the order page.
        openDetail().findViewById(R.id.tv_down_time).performClick();
        next(runner, LoginActivity.class);

        runner.signInBuyer();
        // Buys the same goods twice in a row; only the first buy is expected to reach the success
        // page.
        for (int n = 0; n < 2; n++) {
            openDetail().findViewById(R.id.tv_down_time).performClick();
            ClassifyRobOrderActivity order = next(runner, ClassifyRobOrderActivity.class);
            TextView address = (TextView) order.findViewById(R.id.tv_xx_address);
            assertTrue(runner.waitFor(() -> address.getText().toString().contains("农业路100号")));
            order.findViewById(R.id.tv_commit_order).performClick();
            if (n == 0) {
                next(runner, ShopingcarSubmitSuccessActivity.class);
            }
        }
        // The server refuses the second order; the order page shows its message and no success page.
        assertTrue(runner.waitFor(() -> "每人限购一件".equals(ShadowToast.getTextOfLatestToast())));
        // Checks every intent still queued, so that none of them is the success page.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().endsWith("ShopingcarSubmitSuccessActivity"));
        }
        // Counts the stored panic orders: split with limit -1 keeps the trailing piece, so one
        // occurrence gives two pieces, a count of 1.
        assertEquals(1, BackendServer.table("orders").split("\"kind\":\"panic\"", -1).length - 1);
    }

    /** Tapping 立刻抢购 before the detail has loaded does nothing instead of crashing. */
    @Test
    public void buyTappedBeforeDetailLoadsDoesNotCrash() {
        runner.signInBuyer();
        runner.launch(MainActivity.class).findViewById(R.id.main_snap_tv).performClick();
        SnapUpListActivity list = next(runner, SnapUpListActivity.class);
        clickRow(runner, (ListView) list.findViewById(R.id.listview), 0);
        // Takes the row click's intent directly instead of through next, so the detail's lifecycle
        // can be driven step by step.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resumed but not yet made visible, and no wait has run, so the data the detail requested
        // has not arrived.
        ActivityController<ClassifyRobDetailActivity> opened = Robolectric.buildActivity(ClassifyRobDetailActivity.class, open).create().start().postCreate(null).resume();
        ClassifyRobDetailActivity detail = opened.get();
        assertEquals("", AppRunner.text(detail, R.id.tv_rob_name)); // the detail's reply is not delivered yet
        // A buy tap while the name is still empty must not throw.
        detail.findViewById(R.id.tv_down_time).performClick();
        opened.visible();
        // Once the data is in, the same button opens the order page.
        assertTrue(runner.waitFor(() -> "蓝牙耳机(限时抢购)".equals(AppRunner.text(detail, R.id.tv_rob_name))));
        detail.findViewById(R.id.tv_down_time).performClick();
        next(runner, ClassifyRobOrderActivity.class);
    }
}
