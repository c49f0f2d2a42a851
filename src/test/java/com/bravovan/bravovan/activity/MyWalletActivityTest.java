/*
 * Drives the wallet screen for a seller and for a buyer. The seller test reads the balance, then
 * checks which screen each wallet entry starts by reading the started intent without following it,
 * so the wallet stays on top for the next tap; only the annual-fee entry is followed. The buyer
 * test opens balance details and switches the list by type, through a popup list, and by month,
 * through a popup of number pickers. After each choice it waits for the list or its empty view to
 * update.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet overview and its entries (the seller's annual fee), balance details by type and month. */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    private static String started(AppRunner runner, Activity a, int entryId) {
        // Empties the queue of started intents, so the one read after the tap belongs to this
        // entry.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the screens asked for before (permission requests)
        }
        runner.tap(a.findViewById(entryId));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(i.toString(), i.getComponent() != null);
        // The greedy pattern strips everything up to the last dot, so
        // ".activity.MineChargeActivity" and a full class name both become MineChargeActivity.
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void sellerWalletWithAnnualFeeAndEntries() {
        AppRunner runner = new AppRunner();
        runner.signInSeller();
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        assertTrue(wallet instanceof MyWalletActivity);
        assertTrue(runner.waitFor(() -> "200.00".equals(text(wallet, R.id.money_tv))));
        assertEquals("可提现余额:200.00元", text(wallet, R.id.avilible_amount_tv));
        assertEquals("MineBalanceDetailsActivity", started(runner, wallet, R.id.money_detail_Lay));
        assertEquals("MineCraditeActivity", started(runner, wallet, R.id.my_cradite_Lay));
        assertEquals("MineChargeActivity", started(runner, wallet, R.id.my_recharge_Lay));
        assertEquals("ModifyPayPwActivity", started(runner, wallet, R.id.my_password_Lay));
        runner.tap(wallet.findViewById(R.id.my_cash_Lay));
        // The cash entry passes the shown balance in the "cash" extra; only the intent is read,
        // and nothing is launched.
        assertEquals("200.00", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("cash"));

        assertEquals(View.VISIBLE, wallet.findViewById(R.id.my_annual_fee_Lay).getVisibility());
        runner.tap(wallet.findViewById(R.id.my_annual_fee_Lay));
        Activity fee = runner.followStarted();
        assertTrue(fee instanceof MyAnnualFeeActivity);
        assertEquals("年费:1980.00元", text(fee, R.id.fee_tv));
    }

    @Test
    public void balanceDetailsByTypeAndMonth() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        // For a buyer the annual-fee entry is hidden, while the seller test finds it visible.
        assertEquals(View.GONE, wallet.findViewById(R.id.my_annual_fee_Lay).getVisibility());
        runner.tap(wallet.findViewById(R.id.money_detail_Lay));
        Activity details = runner.followStarted();
        // The visible texts are the failure message, so a timeout shows what the list held.
        assertTrue(AppRunner.visibleTexts(details).toString(), runner.waitFor(() -> AppRunner.visibleTexts(details).contains("充值")));
        assertTrue(AppRunner.visibleTexts(details).contains("2026-11-03 10:00"));

        // type: withdrawals (none yet), then recharges again
        runner.tap(details.findViewById(R.id.title));
        chooseType(runner, "提现");
        assertTrue(runner.waitFor(() -> details.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE));
        // Choosing a type also renames the title, here to 提现明细.
        assertEquals("提现明细", text(details, R.id.title));
        runner.tap(details.findViewById(R.id.title));
        chooseType(runner, "充值");
        assertTrue(runner.waitFor(() -> details.findViewById(R.id.null_layout).getVisibility() == View.GONE));

        // month: 2026-10 has nothing, 2026-11 has the recharge
        chooseMonth(runner, details, 2026, 10);
        assertEquals("2026-10", text(details, R.id.right_tv));
        assertTrue(runner.waitFor(() -> details.findViewById(R.id.null_layout).getVisibility() == View.VISIBLE));
        chooseMonth(runner, details, 2026, 11);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(details).contains("2026-11-03 10:00")));
    }

    private static void chooseType(AppRunner runner, String label) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = (ListView) window.getContentView().findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are built fresh from the adapter and matched by the text of resion_tv; every
            // row carrying that label gets clicked.
            if (label.equals(((TextView) row.findViewById(R.id.resion_tv)).getText().toString())) {
                row.performClick();
            }
        }
        // Idling lets the reload started by the choice run before the caller waits on the list.
        runner.idle();
    }

    private static void chooseMonth(AppRunner runner, Activity details, int year, int month) {
        runner.tap(details.findViewById(R.id.right_tv));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.year_picker)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.month_picker)).setValue(month);
        // Clicking sure_tv applies the picked year and month, and right_tv then shows them as
        // year-month: 2026 and 10 give 2026-10.
        picker.findViewById(R.id.sure_tv).performClick();
        runner.idle();
    }
}
