/*
 * Walks the procurement home as a signed-in buyer. It checks the hot goods grid and the visible
 * texts, follows and then un-follows the first hot store while counting rows in the backend
 * favorites table, and opens a type's goods both from a type tag and from the all-types popup.
 * Grid names are compared as one joined string, so both the content and the order must match.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.bravovan.bravovan.activity.ClassifyGoodsDetailActivityTest.rows;
import static com.bravovan.bravovan.activity.YiTaoMallActivityTest.gridNames;
import static com.bravovan.bravovan.activity.YiTaoMallActivityTest.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Procurement home: type tags, hot stores with follow, hot goods; a type opens its goods. */
@RunWith(RobolectricTestRunner.class)
public class ProcurementActivityTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void procurementHomeFollowsStoreAndOpensTypeGoods() {
        runner.signInBuyer();
        Activity home = openFromHome(runner, R.id.main_procurement_tv);
        assertTrue(home instanceof ProcurementActivity);
        GridView hot = (GridView) home.findViewById(R.id.hot_goods_gridview);
        // The hot goods arrive after the screen opens, so the count is awaited before any names
        // are read.
        assertTrue(runner.waitFor(() -> hot.getAdapter().getCount() == 2));
        assertEquals("A4打印纸(5包);有机复合肥50kg;", gridNames(hot, R.id.good_name_tv));
        List<String> texts = AppRunner.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("农资", "办公", "农资采购中心", "2个商品", "收藏")));

        // Follow the hot store, then un-follow.
        Button follow = (Button) ((ViewGroup) home.findViewById(R.id.hot_shops_layout)).getChildAt(0).findViewById(R.id.enter_store);
        // The button comes from the first child of hot_shops_layout, and the same reference is
        // reused for both clicks, so the waits rely on that one button changing its text on each
        // toggle.
        follow.performClick();
        assertTrue(runner.waitFor(() -> follow.getText().toString().equals("取消收藏")));
        assertEquals(4, rows("favorites")); // the buyer has 3 seeded favourites
        follow.performClick();
        assertTrue(runner.waitFor(() -> follow.getText().toString().equals("收藏")));
        // Un-following must bring the table back to the seeded 3 rows.
        assertEquals(3, rows("favorites"));

        // A type tag opens its goods.
        ((ViewGroup) home.findViewById(R.id.type_layout)).getChildAt(1).performClick();
        // The screen started by clicking child 1 of type_layout must list only the office paper
        // item.
        Activity type = runner.followStarted();
        assertTrue(type instanceof MallTypeDetailActivity);
        GridView grid = (GridView) type.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(grid, R.id.good_name_tv).equals("A4打印纸(5包);")));

        // The all-types popup opens the picked type's goods too.
        home.findViewById(R.id.all_type_iv).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView types = (GridView) pop.getContentView().findViewById(R.id.type_gv);
        // Item 0 of the popup's type grid is built through its adapter and clicked directly; it
        // must open the other type's goods, the fertiliser.
        types.getAdapter().getView(0, null, types).performClick();
        runner.idle();
        Activity farm = runner.followStarted();
        GridView fg = (GridView) farm.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(fg, R.id.good_name_tv).equals("有机复合肥50kg;")));
    }
}
