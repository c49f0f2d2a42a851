/*
 * Each test builds a fresh AppRunner, which reseeds the backend replacement, so every test starts
 * with the buyer's single seeded address. Screens are reached the way a user would reach them: the
 * main window's 我的 tab, then settings, then the address list, or, in one test, the checkout's
 * address picker. Results from finished screens are handed back by hand. The backend's addresses
 * table, read as a string, confirms what the app posted, while freshly built list rows confirm
 * what the user sees.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static com.bravovan.bravovan.fragment.ShoppingCartFragmentTest.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses from the settings screen: list, add with the area wheel, default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressMangerActivityTest {
    /**
     * Covers adding an address through the area wheel popup, making it the default, and deleting
     * the seeded address after a confirmation dialog.
     */
    @Test
    public void addSetDefaultAndDelete() throws Exception {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_6).performClick();
        runner.idle();
        main.findViewById(R.id.mine_set_tv).performClick();
        Activity set = runner.followStarted();
        set.findViewById(R.id.addressLay).performClick();
        AddressMangerActivity manager = (AddressMangerActivity) runner.followStarted();
        ListView list = (ListView) manager.findViewById(R.id.listview);
        // The list fills from a background reply, so the test waits until it holds exactly the one
        // seeded address.
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        runner.tap(manager.findViewById(R.id.submit_btn));
        AddressAddsActivity add = (AddressAddsActivity) runner.followStarted();
        ((EditText) add.findViewById(R.id.name_et)).setText("李四");
        ((EditText) add.findViewById(R.id.phone_et)).setText("13900000009");
        ((EditText) add.findViewById(R.id.address_detail_et)).setText("金水路9号");
        // Opens the area wheel popup; the area text stays empty until the popup is confirmed.
        runner.tap(add.findViewById(R.id.rl2));
        runner.idle();
        // Submitting before confirming the wheel must be refused with the 请填写省市区 toast.
        runner.tap(add.findViewById(R.id.submit_btn));
        assertEquals("请填写省市区", ShadowToast.getTextOfLatestToast());
        // The wheel popup: confirm the first province, city and district.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView area = (TextView) add.findViewById(R.id.select_address_tv);
        // tv_sure accepts the wheels' current rows, which are the first entries, and fills the
        // area text.
        clickPopup(R.id.tv_sure);
        assertTrue(area.getText().length() > 0);
        runner.tap(add.findViewById(R.id.submit_btn));
        assertTrue(runner.waitFor(add::isFinishing));
        // Passes the add screen's result back to the list screen as Android would, which makes the
        // list reload.
        shadowOf(manager).receiveResult(new Intent(manager, AddressAddsActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(BackendServer.table("addresses").contains("金水路9号"));

        // The new address becomes the default, then the old one is deleted after confirming.
        View newRow = row(list, 1);
        // The newly added row is the second row and starts out as not the default.
        assertEquals("设为默认地址", ((TextView) newRow.findViewById(R.id.default_tv)).getText().toString());
        newRow.findViewById(R.id.iv_default).performClick();
        // row() builds a fresh view from the adapter each call, so this check sees the state after
        // reloading.
        assertTrue(runner.waitFor(() -> "默认地址".contentEquals(((TextView) row(list, 1).findViewById(R.id.default_tv)).getText())));
        // Deletes the first row, which is the seeded address, and then confirms in the dialog.
        row(list, 0).findViewById(R.id.delete_tv).performClick();
        runner.idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(BackendServer.table("addresses").contains("金水路9号"));
        assertFalse(BackendServer.table("addresses").contains("农业路100号"));
    }

    /** The hardware back key on the address list opened at checkout keeps the address picked there (no 'default changed' result). */
    @Test
    public void hardwareBackKeepsCheckoutAddress() {
        AppRunner runner = new AppRunner();
        // Waits out the 350 ms click guard and runs the main looper before signing in.
        runner.pause();
        runner.signInBuyer();
        addToCart(runner, 104);
        Activity submit = ShopingcarSubmitActivityTest.confirmFromCart(runner);
        runner.tap(submit.findViewById(R.id.address_ly));
        Activity picker = runner.followStarted();
        ShopingcarSubmitActivityTest.addAddressInPicker(runner, picker);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> list.getAdapter().getCount() == 2));
        // Chooses the newly added address, not the seeded one.
        MineSteps.tapRow(picker, 1);
        ShopingcarSubmitActivityTest.returnResult(picker, submit, runner);
        assertEquals("李四", text(submit, R.id.name_tv));

        // Open the list again and leave it with the back key, changing nothing.
        runner.tap(submit.findViewById(R.id.address_ly));
        Activity again = runner.followStarted();
        // Sends only the key-down event of the back key.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShopingcarSubmitActivityTest.returnResult(again, submit, runner);
        // The checkout must still show the address picked before the list was reopened.
        assertEquals("李四", text(submit, R.id.name_tv));
    }

    /** Editing an address and cancelling the area wheel clears the area, so 提交 asks for it instead of posting empty area ids. */
    @Test
    public void cancelledAreaWheelIsNotPostedEmpty() {
        AppRunner runner = new AppRunner();
        runner.signInBuyer();
        Activity set = runner.openMine(R.id.mine_set_tv);
        runner.tap(set.findViewById(R.id.addressLay));
        Activity manager = runner.followStarted();
        ListView list = (ListView) manager.findViewById(R.id.listview);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        runner.tap(row(list, 0).findViewById(R.id.edit_tv));
        Activity edit = runner.followStarted();
        // The edit screen starts with the seeded address's area.
        assertEquals("河南省 郑州市 金水区", text(edit, R.id.select_address_tv));

        runner.tap(edit, R.id.rl2);
        // Cancelling the wheel clears the area text.
        MineSteps.tapPopup(R.id.tv_cancel);
        // click returns the toast the tap produced.
        assertEquals("请填写省市区", runner.click(edit, R.id.submit_btn));
        assertFalse(edit.isFinishing());
        String stored = BackendServer.table("addresses");
        // The stored address must keep its original area ids.
        assertTrue(stored, stored.contains("\"provinceId\":\"410000\",\"cityId\":\"410100\",\"countyId\":\"410105\""));
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row view each call.
        return list.getAdapter().getView(i, null, list);
    }

    private static void clickPopup(int id) {
        // Finds the popup most recently shown anywhere in the application.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }
}
