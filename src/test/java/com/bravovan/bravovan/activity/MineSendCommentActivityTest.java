/*
 * Comments on a completed order through the comment screen, with a rating, text and one photo
 * picked from the gallery. A test photo file is written into the pictures folder before the screen
 * opens, so the image picker has an entry to choose. The first test waits for the upload to finish
 * and checks the order, the comment row on the backend, and the goods page that shows the comment.
 * The second sends while the upload is still pending and checks that the stored comment carries no
 * image.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.list;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commenting a completed goods order with a rating, text and a photo; the goods then shows it. */
@RunWith(RobolectricTestRunner.class)
public class MineSendCommentActivityTest {
    final AppRunner runner = new AppRunner();

    /** Picks the newest picture in the image picker the screen opened, and hands its answer back. */
    static void pickPhoto(AppRunner runner, Activity screen) {
        Activity picker = runner.followStarted();
        GridView grid = (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(1)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        // The done button is found by its label among the touchable views.
        for (android.view.View v : picker.getWindow().getDecorView().getTouchables())
            if (v instanceof Button && ((Button) v).getText().toString().equals("完成")) v.performClick();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are fed to the screen by hand.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Writes a small file into the public pictures folder; mkdirs is needed because the folder may
     * not exist in the test file system.
     */
    static File photo(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return f;
    }

    /** Opens the comment screen from the first completed order of the mine tab, with a photo in the album. */
    private MineSendCommentActivity openComment() throws IOException {
        // The photo must exist before the picker opens, or the picker has nothing to list.
        photo("desk.jpg");
        Activity orders = fromMine(runner, R.id.mine_order_done_ly);
        row(list(runner, orders, 2), 0).findViewById(R.id.commBtn).performClick();
        return (MineSendCommentActivity) runner.followStarted();
    }

    @Test
    public void commentCompletedOrderWithPhoto() throws IOException {
        MineSendCommentActivity send = openComment();
        LinearLayout goods = (LinearLayout) send.findViewById(R.id.goodLay);
        // The order holds two goods, and each one gets a row in goodLay.
        assertEquals(2, goods.getChildCount());
        assertEquals("轻薄笔记本Pro", ((TextView) goods.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());

        ((RatingBar) send.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) send.findViewById(R.id.commEt)).setText("电脑很快，耳机音质好");
        send.findViewById(R.id.addPicTv).performClick();
        pickPhoto(runner, send);
        assertEquals(1, ((GridView) send.findViewById(R.id.picGv)).getAdapter().getCount());
        // The upload keeps loadingDialog showing until its reply is handled; sending before it
        // closes would store the comment without the image.
        assertTrue(await(runner, () -> !send.loadingDialog.isShowing()));
        send.findViewById(R.id.sendBtn).performClick();
        assertTrue(await(runner, send::isFinishing));

        // The backend rows are read directly: the order is flagged as evaluated, and the new
        // comment is row 3 of comments.
        JsonObject o = MineOrderActivityTest.row("orders", 6);
        assertEquals(1, o.get("evalState").getAsInt());
        JsonObject c = MineOrderActivityTest.row("comments", 3);
        assertEquals("电脑很快，耳机音质好", c.get("content").getAsString());
        assertEquals(4, c.get("scores").getAsInt());
        assertEquals("http://bucket.shop.example/comment/desk.jpg", c.get("images").getAsString());

        // The laptop's page now shows the comment.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassifyGoodsDetailActivity.class).putExtra("goodsId", 102);
        Activity detail = runner.launch(ClassifyGoodsDetailActivity.class, i);
        TextView content = (TextView) detail.findViewById(R.id.tv_comment_content);
        assertTrue(await(runner, () -> content.getText().toString().equals("电脑很快，耳机音质好")));
    }

    /** Sent while the photo is still uploading (the user backed out of the wait), the comment goes without it. */
    @Test
    public void commentSentBeforeThePhotoIsUploadedNamesNoPhoto() throws IOException {
        MineSendCommentActivity send = openComment();
        send.findViewById(R.id.addPicTv).performClick();
        pickPhoto(runner, send); // the upload's answer is not delivered yet
        // Cancelling the dialog stands for the user backing out while the upload is still pending.
        send.loadingDialog.cancel();
        send.findViewById(R.id.sendBtn).performClick();
        assertTrue(await(runner, send::isFinishing));
        // images is an empty string, not absent, when no upload finished before sending.
        assertEquals("", MineOrderActivityTest.row("comments", 3).get("images").getAsString());
    }
}
