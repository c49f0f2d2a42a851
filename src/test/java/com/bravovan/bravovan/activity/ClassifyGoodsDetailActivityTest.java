/*
 * Robolectric tests that open the goods detail screen from the home page's 猜你喜欢 grid and check it
 * against the backend's seeded data. They cover the rendered fields, toggling a favourite, the
 * share popup, adding to the cart, and the all-comments screen with its photo zoom. Two static
 * helpers are shared by other tests: rows counts a backend table, and openPhoneFromHome returns a
 * detail screen that has finished loading. The signed-in test changes the favourites and cart
 * tables. The signed-out test checks that no cart row is written.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.dialog.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static com.bravovan.bravovan.activity.ClassifyActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail from the home page: banner, price, freight, comments, description, favourite, share, cart. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyGoodsDetailActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /** Rows of a backend table. */
    static int rows(String table) {
        // Parses the table's JSON text as an array and returns its element count, so a table of
        // three objects gives 3.
        return new com.google.gson.JsonParser().parse(BackendServer.table(table)).getAsJsonArray().size();
    }

    /** Opens 智能手机X1 from the home page's 猜你喜欢 grid. */
    static Activity openPhoneFromHome(AppRunner runner) {
        Activity main = runner.launch(MainActivity.class);
        GridView like = (GridView) main.findViewById(R.id.main_like_grid);
        // The grid fills asynchronously, so it is scanned only after its adapter exists and has at
        // least one item.
        assertTrue(runner.waitFor(() -> like.getAdapter() != null && like.getAdapter().getCount() > 0));
        int pos = -1;
        for (int i = 0; i < like.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a new row, used only to read its
            // name; it is not attached to the grid.
            View v = like.getAdapter().getView(i, null, like);
            if (((TextView) v.findViewById(R.id.good_name_tv)).getText().toString().equals("智能手机X1")) {
                // No break, so if the name appears more than once, the last matching position is
                // clicked.
                pos = i;
            }
        }
        // The index is passed as both the position and the id of the clicked item.
        like.performItemClick(like.getAdapter().getView(pos, null, like), pos, pos);
        Activity detail = runner.followStarted();
        assertTrue(detail instanceof ClassifyGoodsDetailActivity);
        // The detail loads its data after launch; waiting on the name keeps the callers'
        // assertions from racing that load.
        assertTrue(runner.waitFor(() -> text(detail, R.id.tv_detail_name).equals("智能手机X1")));
        return detail;
    }

    @Test
    public void detailShowsGoodsAndFavouritesSharesAndAddsToCart() {
        // Signing in first makes the favourite and cart clicks reach the backend, not the login
        // redirect checked in the other test.
        runner.signInBuyer();
        Activity d = openPhoneFromHome(runner);
        // The indicator reads first image of two.
        assertEquals("1/2", text(d, R.id.tv_indicator_num));
        assertEquals("￥1899.00", text(d, R.id.tv_goods_price));
        assertEquals("￥1999.00", text(d, R.id.tv_goods_price_2));
        // The bit test is nonzero only when the original price is drawn struck through.
        assertTrue((((TextView) d.findViewById(R.id.tv_goods_price_2)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("广东深圳", text(d, R.id.tv_product_place));
        assertEquals("星辰", text(d, R.id.tv_detail_brand));
        assertEquals("已成交120件", text(d, R.id.tv_deal_num));
        assertEquals("运  费：￥10.00", text(d, R.id.tv_freight));
        assertEquals("评价 (1)", text(d, R.id.tv_comment_num));
        assertEquals("手机很好用，物流很快。", text(d, R.id.tv_comment_content));
        assertEquals("颜色:黑色,", text(d, R.id.tv_goods_net_num)); // the comment names two specs and one value
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.rv_comment_photos)).getAdapter().getItemCount());
        // The description reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // loaded data is searched for a phrase from it.
        assertTrue(shadowOf((WebView) d.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data.contains("6.5英寸大屏"));

        // Favourite, then un-favourite.
        int toasts = ShadowToast.shownToastCount();
        d.findViewById(R.id.iv_goods_sc).performClick();
        // The baseline is read before the click, so a count above it means the favourite request
        // has answered; only then is the table counted.
        assertTrue(runner.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals(4, rows("favorites")); // the buyer has 3 seeded favourites
        d.findViewById(R.id.iv_goods_sc).performClick();
        // A second toast beyond the baseline marks the un-favourite answer, taking the table from
        // 4 back to 3 rows.
        assertTrue(runner.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1));
        assertEquals(3, rows("favorites"));

        // Share: the link comes from crypt.php, the chooser opens; WeChat is not installed here.
        d.findViewById(R.id.iv_share_detail).performClick();
        // Both conditions are needed: an earlier popup could still be the latest, or the share
        // popup may exist but not yet be showing.
        assertTrue(runner.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow
                && shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.share_wx_btn).performClick();
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Add to cart: toast and the badge.
        d.findViewById(R.id.tv_add_to_cart).performClick();
        // The badge changes only after the add-to-cart answer, so the cart table is counted after
        // it.
        assertTrue(runner.waitFor(() -> text(d, R.id.cart_num_tv).equals("1")));
        assertEquals(1, rows("cart"));

        // All comments, and a comment photo zoomed.
        d.findViewById(R.id.tv_all_comments).performClick();
        Activity comments = runner.followStarted();
        assertTrue(comments instanceof ClassifyGoodsCommentActivity);
        RecyclerView rv = (RecyclerView) comments.findViewById(R.id.rv_show_all_comments);
        // One comment is expected, matching 评价 (1) on the detail.
        assertTrue(runner.waitFor(() -> rv.getAdapter().getItemCount() == 1));
        RecyclerView photos = (RecyclerView) row(rv, 0).findViewById(R.id.rv_comment_photos);
        // Index 1 is the second of the first comment's two photos.
        row(photos, 1).findViewById(R.id.goods_comment_photo).performClick();
        // Lets the dialog fragment commit before it is looked up by its tag.
        runner.idle();
        DialogFragment zoom = (DialogFragment) ((FragmentActivity) comments).getSupportFragmentManager().findFragmentByTag("ClassifyGoodsCommentActivity");
        // 2/2 shows the zoom opened at the clicked photo, not the first one.
        assertEquals("2/2", ((TextView) zoom.getDialog().findViewById(R.id.zoom_count_tv)).getText().toString());
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // Without signInBuyer the runner starts with no user.
        Activity d = openPhoneFromHome(runner);
        d.findViewById(R.id.tv_add_to_cart).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent started by the favourite click.
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.iv_goods_sc).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // The redirect happens before any cart request, so the table stays empty.
        assertEquals(0, rows("cart"));
    }
}
