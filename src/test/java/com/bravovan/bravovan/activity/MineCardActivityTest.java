/*
 * Tests the voucher and cool-car order lists reached from the mine tab: row states, the detail
 * screens, writing a review and deleting it. row() waits until recordLv's adapter holds exactly
 * the expected count, then builds the row at the given position. The voucher test grants media
 * access and places a gallery image first, so the review can attach an album photo. It then checks
 * that the stored comment carries the text, the uploaded image path, the voucher id and the score.
 * The cool-car test reviews with text only, reloads the list to see the comment, deletes it, and
 * reloads again to see the deleted state.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Vouchers and cool-car orders from the mine tab: list, detail, a review of the service, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MineCardActivityTest {
    /**
     * Reads a TextView below any view. It serves both adapter rows and detail decor views.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(AppRunner runner, Activity list, int count, int position) {
        ListView lv = (ListView) list.findViewById(R.id.recordLv);
        // Waiting for the exact count means the load has finished. Any other count times out.
        assertTrue(runner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void voucherDetailThenReviewWithAlbumPhoto() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        // Permission and the gallery image are set up before the list opens, so the album pick
        // later has a photo to return.
        MineSteps.grantMedia();
        MineSteps.galleryPhoto("dish.png");
        Activity list = runner.openMine(R.id.mine_card_tv);
        assertTrue(list instanceof MineCardActivity);
        assertEquals("待使用", text(row(runner, list, 2, 0), R.id.stateTv));
        View used = row(runner, list, 2, 1);
        assertEquals("已使用", text(used, R.id.stateTv));
        assertEquals("长期有效", text(used, R.id.useTimeTv));

        ListView lv = (ListView) list.findViewById(R.id.recordLv);
        // Clicks position 1 with the built row, which opens the used voucher's detail.
        lv.performItemClick(used, 1, 0);
        Activity detail = runner.followStarted();
        // Polled because the detail fills in after its data loads.
        assertTrue(runner.waitFor(() -> "88005678".equals(text(detail.getWindow().getDecorView(), R.id.codeTv))));
        assertEquals("20261115100000102", text(detail.getWindow().getDecorView(), R.id.noTv));
        assertEquals("双人火锅套餐", text(detail.getWindow().getDecorView(), R.id.nameTv));

        used.findViewById(R.id.goCommBtn).performClick();
        Activity comm = runner.followStarted();
        assertTrue(comm instanceof MineServieCommentActivity);
        ((RatingBar) comm.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comm.findViewById(R.id.dynTxtEt)).setText("锅底很香，服务周到");
        RecyclerView photos = (RecyclerView) comm.findViewById(R.id.imageRecycler);
        // Clicking the first photo cell opens the popup whose album entry starts the pick.
        photos.getChildAt(0).findViewById(R.id.image).performClick();
        MineSteps.tapPopup(R.id.albumTv);
        MineSteps.pickFromAlbum(runner, comm);
        // getSign, then the COS upload on a worker thread; the wait dialog closes when it is stored
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        comm.findViewById(R.id.conBtn).performClick();
        assertTrue(runner.waitFor(comm::isFinishing));
        String comments = BackendServer.table("comments");
        // The assertion message is the whole table, so a failure shows what was stored. The score
        // 4 comes from the rating set above.
        assertTrue(comments, comments.contains("锅底很香，服务周到") && comments.contains("bucket.shop.example/headImg/dish.png")
                && comments.contains("\"voucherId\":2") && comments.contains("\"scores\":4"));
    }

    @Test
    public void coolCarOrderDetailThenReview() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity list = runner.openMine(R.id.mine_cool_car_tv);
        assertTrue(list instanceof MineCoolCarActivity);
        View order = row(runner, list, 1, 0);
        assertEquals("已完成", text(order, R.id.stateTv));
        assertEquals("途观L 2026款", text(order, R.id.carTv));

        ListView lv = (ListView) list.findViewById(R.id.recordLv);
        lv.performItemClick(order, 0, 0);
        Activity detail = runner.followStarted();
        assertEquals("66001234", text(detail.getWindow().getDecorView(), R.id.codeTv));
        assertEquals("白色", text(detail.getWindow().getDecorView(), R.id.colorTv));

        order.findViewById(R.id.goCommBtn).performClick();
        Activity comm = runner.followStarted();
        ((EditText) comm.findViewById(R.id.dynTxtEt)).setText("提车顺利，销售很专业");
        comm.findViewById(R.id.conBtn).performClick();
        assertTrue(runner.waitFor(comm::isFinishing));

        // Back on the list, the order shows my comment.
        Activity again = runner.launch(MineCoolCarActivity.class);
        View reviewed = row(runner, again, 1, 0);
        assertEquals("提车顺利，销售很专业", text(reviewed, R.id.commConTv));

        // deleting my comment removes it on the backend
        reviewed.findViewById(R.id.delBtn).performClick();
        assertTrue(runner.waitFor(() -> !BackendServer.table("comments").contains("提车顺利")));
        // opened again, the order shows the deleted review, not 去评价
        View deleted = row(runner, runner.launch(MineCoolCarActivity.class), 1, 0);
        // The deleted-review layout shows, and the review button stays hidden.
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.deledLay).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.goCommBtn).getVisibility());
    }
}
