package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The users I referred (a user who registers with my code joins the list), and the rule page. */
@RunWith(RobolectricTestRunner.class)
public class MineUsersActivityTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void listReferredUsers() {
        // A new user registers with the buyer's code; the buyer then sees them and the seller (seeded).
        runner.register("13900000012", "abc12345", "YQ100001");
        runner.pause();
        runner.signInBuyer();
        Activity a = runner.openMine(R.id.mine_users_tv);
        assertEquals(MineUsersActivity.class, a.getClass());
        assertTrue(runner.waitFor(() -> "2".equals(text(a, R.id.count_tv))));
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppRunner.visibleTexts(a).containsAll(Arrays.asList("139****0012", "138****0002")));

        a.findViewById(R.id.save).performClick();
        Activity rule = runner.followStarted();
        assertEquals("规则说明", text(rule, R.id.titleTv));
        assertEquals("http://www.mall.example/common/note/referrer.html", shadowOf((WebView) rule.findViewById(R.id.webWv)).getLastLoadedUrl());
    }
}
