/*
 * Checks that each rule and about page opens with its title and a loaded URL, and that the backend
 * replacement serves that URL with matching content. Each test reaches its screens in one of two
 * ways: by tapping entries from the 我的 tab and settings, or by launching MineWebActivity directly
 * with a "type" extra. fetch then requests the URL the WebView last recorded, because the shadow
 * WebView stores the URL without rendering the page.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rule and about pages (MineWebActivity per type, BoundRulesActivity), served by the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MineWebActivityTest {

    /** GETs a page as the WebView would (through the proxy settings to the backend replacement); fails unless 200. */
    static String fetch(String url) throws Exception {
        // The URL is the assertion message, so a failing status names the page. The status check
        // comes first because HttpURLConnection throws on getInputStream for error statuses.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at end of stream, then decodes the
            // bytes as UTF-8 so the Chinese text in the pages can match the assertions.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the URL that the shadow WebView under webId recorded from its last load.
     */
    private static String loaded(Activity a, int webId) {
        return shadowOf((WebView) a.findViewById(webId)).getLastLoadedUrl();
    }

    @Test
    public void rulePagesPerType() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = MineSetActivityTest.openMineTab(runner);
        MineSetActivity set = MineSetActivityTest.openSettings(runner, main);
        set.findViewById(R.id.aboutUsLay).performClick();
        Activity about = runner.followStarted();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(fetch(loaded(about, R.id.webWv)).contains("关于我们"));

        // 退货退款 and 售后服务 are entries of the 我的 tab
        String[] titles = {"退货退款", "售后服务"};
        int[] entries = {R.id.mine_return_tv, R.id.mine_service_tv};
        for (int k = 0; k < entries.length; k++) {
            main.findViewById(entries[k]).performClick();
            Activity page = runner.followStarted();
            assertEquals(titles[k], ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
            assertTrue(fetch(loaded(page, R.id.webWv)).contains("<body>"));
        }

        // Each pair is a type extra and the title it must set. cridate and users both expect 规则说明,
        // and t[0] is the failure message, so a mismatch names the type.
        String[][] types = {{"score", "积分规则"}, {"cridate", "规则说明"}, {"users", "规则说明"}, {"wallet", "钱包说明"}};
        for (String[] t : types) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MineWebActivity.class).putExtra("type", t[0]);
            Activity web = runner.launch(MineWebActivity.class, i);
            assertEquals(t[0], t[1], ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
            String page = fetch(loaded(web, R.id.webWv));
            assertTrue(t[0] + ": " + page, page.contains("<body>"));
        }
        // the promotion page is the signed-in user's own
        Activity web = runner.launch(MineWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineWebActivity.class).putExtra("type", "tuiguang"));
        assertEquals("推广记录", ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
        assertTrue(fetch(loaded(web, R.id.webWv)).contains("YQ100001"));
    }

    @Test
    public void depositRulesFromOrderRow() throws Exception {
        AppRunner runner = new AppRunner();
        Activity main = MineSetActivityTest.openMineTab(runner);
        main.findViewById(R.id.mine_all_order_tv).performClick();
        Activity orders = runner.followStarted();
        // The deposit icon belongs to an order row that appears only once the orders load, so the
        // test waits before tapping it.
        runner.waitFor(() -> orders.findViewById(R.id.is_pay_bond_iv) != null);
        orders.findViewById(R.id.is_pay_bond_iv).performClick();
        Activity rules = runner.followStarted();
        assertTrue(rules instanceof BoundRulesActivity);
        // The WebView must load exactly this constant; the fetch below then shows the backend
        // replacement serves it.
        assertEquals(Constants.BAO_ZHENG_JIN, loaded(rules, R.id.bond_wv));
        assertTrue(fetch(Constants.BAO_ZHENG_JIN).contains("保证金"));
    }
}
