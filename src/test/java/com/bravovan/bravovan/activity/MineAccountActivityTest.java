/*
 * Walks the account page from the mine tab through a withdrawal and into its record lists. The
 * 1000 balance shows split into a whole part and a decimal part. The cash screen rejects a missing
 * bank card and an amount below its minimum, then asks for the pay password on a popup keypad. A
 * wrong password gives a toast, while the right one finishes the screen and lowers the backend
 * balance by 200. payPassword feeds digits to the latest popup, so it must follow the click that
 * opens the keypad.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account page: balance, withdraw with the pay password, withdraw and recharge records. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountActivityTest {

    private static void payPassword(AppRunner runner, String digits) {
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Indexed by digit: c - '0' maps '0'..'9' to 0..9, so '7' clicks keys[7], which is
        // R.id.key_7. A non-digit character would index out of range and throw.
        int[] keys = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        for (char c : digits.toCharArray()) {
            pad.findViewById(keys[c - '0']).performClick();
        }
        runner.idle();
    }

    @Test
    public void withdrawWithPayPasswordThenRecords() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity account = runner.openMine(R.id.mine_account_tv);
        assertTrue(account instanceof MineAccountActivity);
        assertTrue(runner.waitFor(() -> "1000".equals(text(account, R.id.m1Tv))));
        // The balance is split across two views: "1000" in m1Tv and ".00" in m2Tv.
        assertEquals(".00", text(account, R.id.m2Tv));

        account.findViewById(R.id.accCashBtn).performClick();
        Activity cash = runner.followStarted();
        assertTrue(cash instanceof MineCashActivity);
        cash.findViewById(R.id.cashBtn).performClick();
        assertEquals("请选择银行卡", MineSteps.toast());
        cash.findViewById(R.id.typeLay).performClick();
        // The block gets the card selection screen started for a result. Tapping row 0 picks the
        // first card once the list has loaded.
        MineSteps.forResult(runner, cash, select -> {
            assertTrue(runner.waitFor(() -> ((ListView) select.findViewById(R.id.bankLv)).getAdapter().getItem(0) != null));
            MineSteps.tapRow(select, 0);
        });
        ((EditText) cash.findViewById(R.id.amountEt)).setText("50");
        cash.findViewById(R.id.cashBtn).performClick();
        // 50 is under the minimum, so the check stops here. 200 passes on to the keypad.
        assertEquals("提现金额应大于100.00元", MineSteps.toast());
        ((EditText) cash.findViewById(R.id.amountEt)).setText("200");
        cash.findViewById(R.id.cashBtn).performClick();
        // "111111" is a wrong password. The toast is polled because it appears only after the
        // check answers.
        payPassword(runner, "111111");
        assertTrue(runner.waitFor(() -> "支付密码错误".equals(MineSteps.toast())));
        cash.findViewById(R.id.cashBtn).performClick();
        payPassword(runner, AppRunner.PASSWORD);
        assertTrue(runner.waitFor(cash::isFinishing));
        // 1000 − 200 = 800 on the backend.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":800.0"));

        account.findViewById(R.id.txRecordLay).performClick();
        Activity draws = runner.followStarted();
        assertEquals("提现记录", text(draws, R.id.titleTv));
        // Withdrawal rows show a minus sign; the recharge list below shows "+1000.00".
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(draws).contains("-200.00")));
        account.findViewById(R.id.czRecordLay).performClick();
        Activity recharges = runner.followStarted();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(recharges).contains("+1000.00")));
    }
}
