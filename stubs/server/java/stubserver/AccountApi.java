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
        route(r -> login(r, userByPhone(r.need("phone", "请输入手机号")), r.str("userPasswd")), "/rest/appuser/login2.shtml");
        route(AccountApi::loginByThird, "/rest/appuser/loginBythred.shtml");
        route(AccountApi::registerUser, "/rest/appuser/register.shtml");
        route(AccountApi::getCode, "/rest/appuser/getCode.shtml");
        route(r -> { checkCode(r.str("phone"), r.str("code")); return null; }, "/rest/appuser/checkCode.shtml");
        route(r -> { // forgot password: phone + SMS code + new password
            JsonObject u = userByPhone(r.need("phone", "请输入手机号"));
            if (u == null) throw new BackendServer.Fail("该手机号未注册");
            checkCode(r.str("phone"), r.str("code"));
            u.addProperty("password", r.need(r.has("userPasswd") ? "userPasswd" : "password", "请输入新密码"));
            return null;
        }, "/rest/appuser/forgetPWD.shtml");
        route(r -> {
            JsonObject u = userByPhone(r.need("phone", "请输入手机号"));
            if (u == null) throw new BackendServer.Fail("用户不存在");
            if (!strOf(u, "password").equals(r.str("oldPwd"))) throw new BackendServer.Fail("原密码错误");
            u.addProperty("password", r.need("userPasswd", "请输入新密码"));
            dropTokens(u);
            return null;
        }, "/rest/appuser/restPWD.shtml");
        route(AccountApi::edit, "/rest/appuser/edit.shtml");
        route(r -> {
            JsonObject u = r.user();
            checkCode(strOf(u, "phone"), r.str("code"));
            u.addProperty("payPwd", r.need("userPaypwd", "请输入支付密码"));
            return null;
        }, "/rest/appuser/editPaypwd.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            String phone = r.need("phone", "请输入手机号");
            if (userByPhone(phone) != null) throw new BackendServer.Fail("该手机号已被使用");
            checkCode(phone, r.str("code"));
            u.addProperty("phone", phone);
            return null;
        }, "/rest/appuser/editPhone.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            if (!strOf(u, "inviterCode").isEmpty()) throw new BackendServer.Fail("已绑定推荐人");
            String code = r.need("inviterCode", "请输入推荐码");
            JsonObject inv = first("users", "code", code);
            if (inv == null || inv == u) throw new BackendServer.Fail("推荐码不存在");
            u.addProperty("inviterCode", code);
            return null;
        }, "/rest/appuser/linked.shtml");
        route(r -> {
            JsonObject u = r.userBy("userId");
            insert("feedback", obj("userId", u.get("id"), "content", r.need("content", "请输入反馈内容"), "createDate", now()));
            return null;
        }, "/rest/appuser/feedback.shtml");
        route(r -> db.getAsJsonObject("version"), "/rest/appuser/getVersion.shtml");
        route(r -> {
            String code = r.has("code") ? r.str("code") : strOf(r.user(), "code");
            List<JsonObject> l = where("users", "inviterCode", code);
            JsonObject p = paged(l, r.page(), 10, "list", u -> obj("phone", mask(strOf(u, "phone")), "zcTime", date(longOf(u, "createDate"), "yyyy-MM-dd")));
            p.addProperty("count", l.size());
            return p;
        }, "/rest/appuser/getMyInvite.shtml");
        route(AccountApi::myScore, "/rest/appuser/getMyScore.shtml");
        route(r -> obj("amount", money(doubleOf(r.user(), "balance"))), "/rest/appuser/getMyAccount.shtml");
        route(r -> paged(desc(where("cashes", "userId", r.uid())), r.page(), 10, "list",
                c -> obj("pdc_amount", money(doubleOf(c, "amount")), "pdc_add_time", c.get("createDate"))), "/rest/appuser/getMyExpense.shtml");
        route(r -> paged(desc(where("recharges", "userId", r.uid(), "state", 1)), r.page(), 10, "list",
                c -> obj("pdr_amount", money(doubleOf(c, "amount")), "pdr_add_time", c.get("createDate"))), "/rest/appuser/getMyRecharge.shtml");
        route(r -> {
            JsonObject u = r.user();
            List<JsonObject> l = desc(where("messages", "userId", u.get("id")));
            return paged(l, r.page(), 10, "list", AccountApi::message);
        }, "/rest/appuser/getMyMsg.shtml");
        route(r -> { JsonObject m = need("messages", r.integer("id"), "消息不存在");
            if (intOf(m, "userId") != r.uid()) throw new BackendServer.Fail("消息不存在");
            m.addProperty("isRead", 1);
            return message(m); }, "/rest/appuser/getMyMsgInfo.shtml");
        route(AccountApi::myFavorites, "/rest/appuser/getMyFavorite.shtml");
        route(AccountApi::credit, "/rest/appuser/getTcredit.shtml");
        route(r -> { JsonObject u = need("users", r.integer("userid"), "用户不存在"); // promotion page (WebView)
            List<JsonObject> l = where("users", "inviterCode", strOf(u, "code"));
            return BackendServer.Reply.html("我的推广", "<p>我的推荐码：" + strOf(u, "code") + "</p><p>已推荐用户：" + l.size() + " 人</p>"); }, "/web/life/getMyExtension.shtml");
        route(r -> { JsonObject u = first("users", "code", r.str("code")); // invite share page
            return BackendServer.Reply.html("邀请注册", u == null ? "<p>推荐码无效</p>" : "<p>" + strOf(u, "userName") + " 邀请您注册，推荐码：" + strOf(u, "code") + "</p>"); }, "/common/share/reg.jsp");
    }

    // ---- users ----
    static JsonObject userBean(JsonObject u) {
        JsonObject store = first("stores", "userId", u.get("id"));
        return obj("id", u.get("id"), "tk", strOf(u, "tk"), "phone", strOf(u, "phone"), "uuid", strOf(u, "uuid"),
                "hasPaypwd", strOf(u, "payPwd").isEmpty() ? PAYPWD_NO : PAYPWD_YES, "type", strOf(u, "type"),
                "storeState", store == null ? 0 : intOf(store, "state"), "storeId", store == null ? 0 : intOf(store, "id"),
                "code", strOf(u, "code"), "userName", strOf(u, "userName"), "credit", intOf(u, "credit"),
                "inviterCode", strOf(u, "inviterCode"), "avatar", img(u, "avatar"), "money", strOf(u, "money"),
                "isauthen", strOf(u, "isauthen"), "points", intOf(u, "points"));
    }

    static Object login(Req r, JsonObject u, String pwd) {
        if (u == null) throw new BackendServer.Fail("该手机号未注册");
        if (!strOf(u, "password").equals(pwd)) throw new BackendServer.Fail("密码错误");
        return session(u);
    }

    static JsonObject session(JsonObject u) {
        String tk = "tk" + u.get("id").getAsInt() + "x" + Long.toHexString(rnd.nextLong() & 0xffffffffffL);
        u.addProperty("tk", tk);
        sessions.put(tk, u.get("id").getAsInt());
        return obj("user", userBean(u));
    }

    static void dropTokens(JsonObject u) { sessions.values().removeIf(id -> id == u.get("id").getAsInt()); }

    static Object loginByThird(Req r) {
        String openId = r.need("openId", "授权失败");
        String field = r.str("type").equals("user_qqopenid") ? "qqOpenId" : "wxOpenId";
        JsonObject u = first("users", field, openId);
        if (u == null) u = newUser("", "", "", obj(field, openId));
        return session(u);
    }

    static JsonObject newUser(String phone, String pwd, String inviter, JsonObject extra) {
        JsonObject u = obj("phone", phone, "password", pwd, "payPwd", "", "userName", phone.isEmpty() ? "用户" : "用户" + phone.substring(phone.length() - 4),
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
        checkCode(phone, r.str("code"));
        String inv = r.str("inviterCode");
        if (!inv.isEmpty() && first("users", "code", inv) == null) throw new BackendServer.Fail("推荐码不存在");
        JsonObject u = newUser(phone, r.need("userPasswd", "请输入密码"), inv, new JsonObject());
        sms.remove(phone);
        return session(u);
    }

    static Object getCode(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fail("手机号格式不正确");
        int type = r.integer("type", 1);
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
            if (!strOf(u, "payPwd").isEmpty()) throw new BackendServer.Fail("已设置支付密码");
            u.addProperty("payPwd", r.str("userPaypwd"));
        }
        if (r.has("userAvatar")) u.addProperty("avatar", r.str("userAvatar"));
        if (r.has("userName")) u.addProperty("userName", r.str("userName"));
        return null;
    }

    static JsonObject message(JsonObject m) {
        return obj("id", m.get("id"), "title", strOf(m, "title"), "note", strOf(m, "note"), "createDate", m.get("createDate"), "isRead", intOf(m, "isRead"));
    }

    static String mask(String phone) { return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone; }

    static List<JsonObject> desc(List<JsonObject> l) { sortBy(l, "createDate", true); return l; }

    static Object myScore(Req r) {
        JsonObject u = r.userBy("userId");
        List<JsonObject> l = desc(where("scores", "userId", u.get("id")));
        LinkedHashMap<String, List<JsonObject>> months = new LinkedHashMap<>();
        for (JsonObject s : l) months.computeIfAbsent(date(longOf(s, "createDate"), "yyyy-MM"), k -> new ArrayList<>()).add(s);
        List<JsonObject> groups = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : months.entrySet()) {
            int sum = 0;
            JsonArray items = new JsonArray();
            for (JsonObject s : e.getValue()) {
                sum += intOf(s, "score");
                items.add(obj("score", intOf(s, "score"), "date", date(longOf(s, "createDate"), "yyyy-MM-dd HH:mm"), "note", strOf(s, "note")));
            }
            groups.add(obj("date", e.getKey(), "monthTotal", sum, "scoreList", items));
        }
        JsonObject p = paged(groups, r.page(), 10, "list", g -> g);
        p.addProperty("total", intOf(u, "points"));
        return p;
    }

    static Object myFavorites(Req r) {
        JsonObject u = r.userBy("userId");
        int type = r.integer("type", 1);
        List<JsonObject> l = desc(where("favorites", "userId", u.get("id"), "type", type));
        return paged(l, r.page(), 10, "list", f -> {
            if (type == 2) {
                JsonObject st = byId("stores", intOf(f, "favId"));
                return obj("id", f.get("id"), "goods_id", f.get("favId"), "store_id", f.get("favId"), "goods_name", st == null ? "" : strOf(st, "name"),
                        "goods_image", st == null ? "" : img(st, "avatar"), "fav_price", "", "baozhengjin_status", st == null ? "0" : strOf(st, "bond"));
            }
            JsonObject g = byId("goods", intOf(f, "favId"));
            JsonObject st = g == null ? null : byId("stores", intOf(g, "storeId"));
            return obj("id", f.get("id"), "goods_id", f.get("favId"), "goods_name", g == null ? "" : strOf(g, "name"), "goods_image", g == null ? "" : img(g, "img"),
                    "fav_price", g == null ? "0.00" : money(doubleOf(g, "price")), "baozhengjin_status", st == null ? "0" : strOf(st, "bond"));
        });
    }

    static Object credit(Req r) {
        JsonObject u = r.user();
        if (r.integer("plus", 0) == 1) {
            JsonObject c = need("credits", r.integer("id"), "请先提交基本资料");
            c.add("plusForm", r.data);
            return String.valueOf(c.get("id").getAsInt());
        }
        JsonObject c = insert("credits", obj("userId", u.get("id"), "identity", r.integer("identity"), "form", r.data, "state", -1, "createDate", now()));
        u.addProperty("credit", 0); // MineCradite: -1 not applied, 0 applying, 1 granted
        return String.valueOf(c.get("id").getAsInt());
    }
}
