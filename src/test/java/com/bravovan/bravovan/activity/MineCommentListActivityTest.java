/*
 * Exercises the comments screen from the mine tab as the seeded buyer. One goods is commented from
 * the to-write list, and the screen is reopened to see it move to the written list. A written
 * comment is then deleted through a confirmation dialog. Each step is checked against the stub
 * backend's comments and orders tables.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.list;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.row;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.tab;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My comments from the mine tab: to write (one goods commented from here) and written (one deleted). */
@RunWith(RobolectricTestRunner.class)
public class MineCommentListActivityTest {
    /**
     * A fresh runner per test instance.
     */
    final AppRunner runner = new AppRunner();

    @Test
    public void commentOneGoodsThenDeleteAWrittenComment() {
        Activity comments = fromMine(runner, R.id.mine_comment_tv);
        assertTrue(comments instanceof MineCommentListActivity);
        // The first page, to write, must load two goods rows; the earphone is the second.
        ListView toWrite = list(runner, comments, 2);
        String earphone = texts(row(toWrite, 1));
        assertTrue(earphone, earphone.contains("蓝牙耳机(限时抢购)") && earphone.contains("￥ 99.00") && earphone.contains("x1") && earphone.contains("去评价"));

        // 去评价 comments only this goods of the order.
        row(toWrite, 1).findViewById(R.id.goCommBtn).performClick();
        // The send screen started by 去评价 shows exactly one goods block, only the tapped goods
        // rather than the whole order.
        MineSendCommentActivity send = (MineSendCommentActivity) runner.followStarted();
        assertEquals(1, ((LinearLayout) send.findViewById(R.id.goodLay)).getChildCount());
        send.findViewById(R.id.sendBtn).performClick(); // with no text: stored as sent
        // The send screen finishes only after the backend stores the comment, so its finishing
        // flag is polled.
        assertTrue(await(runner, send::isFinishing));
        // The new comment is row 3 of the comments table, for goods 103 with empty content, while
        // order 6 still has evalState 0.
        assertEquals(103, MineOrderActivityTest.row("comments", 3).get("goodsId").getAsInt());
        assertEquals("", MineOrderActivityTest.row("comments", 3).get("content").getAsString());
        assertEquals(0, MineOrderActivityTest.row("orders", 6).get("evalState").getAsInt());

        // Opened again, the list shows the earphone under 已评价.
        Activity again = fromMine(runner, R.id.mine_comment_tv);
        // The to-write page now has one row left.
        assertEquals(1, list(runner, again, 1).getAdapter().getCount());
        tab(runner, again, 1);
        ListView written = list(runner, again, 2);
        assertTrue(texts(row(written, 0)).contains("蓝牙耳机(限时抢购)"));
        View phone = row(written, 1);
        assertTrue(texts(phone), texts(phone).contains("手机很好用，物流很快。") && texts(phone).contains("删除评价"));

        phone.findViewById(R.id.delBtn).performClick();
        // Confirms the delete through the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Once deleted, the phone goods in the written list's second row shows 去评价 again.
        assertTrue(await(runner, () -> texts(row(written, 1)).contains("去评价")));
        // The comment with id 1 is removed from the backend.
        assertNull(MineOrderActivityTest.row("comments", 1));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
