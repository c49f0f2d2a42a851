// Stand-in backend for this app's tests and start: one request (form, the `data` JSON, the token) with typed readers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {
    final String method, host, path;
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    byte[] body;
    JsonObject data;
    String tk;

    Req(String method, String host, String path) { this.method = method; this.host = host; this.path = path; }

    boolean has(String k) { return data.has(k) && !data.get(k).isJsonNull() && !str(k).isEmpty(); }

    String str(String k) {
        JsonElement e = data.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String str(String k, String def) { return has(k) ? str(k) : def; }

    int integer(String k, int def) {
        try { return has(k) ? (int) Double.parseDouble(str(k)) : def; } catch (NumberFormatException e) { return def; }
    }

    int integer(String k) { return integer(k, 0); }

    double dbl(String k) {
        try { return has(k) ? Double.parseDouble(str(k)) : 0; } catch (NumberFormatException e) { throw new BackendServer.Fail("参数错误: " + k); }
    }

    String need(String k, String msg) { if (!has(k)) throw new BackendServer.Fail(msg); return str(k); }

    int page() { return Math.max(1, integer("page", 1)); }

    /** The user of the token, or null for guests. */
    JsonObject userOrNull() {
        if (tk == null || tk.isEmpty() || tk.equals("0")) return null;
        Integer id = State.sessions.get(tk);
        return id == null ? null : State.byId("users", id);
    }

    /** The user of the token; a guest or an unknown token fails with a login prompt. */
    JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new BackendServer.Fail("请先登录");
        return u;
    }

    /** The user of the token, else the one named by userId/userid/id-like fields (calls sent without a token). */
    JsonObject userBy(String... keys) {
        JsonObject u = userOrNull();
        if (u != null) return u;
        for (String k : keys) if (has(k)) { u = State.byId("users", integer(k)); if (u != null) return u; }
        throw new BackendServer.Fail("请先登录");
    }

    int uid() { return user().get("id").getAsInt(); }
}
