/*
 * Drives the favourites screen end to end in Robolectric as the seeded buyer. It first checks and
 * uses the goods page: open, unfavourite and share. It then switches to the shop page. Helpers
 * from MineOrderActivityTest wait for the pager's list to load, render rows through the adapter
 * and read the stub backend's tables. Order matters: the unfavourite step expects two goods rows
 * and leaves one, and the shop list is read only after its tab is selected.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.dialog.SharePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.MineOrderActivityTest.await;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.fromMine;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.list;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.popup;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.row;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.tab;
import static com.bravovan.bravovan.activity.MineOrderActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites from the mine tab: goods (open, unfavourite, share) and shops. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectListActivityTest {
    /**
     * One runner per test; JUnit makes a new instance for each test method, so state is not shared
     * between tests.
     */
    final AppRunner runner = new AppRunner();

    /**
     * Pops the next activity start that Robolectric recorded for the application, so each call
     * consumes one entry and returns null when none is left.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void goodsAndShopFavourites() {
        Activity favs = fromMine(runner, R.id.mine_collect_tv);
        assertTrue(favs instanceof MineCollectListActivity);
        // Waits until the goods page holds exactly two favourites; list() fails the test if the
        // count never matches.
        ListView goods = list(runner, favs, 2);
        String nuts = texts(row(goods, 0));
        assertTrue(nuts, nuts.contains("每日坚果礼盒") && nuts.contains("88.00"));
        // A tap on the first row (the nuts box) must start the goods detail, carrying that goods'
        // id 106 in the "goodsId" extra.
        goods.performItemClick(row(goods, 0), 0, 0);
        Intent open = started();
        assertEquals(ClassifyGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(106, open.getIntExtra("goodsId", 0));

        // 更多 → 分享: a share link from crypt.php, then the share panel (no share client here).
        row(goods, 0).findViewById(R.id.moreLay).performClick();
        popup().findViewById(R.id.shareBtn).performClick();
        // The share panel only opens after the share-link request answers, so the latest popup is
        // polled until it is a SharePopupWindow that is showing.
        assertTrue(await(runner, () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p instanceof SharePopupWindow && p.isShowing();
        }));
        popup().findViewById(R.id.share_qq_btn).performClick();
        // Runs the main looper so the failure toast posted by the QQ button is shown before it is
        // read.
        runner.idle();
        assertEquals("分享失败,请重新分享", ShadowToast.getTextOfLatestToast());

        // 更多 → 取消收藏 on the shirt.
        row(goods, 1).findViewById(R.id.moreLay).performClick();
        popup().findViewById(R.id.celBtn).performClick();
        // Removing the shirt goes through the backend, and the adapter drops from two rows to one
        // only when the reply arrives.
        assertTrue(await(runner, () -> goods.getAdapter().getCount() == 1));
        // The favourite with id 1 must also be gone from the backend's favorites table.
        assertNull(MineOrderActivityTest.row("favorites", 1));

        // Shops: name and deposit icon; a tap opens the store.
        tab(runner, favs, 1);
        ListView shops = list(runner, favs, 1);
        View shop = row(shops, 0);
        assertTrue(texts(shop).contains("时尚服饰店"));
        // Shop rows reuse the goods row layout: the deposit icon is visible and the price text is
        // hidden.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.is_pay_bound).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.priceTv).getVisibility());
        shops.performItemClick(shop, 0, 0);
        Intent store = started();
        assertEquals(ShopInfoActivity.class.getName(), store.getComponent().getClassName());
        // The store screen receives the shop's id, 2 for this seeded shop, in the "id" extra.
        assertEquals(2, store.getIntExtra("id", 0));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
