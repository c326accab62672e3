/*
 * Stand-in for the ERP/WMS server that the app's jobs call (the hosted aspx pages and the JSON
 * webapi behind them), which cannot be had. It runs on this machine (127.0.0.1 only) and answers
 * the app's two request forms:
 *  - aspx form RPC: POST {page}.aspx?mettd=M with form field __CALLBACKPARAM =
 *    {"Method":M,"Args":[...]}, answered with a CallResponse
 *    {"IsSuccess","ReturnValue","Message","ExceptionMessage","GotoLogin",...};
 *  - JSON webapi: POST /webapi/... with body {"data":...,"coid","uid"}, answered with a
 *    BaseResponse {"code","msg","data","page"} (code 0 = success).
 * It also serves the plain pages the app's web views load, answered as text/html:
 * /mobile/about.aspx (关于我们) and /mobile/o2o/delivery.aspx (an O2O order's delivery page).
 * Its answers come from its own data file (erpserver/data.json on the class path, else
 * stubs/erpserver/data.json) and from the request's fields; what a job submits changes the
 * in-memory copy of that data, so the next query shows it. Each company of the data (companies) has its
 * own configuration, menus, switches, settings and cloud printers, and a request is answered with those
 * of its user's company. A call it doesn't know gets a plain failure ("stand-in server: unknown call
 * <path> <method>"). routes() registers one handler per call, in groups named after the part of the app.
 *
 * Point the app at it through the login screen's test mode: host field http://127.0.0.1:PORT
 * Start: ErpStubServer.start(port) in-process, or
 * java -cp <classes>:<fastjson jar> erpserver.ErpStubServer [port] (default 8090).
 */
package erpserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ErpStubServer {

    /** One endpoint: returns the ReturnValue / data, or throws Fail. */
    interface H {
        Object run(Call c);
    }

    /** A business failure: aspx IsSuccess=false (ErrorCode when code != 0), webapi code != 0. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The request as the handlers see it. */
    static final class Call {
        String path;
        String host;
        String method = "";
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        JSONArray args = new JSONArray();
        JSONObject body = new JSONObject();
        List<String> cookies = new ArrayList<>();
        JSONObject page;
        /** The Message of a successful aspx call or the msg of a webapi call, where the app shows one. */
        String message = "";

        String arg(int i) {
            Object o = i < args.size() ? args.get(i) : null;
            return o == null ? "" : o.toString();
        }

        JSONObject argObj(int i) {
            String s = arg(i).trim();
            return s.startsWith("{") ? JSON.parseObject(s) : new JSONObject();
        }

        JSONArray argArr(int i) {
            String s = arg(i).trim();
            return s.startsWith("[") ? JSON.parseArray(s) : new JSONArray();
        }

        JSONObject data() {
            Object d = body.get("data");
            if (d instanceof String && ((String) d).trim().startsWith("{")) return JSON.parseObject((String) d);
            return d instanceof JSONObject ? (JSONObject) d : new JSONObject();
        }

        JSONArray dataArr() {
            Object d = body.get("data");
            return d instanceof JSONArray ? (JSONArray) d : new JSONArray();
        }
    }

    private final HttpServer http;
    private final JSONObject db;
    private final Map<String, H> aspx = new HashMap<>();
    private final Map<String, H> api = new HashMap<>();
    /** Plain HTML pages the app opens in its web views (path -> the page). */
    private final Map<String, H> pages = new HashMap<>();
    /** Pictures uploaded to the stand-in picture store (key -> bytes). */
    private final Map<String, byte[]> ossFiles = new HashMap<>();
    /** The user of the request being answered (from the u__ form field or the uid body field), for the operation log. */
    private JSONObject currentUser;

    private ErpStubServer(int port) throws IOException {
        db = loadData();
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static ErpStubServer start(int port) {
        try {
            return new ErpStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        ErpStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stand-in ERP server at http://127.0.0.1:" + s.port()
                + " (login demo / demo123; put this URL in the login screen's test-mode host field)");
    }

    private static JSONObject loadData() throws IOException {
        InputStream in = ErpStubServer.class.getResourceAsStream("/erpserver/data.json");
        byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/erpserver/data.json"));
        if (in != null) in.close();
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        String out;
        Call c = new Call();
        try {
            c.path = ex.getRequestURI().getPath().trim();
            c.host = ex.getRequestHeaders().getFirst("Host");
            if (c.path.startsWith("/oss/")) {
                ossFile(ex, c.path);
                return;
            }
            if (c.path.startsWith("/sdrms/")) {
                versionServer(ex);
                return;
            }
            c.query = parseForm(ex.getRequestURI().getRawQuery());
            if (pages.containsKey(c.path.toLowerCase())) {
                htmlPage(ex, c);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (c.path.toLowerCase().endsWith(".aspx") || ctype.contains("form-urlencoded")) {
                c.form = parseForm(body);
                String p = c.form.get("__CALLBACKPARAM");
                if (p != null && p.trim().startsWith("{")) {
                    JSONObject cb = JSON.parseObject(p);
                    c.method = cb.getString("Method") == null ? "" : cb.getString("Method");
                    Object a = cb.get("Args");
                    if (a instanceof JSONArray) c.args = (JSONArray) a;
                    else if (a instanceof String && ((String) a).trim().startsWith("[")) c.args = JSON.parseArray((String) a);
                    else if (a != null) c.args.add(a);
                }
                if (c.method.isEmpty()) c.method = first(c.query.get("mettd"), c.query.get("method"), "");
                out = c.path.equalsIgnoreCase("/mobile/api.aspx") ? mapiCall(c) : aspxCall(c);
            } else {
                Object parsed = body.trim().isEmpty() ? new JSONObject() : JSON.parse(body);
                if (parsed instanceof JSONObject) c.body = (JSONObject) parsed;
                else c.body.put("data", parsed);
                out = apiCall(c);
            }
        } catch (Exception e) {
            out = aspxEnvelope(false, null, "stand-in server: bad request " + c.path + " (" + e + ")", 0);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The answer carries back the app_sin code its request sent, unless it gives a new one (a login).
        java.util.regex.Matcher sin = java.util.regex.Pattern.compile("(?:^|;)\\s*app_sin=([^;]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (sin.find() && c.cookies.stream().noneMatch(ck -> ck.startsWith("app_sin="))) c.cookies.add("app_sin=" + sin.group(1) + "; Path=/");
        for (String ck : c.cookies) ex.getResponseHeaders().add("Set-Cookie", ck);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Stands in for the picture store: a multipart POST to /oss/upload keeps the file under its key, GET /oss/<key> returns it. */
    private void ossFile(HttpExchange ex, String path) throws IOException {
        byte[] out = new byte[0];
        int status = 200;
        if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"key\"\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)").matcher(text);
            String key = m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "upload-" + System.currentTimeMillis();
            int i = text.indexOf("name=\"file\"");
            int start = i < 0 ? -1 : text.indexOf("\r\n\r\n", i) + 4, end = start < 0 ? -1 : text.indexOf("\r\n--", start);
            synchronized (db) {
                ossFiles.put(key, start > 3 && end > start ? java.util.Arrays.copyOfRange(body, start, end) : body);
            }
            status = 204;
        } else {
            synchronized (db) {
                out = ossFiles.get(URLDecoder.decode(path.substring(5), StandardCharsets.UTF_8));
            }
            if (out == null) { out = new byte[0]; status = 404; }
        }
        ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String aspxCall(Call c) {
        String p = c.path.toLowerCase();
        H h = p.equals("/login.aspx") ? aspx.get("/login.aspx#") : aspx.get(p + "#" + c.method.toLowerCase());
        if (h == null) return aspxEnvelope(false, null, "stand-in server: unknown call " + c.path + " " + c.method, 0);
        try {
            Object rv;
            synchronized (db) {
                currentUser = userOf(c);
                rv = h.run(c);
            }
            return aspxEnvelope(true, rv, c.message, 0);
        } catch (Fail f) {
            return aspxEnvelope(false, null, f.getMessage(), f.code);
        } catch (RuntimeException e) {
            return aspxEnvelope(false, null, "stand-in server: cannot answer " + c.path + " " + c.method + " (" + e + ")", 0);
        }
    }

    /** The old phone API (/mobile/api.aspx?method=user.x, form fields) answers bare JSON: err_code 0 and the handler's fields, else err_code 1 and err_message. */
    private String mapiCall(Call c) {
        H h = aspx.get("/mobile/api.aspx#" + c.method.toLowerCase());
        JSONObject r = obj("err_code", 1, "err_message", "stand-in server: unknown call " + c.path + " " + c.method);
        if (h != null) try {
            synchronized (db) {
                currentUser = userOf(c);
                r = obj("err_code", 0, "err_message", "");
                r.putAll((JSONObject) h.run(c));
            }
        } catch (Fail f) {
            r = obj("err_code", 1, "err_message", f.getMessage());
        }
        return JSON.toJSONString(r);
    }

    private static String aspxEnvelope(boolean ok, Object rv, String msg, int code) {
        JSONObject r = new JSONObject(true);
        r.put("IsSuccess", ok);
        r.put("ReturnValue", ok ? rv : (code != 0 ? obj("ErrorCode", code) : null));
        r.put("Message", msg);
        r.put("ExceptionMessage", ok ? "" : msg);
        r.put("ExceptionText", "");
        for (String k : new String[]{"GotoLogin", "IsReloadPage", "IsReloadData", "IsResetData"}) r.put(k, false);
        for (String k : new String[]{"ClientScript", "RequestId", "OpenUrl", "ResponseBody", "LocationUrl"}) r.put(k, "");
        return JSON.toJSONString(r, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private String apiCall(Call c) {
        String p = c.path;
        if (p.startsWith("/erp/") || p.startsWith("/jht/")) p = p.substring(4);
        H h = api.get(p.toLowerCase());
        JSONObject r = new JSONObject(true);
        if (h == null) {
            r.put("code", 404);
            r.put("msg", "stand-in server: unknown call " + c.path);
        } else {
            try {
                Object data;
                synchronized (db) {
                    currentUser = userOf(c);
                    data = h.run(c);
                }
                r.put("code", 0);
                r.put("msg", c.message);
                r.put("data", data);
                if (c.page != null) r.put("page", c.page);
            } catch (Fail f) {
                r.put("code", f.code == 0 ? 1 : f.code);
                r.put("msg", f.getMessage());
            } catch (RuntimeException e) {
                r.put("code", 1);
                r.put("msg", "stand-in server: cannot answer " + c.path + " (" + e + ")");
            }
        }
        r.put("act", "");
        r.put("traceId", String.valueOf(System.currentTimeMillis()));
        return JSON.toJSONString(r, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private void on(String page, String methods, H h) {
        for (String m : methods.split(",")) aspx.put(page.toLowerCase() + "#" + m.trim().toLowerCase(), h);
    }

    private void onApi(String paths, H h) {
        for (String p : paths.split(",")) api.put(p.trim().toLowerCase(), h);
    }

    private void onPage(String path, H h) {
        pages.put(path.toLowerCase(), h);
    }

    /** Answers a page registered by onPage as text/html; a refused request gets a page with its message and status 404. */
    private void htmlPage(HttpExchange ex, Call c) throws IOException {
        String html;
        int status = 200;
        try {
            synchronized (db) {
                html = String.valueOf(pages.get(c.path.toLowerCase()).run(c));
            }
        } catch (Fail f) {
            html = html("无法打开", "原因", f.getMessage());
            status = 404;
        }
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A plain page: the title as its heading, then a line per label and value (the values escaped). */
    private static String html(String title, String... labelsAndValues) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(title).append("</title></head><body><h3>").append(title).append("</h3>");
        for (int i = 0; i + 1 < labelsAndValues.length; i += 2)
            b.append("<p>").append(labelsAndValues[i]).append("：").append(first(labelsAndValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- small helpers

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put(String.valueOf(kv[i]), kv[i + 1]);
        return o;
    }

    static String first(String... vals) {
        for (String v : vals) if (v != null && !v.isEmpty()) return v;
        return "";
    }

    static boolean eq(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    static BigDecimal dec(Object o) {
        if (o == null) return BigDecimal.ZERO;
        try {
            return new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static long num(Object o) {
        return dec(o).longValue();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private JSONArray arr(String key) {
        JSONArray a = db.getJSONArray(key);
        if (a == null) db.put(key, a = new JSONArray());
        return a;
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : arr(key)) l.add((JSONObject) o);
        return l;
    }

    private JSONObject find(String key, String field, Object value) {
        if (value == null) return null;
        for (JSONObject o : list(key)) if (eq(o.getString(field), value.toString())) return o;
        return null;
    }

    private long nextId(String key, String field, long start) {
        long max = start;
        for (JSONObject o : list(key)) max = Math.max(max, o.getLongValue(field));
        return max + 1;
    }

    /** The company a user belongs to (its co_id in companies; the first company when it names none). */
    private JSONObject companyOf(JSONObject u) {
        JSONObject co = u == null ? null : find("companies", "co_id", u.getString("co_id"));
        return co != null ? co : list("companies").get(0);
    }

    /** The company of the user being answered. */
    private JSONObject company() {
        return companyOf(currentUser);
    }

    private String coId() {
        return company().getString("co_id");
    }

    private String coName() {
        return company().getString("co_name");
    }

    /** One of the settings of the user's company (its settings in data.json). */
    private Object setting(String key) {
        return company().getJSONObject("settings").get(key);
    }

    /** The user's configuration: its company's wmsSetting with the user's own switches on it, and the express companies the checkout screens offer. */
    private JSONObject wmsSetting(JSONObject u) {
        JSONObject setting = new JSONObject(true);
        setting.putAll(companyOf(u).getJSONObject("wmsSetting"));
        if (u != null && u.getJSONObject("wmsSetting") != null) setting.putAll(u.getJSONObject("wmsSetting"));
        JSONObject lcs = new JSONObject(true);
        for (JSONObject l : list("logisticsCompanies")) lcs.put(l.getString("lc_id"), l.getString("lc_name"));
        setting.put("LogisticsCompanys", lcs);
        return setting;
    }

    /** Whether the user has a right (its rights in data.json). */
    private boolean hasRight(String right) {
        return currentUser.getJSONArray("rights") != null && currentUser.getJSONArray("rights").contains(right);
    }

    /** Adds a line (LogItem form) to the operation log that /webapi/WmsApi/WorkLog/GetWorkLog shows; kv adds skuId, bin, qty, waveId... */
    private void log(String type, String text, Object... kv) {
        JSONObject l = obj("autoid", nextId("workLog", "autoid", 0), "coId", num(coId()), "ownerCoId", num(coId()), "type", type, "typeDescription", type,
                "description", text, "remark", text, "created", now(), "creator", num(currentUser.getString("u_id")), "userName", currentUser.getString("name"),
                "creatorName", currentUser.getString("name"), "skuId", "", "bin", "", "qty", 0, "packId", "", "waveId", "", "ioId", "", "whId", "1");
        l.putAll(obj(kv));
        arr("workLog").add(l);
    }

    /** The operation log's kinds: those data.json lists (workLogTypes), then those of its lines, each once. */
    private List<String> workLogTypes() {
        Set<String> t = new LinkedHashSet<>();
        for (Object x : arr("workLogTypes")) t.add(String.valueOf(x));
        for (JSONObject x : list("workLog")) t.add(x.getString("type"));
        return new ArrayList<>(t);
    }

    // ---------------------------------------------------------------- goods and stock

    private JSONObject sku(String id) {
        return find("skus", "sku_id", id);
    }

    /** The goods of a wave line: a SKU, or a combined goods (combineSkus) picked as its parts. */
    private JSONObject lineSku(String id) {
        return sku(id) != null ? sku(id) : find("combineSkus", "sku_id", id);
    }

    /** Finds a SKU by its id or one of its barcodes; {sku, inputType 0 = id, 1 = barcode}. */
    private Object[] skuByCode(String code) {
        if (code == null || code.trim().isEmpty()) return null;
        String c = code.trim();
        JSONObject s = sku(c);
        if (s != null) return new Object[]{s, 0};
        for (JSONObject o : list("skus"))
            for (Object b : o.getJSONArray("barcodes")) if (eq(b.toString(), c)) return new Object[]{o, 1};
        JSONObject sn = find("skuSns", "sku_sn", c);
        return sn == null || sku(sn.getString("sku_id")) == null ? null : new Object[]{sku(sn.getString("sku_id")), 2};
    }

    /** A unique code's SKU prefix: the code without its last NumSkuSNLength digits (the app's rule of a unique code). */
    private String snPrefix(JSONObject sn) {
        return sn.getString("sku_sn").substring(0, sn.getString("sku_sn").length() - wmsSetting(currentUser).getIntValue("NumSkuSNLength"));
    }

    /** The number a SKU's unique codes begin with (the goods' number of the app's rule of a unique code), "" when unique codes are off or it has none. */
    private String skuSnPrefix(String skuId) {
        if (wmsSetting(currentUser).getBooleanValue("SkuSnActivated"))
            for (JSONObject sn : list("skuSns")) if (eq(sn.getString("sku_id"), skuId)) return snPrefix(sn);
        return "";
    }

    /** A quick-sale label by its code: {its order in p2dOrders, the label}, or null. */
    private JSONObject[] p2dLabel(String sn) {
        for (JSONObject o : list("p2dOrders"))
            for (Object x : o.getJSONArray("labels")) if (eq(((JSONObject) x).getString("sn"), sn)) return new JSONObject[]{o, (JSONObject) x};
        return null;
    }

    /** The records of a data.json list that belong to the user's company (their co_id). */
    private JSONArray ofCompany(String name) {
        JSONArray r = new JSONArray();
        for (JSONObject x : list(name)) if (eq(x.getString("co_id"), coId())) r.add(x);
        return r;
    }

    /** The cloud printers of the user's company (its cloudPrinters in data.json). */
    private JSONArray cloudPrinters() {
        if (company().getJSONArray("cloudPrinters") == null) company().put("cloudPrinters", new JSONArray());
        return company().getJSONArray("cloudPrinters");
    }

    /** A cloud printer of the user's company by its MSN. */
    private JSONObject cloudPrinter(String msn) {
        for (Object p : cloudPrinters()) if (eq(((JSONObject) p).getString("msn"), msn)) return (JSONObject) p;
        return null;
    }

    private JSONObject mustSku(String code) {
        Object[] s = skuByCode(code);
        if (s == null) throw fail("商品编码【" + code + "】不存在");
        return (JSONObject) s[0];
    }

    private String barcode(JSONObject s) {
        JSONArray b = s.getJSONArray("barcodes");
        return b == null || b.isEmpty() ? "" : b.getString(0);
    }

    private JSONObject supplier(Object id) {
        return find("suppliers", "supplier_id", id);
    }

    private String supplierName(Object id) {
        JSONObject s = supplier(id);
        return s == null ? "" : s.getString("name");
    }

    private String staging(String type) {
        return db.getJSONObject("stagings").getString(first(type, "default"));
    }

    /** Warehouse-type of a staging location name, or null. */
    private String stagingType(String loc) {
        for (Map.Entry<String, Object> e : db.getJSONObject("stagings").entrySet()) if (eq(e.getValue().toString(), loc)) return e.getKey();
        return null;
    }

    private JSONObject bin(String code) {
        return find("bins", "bin", code);
    }

    private JSONObject pack(String code) {
        return find("packs", "pack_id", code);
    }

    /** A place stock can be: a bin, a pack (box) or a staging location. */
    private String location(String code) {
        if (code == null || code.trim().isEmpty()) return null;
        JSONObject b = bin(code);
        if (b != null) return b.getString("bin");
        JSONObject p = pack(code);
        if (p != null) return p.getString("pack_id");
        for (Object v : db.getJSONObject("stagings").values()) if (eq(v.toString(), code)) return v.toString();
        return null;
    }

    private String mustLocation(String code) {
        String l = location(code);
        if (l == null) throw fail("仓位或箱号【" + code + "】不存在");
        return l;
    }

    /**
     * Warehouse id of a location (bins carry it, packs take their bin's, stagings map by type, else the main warehouse's); "0", no
     * warehouse, for a place that is none of these, such as 调拨在途 where a box on its way lies.
     */
    private String whIdOf(String loc) {
        JSONObject b = bin(loc);
        if (b != null) return b.getString("wh_id");
        JSONObject p = pack(loc);
        if (p != null) return whIdOf(p.getString("bin"));
        String t = stagingType(loc);
        for (JSONObject w : list("warehouses")) if (eq(w.getString("type"), t)) return w.getString("wh_id");
        return t == null ? "0" : "1";
    }

    private BigDecimal qty(String skuId, String loc) {
        BigDecimal q = BigDecimal.ZERO;
        for (JSONObject r : list("stock")) if (eq(r.getString("sku_id"), skuId) && eq(r.getString("bin"), loc)) q = q.add(dec(r.get("qty")));
        return q;
    }

    private void addStock(String skuId, String loc, BigDecimal delta) {
        addStock(skuId, loc, delta, null);
    }

    /** Goods added with a production BATCH (its batch_id, produced_date and expiration_date) go to the location's row of that batch. */
    private void addStock(String skuId, String loc, BigDecimal delta, JSONObject batch) {
        for (JSONObject r : list("stock")) {
            if (eq(r.getString("sku_id"), skuId) && eq(r.getString("bin"), loc) && (batch == null || eq(first(r.getString("batch_id")), batch.getString("batch_id")))) {
                BigDecimal q = dec(r.get("qty")).add(delta);
                if (q.signum() <= 0) arr("stock").remove(r);
                else r.put("qty", q);
                return;
            }
        }
        if (delta.signum() > 0) arr("stock").add(obj("sku_id", sku(skuId) != null ? sku(skuId).getString("sku_id") : skuId, "bin", loc, "qty", delta).fluentPutAll(batch == null ? obj() : batch));
    }

    private void move(String skuId, String from, String to, BigDecimal q) {
        move(skuId, from, to, q, null);
    }

    /** Moves goods; with a production BATCH they arrive as that batch. */
    private void move(String skuId, String from, String to, BigDecimal q, JSONObject batch) {
        if (qty(skuId, from).compareTo(q) < 0) throw fail("【" + from + "】商品【" + skuId + "】库存不足，现有" + qty(skuId, from).stripTrailingZeros().toPlainString());
        addStock(skuId, from, q.negate());
        addStock(skuId, to, q, batch);
    }

    /** Whether goods are kept by production batch: their IsEnableProductionBatch, where the user's configuration has production batches on. */
    private boolean productionBatch(JSONObject s) {
        return wmsSetting(currentUser).getBooleanValue("EnableProducedBatch") && s.getBooleanValue("IsEnableProductionBatch");
    }

    private List<JSONObject> stockAt(String loc) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : list("stock")) if (eq(r.getString("bin"), loc)) l.add(r);
        return l;
    }

    private List<JSONObject> stockOf(String skuId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : list("stock")) if (eq(r.getString("sku_id"), skuId)) l.add(r);
        return l;
    }

    /** Quantity reserved by confirmed, not yet sent orders. */
    private BigDecimal orderLock(String skuId) {
        BigDecimal q = BigDecimal.ZERO;
        for (JSONObject o : list("orders"))
            if (eq(o.getString("status"), "Confirmed"))
                for (Object i : o.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), skuId)) q = q.add(dec(((JSONObject) i).get("qty")));
        return q;
    }

    /** SKU information in the form the app's SkuInfo parser reads (CommonRequest.parseSkuInfo). */
    private JSONObject skuInfo(JSONObject s, String scan, int inputType) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject r : stockOf(s.getString("sku_id"))) total = total.add(dec(r.get("qty")));
        return obj("ScanSkuId", first(scan, s.getString("sku_id")), "InputSkuCodeType", inputType, "SkuId", s.getString("sku_id"),
                "SkuCode", barcode(s), "PropertiesValue", s.getString("properties_value"), "IId", s.getString("i_id"), "iId", s.getString("i_id"),
                "pic", s.getString("pic"), "bin", s.getString("bind_bin"), "bindBin", s.getString("bind_bin"), "otherBindBin", "",
                "Enabled", s.getIntValue("enabled"), "EnableString", String.valueOf(s.getIntValue("enabled")), "name", s.getString("name"),
                "Name", s.getString("name"), "Qty", 1, "SkuType", "normal", "Weight", s.get("weight"), "IsSerialNumber", false, "isSn", false,
                "OtherSkus", s.getJSONArray("barcodes"), "SupplierId", s.getIntValue("supplier_id"), "SupplierName", supplierName(s.get("supplier_id")),
                "Labels", new JSONArray(), "IsEnableProductionBatch", productionBatch(s), "ShelfLife", 0, "market_price", s.get("market_price"),
                "sale_price", s.get("sale_price"), "cost_price", s.get("cost_price"), "brand", s.getString("brand"), "stock_qty", total);
    }

    /** A goods as the wave goods lists (LoadWaveSkus, LoadWaveNoPickBinInfo) name it. */
    private JSONObject waveSkuRow(JSONObject s) {
        return obj("SkuId", s.getString("sku_id"), "IId", s.getString("i_id"), "SkuCode", barcode(s), "Name", s.getString("name"),
                "Properties", s.getString("properties_value"), "Url", s.getString("pic"), "BindBin", first(s.getString("bind_bin")));
    }

    /** A goods row; its num_sku_id is the number its unique codes begin with (by which the screens find the goods of a scanned unique code), else its barcode. */
    private JSONObject skuRow(JSONObject s) {
        return obj("sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"),
                "properties_value", s.getString("properties_value"), "pic", s.getString("pic"), "sku_code", barcode(s), "num_sku_id", first(skuSnPrefix(s.getString("sku_id")), barcode(s)));
    }

    /** A bin's or box's goods, as the bin and box screens' CheckBin/CheckPack answer them (ToBin.aspx gets its goods as sku id -> qty). */
    private Object checkBin(Call c) {
        String code = c.arg(0);
        String loc = location(code);
        boolean toBin = c.path.toLowerCase().contains("tobin");
        if (loc == null || toBin && bin(code) == null)
            throw fail((c.method.equalsIgnoreCase("CheckPack") ? "箱号【" : "仓位【") + code + "】不存在");
        JSONArray items = new JSONArray();
        JSONObject map = new JSONObject(true);
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject r : stockAt(loc)) {
            JSONObject s = sku(r.getString("sku_id"));
            JSONObject row = skuRow(s);
            row.putAll(obj("qty", r.get("qty"), "pack_id", loc, "pre_reduce_stock", 0, "freeze_qty", dec(r.get("freeze")), "pb_id", first(r.getString("batch_id")),
                    "pb_date", first(r.getString("produced_date")), "expiration_date", first(r.getString("expiration_date")), "pb_supplier", 0));
            items.add(row);
            map.put(s.getString("sku_id"), r.get("qty"));
            total = total.add(dec(r.get("qty")));
        }
        String wh = whIdOf(loc);
        JSONObject p = pack(loc);
        JSONArray packs = new JSONArray();
        for (JSONObject x : list("packs")) if (eq(x.getString("bin"), loc)) packs.add(obj("pack_id", x.getString("pack_id"), "bin", loc));
        return obj("bin", p != null ? p.getString("bin") : loc, "bin_id", loc, "pack_id", loc, "TotalQty", total, "totalQty", total, "bin_total_qty", total, "pack_type", p != null ? p.getString("type") : typeOfWh(wh),
                "wh_id", wh, "bin_type", typeOfWh(wh), "items", toBin ? map : items, "Packs", packs);
    }

    // ---------------------------------------------------------------- orders and waves

    /** An order reviewed (审核): confirmed, with its outbound number and its courier's waybill. */
    private void confirmOrder(JSONObject o) {
        o.put("status", "Confirmed");
        o.put("io_id", nextId("orders", "io_id", 90000));
        o.put("l_id", first(o.getString("lc_id"), "ZTO").substring(0, 2) + (7700000000L + o.getLongValue("o_id")));
    }

    private JSONObject order(Object oId) {
        JSONObject o = find("orders", "o_id", oId);
        return o != null ? o : find("o2oOrders", "o_id", oId);
    }

    private String statusText(String s) {
        switch (String.valueOf(s)) {
            case "WaitConfirm": return "待审核";
            case "WaitFConfirm": return "待财审";
            case "Confirmed": return "已审核";
            case "Delivering": return "发货中";
            case "Sent": return "已发货";
            case "Cancelled": return "取消";
            case "Question": return "异常";
            default: return String.valueOf(s);
        }
    }

    private String shopName(Object shopId) {
        JSONObject s = find("shops", "shop_id", shopId);
        return s == null ? "" : s.getString("shop_name");
    }

    private String shopSite(Object shopId) {
        JSONObject s = find("shops", "shop_id", shopId);
        return s == null ? "" : first(s.getString("shop_site"));
    }

    private String lcName(String lcId) {
        JSONObject l = find("logisticsCompanies", "lc_id", lcId);
        return l == null ? "" : l.getString("lc_name");
    }

    private BigDecimal orderAmount(JSONObject o) {
        BigDecimal a = dec(o.get("freight"));
        for (Object i : o.getJSONArray("items")) a = a.add(dec(((JSONObject) i).get("price")).multiply(dec(((JSONObject) i).get("qty"))));
        return a;
    }

    /** Finds a confirmed order (outbound) by waybill, order id, outbound id or shop order number. */
    private JSONObject orderByScan(String text) {
        for (JSONObject o : list("orders"))
            if (o.get("io_id") != null && (eq(o.getString("l_id"), text) || eq(o.getString("o_id"), text)
                    || eq(o.getString("io_id"), text) || eq(o.getString("so_id"), text))) return o;
        return null;
    }

    private JSONObject wave(Object id) {
        return find("waves", "wave_id", id);
    }

    private JSONObject mustWave(Object id) {
        JSONObject w = wave(id);
        if (w == null) throw fail("批次【" + id + "】不存在");
        return w;
    }

    private List<JSONObject> waveOrders(JSONObject w) {
        List<JSONObject> l = new ArrayList<>();
        for (Object io : w.getJSONArray("io_ids")) for (JSONObject o : list("orders")) if (eq(o.getString("io_id"), io.toString())) l.add(o);
        return l;
    }

    private BigDecimal left(JSONObject item) {
        return dec(item.get("qty")).subtract(dec(item.get("picked_qty")));
    }

    /** A line's part neither picked nor reported short (its stockout_qty, from list picking's 缺货). */
    private BigDecimal notPickedNorShort(JSONObject item) {
        return left(item).subtract(dec(item.get("stockout_qty")));
    }

    private String waveStatusText(String s) {
        switch (String.valueOf(s)) {
            case "WaitPick": return "待拣货";
            case "Picking": return "拣货中";
            case "Picked": return "已拣货";
            case "Checked": return "已验货";
            default: return String.valueOf(s);
        }
    }

    private String waveTypeName(int t) {
        return t == 1 ? "一单一货" : t == 2 ? "一单多货" : t == 6 ? "现场取货或大单" : t == 8 ? "补货" : t == 16 ? "移货" : "批次";
    }

    /** The app's WaveType constant name of a wave type number (1 Single, 2 Multiple, 6 Door, 8 Add, 101 OrderPick). */
    private String waveTypeKey(int t) {
        return t == 1 ? "Single" : t == 2 ? "Multiple" : t == 6 ? "Door" : t == 8 ? "Add" : t == 101 ? "OrderPick" : String.valueOf(t);
    }

    private JSONObject waveRow(JSONObject w) {
        BigDecimal total = BigDecimal.ZERO, picked = BigDecimal.ZERO;
        for (Object i : w.getJSONArray("items")) {
            total = total.add(dec(((JSONObject) i).get("qty")));
            picked = picked.add(dec(((JSONObject) i).get("picked_qty")));
        }
        // a split wave (拆分拣选) is picked by its area waves only, neither offline nor in a list
        boolean whole = !eq(w.getString("pick_type"), "SplitPick");
        String content = waveTypeName(w.getIntValue("type")) + " " + w.getJSONArray("io_ids").size() + "单 " + total.toPlainString()
                + "件 已拣" + picked.toPlainString() + " [" + waveStatusText(w.getString("status")) + "]";
        return obj("wave_id", w.getString("wave_id"), "type", w.getString("type"), "status", waveStatusText(w.getString("status")),
                "content", content, "show_type", "set1", "IsCanPickList", !w.getBooleanValue("pick_seed") && whole, "IsCanPickWaveOffLine", !w.getBooleanValue("pick_seed") && whole, "IsStockout", false,
                "IsSupportDecimal", false, "PickType", first(w.getString("pick_type"), "PickOffLine"), "pick_seed", false, "created", w.getString("created"),
                "qty", total, "picked_qty", picked, "order_count", w.getJSONArray("io_ids").size());
    }

    /** The wave's remaining pick lines in route order (skipped lines last), in PickInfoBean form. */
    private JSONArray routes(JSONObject w, boolean reverse) {
        List<JSONObject> items = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO, leftAll = BigDecimal.ZERO, pickedAll = BigDecimal.ZERO;
        for (Object o : w.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            total = total.add(dec(i.get("qty")));
            pickedAll = pickedAll.add(dec(i.get("picked_qty")));
            leftAll = leftAll.add(left(i));
            if (left(i).signum() > 0) items.add(i);
        }
        Comparator<JSONObject> byBin = Comparator.comparing(i -> i.getString("bin"));
        if (reverse) byBin = byBin.reversed();
        items.sort(Comparator.comparing((JSONObject i) -> i.getBooleanValue("skipped")).thenComparing(byBin));
        JSONArray r = new JSONArray();
        for (JSONObject i : items) {
            JSONObject s = lineSku(i.getString("sku_id"));
            JSONObject route = skuRow(s);
            route.putAll(obj("wpp_id", i.getIntValue("wpp_id"), "wave_id", w.getString("wave_id"), "bin", i.getString("bin"), "srcSkus", srcSkus(i.getString("sku_id")),
                    "qty", left(i), "left_qty", leftAll.intValue(), "sku_left_qty", left(i), "total_qty", total, "picked_qty", pickedAll.intValue(),
                    "sku_picked_qty", dec(i.get("picked_qty")), "bin_qty", qty(i.getString("sku_id"), i.getString("bin")),
                    "type", w.getIntValue("type"), "batch_id", "", "supplier_id", 0, "produced_date", "", "expiration_date", "",
                    "is_limit_producedbatch", false, "PartnerBId", coId(), "PartnerBName", coName(), "partnerBId", coId(), "partnerBName", coName(),
                    "remark", "", "other_skuids", s.getJSONArray("barcodes"), "orderCount", w.getJSONArray("io_ids").size(),
                    "is_finished", false, "error", "", "coId", coId(), "unit", "件", "skipped", i.getBooleanValue("skipped"), "is_pick_seed", w.getBooleanValue("pick_seed"),
                    "sort", i.getString("bin") + "#" + String.format("%06d", i.getLongValue("wpp_id"))));
            // an order pick's lines carry their order
            if (w.getIntValue("type") == 101) route.put("io_id", w.getJSONArray("io_ids").get(0));
            r.add(route);
        }
        return r;
    }

    /** The parts a combined goods (combineSkus) is picked as, each with its count in one set (src_sku_id, qty); none for other goods. */
    private JSONArray srcSkus(String id) {
        JSONObject c = find("combineSkus", "sku_id", id);
        JSONArray r = new JSONArray();
        for (Object o : c == null ? new JSONArray() : c.getJSONArray("items")) r.add(obj("src_sku_id", ((JSONObject) o).getString("sku_id"), "qty", ((JSONObject) o).getString("qty")));
        return r;
    }

    /** How many sets of its combined goods (combine_sku_id) an order line of a part makes: its qty over the part's count in one set; 0 for other lines. */
    private int combineSets(JSONObject it) {
        for (Object p : srcSkus(it.getString("combine_sku_id")))
            if (eq(((JSONObject) p).getString("src_sku_id"), it.getString("sku_id"))) return dec(it.get("qty")).divide(dec(((JSONObject) p).get("qty"))).intValue();
        return 0;
    }

    /** Pieces of a SKU picked in a wave: its own lines', and as a part those of its combined goods' lines times its count in one set. */
    private BigDecimal pickedOf(JSONObject w, String id) {
        BigDecimal picked = BigDecimal.ZERO;
        for (Object o : w.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            if (eq(i.getString("sku_id"), id)) picked = picked.add(dec(i.get("picked_qty")));
            for (Object p : srcSkus(i.getString("sku_id"))) if (eq(((JSONObject) p).getString("src_sku_id"), id)) picked = picked.add(dec(i.get("picked_qty")).multiply(dec(((JSONObject) p).get("qty"))));
        }
        return picked;
    }

    /** Picks qty of a SKU in a wave (by pick line id, else by SKU and bin); moves stock to the pick staging, a combined goods' as its parts. */
    private JSONObject pickLine(JSONObject w, long wppId, String skuCode, String bin, BigDecimal q) {
        if (q.signum() <= 0) throw fail("拣货数量必须大于0");
        JSONArray parts = srcSkus(skuCode);
        JSONObject s = parts.isEmpty() ? mustSku(skuCode) : find("combineSkus", "sku_id", skuCode);
        JSONObject line = null;
        for (Object o : w.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            if (left(i).signum() <= 0 || !eq(i.getString("sku_id"), s.getString("sku_id"))) continue;
            if (wppId > 0 && i.getLongValue("wpp_id") == wppId) { line = i; break; }
            if (line == null && (bin == null || bin.isEmpty() || eq(i.getString("bin"), bin))) line = i;
        }
        if (line == null) throw fail("商品【" + skuCode + "】不在批次【" + w.getString("wave_id") + "】的待拣列表中");
        if (q.compareTo(left(line)) > 0) throw fail("拣货数量【" + q.toPlainString() + "】大于待拣数量【" + left(line).toPlainString() + "】");
        String from = first(bin, line.getString("bin")), to = staging(w.getIntValue("type") == 8 ? "bin.1.add" : "pick");
        if (parts.isEmpty()) move(s.getString("sku_id"), mustLocation(from), to, q);
        for (Object p : parts) move(((JSONObject) p).getString("src_sku_id"), mustLocation(from), to, q.multiply(dec(((JSONObject) p).get("qty"))));
        line.put("picked_qty", dec(line.get("picked_qty")).add(q));
        line.put("skipped", false);
        w.put("picker", currentUser.getString("name"));
        w.put("picker_id", currentUser.getString("u_id"));
        w.put("status", waveFinished(w) ? "Picked" : "Picking");
        if (waveFinished(w)) w.put("picked", now());
        log("拣货", "批次" + w.getString("wave_id") + " 从" + from + "拣货 " + s.getString("sku_id") + " x" + q.toPlainString(),
                "skuId", s.getString("sku_id"), "bin", from, "qty", q.intValue(), "waveId", w.getString("wave_id"));
        return line;
    }

    private boolean waveFinished(JSONObject w) {
        for (Object o : w.getJSONArray("items")) if (left((JSONObject) o).signum() > 0) return false;
        return true;
    }

    /** The routes still to pick: those the picker has not skipped (stock missing at the bin). */
    private JSONArray pickable(JSONArray rs) {
        JSONArray r = new JSONArray();
        for (Object o : rs) if (!((JSONObject) o).getBooleanValue("skipped")) r.add(o);
        return r;
    }

    /** A wave with nothing left to pick but skipped lines is ended as picked with a shortage. */
    private void closeIfNothingToPick(JSONObject w) {
        // an area wave's lines are its split wave's: the split wave ends with its last area
        if (w.get("split_wave_id") != null) closeIfNothingToPick(mustWave(w.get("split_wave_id")));
        if (!pickable(routes(w, false)).isEmpty() || eq(w.getString("status"), "Picked")) return;
        w.put("status", "Picked");
        w.put("picked", now());
        if (!waveFinished(w)) log("拣货完成", "批次" + w.getString("wave_id") + " 结束拣货（有缺货）", "waveId", w.getString("wave_id"));
    }

    /** The wave of an order picked on its own (订单拣货): its wave, or a new one-order wave (type 101) from its goods. */
    private JSONObject orderPickWave(String code) {
        JSONObject o = orderByScan(code);
        if (o == null) throw fail("未找到订单【" + code + "】，订单需已审核");
        if (eq(o.getString("status"), "Sent") || eq(o.getString("status"), "Cancelled")) throw fail("订单【" + code + "】状态为" + statusText(o.getString("status")) + "，不能拣货");
        if (o.get("wave_id") != null) return mustWave(o.get("wave_id"));
        JSONArray items = new JSONArray();
        long wpp = 0;
        for (JSONObject w : list("waves")) for (Object i : w.getJSONArray("items")) wpp = Math.max(wpp, ((JSONObject) i).getLongValue("wpp_id"));
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i;
            String id = it.getString("sku_id");
            String bin = first(sku(id) == null ? "" : sku(id).getString("bind_bin"));
            for (JSONObject r : stockOf(id)) if (bin(r.getString("bin")) != null && dec(r.get("qty")).compareTo(dec(it.get("qty"))) >= 0) { bin = r.getString("bin"); break; }
            if (bin.isEmpty()) throw fail("商品【" + id + "】没有可拣货的仓位");
            items.add(obj("wpp_id", ++wpp, "sku_id", id, "bin", bin, "qty", it.get("qty"), "picked_qty", 0));
        }
        JSONObject w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", 101, "status", "WaitPick", "created", now(), "picker", "",
                "io_ids", new JSONArray(List.of(o.getLongValue("io_id"))), "items", items);
        arr("waves").add(w);
        o.put("wave_id", w.getLongValue("wave_id"));
        log("订单拣货", "订单" + o.getString("o_id") + " 生成拣货批次" + w.getString("wave_id"), "waveId", w.getString("wave_id"));
        return w;
    }

    private JSONArray lacks(JSONObject w) {
        JSONArray l = new JSONArray();
        for (Object o : w.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            if (left(i).signum() > 0) l.add(obj("sku_id", i.getString("sku_id"), "qty", left(i).intValue()));
        }
        return l;
    }

    /** PickPickResp / LoadFirstPickResp form: the next route and the rest. */
    private JSONObject pickResp(JSONObject w, boolean reverse, JSONArray success) {
        JSONArray rs = pickable(routes(w, reverse));
        JSONObject next = rs.isEmpty() ? null : rs.getJSONObject(0);
        return obj("pickStatusCode", 0, "pdaReturnValue", "", "message", waveFinished(w) ? "批次已拣货完成" : "",
                "nextPickInfo", next, "nextPickInfoList", rs, "successPickRequestSkuModels", success,
                "binIdSeedInfo", new JSONArray(), "seedInouts", new JSONArray(), "errorPickRequestSkuModels", new JSONArray(),
                "changePreReduceStocks", new JSONArray(), "is_finished", waveFinished(w));
    }

    // ---------------------------------------------------------------- purchases

    private JSONObject purchase(Object poId) {
        return find("purchases", "po_id", poId);
    }

    private JSONArray poItems(JSONObject po) {
        JSONArray a = new JSONArray();
        for (Object o : po.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            JSONObject s = sku(i.getString("sku_id"));
            JSONObject r = skuRow(s);
            BigDecimal in = dec(i.get("in_qty"));
            r.putAll(obj("poi_id", i.get("poi_id"), "po_id", po.get("po_id"), "qty", i.get("qty"), "plan_qty", i.get("qty"),
                    "in_qty", in, "io_qty", in, "ioQty", in, "price", i.get("price"), "cost_price", s.get("cost_price"),
                    "amount", dec(i.get("price")).multiply(dec(i.get("qty"))), "supplier_id", po.get("supplier_id"), "unit", "件"));
            a.add(r);
        }
        return a;
    }

    private JSONObject poRow(JSONObject po) {
        String st = po.getString("status");
        return obj("po_id", po.getString("po_id"), "seller_id", po.getIntValue("supplier_id"), "seller", supplierName(po.get("supplier_id")),
                "supplier_id", po.get("supplier_id"), "supplier_name", supplierName(po.get("supplier_id")), "status", st,
                "statusStr", eq(st, "Confirmed") ? "已确认" : eq(st, "Finished") ? "已完成" : eq(st, "WaitConfirm") ? "待审核" : st,
                "statusname", eq(st, "Confirmed") ? "已确认" : eq(st, "Finished") ? "已完成" : eq(st, "WaitConfirm") ? "待审核" : st,
                "receive_status", po.getString("receive_status"), "po_date", po.getString("po_date"), "created", po.getString("po_date"),
                "remark", po.getString("remark"), "l_id", po.getString("l_id"), "items", poItems(po));
    }

    /** GetPurchaseDetail form (PurchaseInfoActivity): the list row plus address, rates and warehouse. */
    private JSONObject poDetailRow(JSONObject po) {
        JSONObject r = poRow(po);
        JSONObject co = company();
        r.putAll(obj("type", "normal", "sub_type", "", "confirm_date", first(po.getString("confirm_date")), "more_rate", first(po.getString("more_rate"), "-1"),
                "tax_rate", first(po.getString("tax_rate"), "-1"), "wms_co_id", coId(), "wms_co_name", whName("1"), "purchaser_name", first(po.getString("purchaser_name")),
                "item_type", first(po.getString("item_type"), "成品"), "receiver_state", first(co.getString("state"), "浙江省"), "receiver_city", first(co.getString("city"), "杭州市"),
                "receiver_district", first(co.getString("district"), "余杭区"), "receiver_address", first(po.getString("send_address"), co.getString("address"), "仓前街道演示仓库1号"),
                "IsSeeSeller", true));
        return r;
    }

    private long nextPoiId() {
        long max = 0;
        for (JSONObject po : list("purchases")) for (Object i : po.getJSONArray("items")) max = Math.max(max, ((JSONObject) i).getLongValue("poi_id"));
        return max + 1;
    }

    /** LoadPurchaseInDetails form: order head, pItems and the quantity still to receive per SKU. */
    private JSONObject poDetail(JSONObject po) {
        if (!eq(po.getString("status"), "Confirmed")) throw fail("采购单【" + po.getString("po_id") + "】状态为" + poRow(po).getString("statusStr") + "，不能入库");
        JSONObject un = new JSONObject(true);
        for (Object o : po.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            BigDecimal l = dec(i.get("qty")).subtract(dec(i.get("in_qty")));
            un.put(i.getString("sku_id"), l.max(BigDecimal.ZERO));
        }
        JSONObject r = poRow(po);
        r.putAll(obj("PoId", po.getString("po_id"), "SupplierId", po.getIntValue("supplier_id"), "SupplierName", supplierName(po.get("supplier_id")),
                "pItems", poItems(po), "unIOItems", un, "more_rate", "0.00"));
        return r;
    }

    /** An inbound order (purchaseIns) for 序列号补入: its goods with quantity received and serial numbers recorded. */
    private JSONObject inoutSnInfo(JSONObject io) {
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        for (Object o : io.getJSONArray("items")) {
            JSONObject i = (JSONObject) o;
            JSONObject s = sku(first(i.getString("SkuId"), i.getString("sku_id")));
            if (s == null) continue;
            JSONObject row = rows.get(s.getString("sku_id"));
            if (row == null) {
                row = skuRow(s);
                row.putAll(obj("qty", BigDecimal.ZERO, "sn_qty", 0));
                rows.put(s.getString("sku_id"), row);
            }
            row.put("qty", dec(row.get("qty")).add(dec(first(i.getString("Qty"), i.getString("qty")))));
            if (i.get("Price") != null) row.put("price", i.get("Price"));
        }
        for (JSONObject sn : list("skuSns")) {
            JSONObject row = rows.get(sn.getString("sku_id"));
            if (row != null && eq(sn.getString("io_id"), io.getString("io_id"))) row.put("sn_qty", row.getIntValue("sn_qty") + 1);
        }
        return obj("io_id", io.getString("io_id"), "po_id", io.get("po_id"), "supplier_id", io.get("supplier_id"),
                "supplier_name", supplierName(io.get("supplier_id")), "created", io.getString("created"), "items", new JSONArray(new ArrayList<>(rows.values())));
    }

    /** A box with a unique code (箱唯一码) in PackSnBean form. */
    private JSONObject packSnRow(JSONObject p) {
        JSONArray sns = p.getJSONArray("sku_sn") == null ? new JSONArray() : p.getJSONArray("sku_sn");
        return obj("auto_id", p.getIntValue("auto_id"), "autoid", p.getString("auto_id"), "pack_sku_sn", p.getString("pack_sku_sn"), "sku_id", p.getString("sku_id"),
                "co_id", num(coId()), "wms_co_id", num(coId()), "qty", p.getIntValue("qty"), "sku_sn", sns, "status", p.getIntValue("status"),
                "creator", 0, "created", p.getString("created"), "isContainSkuSns", !sns.isEmpty(), "bin", p.getString("bin"));
    }

    /** SkuCapacityResult form: the goods' limits and those of each bin it is kept in or has a limit for. */
    private JSONObject skuCapacity(JSONObject s) {
        JSONObject cap = find("skuCapacities", "skuId", s.getString("sku_id"));
        JSONArray bins = cap == null || cap.getJSONArray("skuBins") == null ? new JSONArray() : cap.getJSONArray("skuBins");
        JSONArray r = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        for (Object o : bins) {
            JSONObject b = (JSONObject) o;
            if (seen.add(b.getString("bin").toUpperCase())) r.add(obj("bin", b.getString("bin"), "maxQty", b.getIntValue("maxQty"), "minQty", b.getIntValue("minQty")));
        }
        List<String> kept = new ArrayList<>();
        if (!first(s.getString("bind_bin")).isEmpty()) kept.add(s.getString("bind_bin"));
        for (JSONObject st : stockOf(s.getString("sku_id"))) if (bin(st.getString("bin")) != null) kept.add(st.getString("bin"));
        for (String b : kept) if (seen.add(b.toUpperCase())) r.add(obj("bin", b, "maxQty", 0, "minQty", 0));
        return obj("maxQty", cap == null ? 0 : cap.getIntValue("maxQty"), "minQty", cap == null ? 0 : cap.getIntValue("minQty"), "skuBins", r);
    }

    // ---------------------------------------------------------------- routes

    /**
     * Registers every call the stand-in answers, one handler per call, in groups named after the part of the app they serve; a new part
     * adds its group method and its line here.
     */
    private void routes() {
        // home and the account
        loginAndHomeRoutes();
        registerRoutes();
        customerPowersReceiptAndPasswordRoutes();
        crmRoutes();
        updateCheckRoutes();
        aboutPageRoutes();
        // the warehouse (WMS)
        warehouseRoutes();
        seedingInboundAndStockRoutes();
        seedingScreenRoutes();
        otherOutTransferAndAfterSaleRoutes();
        pickingRoutes();
        waveListAndChangeRoutes();
        o2oPickingRoutes();
        bigWaveRoutes();
        replenishPickRoutes();
        pickVariantRoutes();
        offlineSeedingRoutes();
        quickSeedingAndPrintingRoutes();
        pickAndSeedRoutes();
        checkoutRoutes();
        checkoutToolsRoutes();
        shippingPackRoutes();
        checkoutExtrasRoutes();
        shippingRoutes();
        inboundAndAgvRoutes();
        supplierPackRoutes();
        purchaseReceivingAndPackingRoutes();
        putawayStagingRoutes();
        putawayTaskRoutes();
        putawayHelperAndOtherListRoutes();
        replenishRoutes();
        transferInAndBulkAfterSaleRoutes();
        skuListRoutes();
        workloadAndPhotoRoutes();
        quickSaleRoutes();
        pickupRegisterRoutes();
        // the phone ERP
        phoneErpOrderAndGoodsRoutes();
        pickupPaymentRoutes();
        phoneErpGoodsOrderAndPhotoRoutes();
        phoneErpRoutes();
        reportRoutes();
        phoneErpPurchaseAndCustomerRoutes();
        purchaserRoutes();
        phoneErpDistributorAndStallPurchaseRoutes();
        historyCostPriceRoutes();
        p2dPrintBatchRoutes();
        scheduledDeliveryRoutes();
        stallPickupRoutes();
        cloudPrintTemplateRoutes();
        // stalls
        stallSaleRoutes();
        stallDistributorRoutes();
        stallRoutes();
    }

    // ---------------------------------------------------------------- login and home

    private void loginAndHomeRoutes() {
        // ---- login (legacy aspx form, SMS code, and the webapi login)
        on("/login.aspx", "", c -> {
            String m = first(c.query.get("method"), "");
            if (eq(m, "SendVerificationCode")) {
                if (find("users", "mobile", c.query.get("mobile")) == null) throw fail("手机号未注册");
                return "验证码已发送";
            }
            JSONObject u;
            if (eq(m, "VerificationCodeLogin")) {
                u = find("users", "mobile", c.query.get("mobile"));
                if (u == null || !eq(c.query.get("verificationCode"), db.getString("smsCode"))) throw fail("验证码错误!");
            } else {
                u = find("users", "login_id", c.form.get("login_id"));
                if (u == null || !u.getString("password").equals(c.form.get("password"))) throw fail("账号或密码错误");
            }
            return login(c, u);
        });
        onApi("/webapi/UserApi/WebLogin/Passport", c -> {
            JSONObject d = c.data();
            JSONObject u = find("users", "login_id", d.getString("account"));
            if (u == null) u = find("users", "mobile", d.getString("account"));
            if (u == null || !u.getString("password").equals(d.getString("password"))) throw new Fail(10001, "账号或密码错误");
            login(c, u);
            return obj("href", "", "loginVerId", "", "msg", "", "mobile", u.getString("mobile"), "hasRisk", false);
        });
        onApi("/webapi/UserApi/WebLogin/SendVerification", c -> {
            if (find("users", "mobile", c.data().getString("mobile")) == null) throw fail("手机号未注册");
            return "验证码已发送";
        });
        onApi("/webapi/UserApi/WebLogin/Verification", c -> {
            JSONObject u = find("users", "mobile", c.data().getString("mobile"));
            if (u == null || !eq(c.data().getString("verificationCode"), db.getString("smsCode"))) throw fail("验证码错误!");
            login(c, u);
            return "";
        });
        // Whether the app_sin code the device sends is the one of its user's latest login: a later login elsewhere makes it stale.
        onApi("/usercenterapi/Passport/IsAppSingle", c -> obj("res", list("users").stream().anyMatch(u -> eq(u.getString("app_sin"), c.data().getString("code")))));
        // Renews the user's u_* cookies.
        onApi("/usercenter/AuthApi/WebLogin/RefreshUJson", c -> {
            userCookies(c, currentUser);
            return obj("res", true);
        });
        // The password screen sends one JSON bean {user_coid, login_id, password, new_password1, new_password2} and reads {"succeed": 1}.
        on("/mobile/service/base/user.aspx", "ChangePwd", c -> {
            JSONObject a = c.argObj(0);
            JSONObject u = currentUser;
            if (!first(a.getString("password")).equals(u.getString("password"))) throw fail("原密码错误");
            if (first(a.getString("new_password1")).isEmpty() || !a.getString("new_password1").equals(a.getString("new_password2"))) throw fail("两次密码输入不一致!");
            u.put("password", a.getString("new_password1"));
            log("修改密码", u.getString("name") + " 修改了登录密码");
            return obj("succeed", 1);
        });

        // ---- home: configuration, menus, messages, roles
        // The user's company's configuration and menus (pdaMenus by code, named in pdaMenuNames; appMenus), with the user's own on them.
        on("/mobile/service/base/config.aspx", "GetAppConfig", c -> {
            JSONObject co = company();
            Set<String> codes = new LinkedHashSet<>(co.getJSONArray("pdaMenus").toJavaList(String.class));
            if (currentUser.getJSONArray("pdaMenus") != null) codes.addAll(currentUser.getJSONArray("pdaMenus").toJavaList(String.class));
            JSONArray pda = new JSONArray();
            JSONObject names = db.getJSONObject("pdaMenuNames");
            for (String code : codes) pda.add(obj("code", code, "name", "@" + first(names.getString(code), code), "url", "", "isProxy", false));
            return obj("WMSSetting", wmsSetting(currentUser), "AppMenus", new JSONArray(new ArrayList<>(co.getJSONArray("appMenus"))), "PDAMenus", pda);
        });
        // The message list as the app's Msg reads it (gid, title, body, type, url, time as yyyy-MM-dd HH:mm:ss.SSS):
        // only the messages newer than the sync time the app sends.
        on("/mobile/service/msg/msg.aspx", "GetMsg", c -> {
            JSONArray m = new JSONArray();
            String since = c.arg(0).length() >= 19 ? c.arg(0).substring(0, 19) : "";
            for (JSONObject x : list("messages")) {
                if (x.getString("created").compareTo(since) <= 0) continue;
                m.add(obj("gid", x.getString("id"), "title", x.getString("title"), "body", x.getString("content"), "type", first(x.getString("type"), "system"),
                        "url", first(x.getString("url")), "time", x.getString("created") + ".000", "read", x.getBooleanValue("is_read")));
            }
            return obj("msg", m);
        });
        on("/mobile/service/fms/push.aspx", "ScoreURL", c -> obj("Res", ""));
        // The user's action rights under each asked key (ActionRoleData: key, setting of {name, enable}), from its rights named "key:action"
        // in data.json; a key the user has none of answers an empty setting.
        onApi("/webapi/AuthApi/ActionSetting/BatchEnable", c -> {
            JSONArray r = new JSONArray(), rights = currentUser.getJSONArray("rights") == null ? new JSONArray() : currentUser.getJSONArray("rights");
            for (Object k : c.data().getJSONArray("keys") == null ? new JSONArray() : c.data().getJSONArray("keys")) {
                JSONArray setting = new JSONArray();
                for (Object right : rights)
                    if (right.toString().startsWith(k + ":")) setting.add(obj("name", right.toString().substring(k.toString().length() + 1), "enable", true));
                r.add(obj("key", k, "setting", setting));
            }
            return r;
        });
        // Whether the user has each asked menu (MenuRoleMap: key to flag), from its rights named "menu:key" in data.json.
        onApi("/webapi/MenuApi/Menu/CheckMenusHasRole", c -> {
            JSONObject r = new JSONObject();
            for (Object k : c.data().getJSONArray("menuKeys") == null ? new JSONArray() : c.data().getJSONArray("menuKeys")) r.put(k.toString(), hasRight("menu:" + k));
            return r;
        });
        // Whether the user has the asked purchase-in privacy (Name, e.g. editPrice: the purchase price input), from its rights named "purchasein:Name".
        onApi("/webapi/WmsApi/purchasein/CheckPriivacy", c -> hasRight("purchasein:" + c.data().getString("Name")));
        onApi("/webapi/WmsApi/CheckOut/GetFastDeliveryConfig", c -> setting("fastDeliveryConfig"));
        // The company's switches (switches in data.json) of the asked keys; a key it doesn't name is off.
        onApi("/webapi/itemApi/CompanyInfo/IsOpenUse", c -> {
            JSONObject r = new JSONObject(true);
            for (Object k : c.dataArr()) r.put(k.toString(), company().getJSONObject("switches").getBooleanValue(k.toString()));
            return r;
        });
        onApi("/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCount,/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCountV2", c -> {
            // Orders the scanned goods can ship at once: confirmed, with an outbound order, in no wave, not yet checked, and needing this SKU.
            String id = mustSku(first(c.data().getString("skuId"), c.data().getString("sku_id"))).getString("sku_id");
            JSONArray info = new JSONArray();
            for (JSONObject o : list("orders"))
                if (eq(o.getString("status"), "Confirmed") && o.get("io_id") != null && o.get("wave_id") == null && !o.getBooleanValue("checked")
                        && o.getJSONArray("items").stream().anyMatch(i -> eq(((JSONObject) i).getString("sku_id"), id)))
                    info.add(obj("oId", o.getLongValue("o_id"), "ioId", o.getLongValue("io_id"), "logisticsCompany", lcName(o.getString("lc_id"))));
            return c.path.endsWith("V2") ? obj("orderCount", String.valueOf(info.size()), "orderInfo", info) : String.valueOf(info.size());
        });
        H workLog = c -> {
            JSONObject d = c.data();
            JSONArray skus = d.getJSONArray("SkuIds"), types = d.getJSONArray("Types"), creators = d.getJSONArray("Creators");
            List<JSONObject> r = new ArrayList<>();
            List<JSONObject> l = list("workLog");
            for (int i = l.size() - 1; i >= 0; i--) {
                JSONObject x = l.get(i);
                if (skus != null && !skus.isEmpty() && !skus.contains(x.getString("skuId"))) continue;
                if (types != null && !types.isEmpty() && !types.contains(x.getString("type"))) continue;
                if (creators != null && !creators.isEmpty() && !creators.contains(x.getLong("creator")) && !creators.contains(x.getString("creator"))) continue;
                if (!first(d.getString("Bin")).isEmpty() && !eq(x.getString("bin"), d.getString("Bin"))) continue;
                r.add(x);
            }
            return r;
        };
        onApi("/webapi/WmsApi/WorkLog/GetWorkLog", c -> {
            @SuppressWarnings("unchecked") List<JSONObject> r = (List<JSONObject>) workLog.run(c);
            int size = c.data().getIntValue("PageSize") == 0 ? 20 : c.data().getIntValue("PageSize");
            return page(r, c.data().getIntValue("PageNum") + 1, size);
        });
        onApi("/webapi/WmsApi/WorkLog/GetWorkLogTotal", c -> {
            @SuppressWarnings("unchecked") List<JSONObject> r = (List<JSONObject>) workLog.run(c);
            long skuQty = 0;
            for (JSONObject x : r) skuQty += Math.abs(x.getLongValue("qty"));
            return obj("logCnt", r.size(), "allSkuCnt", skuQty);
        });
        onApi("/webapi/WmsApi/WorkLog/GetWorkLogTypes", c -> {
            JSONArray r = new JSONArray();
            for (String x : workLogTypes()) r.add(obj("code", x, "name", x));
            return r;
        });

    }

    // ---------------------------------------------------------------- the warehouse: goods lookups, bins, inbound, counting, picking, checkout and sending, other inbound

    private void warehouseRoutes() {
        // ---- goods lookups (scan a SKU id or barcode; search SKU / pack / bin / order)
        // A quick-sale label's code finds its goods. Under a configuration with unique codes on (SkuSnActivated) a scanned unique code answers
        // as goods kept by unique code (IsSerialNumber) with the code's SKU prefix (ScanSkuId, see snPrefix).
        H skuLookup = c -> {
            JSONObject a = c.argObj(0);
            String code = a.isEmpty() ? first(c.arg(1), c.arg(0)) : first(a.getString("scanSkuId"), a.getString("skuId"));
            JSONObject[] label = p2dLabel(code);
            if (label != null) return skuInfo(sku(label[1].getString("sku_id")), label[1].getString("sn"), 2);
            Object[] s = skuByCode(code);
            if (s == null) throw fail("商品编码【" + code + "】不存在");
            JSONObject r = skuInfo((JSONObject) s[0], code, (Integer) s[1]), sn = find("skuSns", "sku_sn", code);
            if (sn != null && wmsSetting(currentUser).getBooleanValue("SkuSnActivated")) r.putAll(obj("ScanSkuId", snPrefix(sn), "IsSerialNumber", true));
            return r;
        };
        on("/app/wms/Combine.aspx", "AutoLoadSkuInfoJson,AutoLoadSkuInfo,GetSku,GetSkuInfoForAllCompanyMode", skuLookup);
        on("/app/wms/OutCount/OutCount.aspx", "LoadSkuInfo", skuLookup);
        // {"bin", "isFullData", "isPDASearch"} (查询 by 仓位/箱号, 采购退货's bin scan) or a plain known bin code (NewLook): the bin's loose
        // goods (skuList), its boxes with their goods (packList, never a null skuList) and its totals (qtyInfo).
        java.util.function.Function<JSONObject, JSONObject> binSkuRow = r -> {   // one stock line in the form the search screen's Sku reads
            JSONObject s = sku(r.getString("sku_id"));
            return obj("skuId", s.getString("sku_id"), "name", s.getString("name"), "i_id", s.getString("i_id"), "propertiesValue", s.getString("properties_value"),
                    "pic", s.getString("pic"), "qty", dec(r.get("qty")).toPlainString(), "sku_code", barcode(s), "freeze_qty", dec(r.get("freeze")).toPlainString(),
                    "bin", r.getString("bin"), "batch_id", "", "produced_date", "", "expiration_date", "", "coid", coId(), "coidName", coName());
        };
        H binLook = c -> {
            JSONObject a = c.argObj(0);
            String code = first(a.isEmpty() ? c.arg(0) : a.getString("bin")).trim();
            JSONObject b = bin(code);
            if (b == null) throw fail("仓位【" + code + "】不存在");
            String at = b.getString("bin");
            JSONArray loose = new JSONArray(), boxes = new JSONArray();
            BigDecimal looseQty = BigDecimal.ZERO, boxQty = BigDecimal.ZERO;
            for (JSONObject r : stockAt(at)) { loose.add(binSkuRow.apply(r)); looseQty = looseQty.add(dec(r.get("qty"))); }
            for (JSONObject p : list("packs")) {
                if (!eq(p.getString("bin"), at)) continue;
                JSONArray rows = new JSONArray();
                BigDecimal q = BigDecimal.ZERO;
                for (JSONObject r : stockAt(p.getString("pack_id"))) { rows.add(binSkuRow.apply(r)); q = q.add(dec(r.get("qty"))); }
                boxes.add(obj("packId", p.getString("pack_id"), "batchId", "", "qty", q.toPlainString(), "skuList", rows));
                boxQty = boxQty.add(q);
            }
            return obj("sku", null, "skuList", loose, "packList", boxes, "qtyInfo", obj("qty", looseQty.add(boxQty).toPlainString(),
                    "totalPackQty", String.valueOf(boxes.size()), "totalPackSkuQty", boxQty.toPlainString(), "totalUnPackSkuQty", looseQty.toPlainString(),
                    "bin_id", at, "packOverFlow", false, "packActivated", "true", "packType", ""));
        };
        on("/app/wms/Combine.aspx", "NewLookJson,NewLook", c -> {
            JSONObject a = c.argObj(0);
            if (a.containsKey("bin") || a.isEmpty() && bin(c.arg(0).trim()) != null) return binLook.run(c);
            JSONObject s = mustSku(a.isEmpty() ? c.arg(0) : a.getString("skuId"));
            String id = s.getString("sku_id");
            JSONArray bins = new JSONArray(), packs = new JSONArray();
            BigDecimal main = BigDecimal.ZERO, in = BigDecimal.ZERO, ret = BigDecimal.ZERO, def = BigDecimal.ZERO, packQty = BigDecimal.ZERO, mainLoose = BigDecimal.ZERO;
            int mainPacks = 0;
            for (JSONObject r : stockOf(id)) {
                String loc = r.getString("bin"), wh = whIdOf(loc);
                BigDecimal q = dec(r.get("qty"));
                // A box row has no skuId: the search list draws a row with one as a goods line, one without as 箱号/仓位/数量.
                JSONObject row = obj("name", loc, "bin", pack(loc) != null ? pack(loc).getString("bin") : loc, "qty", q.toPlainString(),
                        "pre_reduce_stock", "0", "freeze_qty", "0", "binType", stagingType(loc) != null ? "暂存位" : "仓位", "skuId", pack(loc) != null ? "" : id,
                        "whId", Integer.parseInt(wh), "coid", coId(), "coidName", coName(), "pic", s.getString("pic"), "created", "");
                if (pack(loc) != null) packs.add(row); else bins.add(row);
                if (wh.equals("3")) in = in.add(q); else if (wh.equals("2")) ret = ret.add(q); else if (wh.equals("4")) def = def.add(q);
                // 已装 (the boxes) and 未装箱 (the loose stock) split the main warehouse's stock.
                else if (wh.equals("1")) { main = main.add(q); if (pack(loc) != null) { packQty = packQty.add(q); mainPacks++; } else mainLoose = mainLoose.add(q); }
            }
            JSONObject info = skuInfo(s, id, 0);
            return obj("sku", info, "bin", s.getString("bind_bin"), "other_bin", "", "recommendBin", s.getString("bind_bin"), "coidName", coName(),
                    "binList", bins, "packList", packs, "labels", new JSONArray(), "salesQty", 0, "showSalesQtyType", 0,
                    "qtyInfo", obj("mainQty", main.toPlainString(), "inQty", in.toPlainString(), "returnQty", ret.toPlainString(),
                            "defectiveQty", def.toPlainString(), "qty", main.add(in).add(ret).add(def).toPlainString(),
                            "totalPackQty", String.valueOf(mainPacks), "totalPackSkuQty", packQty.toPlainString(),
                            "totalUnPackSkuQty", mainLoose.toPlainString(), "packActivated", "true"));
        });
        H packLookup = c -> {
            JSONObject a = c.argObj(0);
            String code = a.isEmpty() ? c.arg(0) : a.getString("packId");
            String loc = mustLocation(code);
            JSONArray items = new JSONArray();
            JSONObject map = new JSONObject(true);
            for (JSONObject r : stockAt(loc)) {
                JSONObject row = skuRow(sku(r.getString("sku_id")));
                row.putAll(obj("qty", r.get("qty"), "freeze_qty", 0, "pre_reduce_stock", 0, "pb_id", "", "pb_date", "", "expiration_date", ""));
                items.add(row);
                map.put(r.getString("sku_id"), r.get("qty"));
            }
            JSONObject p = pack(loc);
            String wh = whIdOf(loc);
            return obj("pack_id", loc, "bin", p != null ? p.getString("bin") : loc, "position", p != null ? p.getString("bin") : loc,
                    "wh_id", Integer.parseInt(wh), "wh_type", typeOfWh(wh), "warehouse", whName(wh), "pack_type", p != null ? p.getString("type") : typeOfWh(wh),
                    "batch_id", "", "pack_items", items, "items", map, "coidName", coName());
        };
        on("/app/wms/Combine.aspx", "LoadPackInfoJson,LoadPackInfo", packLookup);
        // A key with a '-' (a bin): lines of text, one per stock row there; else the box. No screen of the build sends Look: the search
        // screen sends a bin to NewLookJson and a box to LoadPackInfoJson.
        on("/app/wms/Combine.aspx", "Look", c -> {
            String code = c.arg(0).trim();
            if (!code.contains("-")) return packLookup.run(c);
            if (bin(code) == null) throw fail("仓位【" + code + "】不存在");
            JSONArray lines = new JSONArray();
            for (JSONObject r : stockAt(bin(code).getString("bin"))) {
                JSONObject s = sku(r.getString("sku_id"));
                lines.add("商品编码:" + r.getString("sku_id") + " " + (s == null ? "" : s.getString("name") + " " + s.getString("properties_value")) + " 数量:" + dec(r.get("qty")).toPlainString());
            }
            return lines;
        });
        on("/app/wms/Combine.aspx", "FindOrder", c -> {
            JSONObject a = c.argObj(0);
            String text = a.isEmpty() ? c.arg(0) : a.getString("scanText");
            JSONObject o = orderByScan(text);
            if (o == null) o = order(text);
            if (o == null) throw fail("未找到单据【" + text + "】");
            JSONArray items = new JSONArray();
            for (Object i : o.getJSONArray("items")) {
                JSONObject r = skuRow(sku(((JSONObject) i).getString("sku_id")));
                r.put("qty", ((JSONObject) i).get("qty"));
                items.add(r);
            }
            String st = o.getBooleanValue("checked") && !eq(o.getString("status"), "Sent") ? "已验货" : statusText(o.getString("status"));
            return obj("idList", obj("oid", o.getString("o_id"), "soid", o.getString("so_id"), "lid", o.getString("l_id"), "ioid", o.getString("io_id"),
                            "exLServiceType", lcName(o.getString("lc_id")), "exLServiceName", lcName(o.getString("lc_id")), "exLid", "", "status", st,
                            "wave_id", o.getString("wave_id"), "shop_name", shopName(o.get("shop_id")), "receiver_name", o.getString("receiver_name")),
                    "skuList", items, "binList", new JSONArray(), "packList", new JSONArray());
        });
        on("/app/wms/Combine.aspx", "FindEmptyBinInfo", c -> {
            JSONArray empty = new JSONArray(), rec = new JSONArray();
            for (JSONObject b : list("bins")) {
                if (!stockAt(b.getString("bin")).isEmpty()) continue;
                boolean bound = false;
                for (JSONObject s : list("skus")) bound |= eq(s.getString("bind_bin"), b.getString("bin"));
                (bound ? rec : empty).add(b.getString("bin"));
            }
            return obj("RecordBinName", rec, "EmptyBinName", empty);
        });
        on("/app/wms/Combine.aspx", "GetBindSkuListByBin", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject s : list("skus")) if (eq(s.getString("bind_bin"), c.arg(0))) r.add(skuRow(s));
            return r;
        });
        on("/app/wms/Combine.aspx", "SetSkuBinding", c -> {
            JSONObject a = c.argObj(0);
            String bin = a.isEmpty() ? c.arg(0) : first(a.getString("bin"), a.getString("Bin"));
            String skuCode = a.isEmpty() ? c.arg(1) : first(a.getString("skuId"), a.getString("SkuId"), a.getString("sku_id"));
            if (bin(bin) == null) throw fail("仓位【" + bin + "】不存在");
            mustSku(skuCode).put("bind_bin", bin(bin).getString("bin"));
            log("仓位绑定", skuCode + " 绑定到 " + bin);
            return true;
        });
        on("/app/wms/Combine.aspx", "BindSkuCode", c -> {
            JSONObject a = c.argObj(0);
            JSONObject s = mustSku(a.isEmpty() ? c.arg(0) : a.getString("skuId"));
            String code = a.isEmpty() ? c.arg(1) : first(a.getString("skuCode"));
            if (code.isEmpty()) {
                s.getJSONArray("barcodes").clear();
                log("条码绑定", s.getString("sku_id") + " 清除条码", "skuId", s.getString("sku_id"));
                return obj("skuId", s.getString("sku_id"), "skuCode", "");
            }
            Object[] used = skuByCode(code);
            if (used != null && used[0] != s) throw fail("条码【" + code + "】已被商品【" + ((JSONObject) used[0]).getString("sku_id") + "】使用");
            if (used == null) s.getJSONArray("barcodes").add(code);
            log("条码绑定", s.getString("sku_id") + " 绑定条码 " + code, "skuId", s.getString("sku_id"));
            return obj("skuId", s.getString("sku_id"), "skuCode", code);
        });

        // ---- bins, staging, put-away
        on("/app/wms/Pack/ItemCount.aspx", "CheckBin,CheckPack", this::checkBin);
        on("/app/wms/ToPack/ToBin.aspx", "CheckBin", this::checkBin);
        on("/app/wms/ToPack/ToPack.aspx", "CheckBin", this::checkBin);
        on("/app/wms/Pack/MovePack.aspx", "GetPackInfo", c -> {
            JSONObject r = (JSONObject) checkBin(c);
            JSONArray items = new JSONArray();
            for (JSONObject s : stockAt(r.getString("pack_id"))) {
                JSONObject row = skuRow(sku(s.getString("sku_id")));
                row.putAll(obj("qty", s.get("qty"), "pre_reduce_stock", 0, "freeze_qty", 0));
                items.add(row);
            }
            r.put("items", items);
            r.put("packs", new JSONArray());
            r.put("totalQty", r.get("TotalQty"));
            return r;
        });
        on("/app/wms/Pack/MovePack.aspx", "MoveSkuAction,MoveSkuBatch,MoveSkuWithBatch", c -> {
            JSONObject a = c.argObj(0);
            String from = a.isEmpty() ? c.arg(0) : a.getString("fromPackId"), to = a.isEmpty() ? c.arg(1) : a.getString("toPackId");
            String skuCode = a.isEmpty() ? c.arg(2) : a.getString("skuId");
            BigDecimal q = a.isEmpty() ? dec(c.arg(4)) : dec(a.get("skuQty"));
            // A unique code sent with the move is that one piece that moves.
            if (!(a.isEmpty() ? c.arg(3) : first(a.getString("skuSn"))).isEmpty()) q = BigDecimal.ONE;
            if (q.signum() <= 0) throw fail("移货数量必须大于0");
            String f = mustLocation(from), t = mustLocation(to);
            if (eq(f, t)) throw fail("移出位和移入位不能相同");
            String id = mustSku(skuCode).getString("sku_id");
            move(id, f, t, q);
            log("移货", id + " x" + q.toPlainString() + " 从 " + f + " 移到 " + t, "skuId", id, "bin", t, "qty", q.intValue(), "packId", f);
            return obj("this_qty", q, "pack_id", t, "sku_id", id, "qty", qty(id, t), "from_qty", qty(id, f));
        });
        on("/app/wms/Pack/MovePack.aspx", "MoveToBin,MoveToBinPlus", c -> {
            JSONObject a = c.argObj(0);
            String to = a.isEmpty() ? c.arg(0) : a.getString("bin"), packId = a.isEmpty() ? c.arg(1) : a.getString("packid");
            JSONObject p = pack(packId);
            if (p == null) throw fail("箱号【" + packId + "】不存在");
            if (bin(to) == null) throw fail("仓位【" + to + "】不存在");
            String from = p.getString("bin");
            p.put("bin", bin(to).getString("bin"));
            log("移箱", "箱" + packId + " 从 " + from + " 移到 " + to, "packId", packId, "bin", to);
            JSONArray binPacks = new JSONArray();
            for (String b : new String[]{from, p.getString("bin")}) {
                int n = 0;
                for (JSONObject x : list("packs")) if (eq(x.getString("bin"), b)) n++;
                binPacks.add(obj("binName", b, "packQty", n));
            }
            return obj("binPacks", binPacks);
        });
        on("/app/wms/ToPack/ToBin.aspx", "GetWMSPartners", c -> obj(coId(), "本仓"));
        on("/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject w : list("warehouses")) r.add(obj("WhId", w.getString("wh_id"), "WhType", w.getString("type"), "Name", w.getString("name")));
            return r;
        });
        // the lock warehouses of a kind (default, lock_defective) among the user's company's (its lockWarehouses in data.json)
        java.util.function.Function<String, List<JSONObject>> lockWarehouses = type -> {
            List<JSONObject> r = new ArrayList<>();
            JSONArray all = company().getJSONArray("lockWarehouses");
            if (all != null) for (Object w : all) if (eq(((JSONObject) w).getString("type"), type)) r.add((JSONObject) w);
            return r;
        };
        // the lock warehouses receiving may put goods into: {lwh_id: name}
        on("/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject w : lockWarehouses.apply("default")) r.put(w.getString("lwh_id"), w.getString("name"));
            return r;
        });
        // data: the kind of lock warehouse; the company's of that kind as {lwhId, name}
        onApi("/webapi/WmsApi/ShelveQuery/LoadLwhListByType", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject w : lockWarehouses.apply(first(c.body.getString("data"), "default"))) r.add(obj("lwhId", w.getIntValue("lwh_id"), "name", w.getString("name")));
            return r;
        });
        H skuBins = c -> {
            JSONObject d = c.data();
            String type = first(d.getString("FromWarehouseType"), d.getString("fromWarehouseType"), "in");
            String code = first(d.getString("SkuId"), d.getString("skuId"), d.getString("skuid"));
            String packId = first(d.getString("PackId"), d.getString("packId"));
            if (code.isEmpty() && !packId.isEmpty()) {
                List<JSONObject> in = stockAt(mustLocation(packId));
                if (in.isEmpty()) throw fail("箱【" + packId + "】为空");
                code = in.get(0).getString("sku_id");
            }
            JSONObject s = mustSku(code);
            String id = s.getString("sku_id");
            JSONArray items = new JSONArray();
            BigDecimal binQty = BigDecimal.ZERO;
            for (JSONObject r : stockOf(id)) {
                String loc = r.getString("bin");
                if (bin(loc) == null) continue;
                binQty = binQty.add(dec(r.get("qty")));
                items.add(obj("bin", loc, "qty", r.get("qty"), "binType", "storage", "freezeQty", 0, "stockOutQty", orderLock(id).min(dec(r.get("qty"))),
                        "supplierId", s.getIntValue("supplier_id"), "supplierName", supplierName(s.get("supplier_id")), "batchId", "", "created", "",
                        "availableCapacityQty", 0, "minCapacityQty", 0, "maxCapacityQty", 0, "addQty", 0, "isEmptyBin", false));
            }
            JSONObject empty = null;
            for (JSONObject b : list("bins")) if (eq(b.getString("wh_id"), "1") && stockAt(b.getString("bin")).isEmpty()) { empty = obj("bin", b.getString("bin"), "qty", 0, "isEmptyBin", true, "binType", "storage"); break; }
            BigDecimal from = qty(id, staging(type));
            return obj("sku_id", id, "properties_value", s.getString("properties_value"), "bin", s.getString("bind_bin"), "other_bin", "",
                    "skusn_position", "", "binQty", binQty, "packQty", BigDecimal.ZERO, "standardQty", 0, "order_lock", orderLock(id).toPlainString(),
                    "TotalBinCount", binQty, "TotalPackCount", BigDecimal.ZERO, "showSalesQtyType", 0, "SalesQty", BigDecimal.ZERO, "fromPackQty", from,
                    "sku_bin_items", new JSONArray(List.of(obj("WhId", 1, "SkuBinItemsWhId", items, "SkuEmptyBinWhId", empty))),
                    "sku_capacity_info", obj("pick_and_Staging_qty", binQty.add(from), "max_qty", skuCapacity(s).getIntValue("maxQty")));
        };
        onApi("/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos,/webapi/WmsApi/SkuBinQuery/LoadAndCalcOneSkuBinInfos", skuBins);
        onApi("/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId", c -> ((JSONObject) skuBins.run(c)).getJSONArray("sku_bin_items").getJSONObject(0).getJSONArray("SkuBinItemsWhId"));
        onApi("/webapi/WmsApi/SkuBinQuery/FindSkuBinInfosByDefaultPack", c -> {
            JSONObject d = c.data();
            String loc = staging(first(d.getString("fromWarehouseType"), d.getString("FromWarehouseType"), "in"));
            JSONArray r = new JSONArray();
            for (JSONObject st : stockAt(loc)) {
                JSONObject s = sku(st.getString("sku_id"));
                JSONArray bins = new JSONArray();
                for (JSONObject x : stockOf(s.getString("sku_id")))
                    if (bin(x.getString("bin")) != null) bins.add(obj("whId", 1, "bin", x.getString("bin"), "binType", "storage", "qty", x.get("qty"), "stockOutQty", 0, "freezeQty", 0));
                r.add(obj("iId", s.getString("i_id"), "skuId", s.getString("sku_id"), "skuCode", barcode(s), "name", s.getString("name"), "pic", s.getString("pic"),
                        "propertiesValue", s.getString("properties_value"), "Labels", new JSONArray(), "other1", "", "otherCode", s.getJSONArray("barcodes"),
                        "weight", s.get("weight"), "qty", st.get("qty"), "supplierId", s.getIntValue("supplier_id"), "supplierName", supplierName(s.get("supplier_id")),
                        "skuPacks", new JSONArray(), "IsSerialNumber", false,
                        "binInfos", obj("recommendBin", s.getString("bind_bin"), "isBindBin", !first(s.getString("bind_bin")).isEmpty(), "items", bins)));
            }
            c.page = obj("total", r.size(), "pages", 1, "currentPage", 1, "pageSize", 999);
            return r;
        });

        // ---- inbound: purchase orders and receiving
        on("/mobile/service/scm/purchase.aspx", "GetPurchaseList", c -> {
            JSONArray filters = c.argArr(0);
            long page = Math.max(1, num(c.arg(1))), size = Math.max(1, num(c.arg(2)) == 0 ? 20 : num(c.arg(2)));
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject po : list("purchases")) {
                boolean ok = true;
                for (Object f : filters) {
                    JSONObject fo = (JSONObject) f;
                    String n = fo.getString("name"), v = fo.getString("value");
                    if (eq(n, "status")) ok &= List.of(first(v).split(",")).contains(po.getString("status"));
                    if (eq(n, "seller_id")) ok &= eq(po.getString("supplier_id"), v);
                    if (eq(n, "po_id")) ok &= eq(po.getString("po_id"), v);
                    if (eq(n, "sku_id")) {
                        boolean has = false;
                        for (Object i : po.getJSONArray("items")) has |= eq(((JSONObject) i).getString("sku_id"), v) || skuByCode(v) != null && eq(((JSONObject) i).getString("sku_id"), ((JSONObject) skuByCode(v)[0]).getString("sku_id"));
                        ok &= has;
                    }
                }
                if (ok) r.add(poRow(po));
            }
            return page(r, page, size);
        });
        on("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", c -> {
            JSONObject po = purchase(first(c.argObj(0).getString("po_id"), c.arg(0)));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            return poDetailRow(po);
        });
        // 接单: the orders the purchaser co_id placed with the user's company (scheduleOrders), by the list's filters
        on("/mobile/service/o2o/supplier.aspx", "SearchSupplierOrders", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject po : list("scheduleOrders")) {
                if (!eq(po.getString("purchaserCoId"), a.getString("co_id")) || !eq(po.getString("supplierCoId"), coId())) continue;
                boolean ok = true;
                for (Object f : a.getJSONArray("filter") == null ? new JSONArray() : a.getJSONArray("filter")) {
                    String n = ((JSONObject) f).getString("name"), v = first(((JSONObject) f).getString("value"));
                    if (v.isEmpty()) continue;
                    if (eq(n, "status")) ok &= List.of(v.split(",")).contains(po.getString("status"));
                    if (eq(n, "po_id")) ok &= eq(po.getString("po_id"), v);
                    if (eq(n, "sku_id")) ok &= po.getJSONArray("items").stream().anyMatch(i -> eq(((JSONObject) i).getString("sku_id"), v));
                    if (eq(n, "po_date_start")) ok &= first(po.getString("po_date")).compareTo(v) >= 0;
                    if (eq(n, "po_date_end")) ok &= first(po.getString("po_date")).compareTo(v) <= 0;
                    if (eq(n, "remark")) ok &= first(po.getString("remark")).contains(v);
                }
                // no statusname: the list labels the status itself and shows the print mark from supplier_status
                if (ok) r.add(obj("po_id", po.getString("po_id"), "seller", coName(), "status", po.getString("status"), "po_date", first(po.getString("po_date")),
                        "remark", first(po.getString("remark")), "supplier_status", po.getBooleanValue("printed") ? "1" : "0"));
            }
            return obj("data", page(r, Math.max(1, a.getIntValue("pageIndex")), a.getIntValue("pageSize") == 0 ? 20 : a.getIntValue("pageSize")), "total", r.size());
        });
        on("/mobile/service/scm/purchase.aspx", "SaveNewPurchase", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(a.getString("po_id"));
            if (po == null) {
                if (supplier(a.getString("seller_id")) == null) throw fail("请选择供应商");
                po = obj("po_id", nextId("purchases", "po_id", 70000), "status", "WaitConfirm", "items", new JSONArray(), "l_id", "");
                arr("purchases").add(po);
            } else if (!eq(po.getString("status"), "WaitConfirm")) throw fail("采购单【" + po.getString("po_id") + "】不是待审核状态，不能修改");
            po.put("supplier_id", num(first(a.getString("seller_id"), po.getString("supplier_id"))));
            po.put("po_date", first(a.getString("po_date"), now().substring(0, 10)));
            for (String k : new String[]{"remark", "send_address", "more_rate", "tax_rate", "purchaser_name", "item_type"}) if (a.containsKey(k)) po.put(k, a.get(k));
            JSONArray items = po.getJSONArray("items");
            for (Object o : a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                JSONObject old = null;
                for (Object x : items) if (eq(((JSONObject) x).getString("poi_id"), i.getString("poi_id"))) old = (JSONObject) x;
                if ("del".equals(i.getString("action"))) { if (old != null) items.remove(old); continue; }
                if (old == null) items.add(old = obj("poi_id", nextPoiId(), "in_qty", 0));
                old.put("sku_id", mustSku(i.getString("sku_id")).getString("sku_id"));
                old.put("qty", dec(i.get("qty")));
                old.put("price", dec(first(i.getString("price"), sku(old.getString("sku_id")).getString("cost_price"))));
            }
            log("采购单", "保存采购单" + po.getString("po_id"));
            return poDetailRow(po);
        });
        on("/mobile/service/scm/purchase.aspx", "Confirm,Cancel,Finish", c -> {
            JSONObject po = purchase(c.arg(0));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            String to = c.method.equalsIgnoreCase("Confirm") ? "Confirmed" : c.method.equalsIgnoreCase("Cancel") ? "Cancelled" : "Finished";
            if (to.equals("Confirmed") && !eq(po.getString("status"), "WaitConfirm")) throw fail("只有待审核的采购单可以审核");
            po.put("status", to);
            if (to.equals("Confirmed")) po.put("confirm_date", now());
            log("采购单", "采购单" + po.getString("po_id") + " " + poRow(po).getString("statusStr"));
            return poDetailRow(po);
        });
        on("/mobile/service/scm/purchase.aspx", "LoadPartners", c -> {
            // The partner warehouses a purchase can be received into (beside the main one).
            JSONArray r = new JSONArray();
            for (JSONObject p : list("partners")) r.add(obj("co_id1", p.getString("co_id"), "PartnerAName", p.getString("co_name"), "ViewCostPrice", "true"));
            return r;
        });
        on("/mobile/service/base/common.aspx", "GetCompanyDefaultAddress", c -> {
            JSONObject co = company();
            return obj("receiver_state", first(co.getString("state"), "浙江省"), "receiver_city", first(co.getString("city"), "杭州市"),
                    "receiver_district", first(co.getString("district"), "余杭区"), "send_address", first(co.getString("address"), "仓前街道演示仓库1号"));
        });
        on("/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(a.isEmpty() ? c.arg(0) : a.getString("id"));
            if (po == null) throw fail("采购单【" + (a.isEmpty() ? c.arg(0) : a.getString("id")) + "】不存在");
            return poDetail(po);
        });
        on("/app/wms/InCount/InCountTrial.aspx", "LoadPoByLid", c -> {
            JSONObject po = null;
            for (JSONObject p : list("purchases")) if (eq(p.getString("l_id"), c.arg(0))) po = p;
            if (po == null) throw fail("未找到物流单号【" + c.arg(0) + "】对应的采购单");
            JSONObject r = poDetail(po);
            r.put("PoIds", new JSONArray(List.of(po.getLongValue("po_id"))));
            return r;
        });
        on("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", c -> {
            JSONObject s = find("suppliers", "supplier_code", c.arg(0));
            if (s == null) s = supplier(c.arg(0));
            if (s == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            return obj("id", s.get("supplier_id"), "supplier_id", s.get("supplier_id"), "SupplierId", s.get("supplier_id"), "name", s.getString("name"), "SupplierName", s.getString("name"),
                    "supplierCoId", first(s.getString("supplier_co_id")));
        });
        // ---- serial numbers of received goods (序列号补入)
        on("/app/wms/InCount/InCount.aspx", "LoadInoutSkuSnInfo", c -> {
            JSONObject io = find("purchaseIns", "io_id", c.argObj(0).getString("ioId"));
            if (io == null) throw fail("入库单【" + c.argObj(0).getString("ioId") + "】不存在");
            return inoutSnInfo(io);
        });
        on("/app/wms/InCount/InCount.aspx", "CheckSkuSn", c -> {
            JSONObject a = c.argObj(0);
            if (find("skuSns", "sku_sn", a.getString("skuSn")) != null) throw fail("序列号【" + a.getString("skuSn") + "】已存在");
            return "";
        });
        on("/app/wms/InCount/InCount.aspx", "SaveInoutSkuSns", c -> {
            JSONObject a = c.argObj(0);
            String skuId = mustSku(a.getString("skuId")).getString("sku_id");
            JSONArray sns = a.getJSONArray("skuSns");
            if (sns == null || sns.isEmpty()) throw fail("没有序列号");
            JSONObject io = first(a.getString("ioId")).isEmpty() ? null : find("purchaseIns", "io_id", a.getString("ioId"));
            if (!first(a.getString("ioId")).isEmpty() && io == null) throw fail("入库单【" + a.getString("ioId") + "】不存在");
            if (io != null) {
                JSONObject item = null;
                for (Object o : inoutSnInfo(io).getJSONArray("items")) if (eq(((JSONObject) o).getString("sku_id"), skuId)) item = (JSONObject) o;
                if (item == null) throw fail("入库单中没有商品【" + skuId + "】");
                BigDecimal room = dec(item.get("qty")).subtract(dec(item.get("sn_qty")));
                if (room.compareTo(new BigDecimal(sns.size())) < 0) throw fail("商品【" + skuId + "】最多还能补入" + room.max(BigDecimal.ZERO).toPlainString() + "个序列号");
            }
            for (Object sn : sns) if (find("skuSns", "sku_sn", sn.toString()) != null) throw fail("序列号【" + sn + "】已存在");
            for (Object sn : sns)
                arr("skuSns").add(obj("sku_sn", sn.toString(), "sku_id", skuId, "io_id", io == null ? null : io.get("io_id"), "created", now()));
            log("序列号补入", (io == null ? "" : "入库单" + io.getString("io_id") + " ") + skuId + " 补入序列号" + sns.size() + "个", "skuId", skuId, "qty", sns.size(),
                    "ioId", io == null ? "" : io.getString("io_id"));
            return obj("count", sns.size());
        });
        on("/app/wms/InCount/InCount.aspx", "CheckPurchaseIn", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(a.getString("PoId"));
            JSONArray over = new JSONArray();
            if (po != null) {
                JSONArray items = a.get("Items") instanceof String ? JSON.parseArray(a.getString("Items")) : a.getJSONArray("Items");
                for (Object o : items == null ? new JSONArray() : items) {
                    JSONObject i = (JSONObject) o;
                    BigDecimal leftQ = BigDecimal.ZERO;
                    for (Object p : po.getJSONArray("items"))
                        if (eq(((JSONObject) p).getString("sku_id"), i.getString("SkuId"))) leftQ = leftQ.add(notReceived((JSONObject) p));
                    BigDecimal ov = dec(i.get("Qty")).subtract(leftQ);
                    if (ov.signum() > 0) over.add(obj("sku_id", i.getString("SkuId"), "qty", ov));
                }
            }
            return obj("notinsku", over);
        });

        // ---- counting (stock take) of a bin, pack or staging location
        H stockTake = c -> {
            JSONObject d = c.data();
            String loc = mustLocation(first(d.getString("packId"), d.getString("bin")));
            Object itemsObj = first(d.getString("items"), d.getString("batchItems")).startsWith("[") ? JSON.parseArray(first(d.getString("items"), d.getString("batchItems")))
                    : d.getJSONObject(d.containsKey("items") ? "items" : "batchItems");
            Map<String, BigDecimal> counted = new LinkedHashMap<>();
            if (itemsObj instanceof JSONObject)
                for (Map.Entry<String, Object> e : ((JSONObject) itemsObj).entrySet())
                    counted.merge(mustSku(e.getKey()).getString("sku_id"), e.getValue() instanceof JSONObject ? dec(((JSONObject) e.getValue()).get("qty")) : dec(e.getValue()), BigDecimal::add);
            else for (Object o : (JSONArray) itemsObj) counted.merge(mustSku(((JSONObject) o).getString("sku_id")).getString("sku_id"), dec(((JSONObject) o).get("qty")), BigDecimal::add);
            StringBuilder text = new StringBuilder();
            for (JSONObject r : stockAt(loc)) if (!counted.containsKey(r.getString("sku_id"))) counted.put(r.getString("sku_id"), BigDecimal.ZERO);
            for (Map.Entry<String, BigDecimal> e : counted.entrySet()) {
                BigDecimal diff = e.getValue().subtract(qty(e.getKey(), loc));
                if (diff.signum() != 0) text.append(' ').append(e.getKey()).append(diff.signum() > 0 ? " +" : " ").append(diff.toPlainString());
                addStock(e.getKey(), loc, diff);
            }
            JSONArray labels = d.getJSONArray("labels") == null ? new JSONArray() : d.getJSONArray("labels");
            for (Object l : labels) if (!arr("stockTakeLabels").contains(l)) arr("stockTakeLabels").add(l);
            log("盘点", loc + (text.length() == 0 ? " 无差异" : text.toString()) + (labels.isEmpty() ? "" : " 标签：" + String.join(",", labels.toJavaList(String.class))), "bin", loc, "whId", whIdOf(loc));
            return true;
        };
        onApi("/webapi/WmsApi/StockTake/StockTakeBySku,/webapi/WmsApi/StockTake/StockTakeByBatchSku", stockTake);
        on("/app/wms/Pack/ItemCount.aspx", "SaveJSON", c -> {
            c.body = obj("data", c.argObj(0));
            return stockTake.run(c);
        });

        // ---- waves and picking
        on("/app/wms/wave/pickwave.aspx", "LoadWaitPickWaves", c -> {
            int n = 0, add = 0;
            for (JSONObject w : list("waves"))
                if (eq(w.getString("status"), "WaitPick") || eq(w.getString("status"), "Picking")) {
                    n++;
                    if (w.getIntValue("type") == 8) add++;
                }
            return obj("TotalCount", n, "WaveTypeCount", obj("Add", add));
        });
        H waveList = c -> {
            JSONObject a = c.argObj(0);
            String step = first(c.query.get("step"), "拣货");
            String id = first(a.getString("wave_id"), "0"), last = first(a.getString("last_wave_key"), "");
            String types = first(a.getString("wavetype"), "0");
            int size = Math.max(1, a.getIntValue("pageSize") == 0 ? 50 : a.getIntValue("pageSize"));
            JSONArray r = new JSONArray();
            for (JSONObject w : list("waves")) {
                String st = w.getString("status");
                boolean stepOk = step.contains("拣货") ? eq(st, "WaitPick") || eq(st, "Picking") : step.contains("播种") ? eq(st, "Picked") && w.getIntValue("type") == 2
                        : eq(st, "Picked");
                if (!id.equals("0") && !eq(w.getString("wave_id"), id)) continue;
                if (id.equals("0") && (!stepOk || w.get("split_wave_id") != null)) continue; // an area wave is opened through its split wave
                if (!types.equals("0") && !("," + types + ",").contains("," + w.getString("type") + ",")) continue;
                if (!last.isEmpty() && w.getLongValue("wave_id") <= num(last)) continue;
                if (r.size() < size) r.add(waveRow(w));
            }
            return r;
        };
        on("/app/wms/wave/pickwave.aspx", "LoadWavesForPageNew,LoadWaves", waveList);
        on("/app/wms/wave/pickwave.aspx", "LoadWavesByCode", c -> {
            String code = c.argObj(0).isEmpty() ? c.arg(0) : first(c.argObj(0).getString("code"), c.argObj(0).getString("wave_id"));
            JSONObject o = orderByScan(code);
            JSONObject w = wave(o != null ? o.getString("wave_id") : code);
            if (w == null) throw fail("未找到【" + code + "】对应的批次");
            return new JSONArray(List.of(waveRow(w)));
        });
        on("/app/wms/wave/pickwave.aspx", "LoadPickByCarryCode", c -> {
            // The wave being picked that SetCarryId bound the carrier to.
            for (JSONObject w : list("waves")) if (eq(w.getString("carry_id"), c.arg(0)) && !eq(w.getString("status"), "Picked")) return obj("waveId", w.getString("wave_id"));
            throw fail("未找到载具【" + c.arg(0) + "】绑定的批次");
        });
        on("/app/wms/wave/pickwave.aspx", "LoadPickInvert,LoadSplitPick", c -> {
            // The wave's (or a split wave's area wave's) first line to pick, flat, over the wave's list row; an order pick (Lid) gets its order's wave.
            JSONObject a = c.argObj(0);
            JSONObject w = first(a.getString("Lid")).isEmpty() ? mustWave(first(a.getString("WaveId"), a.getString("wave_id"))) : orderPickWave(a.getString("Lid"));
            if (waveFinished(w)) throw fail("批次【" + w.getString("wave_id") + "】已拣货完成");
            JSONArray rs = routes(w, a.getBooleanValue("IsReverse"));
            JSONArray todo = pickable(rs);
            JSONObject r = waveRow(w);
            if (!todo.isEmpty()) r.putAll(todo.getJSONObject(0));
            r.putAll(obj("wave_id", w.getString("wave_id"), "Data", obj("PreReduceList", rs), "PreReduceList", rs,
                    "nextPickInfo", todo.isEmpty() ? null : todo.getJSONObject(0), "is_finished", todo.isEmpty(), "IsPickSeedV2", w.getBooleanValue("pick_seed_v2")));
            if (w.getBooleanValue("pick_seed")) r.put("Inouts", pickSeedCells(w));
            return r;
        });
        on("/app/wms/wave/pickwave.aspx", "GetSplitPickArea", c -> {
            // A split wave's area waves (区域波次), one per zone of its lines' bins, made on the first ask as waves holding the wave's own
            // lines of that zone (a pick of one is a pick of the wave); those with goods left are offered, in zone order.
            JSONObject w = mustWave(first(c.argObj(0).getString("WaveId"), c.arg(0)));
            if (waveFinished(w)) throw fail("批次【" + w.getString("wave_id") + "】已拣货完成");
            List<JSONObject> areas = new ArrayList<>();
            for (JSONObject a : list("waves")) if (eq(a.getString("split_wave_id"), w.getString("wave_id"))) areas.add(a);
            if (areas.isEmpty()) {
                Map<String, JSONArray> zones = new LinkedHashMap<>();
                for (Object i : w.getJSONArray("items")) zones.computeIfAbsent(bin(((JSONObject) i).getString("bin")).getString("zone"), z -> new JSONArray()).add(i);
                for (Map.Entry<String, JSONArray> z : zones.entrySet()) {
                    JSONObject a = obj("wave_id", nextId("waves", "wave_id", 60000), "split_wave_id", w.getLongValue("wave_id"), "area_num", areas.size() + 1, "zone", z.getKey(),
                            "type", w.getIntValue("type"), "status", "WaitPick", "created", now(), "picker", "", "io_ids", w.getJSONArray("io_ids"), "items", z.getValue());
                    arr("waves").add(a);
                    areas.add(a);
                }
            }
            JSONArray r = new JSONArray();
            for (JSONObject a : areas)
                if (!waveFinished(a)) r.add(obj("WaveId", a.getLongValue("wave_id"), "WaveAreaNum", a.getIntValue("area_num"), "PriorityLevel", a.getIntValue("area_num"),
                        "ModifiedDate", a.getString("created"), "TipMessage", a.getString("zone") + " 区域波次" + a.getString("wave_id")));
            return r;
        });
        on("/app/wms/wave/pickwave.aspx", "PickRoutes", c -> {
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.getString("wave_id"));
            return obj("Success", true, "Data", obj("PreReduceList", pickable(routes(w, a.getBooleanValue("IsReverse"))), "InvalidPreReduceId", new JSONArray()));
        });
        on("/app/wms/wave/pickwave.aspx", "PickAndReturnNext,PickSeedCheckToNext,PickSeedToNextV2,SkipPickRoute,SkipJson,SkipPickSeedJson", c -> {
            // One pick (or skip) and the next line to pick; is_finished when none is left.
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(first(a.getString("waveId"), a.getString("WaveId"), a.getString("wave_id"), c.query.get("waveId"), waveOfLine(a.getLongValue("WppId"))));
            boolean skip = c.method.toLowerCase().startsWith("skip");
            if (skip) skipLine(w, a.getLongValue("WppId"));
            else pickLine(w, a.getLongValue("WppId"), first(a.getString("skuId"), a.getString("sku_id")), a.getString("bin"), dec(first(a.getString("qty"), "1")));
            if (!skip) seedCells(w, JSON.parseArray(first(a.getString("pickSeedInouts"), "[]")));
            JSONArray rs = pickable(routes(w, a.getBooleanValue("IsReverse")));
            closeIfNothingToPick(w);
            JSONObject r = rs.isEmpty() ? new JSONObject(true) : rs.getJSONObject(0).clone();
            r.putAll(obj("is_finished", rs.isEmpty(), "IsHavePrereduceChange", false, "Data", obj("PreReduceList", rs, "InvalidPreReduceId",
                    skip ? new JSONArray(List.of(a.getString("WppId"))) : new JSONArray())));
            return r;
        });
        on("/app/wms/wave/pickwave.aspx", "PickForIgnoreWaveStatus", c -> {
            // The picks a device kept (offline picking), all at once.
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(first(a.getString("waveId"), a.getString("WaveId"), waveOfLine(a.getLongValue("WppId"))));
            JSONArray lines = a.getJSONArray("PickSkuList");
            int n = 0;
            for (Object o : lines == null ? new JSONArray() : lines) {
                JSONObject p = (JSONObject) o;
                if (dec(p.get("qty")).signum() <= 0) continue;
                pickLine(w, p.getLongValue("WppId"), p.getString("skuId"), p.getString("bin"), dec(p.get("qty")));
                n++;
            }
            closeIfNothingToPick(w);
            return obj("Success", true, "count", n, "is_finished", waveFinished(w));
        });
        on("/app/wms/wave/pickwave.aspx", "SetPrinter,SetWavePrinter,SetCheckPrinter", c -> {
            JSONObject w = mustWave(c.arg(1));
            w.put(c.method.toLowerCase().replace("set", ""), c.arg(0).replaceFirst("(?i)^(wave|check)?printer---", ""));
            return "设置成功";
        });
        on("/app/wms/wave/pickwave.aspx", "SetCarryId,ForceBindCarryId", c -> {
            // A carrier (拣货车/托框) belongs to one wave being picked; binding it elsewhere needs the force call.
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.getString("wave_id"));
            String carry = a.getString("carry_id");
            for (JSONObject o : list("waves"))
                if (o != w && eq(o.getString("carry_id"), carry)) {
                    if (!c.method.equalsIgnoreCase("SetCarryId")) o.remove("carry_id");
                    else if (!eq(o.getString("status"), "Picked")) return obj("carry_id", carry, "status", "0", "is_success", false, "wave_id", o.getString("wave_id"));
                }
            w.put("carry_id", carry);
            return obj("carry_id", carry, "status", "1", "is_success", true, "wave_id", w.getString("wave_id"));
        });
        on("/app/wms/wave/pickwave.aspx", "PickWaveOfflineFinishInfo", c -> {
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(first(a.getString("WaveId"), a.getString("waveId"), waveOfLine(a.getLongValue("WppId"))));
            closeIfNothingToPick(w);
            JSONArray lack = lacks(w);
            boolean done = waveFinished(w);
            return obj("ErrorCode", 0, "Message", "", "Success", true, "TimeStamp", now(), "Data", obj("wave_id", w.getString("wave_id"), "is_finished", done,
                    "isFinished", done, "is_all_sku_no_pick", false, "Inouts", new JSONArray(), "pickSeedInouts", new JSONArray(), "stockDatas", lack,
                    "moreDatas", new JSONArray(), "stock_data", lack, "more_data", new JSONArray(), "AdjustPickSeedBinIds", new JSONArray()));
        });
        on("/app/wms/wave/pickwave.aspx", "UpdateStockOutQty", c -> {
            // List picking's 缺货 on a line: the count is kept as the line's stockout_qty, which the list counts as done.
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.getString("WaveId")), line = null;
            for (Object o : w.getJSONArray("items")) if (((JSONObject) o).getLongValue("wpp_id") == a.getLongValue("WppId")) line = (JSONObject) o;
            if (line == null) throw fail("拣货行【" + a.getString("WppId") + "】不在批次【" + w.getString("wave_id") + "】中");
            BigDecimal q = dec(a.get("Qty"));
            if (q.signum() <= 0 || q.compareTo(notPickedNorShort(line)) > 0) throw fail("缺货数量【" + q.toPlainString() + "】须大于0且不大于未拣数量【" + notPickedNorShort(line).toPlainString() + "】");
            line.put("stockout_qty", dec(line.get("stockout_qty")).add(q));
            log("缺货", "批次" + w.getString("wave_id") + " " + line.getString("sku_id") + " 缺货 " + q.toPlainString(), "skuId", line.getString("sku_id"), "bin", line.getString("bin"),
                    "qty", q.intValue(), "waveId", w.getString("wave_id"));
            return obj("success", true, "message", "", "wave_id", w.getLongValue("wave_id"));
        });
        on("/app/wms/wave/pickwave.aspx", "ForcedFinish,FinishPickWave", c -> {
            // List picking sends one {"wave_id","isforcefinish"} and reads a FinishWaveResp; the others send wave ids and read text.
            String listWave = c.argObj(0).getString("wave_id");
            JSONArray lack = new JSONArray();
            for (Object o : listWave == null ? new JSONArray() : mustWave(listWave).getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                if (notPickedNorShort(i).signum() > 0) lack.add(obj("sku_id", i.getString("sku_id"), "qty", i.getIntValue("qty"), "stockout_qty", notPickedNorShort(i).intValue()));
            }
            // success false, status 1: the picker is shown the lines neither picked nor reported short and asked to force the finish
            if (!lack.isEmpty() && !c.argObj(0).getBooleanValue("isforcefinish"))
                return obj("success", false, "status", 1, "message", "批次未拣完", "wave_id", num(listWave), "data", lack);
            JSONArray ids = listWave != null ? new JSONArray(List.of(listWave)) : c.args.size() == 1 && c.arg(0).startsWith("[") ? c.argArr(0) : c.args;
            for (Object id : ids) {
                JSONObject w = mustWave(id instanceof JSONObject ? ((JSONObject) id).getString("WaveId") : id.toString());
                w.put("status", "Picked");
                w.put("picked", now());
                log("拣货完成", "批次" + w.getString("wave_id") + " 结束拣货" + (waveFinished(w) ? "" : "（有缺货）"));
            }
            if (listWave == null) return "拣货完成";
            // status 1: the wave is picked (拣货完成); data: its lines neither picked nor reported short, when forced
            return obj("success", true, "status", 1, "message", "拣货完成", "wave_id", num(listWave), "data", lack);
        });
        on("/app/wms/wave/pickwave.aspx", "LoadWavePageInfo", c -> {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject w : list("waves")) {
                if (first(w.getString("picker")).isEmpty()) continue;
                BigDecimal wait = BigDecimal.ZERO;
                for (Object i : w.getJSONArray("items")) wait = wait.add(left((JSONObject) i));
                // a door wave with goods not picked can have them split into a new order or taken out of its orders (选择操作)
                boolean shortDoor = w.getIntValue("type") == 6 && wait.signum() > 0;
                r.add(obj("wave_id", w.getIntValue("wave_id"), "wave_type", waveTypeKey(w.getIntValue("type")), "status", waveStatusText(w.getString("status")),
                        "picker", w.getString("picker_id"), "picker_name", w.getString("picker"), "wait_picked_qty", wait.intValue(),
                        "stock_out_qty", eq(w.getString("status"), "Picked") ? wait.intValue() : 0, "remark", "", "is_can_split", shortDoor, "is_can_delete", shortDoor));
            }
            int size = c.argObj(0).getIntValue("page_size") == 0 ? 100 : c.argObj(0).getIntValue("page_size");
            return page(r, c.argObj(0).getIntValue("page_num") + 1, size);
        });
        on("/app/wms/wave/pickwave.aspx", "LoadWaveSkus", c -> {
            // WaveSkuModel form: the wave's pick lines (only those left to pick when IsOnlyUnPicked) in the order SortType asks,
            // each with the cells of a pick-and-seed wave that want its goods and how many each wants (SeedInfos)
            JSONObject a = c.argObj(0), w = mustWave(first(a.getString("wave_id"), a.getString("WaveId"), c.arg(0)));
            List<JSONObject> lines = new ArrayList<>();
            for (Object o : w.getJSONArray("items")) if (!a.getBooleanValue("IsOnlyUnPicked") || left((JSONObject) o).signum() > 0) lines.add((JSONObject) o);
            lines.sort(eq(a.getString("SortType"), "Skuid") ? Comparator.comparing((JSONObject i) -> i.getString("sku_id"))
                    : eq(a.getString("SortType"), "PickedDescThenBinSort") ? Comparator.comparing((JSONObject i) -> dec(i.get("picked_qty"))).reversed().thenComparing(i -> i.getString("bin"))
                    : Comparator.comparing((JSONObject i) -> i.getString("bin")));
            JSONArray r = new JSONArray();
            for (JSONObject i : lines) {
                JSONArray seeds = new JSONArray();
                for (Object x : w.getBooleanValue("pick_seed") ? pickSeedCells(w) : new JSONArray()) {
                    JSONObject cell = (JSONObject) x, item = cellItem(cell, i.getString("sku_id"));
                    // a combined goods' cells are those with its parts, counted in sets
                    if (item != null) seeds.add(obj("IoId", cell.getLongValue("io_id"), "BinId", cell.getIntValue("idx"), "SeedQty", dec(item.get(eq(item.getString("sku_id"), i.getString("sku_id")) ? "qty" : "combine_sku_qty")),
                            "Status", cellStatus(cell, item) == 4 ? "Delete" : "Normal"));
                }
                JSONObject row = waveSkuRow(lineSku(i.getString("sku_id")));
                row.putAll(obj("Bin", i.getString("bin"), "BinSort", i.getString("bin"), "Qty", i.get("qty"), "PickedQty", i.get("picked_qty"),
                        "InventoryQty", qty(i.getString("sku_id"), i.getString("bin")), "IsSkip", i.getBooleanValue("skipped"), "SeedInfos", seeds));
                r.add(row);
            }
            return obj("WaveId", w.getLongValue("wave_id"), "IsPickSeed", w.getBooleanValue("pick_seed"), "WaveSkuInfos", r);
        });
        on("/app/wms/wave/pickwave.aspx", "LoadWaveNoPickBinInfo", c -> {
            // the wave's goods still to pick, each with the bins it is left on and how many (BinSkipQtys), by bin or by goods (SortType)
            JSONObject a = c.argObj(0), w = mustWave(first(a.getString("WaveId"), a.getString("wave_id")));
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            List<JSONObject> lines = new ArrayList<>();
            for (Object o : w.getJSONArray("items")) if (left((JSONObject) o).signum() > 0) lines.add((JSONObject) o);
            lines.sort(Comparator.comparing((JSONObject i) -> i.getString(eq(a.getString("SortType"), "Skuid") ? "sku_id" : "bin")));
            for (JSONObject i : lines) {
                JSONObject row = rows.computeIfAbsent(i.getString("sku_id"), id -> waveSkuRow(lineSku(id)).fluentPutAll(obj("PickedQty", BigDecimal.ZERO, "BinSkipQtys", new JSONArray())));
                row.put("PickedQty", dec(row.get("PickedQty")).add(dec(i.get("picked_qty"))));
                row.getJSONArray("BinSkipQtys").add(obj("Bin", i.getString("bin"), "SkipQty", left(i)));
            }
            return new JSONArray(new ArrayList<>(rows.values()));
        });
        on("/app/wms/wave/pickwave.aspx", "LoadOrderPickItem", c -> {
            // an order's goods (OrderPickItem form), each with what its wave has picked of it, up to the order's quantity
            JSONObject o = find("orders", "io_id", c.argObj(0).getString("ioid"));
            if (o == null) throw fail("出库单【" + c.argObj(0).getString("ioid") + "】不存在");
            JSONObject w = o.get("wave_id") == null ? null : wave(o.get("wave_id"));
            JSONArray r = new JSONArray();
            for (Object x : o.getJSONArray("items")) {
                JSONObject it = (JSONObject) x, s = sku(it.getString("sku_id"));
                BigDecimal picked = BigDecimal.ZERO;
                for (Object i : w == null ? new JSONArray() : w.getJSONArray("items"))
                    if (eq(((JSONObject) i).getString("sku_id"), it.getString("sku_id"))) picked = picked.add(dec(((JSONObject) i).get("picked_qty")));
                r.add(obj("io_id", o.getLongValue("io_id"), "sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"),
                        "properties_value", s.getString("properties_value"), "pic", s.getString("pic"), "qty", dec(it.get("qty")).intValue(),
                        "picked_qty", picked.min(dec(it.get("qty"))).intValue(), "unit", "件"));
            }
            return r;
        });
        onApi("/webapi/WmsApi/Pick/LoadFirstPick", c -> {
            JSONObject d = c.data();
            JSONObject w = mustWave(first(d.getString("waveId"), d.getString("WaveId")));
            if (waveFinished(w)) throw fail("批次【" + w.getString("wave_id") + "】已拣货完成");
            return pickResp(w, d.getBooleanValue("IsPickInvert"), new JSONArray());
        });
        onApi("/webapi/WmsApi/Pick/Pick", c -> {
            JSONObject d = c.data();
            JSONObject w = mustWave(first(d.getString("waveId"), d.getString("WaveId"), waveOfLine(d.getLongValue("WppId"))));
            JSONArray lines = d.getJSONArray("PickSkuList");
            if (lines == null || lines.isEmpty()) lines = new JSONArray(List.of(obj("skuId", d.getString("skuId"), "bin", d.getString("bin"), "qty", d.get("qty"), "WppId", d.get("WppId"))));
            JSONArray ok = new JSONArray();
            for (Object o : lines) {
                JSONObject p = (JSONObject) o;
                JSONObject line = pickLine(w, p.getLongValue("WppId"), p.getString("skuId"), p.getString("bin"), dec(p.get("qty")));
                seedCells(w, p.getJSONArray("PickSeedInouts"));
                ok.add(obj("skuId", line.getString("sku_id"), "bin", line.getString("bin"), "qty", dec(p.get("qty")).intValue(), "wppId", line.getLongValue("wpp_id"), "pickType", d.getIntValue("pickType")));
            }
            return pickResp(w, d.getBooleanValue("IsPickInvert"), ok);
        });
        onApi("/webapi/WmsApi/Pick/Skip", c -> {
            JSONObject d = c.data();
            JSONObject w = mustWave(first(d.getString("waveId"), d.getString("WaveId"), waveOfLine(d.getLongValue("WppId"))));
            skipLine(w, d.getLongValue("WppId"));
            return pickResp(w, d.getBooleanValue("IsPickInvert"), new JSONArray());
        });
        onApi("/webapi/WmsApi/Pick/PickFinishSum", c -> {
            JSONObject w = mustWave(first(c.data().getString("WaveId"), c.data().getString("waveId")));
            closeIfNothingToPick(w);
            JSONArray lack = lacks(w);
            return obj("isFinished", waveFinished(w), "stockDatas", lack.isEmpty() ? null : lack.getJSONObject(0), "moreDatas", null, "pickSeedInouts", new JSONArray());
        });
        // ---- boxes with a unique code (箱唯一码开箱)
        onApi("/webapi/WmsApi/PackSkuSn/GetPackSkuSn", c -> {
            JSONObject p = find("packSkuSns", "pack_sku_sn", c.data().getString("packSkuSn"));
            if (p == null) throw fail("箱唯一码【" + c.data().getString("packSkuSn") + "】不存在");
            return packSnRow(p);
        });
        onApi("/webapi/WmsApi/PackSkuSn/OpenPackSkuSn", c -> {
            JSONObject d = c.data();
            JSONObject p = find("packSkuSns", "pack_sku_sn", d.getString("packSkuSn"));
            if (p == null) throw fail("箱唯一码【" + d.getString("packSkuSn") + "】不存在");
            if (p.getIntValue("status") != 0) throw fail("箱唯一码【" + d.getString("packSkuSn") + "】已开箱");
            JSONArray inBox = p.getJSONArray("sku_sn") == null ? new JSONArray() : p.getJSONArray("sku_sn");
            JSONArray scanned = d.getJSONArray("skuSns") == null ? new JSONArray() : d.getJSONArray("skuSns");
            for (Object sn : inBox) {
                boolean found = false;
                for (Object x : scanned) found |= eq(x.toString(), sn.toString());
                if (!found) throw fail("序列号【" + sn + "】未扫描，不能开箱");
            }
            p.put("status", 1);
            p.put("opened", now());
            for (Object sn : inBox)
                if (find("skuSns", "sku_sn", sn.toString()) == null) arr("skuSns").add(obj("sku_sn", sn.toString(), "sku_id", p.getString("sku_id"), "io_id", null, "created", now()));
            log("箱唯一码开箱", "箱" + p.getString("pack_sku_sn") + " 开箱：" + p.getString("sku_id") + " x" + p.getIntValue("qty"),
                    "skuId", p.getString("sku_id"), "bin", first(p.getString("bin")), "qty", p.getIntValue("qty"), "packId", p.getString("pack_sku_sn"));
            return true;
        });
        // ---- stock limits of goods and bins (商品库容)
        onApi("/webapi/WmsApi/SkuCapacity/GetSkuCapacity", c -> skuCapacity(mustSku(c.data().getString("skuId"))));
        onApi("/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", c -> {
            JSONObject d = c.data();
            JSONObject s = mustSku(d.getString("skuId"));
            if (d.getIntValue("maxQty") > 0 && d.getIntValue("minQty") > d.getIntValue("maxQty")) throw fail("下限不能大于上限");
            JSONArray bins = new JSONArray();
            for (Object o : d.getJSONArray("skuBins") == null ? new JSONArray() : d.getJSONArray("skuBins")) {
                JSONObject b = (JSONObject) o;
                if (bin(b.getString("bin")) == null) throw fail("仓位【" + b.getString("bin") + "】不存在");
                if (b.getIntValue("maxQty") > 0 && b.getIntValue("minQty") > b.getIntValue("maxQty")) throw fail("仓位【" + b.getString("bin") + "】下限不能大于上限");
                bins.add(obj("bin", bin(b.getString("bin")).getString("bin"), "maxQty", b.getIntValue("maxQty"), "minQty", b.getIntValue("minQty")));
            }
            JSONObject cap = find("skuCapacities", "skuId", s.getString("sku_id"));
            if (cap == null) arr("skuCapacities").add(cap = obj("skuId", s.getString("sku_id")));
            cap.putAll(obj("maxQty", d.getIntValue("maxQty"), "minQty", d.getIntValue("minQty"), "skuBins", bins));
            log("商品库容", s.getString("sku_id") + " 库容 上限" + d.getIntValue("maxQty") + " 下限" + d.getIntValue("minQty"), "skuId", s.getString("sku_id"));
            return skuCapacity(s);
        });
        // free picking (自由拣): the screen sends SkuId, Bin and Qty
        onApi("/webapi/WmsApi/Pick/FreePickSku", c -> {
            JSONObject d = c.data();
            String id = mustSku(first(d.getString("skuId"), d.getString("SkuId"))).getString("sku_id"), bin = first(d.getString("bin"), d.getString("Bin"));
            BigDecimal q = dec(first(d.getString("qty"), d.getString("Qty")));
            move(id, mustLocation(bin), mustLocation(first(d.getString("packId"), staging("pick"))), q);
            log("自由拣货", id + " x" + q.toPlainString() + " 从 " + bin);
            return true;
        });

        // ---- checkout (verify goods of an outbound order) and sending
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadOrderByLidNew,LoadOrderByOrderCode", c -> {
            String text = c.argObj(0).isEmpty() ? c.arg(0) : c.argObj(0).getString("lid");
            JSONObject o = orderByScan(text);
            if (o == null) throw fail("未找到快递单号/订单号【" + text + "】对应的订单");
            if (eq(o.getString("status"), "Cancelled")) throw fail("订单【" + o.getString("o_id") + "】已取消");
            if (o.getBooleanValue("checked")) throw fail("订单【" + o.getString("o_id") + "】已验货");
            JSONArray items = new JSONArray();
            int total = 0;
            for (Object i : o.getJSONArray("items")) {
                JSONObject it = (JSONObject) i, s = sku(it.getString("sku_id"));
                JSONObject r = skuRow(s);
                r.putAll(obj("qty", it.getIntValue("qty"), "checked_qty", 0, "price", it.get("price"), "is_gift", it.getBooleanValue("is_gift"), "other_skuids", s.getJSONArray("barcodes"),
                        "sku_labels", "", "IsSeriesNumber", false, "limitBatchProduced", false));
                items.add(r);
                if (!it.getBooleanValue("is_gift")) total += it.getIntValue("qty");
            }
            long co = num(coId());
            return obj("co_id", coId(), "wms_co_id", co, "owner_co_id", co, "status", "WaitCheck", "l_id", o.getString("l_id"), "lc_id", o.getString("lc_id"),
                    "lc_name", lcName(o.getString("lc_id")), "Remark", o.getString("remark"), "WaveRemark", "", "is_checkout", false, "bin_id", 0,
                    "io_id", o.getLongValue("io_id"), "qty", total, "o_id", o.getLongValue("o_id"), "Items", o.get("hang") != null ? o.get("hang") : items,
                    "CombineItems", new JSONArray(), "SrcSkuItems", new JSONObject(), "SkuPackList", new JSONObject(), "StockEnabled", true,
                    "Skusns", new JSONObject(), "Picker", "", "PrintExpress", false, "Io", obj("co_id", co, "owner_co_id", co, "wms_co_id", co, "is_print_express", false));
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "Checkout,CheckoutByPack,OtherOutCheckOut", c -> {
            JSONObject o = orderByScan(c.argObj(0).isEmpty() ? c.arg(0) : first(c.argObj(0).getString("ioid"), c.argObj(0).getString("IOId")));
            if (o == null) throw fail("出库单【" + c.arg(0) + "】不存在");
            if (o.getBooleanValue("checked")) throw fail("订单【" + o.getString("o_id") + "】已验货");
            boolean force = "true".equalsIgnoreCase(c.arg(2));
            JSONArray sent = c.argArr(1);
            if (!force && !sent.isEmpty())
                for (Object i : goodsToCheck(o)) {
                    JSONObject it = (JSONObject) i;
                    BigDecimal checked = BigDecimal.ZERO;
                    for (Object s : sent) if (eq(((JSONObject) s).getString("sku_id"), it.getString("sku_id"))) checked = checked.add(dec(((JSONObject) s).get("checked_qty")));
                    if (checked.compareTo(dec(it.get("qty"))) < 0) throw fail("商品【" + it.getString("sku_id") + "】未验完：应验" + it.getString("qty") + "，已验" + checked.toPlainString());
                }
            // the serials sent with the checked lines (sku_sn, joined by commas) are the order's
            JSONArray sns = new JSONArray();
            for (Object s : sent) for (String sn : first(((JSONObject) s).getString("sku_sn")).split(",")) if (!sn.isEmpty()) sns.add(sn);
            o.put("sku_sns", sns);
            checkOrder(o, "一单多货验货");
            return obj("io_id", o.getLongValue("io_id"), "o_id", o.getLongValue("o_id"), "checked", true);
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "HangCheckout", c -> {
            JSONObject o = orderByScan(c.arg(0));
            if (o == null) throw fail("出库单【" + c.arg(0) + "】不存在");
            o.put("hang", c.argArr(1));
            return true;
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "GiveUpCheckout", c -> {
            JSONObject o = orderByScan(c.arg(0));
            if (o != null) o.remove("hang");
            return true;
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadHang", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject o : list("orders")) if (o.get("hang") != null) r.add(obj("io_id", o.get("io_id"), "o_id", o.get("o_id"), "l_id", o.getString("l_id"), "items", o.get("hang")));
            return r;
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "Package", c -> {
            JSONObject o = orderByScan(c.arg(0));
            if (o == null) throw fail("出库单【" + c.arg(0) + "】不存在");
            o.put("package", c.arg(1));
            return true;
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadWaveByCarryCode", c -> {
            // The wave last bound to the carrier (SetCarryId), answered as LoadWaveInfo answers it.
            JSONObject w = null;
            for (JSONObject x : list("waves")) if (eq(x.getString("carry_id"), c.arg(0))) w = x;
            if (w == null) throw fail("未找到载具【" + c.arg(0) + "】绑定的批次");
            c.args = new JSONArray(List.of(w.getString("wave_id")));
            return aspx.get("/app/wms/outcheck/checkoutwave.aspx#loadwaveinfo").run(c);
        });
        // a wave whose checkout was ended is not checked any more
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadWaveInfo", c -> {
            JSONObject w = mustWave(c.arg(0));
            if (eq(w.getString("status"), "Checked")) throw fail("批次【" + c.arg(0) + "】已结束验货");
            JSONObject picked = new JSONObject(true), owners = new JSONObject(true);
            JSONArray maps = new JSONArray();
            Set<String> lcs = new LinkedHashSet<>();
            int wait = 0;
            for (JSONObject o : waveOrders(w)) {
                lcs.add(o.getString("lc_id"));
                if (o.getBooleanValue("checked")) continue;
                wait++;
                for (Object i : o.getJSONArray("items")) {
                    JSONObject it = (JSONObject) i;
                    picked.put(it.getString("sku_id"), dec(picked.get(it.getString("sku_id"))).add(dec(it.get("qty"))).toPlainString());
                    // the goods still to check of each company an order is kept for (its co_id): the store pick info the screen lists
                    if (o.get("co_id") == null) continue;
                    if (owners.getJSONArray(o.getString("co_id")) == null) owners.put(o.getString("co_id"), new JSONArray());
                    JSONObject row = null, s = sku(it.getString("sku_id")), partner = find("partners", "co_id", o.getString("co_id"));
                    for (Object x : owners.getJSONArray(o.getString("co_id"))) if (eq(((JSONObject) x).getString("Skuid"), s.getString("sku_id"))) row = (JSONObject) x;
                    if (row == null) owners.getJSONArray(o.getString("co_id")).add(row = obj("Coid", o.getString("co_id"), "CoName", partner != null ? partner.getString("co_name") : coName(),
                            "Skuid", s.getString("sku_id"), "SkuName", s.getString("name"), "Pic", s.getString("pic"), "Qty", 0));
                    row.put("Qty", row.getIntValue("Qty") + it.getIntValue("qty"));
                }
            }
            if (wait == 0) throw fail("批次【" + w.getString("wave_id") + "】已全部验货");
            for (String id : picked.keySet()) maps.add(obj("SkuId", id, "OtherSkuIds", sku(id).getJSONArray("barcodes"), "SkuCode", barcode(sku(id))));
            JSONObject r = obj("wave_id", w.getString("wave_id"), "wave_type", w.getIntValue("type"), "lcids", new JSONArray(new ArrayList<>(lcs)), "remark", "",
                    "SkuPickedQtys", picked, "SkuPacksDic", new JSONObject(), "SkuPickedMaps", maps, "SkusTxt", "",
                    "wait_check_inouts_qty", wait, "is_paper_pick", false);
            // a 固定项 wave (type 15) names its fixed goods, scanned once a wave, before the first order's own goods
            JSONArray as = fixedItems(w);
            List<String> txt = new ArrayList<>();
            for (Object f : as) txt.add(((JSONObject) f).getString("sku_id") + "*" + ((JSONObject) f).getString("as_qty"));
            if (!as.isEmpty()) r.putAll(obj("As", as, "SkusTxt", String.join(",", txt)));
            if (!owners.isEmpty()) r.put("CoidSkuInfoDic", owners);
            return r;
        });
        H checkoutOne = c -> {
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.getString("WaveId"));
            String id = mustSku(a.getString("SkuId")).getString("sku_id");
            JSONArray fixed = fixedItems(w);
            for (JSONObject o : waveOrders(w)) {
                JSONArray goods = goodsToScan(o, fixed), items = new JSONArray();
                if (o.getBooleanValue("checked") || goods.size() != 1 || !eq(goods.getJSONObject(0).getString("sku_id"), id)
                        || !first(a.getString("TPWSelectedCoid")).isEmpty() && !eq(o.getString("co_id"), a.getString("TPWSelectedCoid"))) continue;
                // The courier chosen on the screen (LcId, one of the warehouse's) carries the order, as in group checkout.
                if (lcName(a.getString("LcId")).length() > 0) o.put("lc_id", a.getString("LcId"));
                checkOrder(o, "一单一货验货");
                // Each line with its own is_gift, none checked yet: the screen counts the scanned goods and the gifts itself.
                for (Object i : o.getJSONArray("items")) {
                    JSONObject line = (JSONObject) i, it = skuRow(sku(line.getString("sku_id")));
                    it.putAll(obj("qty", line.getIntValue("qty"), "checked_qty", 0, "is_gift", line.getBooleanValue("is_gift"), "labels", new JSONArray()));
                    items.add(it);
                }
                return new JSONArray(List.of(obj("o_id", o.getString("o_id"), "io_id", o.getString("io_id"), "co_id", coId(), "l_id", o.getString("l_id"),
                        "lc_id", o.getString("lc_id"), "logistics_company", lcName(o.getString("lc_id")), "shop_name", shopName(o.get("shop_id")),
                        "owner_co_id", num(first(o.getString("co_id"), coId())), "wms_co_id", num(coId()), "remark", o.getString("remark"), "batch_id", "", "produced_date", "",
                        "notLimitBatchProduced", true, "items", items)));
            }
            throw fail("批次【" + w.getString("wave_id") + "】中没有待验货的商品【" + id + "】订单");
        };
        // single-item checkout: Qty orders of the scanned SKU at once (batch checkout), none when the wave has fewer waiting
        on("/app/wms/outcheck/CheckoutWave.aspx", "Checkout1", c -> {
            JSONObject a = c.argObj(0);
            int n = Math.max(1, a.getIntValue("Qty"));
            if (n == 1) return checkoutOne.run(c);
            JSONObject w = mustWave(a.getString("WaveId"));
            String id = mustSku(a.getString("SkuId")).getString("sku_id");
            int wait = 0;
            JSONArray fixed = fixedItems(w);
            for (JSONObject o : waveOrders(w)) {
                JSONArray items = goodsToScan(o, fixed);
                if (!o.getBooleanValue("checked") && items.size() == 1 && eq(items.getJSONObject(0).getString("sku_id"), id)) wait++;
            }
            if (wait < n) throw fail("批次【" + w.getString("wave_id") + "】中商品【" + id + "】待验货订单只有" + wait + "单");
            JSONArray r = new JSONArray();
            for (int i = 0; i < n; i++) r.addAll((JSONArray) checkoutOne.run(c));
            return r;
        });
        on("/app/wms/outcheck/CheckoutWave.aspx", "FinishWaves,FinishWave", c -> {
            JSONObject w = mustWave(first(c.argObj(0).getString("WaveId"), c.arg(0)));
            w.put("status", "Checked");
            log("验货", "批次" + w.getString("wave_id") + " 结束验货");
            return true;
        });
        // Shipping by waybill (the shipping screen sends it as "Lid", and counts the reply by its courier's code); by wave (Send3_V2 of Type WAVE)
        // and the waybill check (Send3 CHECK) are sendWave and checkWaybill.
        on("/app/wms/send/send.aspx", "PdaSend_V2,PdaSend,Send3,Send3_V2", c -> {
            if (c.method.equalsIgnoreCase("Send3_V2") && eq(c.argObj(0).getString("Type"), "WAVE")) return sendWave(c.argObj(0));
            if (c.method.equalsIgnoreCase("Send3") && eq(c.arg(1), "CHECK")) return checkWaybill(c.arg(0));
            String text = c.argObj(0).isEmpty() ? c.arg(0) : first(c.argObj(0).getString("lid"), c.argObj(0).getString("l_id"), c.argObj(0).getString("LId"), c.argObj(0).getString("Lid"));
            JSONObject o = orderByScan(text);
            if (o == null) throw fail("未找到快递单号【" + text + "】");
            if (eq(o.getString("status"), "Sent")) throw fail("订单【" + o.getString("o_id") + "】已发货");
            if (!o.getBooleanValue("checked")) throw fail("订单【" + o.getString("o_id") + "】未验货，不能发货");
            o.put("status", "Sent");
            o.put("send_date", now());
            shipOut(o);
            log("发货", "订单" + o.getString("o_id") + " 快递单号" + o.getString("l_id") + " 已发货");
            return obj("o_id", o.getString("o_id"), "io_id", o.getString("io_id"), "l_id", o.getString("l_id"), "lc_name", lcName(o.getString("lc_id")), "status", "已发货",
                    "lc_id", first(o.getString("lc_id")));
        });
        on("/app/wms/print/ExpressPrint.aspx", "GetLogisticsCompany2", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject l : list("logisticsCompanies")) r.put(l.getString("lc_id"), l.getString("lc_name"));
            return r;
        });
        on("/app/wms/print/ExpressPrint.aspx", "GetPrinterSet", c -> arr("printers"));
        // The label templates of one label type ({Correlation, PtId, Stype}; PtId -1 for all of them), as PrintTemplate rows.
        on("/app/wms/print/ExpressPrint.aspx", "GetTemplateList", c -> {
            JSONObject a = c.argObj(0);
            JSONArray r = new JSONArray();
            for (JSONObject t : list("printTemplates"))
                if (eq(t.getString("stype"), a.getString("Stype")) && (a.getIntValue("PtId") <= 0 || a.getIntValue("PtId") == t.getIntValue("id")))
                    r.add(obj("PtId", t.getString("id"), "Name", t.getString("name"), "Stype", t.getString("stype"), "PageWidth", t.getString("page_width"), "PageHeight", t.getString("page_height")));
            return r;
        });
        // The printer brands and one brand's models ({factoryId}) of the barcode print settings; the print calls send them as factoryId and deviceId.
        on("/app/wms/print/ExpressPrint.aspx", "GetPrintDeviceBrands", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject b : list("printDeviceBrands")) r.add(obj("AutoId", b.getString("id"), "Factory", b.getString("name"), "IsCanPrintCmd", b.getBooleanValue("print_cmd")));
            return r;
        });
        on("/app/wms/print/ExpressPrint.aspx", "GetPrintDeviceModels", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject m : list("printDeviceModels")) if (eq(m.getString("brand_id"), c.argObj(0).getString("factoryId"))) r.add(obj("DeviceId", m.getString("id"), "DeviceName", m.getString("name")));
            return r;
        });

        // ---- other inbound
        on("/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadConfig", c -> {
            JSONArray r = new JSONArray();
            for (Object t : (JSONArray) setting("otherInOutTypes")) r.add(obj("text", t, "id", t));
            return r;
        });
        on("/app/wms/otherOut/SetOutTypeAndUser.aspx", "LoadCreatorNames", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject u : list("users")) r.add(obj("id", u.getString("u_id"), "text", u.getString("name"), "name", u.getString("name")));
            return r;
        });
        on("/app/wms/OtherInOut/OtherInCount.aspx", "NewOtherInJSON", c -> {
            JSONObject a = c.argObj(0);
            String to = location(first(a.getString("bin_name"), a.getString("pack_id")));
            String type = "default";
            for (JSONObject w : list("warehouses")) if (eq(w.getString("wh_id"), a.getString("wh_id"))) type = w.getString("type");
            JSONObject items = JSON.parseObject(first(a.getString("item_arg"), "{}"));
            if (items.isEmpty()) throw fail("暂无填写数据");
            // into a box (to_pack): the box given, made on the staging when new (a new number when none is given)
            if (to == null) to = a.getBooleanValue("to_pack") ? newPackWithId(a.getString("pack_id"), staging(type)) : staging(type);
            StringBuilder text = new StringBuilder();
            JSONObject waiting = waitingOrder("purchaseIns", a.getString("io_id"), "入库单");
            long ioId = waiting != null ? waiting.getLongValue("io_id") : nextId("purchaseIns", "io_id", 95000);
            for (Map.Entry<String, Object> e : items.entrySet()) {
                String id = mustSku(e.getKey()).getString("sku_id");
                BigDecimal q = dec(e.getValue());
                addStock(id, to, q);
                text.append(' ').append(id).append(" x").append(q.toPlainString());
                log("其它入库", first(a.getString("out_type"), "其它入库") + " 到" + to + ": " + id + " x" + q.toPlainString(), "skuId", id, "bin", to, "qty", q.intValue(), "ioId", String.valueOf(ioId));
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Object> e : items.entrySet()) rows.add(obj("SkuId", mustSku(e.getKey()).getString("sku_id"), "Qty", dec(e.getValue())));
            if (waiting != null) waiting.putAll(obj("items", rows, "to", to, "status", "Confirmed"));
            else arr("purchaseIns").add(obj("io_id", ioId, "type", first(a.getString("out_type"), "其它入库"), "items", rows, "to", to, "remark", a.getString("remark"), "created", now()));
            return obj("io_id", ioId, "pack_id", to);
        });

    }

    // ---------------------------------------------------------------- the phone ERP: orders, goods, stock, suppliers, companies, print setup

    private void phoneErpOrderAndGoodsRoutes() {
        // ---- ERP on the phone: orders
        // whether an order is in the state an order centre code names (LoadCount's keys, GetOrderList's SearchType and Status): waitdeliver is
        // confirmed with no waybill yet, message has the buyer's message, any other code is the order's status word (waitconfirm WaitConfirm, sent Sent, …)
        java.util.function.BiPredicate<JSONObject, String> inState = (o, code) -> eq(code, "waitdeliver") ? eq(o.getString("status"), "Confirmed") && first(o.getString("l_id")).isEmpty()
                : eq(code, "message") ? !first(o.getString("remark")).isEmpty() : eq(o.getString("status"), code);
        on("/mobile/service/order/order.aspx", "LoadCount", c -> {
            int wait = 0, question = 0, deliver = 0;
            for (JSONObject o : list("orders")) {
                if (inState.test(o, "waitconfirm")) wait++;
                if (inState.test(o, "question")) question++;
                if (inState.test(o, "waitdeliver")) deliver++;
            }
            return new JSONArray(List.of(obj("key", "waitconfirm", "name", "待审核单", "value", wait), obj("key", "waitdeliver", "name", "已审待配快递", "value", deliver),
                    obj("key", "question", "name", "异常订单", "value", question)));
        });
        on("/mobile/service/order/order.aspx", "GetOrderList", c -> {
            JSONObject a = c.argObj(0);
            String type = first(a.getString("SearchType"));
            String key = first(a.getString("SendSearch")).trim(), kind = first(a.getString("KeyType"), "search_text");
            // the order centre's search (AllOrderCenterSeachActivity) sends its key type as the label the user chose
            kind = Map.of("内部单号", "o_id", "线上单号", "so_id", "快递单号", "l_id", "账号", "buyer_id", "收货人", "receiver").getOrDefault(kind, kind);
            List<JSONObject> r = new ArrayList<>();
            List<JSONObject> all = list("orders");
            all.sort(Comparator.comparing((JSONObject o) -> o.getString("order_date")).reversed());
            // the search's conditions: its shops (ShopId), its days (Date_begin..Date_end, "yyyy-MM-dd", a time after the day ignored, both days whole)
            // and its exception types (QuestionType: ALL every exception order, NONE every other); an empty one narrows nothing
            JSONArray shops = a.getJSONArray("ShopId"), questions = a.getJSONArray("QuestionType");
            String from = first(a.getString("Date_begin")).split(" ")[0], to = first(a.getString("Date_end")).split(" ")[0];
            for (JSONObject o : all) {
                // the types the order centre's lists are of (merge and the other list types narrow nothing)
                if (Set.of("waitconfirm", "question", "waitdeliver", "message").contains(type.toLowerCase()) && !inState.test(o, type)) continue;
                if (shops != null && !shops.isEmpty() && shops.stream().noneMatch(v -> eq(String.valueOf(v), o.getString("shop_id")))) continue;
                String day = first(o.getString("order_date")).split(" ")[0];
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                boolean question = inState.test(o, "question");
                if (questions != null && !questions.isEmpty() && questions.stream().map(String::valueOf)
                        .noneMatch(q -> eq(q, "ALL") ? question : eq(q, "NONE") ? !question : question && eq(q, o.getString("question_type")))) continue;
                if (a.getLongValue("OrderId") > 0 && o.getLongValue("o_id") != a.getLongValue("OrderId")) continue;
                if (!first(a.getString("SoId")).isEmpty() && !eq(o.getString("so_id"), a.getString("SoId"))) continue;
                if (!first(a.getString("Receiver")).isEmpty() && !o.getString("receiver_name").contains(a.getString("Receiver"))) continue;
                if (!key.isEmpty()) {
                    // The keyword of its kind (KeyType); a scanned code (search_text) is any of the order's numbers or its goods' codes.
                    List<String> ids = new ArrayList<>(), texts = new ArrayList<>();
                    boolean scan = kind.equals("search_text");
                    for (Object i : o.getJSONArray("items")) {
                        JSONObject k = sku(((JSONObject) i).getString("sku_id"));
                        if (scan || kind.equals("SkuIds")) ids.add(k.getString("sku_id"));
                        if (scan) for (Object b : k.getJSONArray("barcodes")) ids.add(b.toString());
                        if (kind.equals("Iids")) ids.add(k.getString("i_id"));
                        if (kind.equals("ItemName")) texts.add(k.getString("name"));
                        if (kind.equals("ItemPv")) texts.add(k.getString("properties_value"));
                    }
                    for (String[] f : new String[][]{{"o_id", "o_id"}, {"so_id", "so_id"}, {"l_id", "l_id"}, {"buyer_id", "buyer_id"}, {"mobile", "receiver_mobile"}, {"io_id", "io_id"}})
                        if (scan || kind.equals(f[0])) ids.add(first(o.getString(f[1])));
                    if (kind.equals("receiver")) texts.add(first(o.getString("receiver_name")));
                    if (kind.equals("remark")) texts.add(first(o.getString("remark")));
                    if (ids.stream().noneMatch(v -> eq(v, key)) && texts.stream().noneMatch(v -> v.contains(key))) continue;
                }
                JSONArray sts = a.getJSONArray("Status");
                if (sts != null && !sts.isEmpty() && sts.stream().noneMatch(v -> inState.test(o, String.valueOf(v)))) continue;
                r.add(orderRow(o));
            }
            return page(r, Math.max(1, a.getIntValue("PageIndex")), a.getIntValue("PageSize") == 0 ? 20 : a.getIntValue("PageSize"));
        });
        on("/mobile/service/order/order.aspx", "GetOrderDetail", c -> {
            JSONObject o = order(first(c.argObj(0).getString("o_id"), c.argObj(0).getString("oId"), c.arg(0)));
            if (o == null) throw fail("订单【" + c.arg(0) + "】不存在");
            JSONObject r = orderRow(o);
            String[] addr = first(o.getString("receiver_address")).split(" ", 4);
            r.putAll(obj("receiver_state", addr[0], "receiver_city", addr.length > 1 ? addr[1] : "", "receiver_district", addr.length > 2 ? addr[2] : "",
                    "receiver_address", addr.length > 3 ? addr[3] : o.getString("receiver_address"), "receiver_phone", "", "receiver_zip", "",
                    "amount", r.getString("pay_amount"), "free_amount", "0", "freight", first(o.getString("freight"), "0"), "buyer_message", first(o.getString("remark")),
                    "pay_date", o.getString("order_date"), "shop_buyer_id", o.getString("buyer_id"), "outer_pay_id", ""));
            return r;
        });
        // the order card's payments: the order's pays (its payment way, the payment's own number, amount and time)
        on("/mobile/service/order/order.aspx", "GetPays", c -> {
            JSONObject o = order(c.arg(0));
            if (o == null) throw fail("订单【" + c.arg(0) + "】不存在");
            JSONArray r = new JSONArray();
            for (Object x : o.getJSONArray("pays") == null ? new JSONArray() : o.getJSONArray("pays")) {
                JSONObject p = (JSONObject) x;
                r.add(obj("payment", p.getString("payment"), "outerPayId", p.getString("outer_pay_id"), "amount", p.getString("amount"), "payDate", p.getString("pay_date")));
            }
            return r;
        });
        // whether the user's company has a distributor in force (the order card's distribution menu items are for such companies)
        on("/mobile/service/order/order.aspx", "HasValidDrp", c -> obj("HasValidDrp", ofCompany("distributors").stream().anyMatch(d -> eq(((JSONObject) d).getString("status"), "Confirmed"))));
        // the order card's action log: the operation log's lines that name the order
        on("/mobile/service/order/order.aspx", "LoadOrderActions", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject l : list("workLog"))
                if (List.of(first(l.getString("description")).split("\\D+")).contains(c.arg(0)))
                    r.add(obj("created", l.getString("created"), "creator_name", l.getString("creatorName"), "name", l.getString("type"), "remark", l.getString("description")));
            return r;
        });
        onApi("/webapi/OrderApi/OrderActionRoles/GetOrderActions", c -> {
            JSONObject o = order(first(c.data().getString("Oid"), c.data().getString("oid")));
            String st = o == null ? "" : o.getString("status");
            String[] codes = eq(st, "WaitConfirm") ? new String[]{"audit", "toAbnormal", "cancelOrder"} : eq(st, "Question") ? new String[]{"toNormal", "cancelOrder"}
                    : eq(st, "WaitFConfirm") ? new String[]{"financialForceAudit", "cancelOrder"}
                    : eq(st, "Cancelled") ? new String[]{"unCancel"} : eq(st, "Confirmed") ? new String[]{"cancelOrder"} : new String[0];
            Map<String, String> names = Map.of("audit", "审核", "toAbnormal", "转异常", "cancelOrder", "取消订单", "toNormal", "转正常", "unCancel", "反取消", "financialForceAudit", "强制财审");
            JSONArray actions = new JSONArray(), edits = new JSONArray();
            for (String a : codes) actions.add(obj("actionCode", a, "name", names.get(a)));
            if (eq(st, "WaitConfirm") || eq(st, "Question")) edits.add(obj("actionCode", "modifyRemark", "name", "修改备注"));
            return obj("actionList", actions, "enableEditList", edits);
        });
        on("/mobile/service/order/order.aspx", "QuestionOrder,BackQuestionOrder,BackCancel", c -> {
            for (String id : c.arg(0).split(",")) {
                JSONObject o = order(id.trim());
                if (o == null) throw fail("订单【" + id + "】不存在");
                String st = o.getString("status");
                if (c.method.equalsIgnoreCase("QuestionOrder")) {
                    if (!eq(st, "WaitConfirm") && !eq(st, "Confirmed")) throw fail("订单【" + id + "】状态为" + statusText(st) + "，不能转异常");
                    o.put("status", "Question");
                    o.put("question_type", c.arg(1));
                    o.put("question_desc", c.arg(2));
                } else if (c.method.equalsIgnoreCase("BackQuestionOrder")) {
                    if (!eq(st, "Question")) throw fail("订单【" + id + "】不是异常单");
                    o.put("status", o.get("io_id") != null ? "Confirmed" : "WaitConfirm");
                } else {
                    if (!eq(st, "Cancelled")) throw fail("订单【" + id + "】不是取消状态");
                    o.put("status", "WaitConfirm");
                }
            }
            log("订单", "订单 " + c.arg(0) + " " + c.method);
            return obj("success", c.arg(0));
        });
        on("/mobile/service/order/order.aspx", "ConfirmOrders", c -> {
            StringBuilder done = new StringBuilder();
            for (String id : c.arg(0).split(",")) {
                JSONObject o = order(id.trim());
                if (o == null) throw fail("订单【" + id + "】不存在");
                if (!eq(o.getString("status"), "WaitConfirm") && !eq(o.getString("status"), "Question")) throw fail("订单【" + id + "】状态为" + statusText(o.getString("status")) + "，不能审核");
                confirmOrder(o);
                done.append(id).append(' ');
            }
            log("订单审核", "订单 " + done + "已审核");
            return obj("success", c.arg(0), "fail", new JSONArray());
        });
        on("/mobile/service/order/order.aspx", "CancelOrders", c -> {
            for (String id : c.arg(0).split(",")) {
                JSONObject o = order(id.trim());
                if (o == null) throw fail("订单【" + id + "】不存在");
                if (eq(o.getString("status"), "Sent")) throw fail("订单【" + id + "】已发货，不能取消");
                o.put("status", "Cancelled");
                o.put("cancel_reason", c.arg(1) + " " + c.arg(2));
            }
            log("订单取消", "订单 " + c.arg(0) + " 已取消：" + c.arg(1));
            c.message = "已取消" + c.arg(0).split(",").length + "个订单";
            return new JSONArray();
        });
        on("/mobile/service/order/order.aspx", "LoadUserQuestionType", c -> setting("orderQuestionTypes"));
        on("/mobile/service/order/order.aspx", "GetBuyer", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject x : list("customers")) r.add(obj("id", x.getString("customer_id"), "name", x.getString("name"), "mobile", x.getString("mobile"), "address", x.getString("address")));
            return r;
        });
        // The shop list with each shop's type: a counter shop (线下门店) is Offline, which the hand-placed order reads to let its online order number be empty.
        on("/mobile/service/shop/shop.aspx", "GetShopList", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject s : list("shops")) r.add(obj("shop_id", s.get("shop_id"), "shop_name", s.getString("shop_name"), "shop_site", s.getString("shop_site"),
                    "shop_type", eq(s.getString("shop_site"), "线下门店") ? "Offline" : "Online", "enabled", true, "id", s.get("shop_id"), "name", s.getString("shop_name")));
            return r;
        });

        // ---- ERP on the phone: goods, stock, suppliers, companies, print setup
        on("/mobile/service/sku/sku.aspx", "GetSkuList", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("skus")) {
                if (!first(a.getString("sku_id")).isEmpty() && !s.getString("sku_id").toUpperCase().contains(a.getString("sku_id").toUpperCase())
                        && !s.getJSONArray("barcodes").contains(a.getString("sku_id"))) continue;
                if (!first(a.getString("i_id")).isEmpty() && !s.getString("i_id").toUpperCase().contains(a.getString("i_id").toUpperCase())) continue;
                if (!first(a.getString("sku_name")).isEmpty() && !s.getString("name").contains(a.getString("sku_name"))) continue;
                if (!first(a.getString("supplier_id")).isEmpty() && !eq(s.getString("supplier_id"), a.getString("supplier_id"))) continue;
                if (!first(a.getString("properties_value")).isEmpty() && !s.getString("properties_value").contains(a.getString("properties_value"))) continue;
                // a photo task's list: the SKUs of that photo label (none = 未拍照)
                JSONObject labels = db.getJSONObject("photoLabels");
                if (!first(a.getString("lable")).isEmpty() && !eq(first(labels == null ? null : labels.getString(s.getString("sku_id")), "未拍照"), a.getString("lable"))) continue;
                BigDecimal total = BigDecimal.ZERO;
                for (JSONObject st : stockOf(s.getString("sku_id"))) total = total.add(dec(st.get("qty")));
                JSONObject row = skuRow(s);
                row.putAll(obj("pic_big", s.getString("pic"), "sale_price", s.getString("sale_price"), "cost_price", s.getString("cost_price"),
                        "sku_qty", total.intValue(), "qty", total, "order_able", total.subtract(orderLock(s.getString("sku_id"))).intValue(),
                        "enabled", s.getIntValue("enabled"), "enabled_name", s.getIntValue("enabled") == 1 ? "启用" : "禁用", "bin", s.getString("bind_bin"),
                        "supplier_id", s.get("supplier_id"), "supplier_name", supplierName(s.get("supplier_id")), "weight", s.get("weight")));
                r.add(row);
            }
            return page(r, Math.max(1, a.getIntValue("PageIndex")), a.getIntValue("PageSize") == 0 ? 50 : a.getIntValue("PageSize"));
        });
        on("/mobile/service/sku/sku.aspx", "GetCombineSkuList,GetCombineSku", c -> {
            // Combination SKUs (combineSkus), as many sets as their parts' stock makes: the list filtered as GetSkuList's, or one set with its parts.
            JSONObject a = c.argObj(0);
            boolean one = c.method.equalsIgnoreCase("GetCombineSku");
            String id = one ? c.arg(0) : first(a.getString("sku_id"));
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("combineSkus")) {
                if (one ? !eq(s.getString("sku_id"), id) : !s.getString("sku_id").toUpperCase().contains(id.toUpperCase())) continue;
                if (!first(a.getString("sku_name")).isEmpty() && !s.getString("name").contains(a.getString("sku_name"))) continue;
                BigDecimal sets = null;
                JSONArray parts = new JSONArray();
                List<String> names = new ArrayList<>();
                for (Object o : s.getJSONArray("items")) {
                    JSONObject it = (JSONObject) o, k = sku(it.getString("sku_id"));
                    BigDecimal stock = BigDecimal.ZERO;
                    for (JSONObject st : stockOf(k.getString("sku_id"))) stock = stock.add(dec(st.get("qty")));
                    BigDecimal n = stock.divideToIntegralValue(dec(it.get("qty")));
                    sets = sets == null ? n : sets.min(n);
                    parts.add(obj("src_sku_id", k.getString("sku_id"), "name", k.getString("name"), "properties_value", k.getString("properties_value"), "pic", k.getString("pic"),
                            "qty", it.getString("qty"), "sale_price", k.getString("sale_price"), "stock", stock.toPlainString()));
                    names.add(k.getString("sku_id") + "*" + it.getString("qty"));
                }
                JSONObject row = skuRow(s);
                row.putAll(obj("sale_price", s.getString("sale_price"), "weight", s.getString("weight"), "sku_qty", sets.toPlainString(), "qty", sets, "enabled", 1,
                        "combine_skus", String.join(",", names), "combineSkus", parts, "vc_name", "", "v_stock", "0"));
                r.add(row);
            }
            if (one && r.isEmpty()) throw fail("组合装商品【" + id + "】不存在");
            return one ? r.get(0) : page(r, Math.max(1, a.getIntValue("PageIndex")), a.getIntValue("PageSize") == 0 ? 50 : a.getIntValue("PageSize"));
        });
        onApi("/webapi/ItemApi/Mobile/GetItemSkuFields", c -> {
            JSONArray items = new JSONArray();
            int sort = 0;
            for (String[] f : SKU_FIELDS)
                items.add(obj("id", f[0], "group", f[1], "name", f[2], "inputType", f[3], "sort", ++sort, "editAble", !"qty".equals(f[0]) && !"i_id".equals(f[0]),
                        "copyAble", true, "scanAble", "sku_id".equals(f[0]), "isRequired", "sku_id".equals(f[0]) || "name".equals(f[0]), "inheritable", !"sku_id".equals(f[0]), "dataSource", ""));
            return obj("groups", new JSONArray(List.of(obj("group", "基本信息", "icon", ""), obj("group", "价格库存", "icon", ""))), "items", items);
        });
        onApi("/webapi/ItemApi/Mobile/GetItemSku", c -> skuCard(mustSku(c.data().getString("skuId"))));
        onApi("/webapi/ItemApi/Mobile/CreateOrEditMobileItemSkuInfo", c -> {
            JSONObject d = c.data();
            JSONObject s = sku(d.getString("skuId"));
            if (s == null) {
                if (d.getBooleanValue("isEdit")) throw fail("商品【" + d.getString("skuId") + "】不存在");
                if (first(d.getString("skuId")).isEmpty()) throw fail("商品编码不能为空");
                s = obj("sku_id", d.getString("skuId"), "i_id", d.getString("skuId"), "name", "", "properties_value", "", "barcodes", new JSONArray(),
                        "sale_price", 0, "cost_price", 0, "market_price", 0, "weight", 0, "supplier_id", 0, "category", "", "brand", "", "bind_bin", "", "enabled", 1, "pic", "");
                arr("skus").add(s);
            }
            for (Object o : d.getJSONArray("items") == null ? new JSONArray() : d.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                String code = i.getString("code"), v = first(i.getString("value"));
                if ("sku_id".equals(code) || "qty".equals(code)) continue;
                if ("supplier_name".equals(code) || "supplier".equals(code)) {
                    JSONObject sup = find("suppliers", "name", v);
                    if (sup != null) s.put("supplier_id", sup.get("supplier_id"));
                } else if ("enabled".equals(code)) s.put("enabled", "1".equals(v) || "启用".equals(v) || "true".equalsIgnoreCase(v) ? 1 : 0);
                else if (List.of("sale_price", "cost_price", "market_price", "weight").contains(code)) s.put(code, dec(v));
                else s.put(code, v);
            }
            if (d.getJSONArray("pics") != null && !d.getJSONArray("pics").isEmpty()) s.put("pic", d.getJSONArray("pics").getString(0));
            log("商品资料", "保存商品 " + s.getString("sku_id"), "skuId", s.getString("sku_id"));
            return skuCard(s);
        });
        on("/mobile/service/sku/sku.aspx", "GetSku", c -> skuInfo(mustSku(first(c.argObj(0).getString("sku_id"), c.arg(0))), c.arg(0), 0));
        on("/mobile/service/report/report.aspx", "GetInventoryList,GetWMSInventoryList", c -> {
            JSONObject a = c.argObj(0), f = a.getJSONObject("filter") == null ? new JSONObject() : a.getJSONObject("filter");
            JSONObject pg = a.getJSONObject("page") == null ? new JSONObject() : a.getJSONObject("page");
            boolean byItem = eq(f.getString("Type"), "item");
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject s : list("skus")) {
                if (!first(f.getString("IId")).isEmpty() && !s.getString("i_id").toUpperCase().contains(f.getString("IId").toUpperCase())
                        && !s.getString("sku_id").toUpperCase().contains(f.getString("IId").toUpperCase())) continue;
                String id = s.getString("sku_id");
                BigDecimal main = BigDecimal.ZERO, in = BigDecimal.ZERO, ret = BigDecimal.ZERO, def = BigDecimal.ZERO, pick = BigDecimal.ZERO, buy = BigDecimal.ZERO;
                for (JSONObject r : stockOf(id)) {
                    String wh = whIdOf(r.getString("bin"));
                    BigDecimal q = dec(r.get("qty"));
                    if (eq(r.getString("bin"), staging("pick"))) pick = pick.add(q);
                    if (wh.equals("3")) in = in.add(q); else if (wh.equals("2")) ret = ret.add(q); else if (wh.equals("4")) def = def.add(q); else main = main.add(q);
                }
                for (JSONObject po : list("purchases"))
                    if (eq(po.getString("status"), "Confirmed")) for (Object i : po.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) buy = buy.add(notReceived((JSONObject) i));
                BigDecimal lock = orderLock(id);
                String key = byItem ? s.getString("i_id") : id;
                JSONObject r = rows.get(key);
                if (r == null) {
                    r = skuRow(s);
                    if (byItem) { r.put("sku_id", ""); r.put("properties_value", ""); }
                    r.putAll(obj("qty", "0", "order_lock", "0", "order_able", "0", "in_qty", "0", "defective_qty", "0", "return_qty", "0", "purchase_qty", "0",
                            "pick_lock", "0", "virtual_qty", "0", "sale_refund_qty", "0", "min_qty", "0", "max_qty", "0", "unlock_qty", "0",
                            "order_able_setting", "0", "cost_price", s.getString("cost_price"), "amount", "0", "customize_storages", new JSONArray()));
                    rows.put(key, r);
                }
                addTo(r, "qty", main); addTo(r, "order_lock", lock); addTo(r, "order_able", main.subtract(lock)); addTo(r, "order_able_setting", main.subtract(lock)); addTo(r, "in_qty", in);
                addTo(r, "defective_qty", def); addTo(r, "return_qty", ret); addTo(r, "purchase_qty", buy); addTo(r, "pick_lock", pick);
                addTo(r, "unlock_qty", main.subtract(lock)); addTo(r, "amount", main.multiply(dec(s.get("cost_price"))));
            }
            JSONArray data = page(new ArrayList<>(rows.values()), Math.max(1, pg.getIntValue("pageIndex")), pg.getIntValue("pageSize") == 0 ? 20 : pg.getIntValue("pageSize"));
            int rn = 1;
            for (Object o : data) ((JSONObject) o).put("rn", rn++);
            return obj("viewCostPrice", "true", "data", data, "total", rows.size());
        });
        on("/mobile/service/scm/supplier.aspx", "GetSuppliersJson,GetSuppliersV2,GetAllEnableSuppliers", c -> {
            JSONObject a = c.argObj(0);
            String key = first(a.getString("SearchKey"), c.argObj(0).isEmpty() ? c.arg(0) : "");
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("suppliers")) {
                if (a.getBooleanValue("OnlyEnabled") && !s.getBooleanValue("enabled")) continue;
                if (!key.isEmpty() && !s.getString("name").contains(key) && !eq(s.getString("supplier_code"), key)) continue;
                r.add(supplierRow(s));
            }
            return page(r, Math.max(1, a.getIntValue("PageIndex")), a.getIntValue("PageSize") == 0 ? 50 : a.getIntValue("PageSize"));
        });
        on("/mobile/service/scm/supplier.aspx", "GetSupplierDetail", c -> {
            JSONObject s = supplier(first(c.argObj(0).getString("supplier_id"), c.arg(0)));
            if (s == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            return supplierRow(s);
        });
        on("/mobile/service/scm/supplier.aspx", "SaveSupplier", c -> {
            JSONObject a = c.argObj(0);
            if (first(a.getString("name")).isEmpty()) throw fail("供应商名称不能为空");
            JSONObject s = supplier(a.getString("supplier_id"));
            if (s == null) {
                s = obj("supplier_id", nextId("suppliers", "supplier_id", 30000), "enabled", true);
                arr("suppliers").add(s);
            }
            if (a.containsKey("contacts")) s.put("contact", a.get("contacts"));
            for (String k : new String[]{"name", "supplier_code", "contact", "phone", "address", "remark"}) if (a.containsKey(k)) s.put(k, a.get(k));
            if (a.containsKey("enabled")) s.put("enabled", a.getBooleanValue("enabled") || "1".equals(a.getString("enabled")) || "启用".equals(a.getString("enabled")));
            log("供应商", "保存供应商 " + s.getString("name"));
            return supplierRow(s);
        });
        on("/mobile/service/scm/supplier.aspx", "DelSupplier", c -> {
            JSONObject s = supplier(first(c.argObj(0).getString("supplier_id"), c.arg(0)));
            if (s == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            s.put("enabled", false);
            return true;
        });
        on("/mobile/service/base/common.aspx", "GetAllCompanys", c -> new JSONArray(List.of(obj("co_id", num(coId()), "name", coName(), "created", "2024-01-01 00:00:00",
                "tt_id", 0, "tt_desc", "", "status", "Confirmed", "status_desc", "已认证", "enabled", true, "enabled_desc", "启用", "rowNum", 1))));
        on("/mobile/service/base/common.aspx", "GetPrintConfig", c -> {
            JSONObject pc = db.getJSONObject("printConfig");
            JSONArray types = new JSONArray();
            int i = 0;
            for (JSONObject t : list("printTemplates")) types.add(obj("sort", String.valueOf(++i), "order_type", t.getString("type"), "type", t.getString("name")));
            return obj("ip", pc == null ? "" : pc.getString("ip"), "printType", pc == null ? "" : pc.getString("printType"), "printTypeList", types);
        });
        on("/mobile/service/base/common.aspx", "SavePrintConfig", c -> {
            db.put("printConfig", obj("ip", c.arg(0), "printType", c.arg(1)));
            log("打印设置", "打印机 " + c.arg(0) + " " + c.arg(1));
            return true;
        });
        on("/mobile/service/base/common.aspx", "GetUserListByCompany,GetWarehouseUsers", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject u : list("users")) r.add(obj("u_id", u.getString("u_id"), "id", u.getString("u_id"), "name", u.getString("name")));
            return r;
        });

    }

    // ---------------------------------------------------------------- stalls: counter and wholesale sale

    private void stallSaleRoutes() {
        // ---- stalls (counter / wholesale sale)
        on("/app/storefront/bill/sale_new.aspx", "GetWmsList", c -> obj("data", new JSONArray(List.of(obj("value", coId(), "text", whName("1"), "check_qty", "", "check_pickstock", false, "packactivated", true)))));
        H drps = c -> {
            JSONArray v = new JSONArray();
            for (JSONObject x : list("customers")) v.add(obj("id", x.getString("customer_id"), "name", x.getString("name")));
            return obj("guest", "0", "data", new JSONArray(List.of(obj("k", "客户", "v", v))));
        };
        on("/app/storefront/bill/sale_new.aspx", "GetDrpListWithFlag,GetDrpList", drps);
        // A looked-up SKU comes with no quantity yet (the screen adds the entered one) and with the success flag the distribution screen reads.
        H stallSku = c -> {
            JSONObject s = mustSku(c.arg(0));
            String id = s.getString("sku_id");
            BigDecimal total = BigDecimal.ZERO;
            JSONArray bins = new JSONArray();
            for (JSONObject r : stockOf(id)) if (bin(r.getString("bin")) != null && whIdOf(r.getString("bin")).equals("1")) { total = total.add(dec(r.get("qty"))); bins.add(obj("bin", r.getString("bin"), "qty", r.get("qty"))); }
            String[] pv = s.getString("properties_value").split(";");
            return obj("sku", obj("i_id", s.getString("i_id"), "sku_id", id, "properties_value", s.getString("properties_value"), "color", pv[0], "size", pv.length > 1 ? pv[1] : "",
                    "sale_price", s.getString("sale_price"), "drp_price", s.getString("sale_price"), "base_price", s.getString("sale_price"), "sku_discount", "1",
                    "name", s.getString("name"), "text", s.getString("name"), "short_name", s.getString("name"), "weight", s.getString("weight"), "pic", s.getString("pic"),
                    "bins", bins, "category", s.getString("category"), "sku_type", "normal", "stock_actualqty", total.toPlainString(),
                    "stock_availableqty", total.subtract(orderLock(id)).toPlainString(), "stock_qty", total.intValue(), "checked_qty", 0, "sub_pack_qty", 0), "success", "1");
        };
        on("/app/storefront/bill/sale_new.aspx", "LoadSkuInfo", stallSku);
        // A code typed into the distribution order: its supplier's goods, with the stock its goods list shows them with; another's goods refused.
        on("/app/storefront/drpbill/sale_new.aspx", "LoadSkuInfo", c -> {
            JSONObject s = mustSku(c.arg(0)), st = stallStyle(c, s.getString("i_id"), ""), r = (JSONObject) stallSku.run(c);
            for (Object x : st == null ? new JSONArray() : st.getJSONArray("skus"))
                if (eq(((JSONObject) x).getString("sku_id"), s.getString("sku_id"))) {
                    JSONObject listed = (JSONObject) x;
                    r.getJSONObject("sku").putAll(obj("stock_actualqty", listed.get("stock_actualqty"), "stock_availableqty", listed.get("stock_availableqty"), "stock_qty", dec(listed.get("stock_qty")).intValue()));
                    return r;
                }
            return obj("success", "0", "error", "商品【" + s.getString("sku_id") + "】不是供应商【" + supplierName(c.query.get("wms_co_id")) + "】的商品");
        });
        on("/app/storefront/bill/sale_new.aspx", "CheckPreOrder", c -> {
            // A pre-opened bill (an order still waiting for review) whose number and distributor the bill takes over.
            JSONObject o = order(c.arg(0));
            if (o == null) throw fail("订单【" + c.arg(0) + "】不存在");
            if (!eq(o.getString("status"), "WaitConfirm")) throw fail("订单【" + c.arg(0) + "】状态为" + statusText(o.getString("status")) + "，不是预开单");
            JSONObject cu = find("customers", "name", o.getString("buyer_id"));
            return obj("order_id", o.getString("o_id"), "drp_id", cu == null ? "" : cu.getString("customer_id"), "drp_name", first(o.getString("buyer_id")));
        });
        on("/app/storefront/bill/sale_new.aspx", "FindSkuBin", c -> {
            String id = mustSku(c.arg(0)).getString("sku_id");
            JSONArray r = new JSONArray();
            for (JSONObject x : stockOf(id))
                if (bin(x.getString("bin")) != null && whIdOf(x.getString("bin")).equals("1"))
                    r.add(obj("bin_id", x.getString("bin"), "packType", "bin", "text", x.getString("bin") + "(" + dec(x.get("qty")).toPlainString() + ")", "value", x.getString("bin"), "qty", x.getIntValue("qty")));
            return obj("data", r);
        });
        on("/app/storefront/bill/sale_new.aspx", "CheckOutBinOrPack,CheckOutBin", c -> {
            JSONObject a = c.argObj(0);
            String loc = mustLocation(a.getString("binName"));
            String id = mustSku(a.getString("SkuId")).getString("sku_id");
            if (qty(id, loc).compareTo(dec(a.get("qty"))) < 0) throw fail("仓位【" + loc + "】商品【" + id + "】库存不足，现有" + qty(id, loc).toPlainString());
            return obj("bin", loc, "qty", qty(id, loc));
        });
        H payments = c -> setting("payments");
        on("/app/storefront/bill/Pay.aspx", "Payments", payments);
        on("/app/storefront/drpbill/Pay.aspx", "Payments", payments);
        // The payment methods, each with the account the distributor (arg: drp_id) keeps for it, "" where it keeps none.
        on("/app/storefront/drpbill/Pay.aspx", "PaymentsAccount", c -> {
            JSONObject r = new JSONObject(true);
            for (Object p : (JSONArray) payments.run(c)) r.put(String.valueOf(p), "");
            for (JSONObject a : list("drpPayAccounts"))
                if (eq(a.getString("drp_id"), c.arg(0)) && r.containsKey(a.getString("payment"))) r.put(a.getString("payment"), a.getString("account"));
            return r;
        });
        on("/app/storefront/bill/sale_new.aspx", "PosCheckout", c -> {
            JSONArray skus = c.argArr(0);
            JSONObject pay = c.argObj(1), other = c.argObj(2);
            if (skus.isEmpty()) throw fail("没有开单商品");
            JSONArray outstock = new JSONArray();
            List<Object[]> take = new ArrayList<>();
            for (Object o : skus) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("sku_id")).getString("sku_id");
                BigDecimal need = dec(i.get("checked_qty"));
                for (JSONObject r : stockOf(id)) {
                    if (need.signum() <= 0 || bin(r.getString("bin")) == null || !whIdOf(r.getString("bin")).equals("1")) continue;
                    BigDecimal q = need.min(dec(r.get("qty")));
                    take.add(new Object[]{id, r.getString("bin"), q});
                    need = need.subtract(q);
                }
                if (need.signum() > 0) outstock.add(id);
            }
            if (!outstock.isEmpty()) return obj("outstock", outstock, "order_id", "", "io_id", "");
            JSONArray items = new JSONArray();
            for (Object o : skus) items.add(obj("sku_id", mustSku(((JSONObject) o).getString("sku_id")).getString("sku_id"), "qty", ((JSONObject) o).getIntValue("checked_qty"),
                    "price", dec(first(((JSONObject) o).getString("drp_price"), ((JSONObject) o).getString("sale_price")))));
            for (Object[] t : take) addStock((String) t[0], (String) t[1], ((BigDecimal) t[2]).negate());
            long oId = nextId("orders", "o_id", 50000), ioId = nextId("orders", "io_id", 90000);
            JSONObject o = obj("o_id", oId, "so_id", "POS" + oId, "shop_id", 40002, "status", "Sent", "order_date", now(), "buyer_id", first(other.getString("drp_name"), "散客"),
                    "receiver_name", first(pay.getString("receiver_name"), other.getString("drp_name"), "散客"), "receiver_mobile", first(pay.getString("receiver_mobile")),
                    "receiver_address", first(pay.getString("receiver_address")), "freight", dec(pay.get("freight")), "remark", c.arg(3), "lc_id", first(pay.getString("lc_id")),
                    "io_id", ioId, "l_id", "", "checked", true, "send_date", now(), "payment", pay.getString("payment"), "paid_amount", pay.getString("pay_amount"), "items", items);
            arr("orders").add(o);
            log("档口开单", "订单" + oId + " " + items.size() + "种商品 实收" + first(pay.getString("pay_amount"), "0"));
            return obj("order_id", String.valueOf(oId), "io_id", String.valueOf(ioId), "as_id", "", "copies", 1, "printAfterTemplate", 0, "printTemplate", 1, "outstock", new JSONArray(), "err_msg", "");
        });
    }

    // ---------------------------------------------------------------- seeding, inbound, put-away, moves, packing, counting

    private void seedingInboundAndStockRoutes() {
        // ---- seeding (播种): the picked goods of a wave are sown into its orders' cells
        on("/app/wms/wave/seedwave.aspx", "LoadWave,LoadSeedWaveByCarryCode,NewWave", c -> {
            JSONObject w = null;
            if (c.method.equalsIgnoreCase("NewWave")) {
                for (JSONObject x : list("waves")) if (w == null && x.getIntValue("type") == 2 && eq(x.getString("status"), "Picked") && !seedDone(x)) w = x;
                if (w == null) throw fail("没有待播种的批次");
            } else if (c.method.equalsIgnoreCase("LoadSeedWaveByCarryCode")) {
                w = find("waves", "carry_id", c.arg(0));
                if (w == null) throw fail("未找到载具【" + c.arg(0) + "】绑定的批次");
            } else w = mustWave(first(c.argObj(0).getString("wave_id"), c.arg(0)));
            if (eq(w.getString("status"), "WaitPick")) throw fail("批次【" + w.getString("wave_id") + "】尚未拣货，不能播种");
            if (eq(w.getString("status"), "Checked")) throw fail("批次【" + w.getString("wave_id") + "】等待出库验货，不能播种");
            return seedWave(w);
        });
        // whether the user may finish a seeding whose goods are not all sown: its right FinishSeed
        on("/app/wms/outcheck/CheckoutWave.aspx", "CheckFinishSeedRight", c -> String.valueOf(hasRight("FinishSeed")));
        // a unique code (the piece's key) is sown once: one its wave's orders hold already is refused
        on("/app/wms/wave/seedwave.aspx", "SeedQty", c -> {
            seedCode(mustWave(c.arg(0)), c.arg(1), c.arg(3), dec(c.arg(4)), c.arg(2));
            return "true";
        });
        // 一对多拣播: one SKU sown into several orders at once, each line as SeedQty sows it
        on("/app/wms/wave/seedwave.aspx", "BatchSeed", c -> {
            JSONObject a = c.argObj(0), w = mustWave(a.getString("WaveId"));
            for (Object x : a.getJSONArray("SeedInouts")) seedOrder(w, ((JSONObject) x).getString("io_id"), ((JSONObject) x).getString("sku_id"), dec(((JSONObject) x).get("seed_qty")));
            return "true";
        });
        on("/app/wms/wave/seedwave.aspx", "CheckoutSeed,CheckoutSeedJson", c -> {
            JSONObject w = mustWave(first(c.argObj(0).getString("waveId"), c.argObj(0).getString("wave_id"), c.arg(0)));
            int n = 0;
            for (JSONObject o : waveOrders(w)) {
                boolean full = !o.getBooleanValue("checked");
                for (Object i : o.getJSONArray("items")) full &= dec(((JSONObject) i).get("seed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) >= 0;
                if (full) { checkOrder(o, "播种验货"); n++; }
            }
            if (n == 0) throw fail("批次【" + w.getString("wave_id") + "】没有播种完成待验货的订单");
            boolean all = true;
            for (JSONObject o : waveOrders(w)) all &= o.getBooleanValue("checked");
            if (all) w.put("status", "Checked");
            return "执行成功，验货" + n + "单";
        });

        // ---- inbound: receipt (into the staging or into boxes), by box label, quality inspection, box labels
        on("/app/wms/InCount/InCount.aspx", "InCount", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(first(a.getString("poId"), "-"));
            if (po == null && !first(a.getString("lid")).isEmpty()) for (JSONObject p : list("purchases")) if (eq(p.getString("l_id"), a.getString("lid"))) po = p;
            JSONArray items = a.getJSONArray("items");
            if (items == null || items.isEmpty()) throw fail("没有入库商品");
            String whType = "in";
            for (JSONObject w : list("warehouses")) if (eq(w.getString("wh_id"), a.getString("whId"))) whType = w.getString("type");
            boolean byPack = a.getBooleanValue("inByPack");
            int boxes = byPack ? Math.max(1, a.getIntValue("packQty")) : 1;
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (Object o : items) m.merge(mustSku(((JSONObject) o).getString("SkuId")).getString("sku_id"), dec(((JSONObject) o).get("Qty")), BigDecimal::add);
            List<String> packIds = new ArrayList<>();
            JSONArray over = new JSONArray();
            JSONObject r = null;
            for (int i = 0; i < boxes; i++) {
                String to = staging(whType), given = first(a.getString("packId"));
                if (byPack) {
                    to = i == 0 && !given.isEmpty() ? (pack(given) != null ? pack(given).getString("pack_id") : newPackWithId(given, staging(whType))) : newPack(staging(whType), whType).getString("pack_id");
                    packIds.add(to);
                }
                r = receive(po, a.get("supplierId"), m, to, first(a.getString("remark")), "采购入库");
                keepPrices(r.get("io_id"), items);
                keepSns(r.get("io_id"), items);
                over.addAll(r.getJSONArray("overInSkus"));
            }
            return obj("pack_id", packIds.isEmpty() ? "" : packIds.get(0), "packIds", String.join(",", packIds), "io_id", r.get("io_id"), "ioId", r.get("io_id"),
                    "snskus_echo", new JSONObject(), "echoSnAllowIn", "", "overInSkus", over);
        });
        on("/app/wms/InCount/InCount.aspx", "CheckPack", c -> {
            if (first(c.arg(0)).isEmpty()) throw fail("请扫描箱号");
            JSONObject p = pack(c.arg(0));
            if (p == null && bin(c.arg(0)) != null) throw fail("【" + c.arg(0) + "】是仓位，不是箱号");
            return p == null ? new JSONArray() : qtyRows(stockAt(p.getString("pack_id")));
        });
        on("/app/wms/InCount/InCount.aspx", "CheckPackByType,CheckPackAndIn", c -> {
            JSONObject a = c.argObj(0);
            String id = first(a.getString("pack_id"), c.arg(0));
            JSONObject ip = find("inboundPacks", "pack_id", id);
            if (ip == null) {
                if (pack(id) != null && c.method.equalsIgnoreCase("CheckPackByType")) return qtyRows(stockAt(pack(id).getString("pack_id")));
                throw fail("箱唛【" + id + "】不存在");
            }
            if (!eq(ip.getString("status"), "WaitIn") || pack(id) != null) throw fail("箱【" + id + "】已入库");
            if (a.getIntValue("supplier_id") > 0 && a.getIntValue("supplier_id") != ip.getIntValue("supplier_id")) throw fail("箱【" + id + "】不属于所选供应商");
            if (c.method.equalsIgnoreCase("CheckPackByType")) return ip.getJSONArray("items");
            Map<String, BigDecimal> items = new LinkedHashMap<>();
            for (Object o : ip.getJSONArray("items")) items.merge(mustSku(((JSONObject) o).getString("sku_id")).getString("sku_id"), dec(((JSONObject) o).get("qty")), BigDecimal::add);
            JSONObject po = purchase(ip.get("po_id"));
            if (po != null && !eq(po.getString("status"), "Confirmed")) throw fail("箱【" + id + "】的采购单" + po.getString("po_id") + "状态为" + poRow(po).getString("statusStr") + "，不能入库");
            JSONObject p = obj("pack_id", ip.getString("pack_id"), "bin", staging("in"), "type", "in", "created", now());
            arr("packs").add(p);
            receive(po, ip.get("supplier_id"), items, p.getString("pack_id"), "按箱进仓", "采购入库");
            ip.put("status", "In");
            return ip.getJSONArray("items");
        });
        on("/app/wms/Pack/OpenPack.aspx", "OpenPack", c -> {
            JSONObject p = pack(c.arg(0));
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            String to = first(p.getString("bin"), staging(typeOfWh(first(c.query.get("whId"), "1"))));
            for (JSONObject r : stockAt(p.getString("pack_id"))) move(r.getString("sku_id"), p.getString("pack_id"), to, dec(r.get("qty")));
            arr("packs").remove(p);
            log("开箱", "箱" + p.getString("pack_id") + " 开箱，商品放到" + to, "packId", p.getString("pack_id"), "bin", to);
            return "true";
        });
        H toPackPrinter = c -> {
            // The boxes just packed are sent to the scanned printer: each box keeps the printer and the time.
            JSONObject a = c.argObj(0);
            if (first(a.getString("printer")).isEmpty()) throw fail("请扫描打印码");
            for (String id : first(a.getString("packIds")).split(",")) {
                JSONObject p = pack(id.trim());
                if (p == null) throw fail("箱号【" + id + "】不存在");
                p.putAll(obj("printer", a.getString("printer"), "printed", now()));
            }
            return "设置成功";
        };
        on("/app/wms/InCount/InCountTrial.aspx", "SetToPackPrinter", toPackPrinter);
        on("/app/wms/InCount/ToPack.aspx", "SetToPackPrinter", toPackPrinter);
        on("/app/wms/InCount/InCount.aspx", "CheckQC", c -> {
            JSONObject u = find("users", "u_id", c.arg(0));
            if (u == null) u = find("users", "login_id", c.arg(0));
            if (u == null) throw fail("质检员【" + c.arg(0) + "】不存在");
            return obj("u_id", u.getString("u_id"), "name", u.getString("name"));
        });
        on("/app/wms/InCount/InCount.aspx", "SaveQcCount", c -> {
            JSONArray items = c.argArr(1);
            if (items.isEmpty()) throw fail("当前没有扫描商品");
            for (Object o : items) mustSku(((JSONObject) o).getString("SkuId"));
            arr("qcRecords").add(obj("qc_uid", c.arg(0), "items", items, "created", now()));
            log("质检", "质检录入 " + items.size() + "种商品");
            return "true";
        });
        on("/app/wms/InCount/QcCountEdition.aspx", "GetPdaQCInoutList", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject io : list("purchaseIns")) {
                if (io.get("po_id") == null || !first(a.getString("ioId")).isEmpty() && !eq(io.getString("io_id"), a.getString("ioId"))) continue;
                JSONArray items = new JSONArray();
                JSONObject qc = io.getJSONObject("qc") == null ? new JSONObject() : io.getJSONObject("qc");
                int n = 0;
                for (Map.Entry<String, BigDecimal> e : ioQtys(io).entrySet()) {
                    JSONObject row = skuRow(sku(e.getKey()));
                    BigDecimal done = dec(qc.get(e.getKey()));
                    row.putAll(obj("qty", e.getValue(), "qcQty", done, "waitQcQty", e.getValue().subtract(done), "io_id", io.getString("io_id"), "ioi_id", io.getString("io_id") + "-" + (++n)));
                    if (e.getValue().compareTo(done) > 0) items.add(row);
                }
                r.add(obj("io_id", io.getString("io_id"), "o_id", io.getString("po_id"), "type", "采购进仓", "isHaveQc", !items.isEmpty(), "item", items, "receiver_name_en", supplierName(io.get("supplier_id"))));
            }
            if (r.isEmpty()) throw fail("未找到入库单【" + first(a.getString("ioId")) + "】");
            return page(r, a.getIntValue("pageIndex") + 1, a.getIntValue("pageSize") == 0 ? 20 : a.getIntValue("pageSize"));
        });
        on("/app/wms/InCount/QcCountEdition.aspx", "SaveQcCount", c -> {
            JSONObject a = c.argObj(0);
            JSONObject io = find("purchaseIns", "io_id", a.getString("ioId"));
            if (io == null) throw fail("入库单【" + a.getString("ioId") + "】不存在");
            JSONObject qc = io.getJSONObject("qc");
            if (qc == null) io.put("qc", qc = new JSONObject());
            Map<String, BigDecimal> in = ioQtys(io);
            for (Object o : a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("skuId")).getString("sku_id");
                BigDecimal q = dec(i.get("qualityQty")).add(dec(i.get("defectiveQty")));
                if (q.signum() == 0) q = dec(i.get("qty"));
                if (dec(qc.get(id)).add(q).compareTo(dec(in.get(id))) > 0) throw fail("商品【" + id + "】质检数量超过入库数量" + dec(in.get(id)).toPlainString());
                qc.put(id, dec(qc.get(id)).add(q));
                BigDecimal bad = dec(i.get("defectiveQty"));
                if (bad.signum() > 0) move(id, io.getString("to"), staging("defective"), bad.min(qty(id, io.getString("to"))));
                log("质检", "入库单" + io.getString("io_id") + " " + id + " 质检" + q.toPlainString() + " 次品" + bad.toPlainString() + " " + first(a.getString("qcResult")), "skuId", id, "qty", q.intValue(), "ioId", io.getString("io_id"));
            }
            return true;
        });
        on("/app/wms/Combine.aspx", "LoadPackByNumSkuOrPackId", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.arg(0));
            if (c.args.isEmpty()) throw fail("请扫描箱号");
            c.args.set(0, sn != null && sn.get("bin") != null ? sn.getString("bin") : c.arg(0));
            return aspx.get("/app/wms/combine.aspx#loadpackinfo").run(c);
        });
        // A quick-sale label's print command ({sn, stype, ptId, ...}) prints it again; else the labels of the boxes, goods, orders or waves named.
        on("/app/wms/print/ExpressPrint.aspx", "GetPdaPrintCmd", c -> {
            JSONObject a = c.argObj(0);
            if (!first(a.getString("sn")).isEmpty()) {
                JSONObject[] f = p2dLabel(a.getString("sn"));
                if (f == null) throw fail("快销标签【" + a.getString("sn") + "】不存在");
                f[1].put("printed", f[1].getIntValue("printed") + a.getIntValue("copies"));
                log("快销标签补打", "补打快销标签" + f[1].getString("sn") + " 播种柜" + f[0].getString("bin"), "skuId", f[1].getString("sku_id"), "ioId", f[0].getString("io_id"));
                String cmd = label(first(a.getString("stype"), "快销标签"), f[1].getString("sn"), f[1].getString("sku_id") + " " + sku(f[1].getString("sku_id")).getString("name"),
                        "播种柜：" + f[0].getString("bin"), f[0].getString("shop"));
                return new JSONArray(List.of(obj("PrintCmd", cmd, "Cmd", cmd, "IsBase64Data", false)));
            }
            // a print batch's labels (those CreatePrintBatchSkuSn made, p2dPrintSns), from startIndex to endIndex when they are given
            if (!first(a.getString("batchId")).isEmpty()) {
                JSONArray r = new JSONArray();
                for (JSONObject sn : list("p2dPrintSns")) {
                    if (!eq(sn.getString("batchId"), a.getString("batchId")) || a.getIntValue("startIndex") > 0 && sn.getIntValue("indexNo") < a.getIntValue("startIndex")
                            || a.getIntValue("endIndex") > 0 && sn.getIntValue("indexNo") > a.getIntValue("endIndex")) continue;
                    String cmd = goodsLabel(first(a.getString("stype"), "标签"), sn.getString("skuSn"), mustSku(sn.getString("skuId")), sn.getString("supplierName"));
                    r.add(obj("PrintCmd", cmd, "Cmd", cmd, "IsBase64Data", false));
                }
                if (r.isEmpty()) throw fail("打印批次【" + a.getString("batchId") + "】没有要打印的标签");
                return r;
            }
            // goods lines ({sku_id or skuId, qty, supplier_name, ...}): each line's goods label, as many as its qty (else the call's copies)
            if (a.getJSONArray("skuIds") != null && !a.getJSONArray("skuIds").isEmpty()) {
                JSONArray r = new JSONArray();
                String title = first(a.getString("stype"), "标签");
                for (Object o : a.getJSONArray("skuIds")) {
                    JSONObject l = (JSONObject) o, s = mustSku(first(l.getString("sku_id"), l.getString("skuId")));
                    int qty = dec(l.get("qty")).intValue(), n = qty > 0 ? qty : Math.max(1, a.getIntValue("copies"));
                    String cmd = goodsLabel(title, s.getString("sku_id"), s, first(l.getString("supplier_name")));
                    for (int k = 0; k < n; k++) r.add(obj("PrintCmd", cmd, "Cmd", cmd, "IsBase64Data", false));
                    log("商品标签打印", title + " " + s.getString("sku_id") + " " + s.getString("name") + " " + n + "张", "skuId", s.getString("sku_id"), "qty", n);
                }
                return r;
            }
            JSONArray ids = new JSONArray();
            for (String k : new String[]{"packId", "packIds", "pack_id", "skuId", "ioId", "lid", "waveId"})
                if (!first(a.getString(k)).isEmpty()) for (String s : a.getString(k).replaceAll("[\\[\\]\"]", "").split(",")) if (!s.isEmpty()) ids.add(s);
            if (ids.isEmpty() && !c.arg(0).startsWith("{") && !c.arg(0).isEmpty()) ids.add(c.arg(0));
            if (ids.isEmpty()) throw fail("没有要打印的内容");
            JSONArray r = new JSONArray();
            for (Object id : ids) r.add(obj("PrintCmd", label(first(a.getString("stype"), "标签"), id.toString()), "Cmd", label(first(a.getString("stype"), "标签"), id.toString()), "IsBase64Data", false, "pack_id", id));
            return r;
        });
        on("/app/wms/ToPack/ToPack.aspx", "NewPacksAndGetEmptyPackCmd", c -> {
            int n = (int) num(c.arg(1));
            if (n <= 0 || n > 200) throw fail("箱数必须在1到200之间");
            JSONArray r = new JSONArray();
            for (int i = 0; i < n; i++) {
                JSONObject p = newPack(staging("in"), "in");
                r.add(obj("pack_id", p.getString("pack_id"), "Cmd", label("箱唛", p.getString("pack_id"), c.arg(0))));
            }
            log("箱唛", "新建空箱" + n + "个并打印箱唛");
            return r;
        });

        // ---- goods received by unique code (收货登记) and returned to the supplier by unique code (退货登记)
        on("/app/wms/wave/pickwave.aspx", "CheckSkuSN", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.argObj(0).getString("skusn"));
            if (sn == null) return obj("code", "error", "message", "唯一码【" + c.argObj(0).getString("skusn") + "】不存在");
            if (!first(sn.getString("received")).isEmpty()) return obj("code", "error", "message", "唯一码【" + sn.getString("sku_sn") + "】已于" + sn.getString("received") + "收货");
            return obj("code", "ok", "message", "");
        });
        on("/app/wms/wave/pickwave.aspx", "ReceiveSkuSN", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.arg(0));
            if (sn == null) throw fail("唯一码【" + c.arg(0) + "】不存在");
            if (!first(sn.getString("received")).isEmpty()) throw fail("唯一码【" + sn.getString("sku_sn") + "】已收货");
            JSONObject s = sku(sn.getString("sku_id"));
            sn.put("received", now());
            sn.put("bin", staging("in"));
            addStock(s.getString("sku_id"), staging("in"), BigDecimal.ONE);
            int last = 0, pieces = 0;
            for (JSONObject x : list("skuSns")) if (eq(x.getString("sku_id"), s.getString("sku_id")) && eq(x.getString("io_id"), sn.getString("io_id")) && first(x.getString("received")).isEmpty()) last++;
            for (JSONObject x : list("skuSns")) if (eq(x.getString("sku_id"), s.getString("sku_id")) && eq(x.getString("io_id"), sn.getString("io_id"))) pieces++;
            log("收货登记", "唯一码" + sn.getString("sku_sn") + " " + s.getString("sku_id") + " 收货", "skuId", s.getString("sku_id"), "qty", 1, "bin", staging("in"));
            // the piece's order kind (p_key 单/多: one piece or several of the same inbound) and its state before this receipt (per_status
            // Purchase: bought, to be registered), the fields the registration screen reads
            return obj("wave_id", first(sn.getString("wave_id")), "i_id", s.getString("i_id"), "sku_id", s.getString("sku_id"), "status", "已收货", "per_status", "Purchase",
                    "p_key", pieces > 1 ? "多" : "单", "properties_value", s.getString("properties_value"), "bin", staging("in"), "last_count", last);
        });
        on("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", c -> {
            JSONObject s = find("suppliers", "supplier_code", c.arg(0));
            if (s == null) s = supplier(c.arg(0));
            if (s == null) for (JSONObject x : list("suppliers")) if (eq(x.getString("name"), c.arg(0))) s = x;
            if (s == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            return obj("SupplierId", s.get("supplier_id"), "SupplierName", s.getString("name"), "supplier_id", s.get("supplier_id"), "name", s.getString("name"));
        });
        on("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutBySkusn", c -> {
            JSONObject a = c.argObj(0);
            JSONArray rows = new JSONArray();
            for (Object o : a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                for (Object x : i.getJSONArray("sku_sns")) {
                    JSONObject sn = find("skuSns", "sku_sn", x.toString());
                    if (sn == null) throw fail("唯一码【" + x + "】不存在");
                    if (eq(sn.getString("status"), "退货")) throw fail("唯一码【" + x + "】已退货");
                }
            }
            for (Object o : a.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                for (Object x : i.getJSONArray("sku_sns")) {
                    JSONObject sn = find("skuSns", "sku_sn", x.toString());
                    if (sn.get("bin") != null && qty(sn.getString("sku_id"), sn.getString("bin")).signum() > 0) addStock(sn.getString("sku_id"), sn.getString("bin"), BigDecimal.ONE.negate());
                    else takeOut(sn.getString("sku_id"), BigDecimal.ONE);
                    sn.put("status", "退货");
                    sn.remove("bin");
                }
                rows.add(obj("sku_id", i.getString("sku_id"), "qty", i.getJSONArray("sku_sns").size()));
            }
            long id = nextId("purchaseOuts", "io_id", 96000);
            arr("purchaseOuts").add(obj("io_id", id, "supplier_id", a.get("supplierId"), "items", rows, "created", now()));
            log("采购退货", "退货单" + id + " 供应商" + first(a.getString("supplierName")) + " " + rows.size() + "种商品（按唯一码）", "ioId", String.valueOf(id));
            return obj("io_id", id);
        });

        // ---- put-away: by box, by unique code, quick (receive + put away), by inbound order, from a mobile bin
        // Put-away of a whole box (按箱上架 with the box's own code as the goods): the screen sends the bin in place of the SKU and
        // the box as fromPackId; the box goes onto the bin with all it holds.
        on("/app/wms/ToPack/ToBin.aspx", "SkuShelve", c -> {
            JSONObject a = c.argObj(0);
            JSONObject p = pack(first(a.getString("fromPackId")));
            if (p != null && eq(a.getString("skuId"), a.getString("bin")) && skuByCode(a.getString("skuId")) == null) {
                if (bin(a.getString("bin")) == null) throw fail("仓位【" + a.getString("bin") + "】不存在");
                p.put("bin", bin(a.getString("bin")).getString("bin"));
                log("上架", "箱" + p.getString("pack_id") + " 整箱上架到 " + p.getString("bin"), "packId", p.getString("pack_id"), "bin", p.getString("bin"));
                JSONArray rows = new JSONArray();
                for (JSONObject r : stockAt(p.getString("pack_id"))) rows.add(obj("bin", p.getString("bin"), "qty", r.get("qty")));
                return obj("sku_items", rows, "code", "", "batchId", "", "date", "", "expirationDate", "");
            }
            String from = first(a.getString("fromPackId")).isEmpty() ? staging(first(c.query.get("default_pack_type"), "in")) : mustLocation(a.getString("fromPackId"));
            return remarked(shelve(mustSku(a.getString("skuId")).getString("sku_id"), from, a.getString("bin"), dec(a.get("qty")), false), a.getString("remark"));
        });
        onApi("/webapi/WmsApi/Shelve/SkuShelve", c -> {
            JSONObject d = c.data();
            String from = first(d.getString("fromPackId")).isEmpty() ? staging(first(d.getString("defaultPackType"), "in")) : mustLocation(d.getString("fromPackId"));
            JSONArray lines = d.getJSONArray("shelveIOItems");
            if (lines == null || lines.isEmpty()) {
                JSONObject s = mustSku(d.getString("skuId"));
                // Goods kept by production batch go onto the bin as the batch the request names; without one the answer's code 1 asks for it.
                if (productionBatch(s) && first(d.getString("batchId")).isEmpty()) return obj("code", "1", "sku_items", new JSONArray());
                JSONObject batch = productionBatch(s) ? obj("batch_id", d.getString("batchId"), "produced_date", first(d.getString("producedDate")), "expiration_date", first(d.getString("expirationDate"))) : null;
                return remarked(shelve(s.getString("sku_id"), from, d.getString("bin"), dec(d.get("qty")), d.getBooleanValue("isBindSkuBin"), batch), d.getString("remark"));
            }
            JSONObject io = find("purchaseIns", "io_id", d.getString("shelveIOId")), r = null;
            for (Object o : lines) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("skuId")).getString("sku_id");
                JSONObject done = io == null || io.getJSONObject("shelved") == null ? new JSONObject() : io.getJSONObject("shelved");
                if (io != null && dec(done.get(id)).add(dec(i.get("qty"))).compareTo(dec(ioQtys(io).get(id))) > 0) throw fail("商品【" + id + "】上架数量超过入库单数量");
                r = remarked(shelve(id, from, d.getString("bin"), dec(i.get("qty")), false), d.getString("remark"));
                if (io != null) io.put("shelved", done.fluentPut(id, dec(done.get(id)).add(dec(i.get("qty")))));
            }
            return r;
        });
        // Put-away by inbound order: each line says how much of it the staging area still holds (default_pack_qty), which the
        // screen caps the put-away at.
        onApi("/webapi/WmsApi/ShelveQuery/LoadShelveItemsByIOId", c -> {
            Object dd = c.body.get("data");
            String ioId = dd instanceof JSONObject ? first(((JSONObject) dd).getString("ioId")) : String.valueOf(dd);
            JSONObject io = find("purchaseIns", "io_id", ioId);
            if (io == null) throw fail("入库单【" + ioId + "】不存在");
            JSONObject done = io.getJSONObject("shelved") == null ? new JSONObject() : io.getJSONObject("shelved");
            JSONArray r = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : ioQtys(io).entrySet()) {
                JSONObject s = sku(e.getKey());
                r.add(obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"), "propertiesValue", s.getString("properties_value"),
                        "qty", e.getValue(), "onShelvesQty", dec(done.get(e.getKey())), "default_pack_qty", qty(e.getKey(), io.getString("to"))));
            }
            return r;
        });
        on("/app/wms/ToPack/ToBin.aspx", "GetNumSkuBinInfo", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.arg(0));
            if (sn == null) throw fail("唯一码【" + c.arg(0) + "】不存在");
            if (sn.get("bin") == null || stagingType(sn.getString("bin")) == null && pack(sn.getString("bin")) == null) throw fail("唯一码【" + c.arg(0) + "】不在暂存位，不能上架");
            c.body = obj("data", obj("SkuId", sn.getString("sku_id"), "PackId", sn.getString("bin")));
            JSONObject r = (JSONObject) api.get("/webapi/wmsapi/skubinquery/loadandcalcskubininfos").run(c);
            JSONObject g = r.getJSONArray("sku_bin_items").getJSONObject(0);
            r.putAll(obj("fromPackQty", qty(sn.getString("sku_id"), sn.getString("bin")), "sku_bin_items", g.getJSONArray("SkuBinItemsWhId"), "sku_empty_bin", g.get("SkuEmptyBinWhId")));
            if (wmsSetting(currentUser).getBooleanValue("SkuSnActivated")) r.put("num_sku_id", snPrefix(sn));
            return r;
        });
        // (false, sku, "", source warehouse type, false): the SKU's stock on the type's staging (fromPackQty), its bound bin and the bins holding it
        on("/app/wms/ToPack/ToBin.aspx", "GetSkuBinInfoJson", c -> {
            String type = db.getJSONObject("stagings").containsKey(c.arg(3)) ? c.arg(3) : "in";
            c.body = obj("data", obj("SkuId", c.arg(1), "FromWarehouseType", type));
            JSONObject r = (JSONObject) api.get("/webapi/wmsapi/skubinquery/loadandcalcskubininfos").run(c);
            JSONObject g = r.getJSONArray("sku_bin_items").getJSONObject(0);
            r.put("sku_bin_items", g.getJSONArray("SkuBinItemsWhId"));
            if (g.get("SkuEmptyBinWhId") != null) r.put("sku_empty_bin", g.get("SkuEmptyBinWhId"));
            return r;
        });
        on("/app/wms/ToPack/ToBin.aspx", "NumSkuToBin", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.arg(1));
            if (sn == null || sn.get("bin") == null) throw fail("唯一码【" + c.arg(1) + "】不在库内");
            JSONObject r = shelve(sn.getString("sku_id"), sn.getString("bin"), c.arg(0), BigDecimal.ONE, false);
            sn.put("bin", bin(c.arg(0)).getString("bin"));
            return r;
        });
        on("/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", c -> {
            JSONObject po = purchase(c.arg(0));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            return poDetail(po);
        });
        on("/app/wms/ToPack/ToBin.aspx", "FastToBin", c -> {
            JSONObject a = c.argObj(0);
            if (bin(a.getString("BinName")) == null) throw fail("仓位【" + a.getString("BinName") + "】不存在");
            String to = bin(a.getString("BinName")).getString("bin"), id = mustSku(a.getString("SkuId")).getString("sku_id");
            Map<String, BigDecimal> items = new LinkedHashMap<>();
            items.put(id, dec(a.get("Qty")));
            keepPrices(receive(purchase(a.get("PoId")), first(a.getString("SupplierId"), sku(id).getString("supplier_id")), items, to, first(a.getString("Remark"), "快速上架"), "快速上架").get("io_id"),
                    new JSONArray(List.of(a)));
            return obj("sku_items", new JSONArray(List.of(obj("bin", to, "qty", qty(id, to)))), "code", "", "batchId", "");
        });
        on("/app/wms/ToPack/ToBin.aspx", "BatchFastToBin", c -> {
            JSONObject a = c.argObj(0);
            Map<String, Map<String, BigDecimal>> byBin = new LinkedHashMap<>();
            for (Object o : a.getJSONArray("Items") == null ? new JSONArray() : a.getJSONArray("Items")) {
                JSONObject i = (JSONObject) o;
                String b = first(i.getString("bin"), a.getString("BinName"));
                if (bin(b) == null) throw fail("仓位【" + b + "】不存在");
                byBin.computeIfAbsent(bin(b).getString("bin"), k -> new LinkedHashMap<>()).merge(mustSku(first(i.getString("SkuId"), i.getString("sku_id"))).getString("sku_id"), dec(i.get("Qty")), BigDecimal::add);
            }
            if (byBin.isEmpty()) throw fail("上架数据为空");
            for (Map.Entry<String, Map<String, BigDecimal>> e : byBin.entrySet())
                receive(purchase(a.get("poId")), a.get("supplierId"), e.getValue(), e.getKey(), first(a.getString("Remark"), "快速上架"), "快速上架");
            return true;
        });
        on("/app/wms/ToPack/ToBin.aspx", "PurchaseAutoInAndToBinPlus", c -> {
            String binName = c.arg(1);
            JSONObject ip = find("inboundPacks", "pack_id", c.arg(0)), p = pack(c.arg(0));
            if (ip == null && p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            if (first(binName).isEmpty()) return obj("pack_id", c.arg(0), "items", ip != null ? ip.getJSONArray("items") : qtyRows(stockAt(p.getString("pack_id"))));
            if (bin(binName) == null) throw fail("仓位【" + binName + "】不存在");
            if (ip != null && eq(ip.getString("status"), "WaitIn")) {
                c.args = new JSONArray(List.of(obj("pack_id", c.arg(0)).toJSONString()));
                c.method = "CheckPackAndIn";
                aspx.get("/app/wms/incount/incount.aspx#checkpackandin").run(c);
                p = pack(ip.getString("pack_id"));
            }
            p.put("bin", bin(binName).getString("bin"));
            log("上架", "箱" + p.getString("pack_id") + " 上架到 " + binName, "packId", p.getString("pack_id"), "bin", binName);
            return obj("pack_id", p.getString("pack_id"), "bin", p.getString("bin"));
        });
        onApi("/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", c -> {
            JSONObject b = bin(c.data().getString("name"));
            if (b == null || !b.getBooleanValue("mobile")) throw fail("移动仓位【" + c.data().getString("name") + "】不存在");
            JSONArray packs = new JSONArray();
            for (JSONObject p : list("packs")) if (eq(p.getString("bin"), b.getString("bin"))) packs.add(obj("packId", p.getString("pack_id"), "skus", mobileSkus(p.getString("pack_id"))));
            return obj("binName", b.getString("bin"), "packId", b.getString("bin"), "skus", mobileSkus(b.getString("bin")), "packs", packs);
        });

        // ---- taking goods off a bin (下架), box moves, opening, freezing
        on("/app/wms/ToPack/ToPack.aspx", "CheckBinSku", c -> {
            String loc = mustLocation(c.arg(0)), id = mustSku(first(c.arg(1), c.arg(2))).getString("sku_id");
            if (qty(id, loc).signum() <= 0) throw fail("【" + loc + "】上没有商品【" + id + "】");
            return obj("SkuId", id, "packid", loc, "qty", qty(id, loc), "SubPackQty", 0);
        });
        on("/app/wms/ToPack/ToPack.aspx", "SaveQty,SaveAllQty", c -> {
            boolean all = c.method.equalsIgnoreCase("SaveAllQty");
            String from = mustLocation(c.arg(0)), packId = c.arg(1);
            String to = first(packId).isEmpty() ? staging(typeOfWh(first(c.query.get("whId"), whIdOf(from)))) : location(packId) != null ? location(packId) : newPackWithId(packId, staging("default"));
            if (all) {
                for (JSONObject r : stockAt(from)) move(r.getString("sku_id"), from, to, dec(r.get("qty")));
                log("下架", from + " 整仓下架到 " + to, "bin", from);
            } else {
                String id = mustSku(c.arg(2)).getString("sku_id");
                BigDecimal q = dec(c.arg(4));
                if (q.signum() <= 0) throw fail("下架数量必须大于0");
                move(id, from, to, q);
                log("下架", id + " x" + q.toPlainString() + " 从 " + from + " 下架到 " + to, "skuId", id, "bin", from, "qty", q.intValue(), "packId", to);
            }
            return "true";
        });
        on("/app/wms/ToPack/ToPack.aspx", "CheckPack", this::checkBin);
        on("/app/wms/Pack/MovePack.aspx", "GetSkuPackInfo", c -> {
            JSONObject p = pack(c.arg(0));
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            List<JSONObject> in = stockAt(p.getString("pack_id"));
            if (in.isEmpty()) throw fail("箱【" + c.arg(0) + "】为空箱");
            JSONObject s = sku(in.get(0).getString("sku_id"));
            Map<String, Integer> bins = new LinkedHashMap<>();
            for (JSONObject x : list("packs"))
                if (x != p && bin(x.getString("bin")) != null) for (JSONObject r : stockAt(x.getString("pack_id"))) if (eq(r.getString("sku_id"), s.getString("sku_id"))) bins.merge(x.getString("bin"), 1, Integer::sum);
            JSONArray bp = new JSONArray();
            for (Map.Entry<String, Integer> e : bins.entrySet()) bp.add(obj("binName", e.getKey(), "packQty", e.getValue()));
            return obj("pack_id", p.getString("pack_id"), "sku_id", s.getString("sku_id"), "properties_value", s.getString("properties_value"), "wh_type", typeOfWh(whIdOf(p.getString("pack_id"))),
                    "batch_id", "", "bin", p.getString("bin"), "binPacks", bp, "hintBin", first(s.getString("bind_bin")).isEmpty() ? "" : "推荐仓位：" + s.getString("bind_bin"), "qty", in.get(0).get("qty"));
        });
        on("/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", c -> {
            JSONObject a = c.argObj(0);
            String loc = first(a.getString("fromPackId")).isEmpty() ? staging(first(a.getString("warehouseType"), "in")) : mustLocation(a.getString("fromPackId"));
            JSONArray r = new JSONArray();
            for (JSONObject x : stockAt(loc))
                if (first(a.getString("skuId")).isEmpty() || eq(x.getString("sku_id"), mustSku(a.getString("skuId")).getString("sku_id"))) {
                    JSONObject s = sku(x.getString("sku_id"));
                    r.add(obj("batch_id", "", "expiration_date", "", "created", "", "sku_id", s.getString("sku_id"), "qty", x.get("qty"), "supplier_id", s.getIntValue("supplier_id"),
                            "supplier_code", supplier(s.get("supplier_id")) == null ? "" : supplier(s.get("supplier_id")).getString("supplier_code"), "supplier_name", supplierName(s.get("supplier_id"))));
                }
            return r;
        });
        // The production batches that the stock of goods holds, each once with its quantity: of the goods asked (skuId) and their
        // supplier (supplierId), or the batch asked by its id (batchId).
        on("/app/wms/ToPack/ToBin.aspx", "GetBatchInfoListJson", c -> {
            JSONObject a = c.argObj(0);
            String id = first(a.getString("skuId")).isEmpty() ? "" : mustSku(a.getString("skuId")).getString("sku_id");
            Map<String, JSONObject> batches = new LinkedHashMap<>();
            for (JSONObject x : list("stock")) {
                JSONObject s = sku(x.getString("sku_id"));
                if (first(x.getString("batch_id")).isEmpty() || !id.isEmpty() && !eq(id, s.getString("sku_id")) || !first(a.getString("batchId")).isEmpty() && !eq(a.getString("batchId"), x.getString("batch_id"))
                        || !first(a.getString("supplierId")).isEmpty() && !eq(a.getString("supplierId"), s.getString("supplier_id"))) continue;
                JSONObject b = batches.computeIfAbsent(s.getString("sku_id") + "/" + x.getString("batch_id"), k -> obj("batch_id", x.getString("batch_id"), "produced_date", x.getString("produced_date"),
                        "expiration_date", first(x.getString("expiration_date")), "modified", x.getString("produced_date"), "status", "Confirmed", "sku_id", s.getString("sku_id"), "qty", BigDecimal.ZERO,
                        "supplier_id", s.getIntValue("supplier_id"), "supplier_code", supplier(s.get("supplier_id")) == null ? "" : supplier(s.get("supplier_id")).getString("supplier_code"),
                        "supplier_name", supplierName(s.get("supplier_id"))));
                b.put("qty", dec(b.get("qty")).add(dec(x.get("qty"))));
            }
            return new JSONArray(new ArrayList<>(batches.values()));
        });
        on("/app/wms/Wave/PickWave.aspx", "MobileModifyFreezeQty", c -> {
            JSONObject a = c.argObj(0);
            String loc = mustLocation(a.getString("PackId"));
            BigDecimal q = dec(a.get("Qty"));
            if (q.signum() < 0) throw fail("冻结数量不能小于0");
            for (JSONObject r : stockAt(loc)) {
                if (pack(loc) == null && !eq(r.getString("sku_id"), a.getString("SkuId"))) continue;
                BigDecimal f = pack(loc) != null ? (q.signum() == 0 ? BigDecimal.ZERO : dec(r.get("qty"))) : q;
                if (f.compareTo(dec(r.get("qty"))) > 0) throw fail("冻结数量不能大于库存" + dec(r.get("qty")).toPlainString());
                r.put("freeze", f);
                log(f.signum() == 0 ? "解冻库存" : "冻结库存", loc + " " + r.getString("sku_id") + " 冻结数量" + f.toPlainString(), "skuId", r.getString("sku_id"), "bin", loc, "qty", f.intValue());
            }
            return true;
        });

        // ---- packing goods into boxes (装箱) and registering boxes (箱登记), bin bindings
        on("/app/wms/ToPack/ToPack.aspx", "CheckPackJson", c -> {
            JSONObject a = c.argObj(0);
            String id = first(a.getString("pack_id"), c.arg(0));
            JSONObject p = pack(id);
            if (p == null && bin(id) != null) throw fail("【" + id + "】是仓位，不是箱号");
            if (p == null) p = pack(newPackWithId(id, staging(first(a.getString("pack_type"), c.query.get("pack_type"), "default"))));
            JSONArray items = new JSONArray();
            for (JSONObject r : stockAt(p.getString("pack_id"))) {
                JSONObject row = skuRow(sku(r.getString("sku_id")));
                row.putAll(obj("short_name", sku(r.getString("sku_id")).getString("name"), "qty", r.get("qty"), "pb_id", "", "pb_date", "", "expiration_date", ""));
                items.add(row);
            }
            return obj("pack_id", p.getString("pack_id"), "supplier_id", 0, "bin", p.getString("bin"), "items", items);
        });
        on("/app/wms/ToPack/ToPack.aspx", "NewPack", c -> newPack(staging(first(c.query.get("pack_type"), "default")), first(c.query.get("pack_type"), "default")).getString("pack_id"));
        on("/app/wms/ToPack/ToPack.aspx", "ToPackJson,ToPackJsonMultiSku", c -> {
            JSONObject a = c.argObj(0);
            String type = first(a.getString("packType"), c.query.get("pack_type"), "default");
            String from = first(a.getString("fromPackId")).isEmpty() ? staging(type) : mustLocation(a.getString("fromPackId"));
            String to = location(a.getString("toPackId")) != null ? location(a.getString("toPackId")) : newPackWithId(a.getString("toPackId"), staging(type));
            if (stagingType(to) != null) throw fail("请扫描箱号");
            JSONArray lines = a.getJSONArray("skuList");
            if (lines == null) lines = new JSONArray(List.of(obj("skuId", a.getString("skuId"), "qty", a.get("qty"))));
            for (Object o : lines) {
                String id = mustSku(((JSONObject) o).getString("skuId")).getString("sku_id");
                BigDecimal q = dec(((JSONObject) o).get("qty"));
                if (q.signum() <= 0) throw fail("装箱数量必须大于0");
                move(id, from, to, q);
                log("装箱", id + " x" + q.toPlainString() + " 从 " + from + " 装入箱 " + to, "skuId", id, "qty", q.intValue(), "packId", to, "bin", from);
            }
            if (c.method.equalsIgnoreCase("ToPackJsonMultiSku")) return new JSONArray(List.of(to));
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject r : stockAt(to)) total = total.add(dec(r.get("qty")));
            return obj("pack_id", to, "qty", total, "fromPackQty", qty(mustSku(lines.getJSONObject(0).getString("skuId")).getString("sku_id"), from));
        });
        on("/app/wms/ToPack/ToPack.aspx", "BatchToPack", c -> {
            JSONObject a = c.argObj(0);
            String type = first(c.query.get("pack_type"), "default");
            String from = first(a.getString("fromPackId")).isEmpty() ? staging(type) : mustLocation(a.getString("fromPackId"));
            int n = Math.max(1, a.getIntValue("packQty"));
            JSONArray lines = a.getJSONArray("skuList") == null ? new JSONArray() : a.getJSONArray("skuList");
            if (lines.isEmpty()) throw fail("没有装箱商品");
            for (Object o : lines) {
                String id = mustSku(((JSONObject) o).getString("skuId")).getString("sku_id");
                BigDecimal need = dec(((JSONObject) o).get("qty")).multiply(new BigDecimal(n));
                if (qty(id, from).compareTo(need) < 0) throw fail("【" + from + "】商品【" + id + "】库存不足，需要" + need.toPlainString() + "，现有" + qty(id, from).toPlainString());
            }
            JSONArray ids = new JSONArray();
            for (int i = 0; i < n; i++) {
                String to = newPack(from.equals(staging(type)) ? from : staging(type), type).getString("pack_id");
                for (Object o : lines) move(mustSku(((JSONObject) o).getString("skuId")).getString("sku_id"), from, to, dec(((JSONObject) o).get("qty")));
                ids.add(to);
            }
            log("装箱", "批量装箱" + n + "箱 从 " + from + "：" + ids.toJSONString(), "bin", from);
            return ids;
        });
        on("/app/wms/Pack/InputPack.aspx", "InputPack", c -> {
            if (bin(c.arg(0)) == null) throw fail("仓位【" + c.arg(0) + "】不存在");
            if (first(c.arg(1)).isEmpty() || !c.arg(1).matches("[A-Za-z0-9]+")) throw fail("箱号【" + c.arg(1) + "】格式错误");
            if (location(c.arg(1)) != null) throw fail("箱号【" + c.arg(1) + "】已存在");
            newPackWithId(c.arg(1), bin(c.arg(0)).getString("bin"));
            log("初始化箱登记", "箱" + c.arg(1) + " 登记到仓位 " + c.arg(0), "packId", c.arg(1), "bin", c.arg(0));
            return "true";
        });
        on("/app/wms/Combine.aspx", "GetSkuBoundBin", c -> obj("Bin", first(mustSku(c.arg(0)).getString("bind_bin")), "Skuid", mustSku(c.arg(0)).getString("sku_id")));
        on("/app/wms/Combine.aspx", "RemoveBinBinding", c -> {
            String b = first(c.argObj(0).getString("bin"), c.arg(0));
            int n = 0;
            for (JSONObject s : list("skus")) if (eq(s.getString("bind_bin"), b)) { s.put("bind_bin", ""); n++; }
            log("仓位绑定", "解除仓位 " + b + " 的绑定 " + n + "个商品", "bin", b);
            return "true";
        });
        on("/app/wms/Combine.aspx", "SetSkuBinByBatch,SetSkuBins", c -> {
            String b = c.method.equalsIgnoreCase("SetSkuBins") ? c.arg(0) : c.argObj(0).getString("binName");
            if (bin(b) == null) throw fail("仓位【" + b + "】不存在");
            String ids = c.method.equalsIgnoreCase("SetSkuBins") ? c.arg(1) : c.argObj(0).getString("skuId");
            for (String id : ids.split(",")) if (!id.trim().isEmpty()) mustSku(id.trim()).put("bind_bin", bin(b).getString("bin"));
            log("仓位绑定", ids + " 绑定到 " + b, "bin", b);
            return "true";
        });

        // ---- counting: by warehouse, by box, one SKU per bin, by box of one SKU, shops, count tasks, tours
        on("/app/wms/Pack/ItemCount.aspx", "GetWarehouse", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject w : list("warehouses")) r.put(w.getString("name"), w.getString("wh_id"));
            return r;
        });
        on("/app/wms/Pack/ItemCount.aspx", "GetSkuBin", c -> {
            String id = mustSku(c.arg(0)).getString("sku_id");
            JSONArray r = new JSONArray();
            for (JSONObject x : stockOf(id)) {
                String loc = x.getString("bin"), wh = whIdOf(loc);
                if (!first(c.arg(1)).isEmpty() && !eq(wh, c.arg(1))) continue;
                JSONObject s = sku(id);
                r.add(obj("pack_id", loc, "bin", pack(loc) != null ? pack(loc).getString("bin") : loc, "sku_id", id, "pack_type", pack(loc) != null ? "Pack" : stagingType(loc) != null ? "Staging" : "Bin",
                        "wh_id", num(wh), "supplier_id", s.getIntValue("supplier_id"), "supplier_name", supplierName(s.get("supplier_id")), "qty", x.get("qty"),
                        "created", first(x.getString("produced_date")), "batch_id", first(x.getString("batch_id")), "expiration_date", first(x.getString("expiration_date"))));
            }
            return r;
        });
        on("/app/wms/Pack/ItemCount.aspx", "StockTakeByPro", c -> {
            JSONArray items = c.argObj(0).getJSONArray("Items");
            for (Object o : items == null ? new JSONArray() : items) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("SkuId")).getString("sku_id"), loc = mustLocation(first(i.getString("PackId"), i.getString("Bin"))), batch = first(i.getString("BatchId"));
                // a batch's row counts that batch's stock at its place (a new batch comes with its produced and expiration dates)
                if (!batch.isEmpty()) {
                    BigDecimal had = BigDecimal.ZERO;
                    for (JSONObject r : stockAt(loc)) if (eq(r.getString("sku_id"), id) && eq(r.getString("batch_id"), batch)) had = had.add(dec(r.get("qty")));
                    addStock(id, loc, dec(i.get("Qty")).subtract(had), obj("batch_id", batch, "produced_date", first(i.getString("Created")), "expiration_date", first(i.getString("expiration_date"))));
                    log("盘点", loc + " " + id + " 批次" + batch + " 盘点为" + dec(i.get("Qty")).toPlainString(), "bin", loc, "whId", whIdOf(loc));
                    continue;
                }
                Map<String, BigDecimal> m = new LinkedHashMap<>();
                m.put(id, dec(i.get("Qty")));
                count(loc, m, false, "盘点");
            }
            return "true";
        });
        onApi("/webapi/WmsApi/Inventory/Getlist", c -> {
            JSONArray r = new JSONArray();
            for (Object id : c.data().getJSONArray("SkuIds") == null ? new JSONArray() : c.data().getJSONArray("SkuIds")) r.add(obj("skuId", id, "qty", whQty(mustSku(id.toString()).getString("sku_id"), c.data().getString("whId"))));
            return r;
        });
        on("/app/wms/Pack/ItemCount.aspx", "TakeStockNoPackMultSkus,TakeStockNoPackJSON", c -> {
            JSONObject a = c.argObj(0);
            String wh = first(a.getString("wh_id"), "1");
            for (Object o : a.getJSONArray("skuItems") == null ? new JSONArray() : a.getJSONArray("skuItems")) {
                JSONObject i = (JSONObject) o;
                JSONObject s = mustSku(i.getString("sku_id"));
                BigDecimal diff = dec(i.get("qty")).subtract(whQty(s.getString("sku_id"), wh));
                if (diff.signum() == 0) continue;
                String at = bin(s.getString("bind_bin")) != null && eq(whIdOf(s.getString("bind_bin")), wh) ? s.getString("bind_bin") : staging(typeOfWh(wh));
                if (diff.signum() > 0) addStock(s.getString("sku_id"), at, diff);
                else for (JSONObject r : stockOf(s.getString("sku_id")))
                    if (diff.signum() < 0 && eq(whIdOf(r.getString("bin")), wh)) {
                        BigDecimal t = dec(r.get("qty")).min(diff.negate());
                        addStock(s.getString("sku_id"), r.getString("bin"), t.negate());
                        diff = diff.add(t);
                    }
                log("盘点", whName(wh) + " " + s.getString("sku_id") + " 盘点为" + dec(i.get("qty")).toPlainString(), "skuId", s.getString("sku_id"), "whId", wh, "qty", dec(i.get("qty")).intValue());
            }
            return "true";
        });
        on("/app/wms/Pack/PackCount.aspx", "LoadBinInfo", c -> {
            if (bin(c.arg(0)) == null) throw fail("仓位【" + c.arg(0) + "】不存在");
            List<String> ids = new ArrayList<>();
            for (JSONObject p : list("packs")) if (eq(p.getString("bin"), c.arg(0))) ids.add(p.getString("pack_id"));
            return obj("PackIds", String.join(",", ids), "bin", bin(c.arg(0)).getString("bin"), "count", ids.size());
        });
        on("/app/wms/Pack/PackCount.aspx", "LoadPackInfo", c -> {
            JSONObject p = pack(c.arg(0));
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            return qtyRows(stockAt(p.getString("pack_id")));
        });
        on("/app/wms/Pack/PackCount.aspx", "SaveJSON", c -> {
            JSONObject a = c.argObj(0);
            return packCount(a.getString("bin_name"), a.getString("pack_ids"), null);
        });
        on("/app/wms/Pack/BoxCount.aspx", "CheckFirstPack,CheckOtherPack", c -> {
            boolean firstPack = c.method.equalsIgnoreCase("CheckFirstPack");
            if (firstPack && bin(c.arg(0)) == null) throw fail("仓位【" + c.arg(0) + "】不存在");
            JSONObject p = pack(c.arg(1));
            if (p == null) throw fail("箱号【" + c.arg(1) + "】不存在");
            List<JSONObject> in = stockAt(p.getString("pack_id"));
            if (in.size() != 1) throw fail(in.isEmpty() ? "箱【" + c.arg(1) + "】为空箱" : "箱【" + c.arg(1) + "】为混装箱，不能按单一商品盘点");
            String id = in.get(0).getString("sku_id");
            if (!firstPack && !eq(id, c.arg(0))) throw fail("箱【" + c.arg(1) + "】的商品是【" + id + "】，不是【" + c.arg(0) + "】");
            JSONObject r = skuRow(sku(id));
            int n = 0;
            if (firstPack) for (JSONObject x : list("packs")) if (eq(x.getString("bin"), c.arg(0)) && stockAt(x.getString("pack_id")).size() == 1 && eq(stockAt(x.getString("pack_id")).get(0).getString("sku_id"), id)) n++;
            r.putAll(obj("qty", in.get(0).get("qty"), "pack_id", p.getString("pack_id"), "system_count", n));
            return r;
        });
        on("/app/wms/Pack/BoxCount.aspx", "Save", c -> {
            JSONObject a = c.argObj(0);
            return packCount(a.getString("bin_id"), a.getString("pack_ids"), mustSku(a.getString("sku_id")).getString("sku_id"));
        });
        onApi("/webapi/WmsApi/StockTake/StockTakeSkusBin", c -> {
            JSONObject d = c.data();
            String loc = mustLocation(d.getString("packId"));
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            JSONObject items = d.getJSONObject("items") == null ? new JSONObject() : d.getJSONObject("items");
            for (Map.Entry<String, Object> e : items.entrySet()) {
                String id = mustSku(e.getKey()).getString("sku_id");
                m.merge(id, dec(e.getValue()).add(d.getBooleanValue("isIncrementTake") ? qty(id, loc) : BigDecimal.ZERO), BigDecimal::add);
            }
            if (m.isEmpty()) throw fail("盘点数据不能为空");
            count(loc, m, false, "单品盘点");
            return true;
        });
        onApi("/webapi/WmsApi/StockTake/CreateStockTakeByPack", c -> {
            JSONObject d = c.data();
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            JSONObject items = d.getJSONObject("items") == null ? new JSONObject() : d.getJSONObject("items");
            for (Map.Entry<String, Object> e : items.entrySet()) m.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
            count(mustLocation(d.getString("packId")), m, true, "巡仓盘点");
            return true;
        });
        on("/app/wms/Pack/ItemCount.aspx", "GetPosShops", c -> {
            JSONObject m = new JSONObject(true);
            for (JSONObject s : list("shops")) if (eq(s.getString("shop_site"), "线下门店")) m.put("-" + s.getString("shop_id"), s.getString("shop_name"));
            return obj("PosShops", m);
        });
        on("/app/wms/Pack/ItemCount.aspx", "GetPosShopInventory", c -> obj("Qty", shopQty(shopIdOf(c.arg(0)), mustSku(c.arg(1)).getString("sku_id")), "SkuId", c.arg(1)));
        on("/app/wms/Pack/ItemCount.aspx", "TakePosShopStock", c -> {
            String shop = shopIdOf(c.arg(0));
            if (find("shops", "shop_id", shop) == null) throw fail("门店【" + c.arg(0) + "】不存在");
            JSONObject items = JSON.parseObject(first(c.arg(2), "{}"));
            if (items.isEmpty()) throw fail("没有盘点数据");
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : items.entrySet()) m.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
            if (eq(c.arg(3), "ALL")) for (JSONObject r : list("shopStock")) if (eq(r.getString("shop_id"), shop)) m.putIfAbsent(r.getString("sku_id"), BigDecimal.ZERO);
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
                JSONObject row = null;
                for (JSONObject r : list("shopStock")) if (eq(r.getString("shop_id"), shop) && eq(r.getString("sku_id"), e.getKey())) row = r;
                if (row == null) arr("shopStock").add(row = obj("shop_id", num(shop), "sku_id", e.getKey(), "qty", 0));
                text.append(' ').append(e.getKey()).append(' ').append(dec(row.get("qty")).toPlainString()).append("→").append(e.getValue().toPlainString());
                row.put("qty", e.getValue());
            }
            long io = num(c.arg(4)) > 0 ? num(c.arg(4)) : nextId("shopCounts", "io_id", 97000);
            arr("shopCounts").add(obj("io_id", io, "shop_id", num(shop), "items", items, "created", now()));
            log("门店盘点", shopName(shop) + " 盘点单" + io + ":" + text);
            return obj("io_id", io);
        });
        on("/app/wms/stockTask/stockTaskList.aspx", "LoatStockTasks", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject t : list("stockTasks"))
                if (!eq(t.getString("status"), "Finished")) r.add(obj("st_id", t.get("st_id"), "wh_id", t.get("wh_id"), "warehouse", whName(t.getString("wh_id")), "type", t.getString("type"),
                        "is_show_stock", t.getBooleanValue("is_show_stock"), "is_open_pack", t.getBooleanValue("is_open_pack"), "remark", t.getString("remark"), "showSkuType", 1));
            return r;
        });
        on("/app/wms/stockTask/stockTaskList.aspx", "GetNextPlan,GetUnPackAllPlans", c -> {
            JSONObject t = stockTask(c.argObj(0).getString("taskId"));
            JSONArray todo = new JSONArray();
            for (Object b : t.getJSONArray("bins")) if (!t.getJSONArray("done").contains(b)) todo.add(b);
            if (todo.isEmpty()) { t.put("status", "Finished"); log("盘点任务", "盘点任务" + t.getString("st_id") + " 完成"); }
            return c.method.equalsIgnoreCase("GetNextPlan") ? (todo.isEmpty() ? "" : todo.getString(0)) : todo;
        });
        on("/app/wms/stockTask/stockTaskList.aspx", "GetPlanDetailByBin,GetPlanByBin", c -> {
            JSONObject t = stockTask(c.argObj(0).getString("taskId"));
            String b = c.argObj(0).getString("bin");
            int i = t.getJSONArray("bins").indexOf(bin(b) == null ? b : bin(b).getString("bin"));
            if (i < 0) throw fail("仓位【" + b + "】不在盘点任务内，请按提示盘点");
            String at = t.getJSONArray("bins").getString(i);
            JSONObject skuQtys = new JSONObject(true);
            JSONArray items = new JSONArray(), packs = new JSONArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject r : stockAt(at)) {
                skuQtys.put(r.getString("sku_id"), t.getBooleanValue("is_show_stock") ? dec(r.get("qty")) : BigDecimal.ZERO);
                items.add(obj("sku_id", r.getString("sku_id"), "qty", r.get("qty"), "pack_id", at, "name", sku(r.getString("sku_id")).getString("name"), "freeze_qty", dec(r.get("freeze")), "pre_reduce_stock", 0));
                total = total.add(dec(r.get("qty")));
            }
            for (JSONObject p : list("packs")) if (eq(p.getString("bin"), at)) {
                JSONObject q = new JSONObject(true);
                for (JSONObject r : stockAt(p.getString("pack_id"))) q.put(r.getString("sku_id"), r.get("qty"));
                packs.add(obj("PackId", p.getString("pack_id"), "skuQtys", q));
            }
            return obj("StockPlan", obj("sp_id", t.getLongValue("st_id") * 1000 + i + 1, "st_id", t.get("st_id"), "bin", at, "status", t.getJSONArray("done").contains(at) ? "Finished" : "WaitCount"),
                    "binInfo", obj("bin", at, "pack_id", at, "pack_type", "Bin", "TotalQty", total, "whId", num(whIdOf(at)), "items", items),
                    "packQtys", packs, "skuQtys", skuQtys, "Skuids", new JSONArray(new ArrayList<>(skuQtys.keySet())));
        });
        on("/app/wms/stockTask/stockTaskList.aspx", "RecordStartTime", c -> {
            // The first count of a bin of the task records when counting it began.
            JSONObject a = c.argObj(0);
            JSONObject t = stockTask(first(a.getString("stId"), String.valueOf(a.getLongValue("spId") / 1000)));
            if (t.getJSONObject("started") == null) t.put("started", new JSONObject(true));
            t.getJSONObject("started").putIfAbsent(first(a.getString("bin"), String.valueOf(a.getLongValue("spId"))), now());
            return "true";
        });
        on("/app/wms/stockTask/stockTaskList.aspx", "SaveJSON,StockTakeSaveJSON,ClearStockPlan", c -> {
            JSONObject a = c.argObj(0);
            JSONObject t = stockTask(first(a.getString("stId"), String.valueOf(a.getLongValue("spId") / 1000)));
            String b = bin(a.getString("bin")) == null ? "" : bin(a.getString("bin")).getString("bin");
            if (!t.getJSONArray("bins").contains(b)) throw fail("仓位【" + a.getString("bin") + "】不在盘点任务内");
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            if (!c.method.equalsIgnoreCase("ClearStockPlan")) {
                JSONObject sq = a.getJSONObject("skuQtys") == null ? new JSONObject() : a.getJSONObject("skuQtys");
                for (Map.Entry<String, Object> e : sq.entrySet()) m.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
                for (Object o : a.getJSONArray("packQtys") == null ? new JSONArray() : a.getJSONArray("packQtys")) {
                    JSONObject pq = (JSONObject) o;
                    Map<String, BigDecimal> pm = new LinkedHashMap<>();
                    JSONObject psq = pq.getJSONObject("SkuQtys") == null ? new JSONObject() : pq.getJSONObject("SkuQtys");
                    for (Map.Entry<String, Object> e : psq.entrySet()) pm.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
                    String pid = location(pq.getString("packId")) != null ? location(pq.getString("packId")) : newPackWithId(pq.getString("packId"), b);
                    pack(pid).put("bin", b);
                    count(pid, pm, true, "盘点任务");
                }
            }
            count(b, m, true, "盘点任务");
            if (!t.getJSONArray("done").contains(b)) t.getJSONArray("done").add(b);
            return "true";
        });
    }

    // ---------------------------------------------------------------- the seeding screens (播种: ErpSeedActivity, ErpSeedProActivity and its presenter, the unseeded goods list, the finish confirmation)

    private void seedingScreenRoutes() {
        // ---- a wave found by a unique code (or serial number) of its goods: the picked wave whose orders still need them
        on("/app/wms/wave/seedwave.aspx", "LoadSeedWaveBySkuSn", c -> seedWave(waveToSeed(mustSku(c.arg(0)).getString("sku_id"))));
        // the SKU of a scanned unique code or serial number, as a plain string (seeding and the checkout screens)
        on("/app/wms/outcheck/CheckoutWave.aspx", "CheckAndGetSkuSn", c -> {
            Object[] s = skuByCode(c.arg(0));
            if (s == null || (int) s[1] != 2) throw fail("唯一码【" + c.arg(0) + "】不存在");
            return ((JSONObject) s[0]).getString("sku_id");
        });
        // an order's code scanned while seeding: one more piece of its goods is sown into it; answered as the order's cell. A goods' code (the screen
        // sends the SKU its lookup found) or a piece's unique code sows that goods into the order the code was sent with, else the first that still lacks it.
        on("/app/wms/wave/seedwave.aspx", "ScanOrderCode", c -> {
            JSONObject w = mustWave(c.arg(0)), o = null, sn = find("skuSns", "sku_sn", c.arg(1));
            Object[] goods = skuByCode(c.arg(1));
            String skuId = goods == null ? null : ((JSONObject) goods[0]).getString("sku_id");
            for (JSONObject x : waveOrders(w))
                if (eq(x.getString("l_id"), c.arg(1)) || eq(x.getString("o_id"), c.arg(1)) || eq(x.getString("io_id"), c.arg(1)) || eq(x.getString("so_id"), c.arg(1))
                        || sn != null && eq(x.getString("io_id"), sn.getString("io_id"))) o = x;
            if (o == null && skuId != null)
                for (JSONObject x : waveOrders(w)) if (o == null && unseededOf(x, skuId) != null) o = x;
            if (o == null) throw fail("订单码【" + c.arg(1) + "】不在批次【" + w.getString("wave_id") + "】中");
            JSONObject item = unseededOf(o, skuId);
            if (item == null) throw fail("订单【" + o.getString("o_id") + "】已播种完成");
            seedInto(w, o, item.getString("sku_id"), BigDecimal.ONE);
            if (o.getJSONObject("order_codes") == null) o.put("order_codes", new JSONObject(true));
            o.getJSONObject("order_codes").put(c.arg(1), o.getString("io_id"));
            JSONObject cell = seedCell(w, o);
            for (Object i : cell.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), item.getString("sku_id"))) cell.put("seeding_item", i);
            return cell;
        });
        // 重新播种: the wave's orders not yet checked are unseeded, all or those of the given seeding area
        on("/app/wms/wave/seedwave.aspx", "ResetSeed,ResetSeedJson", c -> {
            JSONObject w = mustWave(first(c.argObj(0).getString("WaveId"), c.arg(0)));
            String area = first(c.argObj(0).getString("SeedArea"));
            int n = 0;
            for (JSONObject o : waveOrders(w)) {
                if (o.getBooleanValue("checked") || !area.isEmpty() && !eq(o.getString("seed_area"), area)) continue;
                for (Object i : o.getJSONArray("items")) {
                    n += dec(((JSONObject) i).get("seed_qty")).intValue();
                    ((JSONObject) i).remove("seed_qty");
                }
                for (JSONObject sn : list("skuSns")) if (eq(sn.getString("seeded_io"), o.getString("io_id"))) sn.remove("seeded_io");
            }
            w.remove("seeded");
            log("重新播种", "批次" + w.getString("wave_id") + " 撤回已播" + n + "件，重新播种", "waveId", w.getString("wave_id"), "qty", n);
            return "true";
        });
        // a seeding cart (播种车) scanned on the seeding screen belongs to the wave; one that another wave still being sown holds is refused (ForceBindCarryId takes it)
        on("/app/wms/wave/pickwave.aspx", "ChangeCarryId", c -> {
            JSONObject a = c.argObj(0), w = mustWave(a.getString("wave_id"));
            String carry = a.getString("carry_id");
            for (JSONObject o : list("waves"))
                if (o != w && eq(o.getString("carry_id"), carry) && !eq(o.getString("status"), "Checked") && !seedDone(o))
                    return obj("carry_id", carry, "status", "0", "is_success", false, "wave_id", o.getString("wave_id"));
            w.put("carry_id", carry);
            log("绑定播种车", "批次" + w.getString("wave_id") + " 绑定播种车" + carry, "waveId", w.getString("wave_id"));
            return obj("carry_id", carry, "status", "1", "is_success", true, "wave_id", w.getString("wave_id"));
        });
        // a printer scanned on the seeding screen prints the wave's express labels; SetCheckPrinterV2 first checks the orders fully sown
        on("/app/wms/wave/pickwave.aspx", "SetPrinterV2,SetCheckPrinterV2", c -> {
            JSONObject a = c.argObj(0), w = mustWave(a.getString("WaveId"));
            boolean check = c.method.equalsIgnoreCase("SetCheckPrinterV2");
            String printer = first(a.getString("Printer")).replaceFirst("(?i)^(wave|check)?printer---", ""), area = first(a.getString("SeedArea"));
            w.put(check ? "checkprinter" : "printer", printer);
            StringBuilder text = new StringBuilder("打印机" + printer + " 批次" + w.getString("wave_id") + (area.isEmpty() ? "" : " 播种区" + area));
            int n = 0;
            for (JSONObject o : waveOrders(w)) {
                if (!area.isEmpty() && !eq(o.getString("seed_area"), area)) continue;
                if (check && !o.getBooleanValue("checked") && orderSeeded(o)) checkOrder(o, "播种验货");
                if (check && !o.getBooleanValue("checked")) continue;
                text.append("\n").append(lcName(o.getString("lc_id"))).append(' ').append(first(o.getString("l_id"))).append(" 订单").append(o.getString("o_id"));
                n++;
            }
            String printed = text.append("\n共").append(n).append("单").toString();
            log(check ? "播种验货打印" : "播种打印", printed, "waveId", w.getString("wave_id"), "printer", printer, "seedArea", area);
            return printed;
        });

        // ---- the seeding screen of the webapi (ErpSeedPresenter): the wave by id, cart or unique code, with its goods and seeding type
        onApi("/webapi/WmsApi/SeedWave/LoadWave", c -> {
            JSONObject d = c.data();
            JSONObject w;
            if (!first(d.getString("waveId")).isEmpty()) w = mustWave(d.getString("waveId"));
            else if (!first(d.getString("carryCode")).isEmpty()) {
                w = find("waves", "carry_id", d.getString("carryCode"));
                if (w == null) throw fail("未找到载具【" + d.getString("carryCode") + "】绑定的批次");
            } else w = waveToSeed(mustSku(d.getString("skuSn")).getString("sku_id"));
            Call x = new Call();
            x.args.add(w.getString("wave_id"));
            JSONObject r = (JSONObject) aspx.get("/app/wms/wave/seedwave.aspx#loadwave").run(x);
            JSONArray infos = new JSONArray();
            int seeded = 0, all = 0;
            // each goods with its number (numSkuId), by which the screen finds the goods of a scanned unique code: its unique codes' prefix, else its barcode
            for (Object k : r.getJSONObject("SkuNameDic").keySet()) {
                JSONObject s = sku(k.toString());
                infos.add(obj("skuId", s.getString("sku_id"), "name", s.getString("name"), "pic", s.getString("pic"), "propertiesValue", s.getString("properties_value"),
                        "iid", s.getString("i_id"), "skuCode", barcode(s), "numSkuId", first(skuSnPrefix(s.getString("sku_id")), barcode(s)), "otherSkuIds", s.getJSONArray("barcodes"), "skuPackList", new JSONArray()));
            }
            for (JSONObject o : waveOrders(w))
                for (Object i : o.getJSONArray("items")) {
                    seeded += dec(((JSONObject) i).get("seed_qty")).intValue();
                    all += dec(((JSONObject) i).get("qty")).intValue();
                }
            int type = w.getIntValue("seed_type");
            // a second-pass wave (seedType 3, 4) is sown one seeding area at a time: without an area the screen asks for one; with it, the area's orders only
            String area = first(d.getString("SeedArea"));
            if (!area.isEmpty())
                for (JSONObject o : waveOrders(w))
                    if (!eq(o.getString("seed_area"), area)) {
                        r.getJSONArray("Inouts").removeIf(io -> eq(((JSONObject) io).getString("io_id"), o.getString("io_id")));
                        r.put("order_count", String.valueOf(r.getJSONArray("Inouts").size()));
                        for (Object i : o.getJSONArray("items")) r.put("sku_qty", r.getIntValue("sku_qty") - dec(((JSONObject) i).get("qty")).intValue());
                    }
            r.putAll(obj("skuInfos", infos, "seedType", type, "isDynamicSeed", type == 4 || type == 5, "isNeedSeedArea", (type == 3 || type == 4) && area.isEmpty(), "isLastArea", lastSeedArea(w, area),
                    "seededQty", seeded, "unSeedQty", all - seeded, "Pick2SkuSns", new JSONArray()));
            return r;
        });
        // pieces sown into the orders the screen chose (a seed record per order line), a unique code (skuSn) once, as SeedQty sows it
        onApi("/webapi/WmsApi/SeedWave/WaveSeedQtys", c -> {
            JSONObject d = c.data(), w = mustWave(d.getString("wave_id"));
            JSONArray skus = d.getJSONArray("seedSkus");
            boolean orderDone = false;
            for (Object x : skus == null ? new JSONArray() : skus) {
                JSONObject k = (JSONObject) x;
                seedCode(w, k.getString("io_id"), k.getString("sku_id"), dec(k.get("qty")), k.getString("skuSn"));
                for (JSONObject o : waveOrders(w)) if (eq(o.getString("io_id"), k.getString("io_id"))) orderDone = orderSeeded(o);
            }
            return obj("seedCodeEnum", 0, "isAllAreaSeedFinish", seedDone(w), "isCurrentAreaSeedFinish", orderDone, "IsLastSeedArea", lastSeedArea(w, first(d.getString("SeedArea"))));
        });
        // dynamic seeding (动态播种): the server chooses the cell. A single piece is sown at once; else the quantity still to sow is told, and BackendSeedSku sows what is typed
        onApi("/webapi/WmsApi/SeedWave/BackendLoadSkuSeedQty", c -> {
            JSONObject d = c.data(), w = mustWave(d.getString("WaveId"));
            String id = mustSku(first(d.getString("SkuSn"), d.getString("SkuId"))).getString("sku_id");
            BigDecimal need = unseeded(w, id);
            if (need.signum() <= 0) throw fail("批次【" + w.getString("wave_id") + "】没有需要播种商品【" + id + "】的订单");
            if (!d.getBooleanValue("isSingle"))
                return obj("Qty", need, "IsSkuSeeded", false, "unSeedQty", need.intValue(), "IsLastSeedArea", true, "SeedSkusn", w.getString("wave_id") + "." + id);
            JSONObject res = backendSeed(w, id, BigDecimal.ONE);
            return obj("Qty", BigDecimal.ONE, "IsSkuSeeded", true, "seedSkuResult", res, "unSeedQty", unseeded(w, id).intValue(), "IsLastSeedArea", true,
                    "SeedSkusn", first(d.getString("SkuSn"), w.getString("wave_id") + "." + id));
        });
        onApi("/webapi/WmsApi/SeedWave/BackendSeedSku", c -> {
            JSONObject d = c.data(), w = mustWave(d.getString("WaveId"));
            JSONObject r = backendSeed(w, mustSku(first(d.getString("SkuSn"), d.getString("SkuId"))).getString("sku_id"), dec(d.get("Qty")));
            r.put("IsLastSeedArea", true);
            return r;
        });
        // the goods still to sow (漏播明细) of a dynamic wave: a record per SKU with the pieces left, its cell to be assigned (-1) when it is sown
        onApi("/webapi/WmsApi/SeedWave/GetNotSeedData", c -> {
            JSONObject w = mustWave(c.data().getString("waveId"));
            JSONArray rows = new JSONArray();
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject o : waveOrders(w)) for (Object i : o.getJSONArray("items")) ids.add(((JSONObject) i).getString("sku_id"));
            for (String id : ids) {
                JSONObject s = sku(id);
                BigDecimal left = unseeded(w, id);
                if (left.signum() > 0)
                    rows.add(obj("binId", -1, "skuId", id, "coId", coId(), "totalQty", left, "seededQty", BigDecimal.ZERO, "status", 0, "ioId", "",
                            "iId", s.getString("i_id"), "name", s.getString("name"), "propertiesValue", s.getString("properties_value"), "seedSkuSn", w.getString("wave_id") + "." + id));
            }
            return obj("skuSeedCabinetInfos", rows);
        });
        // 结束播种 (also of a seeding area): the fully sown orders are checked and the wave's seeding ends, as SeedWave.aspx FinishSeed does
        onApi("/webapi/WmsApi/SeedWave/FinishSeed,/webapi/WmsApi/SeedWave/BackendFinishSeed", c -> {
            JSONObject w = mustWave(c.data().getString("waveId"));
            Call x = new Call();
            x.args.add(w.getString("wave_id"));
            aspx.get("/app/wms/wave/seedwave.aspx#finishseed").run(x);
            // an area's finish: all areas are done only when the wave's orders of the other areas are sown
            return obj("isAllAreaSeedFinish", lastSeedArea(w, first(c.data().getString("SeedArea"))), "seedType", w.getIntValue("seed_type"));
        });
        // the bin each of the goods (comma-separated ids) is kept in: its bound bin, else a bin holding it
        on("/app/wms/Combine.aspx", "GetBinBySkus", c -> {
            JSONObject r = new JSONObject(true);
            for (String id : c.arg(0).split(",")) {
                JSONObject s = sku(id.trim());
                if (s == null) continue;
                String bin = first(s.getString("bind_bin"));
                for (JSONObject st : stockOf(s.getString("sku_id"))) if (bin.isEmpty() && bin(st.getString("bin")) != null) bin = st.getString("bin");
                r.put(s.getString("sku_id"), bin);
            }
            return r;
        });
    }

    /** The first wave being sown (picked, not checked) whose orders still need the SKU. */
    private JSONObject waveToSeed(String skuId) {
        for (JSONObject w : list("waves"))
            if (!eq(w.getString("status"), "WaitPick") && !eq(w.getString("status"), "Checked") && unseeded(w, skuId).signum() > 0) return w;
        throw fail("没有需要播种商品【" + skuId + "】的批次");
    }

    /** The pieces of a SKU the wave's orders still need sown. */
    private BigDecimal unseeded(JSONObject w, String skuId) {
        BigDecimal n = BigDecimal.ZERO;
        for (JSONObject o : waveOrders(w))
            for (Object i : o.getJSONArray("items"))
                if (eq(((JSONObject) i).getString("sku_id"), skuId)) n = n.add(dec(((JSONObject) i).get("qty")).subtract(dec(((JSONObject) i).get("seed_qty"))).max(BigDecimal.ZERO));
        return n;
    }

    /** The order's line of this SKU (null: of any goods) that is not fully sown, or null. */
    private JSONObject unseededOf(JSONObject o, String skuId) {
        for (Object i : o.getJSONArray("items"))
            if ((skuId == null || eq(((JSONObject) i).getString("sku_id"), skuId)) && dec(((JSONObject) i).get("seed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) < 0) return (JSONObject) i;
        return null;
    }

    /** Whether the seeding area is the wave's last to sow: every order of another area is sown (no area: the whole wave). */
    private boolean lastSeedArea(JSONObject w, String area) {
        for (JSONObject o : waveOrders(w)) if (!area.isEmpty() && !eq(o.getString("seed_area"), area) && !orderSeeded(o)) return false;
        return true;
    }

    private boolean orderSeeded(JSONObject o) {
        for (Object i : o.getJSONArray("items")) if (dec(((JSONObject) i).get("seed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) < 0) return false;
        return true;
    }

    /** An order of the wave as its cell in the seeding wave (seedWave's Inouts), with its quantity and what is sown. */
    private JSONObject seedCell(JSONObject w, JSONObject o) {
        for (Object x : seedWave(w).getJSONArray("Inouts")) {
            JSONObject io = (JSONObject) x;
            if (!eq(io.getString("io_id"), o.getString("io_id"))) continue;
            BigDecimal q = BigDecimal.ZERO, s = BigDecimal.ZERO;
            for (Object i : io.getJSONArray("items")) { q = q.add(dec(((JSONObject) i).get("qty"))); s = s.add(dec(((JSONObject) i).get("seed_qty"))); }
            io.putAll(obj("qty", q, "seeded_qty", s, "finished", s.compareTo(q) >= 0));
            return io;
        }
        throw fail("出库单【" + o.getString("io_id") + "】已经被取消本次拣货任务");
    }

    /** Sows n pieces of a SKU into the wave's orders that need it, in cell order; the BackendSeedSkuResBean of the last cell sown. */
    private JSONObject backendSeed(JSONObject w, String id, BigDecimal n) {
        if (n.signum() <= 0) throw fail("播种数量必须大于0");
        if (n.compareTo(unseeded(w, id)) > 0) throw fail("商品【" + id + "】只需再播" + unseeded(w, id).toPlainString() + "件");
        List<JSONObject> os = waveOrders(w);
        JSONObject last = null;
        BigDecimal rest = n;
        for (JSONObject o : os)
            for (Object i : o.getJSONArray("items")) {
                JSONObject it = (JSONObject) i;
                BigDecimal need = dec(it.get("qty")).subtract(dec(it.get("seed_qty")));
                if (rest.signum() <= 0 || !eq(it.getString("sku_id"), id) || need.signum() <= 0) continue;
                BigDecimal take = rest.min(need);
                seedInto(w, o, id, take);
                rest = rest.subtract(take);
                last = o;
            }
        return obj("isCurrentAreaSeedFinish", orderSeeded(last), "isAllSeedFinish", seedDone(w), "coId", coId(), "binId", os.indexOf(last) + 1,
                "currUnSeedQty", unseeded(w, id).intValue());
    }

    // ---------------------------------------------------------------- helpers of seeding, inbound and stock

    /** SeedWaveModel form: the wave's orders (cells) with their goods, quantities and what is already sown, and the unique codes sown (Seeds); the seed screen takes an order still to sow by its status WaitConfirm. */
    private JSONObject seedWave(JSONObject w) {
        JSONArray inouts = new JSONArray(), seeds = new JSONArray();
        JSONObject maps = new JSONObject(true), names = new JSONObject(true);
        BigDecimal total = BigDecimal.ZERO;
        int idx = 0;
        for (JSONObject o : waveOrders(w)) {
            JSONArray items = new JSONArray();
            int j = 0;
            for (Object i : o.getJSONArray("items")) {
                JSONObject it = (JSONObject) i, s = sku(it.getString("sku_id"));
                JSONObject r = skuRow(s);
                r.putAll(obj("ioi_id", o.getLongValue("io_id") * 100 + (++j), "qty", it.get("qty"), "seed_qty", dec(it.get("seed_qty")),
                        "combine_sku_id", first(it.getString("combine_sku_id")), "combine_sku_qty", combineSets(it)));
                items.add(r);
                total = total.add(dec(it.get("qty")));
                maps.put(s.getString("sku_id"), s.getString("sku_id"));
                for (Object b : s.getJSONArray("barcodes")) maps.put(b.toString(), s.getString("sku_id"));
                // with unique codes on, the app finds the goods of a scanned unique code by its SKU prefix
                if (wmsSetting(currentUser).getBooleanValue("SkuSnActivated"))
                    for (JSONObject sn : list("skuSns")) if (eq(sn.getString("sku_id"), s.getString("sku_id"))) maps.put(snPrefix(sn), s.getString("sku_id"));
                names.put(s.getString("sku_id"), s.getString("name"));
            }
            for (JSONObject sn : list("skuSns"))
                if (eq(sn.getString("seeded_io"), o.getString("io_id"))) seeds.add(obj("sku_sn", sn.getString("sku_sn"), "sku_id", sn.getString("sku_id"), "io_id", o.getLongValue("io_id"), "qty", 1));
            idx++;
            inouts.add(obj("bin_id", idx, "idx", idx, "status", o.getBooleanValue("checked") ? "Checked" : "WaitConfirm", "io_id", o.getLongValue("io_id"), "o_id", o.get("o_id"),
                    "lc_id", first(o.getString("lc_id")), "co_id", coId(), "items", items, "order_codes", o.getJSONObject("order_codes") == null ? new JSONObject() : o.getJSONObject("order_codes")));
        }
        return obj("wave_id", w.getIntValue("wave_id"), "remark", first(w.getString("remark"), waveTypeName(w.getIntValue("type"))), "sku_qty", total.intValue(),
                "order_count", String.valueOf(inouts.size()), "SkuMaps", maps, "SkuNameDic", names, "Inouts", inouts, "Seeds", seeds, "seed_begin", 1, "IsNeedBindSeedCar", false,
                "CarryCode", first(w.getString("carry_id")));
    }

    private boolean seedDone(JSONObject w) {
        for (JSONObject o : waveOrders(w))
            for (Object i : o.getJSONArray("items")) if (dec(((JSONObject) i).get("seed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) < 0) return false;
        return true;
    }

    /** Receives goods (purchase receipt): stock to a location, the order's received quantities, an inbound order. */
    private JSONObject receive(JSONObject po, Object supplierId, Map<String, BigDecimal> items, String to, String remark, String how) {
        if (po != null && !eq(po.getString("status"), "Confirmed")) throw fail("采购单【" + po.getString("po_id") + "】状态为" + poRow(po).getString("statusStr") + "，不能入库");
        JSONArray overIn = new JSONArray(), rows = new JSONArray();
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, BigDecimal> e : items.entrySet()) {
            String id = e.getKey();
            BigDecimal q = e.getValue();
            if (q.signum() <= 0) continue;
            addStock(id, to, q);
            rows.add(obj("SkuId", id, "Qty", q));
            text.append(' ').append(id).append(" x").append(q.toPlainString());
            if (po == null) continue;
            BigDecimal rest = q;
            for (Object p : po.getJSONArray("items")) {
                JSONObject pi = (JSONObject) p;
                if (!eq(pi.getString("sku_id"), id) || rest.signum() <= 0) continue;
                BigDecimal take = rest.min(notReceived(pi));
                pi.put("in_qty", dec(pi.get("in_qty")).add(take));
                rest = rest.subtract(take);
            }
            if (rest.signum() > 0) {
                overIn.add(obj("sku_id", id, "qty", rest.negate()));
                for (Object p : po.getJSONArray("items")) if (eq(((JSONObject) p).getString("sku_id"), id)) { ((JSONObject) p).put("in_qty", dec(((JSONObject) p).get("in_qty")).add(rest)); break; }
            }
        }
        if (rows.isEmpty()) throw fail("没有入库商品");
        if (po != null) {
            boolean done = true;
            for (Object p : po.getJSONArray("items")) done &= notReceived((JSONObject) p).signum() <= 0;
            if (done) po.put("status", "Finished");
            po.put("receive_status", done ? "全部入库" : "部分入库");
        }
        long ioId = nextId("purchaseIns", "io_id", 95000);
        arr("purchaseIns").add(obj("io_id", ioId, "po_id", po == null ? null : po.get("po_id"), "supplier_id", supplierId, "items", rows, "to", to, "remark", remark, "created", now(), "type", how));
        log(how, "入库单" + ioId + (po == null ? "" : " 采购单" + po.getString("po_id")) + " 到" + to + ":" + text, "bin", to, "ioId", String.valueOf(ioId), "whId", whIdOf(to));
        return obj("io_id", ioId, "overInSkus", overIn);
    }

    /** A confirmed order not yet in a wave nor matched with goods received (匹配缺货单): one that waits for its goods. */
    private boolean waitsForGoods(JSONObject o) {
        return eq(o.getString("status"), "Confirmed") && o.get("wave_id") == null && o.get("lack_matched") == null;
    }

    /** Keeps the serial numbers each request line carries (sn) that are not kept yet as its goods' serials of the inbound order IO_ID. */
    private void keepSns(Object ioId, JSONArray lines) {
        for (Object l : lines)
            for (Object sn : ((JSONObject) l).getJSONArray("sn") == null ? new JSONArray() : ((JSONObject) l).getJSONArray("sn"))
                if (find("skuSns", "sku_sn", sn.toString()) == null)
                    arr("skuSns").add(obj("sku_sn", sn.toString(), "sku_id", mustSku(((JSONObject) l).getString("SkuId")).getString("sku_id"), "io_id", ioId, "created", now()));
    }

    /** Puts the price each request line carries (Price) on its goods' row of the inbound order IO_ID. */
    private void keepPrices(Object ioId, JSONArray lines) {
        for (Object row : find("purchaseIns", "io_id", ioId).getJSONArray("items"))
            for (Object l : lines)
                if (!first(((JSONObject) l).getString("Price")).isEmpty() && eq(((JSONObject) row).getString("SkuId"), mustSku(((JSONObject) l).getString("SkuId")).getString("sku_id")))
                    ((JSONObject) row).put("Price", ((JSONObject) l).get("Price"));
    }

    /** Goods and quantities of an inbound order. */
    private Map<String, BigDecimal> ioQtys(JSONObject io) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        Object items = io.get("items");
        if (items instanceof JSONArray)
            for (Object o : (JSONArray) items) m.merge(first(((JSONObject) o).getString("SkuId"), ((JSONObject) o).getString("sku_id")), dec(first(((JSONObject) o).getString("Qty"), ((JSONObject) o).getString("qty"))), BigDecimal::add);
        else if (items instanceof JSONObject) for (Map.Entry<String, Object> e : ((JSONObject) items).entrySet()) m.merge(e.getKey(), dec(e.getValue()), BigDecimal::add);
        return m;
    }

    /** Moves goods from a staging location or box onto a bin (上架), in the reply form the put-away screens read. */
    private JSONObject shelve(String id, String from, String toBin, BigDecimal q, boolean bind) {
        return shelve(id, from, toBin, q, bind, null);
    }

    /** A put-away whose goods arrive as the production BATCH (null: none). */
    private JSONObject shelve(String id, String from, String toBin, BigDecimal q, boolean bind, JSONObject batch) {
        if (q.signum() <= 0) throw fail("上架数量必须大于0");
        String t = mustLocation(toBin);
        if (stagingType(t) != null) throw fail("不能上架到暂存位");
        if (pack(t) != null) t = pack(t).getString("bin");
        move(id, from, t, q, batch);
        if (bind) sku(id).put("bind_bin", t);
        log("上架", id + " x" + q.toPlainString() + " 从 " + from + " 上架到 " + t, "skuId", id, "bin", t, "qty", q.intValue(), "whId", whIdOf(t), "packId", pack(from) != null ? from : "");
        return obj("sku_items", new JSONArray(List.of(obj("bin", t, "qty", qty(id, t)))), "code", "", "batchId", "", "date", "", "expirationDate", "",
                "supplierId", sku(id).getIntValue("supplier_id"), "supplierName", supplierName(sku(id).get("supplier_id")), "fromPackQty", qty(id, from), "fromTotalPackQty", qty(id, from));
    }

    /** Keeps the operator's remark, when one is given, on the log line of the put-away just made; returns its reply. */
    private JSONObject remarked(JSONObject shelved, String remark) {
        if (!first(remark).isEmpty()) arr("workLog").getJSONObject(arr("workLog").size() - 1).put("remark", remark);
        return shelved;
    }

    /** Takes goods out of the main warehouse (no place given): the general staging first, then bins. */
    private void takeOut(String id, BigDecimal need) {
        BigDecimal have = BigDecimal.ZERO;
        for (JSONObject r : stockOf(id)) if (eq(whIdOf(r.getString("bin")), "1")) have = have.add(dec(r.get("qty")));
        if (have.compareTo(need) < 0) throw fail("商品【" + id + "】主仓库存不足，现有" + have.toPlainString());
        BigDecimal t = need.min(qty(id, staging("default")));
        addStock(id, staging("default"), t.negate());
        need = need.subtract(t);
        for (JSONObject r : stockOf(id)) {
            if (need.signum() <= 0 || !eq(whIdOf(r.getString("bin")), "1")) continue;
            t = need.min(dec(r.get("qty")));
            addStock(id, r.getString("bin"), t.negate());
            need = need.subtract(t);
        }
    }

    /** A new box at a location; its id is P + 5 digits. */
    private JSONObject newPack(String at, String type) {
        long n = 0;
        for (JSONObject p : list("packs")) if (p.getString("pack_id").matches("P\\d+")) n = Math.max(n, Long.parseLong(p.getString("pack_id").substring(1)));
        JSONObject p = obj("pack_id", String.format("P%05d", n + 1), "bin", at, "type", first(stagingType(at), "default"), "created", now());
        arr("packs").add(p);
        return p;
    }

    /** Registers a box under the id the operator scanned (or a new id when none); returns its id. */
    private String newPackWithId(String id, String at) {
        if (first(id).isEmpty()) return newPack(at, null).getString("pack_id");
        if (!id.matches("[A-Za-z0-9]+")) throw fail("箱号【" + id + "】格式错误");
        if (bin(id) != null) throw fail("【" + id + "】是仓位，不是箱号");
        arr("packs").add(obj("pack_id", id, "bin", at, "type", first(stagingType(at), "default"), "created", now()));
        return id;
    }

    private JSONArray qtyRows(List<JSONObject> stock) {
        JSONArray r = new JSONArray();
        for (JSONObject x : stock) {
            JSONObject row = skuRow(sku(x.getString("sku_id")));
            row.put("qty", x.get("qty"));
            r.add(row);
        }
        return r;
    }

    private JSONArray mobileSkus(String loc) {
        JSONArray r = new JSONArray();
        for (JSONObject x : stockAt(loc)) {
            JSONObject s = sku(x.getString("sku_id"));
            r.add(obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "skuCode", barcode(s), "name", s.getString("name"), "pic", s.getString("pic"),
                    "propertiesValue", s.getString("properties_value"), "Labels", new JSONArray(), "EnableString", "1", "other1", "", "otherCode", s.getJSONArray("barcodes"),
                    "weight", s.get("weight"), "qty", x.get("qty"), "skuPacks", new JSONArray()));
        }
        return r;
    }

    /** Sets counted quantities at a location (all: goods not counted there drop to 0) and logs the differences. */
    private void count(String loc, Map<String, BigDecimal> counted, boolean all, String how) {
        Map<String, BigDecimal> m = new LinkedHashMap<>(counted);
        if (all) for (JSONObject r : stockAt(loc)) m.putIfAbsent(r.getString("sku_id"), BigDecimal.ZERO);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
            if (e.getValue().signum() < 0) throw fail("盘点数量不能小于0");
            BigDecimal diff = e.getValue().subtract(qty(e.getKey(), loc));
            if (diff.signum() != 0) text.append(' ').append(e.getKey()).append(diff.signum() > 0 ? " +" : " ").append(diff.toPlainString());
            addStock(e.getKey(), loc, diff);
        }
        log(how, loc + (text.length() == 0 ? " 无差异" : text.toString()), "bin", loc, "whId", whIdOf(loc));
    }

    /** Box count of a bin: the scanned boxes are on it, its boxes not scanned (of the SKU, when given) are lost. */
    private String packCount(String binName, String packIds, String skuId) {
        JSONObject b = bin(binName);
        if (b == null) throw fail("仓位【" + binName + "】不存在");
        Set<String> seen = new LinkedHashSet<>();
        for (String id : first(packIds).split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject p = pack(id.trim());
            if (p == null) throw fail("箱号【" + id + "】不存在");
            if (!eq(p.getString("bin"), b.getString("bin"))) log("箱盘点", "箱" + p.getString("pack_id") + " 从 " + p.getString("bin") + " 盘到 " + b.getString("bin"), "packId", p.getString("pack_id"), "bin", b.getString("bin"));
            p.put("bin", b.getString("bin"));
            seen.add(p.getString("pack_id"));
        }
        for (JSONObject p : list("packs")) {
            if (!eq(p.getString("bin"), b.getString("bin")) || seen.contains(p.getString("pack_id"))) continue;
            List<JSONObject> in = stockAt(p.getString("pack_id"));
            if (skuId != null && (in.size() != 1 || !eq(in.get(0).getString("sku_id"), skuId))) continue;
            count(p.getString("pack_id"), new LinkedHashMap<>(), true, "箱盘点(盘亏)");
            arr("packs").remove(p);
        }
        return "true";
    }

    private BigDecimal whQty(String id, String wh) {
        BigDecimal q = BigDecimal.ZERO;
        for (JSONObject r : stockOf(id)) if (eq(whIdOf(r.getString("bin")), first(wh, "1"))) q = q.add(dec(r.get("qty")));
        return q;
    }

    private String shopIdOf(String s) {
        return first(s).replaceFirst("^-", "");
    }

    private BigDecimal shopQty(String shop, String id) {
        for (JSONObject r : list("shopStock")) if (eq(r.getString("shop_id"), shop) && eq(r.getString("sku_id"), id)) return dec(r.get("qty"));
        return BigDecimal.ZERO;
    }

    private JSONObject stockTask(String id) {
        JSONObject t = find("stockTasks", "st_id", id);
        if (t == null) throw fail("盘点任务【" + id + "】不存在");
        if (t.getJSONArray("done") == null) t.put("done", new JSONArray());
        return t;
    }

    /** A goods' label: the title, the code as barcode, the goods' code and name, its spec and the supplier. */
    private static String goodsLabel(String title, String code, JSONObject s, String supplier) {
        return label(title, code, s.getString("sku_id") + " " + s.getString("name"), s.getString("properties_value"), supplier);
    }

    /** A label printer command (TSPL) with a title, a barcode and text lines. */
    private static String label(String title, String code, String... lines) {
        StringBuilder b = new StringBuilder("SIZE 100 mm,60 mm\r\nGAP 2 mm,0\r\nCLS\r\n");
        b.append("TEXT 30,20,\"TSS24.BF2\",0,1,1,\"").append(title).append("\"\r\n");
        b.append("BARCODE 30,70,\"128\",100,1,0,2,2,\"").append(code).append("\"\r\n");
        int y = 210;
        for (String l : lines) if (l != null && !l.isEmpty()) { b.append("TEXT 30,").append(y).append(",\"TSS24.BF2\",0,1,1,\"").append(l.replace("\"", "'")).append("\"\r\n"); y += 40; }
        return b.append("PRINT 1\r\n").toString();
    }

    // ---------------------------------------------------------------- other out, transfers, returns to suppliers, replenishment, after-sale, weighing, manufacturing

    private void otherOutTransferAndAfterSaleRoutes() {
        // ---- other outbound (其它出库): by box, by bin, by SKU from the warehouse's general staging
        on("/app/wms/otherOut/workservice.aspx", "CheckPack", c -> {
            JSONObject p = pack(c.arg(0));
            if (p == null) return "E:箱号【" + c.arg(0) + "】不存在";
            List<JSONObject> in = stockAt(p.getString("pack_id"));
            if (in.isEmpty()) return "E:箱【" + c.arg(0) + "】为空箱";
            StringBuilder b = new StringBuilder("箱" + p.getString("pack_id") + " 仓位" + p.getString("bin") + "：");
            for (JSONObject r : in) b.append(r.getString("sku_id")).append(" x").append(dec(r.get("qty")).toPlainString()).append("；");
            return b.toString();
        });
        on("/app/wms/otherOut/workservice.aspx", "NewOutByPackJSON", c -> {
            JSONObject a = c.argObj(0);
            JSONObject p = pack(a.getString("packid"));
            if (p == null) throw fail("箱号【" + a.getString("packid") + "】不存在");
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (JSONObject r : stockAt(p.getString("pack_id"))) m.put(r.getString("sku_id"), dec(r.get("qty")));
            if (m.isEmpty()) throw fail("箱【" + p.getString("pack_id") + "】为空箱");
            long io = otherOut(p.getString("pack_id"), m, a.getString("out_type"), a.getString("remark"));
            arr("packs").remove(p);
            return "箱" + p.getString("pack_id") + "已出库，出库单" + io;
        });
        onApi("/webapi/WmsApi/OtherOut/BatchOtherOut", c -> {
            JSONObject d = c.data();
            JSONArray bins = d.getJSONArray("items") == null ? new JSONArray() : d.getJSONArray("items");
            if (bins.isEmpty()) throw fail("没有出库商品");
            List<Object[]> todo = new ArrayList<>();
            for (Object o : bins) {
                JSONObject b = (JSONObject) o;
                String loc = mustLocation(b.getString("bin"));
                Map<String, BigDecimal> m = new LinkedHashMap<>();
                for (Object x : b.getJSONArray("skuItems") == null ? new JSONArray() : b.getJSONArray("skuItems"))
                    m.merge(mustSku(((JSONObject) x).getString("sku_id")).getString("sku_id"), dec(((JSONObject) x).get("qty")), BigDecimal::add);
                for (Map.Entry<String, BigDecimal> e : m.entrySet()) if (qty(e.getKey(), loc).compareTo(e.getValue()) < 0) throw fail("【" + loc + "】商品【" + e.getKey() + "】库存不足，现有" + qty(e.getKey(), loc).toPlainString());
                todo.add(new Object[]{loc, m});
            }
            JSONArray ids = new JSONArray();
            for (Object[] t : todo) {
                @SuppressWarnings("unchecked") Map<String, BigDecimal> m = (Map<String, BigDecimal>) t[1];
                ids.add(otherOut((String) t[0], m, d.getString("out_type"), d.getString("remark")));
            }
            return ids;
        });
        H defaultPackSku = c -> {
            JSONObject s = mustSku(c.method.equalsIgnoreCase("GetInventory") ? c.arg(1) : c.arg(0));
            String wh = whOf(c.method.equalsIgnoreCase("GetInventory") ? c.arg(0) : c.arg(1));
            BigDecimal q = c.method.equalsIgnoreCase("GetInventory") ? whQty(s.getString("sku_id"), wh) : qty(s.getString("sku_id"), staging(typeOfWh(wh)));
            return obj("sku_id", s.getString("sku_id"), "num_sku_id", barcode(s), "properties_value", s.getString("properties_value"), "sub_pack_qty", 0, "fromPackQty", q, "qty", q);
        };
        on("/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", defaultPackSku);
        on("/app/wms/Pack/ItemCount.aspx", "GetInventory", defaultPackSku);
        on("/app/wms/Combine.aspx", "GetUnLockQty", c -> {
            JSONObject s = mustSku(c.arg(0));
            BigDecimal lock = orderLock(s.getString("sku_id")), have = whQty(s.getString("sku_id"), "1");
            return new JSONArray(List.of(obj("sku_id", s.getString("sku_id"), "unlock_qty", have.subtract(lock).max(BigDecimal.ZERO).intValue(), "lock_qty", lock.toPlainString(), "orderable", have.subtract(lock).intValue())));
        });
        on("/app/wms/OtherInOut/OtherOutCount.aspx", "NewOtherOutJSON", c -> {
            JSONObject a = c.argObj(0);
            String wh = whOf(first(a.getString("wh_id"), "1"));
            JSONObject items = JSON.parseObject(first(a.getString("item_arg"), "{}"));
            if (items.isEmpty()) throw fail("暂无填写数据");
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : items.entrySet()) m.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
            String from = staging(typeOfWh(wh));
            for (Map.Entry<String, BigDecimal> e : m.entrySet()) if (qty(e.getKey(), from).compareTo(e.getValue()) < 0) throw fail("【" + from + "】商品【" + e.getKey() + "】库存不足，现有" + qty(e.getKey(), from).toPlainString());
            JSONObject waiting = waitingOrder("otherOuts", a.getString("io_id"), "出库单");
            return "出库成功，出库单" + otherOut(from, m, a.getString("out_type"), a.getString("remark"), waiting);
        });

        // ---- transfers between warehouses (跨仓调拨) out and in, and the on-site transfer (现场跨仓调拨)
        on("/app/wms/pack/Allocate.aspx", "GetAllocateInPartners", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject p : list("partners"))
                r.add(obj("id", p.getString("co_id"), "name", p.getString("co_name"), "whInfos", p.getJSONArray("whInfos")));
            return obj("PartnersWarehouseList", r, "PosShops", new JSONObject());
        });
        onApi("/webapi/WmsApi/Allocate/CreateAllocateByPack", c -> {
            JSONObject d = c.data();
            JSONObject p = pack(d.getString("PackId"));
            if (p == null || bin(p.getString("bin")) == null && stagingType(p.getString("bin")) == null) throw fail("箱号【" + d.getString("PackId") + "】不存在或不在库内");
            if (stockAt(p.getString("pack_id")).isEmpty()) throw fail("箱【" + p.getString("pack_id") + "】为空箱");
            for (JSONObject x : list("allocations"))
                if (eq(x.getString("status"), "WaitOut") && x.getJSONArray("packs").contains(p.getString("pack_id")))
                    return obj("ioId", x.getLongValue("io_id"), "bind", eq(x.getString("io_id"), d.getString("IOId")), "bindedPackQty", x.getJSONArray("packs").size(), "qty", allocQty(x));
            JSONObject al = find("allocations", "io_id", d.getString("IOId"));
            if (al == null || !eq(al.getString("status"), "WaitOut")) {
                if (partner(d.getString("LinkCoId")) == null) throw fail("请选择调入的分仓");
                al = obj("io_id", nextId("allocations", "io_id", 98000), "from_co", coId(), "to_co", d.getString("LinkCoId"), "to_wh", d.getString("LinkWhId"),
                        "status", "WaitOut", "packs", new JSONArray(), "items", new JSONArray(), "created", now(), "creator", currentUser.getString("name"));
                arr("allocations").add(al);
            }
            al.getJSONArray("packs").add(p.getString("pack_id"));
            log("调拨出", "箱" + p.getString("pack_id") + " 加入调拨单" + al.getString("io_id"), "packId", p.getString("pack_id"), "ioId", al.getString("io_id"));
            return obj("ioId", al.getLongValue("io_id"), "bind", true, "bindedPackQty", al.getJSONArray("packs").size(), "qty", allocQty(al));
        });
        onApi("/webapi/WmsApi/Allocate/ConfirmAllocationOut", c -> {
            JSONObject al = find("allocations", "io_id", c.data().getString("IoId"));
            if (al == null || !eq(al.getString("status"), "WaitOut")) throw fail("调拨单【" + c.data().getString("IoId") + "】不是待出库状态");
            JSONArray items = new JSONArray();
            for (Object id : al.getJSONArray("packs")) {
                JSONObject p = pack(id.toString());
                if (p == null) continue;
                for (JSONObject r : stockAt(p.getString("pack_id"))) {
                    items.add(obj("sku_id", r.getString("sku_id"), "qty", dec(r.get("qty")), "pack_id", p.getString("pack_id")));
                    addStock(r.getString("sku_id"), p.getString("pack_id"), dec(r.get("qty")).negate());
                }
                arr("packs").remove(p);
            }
            al.putAll(obj("items", items, "status", c.data().getBooleanValue("IsConfirmAllocateIn") ? "In" : "Out", "out_date", now()));
            log("调拨出", "调拨单" + al.getString("io_id") + " 出库 " + al.getJSONArray("packs").size() + "箱 到 " + partnerName(al.getString("to_co")), "ioId", al.getString("io_id"));
            return true;
        });
        onApi("/webapi/WmsApi/Allocate/ConfirmBinAllocateOut", c -> {
            JSONObject d = c.data();
            if (partner(d.getString("InCoid")) == null) throw fail("请选择调入的分仓");
            JSONArray bins = d.getJSONArray("Bins") == null ? new JSONArray() : d.getJSONArray("Bins"), items = new JSONArray();
            if (bins.isEmpty()) throw fail("没有调拨商品");
            for (Object o : bins) {
                JSONObject b = (JSONObject) o;
                String loc = mustLocation(b.getString("Bin")), id = mustSku(b.getString("Skuid")).getString("sku_id");
                if (qty(id, loc).compareTo(dec(b.get("Qty"))) < 0) throw fail("【" + loc + "】商品【" + id + "】库存不足，现有" + qty(id, loc).toPlainString());
                items.add(obj("sku_id", id, "qty", dec(b.get("Qty")), "bin", loc));
            }
            for (Object o : items) addStock(((JSONObject) o).getString("sku_id"), ((JSONObject) o).getString("bin"), dec(((JSONObject) o).get("qty")).negate());
            long io = nextId("allocations", "io_id", 98000);
            arr("allocations").add(obj("io_id", io, "from_co", coId(), "to_co", d.getString("InCoid"), "to_wh", d.getString("InWhId"), "status", d.getBooleanValue("IsConfirm") ? "In" : "Out",
                    "packs", new JSONArray(), "items", items, "created", now(), "out_date", now(), "creator", currentUser.getString("name")));
            log("调拨出", "调拨单" + io + " 按仓位出库到 " + partnerName(d.getString("InCoid")), "ioId", String.valueOf(io));
            return io;
        });
        on("/app/wms/pack/Allocate.aspx", "CheckAllocatePack,LoadAllocatePacks", c -> {
            JSONObject al = inboundAllocation(c.arg(0));
            JSONArray packs = new JSONArray();
            for (Object id : al.getJSONArray("packs")) {
                JSONArray items = new JSONArray();
                BigDecimal q = BigDecimal.ZERO;
                for (JSONObject r : stockAt(id.toString())) { items.add(obj("sku_id", r.getString("sku_id"), "qty", dec(r.get("qty")).intValue())); q = q.add(dec(r.get("qty"))); }
                packs.add(obj("pack_id", id, "pack_qty", q, "packItems", items));
            }
            return obj("IOId", al.getLongValue("io_id"), "OutPackQty", al.getJSONArray("packs").size(), "OutSkuQty", allocQty(al).intValue(), "OutPartner", partnerName(al.getString("from_co")), "packInfo", packs);
        });
        onApi("/webapi/WmsApi/Allocate/ConfirmAllocateScanPack", c -> {
            JSONObject d = c.data();
            JSONObject al = find("allocations", "io_id", d.getString("LinkIoId"));
            if (al == null || !eq(al.getString("to_co"), coId())) throw fail("调拨单【" + d.getString("LinkIoId") + "】不存在");
            JSONArray ids = d.getJSONArray("ListPackIds") == null ? new JSONArray() : d.getJSONArray("ListPackIds");
            if (ids.isEmpty()) throw fail("请扫描箱号");
            for (Object id : ids) {
                JSONObject p = pack(id.toString());
                if (p == null || !al.getJSONArray("packs").contains(p.getString("pack_id"))) throw fail("箱【" + id + "】不属于调拨单" + al.getString("io_id"));
                p.put("bin", staging("in"));
                receivedAlloc(al, stockAt(p.getString("pack_id")));
            }
            log("调拨入", "调拨单" + al.getString("io_id") + " 扫箱入库 " + ids.size() + "箱", "ioId", al.getString("io_id"), "bin", staging("in"));
            return "true";
        });
        on("/app/wms/allocate/allocate.aspx", "GetInoutItemSku,GetInoutItemSkuByPage", c -> {
            JSONObject a = c.argObj(0);
            JSONObject al = find("allocations", "io_id", first(a.getString("IoId"), a.getString("io_id"), a.getString("ioId")));
            if (al == null || !eq(al.getString("to_co"), coId())) throw fail("调拨单【" + first(a.getString("IoId"), a.getString("io_id")) + "】不存在");
            JSONArray items = new JSONArray();
            for (Object o : al.getJSONArray("items")) {
                JSONObject i = (JSONObject) o, s = sku(i.getString("sku_id"));
                items.add(obj("Name", s.getString("name"), "PropertiesValue", s.getString("properties_value"), "Iid", s.getString("i_id"), "SkuId", s.getString("sku_id"),
                        "Qty", dec(i.get("qty")), "Rqty", dec(i.get("rqty")), "Pic", s.getString("pic")));
            }
            return obj("creator", first(al.getString("creator")), "IoDate", al.getString("created"), "Remark", first(al.getString("remark")), "IoId", al.getString("io_id"),
                    "status", eq(al.getString("status"), "In") ? "已入库" : "待入库", "Items", items);
        });
        on("/app/wms/allocate/allocate.aspx", "SaveRqty", c -> {
            JSONObject a = c.argObj(0);
            JSONObject al = find("allocations", "io_id", a.getString("io_id"));
            if (al == null || !eq(al.getString("to_co"), coId())) throw fail("调拨单【" + a.getString("io_id") + "】不存在");
            if (eq(al.getString("status"), "In")) throw fail("调拨单【" + a.getString("io_id") + "】已入库");
            List<JSONObject> got = new ArrayList<>();
            for (Object o : a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("sku_id")).getString("sku_id");
                BigDecimal q = dec(i.get("qty")), rest = q;
                for (Object x : al.getJSONArray("packs")) for (JSONObject r : stockAt(x.toString())) if (eq(r.getString("sku_id"), id) && rest.signum() > 0) {
                    BigDecimal t = rest.min(dec(r.get("qty")));
                    move(id, x.toString(), staging("in"), t);
                    rest = rest.subtract(t);
                }
                if (rest.signum() > 0) throw fail("商品【" + id + "】入库数量超过调拨在途数量");
                got.add(obj("sku_id", id, "qty", q));
            }
            receivedAlloc(al, got);
            log("调拨入", "调拨单" + al.getString("io_id") + " 按单入库", "ioId", al.getString("io_id"), "bin", staging("in"));
            return "true";
        });
        on("/mobile/service/wms/allocate.aspx", "CrossAllocate", c -> {
            JSONObject p = pack(c.argObj(0).getString("packId"));
            if (p == null) throw fail("箱号【" + c.argObj(0).getString("packId") + "】不存在");
            String from = whIdOf(p.getString("pack_id"));
            // a box in no warehouse is on its way (调拨在途): the transfer it came with receives it
            if (eq(from, "0")) throw fail("箱【" + p.getString("pack_id") + "】在" + p.getString("bin") + "，请用跨仓调拨入收货");
            if (eq(from, "1")) throw fail("箱【" + p.getString("pack_id") + "】已在" + whName("1"));
            BigDecimal n = BigDecimal.ZERO;
            for (JSONObject r : stockAt(p.getString("pack_id"))) n = n.add(dec(r.get("qty")));
            String was = p.getString("bin");
            p.put("bin", staging("default"));
            log("现场跨仓调拨", "箱" + p.getString("pack_id") + " 从" + whName(from) + "(" + was + ") 调到" + whName("1"), "packId", p.getString("pack_id"), "qty", n.intValue());
            return obj("fromWhName", whName(from), "count", n.intValue());
        });

        // ---- returns to suppliers (采购退货): by box, by bin, from the staging, QC rejects
        on("/app/wms/OutCount/OutCount.aspx", "NewAndPackPurchaseOutJson", c -> {
            JSONObject a = c.argObj(0);
            List<Object[]> todo = new ArrayList<>();
            for (String id : first(a.getString("ids")).split(",")) {
                if (id.trim().isEmpty()) continue;
                JSONObject p = pack(id.trim());
                if (p == null) throw fail("箱号【" + id + "】不存在");
                Map<String, BigDecimal> m = new LinkedHashMap<>();
                for (JSONObject r : stockAt(p.getString("pack_id"))) m.put(r.getString("sku_id"), dec(r.get("qty")));
                todo.add(new Object[]{p, m});
            }
            if (todo.isEmpty()) throw fail("请扫描箱号");
            for (Object[] t : todo) {
                @SuppressWarnings("unchecked") Map<String, BigDecimal> m = (Map<String, BigDecimal>) t[1];
                purchaseOut(((JSONObject) t[0]).getString("pack_id"), m, a.get("supplierId"), a.getString("remark"));
                arr("packs").remove(t[0]);
            }
            return "true";
        });
        on("/app/wms/OutCount/OutCount.aspx", "CheckBinNew", c -> {
            JSONObject r = (JSONObject) checkBin(c);
            return obj("bin_id", r.getString("bin_id"), "items", r.get("items"), "bin_total_qty", r.get("TotalQty"));
        });
        on("/app/wms/Combine.aspx", "GetSkuByBin", c -> {
            String loc = mustLocation(c.arg(0));
            JSONArray r = new JSONArray();
            for (JSONObject x : stockAt(loc)) {
                JSONObject s = sku(x.getString("sku_id"));
                r.add(obj("skuId", s.getString("sku_id"), "sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"), "propertiesValue", s.getString("properties_value"),
                        "pic", s.getString("pic"), "qty", dec(x.get("qty")).intValue(), "sku_supplier_id", s.getIntValue("supplier_id"), "sku_supplier_name", supplierName(s.get("supplier_id"))));
            }
            return obj("bin", loc, "skuList", r);
        });
        on("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutFromBinWithSupplierJSON,CreatePurchaseOutTotalBin", c -> {
            JSONObject a = c.argObj(0);
            List<Object[]> todo = new ArrayList<>();
            for (Map.Entry<String, Object> e : a.entrySet()) {
                if (!(e.getValue() instanceof JSONArray)) continue;
                for (Object o : (JSONArray) e.getValue()) {
                    JSONObject b = (JSONObject) o;
                    String loc = mustLocation(b.getString("binName"));
                    Map<String, BigDecimal> m = new LinkedHashMap<>();
                    JSONObject items = JSON.parseObject(first(b.getString("itemJson"), "{}"));
                    for (Map.Entry<String, Object> x : items.entrySet()) m.merge(mustSku(x.getKey()).getString("sku_id"), dec(x.getValue()), BigDecimal::add);
                    if (items.isEmpty()) for (JSONObject r : stockAt(loc)) m.put(r.getString("sku_id"), dec(r.get("qty")));
                    for (Map.Entry<String, BigDecimal> x : m.entrySet()) if (qty(x.getKey(), loc).compareTo(x.getValue()) < 0) throw fail("【" + loc + "】商品【" + x.getKey() + "】库存不足，现有" + qty(x.getKey(), loc).toPlainString());
                    todo.add(new Object[]{loc, m, first(b.getString("supplierId"), e.getKey()), b.getString("remark")});
                }
            }
            if (todo.isEmpty()) throw fail("尚未添加数据");
            for (Object[] t : todo) {
                @SuppressWarnings("unchecked") Map<String, BigDecimal> m = (Map<String, BigDecimal>) t[1];
                purchaseOut((String) t[0], m, t[2], (String) t[3]);
            }
            return "true";
        });
        on("/app/wms/Combine.aspx", "GetSkuInfoWithQty", c -> {
            JSONObject a = c.argObj(0);
            Object[] f = skuByCode(first(a.getString("scanSkuId"), a.getString("skuId")));
            if (f == null) throw fail("商品编码【" + first(a.getString("scanSkuId"), a.getString("skuId")) + "】不存在");
            JSONObject s = (JSONObject) f[0];
            String loc = location(a.getString("binOrPack")) != null ? location(a.getString("binOrPack")) : staging("default");
            JSONObject info = skuInfo(s, first(a.getString("scanSkuId"), a.getString("skuId")), (Integer) f[1]);
            info.putAll(obj("SnSupplierId", 0, "SnSupplierName", "", "SnSupplierCode", ""));
            return obj("SkuInfo", info, "IsLoadedAll", true, "QtyInfos", new JSONArray(List.of(obj("NumSkuId", barcode(s), "SkuCode", barcode(s), "SkuId", s.getString("sku_id"), "Qty", qty(s.getString("sku_id"), loc)))));
        });
        on("/app/wms/OutCount/OutCount.aspx", "CheckPurchaseOut", c -> {
            JSONObject a = c.argObj(0);
            JSONObject sup = find("suppliers", "supplier_code", a.getString("supplierCode"));
            if (sup == null) sup = supplier(a.getString("supplierCode"));
            if (sup == null) throw fail("供应商【" + a.getString("supplierCode") + "】不存在");
            String loc = staging(typeOfWh(whOf(a.getString("whId"))));
            JSONObject stocks = new JSONObject(true);
            for (JSONObject r : stockAt(loc)) if (eq(sku(r.getString("sku_id")).getString("supplier_id"), sup.getString("supplier_id"))) stocks.put(r.getString("sku_id"), r.get("qty"));
            return obj("skuCount", stocks.size(), "skuStocks", stocks);
        });
        on("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutJson", c -> {
            JSONObject a = c.argObj(0);
            String loc = staging(typeOfWh(whOf(a.getString("whId"))));
            JSONArray sups = JSON.parseArray(first(a.getString("suppliers"), "[]"));
            if (sups.isEmpty()) throw fail("尚未添加数据");
            List<Object[]> todo = new ArrayList<>();
            for (Object o : sups) {
                JSONObject s = (JSONObject) o;
                Map<String, BigDecimal> m = new LinkedHashMap<>();
                for (Map.Entry<String, Object> x : JSON.parseObject(first(s.getString("itemJson"), "{}")).entrySet()) m.merge(mustSku(x.getKey()).getString("sku_id"), dec(x.getValue()), BigDecimal::add);
                for (Map.Entry<String, BigDecimal> x : m.entrySet()) if (qty(x.getKey(), loc).compareTo(x.getValue()) < 0) throw fail("【" + loc + "】商品【" + x.getKey() + "】库存不足，现有" + qty(x.getKey(), loc).toPlainString());
                todo.add(new Object[]{m, first(s.getString("supplierId"), s.getString("supplier_id"))});
            }
            for (Object[] t : todo) {
                @SuppressWarnings("unchecked") Map<String, BigDecimal> m = (Map<String, BigDecimal>) t[0];
                purchaseOut(loc, m, t[1], a.getString("remark"));
            }
            return "true";
        });
        on("/app/wms/OutCount/OutCount.aspx", "LoadQcPurchase", c -> {
            JSONObject po = purchase(c.arg(0));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            String loc = staging(typeOfWh(whOf(first(c.arg(1), "4"))));
            JSONArray r = new JSONArray();
            for (Object o : po.getJSONArray("items")) {
                JSONObject i = (JSONObject) o, s = sku(i.getString("sku_id"));
                JSONObject row = skuRow(s);
                row.putAll(obj("qty", qty(s.getString("sku_id"), loc), "in_qty", dec(i.get("in_qty")), "sub_pack_id", "", "sub_pack_qty", 0, "Labels", "[]"));
                r.add(row);
            }
            return obj("po_id", po.getString("po_id"), "supplier_id", po.get("supplier_id"), "supplier_name", supplierName(po.get("supplier_id")), "items", r);
        });
        on("/app/wms/OutCount/OutCount.aspx", "QcReturnJson", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(a.getString("poid"));
            if (po == null) throw fail("采购单【" + a.getString("poid") + "】不存在");
            String loc = staging(typeOfWh(whOf(first(a.getString("whId"), "4"))));
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (Object o : JSON.parseArray(first(a.getString("items"), "[]"))) m.merge(mustSku(first(((JSONObject) o).getString("sku_id"), ((JSONObject) o).getString("skuId"))).getString("sku_id"), dec(((JSONObject) o).get("qty")), BigDecimal::add);
            if (m.isEmpty()) throw fail("尚未添加数据");
            for (Map.Entry<String, BigDecimal> x : m.entrySet()) if (qty(x.getKey(), loc).compareTo(x.getValue()) < 0) throw fail("【" + loc + "】商品【" + x.getKey() + "】库存不足，现有" + qty(x.getKey(), loc).toPlainString());
            purchaseOut(loc, m, po.get("supplier_id"), first(a.getString("remark"), "质检退货 采购单" + po.getString("po_id")));
            return "true";
        });

        // ---- replenishment (补货): goods short on their pick bin are topped up from boxes and other bins through a replenishment wave
        onApi("/webapi/WmsApi/Wave/LoadAllAddWaveStrategy", c -> arr("addWaveStrategies"));
        onApi("/webapi/WmsApi/Wave/GetAddSkus", c -> {
            JSONObject d = c.data();
            String strategy = first(d.getString("strategyID"), "1"), pickLimit = first(d.getString("bin")), packLimit = first(d.getString("packBin"));
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("skus")) {
                String id = s.getString("sku_id"), home = first(s.getString("bind_bin"));
                if (bin(home) == null || !home.startsWith(pickLimit)) continue;
                BigDecimal have = qty(id, home), lock = orderLock(id), reserve = BigDecimal.ZERO, inPacks = BigDecimal.ZERO, staged = qty(id, staging("bin.1.add"));
                List<String> from = new ArrayList<>(), packBins = new ArrayList<>();
                String storageBin = "";
                for (JSONObject x : stockOf(id)) {
                    String loc = x.getString("bin");
                    JSONObject box = pack(loc);
                    // stock counts only from storage bins beginning with packBin; a box by the bin it sits on
                    if (eq(loc, home) || stagingType(loc) != null || !eq(whIdOf(loc), "1") || !(box != null ? box.getString("bin") : loc).startsWith(packLimit)) continue;
                    reserve = reserve.add(dec(x.get("qty")));
                    if (storageBin.isEmpty()) storageBin = box != null ? box.getString("bin") : loc;
                    if (box != null) { inPacks = inPacks.add(dec(x.get("qty"))); packBins.add(loc + "(" + dec(x.get("qty")).toPlainString() + ")"); }
                    else from.add(loc + "(" + dec(x.get("qty")).toPlainString() + ")");
                }
                JSONObject cap = find("skuCapacities", "skuId", id);
                int max = cap == null ? 0 : cap.getIntValue("maxQty"), min = cap == null ? 0 : cap.getIntValue("minQty");
                // goods already picked for replenishing (in the replenish staging) are on their way to the pick bin
                BigDecimal need = (eq(strategy, "2") ? (have.compareTo(new BigDecimal(min)) < 0 ? new BigDecimal(max).subtract(have) : BigDecimal.ZERO) : lock.subtract(have)).subtract(staged);
                if (need.signum() <= 0 || reserve.signum() <= 0) continue;
                r.add(obj("skuId", id, "propertiesValue", s.getString("properties_value"), "pic", s.getString("pic"), "iId", s.getString("i_id"), "name", s.getString("name"),
                        "bin", home, "binQty", have.intValue(), "orderQty", lock.intValue(), "planQty", need.min(reserve).intValue(), "preAddQty", need.min(reserve).intValue(),
                        "waitQty", staged.intValue(), "stockoutQty", lock.subtract(have).max(BigDecimal.ZERO).intValue(), "storageMaxCapacity", max, "storageMinCapacity", min,
                        "binList", String.join(",", from), "packBin", storageBin, "packBinList", String.join(",", packBins), "packBinQty", inPacks.intValue(), "availableCapacity", Math.max(0, max - have.intValue()),
                        "category", s.getString("category"), "brand", s.getString("brand"), "freezeQty", 0, "status", "待补货"));
            }
            c.page = obj("total", r.size(), "pages", 1, "currentPage", 1, "pageSize", 999);
            return r;
        });
        onApi("/webapi/WmsApi/Wave/CreateAddWavesByFilter", c -> {
            JSONArray lines = c.data().getJSONArray("addWaveSkus") == null ? new JSONArray() : c.data().getJSONArray("addWaveSkus");
            if (lines.isEmpty()) throw fail("请选择补货商品");
            JSONArray items = new JSONArray();
            long wpp = 0;
            for (JSONObject w : list("waves")) for (Object i : w.getJSONArray("items")) wpp = Math.max(wpp, ((JSONObject) i).getLongValue("wpp_id"));
            for (Object o : lines) {
                JSONObject l = (JSONObject) o;
                JSONObject s = mustSku(l.getString("skuId"));
                BigDecimal need = dec(l.get("addQty"));
                for (JSONObject x : stockOf(s.getString("sku_id"))) {
                    String loc = x.getString("bin");
                    if (need.signum() <= 0 || eq(loc, s.getString("bind_bin")) || stagingType(loc) != null || !eq(whIdOf(loc), "1")) continue;
                    BigDecimal t = need.min(dec(x.get("qty")));
                    items.add(obj("wpp_id", ++wpp, "sku_id", s.getString("sku_id"), "bin", loc, "qty", t, "picked_qty", 0));
                    need = need.subtract(t);
                }
                if (need.signum() > 0) throw fail("商品【" + s.getString("sku_id") + "】可补货库存不足");
            }
            JSONObject w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", 8, "status", "WaitPick", "created", now(), "picker", "", "io_ids", new JSONArray(), "items", items);
            arr("waves").add(w);
            log("补货", "生成补货批次" + w.getString("wave_id") + " " + items.size() + "行", "waveId", w.getString("wave_id"));
            return true;
        });

        // ---- after-sale (售后): customer returns are scanned against the sent order and received into the return / defective staging
        on("/app/wms/aftersale/scaning.aspx", "GetDefaultSetting", c -> setting("afterSaleSetting"));
        onApi("/webapi/afterSaleApi/scanning/init/config", c -> setting("afterSaleScanConfig"));
        onApi("/webapi/afterSaleApi/scanning/search,/webapi/afterSaleApi/scanning/query/goods", c -> {
            JSONObject d = c.data();
            boolean bySku = c.path.toLowerCase().endsWith("/goods");
            String code = bySku ? first(d.getString("lId")) : first(d.getString("value"));
            JSONObject s = bySku ? mustSku(d.getString("skuId")) : null;
            JSONArray r = new JSONArray();
            for (JSONObject o : list("orders")) {
                if (!eq(o.getString("status"), "Sent")) continue;
                if (!code.isEmpty() && !eq(o.getString("l_id"), code) && !eq(o.getString("o_id"), code) && !eq(o.getString("so_id"), code) && !eq(o.getString("receiver_mobile"), code)) continue;
                boolean has = s == null;
                for (Object i : o.getJSONArray("items")) has |= s != null && eq(((JSONObject) i).getString("sku_id"), s.getString("sku_id"));
                if (has) r.add(asOrder(o));
            }
            if (r.isEmpty()) throw fail(bySku ? "未找到含商品【" + s.getString("sku_id") + "】的已发货订单" : "未找到【" + code + "】对应的已发货订单");
            // each line with its SKU's codes (skuCodes; more than one opens the code picker) and its scanned serial numbers (skuSns); the goods
            // query answers the scanned SKU's line as one piece scanned (currentQty), the line the screen takes up
            for (Object o : r)
                for (Object i : ((JSONObject) o).getJSONArray("items")) {
                    JSONObject line = (JSONObject) i;
                    line.put("skuCodes", sku(line.getString("skuId")).getJSONArray("barcodes"));
                    line.put("skuSns", new JSONArray());
                    if (s != null && eq(line.getString("skuId"), s.getString("sku_id"))) line.put("currentQty", 1);
                }
            return r;
        });
        onApi("/webapi/afterSaleApi/scanning/save/goods", c -> {
            JSONObject d = c.data();
            JSONArray groups = d.getJSONArray("items") == null ? new JSONArray() : d.getJSONArray("items");
            String last = "";
            JSONArray print = new JSONArray();
            for (Object g : groups) {
                JSONObject grp = (JSONObject) g;
                JSONObject o = order(grp.getString("oId"));
                JSONArray rows = new JSONArray();
                for (Object x : grp.getJSONArray("items") == null ? new JSONArray() : grp.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x;
                    int good = i.getIntValue("currentQty"), bad = i.getIntValue("defectiveQty");
                    if (good + bad <= 0) continue;
                    String id = mustSku(i.getString("skuId")).getString("sku_id");
                    if (o != null && returned(o, id) + good + bad > orderedQty(o, id).intValue()) throw fail("订单【" + o.getString("o_id") + "】商品【" + id + "】退货数量超过发货数量" + orderedQty(o, id));
                    rows.add(obj("sku_id", id, "qty", good, "defective_qty", bad));
                }
                if (rows.isEmpty()) continue;
                long asId = nextId("afterSales", "as_id", 99000);
                for (Object x : rows) {
                    JSONObject i = (JSONObject) x;
                    if (i.getIntValue("qty") > 0) addStock(i.getString("sku_id"), staging("return"), new BigDecimal(i.getIntValue("qty")));
                    if (i.getIntValue("defective_qty") > 0) addStock(i.getString("sku_id"), staging("defective"), new BigDecimal(i.getIntValue("defective_qty")));
                    print.add(obj("oId", o == null ? "" : o.getString("o_id"), "asId", String.valueOf(asId), "soId", o == null ? "" : o.getString("so_id"), "skuId", i.getString("sku_id"),
                            "iId", sku(i.getString("sku_id")).getString("i_id"), "printId", "", "qty", i.getIntValue("qty") + i.getIntValue("defective_qty")));
                }
                arr("afterSales").add(obj("as_id", asId, "o_id", o == null ? null : o.get("o_id"), "l_id", d.getJSONObject("message") == null ? "" : first(d.getJSONObject("message").getString("lId")),
                        "type", first(grp.getString("type"), "退货"), "status", "已收货", "items", rows, "created", now()));
                last = String.valueOf(asId);
                log("售后收货", "售后单" + asId + (o == null ? "（无信息件）" : " 订单" + o.getString("o_id")) + " 收货" + rows.size() + "种商品", "ioId", last, "bin", staging("return"));
            }
            if (last.isEmpty()) throw fail("请扫描退回商品");
            return obj("success", true, "message", "确认收货成功", "messageCode", 0, "lastAsId", last, "printData", print, "printP2D", new JSONArray(), "noInfoAsId", 0, "sentOrder", "", "skuSns", "");
        });
        onApi("/webapi/afterSaleApi/scanning/search/lid", c -> {
            String lid = c.body.get("data") instanceof JSONObject ? first(c.data().getString("lId"), c.data().getString("lid")) : String.valueOf(c.body.get("data"));
            JSONArray ids = new JSONArray();
            for (JSONObject a : list("afterSales")) if (eq(a.getString("l_id"), lid) || a.get("o_id") != null && order(a.get("o_id")) != null && eq(order(a.get("o_id")).getString("l_id"), lid)) ids.add(a.getString("as_id"));
            if (ids.isEmpty()) throw fail("未找到快递单号【" + lid + "】的售后单");
            return ids;
        });
        on("/mobile/service/aftersale/pda.aspx", "ExpressScanGetExpress", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject l : list("logisticsCompanies")) r.add(l.getString("lc_name"));
            return r;
        });
        onApi("/webapi/WaybillApi/LogisticsCompany/CheckLogistics", c -> {
            String lid = first(c.data().getString("lId")).toUpperCase();
            for (JSONObject l : list("logisticsCompanies"))
                if (lid.startsWith(l.getString("lc_id").substring(0, Math.min(2, l.getString("lc_id").length()))) || lid.startsWith(first(l.getString("prefix"), "~")))
                    return obj("lId", lid, "match", true, "lc_id", l.getString("lc_id"), "lc_name", l.getString("lc_name"), "isPriority", false);
            return obj("lId", lid, "match", false, "lc_id", "", "lc_name", "", "isPriority", false);
        });
        onApi("/webapi/afterSaleApi/express/unpacking/check", c -> {
            JSONArray r = new JSONArray();
            for (Object l : c.dataArr()) {
                JSONObject a = find("afterSales", "l_id", l);
                r.add(obj("lId", l, "match", a != null, "isPriority", a != null && a.getBooleanValue("priority"), "priorityReason", a == null ? "" : first(a.getString("priority_reason"))));
            }
            return r;
        });
        on("/mobile/service/aftersale/pda.aspx", "ExpressScanSaveData", c -> {
            if (first(c.arg(1)).isEmpty()) throw fail("请扫描快递单号");
            if (find("returnParcels", "l_id", c.arg(1)) != null) return "快递单号【" + c.arg(1) + "】已登记";
            arr("returnParcels").add(obj("l_id", c.arg(1), "lc_name", c.arg(0), "created", now(), "creator", currentUser.getString("name")));
            log("快递登记", c.arg(0) + " " + c.arg(1) + " 登记");
            return "登记成功";
        });

        // ---- weighing goods (商品称重)
        on("/app/wms/weigh/weigh.aspx", "WeighSkuByPda,WeighItemByPda", c -> {
            JSONArray errors = new JSONArray();
            for (Object o : c.argArr(0)) {
                JSONObject i = (JSONObject) o;
                Object[] f = skuByCode(first(i.getString("SkuId"), i.getString("SkuSn")));
                if (f == null) { errors.add(first(i.getString("SkuId"), i.getString("SkuSn"))); continue; }
                JSONObject s = (JSONObject) f[0];
                for (JSONObject x : list("skus"))
                    if (c.method.equalsIgnoreCase("WeighItemByPda") ? eq(x.getString("i_id"), s.getString("i_id")) : x == s) x.put("weight", dec(i.get("Weight")));
                log("商品称重", (c.method.equalsIgnoreCase("WeighItemByPda") ? "款" + s.getString("i_id") : s.getString("sku_id")) + " 重量" + dec(i.get("Weight")).toPlainString() + "kg", "skuId", s.getString("sku_id"));
            }
            return obj("errorSkus", errors);
        });

        // ---- manufacturing (加工出仓, 改码加工)
        onApi("/webapi/WmsApi/Manufacture/CreateManufactureOut", c -> {
            JSONObject d = c.data();
            JSONArray items = d.getJSONArray("items") == null ? new JSONArray() : d.getJSONArray("items");
            if (items.isEmpty()) throw fail("没有出仓商品");
            List<Object[]> todo = new ArrayList<>();
            for (Object o : items) {
                JSONObject i = (JSONObject) o;
                String id = mustSku(i.getString("skuId")).getString("sku_id"), loc = mustLocation(i.getString("binName"));
                BigDecimal q = dec(i.get("qty"));
                if (q.signum() <= 0 || qty(id, loc).compareTo(q) < 0) throw fail("【" + loc + "】商品【" + id + "】库存不足，现有" + qty(id, loc).toPlainString());
                todo.add(new Object[]{id, loc, q});
            }
            long io = nextId("manufactureOuts", "io_id", 99500);
            for (Object[] t : todo) addStock((String) t[0], (String) t[1], ((BigDecimal) t[2]).negate());
            arr("manufactureOuts").add(obj("io_id", io, "supplier_id", d.getString("supplierId"), "items", items, "remark", d.getString("remark"), "created", now()));
            log("加工出仓", "加工出仓单" + io + " 加工商" + supplierName(d.getString("supplierId")) + " " + todo.size() + "行", "ioId", String.valueOf(io));
            return String.valueOf(io);
        });
        on("/app/scm/manufactureOut/manufactureOut.aspx", "ManufactureChangeCodeByBin", c -> {
            JSONObject a = c.argObj(0);
            String from = mustLocation(a.getString("BinName")), to = first(a.getString("MoveToBinName")).isEmpty() ? from : mustLocation(a.getString("MoveToBinName"));
            String id = mustSku(a.getString("SkuId")).getString("sku_id"), changedId = mustSku(a.getString("SkuIdAfterChanged")).getString("sku_id");
            BigDecimal q = dec(a.get("Qty"));
            if (q.signum() <= 0) throw fail("改码数量必须大于0");
            if (qty(id, from).compareTo(q) < 0) throw fail("【" + from + "】商品【" + id + "】库存不足，现有" + qty(id, from).toPlainString());
            addStock(id, from, q.negate());
            addStock(changedId, to, q);
            log("改码加工", id + " x" + q.toPlainString() + " 在" + from + " 改码为 " + changedId + " 放到" + to, "skuId", changedId, "bin", to, "qty", q.intValue());
            return "true";
        });
    }

    // ---------------------------------------------------------------- helpers of other out, transfers and after-sale

    /** A warehouse id from an id, name or type (the screens show either). */
    private String whOf(String s) {
        for (JSONObject w : list("warehouses")) if (eq(w.getString("wh_id"), s) || eq(w.getString("name"), s) || eq(w.getString("type"), s)) return w.getString("wh_id");
        return "1";
    }

    /** The waiting order of LIST typed by its number (输入单号) that a submit fills, or null when none is typed; one not WaitConfirm is refused. */
    private JSONObject waitingOrder(String list, String ioId, String kind) {
        if (first(ioId).isEmpty()) return null;
        JSONObject waiting = find(list, "io_id", ioId);
        if (waiting == null || !eq(waiting.getString("status"), "WaitConfirm")) throw fail(kind + "【" + ioId + "】不是待审核的单据");
        return waiting;
    }

    /** Other outbound (其它出库): goods leave the warehouse from a location; returns the outbound order id. */
    private long otherOut(String loc, Map<String, BigDecimal> m, String type, String remark) {
        return otherOut(loc, m, type, remark, null);
    }

    /** Other outbound into a waiting order (its WaitConfirm record in otherOuts), which it fills and confirms; a new order when none is given. */
    private long otherOut(String loc, Map<String, BigDecimal> m, String type, String remark, JSONObject waiting) {
        for (Map.Entry<String, BigDecimal> e : m.entrySet()) if (qty(e.getKey(), loc).compareTo(e.getValue()) < 0) throw fail("【" + loc + "】商品【" + e.getKey() + "】库存不足，现有" + qty(e.getKey(), loc).toPlainString());
        long io = waiting != null ? waiting.getLongValue("io_id") : nextId("otherOuts", "io_id", 96500);
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
            addStock(e.getKey(), loc, e.getValue().negate());
            rows.add(obj("sku_id", e.getKey(), "qty", e.getValue()));
        }
        if (waiting != null) waiting.putAll(obj("from", loc, "items", rows, "status", "Confirmed"));
        else arr("otherOuts").add(obj("io_id", io, "type", first(type, "其它出库"), "from", loc, "items", rows, "remark", first(remark), "created", now()));
        log("其它出库", first(type, "其它出库") + " 出库单" + io + " 从" + loc + " " + rows.size() + "种商品", "bin", loc, "ioId", String.valueOf(io), "whId", whIdOf(loc));
        return io;
    }

    /** Return to a supplier (采购退货) from a location; returns the purchase-out order id. */
    private long purchaseOut(String loc, Map<String, BigDecimal> m, Object supplierId, String remark) {
        for (Map.Entry<String, BigDecimal> e : m.entrySet()) if (qty(e.getKey(), loc).compareTo(e.getValue()) < 0) throw fail("【" + loc + "】商品【" + e.getKey() + "】库存不足，现有" + qty(e.getKey(), loc).toPlainString());
        long io = nextId("purchaseOuts", "io_id", 96000);
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
            addStock(e.getKey(), loc, e.getValue().negate());
            rows.add(obj("sku_id", e.getKey(), "qty", e.getValue()));
        }
        arr("purchaseOuts").add(obj("io_id", io, "supplier_id", supplierId, "from", loc, "items", rows, "remark", first(remark), "created", now()));
        log("采购退货", "退货单" + io + " 供应商" + supplierName(supplierId) + " 从" + loc + " " + rows.size() + "种商品", "bin", loc, "ioId", String.valueOf(io));
        return io;
    }

    private JSONObject partner(String coId) {
        return find("partners", "co_id", coId);
    }

    private String partnerName(String coId) {
        JSONObject p = partner(coId);
        return p != null ? p.getString("co_name") : eq(coId, coId()) ? coName() : first(coId);
    }

    private BigDecimal allocQty(JSONObject al) {
        BigDecimal q = BigDecimal.ZERO;
        for (Object id : al.getJSONArray("packs")) for (JSONObject r : stockAt(id.toString())) q = q.add(dec(r.get("qty")));
        if (al.getJSONArray("packs").isEmpty()) for (Object o : al.getJSONArray("items")) q = q.add(dec(((JSONObject) o).get("qty")));
        return q;
    }

    /** The transfer coming in to this warehouse that a box belongs to. */
    private JSONObject inboundAllocation(String packId) {
        for (JSONObject al : list("allocations"))
            if (eq(al.getString("to_co"), coId()) && al.getJSONArray("packs").contains(first(packId).toUpperCase())) {
                if (eq(al.getString("status"), "In")) throw fail("调拨单【" + al.getString("io_id") + "】已入库");
                return al;
            }
        throw fail("箱【" + packId + "】不是调入本仓的调拨箱");
    }

    /** Adds received quantities to a transfer's lines; the transfer is done when every line is received. */
    private void receivedAlloc(JSONObject al, List<JSONObject> got) {
        for (JSONObject g : got)
            for (Object o : al.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                if (eq(i.getString("sku_id"), g.getString("sku_id"))) { i.put("rqty", dec(i.get("rqty")).add(dec(g.get("qty")))); break; }
            }
        boolean done = true;
        for (Object o : al.getJSONArray("items")) done &= dec(((JSONObject) o).get("rqty")).compareTo(dec(((JSONObject) o).get("qty"))) >= 0;
        if (done) al.putAll(obj("status", "In", "in_date", now()));
    }

    private BigDecimal orderedQty(JSONObject o, String id) {
        BigDecimal q = BigDecimal.ZERO;
        for (Object i : o.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) q = q.add(dec(((JSONObject) i).get("qty")));
        return q;
    }

    private int returned(JSONObject o, String id) {
        int n = 0;
        for (JSONObject a : list("afterSales"))
            if (eq(a.getString("o_id"), o.getString("o_id")))
                for (Object i : a.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) n += ((JSONObject) i).getIntValue("qty") + ((JSONObject) i).getIntValue("defective_qty");
        return n;
    }

    /** A sent order in the after-sale scanning form (ExpressSearchRespBean). */
    private JSONObject asOrder(JSONObject o) {
        JSONObject as = null;
        for (JSONObject a : list("afterSales")) if (eq(a.getString("o_id"), o.getString("o_id"))) as = a;
        JSONArray items = new JSONArray();
        for (Object x : o.getJSONArray("items")) {
            JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
            // the line's question type (iQType, e.g. 错发已发) is the one its after-sale registered for the goods
            String qType = "";
            if (as != null) for (Object l : as.getJSONArray("items")) if (eq(((JSONObject) l).getString("sku_id"), s.getString("sku_id"))) qType = first(((JSONObject) l).getString("i_q_type"));
            items.add(obj("iQType", qType, "name", s.getString("name"), "skuId", s.getString("sku_id"), "skuName", s.getString("name"), "skuCode", barcode(s), "iId", s.getString("i_id"), "pic", s.getString("pic"),
                    "type", "退货", "isSkuSn", false, "skuType", "normal", "propertiesValue", s.getString("properties_value"), "amount", dec(i.get("price")).multiply(dec(i.get("qty"))),
                    "supplierId", s.getIntValue("supplier_id"), "supplierName", supplierName(s.get("supplier_id")), "oId", o.getString("o_id"), "bins", first(s.getString("bind_bin")),
                    "currentQty", 0, "qty", dec(i.get("qty")).intValue() - returned(o, s.getString("sku_id")), "defectiveQty", 0, "price", i.get("price"), "asPrice", i.get("price"),
                    "orderInfo", obj("qty", i.getIntValue("qty"), "price", i.get("price"), "amount", dec(i.get("price")).multiply(dec(i.get("qty"))))));
        }
        return obj("ownerCoId", num(coId()), "matchOId", o.getLongValue("o_id"), "coId", coId(), "kId", o.getString("o_id"), "isExpend", true, "isActive", true,
                "order", obj("oId", o.getString("o_id"), "soId", o.getString("so_id"), "shopId", o.getString("shop_id"), "shopName", shopName(o.get("shop_id")),
                        "shopSite", shopSite(o.get("shop_id")),
                        "receiverName", o.getString("receiver_name"), "labels", new JSONArray(), "buyerMessage", "", "remark", first(o.getString("remark")),
                        "wareHouse", whName("1"), "deliveryTime", first(o.getString("send_date"))),
                "afterSale", obj("asId", as == null ? "0" : as.getString("as_id"), "type", "退货", "status", as == null ? "" : as.getString("status"), "lcName", lcName(o.getString("lc_id")),
                        "lId", o.getString("l_id"), "shopId", o.getString("shop_id"), "shopName", shopName(o.get("shop_id")), "remark", "", "questionType", as == null ? "" : first(as.getString("question_type")), "isArchive", false),
                "items", items);
    }

    // ---------------------------------------------------------------- checkout by count, shipping tools, parcel weighing, after-sale pictures, O2O counts

    private void checkoutToolsRoutes() {
        on("/app/wms/outcheck/CheckoutWave.aspx", "CheckOnlyQty", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = orderByScan(a.getString("ioid"));
            if (o == null) throw fail("出库单【" + a.getString("ioid") + "】不存在");
            if (o.getBooleanValue("checked")) throw fail("订单【" + o.getString("o_id") + "】已验货");
            BigDecimal total = BigDecimal.ZERO;
            for (Object i : o.getJSONArray("items")) total = total.add(dec(((JSONObject) i).get("qty")));
            if (dec(a.get("inputQty")).compareTo(total) != 0) throw fail("数量不符：订单共" + total.toPlainString() + "件，输入" + dec(a.get("inputQty")).toPlainString() + "件");
            checkOrder(o, "按数量验货");
            return "true";
        });
        on("/app/wms/send/send.aspx", "GetSkusByLid", c -> {
            JSONObject o = orderByScan(first(c.argObj(0).getString("Lid"), c.arg(0)));
            if (o == null) throw fail("未找到快递单号【" + first(c.argObj(0).getString("Lid"), c.arg(0)) + "】");
            JSONArray r = new JSONArray();
            for (Object x : o.getJSONArray("items")) {
                JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                JSONObject row = skuRow(s);
                row.putAll(obj("qty", i.getIntValue("qty"), "other_skuids", s.getJSONArray("barcodes"), "is_gift", i.getBooleanValue("is_gift")));
                r.add(row);
            }
            return r;
        });
        on("/app/wms/print/changeExpress.aspx", "LoadLogisticsCompanies", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject l : list("logisticsCompanies")) r.put(l.getString("lc_id"), l.getString("lc_name"));
            return r;
        });
        on("/app/wms/print/changeExpress.aspx", "LoadLogisticsCompaniesV2", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject l : list("logisticsCompanies")) r.add(obj("key", l.getString("lc_id"), "value", l.getString("lc_name")));
            return r;
        });
        on("/app/wms/print/changeExpress.aspx", "ChangeExpress", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = orderByScan(a.getString("lid"));
            if (o == null) throw fail("未找到快递单号【" + a.getString("lid") + "】");
            if (eq(o.getString("status"), "Sent")) throw fail("订单【" + o.getString("o_id") + "】已发货，不能转快递");
            JSONObject lc = find("logisticsCompanies", "lc_id", a.getString("lcId"));
            if (lc == null) throw fail("请选择快递公司");
            String old = lcName(o.getString("lc_id")), newLid = lc.getString("lc_id").substring(0, Math.min(2, lc.getString("lc_id").length())) + (7700000000L + nextId("orders", "o_id", 0) * 10 + o.getLongValue("o_id") % 10);
            o.put("lc_id", lc.getString("lc_id"));
            o.put("l_id", newLid);
            log("快递转发", "订单" + o.getString("o_id") + " 从" + old + "(" + a.getString("lid") + ") 转为" + lc.getString("lc_name") + "(" + newLid + ")");
            return obj("io_id", o.getString("io_id"), "newLId", newLid, "oldLcName", old, "newLcName", lc.getString("lc_name"));
        });
        on("/app/wms/weigh/weigh.aspx", "GetWeightTypeArea", c -> setting("weighTypes"));
        on("/app/wms/weigh/weigh.aspx", "LoadWeightRule,LoadLcWeightRule", c -> setting("weightRule"));
        on("/app/wms/weigh/weigh.aspx", "WeightByTypePdaV2", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = orderByScan(a.getString("lId"));
            if (o == null) return obj("Success", false, "ErrorCode", -1, "Message", "未找到快递单号【" + a.getString("lId") + "】", "Data", new JSONArray());
            String type = first(a.getString("type"), "0");
            if (!eq(type, "2") && !o.getBooleanValue("checked")) return obj("Success", false, "ErrorCode", -1, "Message", "订单【" + o.getString("o_id") + "】未验货，不能称重", "Data", new JSONArray());
            BigDecimal w = dec(a.get("weight")), expect = BigDecimal.ZERO;
            for (Object x : o.getJSONArray("items")) expect = expect.add(dec(sku(((JSONObject) x).getString("sku_id")).get("weight")).multiply(dec(((JSONObject) x).get("qty"))));
            if (a.getBooleanValue("verify_weight") && !a.getBooleanValue("confirmWeightVerify") && expect.signum() > 0) {
                BigDecimal diff = w.subtract(expect), pct = diff.multiply(new BigDecimal(100)).divide(expect, 2, java.math.RoundingMode.HALF_UP);
                BigDecimal d = eq(a.getString("verify_type"), "kg") ? diff : pct;
                if (d.compareTo(dec(a.get("less_weight"))) < 0 || d.compareTo(dec(a.get("more_weight"))) > 0)
                    return obj("Success", false, "ErrorCode", -2, "Message", "称重" + w.toPlainString() + "kg 与理论重量" + expect.stripTrailingZeros().toPlainString() + "kg 相差超出范围，是否继续？", "Data", new JSONArray());
            }
            boolean again = o.get("weight") != null;
            o.put("weight", w);
            if (eq(type, "1") && !eq(o.getString("status"), "Sent")) {
                o.put("status", "Sent");
                o.put("send_date", now());
                shipOut(o);
            }
            log("称重", "订单" + o.getString("o_id") + " 快递单号" + o.getString("l_id") + " 称重" + w.toPlainString() + "kg" + (eq(type, "1") ? " 并发货" : ""));
            JSONArray data = new JSONArray(List.of(obj("o_id", o.getIntValue("o_id"), "shop_id", o.getIntValue("shop_id"), "wh_id", 1, "weight", w, "logistics_company", lcName(o.getString("lc_id")),
                    "isReWeigh", again, "l_id", o.getString("l_id"), "created", first(o.getString("order_date")))));
            return obj("Success", true, "ErrorCode", again ? -3 : 0, "Message", again ? "重复称重，已更新重量" : "称重成功", "TimeStamp", now(), "Data", data);
        });
        on("/mobile/service/order/order.aspx", "GetOssSignature", c -> obj("AccessId", "stand-in", "Policy", "", "Signature", "", "Dir", "pics/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/",
                "Host", "http://" + first(c.host, "127.0.0.1") + "/oss/upload", "Expire", "", "OssUrlDomain", "http://" + first(c.host, "127.0.0.1") + "/oss/"));
        onApi("/webapi/ItemApi/CompanyInfo/GetOssSignature", c -> aspx.get("/mobile/service/order/order.aspx#getosssignature").run(c));
        on("/mobile/service/aftersale/api.aspx", "Exist", c -> {
            if (find("afterSales", "as_id", c.arg(0)) == null) throw fail("售后单【" + c.arg(0) + "】不存在");
            return "true";
        });
        on("/mobile/service/aftersale/api.aspx", "SetAsImg", c -> {
            JSONObject as = find("afterSales", "as_id", c.arg(0));
            if (as == null) throw fail("售后单【" + c.arg(0) + "】不存在");
            JSONArray pics = as.getJSONArray("pics") == null ? new JSONArray() : as.getJSONArray("pics");
            pics.addAll(c.argArr(1));
            as.put("pics", pics);
            log("售后图片", "售后单" + as.getString("as_id") + " 上传图片" + c.argArr(1).size() + "张", "ioId", as.getString("as_id"));
            return "true";
        });
        // whether the user may register the packing of a whole wave: its right WavePackage
        on("/app/wms/outcheck/packageEntries.aspx", "CheckWavePackageRight", c -> String.valueOf(hasRight("WavePackage")));
        // {orderType}: the O2O list's tab counts, over the company's O2O orders (see o2oIn).
        onApi("/webapi/OrderApi/OrderSearch/SearchOrderStatusCountV2", c -> {
            JSONObject r = new JSONObject(true);
            for (String t : new String[]{"Picking", "GrapOrder", "LogisticsQuestion", "Question", "Pickup", "Delivering", "Sent", "Cancelled"}) {
                int n = 0;
                for (JSONObject o : list("o2oOrders")) if (o2oIn(o, c.data(), t + "Count")) n++;
                r.put(Character.toLowerCase(t.charAt(0)) + t.substring(1) + "Count", n);
            }
            r.put("waitHandleCount", r.getIntValue("questionCount"));
            return r;
        });
    }

    // ---------------------------------------------------------------- stalls (wholesale search, hung bills, distribution orders, stall transfers and counts)

    private void stallRoutes() {
        H itemSearch = c -> {
            JSONObject a = c.argObj(2);
            String code = first(a.getString("sku_id"), a.getString("i_id"), a.getString("name"));
            // The distribution order lists the goods of its supplier (the page's wms_co_id), with the stock of the warehouse its stock config names (wh_id).
            String supplier = c.path.toLowerCase().contains("/drpbill/") ? first(c.query.get("wms_co_id")) : "";
            JSONObject cfg = supplier.isEmpty() ? null : find("supplierStockConfigs", "supplier_id", supplier);
            String wh = first(a.getString("wms_co_id"), c.query.get("owner_co_id"), cfg == null ? "" : cfg.getString("wh_id"), "1"), cat = first(a.getString("c_id"));
            Map<String, JSONObject> styles = new LinkedHashMap<>();
            for (JSONObject s : list("skus")) {
                if (!cat.isEmpty() && !eq(cat, s.getString("category")) || !supplier.isEmpty() && !eq(supplier, s.getString("supplier_id"))) continue;
                boolean hit = code.isEmpty() || s.getString("sku_id").toUpperCase().contains(code.toUpperCase()) || s.getString("i_id").equalsIgnoreCase(code)
                        || s.getString("name").contains(code) || s.getJSONArray("barcodes").contains(code);
                if (!hit || s.getIntValue("enabled") != 1) continue;
                BigDecimal have = wh.startsWith("-") ? shopQty(shopIdOf(wh), s.getString("sku_id")) : whQty(s.getString("sku_id"), eq(wh, coId()) ? "1" : whOf(wh));
                String[] pv = s.getString("properties_value").split(";");
                JSONObject sm = obj("id", s.getString("sku_id"), "sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"), "qty", have.toPlainString(),
                        "price", s.getString("sale_price"), "sale_price", s.getString("sale_price"), "base_price", s.getString("sale_price"), "drp_price", s.getString("sale_price"),
                        "cost_price", s.getString("cost_price"), "stock_qty", have.toPlainString(), "stock_actualqty", have.toPlainString(),
                        "stock_availableqty", have.subtract(orderLock(s.getString("sku_id"))).toPlainString(),
                        "properties_value", s.getString("properties_value"), "color", pv[0], "size", pv.length > 1 ? pv[1] : "", "pic", s.getString("pic"), "category", s.getString("category"), "co_id", coId());
                JSONObject st = styles.get(s.getString("i_id"));
                if (st == null) styles.put(s.getString("i_id"), st = obj("i_id", s.getString("i_id"), "name", s.getString("name"), "short_name", s.getString("name"), "pic", s.getString("pic"),
                        "category", s.getString("category"), "sale_price", s.getString("sale_price"), "price", s.getString("sale_price"), "market_price", s.getString("market_price"),
                        "sku_type", "normal", "weight", s.getString("weight"), "co_id", coId(), "skus", new JSONArray(), "colorList", new JSONArray(), "sizeList", new JSONArray(), "qty", "0"));
                st.getJSONArray("skus").add(sm);
                if (!st.getJSONArray("colorList").contains(pv[0])) st.getJSONArray("colorList").add(pv[0]);
                if (pv.length > 1 && !st.getJSONArray("sizeList").contains(pv[1])) st.getJSONArray("sizeList").add(pv[1]);
                st.put("qty", dec(st.get("qty")).add(have).toPlainString());
            }
            List<JSONObject> rows = new ArrayList<>();
            if (c.method.equalsIgnoreCase("SearchItemPageAppNoDrp")) for (JSONObject st : styles.values()) for (Object x : st.getJSONArray("skus")) rows.add((JSONObject) x);
            else rows.addAll(styles.values());
            long pg = Math.max(1, num(c.arg(0))), size = Math.max(1, num(c.arg(1)) == 0 ? 20 : num(c.arg(1)));
            return obj("datas", page(rows, pg, size), "total", rows.size(), "isnext", pg * size < rows.size() ? "1" : "0");
        };
        on("/app/storefront/bill/sale_new.aspx", "SearchItemPage,SearchItemPageAppNoDrp", itemSearch);
        on("/app/storefront/bill/sale_new.aspx", "HangCheckout", c -> {
            JSONObject o = c.argObj(1);
            JSONArray skus = c.argArr(0);
            if (skus.isEmpty()) throw fail("没有开单商品");
            JSONObject h = first(o.getString("key")).isEmpty() ? null : find("hangBills", "key", o.getString("key"));
            if (h == null) arr("hangBills").add(h = obj("key", "H" + System.currentTimeMillis()));
            int n = 0;
            for (Object x : skus) n += ((JSONObject) x).getIntValue("checked_qty");
            h.putAll(obj("date", now(), "drp_id", o.getString("drp_id"), "drp_name", o.getString("drp_name"), "remark", first(o.getString("remark")), "order_id", first(o.getString("order_id")),
                    "wms_id", first(c.query.get("owner_co_id"), coId()), "wms_name", whName("1"), "skus", skus, "skucount", String.valueOf(n),
                    "skumsg", skus.size() + "种商品 共" + n + "件", "user_name", currentUser.getString("name")));
            log("挂单", "挂起开单 " + h.getString("skumsg") + " 客户" + first(o.getString("drp_name")));
            return h.getString("key");
        });
        on("/app/storefront/bill/sale_new.aspx", "LoadHang", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject h : list("hangBills")) { JSONObject x = h.clone(); x.remove("skus"); r.add(x); }
            return r;
        });
        on("/app/storefront/bill/sale_new.aspx", "SelHang", c -> {
            JSONObject h = find("hangBills", "key", c.arg(0));
            if (h == null) throw fail("挂单【" + c.arg(0) + "】不存在");
            return h;
        });
        on("/app/storefront/bill/sale_new.aspx", "DeleteHang", c -> {
            JSONObject h = find("hangBills", "key", c.arg(0));
            if (h != null) arr("hangBills").remove(h);
            return "true";
        });
        on("/app/storefront/drpbill/sale_new.aspx", "DeleteHang", aspx.get("/app/storefront/bill/sale_new.aspx#deletehang"));
        // Discount and balance of the chosen customer or supplier (args: SKU lines, drp_id).
        H rule = c -> {
            JSONObject r = find("stallRules", "drp_id", c.arg(1));
            return obj("free_amount", r == null ? "0" : r.getString("free_amount"), "drp_amount", r == null ? "0" : r.getString("drp_amount"), "rules", new JSONArray());
        };
        on("/app/storefront/bill/Pay.aspx", "LoadRule", rule);
        on("/app/storefront/drpbill/Pay.aspx", "LoadRule", rule);
        on("/app/storefront/drpbill/sale_new.aspx", "GetSupplyer", c -> {
            JSONArray v = new JSONArray();
            for (JSONObject s : list("suppliers")) {
                // check_qty: the supplier checks the stock of what is ordered (its stock config's check_qty)
                JSONObject cfg = find("supplierStockConfigs", "supplier_id", s.getString("supplier_id"));
                if (s.getBooleanValue("enabled")) v.add(obj("value", s.getString("supplier_id"), "text", s.getString("name"), "drp_id", s.getString("supplier_id"),
                        "check_qty", cfg != null && cfg.getBooleanValue("check_qty") ? "true" : ""));
            }
            return obj("data", v);
        });
        // The distribution checkout names its supplier supplier_id.
        on("/app/storefront/drpbill/sale_new.aspx", "PosCheckout", c -> {
            JSONArray skus = c.argArr(0);
            JSONObject co = c.argObj(2);
            if (first(co.getString("drp_id")).isEmpty()) co.put("drp_id", co.getString("supplier_id"));
            if (skus.isEmpty()) throw fail("没有报货商品");
            if (supplier(co.getString("drp_id")) == null) throw fail("请选择供应商");
            JSONArray items = new JSONArray();
            long poi = nextPoiId();
            for (Object x : skus) {
                JSONObject i = (JSONObject) x;
                items.add(obj("poi_id", poi++, "sku_id", mustSku(i.getString("sku_id")).getString("sku_id"), "qty", dec(first(i.getString("checked_qty"), i.getString("qty"))), "in_qty", 0,
                        "price", dec(first(i.getString("drp_price"), i.getString("sale_price"), sku(i.getString("sku_id")).getString("cost_price")))));
            }
            long po = nextId("purchases", "po_id", 70000);
            arr("purchases").add(obj("po_id", po, "supplier_id", num(co.getString("drp_id")), "status", "WaitConfirm", "po_date", now().substring(0, 10), "remark", "分销报货 " + c.arg(3), "l_id", "", "items", items));
            log("分销报货", "报货单(采购单)" + po + " 供应商" + supplierName(co.getString("drp_id")) + " " + items.size() + "种商品");
            return obj("order_id", String.valueOf(po), "io_id", "", "outstock", new JSONArray(), "err_msg", "");
        });

        // ---- stall transfers (档口调拨) and stall stock counts (库存盘点 / 档口盘点)
        H whList = c -> {
            JSONArray r = new JSONArray();
            if (!c.method.equalsIgnoreCase("LoadPosShops")) for (JSONObject w : list("warehouses")) if (eq(w.getString("type"), "default")) r.add(obj("wh_id", w.getString("wh_id"), "warehouse", w.getString("name"), "shop_id", "", "shop_name", ""));
            if (!c.method.equalsIgnoreCase("LoadWarehouses"))
                for (JSONObject s : list("shops")) if (eq(s.getString("shop_site"), "线下门店")) r.add(obj("wh_id", "-" + s.getString("shop_id"), "warehouse", s.getString("shop_name"), "shop_id", s.getString("shop_id"), "shop_name", s.getString("shop_name")));
            return r;
        };
        on("/app/storefront/wms/Inout.aspx", "LoadWarehouses,LoadPosShops,LoadWarehousesOrPosShop", whList);
        // The app puts "-" before every id but the main warehouse's ("1"), so shops go out under their own shop id.
        on("/app/storefront/wms/Inout.aspx", "AllocateShops", c -> {
            c.method = "LoadWarehousesOrPosShop";
            JSONArray all = new JSONArray();
            for (Object x : (JSONArray) whList.run(c)) {
                JSONObject w = ((JSONObject) x).clone();
                w.put("wh_id", shopIdOf(w.getString("wh_id")));
                all.add(w);
            }
            return obj("out_shops", all, "in_shops", all);
        });
        on("/app/storefront/wms/Inout.aspx", "SaveAllocate", c -> {
            JSONObject h = c.argObj(0);
            if (eq(h.getString("wh_id"), h.getString("link_wh_id"))) throw fail("调出和调入不能相同");
            Map<String, BigDecimal> m = new LinkedHashMap<>();
            for (Object x : c.argArr(1)) if (!((JSONObject) x).getBooleanValue("isdelete")) m.merge(mustSku(((JSONObject) x).getString("sku_id")).getString("sku_id"), dec(((JSONObject) x).get("qty")), BigDecimal::add);
            if (m.isEmpty()) throw fail("没有调拨商品");
            for (Map.Entry<String, BigDecimal> e : m.entrySet())
                if (stallQty(h.getString("wh_id"), e.getKey(), true).compareTo(e.getValue()) < 0) throw fail("商品【" + e.getKey() + "】可调拨数量不足，现有" + stallQty(h.getString("wh_id"), e.getKey(), true).toPlainString());
            for (Map.Entry<String, BigDecimal> e : m.entrySet()) {
                stallAdd(h.getString("wh_id"), e.getKey(), e.getValue().negate(), true);
                stallAdd(h.getString("link_wh_id"), e.getKey(), e.getValue(), false);
            }
            long io = nextId("stallAllocates", "io_id", 97500);
            arr("stallAllocates").add(obj("io_id", io, "wh_id", h.getString("wh_id"), "link_wh_id", h.getString("link_wh_id"), "items", c.argArr(1), "created", now()));
            log("档口调拨", "调拨单" + io + " 从" + h.getString("warehouse") + " 调到" + h.getString("link_warehouse") + " " + m.size() + "种商品", "ioId", String.valueOf(io));
            return io;
        });
        on("/app/wms/ToPack/ToBin.aspx", "ToBin", c -> {
            String type = first(c.query.get("default_pack_type"), "default");
            return shelve(mustSku(c.arg(2)).getString("sku_id"), staging(type), c.arg(0), dec(c.arg(4)), false);
        });
        on("/app/storefront/wms/Inout.aspx", "SaveInventoryCount", c -> {
            JSONObject h = c.argObj(0);
            JSONObject doc = first(h.getString("io_id")).isEmpty() ? null : find("stallCounts", "io_id", h.getString("io_id"));
            if (doc != null && !eq(doc.getString("status"), "WaitConfirm")) throw fail("盘点单【" + doc.getString("io_id") + "】已" + doc.getString("status_text"));
            if (doc == null) {
                if (first(h.getString("wh_id")).isEmpty()) throw fail("请选择盘点仓库");
                doc = obj("io_id", nextId("stallCounts", "io_id", 97600), "wh_id", h.getString("wh_id"), "warehouse", first(h.getString("warehouse")), "status", "WaitConfirm", "status_text", "待审核",
                        "items", new JSONArray(), "created", now(), "creator_name", currentUser.getString("name"));
                arr("stallCounts").add(doc);
            }
            JSONArray items = doc.getJSONArray("items");
            for (Object x : c.argArr(1)) {
                JSONObject p = (JSONObject) x;
                JSONObject line = null;
                for (Object y : items) if (eq(((JSONObject) y).getString("ioi_id"), p.getString("ioi_id")) || first(p.getString("ioi_id")).isEmpty() && eq(((JSONObject) y).getString("sku_id"), p.getString("sku_id"))) line = (JSONObject) y;
                if (p.getBooleanValue("isdelete")) { if (line != null) items.remove(line); continue; }
                String id = mustSku(p.getString("sku_id")).getString("sku_id");
                if (line == null) items.add(line = obj("ioi_id", doc.getString("io_id") + "-" + (items.size() + 1), "sku_id", id));
                line.put("r_qty", dec(first(p.getString("r_qty"), p.getString("qty"))));
            }
            log("库存盘点", "盘点单" + doc.getString("io_id") + " " + doc.getString("warehouse") + " 保存" + items.size() + "种商品", "ioId", doc.getString("io_id"));
            return doc.getString("io_id");
        });
        on("/app/storefront/wms/Inout.aspx", "SearchInventoryCount", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            List<JSONObject> docs = list("stallCounts");
            for (int i = docs.size() - 1; i >= 0; i--) {
                JSONObject d = docs.get(i);
                if (!first(a.getString("status")).isEmpty() && !eq(a.getString("status"), d.getString("status")) && !eq(a.getString("status"), d.getString("status_text"))) continue;
                r.add(obj("o_id", d.getString("io_id"), "io_id", d.getString("io_id"), "status", d.getString("status_text"), "created", d.getString("created"), "type", "盘点",
                        "warehouse", d.getString("warehouse"), "wh_id", d.getString("wh_id"), "creator_name", d.getString("creator_name"), "receiver_name_en", ""));
            }
            return page(r, Math.max(1, a.getIntValue("page_index")), a.getIntValue("page_size") == 0 ? 20 : a.getIntValue("page_size"));
        });
        on("/app/storefront/wms/Inout.aspx", "LoadInOutDetail", c -> {
            JSONObject d = find("stallCounts", "io_id", c.arg(0));
            if (d == null) throw fail("盘点单【" + c.arg(0) + "】不存在");
            JSONArray items = new JSONArray();
            for (Object x : d.getJSONArray("items")) {
                JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                JSONObject row = obj("ioi_id", i.getString("ioi_id"), "sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"),
                        "properties_value", s.getString("properties_value"), "sale_price", s.getString("sale_price"), "cost_price", s.getString("cost_price"),
                        "qty", dec(i.get("r_qty")).toPlainString(), "r_qty", dec(i.get("r_qty")).intValue(), "stock_qty", stallQty(d.getString("wh_id"), s.getString("sku_id"), false).toPlainString());
                items.add(row);
            }
            return obj("io_id", d.getString("io_id"), "status", d.getString("status_text"), "seller_id", "", "items", items, "warehouse", d.getString("warehouse"), "wh_id", d.getString("wh_id"),
                    "wms_co_id", coId(), "link_wh_id", "", "link_warehouse", "", "receiver_name_en", "");
        });
        on("/app/storefront/wms/Inout.aspx", "ConfirmInOut,CancelInOut", c -> {
            JSONObject d = find("stallCounts", "io_id", c.arg(0));
            if (d == null) throw fail("盘点单【" + c.arg(0) + "】不存在");
            if (!eq(d.getString("status"), "WaitConfirm")) throw fail("盘点单【" + c.arg(0) + "】已" + d.getString("status_text"));
            boolean confirm = c.method.equalsIgnoreCase("ConfirmInOut");
            StringBuilder text = new StringBuilder();
            if (confirm)
                for (Object x : d.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x;
                    BigDecimal diff = dec(i.get("r_qty")).subtract(stallQty(d.getString("wh_id"), i.getString("sku_id"), false));
                    if (diff.signum() != 0) text.append(' ').append(i.getString("sku_id")).append(diff.signum() > 0 ? " +" : " ").append(diff.toPlainString());
                    stallAdd(d.getString("wh_id"), i.getString("sku_id"), diff, false);
                }
            d.putAll(obj("status", confirm ? "Confirmed" : "Cancelled", "status_text", confirm ? "已审核" : "已作废"));
            log("库存盘点", "盘点单" + d.getString("io_id") + (confirm ? " 审核生效:" + (text.length() == 0 ? " 无差异" : text) : " 作废"), "ioId", d.getString("io_id"));
            return "true";
        });
    }

    // ---------------------------------------------------------------- stalls: the distributor's addresses and courier freight, the showcase, goods categories, new distributors, the price password

    private void stallDistributorRoutes() {
        // ---- the checkout's 货运方式 (ShipmentChooseActivity, ErpStoreFrontBillShipmentActivity) and the distributor's address book (AddressListActivity)
        H couriers = c -> {
            JSONArray r = new JSONArray();
            for (JSONObject l : list("logisticsCompanies")) r.add(obj("value", l.getString("lc_id"), "text", l.getString("lc_name")));
            return r;
        };
        on("/app/storefront/bill/Pay.aspx", "GetLogisticsCompany", couriers);
        // Args: the receiver with its courier, the bill's goods; the courier's first kilogram and each further one begun, by the goods' weight.
        on("/app/storefront/bill/Pay.aspx", "CalcDrpFreight", c -> {
            JSONObject lc = find("logisticsCompanies", "lc_id", c.argObj(0).getString("lc_id"));
            if (lc == null) throw fail("请选择快递公司");
            BigDecimal kg = BigDecimal.ZERO;
            for (Object o : c.argArr(1)) kg = kg.add(dec(mustSku(((JSONObject) o).getString("sku_id")).get("weight")).multiply(dec(((JSONObject) o).get("checked_qty"))));
            BigDecimal more = kg.subtract(BigDecimal.ONE).max(BigDecimal.ZERO).setScale(0, java.math.RoundingMode.CEILING);
            return dec(lc.get("first_kg_fee")).add(more.multiply(dec(lc.get("next_kg_fee")))).toPlainString();
        });
        on("/app/storefront/bill/sale_new.aspx", "LoadAddressPc", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject a : list("drpAddresses")) if (eq(a.getString("drp_id"), c.arg(0))) r.add(a);
            return r;
        });
        on("/app/storefront/bill/sale_new.aspx", "LoadDefaultAddress", c -> {
            for (JSONObject a : list("drpAddresses")) if (eq(a.getString("drp_id"), c.arg(0)) && a.getBooleanValue("is_default")) return a;
            return null;
        });
        // Args: the address (a new one when its key is empty), the distributor; the distributor's first address is its default.
        on("/app/storefront/bill/sale_new.aspx", "SaveAddress", c -> {
            JSONObject in = c.argObj(0), a = first(in.getString("key")).isEmpty() ? null : find("drpAddresses", "key", in.getString("key"));
            if (a == null) {
                boolean none = list("drpAddresses").stream().noneMatch(x -> eq(x.getString("drp_id"), c.arg(1)));
                long n = nextId("drpAddresses", "autoid", 0);
                arr("drpAddresses").add(a = obj("key", "A" + n, "autoid", n, "drp_id", c.arg(1), "is_default", none));
            }
            for (String k : new String[]{"receiver_name", "receiver_mobile", "receiver_state", "receiver_city", "receiver_district", "receiver_address", "lc_id", "lc_name"}) a.put(k, first(in.getString(k)));
            return a.getString("key");
        });
        on("/app/storefront/bill/sale_new.aspx", "SetDefaultAddress", c -> {
            JSONObject a = find("drpAddresses", "key", c.arg(0));
            if (a == null) throw fail("地址不存在");
            for (JSONObject x : list("drpAddresses")) if (eq(x.getString("drp_id"), a.getString("drp_id"))) x.put("is_default", x == a);
            return "true";
        });
        on("/app/storefront/bill/sale_new.aspx", "DeleteAddress", c -> {
            JSONObject a = find("drpAddresses", "key", c.arg(0));
            if (a == null) throw fail("地址不存在");
            arr("drpAddresses").remove(a);
            return "true";
        });

        // ---- the showcase (橱窗) of the wholesale goods screens: the styles put in it, with their goods as the goods search lists them
        H showcase = c -> {
            JSONArray r = new JSONArray();
            for (Object iId : arr("stallShowcase")) {
                JSONObject st = stallStyle(c, String.valueOf(iId), "");
                if (st != null) r.add(st);
            }
            return r;
        };
        on("/app/storefront/bill/sale_new.aspx", "LoadShowData", showcase);
        on("/app/storefront/drpbill/sale_new.aspx", "LoadShowData", showcase);
        on("/app/storefront/drpbill/sale_new.aspx", "SearchItemPage", c -> aspx.get("/app/storefront/bill/sale_new.aspx#searchitempage").run(c));
        // A style's goods, when the goods screens open it (args: the style, then the distributor or the warehouse).
        H styleSkus = c -> {
            JSONObject st = stallStyle(c, c.arg(0), "");
            return st == null ? new JSONArray() : st.getJSONArray("skus");
        };
        on("/app/storefront/bill/sale_new.aspx", "LoadSkuFavorite", styleSkus);
        on("/app/storefront/drpbill/sale_new.aspx", "LoadSkus", styleSkus);
        on("/app/storefront/bill/sale_new.aspx", "LoadSkusByIid,LoadSkusStockByIid", c -> {
            JSONObject st = stallStyle(c, c.arg(0), c.method.equalsIgnoreCase("LoadSkusStockByIid") ? c.arg(1) : "");
            if (st == null) throw fail("款式【" + c.arg(0) + "】不存在");
            return st;
        });
        // Args: the style, "in" puts it in the showcase, "out" takes it out.
        on("/app/storefront/bill/itemshow.aspx", "SaveForOne", c -> {
            String iId = c.argObj(0).getString("i_id");
            if (find("skus", "i_id", iId) == null) throw fail("款式【" + iId + "】不存在");
            arr("stallShowcase").remove(iId);
            if (eq(c.arg(1), "in")) arr("stallShowcase").add(iId);
            return "true";
        });
        // The goods' categories, each a leaf of its own (the goods search narrows by it as c_id).
        on("/app/storefront/bill/sale_new.aspx", "SearchBindCategory", c -> {
            Set<String> names = new LinkedHashSet<>();
            for (JSONObject s : list("skus")) if (!first(s.getString("category")).isEmpty()) names.add(s.getString("category"));
            JSONArray r = new JSONArray();
            for (String n : names) r.add(obj("cid", n, "name", n, "parent_cid", "0", "is_parent", false, "isLeaf", "1"));
            return r;
        });

        // ---- 拣货归还 of the counter pickup sale: units dropped from a bill line go back to the bin they were taken from. The goods leave
        // their bins only at checkout (PosCheckout), so the bin keeps them; the return is checked and logged.
        on("/app/wms/wave/pickReturn.aspx", "PickReturnBinOrPack", c -> {
            JSONObject a = c.argObj(0);
            String id = mustSku(a.getString("skuId")).getString("sku_id"), loc = mustLocation(a.getString("binName"));
            log("拣货归还", id + " x" + a.getIntValue("qty") + " 归还到" + loc, "skuId", id, "bin", loc, "qty", a.getIntValue("qty"));
            return obj("Return", true, "QtyOfPicReturn", a.getIntValue("qty"));
        });

        // ---- 新建分销商 (AddSupplierActivity): a new distributor by its mobile, or, where the mobile is a user's, that user's company bound by an SMS code
        on("/app/storefront/user/user.aspx", "SaveDrp", c -> {
            JSONObject d = c.argObj(0);
            if (find("users", "mobile", d.getString("mobile")) != null) throw fail("手机号【" + d.getString("mobile") + "】已被注册");
            if (find("customers", "mobile", d.getString("mobile")) != null) throw fail("手机号【" + d.getString("mobile") + "】的分销商已存在");
            arr("customers").add(obj("customer_id", String.valueOf(nextId("customers", "customer_id", 80000)), "name", first(d.getString("co_name"), d.getString("mobile")),
                    "contact", "", "mobile", d.getString("mobile"), "address", "", "price_type", "批发价", "level", d.getString("level")));
            return "true";
        });
        on("/app/storefront/bill/sale_new.aspx", "CheckBindLoginId", c -> {
            JSONObject u = find("users", "mobile", c.arg(0));
            if (u == null) return obj();
            JSONObject co = companyOf(u);
            return obj("co_id", num(co.getString("co_id")), "co_name", co.getString("co_name"), "login_id", u.getString("mobile"), "created", first(co.getString("created")));
        });
        // The code is not sent (an SMS service): the stand-in's code (smsCode) is the one the binding checks.
        on("/app/storefront/drp/drp.aspx", "SendSms", c -> {
            if (find("companies", "co_id", c.arg(0)) == null) throw fail("商家不存在");
            arr("drpBindCodes").add(obj("co_id", c.arg(0), "code", db.getString("smsCode")));
            return "true";
        });
        // Args: the company, the SMS code, the remark.
        on("/app/storefront/drp/drp.aspx", "SaveDrp", c -> {
            JSONObject sent = find("drpBindCodes", "co_id", c.arg(0)), co = find("companies", "co_id", c.arg(0));
            if (sent == null || co == null || !eq(sent.getString("code"), c.arg(1))) throw fail("验证码错误");
            if (find("customers", "bind_co_id", c.arg(0)) != null) throw fail("商家【" + co.getString("co_name") + "】已是分销商");
            arr("drpBindCodes").remove(sent);
            arr("customers").add(obj("customer_id", String.valueOf(nextId("customers", "customer_id", 80000)), "name", co.getString("co_name"), "contact", "",
                    "mobile", "", "address", "", "price_type", "批发价", "bind_co_id", c.arg(0), "remark", c.arg(2)));
            return "true";
        });

        // ---- the price password of the bills (PricePwdCheckHelper): the company's rule, or none
        on("/app/storefront/user/user.aspx", "LoadPriceRule", c -> {
            JSONArray r = ofCompany("priceRules");
            return r.isEmpty() ? "" : r.getJSONObject(0).toJSONString();
        });
        // ---- the stock a supplier lets the distribution order's goods list show (its stockConfig; none: shown as nothing)
        on("/app/drp/drp_common.aspx", "QuerySupplierConfig", c -> {
            JSONObject s = supplier(c.arg(0));
            if (s == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            JSONObject cfg = find("supplierStockConfigs", "supplier_id", c.arg(0));
            return cfg != null ? cfg : obj("HideStock", false, "ShowStock", false, "NotShowStockType", 1);
        });
    }

    /** A style with its goods as the stall goods search lists it, for the request's page and warehouse (or the given one), or null. */
    private JSONObject stallStyle(Call c, String iId, String wh) {
        Call one = new Call();
        one.path = c.path;
        one.query = c.query;
        one.args = new JSONArray(List.of(1, 1, obj("i_id", iId, "wms_co_id", wh).toJSONString(), ""));
        JSONArray found = ((JSONObject) aspx.get("/app/storefront/bill/sale_new.aspx#searchitempage").run(one)).getJSONArray("datas");
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    /** Stock of a stall location: a POS shop ("-" + shop id) or a warehouse; staging: only its general staging (goods taken off bins for a transfer). */
    private BigDecimal stallQty(String wh, String id, boolean staging) {
        if (first(wh).startsWith("-")) return shopQty(shopIdOf(wh), id);
        return staging ? qty(id, staging(typeOfWh(whOf(wh)))) : whQty(id, whOf(wh));
    }

    private void stallAdd(String wh, String id, BigDecimal delta, boolean staging) {
        if (first(wh).startsWith("-")) {
            String shop = shopIdOf(wh);
            JSONObject row = null;
            for (JSONObject r : list("shopStock")) if (eq(r.getString("shop_id"), shop) && eq(r.getString("sku_id"), id)) row = r;
            if (row == null) arr("shopStock").add(row = obj("shop_id", num(shop), "sku_id", id, "qty", 0));
            row.put("qty", dec(row.get("qty")).add(delta));
            return;
        }
        String w = whOf(wh), at = staging(typeOfWh(w));
        if (delta.signum() >= 0 || staging) { addStock(id, at, delta); return; }
        for (JSONObject r : stockOf(id))
            if (delta.signum() < 0 && eq(whIdOf(r.getString("bin")), w)) {
                BigDecimal t = dec(r.get("qty")).min(delta.negate());
                addStock(id, r.getString("bin"), t.negate());
                delta = delta.add(t);
            }
    }

    // ---------------------------------------------------------------- phone ERP (hand-placed orders, my suppliers, purchase suggestions) and the user's own pages

    private void phoneErpRoutes() {
        on("/mobile/service/order/order.aspx", "AddOrderNew", c -> {
            JSONObject a = c.argObj(0), h = a.getJSONObject("order_json") == null ? new JSONObject() : a.getJSONObject("order_json");
            JSONArray skus = a.getJSONArray("item_json") == null ? new JSONArray() : a.getJSONArray("item_json");
            if (skus.isEmpty()) throw fail("请添加商品");
            if (first(h.getString("receiver_name")).isEmpty()) throw fail("请填写收货人");
            JSONArray items = new JSONArray();
            for (Object x : skus) {
                JSONObject i = (JSONObject) x, s = mustSku(i.getString("sku_id"));
                if (i.getIntValue("qty") <= 0) throw fail("商品【" + s.getString("sku_id") + "】数量必须大于0");
                items.add(obj("sku_id", s.getString("sku_id"), "qty", i.getIntValue("qty"), "price", dec(first(i.getString("price"), s.getString("sale_price"))), "is_gift", i.getBooleanValue("is_gift")));
            }
            long oId = nextId("orders", "o_id", 50000);
            JSONObject o = obj("o_id", oId, "so_id", first(h.getString("so_id"), "SD" + oId), "shop_id", num(first(h.getString("shop_id"), "40001")), "status", "WaitConfirm", "order_date", now(),
                    "buyer_id", first(h.getString("buyer_id")), "receiver_name", h.getString("receiver_name"), "receiver_mobile", first(h.getString("receiver_mobile"), h.getString("receiver_phone")),
                    "receiver_address", String.join(" ", first(h.getString("receiver_state")), first(h.getString("receiver_city")), first(h.getString("receiver_district")), first(h.getString("receiver_address"))).trim(),
                    "freight", dec(h.get("freight")), "remark", first(h.getString("remark")), "lc_id", first(h.getString("lc_id")), "items", items);
            arr("orders").add(o);
            log("手工下单", "手工订单" + oId + " " + items.size() + "种商品 收货人" + o.getString("receiver_name"));
            return obj("o_id", String.valueOf(oId), "so_id", o.getString("so_id"), "co_id", coId());
        });
        on("/mobile/service/order/order.aspx", "AddOrder", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = order(a.getString("o_id"));
            if (o == null) throw fail("订单【" + a.getString("o_id") + "】不存在");
            if (!eq(o.getString("status"), "WaitConfirm") && !eq(o.getString("status"), "Question")) throw fail("订单【" + o.getString("o_id") + "】" + statusText(o.getString("status")) + "，不能修改");
            for (String k : new String[]{"receiver_name", "receiver_mobile", "receiver_address", "remark", "lc_id", "buyer_id"}) if (a.containsKey(k)) o.put(k, a.getString(k));
            if (a.containsKey("freight")) o.put("freight", dec(a.get("freight")));
            log("修改订单", "订单" + o.getString("o_id") + " 修改订单信息");
            return obj("o_id", o.getString("o_id"), "is_recalc", false);
        });
        onApi("/webapi/GylApi/LogisticsCompany/RecalcDrpFreight", c -> {
            // The order's distributor freight from its courier's rates (first kilogram, each further one) and its goods' weight.
            JSONObject o = order(c.dataArr().isEmpty() ? null : c.dataArr().get(0));
            if (o == null) throw fail("订单【" + c.dataArr() + "】不存在");
            JSONObject lc = find("logisticsCompanies", "lc_id", o.getString("lc_id"));
            if (lc == null) throw fail("订单【" + o.getString("o_id") + "】没有快递公司");
            BigDecimal kg = BigDecimal.ZERO;
            for (Object i : o.getJSONArray("items")) kg = kg.add(dec(sku(((JSONObject) i).getString("sku_id")).get("weight")).multiply(dec(((JSONObject) i).get("qty"))));
            BigDecimal fee = dec(lc.get("first_kg_fee")).add(kg.subtract(BigDecimal.ONE).max(BigDecimal.ZERO).setScale(0, java.math.RoundingMode.CEILING).multiply(dec(lc.get("next_kg_fee"))));
            o.put("drp_freight", fee);
            return fee.intValue();
        });
        on("/mobile/service/drp/drp.aspx", "GetSuppliers", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject s : list("suppliers"))
                r.add(obj("autoid", s.getIntValue("supplier_id"), "type", "supplier", "status", s.getBooleanValue("enabled") ? "Confirmed" : "Disabled", "co_id1", num(coId()), "co_id2", s.getIntValue("supplier_id"),
                        "name", s.getString("name"), "mnemonic", first(s.getString("supplier_code")), "level", 1, "created", "2024-01-01 00:00:00", "modified", "", "remark1", first(s.getString("contact")),
                        "remark2", first(s.getString("phone")), "creator", 0, "fund", 0, "status_name", s.getBooleanValue("enabled") ? "已合作" : "已停用"));
            return r;
        });
        // a distribution supplier's goods with their stock and distribution price (its 查看库存和单价 list): the supplier, its level and
        // {page_index, page_size, sku_id}; a sku_id lists that goods alone
        on("/mobile/service/drp/drp.aspx", "LoadSupplierItems", c -> {
            JSONObject a = c.argObj(2);
            String id = first(a.getString("sku_id"));
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("skus"))
                if (id.isEmpty() || eq(s.getString("sku_id"), id))
                    r.add(obj("sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"), "properties_value", s.getString("properties_value"),
                            "pic", s.getString("pic"), "stock", whQty(s.getString("sku_id"), "1").toPlainString(), "drp_price", s.getString("cost_price"), "market_price", s.getString("market_price")));
            return page(r, Math.max(1, a.getIntValue("page_index")), a.getIntValue("page_size") == 0 ? 20 : a.getIntValue("page_size"));
        });
        on("/mobile/service/scm/sales.aspx", "GetSalesPurchaseSuggestList", c -> {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject s : list("skus")) {
                String id = s.getString("sku_id");
                BigDecimal have = whQty(id, "1"), lock = orderLock(id), buying = BigDecimal.ZERO;
                for (JSONObject po : list("purchases"))
                    if (eq(po.getString("status"), "Confirmed") || eq(po.getString("status"), "WaitConfirm"))
                        for (Object i : po.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) buying = buying.add(notReceived((JSONObject) i));
                BigDecimal need = lock.add(new BigDecimal(SAFETY_STOCK)).subtract(have).subtract(buying);
                if (need.signum() <= 0) continue;
                r.add(obj("sku_id", id, "i_id", s.getString("i_id"), "pic", s.getString("pic"), "td_name", s.getString("name"), "td_properties_value", s.getString("properties_value"),
                        "wh_qty", have.toPlainString(), "cost_price", s.getString("cost_price"), "supplier", supplierName(s.get("supplier_id")), "supplier_id", s.getIntValue("supplier_id"),
                        "supplier_i_id", s.getString("i_id"), "qty", need.toPlainString(), "purchasing_qty", buying.toPlainString()));
            }
            return r;
        });
        on("/mobile/service/scm/sales.aspx", "CreateSalePurchase", c -> {
            JSONObject a = c.argObj(0);
            JSONArray rows = a.getJSONArray("datas") == null ? new JSONArray() : a.getJSONArray("datas");
            if (rows.isEmpty()) throw fail("请选择采购商品");
            Map<String, JSONArray> bySupplier = new LinkedHashMap<>();
            long poi = nextPoiId();
            for (Object x : rows) {
                JSONObject i = (JSONObject) x, s = mustSku(i.getString("sku_id"));
                String sup = first(a.getString("seller_id"), s.getString("supplier_id"));
                if (supplier(sup) == null) throw fail("商品【" + s.getString("sku_id") + "】没有供应商");
                bySupplier.computeIfAbsent(sup, k -> new JSONArray()).add(obj("poi_id", poi++, "sku_id", s.getString("sku_id"), "qty", dec(i.get("qty")), "in_qty", 0, "price", dec(s.get("cost_price"))));
            }
            JSONArray ids = new JSONArray();
            for (Map.Entry<String, JSONArray> e : bySupplier.entrySet()) {
                long po = nextId("purchases", "po_id", 70000);
                arr("purchases").add(obj("po_id", po, "supplier_id", num(e.getKey()), "status", a.getBooleanValue("is_confirm") ? "Confirmed" : "WaitConfirm", "po_date", now().substring(0, 10),
                        "remark", "推荐补货", "l_id", "", "items", e.getValue()));
                ids.add(po);
                log("采购单", "推荐补货生成采购单" + po + " 供应商" + supplierName(e.getKey()));
            }
            return ids;
        });

        // ---- cloud printers and their setting, kept under the user's company (its cloudPrinters and cloudPrintSetting)
        onApi("/webapi/OrderApi/OrderPrint/GetCloudPrinterList", c -> new JSONArray(new ArrayList<>(cloudPrinters())));
        onApi("/webapi/OrderApi/OrderPrint/GetCloudPrintSetting", c -> company().getJSONObject("cloudPrintSetting") == null ? obj("isAuto", false, "printTime", 0, "isSplitCombine", false, "isPrintItem", true) : company().getJSONObject("cloudPrintSetting"));
        onApi("/webapi/OrderApi/OrderPrint/SaveCloudPrintSetting", c -> {
            JSONObject d = c.data();
            company().put("cloudPrintSetting", obj("isAuto", d.getBooleanValue("isAuto"), "printTime", d.getIntValue("printTime"), "isSplitCombine", d.getBooleanValue("isSplitCombine"), "isPrintItem", d.getBooleanValue("isPrintItem")));
            return true;
        });
        onApi("/webapi/OrderApi/OrderPrint/BindCloudPrinter", c -> {
            String sn = first(c.data().getString("SN")).trim();
            if (sn.isEmpty()) throw fail("请输入打印机编号");
            for (JSONObject co : list("companies"))
                for (Object x : co.getJSONArray("cloudPrinters") == null ? new JSONArray() : co.getJSONArray("cloudPrinters"))
                    if (eq(((JSONObject) x).getString("sn"), sn)) throw fail("打印机【" + sn + "】已绑定");
            long autoid = 0;
            for (Object x : cloudPrinters()) autoid = Math.max(autoid, ((JSONObject) x).getLongValue("autoid"));
            JSONObject p = obj("coid", num(coId()), "autoid", autoid + 1, "msn", "M" + sn, "sn", sn, "printer", "云打印机" + sn, "modified", now(), "created", now(),
                    "creator", num(currentUser.getString("u_id")), "deleted", false, "maxPageWidth", 80, "dpi", 203, "templateTypes", "");
            cloudPrinters().add(p);
            log("云打印机", "绑定云打印机 " + sn);
            return p;
        });
        onApi("/webapi/OrderApi/OrderPrint/UnBindCloudPrinter", c -> {
            JSONObject p = cloudPrinter(c.data().getString("MSN"));
            if (p == null) throw fail("打印机【" + c.data().getString("MSN") + "】未绑定");
            cloudPrinters().remove(p);
            log("云打印机", "解绑云打印机 " + p.getString("sn"));
            return "true";
        });

        // ---- help articles, account deletion
        on("/app/wiki/UpdateInfo.aspx", "SearchCategory", c -> arr("wikiCategories"));
        on("/app/wiki/UpdateInfo.aspx", "SearchArticle", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject a : list("wikiArticles")) if (a.getIntValue("c_id") == c.argObj(0).getIntValue("c_id")) r.add(a);
            return r;
        });
        onApi("/usercenterapi/Passport/ApplyLogout,/usercenterapi/Passport/CancelLogout", c -> {
            boolean apply = c.path.toLowerCase().endsWith("applylogout");
            currentUser.put("logout_applied", apply ? now() : null);
            log("账号注销", currentUser.getString("name") + (apply ? " 申请注销账号" : " 撤销注销申请"));
            return apply ? "注销申请已提交" : "已撤销注销申请";
        });
    }

    // ---------------------------------------------------------------- stall pickup (拿货指引): the bills, their payment, the pickup summary and label printing

    /** A pickup stall by the request's stallId and supplierCoId. */
    private JSONObject pickupStall(JSONObject d) {
        for (JSONObject st : list("pickupStalls")) if (eq(st.getString("stallId"), d.getString("stallId")) && eq(st.getString("supplierCoId"), d.getString("supplierCoId"))) return st;
        throw fail("档口【" + first(d.getString("stallId")) + "】不存在");
    }

    /** The pickup labels a print takes, each with its stall: the request's skuSns, else its stall's labels not picked up (with onlyUnPrint those not printed yet). */
    private List<JSONObject[]> pickupLabelsToPrint(JSONObject d) {
        JSONArray codes = d.getJSONArray("skuSns");
        List<JSONObject[]> labels = new ArrayList<>();
        for (JSONObject st : codes != null ? list("pickupStalls") : List.of(pickupStall(d)))
            for (Object o : st.getJSONArray("sns")) {
                JSONObject sn = (JSONObject) o;
                if (codes != null ? !codes.contains(sn.getString("skuSn")) : sn.get("payId") != null || sn.getBooleanValue("cancelled") || d.getBooleanValue("onlyUnPrint") && !first(sn.getString("printDate")).isEmpty()) continue;
                labels.add(new JSONObject[]{st, sn});
            }
        return labels;
    }

    /** A new print batch of the company (p2dPrintBatches) of TOTAL labels under NAME; its id. */
    private String newPrintBatch(String name, int total) {
        String batchId = "PB" + nextId("p2dPrintBatches", "id", 88000);
        arr("p2dPrintBatches").add(obj("id", num(batchId.substring(2)), "co_id", coId(), "batchId", batchId, "printName", name, "created", now(), "totalCount", total));
        return batchId;
    }

    /**
     * The bills of stall pickups (pickupPayments, made by ToPay) and what the pickup screens do with them: a bill's labels per SKU, a
     * changed amount or cost price, a label given back (撤销拿货, it is pending at its stall again), the payment's result and the user's
     * own mark that it was paid offline (a bill reads unpaid until then); the picker's summary and performance (绩效) from the stall and
     * label prices set for the company; cloud printing of labels on the company's cloud printer.
     */
    private void pickupPaymentRoutes() {
        java.util.function.Function<String, JSONObject> bill = payId -> {
            JSONObject p = find("pickupPayments", "payId", payId);
            if (p == null) throw fail("账单【" + first(payId) + "】不存在");
            return p;
        };
        java.util.function.Function<JSONObject, List<JSONObject>> billLabels = p -> {
            List<JSONObject> r = new ArrayList<>();
            for (Object o : pickupStall(p).getJSONArray("sns")) if (eq(((JSONObject) o).getString("payId"), p.getString("payId"))) r.add((JSONObject) o);
            return r;
        };
        java.util.function.Consumer<JSONObject> mustBeCreating = p -> {
            if (!eq(p.getString("status"), "Creating")) throw fail("账单【" + p.getString("payId") + "】" + db.getJSONObject("pickupPayStatusTexts").getString(p.getString("status")) + "，不能修改");
        };
        // 账单明细: the bill's labels per SKU with their count and amount
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPayDetail", c -> {
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject sn : billLabels.apply(bill.apply(c.data().getString("payId")))) {
                JSONObject s = mustSku(sn.getString("skuId"));
                JSONObject row = rows.computeIfAbsent(s.getString("sku_id"), k -> obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"),
                        "propertiesValue", s.getString("properties_value"), "pic", s.getString("pic"), "skuCostPrice", sn.get("costPrice"), "qty", BigDecimal.ZERO, "amount", BigDecimal.ZERO, "skuSnList", new JSONArray()));
                row.getJSONArray("skuSnList").add(obj("skuSn", sn.getString("skuSn"), "costPrice", sn.get("costPrice"), "printDate", first(sn.getString("printDate"))));
                row.put("qty", dec(row.get("qty")).add(BigDecimal.ONE));
                row.put("amount", dec(row.get("amount")).add(dec(sn.get("costPrice"))));
            }
            JSONObject pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            return page(new ArrayList<>(rows.values()), Math.max(1, pg.getIntValue("currentPage")), pg.getIntValue("pageSize") == 0 ? 20 : pg.getIntValue("pageSize"));
        });
        onApi("/webapi/WmsApi/PDAP2DSkuSn/ChangePayAmount", c -> {
            JSONObject d = c.data(), p = bill.apply(d.getString("payId"));
            mustBeCreating.accept(p);
            if (dec(d.get("amount")).signum() < 0) throw fail("金额不能小于0");
            p.put("amount", dec(d.get("amount")).toPlainString());
            p.put("remark", first(d.getString("remark")));
            log("拿货账单", "账单" + p.getString("payId") + " 改金额为" + p.getString("amount"));
            return obj("success", true, "successCount", 1);
        });
        // a SKU's new cost price: each of its labels in the bill, and the bill's amount by the difference
        onApi("/webapi/WmsApi/PDAP2DSkuSn/ChangePayDetailCostPrice", c -> {
            JSONObject d = c.data(), p = bill.apply(d.getString("payId"));
            mustBeCreating.accept(p);
            BigDecimal price = dec(d.get("costPrice")), amount = dec(p.get("amount"));
            if (price.signum() < 0) throw fail("成本价不能小于0");
            int n = 0;
            for (JSONObject sn : billLabels.apply(p)) {
                if (!eq(sn.getString("skuId"), d.getString("skuId"))) continue;
                amount = amount.add(price.subtract(dec(sn.get("costPrice"))));
                sn.put("costPrice", price);
                n++;
            }
            if (n == 0) throw fail("账单中没有商品【" + first(d.getString("skuId")) + "】");
            p.put("amount", amount.toPlainString());
            log("拿货账单", "账单" + p.getString("payId") + " 商品" + d.getString("skuId") + " 改成本价为" + price.toPlainString(), "skuId", d.getString("skuId"));
            return obj("success", true, "successCount", n);
        });
        // 撤销拿货: the chosen labels leave the bill (its amount less their cost) and are pending at their stall again
        onApi("/webapi/WmsApi/PDAP2DSkuSn/ReversePick", c -> {
            JSONObject d = c.data(), p = bill.apply(d.getString("payId"));
            mustBeCreating.accept(p);
            JSONArray codes = d.getJSONArray("skuSnList") == null ? new JSONArray() : d.getJSONArray("skuSnList");
            if (codes.isEmpty()) throw fail("请选择标签");
            List<JSONObject> back = new ArrayList<>();
            for (Object code : codes) {
                JSONObject hit = null;
                for (JSONObject sn : billLabels.apply(p)) if (eq(sn.getString("skuSn"), String.valueOf(code))) hit = sn;
                if (hit == null) throw fail("唯一码【" + code + "】不在账单【" + p.getString("payId") + "】中");
                back.add(hit);
            }
            BigDecimal amount = dec(p.get("amount"));
            for (JSONObject sn : back) {
                sn.remove("payId");
                p.getJSONArray("skuSns").remove(sn.getString("skuSn"));
                amount = amount.subtract(dec(sn.get("costPrice")));
            }
            p.put("amount", amount.max(BigDecimal.ZERO).toPlainString());
            log("撤销拿货", "账单" + p.getString("payId") + " 撤销拿货" + back.size() + "件");
            return obj("success", true, "successCount", back.size());
        });
        // The stand-in pays nothing online: a bill being paid (Paying) is left to be paid (Creating) and reads failed until marked paid.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPayResult", c -> {
            JSONObject p = bill.apply(c.data().getString("payId")), st = pickupStall(p);
            if (eq(p.getString("status"), "Paying")) p.put("status", "Creating");
            boolean paid = eq(p.getString("status"), "Success");
            return obj("status", paid ? "Success" : "Fail", "name", st.getString("payeeName"), "account", st.getString("payeeAccount"),
                    "remark", paid ? "" : "未收到付款，线下打款后请在今日账单标记【线下已打款】");
        });
        // 线下已打款: the user marks the bill paid
        onApi("/webapi/WmsApi/PDAP2DSkuSn/MarkPaySuccess", c -> {
            JSONObject p = bill.apply(c.data().getString("payId"));
            if (eq(p.getString("status"), "Success")) throw fail("账单【" + p.getString("payId") + "】已付款");
            p.put("status", "Success");
            p.put("paid", now());
            p.put("payer", currentUser.getString("name"));
            log("拿货账单", "账单" + p.getString("payId") + " 标记线下已打款");
            return true;
        });
        java.util.function.Supplier<JSONObject> kpiPrices = () -> {
            if (company().getJSONObject("pickPerformanceConfig") == null) company().put("pickPerformanceConfig", obj("stallPirce", BigDecimal.ZERO, "skuPirce", BigDecimal.ZERO));
            return company().getJSONObject("pickPerformanceConfig");
        };
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPickPerformanceConfig", c -> kpiPrices.get());
        onApi("/webapi/WmsApi/PDAP2DSkuSn/SetPickPerformanceConfig", c -> {
            JSONObject d = c.data();
            if (dec(d.get("stallPirce")).signum() < 0 || dec(d.get("skuPirce")).signum() < 0) throw fail("价格不能小于0");
            kpiPrices.get().putAll(obj("stallPirce", dec(d.get("stallPirce")), "skuPirce", dec(d.get("skuPirce"))));
            log("拿货绩效", "档口价格" + dec(d.get("stallPirce")).toPlainString() + " 商品价格" + dec(d.get("skuPirce")).toPlainString());
            return true;
        });
        // 拣货汇总与绩效: labels still to pick up and those the user picked up today, the stalls visited today; performance per day is
        // the stalls visited times the stall price plus the labels picked up times the label price, for today and this month
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPickSummary", c -> {
            int pending = 0;
            for (JSONObject st : list("pickupStalls"))
                for (Object o : st.getJSONArray("sns")) {
                    JSONObject sn = (JSONObject) o;
                    if (sn.get("payId") == null && !sn.getBooleanValue("cancelled") && sn.get("questionType") == null) pending++;
                }
            String today = now().substring(0, 10);
            Map<String, Set<String>> stallsByDay = new LinkedHashMap<>();
            Map<String, Integer> labelsByDay = new LinkedHashMap<>();
            for (JSONObject p : list("pickupPayments")) {
                if (!eq(p.getString("creator"), currentUser.getString("u_id")) || !first(p.getString("created")).startsWith(today.substring(0, 7))) continue;
                String day = p.getString("created").substring(0, 10);
                stallsByDay.computeIfAbsent(day, k -> new LinkedHashSet<>()).add(p.getString("stallId") + "#" + p.getString("supplierCoId"));
                labelsByDay.merge(day, p.getJSONArray("skuSns").size(), Integer::sum);
            }
            BigDecimal stallPrice = dec(kpiPrices.get().get("stallPirce")), skuPrice = dec(kpiPrices.get().get("skuPirce")), month = BigDecimal.ZERO, todayKpi = BigDecimal.ZERO;
            for (String day : stallsByDay.keySet()) {
                BigDecimal k = stallPrice.multiply(BigDecimal.valueOf(stallsByDay.get(day).size())).add(skuPrice.multiply(BigDecimal.valueOf(labelsByDay.get(day))));
                month = month.add(k);
                if (day.equals(today)) todayKpi = k;
            }
            int picked = labelsByDay.getOrDefault(today, 0);
            return obj("totalQty", pending + picked, "pickedQty", picked, "pendingQty", pending, "stallCount", stallsByDay.getOrDefault(today, Set.of()).size(),
                    "todayPerformance", todayKpi, "monthPerformance", month);
        });
        // 云打印: the chosen labels, or a stall's labels still to pick up (those not yet printed), as label commands sent to the company's first cloud printer; they read printed
        onApi("/webapi/WmsApi/PDAP2DSkuSn/PrintCloud", c -> {
            JSONObject d = c.data();
            if (cloudPrinters().isEmpty()) throw fail("请先绑定云打印机");
            JSONObject printer = cloudPrinters().getJSONObject(0);
            JSONArray cmds = new JSONArray();
            for (JSONObject[] l : pickupLabelsToPrint(d)) {
                JSONObject st = l[0], sn = l[1], s = mustSku(sn.getString("skuId"));
                cmds.add(label(st.getString("stallName") + " 拿货", sn.getString("skuSn"), s.getString("sku_id") + " " + s.getString("name"), s.getString("properties_value"),
                        "成本价 " + dec(sn.get("costPrice")).stripTrailingZeros().toPlainString()));
                sn.put("printDate", now());
            }
            if (cmds.isEmpty()) throw fail("没有要打印的标签");
            log("云打印", "拿货标签" + cmds.size() + "张 发送到云打印机" + printer.getString("sn"));
            return obj("success", true, "code", 0, "msg", "已发送" + cmds.size() + "张标签到" + printer.getString("printer"), "printer", printer.getString("sn"), "cmds", cmds);
        });
    }

    // ---------------------------------------------------------------- phone ERP: new goods' defaults, forced financial review, cloud printing of O2O orders, a purchaser's warehouses, photo search

    /**
     * The rest of the phone ERP's and the photo search's calls: the defaults a new goods card starts with (those of the goods added last),
     * forced financial review (强制财审) of orders waiting for it, an O2O order printed on the company's cloud printer, the warehouse parties a
     * purchaser takes deliveries at, and the photo library of photo entry (图片录入). Recognition is not rebuilt: a training run ends at once
     * over the SKUs with photos, and a photo search finds the SKUs one of whose library photos is the very same picture.
     */
    private void phoneErpGoodsOrderAndPhotoRoutes() {
        // the new goods card's defaults under its own field codes: the brand and the supplier (the card's "supplier") of the goods added last
        onApi("/webapi/ItemApi/Mobile/GetSkuDefault", c -> {
            List<JSONObject> skus = list("skus");
            JSONObject last = skus.get(skus.size() - 1);
            JSONArray r = new JSONArray();
            if (!first(last.getString("brand")).isEmpty()) r.add(obj("code", "brand", "value", last.getString("brand")));
            if (!supplierName(last.get("supplier_id")).isEmpty()) r.add(obj("code", "supplier", "value", supplierName(last.get("supplier_id"))));
            return r;
        });
        onApi("/webapi/OrderApi/OrderConfirm/ForceFConfirms", c -> {
            JSONArray ids = c.data().getJSONArray("Oids") == null ? new JSONArray() : c.data().getJSONArray("Oids");
            if (ids.isEmpty()) throw fail("请选择订单");
            for (Object id : ids) {
                JSONObject o = order(id);
                if (o == null) throw fail("订单【" + id + "】不存在");
                if (!eq(o.getString("status"), "WaitFConfirm")) throw fail("订单【" + id + "】状态为" + statusText(o.getString("status")) + "，不能财审");
            }
            for (Object id : ids) confirmOrder(order(id));
            log("订单财审", "订单 " + ids.toJSONString().replaceAll("[\\[\\]\"]", "") + " 强制财审通过");
            return obj("isSuccess", true);
        });
        onApi("/webapi/OrderApi/OrderPrint/CloudPrint", c -> {
            if (cloudPrinters().isEmpty()) throw fail("请先绑定云打印机");
            JSONObject printer = cloudPrinters().getJSONObject(0);
            StringBuilder text = new StringBuilder();
            for (Object id : c.dataArr()) {
                JSONObject o = order(id);
                if (o == null) throw fail("订单【" + id + "】不存在");
                List<String> lines = new ArrayList<>(List.of(first(o.getString("serial_number")) + " " + shopName(o.get("shop_id")), "收件人：" + o.getString("receiver_name") + " " + first(o.getString("receiver_mobile")),
                        first(o.getString("receiver_address"))));
                for (Object i : o.getJSONArray("items")) lines.add(((JSONObject) i).getString("sku_id") + " " + sku(((JSONObject) i).getString("sku_id")).getString("name") + " x" + ((JSONObject) i).getIntValue("qty"));
                text.append(label("订单 " + o.getString("o_id"), o.getString("so_id"), lines.toArray(new String[0])));
                o.put("printed", now());
            }
            if (text.length() == 0) throw fail("请选择订单");
            log("云打印", "订单 " + c.dataArr().toJSONString().replaceAll("[\\[\\]\"]", "") + " 发送到云打印机" + printer.getString("sn"));
            return text.toString();
        });
        // 选择送货仓储方: the purchaser's own warehouse, then the warehouses that keep its goods (purchaserWarehouses)
        onApi("/webapi/WmsApi/Purchase/GetWarehouseInfoOfPurchaser", c -> {
            String id = first(c.data().getString("PurchaserCoId"));
            JSONObject x = find("purchaserCompanys", "companyid", id), co = find("companies", "co_id", id);
            if (x == null && co == null) throw fail("采购商【" + id + "】不存在");
            JSONArray r = new JSONArray();
            r.add(obj("wmsCoId", id, "wmsCoName", x != null ? x.getString("name") : co.getString("co_name")));
            for (JSONObject w : list("purchaserWarehouses")) if (eq(w.getString("purchaserCoId"), id)) r.add(obj("wmsCoId", w.getString("wmsCoId"), "wmsCoName", w.getString("wmsCoName")));
            return r;
        });

        // ---- the photo library of 图片录入 (skuImages; the pictures themselves in the picture store)
        java.util.function.Supplier<JSONObject> training = () -> {
            if (company().getJSONObject("photoTraining") == null) company().put("photoTraining", obj("status", "", "total", "0", "etime", ""));
            return company().getJSONObject("photoTraining");
        };
        onApi("/webapi/ItemApi/ImageSearch/GetTrainStatus", c -> obj("response", training.get()));
        onApi("/webapi/ItemApi/ImageSearch/CommitTrain", c -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject i : list("skuImages")) ids.add(i.getString("skuId"));
            training.get().putAll(obj("status", "finished", "total", String.valueOf(ids.size()), "etime", now()));
            log("图片训练", "训练图片库 " + ids.size() + "个商品");
            return null;
        });
        onApi("/webapi/ItemApi/ImageSearch/GetImageSkuIds", c -> {
            java.util.TreeSet<String> ids = new java.util.TreeSet<>();
            for (JSONObject i : list("skuImages")) if (i.getString("skuId").compareTo(first(c.data().getString("marker"))) > 0) ids.add(i.getString("skuId"));
            return new JSONArray(new ArrayList<Object>(ids).subList(0, Math.min(ids.size(), c.data().getIntValue("pageSize") == 0 ? 100 : c.data().getIntValue("pageSize"))));
        });
        onApi("/webapi/ItemApi/ImageSearch/DeleteSkuImage,/webapi/ItemApi/ImageSearch/DeleteSkuImages", c -> {
            JSONObject d = c.data();
            boolean one = c.path.toLowerCase().endsWith("deleteskuimage");
            int n = 0;
            for (JSONObject i : list("skuImages")) {
                if (!eq(i.getString("skuId"), d.getString("skuId")) || one && !eq(i.getString("name"), d.getString("name"))) continue;
                arr("skuImages").remove(i);
                ossFiles.remove(i.getString("name"));
                n++;
            }
            if (one && n == 0) throw fail("图片【" + first(d.getString("name")) + "】不存在");
            log("图片录入", "商品" + d.getString("skuId") + " 删除图片" + n + "张", "skuId", d.getString("skuId"));
            return null;
        });
        onApi("/webapi/ItemApi/ImageSearch/SearchByImage", c -> {
            String url = first(c.data().getString("url"));
            byte[] photo = ossFiles.get(URLDecoder.decode(url.substring(url.indexOf("/oss/") < 0 ? 0 : url.indexOf("/oss/") + 5), StandardCharsets.UTF_8));
            if (photo == null) throw fail("图片不存在");
            JSONArray r = new JSONArray();
            Set<String> found = new LinkedHashSet<>();
            for (JSONObject i : list("skuImages"))
                if (java.util.Arrays.equals(photo, ossFiles.get(i.getString("name"))) && found.add(i.getString("skuId")))
                    r.add(obj("sku_id", i.getString("skuId"), "similarity", "100%", "url", i.getString("url")));
            return r;
        });
    }

    /** The phone ERP's report screens (报表, /app/report/*): figures computed from the orders, stock, operation log and quick-sale labels. */
    private void reportRoutes() {
        String report = "/mobile/service/report/report.aspx";
        // a date ("yyyy-MM-dd HH:mm:ss") within from..to: from as sent (a day, a month or a time), to on its day or month alone ("2025-01-10 00:00" counts
        // the whole 10th, "2025-01" the whole month); an empty bound is open
        interface Dates { boolean within(String date, String from, String to); }
        Dates dates = (date, from, to) -> {
            if (first(date).isEmpty()) return false;
            String end = first(to).substring(0, Math.min(first(to).length(), 10));
            return (first(from).isEmpty() || date.compareTo(from) >= 0) && (end.isEmpty() || date.substring(0, Math.min(end.length(), date.length())).compareTo(end) <= 0);
        };
        // the ids of a comma-separated list ("1,3"), none for an empty one
        java.util.function.Function<String, Set<String>> ids = csv -> {
            Set<String> r = new LinkedHashSet<>();
            for (String s : first(csv).split(",")) if (!s.trim().isEmpty()) r.add(s.trim());
            return r;
        };
        // the app's order status tags (the sales report's filter) -> the orders' status
        Map<String, String> statusOfTag = Map.of("waitconfirm", "WaitConfirm", "waitdeliver", "Confirmed", "delivering", "Delivering", "sent", "Sent",
                "waitoutersent", "WaitOuterSent", "question", "Question", "cancelled", "Cancelled");
        // the date an order is counted by: Datetype 0 ordered, 2 paid, 1 or none sent
        java.util.function.Function<JSONObject, String> dateField = a -> !a.containsKey("Datetype") || a.getIntValue("Datetype") == 1 ? "send_date"
                : a.getIntValue("Datetype") == 0 ? "order_date" : "pay_date";
        // the orders a sales or shipping report counts: that date within FromDate..ToDate, of the chosen shops and statuses (without Status: all but cancelled)
        java.util.function.Function<JSONObject, List<JSONObject>> reportOrders = a -> {
            JSONArray shops = a.getJSONArray("Shops"), status = a.getJSONArray("Status");
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject o : list("orders")) {
                if (!dates.within(o.getString(dateField.apply(a)), a.getString("FromDate"), a.getString("ToDate"))) continue;
                if (shops != null && !shops.isEmpty() && !shops.contains(o.getInteger("shop_id"))) continue;
                boolean wanted = status == null || status.isEmpty() ? !eq(o.getString("status"), "Cancelled")
                        : status.stream().anyMatch(t -> eq(statusOfTag.getOrDefault(String.valueOf(t).toLowerCase(), String.valueOf(t)), o.getString("status")));
                if (wanted) r.add(o);
            }
            return r;
        };
        java.util.function.Function<JSONObject, Integer> pageSize = a -> a.getIntValue("PageSize") == 0 ? 20 : a.getIntValue("PageSize");

        // 库存账统计: per style the stock on every bin, box and staging and its cost, and the totals of all matching styles
        on(report, "LoadItemSkuInventory", c -> {
            JSONObject a = c.argObj(0);
            String key = first(a.getString("IId")).toUpperCase();
            JSONArray cats = a.getJSONArray("Categorys"), brands = a.getJSONArray("Brands"), labels = a.getJSONArray("SkuItemLabels"), virtual = a.getJSONArray("VCategorys");
            // the goods hold no labels or virtual categories, and no partner keeps stock for the company
            boolean none = (labels != null && !labels.isEmpty()) || (virtual != null && !virtual.isEmpty()) || !(first(a.getString("WmsCoId")).isEmpty() || eq(a.getString("WmsCoId"), coId()));
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            BigDecimal qty = BigDecimal.ZERO, amount = BigDecimal.ZERO;
            for (JSONObject s : none ? List.<JSONObject>of() : list("skus")) {
                if (!key.isEmpty() && !(s.getString("i_id") + " " + s.getString("name") + " " + s.getString("sku_id") + " " + barcode(s)).toUpperCase().contains(key)) continue;
                if (cats != null && !cats.isEmpty() && !cats.contains(s.getString("category"))) continue;
                if (brands != null && !brands.isEmpty() && !brands.contains(s.getString("brand"))) continue;
                BigDecimal q = BigDecimal.ZERO;
                for (JSONObject r : stockOf(s.getString("sku_id"))) q = q.add(dec(r.get("qty")));
                BigDecimal m = q.multiply(dec(s.get("cost_price")));
                JSONObject r = rows.computeIfAbsent(s.getString("i_id"), k -> obj("i_id", k, "name", s.getString("name"), "pic", s.getString("pic"), "total_qty", "0", "total_amount", "0"));
                addTo(r, "total_qty", q);
                addTo(r, "total_amount", m);
                qty = qty.add(q);
                amount = amount.add(m);
            }
            int size = pageSize.apply(a);
            return obj("datas", page(new ArrayList<>(rows.values()), Math.max(1, a.getIntValue("Page")), size), "total_qty", qty.stripTrailingZeros().toPlainString(),
                    "total_amount", amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(), "page_count", (rows.size() + size - 1) / size);
        });
        // the filters of the stock and goods-sale reports: the goods' categories and brands
        on(report, "LoadItemCategorys,LoadItemBrands", c -> {
            String field = c.method.equalsIgnoreCase("LoadItemBrands") ? "brand" : "category";
            Set<String> r = new LinkedHashSet<>();
            for (JSONObject s : list("skus")) if (!first(s.getString(field)).isEmpty()) r.add(s.getString(field));
            return new JSONArray(new ArrayList<>(r));
        });

        // 店铺日销售 / 店铺月销售: per day (yyyy-MM-dd) or month (yyyy-MM) and shop, the orders (saleqty) and their amount; newest first
        on(report, "GetDaysale,GetMonthsale", c -> {
            JSONObject a = c.argObj(0);
            int len = c.method.equalsIgnoreCase("GetDaysale") ? 10 : 7;
            Map<String, JSONObject> rows = new java.util.TreeMap<>(Comparator.reverseOrder());
            JSONObject sum = obj("saleqty", 0, "saleamount", "0");
            for (JSONObject o : reportOrders.apply(a)) {
                String day = o.getString(dateField.apply(a)).substring(0, len), name = shopName(o.get("shop_id"));
                JSONObject r = rows.computeIfAbsent(day + " " + name, k -> obj("io_date", day, "shop_name", name, "saleqty", 0, "saleamount", "0"));
                for (JSONObject t : List.of(r, sum)) {
                    t.put("saleqty", t.getIntValue("saleqty") + 1);
                    addTo(t, "saleamount", orderAmount(o));
                }
            }
            return obj("datas", page(new ArrayList<>(rows.values()), Math.max(1, a.getIntValue("PageIndex")), pageSize.apply(a)), "sum", sum);
        });

        // 商品销售排行榜: the goods of the counted orders per SKU (DataType "sku") or style ("i_id"), most pieces first
        on(report, "GetSkusale", c -> {
            JSONObject a = c.argObj(0);
            boolean byItem = eq(a.getString("DataType"), "i_id");
            JSONArray cats = a.getJSONArray("Categories");
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            JSONObject sum = obj("qty", 0, "sale_amount", "0");
            for (JSONObject o : reportOrders.apply(a))
                for (Object x : o.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                    if (s == null || (!first(a.getString("iid")).isEmpty() && !eq(s.getString("i_id"), a.getString("iid")))) continue;
                    if (cats != null && !cats.isEmpty() && !cats.contains(s.getString("category"))) continue;
                    JSONObject r = rows.computeIfAbsent(byItem ? s.getString("i_id") : s.getString("sku_id"), k -> obj("i_id", s.getString("i_id"), "name", s.getString("name"),
                            "sku_id", byItem ? "" : s.getString("sku_id"), "properties_value", byItem ? "" : s.getString("properties_value"), "pic", s.getString("pic"), "qty", 0, "sale_amount", "0"));
                    for (JSONObject t : List.of(r, sum)) {
                        t.put("qty", t.getIntValue("qty") + i.getIntValue("qty"));
                        addTo(t, "sale_amount", dec(i.get("price")).multiply(dec(i.get("qty"))));
                    }
                }
            List<JSONObject> ranked = new ArrayList<>(rows.values());
            ranked.sort(Comparator.comparingInt((JSONObject r) -> r.getIntValue("qty")).reversed());
            return obj("datas", page(ranked, Math.max(1, a.getIntValue("PageIndex")), pageSize.apply(a)), "sum", sum);
        });

        // 日发货 / 月发货: per send day or month, the sent orders (ls) and pieces (qty), shipped from the main warehouse (orders name none); newest first
        on(report, "GetDaysend,GetMonthsend", c -> {
            JSONObject a = c.argObj(0);
            int len = c.method.equalsIgnoreCase("GetDaysend") ? 10 : 7;
            Map<String, JSONObject> rows = new java.util.TreeMap<>(Comparator.reverseOrder());
            JSONObject sum = obj("ls", 0, "qty", "0");
            for (JSONObject o : reportOrders.apply(a)) {
                JSONObject r = rows.computeIfAbsent(o.getString("send_date").substring(0, len), k -> obj("io_date", k, "warehouse", whName("1"), "ls", 0, "qty", "0", "sale_amount", "0", "cost_amount", "0"));
                addTo(r, "sale_amount", orderAmount(o));
                for (Object x : o.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                    addTo(r, "cost_amount", dec(i.get("qty")).multiply(s == null ? BigDecimal.ZERO : dec(s.get("cost_price"))));
                    addTo(r, "qty", dec(i.get("qty")));
                    addTo(sum, "qty", dec(i.get("qty")));
                }
                r.put("ls", r.getIntValue("ls") + 1);
                sum.put("ls", sum.getIntValue("ls") + 1);
            }
            return obj("datas", page(new ArrayList<>(rows.values()), Math.max(1, a.getIntValue("PageIndex")), pageSize.apply(a)), "sum", sum);
        });

        // 人员工作量: the operation log per user over the days, counted per kind; the kinds (Key/Value) number the log's kinds from 1
        on(report, "GetActionType", c -> {
            JSONArray r = new JSONArray();
            List<String> t = workLogTypes();
            for (int i = 0; i < t.size(); i++) r.add(obj("Key", i + 1, "Value", t.get(i)));
            return r;
        });
        on(report, "GetWorkload", c -> {
            JSONObject a = c.argObj(0);
            List<String> types = workLogTypes();
            Set<String> users = ids.apply(a.getString("userIds")), kinds = ids.apply(a.getString("typeIds"));
            Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
            for (JSONObject x : list("workLog")) {
                if (!dates.within(x.getString("created"), a.getString("FromDate"), a.getString("ToDate"))) continue;
                if (!users.isEmpty() && !users.contains(x.getString("creator"))) continue;
                if (!kinds.isEmpty() && !kinds.contains(String.valueOf(types.indexOf(x.getString("type")) + 1))) continue;
                counts.computeIfAbsent(x.getString("userName"), k -> new LinkedHashMap<>()).merge(x.getString("type"), 1, Integer::sum);
            }
            JSONArray datas = new JSONArray();
            for (Map.Entry<String, Map<String, Integer>> u : counts.entrySet()) {
                JSONArray d = new JSONArray();
                for (Map.Entry<String, Integer> t : u.getValue().entrySet()) d.add(obj("name", t.getKey(), "count", t.getValue()));
                datas.add(obj("userName", u.getKey(), "data", d));
            }
            return obj("datas", datas);
        });

        // 快递发货统计 (args: start, end, shopIds, fxIds, pageIndex, pageSize): the parcels sent per express company, over all shops (sum) and per
        // shop that sent (datas); each group's Items end with its total (合计), which the screen shows as the last row
        java.util.function.BiFunction<JSONObject, List<JSONObject>, JSONObject> expressGroup = (shop, orders) -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (JSONObject o : orders) n.merge(first(o.getString("lc_id")), 1, Integer::sum);
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Integer> e : n.entrySet())
                items.add(obj("lc_id", e.getKey(), "lc_name", first(lcName(e.getKey()), e.getKey()), "cnt", e.getValue(),
                        "rate", BigDecimal.valueOf(e.getValue()).divide(BigDecimal.valueOf(orders.size()), 4, java.math.RoundingMode.HALF_UP)));
            if (!orders.isEmpty()) items.add(obj("lc_id", "", "lc_name", "合计", "cnt", orders.size(), "rate", 1));
            return obj("shop_id", shop == null ? 0 : shop.get("shop_id"), "shop_name", shop == null ? "" : shop.getString("shop_name"), "cnt", orders.size(), "drpfrom_type", "", "Items", items);
        };
        on(report, "GetExpressCountReport", c -> {
            Set<String> shops = ids.apply(c.arg(2)), fx = ids.apply(c.arg(3));
            List<JSONObject> sent = new ArrayList<>();
            for (JSONObject o : list("orders")) {
                if (!dates.within(o.getString("send_date"), c.arg(0), c.arg(1))) continue;
                if (!shops.isEmpty() && !shops.contains(o.getString("shop_id"))) continue;
                if (!fx.isEmpty() && !fx.contains(first(o.getString("drp_co_id")))) continue;   // the data holds no distributor orders
                sent.add(o);
            }
            JSONArray datas = new JSONArray();
            for (JSONObject shop : list("shops")) {
                List<JSONObject> of = new ArrayList<>();
                for (JSONObject o : sent) if (eq(o.getString("shop_id"), shop.getString("shop_id"))) of.add(o);
                if (!of.isEmpty()) datas.add(expressGroup.apply(shop, of));
            }
            return obj("sum", expressGroup.apply(null, sent), "datas", datas);
        });

        // 快销进仓统计 (args: FromDate, ToDate, PageIndex, PageSize, supplier names " | "-joined): the quick-sale labels of the orders paid in those
        // days (cancelled orders left out), per supplier of the goods: all (purchase_qty), arrived (qty), not arrived (notin_qty), of picked orders (pick_qty)
        on(report, "GetInStoreFastReport", c -> {
            Set<String> names = new LinkedHashSet<>();
            for (String n : first(c.arg(4)).split("\\|")) if (!n.trim().isEmpty() && !n.trim().equals("暂未选择供应商")) names.add(n.trim());
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            JSONObject sum = obj("purchase_qty", 0, "qty", 0, "notin_qty", 0, "pick_qty", 0);
            for (JSONObject o : list("p2dOrders")) {
                if (o.getBooleanValue("cancelled") || !dates.within(o.getString("paid"), c.arg(0), c.arg(1))) continue;
                for (Object x : o.getJSONArray("labels")) {
                    JSONObject l = (JSONObject) x, s = sku(l.getString("sku_id"));
                    Object supplierId = s == null ? 0 : s.get("supplier_id");
                    String name = supplierName(supplierId);
                    if (!names.isEmpty() && !names.contains(name)) continue;
                    JSONObject r = rows.computeIfAbsent(name, k -> obj("supplier_id", supplierId, "supplier_name", k, "purchase_qty", 0, "qty", 0, "notin_qty", 0, "pick_qty", 0));
                    for (JSONObject t : List.of(r, sum)) {
                        t.put("purchase_qty", t.getIntValue("purchase_qty") + 1);
                        String k = l.getBooleanValue("arrived") ? "qty" : "notin_qty";
                        t.put(k, t.getIntValue(k) + 1);
                        if (o.getBooleanValue("picked")) t.put("pick_qty", t.getIntValue("pick_qty") + 1);
                    }
                }
            }
            return obj("sum", sum, "datas", page(new ArrayList<>(rows.values()), Math.max(1, num(c.arg(2))), num(c.arg(3)) == 0 ? 20 : num(c.arg(3))));
        });
    }

    /** Stock kept above what confirmed orders need before a purchase is suggested (推荐补货). */
    private static final int SAFETY_STOCK = 10;

    // ---------------------------------------------------------------- quick seeding, spot checks, express printing, hot-seller waves

    private void quickSeedingAndPrintingRoutes() {
        // ---- quick seed (快速播种): each scan sows one piece into the first order of the wave that still needs it
        on("/app/wms/wave/seedwave.aspx", "LoadFullSeedWave", c -> aspx.get("/app/wms/wave/seedwave.aspx#loadwave").run(c));
        on("/app/wms/wave/seedwave.aspx", "P2dSeed", c -> {
            JSONObject a = c.argObj(0);
            JSONObject s = mustSku(a.getString("skuSn"));
            String id = s.getString("sku_id");
            int n = Math.max(1, a.getIntValue("qty"));
            List<JSONObject> waves = new ArrayList<>();
            if (!first(a.getString("waveId")).isEmpty()) waves.add(mustWave(a.getString("waveId")));
            else for (JSONObject w : list("waves")) if (w.getIntValue("type") == 2 && !eq(w.getString("status"), "WaitPick") && !eq(w.getString("status"), "Checked")) waves.add(w);
            for (JSONObject w : waves)
                for (JSONObject o : waveOrders(w))
                    for (Object i : o.getJSONArray("items")) {
                        JSONObject it = (JSONObject) i;
                        if (!eq(it.getString("sku_id"), id) || dec(it.get("seed_qty")).compareTo(dec(it.get("qty"))) >= 0) continue;
                        seedInto(w, o, id, new BigDecimal(n));
                        boolean orderDone = true, waveDone = seedDone(w);
                        BigDecimal wait = BigDecimal.ZERO;
                        for (Object x : o.getJSONArray("items")) orderDone &= dec(((JSONObject) x).get("seed_qty")).compareTo(dec(((JSONObject) x).get("qty"))) >= 0;
                        for (JSONObject x : waveOrders(w)) for (Object y : x.getJSONArray("items")) if (eq(((JSONObject) y).getString("sku_id"), id)) wait = wait.add(dec(((JSONObject) y).get("qty")).subtract(dec(((JSONObject) y).get("seed_qty"))));
                        int cell = waveOrders(w).indexOf(o) + 1;
                        return obj("seed_finish_type", waveDone ? 4 : orderDone ? 3 : wait.signum() == 0 ? 2 : 1, "co_id", coId(), "wave_id", w.getString("wave_id"), "total_qty", it.getString("qty"),
                                "waitseed_qty", wait.toPlainString(), "sku_id", id, "sku_qty", n, "sku_sn", a.getString("skuSn"), "p_key", "", "io_id", o.getString("io_id"), "o_id", o.getString("o_id"),
                                "bin", String.valueOf(cell), "message", "", "i_id", s.getString("i_id"));
                    }
            throw fail("商品【" + id + "】没有需要播种的订单");
        });
        on("/app/wms/Wave/SeedWave.aspx", "FinishSeed", c -> {
            JSONObject w = mustWave(c.arg(0));
            int n = 0;
            for (JSONObject o : waveOrders(w)) {
                boolean full = !o.getBooleanValue("checked");
                for (Object i : o.getJSONArray("items")) full &= dec(((JSONObject) i).get("seed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) >= 0;
                if (full) { checkOrder(o, "播种验货"); n++; }
            }
            w.put("seeded", now());
            log("播种完成", "批次" + w.getString("wave_id") + " 完成播种，验货" + n + "单", "waveId", w.getString("wave_id"));
            return "true";
        });

        // ---- spot check of a wave (批次抽验): a share of its orders is checked again by scanning their goods
        on("/app/wms/wave/pickwave.aspx", "LoadSpotCheckWaveInfo", c -> spotInfo(mustWave(c.argObj(0).getString("waveId"))));
        on("/app/wms/wave/pickwave.aspx", "LoadSpotCheckLidInfo", c -> {
            JSONObject w = mustWave(c.argObj(0).getString("waveId"));
            JSONObject o = orderByScan(c.argObj(0).getString("lId"));
            if (o == null || !eq(o.getString("wave_id"), w.getString("wave_id"))) throw fail("快递单号【" + c.argObj(0).getString("lId") + "】不在批次" + w.getString("wave_id") + "中");
            if (o.getBooleanValue("spot_checked")) throw fail("订单【" + o.getString("o_id") + "】已抽验");
            JSONObject io = checkoutModel(o);
            io.put("gItems", new JSONArray());
            return obj("io", io);
        });
        on("/app/wms/wave/pickwave.aspx", "SpotCheck", c -> {
            JSONObject w = mustWave(c.argObj(0).getString("waveId"));
            JSONObject o = orderByScan(c.argObj(0).getString("lId"));
            if (o == null || !eq(o.getString("wave_id"), w.getString("wave_id"))) throw fail("快递单号【" + c.argObj(0).getString("lId") + "】不在批次" + w.getString("wave_id") + "中");
            o.put("spot_checked", now());
            log("批次抽验", "批次" + w.getString("wave_id") + " 抽验订单" + o.getString("o_id"), "waveId", w.getString("wave_id"));
            return spotInfo(w);
        });
        onApi("/webapi/WmsApi/Wave/UnBindInoutByCarryId", c -> {
            for (JSONObject w : list("waves")) if (eq(w.getString("carry_id"), c.data().getString("carryId"))) w.remove("carry_id");
            return true;
        });

        // ---- express waybill printing (快递打印) by order, outbound order, waybill or wave
        on("/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmdByType", c -> {
            JSONObject a = c.argObj(0);
            String type = first(a.getString("Type"), "LId"), text = first(a.getString("ScanText"));
            List<JSONObject> os = new ArrayList<>();
            if (eq(type, "WaveId")) { JSONObject w = wave(text); if (w != null) os.addAll(waveOrders(w)); }
            else { JSONObject o = orderByScan(text); if (o != null) os.add(o); }
            if (os.isEmpty()) throw fail("未找到【" + text + "】对应的订单");
            JSONArray r = new JSONArray();
            for (JSONObject o : os) {
                if (first(o.getString("l_id")).isEmpty()) continue;
                StringBuilder goods = new StringBuilder();
                for (Object i : o.getJSONArray("items")) goods.append(goods.length() > 0 ? "，" : "").append(((JSONObject) i).getString("sku_id")).append('*').append(((JSONObject) i).getIntValue("qty"));
                r.add(obj("cmd", label(lcName(o.getString("lc_id")) + "电子面单", o.getString("l_id"), "收件人：" + o.getString("receiver_name") + " " + first(o.getString("receiver_mobile")),
                        first(o.getString("receiver_address")), "订单号：" + o.getString("o_id")), "lc_id", o.getString("lc_id"), "l_id", o.getString("l_id"), "io_id", o.getString("io_id"), "o_id", o.getString("o_id"),
                        "so_id", o.getString("so_id"), "io_date", first(o.getString("check_date")), "sku", goods));
                o.put("printed", now());
            }
            log("快递打印", "打印快递单" + r.size() + "张（" + type + " " + text + "）");
            return r;
        });

        // ---- hot-seller waves (爆款): confirmed orders without a wave and with the same goods are grouped into one wave
        on("/app/wms/Wave/IntelligenceWave.aspx", "LoadSimulationData", c -> {
            JSONArray r = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> e : hotGroups().entrySet()) {
                JSONObject firstOrder = e.getValue().get(0);
                JSONArray infos = new JSONArray();
                for (Object i : firstOrder.getJSONArray("items"))
                    infos.add(obj("SkuId", ((JSONObject) i).getString("sku_id"), "SkuName", sku(((JSONObject) i).getString("sku_id")).getString("name"), "Qty", ((JSONObject) i).getIntValue("qty") * e.getValue().size()));
                // WaveId "0": not yet a wave; WaveTypeDisPlay "type-kind"
                r.add(obj("WaveId", "0", "FilterName", "爆款 " + e.getKey(), "FilterId", e.getKey(), "WaveRemarkType", 0, "WaveType", "销售", "WaveTypeDisPlay", "销售波次-爆款", "WaveKey", "XSBC",
                        "Skus", e.getKey(), "SkuInfos", infos, "OrderNub", e.getValue().size(), "ReservedNub", 0, "ForecastNub", 0));
            }
            return r;
        });
        on("/app/wms/Wave/IntelligenceWave.aspx", "CreateIntelligentWave", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> os = hotGroups().get(first(a.getString("skus"), a.getString("filterId")));
            if (os == null) throw fail("没有可生成爆款批次的订单");
            JSONArray items = new JSONArray(), ioIds = new JSONArray();
            long wpp = 0;
            for (JSONObject w : list("waves")) for (Object i : w.getJSONArray("items")) wpp = Math.max(wpp, ((JSONObject) i).getLongValue("wpp_id"));
            Map<String, BigDecimal> need = new LinkedHashMap<>();
            for (JSONObject o : os) { ioIds.add(o.getLongValue("io_id")); for (Object i : o.getJSONArray("items")) need.merge(((JSONObject) i).getString("sku_id"), dec(((JSONObject) i).get("qty")), BigDecimal::add); }
            for (Map.Entry<String, BigDecimal> e : need.entrySet()) {
                BigDecimal rest = e.getValue();
                for (JSONObject r : stockOf(e.getKey())) {
                    if (rest.signum() <= 0 || bin(r.getString("bin")) == null || !eq(whIdOf(r.getString("bin")), "1")) continue;
                    BigDecimal t = rest.min(dec(r.get("qty")));
                    items.add(obj("wpp_id", ++wpp, "sku_id", e.getKey(), "bin", r.getString("bin"), "qty", t, "picked_qty", 0));
                    rest = rest.subtract(t);
                }
                if (rest.signum() > 0) throw fail("商品【" + e.getKey() + "】仓位库存不足，还差" + rest.toPlainString());
            }
            JSONObject w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", os.get(0).getJSONArray("items").size() == 1 && os.get(0).getJSONArray("items").getJSONObject(0).getIntValue("qty") == 1 ? 1 : 2,
                    "status", "WaitPick", "created", now(), "picker", "", "remark", "爆款", "io_ids", ioIds, "items", items);
            arr("waves").add(w);
            for (JSONObject o : os) o.put("wave_id", w.getLongValue("wave_id"));
            log("爆款批次", "生成爆款批次" + w.getString("wave_id") + " " + os.size() + "单", "waveId", w.getString("wave_id"));
            return w.getString("wave_id");
        });
    }

    // ---------------------------------------------------------------- the Work tab's customer pages, a sale's receipt, the forgotten password

    private void customerPowersReceiptAndPasswordRoutes() {
        // ---- the Work tab's customer pages (我的客户, 公有客户, 售前申请) that a user may open: its crmPowers
        on("/mobile/service/crm/customer.aspx", "CheckCrmPagePowers", c -> obj("HasPower", currentUser.getJSONArray("crmPowers") != null && currentUser.getJSONArray("crmPowers").contains(c.arg(0))));

        // ---- a sale's receipt (批发开单/拿货开单 print after checkout, 补打订单): the order's goods and amounts as a label printer command
        on("/app/storefront/bill/sale_new.aspx", "getPrintCode", c -> {
            // a distribution order (分销报货) is kept as a purchase: its receipt names its date and supplier
            JSONObject o = order(c.arg(0)), po = o == null ? purchase(c.arg(0)) : null;
            if (o == null && po == null) throw fail("订单【" + c.arg(0) + "】不存在");
            List<String> lines = new ArrayList<>(List.of(po != null ? po.getString("po_date") + " " + supplierName(po.getString("supplier_id")) : first(o.getString("order_date")) + " " + first(o.getString("receiver_name"))));
            if (o == null) o = po;
            for (Object i : o.getJSONArray("items"))
                lines.add(((JSONObject) i).getString("sku_id") + " x" + ((JSONObject) i).getString("qty") + " " + ((JSONObject) i).getString("price"));
            lines.add("合计 " + orderAmount(o).toPlainString() + " 实收 " + first(o.getString("paid_amount"), orderAmount(o).toPlainString()));
            return obj("printCode", label(coName() + (po != null ? " 报货单" : " 销售单"), first(o.getString("o_id"), o.getString("po_id")), lines.toArray(new String[0])));
        });

        // ---- forgotten password (AppForgotActivity): a code sent to a user's mobile (smsCode), then the code and a new password
        on("/mobile/api.aspx", "user.sendCode", c -> {
            if (find("users", "mobile", c.form.get("login_id")) == null) throw fail("手机号未注册");
            return obj("succeed", 1);
        });
        on("/mobile/api.aspx", "user.resetPwd", c -> {
            JSONObject u = find("users", "mobile", c.form.get("login_id"));
            if (u == null) throw fail("手机号未注册");
            if (!eq(c.form.get("verify_code"), db.getString("smsCode"))) throw fail("验证码错误");
            u.put("password", c.form.get("password"));
            return obj("succeed", 1);
        });
    }

    // ---------------------------------------------------------------- the Work tab's CRM: the company's customers and its pre-sale requests

    /**
     * The customers of the user's company (crmCustomers; owner_id the user holding one, 0 = the public pool), the company's CRM settings
     * (its crm: capacity, the card's pick lists, lose reasons), its pre-sale requests (crmPreSales); what a user may do: its crmPowers.
     */
    private void crmRoutes() {
        String cus = "/mobile/service/crm/customer.aspx", ps = "/mobile/service/crm/presale.aspx";
        // ---- the rights of the customer pages (the Work tab caches them) and the reasons a customer is released for
        on(cus, "GetCrmPagePowers", c -> {
            JSONObject r = new JSONObject(true);
            for (String g : c.arg(0).split(",")) {
                JSONArray items = new JSONArray(), table = db.getJSONObject("crmPagePowers").getJSONArray(g.trim());
                for (Object o : table == null ? new JSONArray() : table)
                    items.add(obj("PowerCode", ((JSONObject) o).getString("PowerCode"), "PowerName", ((JSONObject) o).getString("PowerName"), "PowerId", 0,
                            "ParentPowerId", 0, "PowerType", 1, "PowerLevel", 1, "Enabled", crmRight(((JSONObject) o).getString("PowerCode"))));
                r.put(g.trim(), items);
            }
            return r;
        });
        on(cus, "GetCustomerLoseCuase", c -> crm().getJSONArray("loseReasons"));
        // ---- the card's pick lists: sources, product categories, the regions of a type (sale, Implement)
        on(cus, "GetCustomerSourceCodeMap", c -> crm().getJSONArray("sources"));
        on(cus, "GetProductCategory", c -> crm().getJSONArray("productCategories"));
        on("/mobile/service/crm/workgroup.aspx", "GetRegionList", c -> {
            JSONArray r = new JSONArray();
            for (Object o : crm().getJSONArray("regions")) if (eq(((JSONObject) o).getString("type"), c.arg(0))) r.add(o);
            return r;
        });
        on(cus, "CheckCusQty", c -> obj("hasQty", myCustomerCount(), "maxQty", crm().getIntValue("maxCustomers")));
        on(cus, "GetCusDetail", c -> obj("customer", crmCard(crmCustomer(c.argObj(0).getString("buyer_id")))));
        // ---- the card's duplicate checks: a name, phone or contact another customer of the company already has
        on(cus, "CheckCusBuyId,CheckPhone,CheckContacter", c -> {
            JSONObject a = c.argObj(0);
            String field = c.method.equalsIgnoreCase("CheckCusBuyId") ? "cus_buyer_id" : c.method.equalsIgnoreCase("CheckPhone") ? "phone" : "contacter";
            String value = first(a.getString("cus_name"), a.getString("phone"), a.getString("contacter"));
            for (JSONObject x : list("crmCustomers")) if (eq(x.getString("co_id"), coId()) && eq(x.getString(field), value)) return obj("pass", false, "status", x.getString("buyer_id"));
            return obj("pass", true, "status", "");
        });
        // ---- 新增 (buyer_id "0") makes a customer the user holds; otherwise the user's own customer is changed
        on(cus, "SaveCustomer", c -> {
            JSONObject a = c.argObj(0), cu = a.getJSONObject("customer") == null ? new JSONObject() : a.getJSONObject("customer");
            JSONObject x;
            if (eq(a.getString("buyer_id"), "0")) {
                if (!crmRight("CustomerAdd")) throw fail("您没有新增客户的权限");
                if (myCustomerCount() >= crm().getIntValue("maxCustomers")) throw fail("已达到最大客户数:" + crm().getIntValue("maxCustomers"));
                for (JSONObject o : list("crmCustomers")) if (eq(o.getString("co_id"), coId()) && eq(o.getString("cus_buyer_id"), cu.getString("cus_buyer_id"))) throw fail("客户已存在");
                x = obj("buyer_id", String.valueOf(nextId("crmCustomers", "buyer_id", 81000)), "co_id", coId(), "owner_id", currentUser.getIntValue("u_id"), "issigned", 0, "created", now());
                arr("crmCustomers").add(x);
            } else {
                x = crmCustomer(a.getString("buyer_id"));
                if (!mine(x)) throw fail("客户【" + x.getString("cus_buyer_id") + "】不是您的客户");
            }
            for (String k : new String[]{"cus_buyer_id", "name", "cuslevel", "state", "city", "district", "address", "contacter", "phone", "duties", "sex",
                    "product_category", "saler_area_id", "source", "remark"}) if (cu.get(k) != null) x.put(k, cu.get(k));
            return x.getString("buyer_id");
        });
        // ---- 释放客户: the user's customer goes to the public pool with the chosen reason
        on(cus, "LoseCus", c -> {
            JSONObject a = c.argObj(0), x = crmCustomer(a.getString("buyer_id"));
            if (!mine(x)) throw fail("客户【" + x.getString("cus_buyer_id") + "】不是您的客户");
            String reason = null;
            for (Object o : crm().getJSONArray("loseReasons")) if (eq(((JSONObject) o).getString("ReasonId"), a.getString("remark"))) reason = ((JSONObject) o).getString("Reason");
            if (reason == null) throw fail("请选择释放原因");
            x.put("owner_id", 0);
            x.put("lose_reason", reason);
            return true;
        });
        // ---- 捡取: a customer of the public pool becomes the user's
        on(cus, "PickUpCus", c -> {
            JSONObject x = crmCustomer(c.argObj(0).getString("buyer_id"));
            if (!crmRight("PubCustomerGet")) throw fail("您没有认领客户的权限");
            if (x.getIntValue("owner_id") != 0) throw fail("客户【" + x.getString("cus_buyer_id") + "】已被" + userName(x.get("owner_id")) + "占有");
            if (myCustomerCount() >= crm().getIntValue("maxCustomers")) throw fail("已达到最大客户数:" + crm().getIntValue("maxCustomers"));
            x.put("owner_id", currentUser.getIntValue("u_id"));
            x.remove("lose_reason");
            return true;
        });
        // ---- 冲突查询: every customer of the company whose name holds the text, whoever holds it
        on(cus, "ClashSearch", c -> {
            String name = first(c.argObj(0).getString("cus_buyer_id")).trim();
            if (name.isEmpty()) throw fail("请输入客户名称");
            JSONArray r = new JSONArray();
            for (JSONObject x : list("crmCustomers")) if (eq(x.getString("co_id"), coId()) && x.getString("cus_buyer_id").contains(name)) r.add(crmCard(x));
            return r;
        });

        // ---- pre-sale requests: the list by the search's fields, a request, the user's rights, and the steps of its review
        on(ps, "QueryPreSales", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject p : list("crmPreSales")) {
                boolean ok = eq(p.getString("co_id"), coId()) && p.getString("cus_name").contains(first(a.getString("cus_name")));
                ok &= first(a.getString("status")).isEmpty() || List.of(a.getString("status").split(",")).contains(p.getString("status"));
                for (String k : new String[]{"saler_id", "presaler_id", "implement_area_id"}) ok &= first(a.getString(k)).isEmpty() || eq(p.getString(k), a.getString(k));
                String day = "created".equals(a.getString("time_type")) ? p.getString("created") : first(p.getString("request_time"));
                ok &= first(a.getString("date_start")).isEmpty() || day.compareTo(a.getString("date_start")) >= 0;
                ok &= first(a.getString("date_end")).isEmpty() || day.substring(0, Math.min(10, day.length())).compareTo(a.getString("date_end")) <= 0;
                if (!ok) continue;
                JSONObject row = preSaleRow(p);
                row.put("rn__", r.size() + 1);
                r.add(row);
            }
            int index = Math.max(1, a.getIntValue("pageIndex")), size = a.getIntValue("pageSize") == 0 ? 20 : a.getIntValue("pageSize");
            return obj("data", page(r, index, size), "dp", obj("PageIndex", index, "PageSize", size, "PageCount", (r.size() + size - 1) / size, "DataCount", r.size()));
        });
        on(ps, "GetPresalesDetail", c -> preSaleRow(preSale(c.arg(0))));
        on(ps, "CheckPreSalesPower", c -> {
            JSONArray r = new JSONArray();
            for (Object p : c.argObj(0).getJSONArray("powers")) r.add(obj("power", p.toString(), "checkResult", crmRight(p.toString())));
            return r;
        });
        // each step: its method, the statuses it starts from, the status it leaves, the answer the screen looks for, the right it takes
        on(ps, "ToConfirm,Delete,BackConfirm,SavePreSales", c -> {
            String[][] steps = {{"ToConfirm", "Creating,Modifing", "WaitConfirm", "提交成功", "PreSaleApplySubmit"},
                    {"Delete", "Creating,Modifing", "Delete", "作废成功", "PreSaleApplyCancel"},
                    {"BackConfirm", "WaitConfirm", "Modifing", "驳回成功", "PreSaleApplyRollback"},
                    {"SavePreSales", "WaitConfirm", "Confirmed", "审核成功", "PreSaleApplyConfirm"}};
            String[] s = null;
            for (String[] x : steps) if (x[0].equalsIgnoreCase(c.method)) s = x;
            boolean review = s[0].equals("SavePreSales");
            JSONObject a = c.argObj(0), p = preSale(review ? a.getString("ps_id") : c.arg(0));
            if (!crmRight(s[4])) throw fail("您没有此操作的权限");
            if (!List.of(s[1].split(",")).contains(p.getString("status"))) throw fail("售前申请【" + p.getString("ps_no") + "】当前状态不能" + s[3].substring(0, 2));
            p.put("status", s[2]);
            if (s[0].equals("BackConfirm")) p.put("reason", c.arg(1));
            if (review) {
                p.put("presaler_id", num(a.getString("presaler_id")));
                p.put("comfirm_time", a.getString("comfirm_time"));
            }
            return review ? (Object) true : obj("status", s[3]);
        });
    }

    /** The CRM settings of the user's company (its crm in data.json). */
    private JSONObject crm() {
        JSONObject crm = company().getJSONObject("crm");
        if (crm == null) throw fail("公司【" + coName() + "】未开通客户管理");
        return crm;
    }

    /** Whether the user has a CRM right (its crmPowers in data.json). */
    private boolean crmRight(String code) {
        return currentUser.getJSONArray("crmPowers") != null && currentUser.getJSONArray("crmPowers").contains(code);
    }

    private boolean mine(JSONObject customer) {
        return eq(customer.getString("owner_id"), currentUser.getString("u_id"));
    }

    private String userName(Object uId) {
        JSONObject u = find("users", "u_id", uId);
        return u == null ? "" : u.getString("name");
    }

    /** How many customers of the company the user holds. */
    private int myCustomerCount() {
        int n = 0;
        for (JSONObject x : list("crmCustomers")) if (eq(x.getString("co_id"), coId()) && mine(x)) n++;
        return n;
    }

    private JSONObject crmCustomer(String buyerId) {
        for (JSONObject x : list("crmCustomers")) if (eq(x.getString("buyer_id"), buyerId) && eq(x.getString("co_id"), coId())) return x;
        throw fail("客户【" + buyerId + "】不存在");
    }

    private String regionText(Object id) {
        for (Object o : crm().getJSONArray("regions")) if (eq(((JSONObject) o).getString("id"), String.valueOf(id))) return ((JSONObject) o).getString("text");
        return "";
    }

    /** A customer in the card's and the conflict list's form (ClientDetailModel). */
    private JSONObject crmCard(JSONObject x) {
        JSONObject r = x.clone();
        r.putAll(obj("owner_id", x.getIntValue("owner_id"), "ownername", userName(x.get("owner_id")), "isSigned", x.getIntValue("issigned"),
                "isOwner", mine(x), "saler_area_name", regionText(x.get("saler_area_id")), "status", "Normal"));
        return r;
    }

    private JSONObject preSale(String psId) {
        for (JSONObject p : list("crmPreSales")) if (eq(p.getString("ps_id"), psId) && eq(p.getString("co_id"), coId())) return p;
        throw fail("售前申请【" + psId + "】不存在");
    }

    /** A pre-sale request with the names the list (salername, presalename, implement_area_Name) and the card (saler_name, …) read. */
    private JSONObject preSaleRow(JSONObject p) {
        JSONObject r = p.clone();
        String saler = userName(p.get("saler_id")), presaler = userName(p.get("presaler_id")), area = regionText(p.get("implement_area_id"));
        r.putAll(obj("salername", saler, "saler_name", saler, "presalename", presaler, "presaler_name", presaler, "implement_area_Name", area, "implement_area_name", area));
        return r;
    }

    /** Sows n pieces of a SKU into the order ioId as seedOrder does, keeping the piece's unique code on the order; a code the wave's orders hold already is refused. */
    private void seedCode(JSONObject w, String ioId, String sku, BigDecimal n, String code) {
        JSONObject sn = find("skuSns", "sku_sn", code);
        for (JSONObject o : waveOrders(w))
            if (sn != null && eq(sn.getString("seeded_io"), o.getString("io_id"))) throw fail("唯一码【" + code + "】重复播种，请放回指定柜号");
        seedOrder(w, ioId, sku, n);
        if (sn != null) sn.put("seeded_io", ioId);
    }

    /** Sows n pieces of a SKU (code or barcode) of a wave into its order ioId. */
    private void seedOrder(JSONObject w, String ioId, String sku, BigDecimal n) {
        JSONObject o = null;
        for (JSONObject x : waveOrders(w)) if (eq(x.getString("io_id"), ioId)) o = x;
        if (o == null) throw fail("出库单【" + ioId + "】已经被取消本次拣货任务");
        seedInto(w, o, mustSku(sku).getString("sku_id"), n);
    }

    /** Sows n pieces of a SKU of a wave into one of its orders (no more than the order needs, nor than the wave has picked). */
    private void seedInto(JSONObject w, JSONObject o, String id, BigDecimal n) {
        JSONObject item = null;
        for (Object i : o.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) item = (JSONObject) i;
        if (item == null || n.signum() <= 0) throw fail("出库单【" + o.getString("io_id") + "】不需要商品【" + id + "】");
        BigDecimal need = dec(item.get("qty")).subtract(dec(item.get("seed_qty")));
        if (n.compareTo(need) > 0) throw fail("出库单【" + o.getString("io_id") + "】商品【" + id + "】只需再播" + need.toPlainString() + "件");
        BigDecimal picked = pickedOf(w, id), seeded = BigDecimal.ZERO;
        for (JSONObject x : waveOrders(w)) for (Object i : x.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) seeded = seeded.add(dec(((JSONObject) i).get("seed_qty")));
        if (seeded.add(n).compareTo(picked) > 0) throw fail("商品【" + id + "】已拣" + picked.toPlainString() + "件，已播" + seeded.toPlainString() + "件，不能再播");
        item.put("seed_qty", dec(item.get("seed_qty")).add(n));
        log("播种", "批次" + w.getString("wave_id") + " " + id + " x" + n.toPlainString() + " 播入出库单" + o.getString("io_id"), "skuId", id, "qty", n.intValue(), "waveId", w.getString("wave_id"), "ioId", o.getString("io_id"));
    }

    private JSONObject spotInfo(JSONObject w) {
        List<JSONObject> os = waveOrders(w);
        int done = 0, confirmed = 0;
        for (JSONObject o : os) { if (o.get("spot_checked") != null) done++; if (!eq(o.getString("status"), "Cancelled")) confirmed++; }
        return obj("spotCheckQty", Math.max(1, (confirmed + 4) / 5), "spotCheckWay", "按订单数20%抽验", "AlreadySpotCheckQty", done, "confirmedIosQty", confirmed);
    }

    /** An outbound order in the checkout screens' form (CheckoutOrderModel). */
    private JSONObject checkoutModel(JSONObject o) {
        JSONArray items = new JSONArray();
        int total = 0;
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i, s = sku(it.getString("sku_id"));
            JSONObject r = skuRow(s);
            r.putAll(obj("qty", it.getIntValue("qty"), "checked_qty", 0, "left_qty", it.getIntValue("qty"), "price", it.get("price"), "other_skuids", s.getJSONArray("barcodes"), "sku_labels", ""));
            items.add(r);
            total += it.getIntValue("qty");
        }
        return obj("io_id", o.getLongValue("io_id"), "o_id", o.getLongValue("o_id"), "l_id", o.getString("l_id"), "is_checkout", o.getBooleanValue("checked"), "status", statusText(o.getString("status")),
                "wave_id", o.getLongValue("wave_id"), "qty", total, "lc_id", o.getString("lc_id"), "lc_name", lcName(o.getString("lc_id")), "logistics_company", lcName(o.getString("lc_id")),
                "Items", items, "Gifts", new JSONArray(), "Picker", "", "bin_id", 0, "Skusns", new JSONObject(), "Remark", first(o.getString("remark")), "PrintExpress", false, "WaveRemark", "",
                "BuyerMessage", "", "co_id", coId());
    }

    /** Confirmed orders without a wave, grouped by their goods ("sku*qty,..."), groups of two or more. */
    private Map<String, List<JSONObject>> hotGroups() {
        Map<String, List<JSONObject>> g = new LinkedHashMap<>();
        for (JSONObject o : list("orders")) {
            if (!eq(o.getString("status"), "Confirmed") || o.get("wave_id") != null || o.get("io_id") == null) continue;
            List<String> parts = new ArrayList<>();
            for (Object i : o.getJSONArray("items")) parts.add(((JSONObject) i).getString("sku_id") + "*" + ((JSONObject) i).getIntValue("qty"));
            java.util.Collections.sort(parts);
            g.computeIfAbsent(String.join(",", parts), k -> new ArrayList<>()).add(o);
        }
        g.values().removeIf(l -> l.size() < 2);
        return g;
    }

    // ---------------------------------------------------------------- helpers used by routes

    /** Logs the user in: its u_* cookies, and an app_sin cookie with a new code, which the server keeps as the user's latest login. */
    private JSONObject login(Call c, JSONObject u) {
        JSONObject rv = userCookies(c, u);
        u.put("app_sin", java.util.UUID.randomUUID().toString());
        c.cookies.add("app_sin=" + u.getString("app_sin") + "; Path=/");
        currentUser = u;
        log("登录", u.getString("name") + " 登录");
        return rv;
    }

    /** Sets the user's u_* cookies on the answer and returns them by name. */
    private JSONObject userCookies(Call c, JSONObject u) {
        JSONObject co = companyOf(u);
        String[][] ck = {{"u_id", u.getString("u_id")}, {"u_lid", u.getString("login_id")}, {"u_name", enc(u.getString("name"))},
                {"u_co_id", co.getString("co_id")}, {"u_co_name", enc(co.getString("co_name"))}, {"u_r", "0"}};
        JSONObject rv = new JSONObject(true);
        for (String[] kv : ck) {
            c.cookies.add(kv[0] + "=" + kv[1] + "; Path=/");
            rv.put(kv[0], kv[1]);
        }
        return rv;
    }

    /** A company registered through the app: its own id, name and owner, no cloud printers, and the configuration, menus and settings of the first company. */
    private JSONObject newCompany(String name) {
        JSONObject co = JSON.parseObject(JSON.toJSONString(list("companies").get(0), SerializerFeature.DisableCircularReferenceDetect));
        String id = String.valueOf(nextId("companies", "co_id", 10100));
        co.remove("cloudPrintSetting");
        co.put("cloudPrinters", new JSONArray());
        co.putAll(obj("co_id", id, "co_name", name));
        co.getJSONObject("wmsSetting").putAll(obj("CoId", id, "CoName", name, "CompanyId", num(id), "OwnerCoid", id,
                "Owners", new JSONArray(List.of(obj("CoId", id, "CoName", name, "Remark1", "")))));
        arr("companies").add(co);
        return co;
    }

    private JSONObject userOf(Call c) {
        String u = c.form.get("u__");
        JSONObject x = u != null && u.startsWith("{") ? find("users", "u_id", JSON.parseObject(u).getString("u_id")) : find("users", "u_id", c.body.getString("uid"));
        return x != null ? x : list("users").get(0);
    }

    /** A purchase-order line's quantity not yet received (qty - in_qty, never below 0). */
    private BigDecimal notReceived(JSONObject poItem) {
        return dec(poItem.get("qty")).subtract(dec(poItem.get("in_qty"))).max(BigDecimal.ZERO);
    }

    private String waveOfLine(long wppId) {
        for (JSONObject w : list("waves")) for (Object o : w.getJSONArray("items")) if (((JSONObject) o).getLongValue("wpp_id") == wppId) return w.getString("wave_id");
        return "";
    }

    private void skipLine(JSONObject w, long wppId) {
        for (Object o : w.getJSONArray("items")) if (((JSONObject) o).getLongValue("wpp_id") == wppId) ((JSONObject) o).put("skipped", true);
    }

    /** The lines of an order that are checked: its gift lines left out. */
    private JSONArray goodsToCheck(JSONObject o) {
        JSONArray r = new JSONArray();
        for (Object i : o.getJSONArray("items")) if (!((JSONObject) i).getBooleanValue("is_gift")) r.add(i);
        return r;
    }

    /** A 固定项 wave's (type 15) fixed goods: the lines every order of the wave holds at the same count, as the screen lists them (none for other waves). */
    private JSONArray fixedItems(JSONObject w) {
        JSONArray r = new JSONArray();
        List<JSONObject> os = waveOrders(w);
        if (w.getIntValue("type") != 15 || os.isEmpty()) return r;
        for (Object i : goodsToCheck(os.get(0))) {
            JSONObject it = (JSONObject) i;
            boolean inAll = true;
            for (JSONObject o : os) {
                boolean has = false;
                for (Object x : goodsToCheck(o)) has |= eq(((JSONObject) x).getString("sku_id"), it.getString("sku_id")) && dec(((JSONObject) x).get("qty")).compareTo(dec(it.get("qty"))) == 0;
                inAll &= has;
            }
            if (!inAll) continue;
            JSONObject s = sku(it.getString("sku_id")), row = skuRow(s);
            row.putAll(obj("as_qty", it.getIntValue("qty"), "other_sku_ids", s.getJSONArray("barcodes")));
            r.add(row);
        }
        return r;
    }

    /** The lines of an order checked by a scan of their goods: its gift lines and its wave's fixed goods (FIXED) left out. */
    private JSONArray goodsToScan(JSONObject o, JSONArray fixed) {
        JSONArray r = goodsToCheck(o);
        for (Object f : fixed) r.removeIf(i -> eq(((JSONObject) i).getString("sku_id"), ((JSONObject) f).getString("sku_id")));
        return r;
    }

    private void checkOrder(JSONObject o, String how) {
        o.put("checked", true);
        o.put("check_date", now());
        o.remove("hang");
        log(how, "订单" + o.getString("o_id") + " 出库单" + o.getString("io_id") + " 验货完成");
    }

    /** Goods of a sent order leave the warehouse: from the pick staging first, the rest from main-warehouse bins. */
    private void shipOut(JSONObject o) {
        for (Object i : o.getJSONArray("items")) {
            String id = ((JSONObject) i).getString("sku_id");
            BigDecimal need = dec(((JSONObject) i).get("qty"));
            BigDecimal fromPick = need.min(qty(id, staging("pick")));
            addStock(id, staging("pick"), fromPick.negate());
            need = need.subtract(fromPick);
            for (JSONObject r : stockOf(id)) {
                if (need.signum() <= 0 || bin(r.getString("bin")) == null || !whIdOf(r.getString("bin")).equals("1")) continue;
                BigDecimal q = need.min(dec(r.get("qty")));
                addStock(id, r.getString("bin"), q.negate());
                need = need.subtract(q);
            }
        }
    }

    private String whName(String whId) {
        JSONObject w = find("warehouses", "wh_id", whId);
        return w == null ? "" : w.getString("name");
    }

    private String typeOfWh(String whId) {
        JSONObject w = find("warehouses", "wh_id", whId);
        return w == null ? "default" : w.getString("type");
    }

    private JSONObject orderRow(JSONObject o) {
        JSONArray items = new JSONArray();
        for (Object i : o.getJSONArray("items")) {
            JSONObject it = (JSONObject) i, s = sku(it.getString("sku_id"));
            JSONObject r = skuRow(s);
            r.putAll(obj("qty", it.getString("qty"), "price", it.getString("price"), "amount", dec(it.get("price")).multiply(dec(it.get("qty"))).toPlainString(),
                    "u_i_id", s.getString("i_id"), "refund_status", "", "is_gift", false));
            items.add(r);
        }
        String amount = orderAmount(o).toPlainString();
        return obj("o_id", o.getIntValue("o_id"), "so_id", o.getString("so_id"), "status", o.getString("status"), "status_text", statusText(o.getString("status")),
                "type", first(o.getString("type"), "普通订单"), "shop_id", o.get("shop_id"), "shop_name", shopName(o.get("shop_id")), "order_date", o.getString("order_date"), "currency", "CNY",
                "pay_amount", amount, "paid_amount", first(o.getString("paid_amount"), eq(o.getString("status"), "WaitConfirm") ? amount : amount),
                "receiver_name", o.getString("receiver_name"), "receiver_mobile", o.getString("receiver_mobile"), "receiver_address", o.getString("receiver_address"),
                "buyer_id", o.getString("buyer_id"), "remark", o.getString("remark"), "lc_id", o.getString("lc_id"), "logistics_company", lcName(o.getString("lc_id")),
                "l_id", o.getString("l_id"), "io_id", o.get("io_id"), "wave_id", o.get("wave_id"), "checked", o.getBooleanValue("checked"),
                "send_date", o.getString("send_date"), "question_type", first(o.getString("question_type")), "question_desc", first(o.getString("question_desc")), "items", items);
    }

    private JSONObject supplierRow(JSONObject s) {
        // enabled as the boolean the list and the card read, its words beside it; the card's contact field is contacts
        JSONObject r = s.clone();
        r.put("enabled", s.getBooleanValue("enabled"));
        r.put("enabled_desc", s.getBooleanValue("enabled") ? "启用" : "禁用");
        r.put("is_enabled", s.getBooleanValue("enabled"));
        r.put("contacts", s.getString("contact"));
        r.put("isBind", false);
        r.put("supplier_co_id", first(s.getString("supplier_co_id")));
        return r;
    }

    /** Fields of the phone's SKU card: code, group, label, input type. */
    private static final String[][] SKU_FIELDS = {{"sku_id", "基本信息", "商品编码", "text"}, {"i_id", "基本信息", "款式编码", "text"},
            {"name", "基本信息", "商品名称", "text"}, {"properties_value", "基本信息", "颜色及规格", "text"}, {"category", "基本信息", "分类", "text"},
            {"brand", "基本信息", "品牌", "text"}, {"supplier_name", "基本信息", "供应商", "text"}, {"remark", "基本信息", "备注", "text"},
            {"sale_price", "价格库存", "销售价", "decimal"}, {"cost_price", "价格库存", "成本价", "decimal"}, {"market_price", "价格库存", "市场价", "decimal"},
            {"weight", "价格库存", "重量", "decimal"}, {"qty", "价格库存", "库存", "text"}};

    private JSONObject skuCard(JSONObject s) {
        JSONArray items = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject r : stockOf(s.getString("sku_id"))) total = total.add(dec(r.get("qty")));
        for (String[] f : SKU_FIELDS) {
            String v = "supplier_name".equals(f[0]) ? supplierName(s.get("supplier_id")) : "qty".equals(f[0]) ? total.toPlainString() : first(s.getString(f[0]));
            items.add(obj("code", f[0], "value", v));
        }
        return obj("skuId", s.getString("sku_id"), "items", items, "pics", first(s.getString("pic")).isEmpty() ? new JSONArray() : new JSONArray(List.of(s.getString("pic"))),
                "extra", obj("itemProperty", new JSONArray(), "shopSkus", new JSONArray()));
    }

    private static void addTo(JSONObject r, String k, BigDecimal v) {
        r.put(k, dec(r.get(k)).add(v).stripTrailingZeros().toPlainString());
    }

    private static JSONArray page(List<JSONObject> rows, long page, long size) {
        JSONArray r = new JSONArray();
        for (long i = (page - 1) * size; i < rows.size() && i < page * size; i++) r.add(rows.get((int) i));
        return r;
    }


    // ---------------------------------------------------------------- registering an account (its own company)

    private void registerRoutes() {
        onApi("/webapi/UserApi/WebLogin/RegisterVerification", c -> {
            JSONObject d = c.data();
            if (first(d.getString("imageCode")).isEmpty()) throw fail("请输入图形验证码");
            if (find("users", "mobile", d.getString("mobile")) != null) throw fail("手机号已注册");
            return "验证码已发送";
        });
        onApi("/webapi/UserApi/WebLogin/Register", c -> {
            JSONObject d = c.data().getJSONObject("dto");
            if (d == null || !eq(d.getString("verificationCode"), db.getString("smsCode"))) throw fail("验证码错误!");
            if (find("users", "mobile", d.getString("mobile")) != null || find("users", "login_id", d.getString("account")) != null) throw fail("手机号已注册");
            JSONObject co = newCompany(first(d.getString("companyName"), d.getString("adminName")));
            JSONObject u = obj("u_id", String.valueOf(nextId("users", "u_id", 20000)), "login_id", d.getString("account"), "password", d.getString("password"),
                    "name", d.getString("adminName"), "mobile", d.getString("mobile"), "co_id", co.getString("co_id"), "rights", new JSONArray(List.of("FinishSeed", "WavePackage")));
            arr("users").add(u);
            log("注册", u.getString("name") + " " + u.getString("mobile"));
            return obj("u_id", u.getString("u_id"));
        });
    }



    // ---------------------------------------------------------------- quick sale: the pickup registration (拿货登记)
    private void pickupRegisterRoutes() {
        // ---- quick sale: goods picked up from suppliers (拿货登记), per supplier: open purchase need and today's registrations
        on("/mobile/service/scm/purchase.aspx", "GetPurchaseSumList", c -> {
            JSONObject a = c.argObj(0);
            String filter = first(a.getJSONObject("filter") == null ? "" : a.getJSONObject("filter").getString("Supplier"));
            String today = now().substring(0, 10);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : list("suppliers")) {
                if (!filter.isEmpty() && !s.getString("name").contains(filter) && !s.getString("supplier_code").equalsIgnoreCase(filter)) continue;
                BigDecimal q = BigDecimal.ZERO, amount = BigDecimal.ZERO, rq = BigDecimal.ZERO, ramount = BigDecimal.ZERO;
                for (JSONObject po : list("purchases")) {
                    if (!eq(po.getString("supplier_id"), s.getString("supplier_id")) || !eq(po.getString("status"), "Confirmed")) continue;
                    for (Object o : po.getJSONArray("items")) {
                        JSONObject i = (JSONObject) o;
                        BigDecimal open = dec(i.get("qty")).subtract(dec(i.get("in_qty"))).max(BigDecimal.ZERO);
                        q = q.add(open);
                        amount = amount.add(open.multiply(dec(i.get("price"))));
                    }
                }
                for (JSONObject r : list("purchaseRecords")) {
                    if (!eq(r.getString("supplier_id"), s.getString("supplier_id")) || !r.getString("created").startsWith(today)) continue;
                    rq = rq.add(dec(r.get("qty")));
                    ramount = ramount.add(dec(r.get("amount")));
                }
                rows.add(obj("supplier_id", s.getString("supplier_id"), "supplier_name", s.getString("name"), "supplier_code", s.getString("supplier_code"),
                        "supplier_mnemonic", s.getString("supplier_code"), "supplier_group", first(s.getString("group"), "默认分组"),
                        "qty", q.toPlainString(), "amount", amount.toPlainString(), "purchased_qty", rq.toPlainString(), "purchased_amount", ramount.toPlainString()));
            }
            JSONObject page = a.getJSONObject("page") == null ? new JSONObject() : a.getJSONObject("page");
            return obj("viewCostPrice", true, "data", page(rows, Math.max(1, page.getIntValue("pageIndex")), page.getIntValue("pageSize") > 0 ? page.getIntValue("pageSize") : 20));
        });
        on("/mobile/service/scm/purchase.aspx", "AddPurchaseRecord", c -> {
            if (supplier(c.arg(0)) == null) throw fail("供应商【" + c.arg(0) + "】不存在");
            if (dec(c.arg(1)).signum() <= 0) throw fail("数量必须大于0");
            arr("purchaseRecords").add(obj("supplier_id", c.arg(0), "qty", dec(c.arg(1)), "amount", dec(c.arg(2)), "created", now()));
            log("拿货登记", "供应商" + supplierName(c.arg(0)) + " 拿货" + dec(c.arg(1)).toPlainString() + "件 金额" + dec(c.arg(2)).toPlainString());
            return "true";
        });
    }




    // ---------------------------------------------------------------- phone ERP: the purchase price check, my customers, the purchaser companies

    private void phoneErpPurchaseAndCustomerRoutes() {
        // ---- the price check before a purchase order is confirmed: a warning when a line costs more than the good's cost price
        on("/mobile/service/scm/purchase.aspx", "CheckPurchasePriceWaring", c -> {
            JSONObject po = purchase(first(c.argObj(0).getString("po_id"), c.arg(0)));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            for (Object i : po.getJSONArray("items")) {
                JSONObject it = (JSONObject) i, s = sku(it.getString("sku_id"));
                if (s != null && dec(it.get("price")).compareTo(dec(s.get("cost_price"))) > 0) return obj("is_waring", true, "waring_type", "Waring");
            }
            return obj("is_waring", false, "waring_type", "");
        });
        // ---- CRM: the user's own customers of its company, or (pub) the company's public pool, by the search's fields, page by page
        on("/mobile/service/crm/customer.aspx", "GetCustomerNew", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject x : list("crmCustomers")) {
                boolean ok = eq(x.getString("co_id"), coId()) && (a.getBooleanValue("pub") ? x.getIntValue("owner_id") == 0 : mine(x));
                for (String k : new String[]{"cus_buyer_id", "name", "contacter", "phone", "address"}) ok &= first(x.getString(k)).contains(first(a.getString(k)));
                for (String k : new String[]{"cuslevel", "issigned", "state", "city", "district"}) ok &= first(a.getString(k)).isEmpty() || eq(x.getString(k), a.getString(k));
                ok &= first(a.getString("ownername")).isEmpty() || userName(x.get("owner_id")).contains(a.getString("ownername"));
                ok &= first(a.getString("created_begin")).isEmpty() || x.getString("created").compareTo(a.getString("created_begin")) >= 0;
                ok &= first(a.getString("created_end")).isEmpty() || x.getString("created").substring(0, 10).compareTo(a.getString("created_end")) <= 0;
                if (ok) r.add(obj("buyer_id", x.getString("buyer_id"), "cus_buyer_id", x.getString("cus_buyer_id"), "contacter", x.getString("contacter"),
                        "cuslevel", x.getString("cuslevel"), "created", x.getString("created"), "owner_id", x.getString("owner_id"), "ownername", userName(x.get("owner_id")), "leftDays", 0));
            }
            int index = Math.max(1, a.getIntValue("page_index")), size = a.getIntValue("page_size") == 0 ? 20 : a.getIntValue("page_size");
            return obj("data", page(r, index, size), "capacity", obj("hasQty", myCustomerCount(), "maxQty", crm().getIntValue("maxCustomers")),
                    "dp", obj("PageCount", (r.size() + size - 1) / size, "DataCount", r.size(), "PageIndex", index, "PageSize", size));
        });
        // ---- the companies that buy from the user's company (采购商), found by name, page by page
        on("/mobile/service/o2o/supplier.aspx", "GetSupplierCompanys", c -> {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject x : list("purchaserCompanys"))
                if (x.getString("name").contains(c.arg(0)) && x.getJSONArray("supplierCoIds").contains(coId()))
                    r.add(obj("companyid", x.getString("companyid"), "name", x.getString("name"), "setInfo", first(x.getString("setInfo"))));
            return page(r, Math.max(1, num(c.arg(1))), num(c.arg(2)) == 0 ? 20 : num(c.arg(2)));
        });
    }

    // ---------------------------------------------------------------- the supply side: the companies that buy from the user's company

    /**
     * The supplier's view of its purchasers (purchaserCompanys): their card and 升级 to a distributor, the orders they placed with the
     * user's company (scheduleOrders) and what arrives of them, their receipts of its goods (purchaserPurchaseIns) and, from their
     * purchase plans (purchaserPurchasePlans), the orders the supplier writes for them.
     */
    private void purchaserRoutes() {
        String page = "/mobile/service/o2o/supplier.aspx";
        java.util.function.Function<String, JSONObject> purchaser = id -> {
            for (JSONObject x : list("purchaserCompanys"))
                if (eq(x.getString("companyid"), id) && x.getJSONArray("supplierCoIds").contains(coId())) return x;
            throw fail("采购商【" + id + "】不存在");
        };
        java.util.function.BiFunction<String, String, JSONObject> order = (id, poId) -> {
            for (JSONObject po : list("scheduleOrders"))
                if (eq(po.getString("po_id"), poId) && eq(po.getString("purchaserCoId"), id) && eq(po.getString("supplierCoId"), coId())) return po;
            throw fail("采购单【" + poId + "】不存在");
        };
        java.util.function.BiFunction<JSONObject, String, JSONObject> line = (po, skuId) -> {
            for (Object o : po.getJSONArray("items")) if (eq(((JSONObject) o).getString("sku_id"), skuId)) return (JSONObject) o;
            throw fail("采购单不包含商品：" + skuId);
        };
        java.util.function.BiFunction<String, String, JSONObject> receipt = (id, ioId) -> {
            for (JSONObject io : list("purchaserPurchaseIns"))
                if (eq(io.getString("io_id"), ioId) && eq(io.getString("purchaserCoId"), id) && eq(io.getString("supplierCoId"), coId())) return io;
            throw fail("入库单【" + ioId + "】不存在");
        };

        on(page, "GetSupplierCompanyDetail", c -> {
            JSONObject x = purchaser.apply(c.arg(0));
            return obj("co_name", x.getString("name"), "mobile", first(x.getString("mobile")), "u_name", first(x.getString("u_name")),
                    "email", first(x.getString("email")), "wangwang", first(x.getString("wangwang")));
        });
        // 升级: the purchaser becomes a distributor of the user's company, waiting for approval
        on(page, "PurcharserUpgredeDRP", c -> {
            JSONObject x = purchaser.apply(c.arg(0));
            for (JSONObject d : list("distributors"))
                if (eq(d.getString("co_id2"), x.getString("companyid")) && eq(d.getString("co_id"), coId())) throw fail("【" + x.getString("name") + "】已是分销商");
            JSONObject d = obj("autoid", String.valueOf(nextId("distributors", "autoid", 0)), "co_id", coId(), "co_id2", x.getString("companyid"), "name", x.getString("name"),
                    "status", "WaitConfirm", "status_name", "待审核", "drp_level", "一级", "amount", "0", "credit_amount", "0", "lock_credit_amount", "0",
                    "nocredit_amount", "0", "created", now());
            arr("distributors").add(d);
            log("分销商", "采购商" + x.getString("name") + "升级为分销商");
            return d;
        });
        // the order card: its lines with what the supplier plans to deliver and what the purchaser has received
        on(page, "GetSupplierOrderDetail", c -> {
            JSONObject po = order.apply(c.arg(0), c.arg(1));
            JSONArray items = new JSONArray();
            for (Object o : po.getJSONArray("items")) {
                JSONObject i = (JSONObject) o, s = sku(i.getString("sku_id"));
                BigDecimal in = BigDecimal.ZERO;
                for (JSONObject io : list("purchaserPurchaseIns"))
                    if (eq(io.getString("po_id"), po.getString("po_id")))
                        for (Object x : io.getJSONArray("items")) if (eq(((JSONObject) x).getString("sku_id"), i.getString("sku_id"))) in = in.add(dec(((JSONObject) x).get("qty")));
                items.add(obj("po_id", po.getString("po_id"), "sku_id", s.getString("sku_id"), "name", s.getString("name"), "properties_value", s.getString("properties_value"),
                        "i_id", s.getString("i_id"), "supplier_i_id", s.getString("i_id"), "pic", first(s.getString("pic")), "qty", i.getString("qty"), "price", i.getString("price"),
                        "plan_arrive_qty", first(i.getString("plan_arrive_qty")), "delivery_date", first(i.getString("delivery_date")), "ioQty", in.toPlainString()));
            }
            return obj("po_id", po.getString("po_id"), "status", po.getString("status"), "items", items);
        });
        // 可到货: the quantities the supplier expects to deliver, line by line
        on(page, "SaveQty", c -> {
            JSONObject a = c.argObj(0), po = order.apply(a.getString("co_id"), a.getString("po_id"));
            for (Object o : a.getJSONArray("list") == null ? new JSONArray() : a.getJSONArray("list")) {
                JSONObject l = (JSONObject) o, item = line.apply(po, l.getString("sku_id"));
                if (dec(l.get("sku_qty")).signum() < 0) throw fail("商品" + l.getString("sku_id") + "数量不正确");
                item.put("plan_arrive_qty", dec(l.get("sku_qty")).stripTrailingZeros().toPlainString());
            }
            log("接单", "采购单" + po.getString("po_id") + " 修改预计到货数量");
            return true;
        });
        on(page, "SaveDate", c -> {
            JSONObject a = c.argObj(0), po = order.apply(a.getString("co_id"), a.getString("po_id"));
            for (Object k : a.getJSONArray("sku_list") == null ? new JSONArray() : a.getJSONArray("sku_list")) line.apply(po, k.toString()).put("delivery_date", a.getString("sDate"));
            return true;
        });
        // the labels of the chosen lines, one per line; the order shows it was printed
        on(page, "GetPrintString", c -> {
            JSONObject a = c.argObj(0), po = order.apply(a.getString("co_id"), a.getString("po_id"));
            JSONArray data = new JSONArray();
            for (Object o : a.getJSONArray("JsonData") == null ? new JSONArray() : a.getJSONArray("JsonData")) {
                JSONObject k = (JSONObject) o;
                line.apply(po, k.getString("sku_id"));
                data.add(label(coName() + " 送货", k.getString("sku_id"), first(k.getString("name")) + " " + first(k.getString("spec")),
                        "采购单 " + po.getString("po_id") + "  数量 " + first(k.getString("qty"))));
            }
            po.put("printed", true);
            return obj("data", data);
        });
        // 采购入库: the purchaser's receipts of the user's company's goods, by the search's filters
        on(page, "GetPurchaseInSupplier", c -> {
            purchaser.apply(c.arg(0));
            JSONObject f = c.argObj(1);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject io : list("purchaserPurchaseIns")) {
                if (!eq(io.getString("purchaserCoId"), c.arg(0)) || !eq(io.getString("supplierCoId"), coId())) continue;
                if (!first(f.getString("ioId")).isEmpty() && !eq(io.getString("io_id"), f.getString("ioId"))) continue;
                if (!first(f.getString("oId")).isEmpty() && !eq(io.getString("po_id"), f.getString("oId"))) continue;
                if (!first(f.getString("presendStatus")).isEmpty() && !eq(first(io.getString("presend_status"), "WaitConfirm"), f.getString("presendStatus"))) continue;
                if (!first(f.getString("dateStart")).isEmpty() && io.getString("io_date").compareTo(f.getString("dateStart")) < 0) continue;
                if (!first(f.getString("dateEnd")).isEmpty() && io.getString("io_date").substring(0, 10).compareTo(f.getString("dateEnd")) > 0) continue;
                BigDecimal qty = BigDecimal.ZERO, amount = BigDecimal.ZERO;
                boolean sku = first(f.getString("skuId")).isEmpty();
                for (Object o : io.getJSONArray("items")) {
                    JSONObject i = (JSONObject) o;
                    qty = qty.add(dec(i.get("qty")));
                    amount = amount.add(dec(i.get("qty")).multiply(dec(i.get("cost_price"))));
                    sku |= eq(i.getString("sku_id"), f.getString("skuId"));
                }
                if (sku) r.add(obj("io_id", io.getString("io_id"), "io_date", io.getString("io_date"), "presend_status", first(io.getString("presend_status")),
                        "sum_qty", qty.intValue(), "sum_amount", amount));
            }
            return page(r, Math.max(1, f.getIntValue("pageIndex")), f.getIntValue("pageSize") == 0 ? 10 : f.getIntValue("pageSize"));
        });
        on(page, "GetPurchaseInItemSupplier", c -> {
            JSONObject io = receipt.apply(c.arg(0), c.arg(1));
            JSONArray r = new JSONArray();
            for (Object o : io.getJSONArray("items")) {
                JSONObject i = (JSONObject) o, s = sku(i.getString("sku_id"));
                r.add(obj("io_id", io.getLongValue("io_id"), "o_id", io.getString("po_id"), "io_date", io.getString("io_date"), "presend_status", first(io.getString("presend_status")),
                        "f_status", io.getString("f_status"), "ioi_id", i.getLongValue("ioi_id"), "sku_id", s.getString("sku_id"), "name", s.getString("name"),
                        "i_id", s.getString("i_id"), "properties_value", s.getString("properties_value"), "pic", first(s.getString("pic")),
                        "supplier_i_id", s.getString("i_id"), "supplier_sku_id", s.getString("sku_id"), "qty", i.getIntValue("qty"),
                        "cost_price", dec(i.get("cost_price")).toPlainString(), "cost_amount", dec(i.get("cost_price")).multiply(dec(i.get("qty")))));
            }
            return r;
        });
        // the supplier confirms a receipt with its prices, or takes the confirmation back, until the purchaser's finance has approved it
        on(page, "SupplierConfirm", c -> {
            JSONObject a = c.argObj(1), io = receipt.apply(c.arg(0), a.getString("ioId"));
            if (eq(io.getString("f_status"), "Confirmed")) throw fail("入库单【" + io.getString("io_id") + "】财务已审核，不能修改");
            if (a.getBooleanValue("confirm")) {
                JSONObject prices = a.getJSONObject("items") == null ? new JSONObject() : a.getJSONObject("items");
                for (Object o : io.getJSONArray("items")) {
                    JSONObject i = (JSONObject) o;
                    if (!prices.containsKey(i.getString("sku_id"))) continue;
                    if (dec(prices.get(i.getString("sku_id"))).signum() < 0) throw fail("商品" + i.getString("sku_id") + "价格不正确");
                    i.put("cost_price", dec(prices.get(i.getString("sku_id"))).stripTrailingZeros().toPlainString());
                }
                io.put("presend_status", "Confirmed");
                c.message = "确认成功";
            } else {
                io.put("presend_status", "");
                c.message = "反确认成功";
            }
            log("采购入库", "入库单" + io.getString("io_id") + " " + c.message);
            return true;
        });
        // 采购建议: per plan, purchase = plan - stock - on order, filled = shortage - on order (on order: the pair's waiting and confirmed orders)
        onApi("/webapi/WmsApi/PurchaseSuggest/LoadPlanPurchaseSuggest", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            String co = purchaser.apply(d.getString("purchaseCoId")).getString("companyid");
            long from = d.containsKey("beginQty") ? d.getLongValue("beginQty") : 1, to = d.containsKey("endQty") ? d.getLongValue("endQty") : Long.MAX_VALUE;
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject p : list("purchaserPurchasePlans")) {
                if (!eq(p.getString("purchaserCoId"), co) || !eq(p.getString("supplierCoId"), coId())) continue;
                JSONObject s = sku(p.getString("sku_id"));
                if (!s.getString("sku_id").contains(first(d.getString("skuId"))) || !s.getString("i_id").contains(first(d.getString("iId"))) || !s.getString("name").contains(first(d.getString("name")))) continue;
                BigDecimal ordered = BigDecimal.ZERO;
                for (JSONObject po : list("scheduleOrders"))
                    if (eq(po.getString("purchaserCoId"), co) && eq(po.getString("supplierCoId"), coId()) && List.of("WaitConfirm", "Confirmed").contains(po.getString("status")))
                        for (Object o : po.getJSONArray("items")) if (eq(((JSONObject) o).getString("sku_id"), s.getString("sku_id"))) ordered = ordered.add(dec(((JSONObject) o).get("qty")));
                long purchase = dec(p.get("plan_qty")).subtract(dec(p.get("stock_qty"))).subtract(ordered).max(BigDecimal.ZERO).longValue();
                long filled = dec(p.get("lack_qty")).subtract(ordered).max(BigDecimal.ZERO).longValue();
                if (purchase < from || purchase > to) continue;
                r.add(obj("sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "supplier_i_id", s.getString("i_id"), "name", s.getString("name"),
                        "properties_value", s.getString("properties_value"), "pic", first(s.getString("pic")), "bak_stock_s", p.getIntValue("stock_qty"),
                        "filled_qty", filled, "purchase_qty", purchase));
            }
            int size = pg.getIntValue("pageSize") == 0 ? 100 : pg.getIntValue("pageSize"), at = Math.max(1, pg.getIntValue("currentPage"));
            c.page = obj("total", r.size(), "pages", (r.size() + size - 1) / size, "currentPage", at, "pageSize", size);
            return page(r, at, size);
        });
        // 生成采购商采购单: the supplier writes the purchaser's order from the suggestions; it waits for the purchaser's approval
        on("/mobile/service/scm/sales.aspx", "CreateSupPurchase", c -> {
            JSONObject a = c.argObj(0), x = purchaser.apply(a.getString("co_id"));
            JSONArray items = new JSONArray();
            for (Object o : a.getJSONArray("datas") == null ? new JSONArray() : a.getJSONArray("datas")) {
                JSONObject l = (JSONObject) o, s = mustSku(l.getString("sku_id"));
                if (dec(l.get("qty")).signum() <= 0) throw fail("商品" + s.getString("sku_id") + "数量不正确");
                items.add(obj("sku_id", s.getString("sku_id"), "qty", dec(l.get("qty")), "booked_qty", 0, "price", dec(s.get("sale_price")).toPlainString(), "over_in_setting", "alert"));
            }
            if (items.isEmpty()) throw fail("请选择采购商品！");
            JSONObject po = obj("po_id", nextId("scheduleOrders", "po_id", 72000), "purchaserCoId", x.getString("companyid"), "supplierCoId", coId(),
                    "status", "WaitConfirm", "po_date", now().substring(0, 10), "remark", "采购建议", "items", items);
            arr("scheduleOrders").add(po);
            log("采购建议", "生成采购商" + x.getString("name") + "采购单" + po.getString("po_id"));
            return obj("po_id", po.getString("po_id"));
        });
        // 预约送货: the confirmed orders a purchaser placed with the supplier company, to book goods against, page by page;
        // the seller is the supplier company's name, or the name of the purchaser's supplier that stands for it.
        onApi("/webapi/WmsApi/Purchase/GetSupplierPurchases", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject po : list("scheduleOrders")) {
                if (!eq(po.getString("purchaserCoId"), d.getString("PurchaserCoId")) || !eq(po.getString("supplierCoId"), d.getString("SupplierCoId"))) continue;
                if (!eq(po.getString("status"), "Confirmed")) continue;
                JSONObject seller = find("companies", "co_id", po.getString("supplierCoId")), supplier = find("suppliers", "supplier_co_id", po.getString("supplierCoId"));
                r.add(obj("po_id", po.getLongValue("po_id"), "co_id", num(po.getString("purchaserCoId")), "created", first(po.getString("po_date")),
                        "seller", seller != null ? seller.getString("co_name") : supplier != null ? supplier.getString("name") : "", "remark", first(po.getString("remark"))));
            }
            int size = pg.getIntValue("pageSize") == 0 ? 50 : pg.getIntValue("pageSize"), at = Math.max(1, pg.getIntValue("currentPage"));
            c.page = obj("total", r.size(), "pages", (r.size() + size - 1) / size, "currentPage", at, "pageSize", size);
            return page(r, at, size);
        });
    }


    // ---------------------------------------------------------------- the Mine tab's cloud printers: their print templates

    private void cloudPrintTemplateRoutes() {
        // Cloud print template of one bound printer (about.CloudPrintTemplateActivity): the templates of the types the printer prints, and the chosen one.
        onApi("/webapi/OrderApi/OrderPrint/GetTemplateList", c -> {
            JSONObject p = cloudPrinter(c.data().getString("MSN"));
            if (p == null) throw fail("打印机【" + c.data().getString("MSN") + "】未绑定");
            JSONArray r = new JSONArray();
            for (JSONObject t : list("printTemplates"))
                if (first(p.getString("templateTypes")).isEmpty() || java.util.Arrays.asList(p.getString("templateTypes").split(",")).contains(t.getString("type"))) r.add(obj("id", t.getIntValue("id"), "name", t.getString("name")));
            return r;
        });
        onApi("/webapi/OrderApi/OrderPrint/SaveCloudPrintConfig", c -> {
            JSONObject p = cloudPrinter(c.data().getString("MSN"));
            if (p == null) throw fail("打印机【" + c.data().getString("MSN") + "】未绑定");
            JSONObject t = find("printTemplates", "id", c.data().getString("TemplateId"));
            if (t == null) throw fail("打印模板不存在");
            p.put("templateId", t.getIntValue("id"));
            p.put("templateName", t.getString("name"));
            log("云打印机", "云打印机 " + p.getString("sn") + " 使用模板 " + t.getString("name"));
            return true;
        });
    }




    // ---------------------------------------------------------------- put-away: the staging areas goods are taken from

    private void putawayStagingRoutes() {
        // The staging areas put-away takes goods from (WhIdChooseActivity, type 0): one row {wh_id, wh_type, name} per staging type.
        on("/app/wms/ToPack/ToBin.aspx", "GetDefaultPacks", c -> {
            JSONArray r = new JSONArray();
            for (Map.Entry<String, Object> e : db.getJSONObject("stagings").entrySet())
                r.add(obj("wh_id", whIdOf(e.getValue().toString()), "wh_type", e.getKey(), "name", e.getValue().toString()));
            return r;
        });
    }


    // ---------------------------------------------------------------- replenishment list (补货列表) and its waves

    private void replenishRoutes() {
        // The SKUs whose pick bin (addStockRules) is below its lower limit, in AddStockBean form: up to the upper limit, from the reserve bins, less open replenish waves.
        java.util.function.BiFunction<JSONArray, JSONArray, JSONArray> addStockRows = (pickZones, stockZones) -> {
            JSONArray r = new JSONArray();
            for (JSONObject rule : list("addStockRules")) {
                String id = rule.getString("sku_id"), pickBin = rule.getString("bin");
                JSONObject s = sku(id), pb = bin(pickBin);
                if (s == null || pb == null || (!pickZones.isEmpty() && !pickZones.contains(pb.getString("zone")))) continue;
                int binQty = 0, packSum = 0, waveQty = 0;
                JSONArray packBins = new JSONArray();
                String firstBox = null;
                for (JSONObject st : stockOf(id)) {
                    if (eq(st.getString("bin"), pickBin)) { binQty += st.getIntValue("qty"); continue; }
                    JSONObject b = bin(st.getString("bin"));
                    if (b == null && pack(st.getString("bin")) != null) b = bin(pack(st.getString("bin")).getString("bin"));
                    if (b == null || b.getBooleanValue("mobile") || (!stockZones.isEmpty() && !stockZones.contains(b.getString("zone")))) continue;
                    packSum += st.getIntValue("qty");
                    // a box is listed by the storage bin it sits on
                    if (packBins.isEmpty() && pack(st.getString("bin")) != null) firstBox = st.getString("bin");
                    packBins.add(b.getString("bin"));
                }
                for (JSONObject w : list("waves"))
                    if (w.getIntValue("type") == 8 && !eq(w.getString("status"), "Picked"))
                        for (Object i : w.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) waveQty += ((JSONObject) i).getIntValue("qty");
                int calc = Math.min(rule.getIntValue("max_qty") - binQty - waveQty - qty(id, staging("bin.1.add")).intValue(), packSum - waveQty);
                if (binQty >= rule.getIntValue("min_qty") || calc <= 0 || packBins.isEmpty()) continue;
                int order = orderLock(id).intValue();
                r.add(obj("sku_id", id, "name", s.getString("name"), "pic", s.getString("pic"), "brand", s.getString("brand"), "i_id", s.getString("i_id"),
                        "c_name", s.getString("category"), "properties_value", s.getString("properties_value"), "qty", order, "min_qty", rule.getIntValue("min_qty"),
                        "max_qty", rule.getIntValue("max_qty"), "urgent", order > binQty ? 2 : 0, "pack_bin", packBins.getString(0), "bin", pickBin, "bin_qty", binQty,
                        "min_bin_qty", rule.getIntValue("min_qty"), "calc_qty", calc, "pack_bins", packBins, "pack_sum_qty", packSum, "pack_avg_qty", packSum / packBins.size(),
                        "pack_id", first(firstBox), "bin_lack_qty", Math.max(0, order - binQty), "wave_qty", waveQty,
                        "standard_pack_qty", 0, "co_name", coName(), "co_id", num(coId())));
            }
            return r;
        };
        // The zones of the bins (areas a replenishment may be limited to), as a list of names.
        on("/app/wms/wave/pickwave.aspx", "GetBinGroups", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject b : list("bins")) if (!b.getBooleanValue("mobile") && !r.contains(b.getString("zone"))) r.add(b.getString("zone"));
            return r;
        });
        // One JSON {StockGroupBin, PickGroupkBin, IgnoreDefault}: what needs replenishing, limited to the named zones.
        on("/app/wms/wave/pickwave.aspx", "AddSearch", c -> {
            JSONObject a = c.argObj(0);
            return addStockRows.apply(a.getJSONArray("PickGroupkBin") == null ? new JSONArray() : a.getJSONArray("PickGroupkBin"),
                    a.getJSONArray("StockGroupBin") == null ? new JSONArray() : a.getJSONArray("StockGroupBin"));
        });
        // One JSON array [{SkuId, Qty}]: a replenish wave (type 8) picking from the reserve bins; returns the new wave ids.
        on("/app/wms/wave/pickwave.aspx", "CreateAddWave", c -> {
            JSONArray req = c.argArr(0);
            if (req.isEmpty()) throw fail("请选择需要补货的商品");
            JSONArray rows = addStockRows.apply(new JSONArray(), new JSONArray()), items = new JSONArray();
            long wpp = 0;
            for (JSONObject w : list("waves")) for (Object i : w.getJSONArray("items")) wpp = Math.max(wpp, ((JSONObject) i).getLongValue("wpp_id"));
            for (Object o : req) {
                JSONObject q = (JSONObject) o, row = null;
                for (Object x : rows) if (eq(((JSONObject) x).getString("sku_id"), q.getString("SkuId"))) row = (JSONObject) x;
                if (row == null) throw fail("商品【" + q.getString("SkuId") + "】不需要补货");
                items.add(obj("wpp_id", ++wpp, "sku_id", row.getString("sku_id"), "bin", first(row.getString("pack_id"), row.getString("pack_bin")), "to_bin", row.getString("bin"),
                        "qty", Math.min(q.getIntValue("Qty"), row.getIntValue("calc_qty")), "picked_qty", 0));
            }
            JSONObject w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", 8, "status", "WaitPick", "created", now(), "picker", "",
                    "io_ids", new JSONArray(), "items", items);
            arr("waves").add(w);
            log("生成补货批次", "补货批次" + w.getString("wave_id") + " " + items.size() + "种商品", "waveId", w.getString("wave_id"));
            return new JSONArray(List.of(w.getString("wave_id")));
        });
    }





    // ---------------------------------------------------------------- checkout (single-item, batch, group, by quantity, spot check)

    private void checkoutRoutes() {
        // one arg: the wave id; the count of its orders still unchecked as the text the screens put in their question ("" when none)
        on("/app/wms/outcheck/CheckoutWave.aspx", "CheckFinishWave", c -> {
            int wait = 0;
            for (JSONObject o : waveOrders(mustWave(c.arg(0)))) if (!o.getBooleanValue("checked")) wait++;
            return wait == 0 ? "" : String.valueOf(wait);
        });
        // one boolean: the user's switch of the waybill recheck after batch checkout
        on("/app/wms/outcheck/CheckoutWave.aspx", "SetCheckLid", c -> {
            currentUser.put("close_check_lid", "true".equalsIgnoreCase(c.arg(0)));
            return true;
        });
        // data = the wave id: its cancelled orders ({oId, lId, printNo, errMsg})
        onApi("/webapi/WmsApi/CheckOut/CheckInoutErrInfoByWaveId", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject o : waveOrders(mustWave(c.body.getString("data"))))
                if (eq(o.getString("status"), "Cancelled")) r.add(obj("oId", o.getString("o_id"), "lId", o.getString("l_id"), "printNo", "", "errMsg", "订单已取消"));
            return r;
        });

        // ---- group checkout (组团验货): the orders of a group wave hold the same goods; a count of them is checked at once
        // An order of a group wave in GroupWaveRespBean.OrderBean form.
        java.util.function.Function<JSONObject, JSONObject> groupIo = o -> {
            JSONArray items = new JSONArray();
            for (Object i : o.getJSONArray("items")) {
                JSONObject s = sku(((JSONObject) i).getString("sku_id"));
                items.add(obj("sku_code", barcode(s), "sku_id", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"),
                        "qty", ((JSONObject) i).get("qty"), "properties_value", s.getString("properties_value"), "otherSkuIds", s.getJSONArray("barcodes")));
            }
            return obj("status", o.getBooleanValue("checked") ? "1" : "0", "lc_id", o.getString("lc_id"), "logistics_company", lcName(o.getString("lc_id")),
                    "l_id", o.getString("l_id"), "io_id", o.getLongValue("io_id"), "o_id", o.getLongValue("o_id"), "items", items, "gifts", new JSONArray(), "bin_id", o.getIntValue("bin_id"));
        };
        onApi("/webapi/WmsApi/CheckOut/GetGroupWaveInfo", c -> {
            JSONObject d = c.data();
            JSONObject w = eq(d.getString("queryType"), "CarryCode") ? find("waves", "carry_id", d.getString("carryCode")) : wave(d.getString("waveId"));
            if (w == null) throw fail("组团批次【" + first(d.getString("carryCode"), d.getString("waveId"), d.getString("skuSn")) + "】不存在");
            if (w.get("group") == null) throw fail("批次【" + w.getString("wave_id") + "】不是组团批次");
            JSONArray ios = new JSONArray();
            for (JSONObject o : waveOrders(w)) if (!o.getBooleanValue("checked") && !eq(o.getString("status"), "Cancelled")) ios.add(groupIo.apply(o));
            if (ios.isEmpty()) throw fail("批次【" + w.getString("wave_id") + "】已全部验货");
            return obj("wave_id", w.getLongValue("wave_id"), "status", w.getString("status"), "left_count", ios.size(), "wave_type", w.getString("group"),
                    "remark", first(w.getString("remark")), "total_order_count", waveOrders(w).size(), "ios", ios);
        });
        onApi("/webapi/WmsApi/CheckOut/CheckOutGroupWave", c -> {
            JSONObject d = c.data();
            JSONObject w = mustWave(d.getString("waveId"));
            List<JSONObject> left = new ArrayList<>();
            for (JSONObject o : waveOrders(w))
                if (!o.getBooleanValue("checked") && !eq(o.getString("status"), "Cancelled") && (!d.getBooleanValue("IsPdaPickSeed") || o.getIntValue("bin_id") == d.getIntValue("bindId"))) left.add(o);
            int n = d.getIntValue("qty");
            if (n <= 0 || n > left.size()) throw fail("批次【" + w.getString("wave_id") + "】待验货订单只有" + left.size() + "单");
            JSONArray ios = new JSONArray();
            for (JSONObject o : left.subList(0, n)) {
                if (lcName(d.getString("lcId")).length() > 0) o.put("lc_id", d.getString("lcId"));
                checkOrder(o, "组团验货");
                ios.add(groupIo.apply(o));
            }
            return obj("producedBatchInfo", "", "qtyAndEffectQtyDiff", false, "ios", ios);
        });
        // one arg: the group wave's id; its checkout ends
        on("/app/wms/outcheck/CheckoutGroup.aspx", "FinishGroup", c -> {
            JSONObject w = mustWave(c.arg(0));
            w.put("status", "Checked");
            log("组团验货", "批次" + w.getString("wave_id") + " 结束验货");
            return true;
        });
        // one arg: an outbound order's id; the packing material suggested for it: the first of packageMaterials that fits all its goods (for_skus), none when none fits
        on("/app/wms/outcheck/WaveCheckout_Checkout.aspx", "GetPackageMaterialInfoByIoid", c -> {
            JSONObject o = orderByScan(c.arg(0));
            if (o == null) throw fail("出库单【" + c.arg(0) + "】不存在");
            for (JSONObject m : list("packageMaterials")) {
                boolean fits = true;
                for (Object i : o.getJSONArray("items")) fits &= m.getJSONArray("for_skus").contains(((JSONObject) i).getString("sku_id"));
                if (fits) return obj("Type", 1, "SkuId", m.getString("sku_id"), "Qty", m.getIntValue("qty"), "Name", m.getString("name"), "Properties", m.getString("properties"));
            }
            return obj("Type", 0, "SkuId", "", "Qty", 0);
        });
    }

    // ---------------------------------------------------------------- shipping cartons' lists and labels (发货装箱: 已装箱明细, 未装箱明细, 重装, print codes, a wave's order)

    private void shippingPackRoutes() {
        // (ioid, pageIndex, pageSize): a page of the order's cartons (packs holding its ship_items), each with the pieces packed in it
        on("/app/wms/ToPack/HaveShippingPack.aspx", "getShippingPacked", c -> {
            List<JSONObject> packs = shipPacks(mustShipOrder(c.arg(0)));
            int size = Math.max(1, (int) num(first(c.arg(2), "20"))), from = Math.max(0, (int) num(first(c.arg(1), "1")) - 1) * size;
            JSONArray r = new JSONArray();
            for (JSONObject p : packs.subList(Math.min(from, packs.size()), Math.min(from + size, packs.size())))
                r.add(obj("pack_id", p.getString("pack_id"), "carry_id", first(p.getString("carry_id")), "qty", shipPackQty(p)));
            return r;
        });
        // {ioId, pageIndex, pageSize, isChangeCombine}: a page of the order's lines with pieces not yet packed (un_qty)
        on("/app/wms/ToPack/UnShippingPack.aspx", "GetShippingUnPackData", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = mustShipOrder(a.getString("ioId"));
            List<JSONObject> rows = new ArrayList<>();
            for (Object x : o.getJSONArray("items")) {
                JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                BigDecimal left = dec(i.get("qty")).subtract(dec(i.get("ship_packed_qty")));
                if (left.signum() > 0) rows.add(obj("sku_id", s.getString("sku_id"), "name", s.getString("name"), "properties_value", s.getString("properties_value"), "i_id", s.getString("i_id"),
                        "un_qty", left, "io_qty", dec(i.get("qty")), "InoutQty", dec(i.get("qty")), "PackedQty", dec(i.get("ship_packed_qty"))));
            }
            int size = Math.max(1, a.getIntValue("pageSize")), from = Math.max(0, a.getIntValue("pageIndex") - 1) * size;
            return new JSONArray(new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
        });
        // one arg: carton ids joined by commas; each is emptied (repacked): its pieces count as not packed again on its order
        on("/app/wms/topack/shippingpack.aspx", "PackReset", c -> {
            List<JSONObject> packs = new ArrayList<>();
            for (String id : c.arg(0).split(",")) packs.add(mustShipPack(id.trim()));
            for (JSONObject p : packs) {
                JSONObject o = mustShipOrder(p.getString("io_id"));
                for (Object x : p.getJSONArray("ship_items")) for (Object i : o.getJSONArray("items"))
                    if (eq(((JSONObject) i).getString("sku_id"), ((JSONObject) x).getString("sku_id")))
                        ((JSONObject) i).put("ship_packed_qty", dec(((JSONObject) i).get("ship_packed_qty")).subtract(dec(((JSONObject) x).get("qty"))).max(BigDecimal.ZERO));
                log("发货装箱", "出库单" + o.getString("io_id") + " 箱" + p.getString("pack_id") + " 重装", "packId", p.getString("pack_id"), "ioId", o.getString("io_id"));
                p.remove("io_id");
                p.remove("ship_items");
            }
            return true;
        });
        // (packId): the carton's box label; (packId, ioid): its packing list, the goods it holds. The pack printer's command comes under printCode.
        on("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPack", c -> {
            JSONObject p = mustShipPack(c.arg(0)), o = mustShipOrder(p.getString("io_id"));
            log("箱唛", "打印发货箱唛 " + p.getString("pack_id"), "packId", p.getString("pack_id"), "ioId", o.getString("io_id"));
            return obj("printCode", label("箱唛", p.getString("pack_id"), "出库单：" + o.getString("io_id") + "  订单：" + o.getString("o_id"),
                    "收件人：" + first(o.getString("receiver_name")), "数量：" + shipPackQty(p).toPlainString()));
        });
        on("/app/wms/print/ExpressPrint.aspx", "GetPackItemInfoPrintBySendPack", c -> {
            JSONObject p = mustShipPack(c.arg(0)), o = mustShipOrder(first(c.arg(1), p.getString("io_id")));
            if (!eq(p.getString("io_id"), o.getString("io_id"))) throw fail("箱号【" + p.getString("pack_id") + "】不是出库单" + o.getString("io_id") + "的箱");
            List<String> lines = new ArrayList<>(List.of("出库单：" + o.getString("io_id") + "  订单：" + o.getString("o_id")));
            for (Object x : p.getJSONArray("ship_items")) {
                JSONObject l = (JSONObject) x, s = sku(l.getString("sku_id"));
                lines.add(s.getString("sku_id") + " " + first(s.getString("properties_value")) + " x" + dec(l.get("qty")).toPlainString());
            }
            lines.add("合计：" + shipPackQty(p).toPlainString());
            log("装箱清单", "打印发货装箱清单 " + p.getString("pack_id"), "packId", p.getString("pack_id"), "ioId", o.getString("io_id"));
            return obj("printCode", label("装箱清单", p.getString("pack_id"), lines.toArray(new String[0])));
        });
        // {printer, packIds}: the cartons just saved print on the cloud printer whose MSN was scanned (its print code);
        // {printer: ADDPRINTER---MSN | SUBPRINTER---MSN, ioid, qty}: QTY copies of the order's waybill print on that printer. Each print is a job of cloudPrintJobs.
        on("/app/wms/ToPack/ShippingPack.aspx", "SetShippingPackPrinter", c -> {
            JSONObject a = c.argObj(0);
            String code = first(a.getString("printer"));
            boolean waybill = code.startsWith("ADDPRINTER---") || code.startsWith("SUBPRINTER---");
            JSONObject printer = cloudPrinter(waybill ? code.substring("ADDPRINTER---".length()) : code);
            if (printer == null) throw fail("打印码【" + code + "】不是本公司的云打印机");
            if (waybill) {
                JSONObject o = mustShipOrder(a.getString("ioid"));
                int n = a.getIntValue("qty");
                if (n <= 0) throw fail("请输入正确的数量");
                c.args = new JSONArray(List.of(obj("Type", "IOId", "ScanText", o.getString("io_id")).toJSONString()));
                JSONArray bills = (JSONArray) aspx.get("/app/wms/print/expressprint.aspx#getexpressprintcmdbytype").run(c);
                if (bills.isEmpty()) throw fail("出库单【" + o.getString("io_id") + "】没有快递单号");
                for (int i = 0; i < n; i++) cloudPrint(printer, "面单 " + o.getString("l_id"), bills.getJSONObject(0).getString("cmd"));
                c.message = "面单获取成功，面单打印中（" + printer.getString("printer") + " " + n + "张）";
                return true;
            }
            List<JSONObject> packs = new ArrayList<>();
            for (String id : first(a.getString("packIds")).split(",")) if (!id.trim().isEmpty()) packs.add(mustShipPack(id.trim()));
            if (packs.isEmpty()) throw fail("没有刚装箱的箱，请先装箱");
            for (JSONObject p : packs) {
                c.args = new JSONArray(List.of(p.getString("pack_id")));
                cloudPrint(printer, "箱唛 " + p.getString("pack_id"), ((JSONObject) aspx.get("/app/wms/print/expressprint.aspx#getpackboxprintcmdbysendpack").run(c)).getString("printCode"));
                p.put("printer", printer.getString("msn"));
            }
            return true;
        });
        // (packId, ioid): an existing box the order's next carton goes into: one of this order's cartons, or an empty box
        on("/app/wms/ToPack/ToShippingPack.aspx", "CheckMergePack", c -> {
            JSONObject p = pack(c.arg(0)), o = mustShipOrder(c.arg(1));
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            if (p.get("io_id") != null && !eq(p.getString("io_id"), o.getString("io_id")))
                throw fail("箱号【" + p.getString("pack_id") + "】已装出库单" + p.getString("io_id") + "，不能合并装箱");
            if (p.get("io_id") == null && !stockAt(p.getString("pack_id")).isEmpty()) throw fail("箱号【" + p.getString("pack_id") + "】不是空箱");
            return true;
        });
        // a wave (CheckWaveId: from picking's 去装箱, "" when it has no order left to pack; CheckWaveIdPage: the batch scan of 发货装箱)
        // or a cart bound to a wave (CheckCarryCodePage, C---cart): the wave's order to pack, as CheckIOIdPage answers it
        H waveOrder = c -> {
            String code = c.arg(0);
            JSONObject w = null;
            if (c.method.equalsIgnoreCase("CheckCarryCodePage")) {
                for (JSONObject x : list("waves")) if (eq(x.getString("carry_id"), code.substring(Math.min(4, code.length())))) w = x;
                if (w == null) throw fail("未找到载具【" + code.substring(Math.min(4, code.length())) + "】绑定的批次");
            } else w = mustWave(code);
            JSONObject o = null;
            for (JSONObject x : waveOrders(w)) {
                if (eq(x.getString("status"), "Sent") || eq(x.getString("status"), "Cancelled")) continue;
                for (Object i : x.getJSONArray("items"))
                    if (o == null && dec(((JSONObject) i).get("ship_packed_qty")).compareTo(dec(((JSONObject) i).get("qty"))) < 0) o = x;
            }
            if (o == null && c.method.equalsIgnoreCase("CheckWaveId")) return "";
            if (o == null) throw fail("批次【" + w.getString("wave_id") + "】没有待装箱的出库单");
            c.args = new JSONArray(List.of(o.getString("io_id")));
            return aspx.get("/app/wms/topack/shippingpack.aspx#checkioidpage").run(c);
        };
        on("/app/wms/ToPack/ShippingPack.aspx", "CheckWaveId,CheckWaveIdPage,CheckCarryCodePage", waveOrder);
    }

    /** The outbound order of a shipping carton, by outbound id, order id or waybill. */
    private JSONObject mustShipOrder(String ioId) {
        JSONObject o = orderByScan(first(ioId));
        if (o == null) throw fail("出库单【" + first(ioId) + "】不存在");
        return o;
    }

    /** A shipping carton: a box that NewShippingPack filled for an outbound order. */
    private JSONObject mustShipPack(String id) {
        JSONObject p = pack(id);
        if (p == null || p.get("ship_items") == null) throw fail("箱号【" + id + "】不是发货装箱的箱");
        return p;
    }

    private List<JSONObject> shipPacks(JSONObject o) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject p : list("packs")) if (p.get("ship_items") != null && eq(p.getString("io_id"), o.getString("io_id"))) r.add(p);
        return r;
    }

    private BigDecimal shipPackQty(JSONObject p) {
        BigDecimal q = BigDecimal.ZERO;
        for (Object x : p.getJSONArray("ship_items")) q = q.add(dec(((JSONObject) x).get("qty")));
        return q;
    }

    /** A print job sent to a cloud printer of the user's company (cloudPrintJobs). */
    private void cloudPrint(JSONObject printer, String title, String cmd) {
        arr("cloudPrintJobs").add(obj("co_id", coId(), "msn", printer.getString("msn"), "title", title, "cmd", cmd, "created", now(), "creator", currentUser.getString("name")));
        log("云打印", printer.getString("printer") + " 打印" + title);
    }

    // ---------------------------------------------------------------- checkout extras (一单多货 by serial number, its waybill-scan switch, waybill printing after checkout) and IP cameras

    private void checkoutExtrasRoutes() {
        // one boolean: the user's own switch ScanLid of 一单多货验货 (scan the waybill first), which the user's configuration then shows
        on("/app/wms/outcheck/CheckoutWave.aspx", "SetScanLid", c -> {
            JSONObject s = currentUser.getJSONObject("wmsSetting");
            if (s == null) currentUser.put("wmsSetting", s = new JSONObject(true));
            s.put("ScanLid", "true".equalsIgnoreCase(c.arg(0)));
            return true;
        });
        // one arg: a serial number; the order it goes out with (its io_id) or was checked with (its sku_sns; refused as checked), else the first order waiting for checkout that holds its goods, as LoadOrderByLidNew answers it
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadOrderBySkusn", c -> {
            JSONObject sn = find("skuSns", "sku_sn", c.arg(0));
            if (sn == null) throw fail("序列号【" + c.arg(0) + "】不存在");
            JSONObject o = sn.get("io_id") == null ? null : orderByScan(sn.getString("io_id"));
            for (JSONObject x : list("orders")) if (o == null && x.getJSONArray("sku_sns") != null && x.getJSONArray("sku_sns").contains(sn.getString("sku_sn"))) o = x;
            for (JSONObject x : list("orders")) {
                if (o != null || x.get("io_id") == null || x.getBooleanValue("checked") || !eq(x.getString("status"), "Confirmed")) continue;
                for (Object i : x.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), sn.getString("sku_id"))) o = x;
            }
            if (o == null) throw fail("序列号【" + sn.getString("sku_sn") + "】没有待验货的订单");
            c.args = new JSONArray(List.of(o.getString("io_id")));
            return aspx.get("/app/wms/outcheck/checkoutwave.aspx#loadorderbylidnew").run(c);
        });
        // (goods, -io_id): goods scanned into an order checked without an order of its own (-无订单直接验货-): they join the order as a new line of one piece
        on("/app/wms/outcheck/CheckoutWave.aspx", "LoadNoOrderSkuInfo", c -> {
            JSONObject s = mustSku(c.arg(0));
            JSONObject o = mustShipOrder(String.valueOf(Math.abs(num(c.arg(1)))));
            if (o.getBooleanValue("checked")) throw fail("订单【" + o.getString("o_id") + "】已验货");
            o.getJSONArray("items").add(obj("sku_id", s.getString("sku_id"), "qty", 1, "price", dec(s.get("sale_price"))));
            log("验货", "订单" + o.getString("o_id") + " 无订单验货加入 " + s.getString("sku_id") + " x1", "skuId", s.getString("sku_id"), "ioId", o.getString("io_id"));
            return obj("sku_id", s.getString("sku_id"), "qty", 1, "checked_qty", 0, "left_qty", 1, "is_gift", false);
        });
        // (io ids joined by commas, the printers, remark): the waybill commands of the checked orders, as 快递打印 builds them (GetExpressPrintCmdByType)
        on("/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmd5WithRemarkByAndroid", c -> {
            String ids = c.arg(0);
            JSONArray r = new JSONArray();
            for (String id : ids.split(",")) {
                if (id.trim().isEmpty()) continue;
                c.args = new JSONArray(List.of(obj("Type", "IOId", "ScanText", id.trim()).toJSONString()));
                r.addAll((JSONArray) aspx.get("/app/wms/print/expressprint.aspx#getexpressprintcmdbytype").run(c));
            }
            if (r.isEmpty()) throw fail("没有需要打印的快递单");
            return r;
        });

        // ---- IP cameras (监控设备): the company's recorders (ipcSettings), each with its cameras (devices); a checkout or packing session's video is kept (ipcVideos)
        // {page, pageSize, scenes, status}: the recorders of the scene, each with its cameras of the status
        onApi("/webapi/aftersaleapi/ipcDevice/LoadAsPage", c -> {
            JSONObject d = c.data();
            List<JSONObject> r = new ArrayList<>();
            for (Object x : ofCompany("ipcSettings")) {
                JSONObject s = (JSONObject) x;
                if (!first(d.getString("scenes")).isEmpty() && !s.getJSONArray("scenes").contains(d.getString("scenes"))) continue;
                JSONArray devices = new JSONArray();
                for (Object y : s.getJSONArray("devices")) {
                    JSONObject v = (JSONObject) y;
                    if (first(d.getString("status")).isEmpty() || eq(v.getString("status"), d.getString("status")))
                        devices.add(obj("dId", v.getIntValue("dId"), "sId", s.getIntValue("sId"), "name", v.getString("name"), "tunnelPort", v.getIntValue("tunnelPort"),
                                "tunnelName", v.getString("name"), "status", v.getString("status"), "brand", s.getString("brand"), "type", s.getString("type"), "mac", first(v.getString("mac")),
                                "port", s.getIntValue("port"), "wanPort", s.getIntValue("wanPort"), "storageType", first(s.getString("storageType")), "optionList", s.getJSONArray("scenes")));
                }
                r.add(obj("totalCount", devices.size(), "ipcDeviceList", devices));
            }
            int size = Math.max(1, d.getIntValue("pageSize")), from = Math.max(0, d.getIntValue("page") - 1) * size;
            return new JSONArray(new ArrayList<>(r.subList(Math.min(from, r.size()), Math.min(from + size, r.size()))));
        });
        // {sIdList}: the recorders' settings (address, ports, account) that a chosen camera is saved with
        onApi("/webapi/aftersaleapi/ipcSetting/LoadAsId", c -> {
            JSONArray ids = c.data().getJSONArray("sIdList") == null ? new JSONArray() : c.data().getJSONArray("sIdList"), r = new JSONArray();
            for (Object x : ofCompany("ipcSettings")) {
                JSONObject s = (JSONObject) x;
                if (ids.contains(s.getIntValue("sId")))
                    r.add(obj("sId", s.getIntValue("sId"), "dId", "", "name", s.getString("name"), "address", s.getString("address"), "port", s.getIntValue("port"), "wanPort", s.getIntValue("wanPort"),
                            "type", s.getString("type"), "brand", s.getString("brand"), "status", s.getString("status"), "account", s.getString("account"), "password", first(s.getString("password")),
                            "deviceCount", s.getJSONArray("devices").size(), "optionList", s.getJSONArray("scenes")));
            }
            if (r.isEmpty()) throw fail("监控设备【" + ids + "】不存在");
            return r;
        });
        // {ipcVideoAddInfo: {spentTimeStamp, dIds}, bizInfoList: [{bizId, oId, operation, type, ...}]}: the session's video of each order is kept under its cameras
        onApi("/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo", c -> {
            JSONObject d = c.data(), info = d.getJSONObject("ipcVideoAddInfo") == null ? new JSONObject() : d.getJSONObject("ipcVideoAddInfo");
            JSONArray dIds = info.getJSONArray("dIds") == null ? new JSONArray() : info.getJSONArray("dIds"), names = new JSONArray();
            for (Object x : ofCompany("ipcSettings")) for (Object y : ((JSONObject) x).getJSONArray("devices"))
                if (dIds.contains(((JSONObject) y).getString("dId")) || dIds.contains(((JSONObject) y).getIntValue("dId"))) names.add(((JSONObject) y).getString("name"));
            if (names.isEmpty()) throw fail("未选择监控设备");
            JSONArray biz = d.getJSONArray("bizInfoList") == null ? new JSONArray() : d.getJSONArray("bizInfoList");
            for (Object x : biz) {
                JSONObject b = (JSONObject) x;
                arr("ipcVideos").add(obj("co_id", coId(), "dIds", dIds, "seconds", info.getLongValue("spentTimeStamp"), "bizId", b.getString("bizId"), "oId", b.getString("oId"),
                        "type", b.getString("type"), "operation", b.getString("operation"), "created", now(), "creator", currentUser.getString("name")));
                log("监控录像", b.getString("operation") + " " + b.getString("type") + b.getString("bizId") + " 录像" + info.getLongValue("spentTimeStamp") + "秒（" + String.join("、", names.toJavaList(String.class)) + "）",
                        "ioId", b.getString("bizId"));
            }
            return String.valueOf(biz.size());
        });
    }



    // ---------------------------------------------------------------- picking variants (pick return, list, blind and AGV picking)

    private void pickingRoutes() {
        // ---- pick return (拣货归还): picked goods go back from the pick staging to a bin
        on("/app/wms/wave/pickReturn.aspx", "GetPickSkuInfo", c -> {
            JSONObject s = mustSku(c.arg(0));
            BigDecimal q = qty(s.getString("sku_id"), staging("pick"));
            if (q.signum() <= 0) throw fail("商品【" + s.getString("sku_id") + "】没有拣货未归还的数量");
            return obj("SkuId", s.getString("sku_id"), "Bin", first(s.getString("bind_bin")), "Qty", q);
        });
        on("/app/wms/wave/pickReturn.aspx", "PickReturnJson", c -> {
            JSONObject a = c.argObj(0);
            String id = mustSku(a.getString("skuId")).getString("sku_id");
            if (bin(a.getString("binName")) == null) throw fail("仓位【" + a.getString("binName") + "】不存在");
            BigDecimal q = dec(a.get("qty")), left = qty(id, staging("pick"));
            if (q.compareTo(left) > 0) throw fail("归还数量【" + q.toPlainString() + "】大于拣货暂存数量【" + left.toPlainString() + "】");
            move(id, staging("pick"), bin(a.getString("binName")).getString("bin"), q);
            log("拣货归还", id + " x" + q.toPlainString() + " 归还到" + a.getString("binName"), "skuId", id, "bin", a.getString("binName"), "qty", q.intValue());
            return obj("SkuId", id, "Bin", a.getString("binName"), "Qty", q);
        });

        // ---- list picking of one wave (清单拣货): the wave's lines as a list, each picked whole on a scan
        on("/app/wms/wave/pickwave.aspx", "LoadPickInfoList", c -> {
            JSONObject w = mustWave(c.argObj(0).getString("wave_id"));
            List<JSONObject> items = new ArrayList<>();
            for (Object o : w.getJSONArray("items")) items.add((JSONObject) o);
            items.sort(Comparator.comparing((JSONObject i) -> i.getString("bin")));
            JSONArray rows = new JSONArray();
            for (JSONObject i : items) {
                JSONObject s = sku(i.getString("sku_id"));
                JSONObject row = skuRow(s);
                row.putAll(obj("wpp_id", i.getLongValue("wpp_id"), "WppIds", i.getString("wpp_id"), "area_row_id", i.getString("wpp_id"), "bin", i.getString("bin"),
                        "combine_sku_id", s.getString("sku_id"), "sku_name", s.getString("name"), "qty", i.getIntValue("qty"), "picked_qty", i.getIntValue("picked_qty"),
                        "stockout_qty", i.getIntValue("stockout_qty"), "bin_qty", qty(s.getString("sku_id"), i.getString("bin")).intValue(), "wave_id", w.getLongValue("wave_id"),
                        "batch_id", "", "produced_date", "", "expiration_date", "", "supplier_id", 0, "sort", i.getString("bin"), "packinfo", new JSONArray()));
                rows.add(row);
            }
            return obj("success", true, "message", "", "wave_id", w.getIntValue("wave_id"), "wave_type", w.getIntValue("type"), "wave_type_text", waveTypeName(w.getIntValue("type")),
                    "remark", first(w.getString("remark")), "CarryCode", first(w.getString("carry_id")), "pick_seed", false, "data", rows);
        });
        on("/app/wms/wave/pickwave.aspx", "LoadBinInfoList", c -> {
            String id = mustSku(c.argObj(0).getString("sku_id")).getString("sku_id");
            JSONArray rows = new JSONArray();
            for (JSONObject r : stockOf(id)) if (bin(r.getString("bin")) != null) rows.add(obj("bin", r.getString("bin"), "sku_id", id, "qty", r.getIntValue("qty"), "sort", r.getString("bin")));
            return obj("success", true, "message", "", "data", rows);
        });
        on("/app/wms/wave/pickwave.aspx", "PickGoods", c -> {
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.getString("WaveId"));
            pickLine(w, a.getLongValue("WppId"), a.getString("SkuId"), a.getString("Bin"), dec(a.get("Qty")));
            return obj("wave_id", w.getString("wave_id"), "status", "1", "message", "");
        });

        // ---- blind picking (盲拣, on the pick menu when IsOpenBlindPickWave): goods taken from a staging onto a cart fill the lines
        // that waves still wait for; AGV picking (AGV拣货, with AGVIntegrate): a robot's wave (agvRobots) is picked line by line
        java.util.function.Function<JSONObject, JSONObject> blindList = w -> {
            JSONObject sums = new JSONObject(true);
            for (Object o : w.getJSONArray("items")) sums.put(((JSONObject) o).getString("sku_id"), sums.getIntValue(((JSONObject) o).getString("sku_id")) + ((JSONObject) o).getIntValue("picked_qty"));
            JSONArray rows = new JSONArray();
            for (String id : sums.keySet()) {
                JSONObject s = sku(id);
                rows.add(obj("sku_id", id, "name", s.getString("name"), "properties_value", s.getString("properties_value"), "pic", s.getString("pic"), "qty", sums.getIntValue(id)));
            }
            return obj("success", true, "message", "", "wave_id", w.getLongValue("wave_id"), "wh_id", w.getIntValue("wh_id"), "wh_name", staging(typeOfWh(w.getString("wh_id"))), "data", rows);
        };
        on("/app/wms/wave/pickwave.aspx", "BlindPickScanCarryid", c -> {
            JSONObject a = c.argObj(0);
            String carry = first(a.getString("CarryId"));
            if (carry.isEmpty()) throw fail("请扫描车号");
            JSONObject w = null;
            for (JSONObject x : list("waves")) if (x.getBooleanValue("blind") && eq(x.getString("carry_id"), carry) && !eq(x.getString("status"), "Picked")) w = x;
            if (w == null) {
                w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", 0, "status", "Picking", "blind", true, "carry_id", carry, "wh_id", whOf(first(a.getString("WhId"), "2")),
                        "created", now(), "picker", currentUser.getString("name"), "io_ids", new JSONArray(), "items", new JSONArray());
                arr("waves").add(w);
            }
            return blindList.apply(w);
        });
        H blindDemand = c -> {
            String id = mustSku(c.argObj(0).getString("SkuId")).getString("sku_id");
            BigDecimal need = BigDecimal.ZERO;
            for (JSONObject w : list("waves"))
                if (!w.getBooleanValue("blind") && w.getIntValue("type") != 16 && (eq(w.getString("status"), "WaitPick") || eq(w.getString("status"), "Picking")))
                    for (Object o : w.getJSONArray("items")) if (eq(((JSONObject) o).getString("sku_id"), id)) need = need.add(left((JSONObject) o));
            return obj("sku_id", id, "qty", need.intValue());
        };
        on("/app/wms/wave/pickwave.aspx", "GetInoutQtyBySkuid", blindDemand);
        on("/app/wms/wave/pickwave.aspx", "GetAGVWaveInfo", c -> {
            String robot = first(c.argObj(0).getString("robotId"));
            JSONObject r = find("agvRobots", "robot_id", robot);
            if (r == null) throw fail("机器人【" + robot + "】没有分配拣货批次");
            JSONObject w = mustWave(r.getString("wave_id"));
            return obj("wave_id", w.getString("wave_id"), "bin", first(r.getString("bin")), "type", w.getString("type"), "status", w.getString("status"), "is_agv_pick", true);
        });
        on("/app/wms/wave/pickwave.aspx", "BlindPickScanSkuid", c -> {
            JSONObject a = c.argObj(0);
            JSONObject blind = mustWave(a.getString("WaveId"));
            String id = mustSku(a.getString("SkuId")).getString("sku_id"), from = staging(typeOfWh(blind.getString("wh_id")));
            int n = Math.min(a.getIntValue("Qty"), Math.min(((JSONObject) blindDemand.run(c)).getIntValue("qty"), qty(id, from).intValue()));
            if (n <= 0) throw fail("商品【" + id + "】没有可匹配的订单或【" + from + "】库存不足");
            int rest = n;
            JSONArray fills = new JSONArray();
            for (JSONObject w : list("waves")) {
                if (w.getBooleanValue("blind") || w.getIntValue("type") == 16 || !(eq(w.getString("status"), "WaitPick") || eq(w.getString("status"), "Picking"))) continue;
                for (Object o : w.getJSONArray("items")) {
                    JSONObject i = (JSONObject) o;
                    int t = Math.min(rest, left(i).intValue());
                    if (!eq(i.getString("sku_id"), id) || t <= 0) continue;
                    i.put("picked_qty", dec(i.get("picked_qty")).add(new BigDecimal(t)));
                    fills.add(obj("wave_id", w.getString("wave_id"), "wpp_id", i.getLongValue("wpp_id"), "qty", t));
                    rest -= t;
                    w.put("status", waveFinished(w) ? "Picked" : "Picking");
                }
            }
            move(id, from, staging("pick"), new BigDecimal(n));
            blind.getJSONArray("items").add(obj("sku_id", id, "bin", from, "qty", n, "picked_qty", n, "fills", fills));
            log("盲拣", "盲拣批次" + blind.getString("wave_id") + " 从" + from + "拣货 " + id + " x" + n, "skuId", id, "qty", n, "waveId", blind.getString("wave_id"));
            return obj("success", true, "status", 0, "message", "", "success_qty", n);
        });
    }

    // ---------------------------------------------------------------- wave lists and wave changes: 一键获取批次 of the wave lists, 选择操作 of a
    // taken wave (批次信息, 波次拣货's 已拣货 tab), a wave's goods (the SKU list of 播种信息), the picked goods of a wave's unshipped orders
    // (快递发货（按批次）), 查询's 集货区 and 播种信息

    private void waveListAndChangeRoutes() {
        // 一键获取批次: the first wave waiting to be picked that nobody has taken becomes the user's
        on("/app/wms/wave/pickwave.aspx", "OneKeyPickWave", c -> {
            for (JSONObject w : list("waves")) {
                if (!eq(w.getString("status"), "WaitPick") || !first(w.getString("picker")).isEmpty() || w.getBooleanValue("blind") || w.get("big_wave_id") != null) continue;
                w.put("picker", currentUser.getString("name"));
                w.put("picker_id", currentUser.getString("u_id"));
                log("领取批次", "领取拣货批次" + w.getString("wave_id"), "waveId", w.getString("wave_id"));
                JSONObject r = waveRow(w);
                r.put("picker_name", w.getString("picker"));
                return new JSONArray(List.of(r));
            }
            throw fail("没有可领取的拣货批次");
        });
        on("/app/wms/wave/pickwave.aspx", "GetOrderQuestionTypeList", c -> setting("orderQuestionTypes"));
        // 选择操作 of a door wave (现场取货或大单) picked short: type 1 moves each order's unpicked goods into a new order under the question
        // type, type 2 takes them out of the orders, type 3 marks the wave picked with its orders as they are
        H doorChange = c -> {
            JSONObject a = c.argObj(0);
            JSONObject w = mustWave(a.isEmpty() ? c.arg(0) : a.getString("WaveId"));
            int type = a.isEmpty() ? (int) num(c.arg(1)) : a.getIntValue("Type");
            if (w.getIntValue("type") != 6) throw fail("批次【" + w.getString("wave_id") + "】不是现场取货或大单批次");
            if (type == 3) {
                c.message = markPicked(w);
                return true;
            }
            String question = a.isEmpty() ? "" : first(a.getString("QuestionType"));
            Map<String, BigDecimal> picked = new HashMap<>();
            for (Object o : w.getJSONArray("items")) picked.merge(((JSONObject) o).getString("sku_id"), dec(((JSONObject) o).get("picked_qty")), BigDecimal::add);
            List<String> changed = new ArrayList<>();
            for (JSONObject o : waveOrders(w)) {
                JSONArray kept = new JSONArray(), unpicked = new JSONArray();
                for (Object x : o.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x;
                    BigDecimal has = picked.getOrDefault(i.getString("sku_id"), BigDecimal.ZERO), take = has.min(dec(i.get("qty")));
                    picked.put(i.getString("sku_id"), has.subtract(take));
                    if (take.signum() > 0) kept.add(i.clone().fluentPut("qty", take));
                    if (dec(i.get("qty")).compareTo(take) > 0) unpicked.add(i.clone().fluentPut("qty", dec(i.get("qty")).subtract(take)));
                }
                if (unpicked.isEmpty()) continue;
                if (kept.isEmpty()) {
                    // nothing of the order was picked: it leaves the wave, as a question order (type 1) or cancelled (type 2)
                    o.remove("wave_id");
                    w.getJSONArray("io_ids").removeIf(io -> eq(io.toString(), o.getString("io_id")));
                    o.put("status", type == 1 ? "Question" : "Cancelled");
                    if (type == 1) o.putAll(obj("question_type", question, "question_desc", "批次" + w.getString("wave_id") + "未拣商品"));
                    changed.add(o.getString("o_id"));
                    continue;
                }
                o.put("items", kept);
                if (type == 1) {
                    JSONObject n = o.clone();
                    for (String k : new String[]{"io_id", "l_id", "wave_id", "checked", "send_date"}) n.remove(k);
                    n.putAll(obj("o_id", nextId("orders", "o_id", 50000), "status", "Question", "question_type", question,
                            "question_desc", "订单" + o.getString("o_id") + "在批次" + w.getString("wave_id") + "中未拣的商品", "order_date", now(), "items", unpicked));
                    arr("orders").add(n);
                    changed.add(n.getString("o_id"));
                } else changed.add(o.getString("o_id"));
            }
            if (changed.isEmpty()) throw fail("批次【" + w.getString("wave_id") + "】没有未拣或缺货的商品");
            w.getJSONArray("items").removeIf(x -> dec(((JSONObject) x).get("picked_qty")).signum() <= 0);
            for (Object x : w.getJSONArray("items")) ((JSONObject) x).fluentPut("qty", ((JSONObject) x).get("picked_qty")).remove("stockout_qty");
            if (!eq(w.getString("status"), "Picked")) markPicked(w);
            String text = type == 1 ? "未拣商品已拆分为新订单【" + String.join(",", changed) + "】" : "已减少或删除订单【" + String.join(",", changed) + "】中未拣或缺货数商品";
            log("修改批次", "批次" + w.getString("wave_id") + " " + text, "waveId", w.getString("wave_id"));
            c.message = text;
            return true;
        };
        on("/app/wms/wave/pickwave.aspx", "ModifyDoorOrBig,ModifyDoorOrBigJson", doorChange);
        on("/app/wms/wave/pickwave.aspx", "ModifyStatus", c -> {
            c.message = markPicked(mustWave(c.arg(0)));
            return true;
        });
        // the goods of a wave (播种信息's SKU list), one row per SKU with its quantity in the wave
        on("/app/wms/wave/pickwave.aspx", "GetWaveItemJson", c -> {
            JSONObject w = mustWave(c.argObj(0).getString("WaveId"));
            Map<String, BigDecimal> qty = new LinkedHashMap<>();
            for (Object o : w.getJSONArray("items")) qty.merge(((JSONObject) o).getString("sku_id"), dec(((JSONObject) o).get("qty")), BigDecimal::add);
            JSONArray r = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : qty.entrySet()) {
                JSONObject s = sku(e.getKey());
                r.add(obj("sku_id", e.getKey(), "IId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"),
                        "properties_value", s.getString("properties_value"), "qty", e.getValue().toPlainString(), "co_id", num(coId())));
            }
            return r;
        });
        // 快递发货（按批次）'s exception icon: the wave's picked goods that its shipped orders did not take, SKU -> quantity
        on("/app/wms/wave/pickwave.aspx", "MorePickData", c -> {
            JSONObject w = mustWave(c.argObj(0).getString("waveId")), r = new JSONObject(true);
            Map<String, BigDecimal> left = new LinkedHashMap<>();
            for (Object o : w.getJSONArray("items")) left.merge(((JSONObject) o).getString("sku_id"), dec(((JSONObject) o).get("picked_qty")), BigDecimal::add);
            for (JSONObject o : waveOrders(w))
                if (eq(o.getString("status"), "Sent"))
                    for (Object i : o.getJSONArray("items")) left.merge(((JSONObject) i).getString("sku_id"), dec(((JSONObject) i).get("qty")).negate(), BigDecimal::add);
            for (Map.Entry<String, BigDecimal> e : left.entrySet()) if (e.getValue().signum() > 0) r.put(e.getKey(), e.getValue().toPlainString());
            return r;
        });
        // 查询 › 集货区: number "0" lists every gathering area with the wave it holds; an area's number lists that area's wave alone
        on("/app/wms/wave/pickwave.aspx", "GetPickAreaList", c -> {
            String number = first(c.argObj(0).getString("number"), "0");
            JSONArray r = new JSONArray();
            for (JSONObject p : list("pickAreas")) {
                if (!number.equals("0") && !eq(p.getString("number"), number)) continue;
                JSONObject w = p.get("wave_id") == null ? null : wave(p.get("wave_id"));
                JSONObject row = obj("wave_id", w == null ? "" : w.getString("wave_id"), "status", w == null ? "Free" : w.getString("status"),
                        "statusText", w == null ? "空闲" : waveStatusText(w.getString("status")));
                if (number.equals("0")) row.put("number", p.getString("number"));
                r.add(row);
            }
            if (r.isEmpty()) throw fail("集货区【" + number + "】不存在");
            return r;
        });
        // 查询 › 播种信息: a wave's orders (cells) and what is sown, whatever its status
        on("/app/wms/wave/seedwave.aspx", "LoadAnyWave", c -> seedWave(mustWave(first(c.argObj(0).getString("wave_id"), c.arg(0)))));
    }

    /** Marks a wave picked (its lines not picked stay short); the message the wave screens show. */
    private String markPicked(JSONObject w) {
        if (eq(w.getString("status"), "Picked") || eq(w.getString("status"), "Checked"))
            throw fail("批次【" + w.getString("wave_id") + "】已是" + waveStatusText(w.getString("status")) + "状态");
        w.put("status", "Picked");
        w.put("picked", now());
        log("拣货完成", "批次" + w.getString("wave_id") + " 标记为已拣货" + (waveFinished(w) ? "" : "（有缺货）"), "waveId", w.getString("wave_id"));
        return "批次【" + w.getString("wave_id") + "】已标记为已拣货";
    }

    // ---------------------------------------------------------------- O2O (hourly-delivery) orders, 订单拣货: the list, confirm, pick and stock-out, the delivery waybill

    private void o2oPickingRoutes() {
        // BaseReqBean {orderType, status, countType (the tab), orderId, soId, lId, logisticsStatus, pageIndex, pageSize}: a page of the
        // company's O2O orders in HourupOrderItem form.
        onApi("/webapi/OrderApi/OrderSearch/SearchOrders", c -> {
            JSONObject d = c.data();
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject o : list("o2oOrders")) if (o2oIn(o, d, d.getString("countType"))) hits.add(o);
            int size = Math.max(1, d.getIntValue("pageSize")), index = Math.max(1, d.getIntValue("pageIndex"));
            JSONArray rows = new JSONArray();
            for (int i = (index - 1) * size; i < Math.min(hits.size(), index * size); i++) {
                JSONObject o = hits.get(i), first = sku(o.getJSONArray("items").getJSONObject(0).getString("sku_id"));
                int count = 0;
                for (Object x : o.getJSONArray("items")) count += ((JSONObject) x).getIntValue("qty");
                rows.add(obj("o_id", o.getLongValue("o_id"), "so_id", o.getString("so_id"), "status", o.getString("status"), "status_text", statusText(o.getString("status")),
                        "serial_number", o.getString("serial_number"), "io_id", first(o.getString("io_id")), "logistics_status", first(o.getString("logistics_status")),
                        "co_id", o.getString("co_id"), "wms_co_id", o.getString("co_id"), "owner_co_id", o.getString("co_id"), "l_id", first(o.getString("l_id")),
                        "first_item_pic", first.getString("pic"), "first_item_name", first.getString("name"), "item_count", String.valueOf(count),
                        "site_small_logo", "", "shop_name", shopName(o.get("shop_id")), "receiver_name", o.getString("receiver_name"),
                        "receiver_mobile", o.getString("receiver_mobile"), "full_address", o.getString("receiver_address"), "paid_amount", orderAmount(o),
                        "is_delivery", o.getBooleanValue("is_delivery"), "is_pre_order", o.getBooleanValue("is_pre_order"),
                        "plan_delivery_date", o.getString("plan_delivery_date"), "order_date", o.getString("order_date")));
            }
            return obj("pageIndex", index, "pageSize", size, "hasNext", index * size < hits.size(), "datas", rows);
        });
        // {"data": o_id}: the order is confirmed into the warehouse (its outbound id, made once, 发货中) and waits to be picked; returns the outbound id.
        onApi("/webapi/OrderApi/OrderConfirm/WmsForceConfirm", c -> {
            String oId = first(c.body.getString("data"));
            JSONObject o = find("o2oOrders", "o_id", oId);
            if (o == null) throw fail("订单【" + oId + "】不存在");
            if (eq(o.getString("status"), "Sent") || eq(o.getString("status"), "Cancelled"))
                throw fail("订单【" + oId + "】状态为" + statusText(o.getString("status")) + "，不能确认");
            if (first(o.getString("io_id")).isEmpty()) {
                o.put("io_id", String.valueOf(nextId("o2oOrders", "io_id", 92000)));
                o.put("status", "Delivering");
                log("订单审核", "订单" + oId + " 确认，出库单" + o.getString("io_id"), "ioId", o.getString("io_id"));
            }
            return o.getString("io_id");
        });
        // {ioIds}: each outbound's lines with the bins a pick takes them from (before the pick, needPick) or took them from (after).
        onApi("/webapi/WmsApi/O2OSendOut/LoadInoutPickInfo", c -> {
            JSONArray r = new JSONArray();
            for (Object io : c.data().getJSONArray("ioIds") == null ? new JSONArray() : c.data().getJSONArray("ioIds")) {
                JSONObject o = find("o2oOrders", "io_id", io);
                if (o == null) throw fail("出库单【" + io + "】不存在");
                boolean open = !eq(o.getString("status"), "Sent");
                JSONArray lines = new JSONArray();
                int n = 0;
                for (Object x : o.getJSONArray("items")) {
                    JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                    lines.add(obj("ioiId", o.getString("io_id") + "-" + (++n), "skuId", s.getString("sku_id"), "skuCode", barcode(s), "skuName", s.getString("name"),
                            "combineSkuId", "", "qty", i.getIntValue("qty"), "url", s.getString("pic"), "properties", s.getString("properties_value"),
                            "binQtys", open ? pickBins(s.getString("sku_id"), i.getIntValue("qty")) : i.getJSONArray("picks"),
                            "isLimitProducedBatch", false, "batchId", "", "producedDate", "", "expirationDate", ""));
                }
                r.add(obj("ioId", o.getString("io_id"), "needPick", open, "inoutStatus", o.getString("status"), "inoutPickInfo", lines));
            }
            return obj("o2oInoutsPickInfo", r);
        });
        // {skuId, ...} (a line's 缺货): every bin holding the goods, none picked yet.
        onApi("/webapi/WmsApi/O2OSendOut/LoadO2OInoutStockInfo", c -> pickBins(mustSku(c.data().getString("skuId")).getString("sku_id"), 0));
        // {ioId, stockOutQtys [{skuId, qty}]}: the outbound is picked from the bins, less its short quantities, and leaves (Sent).
        onApi("/webapi/WmsApi/O2OSendOut/PickCheckOut", c -> {
            JSONObject d = c.data(), o = find("o2oOrders", "io_id", d.getString("ioId"));
            if (o == null) throw fail("出库单【" + d.getString("ioId") + "】不存在");
            if (eq(o.getString("status"), "Sent")) throw fail("出库单【" + o.getString("io_id") + "】已出库");
            Map<String, Integer> lack = new HashMap<>();
            for (Object x : d.getJSONArray("stockOutQtys") == null ? new JSONArray() : d.getJSONArray("stockOutQtys"))
                lack.merge(((JSONObject) x).getString("skuId"), ((JSONObject) x).getIntValue("qty"), Integer::sum);
            List<JSONArray> takes = new ArrayList<>();
            for (Object x : o.getJSONArray("items")) {           // every line is checked before any stock moves
                JSONObject i = (JSONObject) x;
                int want = Math.max(0, i.getIntValue("qty") - lack.getOrDefault(i.getString("sku_id"), 0)), got = 0;
                JSONArray bins = want == 0 ? new JSONArray() : pickBins(i.getString("sku_id"), want);
                for (Object b : bins) got += ((JSONObject) b).getIntValue("pickQty");
                if (got < want) throw fail("商品【" + i.getString("sku_id") + "】仓位库存不足，可拣" + got);
                takes.add(bins);
            }
            for (int k = 0; k < takes.size(); k++) {
                JSONObject i = o.getJSONArray("items").getJSONObject(k);
                int picked = 0;
                for (Object b : takes.get(k)) {
                    JSONObject t = (JSONObject) b;
                    addStock(i.getString("sku_id"), t.getString("bin"), BigDecimal.valueOf(-t.getIntValue("pickQty")));
                    picked += t.getIntValue("pickQty");
                }
                i.put("picks", takes.get(k));
                i.put("lack_qty", i.getIntValue("qty") - picked);
            }
            o.put("status", "Sent");
            log("O2O拣货", "订单" + o.getString("o_id") + " 出库单" + o.getString("io_id") + " 拣货出库", "ioId", o.getString("io_id"));
            return true;
        });
        // {oId, ...} (配送下单 / 查看配送): the delivery order's waybill, booked on the first ask, and the url of its delivery page on the host asked.
        onApi("/webapi/WaybillApi/WaybillData/GetWaybillCodeByOrder", c -> {
            JSONObject o = find("o2oOrders", "o_id", c.data().getString("oId"));
            if (o == null) throw fail("订单【" + c.data().getString("oId") + "】不存在");
            if (!o.getBooleanValue("is_delivery")) throw fail("订单【" + o.getString("o_id") + "】不是即时配送订单");
            if (first(o.getString("l_id")).isEmpty()) {
                o.put("l_id", first(o.getString("lc_id"), "SF") + (7700000000L + o.getLongValue("o_id")));
                o.put("logistics_status", "rider_waiting");
                log("配送下单", "订单" + o.getString("o_id") + " 配送下单 " + o.getString("l_id"), "ioId", first(o.getString("io_id")));
            }
            return obj("lId", o.getString("l_id"), "lIdType", lcName(o.getString("lc_id")), "oId", o.getIntValue("o_id"),
                    "url", "http://" + first(c.host, "127.0.0.1") + "/mobile/o2o/delivery.aspx?o_id=" + o.getString("o_id"));
        });
        // ?o_id= (the page of the delivery answer's url): the order's carrier, waybill and delivery state, named as the order list names them.
        Map<String, String> deliveryStates = Map.of("waiting", "待商家接单", "rider_waiting", "待骑手接单", "calling", "待呼叫骑手", "picking", "待商家拣货",
                "rider_pickup", "待骑手取货", "rider_delivery", "骑手已取货(配送中)", "completed", "已完成", "cancelled", "配送取消", "question", "配送异常");
        onPage("/mobile/o2o/delivery.aspx", c -> {
            JSONObject o = find("o2oOrders", "o_id", c.query.get("o_id"));
            if (o == null) throw fail("订单【" + first(c.query.get("o_id")) + "】不存在");
            return html("配送信息", "订单", o.getString("o_id"), "配送公司", lcName(o.getString("lc_id")), "运单号", o.getString("l_id"),
                    "配送状态", deliveryStates.getOrDefault(first(o.getString("logistics_status")), "-"));
        });
    }

    /** Whether an O2O order of the user's company is in the list asked for: orderType, statuses, logistics states, ids, and the tab's countType. */
    private boolean o2oIn(JSONObject o, JSONObject d, String countType) {
        String st = o.getString("status"), ls = first(o.getString("logistics_status"));
        if (!eq(o.getString("co_id"), coId())) return false;
        if (!first(d.getString("orderType")).isEmpty() && !eq(d.getString("orderType"), o.getString("order_type"))) return false;
        JSONArray sts = d.getJSONArray("status"), lss = d.getJSONArray("logisticsStatus");
        if (sts != null && !sts.isEmpty() && !sts.contains(st)) return false;
        if (lss != null && !lss.isEmpty() && !lss.contains(ls)) return false;
        for (String[] k : new String[][]{{"orderId", "o_id"}, {"soId", "so_id"}, {"lId", "l_id"}})
            if (!first(d.getString(k[0])).isEmpty() && !eq(d.getString(k[0]), o.getString(k[1]))) return false;
        switch (first(countType)) {
            case "PickingCount": return eq(st, "WaitConfirm") || eq(st, "Delivering");
            case "GrapOrderCount": return eq(ls, "rider_waiting");
            case "PickupCount": return eq(ls, "rider_pickup");
            case "DeliveringCount": return eq(ls, "rider_delivery");
            case "QuestionCount": return eq(st, "Question");
            case "LogisticsQuestionCount": return eq(ls, "question");
            case "SentCount": return eq(st, "Sent");
            case "CancelledCount": return eq(st, "Cancelled");
            default: return true;
        }
    }

    /** The bins (not boxes or staging) holding the goods, in stock order, with what a pick of WANT takes from each (pickQty): those it takes from, every one for WANT 0. */
    private JSONArray pickBins(String skuId, int want) {
        JSONArray r = new JSONArray();
        boolean all = want == 0;
        for (JSONObject st : stockOf(skuId)) {
            int have = dec(st.get("qty")).intValue(), take = Math.min(have, want);
            if (bin(st.getString("bin")) == null || !all && take == 0) continue;
            want -= take;
            r.add(obj("bin", st.getString("bin"), "batchId", "", "producedDate", "", "expirationDate", "", "qty", have, "pickAbleQty", have, "pickQty", take));
        }
        return r;
    }

    // ---------------------------------------------------------------- shipping: shipping cartons, small-parcel packs; by wave and the waybill check (sendWave, checkWaybill)

    private void shippingRoutes() {
        // Shipping cartons (发货装箱): an outbound order's goods packed into new boxes; each line counts what is packed (ship_packed_qty).
        on("/app/wms/ToPack/ShippingPack.aspx", "CheckIOIdPage", c -> {
            JSONObject o = orderByScan(c.arg(0));
            if (o == null) throw fail("出库单【" + c.arg(0) + "】不存在");
            if (eq(o.getString("status"), "Sent")) throw fail("出库单【" + o.getString("io_id") + "】已发货");
            JSONArray items = new JSONArray();
            BigDecimal total = BigDecimal.ZERO, packed = BigDecimal.ZERO;
            for (Object x : o.getJSONArray("items")) {
                JSONObject i = (JSONObject) x, s = sku(i.getString("sku_id"));
                items.add(obj("SkuId", s.getString("sku_id"), "ScanSkuId", s.getString("sku_id"), "SkuCode", barcode(s), "IId", s.getString("i_id"),
                        "qty", dec(i.get("qty")), "packed_qty", dec(i.get("ship_packed_qty")), "PropertiesValue", s.getString("properties_value")));
                total = total.add(dec(i.get("qty")));
                packed = packed.add(dec(i.get("ship_packed_qty")));
            }
            int packs = 0;
            for (JSONObject p : list("packs")) if (eq(p.getString("io_id"), o.getString("io_id"))) packs++;
            return obj("CoId", num(coId()), "IOId", o.getString("io_id"), "InoutQty", total, "TotalPackQty", packed, "PackCount", packs, "IOItems", items,
                    "WmsCoid", num(coId()), "OwnerCoId", num(coId()), "OId", o.getString("o_id"), "Remark", first(o.getString("remark")), "IsVip", false);
        });
        on("/app/wms/ToPack/ShippingPack.aspx", "NewShippingPack", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = orderByScan(a.getString("ioId"));
            if (o == null) throw fail("出库单【" + a.getString("ioId") + "】不存在");
            JSONArray lines = JSON.parseArray(first(a.getString("list"), "[]"));
            if (lines.isEmpty()) throw fail("尚未装箱");
            int count = Math.max(1, a.getIntValue("packCount"));
            for (Object x : lines) {
                JSONObject l = (JSONObject) x, item = null;
                for (Object i : o.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), l.getString("sku_id"))) item = (JSONObject) i;
                if (item == null) throw fail("出库单中不存在商品【" + l.getString("sku_id") + "】");
                if (dec(item.get("ship_packed_qty")).add(dec(l.get("qty")).multiply(new BigDecimal(count))).compareTo(dec(item.get("qty"))) > 0) throw fail("商品【" + l.getString("sku_id") + "】装箱数量超过出库数量");
            }
            JSONArray ids = new JSONArray();
            for (int n = 0; n < count; n++) {
                JSONObject p = first(a.getString("packId")).isEmpty() ? newPack(staging("pick"), null) : pack(a.getString("packId"));
                if (p == null) throw fail("箱号【" + a.getString("packId") + "】不存在");
                p.put("io_id", o.getString("io_id"));
                JSONArray held = p.getJSONArray("ship_items") == null ? new JSONArray() : p.getJSONArray("ship_items");
                held.addAll(lines);
                p.put("ship_items", held);
                ids.add(p.getString("pack_id"));
            }
            for (Object x : lines) for (Object i : o.getJSONArray("items"))
                if (eq(((JSONObject) i).getString("sku_id"), ((JSONObject) x).getString("sku_id")))
                    ((JSONObject) i).put("ship_packed_qty", dec(((JSONObject) i).get("ship_packed_qty")).add(dec(((JSONObject) x).get("qty")).multiply(new BigDecimal(count))));
            log("发货装箱", "出库单" + o.getString("io_id") + " 装箱" + ids, "packId", String.join(",", ids.toJavaList(String.class)), "ioId", o.getString("io_id"));
            return obj("PackIds", ids, "Error", "");
        });
        // Small parcels into big packs (组包, cross-border): an order's parcel gets its sorting code (the courier), its uploaded flag and matched channel (isupload, match_channel_id); the saved big pack holds its orders (big_pack).
        on("/app/crossborder/GroupPackage/pda.aspx", "GetOrderSortingInfo", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = orderByScan(a.getString("Oid"));
            if (o == null) throw fail("未找到订单【" + a.getString("Oid") + "】");
            if (o.get("big_pack") != null) throw fail("订单【" + o.getString("o_id") + "】已组包（大包" + o.getString("big_pack") + "）");
            return obj("sorting_code", o.getString("lc_id"), "sorting_name", lcName(o.getString("lc_id")), "isupload", o.getBooleanValue("isupload"),
                    "match_channel_id", o.getIntValue("match_channel_id"), "o_id", o.getIntValue("o_id"), "shop_id", o.getIntValue("shop_id"),
                    "so_id", first(o.getString("so_id")), "l_id", o.getString("l_id"), "shop_site", shopSite(o.get("shop_id")), "weight", dec(o.get("weight")), "lc_code", o.getString("lc_id"), "wh_code", "1",
                    "wms_co_id", num(coId()), "co_id", num(coId()), "pack_num", 50, "receiver_country", "", "receiver_country_name", "");
        });
        // the platforms (sites) of the shops, which 组包设置 can limit packing to
        on("/app/crossborder/GroupPackage/pda.aspx", "GetShopSites", c -> {
            Set<String> sites = new LinkedHashSet<>();
            for (JSONObject x : list("shops")) sites.add(first(x.getString("shop_site")));
            sites.remove("");
            return new JSONArray(new ArrayList<>(sites));
        });
        on("/app/crossborder/GroupPackage/pda.aspx", "GetOrderInfoAndWeight", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = order(a.getString("o_id"));
            if (o == null) throw fail("未找到订单【" + a.getString("o_id") + "】");
            o.put("weight", dec(a.get("weight")));
            return "true";
        });
        on("/app/crossborder/GroupPackage/pda.aspx", "SavePackList", c -> {
            JSONArray packs = JSON.parseArray(first(c.arg(0), "[]"));
            if (packs.isEmpty()) throw fail("暂无可提交的大包数据!");
            for (Object x : packs) {
                JSONObject p = (JSONObject) x;
                JSONArray orders = p.getJSONArray("orders") == null ? new JSONArray() : p.getJSONArray("orders");
                String id = "BP" + (nextId("orders", "big_pack_no", 0));
                for (Object y : orders) {
                    JSONObject o = order(((JSONObject) y).getString("o_id"));
                    if (o == null) throw fail("未找到订单【" + ((JSONObject) y).getString("o_id") + "】");
                    if (o.get("big_pack") != null) throw fail("订单【" + o.getString("o_id") + "】已组包（大包" + o.getString("big_pack") + "）");
                }
                for (Object y : orders) {
                    JSONObject o = order(((JSONObject) y).getString("o_id"));
                    o.put("big_pack", id);
                    o.put("big_pack_no", Long.parseLong(id.substring(2)));
                }
                log("组包", "大包" + id + "（" + p.getString("sorting_name") + "）" + orders.size() + "个包裹，操作人" + first(p.getString("operatorName")));
            }
            return "true";
        });
    }

    /** Shipping by wave (Send3_V2 of Type WAVE): the scanned waybill's wave ships all its checked orders; the unchecked ones come back as error lines. */
    private JSONObject sendWave(JSONObject a) {
        JSONObject o = orderByScan(a.getString("Lid"));
        if (o == null) throw fail("未找到快递单号【" + a.getString("Lid") + "】");
        if (eq(o.getString("status"), "Sent")) throw fail("操作发货失败,系统已经发货");
        JSONObject w = o.get("wave_id") == null ? null : wave(o.get("wave_id"));
        List<JSONObject> orders = w == null ? List.of(o) : waveOrders(w);
        JSONArray errors = new JSONArray();
        int sent = 0;
        for (JSONObject x : orders) {
            if (eq(x.getString("status"), "Sent")) continue;
            if (!x.getBooleanValue("checked")) {
                errors.add(obj("shop_id", x.getIntValue("shop_id"), "o_id", x.getString("o_id"), "io_id", x.getIntValue("io_id"), "status", x.getString("status"),
                        "error_message", "未验货，不能发货", "l_id", x.getString("l_id"), "logistics_company", lcName(x.getString("lc_id")), "print_no", "0", "bin_id", ""));
                continue;
            }
            x.put("status", "Sent");
            x.put("send_date", now());
            shipOut(x);
            sent++;
            log("发货", "订单" + x.getString("o_id") + " 快递单号" + x.getString("l_id") + " 按批次发货", "waveId", w == null ? "" : w.getString("wave_id"));
        }
        return obj("code", sent == 0 ? 1 : 0, "sendCount", sent, "errorMessage", sent == 0 ? "批次没有可发货的订单" : "", "wave_id", w == null ? 0 : w.getIntValue("wave_id"),
                "errorInoutList", errors, "wave_info", new JSONArray());
    }

    /** Waybill check (Send3 CHECK): tells whether the waybill's order has an after-sale (refund) before the parcel leaves; ships nothing. */
    private JSONObject checkWaybill(String lid) {
        JSONObject o = orderByScan(lid);
        if (o == null) throw fail("未找到快递单号【" + lid + "】");
        for (JSONObject a : list("afterSales"))
            if (eq(a.getString("o_id"), o.getString("o_id"))) return obj("code", 1, "errorMessage", "订单【" + o.getString("o_id") + "】有退款，请拦截", "lc_name", lcName(o.getString("lc_id")));
        log("快递校验", "订单" + o.getString("o_id") + " 快递单号" + o.getString("l_id") + " 校验无退款");
        return obj("code", 0, "errorMessage", "", "lc_name", lcName(o.getString("lc_id")));
    }



    // ---------------------------------------------------------------- inbound and put-away: AGV tasks, box labels

    private void inboundAndAgvRoutes() {
        // AGV put-away: a box's transport task from one bin to another, listed by state (WaitReception until the robot takes it)
        // and deleted by its task id.
        on("/app/wms/ToPack/ToBin.aspx", "AddTask", c -> {
            JSONObject a = c.argObj(0);
            if (pack(a.getString("PackId")) == null) throw fail("箱号【" + a.getString("PackId") + "】不存在");
            if (bin(a.getString("StartPoint")) == null) throw fail("仓位【" + a.getString("StartPoint") + "】不存在");
            JSONObject t = obj("task_id", nextId("agvTasks", "task_id", 0), "pack_id", pack(a.getString("PackId")).getString("pack_id"), "start_point", a.getString("StartPoint"),
                    "end_point", first(a.getString("EndPoint")), "status", "WaitReception", "created", now());
            arr("agvTasks").add(t);
            log("AGV上架", "箱" + t.getString("pack_id") + " 从 " + t.getString("start_point") + " 送往 " + t.getString("end_point"), "packId", t.getString("pack_id"));
            return true;
        });
        on("/app/wms/ToPack/ToBin.aspx", "LoadAGVTasks", c -> {
            JSONObject a = c.argObj(0);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject t : list("agvTasks")) if (first(a.getString("status")).isEmpty() || eq(t.getString("status"), a.getString("status"))) r.add(t);
            int size = a.getIntValue("page_size") == 0 ? 25 : a.getIntValue("page_size"), from = Math.max(0, a.getIntValue("page_index") - 1) * size;
            return obj("datas", new JSONArray(new ArrayList<>(r.subList(Math.min(from, r.size()), Math.min(from + size, r.size())))), "hasNext", from + size < r.size());
        });
        on("/app/wms/ToPack/ToBin.aspx", "DeleteTask", c -> {
            JSONObject t = find("agvTasks", "task_id", c.arg(0));
            if (t == null) throw fail("任务【" + c.arg(0) + "】不存在");
            arr("agvTasks").remove(t);
            return true;
        });

        // A box label's printer command (Zprint for a network printer, Gprint for Bluetooth): the box, its goods and quantity.
        on("/app/wms/print/ExpressPrint.aspx", "GetPackMarkCmdByPrinterType", c -> {
            JSONObject p = pack(c.arg(1));
            if (p == null) throw fail("箱号【" + c.arg(1) + "】不存在");
            log("箱唛", "补打箱唛 " + p.getString("pack_id"), "packId", p.getString("pack_id"));
            return label("箱唛", p.getString("pack_id"), first(c.arg(7), c.arg(3)), "数量：" + first(c.arg(5), "0"));
        });
    }

    // ---------------------------------------------------------------- purchase receiving (采购入库, 进仓装箱) and packing (装箱): order lines, bins, put-away tasks, box prints

    /**
     * The receiving screens' helpers (a purchase order's sub-order QR code, a supplier's delivery QR code, the lines still to receive,
     * the bins a SKU is kept on, the orders waiting for a SKU, the purchase labels receipts match), the put-away task that receiving or
     * scattered put-away leaves, and the packing screens' checks and prints (box labels, packing lists).
     */
    private void purchaseReceivingAndPackingRoutes() {
        // A purchase order's sub-order QR code "po_id※poi_id,poi_id…": the order's supplier and those lines with the quantity still to receive.
        on("/app/wms/InCount/InCount.aspx", "CheckQRCode", c -> {
            String[] parts = c.arg(0).split("※");
            JSONObject po = purchase(parts[0].trim());
            if (po == null || parts.length < 2) throw fail("子单码【" + c.arg(0) + "】不存在");
            if (!eq(po.getString("status"), "Confirmed")) throw fail("采购单【" + po.getString("po_id") + "】状态为" + poRow(po).getString("statusStr") + "，不能入库");
            JSONArray items = new JSONArray();
            for (String id : parts[1].split(",")) {
                JSONObject line = null;
                for (Object o : po.getJSONArray("items")) if (eq(((JSONObject) o).getString("poi_id"), id)) line = (JSONObject) o;
                if (line == null) throw fail("采购单【" + po.getString("po_id") + "】中没有明细【" + id + "】");
                if (notReceived(line).signum() <= 0) continue;
                JSONObject row = skuRow(sku(line.getString("sku_id")));
                row.putAll(obj("property", row.getString("properties_value"), "qty", notReceived(line), "poi_id", line.get("poi_id")));
                items.add(row);
            }
            if (items.isEmpty()) throw fail("子单码【" + c.arg(0) + "】的商品已全部入库");
            JSONObject s = supplier(po.get("supplier_id"));
            return obj("po_id", po.get("po_id"), "supplier", obj("id", s.get("supplier_id"), "name", s.getString("name"), "supplierCode", s.getString("supplier_code")), "items", items);
        });
        // A supplier's delivery QR code (a link naming the delivery's waybill): the goods of the confirmed order sent under that waybill still to receive.
        on("/app/wms/InCount/InCount.aspx", "GetSkuInfoByDeliveryQRCode", c -> {
            JSONObject a = c.argObj(0);
            String code = first(a.getString("code"));
            JSONObject po = null;
            for (JSONObject p : list("purchases"))
                if (po == null && !first(p.getString("l_id")).isEmpty() && code.contains(p.getString("l_id")) && eq(p.getString("status"), "Confirmed")
                        && (a.getIntValue("supplier_id") <= 0 || a.getIntValue("supplier_id") == p.getIntValue("supplier_id"))) po = p;
            if (po == null) throw fail("未找到送货单【" + code + "】");
            JSONArray items = new JSONArray();
            for (Object o : po.getJSONArray("items")) {
                JSONObject line = (JSONObject) o;
                if (notReceived(line).signum() <= 0) continue;
                JSONObject row = skuRow(sku(line.getString("sku_id")));
                row.put("qty", notReceived(line));
                items.add(row);
            }
            return obj("outer_inout_id", po.getString("l_id"), "po_id", po.get("po_id"), "supplier_id", po.get("supplier_id"), "items", items);
        });
        // 一键加载未入库数: the order's lines still to receive (in_qty here is the quantity on its way), with the goods' cost price.
        on("/app/wms/InCount/InCount.aspx", "AddNotInItems", c -> {
            JSONObject a = c.argObj(0);
            JSONObject po = purchase(a.getString("poId"));
            if (po == null) throw fail("采购单【" + a.getString("poId") + "】不存在");
            if (!eq(po.getString("status"), "Confirmed")) throw fail("采购单【" + po.getString("po_id") + "】状态为" + poRow(po).getString("statusStr") + "，不能入库");
            Map<String, BigDecimal> left = new LinkedHashMap<>();
            for (Object o : po.getJSONArray("items")) left.merge(((JSONObject) o).getString("sku_id"), notReceived((JSONObject) o), BigDecimal::add);
            JSONArray r = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : left.entrySet()) {
                if (e.getValue().signum() <= 0) continue;
                JSONObject s = sku(e.getKey());
                r.add(obj("sku_id", s.getString("sku_id"), "in_qty", e.getValue(), "cost_price", s.get("cost_price"), "SkuCode", barcode(s), "IId", s.getString("i_id"),
                        "Name", s.getString("name"), "PropertiesValue", s.getString("properties_value"), "pic", s.getString("pic")));
            }
            return r;
        });
        // The bins a SKU is kept on (its bound bin first, then the bins holding it), comma-separated.
        on("/app/wms/InCount/InCount.aspx", "LoadSkuBins", c -> {
            JSONObject s = mustSku(c.arg(0));
            Set<String> bins = new LinkedHashSet<>();
            if (!first(s.getString("bind_bin")).isEmpty()) bins.add(s.getString("bind_bin"));
            for (JSONObject st : stockOf(s.getString("sku_id"))) if (bin(st.getString("bin")) != null) bins.add(st.getString("bin"));
            return obj("sku_id", s.getString("sku_id"), "bins", String.join(",", bins));
        });
        // The confirmed orders not yet in a wave that wait for a SKU: how many hold only it, and how many of it the others want.
        on("/app/wms/InCount/InCount.aspx", "GetOutSingleOrderCount", c -> {
            String id = mustSku(c.argObj(0).getString("SkuId")).getString("sku_id");
            int single = 0;
            BigDecimal multi = BigDecimal.ZERO;
            for (JSONObject o : list("orders")) {
                if (!waitsForGoods(o)) continue;
                BigDecimal q = BigDecimal.ZERO;
                Set<String> skus = new LinkedHashSet<>();
                for (Object i : o.getJSONArray("items")) {
                    skus.add(((JSONObject) i).getString("sku_id").toUpperCase());
                    if (eq(((JSONObject) i).getString("sku_id"), id)) q = q.add(dec(((JSONObject) i).get("qty")));
                }
                if (q.signum() <= 0) continue;
                if (skus.size() == 1) single++;
                else multi = multi.add(q);
            }
            return obj("outSingleOrderCount", single, "outMultiplyOrderSkuCount", multi.intValue()).toJSONString();
        });
        // 匹配缺货单 after a receipt: {sku_id: n} (V2: {LcId, Data: {sku_id: n}}). Up to n of the orders that wait for only that SKU (those
        // GetOutSingleOrderCount counts as single) are matched with the goods received, in their list's order, and wait no more (V2 gives them
        // the chosen express); answers how many orders each SKU matched.
        on("/app/wms/InCount/InCount.aspx", "OutOrderConfirms,OutOrderConfirmsV2", c -> {
            JSONObject a = c.argObj(0), want = a.containsKey("Data") ? a.getJSONObject("Data") : a;
            JSONObject r = new JSONObject(true);
            for (String k : want.keySet()) {
                String id = mustSku(k).getString("sku_id");
                List<String> matched = new ArrayList<>();
                for (JSONObject o : list("orders")) {
                    if (matched.size() >= want.getIntValue(k) || !waitsForGoods(o)) continue;
                    boolean only = true;
                    for (Object i : o.getJSONArray("items")) only &= eq(((JSONObject) i).getString("sku_id"), id);
                    if (!only) continue;
                    o.put("lack_matched", now());
                    if (!first(a.getString("LcId")).isEmpty()) o.put("lc_id", a.getString("LcId"));
                    matched.add(o.getString("o_id"));
                }
                if (matched.isEmpty()) continue;
                r.put(k, matched.size());
                log("匹配缺货单", id + " 到货匹配订单 " + String.join(",", matched), "skuId", id, "qty", matched.size());
            }
            return r;
        });
        // The purchase labels a receipt may be matched by (the company's purchaseInLabelGroups), each with the confirmed orders carrying its labels.
        on("/app/wms/InCount/InCountTrial.aspx", "GetPurchaseInAutoMatchCustomLabel", c -> {
            JSONArray items = new JSONArray();
            for (Object o : ofCompany("purchaseInLabelGroups")) {
                JSONObject g = (JSONObject) o;
                int rows = 0;
                for (JSONObject po : list("purchases")) {
                    if (!eq(po.getString("status"), "Confirmed") || po.getJSONArray("labels") == null) continue;
                    boolean all = true, any = false;
                    for (String l : g.getString("labels").split(",")) { boolean has = po.getJSONArray("labels").contains(l.trim()); all &= has; any |= has; }
                    if (eq(g.getString("matchType"), "all") ? all : any) rows++;
                }
                items.add(obj("groupName", g.getString("groupName"), "labels", g.getString("labels"), "matchType", g.getString("matchType"), "rowCount", rows, "isChecked", false));
            }
            return obj("settingType", items.isEmpty() ? "default" : "custom", "IsExcludeLabels", false, "items", items);
        });
        // A put-away task (上架任务) of the goods just received (进仓上架, type 89: skuItems) or gathered by grid (散货上架, type 88: skuList),
        // from the staging area of fromWarehouseType; each line suggests the SKU's bound bin or a bin holding it. Answers the task's id.
        on("/app/wms/ToBin/ScatteredToBin.aspx", "SaveJSON", c -> {
            JSONObject a = c.argObj(0);
            Map<String, BigDecimal> goods = new LinkedHashMap<>();
            JSONArray skuItems = a.get("skuItems") instanceof String ? JSON.parseArray(a.getString("skuItems")) : a.getJSONArray("skuItems");
            if (skuItems != null) for (Object o : skuItems) goods.merge(mustSku(first(((JSONObject) o).getString("SkuId"), ((JSONObject) o).getString("sku_id"))).getString("sku_id"),
                    dec(first(((JSONObject) o).getString("Qty"), ((JSONObject) o).getString("qty"))), BigDecimal::add);
            JSONObject grids = JSON.parseObject(first(a.getString("skuList"), "{}"));
            for (Object g : grids.values()) for (Map.Entry<String, Object> e : ((JSONObject) g).entrySet()) goods.merge(mustSku(e.getKey()).getString("sku_id"), dec(e.getValue()), BigDecimal::add);
            goods.values().removeIf(q -> q.signum() <= 0);
            if (goods.isEmpty()) throw fail("没有上架商品");
            long id = nextId("toBinTasks", "wave_id", 72400);
            String from = first(a.getString("fromWarehouseType"), "in");
            JSONArray items = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : goods.entrySet()) {
                String bin = first(sku(e.getKey()).getString("bind_bin"));
                for (JSONObject st : stockOf(e.getKey())) if (bin.isEmpty() && bin(st.getString("bin")) != null) bin = st.getString("bin");
                // put away from where the goods lie: the staging of fromWarehouseType, else one holding them (a receipt lands on the receiving staging)
                String type = from;
                if (qty(e.getKey(), staging(type)).compareTo(e.getValue()) < 0)
                    for (String t : db.getJSONObject("stagings").keySet()) if (qty(e.getKey(), staging(t)).compareTo(e.getValue()) >= 0) { type = t; break; }
                items.add(obj("wave_item_id", id * 100 + items.size() + 1, "sku_id", e.getKey(), "qty", e.getValue(), "picked_qty", 0, "bin", bin, "type", type, "pack_id", ""));
            }
            int type = a.getIntValue("type") == 0 ? 88 : a.getIntValue("type");
            arr("toBinTasks").add(obj("wave_id", id, "type", type, "remark", first(a.getString("remark"), type == 89 ? "进仓上架" : "散货上架"), "picker_name", currentUser.getString("name"),
                    "status", "WaitToBin", "po_id", first(a.getString("PoId")), "supplier_id", a.getIntValue("supplierId"), "created", now(), "items", items));
            log("上架任务", "生成上架任务" + id + "（" + first(a.getString("remark")) + "）" + goods.size() + "种商品", "waveId", String.valueOf(id));
            return String.valueOf(id);
        });
        // 供应商装箱 by purchase order: the scanned SKU, when the order holds it, as SKU information.
        on("/app/wms/InCount/InCount.aspx", "CheckPurchaseSku", c -> {
            JSONObject po = purchase(c.arg(0));
            if (po == null) throw fail("采购单【" + c.arg(0) + "】不存在");
            Object[] f = skuByCode(first(c.arg(1), c.arg(2)));
            if (f == null) throw fail("商品编码【" + first(c.arg(1), c.arg(2)) + "】不存在");
            JSONObject s = (JSONObject) f[0];
            boolean in = false;
            for (Object o : po.getJSONArray("items")) in |= eq(((JSONObject) o).getString("sku_id"), s.getString("sku_id"));
            if (!in) throw fail("商品【" + s.getString("sku_id") + "】不在采购单【" + po.getString("po_id") + "】中");
            return skuInfo(s, first(c.arg(2), c.arg(1)), (Integer) f[1]).toJSONString();
        });
        // Box labels (箱唛) for the Bluetooth printer of the boxes just packed: [{PackageNo, Skus:[{SkuCode, ColorCode, Qty}], QRCode}] -> one command text.
        on("/app/wms/print/ExpressPrint.aspx", "BatchPrintBoxMark", c -> {
            StringBuilder cmd = new StringBuilder();
            for (Object o : c.argArr(0)) {
                JSONObject m = (JSONObject) o;
                JSONObject p = pack(m.getString("PackageNo"));
                if (p == null) throw fail("箱号【" + m.getString("PackageNo") + "】不存在");
                List<String> lines = new ArrayList<>();
                for (Object s : m.getJSONArray("Skus") == null ? new JSONArray() : m.getJSONArray("Skus"))
                    lines.add(((JSONObject) s).getString("SkuCode") + " " + first(((JSONObject) s).getString("ColorCode")) + " x" + dec(((JSONObject) s).get("Qty")).stripTrailingZeros().toPlainString());
                cmd.append(label("箱唛", p.getString("pack_id"), lines.toArray(new String[0])));
                p.put("printed", now());
                log("箱唛", "打印箱唛 " + p.getString("pack_id"), "packId", p.getString("pack_id"));
            }
            if (cmd.length() == 0) throw fail("没有要打印的箱");
            return cmd.toString();
        });
        // A box's label (Gprint for Bluetooth, Zprint for a network printer): the box, its bin and its goods.
        on("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", c -> {
            JSONObject p = pack(c.arg(1));
            if (p == null) throw fail("箱号【" + c.arg(1) + "】不存在");
            p.put("printed", now());
            log("箱唛", "打印箱唛 " + p.getString("pack_id"), "packId", p.getString("pack_id"));
            return obj("printCode", label("箱唛", p.getString("pack_id"), packLines(p).toArray(new String[0])), "printType", c.arg(0), "pack_id", p.getString("pack_id"));
        });
        // The packing list (装箱清单) of boxes ({packIds: "[…]"}): one page per box with its goods.
        on("/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand", c -> {
            JSONArray ids = JSON.parseArray(first(c.argObj(0).getString("packIds"), "[]"));
            StringBuilder cmd = new StringBuilder();
            for (Object id : ids) {
                JSONObject p = pack(String.valueOf(id));
                if (p == null) throw fail("箱号【" + id + "】不存在");
                cmd.append(label("装箱清单", p.getString("pack_id"), packLines(p).toArray(new String[0])));
                log("装箱清单", "打印装箱清单 " + p.getString("pack_id"), "packId", p.getString("pack_id"));
            }
            if (cmd.length() == 0) throw fail("没有要打印的箱");
            return obj("printCode", cmd.toString());
        });
        // 箱号列表's labels of the boxes chosen (ids comma-separated, then style, colour, -, count, 混装 or -, SKU): one label per box.
        on("/app/wms/print/ExpressPrint.aspx", "GetPackPrintCmdList", c -> {
            StringBuilder cmd = new StringBuilder();
            for (String id : c.arg(0).split(",")) {
                if (id.trim().isEmpty()) continue;
                JSONObject p = pack(id.trim());
                if (p == null) throw fail("箱号【" + id + "】不存在");
                List<String> lines = packLines(p);
                if (lines.isEmpty()) lines.add(first(c.arg(5), c.arg(6) + " " + c.arg(2)) + " x" + first(c.arg(4), "0"));
                cmd.append(label("箱唛", p.getString("pack_id"), lines.toArray(new String[0])));
                p.put("printed", now());
                log("箱唛", "打印箱唛 " + p.getString("pack_id"), "packId", p.getString("pack_id"));
            }
            if (cmd.length() == 0) throw fail("请选择打印箱号");
            return cmd.toString();
        });
    }

    /** The return order FOUND holds (only its lines in box BOX when one is given) as the bulk after-sale scan reads it: code 110 none, 120 several. */
    private JSONObject sendWhAfterSale(List<JSONObject> found, String box) {
        if (found.isEmpty()) return obj("code", 110);
        if (found.size() > 1) {
            JSONObject l = new JSONObject(true);
            for (JSONObject x : found) l.put(x.getString("as_id"), x.getString("outer_as_id") + " " + shopName(x.get("shop_id")) + " 售后单" + x.getString("as_id"));
            return obj("code", 120, "as_list", l);
        }
        JSONObject as = found.get(0);
        JSONArray skus = new JSONArray();
        boolean received = true;
        for (Object o : as.getJSONArray("items")) {
            JSONObject i = (JSONObject) o, row = skuRow(sku(i.getString("sku_id")));
            if (box != null && !eq(i.getString("box_id"), box)) continue;
            row.putAll(obj("register_qty", i.getIntValue("register_qty"), "r_qty", i.getIntValue("r_qty"), "qty", 0));
            skus.add(row);
            received &= i.getIntValue("r_qty") >= i.getIntValue("register_qty");
        }
        return obj("code", box != null && received ? 180 : 0, "co_id", num(coId()), "as_id", as.getString("as_id"), "outer_as_id", as.getString("outer_as_id"), "shop_id", as.getString("shop_id"),
                "shop_name", shopName(as.get("shop_id")), "skus", skus, "box_ids", new JSONArray(), "scaned_box_ids", new JSONArray());
    }

    /** A box's goods as label lines: "SKU colour xQty", or its shipping lines for a shipping box. */
    private List<String> packLines(JSONObject p) {
        List<String> lines = new ArrayList<>();
        for (JSONObject st : stockAt(p.getString("pack_id")))
            lines.add(st.getString("sku_id") + " " + first(sku(st.getString("sku_id")).getString("properties_value")) + " x" + dec(st.get("qty")).stripTrailingZeros().toPlainString());
        if (lines.isEmpty() && p.getJSONArray("ship_items") != null)
            for (Object o : p.getJSONArray("ship_items")) lines.add(((JSONObject) o).getString("sku_id") + " x" + dec(((JSONObject) o).get("qty")).stripTrailingZeros().toPlainString());
        return lines;
    }


    // ---------------------------------------------------------------- transfer in by box, the replenish register, bulk after-sale scans

    private void transferInAndBulkAfterSaleRoutes() {
        // ---- transfer in (跨仓调拨入) by box: the whole transfer that the scanned box came with is received into the in staging
        onApi("/webapi/WmsApi/Allocate/ConfirmQuterAllocateIn", c -> {
            JSONObject al = find("allocations", "io_id", c.data().getString("LinkIoId"));
            if (al == null || !eq(al.getString("to_co"), coId())) throw fail("调拨单【" + c.data().getString("LinkIoId") + "】不存在");
            if (eq(al.getString("status"), "In")) throw fail("调拨单【" + al.getString("io_id") + "】已入库");
            for (Object id : al.getJSONArray("packs")) {
                JSONObject p = pack(id.toString());
                if (p == null) continue;
                p.put("bin", staging("in"));
                receivedAlloc(al, stockAt(p.getString("pack_id")));
            }
            log("调拨入", "调拨单" + al.getString("io_id") + " 按箱确认入库 " + al.getJSONArray("packs").size() + "箱", "ioId", al.getString("io_id"), "bin", staging("in"));
            return true;
        });

        // ---- replenish register (补货登记): a seeding wave's bin, then the unique codes of the goods its short orders wait for
        on("/app/wms/wave/seedwave.aspx", "LoadWaveBins", c -> obj("WaveBins", db.getJSONObject("seedWaveBins")));
        on("/app/wms/wave/seedwave.aspx", "CreateReplenishWave", c -> {
            JSONObject a = c.argObj(0);
            JSONObject sn = find("skuSns", "sku_sn", a.getString("sku_sn"));
            if (sn == null) throw fail("唯一码【" + a.getString("sku_sn") + "】不存在");
            if (!first(sn.getString("replenish_wave_id")).isEmpty()) throw fail("唯一码【" + sn.getString("sku_sn") + "】已登记到补货批次" + sn.getString("replenish_wave_id"));
            String id = sn.getString("sku_id"), from = a.getString("original_wave_id");
            JSONObject w = find("waves", "wave_id", a.getString("wave_id"));
            // the codes this replenish wave already holds, by order and SKU
            Map<String, Integer> held = new HashMap<>();
            if (w != null) for (Object i : w.getJSONArray("items")) held.merge(((JSONObject) i).getString("io_id") + "/" + ((JSONObject) i).getString("sku_id"), 1, Integer::sum);
            JSONObject o = null;
            for (JSONObject x : list("orders"))
                if (x.get("io_id") != null && !eq(x.getString("status"), "Sent") && (eq(from, "0") || eq(x.getString("wave_id"), from)) && (o == null || eq(x.getString("io_id"), a.getString("io_id")))
                        && held.getOrDefault(x.getString("io_id") + "/" + id, 0) < orderedQty(x, id).intValue()) o = x;
            if (o == null) throw fail("没有等待商品【" + id + "】补货的订单");
            if (w == null) {
                w = obj("wave_id", nextId("waves", "wave_id", 60000), "type", 8, "status", "WaitPick", "created", now(), "picker", "", "original_wave_id", from,
                        "io_ids", new JSONArray(), "items", new JSONArray());
                arr("waves").add(w);
            }
            long wpp = 0;
            for (JSONObject x : list("waves")) for (Object i : x.getJSONArray("items")) wpp = Math.max(wpp, ((JSONObject) i).getLongValue("wpp_id"));
            if (!w.getJSONArray("io_ids").contains(o.getLongValue("io_id"))) w.getJSONArray("io_ids").add(o.getLongValue("io_id"));
            w.getJSONArray("items").add(obj("wpp_id", wpp + 1, "sku_id", id, "sku_sn", sn.getString("sku_sn"), "io_id", o.getLongValue("io_id"), "bin", first(sn.getString("bin")), "qty", 1, "picked_qty", 0));
            held.merge(o.getString("io_id") + "/" + id, 1, Integer::sum);
            sn.put("replenish_wave_id", w.getString("wave_id"));
            int total = 0, in = 0;
            for (Object i : o.getJSONArray("items")) {
                total += ((JSONObject) i).getIntValue("qty");
                in += held.getOrDefault(o.getString("io_id") + "/" + ((JSONObject) i).getString("sku_id"), 0);
            }
            log("补货登记", "唯一码" + sn.getString("sku_sn") + " 登记到补货批次" + w.getString("wave_id") + " 订单" + o.getString("io_id"), "waveId", w.getString("wave_id"), "skuId", id);
            return obj("wave_id", w.getLongValue("wave_id"), "io_id", o.getLongValue("io_id"), "order_sku_qty", total, "in_stock_qty", in);
        });
    

        // ---- bulk after-sale scan of goods delivered to the warehouse (送仓售后扫描): the return order, its goods and their bins, the receipt
        on("/app/wms/aftersale/bigscan.aspx", "LoadShops", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject x : list("shops")) r.put(x.getString("shop_id"), x.getString("shop_name"));
            return r;
        });
        // A return order by its id or its platform code; a code of several orders answers 120 with them (as_list: as_id -> text) to choose from.
        on("/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlateAsId", c -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject x : list("sendWhAfterSales")) if (eq(x.getString("as_id"), c.arg(0).trim()) || eq(x.getString("outer_as_id"), c.arg(0).trim())) found.add(x);
            return sendWhAfterSale(found, null);
        });
        // A platform box (args: the box, the chosen return order or none): the goods of its return order in it; a box of several orders answers 120,
        // a box whose goods are all received 180.
        on("/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlatePackId", c -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject x : list("sendWhAfterSales"))
                if (first(c.arg(1)).isEmpty() || eq(x.getString("as_id"), c.arg(1)))
                    for (Object i : x.getJSONArray("items")) if (eq(((JSONObject) i).getString("box_id"), c.arg(0).trim()) && !found.contains(x)) found.add(x);
            return sendWhAfterSale(found, c.arg(0).trim());
        });
        on("/mobile/service/aftersale/pda.aspx", "BigScanLoadSkuInfo", c -> {
            Object[] f = skuByCode(c.arg(0));
            if (f == null) return "E:商品[" + c.arg(0) + "]未找到!";
            JSONObject s = (JSONObject) f[0];
            return obj("sku_id", s.getString("sku_id"), "i_id", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"), "spec", s.getString("properties_value"),
                    "bins", first(s.getString("bind_bin")), "stock", "");
        });
        on("/mobile/service/aftersale/pda.aspx", "BigScanLoadSkuBins", c -> {
            JSONObject s = mustSku(c.arg(0));
            List<String> bins = new ArrayList<>();
            BigDecimal n = BigDecimal.ZERO;
            for (JSONObject x : stockOf(s.getString("sku_id"))) if (bin(x.getString("bin")) != null) { bins.add(x.getString("bin")); n = n.add(dec(x.get("qty"))); }
            return obj("sku_id", s.getString("sku_id"), "bins", String.join(",", bins), "stock", n.intValue());
        });
        on("/mobile/service/aftersale/pda.aspx", "BigScanSaveScanInfo", c -> {
            JSONObject a = c.argObj(0);
            JSONArray items = a.getJSONArray("items") == null ? new JSONArray() : a.getJSONArray("items");
            JSONObject as = find("sendWhAfterSales", "as_id", a.getString("as_id"));
            if (as == null) {
                if (first(a.getString("shop_id")).isEmpty()) throw fail("请选择店铺");
                as = obj("as_id", nextId("sendWhAfterSales", "as_id", 88100), "outer_as_id", first(a.getString("outer_as_id")), "shop_id", a.getString("shop_id"), "items", new JSONArray());
                arr("sendWhAfterSales").add(as);
            }
            int n = 0;
            for (Object o : items) {
                JSONObject g = (JSONObject) o;
                String id = mustSku(g.getString("sku_id")).getString("sku_id");
                if (g.getIntValue("qty") <= 0) continue;
                JSONObject line = null;
                for (Object x : as.getJSONArray("items")) if (eq(((JSONObject) x).getString("sku_id"), id)) line = (JSONObject) x;
                if (line == null) as.getJSONArray("items").add(line = obj("sku_id", id, "register_qty", 0, "r_qty", 0));
                line.put("r_qty", line.getIntValue("r_qty") + g.getIntValue("qty"));
                addStock(id, staging("return"), new BigDecimal(g.getIntValue("qty")));
                n += g.getIntValue("qty");
            }
            if (n == 0) throw fail("没有收货商品，不能执行此操作!");
            log("送仓售后收货", "退货单" + as.getString("as_id") + " 收货" + n + "件", "ioId", as.getString("as_id"), "bin", staging("return"), "qty", n);
            return obj("as_id", as.getString("as_id"), "pack_id", "");
        });
    }



    // ---------------------------------------------------------------- quick sale (P2D): picking, labels, seeding; workload entry by express number

    private void quickSaleRoutes() {
        // ---- quick-sale orders (p2dOrders): each waits in its seeding bin for its labels (unique codes); all arrived = WAIT_SEND
        java.util.function.Function<JSONObject, Integer> arrived = o -> {
            int n = 0;
            for (Object l : o.getJSONArray("labels")) if (((JSONObject) l).getBooleanValue("arrived")) n++;
            return n;
        };
        java.util.function.Function<JSONObject, String> p2dStatus = o -> o.getBooleanValue("cancelled") ? "CANCELLED"
                : arrived.apply(o) == o.getJSONArray("labels").size() ? "WAIT_SEND" : "WAIT_ARRIVAL";
        // The orders a pick of this mode takes: full_send the complete ones, split_send those with at least MinSplitValue % arrived,
        // cancel_order the cancelled ones; paid at least OrderRange hours ago; in WaveBin when one is given. The zone list sends these names,
        // the pick screen its QuickSaleCreateWaveRequest, whose getters name them sendMode, orderRange, waveBin, minSplitValue.
        java.util.function.Function<JSONObject, List<JSONObject>> p2dOrders = a -> {
            List<JSONObject> r = new ArrayList<>();
            String mode = first(a.getString("SendMode"), a.getString("sendMode"), "full_send");
            String range = first(a.getString("OrderRange"), a.getString("orderRange")), waveBin = first(a.getString("WaveBin"), a.getString("waveBin"));
            int minSplit = Math.max(a.getIntValue("MinSplitValue"), a.getIntValue("minSplitValue"));
            for (JSONObject o : list("p2dOrders")) {
                if (o.getBooleanValue("picked")) continue;
                String st = p2dStatus.apply(o);
                int rate = arrived.apply(o) * 100 / Math.max(1, o.getJSONArray("labels").size());
                if (mode.equals("full_send") && !st.equals("WAIT_SEND")) continue;
                if (mode.equals("split_send") && (st.equals("CANCELLED") || rate == 0 || rate < minSplit)) continue;
                if (mode.equals("cancel_order") && !st.equals("CANCELLED")) continue;
                if (num(range) > 0 && o.getString("paid").compareTo(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - num(range) * 3600000L))) > 0) continue;
                if (!waveBin.isEmpty() && !eq(o.getString("bin"), waveBin)) continue;
                r.add(o);
            }
            return r;
        };
        // One JSON {SendMode, OrderRange, WaveBin, Sort, SplitType, MinSplitValue}: the zones, each with the bins of its orders (ZoomInfoModel tree).
        on("/app/wms/P2D/CreateCheckout.aspx", "DistrictList", c -> {
            Map<String, JSONArray> zones = new LinkedHashMap<>();
            for (JSONObject o : p2dOrders.apply(c.argObj(0)))
                zones.computeIfAbsent(o.getString("zone"), z -> new JSONArray()).add(obj("bin", o.getString("bin"), "name", o.getString("bin"), "count", 1, "hasValue", true,
                        "_rate", arrived.apply(o) / (double) o.getJSONArray("labels").size(), "children", new JSONArray()));
            JSONArray r = new JSONArray();
            for (Map.Entry<String, JSONArray> z : zones.entrySet())
                r.add(obj("name", z.getKey(), "count", z.getValue().size(), "hasValue", true, "children", z.getValue()));
            return r;
        });
        // The same JSON with WaveBin: the bin's orders and the unique codes to scan for each (its arrived labels).
        on("/app/wms/P2D/CreateCheckout.aspx", "BinInouts", c -> {
            JSONArray orders = new JSONArray(), skuSn = new JSONArray();
            for (JSONObject o : p2dOrders.apply(c.argObj(0))) {
                JSONArray skus = new JSONArray(), sns = new JSONArray();
                for (Object x : o.getJSONArray("labels")) {
                    JSONObject l = (JSONObject) x;
                    skus.add(l.getString("sku_id"));
                    if (l.getBooleanValue("arrived")) sns.add(l.getString("sn"));
                }
                orders.add(obj("idx", o.getString("idx"), "qty", o.getJSONArray("labels").size(), "arrival_qty", arrived.apply(o), "status", p2dStatus.apply(o),
                        "bin_name", o.getString("bin"), "io_id", o.getString("io_id")));
                skuSn.add(obj("orderId", o.getString("io_id"), "skuList", skus, "skuSnList", sns));
            }
            return obj("order", orders, "skuSn", skuSn);
        });
        // The same JSON: a pick batch of the bin's orders; returns its id.
        on("/app/wms/P2D/CreateCheckout.aspx", "CreateBatch", c -> {
            JSONObject a = c.argObj(0);
            JSONArray ioIds = new JSONArray();
            for (JSONObject o : p2dOrders.apply(a)) ioIds.add(o.getString("io_id"));
            String bin = first(a.getString("WaveBin"), a.getString("waveBin"));
            if (ioIds.isEmpty()) throw fail("快销位【" + bin + "】没有可拣选的订单");
            JSONObject w = obj("wave_id", nextId("p2dWaves", "wave_id", 70000), "bin", bin, "mode", first(a.getString("SendMode"), a.getString("sendMode")),
                    "status", "Picking", "created", now(), "io_ids", ioIds, "picked", new JSONArray());
            arr("p2dWaves").add(w);
            return w.getString("wave_id");
        });
        // One io_id: the order's goods are picked (it leaves the bins to pick), in the open batch that holds it.
        on("/app/wms/P2D/CreateCheckout.aspx", "OrderVerify", c -> {
            JSONObject o = find("p2dOrders", "io_id", c.arg(0));
            if (o == null || o.getBooleanValue("picked")) throw fail("订单【" + c.arg(0) + "】不存在或已拣选");
            o.put("picked", true);
            for (JSONObject w : list("p2dWaves"))
                if (eq(w.getString("status"), "Picking") && w.getJSONArray("io_ids").contains(o.getString("io_id"))) w.getJSONArray("picked").add(o.getString("io_id"));
            log("快销拣货", "订单" + o.getString("io_id") + " 快销位" + o.getString("bin") + " 已拣选", "ioId", o.getString("io_id"), "bin", o.getString("bin"));
            return true;
        });
        // One batch id: the batch is finished (WaveFinish) or broken off (Break). Finishing a cancelled-order batch (废单拣选, no codes
        // are scanned) picks its orders out of their seeding bins, which frees the bins.
        H endWave = c -> {
            JSONObject w = find("p2dWaves", "wave_id", c.arg(0));
            if (w == null) throw fail("批次【" + c.arg(0) + "】不存在");
            if (!eq(w.getString("status"), "Picking")) throw fail("批次【" + c.arg(0) + "】已结束");
            boolean finish = c.method.equalsIgnoreCase("WaveFinish");
            w.put("status", finish ? "Finished" : "Broken");
            if (finish && eq(w.getString("mode"), "cancel_order"))
                for (Object io : w.getJSONArray("io_ids")) {
                    JSONObject o = find("p2dOrders", "io_id", io);
                    if (o == null || o.getBooleanValue("picked")) continue;
                    o.put("picked", true);
                    w.getJSONArray("picked").add(o.getString("io_id"));
                    log("快销拣货", "废单" + o.getString("io_id") + " 快销位" + o.getString("bin") + " 已拣出", "ioId", o.getString("io_id"), "bin", o.getString("bin"));
                }
            return true;
        };
        on("/app/wms/P2D/CreateCheckout.aspx", "WaveFinish,Break", endWave);
        // One JSON array of sku ids: those goods (sku_id, name, properties_value, pic).
        on("/app/wms/P2D/CreateCheckout.aspx", "UnPickGoodsList", c -> {
            JSONArray r = new JSONArray();
            for (Object id : c.argArr(0)) {
                JSONObject s = sku(id.toString());
                if (s != null) r.add(obj("sku_id", s.getString("sku_id"), "name", s.getString("name"), "properties_value", s.getString("properties_value"), "pic", s.getString("pic")));
            }
            return r;
        });
        // (unique code, arrived): registers the label's goods as arrived (true) or out of stock (false); answers a text, "成功" when done.
        on("/app/scm/PurchaseWave/CancelSkuSn.aspx", "RegisterSkusn", c -> {
            String sn = c.arg(0);
            for (JSONObject o : list("p2dOrders"))
                for (Object x : o.getJSONArray("labels")) {
                    JSONObject l = (JSONObject) x;
                    if (!eq(l.getString("sn"), sn)) continue;
                    if (o.getBooleanValue("picked")) return "唯一码【" + sn + "】的订单已拣选";
                    boolean in = Boolean.parseBoolean(c.arg(1));
                    l.put("arrived", in);
                    l.put("lack", !in);
                    log("唯一码登记", "唯一码" + sn + (in ? " 到货" : " 缺货"), "skuId", l.getString("sku_id"), "ioId", o.getString("io_id"));
                    return "唯一码【" + sn + "】" + (in ? "到货" : "缺货") + "登记成功";
                }
            return "唯一码【" + sn + "】不存在";
        });

        // ---- quick-sale labels arriving at the warehouse: each label's order waits in a seeding cabinet, its bin = area + number
        java.util.function.Function<String, String> areaOf = b -> b.substring(0, b.lastIndexOf('-') + 1);
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadAreaBinList", c -> arr("p2dAreas"));
        // {skuSn, areaBin?}: the label's goods have arrived; with areaBin, only into its own cabinet.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/InReceive", c -> {
            String sn = c.data().getString("skuSn"), areaBin = c.data().getString("areaBin");
            JSONObject[] f = p2dLabel(sn);
            if (f == null) throw fail("快销标签【" + sn + "】不存在");
            JSONObject o = f[0], l = f[1], s = sku(l.getString("sku_id"));
            String bin = o.getString("bin");
            if (!first(areaBin).isEmpty() && !eq(areaBin, bin)) throw fail("快销标签【" + sn + "】属于播种柜" + bin + "，不是" + areaBin);
            if (o.getBooleanValue("cancelled") || o.getBooleanValue("picked"))
                return obj("isStock", true, "isSingle", false, "isWarning", true, "skuSn", sn, "textMessage", "订单" + o.getString("io_id") + "已取消或已拣选，请入库", "voiceMessage", "请入库");
            boolean again = l.getBooleanValue("arrived");
            l.put("arrived", true);
            if (!again) log("快销标签扫描", "唯一码" + sn + " 到货 播种柜" + bin, "skuId", s.getString("sku_id"), "ioId", o.getString("io_id"), "bin", bin);
            JSONObject info = skuInfo(s, sn, 2);
            info.putAll(obj("shopName", o.getString("shop"), "area", areaOf.apply(bin), "bindId", bin.substring(areaOf.apply(bin).length())));
            return obj("isStock", false, "isSingle", o.getJSONArray("labels").size() == 1, "isWarning", again, "skuSn", sn, "skuInfo", info,
                    "textMessage", again ? "唯一码【" + sn + "】重复扫描，播种柜" + bin : "唯一码【" + sn + "】已到货，放入播种柜" + bin, "voiceMessage", again ? "重复扫描" : bin);
        });
        // (label): cancels the label's arrival.
        on("/app/wms/P2D/P2DPda.aspx", "CancedData", c -> {
            JSONObject[] f = p2dLabel(c.arg(0));
            if (f == null) return obj("status", "fail", "textMessage", "快销标签【" + c.arg(0) + "】不存在", "voiceMessage", "标签不存在");
            if (!f[1].getBooleanValue("arrived") || f[0].getBooleanValue("picked"))
                return obj("status", "fail", "textMessage", "快销标签【" + c.arg(0) + "】未到货或已拣选", "voiceMessage", "无法取消");
            f[1].put("arrived", false);
            log("快销标签取消", "唯一码" + c.arg(0) + " 取消到货", "ioId", f[0].getString("io_id"));
            return obj("status", "success", "textMessage", "快销标签【" + c.arg(0) + "】已取消到货", "voiceMessage", "取消成功");
        });
        // {skuSn, immediateMatch, skuPointList [{skuId, qty}]}: goods picked up at the stalls arrive: a label (P2D, one piece) or a SKU
        // whose pickups wait (Sku: without a quantity the answer asks for one and tells the pending qty; with one, that many arrive).
        onApi("/webapi/WmsApi/PDAP2DSkuSn/StallInReceive", c -> {
            JSONObject d = c.data();
            JSONArray points = d.getJSONArray("skuPointList") == null ? new JSONArray() : d.getJSONArray("skuPointList");
            String scan = first(d.getString("skuSn"));
            JSONObject[] f = scan.isEmpty() ? null : p2dLabel(scan);
            if (f != null) {
                JSONObject o = f[0], s = sku(f[1].getString("sku_id"));
                String bin = o.getString("bin");
                JSONObject r = obj("success", !f[1].getBooleanValue("arrived"), "searchType", "P2D", "skuId", s.getString("sku_id"), "name", s.getString("name"),
                        "iId", s.getString("i_id"), "propertiesValue", s.getString("properties_value"), "pic", s.getString("pic"), "shopName", o.getString("shop"),
                        "area", areaOf.apply(bin), "areaBin", bin.substring(areaOf.apply(bin).length()), "isSingle", o.getJSONArray("labels").size() == 1, "isStock", false, "qty", 1);
                if (f[1].getBooleanValue("arrived")) return r.fluentPut("textMessage", "唯一码【" + scan + "】重复扫描");
                f[1].put("arrived", true);
                log("拿货到仓", "唯一码" + scan + " 到仓 播种柜" + bin, "skuId", s.getString("sku_id"), "ioId", o.getString("io_id"));
                return r.fluentPut("textMessage", "唯一码【" + scan + "】已到仓，放入播种柜" + bin);
            }
            String skuId = points.isEmpty() ? (skuByCode(scan) == null ? null : ((JSONObject) skuByCode(scan)[0]).getString("sku_id")) : points.getJSONObject(0).getString("skuId");
            JSONObject p = skuId == null ? null : find("stallPickups", "sku_id", skuId);
            if (p == null) return obj("success", false, "searchType", "", "textMessage", "【" + scan + "】没有待到仓的拿货", "qty", 0);
            JSONObject s = sku(skuId);
            int left = p.getIntValue("qty") - p.getIntValue("arrived");
            JSONObject r = obj("searchType", "Sku", "skuId", skuId, "name", s.getString("name"), "iId", s.getString("i_id"), "propertiesValue", s.getString("properties_value"),
                    "pic", s.getString("pic"), "shopName", p.getString("shop"), "isSingle", false, "isStock", false);
            if (points.isEmpty()) return r.fluentPut("success", false).fluentPut("qty", left).fluentPut("textMessage", "请输入到仓数量，待到仓" + left + "件");
            int q = points.getJSONObject(0).getIntValue("qty");
            if (q > left) return r.fluentPut("success", false).fluentPut("qty", left).fluentPut("textMessage", "到仓数量" + q + "超过待到仓数量" + left);
            p.put("arrived", p.getIntValue("arrived") + q);
            log("拿货到仓", skuId + " 到仓" + q + "件", "skuId", skuId, "qty", q);
            return r.fluentPut("success", true).fluentPut("qty", left - q).fluentPut("textMessage", skuId + " 到仓" + q + "件，还有" + (left - q) + "件待到仓");
        });

        // ---- quick-sale seeding: per seeding cabinet and SKU of the open orders, its labels (totalQty) and those seeded into it (seeded)
        java.util.function.Function<JSONObject, List<JSONObject>> seedRows = a -> {
            List<JSONObject> r = new ArrayList<>();
            JSONArray skuIds = a.getJSONArray("skuIds"), areas = a.getJSONArray("areas");
            for (JSONObject o : list("p2dOrders")) {
                if (o.getBooleanValue("picked") || o.getBooleanValue("cancelled")) continue;
                String bin = o.getString("bin");
                Map<String, int[]> qty = new LinkedHashMap<>();
                for (Object x : o.getJSONArray("labels")) {
                    JSONObject l = (JSONObject) x;
                    int[] q = qty.computeIfAbsent(l.getString("sku_id"), k -> new int[2]);
                    q[0]++;
                    if (l.getBooleanValue("seeded")) q[1]++;
                }
                for (Map.Entry<String, int[]> e : qty.entrySet()) {
                    boolean done = e.getValue()[0] == e.getValue()[1];
                    if (a.getIntValue("isComplete") == 1 && !done || a.getIntValue("isComplete") != 0 && a.getIntValue("isComplete") != 1 && done) continue;
                    if (skuIds != null && !skuIds.isEmpty() && !skuIds.contains(e.getKey())) continue;
                    if (areas != null && !areas.isEmpty() && !areas.contains(areaOf.apply(bin))) continue;
                    String text = first(a.getString("searchText")).toUpperCase();
                    if (!text.isEmpty() && !e.getKey().toUpperCase().contains(text) && !bin.toUpperCase().contains(text)) continue;
                    JSONObject s = sku(e.getKey());
                    r.add(obj("pic", s.getString("pic"), "skuId", e.getKey(), "name", s.getString("name"), "areaBin", bin.substring(areaOf.apply(bin).length()),
                            "area", areaOf.apply(bin), "totalQty", e.getValue()[0], "seededQty", e.getValue()[1], "waitSeedQty", e.getValue()[0] - e.getValue()[1], "binId", bin));
                }
            }
            return r;
        };
        // {searchText, skuIds, categories, areas, isComplete (1 complete, 0 all, else incomplete)} and the page: the seeding rows.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadBindManager", c -> seedRows.apply(c.data()));
        // The goods of the open seeding rows by category (first: the goods' category, second: none, as the goods' categories have one level)
        // and seeding area (in p2dAreas' order), with their pieces to seed (noSeedCount) and seeded (seedCount).
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerCategory", c -> {
            Map<String, Map<String, int[]>> counts = new LinkedHashMap<>();
            for (JSONObject r : seedRows.apply(obj("isComplete", 0))) {
                int[] q = counts.computeIfAbsent(first(sku(r.getString("skuId")).getString("category")), k -> new HashMap<>()).computeIfAbsent(r.getString("area"), k -> new int[2]);
                q[0] += r.getIntValue("waitSeedQty");
                q[1] += r.getIntValue("seededQty");
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, Map<String, int[]>> e : counts.entrySet()) {
                JSONArray areas = new JSONArray();
                for (JSONObject a : list("p2dAreas")) {
                    int[] q = e.getValue().get(a.getString("area"));
                    if (q != null) areas.add(obj("area", a.getString("area"), "noSeedCount", q[0], "seedCount", q[1]));
                }
                data.add(obj("categoryName", e.getKey(), "secondCategory", new JSONArray(List.of(obj("categoryName", "", "areas", areas)))));
            }
            return obj("data", data);
        });
        // {seedSataus ("false" to seed, "true" seeded, none both), mainCategory, secondCategory ("" none set), areas} and the page:
        // per goods of the open seeding rows its pieces in that state (qty), goods without such pieces left out.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadBindManagerSku", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            String status = d.getString("seedSataus"), main = d.getString("mainCategory"), second = d.getString("secondCategory");
            Map<String, Integer> qty = new LinkedHashMap<>();
            for (JSONObject r : seedRows.apply(obj("isComplete", 0, "areas", d.getJSONArray("areas")))) {
                if (main != null && !first(sku(r.getString("skuId")).getString("category")).equals(main) || second != null && !second.isEmpty()) continue;
                int q = "false".equals(status) ? r.getIntValue("waitSeedQty") : "true".equals(status) ? r.getIntValue("seededQty") : r.getIntValue("totalQty");
                if (q > 0) qty.merge(r.getString("skuId"), q, Integer::sum);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> e : qty.entrySet()) {
                JSONObject s = sku(e.getKey());
                rows.add(obj("skuId", e.getKey(), "name", s.getString("name"), "pic", s.getString("pic"), "qty", e.getValue()));
            }
            int size = pg.getIntValue("pageSize") == 0 ? 200 : pg.getIntValue("pageSize");
            c.page = obj("total", rows.size(), "pages", (rows.size() + size - 1) / size, "currentPage", Math.max(1, pg.getIntValue("currentPage")), "pageSize", size);
            return page(rows, Math.max(1, pg.getIntValue("currentPage")), size);
        });
        // The same and skuQty [{skuId, area, areaBin, isCover, qty}]: seeds qty more pieces into the cabinet, or (isCover) sets its seeded count.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/AddBindManagerCount", c -> {
            JSONArray refresh = new JSONArray();
            for (Object x : c.data().getJSONArray("skuQty")) {
                JSONObject q = (JSONObject) x;
                JSONObject o = null;   // the cabinet's order still waiting: a picked or cancelled one has left it
                for (JSONObject p : list("p2dOrders"))
                    if (o == null && eq(p.getString("bin"), q.getString("area") + q.getString("areaBin")) && !p.getBooleanValue("picked") && !p.getBooleanValue("cancelled")) o = p;
                if (o == null) throw fail("播种柜【" + q.getString("area") + q.getString("areaBin") + "】没有待播种的订单");
                List<JSONObject> labels = new ArrayList<>();
                int seeded = 0;
                for (Object y : o.getJSONArray("labels"))
                    if (eq(((JSONObject) y).getString("sku_id"), q.getString("skuId"))) {
                        labels.add((JSONObject) y);
                        if (((JSONObject) y).getBooleanValue("seeded")) seeded++;
                    }
                int target = q.getBooleanValue("isCover") ? q.getIntValue("qty") : seeded + q.getIntValue("qty");
                if (labels.isEmpty() || target < 0 || target > labels.size()) throw fail("商品【" + q.getString("skuId") + "】播种数量超过待播种数量");
                for (int i = 0; i < labels.size(); i++) labels.get(i).put("seeded", i < target);
                log("快销播种", q.getString("skuId") + " 播种柜" + o.getString("bin") + " 已播" + target + "件", "skuId", q.getString("skuId"), "bin", o.getString("bin"), "qty", target);
                JSONObject a = obj("isComplete", 0, "skuIds", new JSONArray(List.of(q.getString("skuId"))), "searchText", o.getString("bin"));
                refresh.addAll(seedRows.apply(a));
            }
            return obj("refreshData", refresh);
        });

        // ---- workload entry (工作量补入), pack registration by express number: {lid, packer, packerName, ActionType, packageSkuId}; the order's parcel
        // is registered to the packer once (PackageResultModel form; a second registration answers RePackage without Auth)
        on("/app/wms/outcheck/packageEntries.aspx", "PackageEntiresByLid", c -> {
            JSONObject a = c.argObj(0);
            JSONObject o = first(a.getString("lid")).isEmpty() ? null : orderByScan(a.getString("lid"));
            if (o == null || !eq(o.getString("l_id"), a.getString("lid")))
                return obj("Success", false, "Auth", false, "RePackage", false, "Message", "快递单号【" + a.getString("lid") + "】不存在");
            if (o.get("packer") != null) return obj("Success", true, "Auth", false, "RePackage", true, "Message", "");
            o.put("packer", a.getString("packer"));
            o.put("packer_name", a.getString("packerName"));
            o.put("packed", now());
            log("打包登记", "快递单" + o.getString("l_id") + " 打包人" + a.getString("packerName"), "ioId", o.getString("io_id"));
            return obj("Success", true, "Auth", false, "RePackage", false, "Message", "");
        });
    }



    // ---------------------------------------------------------------- phone ERP: distributors, stall purchase receiving, invoice photos, quick-sale counts and labels

    private void phoneErpDistributorAndStallPurchaseRoutes() {
        // My distributors: the user's company's distribution partners (their co_id) as they stand, one page.
        on("/mobile/service/drp/drp.aspx", "GetDistributors", c -> ofCompany("distributors"));

        // Receiving stall purchases (快销拿货): a scanned unique code's goods and supplier, then the codes confirmed as arrived.
        java.util.function.Function<String, JSONObject> receivableSn = code -> {
            JSONObject sn = find("skuSns", "sku_sn", first(code));
            if (sn == null) throw fail("唯一码【" + first(code) + "】不存在");
            if (sn.get("received") != null) throw fail("唯一码【" + code + "】已收货");
            return sn;
        };
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadSkuSnForInReceive", c -> {
            JSONObject sn = receivableSn.apply(c.data().getString("skuSn"));
            JSONObject s = mustSku(sn.getString("sku_id")), supplier = find("suppliers", "supplier_id", s.get("supplier_id"));
            return obj("iId", s.getString("i_id"), "name", s.getString("name"), "skuId", s.getString("sku_id"), "pic", s.getString("pic"), "propertiesValue", s.getString("properties_value"),
                    "costPrice", s.get("cost_price"), "qty", 1, "supplierId", s.get("supplier_id"), "supplierName", supplier == null ? "" : supplier.getString("name"));
        });
        onApi("/webapi/jht/api/purchaseorder/confirmreceivepurchase", c -> {
            JSONArray codes = c.data().getJSONArray("skuSns") == null ? new JSONArray() : c.data().getJSONArray("skuSns");
            if (codes.isEmpty()) throw fail("请先扫描商品");
            for (Object code : codes) receivableSn.apply(String.valueOf(code));
            for (Object code : codes) {
                JSONObject sn = find("skuSns", "sku_sn", code);
                sn.put("received", now());
                sn.put("bin", "进货暂存位");
            }
            log("拿货收货", codes.size() + "件唯一码确认到货");
            c.message = null;   // no server text: the app shows its own success text
            return null;
        });

        // Invoice photos of an in/out document (the pictures went to the picture store before); a purchase-in (CGRK) must exist.
        onApi("/webapi/WmsApi/InoutAttachment/Add", c -> {
            JSONObject d = c.data();
            JSONArray files = d.getJSONArray("attachments") == null ? new JSONArray() : d.getJSONArray("attachments");
            if (files.isEmpty()) throw fail("请添加附件");
            if (eq(d.getString("type"), "CGRK") && find("purchaseIns", "io_id", d.getString("id")) == null) throw fail("单据【" + d.getString("id") + "】不存在");
            for (Object f : files) arr("inoutAttachments").add(obj("id", d.getString("id"), "type", d.getString("type"), "key", ((JSONObject) f).getString("key"),
                    "name", ((JSONObject) f).getString("name"), "remark", ((JSONObject) f).getString("remark"), "created", now()));
            log("单据附件", "单据" + d.getString("type") + d.getString("id") + " 上传" + files.size() + "张附件");
            return null;
        });

        // Quick-sale purchase arrival count (快销清点): the goods still waiting to be counted, then the counted quantities taken off.
        java.util.function.Function<JSONObject, JSONObject> arrivalRow = a -> {
            JSONObject s = mustSku(a.getString("skuId")), supplier = find("suppliers", "supplier_id", a.get("supplierId"));
            return obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"), "propertiesValue", s.getString("properties_value"),
                    "supplierId", a.get("supplierId"), "supplierName", supplier == null ? "" : supplier.getString("name"), "supplierIid", s.getString("i_id"), "costPrice", s.getString("cost_price"),
                    "waitCount", a.getIntValue("waitCount"), "notPrintedNum", 0, "waitPrintCount", 0, "isPrintToday", false);
        };
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadArriveCount", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            JSONArray suppliers = d.getJSONArray("supplierIds");
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject a : list("p2dArrivals")) {
                if (a.getIntValue("waitCount") <= 0) continue;
                if (suppliers != null && !suppliers.isEmpty() && !suppliers.contains(a.getInteger("supplierId"))) continue;
                if (!first(d.getString("skuId")).isEmpty() && !eq(a.getString("skuId"), d.getString("skuId"))) continue;
                if (!first(d.getString("iId")).isEmpty() && !eq(mustSku(a.getString("skuId")).getString("i_id"), d.getString("iId"))) continue;
                r.add(arrivalRow.apply(a));
            }
            int size = pg.getIntValue("pageSize") == 0 ? 200 : pg.getIntValue("pageSize");
            c.page = obj("total", r.size(), "pages", (r.size() + size - 1) / size, "currentPage", Math.max(1, pg.getIntValue("currentPage")), "pageSize", size);
            return page(r, Math.max(1, pg.getIntValue("currentPage")), size);
        });
        onApi("/webapi/WmsApi/PDAP2DSkuSn/AddArriveCount", c -> {
            JSONArray counted = c.data().getJSONArray("skuQty") == null ? new JSONArray() : c.data().getJSONArray("skuQty");
            if (counted.isEmpty()) throw fail("请设置正确的清点数量");
            List<JSONObject> rows = new ArrayList<>();
            for (Object x : counted) {
                JSONObject q = (JSONObject) x, row = null;
                for (JSONObject a : list("p2dArrivals")) if (eq(a.getString("skuId"), q.getString("skuId")) && eq(a.getString("supplierId"), q.getString("supplierId"))) row = a;
                if (row == null) throw fail("商品【" + q.getString("skuId") + "】没有待清点的采购");
                if (q.getIntValue("qty") <= 0 || q.getIntValue("qty") > row.getIntValue("waitCount")) throw fail("商品【" + q.getString("skuId") + "】清点数量超过待清点数量" + row.getIntValue("waitCount"));
                rows.add(row);
            }
            JSONArray refresh = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.get(i);
                row.put("waitCount", row.getIntValue("waitCount") - counted.getJSONObject(i).getIntValue("qty"));
                refresh.add(arrivalRow.apply(row));
                log("快销清点", "商品" + row.getString("skuId") + " 清点" + counted.getJSONObject(i).getIntValue("qty") + "件", "skuId", row.getString("skuId"), "qty", counted.getJSONObject(i).getIntValue("qty"));
            }
            return obj("success", true, "refreshData", refresh);
        });

        // Quick-sale purchase labels (快销采购): the goods whose labels are not printed yet, by supplier; a print batch takes the chosen quantities off.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSortEnum", c -> setting("p2dPrintSortOptions"));
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSkuSn", c -> {
            JSONObject d = c.data();
            JSONArray suppliers = d.getJSONArray("supplierIds");
            Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
            for (JSONObject a : list("p2dPrints")) {
                if (a.getIntValue("notPrintedNum") <= 0) continue;
                if (suppliers != null && !suppliers.isEmpty() && !suppliers.contains(a.getInteger("supplierId"))) continue;
                if (!first(d.getString("skuId")).isEmpty() && !eq(a.getString("skuId"), d.getString("skuId"))) continue;
                JSONObject s = mustSku(a.getString("skuId")), supplier = find("suppliers", "supplier_id", a.get("supplierId"));
                String name = supplier == null ? "" : supplier.getString("name");
                JSONObject g = groups.computeIfAbsent(a.getString("supplierId"), k -> obj("supplierId", a.get("supplierId"), "supplierName", name, "notPrintedNum", 0, "skuList", new JSONArray()));
                g.put("notPrintedNum", g.getIntValue("notPrintedNum") + a.getIntValue("notPrintedNum"));
                g.getJSONArray("skuList").add(obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"), "propertiesValue", s.getString("properties_value"),
                        "supplierId", a.get("supplierId"), "supplierName", name, "supplierIid", s.getString("i_id"), "costPrice", s.getString("cost_price"),
                        "notPrintedNum", a.getIntValue("notPrintedNum"), "waitPrintCount", a.getIntValue("notPrintedNum"), "waitCount", 0, "isPrintToday", a.getBooleanValue("printedToday")));
            }
            return new JSONArray(new ArrayList<>(groups.values()));
        });
        onApi("/webapi/WmsApi/PDAP2DSkuSn/CreatePrintBatchSkuSn", c -> {
            JSONObject d = c.data();
            // 去拿货's labels (pickupLabelsToPrint): a batch of those labels under their own codes
            if (d.getJSONArray("skuSns") != null || d.get("stallId") != null) {
                List<JSONObject[]> labels = pickupLabelsToPrint(d);
                if (labels.isEmpty()) return obj("batchId", "", "jitBatchId", "");
                String batchId = newPrintBatch("拿货标签", labels.size());
                for (int i = 0; i < labels.size(); i++) {
                    JSONObject st = labels.get(i)[0], sn = labels.get(i)[1];
                    arr("p2dPrintSns").add(obj("batchId", batchId, "indexNo", i + 1, "skuSn", sn.getString("skuSn"), "skuId", sn.getString("skuId"), "supplierId", st.get("supplierId"), "supplierName", st.getString("stallName")));
                    sn.put("printDate", now());
                }
                log("拿货打印", "打印批次" + batchId + " 拿货标签" + labels.size() + "张");
                return obj("batchId", batchId, "jitBatchId", "");
            }
            JSONArray chosen = d.getJSONArray("skuQty") == null ? new JSONArray() : d.getJSONArray("skuQty");
            if (chosen.isEmpty()) throw fail("请选择需打印的商品");
            List<JSONObject> rows = new ArrayList<>();
            int total = 0;
            for (Object x : chosen) {
                JSONObject q = (JSONObject) x, row = null;
                for (JSONObject a : list("p2dPrints")) if (eq(a.getString("skuId"), q.getString("skuId")) && eq(a.getString("supplierId"), q.getString("supplierId"))) row = a;
                if (row == null || q.getIntValue("qty") <= 0 || q.getIntValue("qty") > row.getIntValue("notPrintedNum")) throw fail("商品【" + q.getString("skuId") + "】打印数量不正确");
                rows.add(row);
                total += q.getIntValue("qty");
            }
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("notPrintedNum", rows.get(i).getIntValue("notPrintedNum") - chosen.getJSONObject(i).getIntValue("qty"));
                rows.get(i).put("printedToday", true);
            }
            String batchId = newPrintBatch("APP打印标签", total);
            int index = 0;
            for (int i = 0; i < rows.size(); i++) {
                JSONObject supplier = find("suppliers", "supplier_id", rows.get(i).get("supplierId"));
                for (int k = chosen.getJSONObject(i).getIntValue("qty"); k > 0; k--) {
                    index++;
                    arr("p2dPrintSns").add(obj("batchId", batchId, "indexNo", index, "skuSn", batchId + String.format("%04d", index), "skuId", rows.get(i).getString("skuId"),
                            "supplierId", rows.get(i).get("supplierId"), "supplierName", supplier == null ? "" : supplier.getString("name")));
                }
            }
            log("快销采购打印", "打印批次" + batchId + " " + total + "件");
            return obj("batchId", batchId, "jitBatchId", "");
        });
        // The print batches of the user's company created today.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPrintBatchList", c -> {
            String today = now().substring(0, 10);
            JSONArray r = new JSONArray();
            for (Object b : ofCompany("p2dPrintBatches")) if (((JSONObject) b).getString("created").startsWith(today)) r.add(b);
            return r;
        });
    }



    // ---------------------------------------------------------------- scheduled delivery (预约送货), the supplier books goods of a purchaser's order

    private void scheduledDeliveryRoutes() {
        // The detail lines of the purchaser/supplier pair's orders: one order (PoId) or, matched automatically, the lines of the asked SKUs; able_bio_qty = ordered - booked.
        onApi("/webapi/WmsApi/Purchase/GetPurchaseItemsOfPurchaser", c -> {
            JSONObject d = c.data();
            String poId = first(d.getString("PoId"));
            JSONArray skuIds = d.getJSONArray("SkuIds");
            JSONArray r = new JSONArray();
            boolean found = false;
            for (JSONObject po : list("scheduleOrders")) {
                if (!eq(po.getString("purchaserCoId"), d.getString("PurchaserCoId"))) continue;
                if (!first(d.getString("SupplierCoId")).isEmpty() && !eq(po.getString("supplierCoId"), d.getString("SupplierCoId"))) continue;
                if (!poId.isEmpty() && !eq(po.getString("po_id"), poId)) continue;
                found = true;
                for (Object o : po.getJSONArray("items")) {
                    JSONObject i = (JSONObject) o;
                    if (skuIds != null && !skuIds.contains(i.getString("sku_id"))) continue;
                    JSONObject s = sku(i.getString("sku_id"));
                    r.add(obj("sku_id", i.getString("sku_id"), "name", s == null ? "" : s.getString("name"), "qty", i.get("qty"),
                            "able_bio_qty", dec(i.get("qty")).subtract(dec(i.get("booked_qty"))), "price", i.getString("price"),
                            "amount", dec(i.get("price")).multiply(dec(i.get("qty"))).toPlainString(), "over_in_setting", i.getString("over_in_setting"), "remark", po.getString("remark")));
                }
            }
            if (!poId.isEmpty() && !found) throw fail("采购单【" + poId + "】不存在");
            return r;
        });
        // A box to pack into: an empty id makes a new one, a known id answers the goods it already holds.
        onApi("/webapi/WmsApi/Pack/CheckAndCreatePack", c -> {
            String packId = first(c.data().getString("packId")).trim();
            if (packId.isEmpty()) {
                packId = "YY" + nextId("schedulePacks", "no", 900000);
                arr("schedulePacks").add(obj("no", num(packId.substring(2)), "packId", packId, "items", new JSONArray()));
                return obj("packId", packId, "items", new JSONArray());
            }
            JSONObject p = find("schedulePacks", "packId", packId);
            if (p == null) throw fail("箱号【" + packId + "】不存在");
            return obj("packId", p.getString("packId"), "items", p.getJSONArray("items"));
        });
        // The booking: the goods (loose or by box) are booked against the order lines (the given order, else the pair's first order holding the SKU).
        onApi("/webapi/WmsApi/SPCooperation/SavePackInfo", c -> {
            JSONObject d = c.data();
            if (first(d.getString("purchaserCoId")).isEmpty()) throw fail("请选择采购商");
            List<JSONObject> goods = new ArrayList<>();
            JSONArray packs = d.getJSONArray("packItems") == null ? new JSONArray() : d.getJSONArray("packItems");
            for (Object p : packs) {
                // a box sent without goods (by box) books what the box already holds
                JSONObject box = find("schedulePacks", "packId", ((JSONObject) p).getString("packId"));
                JSONArray item = ((JSONObject) p).getJSONArray("item");
                for (Object i : item != null && !item.isEmpty() ? item : box != null ? box.getJSONArray("items") : new JSONArray()) goods.add((JSONObject) i);
            }
            if (d.getJSONArray("skuItems") != null) for (Object i : d.getJSONArray("skuItems")) goods.add((JSONObject) i);
            if (goods.isEmpty()) throw fail("暂无提交数据");
            List<JSONObject> lines = new ArrayList<>();
            for (JSONObject g : goods) {
                JSONObject line = null;
                for (JSONObject po : list("scheduleOrders")) {
                    if (!eq(po.getString("purchaserCoId"), d.getString("purchaserCoId")) || !eq(po.getString("supplierCoId"), d.getString("supplierCoId")) || line != null) continue;
                    if (!first(d.getString("poId")).isEmpty() && !eq(po.getString("po_id"), d.getString("poId"))) continue;
                    for (Object o : po.getJSONArray("items")) if (eq(((JSONObject) o).getString("sku_id"), g.getString("skuId"))) line = (JSONObject) o;
                }
                if (line == null) throw fail("采购单不包含商品：" + g.getString("skuId"));
                if (dec(g.get("qty")).signum() <= 0) throw fail("商品" + g.getString("skuId") + "数量不正确");
                if ("not_allow".equalsIgnoreCase(line.getString("over_in_setting")) && dec(line.get("booked_qty")).add(dec(g.get("qty"))).compareTo(dec(line.get("qty"))) > 0)
                    throw fail("商品" + g.getString("skuId") + "超过剩余可预约数，禁止超入");
                lines.add(line);
            }
            for (int i = 0; i < goods.size(); i++) lines.get(i).put("booked_qty", dec(lines.get(i).get("booked_qty")).add(dec(goods.get(i).get("qty"))));
            for (Object p : packs) {
                JSONObject box = find("schedulePacks", "packId", ((JSONObject) p).getString("packId"));
                if (box != null) box.getJSONArray("items").addAll(((JSONObject) p).getJSONArray("item"));
            }
            long id = nextId("scheduleBookings", "bookingId", 5000);
            JSONObject booking = obj("bookingId", id, "poId", d.getString("poId"), "role", d.get("role"), "type", d.get("type"), "purchaserCoId", d.getString("purchaserCoId"),
                    "supplierCoId", d.getString("supplierCoId"), "warehouseCoId", first(d.getString("warehouseCoId")), "planArriveTime", d.getString("planArriveTime"), "remark", d.getString("remark"),
                    "packItems", packs, "skuItems", d.getJSONArray("skuItems"), "created", now());
            arr("scheduleBookings").add(booking);
            log("预约送货", "预约" + id + " " + goods.size() + "行商品" + (first(d.getString("warehouseCoId")).isEmpty() ? "" : " 送至仓储方" + d.getString("warehouseCoId")));
            return obj("bookingId", id);
        });
    }


    // ---------------------------------------------------------------- big waves (combined picking)

    private void bigWaveRoutes() {
        // Combined (big-wave) picking: the open big waves, then their goods target by target, each unit picked by its unique code.
        String page = "/app/wms/Wave/BigWave/BigWave.aspx";
        java.util.function.Function<JSONObject, Integer> leftOf = bw -> {
            int left = 0;
            for (Object o : bw.getJSONArray("items")) left += ((JSONObject) o).getIntValue("qty") - ((JSONObject) o).getIntValue("picked_qty");
            return left;
        };
        // The next target of a big wave: the first goods not yet picked in full, with the waves that still want them; is_finished when none is left.
        java.util.function.Function<JSONObject, JSONObject> nextPick = bw -> {
            for (Object o : bw.getJSONArray("items")) {
                JSONObject it = (JSONObject) o;
                int qty = it.getIntValue("qty") - it.getIntValue("picked_qty");
                if (qty <= 0) continue;
                JSONObject s = mustSku(it.getString("sku_id")), waveBins = new JSONObject(true);
                for (Map.Entry<String, Object> e : it.getJSONObject("wave_bins").entrySet()) if (num(e.getValue()) > 0) waveBins.put(e.getKey(), e.getValue());
                return obj("sku_id", it.getString("sku_id"), "num_sku_id", it.getString("num_sku_id"), "i_id", s.getString("i_id"), "properties_value", s.getString("properties_value"),
                        "bin", it.getString("bin"), "bin_qty", qty(it.getString("sku_id"), it.getString("bin")).intValue(), "qty", qty, "left_qty", leftOf.apply(bw), "type", 0, "remark", bw.getString("remark"),
                        "wave_bins", waveBins, "is_pick", true, "is_finished", false);
            }
            bw.put("status", "Picked");
            return obj("is_finished", true, "error", "");
        };
        on(page, "LoadBigWaves", c -> {
            JSONObject r = new JSONObject(true);
            for (JSONObject bw : list("bigWaves")) {
                if (eq(bw.getString("status"), "Picked")) continue;
                int qty = 0;
                for (Object o : bw.getJSONArray("items")) qty += ((JSONObject) o).getIntValue("qty");
                r.put(bw.getString("big_wave_id"), new JSONArray(List.of("大批次" + bw.getString("big_wave_id"), "波次" + String.join(",", bw.getJSONArray("wave_ids").toJavaList(String.class)),
                        "已拣" + (qty - leftOf.apply(bw)) + "/" + qty)));
            }
            return r;
        });
        on(page, "BeginBigWave", c -> {
            JSONObject bw = find("bigWaves", "big_wave_id", c.arg(0));
            if (bw == null) throw fail("大批次【" + c.arg(0) + "】不存在");
            return nextPick.apply(bw);
        });
        // One unit by its unique code: the code must be one of the goods' codes in the big wave and not picked yet; it goes to the first bound wave that still wants the goods.
        on(page, "BigWavePickToNext", c -> {
            JSONObject a = c.argObj(0), bw = null, item = null;
            JSONArray bind = a.getJSONArray("bind_wave_ids") == null ? new JSONArray() : a.getJSONArray("bind_wave_ids");
            for (JSONObject w : list("bigWaves"))
                for (Object o : w.getJSONArray("items")) {
                    JSONObject it = (JSONObject) o;
                    boolean bound = false;
                    for (Object id : bind) bound |= it.getJSONObject("wave_bins").containsKey(String.valueOf(id));
                    if (item == null && bound && eq(it.getString("sku_id"), a.getString("sku_id")) && eq(it.getString("bin"), a.getString("bin"))) { bw = w; item = it; }
                }
            if (item == null) throw fail("仓位【" + a.getString("bin") + "】没有商品【" + a.getString("sku_id") + "】的拣货任务");
            if (item.getIntValue("picked_qty") >= item.getIntValue("qty")) throw fail("商品【" + item.getString("sku_id") + "】已拣完");
            String sn = first(a.getString("sku_sn")).trim();
            boolean known = false;
            for (Object x : item.getJSONArray("sns")) known |= eq(x.toString(), sn);
            if (!known) throw fail("唯一码【" + sn + "】不属于商品【" + item.getString("sku_id") + "】");
            for (Object x : item.getJSONArray("picked_sns")) if (eq(((JSONObject) x).getString("sku_sn"), sn)) throw fail("唯一码【" + sn + "】已拣货");
            String waveId = "";
            for (Object id : bind) if (waveId.isEmpty() && item.getJSONObject("wave_bins").getIntValue(String.valueOf(id)) > 0) waveId = String.valueOf(id);
            if (waveId.isEmpty()) throw fail("商品【" + item.getString("sku_id") + "】在所选波次中已拣完");
            // the unit leaves the bin's stock for the pick staging, picked in its wave's line
            pickLine(mustWave(waveId), 0, item.getString("sku_id"), item.getString("bin"), BigDecimal.ONE);
            item.getJSONObject("wave_bins").put(waveId, item.getJSONObject("wave_bins").getIntValue(waveId) - 1);
            item.put("picked_qty", item.getIntValue("picked_qty") + 1);
            item.getJSONArray("picked_sns").add(obj("sku_sn", sn, "wave_id", waveId, "picked", now()));
            log("组合拣货", "大批次" + bw.getString("big_wave_id") + " 波次" + waveId + " 唯一码" + sn, "skuId", item.getString("sku_id"), "bin", item.getString("bin"), "qty", 1, "waveId", waveId);
            return nextPick.apply(bw);
        });
    }


    // ---------------------------------------------------------------- replenish picking (补货拣货), the big wave's container, free picking by box,
    // ending or resetting a blind pick, and move waves (移货批次)

    private void replenishPickRoutes() {
        // One JSON {bin, packId, skuId, qty} (the newer screen adds pickBin and packBin): the goods leave the storage bin, or the box on it, for the
        // replenish staging, where 补货上架 takes them to the pick bin; a box scanned again as the goods (skuId empty, qty 0) goes whole.
        on("/app/wms/wave/pickwave.aspx", "PickByAddWaveList", c -> {
            JSONObject a = c.argObj(0);
            String bin = first(a.getString("bin")), packId = first(a.getString("packId")), to = staging("bin.1.add");
            if (bin(bin) == null) throw fail("仓位【" + bin + "】不存在");
            String from = bin(bin).getString("bin");
            if (!packId.isEmpty()) {
                JSONObject p = pack(packId);
                if (p == null) throw fail("箱号【" + packId + "】不存在");
                if (!eq(p.getString("bin"), from)) throw fail("箱" + p.getString("pack_id") + "不在" + from + "上");
                from = p.getString("pack_id");
            }
            Map<String, BigDecimal> take = new LinkedHashMap<>();
            if (first(a.getString("skuId")).isEmpty() && dec(a.get("qty")).signum() == 0 && !packId.isEmpty())
                for (JSONObject st : stockAt(from)) take.put(st.getString("sku_id"), dec(st.get("qty")));
            else take.put(mustSku(a.getString("skuId")).getString("sku_id"), dec(a.get("qty")));
            if (take.isEmpty()) throw fail("箱" + from + "为空");
            for (Map.Entry<String, BigDecimal> e : take.entrySet()) {
                if (e.getValue().signum() <= 0) throw fail("补货数量必须大于0");
                move(e.getKey(), from, to, e.getValue());
                log("补货拣货", "从" + from + "补货拣货 " + e.getKey() + " x" + e.getValue().toPlainString() + " 到" + to + (first(a.getString("pickBin")).isEmpty() ? "" : "（补往" + a.getString("pickBin") + "）"),
                        "skuId", e.getKey(), "bin", from, "qty", e.getValue().intValue(), "packId", packId);
            }
            return "true";
        });
    }

    private void pickVariantRoutes() {
        String page = "/app/wms/wave/pickwave.aspx";
        // (big wave id, container code): the container (拣货车/托框) is bound to the big wave and its waves; one bound to another wave still
        // being picked is refused.
        on(page, "SetCarryCode", c -> {
            JSONObject bw = find("bigWaves", "big_wave_id", c.arg(0));
            List<JSONObject> ws = new ArrayList<>();
            if (bw != null) for (Object id : bw.getJSONArray("wave_ids")) ws.add(mustWave(id));
            else ws.add(mustWave(c.arg(0)));
            String carry = c.arg(1).trim();
            if (carry.isEmpty()) throw fail("请扫描容器号");
            for (JSONObject o : list("waves"))
                if (!ws.contains(o) && eq(o.getString("carry_id"), carry) && !eq(o.getString("status"), "Picked"))
                    throw fail("容器【" + carry + "】已绑定批次【" + o.getString("wave_id") + "】");
            for (JSONObject w : ws) w.put("carry_id", carry);
            if (bw != null) bw.put("carry_id", carry);
            log("绑定容器", (bw != null ? "大批次" + bw.getString("big_wave_id") : "批次" + c.arg(0)) + " 绑定容器 " + carry, "waveId", ws.get(0).getString("wave_id"));
            return "true";
        });

        // ---- free picking (自由拣) by box: a whole box (its box id), or goods of a box, go to the pick staging
        on(page, "FreePickPack", c -> {
            JSONObject p = pack(c.arg(0).trim());
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            String id = p.getString("pack_id");
            List<JSONObject> goods = stockAt(id);
            if (goods.isEmpty()) throw fail("箱【" + id + "】为空");
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject st : goods) {
                BigDecimal q = dec(st.get("qty"));
                move(st.getString("sku_id"), id, staging("pick"), q);
                total = total.add(q);
                log("自由拣货", "整箱拣货 箱" + id + " " + st.getString("sku_id") + " x" + q.toPlainString(), "skuId", st.getString("sku_id"), "bin", id, "qty", q.intValue(), "packId", id);
            }
            return total.stripTrailingZeros().toPlainString() + "件";
        });
        // (box id, goods code, qty)
        on(page, "FreePick", c -> {
            JSONObject p = pack(c.arg(0).trim());
            if (p == null) throw fail("箱号【" + c.arg(0) + "】不存在");
            String id = mustSku(c.arg(1).trim()).getString("sku_id"), box = p.getString("pack_id");
            BigDecimal q = dec(c.arg(2));
            if (q.signum() <= 0) throw fail("拣货数量必须大于0");
            if (qty(id, box).signum() <= 0) throw fail("箱【" + box + "】中没有商品【" + id + "】");
            move(id, box, staging("pick"), q);
            log("自由拣货", "从箱" + box + "拣货 " + id + " x" + q.toPlainString(), "skuId", id, "bin", box, "qty", q.intValue(), "packId", box);
            return true;
        });

        // ---- blind picking (盲拣): {WaveId} ends the cart's blind wave; {WaveId, CarryId} ends it and gives back what it picked: the goods go
        // from the pick staging to the staging they were taken from, and the wave lines they filled wait for them again
        on(page, "FinishBlindPick", c -> {
            JSONObject blind = mustWave(c.argObj(0).getString("WaveId"));
            if (!blind.getBooleanValue("blind")) throw fail("批次【" + blind.getString("wave_id") + "】不是盲拣批次");
            if (eq(blind.getString("status"), "Picked")) throw fail("盲拣批次【" + blind.getString("wave_id") + "】已结束");
            JSONArray back = new JSONArray();
            int total = 0;
            for (Object o : blind.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                int filled = 0;
                for (Object f : i.getJSONArray("fills") == null ? new JSONArray() : i.getJSONArray("fills")) {
                    JSONObject line = null, fw = wave(((JSONObject) f).getString("wave_id"));
                    for (Object x : fw == null ? new JSONArray() : fw.getJSONArray("items")) if (((JSONObject) x).getLongValue("wpp_id") == ((JSONObject) f).getLongValue("wpp_id")) line = (JSONObject) x;
                    if (line != null) filled += ((JSONObject) f).getIntValue("qty");
                }
                total += i.getIntValue("picked_qty");
                if (i.getJSONArray("fills") != null && filled < i.getIntValue("picked_qty"))
                    back.add(obj("sku_id", i.getString("sku_id"), "bin_id", i.getString("bin"), "qty", i.getIntValue("picked_qty") - filled, "stockout_qty", 0, "produceInfo", ""));
            }
            blind.put("status", "Picked");
            blind.put("picked", now());
            log("盲拣完成", "盲拣批次" + blind.getString("wave_id") + " 车" + blind.getString("carry_id") + " 结束，共" + total + "件", "waveId", blind.getString("wave_id"));
            return obj("success", true, "message", "盲拣批次" + blind.getString("wave_id") + "已结束", "status", 1, "wave_id", blind.getLongValue("wave_id"), "data", back);
        });
        on(page, "ResetBlindPick", c -> {
            JSONObject a = c.argObj(0), blind = mustWave(a.getString("WaveId"));
            if (!blind.getBooleanValue("blind") || !eq(blind.getString("carry_id"), first(a.getString("CarryId"), blind.getString("carry_id"))))
                throw fail("车号【" + a.getString("CarryId") + "】没有盲拣批次【" + blind.getString("wave_id") + "】");
            if (eq(blind.getString("status"), "Picked")) throw fail("盲拣批次【" + blind.getString("wave_id") + "】已结束");
            int total = 0;
            for (Object o : blind.getJSONArray("items")) {
                JSONObject i = (JSONObject) o;
                for (Object f : i.getJSONArray("fills") == null ? new JSONArray() : i.getJSONArray("fills")) {
                    JSONObject fw = wave(((JSONObject) f).getString("wave_id"));
                    if (fw == null) continue;
                    for (Object x : fw.getJSONArray("items")) {
                        JSONObject line = (JSONObject) x;
                        if (line.getLongValue("wpp_id") != ((JSONObject) f).getLongValue("wpp_id")) continue;
                        line.put("picked_qty", dec(line.get("picked_qty")).subtract(dec(((JSONObject) f).get("qty"))).max(BigDecimal.ZERO));
                        BigDecimal picked = BigDecimal.ZERO;
                        for (Object y : fw.getJSONArray("items")) picked = picked.add(dec(((JSONObject) y).get("picked_qty")));
                        fw.put("status", picked.signum() > 0 ? "Picking" : "WaitPick");
                        fw.remove("picked");
                    }
                }
                move(i.getString("sku_id"), staging("pick"), i.getString("bin"), dec(i.get("picked_qty")));
                total += i.getIntValue("picked_qty");
            }
            arr("waves").remove(blind);
            log("盲拣重置", "盲拣批次" + blind.getString("wave_id") + " 车" + blind.getString("carry_id") + " 结束并归还" + total + "件", "waveId", blind.getString("wave_id"));
            return obj("success", true, "message", total > 0 ? "已归还" + total + "件，批次已结束" : "批次已结束");
        });

        // ---- move waves (移货批次, wave type 16, opened from the wave list): each line moves goods out of a bin onto the cart (MoveOut), from
        // the cart into a bin (MoveIn), or swaps them (Replace: its goods out, replace_sku_id in); the cart is the pick staging
        java.util.function.BiFunction<JSONObject, Boolean, JSONObject> nextMove = (w, reverse) -> {
            List<JSONObject> open = new ArrayList<>();
            for (Object o : w.getJSONArray("items")) if (left((JSONObject) o).signum() > 0) open.add((JSONObject) o);
            Comparator<JSONObject> byBin = Comparator.comparing(i -> i.getString("bin"));
            if (reverse) byBin = byBin.reversed();
            open.sort(Comparator.comparing((JSONObject i) -> i.getBooleanValue("skipped")).thenComparing(i -> eq(i.getString("move_type"), "MoveIn")).thenComparing(byBin));
            if (open.isEmpty() || eq(w.getString("status"), "Picked")) {
                if (!eq(w.getString("status"), "Picked")) { w.put("status", "Picked"); w.put("picked", now()); }
                return obj("is_finished", true, "wave_status", first(w.getString("break")).isEmpty() ? "Picked" : "break", "wave_id", w.getString("wave_id"));
            }
            JSONObject i = open.get(0), s = sku(i.getString("sku_id"));
            JSONObject r = skuRow(s);
            r.putAll(obj("wave_id", w.getString("wave_id"), "bin", i.getString("bin"), "qty", left(i).intValue(), "TotalBinQty", qty(s.getString("sku_id"), i.getString("bin")).intValue(),
                    "wave_bin", i.getString("wpp_id"), "MoveType", i.getString("move_type"), "IsSeriesNumber", false, "MustSnScanPick", false, "other_skuids", s.getJSONArray("barcodes"),
                    "is_limit_producedbatch", false, "batch_id", "", "produced_date", "", "supplier_id", 0, "is_finished", false, "wave_status", w.getString("status")));
            JSONObject in = sku(i.getString("replace_sku_id"));
            if (in != null)
                r.putAll(obj("replaceIn_sku_id", in.getString("sku_id"), "replaceIn_i_id", in.getString("i_id"), "replaceIn_properties_value", in.getString("properties_value"),
                        "replaceIn_sku_code", barcode(in), "replaceIn_other_skuids", in.getJSONArray("barcodes"), "replaceIn_bin", i.getString("bin"),
                        "replaceIn_qty", i.getIntValue("replace_qty"), "replaceIn_batch_id", "", "replaceIn_produced_date", "", "replaceIn_supplier_id", 0));
            return r;
        };
        java.util.function.Function<Object, JSONObject> moveWave = id -> {
            JSONObject w = mustWave(id);
            if (w.getIntValue("type") != 16) throw fail("批次【" + w.getString("wave_id") + "】不是移货批次");
            return w;
        };
        // {WaveId, IsReverse}: the next line to move.
        on(page, "LoadMovePickItem", c -> nextMove.apply(moveWave.apply(c.argObj(0).getString("WaveId")), c.argObj(0).getBooleanValue("IsReverse")));
        // {waveId, waveBin (the line), skuId, bin, qty, moveType, isSkip, isFinished, replaceInSkuId, replaceInQty}: the line is moved (or left for
        // later, or the task ended), and the next line comes back.
        on(page, "MovePickAndReturnNext", c -> {
            JSONObject a = c.argObj(0), w = moveWave.apply(a.getString("waveId")), line = null;
            for (Object o : w.getJSONArray("items")) if (eq(((JSONObject) o).getString("wpp_id"), a.getString("waveBin"))) line = (JSONObject) o;
            if (a.getBooleanValue("isFinished")) {
                w.put("break", "true");
                w.put("status", "Picked");
                w.put("picked", now());
                log("移货", "移货批次" + w.getString("wave_id") + " 终止", "waveId", w.getString("wave_id"));
                return nextMove.apply(w, false);
            }
            if (line == null || left(line).signum() <= 0 || !eq(line.getString("sku_id"), mustSku(a.getString("skuId")).getString("sku_id")))
                throw fail("移货批次【" + w.getString("wave_id") + "】没有待移的商品【" + a.getString("skuId") + "】");
            if (a.getBooleanValue("isSkip")) {
                line.put("skipped", true);
                return nextMove.apply(w, false);
            }
            String id = line.getString("sku_id"), bin = line.getString("bin"), cart = staging("pick");
            BigDecimal q = left(line);
            if (eq(line.getString("move_type"), "MoveIn")) move(id, cart, bin, q);
            else move(id, bin, cart, q);
            if (eq(line.getString("move_type"), "Replace")) move(line.getString("replace_sku_id"), cart, bin, dec(line.get("replace_qty")));
            line.put("picked_qty", dec(line.get("picked_qty")).add(q));
            line.put("skipped", false);
            w.put("picker", currentUser.getString("name"));
            w.put("status", "Picking");
            log("移货", "移货批次" + w.getString("wave_id") + " " + line.getString("move_type") + " " + bin + " " + id + " x" + q.toPlainString()
                    + (eq(line.getString("move_type"), "Replace") ? " 换入" + line.getString("replace_sku_id") + " x" + line.getIntValue("replace_qty") : ""),
                    "skuId", id, "bin", bin, "qty", q.intValue(), "waveId", w.getString("wave_id"));
            return nextMove.apply(w, false);
        });
    }


    // ---------------------------------------------------------------- stall pickup (拿货指引)

    private void stallPickupRoutes() {
        // Stall pickup (拿货指引): the question types, the stalls by market area with the labels still to be picked up, one stall's goods, and paying for the picked labels.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/GetQuestionTypes", c -> setting("pickupQuestionTypes"));
        java.util.function.BiFunction<JSONObject, Boolean, List<JSONObject>> stallSns = (stall, question) -> {
            List<JSONObject> r = new ArrayList<>();
            for (Object o : stall.getJSONArray("sns")) {
                JSONObject sn = (JSONObject) o;
                if (sn.get("payId") == null && !sn.getBooleanValue("cancelled") && (sn.get("questionType") != null) == question) r.add(sn);
            }
            return r;
        };
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingList", c -> {
            boolean question = eq(c.data().getString("type"), "Question");
            Map<String, JSONObject> areas = new java.util.LinkedHashMap<>();
            for (JSONObject st : list("pickupStalls")) {
                int qty = stallSns.apply(st, question).size();
                if (qty == 0) continue;
                areas.computeIfAbsent(st.getString("areaId"), k -> obj("areaId", st.getString("areaId"), "areaName", st.getString("areaName"), "stalls", new JSONArray()))
                        .getJSONArray("stalls").add(obj("stallId", st.getString("stallId"), "stallName", st.getString("stallName"), "supplierId", st.getString("supplierId"), "supplierCoId", st.getString("supplierCoId"),
                                "phone", st.getString("phone"), "paymentMethod", st.getString("paymentMethod"), "paymentMethodText", st.getString("paymentMethodText"), "hasPrinter", st.getBooleanValue("hasPrinter"), "qty", qty));
            }
            JSONObject pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            return page(new ArrayList<>(areas.values()), Math.max(1, pg.getIntValue("currentPage")), pg.getIntValue("pageSize") == 0 ? 20 : pg.getIntValue("pageSize"));
        });
        java.util.function.Function<JSONObject, JSONObject> mustStall = this::pickupStall;
        java.util.function.Function<List<JSONObject>, JSONArray> skuRows = sns -> {
            Map<String, JSONObject> rows = new java.util.LinkedHashMap<>();
            for (JSONObject sn : sns) {
                JSONObject s = mustSku(sn.getString("skuId"));
                rows.computeIfAbsent(s.getString("sku_id"), k -> obj("skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "propertiesValue", s.getString("properties_value"),
                        "pic", s.getString("pic"), "skuCostPrice", sn.get("costPrice"), "skuSnList", new JSONArray())).getJSONArray("skuSnList")
                        .add(obj("skuSn", sn.getString("skuSn"), "costPrice", sn.get("costPrice"), "printDate", sn.getString("printDate"), "questionType", sn.getString("questionType"), "questionDesc", sn.getString("questionDesc")));
            }
            return new JSONArray(new ArrayList<>(rows.values()));
        };
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", c -> {
            JSONObject st = mustStall.apply(c.data());
            return obj("stallId", st.getString("stallId"), "stallName", st.getString("stallName"), "supplierId", st.getString("supplierId"), "supplierCoId", st.getString("supplierCoId"),
                    "phone", st.getString("phone"), "address", st.getString("address"), "hasPrinter", st.getBooleanValue("hasPrinter"),
                    "pendingSkuList", skuRows.apply(stallSns.apply(st, false)), "questionSkuList", skuRows.apply(stallSns.apply(st, true)), "skuPointList", new JSONArray());
        });
        onApi("/webapi/WmsApi/PDAP2DSkuSn/SearchSkuSnForPick", c -> {
            String code = first(c.data().getString("skuSn"));
            for (JSONObject st : list("pickupStalls"))
                for (Object o : st.getJSONArray("sns")) {
                    JSONObject sn = (JSONObject) o;
                    if (!eq(sn.getString("skuSn"), code)) continue;
                    if (sn.get("payId") != null) throw fail("唯一码已拿货");
                    // a voided label is refused, unless the voided-label screen (废标拿货) asks for it
                    if (sn.getBooleanValue("cancelled") && !c.data().getBooleanValue("ignoreCancelled")) throw fail("标签已作废");
                    JSONObject s = mustSku(sn.getString("skuId"));
                    return obj("skuSn", sn.getString("skuSn"), "skuId", s.getString("sku_id"), "iId", s.getString("i_id"), "name", s.getString("name"), "propertiesValue", s.getString("properties_value"), "pic", s.getString("pic"),
                            "costPrice", sn.get("costPrice"), "skuCostPrice", sn.get("costPrice"), "supplierId", st.getString("supplierId"), "supplierCoId", st.getString("supplierCoId"), "stallId", st.getString("stallId"),
                            "questionType", sn.getString("questionType"), "questionDesc", sn.getString("questionDesc"), "isCancelled", sn.getBooleanValue("cancelled"));
                }
            throw fail("唯一码不存在");
        });
        onApi("/webapi/WmsApi/PDAP2DSkuSn/ToPay", c -> {
            JSONObject d = c.data(), st = mustStall.apply(d);
            JSONArray codes = d.getJSONArray("skuSnList") == null ? new JSONArray() : d.getJSONArray("skuSnList");
            if (codes.isEmpty()) throw fail("请选择标签");
            List<JSONObject> picked = new ArrayList<>();
            for (Object code : codes) {
                JSONObject hit = null;
                // a pending or a voided label of the stall, not yet paid and without a question
                for (Object o : st.getJSONArray("sns")) {
                    JSONObject sn = (JSONObject) o;
                    if (eq(sn.getString("skuSn"), String.valueOf(code)) && sn.get("payId") == null && sn.get("questionType") == null) hit = sn;
                }
                if (hit == null) throw fail("唯一码【" + code + "】不是该档口待拿货的标签");
                picked.add(hit);
            }
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject sn : picked) total = total.add(dec(sn.get("costPrice")));
            String payId = String.valueOf(nextId("pickupPayments", "payId", 26000));
            for (JSONObject sn : picked) sn.put("payId", payId);
            arr("pickupPayments").add(obj("payId", num(payId), "stallId", st.getString("stallId"), "supplierCoId", st.getString("supplierCoId"), "skuSns", codes,
                    "amount", first(d.getString("amount"), total.toPlainString()), "remark", first(d.getString("remark")), "operationType", d.getIntValue("operationType"), "created", now(),
                    "creator", currentUser.getString("u_id"),
                    // paid offline (2): paid; a current-settlement stall paying now: paying; a kept bill (1) or a stall settled later: to be paid
                    "status", d.getIntValue("operationType") == 2 ? "Success" : eq(st.getString("paymentMethod"), "CurrentSettlement") && d.getIntValue("operationType") == 0 ? "Paying" : "Creating"));
            log("档口拿货", "档口" + st.getString("stallName") + " 拿货" + picked.size() + "件");
            return obj("success", true, "successCount", picked.size(), "payId", payId, "payeeName", st.getString("payeeName"), "payeeAccount", st.getString("payeeAccount"), "exceptionBusinessCode", 0);
        });
        // 今日账单: today's pay records, newest first, of one stall or (stallId "0") of all
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            boolean all = eq(first(d.getString("stallId"), "0"), "0");
            String today = now().substring(0, 10);
            List<JSONObject> r = new ArrayList<>(), pays = list("pickupPayments");
            for (int i = pays.size() - 1; i >= 0; i--) {
                JSONObject p = pays.get(i);
                if (!first(p.getString("created")).startsWith(today)) continue;
                if (!all && !(eq(p.getString("stallId"), d.getString("stallId")) && eq(p.getString("supplierCoId"), d.getString("supplierCoId")))) continue;
                r.add(obj("payId", p.getString("payId"), "skuQty", String.valueOf(p.getJSONArray("skuSns").size()), "amount", p.getString("amount"), "created", p.getString("created"),
                        "status", p.getString("status"), "statusText", first(db.getJSONObject("pickupPayStatusTexts").getString(p.getString("status"))),
                        "supplierName", supplierName(mustStall.apply(p).get("supplierId")), "remark", first(p.getString("remark"))));
            }
            return page(r, Math.max(1, pg.getIntValue("currentPage")), pg.getIntValue("pageSize") == 0 ? 20 : pg.getIntValue("pageSize"));
        });
        // A label registered with a question (缺货 and its reason) leaves the pending list for the stall's exceptions; one that is not pending at this stall fails alone.
        onApi("/webapi/WmsApi/PDAP2DSkuSn/QuestionSkuSn", c -> {
            JSONObject d = c.data(), st = mustStall.apply(d);
            JSONArray codes = d.getJSONArray("skuSnList") == null ? new JSONArray() : d.getJSONArray("skuSnList"), failed = new JSONArray();
            if (codes.isEmpty()) throw fail("请选择标签");
            int done = 0;
            for (Object code : codes) {
                JSONObject hit = null;
                for (JSONObject sn : stallSns.apply(st, false)) if (eq(sn.getString("skuSn"), String.valueOf(code))) hit = sn;
                if (hit == null) {
                    failed.add(obj("skuSn", code, "message", "不是该档口待拿货的标签"));
                    continue;
                }
                hit.put("questionType", first(d.getString("questionType")));
                hit.put("questionDesc", first(d.getString("questionDesc")));
                done++;
            }
            log("拿货异常", "档口" + st.getString("stallName") + " 登记" + first(d.getString("questionType")) + done + "件");
            return obj("success", true, "successCount", done, "failSkuSn", failed);
        });
    }


    // ---------------------------------------------------------------- put-away tasks
    /** Put-away tasks (上架任务, 散货上架): the open tasks of the chosen kinds, one task's goods per SKU, a put-away on a bin, closing a task. */
    private void putawayTaskRoutes() {
        java.util.function.Function<String, JSONObject> task = id -> {
            JSONObject t = find("toBinTasks", "wave_id", num(id));
            if (t == null || eq(t.getString("status"), "Closed")) throw fail("上架任务【" + id + "】不存在或已结束");
            return t;
        };
        on("/app/wms/ToBin/ScatteredToBin.aspx", "ScatteredToBinTaskListJSON", c -> {
            JSONObject q = c.argObj(0);
            JSONArray types = q.getJSONArray("types") == null ? new JSONArray() : q.getJSONArray("types");
            String search = first(q.getString("search")), minId = first(q.getString("minid"));
            List<JSONObject> rows = new ArrayList<>(list("toBinTasks"));
            rows.sort((a, b) -> Long.compare(num(b.get("wave_id")), num(a.get("wave_id"))));
            JSONArray r = new JSONArray();
            for (JSONObject t : rows) {
                if (eq(t.getString("status"), "Closed") || !types.contains(t.getString("type"))) continue;
                if (!search.isEmpty() && !t.getString("wave_id").equals(search) && !t.getString("remark").contains(search)) continue;
                if (!minId.isEmpty() && num(t.get("wave_id")) >= num(minId)) continue;
                BigDecimal left = BigDecimal.ZERO;
                for (Object o : t.getJSONArray("items")) left = left.add(dec(((JSONObject) o).get("qty")).subtract(dec(((JSONObject) o).get("picked_qty"))));
                r.add(obj("wave_id", t.get("wave_id"), "type", t.get("type"), "remark", t.getString("remark"), "sku_qty", left, "picker_name", t.getString("picker_name")));
            }
            return r;
        });
        // The put-away screen's counts of a SKU (the offline put-away asks for them): on the staging area put away from, on bins, in packs.
        onApi("/webapi/WmsApi/SkuBinQuery/GetShelveSkuInfo", c -> {
            JSONObject d = c.data();
            String id = mustSku(d.getString("skuId")).getString("sku_id");
            BigDecimal onBins = BigDecimal.ZERO, inPacks = BigDecimal.ZERO;
            for (JSONObject st : stockOf(id)) {
                if (bin(st.getString("bin")) != null) onBins = onBins.add(dec(st.get("qty")));
                else if (pack(st.getString("bin")) != null) inPacks = inPacks.add(dec(st.get("qty")));
            }
            return obj("totalDefaultPackCount", qty(id, staging(first(d.getString("fromWarehouseType"), "in"))), "totalBinCount", onBins, "totalPackCount", inPacks,
                    "orderLock", 0, "SalesQty", 0, "showSalesQtyType", 0);
        });
        // The older scattered-goods list (散货上架): the open scattered tasks (kind 88).
        H taskList = aspx.get("/app/wms/tobin/scatteredtobin.aspx#scatteredtobintasklistjson");
        on("/app/wms/ToBin/ScatteredToBin.aspx", "ScatteredToBinTaskList", c -> {
            c.args = new JSONArray();
            c.args.add("{\"types\":[\"88\"]}");
            return taskList.run(c);
        });
        on("/app/wms/ToBin/ScatteredToBin.aspx", "CalcToBinPDA", c -> {
            JSONObject t = task.apply(c.arg(0));
            Map<String, JSONObject> bySku = new java.util.LinkedHashMap<>();
            for (Object o : t.getJSONArray("items")) {
                JSONObject g = (JSONObject) o;
                if (dec(g.get("qty")).compareTo(dec(g.get("picked_qty"))) <= 0) continue;
                JSONObject s = mustSku(g.getString("sku_id"));
                bySku.computeIfAbsent(s.getString("sku_id"), k -> obj("sku", obj("Skuid", s.getString("sku_id"), "SkuId", s.getString("sku_id"), "IId", s.getString("i_id"),
                        "Name", s.getString("name"), "ShortNameOrName", s.getString("name"), "PropertiesValue", s.getString("properties_value"), "pic", s.getString("pic"), "NumSkuId", skuSnPrefix(s.getString("sku_id"))),
                        "items", new JSONArray(), "isAllowFreePick", t.getBooleanValue("free_pick"), "isPurchase", false)).getJSONArray("items").add(g);
            }
            return new JSONArray(new ArrayList<>(bySku.values()));
        });
        on("/app/wms/ToBin/ScatteredToBin.aspx", "ToBinJSON", c -> {
            JSONObject d = c.argObj(0);
            JSONObject t = task.apply(d.getString("wave_id"));
            String to = bin(d.getString("bin")) == null ? null : bin(d.getString("bin")).getString("bin");
            if (to == null) throw fail("仓位【" + d.getString("bin") + "】不存在");
            JSONObject waves = JSON.parseObject(first(d.getString("waves"), "{}"));
            if (waves.isEmpty()) throw fail("上架数量不能为0");
            for (Map.Entry<String, Object> e : waves.entrySet()) {
                JSONObject g = null;
                for (Object o : t.getJSONArray("items")) if (eq(((JSONObject) o).getString("wave_item_id"), e.getKey())) g = (JSONObject) o;
                if (g == null || !eq(g.getString("sku_id"), d.getString("skuId"))) throw fail("任务明细【" + e.getKey() + "】不存在");
                if (dec(e.getValue()).compareTo(dec(g.get("qty")).subtract(dec(g.get("picked_qty")))) > 0) throw fail("数量大于上架任务中商品数量");
            }
            String from = first(d.getString("fromPackId")).isEmpty() ? staging(d.getString("fromWarehouseType")) : mustLocation(d.getString("fromPackId"));
            move(d.getString("skuId"), from, to, dec(d.get("qty")));
            for (Map.Entry<String, Object> e : waves.entrySet())
                for (Object o : t.getJSONArray("items")) if (eq(((JSONObject) o).getString("wave_item_id"), e.getKey())) ((JSONObject) o).put("picked_qty", dec(((JSONObject) o).get("picked_qty")).add(dec(e.getValue())));
            log("上架任务", "任务" + t.get("wave_id") + " 商品" + d.getString("skuId") + " " + d.get("qty") + "件上架到" + to);
            return obj("wave_id", t.get("wave_id"), "bin", to);
        });
        on("/app/wms/ToBin/ScatteredToBin.aspx", "CloseScatteredToBinTask", c -> {
            JSONObject t = task.apply(c.arg(0));
            t.put("status", "Closed");
            log("上架任务", "任务" + t.get("wave_id") + " 结束");
            return true;
        });
    }

    // ---------------------------------------------------------------- put-away's helpers (zero-stock bins, stock capacity, task lines,
    // task entry by document) and the other WMS screens' lists: other in/out orders to fill, transfer-out cancel, count labels,
    // the purchase chooser, unique codes' bins and the owner's settings.

    /** The bins a SKU is bound to, has a capacity limit on, or was put on (the operation log), where it now has none: the put-away screens' 0库存仓位. */
    private JSONArray zeroStockBins(JSONObject s) {
        String id = s.getString("sku_id");
        Set<String> bins = new LinkedHashSet<>();
        if (!first(s.getString("bind_bin")).isEmpty()) bins.add(s.getString("bind_bin"));
        for (Object b : skuCapacity(s).getJSONArray("skuBins")) bins.add(((JSONObject) b).getString("bin"));
        for (JSONObject l : list("workLog")) if (eq(l.getString("skuId"), id) && bin(l.getString("bin")) != null) bins.add(bin(l.getString("bin")).getString("bin"));
        JSONArray r = new JSONArray();
        for (String b : bins) {
            if (bin(b) == null || qty(id, b).signum() != 0) continue;
            String wh = whIdOf(b);
            r.add(obj("pack_item_id", 0, "bin", bin(b).getString("bin"), "pack_id", bin(b).getString("bin"), "pack_type", typeOfWh(wh), "wh_id", num(wh), "co_id", num(coId()),
                    "sku_id", id, "qty", 0, "batch_id", "", "supplier_id", s.getString("supplier_id"), "created", "", "expiration_date", ""));
        }
        return r;
    }

    /** An in/out order of LIST as LoadOtherInList/LoadOtherOutList answer it: its status (WaitConfirm while it waits to be filled) and warehouse. */
    private JSONArray otherOrderRows(String list, String ioId) {
        JSONObject io = find(list, "io_id", ioId);
        if (io == null) throw fail("单据【" + ioId + "】不存在");
        JSONObject w = find("warehouses", "wh_id", first(io.getString("wh_id"), whIdOf(first(io.getString("to"), io.getString("from")))));
        if (w == null) w = find("warehouses", "wh_id", "1");
        return new JSONArray(List.of(obj("io_id", io.getString("io_id"), "co_id", coId(), "status", first(io.getString("status"), "Confirmed"), "type", first(io.getString("type"), "采购进仓"),
                "whInfo", obj("WhId", w.getString("wh_id"), "WhType", w.getString("type"), "Name", w.getString("name")))));
    }

    private void putawayHelperAndOtherListRoutes() {
        // (IsInit, SkuId, FromWarehouseType) -> {pack_item}: the SKU's bins that now hold none of it.
        on("/app/wms/ToPack/ToBin.aspx", "GetEmptyStockJson", c -> obj("pack_item", zeroStockBins(mustSku(c.argObj(0).getString("SkuId")))));
        // The stock capacity (库存容量) the put-away screen edits: {skuId, qty} becomes the SKU's upper limit (as 商品库容 keeps it).
        on("/app/wms/Wave/IntelligenceWave.aspx", "SaveSkuStore", c -> {
            JSONObject a = c.argObj(0);
            JSONObject s = mustSku(a.getString("skuId"));
            if (dec(a.get("qty")).signum() < 0) throw fail("库存容量不能小于0");
            JSONObject cap = find("skuCapacities", "skuId", s.getString("sku_id"));
            if (cap == null) arr("skuCapacities").add(cap = obj("skuId", s.getString("sku_id"), "maxQty", 0, "minQty", 0, "skuBins", new JSONArray()));
            cap.put("maxQty", dec(a.get("qty")).intValue());
            log("库存容量", s.getString("sku_id") + " 库存容量改为" + cap.getIntValue("maxQty"), "skuId", s.getString("sku_id"));
            return true;
        });
        // The older scattered put-away's box scan (sku, box): the box's place (pack_bin, a staging by its type), the SKU's count in it and its bins.
        on("/app/wms/ToPack/ToBin.aspx", "GetSkuBinInfo", c -> {
            JSONObject p = pack(c.arg(1));
            if (p == null) throw fail("箱号【" + c.arg(1) + "】不存在");
            c.body = obj("data", obj("SkuId", c.arg(0), "PackId", p.getString("pack_id")));
            JSONObject r = (JSONObject) api.get("/webapi/wmsapi/skubinquery/loadandcalcskubininfos").run(c);
            JSONObject g = r.getJSONArray("sku_bin_items").getJSONObject(0);
            r.putAll(obj("pack_id", p.getString("pack_id"), "pack_bin", first(stagingType(p.getString("bin")), p.getString("bin")), "fromPackQty", qty(r.getString("sku_id"), p.getString("pack_id")),
                    "sku_bin_items", g.getJSONArray("SkuBinItemsWhId"), "name", sku(r.getString("sku_id")).getString("name"), "i_id", sku(r.getString("sku_id")).getString("i_id")));
            return r;
        });
        // A put-away task's lines (ToBinSkuListBean): the SKU list of 上架任务 closes the task when nothing is left.
        on("/app/wms/ToBin/ScatteredToBin.aspx", "LoadWaveItemList", c -> {
            JSONObject t = find("toBinTasks", "wave_id", num(c.arg(0)));
            if (t == null || eq(t.getString("status"), "Closed")) throw fail("上架任务【" + c.arg(0) + "】不存在或已结束");
            JSONArray r = new JSONArray();
            for (Object o : t.getJSONArray("items")) {
                JSONObject g = (JSONObject) o, s = mustSku(g.getString("sku_id"));
                r.add(obj("WaveItemId", g.getString("wave_item_id"), "SkuId", s.getString("sku_id"), "Name", s.getString("name"), "PropertiesValue", s.getString("properties_value"),
                        "Pic", s.getString("pic"), "Bin", g.getString("bin"), "PackId", first(g.getString("pack_id")), "Qty", dec(g.get("qty")), "PickedQty", dec(g.get("picked_qty")),
                        "BatchId", "", "ProducedDate", "", "ExpirationDate", ""));
            }
            return r;
        });
        // 任务录入 by goods: (code, warehouse type) -> the SKU and its count on that type's staging.
        on("/app/wms/ToBin/ScatteredToBin.aspx", "CheckSkuIdPDA", c -> {
            Object[] f = skuByCode(c.arg(0));
            if (f == null) throw fail("商品编码【" + c.arg(0) + "】不存在");
            JSONObject s = (JSONObject) f[0];
            String type = db.getJSONObject("stagings").containsKey(c.arg(1)) ? c.arg(1) : "default";
            return obj("sku", skuInfo(s, c.arg(0), (Integer) f[1]), "qty", qty(s.getString("sku_id"), staging(type)));
        });
        // 任务录入 by document {type: express|order|purchase|inout, no, fromWarehouseType}: the document's goods with their count on the staging (from_qty);
        // Leak when the staging holds less than a line.
        on("/app/wms/ToBin/ScatteredToBin.aspx", "GetGridItemsByJson", c -> {
            JSONObject a = c.argObj(0);
            String type = first(a.getString("type")), no = first(a.getString("no")).trim();
            Map<String, BigDecimal> goods = new LinkedHashMap<>();
            if (eq(type, "express") || eq(type, "order")) {
                JSONObject o = orderByScan(no) != null ? orderByScan(no) : eq(type, "order") ? order(no) : null;
                if (o == null) throw fail((eq(type, "express") ? "快递单号【" : "订单号【") + no + "】不存在");
                for (Object i : o.getJSONArray("items")) goods.merge(((JSONObject) i).getString("sku_id"), dec(((JSONObject) i).get("qty")), BigDecimal::add);
            } else if (eq(type, "purchase")) {
                JSONObject po = purchase(no);
                if (po == null) throw fail("采购单【" + no + "】不存在");
                for (Object i : po.getJSONArray("items")) goods.merge(((JSONObject) i).getString("sku_id"), dec(((JSONObject) i).get("qty")), BigDecimal::add);
            } else {
                JSONObject io = find("purchaseIns", "io_id", no);
                if (io == null) throw fail("单据【" + no + "】不存在");
                goods.putAll(ioQtys(io));
            }
            String from = staging(db.getJSONObject("stagings").containsKey(a.getString("fromWarehouseType")) ? a.getString("fromWarehouseType") : "default");
            JSONArray rows = new JSONArray();
            boolean leak = false;
            for (Map.Entry<String, BigDecimal> e : goods.entrySet()) {
                JSONObject s = mustSku(e.getKey());
                BigDecimal have = qty(s.getString("sku_id"), from);
                leak |= e.getValue().compareTo(have) > 0;
                rows.add(obj("SkuId", s.getString("sku_id"), "IId", s.getString("i_id"), "Name", s.getString("name"), "PropertiesValue", s.getString("properties_value"),
                        "qty", e.getValue(), "from_qty", have));
            }
            return obj("IOItems", rows, "Leak", leak && !(eq(type, "purchase") && a.getBooleanValue("isAllowFreePick")), "NotExist", false);
        });
        // The search screen's bin: the goods bound to it.
        H boundToBin = aspx.get("/app/wms/combine.aspx#getbindskulistbybin");
        on("/app/wms/Combine.aspx", "SearchBinBindItemSku", c -> {
            String bin = first(c.argObj(0).getString("bin"));
            if (bin(bin) == null) throw fail("仓位【" + bin + "】不存在");
            c.args = new JSONArray(List.of(bin(bin).getString("bin")));
            return boundToBin.run(c);
        });
        // 其它入库 / 其它出库 with 输入单号: the order typed, to be filled only while WaitConfirm.
        on("/app/wms/otherOut/OtherOut.aspx", "LoadOtherInList", c -> otherOrderRows("purchaseIns", c.argObj(0).getString("io_id")));
        on("/app/wms/otherOut/OtherOut.aspx", "LoadOtherOutList", c -> otherOrderRows("otherOuts", c.argObj(0).getString("io_id")));
        // {sku_id, ioId}: whether the goods are on the waiting other in/out order typed.
        onApi("/webapi/WmsApi/OtherOut/CheckInoutSkuId", c -> {
            JSONObject d = c.data();
            JSONObject io = find("purchaseIns", "io_id", d.getString("ioId"));
            if (io == null) io = find("otherOuts", "io_id", d.getString("ioId"));
            if (io == null) throw fail("单据【" + d.getString("ioId") + "】不存在");
            String id = mustSku(d.getString("sku_id")).getString("sku_id");
            if (!ioQtys(io).containsKey(id)) throw fail("商品【" + id + "】不在单据【" + io.getString("io_id") + "】中");
            return true;
        });
        // 跨仓调拨出 by box: 取消调拨 cancels the order still waiting to go out; its boxes stay where they are.
        on("/app/wms/pack/Allocate.aspx", "CanncelQuterAllocateOut", c -> {
            JSONObject al = find("allocations", "io_id", c.arg(0));
            if (al == null || !eq(al.getString("status"), "WaitOut")) throw fail("调拨单【" + c.arg(0) + "】不是待出库状态，不能取消");
            al.put("status", "Cancelled");
            log("调拨出", "调拨单" + al.getString("io_id") + " 取消，" + al.getJSONArray("packs").size() + "箱解除绑定", "ioId", al.getString("io_id"));
            al.put("packs", new JSONArray());
            return true;
        });
        // The count labels to choose from (盘点 with 标记标签): those kept, with those counts were saved under.
        on("/app/wms/Pack/ItemCount.aspx", "LoadStockTakeLabels", c -> arr("stockTakeLabels"));
        // The purchase chooser of receiving and quick put-away: confirmed purchases, filtered as the search screen asks, a page at a time.
        on("/app/wms/incount/incount.aspx", "GetPdaPurchaseList", c -> {
            JSONObject a = c.argObj(0);
            String code = first(a.getString("skuId"), a.getString("skuCode"), a.getString("iId"));
            Object[] byCode = skuByCode(code);
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject po : list("purchases")) {
                if (!eq(po.getString("status"), "Confirmed")) continue;
                JSONObject row = poRow(po);
                String seller = first(a.getString("seller"));
                if (!seller.isEmpty() && !List.of(seller.split(",")).contains(row.getString("seller")) && !List.of(seller.split(",")).contains(po.getString("supplier_id"))) continue;
                if (!first(a.getString("remark")).isEmpty() && !first(po.getString("remark")).contains(a.getString("remark"))) continue;
                if (!first(a.getString("lid")).isEmpty() && !eq(po.getString("l_id"), a.getString("lid"))) continue;
                if (!code.isEmpty()) {
                    boolean has = false;
                    for (Object i : po.getJSONArray("items")) {
                        JSONObject s = sku(((JSONObject) i).getString("sku_id"));
                        has |= s != null && (eq(s.getString("sku_id"), code) || eq(s.getString("i_id"), code) || byCode != null && eq(((JSONObject) byCode[0]).getString("sku_id"), s.getString("sku_id")));
                    }
                    if (!has) continue;
                }
                r.add(row);
            }
            return page(r, Math.max(1, a.getIntValue("pageIndex")), a.getIntValue("pageSize") == 0 ? 20 : a.getIntValue("pageSize"));
        });
        // [unique codes] -> {code: bin} for those lying on a bin (a box's bin for a code in a box).
        on("/app/wms/Combine.aspx", "LoadSkuSnBins", c -> {
            JSONObject r = new JSONObject(true);
            for (Object sn : c.argArr(0)) {
                JSONObject x = find("skuSns", "sku_sn", String.valueOf(sn));
                String at = x == null ? null : x.getString("bin");
                if (at != null && pack(at) != null) at = pack(at).getString("bin");
                if (at != null && bin(at) != null) r.put(String.valueOf(sn), bin(at).getString("bin"));
            }
            return r;
        });
        // The owner chosen on the WMS home: its box, unique-code and seeding settings.
        on("/app/wms/Combine.aspx", "LoadOwnerInfo", c -> {
            JSONObject s = wmsSetting(currentUser);
            return obj("PackActivated", s.getBooleanValue("PackActivated"), "SkuSnActivated", s.getBooleanValue("SkuSnActivated"), "NumSkuSNLength", s.getIntValue("NumSkuSNLength"),
                    "SeedQty", s.getBooleanValue("SeedQty"));
        });
    }



    // ---------------------------------------------------------------- the offline seeding list's resubmit (ErpSeedOfflineWaveListActivity): a wave's saved seeds sown into their orders; 0 = saved.
    private void offlineSeedingRoutes() {
        onApi("/webapi/WmsApi/SeedWave/SeedQtys", c -> {
            JSONObject d = c.data();
            JSONObject w = mustWave(d.getString("wave_id"));
            JSONArray skus = d.getJSONArray("seedSkus");
            for (Object x : skus == null ? new JSONArray() : skus) {
                JSONObject k = (JSONObject) x;
                seedOrder(w, k.getString("io_id"), k.getString("sku_id"), dec(k.get("qty")));
            }
            return 0;
        });
    }

    // ---------------------------------------------------------------- pick-and-seed (边拣边播) on the wave pick screens: a wave marked pick_seed (pick_seed_v2: picked
    // on ErpPickV2Activity) has its orders as cells numbered from 0 (pickSeedCells); the seed screen (IErpLookSkuSeededNewActivity) sows each pick into them through
    // PickSeedCheckToNext / Pick and adjusts a cell's shortage; its 已播 screens (ErpLookSkuSeededLastActivity, ErpLookSkuSeededTableActivity) show a goods' cells.
    private void pickAndSeedRoutes() {
        // a goods' pieces picked and sown in a wave, with its cells; the screen reads SkuId
        H seeded = c -> {
            JSONObject a = c.argObj(0), w = mustWave(first(a.getString("WaveId"), a.getString("waveId")));
            String id = mustSku(first(a.getString("SkuId"), a.getString("skuId"))).getString("sku_id");
            BigDecimal picked = pickedOf(w, id), sown = BigDecimal.ZERO;
            JSONArray cells = new JSONArray();
            for (Object x : pickSeedCells(w)) {
                JSONObject cell = (JSONObject) x, item = cellItem(cell, id);
                if (item == null) continue;
                sown = sown.add(dec(item.get("seed_qty")));
                cells.add(obj("idx", cell.getIntValue("idx"), "io_id", cell.getLongValue("io_id"), "qty", dec(item.get("qty")), "seed_qty", dec(item.get("seed_qty"))));
            }
            return obj("WaveId", w.getLongValue("wave_id"), "SkuId", id, "pickedQty", picked, "seededQty", sown, "Inouts", cells);
        };
        on("/app/wms/wave/pickwave.aspx", "LoadPickSeededQtyJson", seeded);
        on("/app/wms/wave/seedwave.aspx", "LoadSeededQtyJson", seeded);
        // the wave's order (cell) a goods' unique code belongs to: the order it was sent with, else the first that still lacks its goods
        on("/app/wms/wave/seedwave.aspx", "LoadSeedInoutBySkusnJson", c -> {
            JSONObject a = c.argObj(0), w = mustWave(a.getString("WaveId"));
            JSONObject sn = find("skuSns", "sku_sn", a.getString("SkuId"));
            if (sn == null) throw fail("唯一码【" + a.getString("SkuId") + "】不存在");
            JSONObject hit = null;
            for (Object x : pickSeedCells(w)) {
                JSONObject cell = (JSONObject) x, item = cellItem(cell, sn.getString("sku_id"));
                if (eq(cell.getString("io_id"), sn.getString("io_id"))) return cell;
                if (hit == null && item != null && dec(item.get("seed_qty")).compareTo(dec(item.get("qty"))) < 0) hit = cell;
            }
            if (hit == null) throw fail("唯一码【" + a.getString("SkuId") + "】的商品不在批次【" + w.getString("wave_id") + "】待播的订单中");
            return hit;
        });
        // 播种表: per cell, the pieces its order wants of the goods' style, by size (properties_value)
        on("/app/wms/wave/pickwave.aspx", "FindInoutGroupPvSize", c -> {
            JSONObject a = c.argObj(0), w = mustWave(a.getString("wave_id")), s = mustSku(a.getString("sku_id"));
            JSONObject r = new JSONObject(true);
            for (Object x : pickSeedCells(w)) {
                JSONObject sizes = new JSONObject(true);
                for (Object i : ((JSONObject) x).getJSONArray("items")) {
                    JSONObject it = (JSONObject) i;
                    if (eq(sku(it.getString("sku_id")).getString("i_id"), s.getString("i_id")))
                        sizes.put(it.getString("properties_value"), sizes.getIntValue(it.getString("properties_value")) + dec(it.get("qty")).intValue());
                }
                if (!sizes.isEmpty()) r.put(((JSONObject) x).getString("idx"), sizes);
            }
            return r;
        });
        // V2's cells of a goods (binIds: every cell; binIdSeedIoInfo: those whose order wants it; status 0 nothing sown, 1 part, 3 full, 4 cancelled)
        onApi("/webapi/WmsApi/Pick/LoadWaveSeedBinId", c -> {
            JSONObject d = c.data(), w = mustWave(d.getString("waveId"));
            String id = mustSku(d.getString("skuId")).getString("sku_id");
            JSONArray ids = new JSONArray(), infos = new JSONArray();
            for (Object x : pickSeedCells(w)) {
                JSONObject cell = (JSONObject) x, item = cellItem(cell, id);
                ids.add(cell.getIntValue("idx"));
                if (item != null) infos.add(obj("binId", cell.getString("idx"), "binIdSeedStatus", cellStatus(cell, item), "ioId", cell.getString("io_id"),
                        "pickQty", dec(item.get("qty")).intValue(), "seededQty", dec(item.get("seed_qty")).intValue()));
            }
            return obj("binIds", ids, "binIdSeedIoInfo", infos);
        });
        // the same for the seeding screens' dynamic seeding: one cabinet per order, binId from 0
        onApi("/webapi/WmsApi/SeedWave/GetAlreadySeedData", c -> {
            JSONObject d = c.data(), w = mustWave(d.getString("waveId"));
            String id = mustSku(d.getString("skuId")).getString("sku_id");
            JSONArray cells = pickSeedCells(w), infos = new JSONArray();
            for (Object x : cells) {
                JSONObject cell = (JSONObject) x, item = cellItem(cell, id);
                if (item != null) infos.add(obj("binId", cell.getIntValue("idx"), "skuId", id, "totalQty", dec(item.get("qty")).intValue(),
                        "seededQty", dec(item.get("seed_qty")).intValue(), "status", cellStatus(cell, item), "ioId", cell.getString("io_id")));
            }
            return obj("orderCount", cells.size(), "skuSeedCabinetInfos", infos);
        });
        // a shortage found at the seed screen: each cell (binId) gives back what was sown into it of the goods, up to its adjustQty; those pieces leave the
        // wave's picked quantity and go back from the pick staging to the bin. The answer: the next pick, with the cells to take goods out of (binIdReturnQty).
        H adjust = c -> {
            JSONObject d = c.path.toLowerCase().startsWith("/webapi") ? c.data() : c.argObj(0);
            JSONObject w = mustWave(first(d.getString("waveId"), d.getString("WaveId")));
            String id = mustSku(first(d.getString("skuId"), d.getString("SkuId"))).getString("sku_id");
            JSONArray cells = pickSeedCells(w), back = new JSONArray();
            JSONArray adjusts = d.getJSONArray("binIdAdjustSeedQty");
            for (Object x : adjusts == null ? new JSONArray() : adjusts) {
                int b = ((JSONObject) x).getIntValue("binId");
                if (b < 0 || b >= cells.size()) throw fail("播种柜【" + (b + 1) + "】不在批次【" + w.getString("wave_id") + "】中");
                JSONObject o = waveOrders(w).get(b), item = null;
                for (Object i : o.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), id)) item = (JSONObject) i;
                if (item == null) throw fail("出库单【" + o.getString("io_id") + "】不需要商品【" + id + "】");
                BigDecimal n = dec(((JSONObject) x).get("adjustQty")).min(dec(item.get("seed_qty")));
                if (n.signum() <= 0) continue;
                item.put("seed_qty", dec(item.get("seed_qty")).subtract(n));
                BigDecimal rest = n;
                for (Object i : w.getJSONArray("items")) {
                    JSONObject line = (JSONObject) i;
                    BigDecimal t = rest.min(dec(line.get("picked_qty")));
                    if (!eq(line.getString("sku_id"), id) || t.signum() <= 0 || first(d.getString("bin")).length() > 0 && !eq(line.getString("bin"), d.getString("bin"))) continue;
                    move(id, staging(w.getIntValue("type") == 8 ? "bin.1.add" : "pick"), line.getString("bin"), t);
                    line.put("picked_qty", dec(line.get("picked_qty")).subtract(t));
                    rest = rest.subtract(t);
                }
                if (!eq(w.getString("status"), "WaitPick")) w.put("status", "Picking");
                back.add(obj("binId", b, "returnQty", n));
                log("边拣边播缺货", "批次" + w.getString("wave_id") + " " + id + " 缺" + n.toPlainString() + "，从" + (b + 1) + "号柜取回", "skuId", id, "qty", n.intValue(),
                        "waveId", w.getString("wave_id"), "ioId", o.getString("io_id"));
            }
            JSONArray rs = pickable(routes(w, false));
            JSONObject r = rs.isEmpty() ? new JSONObject(true) : rs.getJSONObject(0).clone();
            r.putAll(obj("is_finished", rs.isEmpty(), "binIdReturnQty", back));
            return c.path.toLowerCase().startsWith("/webapi") ? r.toJSONString() : r;
        };
        onApi("/webapi/WmsApi/Pick/AdjustPickSeededQty", adjust);
        on("/app/wms/wave/pickwave.aspx", "AdjustPickSeededQty", adjust);
    }

    /** A pick-and-seed wave's orders as the pick screens' cells: seedWave's Inouts numbered from 0 (idx, bin_id) in the wave's order. */
    private JSONArray pickSeedCells(JSONObject w) {
        JSONArray cells = seedWave(w).getJSONArray("Inouts");
        for (int i = 0; i < cells.size(); i++) cells.getJSONObject(i).putAll(obj("idx", i, "bin_id", i));
        return cells;
    }

    /** A cell's line of a goods (of a combined goods, its first part's), or null. */
    private JSONObject cellItem(JSONObject cell, String skuId) {
        for (Object i : cell.getJSONArray("items")) if (eq(((JSONObject) i).getString("sku_id"), skuId) || eq(((JSONObject) i).getString("combine_sku_id"), skuId)) return (JSONObject) i;
        return null;
    }

    /** A cell's state for a goods: 4 its order cancelled, 0 nothing sown, 3 all sown, 1 part. */
    private int cellStatus(JSONObject cell, JSONObject item) {
        JSONObject o = order(cell.get("o_id"));
        if (o != null && eq(o.getString("status"), "Cancelled")) return 4;
        BigDecimal sown = dec(item.get("seed_qty"));
        return sown.signum() <= 0 ? 0 : sown.compareTo(dec(item.get("qty"))) >= 0 ? 3 : 1;
    }

    /** Sows the cells a pick was put into (the seed screen's io_id, sku_id, seed_qty) into their orders. */
    private void seedCells(JSONObject w, JSONArray cells) {
        for (Object x : cells == null ? new JSONArray() : cells) {
            JSONObject k = (JSONObject) x;
            if (dec(k.get("seed_qty")).signum() > 0) seedOrder(w, k.getString("io_id"), k.getString("sku_id"), dec(k.get("seed_qty")));
        }
    }


    // ---------------------------------------------------------------- the goods of a warehouse for the sku list (ErpSkuListActivity), filtered by the goods filter screen's fields, 20 a page.
    private void skuListRoutes() {
        on("/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoByWhID", c -> {
            JSONObject q = JSON.parseObject(first(c.arg(0), "{}"));
            String wh = first(q.getString("wh_id"), "2");
            JSONArray rows = new JSONArray();
            for (JSONObject s : list("skus")) {
                if (!first(q.getString("sku_id")).isEmpty() && !s.getString("sku_id").contains(q.getString("sku_id"))) continue;
                if (!first(q.getString("i_id")).isEmpty() && !eq(s.getString("i_id"), q.getString("i_id"))) continue;
                if (!first(q.getString("sku_name")).isEmpty() && !s.getString("name").contains(q.getString("sku_name"))) continue;
                rows.add(obj("sku_id", s.getString("sku_id"), "IId", s.getString("i_id"), "name", s.getString("name"), "pic", s.getString("pic"),
                        "properties_value", s.getString("properties_value"), "qty", whQty(s.getString("sku_id"), wh).toPlainString()));
            }
            int size = q.getIntValue("pageSize") <= 0 ? 20 : q.getIntValue("pageSize"), from = (Math.max(q.getIntValue("pageIndex"), 1) - 1) * size;
            return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        });
    }


    // ---------------------------------------------------------------- workload entry by wave and order number; photo entry (图片录入)

    private void workloadAndPhotoRoutes() {
        // Workload entry (工作量补入): a wave number, or the waybill of one of its orders, names the wave (Data 0 when none is found).
        on("/app/wms/outcheck/packageEntries.aspx", "CheckWaveId", c -> {
            JSONObject w = wave(c.arg(0)), o = w == null ? orderByScan(c.arg(0)) : null;
            long id = w != null ? w.getLongValue("wave_id") : o != null ? o.getLongValue("wave_id") : 0;
            return obj("Data", id, "CrossBorder", false);
        });
        // Registration of a wave or an order to a person: ActionType 1 packing, 2 picking (拣货补入), 3 checking (验货补入); once per kind
        // (a second registration answers RePackage without Auth, as PackageEntiresByLid does).
        java.util.function.BiFunction<JSONObject, JSONObject, JSONObject> register = (a, x) -> {
            int action = a.getIntValue("ActionType");
            String kind = action == 2 ? "拣货补入" : action == 3 ? "验货补入" : "打包登记", field = action == 2 ? "entry_picker" : action == 3 ? "entry_checker" : "packer";
            if (x.get(field) != null) return obj("Success", true, "Auth", false, "RePackage", true, "Message", "");
            x.put(field, a.getString("packer"));
            x.put(field + "_name", a.getString("packerName"));
            String what = x.get("o_id") != null ? "订单" + x.getString("o_id") : "批次" + x.getString("wave_id");
            log(kind, what + " 登记人" + a.getString("packerName"), x.get("o_id") != null ? "ioId" : "waveId", x.get("o_id") != null ? x.getString("io_id") : x.getString("wave_id"));
            return obj("Success", true, "Auth", false, "RePackage", false, "Message", "");
        };
        on("/app/wms/outcheck/packageEntries.aspx", "PackageEntiresByWaveId", c -> {
            JSONObject a = c.argObj(0), w = wave(a.getString("waveId"));
            if (w == null) return obj("Success", false, "Auth", false, "RePackage", false, "Message", "拣货批次【" + a.getString("waveId") + "】不存在");
            return register.apply(a, w);
        });
        on("/app/wms/outcheck/packageEntries.aspx", "PackageEntiresByOId", c -> {
            JSONObject a = c.argObj(0), o = find("orders", "o_id", a.getString("oid"));
            if (o == null || o.get("io_id") == null) return obj("Success", false, "Auth", false, "RePackage", false, "Message", "内部订单号【" + a.getString("oid") + "】不存在");
            return register.apply(a, o);
        });

        // Photo entry (图片录入): each SKU's photo label (已拍照 / 未拍照 / 不拍照, none = 未拍照) in photoLabels, its photos (ImageListItem
        // form) in skuImages; a photo (uploaded to the picture store before) joins a SKU's library by its name. Training the search is outside.
        java.util.function.Supplier<JSONObject> photoLabels = () -> {
            if (db.getJSONObject("photoLabels") == null) db.put("photoLabels", new JSONObject());
            return db.getJSONObject("photoLabels");
        };
        on("/mobile/service/sku/sku.aspx", "GetLabelQty", c -> {
            Map<String, Integer> n = new LinkedHashMap<>(Map.of("已拍照", 0));
            n.put("未拍照", 0);
            n.put("不拍照", 0);
            for (JSONObject s : list("skus")) if (s.getIntValue("enabled") == 1) n.merge(first(photoLabels.get().getString(s.getString("sku_id")), "未拍照"), 1, Integer::sum);
            JSONArray r = new JSONArray();
            for (Map.Entry<String, Integer> e : n.entrySet()) r.add(obj("label", e.getKey(), "qty", String.valueOf(e.getValue())));
            return r;
        });
        on("/mobile/service/sku/sku.aspx", "SaveItemLable", c -> {
            JSONObject a = c.argObj(0), s = mustSku(a.getString("SkuId"));
            JSONArray add = a.getJSONArray("AddLabels"), remove = a.getJSONArray("RemoveLabels");
            String id = s.getString("sku_id"), now = photoLabels.get().getString(id);
            if (remove != null && now != null && remove.contains(now)) photoLabels.get().remove(id);
            if (add != null && !add.isEmpty()) photoLabels.get().put(id, add.getString(0));
            log("商品标签", "商品" + id + " 标签" + first(photoLabels.get().getString(id), "未拍照"), "skuId", id);
            return "true";
        });
        onApi("/webapi/ItemApi/ImageSearch/GetSkuImages", c -> {
            JSONArray r = new JSONArray();
            for (JSONObject i : list("skuImages")) if (eq(i.getString("skuId"), c.data().getString("skuId"))) r.add(obj("name", i.getString("name"), "url", i.getString("url")));
            return r;
        });
        onApi("/webapi/ItemApi/ImageSearch/AddSkuImage", c -> {
            JSONObject d = c.data(), s = mustSku(d.getString("skuId"));
            if (first(d.getString("name")).isEmpty()) throw fail("请先上传图片");
            arr("skuImages").add(obj("skuId", s.getString("sku_id"), "name", d.getString("name"), "url", d.getString("url"), "created", now()));
            log("图片录入", "商品" + s.getString("sku_id") + " 上传图片" + d.getString("name"), "skuId", s.getString("sku_id"));
            return null;
        });
    }


    // ---------------------------------------------------------------- the history cost price's warehouse chooser

    /** The warehouse companies (the own company's warehouse, its partners) and the SKU's history cost prices per warehouse company (historyCostPrices). */
    private void historyCostPriceRoutes() {
        on("/mobile/service/scm/sales.aspx", "GetWmsList", c -> {
            JSONArray r = new JSONArray();
            r.add(obj("value", coId(), "text", whName("1")));
            for (JSONObject p : list("partners")) r.add(obj("value", p.getString("co_id"), "text", p.getString("co_name")));
            return obj("data", r);
        });
        onApi("/webapi/ItemApi/CompanyInfo/GetConfig", c -> (JSONObject) setting("companyConfig"));
        onApi("/webapi/ItemApi/ItemSku/GetHistoryCostPriceV2", c -> {
            JSONObject d = c.data(), maps = new JSONObject(true);
            JSONArray skuIds = d.getJSONArray("skuIds"), coIds = d.getJSONArray("wmsCoIds");
            if (skuIds == null || skuIds.isEmpty()) throw fail("请选择商品");
            for (Object id : skuIds) {
                JSONObject s = mustSku(String.valueOf(id));
                JSONArray rows = new JSONArray();
                for (JSONObject h : list("historyCostPrices")) {
                    boolean ofCo = coIds == null || coIds.isEmpty() ? eq(h.getString("wms_co_id"), coId()) : coIds.stream().anyMatch(co -> eq(String.valueOf(co), h.getString("wms_co_id")));
                    if (ofCo && eq(h.getString("sku_id"), s.getString("sku_id")))
                        rows.add(obj("sku_id", h.getString("sku_id"), "begin_date", h.getString("begin_date"), "end_date", h.getString("end_date"), "cost_price", h.getString("cost_price"), "remark", first(h.getString("remark"))));
                }
                maps.put(s.getString("sku_id"), rows);
            }
            return obj("skuHistoryCostPriceMaps", maps);
        });
    }



    // ---------------------------------------------------------------- the app update check. A version record per app id and channel (appVersions; "developer" is the release channel, "developer-test" the
    // developer one). /crm/app/checkUpdate (webapi; the release record, hasNewVersion as the record says: the body carries no version) and the
    // version server's /sdrms/checkversion (form packname, channel; plain JSON {resultCode 1, resultObj}, no aspx envelope, so serve() hands /sdrms/ to
    // versionServer); the record's file is served at /sdrms/download/<file> (a small stand-in package).
    private void updateCheckRoutes() {
        onApi("/crm/app/checkUpdate", c -> {
            JSONObject v = versionRecord(c.data().getString("appId"), "developer");
            if (v == null) return obj("hasNewVersion", false, "newVersion", null);
            return obj("hasNewVersion", v.getBooleanValue("hasNewVersion"), "newVersion", obj("appMd5", v.getString("appMd5"), "appId", v.getString("appId"),
                    "createDateFormat", v.getString("createDateFormat"), "versionCode", v.getIntValue("versionCode"), "versionName", v.getString("versionName"),
                    "appName", v.getString("appName"), "updateContent", v.getString("updateContent"), "updateType", v.getIntValue("updateType"), "storeUrl", "",
                    "appType", v.getIntValue("appType"), "appSize", v.getString("appSize"), "url", "http://" + first(c.host, "127.0.0.1") + "/sdrms/download/" + v.getString("file"),
                    "enterpriseUrl", ""));
        });
    }

    // ---------------------------------------------------------------- 关于我们 (Mine tab): the page MapiConfig.URL_ABOUT names, ?from=Android&version=…

    private void aboutPageRoutes() {
        // The app and its version from the query, with the name and notes of that version's record (appVersions) when there is one.
        onPage("/mobile/about.aspx", c -> {
            String version = first(c.query.get("version"));
            JSONObject v = find("appVersions", "versionName", version);
            return html("关于我们", "应用", (v == null ? "" : v.getString("appName") + " ") + first(c.query.get("from")), "版本", version,
                    "版本说明", v == null ? "" : v.getString("updateContent"));
        });
    }

    private JSONObject versionRecord(String appId, String channel) {
        for (JSONObject v : list("appVersions")) if (eq(v.getString("appId"), appId) && eq(v.getString("channel"), channel)) return v;
        return null;
    }

    /** The version server (/sdrms/): plain JSON {resultCode, resultObj} without the aspx envelope, and the version record's file. */
    private void versionServer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), host = first(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1");
        byte[] out;
        int status = 200;
        synchronized (db) {
            if (path.startsWith("/sdrms/download/")) {
                JSONObject v = find("appVersions", "file", path.substring("/sdrms/download/".length()));
                out = v == null ? new byte[0] : ("stand-in package " + v.getString("appId") + " " + v.getString("versionName") + "\n").getBytes(StandardCharsets.UTF_8);
                if (v == null) status = 404;
            } else {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject v = path.equalsIgnoreCase("/sdrms/checkversion") ? versionRecord(form.get("packname"), form.get("channel")) : null;
                JSONObject r = v == null ? obj("resultCode", 0, "resultMessage", path.equalsIgnoreCase("/sdrms/checkversion") ? "没有该应用的版本" : "stand-in server: unknown call " + path, "resultObj", null)
                        : obj("resultCode", 1, "resultMessage", "", "resultObj", obj("Id", v.getIntValue("Id"), "VersionName", v.getString("versionName"),
                        "ChangeDate", v.getString("createDateFormat"), "UpdateContent", v.getString("updateContent"), "FilePath", "http://" + host + "/sdrms/download/" + v.getString("file"),
                        "Type", "android", "IsOver", v.getIntValue("updateType") == 1, "Name", v.getString("appName"), "PackName", v.getString("appId"),
                        "FileSize", v.getDoubleValue("fileSize"), "IsApple", false, "Plist", "", "AppStoreFilePath", ""));
                out = JSON.toJSONString(r, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }



    // ---------------------------------------------------------------- the labels of one quick-sale purchase print batch (P2DPurchasePrintListActivity), the call the app names LoadP2dSkuSnPrintBatch:
    // the labels CreatePrintBatchSkuSn made for the batch (p2dPrintSns), numbered 1..totalCount in goods order.
    private void p2dPrintBatchRoutes() {
        onApi("/webapi/WmsApi/PDAP2DSkuSn/LoadP2dSkuSnPrintBatch", c -> {
            JSONObject d = c.data(), pg = c.body.getJSONObject("page") == null ? new JSONObject() : c.body.getJSONObject("page");
            if (find("p2dPrintBatches", "batchId", d.getString("batchId")) == null) throw fail("打印批次【" + first(d.getString("batchId")) + "】不存在");
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject sn : list("p2dPrintSns")) {
                if (!eq(sn.getString("batchId"), d.getString("batchId"))) continue;
                if (d.getIntValue("beginIdx") > 0 && sn.getIntValue("indexNo") < d.getIntValue("beginIdx")) continue;
                if (d.getIntValue("endIdx") > 0 && sn.getIntValue("indexNo") > d.getIntValue("endIdx")) continue;
                if (!first(d.getString("skuId")).isEmpty() && !eq(sn.getString("skuId"), d.getString("skuId"))) continue;
                r.add(sn);
            }
            int size = pg.getIntValue("pageSize") == 0 ? 200 : pg.getIntValue("pageSize");
            c.page = obj("total", r.size(), "pages", (r.size() + size - 1) / size, "currentPage", Math.max(1, pg.getIntValue("currentPage")), "pageSize", size);
            return page(r, Math.max(1, pg.getIntValue("currentPage")), size);
        });
    }

    // ---------------------------------------------------------------- supplier packing (供应商装箱)

    private void supplierPackRoutes() {
        // 供应商装箱 saves its scanned rows: each box (one per index_id, or per row when not mixed) is made on the incoming
        // staging and the supplier's goods booked into it, as an other-in into a box; with packList (装箱发货) the given boxes answer.
        on("/app/wms/print/V2/BatchPrintQRcode.aspx", "PdaSavePackInfo", c -> {
            JSONObject a = c.argObj(0);
            JSONArray scan = JSON.parseArray(first(a.getString("scanItems"), "[]")), r = new JSONArray();
            Map<String, JSONArray> boxes = new LinkedHashMap<>();
            for (int i = 0; i < scan.size(); i++) {
                JSONObject x = scan.getJSONObject(i);
                mustSku(x.getString("skuid"));
                if (dec(x.get("qty")).signum() <= 0) throw fail("商品【" + x.getString("skuid") + "】数量必须大于0");
                boxes.computeIfAbsent(eq(a.getString("isMix"), "false") ? "#" + i : x.getString("index_id"), k -> new JSONArray()).add(x);
            }
            List<String> ids = new ArrayList<>();
            for (JSONArray rows : boxes.values()) {
                String id = newPack(staging("in"), null).getString("pack_id");
                for (Object o : rows) {
                    JSONObject x = (JSONObject) o;
                    String sku = mustSku(x.getString("skuid")).getString("sku_id");
                    addStock(sku, id, dec(x.get("qty")));
                    log("供应商装箱", "箱" + id + ": " + sku + " x" + dec(x.get("qty")).toPlainString(), "skuId", sku, "packId", id, "bin", id, "qty", dec(x.get("qty")).intValue());
                }
                ids.add(id);
            }
            JSONArray given = a.getJSONArray("packList");
            if (given != null) for (Object o : given) ids.add(mustLocation(String.valueOf(o)));
            for (String id : ids) {
                JSONArray items = new JSONArray();
                for (JSONObject x : stockAt(id)) items.add(obj("SkuId", x.getString("sku_id"), "PropertiesValue", sku(x.getString("sku_id")).getString("properties_value"), "Qty", x.get("qty")));
                JSONObject first = items.isEmpty() ? new JSONObject() : items.getJSONObject(0);
                r.add(obj("pack_id", id, "pack_prekey", obj("pack_id", id), "items", items, "skuid", first(first.getString("SkuId")),
                        "properties_value", first(first.getString("PropertiesValue")), "qty", first.get("Qty")).toJSONString());
            }
            return r;
        });
    }
}
