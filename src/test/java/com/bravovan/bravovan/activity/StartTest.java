package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Context;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher chain on a fresh install: welcome, the first-run guide, then the main window. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsGuideThenMainOnce() {
        AppRunner runner = new AppRunner();
        runner.launch(WelcomActivity.class);
        runner.advance(2000);
        Activity guide = runner.followStarted();
        assertTrue(guide instanceof GuideActivity);

        assertTrue(guide.findViewById(R.id.guide_start_btn).performClick());
        runner.idle();
        assertTrue(runner.followStarted() instanceof MainActivity);
        assertFalse(RuntimeEnvironment.getApplication()
                .getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

        // The guide shows only once: the next start goes straight to the main window.
        runner.launch(WelcomActivity.class);
        runner.advance(2000);
        assertEquals(MainActivity.class, runner.followStarted().getClass());
    }
}
