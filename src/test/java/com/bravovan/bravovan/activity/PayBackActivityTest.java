/*
 * Drives the buyer's refund flow under Robolectric: the mine tab opens the refund list, the first
 * row's button opens that order's detail, and the detail's seller link starts a dial. Each screen
 * comes from a click on the one before it, so the assertions only hold in the order written.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.row;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Refunds and after-sale from the mine tab, and the refund view of an order. */
@RunWith(RobolectricTestRunner.class)
public class PayBackActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own runner.
     */
    final AppRunner runner = new AppRunner();

    @Test
    public void refundListShowsStatesAndRefundDetail() {
        Activity refunds = fromMine(runner, R.id.mine_pay_back_tv);
        assertTrue(refunds instanceof PayBackActivity);
        ListView lv = (ListView) refunds.findViewById(R.id.orderLv);
        // The adapter is set only after the list has loaded, so the null check must come first;
        // the count of 3 matches the three states checked below.
        assertTrue(await(runner, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
        String[] states = {"申请退款中", "退款失败", "退款成功"};
        // Row i must carry states[i], so the order of the list is part of the check; the row's
        // texts serve as the failure message.
        for (int i = 0; i < 3; i++) assertTrue(texts(row(lv, i)), texts(row(lv, i)).contains(states[i]));
        assertTrue(texts(row(lv, 0)).contains("轻薄笔记本Pro"));

        row(lv, 0).findViewById(R.id.conBuyerBtn).performClick();
        Activity detail = runner.followStarted();
        assertTrue(detail instanceof MineOrderDetailActivity);
        TextView refundState = (TextView) detail.findViewById(R.id.pay_back_state_tv);
        assertTrue(await(runner, () -> refundState.getText().toString().equals("申请退款中")));
        String t = AppRunner.visibleTexts(detail).toString();
        assertTrue(t, t.contains("买多了/买错了") && t.contains("￥3999.0") && t.contains("数码旗舰店"));
        // A detail opened from a refund row must keep address_layout hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.address_layout).getVisibility());

        // 联系卖家 dials the store.
        assertTrue(detail.findViewById(R.id.conSellerTv).isShown());
        detail.findViewById(R.id.conSellerTv).performClick();
        // The dial is read from the recorded started intents, and only its data URI is compared.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:0371-60000001", dial.getDataString());
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
