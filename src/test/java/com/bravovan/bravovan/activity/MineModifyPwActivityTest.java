/*
 * Tests the password-change screen from the profile. A wrong old password is refused. The right
 * one stores the new password on the server, clears the local user and leads to login, where the
 * old password now fails and the new one signs in. The second test checks the form's local rules
 * in order, and that the server password stays unchanged.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.bravovan.bravovan.activity.PersonInfoActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change the login password from the profile screen; afterwards only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class MineModifyPwActivityTest {
    /**
     * Letters and digits, eight characters: this satisfies the password rule checked below.
     */
    private static final String NEW_PW = "abc12345";
    private final AppRunner runner = new AppRunner();

    @Test
    public void changePasswordThenOnlyNewOneLogsIn() {
        runner.signInBuyer();
        Activity info = runner.openMine(R.id.mine_header_ly);
        info.findViewById(R.id.modifyPwLay).performClick();
        Activity a = runner.followStarted();
        // The phone field is prefilled with the signed-in user's number and cannot be edited.
        assertEquals(AppRunner.BUYER, ((EditText) a.findViewById(R.id.phoneEt)).getText().toString());
        assertFalse(a.findViewById(R.id.phoneEt).isEnabled());

        fill(a, "654321", NEW_PW, NEW_PW);
        // The old password is checked by the backend, so the error toast is awaited and the screen
        // stays open.
        assertTrue(runner.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        fill(a, AppRunner.PASSWORD, NEW_PW, NEW_PW);
        // Success finishes the screen, clears the local user and starts LoginActivity.
        assertTrue(runner.waitFor(a::isFinishing));
        assertNull(SqlUtil.getUser());
        assertEquals(NEW_PW, server(AppRunner.BUYER).get("password").getAsString());

        Activity login = runner.followStarted();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.phone_et_1)).setText(AppRunner.BUYER);
        ((EditText) login.findViewById(R.id.psw_et)).setText(AppRunner.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The old password is now rejected at login.
        assertTrue(runner.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.psw_et)).setText(NEW_PW);
        runner.pause();
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(runner.waitFor(login::isFinishing));
        assertEquals(AppRunner.BUYER, SqlUtil.getUser().getPhone());
    }

    @Test
    public void newPasswordRulesAreCheckedBeforeSending() {
        runner.signInBuyer();
        Activity a = runner.launch(MineModifyPwActivity.class);
        fill(a, "", NEW_PW, NEW_PW);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(a, AppRunner.PASSWORD, "", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // "12345678" is long enough but uses only digits, one kind of character, so it fails the
        // mix rule.
        fill(a, AppRunner.PASSWORD, "12345678", "12345678");
        assertEquals("密码必须大于6位，数字，字母或者符号中至少两种组合", ShadowToast.getTextOfLatestToast());
        // The two new entries differ only in their last character.
        fill(a, AppRunner.PASSWORD, NEW_PW, "abc12346");
        assertEquals("新密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Runs the looper so any request would have reached the backend before the stored password
        // is checked to still be the old one.
        runner.idle();
        assertEquals(AppRunner.PASSWORD, server(AppRunner.BUYER).get("password").getAsString());
    }

    /**
     * Sets all three fields on every call, so no value from an earlier case carries over, then
     * presses next.
     */
    private static void fill(Activity a, String old, String pw1, String pw2) {
        ((EditText) a.findViewById(R.id.oldPwEt)).setText(old);
        ((EditText) a.findViewById(R.id.newPw1Et)).setText(pw1);
        ((EditText) a.findViewById(R.id.newPw2Et)).setText(pw2);
        a.findViewById(R.id.nextBtn).performClick();
    }
}
