/*
 * Exercises the profile screen a signed-in buyer opens from the mine tab's header. It covers a
 * nickname edit in a popup, avatar changes from the album and the camera, and inviter binding,
 * either typed into a dialog or read on the scan screen. Each change is checked in up to three
 * places: the local user from SqlUtil, the screen's label, and the BackendServer user JSON looked
 * up by phone number. The static helpers at the end are also used by the other mine-tab tests.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.SqlUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.BackendServer;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile edit and inviter binding, from the mine tab's header. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void editNicknameAndAvatarFromAlbumAndCamera() throws Exception {
        runner.signInBuyer();
        Activity info = runner.openMine(R.id.mine_header_ly);
        assertEquals(PersonInfoActivity.class, info.getClass());
        assertEquals(AppRunner.BUYER, text(info, R.id.phoneNumTv));
        assertEquals("买家小王", text(info, R.id.infoNickTv));

        info.findViewById(R.id.nickNameLay).performClick();
        // The nickname editor is a PopupWindow, so its fields are found in the latest popup rather
        // than in the activity.
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.nickEt)).setText("新昵称");
        pop.findViewById(R.id.conLay).performClick();
        // The save finishes asynchronously, so the test waits on the local user record before it
        // reads the label and the backend copy.
        assertTrue(runner.waitFor(() -> "新昵称".equals(SqlUtil.getUser().getUserName())));
        assertEquals("新昵称", text(info, R.id.infoNickTv));
        assertEquals("新昵称", server(AppRunner.BUYER).get("userName").getAsString());

        // Album: the picker lists a picture saved in Pictures; the pick is uploaded and becomes the avatar.
        MineSteps.grantMedia();
        File png = MineSteps.galleryPhoto("me.png");
        info.findViewById(R.id.headPicLay).performClick();
        MineSteps.tapPopup(R.id.albumTv);
        MineSteps.pickFromAlbum(runner, info);
        // The argument is the seeded avatar URL from before the pick; the new value must be an
        // uploaded headImg URL, and its downloaded bytes must match the picked file's length.
        String album = awaitAvatarChange("http://www.mall.example/img/avatar.png");
        assertTrue(album, album.startsWith("http://demo-bos.bucket.example/headImg/1_"));
        assertEquals(album, server(AppRunner.BUYER).get("avatar").getAsString());
        assertEquals(png.length(), fetch(album).length);

        // Camera (storage mounted): the photo the camera writes is uploaded the same way.
        info.findViewById(R.id.headPicLay).performClick();
        MineSteps.tapPopup(R.id.photoTv);
        MineSteps.takePhoto(runner, info);
        // The album result is passed as the old value, so this step passes only if the camera
        // upload yields a different URL.
        String photo = awaitAvatarChange(album);
        assertEquals(photo, server(AppRunner.BUYER).get("avatar").getAsString());
        assertEquals("[]", BackendServer.cleartext()); // every call of the job went over https
    }

    @Test
    public void bindInviterTypedOrScanned() {
        runner.signInBuyer();
        Activity info = runner.openMine(R.id.mine_header_ly);
        info.findViewById(R.id.myTuiJianLay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        MineSteps.find(dialog.getWindow().getDecorView(), EditText.class, null).setText("YQ999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused code leaves nothing to wait for, so settle idles a fixed number of rounds
        // before the empty inviterCode is checked both on the backend and locally.
        settle(runner); // an unknown code is refused (this screen shows no toasts): nothing is bound
        assertEquals("", server(AppRunner.BUYER).get("inviterCode").getAsString());
        assertEquals("", SqlUtil.getUser().getInviterCode());
        assertTrue(info.findViewById(R.id.tuijian_right_iv).isShown());

        // The scanner stand-in reads the invite link of the seller's QR code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        info.findViewById(R.id.myTuiJianLay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runner.idle();
        Activity scan = runner.followStarted();
        MineSteps.find(scan.getWindow().getDecorView(), EditText.class, null).setText("http://www.mall.example/common/share/reg.jsp?code=YQ100002");
        MineSteps.find(scan.getWindow().getDecorView(), TextView.class, "确定").performClick();
        // After runner.deliver(info, scan), the bound code must be YQ100002, the code parameter of
        // the link typed on the scan screen.
        runner.deliver(info, scan);
        assertTrue(runner.waitFor(() -> "YQ100002".equals(SqlUtil.getUser().getInviterCode())));
        assertEquals("YQ100002", server(AppRunner.BUYER).get("inviterCode").getAsString());
        assertEquals("YQ100002", text(info, R.id.tuijian_code_tv));
        assertTrue(info.findViewById(R.id.tuijian_code_tv).isShown());
    }

    /**
     * Waits until the stored avatar differs from old, then returns it; it detects only a change,
     * not a particular value, so callers check the result themselves.
     */
    private String awaitAvatarChange(String old) {
        assertTrue(runner.waitFor(() -> !old.equals(SqlUtil.getUser().getAvatar())));
        return SqlUtil.getUser().getAvatar();
    }

    // ---- helpers shared by the mine-tab tests ----

    /** Gives a request whose answer changes nothing visible about a second to come back. */
    static void settle(AppRunner runner) {
        // Ten idle rounds make a fixed budget in place of a condition, because the caller has no
        // visible change to wait on.
        for (int i = 0; i < 10; i++) {
            runner.idle();
        }
    }

    /**
     * Parses the backend's record for this phone into a Gson object, so tests can read fields such
     * as userName, avatar and inviterCode.
     */
    static JsonObject server(String phone) {
        return JsonParser.parseString(BackendServer.user(phone)).getAsJsonObject();
    }

    /**
     * Returns the content view of the most recently shown PopupWindow, so it must be called right
     * after the click that opens the popup.
     */
    static View latestPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    /**
     * Reads the whole body at the URL; try-with-resources closes the stream even when the read
     * throws.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
