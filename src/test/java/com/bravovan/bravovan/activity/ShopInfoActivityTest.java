/*
 * Tests the store home a buyer reaches from a phone's goods detail, and the closed-store case a
 * seller sets up. The first test clicks the goods list's add and minus buttons, then the buy
 * button, the reviews tab and the store info screen with its map and image links, checking the
 * bottom bar and the backend cart table. The second closes store 1 from the settings screen, opens
 * its home by id, and expects a StoreClosedWindow whose confirm button finishes the activity.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.view.StoreClosedWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.bravovan.bravovan.activity.ClassifyGoodsDetailActivityTest.openPhoneFromHome;
import static com.bravovan.bravovan.activity.ClassifyGoodsDetailActivityTest.rows;
import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store home from a goods detail: goods by class with +/- cart, buy, reviews, store info, closed store. */
@RunWith(RobolectricTestRunner.class)
public class ShopInfoActivityTest {
    private final AppRunner runner = new AppRunner();

    /**
     * Takes the next recorded start and returns the simple class name, so
     * com.bravovan.bravovan.activity.ShopingcarSubmitActivity gives ShopingcarSubmitActivity; the
     * result is null when nothing was started or the intent has no component.
     */
    private static String next() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName().replaceFirst(".*\\.", "");
    }

    /** The bottom bar's "商品n个" (list rows have their own goods_num). */
    private static String total(Activity shop) {
        // The search starts from the buy button's parent, which keeps it inside that container
        // rather than the whole window, where rows also match the id.
        return ((android.widget.TextView) ((View) shop.findViewById(R.id.buy).getParent()).findViewById(R.id.goods_num)).getText().toString();
    }

    @Test
    public void storeHomeCartButtonsReviewsAndInfo() {
        runner.signInBuyer();
        Activity detail = openPhoneFromHome(runner);
        detail.findViewById(R.id.rel_goto_shop).performClick();
        Activity shop = runner.followStarted();
        assertTrue(shop instanceof ShopInfoActivity);
        assertTrue(runner.waitFor(() -> text(shop, R.id.shop_name).equals("数码旗舰店")));
        List<String> texts = AppRunner.visibleTexts(shop);
        assertTrue(texts.toString(), texts.containsAll(List.of("全场正品，满99包邮", "手机", "商品0个", "金额￥0.00")));
        assertEquals(2, ((ListView) shop.findViewById(R.id.type_list)).getAdapter().getCount());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("配送费￥10")));

        // + twice, - once: the cart and the totals follow.
        ListView goods = (ListView) shop.findViewById(R.id.goods_list);
        assertTrue(goods.getAdapter().getCount() > 0);
        // A new row 0 is built from the adapter for each click instead of reusing one view.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.add).performClick();
        // The bar is awaited after every click: two adds and one minus must leave 1 item.
        assertTrue(runner.waitFor(() -> total(shop).equals("商品1个")));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.add).performClick();
        assertTrue(runner.waitFor(() -> total(shop).equals("商品2个")));
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.minux).performClick();
        assertTrue(runner.waitFor(() -> total(shop).equals("商品1个")));
        assertTrue(AppRunner.visibleTexts(shop).contains("金额￥1899.00")); // the sale price, not the list price 1999
        // The backend keeps a single cart row for the item, not one row per click.
        assertEquals(1, rows("cart"));
        shop.findViewById(R.id.buy).performClick();
        // The buy click is checked only through the name of the screen it starts, which the test
        // never opens.
        assertTrue(runner.waitFor(() -> "ShopingcarSubmitActivity".equals(next())));

        // Reviews tab.
        ((RadioButton) shop.findViewById(R.id.radio2)).setChecked(true);
        runner.idle();
        ListView evs = (ListView) shop.findViewById(R.id.evs_list);
        // The reviews load after the tab change, so the adapter, exactly one item and that item's
        // data must all be present before the score is read.
        assertTrue(runner.waitFor(() -> evs.getAdapter() != null && evs.getAdapter().getCount() == 1 && evs.getAdapter().getItem(0) != null));
        assertEquals("4.8", text(shop, R.id.score));

        // Store info: address opens the map, a shop photo opens the image screen.
        shop.findViewById(R.id.shop_name_ll).performClick();
        Activity info = runner.followStarted();
        assertTrue(info instanceof ShopInfo2Activity);
        assertTrue(AppRunner.visibleTexts(info).contains("电话：0371-60000001"));
        // Each of the map and image screens comes from a click on the store info screen.
        info.findViewById(R.id.address).performClick();
        Activity map = runner.followStarted();
        assertTrue(map instanceof MapActivity);
        assertTrue(AppRunner.visibleTexts(map).toString(), AppRunner.visibleTexts(map).stream().anyMatch(t -> t.contains("花园路1号")));
        ((ViewGroup) info.findViewById(R.id.shop_img_layout)).getChildAt(0).performClick();
        Activity image = runner.followStarted();
        assertTrue(image instanceof ImageDetailActivity);
    }

    @Test
    public void closedStoreShowsPopupThatLeaves() {
        runner.signInSeller();
        Activity set = runner.launch(MineSetActivity.class);
        // Tapping serviceLay as the seller must leave store 1 with state 0; the wait watches the
        // stores table, and the assertEquals that follows is what makes state 0 required.
        set.findViewById(R.id.serviceLay).performClick();
        runner.waitFor(() -> rows("stores") > 0 && stateOfStore1() == 0);
        assertEquals(0, stateOfStore1());
        // The store home is launched directly with extra id 1, the store just closed.
        Activity shop = runner.launch(ShopInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("id", 1));
        assertTrue(runner.waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p instanceof StoreClosedWindow && p.isShowing();
        }));
        // Pressing sure_btn in the closed-store popup must finish the store home.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_btn).performClick();
        assertTrue(shop.isFinishing());
    }

    /**
     * Returns the state of store 1 from the backend stores table, or -1 when there is no such row,
     * which keeps the wait's condition false.
     */
    private static int stateOfStore1() {
        com.google.gson.JsonArray a = new com.google.gson.JsonParser().parse(stubserver.BackendServer.table("stores")).getAsJsonArray();
        for (com.google.gson.JsonElement e : a) {
            if (e.getAsJsonObject().get("id").getAsInt() == 1) {
                return e.getAsJsonObject().get("state").getAsInt();
            }
        }
        return -1;
    }
}
