// Stand-in backend for this app's tests and start: cart, addresses, goods orders (cart, panic-buy), service orders
// and vouchers, payments (balance with the pay password; SDK pay strings), order comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import static stubserver.BackendServer.route;
import static stubserver.State.*;

final class OrderApi {
    static final BackendServer.Fail NO_ORDER = new BackendServer.Fail("订单不存在");

    static void register() {
        // ---- cart ----
        route(r -> { JsonObject u = r.user(); return r.d.has("goodsId") ? o("cnt", cartCount(u)) : (Object) String.valueOf(cartCount(u)); }, "/rest/cart/cartCnt.shtml");
        route(OrderApi::cartList, "/rest/cart/myCartList.shtml");
        route(OrderApi::addToCart, "/rest/cart/addToCart.shtml");
        route(r -> { JsonObject c = myCart(r, r.i("cartId", r.i("id")));
            int n = r.i("num", 1);
            if (n < 1) { delete("cart", c); return null; }
            JsonObject g = byId("goods", i(c, "goodsId"));
            if (g != null && n > i(g, "storage")) throw new BackendServer.Fail("库存不足");
            c.addProperty("num", n); return null; }, "/rest/cart/updateCartCnt.shtml");
        route(r -> { for (String id : r.need("cartIds", "请选择商品").split(",")) delete("cart", myCart(r, Integer.parseInt(id.trim()))); return null; }, "/rest/cart/delCarts.shtml");
        // ---- addresses ----
        route(r -> map(addresses(r.uid()), OrderApi::address), "/rest/appuser/address/getMyAddress.shtml");
        route(r -> { JsonObject a = first("addresses", "userId", r.uid(), "isDefault", true);
            return a == null ? o("id", 0, "address_id", 0) : address(a); }, "/rest/appuser/address/getMyDefaultAddress.shtml");
        route(r -> saveAddress(r, new JsonObject()), "/rest/appuser/address/addAddress.shtml");
        route(r -> saveAddress(r, myAddress(r, r.i("id", r.i("address_id")))), "/rest/appuser/address/editAddress.shtml");
        route(r -> { JsonObject a = myAddress(r, r.i("addressId", r.i("id")));
            for (JsonObject x : addresses(r.uid())) x.addProperty("isDefault", x == a); return null; }, "/rest/appuser/address/editDefault.shtml");
        route(r -> { JsonObject a = myAddress(r, r.i("id", r.i("addressId")));
            delete("addresses", a);
            if (a.get("isDefault").getAsBoolean() && !addresses(r.uid()).isEmpty()) addresses(r.uid()).get(0).addProperty("isDefault", true);
            return null; }, "/rest/appuser/address/deleteAddress.shtml");
        // ---- goods orders ----
        route(OrderApi::generate, "/rest/order/generateOrder.shtml");
        route(r -> { JsonObject g = need("goods", r.i("goodsId"), "商品不存在"); canPanic(r.userOrNull(), g); return null; }, "/rest/order/judgeShopGoods.shtml");
        route(OrderApi::panicOrder, "/rest/order/panicGenerateOrder.shtml");
        route(r -> orderList(r, where("orders", "buyerId", r.uid(), "deleted", false), false), "/rest/order/myOrderList.shtml");
        route(r -> { JsonObject u = r.user(); JsonObject s = first("stores", "userId", u.get("id"));
            if (s == null) throw new BackendServer.Fail("您还没有店铺");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject x : where("orders", "storeId", s.get("id"))) if (!x.has("sellerDeleted")) all.add(x);
            JsonObject p = orderList(r, all, true);
            int today = 0; String day = date(now(), "yyyyMMdd");
            for (JsonObject x : all) if (date(l(x, "createDate"), "yyyyMMdd").equals(day)) today++;
            p.addProperty("today", today); p.addProperty("all", all.size());
            return p; }, "/rest/order/getStoreOrders.shtml");
        route(r -> orderDetail(order(r, "orderId", false)), "/rest/order/orderDetail.shtml");
        route(r -> { JsonObject x = order(r, "orderId", false);
            if (!s(x, "state").equals("10")) throw new BackendServer.Fail("订单不可取消");
            x.addProperty("state", "0"); restock(x); return null; }, "/rest/order/cancelOrder.shtml");
        route(r -> { JsonObject x = order(r, r.has("id") ? "id" : "orderId", false);
            if (!s(x, "state").equals("0") && !s(x, "state").equals("40")) throw new BackendServer.Fail("订单不可删除");
            x.addProperty(i(x, "buyerId") == r.uid() ? "deleted" : "sellerDeleted", true); return null; }, "/rest/order/delOrder.shtml");
        route(OrderApi::confirm, "/rest/order/confirmOrder.shtml");
        route(r -> { JsonObject x = order(r, "orderId", false);
            String st = s(x, "state");
            if (!st.equals("20") && !st.equals("30")) throw new BackendServer.Fail("该订单不能申请退款");
            if (i(x, "refundState") == 1) throw new BackendServer.Fail("已申请退款");
            x.addProperty("refundState", 1); x.addProperty("refundReason", r.s("reason")); x.addProperty("refundDate", now());
            return null; }, "/rest/order/applyRefund.shtml");
        route(r -> { JsonObject x = order(r, "orderId", true);
            if (!s(x, "state").equals("20")) throw new BackendServer.Fail("订单不是待发货状态");
            if (i(x, "refundState") == 1) throw new BackendServer.Fail("买家申请了退款");
            x.addProperty("state", "30"); x.addProperty("shipDate", now());
            x.addProperty("expressCode", r.s("expressCode", "yuantong")); x.addProperty("expressName", r.s("expressName", "圆通速递"));
            x.addProperty("shippingCode", r.s("shippingCode", "YT" + (8800000000L + i(x, "id"))));
            return null; }, "/rest/order/confirmSend.shtml");
        route(OrderApi::refund, "/rest/order/refound.shtml");
        route(r -> { JsonObject u = r.user(); JsonObject s = first("stores", "userId", u.get("id"));
            int[] n = new int[5];
            for (JsonObject x : where("orders", "buyerId", u.get("id"), "deleted", false)) { int k = i(x, "state") / 10; if (k >= 1 && k <= 3 || k == 4 && i(x, "evalState") == 0) n[k]++; }
            int m = 0; if (s != null) m = where("orders", "storeId", s.get("id"), "state", "20").size();
            return o("manager", m, "u10", n[1], "u20", n[2], "u30", n[3], "u40", n[4]); }, "/rest/order/unread.shtml");
        // ---- payments ----
        route(r -> pay(r, goodsOrders(r.uid(), r.need("orderSn", "订单不存在")), r.s("paycode"), "orders"), "/rest/pay/prePay.shtml");
        route(r -> pay(r, Collections.singletonList(serviceOrder(r.uid(), r.need("orderSn", "订单不存在"))), r.s("paycode"), "serviceOrders"), "/rest/pay/prePay2.shtml");
        route(OrderApi::preScanPay, "/rest/pay/preScanPay.shtml");
        route(OrderApi::scanPayAccount, "/rest/appuser/scanPay_account.shtml");
        route(r -> { JsonObject u = r.userBy("pdrUserId");
            double amt = r.dbl("pdrAmount");
            if (amt <= 0) throw new BackendServer.Fail("请输入充值金额");
            JsonObject rc = insert("recharges", o("userId", u.get("id"), "amount", amt, "payment", r.s("pdrPaymentCode"), "state", 0, "sn", sn(), "createDate", now()));
            return sdkString(r.s("pdrPaymentCode"), s(rc, "sn"), amt); }, "/rest/pay/preRechargePay.shtml");
        route(r -> { List<JsonObject> l = goodsOrders(r.uid(), r.need("paySn", "订单不存在"));
            int pts = 0; for (JsonObject x : l) { if (s(x, "state").equals("10")) throw new BackendServer.Fail("订单未支付"); pts += i(x, "points"); }
            return o("points", pts); }, "/rest/order/getPointsByPaySn.shtml");
        route(r -> { JsonObject sp = first("scanPays", "userId", r.uid(), "orderSn", r.s("orderSn")); // the scan-pay success page asks here too
            if (sp != null) return o("points", 0);
            JsonObject x = serviceOrder(r.uid(), r.need("orderSn", "订单不存在"));
            if (s(x, "state").equals("10")) throw new BackendServer.Fail("订单未支付");
            return o("points", i(x, "points")); }, "/rest/order/getServicePointsByPaySn.shtml");
        // ---- service orders, vouchers ----
        route(OrderApi::genServiceOrder, "/rest/lifeApi/genServiceOrder.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            return paged(vouchers(u, false), r.page(), 10, "list", v -> voucherRow(v)); }, "/rest/lifeApi/getMyVoucher.shtml");
        route(r -> { JsonObject v = need("serviceOrders", r.i("voucherId", r.i("id")), "券不存在");
            if (i(v, "userId") != r.uid()) throw new BackendServer.Fail("券不存在");
            JsonObject g = svcGoods(v);
            return o("id", v.get("id"), "goodsId", v.get("goodsId"), "class_code", s(v, "type"), "realAmount", money(d(v, "amount")), "createDate", l(v, "createDate"),
                    "phone", s(v, "phone"), "orderSn", s(v, "orderSn"), "code", s(v, "code"), "endTime", endTime(v), "status", vStatus(v),
                    "goodsName", s(g, "name"), "goodsImg", img(g, "img")); }, "/rest/lifeApi/getVoucherInfo.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            return paged(vouchers(u, true), r.page(), 10, "list", v -> { JsonObject k = svcGoods(v); JsonObject c = comment(v);
                return o("code", s(v, "code"), "status", vStatus(v), "real_amount", money(d(v, "amount")), "create_date", l(v, "createDate"), "goods_id", v.get("goodsId"),
                        "goods_name", s(k, "name"), "goods_img", img(k, "img"), "color", s(k, "color"), "phone", s(v, "phone"), "order_id", v.get("id"), "sogId", v.get("id"),
                        "voucherId", v.get("id"), "evaluationState", c == null && !v.has("evalDeleted") ? 0 : 1, "sgeId", c == null ? "" : i(c, "id"), "geval_content", c == null ? "" : s(c, "content")); }); },
                "/rest/lifeApi/getMyCar.shtml");
        // ---- comments ----
        route(OrderApi::myEvaluates, "/rest/order/getMyEvaluates.shtml");
        route(r -> { JsonObject c = need("comments", r.i("sgeId", r.i("id")), "评论不存在");
            if (i(c, "userId") != r.uid()) throw new BackendServer.Fail("评论不存在");
            if (c.has("voucherId")) byId("serviceOrders", i(c, "voucherId")).addProperty("evalDeleted", 1); // the voucher stays evaluated
            delete("comments", c); return null; }, "/rest/order/deleteEvaluate.shtml");
        route(OrderApi::addOrderEvals, "/rest/order/addOrderEvals.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            JsonObject v = need("serviceOrders", r.i("voucherId", r.i("sogId")), "券不存在");
            if (i(v, "userId") != i(u, "id") || s(v, "state").equals("10")) throw new BackendServer.Fail("该订单不能评价");
            if (comment(v) != null) throw new BackendServer.Fail("已评价");
            JsonObject g = svcGoods(v);
            insert("comments", o("userId", u.get("id"), "serviceGoodsId", v.get("goodsId"), "storeId", g.get("storeId"), "voucherId", v.get("id"),
                    "scores", r.i("scores", 5), "content", r.need("comment", "请输入评价内容"), "images", r.s("img"), "anony", 0, "createDate", now()));
            return null; }, "/rest/lifeApi/addVoucherEvals.shtml");
    }

    // ---- cart ----
    static int cartCount(JsonObject u) { int n = 0; for (JsonObject c : where("cart", "userId", u.get("id"))) n += i(c, "num"); return n; }

    static JsonObject myCart(Req r, int id) {
        JsonObject c = byId("cart", id);
        if (c == null || i(c, "userId") != r.uid()) throw new BackendServer.Fail("购物车商品不存在");
        return c;
    }

    static Object cartList(Req r) {
        JsonObject u = r.user();
        LinkedHashMap<Integer, JsonArray> byStore = new LinkedHashMap<>();
        for (JsonObject c : where("cart", "userId", u.get("id"))) {
            JsonObject g = byId("goods", i(c, "goodsId"));
            if (g == null || r.has("storeId") && i(g, "storeId") != r.i("storeId")) continue;
            JsonObject st = byId("stores", i(g, "storeId"));
            int gs = i(g, "state") != 1 ? 2 : i(g, "storage") <= 0 ? 3 : 1;
            if (st == null || i(st, "state") != 1) gs = 2;
            byStore.computeIfAbsent(i(g, "storeId"), k -> new JsonArray()).add(o("id", i(c, "id"), "goodsId", i(g, "id"),
                    "goodsName", s(g, "name"), "goods_image", img(g, "img"), "num", i(c, "num"), "price", money(CatalogApi.price(g)),
                    "priceType", s(g, "priceType").isEmpty() ? "1" : s(g, "priceType"), "stepPrice", s(g, "stepPrice"), "storage", i(g, "storage"),
                    "goodsState", gs, "expFee", money(d(g, "expFee")), "skuId", s(c, "skuId")));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byStore.entrySet()) {
            JsonObject st = byId("stores", e.getKey());
            double sum = 0; int n = 0;
            for (JsonElement x : e.getValue()) { sum += Double.parseDouble(s(x.getAsJsonObject(), "price")) * i(x.getAsJsonObject(), "num"); n += i(x.getAsJsonObject(), "num"); }
            out.add(o("id", st.get("id"), "storeId", st.get("id"), "storeName", s(st, "name"), "storeFreePrice", money(d(st, "freePrice")), "baozhengjin_status", s(st, "bond"),
                    "delivery", d(st, "delivery"), "originPrice", d(st, "originPrice"), "dispatchType", 1, "num", n, "price", round(sum),
                    "goodsList", e.getValue(), "remark", "", "invoiceBean", null));
        }
        return out;
    }

    static Object addToCart(Req r) {
        JsonObject u = r.user();
        JsonObject g = need("goods", r.i("goodsId"), "商品不存在");
        if (i(g, "state") != 1) throw new BackendServer.Fail("商品已下架");
        int n = r.i("num", 1);
        if (n < 1) throw new BackendServer.Fail("数量不能小于1");
        JsonObject c = first("cart", "userId", u.get("id"), "goodsId", g.get("id"));
        int total = n + (c == null ? 0 : i(c, "num"));
        if (total > i(g, "storage")) throw new BackendServer.Fail("库存不足");
        if (c == null) c = insert("cart", o("userId", u.get("id"), "goodsId", g.get("id"), "num", n, "skuId", r.s("skuId"), "createDate", now()));
        else c.addProperty("num", total);
        return String.valueOf(i(c, "id"));
    }

    // ---- addresses ----
    static List<JsonObject> addresses(int uid) { return where("addresses", "userId", uid); }

    static JsonObject myAddress(Req r, int id) {
        JsonObject a = byId("addresses", id);
        if (a == null || i(a, "userId") != r.uid()) throw new BackendServer.Fail("地址不存在");
        return a;
    }

    static JsonObject address(JsonObject a) {
        return o("id", a.get("id"), "address_id", a.get("id"), "name", s(a, "name"), "phone", s(a, "phone"), "address", s(a, "address"), "area_info", s(a, "areaInfo"),
                "province_id", s(a, "provinceId"), "city_id", s(a, "cityId"), "county_id", s(a, "countyId"), "is_default", a.get("isDefault").getAsBoolean());
    }

    static Object saveAddress(Req r, JsonObject a) {
        int uid = r.uid();
        boolean add = !a.has("id");
        String name = r.need("name", "请输入收货人"), phone = r.need("phone", "请输入手机号"), addr = r.need("address", "请输入详细地址"), area = r.need("areaInfo", "请选择地区");
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fail("手机号格式不正确");
        boolean def = r.s("isDefault").equals("true") || r.s("isDefault").equals("1") || add && addresses(uid).isEmpty()
                || !add && !r.has("isDefault") && a.get("isDefault").getAsBoolean();
        if (def) for (JsonObject x : addresses(uid)) x.addProperty("isDefault", false);
        a.addProperty("userId", uid);
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("address", addr);
        a.addProperty("areaInfo", area);
        for (String k : new String[]{"provinceId", "cityId", "countyId"}) a.addProperty(k, r.s(k));
        a.addProperty("isDefault", def);
        if (add) insert("addresses", a);
        return null;
    }

    // ---- orders ----

    static JsonObject lineOf(JsonObject g, int num) {
        return o("goodsId", g.get("id"), "name", s(g, "name"), "img", s(g, "img"), "price", CatalogApi.price(g), "num", num, "skuName", s(g, "name"));
    }

    static void takeStock(JsonObject g, int num) {
        if (i(g, "state") != 1) throw new BackendServer.Fail(s(g, "name") + " 已下架");
        if (num < 1 || num > i(g, "storage")) throw new BackendServer.Fail(s(g, "name") + " 库存不足");
        g.addProperty("storage", i(g, "storage") - num);
    }

    static void restock(JsonObject x) {
        for (JsonElement e : a(x, "goods")) { JsonObject g = byId("goods", i(e.getAsJsonObject(), "goodsId")); if (g != null) g.addProperty("storage", i(g, "storage") + i(e.getAsJsonObject(), "num")); }
    }

    /** Freight as the confirm screen shows it: the store's delivery fee plus each goods' expFee x num; none for pickup. */
    static JsonObject newOrder(JsonObject u, JsonObject store, JsonArray lines, double expFee, int dispatchType, JsonObject addr, String paySn, String message, String invoice, String invoiceType, String kind) {
        double amount = 0;
        for (JsonElement e : lines) amount += d(e.getAsJsonObject(), "price") * i(e.getAsJsonObject(), "num");
        double ship = dispatchType == 2 ? 0 : round(d(store, "delivery") + expFee);
        JsonObject x = o("orderSn", sn(), "paySn", paySn, "buyerId", u.get("id"), "storeId", store.get("id"), "state", "10", "refundState", 0, "evalState", 0,
                "goodsAmount", round(amount), "shippingFee", ship, "amount", round(amount + ship), "dispatchType", dispatchType, "message", message,
                "invoice", invoice, "invoiceType", invoiceType, "goods", lines, "kind", kind, "deleted", false, "createDate", now(), "points", (int) (amount + ship));
        if (addr != null) { x.addProperty("name", s(addr, "name")); x.addProperty("phone", s(addr, "phone")); x.addProperty("areaInfo", s(addr, "areaInfo")); x.addProperty("address", s(addr, "address")); }
        return insert("orders", x);
    }

    static Object generate(Req r) {
        JsonObject u = r.user();
        JsonElement ordersEl = r.d.get("order");
        if (ordersEl != null && ordersEl.isJsonPrimitive()) ordersEl = JsonParser.parseString(ordersEl.getAsString());
        if (ordersEl == null || !ordersEl.isJsonArray() || ordersEl.getAsJsonArray().size() == 0) throw new BackendServer.Fail("请选择商品");
        String paySn = "P" + sn();
        List<JsonObject> made = new ArrayList<>();
        List<JsonObject[]> taken = new ArrayList<>();
        try {
            for (JsonElement oe : ordersEl.getAsJsonArray()) {
                JsonObject so = oe.getAsJsonObject();
                JsonObject store = need("stores", i(so, "storeId"), "店铺不存在");
                if (i(store, "state") != 1) throw new BackendServer.Fail(s(store, "name") + " 已打烊");
                JsonObject common = so.has("orderCommon") && so.get("orderCommon").isJsonObject() ? so.getAsJsonObject("orderCommon") : new JsonObject();
                int dispatch = i(so, "dispatchType") == 2 ? 2 : 1;
                JsonObject addr = null;
                if (dispatch == 1) {
                    addr = byId("addresses", i(common, "addressId"));
                    if (addr == null || i(addr, "userId") != i(u, "id")) throw new BackendServer.Fail("请选择收货地址");
                }
                JsonArray lines = new JsonArray();
                double expFee = 0;
                for (JsonElement ge : a(so, "orderGoods")) {
                    JsonObject og = ge.getAsJsonObject();
                    JsonObject g = need("goods", i(og, "goodsId"), "商品不存在");
                    if (i(g, "storeId") != i(store, "id")) throw new BackendServer.Fail("商品不属于该店铺");
                    takeStock(g, i(og, "num"));
                    taken.add(new JsonObject[]{g, o("num", i(og, "num"))});
                    lines.add(lineOf(g, i(og, "num")));
                    expFee += d(g, "expFee") * i(og, "num");
                }
                if (lines.size() == 0) throw new BackendServer.Fail("请选择商品");
                made.add(newOrder(u, store, lines, expFee, dispatch, addr, paySn, s(common, "orderMessage"), s(common, "invoiceInfo"), s(common, "invoiceType"), "goods"));
            }
        } catch (BackendServer.Fail f) {
            for (JsonObject[] t : taken) t[0].addProperty("storage", i(t[0], "storage") + i(t[1], "num"));
            for (JsonObject x : made) delete("orders", x);
            throw f;
        }
        double total = 0; int pts = 0;
        for (JsonObject x : made) {
            total += d(x, "amount"); pts += i(x, "points");
            for (JsonElement e : a(x, "goods")) { JsonObject c = first("cart", "userId", u.get("id"), "goodsId", i(e.getAsJsonObject(), "goodsId")); if (c != null) delete("cart", c); }
        }
        return o("orderSn", made.size() == 1 ? s(made.get(0), "orderSn") : paySn, "orderCount", made.size(), "amount", round(d(u, "balance")),
                "price", round(total), "points", String.valueOf(pts), "paySn", paySn);
    }

    static void canPanic(JsonObject u, JsonObject g) {
        if (i(g, "buyType") == 1) throw new BackendServer.Fail("该商品不是抢购商品");
        if (i(g, "state") != 1 || i(g, "storage") <= 0) throw new BackendServer.Fail("已抢光");
        if (u != null) for (JsonObject x : where("orders", "buyerId", u.get("id"), "kind", "panic"))
            if (!s(x, "state").equals("0") && i(a(x, "goods").get(0).getAsJsonObject(), "goodsId") == i(g, "id")) throw new BackendServer.Fail("每人限购一件");
    }

    static Object panicOrder(Req r) {
        JsonObject u = r.user();
        JsonObject g = need("goods", r.i("goodsId"), "商品不存在");
        canPanic(u, g);
        JsonObject addr = byId("addresses", r.i("addressId"));
        if (addr == null || i(addr, "userId") != i(u, "id")) throw new BackendServer.Fail("请选择收货地址");
        takeStock(g, 1);
        JsonArray lines = new JsonArray();
        lines.add(lineOf(g, 1));
        JsonObject x = newOrder(u, byId("stores", i(g, "storeId")), lines, d(g, "expFee"), 1, addr, "P" + sn(), "", "", "", "panic");
        return s(x, "orderSn");
    }

    /** An order by id or orderSn; the buyer's own (or, for seller calls, the own store's). */
    static JsonObject order(Req r, String key, boolean seller) {
        JsonObject u = r.user();
        String v = r.s(key);
        JsonObject x = first("orders", "orderSn", v);
        if (x == null && v.matches("\\d{1,9}")) x = byId("orders", Integer.parseInt(v));
        if (x == null) throw NO_ORDER;
        JsonObject st = byId("stores", i(x, "storeId"));
        boolean mine = i(x, "buyerId") == i(u, "id"), mySale = st != null && i(st, "userId") == i(u, "id");
        if (seller ? !mySale : !(mine || mySale)) throw NO_ORDER;
        return x;
    }

    static List<JsonObject> goodsOrders(int uid, String sn) {
        List<JsonObject> l = where("orders", "buyerId", uid, "orderSn", sn);
        if (l.isEmpty()) l = where("orders", "buyerId", uid, "paySn", sn);
        if (l.isEmpty()) throw NO_ORDER;
        return l;
    }

    static JsonObject orderRow(JsonObject x) {
        JsonObject st = byId("stores", i(x, "storeId"));
        JsonObject buyer = byId("users", i(x, "buyerId"));
        int n = 0;
        JsonArray goods = new JsonArray();
        for (JsonElement e : a(x, "goods")) {
            JsonObject l = e.getAsJsonObject(); n += i(l, "num");
            goods.add(o("goods_id", l.get("goodsId"), "sku_name", s(l, "skuName"), "goods_name", s(l, "name"), "price", d(l, "price"), "num", String.valueOf(i(l, "num")),
                    "goods_image", img(l, "img"), "prop", "", "pvalue", ""));
        }
        return o("id", x.get("id"), "order_sn", s(x, "orderSn"), "pay_sn", s(x, "paySn"), "store_id", String.valueOf(i(x, "storeId")), "store_name", s(st, "name"),
                "num", String.valueOf(n), "order_amount", d(x, "amount"), "goods_amount", d(x, "goodsAmount"), "shipping_fee", money(d(x, "shippingFee")),
                "order_state", s(x, "state"), "refund_state", String.valueOf(i(x, "refundState")), "evaluation_state", String.valueOf(i(x, "evalState")),
                "baozhengjin_status", s(st, "bond"), "tel", s(st, "phone"), "express_code", s(x, "expressCode"), "express_name", s(x, "expressName"),
                "shipping_code", s(x, "shippingCode"), "phone", buyer == null ? "" : s(buyer, "phone"), "buyer_name", buyer == null ? "" : s(buyer, "userName"),
                "create_date", l(x, "createDate"), "goodsList", goods);
    }

    static JsonObject orderList(Req r, List<JsonObject> l, boolean seller) {
        List<JsonObject> out = new ArrayList<>();
        String st = r.s("state");
        for (JsonObject x : l) {
            if (r.has("refound") ? i(x, "refundState") == 0 : !st.isEmpty() && !st.equals("0") && !s(x, "state").equals(st)) continue;
            if (!r.has("refound") && !st.isEmpty() && !seller && i(x, "refundState") == 2) continue;
            out.add(x);
        }
        sortBy(out, "createDate", true);
        return paged(out, r.page(), 10, "list", OrderApi::orderRow);
    }

    static JsonObject orderDetail(JsonObject x) {
        JsonObject row = orderRow(x);
        JsonObject inv = null;
        try { if (!s(x, "invoice").isEmpty()) inv = JsonParser.parseString(s(x, "invoice")).getAsJsonObject(); } catch (RuntimeException ignored) { }
        for (Map.Entry<String, JsonElement> e : o("name", s(x, "name"), "phone", s(x, "phone"), "area_info", s(x, "areaInfo"), "address", s(x, "address"),
                "dispatch_type", i(x, "dispatchType"), "refund_reason", s(x, "refundReason"), "refund_date", x.has("refundDate") ? String.valueOf(l(x, "refundDate")) : "",
                "invoice_info", inv, "invoice_type", s(x, "invoiceType"), "order_message", s(x, "message"), "payment_time", x.has("payDate") ? String.valueOf(l(x, "payDate")) : "").entrySet())
            row.add(e.getKey(), e.getValue());
        return row;
    }

    static Object confirm(Req r) {
        JsonObject x = order(r, "orderId", false); // the buyer, or the seller (a picked-up order)
        if (!s(x, "state").equals("30") && !(s(x, "state").equals("20") && i(x, "dispatchType") == 2)) throw new BackendServer.Fail("订单不是待收货状态");
        if (i(x, "refundState") == 1) throw new BackendServer.Fail("订单退款处理中");
        x.addProperty("state", "40");
        x.addProperty("finishDate", now());
        x.addProperty("settleState", 0); // the seller can now settle it
        return null;
    }

    static Object refund(Req r) {
        JsonObject x = order(r, "orderId", true);
        if (i(x, "refundState") != 1) throw new BackendServer.Fail("买家未申请退款");
        int st = r.i("state");
        if (st != 2 && st != 3) throw new BackendServer.Fail("参数错误");
        x.addProperty("refundState", st);
        if (st == 2) {
            JsonObject u = byId("users", i(x, "buyerId"));
            u.addProperty("balance", round(d(u, "balance") + d(x, "amount")));
            WalletApi.bill(u, d(x, "amount"), "12", "退款", "订单退款 " + s(x, "orderSn"));
            restock(x);
        }
        return null;
    }

    // ---- payment ----
    static String sdkString(String code, String sn, double amount) {
        return code + "_pay&out_trade_no=" + sn + "&total_fee=" + money(amount) + "&subject=stub";
    }

    static void checkPayPwd(JsonObject u, String pwd) {
        if (s(u, "payPwd").isEmpty()) throw new BackendServer.Fail("请先设置支付密码");
        if (!s(u, "payPwd").equals(pwd)) throw new BackendServer.Fail("支付密码错误");
    }

    static void debit(JsonObject u, double amount, String label) {
        if (d(u, "balance") + 1e-9 < amount) throw new BackendServer.Fail("余额不足");
        u.addProperty("balance", round(d(u, "balance") - amount));
        WalletApi.bill(u, -amount, "20", "余额消费", label);
    }

    static Object pay(Req r, List<JsonObject> orders, String code, String table) {
        JsonObject u = r.user();
        double total = 0;
        for (JsonObject x : orders) {
            if (!s(x, "state").equals("10")) throw new BackendServer.Fail("订单已支付或已取消");
            total += d(x, "amount");
        }
        total = round(total);
        if (code.equals("acpay")) {
            checkPayPwd(u, r.s("paypwd"));
            debit(u, total, "订单支付 " + s(orders.get(0), table.equals("orders") ? "paySn" : "orderSn"));
            for (JsonObject x : orders) paid(x, u, "acpay");
            return null;
        }
        if (!code.equals("alipay") && !code.equals("unionpay") && !code.equals("wxpay")) throw new BackendServer.Fail("不支持的支付方式");
        for (JsonObject x : orders) x.addProperty("payment", code);
        return sdkString(code, s(orders.get(0), table.equals("orders") ? "paySn" : "orderSn"), total);
    }

    /** The payment channel's notice that the SDK payment of sn (orderSn, paySn, scan-pay or recharge sn) went through. */
    static void notifyPaid(String sn) {
        List<JsonObject> l = where("orders", "paySn", sn);
        if (l.isEmpty()) l = where("orders", "orderSn", sn);
        if (l.isEmpty()) l = where("serviceOrders", "orderSn", sn);
        for (JsonObject x : l) if (s(x, "state").equals("10")) paid(x, byId("users", i(x, x.has("buyerId") ? "buyerId" : "userId")), s(x, "payment").isEmpty() ? "alipay" : s(x, "payment"));
        JsonObject sp = first("scanPays", "orderSn", sn);
        if (sp != null && s(sp, "state").equals("10")) {
            sp.addProperty("state", "20");
            JsonObject st = byId("stores", i(sp, "storeId")), seller = st == null ? null : byId("users", i(st, "userId"));
            if (seller != null) { seller.addProperty("balance", round(d(seller, "balance") + d(sp, "amount"))); WalletApi.bill(seller, d(sp, "amount"), "13", "收款", "扫码收款"); }
            l.add(sp);
        }
        JsonObject rc = first("recharges", "sn", sn);
        if (rc != null && i(rc, "state") == 0) {
            rc.addProperty("state", 1);
            JsonObject u = byId("users", i(rc, "userId"));
            u.addProperty("balance", round(d(u, "balance") + d(rc, "amount")));
            WalletApi.bill(u, d(rc, "amount"), "11", "充值", s(rc, "payment") + "充值");
            l.add(rc);
        }
        if (l.isEmpty()) throw new BackendServer.Fail("订单不存在或已支付");
    }

    static void paid(JsonObject x, JsonObject u, String code) {
        x.addProperty("state", "20");
        x.addProperty("payment", code);
        x.addProperty("payDate", now());
        int pts = i(x, "points");
        u.addProperty("points", i(u, "points") + pts);
        insert("scores", o("userId", u.get("id"), "score", pts, "note", "购物赠送", "createDate", now()));
        if (x.has("type")) { // a service order: issue the voucher
            x.addProperty("code", String.valueOf(10000000 + rnd.nextInt(90000000)));
            x.addProperty("endTime", now() + 30L * 24 * 3600 * 1000);
        }
        for (JsonElement e : a(x, "goods")) { JsonObject g = byId("goods", i(e.getAsJsonObject(), "goodsId")); if (g != null) g.addProperty("salenum", i(g, "salenum") + i(e.getAsJsonObject(), "num")); }
        JsonObject sg = x.has("type") ? svcGoods(x) : null;
        if (sg != null && sg.has("saledCount")) sg.addProperty("saledCount", i(sg, "saledCount") + i(x, "count"));
    }

    static Object preScanPay(Req r) {
        JsonObject u = r.user();
        JsonObject st = need("stores", r.i("storeId"), "店铺不存在");
        double amt = r.dbl("amount");
        if (amt <= 0) throw new BackendServer.Fail("支付金额必须大于0");
        String code = r.s("payment");
        JsonObject x = insert("scanPays", o("orderSn", sn(), "userId", u.get("id"), "storeId", st.get("id"), "amount", amt, "payment", code, "state", "10", "createDate", now()));
        JsonObject env = o("ret", 1, "msg", "成功", "orderSn", s(x, "orderSn"), "data", sdkString(code, s(x, "orderSn"), amt));
        return BackendServer.Reply.json(env);
    }

    static Object scanPayAccount(Req r) {
        JsonObject u = r.user();
        JsonObject st = need("stores", r.i("storeId"), "店铺不存在");
        double amt = round(r.dbl("amount"));
        if (amt <= 0) throw new BackendServer.Fail("支付金额必须大于0");
        checkPayPwd(u, r.s("paypwd"));
        debit(u, amt, "向" + s(st, "name") + "付款");
        JsonObject seller = byId("users", i(st, "userId"));
        if (seller != null) { seller.addProperty("balance", round(d(seller, "balance") + amt)); WalletApi.bill(seller, amt, "13", "收款", "扫码收款"); }
        JsonObject x = insert("scanPays", o("orderSn", sn(), "userId", u.get("id"), "storeId", st.get("id"), "amount", amt, "payment", "acpay", "state", "20", "createDate", now()));
        return o("orderSn", s(x, "orderSn"));
    }

    // ---- service orders ----
    static JsonObject svcGoods(JsonObject v) {
        JsonObject g = s(v, "type").equals("kxc") ? byId("cars", i(v, "goodsId")) : byId("serviceGoods", i(v, "goodsId"));
        return g == null ? new JsonObject() : g;
    }

    static JsonObject serviceOrder(int uid, String sn) {
        JsonObject x = first("serviceOrders", "userId", uid, "orderSn", sn);
        if (x == null) throw NO_ORDER;
        return x;
    }

    static Object genServiceOrder(Req r) {
        JsonObject u = r.userBy("userId");
        String type = r.s("type");
        int count = Math.max(1, r.i("count", 1));
        double unit;
        if (type.equals("kxc")) { JsonObject k = need("cars", r.i("goodsId"), "车辆不存在"); unit = d(k, "appointPrice") > 0 ? d(k, "appointPrice") : d(k, "realAmount"); }
        else { JsonObject g = need("serviceGoods", r.i("goodsId"), "商品不存在"); unit = d(g, "realAmount"); }
        int nights = 1;
        if (r.has("reachTime") && r.has("leaveTime")) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
                nights = (int) ((f.parse(r.s("leaveTime")).getTime() - f.parse(r.s("reachTime")).getTime()) / 86400000L);
            } catch (java.text.ParseException e) { throw new BackendServer.Fail("日期格式错误"); }
            if (nights < 1) throw new BackendServer.Fail("离店日期须晚于入住日期");
        }
        double amount = round(unit * count * nights);
        JsonObject x = insert("serviceOrders", o("orderSn", sn(), "userId", u.get("id"), "type", type, "goodsId", r.i("goodsId"), "count", count, "amount", amount,
                "phone", r.s("phone", s(u, "phone")), "reachTime", r.s("reachTime"), "leaveTime", r.s("leaveTime"), "state", "10", "points", (int) amount, "createDate", now()));
        return o("orderSn", s(x, "orderSn"), "orderCount", 1, "amount", round(d(u, "balance")), "price", amount, "points", String.valueOf(i(x, "points")), "paySn", s(x, "orderSn"));
    }

    static List<JsonObject> vouchers(JsonObject u, boolean cars) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : where("serviceOrders", "userId", u.get("id"))) if (!s(v, "state").equals("10") && s(v, "type").equals("kxc") == cars) l.add(v);
        sortBy(l, "createDate", true);
        return l;
    }

    static String endTime(JsonObject v) { return v.has("endTime") ? String.valueOf(l(v, "endTime")) : ""; }

    /** 1 unused, 2 used (or expired). */
    static int vStatus(JsonObject v) { return i(v, "used") == 1 || v.has("endTime") && l(v, "endTime") < now() ? 2 : 1; }

    static JsonObject comment(JsonObject v) { return first("comments", "voucherId", v.get("id")); }

    static JsonObject voucherRow(JsonObject v) {
        JsonObject g = svcGoods(v); JsonObject c = comment(v);
        return o("id", v.get("id"), "goods_id", v.get("goodsId"), "goods_name", s(g, "name"), "goods_image", img(g, "img"), "end_time", endTime(v),
                "geval_content", c == null ? "" : s(c, "content"), "status", vStatus(v), "evaluationState", c == null && !v.has("evalDeleted") ? 0 : 1, "sgeId", c == null ? "" : i(c, "id"),
                "order_id", v.get("id"), "sogId", v.get("id"), "code", s(v, "code"), "class_code", s(v, "type"));
    }

    // ---- order comments ----
    static Object myEvaluates(Req r) {
        JsonObject u = r.userBy("userId");
        int state = r.i("state", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : where("orders", "buyerId", u.get("id"), "state", "40")) {
            for (JsonElement e : a(x, "goods")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject c = first("comments", "orderId", x.get("id"), "goodsId", l.get("goodsId"));
                if ((c != null) != (state == 1)) continue;
                rows.add(o("sgeId", c == null ? 0 : i(c, "id"), "order_id", x.get("id"), "goods_id", l.get("goodsId"), "sku_name", s(l, "skuName"), "pay_price", money(d(l, "price")),
                        "payment_time", String.valueOf(l(x, x.has("payDate") ? "payDate" : "createDate")), "num", String.valueOf(i(l, "num")),
                        "geval_content", c == null ? "" : s(c, "content"), "goods_image", img(l, "img"), "evaluation_state", c == null ? "0" : "1", "createDate", l(x, "createDate")));
            }
        }
        sortBy(rows, "createDate", true);
        return paged(rows, r.page(), 10, "list", x -> x);
    }

    static Object addOrderEvals(Req r) {
        JsonObject u = r.user();
        JsonObject x = order(r, "orderId", false);
        if (i(x, "buyerId") != i(u, "id") || !s(x, "state").equals("40")) throw new BackendServer.Fail("该订单不能评价");
        int gid = r.i("goodsId");
        int n = 0;
        for (JsonElement e : a(x, "goods")) {
            JsonObject l = e.getAsJsonObject();
            if (gid > 0 && i(l, "goodsId") != gid || first("comments", "orderId", x.get("id"), "goodsId", l.get("goodsId")) != null) continue;
            insert("comments", o("userId", u.get("id"), "orderId", x.get("id"), "goodsId", l.get("goodsId"), "storeId", x.get("storeId"), "scores", r.i("scores", 5),
                    "content", r.s("comment"), "images", r.s("img"), "anony", 0, "createDate", now()));
            n++;
        }
        if (n == 0) throw new BackendServer.Fail("已评价");
        boolean all = true;
        for (JsonElement e : a(x, "goods")) all &= first("comments", "orderId", x.get("id"), "goodsId", e.getAsJsonObject().get("goodsId")) != null;
        x.addProperty("evalState", all ? 1 : 0);
        return null;
    }
}
