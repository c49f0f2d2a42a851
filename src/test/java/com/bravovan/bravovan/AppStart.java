package com.bravovan.bravovan;

import android.app.Activity;

import com.bravovan.bravovan.activity.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: boots the app as Android would (the manifest's Application, then the
 * launcher), with the backend replacement up, follows the activities the app starts, and prints
 * each screen it reaches (activity and visible texts) with a screenshot in target/start/.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        Activity screen = runner.launch(WelcomActivity.class);
        int n = 1;
        show(screen, n);
        for (int i = 0; i < 10; i++) {
            runner.advance(2500);
            Activity next = runner.followStarted();
            if (next == null) {
                break;
            }
            show(next, ++n);
        }
    }

    private static void show(Activity a, int n) throws Exception {
        File png = new File("target/start/" + n + "-" + a.getClass().getSimpleName() + ".png");
        AppRunner.screenshot(a, png);
        System.out.println("SCREEN " + n + ": " + a.getClass().getName());
        System.out.println("  texts: " + AppRunner.visibleTexts(a));
        System.out.println("  screenshot: " + png.getPath());
    }
}
