/*
 * Robolectric tests of the forgot-password screen, reached from a cold start through the mine tab,
 * the login screen and its forget link. open creates a new AppRunner and stores it in the field,
 * so runner is usable only after a test has called open. One test resets the password with the SMS
 * code the backend issued, then logs in with it. The other checks three refusals and confirms that
 * the stored password stays the seeded one.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forgot password, opened from the login screen; the new password then logs in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private AppRunner runner;

    private ForgetPasswordActivity open() {
        runner = new AppRunner();
        Activity main = WelcomActivityTest.relaunch(runner);
        main.findViewById(R.id.rb_6).performClick();
        // Lets the tab click start the login screen before it is followed.
        runner.idle();
        Activity login = runner.followStarted();
        runner.tap(login, R.id.forget_psw_tv);
        return (ForgetPasswordActivity) runner.followStarted();
    }

    @Test
    public void resetWithSmsCodeThenLogIn() {
        ForgetPasswordActivity forget = open();
        runner.type(forget, R.id.forget_phone_et, AppRunner.BUYER);
        Button send = (Button) forget.findViewById(R.id.forget_send_code_btn);
        runner.tap(forget, send.getId());
        // The send button disables once the code request has been made, which starts the
        // countdown.
        assertTrue(runner.waitFor(() -> !send.isEnabled()));
        runner.advance(1000);
        // After one simulated second, the label shows the seconds left.
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        // Reads the code the backend issued to this phone.
        runner.type(forget, R.id.forget_code_et, BackendServer.smsCode(AppRunner.BUYER));
        runner.type(forget, R.id.forget_psw_et, "newpw88");
        runner.type(forget, R.id.forget_psw_again_et, "newpw88");
        // click returns the message shown for the tap; success also finishes the screen.
        assertEquals("密码重置成功，请重新登录", runner.click(forget, R.id.forget_commit_btn));
        assertTrue(forget.isFinishing());

        runner.pause(); // the login button is an xutils @Event too
        assertEquals(AppRunner.BUYER, runner.signIn(AppRunner.BUYER, "newpw88").getPhone());
    }

    @Test
    public void refusals() {
        ForgetPasswordActivity forget = open();
        runner.type(forget, R.id.forget_phone_et, "13912345678");
        // An unregistered number is refused when the code is requested, before any code is sent.
        assertEquals("该手机号未注册", runner.click(forget, R.id.forget_send_code_btn));
        runner.type(forget, R.id.forget_phone_et, AppRunner.BUYER);
        runner.type(forget, R.id.forget_code_et, "1");
        runner.type(forget, R.id.forget_psw_et, "newpw88");
        runner.type(forget, R.id.forget_psw_again_et, "newpw89");
        // The code 1 is wrong, but the password mismatch is reported first, so that check runs
        // before the code is verified.
        assertEquals("两次密码输入不一致", runner.click(forget, R.id.forget_commit_btn));
        runner.type(forget, R.id.forget_psw_again_et, "newpw88");
        // With matching passwords, the wrong code is now the refusal.
        assertEquals("验证码错误", runner.click(forget, R.id.forget_commit_btn));
        assertFalse(forget.isFinishing());
        // None of the refused attempts changed the seeded password.
        assertTrue(BackendServer.user(AppRunner.BUYER).contains("\"password\":\"123456\""));
    }
}
