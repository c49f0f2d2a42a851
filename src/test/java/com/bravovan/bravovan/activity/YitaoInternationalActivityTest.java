/*
 * Opens the international home from the main window and checks its liked goods, its hot goods and
 * the class pager. It then follows a shortcut tile to its typed goods list, and a class to its
 * venue, where a sub-class tab narrows the goods and a goods row opens the detail. tap simulates
 * an adapter item click by inflating the row and passing its id, and gridNamesOf reads the names
 * from any adapter view.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.YiTaoMallActivityTest.gridNames;
import static com.bravovan.bravovan.activity.YiTaoMallActivityTest.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** International home → shortcut goods, → class venue with its sub-class tabs. */
@RunWith(RobolectricTestRunner.class)
public class YitaoInternationalActivityTest {
    private final AppRunner runner = new AppRunner();

    static void tap(AdapterView<?> list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        // performItemClick reaches the adapter view's item click listener with the row's position
        // and id, unlike clicking the row view itself.
        list.performItemClick(v, position, list.getAdapter().getItemId(position));
    }

    @Test
    public void homeShortcutAndVenue() {
        Activity home = openFromHome(runner, R.id.main_inter_tv);
        assertTrue(home instanceof YitaoInternationalActivity);
        GridView like = (GridView) home.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> like.getAdapter().getCount() == 2));
        assertEquals("进口婴儿奶粉;进口保湿面霜;", gridNames(like, R.id.good_name_tv));
        assertEquals("进口保湿面霜;", gridNames((GridView) home.findViewById(R.id.hot_goods_gridview), R.id.good_name_tv));
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // The pager gets no layout in the test, so measuring it at exactly 1080 by 600 makes it
        // populate its first page, whose grid holds the classes.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        GridView classes = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
        assertEquals("美妆馆;母婴馆;", gridNames(classes, R.id.name));

        // Shortcut tile 1 (全球精选): goods of that type.
        home.findViewById(R.id.quanqiujingxuan).performClick();
        Activity typeGoods = runner.followStarted();
        assertTrue(typeGoods instanceof YitaoInternationalGoodsActivity);
        GridView tg = (GridView) typeGoods.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(tg, R.id.good_name_tv).equals("进口保湿面霜;")));

        // A class opens its venue: sub-class tabs and goods; a tab narrows the goods.
        tap(classes, 1);
        Activity venue = runner.followStarted();
        assertTrue(venue instanceof VenuseInfoActivity);
        GridView vg = (GridView) venue.findViewById(R.id.goods_gridview);
        assertTrue(runner.waitFor(() -> gridNames(vg, R.id.good_name_tv).equals("进口婴儿奶粉;")));
        AdapterView<?> tabs = (AdapterView<?>) venue.findViewById(R.id.horizontal_listview);
        assertEquals("奶粉;", gridNamesOf(tabs));
        tap(tabs, 0);
        // The venue has a single tab, so tapping it must leave the same single product.
        assertTrue(runner.waitFor(() -> gridNames(vg, R.id.good_name_tv).equals("进口婴儿奶粉;")));
        tap(vg, 0);
        assertEquals(ClassifyGoodsDetailActivity.class, runner.followStarted().getClass());
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    /**
     * Unlike gridNames, this accepts any AdapterView and always reads the R.id.name view; it
     * expects the adapter to be set.
     */
    private static String gridNamesOf(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(';');
        }
        return sb.toString();
    }
}
