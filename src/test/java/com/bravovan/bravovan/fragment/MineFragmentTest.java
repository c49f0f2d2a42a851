/*
 * Robolectric tests of the main window's mine tab (rb_6), once for a signed-in buyer and once for
 * a signed-in seller. Each test builds its own AppRunner, signs in, starts the main window through
 * MainActivityTest and switches tabs. It then checks the header texts, the order counts and which
 * screen each entry starts. The helper opens clicks one view and checks the class of the activity
 * that the click started.
 */
package com.bravovan.bravovan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: the signed-in user's header, the order counts, and every entry it starts. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call checks only
     * what its own click started. If the click starts nothing, i is null and the next line throws
     * a NullPointerException rather than an assertion failure.
     */
    static Intent opens(Activity main, int id, Class<?> cls) {
        main.findViewById(id).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void buyerSeesHeaderOrderCountsAndEveryEntry() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        MainActivity main = MainActivityTest.startMain(runner);
        MainActivityTest.tab(runner, main, R.id.rb_6);
        assertTrue(MainActivityTest.shows(runner, main, "买家小王"));
        assertTrue(AppRunner.visibleTexts(main).contains("13800000001"));
        // The seeded buyer's orders: two unpaid, three paid (one refunding, one refused), one shipped, one completed to evaluate.
        TextView receive = (TextView) main.findViewById(R.id.mine_order_receive_num);
        // Waits until the receive count is shown before reading any count. The other three are
        // read straight after, so they are assumed to be filled by then.
        assertTrue(runner.waitFor(() -> receive.isShown()));
        assertEquals("1", receive.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.mine_order_pay_num)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.mine_order_send_num)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.mine_order_done_num)).getText().toString());
        // The buyer never sees the store section; the seller test checks the opposite.
        assertFalse(main.findViewById(R.id.mine_shop_ly).isShown());

        // The two arrays run in parallel: entry k must open MineOrderActivity with itemId tabs[k].
        // For example, mine_order_done_ly (k=3) gives tab 4 and mine_order_receive_ly (k=4) gives
        // tab 3. A missing extra reads as -1 and fails the comparison.
        int[] orderIds = {R.id.mine_all_order_tv, R.id.mine_order_pay_ly, R.id.mine_order_send_ly, R.id.mine_order_done_ly, R.id.mine_order_receive_ly};
        int[] tabs = {0, 1, 2, 4, 3};
        for (int k = 0; k < orderIds.length; k++) {
            assertEquals(tabs[k], opens(main, orderIds[k], MineOrderActivity.class).getIntExtra("itemId", -1));
        }
        // The receive entry is clicked a second time because its first intent was already taken
        // from the queue. This time the started screen is followed into, so its list can be
        // checked for the shipped order's goods.
        main.findViewById(R.id.mine_order_receive_ly).performClick();
        Activity orders = runner.followStarted();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(orders).contains("轻薄笔记本Pro")));

        // Each of the remaining entries is checked only by the class it starts; no extras are
        // read.
        opens(main, R.id.mine_header_ly, PersonInfoActivity.class);
        opens(main, R.id.mine_set_tv, MineSetActivity.class);
        opens(main, R.id.mine_msg_tv, MessageListActivity.class);
        opens(main, R.id.mine_pay_back_tv, PayBackActivity.class);
        opens(main, R.id.mine_wallet_tv, MyWalletActivity.class);
        opens(main, R.id.mine_account_tv, MineAccountActivity.class);
        opens(main, R.id.mine_score_tv, MineScoreActivity.class);
        opens(main, R.id.mine_card_tv, MineCardActivity.class);
        opens(main, R.id.mine_cool_car_tv, MineCoolCarActivity.class);
        opens(main, R.id.mine_code_tv, MineCodeActivity.class);
        opens(main, R.id.mine_users_tv, MineUsersActivity.class);
        opens(main, R.id.mine_tuiguang_tv, TuiGuangRecordActivity.class);
        opens(main, R.id.mine_collect_tv, MineCollectListActivity.class);
        opens(main, R.id.mine_comment_tv, MineCommentListActivity.class);
    }

    @Test
    public void sellerGetsTheGuidesAndTheStoreEntries() {
        AppRunner runner = new AppRunner();
        runner.signInSeller();
        MainActivity main = MainActivityTest.startMain(runner);
        MainActivityTest.tab(runner, main, R.id.rb_6);
        assertTrue(MainActivityTest.shows(runner, main, "卖家"));
        // First visit: the store guide, then on a tap the wallet guide, then it closes.
        assertTrue(MainActivityTest.popup().isShowing());
        View guide = MainActivityTest.popup().getContentView().findViewById(R.id.content_iv);
        guide.performClick();
        assertTrue(MainActivityTest.popup().isShowing());
        guide.performClick();
        assertFalse(MainActivityTest.popup().isShowing());

        assertTrue(main.findViewById(R.id.mine_shop_ly).isShown());
        opens(main, R.id.mine_shop_goods_tv, ShopGoodsManagerActivity.class);
        opens(main, R.id.mine_balance_tv, OrderBalanceActivity.class);
        // The shop order entry is followed into rather than checked with opens, so the activity is
        // actually created and its type is tested.
        main.findViewById(R.id.mine_shop_order_ly).performClick();
        assertTrue(runner.followStarted() instanceof ShopOrderManagerActivity);
    }
}
