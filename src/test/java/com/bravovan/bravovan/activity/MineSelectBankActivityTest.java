/*
 * Walks the bank card flow starting from the wallet's withdraw screen: it opens card selection,
 * adds a card with an SMS code, deletes it in edit mode, and picks a card for the withdrawal.
 * Every load and save goes through the stub backend asynchronously, so each step waits on a
 * visible result before it goes on. The backend's bankCards table is read directly to prove that
 * the add and the delete reached the server.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bank cards from the withdraw screen: add one with an SMS code, delete it, pick the card to withdraw to. */
@RunWith(RobolectricTestRunner.class)
public class MineSelectBankActivityTest {
    /**
     * This card number passes the add screen's number check, unlike the one typed first, which
     * draws the number toast.
     */
    private static final String CARD = "6217000012345678907";

    /**
     * Waits until the adapter holds exactly count rows, then returns the list; a different count
     * fails the assertion once waitFor gives up.
     */
    private static ListView cards(AppRunner runner, Activity select, int count) {
        ListView lv = (ListView) select.findViewById(R.id.bankLv);
        assertTrue(runner.waitFor(() -> lv.getAdapter().getCount() == count));
        return lv;
    }

    @Test
    public void addDeleteAndPickCard() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        runner.tap(wallet.findViewById(R.id.my_cash_Lay));
        Activity tixian = runner.followStarted();
        // The withdraw screen shows the default card once its data arrives; the end of the test
        // compares against this same label.
        assertTrue(runner.waitFor(() -> "尾号3445借记卡".equals(text(tixian, R.id.card_id_tv))));
        runner.tap(tixian.findViewById(R.id.bank_layout));
        Activity select = runner.followStarted();
        assertTrue(select instanceof MineSelectBankActivity);
        cards(runner, select, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(select).contains("尾号3445储蓄卡")));

        // add a card: bank type, holder, number, reserved phone and the SMS code
        select.findViewById(R.id.chargeBtn).performClick();
        Activity add = runner.followStarted();
        assertTrue(add instanceof MineAddBankActivity);
        // With every field empty, the first check that fails is the card type, so validation
        // starts there.
        add.findViewById(R.id.nextBtn).performClick();
        assertEquals("请选择银行卡类型", MineSteps.toast());
        add.findViewById(R.id.typeLay).performClick();
        // The type picker fills its list asynchronously, so the row is tapped only once the
        // adapter exists.
        MineSteps.forResult(runner, add, types -> {
            assertTrue(runner.waitFor(() -> ((ListView) types.findViewById(R.id.bankLv)).getAdapter() != null));
            MineSteps.tapRow(types, 1);
        });
        ((EditText) add.findViewById(R.id.nameTv)).setText("王小明");
        ((EditText) add.findViewById(R.id.cardNoEt)).setText("6217000012345678900");
        ((EditText) add.findViewById(R.id.phoneEt)).setText(AppRunner.BUYER);
        add.findViewById(R.id.codeBtn).performClick();
        // The SMS code is read from the stub server as soon as the request has been recorded.
        assertTrue(runner.waitFor(() -> BackendServer.smsCode(AppRunner.BUYER) != null));
        ((EditText) add.findViewById(R.id.codeEt)).setText(BackendServer.smsCode(AppRunner.BUYER));
        add.findViewById(R.id.nextBtn).performClick();
        // The first number is refused locally, so nothing is stored; the same form is then sent
        // again with CARD.
        assertEquals("请输入正规银行卡号", MineSteps.toast());
        ((EditText) add.findViewById(R.id.cardNoEt)).setText(CARD);
        add.findViewById(R.id.nextBtn).performClick();
        assertTrue(runner.waitFor(add::isFinishing));
        // The table comes back as JSON text, so this match relies on cardNo being written right
        // before bankName.
        assertTrue(BackendServer.table("bankCards").contains("\"cardNo\":\"" + CARD + "\",\"bankName\":\"中国建设银行\""));

        // back on the list (it reloads on resume): delete the new card in edit mode
        Activity again = runner.launch(MineSelectBankActivity.class);
        ListView lv = cards(runner, again, 2);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(again).contains("尾号8907储蓄卡")));
        // The right button switches the list to edit mode, which relabels chargeBtn as delete.
        again.findViewById(R.id.rightLay).performClick();
        assertEquals("删除", text(again, R.id.chargeBtn));
        // Position 1 is the newly added card, the second row.
        lv.performItemClick(null, 1, 0);
        again.findViewById(R.id.chargeBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion happens only after the confirm dialog's positive button; the wait for one row
        // proves the server reply was handled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cards(runner, again, 1);
        assertFalse(BackendServer.table("bankCards").contains(CARD));

        // pick the card for the withdrawal
        MineSteps.tapRow(select, 0);
        runner.deliver(tixian, select);
        assertEquals("尾号3445借记卡", text(tixian, R.id.card_id_tv));
    }
}
