/*
 * Plain checks of BaseBean's reply parsing and of Tool's request building, input validators and
 * formatters. Robolectric supplies the application Context that getParams needs. The body helper
 * flattens a RequestParams' string parameters into a map so tests can look up the data and tk
 * fields.
 */
package com.bravovan.bravovan.utils;

import com.bravovan.bravovan.bean.BaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The core rules every job rests on: the reply envelope, the request form, input checks, formats. */
@RunWith(RobolectricTestRunner.class)
public class ToolTest {
    /**
     * getData returns the data field as raw text whatever its JSON shape: an object, an array, or
     * a string without its quotes. It is null when the field is absent, and a non-JSON reply makes
     * the parser return null rather than throw.
     */
    @Test
    public void baseBeanReadsEveryShapeOfData() {
        BaseBean obj = BaseBean.praseJSONObject("{\"ret\":1,\"msg\":\"ok\",\"data\":{\"user\":{\"id\":3}}}");
        assertEquals(1, obj.getRet());
        assertEquals("ok", obj.getMsg());
        assertEquals("{\"user\":{\"id\":3}}", obj.getData());
        assertEquals("[1,2]", BaseBean.praseJSONObject("{\"ret\":1,\"data\":[1,2]}").getData());
        assertEquals("123456", BaseBean.praseJSONObject("{\"ret\":1,\"data\":\"123456\"}").getData());
        BaseBean refused = BaseBean.praseJSONObject("{\"ret\":0,\"msg\":\"密码错误\"}");
        assertEquals(0, refused.getRet());
        assertNull(refused.getData());
        assertNull(BaseBean.praseJSONObject("<html>502</html>"));
    }

    @Test
    public void paramsCarryDataAndTokenOnlyWhenGiven() {
        // A non-empty token adds a tk field next to data. An empty token and the overload without
        // a token both leave tk out.
        RequestParams withTk = Tool.getParams("{\"a\":1}", RuntimeEnvironment.getApplication(), "http://www.shop.example/x.shtml", "TK1");
        Map<String, String> body = body(withTk);
        assertEquals("{\"a\":1}", body.get("data"));
        assertEquals("TK1", body.get("tk"));
        assertEquals("http://www.shop.example/x.shtml", withTk.getUri());
        assertFalse(body(Tool.getParams("{}", RuntimeEnvironment.getApplication(), "http://www.shop.example/x.shtml", "")).containsKey("tk"));
        assertFalse(body(Tool.getParams("{}", RuntimeEnvironment.getApplication(), "http://www.shop.example/x.shtml")).containsKey("tk"));
    }

    @Test
    public void inputChecks() {
        // An 11-digit number starting 13 passes, while a leading 12 or only 10 digits fails.
        assertTrue(Tool.isMobileNO("13800000001"));
        assertFalse(Tool.isMobileNO("12800000001"));
        assertFalse(Tool.isMobileNO("1380000000"));
        // Passwords need both letters and digits: six digits alone fail, and the two-character a1
        // fails on length.
        assertTrue(Tool.isPassWord("abc123"));
        assertFalse(Tool.isPassWord("123456"));
        assertFalse(Tool.isPassWord("a1"));
        assertTrue(Tool.isEmail("a.b@shop.example"));
        assertFalse(Tool.isEmail("a.b@"));
        // The two ID numbers differ only in the last character, X against 1. So the validator
        // checks that final character, not just the length and digits.
        assertTrue(Tool.isCardId("11010519491231002X"));
        assertFalse(Tool.isCardId("110105194912310021"));
        assertTrue(Tool.isTelePhoneNO("010-62345678"));
        assertTrue(Tool.isChinese("张三"));
        assertFalse(Tool.isChinese("张3"));
    }

    /**
     * Prices keep two decimals (12.5 gives 12.50). Distances under a kilometre stay in metres, and
     * 1500 becomes 1.5km; the distance formatter accepts a number or a numeric string.
     */
    @Test
    public void priceDistanceAndDateFormats() {
        assertEquals("12.50", Tool.priceFormat(12.5));
        assertEquals("850m", Tool.formatDistance(850));
        assertEquals("1.5km", Tool.formatDistance("1500"));
        // The Calendar uses the default time zone, as the formatter presumably does. Seconds and
        // milliseconds left over from now do not change the day, so the expected strings stay
        // fixed.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 18, 10, 30);
        assertEquals("2026年12月18日", Tool.formatDate(c.getTimeInMillis(), "yyyy年MM月dd日"));
        assertEquals("2026-12-18", Tool.formatDate(String.valueOf(c.getTimeInMillis()), "yyyy-MM-dd"));
    }

    /**
     * Keys are collected into a HashMap, so if a key repeats, the later value wins.
     */
    private static Map<String, String> body(RequestParams params) {
        Map<String, String> map = new HashMap<>();
        for (KeyValue kv : params.getStringParams()) {
            map.put(kv.key, kv.getValueStr());
        }
        return map;
    }
}
