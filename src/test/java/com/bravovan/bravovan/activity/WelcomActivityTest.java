package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A returning user's launch signs in again with what the last login stored, then opens the main window. */
@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the app as a returning user (guide seen) and follows it to the main window. */
    public static Activity relaunch(AppRunner runner) {
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        runner.launch(WelcomActivity.class);
        runner.advance(2000);
        // waits for the screen the welcome page opens, past the login page's permission request
        assertTrue(runner.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null;
        }));
        return runner.followStarted();
    }

    @Test
    public void phoneUserLogsInAgainWithSavedPassword() {
        AppRunner runner = new AppRunner();
        String oldTk = runner.signInBuyer().getTk();
        assertEquals("phone", Tool.getStringShared(app, "loginType"));

        assertTrue(relaunch(runner) instanceof MainActivity);
        UserBean again = SqlUtil.getUser();
        assertEquals(AppRunner.BUYER, again.getPhone());
        assertNotEquals(oldTk, again.getTk()); // a new session was saved
    }

    @Test
    public void thirdPartyUserLogsInAgainByOpenId() {
        AppRunner runner = new AppRunner();
        String oldTk = runner.signInBuyer().getTk();
        // what a WeChat sign-in stores (seed: the buyer's WeChat union id)
        Tool.setStringShared(app, "loginType", "user_wxopenid");
        Tool.setStringShared(app, "openId", "wx-union-buyer");

        assertTrue(relaunch(runner) instanceof MainActivity);
        assertEquals(AppRunner.BUYER, SqlUtil.getUser().getPhone());
        assertNotEquals(oldTk, SqlUtil.getUser().getTk());
    }

    @Test
    public void refusedLoginClearsUserAndStillOpensMain() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Tool.setStringShared(app, "password", "changed9"); // the password was changed elsewhere

        assertTrue(relaunch(runner) instanceof MainActivity);
        assertNull(SqlUtil.getUser());
        assertEquals("", Tool.getStringShared(app, "loginType"));
        assertEquals("", Tool.getStringShared(app, "password"));
    }

    /** A splash recreated before its delay ends (the phone turned) opens the main window once, not once per instance. */
    @Test
    public void recreatedSplashOpensMainOnce() {
        AppRunner runner = new AppRunner();
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        Activity splash = runner.launch(WelcomActivity.class);
        runner.advance(1000);
        splash.recreate();
        runner.advance(3000);
        int started = 0;
        while (shadowOf(app).getNextStartedActivity() != null) {
            started++;
        }
        assertEquals(1, started);
    }
}
