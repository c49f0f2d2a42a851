/*
 * Drives MainActivity under Robolectric through the app's normal start, then checks its tab bar
 * and login guard, the cart badge, the update dialog, the location prompt and the broadcast
 * receiver. startMain marks the first run as done, launches the welcome screen and follows it into
 * the main window. The tests then act through tab, shows, dialogWith, find, popup and send, which
 * all read the one Robolectric application and the dialogs and popups it has recorded. Each test
 * builds its own AppRunner, and later steps in a test rely on earlier ones, such as signing in
 * before the cart and mine tabs stay selected. BackendServer tables are read to confirm what the
 * app sent.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.TuiSongOrderBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main window: its tabs and their login guard, the update check, the GPS dialog and its receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start after the first run: welcome (signing the stored user in again), then the main window. */
    public static MainActivity startMain(AppRunner runner) {
        // Writing isFirstIn=false before the launch sends WelcomActivity down the returning-user
        // path. commit() rather than apply() makes the write finish before the activity reads the
        // preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        runner.launch(WelcomActivity.class);
        // Moves the runner's clock two seconds so the welcome screen's timed hand-off to the main
        // window can run.
        runner.advance(2000);
        // A one-element array lets the lambda below store the activity it found, because a lambda
        // can only capture effectively final locals.
        Activity[] main = new Activity[1];
        // The assignment inside the condition keeps the first non-null started activity. The cast
        // at the return fails with ClassCastException if that activity is not the main window.
        assertTrue(runner.waitFor(() -> (main[0] = runner.followStarted()) != null));
        runner.advance(500);
        return (MainActivity) main[0];
    }

    /**
     * Clicks the tab by view id, then lets 500 ms pass so the fragment switch, or any activity it
     * starts, settles before the caller asserts.
     */
    public static void tab(AppRunner runner, Activity main, int id) {
        main.findViewById(id).performClick();
        runner.advance(500);
    }

    /**
     * Returns false if the text never shows up among the visible texts within waitFor's limit, so
     * callers wrap the call in assertTrue.
     */
    public static boolean shows(AppRunner runner, Activity a, String text) {
        return runner.waitFor(() -> AppRunner.visibleTexts(a).contains(text));
    }

    /** A shown dialog holding this text, or null. */
    public static Dialog dialogWith(String text) {
        // Dialogs dismissed since they were shown stay in Robolectric's list, so isShowing()
        // filters them out. The first live dialog whose view tree holds the text wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search. A TextView matches only on its exact full text, and a ViewGroup's
     * children are searched in order, with the first match returned. Any other view, or no match
     * anywhere, gives null.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchAndCartAndMineAskForLogin() {
        AppRunner runner = new AppRunner();
        MainActivity main = startMain(runner);
        // The field is read directly. Home (rb_1) is the tab checked on start.
        RadioGroup tabs = main.radioGroup;
        assertEquals(R.id.rb_1, tabs.getCheckedRadioButtonId());
        // On the first start the window's focus (the system's part) shows the hot-goods guide; a tap closes it.
        main.onWindowFocusChanged(true);
        // popup() is the latest popup the application recorded, so after the focus change it is
        // the guide.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.content_iv).performClick();
        assertFalse(popup().isShowing());

        tab(runner, main, R.id.rb_2);
        assertTrue(shows(runner, main, "数码"));
        tab(runner, main, R.id.rb_5);
        assertTrue(shows(runner, main, "数码旗舰店"));

        // Without a user the cart and mine tabs open the login screen and fall back to home.
        tab(runner, main, R.id.rb_4);
        // The guard puts the selection back on home and never adds the fragment tagged "shopping".
        assertEquals(R.id.rb_1, tabs.getCheckedRadioButtonId());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("shopping"));
        assertTrue(runner.followStarted() instanceof LoginActivity);
        tab(runner, main, R.id.rb_6);
        assertEquals(R.id.rb_1, tabs.getCheckedRadioButtonId());
        Activity login = runner.followStarted();
        assertTrue(login instanceof LoginActivity);

        // The user signs in while another tab is selected. The next assertion shows home is
        // selected again afterwards.
        tab(runner, main, R.id.rb_2);
        runner.signInBuyer();
        assertEquals(R.id.rb_1, tabs.getCheckedRadioButtonId());
        tab(runner, main, R.id.rb_4);
        assertEquals(R.id.rb_4, tabs.getCheckedRadioButtonId());
        assertTrue(shows(runner, main, "购物车是空的"));
        tab(runner, main, R.id.rb_6);
        assertTrue(shows(runner, main, "买家小王"));
        tab(runner, main, R.id.rb_1);
        // The home fragment, tagged "main", is visible again after leaving the mine tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());
    }

    @Test
    public void cartBadgeCountsWhatTheGoodsPageAdds() {
        AppRunner runner = new AppRunner();
        // Signing in before startMain means the welcome screen finds a stored user to sign in
        // again.
        runner.signInBuyer();
        MainActivity main = startMain(runner);
        // With an empty cart the badge is hidden.
        assertFalse(main.findViewById(R.id.cart_num_tv).isShown());
        ((android.widget.GridView) main.findViewById(R.id.main_like_grid)).performItemClick(null, 0, 0);
        Activity goods = runner.followStarted();
        assertTrue(runner.waitFor(() -> goods.findViewById(R.id.tv_add_to_cart).isShown()));
        runner.advance(500);
        goods.findViewById(R.id.tv_add_to_cart).performClick();
        // Polled because the add-to-cart call completes asynchronously. The backend's cart table
        // records the quantity.
        assertTrue(runner.waitFor(() -> BackendServer.table("cart").contains("\"num\":1")));
        // The goods page's cart button opens the main window on the cart tab, with the count on its badge.
        goods.findViewById(R.id.rel_cart_shop).performClick();
        MainActivity cart = (MainActivity) runner.followStarted();
        assertEquals(R.id.rb_4, cart.radioGroup.getCheckedRadioButtonId());
        TextView badge = (TextView) cart.findViewById(R.id.cart_num_tv);
        // The badge is polled because it is filled only after the cart count loads.
        assertTrue(runner.waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString())));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void updateDialogShowsWhenTheBackendHasAnotherVersion() {
        AppRunner runner = new AppRunner();
        // On a first start with no newer release, the automatic check shows no up-to-date dialog.
        startMain(runner);
        assertNull(dialogWith("当前已是最新版本"));

        // Registers a newer version with its notes. Starting again makes the check on start see
        // it.
        BackendServer.release("2.0", "2.0版：修复已知问题");
        MainActivity main = startMain(runner);
        assertTrue(runner.waitFor(() -> dialogWith("2.0版：修复已知问题") != null));
        Dialog update = dialogWith("2.0版：修复已知问题");
        // The update dialog's layout hides its edit and scan views.
        assertFalse(update.findViewById(R.id.edit_tv).isShown() || update.findViewById(R.id.scan_tv).isShown());
        assertNotNull(find(update.getWindow().getDecorView(), "取消"));
        find(update.getWindow().getDecorView(), "确定").performClick();
        // getNextStartedActivity removes the intent from the queue. Confirming opens the release
        // link with ACTION_VIEW.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.mall.example/app/latest.apk", browser.getDataString());
        assertFalse(update.isShowing());
    }

    @Test
    public void gpsDialogAndBroadcasts() {
        AppRunner runner = new AppRunner();
        Context app = RuntimeEnvironment.getApplication();
        // Location is turned off on the shadow LocationManager before the start, so the prompt
        // appears on start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        runner.signInBuyer();
        MainActivity main = startMain(runner);
        // Location off: the dialog offers the system's location settings.
        android.app.AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位功能未打开，影响部分功能正常使用，是否去打开？", shadowOf(gps).getMessage().toString());
        gps.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs the posted work, so the settings intent started by the click is recorded.
        runner.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The app's broadcasts switch tabs.
        send(runner, "key", "shoppingcar");
        assertEquals(R.id.rb_4, main.radioGroup.getCheckedRadioButtonId());
        send(runner, "key", "logout");
        assertEquals(R.id.rb_1, main.radioGroup.getCheckedRadioButtonId());

        // With the main window in front (as the system reports it), a pushed new order shows its window,
        // whose button opens the store orders; and a sign-in elsewhere asks to sign in again.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        // The order bean is parsed from JSON holding only an address. The window shows it after a
        // label.
        Intent order = new Intent("com.yitaohui.yitaogou").putExtra("key", "neworder")
                .putExtra("order", new Gson().fromJson("{\"address\":\"郑州市花园路1号\"}", TuiSongOrderBean.class));
        app.sendBroadcast(order);
        runner.idle();
        View window = popup().getContentView();
        assertEquals("收货地址：郑州市花园路1号", ((TextView) window.findViewById(R.id.address_tv)).getText().toString());
        window.findViewById(R.id.look_btn).performClick();
        runner.idle();
        assertFalse(popup().isShowing());
        // The look button closes the popup and starts the store order screen.
        assertEquals(ShopOrderManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // This message uses the "receiverString" extra, not "key".
        send(runner, "receiverString", "accountChange");
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.accout_login_other), shadowOf(again).getMessage().toString());
        again.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        runner.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the latest popup window recorded by the application's shadow, so it reflects whichever
     * popup opened last.
     */
    public static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Sends one string extra on the app's action, then idles so the receiver has run before the
     * caller asserts.
     */
    public static void send(AppRunner runner, String name, String value) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.yitaohui.yitaogou").putExtra(name, value));
        runner.idle();
    }
}
