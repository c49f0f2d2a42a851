/*
 * Walks the life-service flow from the home screen. A class cell of the services grid opens a shop
 * list, and a row opens a store or hotel page. For the catering store, a group-buy item leads to
 * its goods page, then the confirm screen, then payment. openShopList and rowOf are shared helpers
 * that wait until the grid and shop rows exist before any row is indexed. The purchase test ends
 * by reading the order the backend stored under the paid order number.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.LifeServicesItemBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.SnapUpListActivityTest.clickRow;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.next;
import static com.bravovan.bravovan.activity.YiTaoCoolCarActivityTest.payByAlipay;
import static com.bravovan.bravovan.activity.YiTaoCoolCarActivityTest.dbRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Life-service shop lists and catering store → group-buy goods → confirm → pay. */
@RunWith(RobolectricTestRunner.class)
public class O2OShopListActivityTest {
    private final AppRunner runner = new AppRunner();

    /** Taps a class cell of a life/beauty services screen and returns the shop list it opens. */
    static O2OShopListActivity openShopList(AppRunner runner, Activity services, int cell) {
        // The grid is looked up only once it exists, and the shop list is returned only after it
        // has at least one row, so callers can read row 0 at once.
        assertTrue(runner.waitFor(() -> services.findViewById(R.id.gridview) != null));
        GridView cells = (GridView) services.findViewById(R.id.gridview);
        // The cell's view comes fresh from the adapter, and the item id passed is 0.
        cells.performItemClick(cells.getAdapter().getView(cell, null, cells), cell, 0);
        O2OShopListActivity shops = next(runner, O2OShopListActivity.class);
        ListView list = (ListView) shops.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() > 0));
        return shops;
    }

    static O2OShopListActivity openShopList(AppRunner runner, Activity services) {
        return openShopList(runner, services, 0);
    }

    /** The row of the shop list showing this store. */
    static int rowOf(O2OShopListActivity shops, String storeName) {
        ListView list = (ListView) shops.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the adapter item's store name, so the result does not depend on row
            // order; a missing store fails the test with its name.
            if (storeName.equals(((LifeServicesItemBean) list.getAdapter().getItem(i)).getStoreName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + storeName);
    }

    static Activity lifeServicesFromHome(AppRunner runner) {
        runner.launch(MainActivity.class).findViewById(R.id.main_life_tv).performClick();
        return next(runner, LifeServicesActivity.class);
    }

    @Test
    public void eachLifeServiceClassListsItsOwnShops() {
        Activity services = lifeServicesFromHome(runner);
        O2OShopListActivity food = openShopList(runner, services, 0);
        assertTrue(AppRunner.visibleTexts(services).containsAll(java.util.Arrays.asList("美食", "酒店", "休闲娱乐")));
        // Cell 0 (美食) lists exactly one shop, which must be 老街火锅.
        assertEquals(1, ((ListView) food.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(AppRunner.visibleTexts(food).contains("老街火锅"));

        O2OShopListActivity hotels = openShopList(runner, services, 1);
        ListView list = (ListView) hotels.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("中原快捷酒店", ((LifeServicesItemBean) list.getAdapter().getItem(0)).getStoreName());
        // Tapping the hotel row opens the hotel page, not the catering one.
        clickRow(runner, list, 0);
        next(runner, HotelShopInfoActivity.class);
        // Nothing in the app starts the beauty screen; opened directly its placeholder cells list all shops.
        O2OShopListActivity beauty = openShopList(runner, runner.launch(BeautyServicesActivity.class));
        assertTrue(AppRunner.visibleTexts(beauty).contains("老街火锅"));
    }

    @Test
    public void buyGroupPurchaseOfCateringStoreAndPay() {
        runner.signInBuyer();
        O2OShopListActivity shops = openShopList(runner, lifeServicesFromHome(runner));
        clickRow(runner, (ListView) shops.findViewById(R.id.listview), rowOf(shops, "老街火锅"));

        CateringShopInfoActivity store = next(runner, CateringShopInfoActivity.class);
        assertTrue(runner.waitFor(() -> "老街火锅".equals(((TextView) store.findViewById(R.id.shop_name)).getText().toString())));
        // The tab label counts the store's group-buy items inside full-width parentheses, and row
        // 0 is the only item.
        assertEquals("团购（1）", ((TextView) store.findViewById(R.id.group_purchase)).getText().toString());
        clickRow(runner, (ListView) store.findViewById(R.id.group_purchase_listview), 0);

        CateringGoodsInfoActivity goods = next(runner, CateringGoodsInfoActivity.class);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(goods).contains("双人火锅套餐")));
        assertTrue(AppRunner.visibleTexts(goods).containsAll(java.util.Arrays.asList("128.00", "门市价：198.00", "1份", "周一至周日可用")));
        ViewPager pictures = (ViewPager) goods.findViewById(R.id.viewpager);
        // The picture pager fills after loading; tapping its first page opens a picture screen
        // listing one picture.
        runner.waitFor(() -> pictures.getChildCount() > 0);
        pictures.getChildAt(0).performClick();
        assertEquals(1, next(runner, PicIntroduceActivity.class).<ListView>findViewById(R.id.pic_listview).getAdapter().getCount());

        goods.findViewById(R.id.buy).performClick();
        CateringConfirmOrderActivity confirm = next(runner, CateringConfirmOrderActivity.class);
        confirm.findViewById(R.id.btn_add).performClick();
        // btn_add raises the count from 1 to 2, so the real amount is 128.00 × 2 = 256.00.
        assertEquals("256.00", ((TextView) confirm.findViewById(R.id.real_amount)).getText().toString());
        ((EditText) confirm.findViewById(R.id.phone)).setText("");
        confirm.findViewById(R.id.commit).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.phone)).setText(AppRunner.BUYER);
        confirm.findViewById(R.id.commit).performClick();

        String sn = payByAlipay(runner, next(runner, ShopingcarSubmitPayActivity.class));
        // payByAlipay returns the order number. The stored row must show goods 201, count 2 and
        // amount 256.0, matching the screen.
        JsonObject order = dbRow("serviceOrders", "orderSn", sn);
        assertEquals(201, order.get("goodsId").getAsInt());
        assertEquals(2, order.get("count").getAsInt());
        assertEquals(256.0, order.get("amount").getAsDouble(), 0.001);
        assertEquals("20", order.get("state").getAsString());
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }
}
