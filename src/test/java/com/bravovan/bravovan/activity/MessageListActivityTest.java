/*
 * Checks that a message opened from the mine tab is marked read on the backend and loses its
 * unread badge. The test launches MainActivity directly, opens the message list and waits for its
 * single row. It opens that row, waits for the detail screen to set result code 101, and hands
 * that result back to the list so it reloads. row() inflates the first row from the adapter on
 * each call, so every read reflects the adapter's current data.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the mine tab; opening one marks it read and the list reloads without its badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
    @Test
    public void readingAMessageMarksItRead() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        main.findViewById(R.id.mine_msg_tv).performClick();
        Activity messages = runner.followStarted();
        ListView list = (ListView) messages.findViewById(R.id.listview);
        // The condition needs exactly one row with a non-empty name, which shows the list's load
        // has finished.
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 1 && row(list).findViewById(R.id.name) != null
                && ((TextView) row(list).findViewById(R.id.name)).getText().length() > 0));
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.new_msg_1).getVisibility());

        row(list).performClick();
        Activity detail = runner.followStarted();
        assertTrue(runner.waitFor(() -> shadowOf(detail).getResultCode() == 101));
        assertTrue(BackendServer.table("messages").contains("\"isRead\":1"));
        detail.finish();
        // The detail's result is handed back by hand through receiveResult, which reaches the
        // list's result handling and makes it reload.
        shadowOf(messages).receiveResult(new Intent(messages, MessageDetailActivity.class), 101, null);
        assertTrue(runner.waitFor(() -> row(list).findViewById(R.id.new_msg_1).getVisibility() == View.GONE));
    }

    private static View row(ListView list) {
        // A null convertView makes the adapter build a fresh row rather than return the one on
        // screen.
        return list.getAdapter().getView(0, null, list);
    }
}
