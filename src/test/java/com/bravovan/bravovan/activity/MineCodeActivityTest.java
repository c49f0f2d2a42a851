/*
 * Checks the invite code screen. The code label is checked, and the QR bitmap is decoded with
 * ZXing back to the share link. That link is fetched to confirm the registration page, then the
 * share popup is tried: QQ reports a failed share and WeChat reports no client. runner is an
 * instance field, and JUnit makes a new instance for each test method.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.bravovan.bravovan.activity.PersonInfoActivityTest.latestPopup;
import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My invite code as a QR image, and sharing it (no share client is installed here). */
@RunWith(RobolectricTestRunner.class)
public class MineCodeActivityTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void showAndShareInviteCode() throws Exception {
        runner.signInBuyer();
        Activity a = runner.openMine(R.id.mine_code_tv);
        // Compares classes exactly, so a subclass would fail.
        assertEquals(MineCodeActivity.class, a.getClass());
        assertEquals("我的邀请码:YQ100001", text(a, R.id.code_tv));
        ImageView qr = (ImageView) a.findViewById(R.id.code_iv);
        // Polled because the QR image is set only after it has been drawn.
        assertTrue(runner.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable));
        String link = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("http://www.mall.example/common/share/reg.jsp?code=YQ100001", link);
        try (InputStream in = new URL(link).openStream()) { // the page the QR code opens
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("买家小王 邀请您注册，推荐码：YQ100001"));
        }

        a.findViewById(R.id.share).performClick();
        View share = latestPopup();
        // The QZone, moments and Sina buttons must all be visible in the popup.
        assertTrue(share.findViewById(R.id.share_qzone_btn).isShown() && share.findViewById(R.id.share_circle_btn).isShown()
                && share.findViewById(R.id.share_sina_btn).isShown());
        share.findViewById(R.id.share_qq_btn).performClick();
        runner.idle();
        assertEquals("分享失败,请重新分享", ShadowToast.getTextOfLatestToast());
        // Pausing keeps the next click from being dropped as too quick after the last one.
        runner.pause();
        a.findViewById(R.id.share).performClick();
        latestPopup().findViewById(R.id.share_wx_btn).performClick();
        assertEquals("您还没有安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the pixels row by row with a stride equal to the width (a 300×300 bitmap gives 90000
     * ints), then binarises them and reads them with QRCodeReader. It throws if no QR code can be
     * read.
     */
    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
    }
}
