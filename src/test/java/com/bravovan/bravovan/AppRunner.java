package com.bravovan.bravovan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;

import org.robolectric.shadows.ShadowToast;
import org.xutils.ex.DbException;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start and the tests: starts the backend replacement, launches
 * activities as Android would, lets the main looper run the app's timers and the replies xutils
 * posts back, and follows the activities the app starts.
 */
public class AppRunner {
    /** Seeded users (stubs/server/seed.json); both use the login and pay password PASSWORD. */
    public static final String BUYER = "13800000001", SELLER = "13800000002", PASSWORD = "123456";
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;

    /** Starts the backend replacement with its seed state and an app with no stored user. */
    public AppRunner() {
        BackendServer.start();
        BackendServer.reset();
        try {
            SqlUtil.db.dropTable(UserBean.class);
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the app's own login screen, typing into its views; returns the stored user. */
    public UserBean signIn(String phone, String password) {
        Activity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_et_1)).setText(phone);
        ((EditText) login.findViewById(R.id.psw_et)).setText(password);
        sleep(350); // xutils drops an @Event click within 300 ms of the previous one
        login.findViewById(R.id.login_btn).performClick();
        if (!waitFor(() -> login.isFinishing())) {
            throw new IllegalStateException("login did not finish: " + ShadowToast.getTextOfLatestToast());
        }
        return SqlUtil.getUser();
    }

    public UserBean signInBuyer() {
        return signIn(BUYER, PASSWORD);
    }

    public UserBean signInSeller() {
        return signIn(SELLER, PASSWORD);
    }

    public Activity current() {
        return current;
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        current = controller.get();
        idle();
        return controller.get();
    }

    /** Runs what is due on the main looper, then gives background requests time to answer. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own timers run for this long (the clock is the looper's). */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Waits about 30 s of real time for a condition, running the main looper meanwhile. It counts
     * sleeps rather than reading the clock, which Robolectric may move for the app.
     */
    public boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** Starts the activity the app asked for last, if any, and makes it the current one. */
    public Activity followStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits out xutils' guard, which drops an @Event click within 300 ms (real time) of the last one. */
    public static void pause() {
        sleep(350);
        idle();
    }

    /** A user's tap on a view the app may bind with xutils @Event. */
    public void tap(Activity a, int id) {
        pause();
        a.findViewById(id).performClick();
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A user's tap on a view found otherwise (a row, a popup item, a tab). */
    public static void tap(View v) {
        pause();
        v.performClick();
    }

    /** Opens the main window's 我的 tab and taps one of its entries; returns the screen it starts. */
    public Activity openMine(int entryId) {
        Activity main = launch(MainActivity.class);
        main.findViewById(R.id.rb_6).performClick();
        idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what the main window started on its own
        }
        main.findViewById(entryId).performClick();
        idle();
        return followStarted();
    }

    /** Registers a new user through the login screen's register form (inviter code may be empty); returns the stored user. */
    public UserBean register(String phone, String password, String inviter) {
        Activity login = launch(LoginActivity.class);
        login.findViewById(R.id.register_tv).performClick();
        type(login, R.id.register_phone_et, phone);
        tap(login, R.id.send_code_btn);
        if (!waitFor(() -> BackendServer.smsCode(phone) != null)) {
            throw new AssertionError("no SMS code for " + phone);
        }
        type(login, R.id.register_code_et, BackendServer.smsCode(phone));
        type(login, R.id.register_psw_et, password);
        type(login, R.id.tuijian_code_et, inviter);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        tap(login, R.id.register_btn);
        if (!waitFor(login::isFinishing)) {
            throw new AssertionError("register: " + ShadowToast.getTextOfLatestToast());
        }
        return SqlUtil.getUser();
    }

    /** Hands the result the finished screen `started` set back to `caller`, as Android does. */
    public void deliver(Activity caller, Activity started) {
        idle();
        if (!started.isFinishing()) {
            throw new AssertionError(started + " is still open");
        }
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** Taps and returns the toast the app answers with (or the last one, if the screen closes). */
    public String click(Activity a, int id) {
        pause();
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown || a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                texts.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
