/*
 * Exercises the settings screen of a signed-in buyer: its version row, the address entry, clearing
 * the cache, logging out, and sending feedback. openMineTab restarts the app the way
 * WelcomActivityTest does and switches to the mine tab; openSettings taps the settings row and
 * returns the screen it started. Logging out is checked on the local user store, in the shared
 * preferences and in the main window's selected tab.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and logout, feedback: reached from the mine tab of a signed-in buyer. */
@RunWith(RobolectricTestRunner.class)
public class MineSetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs the buyer in, starts the app and opens the mine tab; returns the main window. */
    static Activity openMineTab(AppRunner runner) {
        runner.signInBuyer();
        Activity main = WelcomActivityTest.relaunch(runner);
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        return main;
    }

    static MineSetActivity openSettings(AppRunner runner, Activity main) {
        main.findViewById(R.id.mine_set_tv).performClick();
        return (MineSetActivity) runner.followStarted();
    }

    @Test
    public void settingsRowsAndLogout() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = openMineTab(runner);
        // A 300 KB file in the cache dir makes the cache size row show a value in KB.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img.cache"))) {
            out.write(new byte[300 * 1024]);
        }
        MineSetActivity set = openSettings(runner, main);
        assertEquals("1.0", ((TextView) set.findViewById(R.id.versionTv)).getText().toString());
        // The store switch is hidden for a buyer, so isShown is false.
        assertFalse(set.findViewById(R.id.switch_btn).isShown()); // a buyer has no store switch

        set.findViewById(R.id.addressLay).performClick();
        // The started intent is only captured, not run; the address screen is opened with type 1.
        Intent address = shadowOf(app).getNextStartedActivity();
        assertEquals(AddressMangerActivity.class.getName(), address.getComponent().getClassName());
        assertEquals(1, address.getIntExtra("type", 0));

        // clean cache: the size shown drops to nothing after confirming
        assertTrue(((TextView) set.findViewById(R.id.cleanTv)).getText().toString().endsWith("KB"));
        set.findViewById(R.id.cleanLay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the clearing after the dialog is confirmed, before the label and the file are
        // checked.
        runner.idle();
        assertEquals("0K", ((TextView) set.findViewById(R.id.cleanTv)).getText().toString());
        assertFalse(new File(app.getCacheDir(), "img.cache").exists());

        set.findViewById(R.id.loginOutBtn).performClick();
        // idle lets logout finish; it ends settings, clears the user, blanks loginType and
        // password, sets isLoginBack and returns main to the first tab.
        runner.idle();
        assertTrue(set.isFinishing());
        assertNull(SqlUtil.getUser());
        assertEquals("", Tool.getStringShared(app, "loginType"));
        assertEquals("", Tool.getStringShared(app, "password"));
        assertTrue(Tool.getBooleanShared(app, "isLoginBack"));
        assertEquals(R.id.rb_1, ((RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
    }

    @Test
    public void feedbackIsSent() {
        AppRunner runner = new AppRunner();
        MineSetActivity set = openSettings(runner, openMineTab(runner));
        set.findViewById(R.id.feedLay).performClick();
        Activity feed = runner.followStarted();
        assertTrue(feed instanceof MineFeedActivity);

        // Empty feedback is refused with a toast, and the screen stays open.
        feed.findViewById(R.id.conBtn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());

        ((EditText) feed.findViewById(R.id.feedEt)).setText("希望增加夜间配送");
        feed.findViewById(R.id.conBtn).performClick();
        // Sending is asynchronous, so the test waits until the screen closes, then checks the
        // success toast and the backend table.
        assertTrue(runner.waitFor(feed::isFinishing));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.table("feedback").contains("希望增加夜间配送"));
    }
}
