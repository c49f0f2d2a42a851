// Stand-in backend for this app's tests and start: wallet (info, bills, real-name, withdrawals, pay password),
// bank cards, seller settlement, recharges, upload signatures, crypt.php share links, and the kuaidi100 / QQ lookups.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.BackendServer.route;
import static stubserver.State.*;

final class WalletApi {
    static final double SETTLE_RATE = 0.05;

    static void register() {
        // ---- wallet (acctcenter) ----
        route(r -> { JsonObject u = wallet(r);
            return obj("amount", money(doubleOf(u, "balance") + frozen(u)), "annualFee", money(doubleOf(u, "annualFee")), "availblance", money(doubleOf(u, "balance")), "uuid", strOf(u, "uuid")); },
                "/acctcenter/rest/wallet/walletinfo.cs");
        route(WalletApi::bills, "/acctcenter/rest/bill/querybill.cs");
        route(r -> obj("authState", strOf(wallet(r), "authState").isEmpty() ? "3" : strOf(wallet(r), "authState")), "/acctcenter/rest/wallet/walletAuthState.cs");
        route(r -> { JsonObject u = wallet(r); JsonObject a = u.has("realName") ? u.getAsJsonObject("realName") : new JsonObject();
            return obj("imgFace", strOf(a, "imgFace"), "imgSide", strOf(a, "imgSide"), "trueName", strOf(a, "trueName"), "cardNo", strOf(a, "cardNo"), "authState", strOf(u, "authState")); },
                "/acctcenter/rest/authen/show.cs");
        route(r -> { JsonObject u = wallet(r);
            if (strOf(u, "authState").equals("1")) throw new BackendServer.Fail("已认证");
            String card = r.need("cardno", "请输入身份证号");
            if (!card.matches("\\d{17}[\\dXx]")) throw new BackendServer.Fail("身份证号格式不正确");
            u.add("realName", obj("trueName", r.need("truename", "请输入真实姓名"), "cardNo", card, "imgFace", r.need("imgface", "请上传身份证正面"), "imgSide", r.need("imgside", "请上传身份证反面")));
            u.addProperty("authState", "0"); u.addProperty("isauthen", "0");
            return null; }, "/acctcenter/rest/authen/replay.cs");
        route(WalletApi::withdraw, "/acctcenter/rest/drawApply/withDrawals.cs");
        route(r -> paged(AccountApi.desc(where("cashes", "userId", wallet(r).get("id"))), r.page(), 10, "list",
                c -> obj("drawamount", doubleOf(c, "amount"), "drawstatus", strOf(c, "state"), "createdate", longOf(c, "createDate"), "bankName", strOf(c, "bankName"))), "/acctcenter/rest/drawApply/querydapply.cs");
        route(r -> { JsonObject u = wallet(r);
            if (!strOf(u, "payPwd").equals(r.str("oldpaypwd"))) throw new BackendServer.Fail("原支付密码错误");
            u.addProperty("payPwd", payPwd(r)); return null; }, "/acctcenter/rest/wallet/modifyByOldpwd.cs");
        route(r -> { JsonObject u = wallet(r);
            AccountApi.checkCode(strOf(u, "phone"), r.str("code"));
            u.addProperty("payPwd", payPwd(r)); return null; }, "/acctcenter/rest/wallet/modifypaypwd.cs");
        route(WalletApi::applyCash, "/rest/appuser/applyCash.shtml");
        // ---- bank cards ----
        route(r -> map(where("bankCards", "userId", r.uid()), WalletApi::card), "/rest/bank/getMyBanks.shtml");
        route(r -> { int uid = r.uid(); int n = 0;
            for (String id : r.need("id", "请选择银行卡").split(",")) { if (id.trim().isEmpty()) continue; JsonObject c = byId("bankCards", Integer.parseInt(id.trim())); if (c != null && intOf(c, "userId") == uid) { delete("bankCards", c); n++; } }
            if (n == 0) throw new BackendServer.Fail("银行卡不存在"); return null; }, "/rest/bank/deleteBank.shtml");
        route(WalletApi::addBank, "/rest/bank/addBank.shtml");
        route(r -> map(tableRows("bankTypes"), b -> obj("name", strOf(b, "name"), "value", img(b, "value"))), "/rest/bank/getBankList.shtml");
        // ---- settlement (sellers) ----
        route(r -> { JsonObject u = r.userBy("userid"); List<JsonObject> l = unsettled(u); double sum = 0;
            for (JsonObject x : l) sum += doubleOf(x, "amount");
            List<JsonObject> cards = where("bankCards", "userId", u.get("id"));
            return obj("rate", java.math.BigDecimal.valueOf(SETTLE_RATE * 100).stripTrailingZeros().toPlainString(), "banks", cards.isEmpty() ? null : card(cards.get(0)), "settleamount", round(sum * (1 - SETTLE_RATE)), "settleonum", l.size()); },
                "/rest/settle/info.shtml");
        route(WalletApi::settle, "/rest/settle/settle.shtml");
        route(r -> { JsonObject u = r.userBy("userid"); int size = Math.max(1, r.integer("pagesize", 10));
            return paged(unsettled(u), r.page(), size, "list", x -> obj("goodsamount", money(doubleOf(x, "amount")), "createDate", longOf(x, "createDate"), "ordersn", strOf(x, "orderSn"))); },
                "/rest/settle/orderList.shtml");
        route(r -> { JsonObject u = r.userBy("userid"); int size = Math.max(1, r.integer("pagesize", 10));
            return paged(AccountApi.desc(where("settlements", "userId", u.get("id"))), r.page(), size, "list",
                    x -> obj("settleState", strOf(x, "state"), "createDate", longOf(x, "createDate"), "settleAmount", doubleOf(x, "amount"))); }, "/rest/settle/record.shtml");
        // ---- files, share links, third parties ----
        route(r -> {
            if (r.has("fileName")) return "cos-sign-" + Integer.toHexString((r.str("fileName") + now()).hashCode());
            return r.integer("type") == 101 ? "/headImg" : "/credit";
        }, "/file/getSign.shtml");
        route(r -> { JsonArray paths = new JsonArray();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) { String p = "/upload/" + serialNo() + ".jpg"; uploads.put(p, f.getValue()); paths.add("http://www.mall.example" + p); }
            return paths; }, "/yth/file/uploadFile.shtml");
        route(WalletApi::crypt, "/admin/API/crypt.php");
        route(WalletApi::kuaidi, "/query");
        // Unlike QQ's real endpoint, which returns the openid QQ keeps for that user and adds
        // unionid only when the caller asks with unionid=1, this stub accepts any non-empty token
        // and builds both ids from the token's hash. The same token always maps to the same user,
        // the client_id never changes, and unionid is always sent.
        route(r -> { String tok = r.need("access_token", "access_token missing");
            String id = Integer.toHexString(tok.hashCode()).toUpperCase(Locale.ROOT);
            return BackendServer.Reply.text("callback( " + obj("client_id", "101000000", "openid", "OPENID" + id, "unionid", "UNION" + id) + " );\n"); }, "/oauth2.0/me");
    }

    static JsonObject wallet(Req r) {
        JsonObject u = r.userOrNull();
        if (u == null && r.has("uuid")) u = first("users", "uuid", r.str("uuid"));
        if (u == null) throw new BackendServer.Fail("钱包不存在");
        return u;
    }

    static String payPwd(Req r) {
        String p = r.need("paypwd", "请输入支付密码");
        if (!p.matches("\\d{6}")) throw new BackendServer.Fail("支付密码为6位数字");
        return p;
    }

    static double frozen(JsonObject u) {
        double f = 0;
        for (JsonObject c : where("cashes", "userId", u.get("id"), "state", "0")) f += doubleOf(c, "amount");
        return f;
    }

    static void bill(JsonObject u, double amount, String type, String label, String note) {
        insert("bills", obj("userId", u.get("id"), "amount", round(amount), "billtype", type, "ebilltype", label, "note", note, "createDate", now()));
    }

    static Object bills(Req r) {
        JsonObject u = wallet(r);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : AccountApi.desc(where("bills", "userId", u.get("id")))) {
            if (r.has("state") && !strOf(b, "billtype").equals(r.str("state"))) continue;
            if (r.has("time") && !date(longOf(b, "createDate"), "yyyy-MM").equals(r.str("time"))) continue;
            l.add(b);
        }
        return paged(l, r.page(), 10, "list", b -> obj("amount", money(doubleOf(b, "amount")), "billtype", strOf(b, "billtype"), "ebilltype", strOf(b, "ebilltype"),
                "create_date", longOf(b, "createDate"), "trade_user_name", strOf(b, "note")));
    }

    static JsonObject card(JsonObject c) {
        String no = strOf(c, "cardNo"); // the app shows "尾号" + card_no
        return obj("id", c.get("id"), "card_no", no.substring(Math.max(0, no.length() - 4)), "bank_name", strOf(c, "bankName"), "icon", img(c, "icon"));
    }

    static JsonObject myCard(JsonObject u, int id) {
        JsonObject c = byId("bankCards", id);
        if (c == null || intOf(c, "userId") != intOf(u, "id")) throw new BackendServer.Fail("请选择银行卡");
        return c;
    }

    static Object withdraw(Req r) {
        JsonObject u = wallet(r);
        if (!strOf(u, "authState").equals("1")) throw new BackendServer.Fail("请先完成实名认证");
        double amt = round(r.dbl("drawAmount"));
        if (amt <= 0) throw new BackendServer.Fail("请输入提现金额");
        if (amt > doubleOf(u, "balance")) throw new BackendServer.Fail("可用余额不足");
        JsonObject c = myCard(u, r.integer("bankid"));
        u.addProperty("balance", round(doubleOf(u, "balance") - amt));
        insert("cashes", obj("userId", u.get("id"), "amount", amt, "bankId", c.get("id"), "bankName", strOf(c, "bankName"), "state", "0", "createDate", now()));
        bill(u, -amt, "21", "提现", "提现到" + strOf(c, "bankName"));
        return obj("availbalance", doubleOf(u, "balance"));
    }

    static Object applyCash(Req r) {
        JsonObject u = r.userBy("userId");
        double amt = round(r.dbl("amount"));
        if (amt < 100) throw new BackendServer.Fail("提现金额不能少于100元");
        OrderApi.checkPayPwd(u, r.str("paypwd"));
        JsonObject c = myCard(u, r.integer("bId"));
        if (amt > doubleOf(u, "balance")) throw new BackendServer.Fail("余额不足");
        u.addProperty("balance", round(doubleOf(u, "balance") - amt));
        insert("cashes", obj("userId", u.get("id"), "amount", amt, "bankId", c.get("id"), "bankName", strOf(c, "bankName"), "state", "0", "createDate", now()));
        bill(u, -amt, "21", "提现", "提现到" + strOf(c, "bankName"));
        return null;
    }

    static Object addBank(Req r) {
        JsonObject u = r.userBy("userId");
        String phone = r.need("phone", "请输入手机号");
        AccountApi.checkCode(phone, r.str("attr1"));
        String no = r.need("cardNo", "请输入卡号").replace(" ", "");
        if (!no.matches("\\d{12,19}")) throw new BackendServer.Fail("卡号格式不正确");
        if (first("bankCards", "userId", u.get("id"), "cardNo", no) != null) throw new BackendServer.Fail("该卡已添加");
        insert("bankCards", obj("userId", u.get("id"), "cardNo", no, "bankName", r.need("bankName", "请选择银行"), "icon", r.str("icon"), "userName", r.need("userName", "请输入持卡人"), "phone", phone));
        sms.remove(phone);
        return null;
    }

    static List<JsonObject> unsettled(JsonObject u) {
        JsonObject s = first("stores", "userId", u.get("id"));
        if (s == null) return new ArrayList<>(); // a buyer: nothing to settle (TiXian reads only the bank card)
        List<JsonObject> l = where("orders", "storeId", s.get("id"), "state", "40", "settleState", 0);
        sortBy(l, "createDate", true);
        return l;
    }

    static Object settle(Req r) {
        JsonObject u = r.userBy("userid");
        List<JsonObject> l = unsettled(u);
        if (l.isEmpty()) throw new BackendServer.Fail("暂无可结算订单");
        JsonObject c = myCard(u, r.integer("bankid"));
        double sum = 0;
        for (JsonObject x : l) sum += doubleOf(x, "amount");
        double net = round(sum * (1 - SETTLE_RATE));
        if (r.has("settleamount") && Math.abs(r.dbl("settleamount") - net) > 0.01) throw new BackendServer.Fail("结算金额已变化，请刷新");
        for (JsonObject x : l) x.addProperty("settleState", 1);
        insert("settlements", obj("userId", u.get("id"), "amount", net, "orders", l.size(), "bankId", c.get("id"), "state", "1", "createDate", now()));
        return null;
    }

    /** Share-link helper: form type=encrypt with rid/uid/goodsId gives a token. */
    static Object crypt(Req r) {
        if (!r.str("type").equals("encrypt")) throw new BackendServer.Fail("参数错误");
        String plain = r.str("rid") + "|" + r.str("uid") + "|" + r.need("goodsId", "参数错误");
        return Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** kuaidi100 query: tracking built from the order's shipping data (not the envelope). */
    static Object kuaidi(Req r) {
        // The real kuaidi100 query uses the type parameter to pick the courier. This stub ignores
        // type and finds the order by postid alone. Instead of real tracking events, it returns
        // two or three entries, newest first, built from the order's ship date and, for state 40,
        // its finish date.
        JsonObject x = first("orders", "shippingCode", r.str("postid"));
        if (x == null || !x.has("shipDate"))
            return BackendServer.Reply.json(obj("status", "201", "message", "快递公司参数异常：单号不存在或者已经过期", "state", "0", "data", new JsonArray()));
        JsonArray data = new JsonArray();
        long ship = longOf(x, "shipDate");
        if (strOf(x, "state").equals("40")) data.add(obj("time", date(longOf(x, "finishDate"), "yyyy-MM-dd HH:mm:ss"), "context", "已签收，签收人：" + strOf(x, "name")));
        data.add(obj("time", date(ship + 60000, "yyyy-MM-dd HH:mm:ss"), "context", "【" + strOf(x, "expressName") + "】快件已揽收"));
        data.add(obj("time", date(ship, "yyyy-MM-dd HH:mm:ss"), "context", "商家已发货，运单号 " + strOf(x, "shippingCode")));
        return BackendServer.Reply.json(obj("message", "ok", "nu", strOf(x, "shippingCode"), "com", strOf(x, "expressCode"), "status", "200",
                "state", strOf(x, "state").equals("40") ? "3" : "0", "data", data));
    }
}
