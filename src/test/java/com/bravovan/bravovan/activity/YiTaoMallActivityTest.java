/*
 * Exercises the mall home and the mall shop page, and provides two helpers that the international
 * test reuses. gridNames joins the names a grid's adapter would show, and openFromHome launches
 * the main window and follows the screen an entry starts. The first test covers the home sections,
 * a class strip entry, the back button and the all-classes popup, down to a goods detail. The
 * second signs in, opens a hot shop, favourites it, and follows a class tab to a goods detail,
 * while checking that the backend saw no plain http calls.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.ClassifyActivityTest.row;
import static com.bravovan.bravovan.activity.ClassifyGoodsDetailActivityTest.rows;
import static com.bravovan.bravovan.AppRunner.text;
import static com.bravovan.bravovan.activity.ClassifySearchResultActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall home (classes, class popup, class goods) and mall shop page → class goods. */
@RunWith(RobolectricTestRunner.class)
public class YiTaoMallActivityTest {
    private final AppRunner runner = new AppRunner();

    /** Names shown by a grid's adapter (view id of the name). */
    static String gridNames(GridView grid, int nameId) {
        // Each name is followed by a semicolon, so two goods read as A;B; and a null or empty
        // adapter gives an empty string.
        StringBuilder sb = new StringBuilder();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Rows are inflated fresh through getView, so the grid need not be laid out for its
            // names to be read.
            sb.append(((TextView) a.getView(i, null, grid).findViewById(nameId)).getText()).append(';');
        }
        return sb.toString();
    }

    static Activity openFromHome(AppRunner runner, int entry) {
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(entry).performClick();
        return runner.followStarted();
    }

    @Test
    public void mallHomeShowsClassesStoresGoodsAndOpensClassGoods() throws Exception {
        Activity mall = openFromHome(runner, R.id.main_mall_tv);
        assertTrue(mall instanceof YiTaoMallActivity);
        GridView grid = (GridView) mall.findViewById(R.id.goods_gridview);
        // The visible texts are read only after the grid holds its six goods, so the check does
        // not run before the backend data arrives.
        assertTrue(runner.waitFor(() -> grid.getAdapter().getCount() == 6));
        List<String> texts = AppRunner.visibleTexts(mall);
        assertTrue(texts.toString(), texts.containsAll(List.of("数码", "服饰", "食品", "数码旗舰店", "时尚服饰店", "3个商品")));
        assertTrue(((ViewGroup) mall.findViewById(R.id.hot_goods_layout)).getChildCount() > 0);

        // A class in the strip opens its goods (flags 1).
        ((ViewGroup) mall.findViewById(R.id.type_layout)).getChildAt(1).performClick();
        Activity cls = runner.followStarted();
        assertTrue(cls instanceof MallTypeDetailActivity);
        GridView clsGrid = (GridView) cls.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(clsGrid, R.id.good_name_tv).equals("男士纯棉衬衫;碎花连衣裙;")));
        // Back is bound through the numeric @Event id that res/values/public.xml pins.
        runner.tap(cls, R.id.back);
        // isFinishing confirms that the back tap closed the class screen, rather than starting
        // another one.
        assertTrue(cls.isFinishing());

        // The all-classes popup: picking 数码 opens its goods (flags 2).
        runner.tap(mall, R.id.all_type_iv);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView types = (GridView) pop.getContentView().findViewById(R.id.type_gv);
        // Clicking the inflated view of item 0 fires that view's own listener; the idle pass lets
        // its handling start the next screen.
        types.getAdapter().getView(0, null, types).performClick();
        runner.idle();
        Activity digital = runner.followStarted();
        // The popup was clicked at position 0, yet the started screen carries type 1 in its
        // intent.
        assertEquals(1, digital.getIntent().getIntExtra("type", 0));
        GridView dGrid = (GridView) digital.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> dGrid.getAdapter().getCount() == 3));
        dGrid.getAdapter().getView(0, null, dGrid).performClick();
        assertEquals(ClassifyGoodsDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mallShopPageShowsStoreFollowsAndOpensClassGoods() {
        runner.signInBuyer();
        Activity mall = openFromHome(runner, R.id.main_mall_tv);
        ViewGroup shops = (ViewGroup) mall.findViewById(R.id.hot_shops_layout);
        assertTrue(runner.waitFor(() -> shops.getChildCount() > 0));
        shops.getChildAt(0).findViewById(R.id.enter_store).performClick();
        Activity shop = runner.followStarted();
        assertTrue(shop instanceof ClassifyShopDetailActivity);
        assertTrue(runner.waitFor(() -> text(shop, R.id.tv_shop_name1).equals("数码旗舰店")));
        assertEquals("收藏店铺", text(shop, R.id.tv_shop_collect1));
        RecyclerView tabs = (RecyclerView) shop.findViewById(R.id.rv_shop_tab);
        assertEquals("手机;电脑;", names(tabs, R.id.tv_shop_tab_name));
        RecyclerView picks = (RecyclerView) shop.findViewById(R.id.rv_shopper_recommend);
        assertEquals("智能手机X1;蓝牙耳机(限时抢购);轻薄笔记本Pro;", names(picks, R.id.tv_recommend_goods_name));
        RecyclerView goods = (RecyclerView) shop.findViewById(R.id.rv_shop_goods_list);
        assertTrue(runner.waitFor(() -> goods.getAdapter().getItemCount() == 3));

        shop.findViewById(R.id.tv_shop_collect1).performClick();
        assertTrue(runner.waitFor(() -> text(shop, R.id.tv_shop_collect1).equals("已收藏")));
        assertEquals(4, rows("favorites")); // the buyer has 3 seeded favourites

        // A class tab opens the store's goods of that class, with the cart count.
        row(tabs, 1).findViewById(R.id.tv_shop_tab_name).performClick();
        // Tab index 1 is 电脑, so the class screen must list only the laptop.
        Activity cls = runner.followStarted();
        assertTrue(cls instanceof MallTypeDetailActivity);
        GridView grid = (GridView) cls.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(grid, R.id.good_name_tv).equals("轻薄笔记本Pro;")));
        grid.getAdapter().getView(0, null, grid).performClick();
        // Each poll consumes one started intent, discarding any others until one targets the goods
        // detail.
        assertTrue(runner.waitFor(() -> {
            android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(ClassifyGoodsDetailActivity.class.getName());
        }));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
