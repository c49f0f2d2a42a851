package com.bravovan.bravovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitActivity;
import com.bravovan.bravovan.activity.WelcomActivityTest;
import com.bravovan.bravovan.bean.ShopingCarBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The cart tab — shops and goods, counts, selection and totals, edit/delete, the badge, then 结算. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShoppingCartFragmentTest {

    /** Puts goods in the cart the way a buyer does: the goods page's 加入购物车. */
    public static void addToCart(AppRunner runner, int goodsId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassifyGoodsDetailActivity.class).putExtra("goodsId", goodsId);
        Activity detail = runner.launch(ClassifyGoodsDetailActivity.class, i);
        runner.advance(300);
        ShadowToast.reset();
        runner.tap(detail.findViewById(R.id.tv_add_to_cart));
        assertTrue(runner.waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast())));
        detail.finish();
    }

    /** The app's start (welcome, not the first run) to the main window, then the cart tab. */
    public static MainActivity openCart(AppRunner runner) {
        MainActivity main = (MainActivity) WelcomActivityTest.relaunch(runner);
        runner.tap(main.findViewById(R.id.rb_4));
        runner.advance(500);
        return main;
    }

    /** The list row (group or child) that shows the given text. */
    public static View row(Activity a, String text) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandable_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + AppRunner.visibleTexts(a));
    }

    static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The bottom bar's 合计 (the goods rows have a tv_sum_monery of their own). */
    static String sum(Activity a) {
        return ((TextView) a.findViewById(R.id.sum_ly).findViewById(R.id.tv_sum_monery)).getText().toString();
    }

    /** A click as a user makes it: xutils' @Event listeners drop a click within 300 ms of the one before. */
    static void click(AppRunner runner, View v) {
        runner.tap(v);
        runner.advance(300);
    }

    @org.junit.After
    public void settle() {
        AppRunner.pause(); // the next test's first click is not dropped as too quick after this test's last
    }

    @Test
    public void cartCountsSelectDeleteAndSettle() {
        AppRunner runner = new AppRunner();
        runner.pause();
        runner.signInBuyer();
        addToCart(runner, 101);
        addToCart(runner, 104);
        addToCart(runner, 105);
        MainActivity main = openCart(runner);
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("数码旗舰店") && texts.contains("时尚服饰店") && texts.contains("碎花连衣裙"));
        assertEquals("3", text(main, R.id.cart_num_tv));

        // + and - change the count on the backend; the badge follows.
        click(runner, row(main, "碎花连衣裙").findViewById(R.id.btn_add));
        assertTrue(runner.waitFor(() -> BackendServer.table("cart").contains("\"goodsId\":104,\"num\":2")));
        assertTrue(runner.waitFor(() -> "4".equals(text(main, R.id.cart_num_tv))));
        click(runner, row(main, "男士纯棉衬衫").findViewById(R.id.btn_plus));
        assertEquals("已经无法再减少了哦！", ShadowToast.getTextOfLatestToast());

        // Select one goods: the shop's freight (delivery 8 + expFee 8 x 2) and total, the bottom sum.
        click(runner, row(main, "碎花连衣裙").findViewById(R.id.good_checkbox));
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains("运费：¥24.00 合计：¥422.00 | 2件"));
        assertEquals("合计：¥398.00", sum(main));
        // The whole shop, then everything.
        click(runner, row(main, "数码旗舰店").findViewById(R.id.shop_checkbox));
        assertEquals("合计：¥2297.00", sum(main));
        click(runner, main.findViewById(R.id.all_checkbutton));
        assertEquals("合计：¥2456.00", sum(main));

        // Edit mode: delete one goods through its confirm dialog.
        click(runner, main.findViewById(R.id.action_tv));
        assertEquals("取消", text(main, R.id.action_tv));
        click(runner, row(main, "男士纯棉衬衫").findViewById(R.id.btn_delete));
        runner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        assertTrue(runner.waitFor(() -> !BackendServer.table("cart").contains("\"goodsId\":105")));
        assertTrue(runner.waitFor(() -> !AppRunner.visibleTexts(main).contains("男士纯棉衬衫")));

        // Nothing selected: 结算 refuses; select all, then 结算 opens the confirm screen with both shops.
        click(runner, main.findViewById(R.id.action_tv));
        click(runner, main.findViewById(R.id.tv_submit));
        assertEquals("至少选择一个商品", ShadowToast.getTextOfLatestToast());
        click(runner, main.findViewById(R.id.all_checkbutton));
        // Select all selects each shop too: its row shows freight, total and count, and its own 结算 takes its goods.
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains("运费：¥24.00 合计：¥422.00 | 2件"));
        click(runner, row(main, "碎花连衣裙").findViewById(R.id.pay));
        @SuppressWarnings("unchecked")
        List<ShopingCarBean> shop = (List<ShopingCarBean>) runner.followStarted().getIntent().getSerializableExtra("list");
        assertEquals(1, shop.size());
        assertEquals("时尚服饰店", shop.get(0).getStoreName());
        click(runner, main.findViewById(R.id.tv_submit));
        Activity submit = runner.followStarted();
        assertTrue(submit instanceof ShopingcarSubmitActivity);
        @SuppressWarnings("unchecked")
        List<ShopingCarBean> shops = (List<ShopingCarBean>) submit.getIntent().getSerializableExtra("list");
        assertEquals(2, shops.size());
        assertEquals(2, shops.get(1).getGoodsList().get(0).getNum());
    }
}
