/*
 * Robolectric tests of the login screen, opened by a cold start with no user and a tap on the mine
 * tab. They cover phone login and its refusals, registration, and the WeChat and QQ buttons.
 * Registration runs with the SMS countdown, the inviter code read back from the scanner screen,
 * the agreement page, and its refusals. openLogin creates a new runner and keeps the main window
 * in a field. This lets a test check where the main window lands after login.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login, register, WeChat/QQ sign-in: the login screen as the main window opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The application is used for shared preferences, broadcasts and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRunner runner;
    /**
     * Set by openLogin and read after login to check the selected tab.
     */
    private Activity main;

    /** From the app's start with no user: the mine tab asks to log in. */
    private LoginActivity openLogin() {
        // A new runner for each call, so every test starts without a signed-in user.
        runner = new AppRunner();
        main = WelcomActivityTest.relaunch(runner);
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        return (LoginActivity) runner.followStarted();
    }

    @Test
    public void phoneLoginReturnsToHomeTab() {
        LoginActivity login = openLogin();
        runner.type(login, R.id.phone_et_1, AppRunner.BUYER);
        runner.type(login, R.id.psw_et, AppRunner.PASSWORD);
        // click returns the message shown for the tap.
        assertEquals("登录成功", runner.click(login, R.id.login_btn));
        assertTrue(login.isFinishing());
        assertEquals(AppRunner.BUYER, SqlUtil.getUser().getPhone());
        // Login stores its type and password in shared preferences.
        assertEquals("phone", Tool.getStringShared(app, "loginType"));
        assertEquals(AppRunner.PASSWORD, Tool.getStringShared(app, "password"));
        // Passes if any broadcast sent so far carries the extra key with the value loginSuccess.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "loginSuccess".equals(i.getStringExtra("key"))));
        // After login, the main window is back on the first tab.
        assertEquals(R.id.rb_1, ((RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        // the mine tab now opens for the signed-in user
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        // The phone number now appears on the mine tab.
        assertTrue(AppRunner.visibleTexts(main).contains(AppRunner.BUYER));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void loginRefusals() {
        LoginActivity login = openLogin();
        assertEquals("请输入手机号", runner.click(login, R.id.login_btn));
        runner.type(login, R.id.phone_et_1, "1380000");
        // A seven-digit number is refused as badly formed before the password is checked.
        assertEquals("手机号码输入有误", runner.click(login, R.id.login_btn));
        runner.type(login, R.id.phone_et_1, AppRunner.BUYER);
        assertEquals("请输入密码", runner.click(login, R.id.login_btn));
        runner.type(login, R.id.psw_et, "wrong1");
        // A registered phone with the wrong password gets 密码错误.
        assertEquals("密码错误", runner.click(login, R.id.login_btn));
        runner.type(login, R.id.phone_et_1, "13912345678");
        // The same wrong password on an unregistered phone gets 该手机号未注册 instead.
        assertEquals("该手机号未注册", runner.click(login, R.id.login_btn));
        assertFalse(login.isFinishing());
        // None of the refusals stored a user.
        assertNull(SqlUtil.getUser());
    }

    @Test
    public void registerWithSmsCodeAndScannedInviter() throws Exception {
        LoginActivity login = openLogin();
        runner.tap(login, R.id.register_tv);
        // Registration shows a layout inside the same login screen rather than starting a new one.
        assertTrue(login.findViewById(R.id.register_layout).isShown());
        String phone = "13912345678";
        runner.type(login, R.id.register_phone_et, phone);
        Button send = (Button) login.findViewById(R.id.send_code_btn);
        runner.tap(login, send.getId());
        // The button disables once the code is requested.
        assertTrue(runner.waitFor(() -> !send.isEnabled()));
        runner.advance(1000);
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));
        // After a further 60 simulated seconds, the countdown has ended and the button is enabled
        // again.
        runner.advance(60000);
        assertTrue(send.isEnabled());
        assertEquals("重新获取验证码", send.getText().toString());

        // the inviter's code from the scanner (stand-in: the scanned text is typed)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        runner.tap(login, R.id.scan_iv);
        // The scanner is started for a result; its intent is replayed to launch the capture
        // screen.
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = runner.launch(CaptureActivity.class, scan.intent);
        // The capture screen's content root is read by child index: child 1 is the text field and
        // child 2 the confirm view.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText("http://www.mall.example/common/share/reg.jsp?code=YQ100001");
        root.getChildAt(2).performClick();
        // Hands the capture screen's result code and intent back to the login screen, as if it had
        // returned.
        shadowOf(login).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Only the value of the code parameter in the scanned URL reaches the inviter field.
        assertEquals("YQ100001", ((TextView) login.findViewById(R.id.tuijian_code_et)).getText().toString());

        // the agreement page
        runner.tap(login, R.id.xieyi);
        Activity agreement = runner.followStarted();
        assertTrue(agreement instanceof RegisterAgreementActivity);
        // The agreement WebView loads the URL from Constants; fetch then checks that the page
        // itself contains the agreement title.
        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_wv)).getLastLoadedUrl();
        assertEquals(Constants.REGISTER_AGREEMENT, url);
        assertTrue(MineWebActivityTest.fetch(url).contains("注册协议"));

        runner.type(login, R.id.register_code_et, BackendServer.smsCode(phone));
        runner.type(login, R.id.register_psw_et, "abc123");
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.checkbox)).isChecked()); // agreed by default
        // A successful registration signs the user in and gives the same message as login.
        assertEquals("登录成功", runner.click(login, R.id.register_btn));
        assertTrue(login.isFinishing());
        assertEquals(phone, SqlUtil.getUser().getPhone());
        // The backend stored the scanned inviter code with the new user.
        assertTrue(BackendServer.user(phone).contains("\"inviterCode\":\"YQ100001\""));
    }

    @Test
    public void registerRefusals() {
        LoginActivity login = openLogin();
        runner.tap(login, R.id.register_tv);
        runner.type(login, R.id.register_phone_et, AppRunner.BUYER);
        // A registered phone is refused when the code is requested.
        assertEquals("该手机号已注册", runner.click(login, R.id.send_code_btn));
        String phone = "13912345678";
        runner.type(login, R.id.register_phone_et, phone);
        runner.tap(login, R.id.send_code_btn);
        // The code is only read after the backend has issued one.
        assertTrue(runner.waitFor(() -> BackendServer.smsCode(phone) != null));
        // Picks a code that surely differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        runner.type(login, R.id.register_code_et, "000000".equals(BackendServer.smsCode(phone)) ? "111111" : "000000");
        runner.type(login, R.id.register_psw_et, "abc123");
        // Unchecks the agreement box, which is checked by default.
        login.findViewById(R.id.checkbox).performClick();
        assertEquals("请勾选商超世界注册协议", runner.click(login, R.id.register_btn));
        login.findViewById(R.id.checkbox).performClick();
        // With the box checked again, the wrong code is reported.
        assertEquals("验证码错误", runner.click(login, R.id.register_btn));
        runner.type(login, R.id.register_psw_et, "123456");
        // The code is still wrong, yet the password rule is reported, so an all-digit password is
        // refused before the code is checked.
        assertEquals("密码必须大于6位，数字，字母或者符号中至少两种组合", runner.click(login, R.id.register_btn));
        assertNull(SqlUtil.getUser());
    }

    @Test
    public void wechatAndQqAnswerClientNotInstalled() {
        LoginActivity login = openLogin();
        assertEquals("您还没有安装微信客户端", runner.click(login, R.id.wx_login_iv));
        assertEquals("您还没有安装QQ客户端", runner.click(login, R.id.qq_login_iv));
        // The button stays usable after the first refusal.
        assertEquals("您还没有安装微信客户端", runner.click(login, R.id.wx_login_iv)); // a second try is allowed
        assertNull(SqlUtil.getUser());
    }
}
