/*
 * Tests the phone-change screen against the stub backend, opened from the profile. A code request
 * for an already registered number is refused. A request for a new number disables the button and
 * starts the countdown service. A wrong code is rejected and the right one moves the account to
 * the new number. The second test checks the local form checks and the order of their toasts.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.service.RegisterCodeTimerService;
import com.bravovan.bravovan.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.PersonInfoActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the bound phone with an SMS code, from the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class MineModifyPhoneAActivityTest {
    /**
     * A number with no account in the seeded backend, so a code can be sent to it.
     */
    private static final String NEW_PHONE = "13900000009";
    private final AppRunner runner = new AppRunner();

    @Test
    public void changePhoneWithCode() {
        runner.signInBuyer();
        Activity info = runner.openMine(R.id.mine_header_ly);
        info.findViewById(R.id.phoneLay).performClick();
        Activity a = runner.followStarted();
        EditText phone = (EditText) a.findViewById(R.id.phoneEt), code = (EditText) a.findViewById(R.id.codeEt);
        Button getCode = (Button) a.findViewById(R.id.getCodeBtn);

        // A number that already has an account gets no code.
        phone.setText(AppRunner.SELLER);
        getCode.performClick();
        assertTrue(runner.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(BackendServer.smsCode(AppRunner.SELLER));

        phone.setText(NEW_PHONE);
        getCode.performClick();
        // The button is disabled once the request succeeds, and the backend's stored code is then
        // read for later use.
        assertTrue(runner.waitFor(() -> !getCode.isEnabled()));
        String sms = BackendServer.smsCode(NEW_PHONE);
        // Android starts the countdown service the screen asked for.
        Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegisterCodeTimerService.class.getName(), timer.getComponent().getClassName());
        Robolectric.buildService(RegisterCodeTimerService.class, timer).create().startCommand(0, 1);
        runner.advance(1000);
        assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("秒后重新获取"));

        // Picks a code that always differs from the real one, whichever of the two values the
        // backend sent.
        code.setText(sms.equals("111111") ? "222222" : "111111");
        a.findViewById(R.id.nextBtn).performClick();
        assertTrue(runner.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        code.setText(sms);
        a.findViewById(R.id.nextBtn).performClick();
        assertTrue(runner.waitFor(a::isFinishing));
        // With the right code, the local user and the server row carry the new phone; the account
        // keeps id 1, and no row is left under the buyer's old phone.
        assertEquals(NEW_PHONE, SqlUtil.getUser().getPhone());
        assertEquals(1, server(NEW_PHONE).get("id").getAsInt());
        assertNull(BackendServer.user(AppRunner.BUYER));
    }

    @Test
    public void formChecksBeforeSending() {
        runner.signInBuyer();
        // Launched directly, since only the local checks are exercised.
        Activity a = runner.launch(MineModifyPhoneAActivity.class);
        // The checks run in order: empty phone, then empty code, then phone format. "1390000" has
        // seven digits, so it passes the first check and fails the format check once a code is
        // present.
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.phoneEt)).setText("1390000");
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.codeEt)).setText("123456");
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入正规手机号", ShadowToast.getTextOfLatestToast());
    }
}
