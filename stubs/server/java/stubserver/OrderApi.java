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
        route(r -> { JsonObject u = r.user(); return r.data.has("goodsId") ? obj("cnt", cartCount(u)) : (Object) String.valueOf(cartCount(u)); }, "/rest/cart/cartCnt.shtml");
        route(OrderApi::cartList, "/rest/cart/myCartList.shtml");
        route(OrderApi::addToCart, "/rest/cart/addToCart.shtml");
        route(r -> { JsonObject c = myCart(r, r.integer("cartId", r.integer("id")));
            int n = r.integer("num", 1);
            if (n < 1) { delete("cart", c); return null; }
            JsonObject g = byId("goods", intOf(c, "goodsId"));
            if (g != null && n > intOf(g, "storage")) throw new BackendServer.Fail("库存不足");
            c.addProperty("num", n); return null; }, "/rest/cart/updateCartCnt.shtml");
        route(r -> { for (String id : r.need("cartIds", "请选择商品").split(",")) delete("cart", myCart(r, Integer.parseInt(id.trim()))); return null; }, "/rest/cart/delCarts.shtml");
        // ---- addresses ----
        route(r -> map(addresses(r.uid()), OrderApi::address), "/rest/appuser/address/getMyAddress.shtml");
        route(r -> { JsonObject a = first("addresses", "userId", r.uid(), "isDefault", true);
            return a == null ? obj("id", 0, "address_id", 0) : address(a); }, "/rest/appuser/address/getMyDefaultAddress.shtml");
        route(r -> saveAddress(r, new JsonObject()), "/rest/appuser/address/addAddress.shtml");
        route(r -> saveAddress(r, myAddress(r, r.integer("id", r.integer("address_id")))), "/rest/appuser/address/editAddress.shtml");
        route(r -> { JsonObject a = myAddress(r, r.integer("addressId", r.integer("id")));
            for (JsonObject x : addresses(r.uid())) x.addProperty("isDefault", x == a); return null; }, "/rest/appuser/address/editDefault.shtml");
        route(r -> { JsonObject a = myAddress(r, r.integer("id", r.integer("addressId")));
            delete("addresses", a);
            if (a.get("isDefault").getAsBoolean() && !addresses(r.uid()).isEmpty()) addresses(r.uid()).get(0).addProperty("isDefault", true);
            return null; }, "/rest/appuser/address/deleteAddress.shtml");
        // ---- goods orders ----
        route(OrderApi::generate, "/rest/order/generateOrder.shtml");
        route(r -> { JsonObject g = need("goods", r.integer("goodsId"), "商品不存在"); canPanic(r.userOrNull(), g); return null; }, "/rest/order/judgeShopGoods.shtml");
        route(OrderApi::panicOrder, "/rest/order/panicGenerateOrder.shtml");
        route(r -> orderList(r, where("orders", "buyerId", r.uid(), "deleted", false), false), "/rest/order/myOrderList.shtml");
        route(r -> { JsonObject u = r.user(); JsonObject s = first("stores", "userId", u.get("id"));
            if (s == null) throw new BackendServer.Fail("您还没有店铺");
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject x : where("orders", "storeId", s.get("id"))) if (!x.has("sellerDeleted")) all.add(x);
            JsonObject p = orderList(r, all, true);
            int today = 0; String day = date(now(), "yyyyMMdd");
            for (JsonObject x : all) if (date(longOf(x, "createDate"), "yyyyMMdd").equals(day)) today++;
            p.addProperty("today", today); p.addProperty("all", all.size());
            return p; }, "/rest/order/getStoreOrders.shtml");
        route(r -> orderDetail(order(r, "orderId", false)), "/rest/order/orderDetail.shtml");
        route(r -> { JsonObject x = order(r, "orderId", false);
            if (!strOf(x, "state").equals("10")) throw new BackendServer.Fail("订单不可取消");
            x.addProperty("state", "0"); restock(x); return null; }, "/rest/order/cancelOrder.shtml");
        route(r -> { JsonObject x = order(r, r.has("id") ? "id" : "orderId", false);
            if (!strOf(x, "state").equals("0") && !strOf(x, "state").equals("40")) throw new BackendServer.Fail("订单不可删除");
            x.addProperty(intOf(x, "buyerId") == r.uid() ? "deleted" : "sellerDeleted", true); return null; }, "/rest/order/delOrder.shtml");
        route(OrderApi::confirm, "/rest/order/confirmOrder.shtml");
        route(r -> { JsonObject x = order(r, "orderId", false);
            String st = strOf(x, "state");
            if (!st.equals("20") && !st.equals("30")) throw new BackendServer.Fail("该订单不能申请退款");
            if (intOf(x, "refundState") == 1) throw new BackendServer.Fail("已申请退款");
            x.addProperty("refundState", 1); x.addProperty("refundReason", r.str("reason")); x.addProperty("refundDate", now());
            return null; }, "/rest/order/applyRefund.shtml");
        route(r -> { JsonObject x = order(r, "orderId", true);
            if (!strOf(x, "state").equals("20")) throw new BackendServer.Fail("订单不是待发货状态");
            if (intOf(x, "refundState") == 1) throw new BackendServer.Fail("买家申请了退款");
            x.addProperty("state", "30"); x.addProperty("shipDate", now());
            x.addProperty("expressCode", r.str("expressCode", "yuantong")); x.addProperty("expressName", r.str("expressName", "圆通速递"));
            x.addProperty("shippingCode", r.str("shippingCode", "YT" + (8800000000L + intOf(x, "id"))));
            return null; }, "/rest/order/confirmSend.shtml");
        route(OrderApi::refund, "/rest/order/refound.shtml");
        route(r -> { JsonObject u = r.user(); JsonObject s = first("stores", "userId", u.get("id"));
            int[] n = new int[5];
            for (JsonObject x : where("orders", "buyerId", u.get("id"), "deleted", false)) { int k = intOf(x, "state") / 10; if (k >= 1 && k <= 3 || k == 4 && intOf(x, "evalState") == 0) n[k]++; }
            int m = 0; if (s != null) m = where("orders", "storeId", s.get("id"), "state", "20").size();
            return obj("manager", m, "u10", n[1], "u20", n[2], "u30", n[3], "u40", n[4]); }, "/rest/order/unread.shtml");
        // ---- payments ----
        route(r -> pay(r, goodsOrders(r.uid(), r.need("orderSn", "订单不存在")), r.str("paycode"), "orders"), "/rest/pay/prePay.shtml");
        route(r -> pay(r, Collections.singletonList(serviceOrder(r.uid(), r.need("orderSn", "订单不存在"))), r.str("paycode"), "serviceOrders"), "/rest/pay/prePay2.shtml");
        route(OrderApi::preScanPay, "/rest/pay/preScanPay.shtml");
        route(OrderApi::scanPayAccount, "/rest/appuser/scanPay_account.shtml");
        route(r -> { JsonObject u = r.userBy("pdrUserId");
            double amt = r.dbl("pdrAmount");
            if (amt <= 0) throw new BackendServer.Fail("请输入充值金额");
            JsonObject rc = insert("recharges", obj("userId", u.get("id"), "amount", amt, "payment", r.str("pdrPaymentCode"), "state", 0, "sn", serialNo(), "createDate", now()));
            return sdkString(r.str("pdrPaymentCode"), strOf(rc, "sn"), amt); }, "/rest/pay/preRechargePay.shtml");
        route(r -> { List<JsonObject> l = goodsOrders(r.uid(), r.need("paySn", "订单不存在"));
            int pts = 0; for (JsonObject x : l) { if (strOf(x, "state").equals("10")) throw new BackendServer.Fail("订单未支付"); pts += intOf(x, "points"); }
            return obj("points", pts); }, "/rest/order/getPointsByPaySn.shtml");
        route(r -> { JsonObject sp = first("scanPays", "userId", r.uid(), "orderSn", r.str("orderSn")); // the scan-pay success page asks here too
            if (sp != null) return obj("points", 0);
            JsonObject x = serviceOrder(r.uid(), r.need("orderSn", "订单不存在"));
            if (strOf(x, "state").equals("10")) throw new BackendServer.Fail("订单未支付");
            return obj("points", intOf(x, "points")); }, "/rest/order/getServicePointsByPaySn.shtml");
        // ---- service orders, vouchers ----
        route(OrderApi::genServiceOrder, "/rest/lifeApi/genServiceOrder.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            return paged(vouchers(u, false), r.page(), 10, "list", v -> voucherRow(v)); }, "/rest/lifeApi/getMyVoucher.shtml");
        route(r -> { JsonObject v = need("serviceOrders", r.integer("voucherId", r.integer("id")), "券不存在");
            if (intOf(v, "userId") != r.uid()) throw new BackendServer.Fail("券不存在");
            JsonObject g = svcGoods(v);
            return obj("id", v.get("id"), "goodsId", v.get("goodsId"), "class_code", strOf(v, "type"), "realAmount", money(doubleOf(v, "amount")), "createDate", longOf(v, "createDate"),
                    "phone", strOf(v, "phone"), "orderSn", strOf(v, "orderSn"), "code", strOf(v, "code"), "endTime", endTime(v), "status", vStatus(v),
                    "goodsName", strOf(g, "name"), "goodsImg", img(g, "img")); }, "/rest/lifeApi/getVoucherInfo.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            return paged(vouchers(u, true), r.page(), 10, "list", v -> { JsonObject k = svcGoods(v); JsonObject c = comment(v);
                return obj("code", strOf(v, "code"), "status", vStatus(v), "real_amount", money(doubleOf(v, "amount")), "create_date", longOf(v, "createDate"), "goods_id", v.get("goodsId"),
                        "goods_name", strOf(k, "name"), "goods_img", img(k, "img"), "color", strOf(k, "color"), "phone", strOf(v, "phone"), "order_id", v.get("id"), "sogId", v.get("id"),
                        "voucherId", v.get("id"), "evaluationState", c == null && !v.has("evalDeleted") ? 0 : 1, "sgeId", c == null ? "" : intOf(c, "id"), "geval_content", c == null ? "" : strOf(c, "content")); }); },
                "/rest/lifeApi/getMyCar.shtml");
        // ---- comments ----
        route(OrderApi::myEvaluates, "/rest/order/getMyEvaluates.shtml");
        route(r -> { JsonObject c = need("comments", r.integer("sgeId", r.integer("id")), "评论不存在");
            if (intOf(c, "userId") != r.uid()) throw new BackendServer.Fail("评论不存在");
            if (c.has("voucherId")) byId("serviceOrders", intOf(c, "voucherId")).addProperty("evalDeleted", 1); // the voucher stays evaluated
            delete("comments", c); return null; }, "/rest/order/deleteEvaluate.shtml");
        route(OrderApi::addOrderEvals, "/rest/order/addOrderEvals.shtml");
        route(r -> { JsonObject u = r.userBy("userId");
            JsonObject v = need("serviceOrders", r.integer("voucherId", r.integer("sogId")), "券不存在");
            if (intOf(v, "userId") != intOf(u, "id") || strOf(v, "state").equals("10")) throw new BackendServer.Fail("该订单不能评价");
            if (comment(v) != null) throw new BackendServer.Fail("已评价");
            JsonObject g = svcGoods(v);
            insert("comments", obj("userId", u.get("id"), "serviceGoodsId", v.get("goodsId"), "storeId", g.get("storeId"), "voucherId", v.get("id"),
                    "scores", r.integer("scores", 5), "content", r.need("comment", "请输入评价内容"), "images", r.str("img"), "anony", 0, "createDate", now()));
            return null; }, "/rest/lifeApi/addVoucherEvals.shtml");
    }

    // ---- cart ----
    static int cartCount(JsonObject u) { int n = 0; for (JsonObject c : where("cart", "userId", u.get("id"))) n += intOf(c, "num"); return n; }

    static JsonObject myCart(Req r, int id) {
        JsonObject c = byId("cart", id);
        if (c == null || intOf(c, "userId") != r.uid()) throw new BackendServer.Fail("购物车商品不存在");
        return c;
    }

    static Object cartList(Req r) {
        JsonObject u = r.user();
        LinkedHashMap<Integer, JsonArray> byStore = new LinkedHashMap<>();
        for (JsonObject c : where("cart", "userId", u.get("id"))) {
            JsonObject g = byId("goods", intOf(c, "goodsId"));
            if (g == null || r.has("storeId") && intOf(g, "storeId") != r.integer("storeId")) continue;
            JsonObject st = byId("stores", intOf(g, "storeId"));
            int gs = intOf(g, "state") != 1 ? 2 : intOf(g, "storage") <= 0 ? 3 : 1;
            if (st == null || intOf(st, "state") != 1) gs = 2;
            byStore.computeIfAbsent(intOf(g, "storeId"), k -> new JsonArray()).add(obj("id", intOf(c, "id"), "goodsId", intOf(g, "id"),
                    "goodsName", strOf(g, "name"), "goods_image", img(g, "img"), "num", intOf(c, "num"), "price", money(CatalogApi.price(g)),
                    "priceType", strOf(g, "priceType").isEmpty() ? "1" : strOf(g, "priceType"), "stepPrice", strOf(g, "stepPrice"), "storage", intOf(g, "storage"),
                    "goodsState", gs, "expFee", money(doubleOf(g, "expFee")), "skuId", strOf(c, "skuId")));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byStore.entrySet()) {
            JsonObject st = byId("stores", e.getKey());
            double sum = 0; int n = 0;
            for (JsonElement x : e.getValue()) { sum += Double.parseDouble(strOf(x.getAsJsonObject(), "price")) * intOf(x.getAsJsonObject(), "num"); n += intOf(x.getAsJsonObject(), "num"); }
            out.add(obj("id", st.get("id"), "storeId", st.get("id"), "storeName", strOf(st, "name"), "storeFreePrice", money(doubleOf(st, "freePrice")), "baozhengjin_status", strOf(st, "bond"),
                    "delivery", doubleOf(st, "delivery"), "originPrice", doubleOf(st, "originPrice"), "dispatchType", 1, "num", n, "price", round(sum),
                    "goodsList", e.getValue(), "remark", "", "invoiceBean", null));
        }
        return out;
    }

    static Object addToCart(Req r) {
        JsonObject u = r.user();
        JsonObject g = need("goods", r.integer("goodsId"), "商品不存在");
        if (intOf(g, "state") != 1) throw new BackendServer.Fail("商品已下架");
        int n = r.integer("num", 1);
        if (n < 1) throw new BackendServer.Fail("数量不能小于1");
        JsonObject c = first("cart", "userId", u.get("id"), "goodsId", g.get("id"));
        int total = n + (c == null ? 0 : intOf(c, "num"));
        if (total > intOf(g, "storage")) throw new BackendServer.Fail("库存不足");
        if (c == null) c = insert("cart", obj("userId", u.get("id"), "goodsId", g.get("id"), "num", n, "skuId", r.str("skuId"), "createDate", now()));
        else c.addProperty("num", total);
        return String.valueOf(intOf(c, "id"));
    }

    // ---- addresses ----
    static List<JsonObject> addresses(int uid) { return where("addresses", "userId", uid); }

    static JsonObject myAddress(Req r, int id) {
        JsonObject a = byId("addresses", id);
        if (a == null || intOf(a, "userId") != r.uid()) throw new BackendServer.Fail("地址不存在");
        return a;
    }

    static JsonObject address(JsonObject a) {
        return obj("id", a.get("id"), "address_id", a.get("id"), "name", strOf(a, "name"), "phone", strOf(a, "phone"), "address", strOf(a, "address"), "area_info", strOf(a, "areaInfo"),
                "province_id", strOf(a, "provinceId"), "city_id", strOf(a, "cityId"), "county_id", strOf(a, "countyId"), "is_default", a.get("isDefault").getAsBoolean());
    }

    static Object saveAddress(Req r, JsonObject a) {
        int uid = r.uid();
        boolean add = !a.has("id");
        String name = r.need("name", "请输入收货人"), phone = r.need("phone", "请输入手机号"), addr = r.need("address", "请输入详细地址"), area = r.need("areaInfo", "请选择地区");
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fail("手机号格式不正确");
        boolean def = r.str("isDefault").equals("true") || r.str("isDefault").equals("1") || add && addresses(uid).isEmpty()
                || !add && !r.has("isDefault") && a.get("isDefault").getAsBoolean();
        if (def) for (JsonObject x : addresses(uid)) x.addProperty("isDefault", false);
        a.addProperty("userId", uid);
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("address", addr);
        a.addProperty("areaInfo", area);
        for (String k : new String[]{"provinceId", "cityId", "countyId"}) a.addProperty(k, r.str(k));
        a.addProperty("isDefault", def);
        if (add) insert("addresses", a);
        return null;
    }

    // ---- orders ----

    static JsonObject lineOf(JsonObject g, int num) {
        return obj("goodsId", g.get("id"), "name", strOf(g, "name"), "img", strOf(g, "img"), "price", CatalogApi.price(g), "num", num, "skuName", strOf(g, "name"));
    }

    static void takeStock(JsonObject g, int num) {
        if (intOf(g, "state") != 1) throw new BackendServer.Fail(strOf(g, "name") + " 已下架");
        if (num < 1 || num > intOf(g, "storage")) throw new BackendServer.Fail(strOf(g, "name") + " 库存不足");
        g.addProperty("storage", intOf(g, "storage") - num);
    }

    static void restock(JsonObject x) {
        for (JsonElement e : arrayOf(x, "goods")) { JsonObject g = byId("goods", intOf(e.getAsJsonObject(), "goodsId")); if (g != null) g.addProperty("storage", intOf(g, "storage") + intOf(e.getAsJsonObject(), "num")); }
    }

    /** Freight as the confirm screen shows it: the store's delivery fee plus each goods' expFee x num; none for pickup. */
    static JsonObject newOrder(JsonObject u, JsonObject store, JsonArray lines, double expFee, int dispatchType, JsonObject addr, String paySn, String message, String invoice, String invoiceType, String kind) {
        double amount = 0;
        for (JsonElement e : lines) amount += doubleOf(e.getAsJsonObject(), "price") * intOf(e.getAsJsonObject(), "num");
        double ship = dispatchType == 2 ? 0 : round(doubleOf(store, "delivery") + expFee);
        JsonObject x = obj("orderSn", serialNo(), "paySn", paySn, "buyerId", u.get("id"), "storeId", store.get("id"), "state", "10", "refundState", 0, "evalState", 0,
                "goodsAmount", round(amount), "shippingFee", ship, "amount", round(amount + ship), "dispatchType", dispatchType, "message", message,
                "invoice", invoice, "invoiceType", invoiceType, "goods", lines, "kind", kind, "deleted", false, "createDate", now(), "points", (int) (amount + ship));
        if (addr != null) { x.addProperty("name", strOf(addr, "name")); x.addProperty("phone", strOf(addr, "phone")); x.addProperty("areaInfo", strOf(addr, "areaInfo")); x.addProperty("address", strOf(addr, "address")); }
        return insert("orders", x);
    }

    static Object generate(Req r) {
        JsonObject u = r.user();
        JsonElement ordersEl = r.data.get("order");
        if (ordersEl != null && ordersEl.isJsonPrimitive()) ordersEl = JsonParser.parseString(ordersEl.getAsString());
        if (ordersEl == null || !ordersEl.isJsonArray() || ordersEl.getAsJsonArray().size() == 0) throw new BackendServer.Fail("请选择商品");
        String paySn = "P" + serialNo();
        List<JsonObject> made = new ArrayList<>();
        List<JsonObject[]> taken = new ArrayList<>();
        try {
            for (JsonElement oe : ordersEl.getAsJsonArray()) {
                JsonObject so = oe.getAsJsonObject();
                JsonObject store = need("stores", intOf(so, "storeId"), "店铺不存在");
                if (intOf(store, "state") != 1) throw new BackendServer.Fail(strOf(store, "name") + " 已打烊");
                JsonObject common = so.has("orderCommon") && so.get("orderCommon").isJsonObject() ? so.getAsJsonObject("orderCommon") : new JsonObject();
                int dispatch = intOf(so, "dispatchType") == 2 ? 2 : 1;
                JsonObject addr = null;
                if (dispatch == 1) {
                    addr = byId("addresses", intOf(common, "addressId"));
                    if (addr == null || intOf(addr, "userId") != intOf(u, "id")) throw new BackendServer.Fail("请选择收货地址");
                }
                JsonArray lines = new JsonArray();
                double expFee = 0;
                for (JsonElement ge : arrayOf(so, "orderGoods")) {
                    JsonObject og = ge.getAsJsonObject();
                    JsonObject g = need("goods", intOf(og, "goodsId"), "商品不存在");
                    if (intOf(g, "storeId") != intOf(store, "id")) throw new BackendServer.Fail("商品不属于该店铺");
                    takeStock(g, intOf(og, "num"));
                    taken.add(new JsonObject[]{g, obj("num", intOf(og, "num"))});
                    lines.add(lineOf(g, intOf(og, "num")));
                    expFee += doubleOf(g, "expFee") * intOf(og, "num");
                }
                if (lines.size() == 0) throw new BackendServer.Fail("请选择商品");
                made.add(newOrder(u, store, lines, expFee, dispatch, addr, paySn, strOf(common, "orderMessage"), strOf(common, "invoiceInfo"), strOf(common, "invoiceType"), "goods"));
            }
        } catch (BackendServer.Fail f) {
            for (JsonObject[] t : taken) t[0].addProperty("storage", intOf(t[0], "storage") + intOf(t[1], "num"));
            for (JsonObject x : made) delete("orders", x);
            throw f;
        }
        double total = 0; int pts = 0;
        for (JsonObject x : made) {
            total += doubleOf(x, "amount"); pts += intOf(x, "points");
            for (JsonElement e : arrayOf(x, "goods")) { JsonObject c = first("cart", "userId", u.get("id"), "goodsId", intOf(e.getAsJsonObject(), "goodsId")); if (c != null) delete("cart", c); }
        }
        return obj("orderSn", made.size() == 1 ? strOf(made.get(0), "orderSn") : paySn, "orderCount", made.size(), "amount", round(doubleOf(u, "balance")),
                "price", round(total), "points", String.valueOf(pts), "paySn", paySn);
    }

    static void canPanic(JsonObject u, JsonObject g) {
        if (intOf(g, "buyType") == 1) throw new BackendServer.Fail("该商品不是抢购商品");
        if (intOf(g, "state") != 1 || intOf(g, "storage") <= 0) throw new BackendServer.Fail("已抢光");
        if (u != null) for (JsonObject x : where("orders", "buyerId", u.get("id"), "kind", "panic"))
            if (!strOf(x, "state").equals("0") && intOf(arrayOf(x, "goods").get(0).getAsJsonObject(), "goodsId") == intOf(g, "id")) throw new BackendServer.Fail("每人限购一件");
    }

    static Object panicOrder(Req r) {
        JsonObject u = r.user();
        JsonObject g = need("goods", r.integer("goodsId"), "商品不存在");
        canPanic(u, g);
        JsonObject addr = byId("addresses", r.integer("addressId"));
        if (addr == null || intOf(addr, "userId") != intOf(u, "id")) throw new BackendServer.Fail("请选择收货地址");
        takeStock(g, 1);
        JsonArray lines = new JsonArray();
        lines.add(lineOf(g, 1));
        JsonObject x = newOrder(u, byId("stores", intOf(g, "storeId")), lines, doubleOf(g, "expFee"), 1, addr, "P" + serialNo(), "", "", "", "panic");
        return strOf(x, "orderSn");
    }

    /** An order by id or orderSn; the buyer's own (or, for seller calls, the own store's). */
    static JsonObject order(Req r, String key, boolean seller) {
        JsonObject u = r.user();
        String v = r.str(key);
        JsonObject x = first("orders", "orderSn", v);
        if (x == null && v.matches("\\d{1,9}")) x = byId("orders", Integer.parseInt(v));
        if (x == null) throw NO_ORDER;
        JsonObject st = byId("stores", intOf(x, "storeId"));
        boolean mine = intOf(x, "buyerId") == intOf(u, "id"), mySale = st != null && intOf(st, "userId") == intOf(u, "id");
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
        JsonObject st = byId("stores", intOf(x, "storeId"));
        JsonObject buyer = byId("users", intOf(x, "buyerId"));
        int n = 0;
        JsonArray goods = new JsonArray();
        for (JsonElement e : arrayOf(x, "goods")) {
            JsonObject l = e.getAsJsonObject(); n += intOf(l, "num");
            goods.add(obj("goods_id", l.get("goodsId"), "sku_name", strOf(l, "skuName"), "goods_name", strOf(l, "name"), "price", doubleOf(l, "price"), "num", String.valueOf(intOf(l, "num")),
                    "goods_image", img(l, "img"), "prop", "", "pvalue", ""));
        }
        return obj("id", x.get("id"), "order_sn", strOf(x, "orderSn"), "pay_sn", strOf(x, "paySn"), "store_id", String.valueOf(intOf(x, "storeId")), "store_name", strOf(st, "name"),
                "num", String.valueOf(n), "order_amount", doubleOf(x, "amount"), "goods_amount", doubleOf(x, "goodsAmount"), "shipping_fee", money(doubleOf(x, "shippingFee")),
                "order_state", strOf(x, "state"), "refund_state", String.valueOf(intOf(x, "refundState")), "evaluation_state", String.valueOf(intOf(x, "evalState")),
                "baozhengjin_status", strOf(st, "bond"), "tel", strOf(st, "phone"), "express_code", strOf(x, "expressCode"), "express_name", strOf(x, "expressName"),
                "shipping_code", strOf(x, "shippingCode"), "phone", buyer == null ? "" : strOf(buyer, "phone"), "buyer_name", buyer == null ? "" : strOf(buyer, "userName"),
                "create_date", longOf(x, "createDate"), "goodsList", goods);
    }

    static JsonObject orderList(Req r, List<JsonObject> l, boolean seller) {
        List<JsonObject> out = new ArrayList<>();
        String st = r.str("state");
        for (JsonObject x : l) {
            if (r.has("refound") ? intOf(x, "refundState") == 0 : !st.isEmpty() && !st.equals("0") && !strOf(x, "state").equals(st)) continue;
            if (!r.has("refound") && !st.isEmpty() && !seller && intOf(x, "refundState") == 2) continue;
            out.add(x);
        }
        sortBy(out, "createDate", true);
        return paged(out, r.page(), 10, "list", OrderApi::orderRow);
    }

    static JsonObject orderDetail(JsonObject x) {
        JsonObject row = orderRow(x);
        JsonObject inv = null;
        try { if (!strOf(x, "invoice").isEmpty()) inv = JsonParser.parseString(strOf(x, "invoice")).getAsJsonObject(); } catch (RuntimeException ignored) { }
        for (Map.Entry<String, JsonElement> e : obj("name", strOf(x, "name"), "phone", strOf(x, "phone"), "area_info", strOf(x, "areaInfo"), "address", strOf(x, "address"),
                "dispatch_type", intOf(x, "dispatchType"), "refund_reason", strOf(x, "refundReason"), "refund_date", x.has("refundDate") ? String.valueOf(longOf(x, "refundDate")) : "",
                "invoice_info", inv, "invoice_type", strOf(x, "invoiceType"), "order_message", strOf(x, "message"), "payment_time", x.has("payDate") ? String.valueOf(longOf(x, "payDate")) : "").entrySet())
            row.add(e.getKey(), e.getValue());
        return row;
    }

    static Object confirm(Req r) {
        JsonObject x = order(r, "orderId", false); // the buyer, or the seller (a picked-up order)
        if (!strOf(x, "state").equals("30") && !(strOf(x, "state").equals("20") && intOf(x, "dispatchType") == 2)) throw new BackendServer.Fail("订单不是待收货状态");
        if (intOf(x, "refundState") == 1) throw new BackendServer.Fail("订单退款处理中");
        x.addProperty("state", "40");
        x.addProperty("finishDate", now());
        x.addProperty("settleState", 0); // the seller can now settle it
        return null;
    }

    static Object refund(Req r) {
        JsonObject x = order(r, "orderId", true);
        if (intOf(x, "refundState") != 1) throw new BackendServer.Fail("买家未申请退款");
        int st = r.integer("state");
        if (st != 2 && st != 3) throw new BackendServer.Fail("参数错误");
        x.addProperty("refundState", st);
        if (st == 2) {
            JsonObject u = byId("users", intOf(x, "buyerId"));
            u.addProperty("balance", round(doubleOf(u, "balance") + doubleOf(x, "amount")));
            WalletApi.bill(u, doubleOf(x, "amount"), "12", "退款", "订单退款 " + strOf(x, "orderSn"));
            restock(x);
        }
        return null;
    }

    // ---- payment ----
    static String sdkString(String code, String sn, double amount) {
        // The returned string is a fixed-format text with the subject always "stub" and no
        // signature or provider-issued order data, unlike the signed order information that the
        // Alipay, WeChat Pay and UnionPay app SDKs expect, so a real SDK cannot complete a payment
        // from it.
        return code + "_pay&out_trade_no=" + sn + "&total_fee=" + money(amount) + "&subject=stub";
    }

    static void checkPayPwd(JsonObject u, String pwd) {
        if (strOf(u, "payPwd").isEmpty()) throw new BackendServer.Fail("请先设置支付密码");
        if (!strOf(u, "payPwd").equals(pwd)) throw new BackendServer.Fail("支付密码错误");
    }

    static void debit(JsonObject u, double amount, String label) {
        if (doubleOf(u, "balance") + 1e-9 < amount) throw new BackendServer.Fail("余额不足");
        u.addProperty("balance", round(doubleOf(u, "balance") - amount));
        WalletApi.bill(u, -amount, "20", "余额消费", label);
    }

    static Object pay(Req r, List<JsonObject> orders, String code, String table) {
        JsonObject u = r.user();
        double total = 0;
        for (JsonObject x : orders) {
            if (!strOf(x, "state").equals("10")) throw new BackendServer.Fail("订单已支付或已取消");
            total += doubleOf(x, "amount");
        }
        total = round(total);
        if (code.equals("acpay")) {
            checkPayPwd(u, r.str("paypwd"));
            debit(u, total, "订单支付 " + strOf(orders.get(0), table.equals("orders") ? "paySn" : "orderSn"));
            for (JsonObject x : orders) paid(x, u, "acpay");
            return null;
        }
        if (!code.equals("alipay") && !code.equals("unionpay") && !code.equals("wxpay")) throw new BackendServer.Fail("不支持的支付方式");
        for (JsonObject x : orders) x.addProperty("payment", code);
        return sdkString(code, strOf(orders.get(0), table.equals("orders") ? "paySn" : "orderSn"), total);
    }

    /** The payment channel's notice that the SDK payment of sn (orderSn, paySn, scan-pay or recharge sn) went through. */
    static void notifyPaid(String sn) {
        List<JsonObject> l = where("orders", "paySn", sn);
        if (l.isEmpty()) l = where("orders", "orderSn", sn);
        if (l.isEmpty()) l = where("serviceOrders", "orderSn", sn);
        for (JsonObject x : l) if (strOf(x, "state").equals("10")) paid(x, byId("users", intOf(x, x.has("buyerId") ? "buyerId" : "userId")), strOf(x, "payment").isEmpty() ? "alipay" : strOf(x, "payment"));
        JsonObject sp = first("scanPays", "orderSn", sn);
        if (sp != null && strOf(sp, "state").equals("10")) {
            sp.addProperty("state", "20");
            JsonObject st = byId("stores", intOf(sp, "storeId")), seller = st == null ? null : byId("users", intOf(st, "userId"));
            if (seller != null) { seller.addProperty("balance", round(doubleOf(seller, "balance") + doubleOf(sp, "amount"))); WalletApi.bill(seller, doubleOf(sp, "amount"), "13", "收款", "扫码收款"); }
            l.add(sp);
        }
        JsonObject rc = first("recharges", "sn", sn);
        if (rc != null && intOf(rc, "state") == 0) {
            rc.addProperty("state", 1);
            JsonObject u = byId("users", intOf(rc, "userId"));
            u.addProperty("balance", round(doubleOf(u, "balance") + doubleOf(rc, "amount")));
            WalletApi.bill(u, doubleOf(rc, "amount"), "11", "充值", strOf(rc, "payment") + "充值");
            l.add(rc);
        }
        if (l.isEmpty()) throw new BackendServer.Fail("订单不存在或已支付");
    }

    static void paid(JsonObject x, JsonObject u, String code) {
        x.addProperty("state", "20");
        x.addProperty("payment", code);
        x.addProperty("payDate", now());
        int pts = intOf(x, "points");
        u.addProperty("points", intOf(u, "points") + pts);
        insert("scores", obj("userId", u.get("id"), "score", pts, "note", "购物赠送", "createDate", now()));
        if (x.has("type")) { // a service order: issue the voucher
            x.addProperty("code", String.valueOf(10000000 + rnd.nextInt(90000000)));
            x.addProperty("endTime", now() + 30L * 24 * 3600 * 1000);
        }
        for (JsonElement e : arrayOf(x, "goods")) { JsonObject g = byId("goods", intOf(e.getAsJsonObject(), "goodsId")); if (g != null) g.addProperty("salenum", intOf(g, "salenum") + intOf(e.getAsJsonObject(), "num")); }
        JsonObject sg = x.has("type") ? svcGoods(x) : null;
        if (sg != null && sg.has("saledCount")) sg.addProperty("saledCount", intOf(sg, "saledCount") + intOf(x, "count"));
    }

    static Object preScanPay(Req r) {
        JsonObject u = r.user();
        JsonObject st = need("stores", r.integer("storeId"), "店铺不存在");
        double amt = r.dbl("amount");
        if (amt <= 0) throw new BackendServer.Fail("支付金额必须大于0");
        String code = r.str("payment");
        JsonObject x = insert("scanPays", obj("orderSn", serialNo(), "userId", u.get("id"), "storeId", st.get("id"), "amount", amt, "payment", code, "state", "10", "createDate", now()));
        JsonObject env = obj("ret", 1, "msg", "成功", "orderSn", strOf(x, "orderSn"), "data", sdkString(code, strOf(x, "orderSn"), amt));
        return BackendServer.Reply.json(env);
    }

    static Object scanPayAccount(Req r) {
        JsonObject u = r.user();
        JsonObject st = need("stores", r.integer("storeId"), "店铺不存在");
        double amt = round(r.dbl("amount"));
        if (amt <= 0) throw new BackendServer.Fail("支付金额必须大于0");
        checkPayPwd(u, r.str("paypwd"));
        debit(u, amt, "向" + strOf(st, "name") + "付款");
        JsonObject seller = byId("users", intOf(st, "userId"));
        if (seller != null) { seller.addProperty("balance", round(doubleOf(seller, "balance") + amt)); WalletApi.bill(seller, amt, "13", "收款", "扫码收款"); }
        JsonObject x = insert("scanPays", obj("orderSn", serialNo(), "userId", u.get("id"), "storeId", st.get("id"), "amount", amt, "payment", "acpay", "state", "20", "createDate", now()));
        return obj("orderSn", strOf(x, "orderSn"));
    }

    // ---- service orders ----
    static JsonObject svcGoods(JsonObject v) {
        JsonObject g = strOf(v, "type").equals("kxc") ? byId("cars", intOf(v, "goodsId")) : byId("serviceGoods", intOf(v, "goodsId"));
        return g == null ? new JsonObject() : g;
    }

    static JsonObject serviceOrder(int uid, String sn) {
        JsonObject x = first("serviceOrders", "userId", uid, "orderSn", sn);
        if (x == null) throw NO_ORDER;
        return x;
    }

    static Object genServiceOrder(Req r) {
        JsonObject u = r.userBy("userId");
        String type = r.str("type");
        int count = Math.max(1, r.integer("count", 1));
        double unit;
        if (type.equals("kxc")) { JsonObject k = need("cars", r.integer("goodsId"), "车辆不存在"); unit = doubleOf(k, "appointPrice") > 0 ? doubleOf(k, "appointPrice") : doubleOf(k, "realAmount"); }
        else { JsonObject g = need("serviceGoods", r.integer("goodsId"), "商品不存在"); unit = doubleOf(g, "realAmount"); }
        int nights = 1;
        if (r.has("reachTime") && r.has("leaveTime")) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
                nights = (int) ((f.parse(r.str("leaveTime")).getTime() - f.parse(r.str("reachTime")).getTime()) / 86400000L);
            } catch (java.text.ParseException e) { throw new BackendServer.Fail("日期格式错误"); }
            if (nights < 1) throw new BackendServer.Fail("离店日期须晚于入住日期");
        }
        double amount = round(unit * count * nights);
        JsonObject x = insert("serviceOrders", obj("orderSn", serialNo(), "userId", u.get("id"), "type", type, "goodsId", r.integer("goodsId"), "count", count, "amount", amount,
                "phone", r.str("phone", strOf(u, "phone")), "reachTime", r.str("reachTime"), "leaveTime", r.str("leaveTime"), "state", "10", "points", (int) amount, "createDate", now()));
        return obj("orderSn", strOf(x, "orderSn"), "orderCount", 1, "amount", round(doubleOf(u, "balance")), "price", amount, "points", String.valueOf(intOf(x, "points")), "paySn", strOf(x, "orderSn"));
    }

    static List<JsonObject> vouchers(JsonObject u, boolean cars) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : where("serviceOrders", "userId", u.get("id"))) if (!strOf(v, "state").equals("10") && strOf(v, "type").equals("kxc") == cars) l.add(v);
        sortBy(l, "createDate", true);
        return l;
    }

    static String endTime(JsonObject v) { return v.has("endTime") ? String.valueOf(longOf(v, "endTime")) : ""; }

    /** 1 unused, 2 used (or expired). */
    static int vStatus(JsonObject v) { return intOf(v, "used") == 1 || v.has("endTime") && longOf(v, "endTime") < now() ? 2 : 1; }

    static JsonObject comment(JsonObject v) { return first("comments", "voucherId", v.get("id")); }

    static JsonObject voucherRow(JsonObject v) {
        JsonObject g = svcGoods(v); JsonObject c = comment(v);
        return obj("id", v.get("id"), "goods_id", v.get("goodsId"), "goods_name", strOf(g, "name"), "goods_image", img(g, "img"), "end_time", endTime(v),
                "geval_content", c == null ? "" : strOf(c, "content"), "status", vStatus(v), "evaluationState", c == null && !v.has("evalDeleted") ? 0 : 1, "sgeId", c == null ? "" : intOf(c, "id"),
                "order_id", v.get("id"), "sogId", v.get("id"), "code", strOf(v, "code"), "class_code", strOf(v, "type"));
    }

    // ---- order comments ----
    static Object myEvaluates(Req r) {
        JsonObject u = r.userBy("userId");
        int state = r.integer("state", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : where("orders", "buyerId", u.get("id"), "state", "40")) {
            for (JsonElement e : arrayOf(x, "goods")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject c = first("comments", "orderId", x.get("id"), "goodsId", l.get("goodsId"));
                if ((c != null) != (state == 1)) continue;
                rows.add(obj("sgeId", c == null ? 0 : intOf(c, "id"), "order_id", x.get("id"), "goods_id", l.get("goodsId"), "sku_name", strOf(l, "skuName"), "pay_price", money(doubleOf(l, "price")),
                        "payment_time", String.valueOf(longOf(x, x.has("payDate") ? "payDate" : "createDate")), "num", String.valueOf(intOf(l, "num")),
                        "geval_content", c == null ? "" : strOf(c, "content"), "goods_image", img(l, "img"), "evaluation_state", c == null ? "0" : "1", "createDate", longOf(x, "createDate")));
            }
        }
        sortBy(rows, "createDate", true);
        return paged(rows, r.page(), 10, "list", x -> x);
    }

    static Object addOrderEvals(Req r) {
        JsonObject u = r.user();
        JsonObject x = order(r, "orderId", false);
        if (intOf(x, "buyerId") != intOf(u, "id") || !strOf(x, "state").equals("40")) throw new BackendServer.Fail("该订单不能评价");
        int gid = r.integer("goodsId");
        int n = 0;
        for (JsonElement e : arrayOf(x, "goods")) {
            JsonObject l = e.getAsJsonObject();
            if (gid > 0 && intOf(l, "goodsId") != gid || first("comments", "orderId", x.get("id"), "goodsId", l.get("goodsId")) != null) continue;
            insert("comments", obj("userId", u.get("id"), "orderId", x.get("id"), "goodsId", l.get("goodsId"), "storeId", x.get("storeId"), "scores", r.integer("scores", 5),
                    "content", r.str("comment"), "images", r.str("img"), "anony", 0, "createDate", now()));
            n++;
        }
        if (n == 0) throw new BackendServer.Fail("已评价");
        boolean all = true;
        for (JsonElement e : arrayOf(x, "goods")) all &= first("comments", "orderId", x.get("id"), "goodsId", e.getAsJsonObject().get("goodsId")) != null;
        x.addProperty("evalState", all ? 1 : 0);
        return null;
    }
}
