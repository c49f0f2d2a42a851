/*
 * Signs in the buyer and makes one withdrawal of 300, so the backend holds a single expense
 * record. It then checks the promotion records in two ways. The list opened from the Mine tab must
 * show exactly one row, reading -300.00. The account screen's promotion entry must open a web page
 * whose URL carries the user id, and whose HTML, fetched over the network, names the referral code
 * and the count of referred users.
 */
package com.bravovan.bravovan.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.AppRunner;
import com.bravovan.bravovan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.bravovan.bravovan.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion records, as a list (one row per expense record) and as the account's web page. */
@RunWith(RobolectricTestRunner.class)
public class TuiGuangRecordActivityTest {
    private final AppRunner runner = new AppRunner();

    @Test
    public void promotionRecordsListAndPage() throws Exception {
        runner.signInBuyer();
        TiXianActivityTest.withdraw(runner, TiXianActivityTest.openTiXian(runner), "300"); // the one expense record
        // The withdrawal completes asynchronously, so the test polls the cashes table for the 300
        // amount and opens the list only once that record exists.
        assertTrue(runner.waitFor(() -> BackendServer.table("cashes").contains("300.0")));
        Activity a = runner.openMine(R.id.mine_tuiguang_tv);
        assertEquals("推广记录", text(a, R.id.titleTv));
        ListView list = (ListView) a.findViewById(R.id.recordLv);
        assertTrue(runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("-300.00", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.numTV)).getText().toString());

        Activity account = runner.openMine(R.id.mine_account_tv);
        account.findViewById(R.id.tgRecordLay).performClick();
        Activity page = runner.followStarted();
        assertEquals("推广记录", text(page, R.id.titleTv));
        // The WebView shadow records the URL rather than rendering a page, so the page's content
        // is checked below by fetching that same URL.
        String url = shadowOf((WebView) page.findViewById(R.id.webWv)).getLastLoadedUrl();
        assertEquals("http://www.mall.example/web/life/getMyExtension.shtml?userid=1", url);
        try (InputStream in = new URL(url).openStream()) { // what the web view shows
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("我的推荐码：YQ100001") && html.contains("已推荐用户：1 人"));
        }
    }
}
