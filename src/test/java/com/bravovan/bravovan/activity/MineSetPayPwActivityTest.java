/*
 * Registers a fresh account and takes its pay password through three screens: setting a first one,
 * changing it with the old one, and resetting it after an SMS check. Which screen opens depends on
 * whether the user already has a pay password, and the tests check that choice from both the
 * profile and the wallet. payPwd reads the stored password from the stub server, and fill types
 * the old and new entries and presses next. The second test checks that bad input is refused, with
 * either a toast or the server's error, and that the stored password stays empty.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.PersonInfoActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Set the pay password (new user, profile), change it (wallet) and reset it with an SMS code (profile). */
@RunWith(RobolectricTestRunner.class)
public class MineSetPayPwActivityTest {
    private static final String PHONE = "13900000011";
    /**
     * Each test instance gets its own runner, so the registration does not carry over between
     * tests.
     */
    private final AppRunner runner = new AppRunner();

    @Test
    public void setChangeAndResetPayPassword() {
        // register returns the new user, whose hasPaypwd field is the string "false".
        assertEquals("false", runner.register(PHONE, "abc12345", "").getHasPaypwd());
        Activity info = runner.openMine(R.id.mine_header_ly);
        // The tag row shows while the user has no pay password; after one is set it is hidden.
        assertTrue(info.findViewById(R.id.pwTagTv).isShown());
        info.findViewById(R.id.payPwLay).performClick();
        Activity set = runner.followStarted();
        assertEquals(MineSetPayPwActivity.class, set.getClass());
        ((EditText) ((GridPasswordView) set.findViewById(R.id.gpv_normal)).getChildAt(0)).setText("135790");
        set.findViewById(R.id.conBtn).performClick();
        assertTrue(runner.waitFor(set::isFinishing));
        assertEquals("true", SqlUtil.getUser().getHasPaypwd());
        assertEquals("135790", payPwd());

        // The wallet sends a user who has one to change it with the old one.
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        wallet.findViewById(R.id.my_password_Lay).performClick();
        Activity change = runner.followStarted();
        assertEquals(ModifyPayPwActivity.class, change.getClass());
        fill(change, "135790", "246802", "246802");
        assertTrue(runner.waitFor(change::isFinishing));
        assertEquals("246802", payPwd());

        // The profile sends them to reset it with an SMS code.
        info = runner.openMine(R.id.mine_header_ly);
        assertFalse(info.findViewById(R.id.pwTagTv).isShown());
        info.findViewById(R.id.payPwLay).performClick();
        Activity check = runner.followStarted();
        assertEquals(MineModifyPayPwActivity.class, check.getClass());
        // The check screen fills in the account's phone number by itself.
        assertEquals(PHONE, ((EditText) check.findViewById(R.id.phone_et)).getText().toString());
        sendCode(check);
        ((EditText) check.findViewById(R.id.codeTv)).setText(BackendServer.smsCode(PHONE));
        check.findViewById(R.id.conBtn).performClick();
        // The reset screen starts only after the code is verified, so the test polls followStarted
        // and then takes the new activity from current().
        assertTrue(runner.waitFor(() -> runner.followStarted() != null));
        Activity reset = runner.current();
        assertEquals(ModifyPayPwActivity.class, reset.getClass());
        // null skips the old-password field, since a reset has none to fill.
        fill(reset, null, "112233", "112233");
        assertTrue(runner.waitFor(reset::isFinishing));
        // Handing the reset's result to the check screen makes that screen finish as well.
        runner.deliver(check, reset);
        assertTrue(check.isFinishing());
        assertEquals("112233", payPwd());
        assertEquals("true", SqlUtil.getUser().getHasPaypwd());
        // cleartext lists any calls made over plain http; "[]" means there were none.
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    /** Asks for the SMS code and waits for its reply: registering left an older code for the phone. */
    private void sendCode(Activity check) {
        int shown = ShadowToast.shownToastCount();
        check.findViewById(R.id.getCodeBtn).performClick();
        assertTrue(runner.waitFor(() -> ShadowToast.shownToastCount() > shown));
    }

    @Test
    public void wrongInputIsRefused() {
        runner.register(PHONE, "abc12345", "");
        // With no pay password the wallet asks for an SMS check first.
        Activity wallet = runner.openMine(R.id.mine_wallet_tv);
        wallet.findViewById(R.id.my_password_Lay).performClick();
        Activity check = runner.followStarted();
        assertEquals(MineModifyPayPwActivity.class, check.getClass());
        sendCode(check);
        String sms = BackendServer.smsCode(PHONE);
        ((EditText) check.findViewById(R.id.codeTv)).setText(sms.equals("111111") ? "222222" : "111111");
        check.findViewById(R.id.conBtn).performClick();
        assertTrue(runner.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

        // The set screen is launched directly with type "0" to test its length check on its own.
        Activity set = runner.launch(MineSetPayPwActivity.class, new android.content.Intent(check, MineSetPayPwActivity.class).putExtra("type", "0"));
        EditText entry = (EditText) ((GridPasswordView) set.findViewById(R.id.gpv_normal)).getChildAt(0);
        entry.setText("135");
        set.findViewById(R.id.conBtn).performClick();
        assertEquals("请输入六位密码", ShadowToast.getTextOfLatestToast());
        entry.setText("135790");
        // Typing six digits and then deleting one checks the length again at the moment of
        // sending, not only while typing.
        entry.getText().delete(5, 6); // a full entry cut back to five digits is not sent
        int shown = ShadowToast.shownToastCount();
        runner.tap(set, R.id.conBtn);
        runner.idle();
        assertEquals("", payPwd());
        // Exactly one new toast, with the length message and no stored password, shows that
        // nothing reached the server.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("请输入六位密码", ShadowToast.getTextOfLatestToast());

        Activity change = runner.launch(ModifyPayPwActivity.class);
        // The mismatch and length checks fail on the device; only the last try reaches the server,
        // which refuses the wrong old password.
        fill(change, "000000", "246802", "246803");
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
        fill(change, "000000", "24680", "24680");
        assertEquals("请输入六位数的密码", ShadowToast.getTextOfLatestToast());
        fill(change, "000000", "246802", "246802");
        assertTrue(runner.waitFor(() -> "原支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", payPwd());
    }

    private static String payPwd() {
        return server(PHONE).get("payPwd").getAsString();
    }

    /**
     * old may be null to leave the old-password field untouched; the click comes last, so callers
     * can read the toast right after.
     */
    private void fill(Activity a, String old, String pw1, String pw2) {
        if (old != null) {
            ((EditText) a.findViewById(R.id.oldPwEt)).setText(old);
        }
        ((EditText) a.findViewById(R.id.newPw1Et)).setText(pw1);
        ((EditText) a.findViewById(R.id.newPw2Et)).setText(pw2);
        runner.pause();
        a.findViewById(R.id.next_btn).performClick();
    }
}
