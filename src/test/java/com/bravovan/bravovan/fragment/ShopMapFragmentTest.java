/*
 * Robolectric test of the shop map tab (rb_5) with a fixed device position. The position is set
 * through the location.* system properties, which the location client reads on each fix.
 * clearLocation removes them after the test, and click finds a list entry by its MapShop name and
 * returns the intent its tap started.
 */
package com.bravovan.bravovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.CateringShopInfoActivity;
import com.bravovan.bravovan.activity.HotelShopInfoActivity;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.activity.MainActivityTest;
import com.bravovan.bravovan.activity.ShopInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop map tab: the shops around the device's location, nearest first, each opening its shop. */
@RunWith(RobolectricTestRunner.class)
public class ShopMapFragmentTest {

    /**
     * System properties are JVM-wide and outlive a test. Clearing them sends later tests back to
     * the location client's defaults.
     */
    @After
    public void clearLocation() {
        for (String k : new String[]{"location.city", "location.lat", "location.lng", "location.address"}) {
            System.clearProperty(k);
        }
    }

    /**
     * Scans the adapter's items rather than the visible child views, so entries that are off
     * screen are still found. The tap passes a null view with position and id both set to the
     * index.
     */
    static Intent click(Activity main, ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ShopMapFragment.MapShop) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached when no item's name matches, which covers an empty adapter too.
        throw new AssertionError("no shop " + name);
    }

    @Test
    public void nearbyShopsNearestFirstOpenTheirShops() {
        // The device stands at the digital store's door in Zhengzhou.
        System.setProperty("location.city", "郑州市");
        // These coordinates put the device where the test expects 数码旗舰店 to be nearest, which the
        // order checks below rely on.
        System.setProperty("location.lat", "34.77");
        System.setProperty("location.lng", "113.68");
        System.setProperty("location.address", "郑州市金水区花园路");
        AppRunner runner = new AppRunner();
        MainActivity main = MainActivityTest.startMain(runner);
        MainActivityTest.tab(runner, main, R.id.rb_5);
        // The tab shows the fix's address string, so this confirms the property reached the
        // screen.
        assertTrue(MainActivityTest.shows(runner, main, "郑州市金水区花园路"));
        ListView list = (ListView) main.findViewById(R.id.shop_map_lv);
        // Shops load asynchronously, so the test waits until all eight are in the adapter.
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 8));
        assertEquals("数码旗舰店", ((ShopMapFragment.MapShop) list.getAdapter().getItem(0)).name);
        assertEquals("老街火锅", ((ShopMapFragment.MapShop) list.getAdapter().getItem(1)).name);

        // Catering and hotel shops each open their own detail screen, and each carries its own
        // classify extra.
        Intent hotpot = click(main, list, "老街火锅");
        assertEquals(CateringShopInfoActivity.class.getName(), hotpot.getComponent().getClassName());
        assertEquals("ms", hotpot.getStringExtra("classify"));
        Intent hotel = click(main, list, "中原快捷酒店");
        assertEquals(HotelShopInfoActivity.class.getName(), hotel.getComponent().getClassName());
        assertEquals("lyjd", hotel.getStringExtra("classify"));
        // Position 0 is the nearest shop. Its intent is followed into so the shop screen can be
        // checked for the shop's name.
        list.performItemClick(null, 0, 0);
        Activity shop = runner.followStarted();
        assertTrue(shop instanceof ShopInfoActivity);
        assertTrue(MainActivityTest.shows(runner, shop, "数码旗舰店"));
    }
}
