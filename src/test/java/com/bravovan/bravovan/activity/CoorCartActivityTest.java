/*
 * A Robolectric test that goes from the home 附近车主 entry into the car hub and opens each of its
 * entries. System properties place the device in Zhengzhou, where the seeded car shops are.
 * openAndShow clicks a hub entry, takes the started screen, and waits until its visible texts
 * include an expected string. It then returns the screen for deeper checks. The @After method
 * clears the three properties so later tests do not inherit the location.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.SnapUpListActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home 附近车主 entry → car hub → car goods screens, car service stores, store detail and map. */
@RunWith(RobolectricTestRunner.class)
public class CoorCartActivityTest {
    private final AppRunner runner = new AppRunner();

    /**
     * JUnit runs this after each test, also when the test fails.
     */
    @After
    public void leaveZhengzhou() {
        System.clearProperty("location.city");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    /**
     * Takes the hub and returns the opened screen typed as T, so callers can look up its views.
     */
    private <T extends Activity> T openAndShow(CoorCartActivity hub, int entry, Class<T> screen, String text) {
        hub.findViewById(entry).performClick();
        T a = next(runner, screen);
        // The failure message holds the screen's visible texts, showing what it rendered when the
        // expected text never appeared.
        assertTrue(screen.getSimpleName() + " " + AppRunner.visibleTexts(a), runner.waitFor(() -> AppRunner.visibleTexts(a).contains(text)));
        return a;
    }

    @Test
    public void carHubOpensCarsServiceStoresAndTheirDetail() {
        // The seeded car shops are in Zhengzhou; the device is there too.
        System.setProperty("location.city", "郑州市");
        // Coordinates are passed as decimal strings in degrees.
        System.setProperty("location.lat", "34.76");
        System.setProperty("location.lng", "113.70");
        runner.launch(MainActivity.class).findViewById(R.id.main_coor_car_tv).performClick();
        CoorCartActivity hub = next(runner, CoorCartActivity.class);
        GridView cars = (GridView) hub.findViewById(R.id.goods_gridview);
        // Waits for exactly one car whose adapter item is present.
        assertTrue(runner.waitFor(() -> cars.getAdapter().getCount() == 1 && cars.getAdapter().getItem(0) != null));
        assertTrue(AppRunner.visibleTexts(hub).contains("途观L 2026款"));

        // Each hub entry is opened from the same hub instance, which stays in place while the
        // screens are started.
        openAndShow(hub, R.id.ads_cart_tv, AdsCarActivity.class, "途观L 2026款");
        openAndShow(hub, R.id.luxury_cars_tv, LuxuryCarsActivity.class, "卡宴 2026款");
        openAndShow(hub, R.id.used_car_tv, UsedCarsActivity.class, "雅阁 2019款(二手)");
        CarDecorationActivity beauty = openAndShow(hub, R.id.car_decoration_tv, CarDecorationActivity.class, "车友汽车服务");
        ListView washShops = (ListView) beauty.findViewById(R.id.listview);
        washShops.getAdapter().getView(0, null, washShops).performClick(); // CarShopListAdapter's row opens the store
        CateringShopInfoActivity washStore = next(runner, CateringShopInfoActivity.class);
        assertTrue(runner.waitFor(() -> "车友汽车服务".equals(((TextView) washStore.findViewById(R.id.shop_name)).getText().toString())));
        hub.findViewById(R.id.car_supplies_tv).performClick();
        // Only checks that the entry starts CarSuppliesActivity; no content is awaited.
        next(runner, CarSuppliesActivity.class);

        OtherCarServiceActivity register = openAndShow(hub, R.id.car_register_tv, OtherCarServiceActivity.class, "车友汽车服务");
        ListView agents = (ListView) register.findViewById(R.id.listview);
        // The click goes to the row's go_in_tv view, not to the row itself as in the wash list.
        agents.getAdapter().getView(0, null, agents).findViewById(R.id.go_in_tv).performClick();
        CarServiceDetailActivity store = next(runner, CarServiceDetailActivity.class);
        TextView name = (TextView) store.findViewById(R.id.name_tv);
        assertTrue(runner.waitFor(() -> "车友汽车服务".equals(name.getText().toString())));
        // The address comes from the same loaded store data, so it is read only after the name
        // wait.
        assertTrue(((TextView) store.findViewById(R.id.address_tv)).getText().toString().contains("商都路9号"));
        store.findViewById(R.id.address_tv).performClick();
        MapActivity map = next(runner, MapActivity.class);
        // The map gets from = 2 as an int extra; 0 would mean the extra was absent.
        assertEquals(2, map.getIntent().getIntExtra("from", 0));
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
