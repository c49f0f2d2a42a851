// Stand-in backend for this app's tests and start: the in-memory state (tables of JSON rows loaded from seed.json)
// and the small JSON helpers the API classes share.
package stubserver;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

final class State {
    static final Object LOCK = new Object();
    static final Gson gson = new GsonBuilder().serializeNulls().create();
    static JsonObject db = new JsonObject();
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Map<String, String> sms = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    /** The API calls (host + path) that came over plain http, not https. */
    static final List<String> cleartext = new ArrayList<>();
    static final Random rnd = new Random(7);
    static long seq;

    static void reset() {
        synchronized (LOCK) {
            try {
                String text = new String(Files.readAllBytes(BackendServer.dir().resolve("seed.json")), StandardCharsets.UTF_8);
                db = JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read stubs/server/seed.json", e);
            }
            sessions.clear();
            sms.clear();
            uploads.clear();
            cleartext.clear();
            seq = 0;
            for (JsonObject u : tableRows("users")) if (u.has("tk")) sessions.put(u.get("tk").getAsString(), u.get("id").getAsInt());
        }
    }

    // ---- tables ----
    @SuppressWarnings("unchecked")
    static List<JsonObject> tableRows(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject byId(String table, int id) {
        for (JsonObject o : tableRows(table)) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    static JsonObject need(String table, int id, String msg) {
        JsonObject o = byId(table, id);
        if (o == null) throw new BackendServer.Fail(msg);
        return o;
    }

    static JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonObject o : tableRows(table)) max = Math.max(max, o.get("id").getAsInt());
        row.addProperty("id", max + 1);
        db.getAsJsonArray(table).add(row);
        return row;
    }

    static void delete(String table, JsonObject row) { db.getAsJsonArray(table).remove(row); }

    static List<JsonObject> where(String table, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : tableRows(table)) if (matches(o, kv)) out.add(o);
        return out;
    }

    static JsonObject first(String table, Object... kv) {
        List<JsonObject> l = where(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    static boolean matches(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            JsonElement e = o.get((String) kv[i]);
            if (e == null || e.isJsonNull() || !e.getAsString().equals(String.valueOf(kv[i + 1]))) return false;
        }
        return true;
    }

    static JsonObject userByPhone(String phone) { return first("users", "phone", phone); }

    // ---- values ----
    static String strOf(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static int intOf(JsonObject o, String k) { String v = strOf(o, k); return v.isEmpty() ? 0 : (int) Double.parseDouble(v); }
    static double doubleOf(JsonObject o, String k) { String v = strOf(o, k); return v.isEmpty() ? 0 : Double.parseDouble(v); }
    static long longOf(JsonObject o, String k) { String v = strOf(o, k); return v.isEmpty() ? 0 : Long.parseLong(v); }
    static JsonArray arrayOf(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static double round(double v) { return Math.round(v * 100) / 100.0; }
    static long now() { return System.currentTimeMillis(); }
    static String date(long ms, String fmt) { return new SimpleDateFormat(fmt, Locale.CHINA).format(new Date(ms)); }
    static String serialNo() { return date(now(), "yyyyMMddHHmmss") + String.format("%04d", ++seq); }
    static String code6() { return String.format("%06d", rnd.nextInt(1000000)); }

    /** A JSON object from key/value pairs (values: JsonElement, Number, Boolean, String, or any bean for Gson). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof String) o.addProperty(k, (String) v);
        else o.add(k, gson.toJsonTree(v));
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    interface RowMapper { JsonElement apply(JsonObject row); }

    static JsonArray map(Collection<JsonObject> items, RowMapper f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(f.apply(o));
        return a;
    }

    /** Page `page` (1-based) of `items`, `size` a page. */
    static <T> List<T> slice(List<T> items, int page, int size) {
        int from = Math.min(items.size(), (page - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    static int pages(int n, int size) { return Math.max(1, (n + size - 1) / size); }

    /** A paged reply: {page,totalPage,pageTotal,total,<key>:[...]} mapped with f. */
    static JsonObject paged(List<JsonObject> items, int page, int size, String key, RowMapper f) {
        return obj("page", page, "totalPage", pages(items.size(), size), "pageTotal", pages(items.size(), size),
                "total", items.size(), key, map(slice(items, page, size), f));
    }

    /** Sorts rows by a numeric key, descending when desc. */
    static void sortBy(List<JsonObject> l, final String key, final boolean desc) {
        l.sort((x, y) -> desc ? Double.compare(doubleOf(y, key), doubleOf(x, key)) : Double.compare(doubleOf(x, key), doubleOf(y, key)));
    }

    /** The absolute URL of a seed image path ("img/x.png"), served from static/. */
    static String img(String p) {
        if (p == null || p.isEmpty() || p.startsWith("http")) return p == null ? "" : p;
        return "http://www.mall.example/" + p.replaceFirst("^/", "");
    }

    static String img(JsonObject o, String k) { return img(strOf(o, k)); }
}
