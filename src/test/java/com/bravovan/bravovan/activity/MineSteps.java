package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's and the host's steps the mine-tab job tests share: tabs, pickers, camera, album, results. */
final class MineSteps {
    private MineSteps() {
    }

    /** Follows the screen `caller` started, lets `act` work it, and hands its result back to `caller`. */
    static Activity forResult(AppRunner runner, Activity caller, java.util.function.Consumer<Activity> act) {
        Activity started = runner.followStarted();
        assertNotNull("nothing started", started);
        act.accept(started);
        runner.deliver(caller, started);
        return started;
    }

    /** Taps list row `position` of the first AdapterView found in the activity. */
    static void tapRow(Activity a, int position) {
        AdapterView<?> list = find(a.getWindow().getDecorView(), AdapterView.class, null);
        assertTrue("no rows", list.getAdapter().getCount() > position);
        View row = list.getAdapter().getView(position, null, list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    /** Taps the item of the latest popup window with this id. */
    static void tapPopup(int id) {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick());
    }

    /** The phone has its storage mounted and the user allows the camera and storage. */
    static void grantMedia() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A photo the user keeps in the phone's Pictures folder. */
    static File galleryPhoto(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        png(f);
        return f;
    }

    static void png(File f) throws IOException {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user picks the first picture in the album stand-in the app opened and taps 完成. */
    static void pickFromAlbum(AppRunner runner, Activity caller) {
        forResult(runner, caller, picker -> {
            AdapterView<?> grid = find(picker.getWindow().getDecorView(), AdapterView.class, null);
            assertTrue("album is empty", grid.getAdapter().getCount() > 0);
            grid.performItemClick(null, 0, 0);
            find(picker.getWindow().getDecorView(), TextView.class, "完成").performClick();
        });
    }

    /** Plays the camera app: writes a picture to the file the app asked for and answers OK. */
    static void takePhoto(AppRunner runner, Activity caller) throws IOException {
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StringBuilder seen = new StringBuilder();
        while (capture != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(capture.getAction())) {
            seen.append(capture).append(java.util.Arrays.toString(capture.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(seen.toString(), capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(out.getPath()));
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, null);
        runner.idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls, String text) {
        if (cls.isInstance(v) && v.isShown() && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
