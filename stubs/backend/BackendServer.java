/*
 * Stand-in for the app's backend services, which are not reachable here: the CRM REST API
 * (RestConstants.HOST, /api/v2/...), the customer-service IM (IM_HOST, /im/kefu/...) and the
 * adviser IM (IM_INVEST_*_HOST, /im/...). It listens on 127.0.0.1; the app reaches it through the
 * JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests come in
 * absolute form and are answered by Host (service, see "hosts" in data.json) and path. The routes,
 * envelopes, users and tables are in data.json beside this file; every answer is computed from the
 * request and the server's working copy of that data.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class BackendServer {
    /** How long an IM poll waits for a new message before it answers with none. */
    public static long pollWaitMillis = 3000;

    private static final Object LOCK = new Object();
    private static final Map<String, List<String>> RECEIVED = new ConcurrentHashMap<>();
    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService pool;
    private static JsonObject data;
    private static final Map<String, String> tokens = new HashMap<>();      // token -> userId
    private static final Map<String, String> imSessions = new HashMap<>();  // IM cookie -> userId
    private static final Set<String> investAuthed = new HashSet<>();        // userIds
    private static final Set<String> readTypes = new HashSet<>();           // userId:msgType
    private static final Set<String> imAnnounced = new HashSet<>();         // IM cookies told of open orders
    private static final Map<String, JsonArray> settings = new HashMap<>(); // userId -> push settings

    private interface Action { Object run(Req r) throws Exception; }

    /** A request as the routes see it: params merge query, form body and top-level JSON fields. */
    private static final class Req {
        String service, method, path, tail = "", body, cookie, setCookie;
        final Map<String, String> q = new HashMap<>();
        JsonElement json;
        JsonObject user;
        String p(String k) { String v = q.get(k); return v == null || v.equals("null") ? "" : v; }
        String uid() { return user.getAsJsonObject("info").get("userId").getAsString(); }
    }

    /** A non-JSON answer (images). */
    private static final class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    static {
        ACTIONS.put("login", BackendServer::login);
        ACTIONS.put("png", r -> png(r.tail));
        ACTIONS.put("file", BackendServer::file);
        ACTIONS.put("apk", r -> apk(r.tail));
        ACTIONS.put("messages", BackendServer::messages);
        ACTIONS.put("unread", BackendServer::unread);
        ACTIONS.put("read", BackendServer::read);
        ACTIONS.put("settings", BackendServer::settings);
        ACTIONS.put("tel", BackendServer::tel);
        ACTIONS.put("imLogin", BackendServer::imLogin);
        ACTIONS.put("orders", BackendServer::orders);
        ACTIONS.put("snatch", BackendServer::snatch);
        ACTIONS.put("transfer", BackendServer::transfer);
        ACTIONS.put("imPoll", BackendServer::imPoll);
        ACTIONS.put("imHistory", BackendServer::imHistory);
        ACTIONS.put("imSend", BackendServer::imSend);
        ACTIONS.put("investAuth", BackendServer::investAuth);
        ACTIONS.put("investPoll", BackendServer::investPoll);
        ACTIONS.put("sessions", BackendServer::sessions);
        ACTIONS.put("investList", BackendServer::investList);
        ACTIONS.put("investSend", BackendServer::investSend);
        ACTIONS.put("remark", BackendServer::remark);
        ACTIONS.put("investDelete", BackendServer::investDelete);
        ACTIONS.put("investRead", BackendServer::investRead);
        ACTIONS.put("investUnread", BackendServer::investUnread);
    }

    private BackendServer() {}

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with fresh data; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return server.getAddress().getPort();
        synchronized (LOCK) {
            data = load();
            RECEIVED.clear(); tokens.clear(); imSessions.clear(); investAuthed.clear(); readTypes.clear(); imAnnounced.clear(); settings.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Bodies (query string for GET) received at a path, oldest first. */
    public static List<String> received(String path) {
        return new ArrayList<>(RECEIVED.getOrDefault(path, Collections.emptyList()));
    }

    public static void main(String[] args) throws IOException {
        System.out.println("BackendServer on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private static JsonObject load() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        if (in == null) in = Files.newInputStream(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")));
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(rd).getAsJsonObject();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            JsonElement svc = data.getAsJsonObject("hosts").get(host);
            r.service = svc == null ? "crm" : svc.getAsString();
            r.method = ex.getRequestMethod();
            r.path = uri.getPath();
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.cookie = ex.getRequestHeaders().getFirst("Cookie");
            RECEIVED.computeIfAbsent(r.path, k -> Collections.synchronizedList(new ArrayList<>()))
                    .add(r.method.equals("GET") ? Objects.toString(uri.getRawQuery(), "") : r.body);
            parseForm(uri.getRawQuery(), r.q);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.q);
            else if (type.startsWith("application/json") && !r.body.isEmpty()) {
                r.json = JsonParser.parseString(r.body);
                if (r.json.isJsonObject()) r.json.getAsJsonObject().entrySet().stream().filter(e -> e.getValue().isJsonPrimitive())
                        .forEach(e -> r.q.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            }
            Object out;
            int status = 200;
            synchronized (LOCK) {
                JsonObject route = route(r);
                String auth = route == null || !route.has("auth") ? "token" : route.get("auth").getAsString();
                String uid = auth.equals("im") ? imSessions.get(cookie(r.cookie, "IMSESSION")) : tokens.get(ex.getRequestHeaders().getFirst("token"));
                if (route == null) {
                    status = 404;
                    out = fail(r, "接口不存在");
                } else if (!auth.equals("none") && (uid == null || auth.equals("invest") && !investAuthed.contains(uid))) {
                    status = 401;
                    out = fail(r, "登录已失效，请重新登录");
                    ((JsonObject) out).addProperty("code", 401);
                } else {
                    r.user = uid == null ? null : user(uid);
                    out = route.has("do") ? ACTIONS.get(route.get("do").getAsString()).run(r) : answer(r, route);
                }
            }
            byte[] bytes;
            if (out instanceof Raw) {
                ex.getResponseHeaders().set("Content-Type", ((Raw) out).type);
                bytes = ((Raw) out).bytes;
            } else {
                JsonObject env = data.getAsJsonObject("ok").getAsJsonObject(r.service).deepCopy();
                ((JsonObject) out).entrySet().forEach(e -> env.add(e.getKey(), e.getValue()));
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                if (r.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", r.setCookie);
                bytes = env.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            if (!(e instanceof InterruptedException)) e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The route of "service METHOD path", or of "service METHOD prefix/*" with the rest in r.tail. */
    private static JsonObject route(Req r) {
        JsonObject routes = data.getAsJsonObject("routes");
        String key = r.service + " " + r.method + " " + r.path;
        if (routes.has(key)) return routes.getAsJsonObject(key);
        for (Map.Entry<String, JsonElement> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("/*") && key.startsWith(k.substring(0, k.length() - 1))) {
                r.tail = key.substring(k.length() - 1);
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    /** A data-only route: its "body" template, filled from the request, the user and (with "list") one page of a table. */
    private static JsonObject answer(Req r, JsonObject route) {
        Map<String, JsonElement> vars = new HashMap<>();
        data.entrySet().forEach(e -> vars.put(e.getKey(), e.getValue()));
        vars.put("q", new Gson().toJsonTree(r.q));
        vars.put("tail", new JsonPrimitive(r.tail));
        vars.put("user", r.user == null ? JsonNull.INSTANCE : r.user);
        if (route.has("list")) page(r, route.getAsJsonObject("list"), vars);
        JsonElement body = route.has("body") ? render(route.get("body"), vars) : new JsonObject();
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** "$a.b" strings become that value of vars; a value under "shapes" is itself a template. */
    private static JsonElement render(JsonElement t, Map<String, JsonElement> vars) {
        if (t.isJsonPrimitive() && t.getAsJsonPrimitive().isString() && t.getAsString().startsWith("$")) {
            String[] path = t.getAsString().substring(1).split("\\.");
            JsonElement v = vars.get(path[0]);
            for (int i = 1; i < path.length && v != null; i++) v = v.isJsonObject() ? v.getAsJsonObject().get(path[i]) : null;
            if (v == null) return JsonNull.INSTANCE;
            return path[0].equals("shapes") ? render(v, vars) : v;
        }
        if (t.isJsonObject()) {
            JsonObject o = new JsonObject();
            t.getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), render(e.getValue(), vars)));
            return o;
        }
        if (t.isJsonArray()) {
            JsonArray a = new JsonArray();
            t.getAsJsonArray().forEach(x -> a.add(render(x, vars)));
            return a;
        }
        return t;
    }

    /**
     * Filters the table named by cfg.from with cfg.where (fixed) and the request params that have a
     * rule (cfg.rules, or the named set in data.rules), sorts ("sort" and "codes" rules), and puts one page into vars: list,
     * total, count, pages, nextPage (0 after the last), isFirstPage, isLastPage, first.
     */
    private static void page(Req r, JsonObject cfg, Map<String, JsonElement> vars) {
        JsonElement rs = cfg.get("rules");
        JsonObject rules = rs == null ? new JsonObject() : rs.isJsonObject() ? rs.getAsJsonObject() : data.getAsJsonObject("rules").getAsJsonObject(rs.getAsString());
        JsonObject where = cfg.has("where") ? render(cfg.get("where"), vars).getAsJsonObject() : new JsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(cfg.get("from").getAsString())) {
            JsonObject o = e.getAsJsonObject();
            boolean ok = where.entrySet().stream().allMatch(w -> values(o, w.getKey()).contains(w.getValue().getAsString()));
            for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
                if (ok && r.q.containsKey(rule.getKey())) ok = match(o, rule.getValue().getAsJsonArray(), r.p(rule.getKey()));
            }
            if (ok) rows.add(o);
        }
        for (Map.Entry<String, JsonElement> rule : rules.entrySet()) {
            JsonArray a = rule.getValue().getAsJsonArray();
            JsonElement field = a.get(0).getAsString().equals("sort") ? a.get(1).getAsJsonObject().get(r.p(rule.getKey()))
                    : a.get(0).getAsString().equals("codes") ? Arrays.stream(r.p(rule.getKey()).split(",")).map(t -> a.get(2).getAsJsonObject().get(t.trim())).filter(Objects::nonNull).findFirst().orElse(null) : null;
            if (field != null) rows.sort(Comparator.comparing((JsonObject o) -> str(o, field.getAsString()), BackendServer::compare).reversed());
        }
        int size = num(r.p("pageSize"), cfg.has("size") ? cfg.get("size").getAsInt() : 20);
        int pageNo = Math.max(1, num(r.p(cfg.has("page") ? cfg.get("page").getAsString() : "page"), 1));
        int from = Math.min((pageNo - 1) * size, rows.size()), to = Math.min(from + size, rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject o : rows.subList(from, to)) list.add(project(o, cfg.getAsJsonObject("fields")));
        boolean last = to >= rows.size();
        vars.put("list", list);
        vars.put("first", list.isEmpty() ? JsonNull.INSTANCE : list.get(0));
        vars.put("total", new JsonPrimitive(rows.size()));
        vars.put("count", new JsonPrimitive(to - from));
        vars.put("pages", new JsonPrimitive((rows.size() + size - 1) / size));
        vars.put("nextPage", new JsonPrimitive(last ? 0 : pageNo + 1));
        vars.put("isFirstPage", new JsonPrimitive(pageNo == 1));
        vars.put("isLastPage", new JsonPrimitive(last));
    }

    /** One filter rule [op, field, arg?] against a row; an empty param leaves the row in (except "is"). */
    private static boolean match(JsonObject o, JsonArray rule, String v) {
        String op = rule.get(0).getAsString(), f = rule.size() > 1 && rule.get(1).isJsonPrimitive() ? rule.get(1).getAsString() : "";
        List<String> toks = new ArrayList<>();
        for (String t : v.split(",")) if (!t.isBlank() && !t.trim().equals("null")) toks.add(t.trim());
        switch (op) {
            case "like":
                for (String field : f.split(",")) if (str(o, field).toLowerCase().contains(v.toLowerCase())) return true;
                return false;
            case "any":
                JsonObject alias = rule.size() > 2 ? rule.get(2).getAsJsonObject() : new JsonObject();
                return toks.isEmpty() || toks.stream().anyMatch(t -> values(o, f).contains(alias.has(t) ? alias.get(t).getAsString() : t));
            case "all": return values(o, f).containsAll(toks);
            case "codes": // sort codes (the map) order the rows; every other code must be a value of one of the fields
                return toks.stream().filter(t -> !rule.get(2).getAsJsonObject().has(t)).allMatch(t -> Arrays.stream(f.split(",")).anyMatch(x -> values(o, x).contains(t)));
            case "is": return str(o, f).equals(v);
            case "has": return v.isEmpty() || values(o, f).contains(rule.get(2).getAsString());
            case "min": return v.isEmpty() || compare(str(o, f), v) >= 0;
            case "max": return v.isEmpty() || compare(str(o, f), v) <= 0;
            default: return true;
        }
    }

    private static JsonObject project(JsonObject o, JsonObject fields) {
        JsonObject out = new JsonObject();
        if (fields != null) fields.entrySet().forEach(e -> { if (o.has(e.getValue().getAsString())) out.add(e.getKey(), o.get(e.getValue().getAsString())); });
        else o.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    private static String str(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A field's values: the elements of an array, else its comma-separated parts. */
    private static List<String> values(JsonObject o, String f) {
        JsonElement e = o.get(f);
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        else for (String s : str(o, f).split(",")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** Numbers compare as numbers, anything else as text (dates with or without dashes: 2024-06-28, 20240628). */
    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.replace("-", "").compareTo(b.replace("-", ""));
        }
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String cookie(String header, String name) {
        if (header == null) return null;
        for (String c : header.split(";\\s*")) if (c.startsWith(name + "=")) return c.substring(name.length() + 1);
        return null;
    }

    private static JsonObject fail(Req r, String msg) {
        JsonObject o = data.getAsJsonObject("fail").getAsJsonObject(r.service).deepCopy();
        o.addProperty("message", msg);
        if (r.service.equals("invest")) { o.addProperty("resultMsg", msg); o.addProperty("errorMsg", msg); }
        return o;
    }

    private static JsonObject user(String uid) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().getAsJsonObject("info").get("userId").getAsString().equals(uid)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    private static List<JsonObject> rows(String table, String key) {
        List<JsonObject> out = new ArrayList<>();
        data.getAsJsonObject(table).getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(o -> a.add(project(o, null)));
        return a;
    }

    private static long nextId(List<JsonObject> rows, String key) {
        return rows.stream().mapToLong(o -> Long.parseLong(o.get(key).getAsString())).max().orElse(0) + 1;
    }

    // ---- CRM ----

    /** Account plus the md5 of the password; a new login ends the user's previous token. */
    private static Object login(Req r) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.getAsJsonObject("info").get("account").getAsString().equals(r.p("account"))
                    && u.get("password").getAsString().equalsIgnoreCase(r.p("password"))) {
                String uid = u.getAsJsonObject("info").get("userId").getAsString(), token = UUID.randomUUID().toString().replace("-", "");
                tokens.values().removeIf(uid::equals);
                tokens.put(token, uid);
                return obj("info", u.get("info"), "mine", u.get("mine"), "token", token,
                        "zzEnv", u.get("zzEnv"), "zzSecret", u.get("zzSecret"), "zzAppKey", u.get("zzAppKey"));
            }
        }
        return fail(r, "账号或密码错误");
    }

    private static Object png(String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(name);
        boolean sized = m.find();
        int w = sized ? Math.min(2000, Integer.parseInt(m.group(1))) : 96, h = sized ? Math.min(2000, Integer.parseInt(m.group(2))) : 96;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.95f));
        g.setPaint(new GradientPaint(0, 0, c, w, h, c.darker()));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Raw("image/png", out.toByteArray());
    }

    /** A document for a signed-in download: a one-page PDF showing its name for "*.pdf", else an image. */
    private static Object file(Req r) throws IOException {
        if (!r.tail.endsWith(".pdf")) return png(r.tail);
        String text = "BT /F1 18 Tf 40 760 Td (" + r.tail.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Raw("application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** An app package: 64 KiB of bytes drawn from its name. */
    private static Object apk(String name) {
        byte[] bytes = new byte[64 * 1024];
        new java.util.Random(name.hashCode()).nextBytes(bytes);
        return new Raw("application/vnd.android.package-archive", bytes);
    }

    /** Message groups with this user's read types counted as 0 unread. */
    private static Object messages(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (readTypes.contains(r.uid() + ":" + m.get("msgType").getAsString())) m.addProperty("rncount", "0");
            out.add(m);
        }
        return obj("info", out);
    }

    private static Object unread(Req r) {
        int n = 0;
        for (JsonElement e : ((JsonObject) messages(r)).getAsJsonArray("info")) n += num(e.getAsJsonObject().get("rncount").getAsString(), 0);
        return obj("info", n);
    }

    private static Object read(Req r) {
        for (JsonElement e : data.getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("msgType").getAsString().equals(r.p("msgType"))) {
                readTypes.add(r.uid() + ":" + r.p("msgType"));
                return obj("readsuccess", "1");
            }
        }
        return fail(r, "消息类型不存在");
    }

    /** The user's push settings; a PATCH with [{msgType, msgStatus}, ...] changes them first. */
    private static Object settings(Req r) {
        JsonArray mine = settings.computeIfAbsent(r.uid(), k -> data.getAsJsonArray("settings").deepCopy());
        if (r.json != null && r.json.isJsonArray()) {
            for (JsonElement in : r.json.getAsJsonArray()) {
                for (JsonElement s : mine) {
                    if (s.getAsJsonObject().get("msgType").equals(in.getAsJsonObject().get("msgType"))) {
                        s.getAsJsonObject().add("msgStatus", in.getAsJsonObject().get("msgStatus"));
                    }
                }
            }
        }
        return obj("info", mine);
    }

    private static Object tel(Req r) {
        if (!r.p("tel").matches("[0-9-]{7,20}")) return fail(r, "电话号码格式不正确");
        r.user.getAsJsonObject("info").addProperty("tel", r.p("tel"));
        return new JsonObject();
    }

    // ---- customer-service IM (cookie session after login) ----

    private static Object imLogin(Req r) {
        JsonObject info = r.user.getAsJsonObject("info");
        if (!info.get("account").getAsString().equals(r.p("name"))) return fail(r, "账号不匹配");
        String sid = UUID.randomUUID().toString().replace("-", "");
        imSessions.values().removeIf(r.uid()::equals);
        imSessions.put(sid, r.uid());
        r.setCookie = "IMSESSION=" + sid + "; Path=/";
        return obj("groupId", data.getAsJsonObject("im").get("groupId"), "staffId", r.uid(), "token", sid,
                "userName", r.p("nickName").isEmpty() ? info.get("nickName").getAsString() : r.p("nickName"),
                "roles", List.of("kefu"), "isAdmin", "0", "lastMsgId", String.valueOf(nextId(rows("im", "messages"), "id") - 1), "photo", info.get("photo"));
    }

    /** Orders of this staff member (getSnatchedOrder) or not yet taken (getUnsnatchOrder). */
    private static Object orders(Req r) {
        String staff = r.path.endsWith("getSnatchedOrder") ? r.uid() : "";
        List<JsonObject> list = rows("im", "orders").stream().filter(o -> o.get("_staff").getAsString().equals(staff)).collect(Collectors.toList());
        return obj("info", obj("list", array(list)), "nextPageIndex", 0, "totalElements", list.size(), "totalPages", 1);
    }

    private static Object snatch(Req r) {
        for (JsonObject o : rows("im", "orders")) {
            if (o.get("orderId").getAsString().equals(r.p("orderId")) && o.get("_staff").getAsString().isEmpty()) {
                o.addProperty("_staff", r.uid());
                o.addProperty("status", "1");
                for (JsonObject m : rows("im", "messages")) {
                    if (m.get("orderId").getAsString().equals(r.p("orderId")) && m.get("toId").getAsString().isEmpty()) m.addProperty("toId", r.uid());
                }
                return obj("staffId", r.uid(), "hasRelation", o.get("hasRelation"), "customerNo", o.get("_customerNo"), "orderId", r.p("orderId"), "message", "抢单成功");
            }
        }
        return fail(r, "订单已被抢");
    }

    private static Object transfer(Req r) {
        for (JsonObject o : rows("im", "orders")) {
            if (o.get("userId").getAsString().equals(r.p("userId")) && o.get("_staff").getAsString().equals(r.uid())) {
                o.addProperty("_staff", "group:" + r.p("toGroup"));
                return obj("message", "转组成功");
            }
        }
        return fail(r, "转组失败");
    }

    private static boolean mine(JsonObject m, String staff) {
        return m.get("fromId").getAsString().equals(staff) || m.get("toId").getAsString().equals(staff);
    }

    /**
     * Messages to or from this staff member after lastMsgId; waits up to pollWaitMillis for one.
     * The first poll of an IM session with open orders answers with one category "6" item (new open orders).
     */
    private static Object imPoll(Req r) throws InterruptedException {
        long last = num(r.p("lastMsgId"), 0), until = System.currentTimeMillis() + pollWaitMillis;
        if (rows("im", "orders").stream().anyMatch(o -> o.get("_staff").getAsString().isEmpty()) && imAnnounced.add(cookie(r.cookie, "IMSESSION"))) {
            return obj("newOrderMsgId", String.valueOf(last), "info", array(List.of(obj("id", String.valueOf(last), "category", "6", "content", ""))));
        }
        List<JsonObject> fresh;
        while ((fresh = rows("im", "messages").stream().filter(m -> mine(m, r.uid()) && m.get("id").getAsLong() > last)
                .collect(Collectors.toList())).isEmpty() && System.currentTimeMillis() < until) {
            LOCK.wait(Math.max(1, until - System.currentTimeMillis()));
        }
        String newest = fresh.isEmpty() ? String.valueOf(last) : fresh.get(fresh.size() - 1).get("id").getAsString();
        return obj("newOrderMsgId", newest, "info", array(fresh));
    }

    /** The last 20 messages with toId before lastMsgId (or the newest 20), newest first. */
    private static Object imHistory(Req r) {
        long before = num(r.p("lastMsgId"), Integer.MAX_VALUE);
        List<JsonObject> chat = rows("im", "messages").stream().filter(m -> mine(m, r.uid()) && mine(m, r.p("toId")) && m.get("id").getAsLong() < before)
                .collect(Collectors.toList());
        List<JsonObject> page = new ArrayList<>(chat.subList(Math.max(0, chat.size() - 20), chat.size()));
        Collections.reverse(page);
        return obj("info", array(page));
    }

    private static Object imSend(Req r) {
        List<JsonObject> all = rows("im", "messages");
        String order = rows("im", "orders").stream().filter(o -> o.get("userId").getAsString().equals(r.p("toId")))
                .map(o -> o.get("orderId").getAsString()).findFirst().orElse("");
        data.getAsJsonObject("im").getAsJsonArray("messages").add(obj("id", String.valueOf(nextId(all, "id")), "fromId", r.uid(), "toId", r.p("toId"),
                "type", r.p("type").isEmpty() ? "0" : r.p("type"), "category", "0", "content", r.p("content"), "createDate", System.currentTimeMillis(), "orderId", order));
        LOCK.notifyAll();
        return new JsonObject();
    }

    // ---- adviser IM (token plus /im/user/auth) ----

    private static Object investAuth(Req r) {
        if (!r.uid().equals(r.p("user_id"))) return fail(r, "认证失败");
        investAuthed.add(r.uid());
        return new JsonObject();
    }

    private static List<JsonObject> sessionsOf(String uid, boolean withDeleted) {
        return rows("invest", "sessions").stream().filter(s -> values(s, "_users").contains(uid) && (withDeleted || !values(s, "_del").contains(uid)))
                .collect(Collectors.toList());
    }

    private static List<JsonObject> investMessages(String sessionId) {
        return rows("invest", "messages").stream().filter(m -> m.get("sessionId").getAsString().equals(sessionId)).collect(Collectors.toList());
    }

    /** A session as the app lists it: unread count and last message for this user. */
    private static JsonObject session(JsonObject s, String uid, List<JsonObject> messages) {
        JsonObject out = project(s, null);
        List<JsonObject> all = investMessages(s.get("id").getAsString());
        JsonObject last = all.isEmpty() ? null : project(all.get(all.size() - 1), null);
        out.addProperty("count", String.valueOf(all.stream().filter(m -> unreadFor(m, uid)).count()));
        out.addProperty("lastMsg", last == null ? "" : last.get("msg").getAsString());
        out.addProperty("lastMsgTime", last == null ? 0 : last.get("sendTime").getAsLong());
        out.add("lastMessage", messages == null ? last : project(messages.get(0), null));
        if (messages != null) out.add("messageList", array(messages));
        return out;
    }

    private static boolean unreadFor(JsonObject m, String uid) {
        return m.get("isRead").getAsString().equals("0") && !m.get("fromUserId").getAsString().equals(uid);
    }

    /** New messages after lastMessageId, as one session holding the oldest run from one session (newest first); waits like imPoll. */
    private static Object investPoll(Req r) throws InterruptedException {
        long last = num(r.p("lastMessageId"), 0), until = System.currentTimeMillis() + pollWaitMillis;
        Set<String> ids = sessionsOf(r.uid(), true).stream().map(s -> s.get("id").getAsString()).collect(Collectors.toSet());
        List<JsonObject> fresh;
        while ((fresh = rows("invest", "messages").stream().filter(m -> ids.contains(m.get("sessionId").getAsString()) && m.get("messageId").getAsLong() > last)
                .sorted(Comparator.comparingLong(m -> m.get("messageId").getAsLong())).collect(Collectors.toList())).isEmpty()
                && System.currentTimeMillis() < until) {
            LOCK.wait(Math.max(1, until - System.currentTimeMillis()));
        }
        JsonArray list = new JsonArray();
        if (!fresh.isEmpty()) {
            String sid = fresh.get(0).get("sessionId").getAsString();
            int n = 0;
            while (n < fresh.size() && fresh.get(n).get("sessionId").getAsString().equals(sid)) n++;
            JsonObject s = rows("invest", "sessions").stream().filter(x -> x.get("id").getAsString().equals(sid)).findFirst().get();
            List<JsonObject> run = new ArrayList<>(fresh.subList(0, n));
            Collections.reverse(run);
            list.add(session(s, r.uid(), run));
        }
        return obj("data", obj("sessionList", list));
    }

    private static Object sessions(Req r) {
        JsonArray out = new JsonArray();
        sessionsOf(r.uid(), false).forEach(s -> out.add(session(s, r.uid(), null)));
        return obj("sessions", out);
    }

    /** Up to pageSize messages of sessionId from startRowId back (the newest when none), newest first. */
    private static Object investList(Req r) {
        long from = num(r.p("startRowId"), Integer.MAX_VALUE);
        int size = num(r.p("pageSize"), 20);
        List<JsonObject> all = investMessages(r.p("sessionId")).stream().filter(m -> m.get("messageId").getAsLong() <= from).collect(Collectors.toList());
        Collections.reverse(all);
        List<JsonObject> page = all.subList(0, Math.min(size, all.size()));
        return obj("data", obj("messageList", array(page)), "pageInfo", obj("pageNum", "1", "pageSize", String.valueOf(size), "size", String.valueOf(page.size()),
                "hasNextPage", String.valueOf(all.size() > size), "pages", String.valueOf((all.size() + size - 1) / size)));
    }

    private static Object investSend(Req r) {
        List<JsonObject> mine = sessionsOf(r.uid(), true);
        JsonObject s = mine.stream().filter(x -> x.get("id").getAsString().equals(r.p("sessionId"))).findFirst().orElse(null);
        if (s == null) return fail(r, "会话不存在");
        s.remove("_del");
        JsonObject m = obj("messageId", String.valueOf(nextId(rows("invest", "messages"), "messageId")), "type", r.p("type").isEmpty() ? "0" : r.p("type"),
                "fromUserId", r.uid(), "fromUserName", r.p("fromUserName"), "msg", r.p("msg"), "sessionId", r.p("sessionId"),
                "sendTime", String.valueOf(System.currentTimeMillis()), "isRead", "1");
        data.getAsJsonObject("invest").getAsJsonArray("messages").add(m);
        LOCK.notifyAll();
        return obj("data", m);
    }

    /** POST /im/session/remark sets the remark of session_id; GET /im/session/getRemark reads it. */
    private static Object remark(Req r) {
        JsonObject s = sessionsOf(r.uid(), true).stream().filter(x -> x.get("id").getAsString().equals(r.p("session_id"))).findFirst().orElse(null);
        if (s == null) return fail(r, "会话不存在");
        if (r.method.equals("POST")) s.addProperty("_remark", r.p("remark"));
        return obj("remark", str(s, "_remark"));
    }

    private static Object investDelete(Req r) {
        JsonObject s = sessionsOf(r.uid(), false).stream().filter(x -> x.get("id").getAsString().equals(r.p("sessionId"))).findFirst().orElse(null);
        if (s == null) return fail(r, "会话不存在");
        s.addProperty("_del", (str(s, "_del") + "," + r.uid()).replaceFirst("^,", ""));
        return new JsonObject();
    }

    private static Object investRead(Req r) {
        investMessages(r.p("sessionId")).stream().filter(m -> unreadFor(m, r.uid())).forEach(m -> m.addProperty("isRead", "1"));
        return new JsonObject();
    }

    private static Object investUnread(Req r) {
        long n = sessionsOf(r.uid(), false).stream().flatMap(s -> investMessages(s.get("id").getAsString()).stream()).filter(m -> unreadFor(m, r.uid())).count();
        return obj("data", obj("total", String.valueOf(n)));
    }
}
