/*
 * Tests the withdrawal screen reached from the wallet in the Mine tab, and the real-name
 * verification form, against the stub backend. openTiXian waits for the wallet to show a loaded
 * withdrawable amount before tapping through. withdraw fills the amount field, taps submit and
 * runs pending work. The first test uses the signed-in buyer, who already has a card and a
 * verification. The second registers a new user, prepares media permission and a gallery image,
 * and completes verification with two ID photos.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Withdrawing to the bank card with its records and rules, the wallet's real-name verification. */
@RunWith(RobolectricTestRunner.class)
public class TiXianActivityTest {

    static Activity openTiXian(AppRunner runner) {
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        // The label shows its prefix with an empty amount ("可提现余额:元") until the wallet's data
        // arrives, so waiting past that text makes sure the data has loaded.
        assertTrue(runner.waitFor(() -> text(wallet, R.id.avilible_amount_tv).startsWith("可提现余额:")
                && !text(wallet, R.id.avilible_amount_tv).equals("可提现余额:元")));
        runner.tap(wallet.findViewById(R.id.my_cash_Lay));
        Activity tixian = runner.followStarted();
        assertTrue(tixian instanceof TiXianActivity);
        return tixian;
    }

    static void withdraw(AppRunner runner, Activity tixian, String amount) {
        ((EditText) tixian.findViewById(R.id.money_tv)).setText(amount);
        runner.tap(tixian.findViewById(R.id.balance_btn));
        // Runs pending main-thread work so that the toast or request caused by the tap is in place
        // before the caller checks it.
        runner.idle();
    }

    @Test
    public void withdrawToCardThenRecords() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity tixian = openTiXian(runner);
        assertEquals("可提现金额:1000.00元，", text(tixian, R.id.balance_tv));
        assertTrue(runner.waitFor(() -> "尾号3445借记卡".equals(text(tixian, R.id.card_id_tv)) && "已认证".equals(text(tixian, R.id.renzheng_state_tv))));
        assertEquals("中国工商银行", text(tixian, R.id.bank_name_tv));

        // rules: an amount is needed, a number, at least 100
        withdraw(runner, tixian, "");
        // Three refusals in order: an empty field, a lone ".", and 50, which is below the 100
        // minimum.
        assertEquals("请输入提现金额", MineSteps.toast());
        withdraw(runner, tixian, ".");
        assertEquals("请输入正确的提现金额", MineSteps.toast());
        withdraw(runner, tixian, "50");
        assertEquals("输入的提现金额要大于100元", MineSteps.toast());

        // 1000 - 300 = 700 is left; the label then adds the note about the 100 minimum.
        withdraw(runner, tixian, "300");
        assertTrue(runner.waitFor(() -> text(tixian, R.id.balance_tv).equals("可提现金额:700.00元(满100元可提现)")));
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"balance\":700.0"));
        assertTrue(BackendServer.table("cashes").contains("\"amount\":300.0"));

        // The save view opens the record list, where the new withdrawal of ¥300.00 shows as under
        // review (审核中).
        runner.tap(tixian.findViewById(R.id.save));
        Activity records = runner.followStarted();
        assertTrue(records instanceof TiXianRecordActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(records).contains("¥300.00")));
        assertTrue(AppRunner.visibleTexts(records).contains("审核中"));

        // the verified user sees the stored name and number
        runner.tap(tixian.findViewById(R.id.renzheng_layout));
        Activity verified = runner.followStarted();
        assertTrue(runner.waitFor(() -> "王小明".equals(text(verified, R.id.real_name_tv))));
        assertEquals("410105199001011234", text(verified, R.id.card_no_tv));
        // For a user who is already verified the form is read-only, with no next button.
        assertEquals(View.GONE, verified.findViewById(R.id.next_btn).getVisibility());
    }

    @Test
    public void newUserVerifiesRealNameWithIdPhotos() throws Exception {
        AppRunner runner = new AppRunner();
        // A fresh account, so it has no bank card and no verification.
        runner.register("13900000009", "abc12345", "");
        MineSteps.grantMedia();
        // Prepared before the form opens, so that the album pick below finds this image.
        MineSteps.galleryPhoto("id_front.png");
        Activity tixian = openTiXian(runner);
        assertTrue(AppRunner.visibleTexts(tixian) + " " + MineSteps.toast() + BackendServer.user("13900000009"),
                runner.waitFor(() -> "未认证".equals(text(tixian, R.id.renzheng_state_tv))));
        assertEquals(View.VISIBLE, tixian.findViewById(R.id.add_card_layout).getVisibility());
        withdraw(runner, tixian, "100");
        // Without a card, even a valid amount of 100 is refused.
        assertEquals("没有银行卡信息，无法结算", MineSteps.toast());

        runner.tap(tixian.findViewById(R.id.renzheng_layout));
        Activity form = runner.followStarted();
        assertTrue(form instanceof WalletRenZhengActivity);
        runner.tap(form.findViewById(R.id.next_btn));
        // A tap on next with no photos stops at the front-photo check.
        assertEquals("请添加身份证正面照", MineSteps.toast());

        // front from the album, back from the camera; each is uploaded to object storage
        runner.tap(form.findViewById(R.id.id_card_iv));
        MineSteps.tapPopup(R.id.albumTv);
        MineSteps.pickFromAlbum(runner, form);
        // The dialog closes once the front photo has been uploaded; waiting for that keeps the two
        // uploads apart.
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        runner.tap(form.findViewById(R.id.id_card_iv2));
        MineSteps.tapPopup(R.id.photoTv);
        MineSteps.takePhoto(runner, form);
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

        ((EditText) form.findViewById(R.id.real_name_et)).setText("赵新");
        ((EditText) form.findViewById(R.id.card_no_et)).setText("410105199505051230");
        runner.tap(form.findViewById(R.id.next_btn));
        // The two ID numbers differ only in their last digit; the one ending 0 is refused here and
        // the one ending 9 is accepted below.
        assertEquals("请输入正确的身份证号码", MineSteps.toast());
        ((EditText) form.findViewById(R.id.card_no_et)).setText("410105199505051239");
        runner.tap(form.findViewById(R.id.next_btn));
        // The form finishes on success. The stored user then has authState "0", the entered name,
        // and both photo addresses under credit/ with two groups of digits.
        assertTrue(runner.waitFor(form::isFinishing));
        String user = BackendServer.user("13900000009");
        assertTrue(user, user.contains("\"authState\":\"0\"") && user.contains("赵新")
                && user.matches(".*imgFace\":\"http://example-bucket.bj.bcebos.com/credit/\\d+_\\d+.jpg.*")
                && user.matches(".*imgSide\":\"http://example-bucket.bj.bcebos.com/credit/\\d+_\\d+.jpg.*"));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
