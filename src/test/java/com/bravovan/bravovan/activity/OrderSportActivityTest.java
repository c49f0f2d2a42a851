/*
 * Follows a shipped order from the 我的 tab's to-receive list into its detail, and waits for the
 * express state to load. It then opens the tracking screen and checks its timeline. The order
 * list, detail and wait helpers come from the other order tests.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.list;
import static com.bravovan.bravovan.activity.MineOrderDetailActivityTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tracking a shipped order from its detail; the express query is answered from the order's shipping data. */
@RunWith(RobolectricTestRunner.class)
public class OrderSportActivityTest {
    final AppRunner runner = new AppRunner();

    @Test
    public void shippedOrderShowsLatestStepAndTimeline() {
        Activity orders = fromMine(runner, R.id.mine_order_receive_ly);
        Activity detail = openDetail(runner, list(runner, orders, 1), 0);
        TextView exState = (TextView) detail.findViewById(R.id.exStateTv);
        assertTrue(await(runner, () -> exState.getText().toString().equals("在途")));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sportLay).getVisibility());

        detail.findViewById(R.id.sportLay).performClick();
        Activity sport = runner.followStarted();
        assertTrue(sport instanceof OrderSportActivity);
        LinearLayout rows = (LinearLayout) sport.findViewById(R.id.addItemLay);
        // The tracking data has two steps, and the screen adds one row per step to addItemLay.
        assertTrue(await(runner, () -> rows.getChildCount() == 2));
        // All visible texts are joined into one string, so each expected value, such as the order
        // number or waybill, can be searched for and reported.
        String t = AppRunner.visibleTexts(sport).toString();
        for (String s : new String[]{"20261201100000001", "圆通速递", "YT8800000001", "在途", "【圆通速递】快件已揽收", "商家已发货，运单号 YT8800000001"})
            assertTrue(s + " in " + t, t.contains(s));
        // The first row hides its top line and the last row hides its bottom line, so the timeline
        // has no loose ends.
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.topLine).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.btmLine).getVisibility());
    }
}
