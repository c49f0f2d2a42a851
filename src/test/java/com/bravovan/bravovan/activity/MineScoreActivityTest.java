/*
 * Signs the buyer in, opens the points screen from the mine tab, waits for the loaded entries,
 * then checks the total, a month group with its entry, and the extra passed to the rule page.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My points from the mine tab, month groups with their entries, and the rule page. */
@RunWith(RobolectricTestRunner.class)
public class MineScoreActivityTest {
    @Test
    public void pointsByMonthAndRules() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity score = runner.openMine(R.id.mine_score_tv);
        assertTrue(score instanceof MineScoreActivity);
        // Entries arrive asynchronously, so the test polls until the registration entry is shown
        // before it reads any other text.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(score).contains("注册赠送")));
        List<String> texts = AppRunner.visibleTexts(score);
        assertEquals("100", ((TextView) score.findViewById(R.id.totalTv)).getText().toString());
        assertTrue(texts.toString(), texts.contains("2026-11") && texts.contains("+100"));

        score.findViewById(R.id.rightLay).performClick();
        // getNextStartedActivity returns the intent without running the rule screen, so only its
        // "type" extra is checked.
        assertEquals("score", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("type"));
    }
}
