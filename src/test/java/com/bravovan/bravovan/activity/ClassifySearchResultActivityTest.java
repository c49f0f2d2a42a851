/*
 * Robolectric tests of the search results screen. It is reached either from the home search or
 * launched directly with searchType and search extras. names joins each row's name in adapter
 * order so a whole list and its sort order can be compared as one string. next reads which screen
 * a click started. The first test covers goods sorting, routing by goods type, and the shop tab
 * with a new keyword. The second covers the life and car search types.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bravovan.bravovan.activity.ClassifyActivityTest.enter;
import static com.bravovan.bravovan.activity.ClassifyActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results for goods and shops, from the home search; each result opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassifySearchResultActivityTest {
    /**
     * JUnit builds a new instance per test, so each test has its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /**
     * Appends each row's name followed by a semicolon; for example, two rows A and B give "A;B;",
     * and an empty list gives "".
     */
    static String names(RecyclerView rv, int nameId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            sb.append(((TextView) row(rv, i).findViewById(nameId)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Pops the application's next started intent. It returns null when none is queued, so a
     * waitFor around it keeps polling until a start arrives.
     */
    private String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A short class name may keep a package part such as ".activity.X"; the greedy pattern
        // drops everything through the last dot, leaving X.
        return i == null ? null : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void homeSearchListsGoodsAndShopsSortsAndOpensThem() {
        Activity main = runner.launch(MainActivity.class);
        ((EditText) main.findViewById(R.id.main_search_et)).setText("星辰");
        main.findViewById(R.id.main_search_btn).performClick();
        Activity result = runner.followStarted();
        assertTrue(result instanceof ClassifySearchResultActivity);
        RecyclerView rv = (RecyclerView) result.findViewById(R.id.rv_search_list);
        // Three goods match 星辰; the string below fixes their default order.
        assertTrue(runner.waitFor(() -> rv.getAdapter().getItemCount() == 3));
        assertEquals("蓝牙耳机(限时抢购);轻薄笔记本Pro;智能手机X1;", names(rv, R.id.tv_goods_name));

        // The filter popup: price high to low.
        result.findViewById(R.id.tv_select_classify).performClick();
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RadioButton) pop.getContentView().findViewById(R.id.rb_price_gd)).setChecked(true);
        assertTrue(runner.waitFor(() -> names(rv, R.id.tv_goods_name).equals("轻薄笔记本Pro;智能手机X1;蓝牙耳机(限时抢购);")));
        // After the high-to-low sort, the first row is the 3999.00 laptop.
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tv_goods_price)).getText().toString().contains("3999.00"));

        // A goods result opens the goods detail (normal buy type) or the panic-buy detail.
        row(rv, 0).findViewById(R.id.iv_goods_img).performClick();
        // Each poll pops an intent, so the first start after the click must be the normal goods
        // detail.
        assertTrue(runner.waitFor(() -> "ClassifyGoodsDetailActivity".equals(next())));
        row(rv, 2).findViewById(R.id.iv_goods_img).performClick();
        // Row 2 is now the 限时抢购 earphones, whose buy type routes to the panic-buy detail.
        assertTrue(runner.waitFor(() -> "ClassifyRobDetailActivity".equals(next())));
        EditText box = (EditText) result.findViewById(R.id.et_class_keyword0);

        // Shops: the 店铺 tab, a new word, a shop row opens the mall shop page.
        ((RadioButton) result.findViewById(R.id.sort_item2)).setChecked(true);
        // Advancing the clock lets the old-word reload finish before the new word is typed, so its
        // late answer cannot replace the 数码 results.
        runner.advance(1000); // the tab's own reload (old word) answers first
        box.setText("数码");
        enter(box);
        assertTrue(runner.waitFor(() -> names(rv, R.id.tv_shop_name).equals("数码旗舰店;")));
        // The shop row shows how many goods the shop holds.
        assertEquals("3个商品", ((TextView) row(rv, 0).findViewById(R.id.tv_shop_num)).getText().toString());
        row(rv, 0).findViewById(R.id.rel_shop_top).performClick();
        Activity shop = runner.followStarted();
        assertTrue(shop instanceof ClassifyShopDetailActivity);
        // The shop page gets storeId as an int extra; the default 0 would mean the extra was
        // missing.
        assertEquals(1, shop.getIntent().getIntExtra("storeId", 0));
    }

    @Test
    public void lifeAndCarResultsOpenTheirDetailScreens() {
        // Launched directly with string extras, skipping the home page.
        Intent life = new Intent(RuntimeEnvironment.getApplication(), ClassifySearchResultActivity.class)
                .putExtra("searchType", "2").putExtra("search", "火锅");
        Activity result = runner.launch(ClassifySearchResultActivity.class, life);
        RecyclerView rv = (RecyclerView) result.findViewById(R.id.rv_search_list);
        assertTrue(runner.waitFor(() -> rv.getAdapter().getItemCount() > 0));
        row(rv, 0).findViewById(R.id.iv_goods_img).performClick();
        // next is read without waiting, so the click must start the screen at once.
        assertEquals("CateringGoodsInfoActivity", next());
        ((RadioButton) result.findViewById(R.id.sort_item2)).setChecked(true);
        // Switching to the shop tab reloads the list with shops for the same word.
        assertTrue(runner.waitFor(() -> names(rv, R.id.tv_shop_name).contains("老街火锅")));
        row(rv, 0).findViewById(R.id.rel_shop_top).performClick();
        assertEquals("CateringShopInfoActivity", next());

        Intent car = new Intent(RuntimeEnvironment.getApplication(), ClassifySearchResultActivity.class)
                .putExtra("searchType", "3").putExtra("search", "卡宴");
        Activity cars = runner.launch(ClassifySearchResultActivity.class, car);
        RecyclerView crv = (RecyclerView) cars.findViewById(R.id.rv_search_list);
        assertTrue(runner.waitFor(() -> names(crv, R.id.tv_goods_name).equals("卡宴 2026款;")));
        row(crv, 0).findViewById(R.id.iv_goods_img).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClassifyGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The car result reuses the goods detail screen and sets the intent type to kxc.
        assertEquals("kxc", detail.getType());
    }
}
