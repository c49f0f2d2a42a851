/*
 * Walks from the home screen's life services to a service store's reviews and then to one of its
 * goods' reviews. Each review list is expected to hold the single seeded review, and its second
 * photo opens full size.
 */
package com.bravovan.bravovan.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.bravovan.bravovan.activity.O2OShopListActivityTest.lifeServicesFromHome;
import static com.bravovan.bravovan.activity.O2OShopListActivityTest.openShopList;
import static com.bravovan.bravovan.activity.O2OShopListActivityTest.rowOf;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.clickRow;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** All reviews of a service store and of its goods, photos opened large. */
@RunWith(RobolectricTestRunner.class)
public class AllEvaluateActivityTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly seeded backend.
     */
    private final AppRunner runner = new AppRunner();

    /**
     * Waits until the reply has filled exactly one non-null review, then checks its text and
     * returns the built row for its photo grid.
     */
    private View firstReview(AllEvaluateActivity reviews) {
        ListView list = (ListView) reviews.findViewById(R.id.evs_list);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) != null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("味道不错，环境干净。", ((TextView) row.findViewById(R.id.content)).getText().toString());
        return row;
    }

    @Test
    public void storeAndGoodsReviewsWithPhotos() {
        O2OShopListActivity shops = openShopList(runner, lifeServicesFromHome(runner));
        clickRow(runner, (ListView) shops.findViewById(R.id.listview), rowOf(shops, "老街火锅"));
        CateringShopInfoActivity store = next(runner, CateringShopInfoActivity.class);
        ListView groupBuys = (ListView) store.findViewById(R.id.group_purchase_listview);
        // The group-buy list must be loaded before leaving the store, because the test returns to
        // it later.
        assertTrue(runner.waitFor(() -> groupBuys.getAdapter() != null));
        store.findViewById(R.id.all_evaluate).performClick();

        GridView photos = (GridView) firstReview(next(runner, AllEvaluateActivity.class)).findViewById(R.id.pic_gridview);
        assertEquals(2, photos.getAdapter().getCount());
        // Clicks the second photo (position 1), which must open that photo's URL.
        photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
        ImageDetailActivity large = next(runner, ImageDetailActivity.class);
        assertEquals("http://www.mall.example/img/banner_life.png", large.getIntent().getStringExtra("imgUrl"));
        // A tap on the large image closes its screen.
        large.findViewById(R.id.image_detail_iv).performClick();
        assertTrue(large.isFinishing());

        clickRow(runner, groupBuys, 0);
        CateringGoodsInfoActivity goods = next(runner, CateringGoodsInfoActivity.class);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(goods).contains("双人火锅套餐")));
        goods.findViewById(R.id.all_evaluate).performClick();
        firstReview(next(runner, AllEvaluateActivity.class));
    }
}
