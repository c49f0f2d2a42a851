/*
 * The seller switches the store's business state off and back on from the settings screen; each
 * change is checked in the switch's image, in the locally stored user and in the backend's stores
 * table.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller closes and reopens the store from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MineSetActivityStoreTest {
    @Test
    public void sellerClosesAndReopensStore() {
        AppRunner runner = new AppRunner();
        // signInSeller returns the signed-in user, and the store starts out open, with state 1.
        assertEquals(1, runner.signInSeller().getStoreState());
        Activity main = runner.launch(MainActivity.class);
        main.findViewById(R.id.rb_6).performClick();
        // idle lets the mine tab finish showing before its settings row is tapped.
        runner.idle();
        main.findViewById(R.id.mine_set_tv).performClick();
        Activity set = runner.followStarted();
        View service = set.findViewById(R.id.serviceLay);
        ImageView switchBtn = (ImageView) set.findViewById(R.id.switch_btn);
        assertEquals(View.VISIBLE, service.getVisibility());
        assertTrue(AppRunner.visibleTexts(set).contains("营业状态") && switchBtn.getParent() == service);
        // getCreatedFromResId tells which mipmap the switch is drawing.
        assertEquals(R.mipmap.switch_on_btn, shadowOf(switchBtn.getDrawable()).getCreatedFromResId());

        // Tapping the whole service row toggles the state; the stored user changes only after the
        // server reply, hence the polling.
        service.performClick();
        assertTrue(runner.waitFor(() -> SqlUtil.getUser().getStoreState() == 0));
        assertEquals(R.mipmap.switch_off_btn, shadowOf(switchBtn.getDrawable()).getCreatedFromResId());
        assertEquals(0, storeState());

        service.performClick();
        assertTrue(runner.waitFor(() -> SqlUtil.getUser().getStoreState() == 1));
        assertEquals(1, storeState());
    }

    /** The state of the seller's store (id 1) on the backend. */
    private static int storeState() {
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(BackendServer.table("stores")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == 1) {
                return e.getAsJsonObject().get("state").getAsInt();
            }
        }
        throw new AssertionError("no store 1");
    }
}
