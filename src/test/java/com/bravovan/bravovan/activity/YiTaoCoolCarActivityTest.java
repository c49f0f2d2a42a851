/*
 * Drives the cool-car booking from the home entry to a paid order, and supplies helpers that other
 * screen tests import: reading a list's first name, spacing clicks, paying by Alipay and looking
 * up a backend row. The test passes through a class tab with paging, a second class list narrowed
 * by the brand popup, the car's detail and the booking form with its phone check. It ends by
 * finding the backend's serviceOrders row by the sn that payment returned, then checking its type,
 * goods, deposit, phone and paid state.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.utils.PayUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.activity.ClassifyActivityTest.drag;
import static com.bravovan.bravovan.activity.MainActivityTest.find;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.clickRow;
import static com.bravovan.bravovan.activity.SnapUpListActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home 酷炫车 → class tab → brand (tabs, MallTypeWindow) → car detail (kxc) → booking → balance payment. */
@RunWith(RobolectricTestRunner.class)
public class YiTaoCoolCarActivityTest {
    private final AppRunner runner = new AppRunner();

    /**
     * Polls until row 0 exists, then inflates it with no recycled view to read its name; the
     * assertion fails if the wait ends with an empty list.
     */
    static String firstName(AppRunner runner, ListView list) {
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() > 0));
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** xutils drops an @Event click that comes within 300 ms of the last one. */
    static void pause(AppRunner runner) {
        // Four idle passes run between clicks, so that the next performClick is not dropped as too
        // close to the previous one.
        for (int i = 0; i < 4; i++) {
            runner.idle();
        }
    }

    /**
     * Pays on the payment screen through the Alipay stand-in set to answer paid, then delivers the
     * channel's notice for the order to the backend; returns the order's sn.
     */
    static String payByAlipay(AppRunner runner, ShopingcarSubmitPayActivity pay) {
        pause(runner);
        // The flag is static and shared by every test, so the finally block resets it even when
        // the success screen never opens.
        PayUtil.paidForTests = true;
        try {
            pay.findViewById(R.id.pay_zhifubao_rl).performClick();
            next(runner, ShopingcarSubmitSuccessActivity.class);
        } finally {
            PayUtil.paidForTests = false;
        }
        // The sn is read from the order bean that started the payment screen, so the paid notice
        // below targets the same order.
        String sn = ((GenerateOrderBean) pay.getIntent().getSerializableExtra("bean")).getOrderSn();
        assertEquals("ok", BackendServer.notifyPaid(sn));
        return sn;
    }

    /** The backend's row of a table whose key has this value. */
    static JsonObject dbRow(String table, String key, String value) {
        // Each row's key is compared as a string, so a numeric key matches its text form; the
        // first matching row is returned.
        for (JsonElement e : JsonParser.parseString(BackendServer.table(table)).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + table + " row " + key + "=" + value);
    }

    @Test
    public void bookCarFromHomeAndPayFromBalance() {
        runner.signInBuyer();
        runner.launch(MainActivity.class).findViewById(R.id.main_cool_car_tv).performClick();
        YiTaoCoolCarActivity home = next(runner, YiTaoCoolCarActivity.class);
        LinearLayout classTabs = (LinearLayout) home.findViewById(R.id.type_layout);
        // Class tabs are added only once the home data loads, so the test waits for at least one
        // before searching for 租车.
        assertTrue(runner.waitFor(() -> classTabs.getChildCount() > 0));
        assertTrue(AppRunner.visibleTexts(home).contains("途观L 2026款"));
        ((View) find(classTabs, "租车").getParent()).performClick();
        YiTaoCoolCarListActivity rentals = next(runner, YiTaoCoolCarListActivity.class);
        ListView rentalList = (ListView) rentals.findViewById(R.id.listview);
        assertEquals("卡罗拉 日租", firstName(runner, rentalList));
        // The class has 11 cars: a pull-up at the bottom of the first page of 10 loads the 11th.
        assertEquals(10, rentalList.getAdapter().getCount());
        runner.idle();
        // Scrolling the outer layout to its end puts the list at its bottom, so the drag that
        // follows counts as a pull-up and loads the second page.
        rentals.findViewById(R.id.scroll_layout).scrollTo(0, 100000);
        drag(rentals.findViewById(R.id.refresh), 1500, 200);
        assertTrue(runner.waitFor(() -> rentalList.getAdapter().getCount() == 11));
        classTabs.getChildAt(0).performClick();

        YiTaoCoolCarListActivity cars = next(runner, YiTaoCoolCarListActivity.class);
        ListView list = (ListView) cars.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 1 && "途观L 2026款".equals(firstName(runner, list))));
        cars.findViewById(R.id.all_type_iv).performClick();
        // The brand popup is not part of the activity's view tree, so its grid is reached through
        // the application's latest popup window.
        GridView brands = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_gv);
        brands.getAdapter().getView(1, null, brands).performClick(); // 丰田
        assertTrue(runner.waitFor(() -> "凯美瑞 2026款".equals(firstName(runner, list))));
        clickRow(runner, list, 0);

        ClassifyGoodsDetailActivity detail = next(runner, ClassifyGoodsDetailActivity.class);
        assertTrue(runner.waitFor(() -> "凯美瑞 2026款".equals(((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString())));
        detail.findViewById(R.id.tv_add_to_cart).performClick();
        KxcOrderActivity booking = next(runner, KxcOrderActivity.class);
        // The form shows the car's full price but charges only the 1000 deposit, which is the
        // amount later found in the order row.
        assertEquals("￥210000.00", ((TextView) booking.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("1000.00元", ((TextView) booking.findViewById(R.id.book_money_tv)).getText().toString());

        ((EditText) booking.findViewById(R.id.phone_et)).setText("1380000");
        booking.findViewById(R.id.pay_tv).performClick();
        // The seven-digit number is refused with a toast, and no payment screen opens, so the same
        // form is reused for the valid number.
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        ((EditText) booking.findViewById(R.id.phone_et)).setText("13800000009");
        // Without this pause, the second pay click would come too soon after the first and be
        // ignored.
        pause(runner);
        booking.findViewById(R.id.pay_tv).performClick();
        ShopingcarSubmitPayActivity pay = next(runner, ShopingcarSubmitPayActivity.class);
        String sn = payByAlipay(runner, pay);

        JsonObject order = dbRow("serviceOrders", "orderSn", sn);
        assertEquals("kxc", order.get("type").getAsString());
        assertEquals(302, order.get("goodsId").getAsInt());
        assertEquals(1000.0, order.get("amount").getAsDouble(), 0.001);
        assertEquals("13800000009", order.get("phone").getAsString());
        assertEquals("20", order.get("state").getAsString()); // paid: a voucher of the buyer
    }
}
