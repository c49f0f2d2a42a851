// Stand-in backend for this app's tests and start: catalogue (classes, shops of each kind, goods, service goods,
// cars, banners), the homes, search, sorting, paging, favourites and the seller's goods tools.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.BackendServer.route;
import static stubserver.State.*;

final class CatalogApi {
    static final int PAGE = 10;

    static void register() {
        // ---- home ----
        route(CatalogApi::home, "/rest/home/getHome.shtml");
        route(r -> paged(sortGoods(goods("mall"), "2"), r.page(), PAGE, "results", CatalogApi::item), "/rest/home/getLikeGoodsPage.shtml");
        route(r -> paged(stores("mall"), r.page(), PAGE, "results", s -> storeItem(s, r)), "/rest/home/getRecommentStorePage.shtml");
        route(r -> paged(nearby(r), r.page(), PAGE, "results", s -> storeItem(s, r)), "/rest/home/getHomeStore.shtml");
        route(r -> paged(panic(), r.page(), PAGE, "results", CatalogApi::item), "/rest/home/getPanicBuyGoodsPage.shtml");
        route(r -> { List<JsonObject> l = pick(tableRows("stores"), "state", 1); l.sort(Comparator.comparingInt(s -> distance(s, r)));
            return paged(l, 1, 100, "list", s -> storeItem(s, r)); }, "/rest/home/getHomeInMap.shtml");
        route(r -> map(tableRows("cities"), c -> c), "/rest/home/findUseableCity.shtml");
        route(CatalogApi::lifeHome, "/rest/lifeApi/getLifeHome.shtml");
        // ---- classes, search, goods ----
        route(r -> obj("classData", map(classes("goods", 0), c -> { JsonObject x = cls(c); x.add("sub", map(classes("goods", intOf(c, "id")), CatalogApi::cls)); return x; })),
                "/rest/goods/getGoodsClassList.shtml");
        route(CatalogApi::goodsBySearch, "/rest/goods/getGoodsBySearch.shtml");
        route(CatalogApi::search, "/rest/home/search.shtml");
        route(CatalogApi::goodsDetail, "/rest/goods/getGoodsDetail.shtml");
        route(r -> paged(comments("goodsId", r.integer("goodsId")), r.page(), PAGE, "results", CatalogApi::comment), "/rest/gjgoods/getShopGoodsEvaluatePage.shtml");
        route(CatalogApi::addFav, "/rest/goods/addFavGoods.shtml");
        route(CatalogApi::cancelFav, "/rest/goods/cancelFavGoods.shtml");
        // ---- stores ----
        route(CatalogApi::storeHome, "/rest/home/getStoreHome.shtml");
        route(r -> { JsonObject s = need("stores", r.integer("storeId"), "店铺不存在"); return obj("store", shopStore(s, r), "goods", shopGoods(s, r.integer("classId"), r)); }, "/rest/goods/getStoreGoods.shtml");
        route(r -> obj("list", map(slice(comments("storeId", r.integer("storeId")), r.page(), PAGE), CatalogApi::comment), "totalPage", pages(comments("storeId", r.integer("storeId")).size(), PAGE)),
                "/rest/goods/getStoreEvaluate.shtml", "/rest/lifeApi/getStoreEvs.shtml");
        route(CatalogApi::shopStoreDetail, "/rest/goods/getShopStoreDetail.shtml");
        route(r -> {
            List<JsonObject> l = where("goods", "storeId", r.integer("storeId"), "state", 1);
            if (r.integer("storeClassId") > 0) l = pick(l, "storeClassId", r.integer("storeClassId"));
            return paged(filter(sortGoods(l, r.str("type", "1")), r.str("search")), r.page(), PAGE, "results", CatalogApi::classifyGoods);
        }, "/rest/goods/getStoreSearchGoodsPage.shtml");
        route(r -> { JsonObject s = need("stores", r.integer("storeId"), "店铺不存在");
            return obj("storeName", strOf(s, "name"), "account", money(doubleOf(r.user(), "balance")), "storeId", s.get("id")); }, "/rest/goods/getStoreName.shtml");
        // ---- mall / international / procurement ----
        route(CatalogApi::mallHome, "/rest/goods/getShopGoodsHome.shtml");
        route(r -> paged(sortGoods(goods("mall"), r.str("type", "1")), r.page(), PAGE, "results", CatalogApi::item), "/rest/goods/getShopGoodsHomePage.shtml");
        route(r -> paged(filter(sortGoods(inClass(goods("mall"), r.integer("classId")), r.str("type", "1")), r.str("search")), r.page(), PAGE, "results", CatalogApi::item),
                "/rest/goods/getShopGoodsClassPage.shtml");
        // MallTypeDetailActivity (flags 2) asks this with mall and procurement classes too: goods of the class, any kind
        route(r -> { List<JsonObject> l = goods("inter"); l.addAll(goods("mall")); l.addAll(goods("cg"));
            return paged(sortGoods(inClass(l, r.integer("classId")), r.str("type", "1")), r.page(), PAGE, "results", CatalogApi::item); },
                "/rest/gjgoods/getInterTwoGoodsPage.shtml", "/rest/gjgoods/getInterThreeGoodsPage.shtml");
        route(r -> { JsonObject u = r.userOrNull();
            return obj("goodsClass", map(classes("inter", 0), CatalogApi::cls), "goodsList", map(hots(goods("inter")), CatalogApi::item),
                    "pageData", paged(sortGoods(goods("inter"), "1"), 1, PAGE, "results", CatalogApi::item), "cartNum", u == null ? 0 : OrderApi.cartCount(u),
                    "baseImg", img(banner("inter"))); }, "/rest/gjgoods/getInterHome.shtml");
        route(r -> paged(sortGoods(goods("inter"), r.str("type", "1")), r.page(), PAGE, "results", CatalogApi::item), "/rest/gjgoods/getInterGoodsPage.shtml");
        route(r -> paged(sortGoods(pick(goods("inter"), "classType", r.integer("classType")), r.str("type", "1")), r.page(), PAGE, "results", CatalogApi::item),
                "/rest/gjgoods/getCountryTypeGoodsPage.shtml");
        route(r -> { JsonObject c = need("classes", r.integer("classId"), "分类不存在");
            return obj("baseImg", img(c, "baseImg"), "goodsClass", map(classes("inter", intOf(c, "id")), CatalogApi::cls),
                    "pageData", paged(inClass(goods("inter"), intOf(c, "id")), 1, PAGE, "results", CatalogApi::item)); }, "/rest/gjgoods/getInterTwoGoodsIndex.shtml");
        route(CatalogApi::cgHome, "/rest/cggoods/getHome.shtml");
        route(r -> paged(filter(sortGoods(goods("cg"), r.str("type", "1")), r.str("search")), r.page(), PAGE, "results", CatalogApi::item), "/rest/cggoods/getHomeGoodsPage.shtml");
        // ---- life services ----
        route(r -> { List<JsonObject> l = lifeStores(r, r.integer("serviceClassId"));
            return obj("results", map(slice(l, r.page(), PAGE), s -> lifeStore(s, r)), "pageTotal", pages(l.size(), PAGE), "totalPage", pages(l.size(), PAGE)); },
                "/rest/lifeApi/getServiceGoodsByClass.shtml");
        route(CatalogApi::serviceGoodsDetail, "/rest/lifeApi/getServiceGoodsDetail.shtml");
        route(r -> obj("list", map(slice(comments("serviceGoodsId", r.integer("goodsId")), r.page(), PAGE), CatalogApi::comment),
                "totalPage", pages(comments("serviceGoodsId", r.integer("goodsId")).size(), PAGE)), "/rest/lifeApi/getServiceGoodsEvs.shtml");
        // ---- cars ----
        route(CatalogApi::carHome, "/rest/carApi/getCarHome.shtml");
        route(CatalogApi::carsByClass, "/rest/carApi/getCarsByClass.shtml");
        route(CatalogApi::carStoresByClass, "/rest/carApi/getStoreByClass_A.shtml");
        route(r -> { JsonObject s = need("stores", r.integer("id"), "店铺不存在");
            return obj("id", s.get("id"), "name", strOf(s, "name"), "area_info", strOf(s, "areaInfo"), "address", strOf(s, "address"), "store_phone", strOf(s, "phone"),
                    "mb_title_img", String.join(",", imgs(s, "sliders")), "store_description", strOf(s, "description")); }, "/rest/carApi/getStoreInfo.shtml");
        route(r -> obj("class_kxc_recommend", map(banners("car"), b -> obj("id", b.get("id"), "base_img", img(b, "img"))),
                "kxcClass", map(classes("car", 0), c -> { JsonObject x = cls(c);
                    x.add("goods", map(slice(carsIn(intOf(c, "id")), 1, 4), k -> obj("id", k.get("id"), "name", strOf(k, "name"), "img", img(k, "img"), "amount", money(doubleOf(k, "amount")))));
                    return x; })), "/rest/carApi/getCarHome_V2.shtml");
        route(r -> map(where("brands", "classId", r.integer("serviceClassId")), b -> obj("id", b.get("id"), "brankName", strOf(b, "name"), "pic", img(b, "pic"), "classId", b.get("classId"))),
                "/rest/carApi/getCarBrand.shtml");
        route(r -> { List<JsonObject> l = carsIn(r.integer("serviceClassId"));
            if (r.integer("brandId") > 0) l = pick(l, "brandId", r.integer("brandId"));
            sortCars(l, r.str("orderType"));
            return obj("recommend", map(banners("car"), b -> obj("img", img(b, "img"))), "totalPage", pages(l.size(), PAGE),
                    "list", map(slice(l, r.page(), PAGE), k -> obj("id", k.get("id"), "name", strOf(k, "name"), "img", img(k, "img"), "amount", money(doubleOf(k, "amount")), "saled_count", intOf(k, "saledCount")))); },
                "/rest/carApi/getCarsByClass_V2.shtml");
        // ---- seller goods tools ----
        route(r -> { JsonObject s = myStore(r);
            return obj("classList", map(where("storeClasses", "storeId", s.get("id")), c -> obj("id", c.get("id"), "name", strOf(c, "name"), "store_id", s.get("id"))),
                    "goods", map(where("goods", "storeId", s.get("id"), "state", 1), CatalogApi::managerGoods), "storeId", s.get("id")); }, "/rest/goods/getStoreForManager.shtml");
        route(r -> { JsonObject s = myStore(r);
            List<JsonObject> l = where("goods", "storeId", s.get("id"), "state", r.integer("state", 1));
            if (r.integer("classId") > 0) l = pick(l, "storeClassId", r.integer("classId"));
            return obj("goods", map(l, CatalogApi::managerGoods)); }, "/rest/goods/getStoreGoodsForManager.shtml");
        route(r -> { JsonObject s = myStore(r); JsonObject g = need("goods", r.integer("id"), "商品不存在");
            if (intOf(g, "storeId") != intOf(s, "id")) throw new BackendServer.Fail("不是本店商品");
            if (r.has("goodsState")) g.addProperty("state", r.integer("goodsState"));
            if (r.has("goodsStorage")) g.addProperty("storage", r.integer("goodsStorage"));
            if (r.has("goodsPrice")) g.addProperty("price", r.dbl("goodsPrice"));
            if (r.has("goodsPromotionPrice")) g.addProperty("promotionPrice", r.dbl("goodsPromotionPrice"));
            return null; }, "/rest/goods/editGoods.shtml");
        route(r -> { JsonObject s = myStore(r);
            if (intOf(s, "state") == 2) throw new BackendServer.Fail("店铺已被强制关闭");
            s.addProperty("state", r.integer("state")); return null; }, "/rest/home/storeTuened.shtml");
    }

    // ---- queries ----
    static List<JsonObject> goods(String kind) {
        List<JsonObject> l = where("goods", "kind", kind, "state", 1);
        for (Iterator<JsonObject> it = l.iterator(); it.hasNext(); ) { JsonObject s = byId("stores", intOf(it.next(), "storeId")); if (s == null || intOf(s, "state") != 1) it.remove(); }
        return l;
    }

    static List<JsonObject> panic() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : where("goods", "state", 1)) if (intOf(g, "buyType") != 1) l.add(g);
        return l;
    }

    static List<JsonObject> hots(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : l) if (strOf(g, "goodsType").equals("hots")) out.add(g);
        return out.isEmpty() ? slice(l, 1, 4) : out;
    }

    static List<JsonObject> pick(List<JsonObject> l, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (matches(o, kv)) out.add(o);
        return out;
    }

    static List<JsonObject> stores(String kind) { return where("stores", "kind", kind, "state", 1); }

    static List<JsonObject> classes(String kind, int parent) { List<JsonObject> l = where("classes", "kind", kind, "parentId", parent); sortBy(l, "sort", false); return l; }

    /** Goods of the class or of its sub classes (0 = all). */
    static List<JsonObject> inClass(List<JsonObject> l, int classId) {
        if (classId <= 0) return l;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : l) if (classIn(intOf(g, "classId"), classId)) out.add(g);
        return out;
    }

    static boolean classIn(int c, int ancestor) {
        for (int k = 0; k < 5 && c > 0; k++) { if (c == ancestor) return true; JsonObject x = byId("classes", c); c = x == null ? 0 : intOf(x, "parentId"); }
        return false;
    }

    static List<JsonObject> filter(List<JsonObject> l, String word) {
        if (word == null || word.isEmpty() || word.equals("null")) return l;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : l) if (strOf(g, "name").contains(word) || strOf(g, "brandName").contains(word)) out.add(g);
        return out;
    }

    static double price(JsonObject g) { return doubleOf(g, "promotionPrice") > 0 ? doubleOf(g, "promotionPrice") : doubleOf(g, "price"); }

    /** type: 1 newest, 2 sales, 3 price low-high, 4 price high-low. */
    static List<JsonObject> sortGoods(List<JsonObject> l, String type) {
        l = new ArrayList<>(l);
        switch (type) {
            case "2": sortBy(l, "salenum", true); break;
            case "3": l.sort(Comparator.comparingDouble(CatalogApi::price)); break;
            case "4": l.sort((a, b) -> Double.compare(price(b), price(a))); break;
            default: sortBy(l, "id", true);
        }
        return l;
    }

    static List<JsonObject> comments(String key, int id) { List<JsonObject> l = where("comments", key, id); sortBy(l, "createDate", true); return l; }

    static JsonObject myStore(Req r) {
        JsonObject s = first("stores", "userId", r.uid());
        if (s == null) throw new BackendServer.Fail("您还没有店铺");
        return s;
    }

    static boolean follows(Req r, int type, int id) {
        JsonObject u = r.userOrNull();
        if (u == null && r.integer("userId") > 0) u = byId("users", r.integer("userId"));
        return u != null && first("favorites", "userId", u.get("id"), "type", type, "favId", id) != null;
    }

    static String banner(String place) { List<JsonObject> b = banners(place); return b.isEmpty() ? "" : strOf(b.get(0), "img"); }

    static List<JsonObject> banners(String place) { return where("banners", "place", place); }

    static List<String> imgs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : arrayOf(o, k)) l.add(img(e.getAsString()));
        if (l.isEmpty()) l.add(img(o, o.has("img") ? "img" : "avatar"));
        return l;
    }

    static int distance(JsonObject s, Req r) {
        double lat = r.dbl(r.has("latitude") ? "latitude" : "lat"), lng = r.dbl(r.has("longitude") ? "longitude" : "lng");
        if (lat == 0 && lng == 0) return 0;
        double dy = (doubleOf(s, "lat") - lat) * 111000, dx = (doubleOf(s, "lng") - lng) * 111000 * Math.cos(Math.toRadians(lat));
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    static int saled(JsonObject store) {
        int n = 0;
        for (JsonObject g : where("goods", "storeId", store.get("id"))) n += intOf(g, "salenum");
        for (JsonObject g : where("serviceGoods", "storeId", store.get("id"))) n += intOf(g, "saledCount");
        return n;
    }

    // ---- shapes ----
    static JsonObject cls(JsonObject c) {
        return obj("id", c.get("id"), "name", strOf(c, "name"), "img", img(c, "img"), "baseImg", img(c, "baseImg"), "base_img", img(c, "baseImg"),
                "parentId", c.get("parentId"), "sort", intOf(c, "sort"), "code", strOf(c, "code"));
    }

    /** GoodsItemBean / RecommendData / MainPage goods. */
    static JsonObject item(JsonObject g) {
        return obj("id", g.get("id"), "goodsName", strOf(g, "name"), "goodsImage", img(g, "img"), "goodsPrice", price(g), "goodsMarketPrice", doubleOf(g, "price"),
                "storeId", g.get("storeId"), "goodsSalenum", intOf(g, "salenum"), "buyType", intOf(g, "buyType"), "goodsStorage", intOf(g, "storage"));
    }

    static JsonObject classifyGoods(JsonObject g) {
        JsonArray pics = new JsonArray();
        int k = 0;
        for (String p : imgs(g, "imgs")) pics.add(obj("img", p, "id", ++k));
        return obj("goodsImg", pics, "storeId", g.get("storeId"), "goodsImage", img(g, "img"), "id", g.get("id"), "goodsSalenum", String.valueOf(intOf(g, "salenum")),
                "goodsPromotionPrice", money(price(g)), "goodsStorage", intOf(g, "storage"), "goodsName", strOf(g, "name"), "goodsPrice", money(intOf(g, "buyType") == 1 ? doubleOf(g, "price") : price(g)),
                "goodsDesc", strOf(g, "desc"), "goodsParam", strOf(g, "param"), "appointPrice", money(g.has("appointPrice") ? doubleOf(g, "appointPrice") : price(g)), "expFee", money(doubleOf(g, "expFee")),
                "goodsPlace", strOf(g, "place"), "goodsType", strOf(g, "goodsType"), "buyType", intOf(g, "buyType"), "brandId", intOf(g, "brandId"),
                "brandName", strOf(g, "brandName"), "evaluationCount", comments("goodsId", intOf(g, "id")).size());
    }

    static JsonObject managerGoods(JsonObject g) {
        return obj("id", g.get("id"), "goodsName", strOf(g, "name"), "goodsImage", img(g, "img"), "goodsStorage", String.valueOf(intOf(g, "storage")),
                "goodsPrice", doubleOf(g, "price"), "goodsPromotionPrice", price(g), "goodsSalenum", String.valueOf(intOf(g, "salenum")));
    }

    static JsonObject comment(JsonObject c) {
        JsonObject u = byId("users", intOf(c, "userId"));
        String name = u == null ? "匿名" : strOf(u, "userName");
        if (intOf(c, "anony") == 1 && name.length() > 1) name = name.charAt(0) + "***";
        return obj("id", c.get("id"), "gevalScores", String.valueOf(intOf(c, "scores")), "prop", strOf(c, "prop"), "pvalue", strOf(c, "pvalue"), "gevalIsanony", intOf(c, "anony"),
                "gevalContent", strOf(c, "content"), "geval_content", strOf(c, "content"), "userName", name, "gevalAddtime", longOf(c, "createDate"),
                "userAvatar", u == null ? "" : img(u, "avatar"), "gevalImage", strOf(c, "images"));
    }

    /** A store in lists: MainPageStoreItem, HotStoreBean, StoreListBean/ProcurementStore, MapShop. */
    static JsonObject storeItem(JsonObject s, Req r) {
        int n = where("goods", "storeId", s.get("id"), "state", 1).size() + where("serviceGoods", "storeId", s.get("id")).size();
        return obj("id", s.get("id"), "storeId", s.get("id"), "name", strOf(s, "name"), "storeName", strOf(s, "name"), "storeAvatar", img(s, "avatar"), "store_avatar", img(s, "avatar"),
                "img", img(s, "avatar"), "areaInfo", strOf(s, "areaInfo"), "address", strOf(s, "areaInfo") + strOf(s, "address"), "latitude", doubleOf(s, "lat"), "longitude", doubleOf(s, "lng"),
                "grade", doubleOf(s, "grade"), "baozhengjin_status", strOf(s, "bond"), "kind", strOf(s, "kind"), "code", storeCode(s),
                "storeGoodsnum", n, "store_goodsnum", n, "distance", distance(s, r), "isFollow", follows(r, 2, intOf(s, "id")) ? 1 : 0,
                "goodsList", map(slice(where("goods", "storeId", s.get("id"), "state", 1), 1, 3), CatalogApi::item));
    }

    /** The service class code of an O2O store ("lyjd" hotel, "ms" catering...), "" for goods stores. */
    static String storeCode(JsonObject s) {
        JsonObject g = first("serviceGoods", "storeId", s.get("id"));
        JsonObject c = g == null ? null : byId("classes", intOf(g, "classId"));
        return c == null ? "" : strOf(c, "code");
    }

    static JsonObject shopStore(JsonObject s, Req r) {
        return obj("id", s.get("id"), "name", strOf(s, "name"), "store_avatar", img(s, "avatar"), "storeAvatar", img(s, "avatar"), "delivery", doubleOf(s, "delivery"),
                "notice", strOf(s, "notice"), "baozhengjin_status", strOf(s, "bond"), "isFollow", follows(r, 2, intOf(s, "id")) ? 1 : 0, "store_state", strOf(s, "state"),
                "address", strOf(s, "address"), "tel", strOf(s, "phone"), "mb_title_img", String.join(";", imgs(s, "sliders")), "grade", doubleOf(s, "grade"),
                "mbSliders", String.join(strOf(s, "kind").equals("hotel") ? "," : ";", imgs(s, "sliders")), "storeSalegoodsnum", String.valueOf(saled(s)),
                "areaInfo", strOf(s, "areaInfo"), "storeFreePrice", money(doubleOf(s, "freePrice")));
    }

    /** Store goods (ShopInfoBean.goods); num/scId are the caller's cart count and cart line id. */
    static JsonArray shopGoods(JsonObject s, int storeClassId, Req r) {
        List<JsonObject> l = where("goods", "storeId", s.get("id"), "state", 1);
        if (storeClassId > 0) l = pick(l, "storeClassId", storeClassId);
        JsonObject u = r.userOrNull();
        return map(l, g -> {
            JsonObject c = u == null ? null : first("cart", "userId", u.get("id"), "goodsId", g.get("id"));
            return obj("id", g.get("id"), "goodsName", strOf(g, "name"), "goodsImage", img(g, "img"), "goodsPrice", doubleOf(g, "price"), "goodsPromotionPrice", money(price(g)),
                    "num", c == null ? 0 : intOf(c, "num"), "scId", c == null ? "" : String.valueOf(intOf(c, "id")), "classId", intOf(g, "storeClassId"), "goodsStorage", intOf(g, "storage"));
        });
    }

    static JsonObject serviceItem(JsonObject g) {
        JsonObject c = byId("classes", intOf(g, "classId"));
        return obj("id", g.get("id"), "name", strOf(g, "name"), "img", img(g, "img"), "real_amount", money(doubleOf(g, "realAmount")), "realAmount", doubleOf(g, "realAmount"),
                "amount", money(doubleOf(g, "amount")), "price", doubleOf(g, "price"), "saledCount", String.valueOf(intOf(g, "saledCount")), "saled_count", String.valueOf(intOf(g, "saledCount")),
                "serviceClassName", c == null ? "" : strOf(c, "name"), "code", c == null ? "" : strOf(c, "code"));
    }

    // ---- handlers ----
    /** Open goods stores, nearest first. */
    static List<JsonObject> nearby(Req r) {
        List<JsonObject> l = stores("mall");
        l.sort(Comparator.comparingInt(s -> distance(s, r)));
        return l;
    }

    static Object home(Req r) {
        List<JsonObject> mall = goods("mall");
        List<JsonObject> st = stores("mall");
        return obj("advList", map(banners("home"), b -> obj("id", b.get("id"), "url", img(b, "img"), "advImage", img(b, "img"), "img", img(b, "img"), "advType", strOf(b, "type"), "advSrc", strOf(b, "src"))),
                "goods1", map(slice(sortGoods(mall, "2"), 1, 3), CatalogApi::item), "goods2", map(slice(sortGoods(mall, "1"), 1, 3), CatalogApi::item),
                "goodsPage", paged(sortGoods(mall, "2"), 1, PAGE, "results", CatalogApi::item),
                "store1", map(slice(st, 1, 4), s -> storeItem(s, r)), "store2", paged(nearby(r), 1, PAGE, "results", s -> storeItem(s, r)),
                "hots", map(hots(mall), CatalogApi::item),
                "classList", map(classes("goods", 0), c -> obj("id", c.get("id"), "className", strOf(c, "name"), "name", strOf(c, "name"), "img", img(c, "img"))));
    }

    static Object lifeHome(Req r) {
        List<JsonObject> l = lifeStores(r, 0);
        return obj("goods", obj("results", map(slice(l, 1, PAGE), s -> lifeStore(s, r)), "pageTotal", pages(l.size(), PAGE)),
                "recommend", map(banners("life"), b -> obj("id", b.get("id"), "img", img(b, "img"), "advImage", img(b, "img"), "advSrc", strOf(b, "src"))),
                "typelist", map(classes("life", 0), CatalogApi::cls));
    }

    /** Life-service stores with service goods in the class (0 = any), sorted by the request's orderType. */
    static List<JsonObject> lifeStores(Req r, int classId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : tableRows("stores")) {
            if (intOf(s, "state") != 1) continue;
            for (JsonObject g : where("serviceGoods", "storeId", s.get("id"))) if (classId <= 0 || classIn(intOf(g, "classId"), classId)) { l.add(s); break; }
        }
        String city = r.str("city").replace("市", "");
        if (!city.isEmpty()) { List<JsonObject> inCity = new ArrayList<>(); for (JsonObject s : l) if (strOf(s, "city").contains(city)) inCity.add(s); if (!inCity.isEmpty()) l = inCity; }
        switch (r.str("orderType", "1")) {
            case "2": l.sort((a, b) -> saled(b) - saled(a)); break;
            case "3": l.sort(Comparator.comparingDouble(s -> minPrice(s))); break;
            case "4": l.sort((a, b) -> Double.compare(minPrice(b), minPrice(a))); break;
            case "5": l.sort(Comparator.comparingInt(s -> distance(s, r))); break;
            default: l.sort(Comparator.comparingInt(s -> distance(s, r)));
        }
        return l;
    }

    static double minPrice(JsonObject s) {
        double m = Double.MAX_VALUE;
        for (JsonObject g : where("serviceGoods", "storeId", s.get("id"))) m = Math.min(m, doubleOf(g, "realAmount"));
        return m == Double.MAX_VALUE ? 0 : m;
    }

    static JsonObject lifeStore(JsonObject s, Req r) {
        return obj("basePrice", money(minPrice(s)), "storeAvatar", img(s, "avatar"), "storeId", s.get("id"), "mbTitleImg", imgs(s, "sliders").get(0),
                "storeName", strOf(s, "name"), "areaInfo", strOf(s, "areaInfo"), "storeSalegoodsnum", String.valueOf(saled(s)), "distance", distance(s, r),
                "kind", strOf(s, "kind"), "goods", map(where("serviceGoods", "storeId", s.get("id")), CatalogApi::serviceItem));
    }

    static Object goodsBySearch(Req r) {
        List<JsonObject> l = goods("mall");
        if (r.integer("classId") > 0) l = inClass(l, r.integer("classId"));
        l = filter(l, r.str("search"));
        // orderType (ClassifyActivity): 2 newest, 4 price low-high, 3 high-low, 5 sales (stores by distance)
        String ot = r.str("orderType");
        l = sortGoods(l, ot.equals("5") ? "2" : ot.equals("4") ? "3" : ot.equals("3") ? "4" : "1");
        LinkedHashMap<Integer, List<JsonObject>> byStore = new LinkedHashMap<>();
        for (JsonObject g : l) byStore.computeIfAbsent(intOf(g, "storeId"), k -> new ArrayList<>()).add(g);
        List<JsonObject> st = new ArrayList<>();
        for (int id : byStore.keySet()) st.add(byId("stores", id));
        if (r.str("orderType").equals("5") && r.dbl("lat") != 0) st.sort(Comparator.comparingInt(s -> distance(s, r)));
        return paged(st, r.page(), PAGE, "list", s -> obj("distance", distance(s, r), "store_avatar", img(s, "avatar"), "name", strOf(s, "name"), "storeId", s.get("id"),
                "store_goodsnum", where("goods", "storeId", s.get("id"), "state", 1).size(), "baozhengjin_status", strOf(s, "bond"), "isPaybond", strOf(s, "bond"),
                "goodsList", map(byStore.get(intOf(s, "id")), g -> obj("id", g.get("id"), "goods_image", img(g, "img"), "price", money(price(g)), "goods_name", strOf(g, "name")))));
    }

    static Object search(Req r) {
        String type = r.str("searchType", "11"), word = r.str("search");
        List<JsonObject> rows = new ArrayList<>();
        boolean shops = type.endsWith("2");
        if (type.startsWith("1")) {
            if (shops) { for (JsonObject s : stores("mall")) if (strOf(s, "name").contains(word)) rows.add(obj("id", s.get("id"), "name", strOf(s, "name"), "img", img(s, "avatar"), "store_goodsnum", where("goods", "storeId", s.get("id"), "state", 1).size(), "amount", "", "code", "", "parent_id", 0)); }
            else for (JsonObject g : sortGoods(filter(goods("mall"), word), r.str("order", "1"))) rows.add(obj("id", g.get("id"), "name", strOf(g, "name"), "img", img(g, "img"), "amount", money(price(g)), "code", "", "store_goodsnum", 0, "parent_id", 0));
        } else {
            boolean car = type.startsWith("3");
            for (JsonObject g : tableRows("serviceGoods")) {
                JsonObject c = byId("classes", intOf(g, "classId"));
                if (c == null || strOf(c, "kind").equals("car") != car || !strOf(g, "name").contains(word) && !(shops && strOf(byId("stores", intOf(g, "storeId")), "name").contains(word))) continue;
                if (shops) {
                    JsonObject s = byId("stores", intOf(g, "storeId"));
                    boolean dup = false; for (JsonObject x : rows) dup |= intOf(x, "id") == intOf(s, "id");
                    if (!dup) rows.add(obj("id", s.get("id"), "name", strOf(s, "name"), "img", img(s, "avatar"), "store_goodsnum", where("serviceGoods", "storeId", s.get("id")).size(), "amount", "", "code", strOf(c, "code"), "parent_id", rootClass(c)));
                } else rows.add(obj("id", car && storePage(rootClass(c)) ? g.get("storeId") : g.get("id"), "name", strOf(g, "name"), "img", img(g, "img"), "amount", money(doubleOf(g, "realAmount")), "code", strOf(c, "code"), "store_goodsnum", 0, "parent_id", rootClass(c)));
            }
            if (car && !shops) for (JsonObject k : tableRows("cars")) if (strOf(k, "name").contains(word)) {
                int root = rootClass(byId("classes", intOf(k, "classId")));
                rows.add(obj("id", storePage(root) ? k.get("storeId") : k.get("id"), "name", strOf(k, "name"), "img", img(k, "img"), "amount", money(doubleOf(k, "amount")), "code", "kxc", "store_goodsnum", 0, "parent_id", root));
            }
        }
        return paged(rows, r.page(), PAGE, "list", x -> x);
    }

    /** Car classes whose search hits open the car-service store page (by store id). */
    static boolean storePage(int root) { return root == 290 || root == 291 || root == 294 || root == 295; }

    static int rootClass(JsonObject c) {
        while (c != null && intOf(c, "parentId") != 0) c = byId("classes", intOf(c, "parentId"));
        return c == null ? 0 : intOf(c, "id");
    }

    /** A car (class 288-291) seen as goods: the detail screen opens it with type "kxc" and books it at appointPrice. */
    static JsonObject carAsGoods(JsonObject k) {
        return obj("id", k.get("id"), "storeId", k.get("storeId"), "name", strOf(k, "name"), "img", strOf(k, "img"), "price", doubleOf(k, "amount"), "promotionPrice", doubleOf(k, "realAmount"),
                "appointPrice", doubleOf(k, "appointPrice"), "storage", 1, "salenum", intOf(k, "saledCount"), "desc", strOf(k, "note"), "param", strOf(k, "color"), "expFee", 0,
                "place", strOf(k, "city"), "brandId", intOf(k, "brandId"), "brandName", strOf(byId("brands", intOf(k, "brandId")), "name"), "buyType", 1, "state", 1, "goodsType", "kxc");
    }

    static Object goodsDetail(Req r) {
        int id = r.integer("goodsId", r.integer("id"));
        JsonObject g = byId("goods", id);
        if (g == null && byId("cars", id) != null) g = carAsGoods(byId("cars", id));
        if (g == null) throw new BackendServer.Fail("商品不存在");
        JsonObject gd = classifyGoods(g);
        gd.addProperty("isFollow", follows(r, 1, intOf(g, "id")) ? 1 : 0);
        gd.addProperty("buyType", String.valueOf(intOf(g, "buyType")));
        gd.addProperty("goodsState", intOf(g, "state"));
        List<JsonObject> cs = comments("goodsId", intOf(g, "id"));
        JsonObject ev = null;
        if (!cs.isEmpty()) { ev = comment(cs.get(0)); ev.addProperty("evaluateCount", cs.size()); }
        JsonObject s = byId("stores", intOf(g, "storeId"));
        return obj("goodsDetail", gd, "evaluate", ev == null ? (Object) "" : ev, "evaluateCount", cs.size(),
                "store", s == null ? (Object) "" : obj("id", s.get("id"), "name", strOf(s, "name"), "tel", strOf(s, "phone"), "delivery", doubleOf(s, "delivery")));
    }

    static Object addFav(Req r) {
        JsonObject u = r.user();
        int type = r.integer("type", 1), id = r.integer("favId");
        if ((type == 1 ? (byId("goods", id) != null ? byId("goods", id) : byId("cars", id)) : byId("stores", id)) == null) throw new BackendServer.Fail(type == 1 ? "商品不存在" : "店铺不存在");
        if (first("favorites", "userId", u.get("id"), "type", type, "favId", id) != null) throw new BackendServer.Fail("已收藏");
        insert("favorites", obj("userId", u.get("id"), "type", type, "favId", id, "createDate", now()));
        if (type == 2) { JsonObject s = byId("stores", id); s.addProperty("collect", intOf(s, "collect") + 1); }
        return null;
    }

    static Object cancelFav(Req r) {
        JsonObject u = r.user();
        int n = 0;
        if (r.has("favIds")) { // rows of the favourites list
            for (String id : r.str("favIds").split(",")) {
                JsonObject f = byId("favorites", Integer.parseInt(id.trim()));
                if (f != null && intOf(f, "userId") == intOf(u, "id")) { delete("favorites", f); n++; }
            }
        } else {
            JsonObject f = first("favorites", "userId", u.get("id"), "type", r.integer("type", 1), "favId", r.integer("favId"));
            if (f != null) { delete("favorites", f); n++; }
        }
        if (n == 0) throw new BackendServer.Fail("未收藏");
        return null;
    }

    /** Serves the mall store page (ShopInfoBean) and the O2O store pages (ServiceShopDetailBean) at once. */
    static Object storeHome(Req r) {
        JsonObject s = need("stores", r.integer("storeId"), "店铺不存在");
        JsonArray goods = shopGoods(s, 0, r);
        for (JsonObject g : where("serviceGoods", "storeId", s.get("id"))) goods.add(serviceItem(g));
        List<JsonObject> cs = comments("storeId", intOf(s, "id"));
        JsonArray classList = new JsonArray();
        for (JsonObject c : where("storeClasses", "storeId", s.get("id"))) classList.add(obj("id", c.get("id"), "name", strOf(c, "name"), "num", 0, "price", 0.0));
        return obj("store", shopStore(s, r), "classList", classList, "goods", goods,
                "evs", obj("list", map(slice(cs, 1, PAGE), CatalogApi::comment), "totalPage", pages(cs.size(), PAGE)));
    }

    static Object shopStoreDetail(Req r) {
        JsonObject s = need("stores", r.integer("storeId"), "店铺不存在");
        List<JsonObject> l = sortGoods(where("goods", "storeId", s.get("id"), "state", 1), "1");
        JsonObject store = obj("storePhone", strOf(s, "phone"), "areaInfo", strOf(s, "areaInfo"), "storeSalegoodsnum", saled(s), "goodsNum", l.size(),
                "storeAvatar", img(s, "avatar"), "id", s.get("id"), "storeCollect", intOf(s, "collect"), "name", strOf(s, "name"),
                "storeFreePrice", money(doubleOf(s, "freePrice")), "mbSliders", String.join(";", imgs(s, "sliders")), "isFollow", follows(r, 2, intOf(s, "id")) ? 1 : 0, "tel", strOf(s, "phone"));
        return obj("store", store, "pageGoods", obj("total", l.size(), "results", map(slice(l, 1, PAGE), CatalogApi::classifyGoods)),
                "classList", map(where("storeClasses", "storeId", s.get("id")), c -> obj("id", c.get("id"), "name", strOf(c, "name"), "img", img(c, "img"), "storeId", s.get("id"))),
                "advList", map(where("banners", "place", "store" + intOf(s, "id")), b -> obj("id", b.get("id"), "advImage", img(b, "img"), "advType", strOf(b, "type"), "advSrc", strOf(b, "src"))),
                "recommendList", map(slice(sortGoods(l, "2"), 1, 4), g -> obj("storeId", g.get("storeId"), "goodsImage", img(g, "img"), "id", g.get("id"), "goodsName", strOf(g, "name"), "goodsPrice", price(g))));
    }

    static Object mallHome(Req r) {
        List<JsonObject> l = goods("mall");
        return obj("recommendData", map(hots(l), CatalogApi::item), "pageGoods", paged(sortGoods(l, "1"), 1, PAGE, "results", CatalogApi::item),
                "storeList", map(stores("mall"), s -> storeItem(s, r)), "classList", map(classes("goods", 0), CatalogApi::cls),
                "advList", map(banners("mall"), b -> obj("id", b.get("id"), "advImage", img(b, "img"), "advSrc", strOf(b, "src"))));
    }

    static Object cgHome(Req r) {
        List<JsonObject> l = goods("cg");
        return obj("pageData", paged(sortGoods(l, "1"), 1, PAGE, "results", CatalogApi::item), "storeList", map(stores("cg"), s -> storeItem(s, r)),
                "classList", map(classes("cg", 0), CatalogApi::cls), "advList", map(banners("cg"), b -> obj("id", b.get("id"), "advImage", img(b, "img"), "advSrc", strOf(b, "src"))));
    }

    static Object serviceGoodsDetail(Req r) {
        JsonObject g = need("serviceGoods", r.integer("id", r.integer("goodsId")), "商品不存在");
        JsonObject s = byId("stores", intOf(g, "storeId"));
        JsonArray pics = new JsonArray();
        for (String p : imgs(g, "imgs")) pics.add(obj("url", p));
        List<JsonObject> cs = comments("serviceGoodsId", intOf(g, "id"));
        JsonObject c = byId("classes", intOf(g, "classId"));
        return obj("pics", pics, "goods", obj("id", g.get("id"), "name", strOf(g, "name"), "saledCount", String.valueOf(intOf(g, "saledCount")), "realAmount", doubleOf(g, "realAmount"),
                        "price", doubleOf(g, "price"), "amount", doubleOf(g, "amount"), "address", strOf(s, "areaInfo") + strOf(s, "address"), "note", strOf(g, "note"), "notice", strOf(g, "notice"),
                        "storeName", strOf(s, "name"), "store", s.get("id"), "storeId", s.get("id"), "tel", strOf(s, "phone"), "code", c == null ? "" : strOf(c, "code")),
                "detail", arrayOf(g, "detail"), "evs", obj("list", map(slice(cs, 1, PAGE), CatalogApi::comment)));
    }

    // ---- cars ----
    static List<JsonObject> carsIn(int classId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : tableRows("cars")) if (classId <= 0 || classIn(intOf(k, "classId"), classId)) out.add(k);
        return out;
    }

    static void sortCars(List<JsonObject> l, String orderType) {
        switch (orderType) {
            case "2": sortBy(l, "saledCount", true); break;
            case "3": sortBy(l, "realAmount", false); break;
            case "4": sortBy(l, "realAmount", true); break;
            default: sortBy(l, "id", true);
        }
    }

    static JsonObject car(JsonObject k) {
        return obj("id", k.get("id"), "storeId", k.get("storeId"), "name", strOf(k, "name"), "city", strOf(k, "city"), "img", img(k, "img"), "real_amount", doubleOf(k, "realAmount"),
                "amount", money(doubleOf(k, "amount")), "color", strOf(k, "color"), "saled_count", intOf(k, "saledCount"), "note", strOf(k, "note"), "goodsId", intOf(k, "goodsId"));
    }

    static Object carHome(Req r) {
        return obj("class_kxc_recommend", map(banners("car"), b -> obj("id", b.get("id"), "baseImg", img(b, "img"), "img", img(b, "img"), "base_img", img(b, "img"))),
                "kxcClass", map(classes("car", 0), c -> obj("id", c.get("id"), "name", strOf(c, "name"), "baseImg", img(c, "baseImg"), "img", img(c, "img"),
                        "type", map(classes("car", intOf(c, "id")), t -> obj("id", t.get("id"), "name", strOf(t, "name"), "baseImg", img(t, "baseImg"), "img", img(t, "img"), "base_img", img(t, "baseImg"))))));
    }

    static Object carsByClass(Req r) {
        List<JsonObject> l = carsIn(r.integer("serviceClassId"));
        String city = r.str("city").replace("市", "");
        if (!city.isEmpty()) { List<JsonObject> c = new ArrayList<>(); for (JsonObject k : l) if (strOf(k, "city").contains(city)) c.add(k); l = c; }
        if (r.has("price1") || r.has("price2")) {
            double lo = r.dbl("price1") * 10000, hi = r.has("price2") && r.dbl("price2") > 0 ? r.dbl("price2") * 10000 : Double.MAX_VALUE;
            List<JsonObject> c = new ArrayList<>(); for (JsonObject k : l) if (doubleOf(k, "realAmount") >= lo && doubleOf(k, "realAmount") <= hi) c.add(k); l = c;
        }
        sortCars(l, r.str("orderType", "1"));
        JsonObject p = paged(l, r.page(), PAGE, "list", CatalogApi::car);
        if (r.page() == 1) p.add("recommend", map(slice(l, 1, 3), k -> obj("id", k.get("id"), "name", strOf(k, "name"), "img", img(k, "img"), "real_amount", doubleOf(k, "realAmount"))));
        return p;
    }

    static Object carStoresByClass(Req r) {
        int classId = r.integer("classId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : where("stores", "kind", "car", "state", 1))
            for (JsonObject g : where("serviceGoods", "storeId", s.get("id"))) if (classId <= 0 || classIn(intOf(g, "classId"), classId)) { l.add(s); break; }
        switch (r.str("orderType", "1")) {
            case "2": l.sort((a, b) -> saled(b) - saled(a)); break;
            case "3": l.sort(Comparator.comparingDouble(CatalogApi::minPrice)); break;
            case "4": l.sort((a, b) -> Double.compare(minPrice(b), minPrice(a))); break;
            default: l.sort(Comparator.comparingInt(s -> distance(s, r)));
        }
        JsonObject p = paged(l, r.page(), PAGE, "list", s -> obj("storeId", s.get("id"), "name", strOf(s, "name"), "address", strOf(s, "address"), "area_info", strOf(s, "areaInfo"),
                "distance", distance(s, r), "store_avatar", img(s, "avatar"),
                "goods", map(where("serviceGoods", "storeId", s.get("id")), g -> obj("id", g.get("id"), "name", strOf(g, "name"), "price", money(doubleOf(g, "price")), "real_amount", money(doubleOf(g, "realAmount")), "saled_count", intOf(g, "saledCount")))));
        if (r.page() == 1) {
            JsonArray rec = new JsonArray();
            for (JsonObject g : tableRows("serviceGoods")) if (classId > 0 && classIn(intOf(g, "classId"), classId) && rec.size() < 3) rec.add(obj("id", g.get("id"), "name", strOf(g, "name"), "img", img(g, "img"), "real_amount", doubleOf(g, "realAmount")));
            p.add("recommend", rec);
        }
        return p;
    }
}
