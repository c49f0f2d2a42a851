// Stand-in backend for this app's tests and start: users, SMS codes, login/register, profile, invites,
// points, messages, favourites list, credit applications, version and feedback.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.BackendServer.route;
import static stubserver.State.*;

final class AccountApi {
    /** hasPaypwd: "true"/"false", as the app's screens compare it. */
    static final String PAYPWD_YES = "true", PAYPWD_NO = "false";

    static void register() {
        route(r -> login(r, userByPhone(r.need("phone", "请输入手机号")), r.s("userPasswd")), "/rest/appuser/login2.shtml");
        route(AccountApi::loginByThird, "/rest/appuser/loginBythred.shtml");
        route(AccountApi::registerUser, "/rest/appuser/register.shtml");
        route(AccountApi::getCode, "/rest/appuser/getCode.shtml");
        route(r -> { checkCode(r.s("phone"), r.s("code")); return null; }, "/rest/appuser/checkCode.shtml");
        route(r -> { // forgot password: phone + SMS code + new password
            JsonObject u = userByPhone(r.need("phone", "请输入手机号"));
            if (u == null) throw new BackendServer.Fail("该手机号未注册");
            checkCode(r.s("phone"), r.s("code"));
            u.addProperty("password", r.need(r.has("userPasswd") ? "userPasswd" : "password", "请输入新密码"));
            return null;
        }, "/rest/appuser/forgetPWD.shtml");
        route(r -> {
            JsonObject u = userByPhone(r.need("phone", "请输入手机号"));
            if (u == null) throw new BackendServer.Fail("用户不存在");
            if (!s(u, "password").equals(r.s("oldPwd"))) throw new BackendServer.Fail("原密码错误");
            u.addProperty("password", r.need("userPasswd", "请输入新密码"));
            dropTokens(u);
            return null;
        }, "/rest/appuser/restPWD.shtml");
        route(AccountApi::edit, "/rest/appuser/edit.shtml");
        route(r -> {
            JsonObject u = r.user();
            checkCode(s(u, "phone"), r.s("code"));
            u.addProperty("payPwd", r.need("userPaypwd", "请输入支付密码"));
            return null;
        }, "/rest/appuser/editPaypwd.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            String phone = r.need("phone", "请输入手机号");
            if (userByPhone(phone) != null) throw new BackendServer.Fail("该手机号已被使用");
            checkCode(phone, r.s("code"));
            u.addProperty("phone", phone);
            return null;
        }, "/rest/appuser/editPhone.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            if (!s(u, "inviterCode").isEmpty()) throw new BackendServer.Fail("已绑定推荐人");
            String code = r.need("inviterCode", "请输入推荐码");
            JsonObject inv = first("users", "code", code);
            if (inv == null || inv == u) throw new BackendServer.Fail("推荐码不存在");
            u.addProperty("inviterCode", code);
            return null;
        }, "/rest/appuser/linked.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            insert("feedback", o("userId", u.get("id"), "content", r.need("content", "请输入反馈内容"), "createDate", now()));
            return null;
        }, "/rest/appuser/feedback.shtml");
        route(r -> db.getAsJsonObject("version"), "/rest/appuser/getVersion.shtml");
        route(r -> {
            String code = r.has("code") ? r.s("code") : s(r.user(), "code");
            List<JsonObject> l = where("users", "inviterCode", code);
            JsonObject p = paged(l, r.page(), 10, "list", u -> o("phone", mask(s(u, "phone")), "zcTime", date(l(u, "createDate"), "yyyy-MM-dd")));
            p.addProperty("count", l.size());
            return p;
        }, "/rest/appuser/getMyInvite.shtml");
        route(AccountApi::myScore, "/rest/appuser/getMyScore.shtml");
        route(r -> o("amount", money(d(r.user(), "balance"))), "/rest/appuser/getMyAccount.shtml");
        route(r -> paged(desc(where("cashes", "userId", r.uid())), r.page(), 10, "list",
                c -> o("pdc_amount", money(d(c, "amount")), "pdc_add_time", c.get("createDate"))), "/rest/appuser/getMyExpense.shtml");
        route(r -> paged(desc(where("recharges", "userId", r.uid(), "state", 1)), r.page(), 10, "list",
                c -> o("pdr_amount", money(d(c, "amount")), "pdr_add_time", c.get("createDate"))), "/rest/appuser/getMyRecharge.shtml");
        route(r -> {
            JsonObject u = r.user();
            List<JsonObject> l = desc(where("messages", "userId", u.get("id")));
            return paged(l, r.page(), 10, "list", AccountApi::message);
        }, "/rest/appuser/getMyMsg.shtml");
        route(r -> { JsonObject m = need("messages", r.i("id"), "消息不存在");
            if (i(m, "userId") != r.uid()) throw new BackendServer.Fail("消息不存在");
            m.addProperty("isRead", 1);
            return message(m); }, "/rest/appuser/getMyMsgInfo.shtml");
        route(AccountApi::myFavorites, "/rest/appuser/getMyFavorite.shtml");
        route(AccountApi::credit, "/rest/appuser/getTcredit.shtml");
        route(r -> { JsonObject u = need("users", r.i("userid"), "用户不存在"); // promotion page (WebView)
            List<JsonObject> l = where("users", "inviterCode", s(u, "code"));
            return BackendServer.Reply.html("我的推广", "<p>我的推荐码：" + s(u, "code") + "</p><p>已推荐用户：" + l.size() + " 人</p>"); }, "/web/life/getMyExtension.shtml");
        route(r -> { JsonObject u = first("users", "code", r.s("code")); // invite share page
            return BackendServer.Reply.html("邀请注册", u == null ? "<p>推荐码无效</p>" : "<p>" + s(u, "userName") + " 邀请您注册，推荐码：" + s(u, "code") + "</p>"); }, "/common/share/reg.jsp");
    }

    // ---- users ----
    static JsonObject userBean(JsonObject u) {
        JsonObject store = first("stores", "userId", u.get("id"));
        return o("id", u.get("id"), "tk", s(u, "tk"), "phone", s(u, "phone"), "uuid", s(u, "uuid"),
                "hasPaypwd", s(u, "payPwd").isEmpty() ? PAYPWD_NO : PAYPWD_YES, "type", s(u, "type"),
                "storeState", store == null ? 0 : i(store, "state"), "storeId", store == null ? 0 : i(store, "id"),
                "code", s(u, "code"), "userName", s(u, "userName"), "credit", i(u, "credit"),
                "inviterCode", s(u, "inviterCode"), "avatar", img(u, "avatar"), "money", s(u, "money"),
                "isauthen", s(u, "isauthen"), "points", i(u, "points"));
    }

    static Object login(Req r, JsonObject u, String pwd) {
        if (u == null) throw new BackendServer.Fail("该手机号未注册");
        if (!s(u, "password").equals(pwd)) throw new BackendServer.Fail("密码错误");
        return session(u);
    }

    static JsonObject session(JsonObject u) {
        String tk = "tk" + u.get("id").getAsInt() + "x" + Long.toHexString(rnd.nextLong() & 0xffffffffffL);
        u.addProperty("tk", tk);
        sessions.put(tk, u.get("id").getAsInt());
        return o("user", userBean(u));
    }

    static void dropTokens(JsonObject u) { sessions.values().removeIf(id -> id == u.get("id").getAsInt()); }

    static Object loginByThird(Req r) {
        String openId = r.need("openId", "授权失败");
        String field = r.s("type").equals("user_qqopenid") ? "qqOpenId" : "wxOpenId";
        JsonObject u = first("users", field, openId);
        if (u == null) u = newUser("", "", "", o(field, openId));
        return session(u);
    }

    static JsonObject newUser(String phone, String pwd, String inviter, JsonObject extra) {
        JsonObject u = o("phone", phone, "password", pwd, "payPwd", "", "userName", phone.isEmpty() ? "用户" : "用户" + phone.substring(phone.length() - 4),
                "avatar", "", "type", "1", "balance", 0, "credit", -1, "money", "0", "inviterCode", inviter, "isauthen", "", "points", 0, "createDate", now());
        for (Map.Entry<String, com.google.gson.JsonElement> e : extra.entrySet()) u.add(e.getKey(), e.getValue());
        insert("users", u);
        u.addProperty("uuid", "uuid-" + u.get("id").getAsInt());
        u.addProperty("code", "YQ" + (100000 + u.get("id").getAsInt()));
        return u;
    }

    static Object registerUser(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (userByPhone(phone) != null) throw new BackendServer.Fail("该手机号已注册");
        checkCode(phone, r.s("code"));
        String inv = r.s("inviterCode");
        if (!inv.isEmpty() && first("users", "code", inv) == null) throw new BackendServer.Fail("推荐码不存在");
        JsonObject u = newUser(phone, r.need("userPasswd", "请输入密码"), inv, new JsonObject());
        sms.remove(phone);
        return session(u);
    }

    static Object getCode(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fail("手机号格式不正确");
        int type = r.i("type", 1);
        boolean exists = userByPhone(phone) != null;
        if ((type == 1 || type == 3) && exists) throw new BackendServer.Fail("该手机号已注册");
        if (type == 2 && !exists) throw new BackendServer.Fail("该手机号未注册");
        String code = code6();
        sms.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + " (type " + type + "): " + code);
        return code;
    }

    static void checkCode(String phone, String code) {
        if (code.isEmpty()) throw new BackendServer.Fail("请输入验证码");
        if (!code.equals(sms.get(phone))) throw new BackendServer.Fail("验证码错误");
    }

    static Object edit(Req r) {
        JsonObject u = r.userBy("id");
        if (r.has("userPaypwd")) {
            if (!s(u, "payPwd").isEmpty()) throw new BackendServer.Fail("已设置支付密码");
            u.addProperty("payPwd", r.s("userPaypwd"));
        }
        if (r.has("userAvatar")) u.addProperty("avatar", r.s("userAvatar"));
        if (r.has("userName")) u.addProperty("userName", r.s("userName"));
        return null;
    }

    static JsonObject message(JsonObject m) {
        return o("id", m.get("id"), "title", s(m, "title"), "note", s(m, "note"), "createDate", m.get("createDate"), "isRead", i(m, "isRead"));
    }

    static String mask(String phone) { return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone; }

    static List<JsonObject> desc(List<JsonObject> l) { sortBy(l, "createDate", true); return l; }

    static Object myScore(Req r) {
        JsonObject u = r.userBy("userId");
        List<JsonObject> l = desc(where("scores", "userId", u.get("id")));
        LinkedHashMap<String, List<JsonObject>> months = new LinkedHashMap<>();
        for (JsonObject s : l) months.computeIfAbsent(date(l(s, "createDate"), "yyyy-MM"), k -> new ArrayList<>()).add(s);
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : months.entrySet()) {
            int sum = 0;
            JsonArray items = new JsonArray();
            for (JsonObject s : e.getValue()) {
                sum += i(s, "score");
                items.add(o("score", i(s, "score"), "date", date(l(s, "createDate"), "yyyy-MM-dd HH:mm"), "note", s(s, "note")));
            }
            groups.add(o("date", e.getKey(), "monthTotal", sum, "scoreList", items));
        }
        JsonObject p = paged(groups, r.page(), 10, "list", g -> g);
        p.addProperty("total", i(u, "points"));
        return p;
    }

    static Object myFavorites(Req r) {
        JsonObject u = r.userBy("userId");
        int type = r.i("type", 1);
        List<JsonObject> l = desc(where("favorites", "userId", u.get("id"), "type", type));
        return paged(l, r.page(), 10, "list", f -> {
            if (type == 2) {
                JsonObject st = byId("stores", i(f, "favId"));
                return o("id", f.get("id"), "goods_id", f.get("favId"), "store_id", f.get("favId"), "goods_name", st == null ? "" : s(st, "name"),
                        "goods_image", st == null ? "" : img(st, "avatar"), "fav_price", "", "baozhengjin_status", st == null ? "0" : s(st, "bond"));
            }
            JsonObject g = byId("goods", i(f, "favId"));
            JsonObject st = g == null ? null : byId("stores", i(g, "storeId"));
            return o("id", f.get("id"), "goods_id", f.get("favId"), "goods_name", g == null ? "" : s(g, "name"), "goods_image", g == null ? "" : img(g, "img"),
                    "fav_price", g == null ? "0.00" : money(d(g, "price")), "baozhengjin_status", st == null ? "0" : s(st, "bond"));
        });
    }

    static Object credit(Req r) {
        JsonObject u = r.user();
        if (r.i("plus", 0) == 1) {
            JsonObject c = need("credits", r.i("id"), "请先提交基本资料");
            c.add("plusForm", r.d);
            return String.valueOf(c.get("id").getAsInt());
        }
        JsonObject c = insert("credits", o("userId", u.get("id"), "identity", r.i("identity"), "form", r.d, "state", -1, "createDate", now()));
        u.addProperty("credit", 0); // MineCradite: -1 not applied, 0 applying, 1 granted
        return String.valueOf(c.get("id").getAsInt());
    }
}
