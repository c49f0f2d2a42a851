package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 profile edit and J15 inviter binding, from the mine tab's header. */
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
        View pop = latestPopup();
        ((EditText) pop.findViewById(R.id.nickEt)).setText("新昵称");
        pop.findViewById(R.id.conLay).performClick();
        assertTrue(runner.waitFor(() -> "新昵称".equals(SqlUtil.getUser().getUserName())));
        assertEquals("新昵称", text(info, R.id.infoNickTv));
        assertEquals("新昵称", server(AppRunner.BUYER).get("userName").getAsString());

        // Album: the picker lists a picture saved in Pictures; the pick is uploaded and becomes the avatar.
        File png = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        info.findViewById(R.id.headPicLay).performClick();
        latestPopup().findViewById(R.id.albumTv).performClick();
        Activity picker = runner.followStarted();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        clickText(picker, "完成");
        runner.deliver(info, picker);
        String album = awaitAvatarChange("http://www.mall.example/img/avatar.png");
        assertTrue(album, album.startsWith("http://demo-bos.bucket.example/headImg/1_"));
        assertEquals(album, server(AppRunner.BUYER).get("avatar").getAsString());
        assertEquals(png.length(), fetch(album).length);

        // Camera (storage mounted): the photo the camera writes is uploaded the same way.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.headPicLay).performClick();
        latestPopup().findViewById(R.id.photoTv).performClick();
        Intent capture = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        png(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        String photo = awaitAvatarChange(album);
        assertEquals(photo, server(AppRunner.BUYER).get("avatar").getAsString());
    }

    @Test
    public void bindInviterTypedOrScanned() {
        runner.signInBuyer();
        Activity info = runner.openMine(R.id.mine_header_ly);
        info.findViewById(R.id.myTuiJianLay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("YQ999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(runner); // an unknown code is refused (this screen shows no toasts): nothing is bound
        assertEquals("", server(AppRunner.BUYER).get("inviterCode").getAsString());
        assertEquals("", SqlUtil.getUser().getInviterCode());
        assertTrue(info.findViewById(R.id.tuijian_right_iv).isShown());

        // The scanner stand-in reads the invite link of the seller's QR code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        info.findViewById(R.id.myTuiJianLay).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        runner.idle();
        Activity scan = runner.followStarted();
        ((EditText) find(scan.getWindow().getDecorView(), EditText.class)).setText("http://www.mall.example/common/share/reg.jsp?code=YQ100002");
        clickText(scan, "确定");
        runner.deliver(info, scan);
        assertTrue(runner.waitFor(() -> "YQ100002".equals(SqlUtil.getUser().getInviterCode())));
        assertEquals("YQ100002", server(AppRunner.BUYER).get("inviterCode").getAsString());
        assertEquals("YQ100002", text(info, R.id.tuijian_code_tv));
        assertTrue(info.findViewById(R.id.tuijian_code_tv).isShown());
    }

    private String awaitAvatarChange(String old) {
        assertTrue(runner.waitFor(() -> !old.equals(SqlUtil.getUser().getAvatar())));
        return SqlUtil.getUser().getAvatar();
    }

    // ---- helpers shared by the mine-tab tests ----

    /** Gives a request whose answer changes nothing visible about a second to come back. */
    static void settle(AppRunner runner) {
        for (int i = 0; i < 10; i++) {
            runner.idle();
        }
    }

    static JsonObject server(String phone) {
        return JsonParser.parseString(BackendServer.user(phone)).getAsJsonObject();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View latestPopup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p.getContentView();
    }

    static void clickText(Activity a, String text) {
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + AppRunner.visibleTexts(a));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> cls) {
        for (View v : all(root)) {
            if (cls.isInstance(v)) {
                return (T) v;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
