/*
 * Checks the home tab in the main window. The backend's sections and the located city must appear,
 * the location values must be stored in shared preferences, and each entry button, store row and
 * liked goods must start the expected screen. Further tests cover search with an empty term, a
 * real term and the rotating search type. They also cover the scan entry with a store pay code and
 * with an unrecognised code.
 */
package com.bravovan.bravovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifySearchResultActivity;
import com.bravovan.bravovan.activity.CoorCartActivity;
import com.bravovan.bravovan.activity.LifeServicesActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.activity.MainActivityTest;
import com.bravovan.bravovan.activity.MessageListActivity;
import com.bravovan.bravovan.activity.ProcurementActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitPayActivity;
import com.bravovan.bravovan.activity.SnapUpListActivity;
import com.bravovan.bravovan.activity.YiTaoCoolCarActivity;
import com.bravovan.bravovan.activity.YiTaoMallActivity;
import com.bravovan.bravovan.activity.YitaoInternationalActivity;
import com.bravovan.bravovan.utils.Tool;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the backend's home sections, the stored location, and every entry it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next intent
        // and returns null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    static void opens(Activity main, int id, Class<?> cls) {
        main.findViewById(id).performClick();
        // Only the started component is compared; no activity is built, so the main window stays
        // current for the next entry.
        assertEquals(cls.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsTheBackendsSectionsAndOpensEachEntry() {
        AppRunner runner = new AppRunner();
        MainActivity main = MainActivityTest.startMain(runner);
        // The test waits for 品牌店铺 as the sign that the home sections have loaded, and only then
        // reads all texts.
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains("品牌店铺")));
        List<String> texts = AppRunner.visibleTexts(main);
        for (String s : new String[]{"北京市", "免单抢购", "特色分类", "数码", "精选好货", "智能手机X1", "热门商品", "热门店铺",
                "数码旗舰店", "附近商家", "猜你喜欢", "蓝牙耳机(限时抢购)"}) {
            assertTrue(s, texts.contains(s));
        }
        // The located city and coordinates are kept where the other screens read them.
        assertEquals("北京市", Tool.getStringShared(main, "city"));
        assertEquals("116.4074", Tool.getStringShared(main, "long"));
        assertEquals("39.9042", Tool.getStringShared(main, "lat"));

        opens(main, R.id.main_mall_tv, YiTaoMallActivity.class);
        opens(main, R.id.main_inter_tv, YitaoInternationalActivity.class);
        opens(main, R.id.main_procurement_tv, ProcurementActivity.class);
        opens(main, R.id.main_coor_car_tv, CoorCartActivity.class);
        opens(main, R.id.main_cool_car_tv, YiTaoCoolCarActivity.class);
        opens(main, R.id.main_snap_more_tv, SnapUpListActivity.class);
        // With no signed-in user, the message entry starts login; the scan test shows it opening
        // the message list once signed in.
        opens(main, R.id.main_msg_tv, LoginActivity.class);
        opens(main, R.id.main_life_tv, LifeServicesActivity.class);

        ListView stores = (ListView) main.findViewById(R.id.main_store1_lv);
        // The item click is fired with no view, at position 0 with id 0, and the started shop
        // intent must carry store id 1.
        stores.performItemClick(null, 0, 0);
        Intent shop = next(main);
        assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("id", 0));
        GridView like = (GridView) main.findViewById(R.id.main_like_grid);
        // Position 1 of the liked grid must open a goods detail with a positive goodsId.
        like.performItemClick(null, 1, 1);
        Intent goods = next(main);
        assertEquals(ClassifyGoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertTrue(goods.getIntExtra("goodsId", 0) > 0);
    }

    @Test
    public void searchAcrossMallLifeAndCars() {
        AppRunner runner = new AppRunner();
        MainActivity main = MainActivityTest.startMain(runner);
        // An empty search term shows a toast and starts nothing, as the null intent below
        // confirms.
        main.findViewById(R.id.main_search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        ((EditText) main.findViewById(R.id.main_search_et)).setText("手机");
        main.findViewById(R.id.main_search_btn).performClick();
        Activity result = runner.followStarted();
        assertTrue(result instanceof ClassifySearchResultActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(result).contains("智能手机X1")));

        // Each tap on the type label advances the search type, so three taps yield 2, then 3, then
        // back to 1.
        String[] types = {"2", "3", "1"};
        for (String type : types) {
            main.findViewById(R.id.main_search_type_tv).performClick();
            main.findViewById(R.id.main_search_btn).performClick();
            assertEquals(type, next(main).getStringExtra("searchType"));
        }
    }

    @Test
    public void scannedStoreCodeOpensTheStoresPayForm() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        MainActivity main = MainActivityTest.startMain(runner);
        opens(main, R.id.main_msg_tv, MessageListActivity.class);
        main.findViewById(R.id.main_scan_tv).performClick();
        Activity scanner = runner.followStarted();
        assertTrue(scanner instanceof CaptureActivity);
        // The form is the first view in the scanner's content; its second child is the field that
        // takes the code text, and 确定 finishes the scanner.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("http://www.mall.example/pay.html?storeId=1&t=1");
        MainActivityTest.find(form, "确定").performClick();
        assertTrue(scanner.isFinishing());
        // The scanner's result is passed back to the main window by hand, since finishing it in
        // the test does not deliver the result.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        runner.idle();
        Activity pay = runner.followStarted();
        assertTrue(pay instanceof ShopingcarSubmitPayActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(pay).contains("向数码旗舰店商铺转账")));

        // A code that is no store's pay code opens nothing.
        while (next(main) != null) {
            // (the pay form's own requests)
        }
        // The loop above drained the intents started by the pay form, so the assertions below see
        // only what this scan starts.
        main.findViewById(R.id.main_scan_tv).performClick();
        Intent scan = next(main);
        // hello is not a store pay code, so the main window shows a toast and starts no screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "hello"));
        runner.idle();
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
    }
}
