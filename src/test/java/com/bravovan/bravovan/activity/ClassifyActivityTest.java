/*
 * Covers the class tab's path to a shop list and the keyword search with its history. RecyclerView
 * rows are built by forcing a measure and layout at a fixed size, and goods prices are then read
 * from each shop's nested goods list. Sort orders are checked by comparing that price string after
 * each sort tab tap.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Classes → shops with goods (sort, paging), keyword search with its history. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyActivityTest {
    private final AppRunner runner = new AppRunner();

    /** Lays out a RecyclerView and returns its row at the given position. */
    static View row(RecyclerView rv, int position) {
        // Does at most two passes: lay out, and if the row is missing, scroll to it and lay out
        // once more. Returns null if it is still not built.
        for (int i = 0; i < 2; i++) {
            // A fixed 1080 by 4000 px exact frame lets the layout manager create rows without a
            // real window.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            View v = rv.getLayoutManager().findViewByPosition(position);
            if (v != null) {
                return v;
            }
            rv.scrollToPosition(position);
        }
        return null;
    }

    /** A finger drag on a view from y0 to y1 (pull down / pull up). */
    static void drag(View v, float y0, float y1) {
        // All three events share one down time; a y0 larger than y1 is a pull-up.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    static void enter(View v) {
        // Sends only the key-down event of Enter.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Prices of the goods thumbnails, shop rows joined by " | ". */
    static String prices(RecyclerView shops) {
        // Builds, for example, "￥99.00 ￥1899.00 | " for one shop with two goods.
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < shops.getAdapter().getItemCount(); r++) {
            RecyclerView goods = (RecyclerView) row(shops, r).findViewById(R.id.tv_shop_goods);
            // Each shop row holds its own goods list, which is laid out row by row in the same
            // way.
            for (int i = 0; i < goods.getAdapter().getItemCount(); i++) {
                sb.append(((TextView) row(goods, i).findViewById(R.id.tv_classify_text)).getText()).append(' ');
            }
            sb.append("| ");
        }
        return sb.toString();
    }

    private void expectPrices(RecyclerView shops, String expected) {
        // The waitFor result is ignored on purpose so that the following assertEquals shows both
        // strings when they differ.
        runner.waitFor(() -> prices(shops).equals(expected));
        assertEquals(expected, prices(shops));
    }

    @Test
    public void classTabOpensShopsWithGoodsSortedAndPaged() {
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_2).performClick();
        runner.idle();
        RecyclerView names = (RecyclerView) main.findViewById(R.id.rv_classify_name);
        RecyclerView subs = (RecyclerView) main.findViewById(R.id.rv_classify_intro);
        // The class list holds three top-level classes.
        assertTrue(runner.waitFor(() -> names.getAdapter().getItemCount() == 3));
        // Lays out both lists so that their texts count as visible.
        row(names, 0);
        row(subs, 0);
        assertTrue(AppRunner.visibleTexts(main).containsAll(List.of("数码", "服饰", "食品", "手机", "电脑")));
        // Selecting the first class fills the sub-class grid before its first entry is tapped.
        row(names, 0).findViewById(R.id.rel_item_classify).performClick();
        row(subs, 0).findViewById(R.id.grid_classify_intro).performClick();   // 数码 / 手机
        Activity list = runner.followStarted();
        assertTrue(list instanceof ClassifyActivity);
        RecyclerView shops = (RecyclerView) list.findViewById(R.id.rv_classify_goods_list);
        // The 手机 sub-class matches only one shop.
        assertTrue(runner.waitFor(() -> shops.getAdapter().getItemCount() == 1));
        assertEquals("数码旗舰店", ((TextView) row(shops, 0).findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("3个商品", ((TextView) row(shops, 0).findViewById(R.id.tv_shop_num)).getText().toString());
        assertEquals("￥99.00 ￥1899.00 | ", prices(shops));

        // All goods (the box cleared, Enter), then the sort tabs: 新品, 价格 low-high / high-low, 销量.
        list.findViewById(R.id.rel_delete_keywords).performClick();
        // Enter with an empty box lists all goods.
        enter(list.findViewById(R.id.et_class_keyword0));
        expectPrices(shops, "￥88.00 ￥159.00 ￥199.00 | ￥99.00 ￥3999.00 ￥1899.00 | ");
        // The first tap sorts prices from low to high, and a second tap reverses them.
        list.findViewById(R.id.rel_price_order).performClick();
        expectPrices(shops, "￥88.00 ￥159.00 ￥199.00 | ￥99.00 ￥1899.00 ￥3999.00 | ");
        list.findViewById(R.id.rel_price_order).performClick();
        expectPrices(shops, "￥3999.00 ￥1899.00 ￥99.00 | ￥199.00 ￥159.00 ￥88.00 | ");
        list.findViewById(R.id.rel_sale_num).performClick();
        // For 销量, only the goods order inside each shop is checked, so the order of the shops does
        // not matter.
        assertTrue(runner.waitFor(() -> prices(shops).contains("￥1899.00 ￥99.00 ￥3999.00 | ")
                && prices(shops).contains("￥88.00 ￥199.00 ￥159.00 | ")));

        // Pulling up asks for the next page; past the last one the rows stay.
        drag(list.findViewById(R.id.trl_refresh_load), 1500, 200);
        // Lets the app's refresh timers run on the looper clock.
        runner.advance(500);
        // No further page exists, so the two shops stay.
        assertEquals(2, shops.getAdapter().getItemCount());
        // A goods thumbnail opens its detail screen.
        RecyclerView goods = (RecyclerView) row(shops, 0).findViewById(R.id.tv_shop_goods);
        row(goods, 0).findViewById(R.id.iv_classify_intro).performClick();
        // Checks only the started intent's target; the detail screen is never launched.
        assertEquals(ClassifyGoodsDetailActivity.class.getName(), org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keywordSearchKeepsHistoryAndSearchesAgain() {
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_2).performClick();
        runner.idle();
        // Tapping the keyword box opens the separate search screen.
        main.findViewById(R.id.et_class_keyword).performClick();
        Activity search = runner.followStarted();
        assertTrue(search instanceof ClassifySearchActivity);
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        // An empty keyword shows a toast and starts no screen.
        enter(key);
        assertEquals("请输入搜索关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        key.setText("衬衫");
        enter(key);
        Activity result = runner.followStarted();
        RecyclerView shops = (RecyclerView) result.findViewById(R.id.rv_classify_goods_list);
        assertTrue(runner.waitFor(() -> shops.getAdapter().getItemCount() == 1));
        assertEquals("时尚服饰店", ((TextView) row(shops, 0).findViewById(R.id.tv_shop_name)).getText().toString());
        assertEquals("￥159.00 | ", prices(shops));

        // Enter in the result box searches again with the new word.
        EditText again = (EditText) result.findViewById(R.id.et_class_keyword0);
        again.setText("笔记本");
        enter(again);
        expectPrices(shops, "￥3999.00 | ");

        // The history grid shows the word on the next visit; a tap searches it; the bin clears it.
        Activity search2 = runner.launch(ClassifySearchActivity.class);
        RecyclerView history = (RecyclerView) search2.findViewById(R.id.rv_search_history);
        assertEquals("衬衫", ((TextView) row(history, 0).findViewById(R.id.tv_search_name)).getText().toString());
        row(history, 0).findViewById(R.id.tv_search_name).performClick();
        // A history tap starts the result screen with the word as the "search" extra.
        assertEquals("衬衫", runner.followStarted().getIntent().getStringExtra("search"));
        Activity search3 = runner.launch(ClassifySearchActivity.class);
        search3.findViewById(R.id.iv_delete_item).performClick();
        // The bin empties the history grid while the search screen stays open.
        assertEquals(0, ((RecyclerView) search3.findViewById(R.id.rv_search_history)).getAdapter().getItemCount());
        assertFalse(search3.isFinishing());
    }
}
