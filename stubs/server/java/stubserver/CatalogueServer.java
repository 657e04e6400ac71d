package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the catalogue service's HTTP API, for runs and tests on this machine only. It is not
 * the real service: it listens on 127.0.0.1, serves the small catalogue in stubs/server/data.json and
 * keeps what clients post (tokens, bookmarks, votes, watch marks, device settings, notifications) in
 * memory while it runs. Sign-in is the device-code flow: a code turns into tokens once it is confirmed
 * at /device (as a person would do on the site) or through {@link #confirm(String)}. Images are
 * generated PNGs and streams are tiny HLS playlists of silent AAC (ADTS) segments; feeds/<type> lists
 * the screensaver's clips of one catalogue type, made from those streams.
 *
 * Run: java stubserver.CatalogueServer [port] (or -Dstub.port=N; -Dstub.tokenTtl=seconds,
 * -Dstub.interval=seconds between device-token polls, -Dstub.data=path to another data file).
 * Read at each request: -Dstub.codeTtl=seconds a device code lives (default 900), -Dstub.retryAfter=N
 * answers each code's first token poll with 429 and Retry-After: N, -Dstub.latest=version.info's version.
 */
public final class CatalogueServer {

    public static final int DEFAULT_PORT = 8080;
    private static final String CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ123456789";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<Integer, JsonObject> items = new LinkedHashMap<>();
    private final long tokenTtl;
    /** Seconds the app waits between device-token polls (-Dstub.interval, default 5). */
    public int pollInterval = Integer.getInteger("stub.interval", 5);
    private HttpServer server;
    private ExecutorService executor;

    // In-memory state
    private final Map<String, DeviceCode> codes = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<Integer, Mark> marks = new HashMap<>();
    private final Map<Integer, Folder> folders = new LinkedHashMap<>();
    private final Set<Integer> watchlist = new LinkedHashSet<>();
    private final Map<Integer, Integer> votes = new HashMap<>();
    private final Map<String, Long> notifications = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final JsonObject device;
    private final JsonObject settings;
    private int nextFolderId = 1;

    static final class DeviceCode {
        String code;
        String userCode;
        long expiresAt;
        boolean confirmed;
        int polls;
    }

    static final class Mark {
        int item;
        int season;
        int video;
        int time;
        int status;
        long firstSeen;
        long lastSeen;
        int counter;
        boolean inHistory;
    }

    static final class Folder {
        int id;
        String title;
        int views;
        long created;
        long updated;
        final List<Integer> items = new ArrayList<>();
    }

    public CatalogueServer(Path dataFile, long tokenTtlSeconds) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenTtl = tokenTtlSeconds;
        for (JsonElement e : data.getAsJsonArray("items")) {
            items.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        device = data.getAsJsonObject("device").deepCopy();
        settings = data.getAsJsonObject("device_settings").deepCopy();
        for (JsonElement e : data.getAsJsonArray("bookmarks")) {
            JsonObject o = e.getAsJsonObject();
            Folder f = new Folder();
            f.id = o.get("id").getAsInt();
            f.title = o.get("title").getAsString();
            f.views = o.get("views").getAsInt();
            f.created = o.get("created").getAsLong();
            f.updated = f.created;
            for (JsonElement i : o.getAsJsonArray("items")) f.items.add(i.getAsInt());
            folders.put(f.id, f);
            nextFolderId = Math.max(nextFolderId, f.id + 1);
        }
        for (JsonElement e : data.getAsJsonArray("watchlist")) watchlist.add(e.getAsInt());
        for (JsonElement e : data.getAsJsonArray("marks")) {
            JsonObject o = e.getAsJsonObject();
            Mark m = new Mark();
            m.item = o.get("item").getAsInt();
            m.season = o.has("season") ? o.get("season").getAsInt() : 0;
            m.video = o.get("video").getAsInt();
            m.time = o.get("time").getAsInt();
            m.status = o.get("status").getAsInt();
            m.lastSeen = o.get("last_seen").getAsLong();
            m.firstSeen = m.lastSeen;
            m.counter = 1;
            m.inHistory = true;
            marks.put(m.video, m);
        }
    }

    /** The data file shipped beside this source: stubs/server/data.json (or -Dstub.data). */
    public static Path defaultDataFile() {
        String p = System.getProperty("stub.data");
        return p != null ? Paths.get(p) : Paths.get("stubs", "server", "data.json");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static CatalogueServer start(int port) throws IOException {
        CatalogueServer s = new CatalogueServer(defaultDataFile(), Long.getLong("stub.tokenTtl", 3600L));
        s.listen(port);
        return s;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-catalogue");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Confirms a user code, as the person would on the site. Returns false for an unknown or expired code. */
    public synchronized boolean confirm(String userCode) {
        for (DeviceCode c : codes.values()) {
            if (c.userCode.equalsIgnoreCase(userCode.trim()) && c.expiresAt > now()) {
                c.confirmed = true;
                return true;
            }
        }
        return false;
    }

    /** The user codes handed out and not yet used, newest last. */
    public synchronized List<String> pendingUserCodes() {
        List<String> out = new ArrayList<>();
        for (DeviceCode c : codes.values()) if (!c.confirmed && c.expiresAt > now()) out.add(c.userCode);
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        CatalogueServer s = start(port);
        System.out.println("Stand-in catalogue server on " + s.baseUrl() + " (confirm codes at " + s.baseUrl() + "device)");
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        /** Milliseconds between 32 KiB pieces of the body, as over a slower link; 0 sends it at once. */
        long pace;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Map<String, List<String>> form;
        final String base;
        final String auth;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            query = parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            form = ct != null && ct.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            auth = ex.getRequestHeaders().getFirst("Authorization");
        }

        String q(String name) {
            List<String> v = query.get(name);
            if (v == null) v = form.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qi(String name, int def) {
            String v = q(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> all(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<>() : v;
        }
    }

    static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req req = new Req(ex);
            synchronized (this) {
                r = route(req);
            }
        } catch (RuntimeException e) {
            r = error(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int at = 0; !head && at < r.body.length; at += 32 * 1024) {
                if (r.pace > 0 && at > 0) {
                    out.flush();
                    try {
                        Thread.sleep(r.pace);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                out.write(r.body, at, Math.min(32 * 1024, r.body.length - at));
            }
        }
    }

    private Reply json(JsonElement o) {
        return json(200, o);
    }

    private Reply json(int code, JsonElement o) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", code);
        o.addProperty("error", message);
        return json(code, o);
    }

    private Reply text(int code, String type, String s) {
        return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        return o;
    }

    private Reply route(Req req) {
        String p = req.path.startsWith("/") ? req.path.substring(1) : req.path;
        if (p.startsWith("oauth2/device")) return oauth(req);
        if (p.equals("device") || p.equals("device/")) return deviceCodePage(req);
        if (p.startsWith("v1/")) {
            if (!authorized(req)) return error(401, "Unauthorized");
            return v1(req, p.substring(3));
        }
        if (p.startsWith("api2/")) return api2(req, p.substring(5));
        if (p.startsWith("img/")) return png(p);
        if (p.startsWith("hls/")) return hls(p);
        if (p.startsWith("feeds/")) return feed(req, p.substring(6));
        if (p.startsWith("speedtest/")) return speedtest(req);
        if (p.startsWith("subs/")) return text(200, "text/vtt; charset=utf-8", "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\nСубтитры стенда\n");
        return error(404, "Not found: " + p);
    }

    /**
     * speedtest/<server>/garbage.php?ckSize=N: N pieces of 32 KiB (default 100), one every 20 ms, so a
     * download lasts about N/50 s at about 13 Mbit/s; the client measures what arrives.
     */
    private Reply speedtest(Req req) {
        Reply r = new Reply(200, "application/octet-stream", new byte[Math.max(1, req.qi("ckSize", 100)) * 32 * 1024]);
        r.pace = 20;
        return r;
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in

    private boolean authorized(Req req) {
        if (req.auth == null || !req.auth.startsWith("Bearer ")) return false;
        Long expires = accessTokens.get(req.auth.substring(7).trim());
        return expires != null && expires > System.currentTimeMillis();
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x));
        return sb.toString();
    }

    private JsonObject issueTokens() {
        String access = token();
        String refresh = token();
        accessTokens.put(access, System.currentTimeMillis() + tokenTtl * 1000);
        refreshTokens.add(refresh);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("expires_in", tokenTtl);
        return o;
    }

    private Reply oauth(Req req) {
        String grant = req.q("grant_type");
        if ("device_code".equals(grant)) {
            DeviceCode c = new DeviceCode();
            c.code = token();
            StringBuilder uc = new StringBuilder();
            for (int i = 0; i < 6; i++) uc.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
            c.userCode = uc.toString();
            long ttl = Long.getLong("stub.codeTtl", 900L);
            c.expiresAt = now() + ttl;
            codes.put(c.code, c);
            JsonObject o = new JsonObject();
            o.addProperty("code", c.code);
            o.addProperty("user_code", c.userCode);
            o.addProperty("verification_uri", req.base + "device");
            o.addProperty("interval", pollInterval);
            o.addProperty("expires_in", ttl);
            return json(o);
        }
        if ("device_token".equals(grant)) {
            DeviceCode c = codes.get(String.valueOf(req.q("code")));
            if (c == null || c.expiresAt <= now()) {
                codes.remove(String.valueOf(req.q("code")));
                return oauthError("expired_token");
            }
            String retryAfter = System.getProperty("stub.retryAfter");
            if (retryAfter != null && c.polls++ == 0) {
                Reply r = error(429, "Too Many Requests");
                r.headers.put("Retry-After", retryAfter);
                return r;
            }
            if (!c.confirmed) return oauthError("authorization_pending");
            codes.remove(c.code);
            return json(issueTokens());
        }
        if ("refresh_token".equals(grant)) {
            String refresh = req.q("refresh_token");
            if (refresh == null || !refreshTokens.remove(refresh)) return oauthError("invalid_grant");
            return json(issueTokens());
        }
        return oauthError("unsupported_grant_type");
    }

    private Reply oauthError(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return json(400, o);
    }

    /** The page a person opens from the QR code: GET shows the code, POST confirms it. */
    private Reply deviceCodePage(Req req) {
        String code = req.q("code");
        String message;
        int status = 200;
        if ("POST".equals(req.method) && code != null) {
            boolean confirmed = confirm(code);
            message = confirmed ? "Устройство привязано." : "Код не найден или устарел.";
            status = confirmed ? 200 : 400;
        } else {
            message = "Введите код с экрана телевизора.";
        }
        String safe = code == null ? "" : code.replaceAll("[^A-Za-z0-9]", "");
        String html = "<!doctype html><meta charset=utf-8><title>Привязка устройства</title><p>" + message
                + "<form method=post action=/device><input name=code value=\"" + safe + "\">"
                + "<button type=submit>Подтвердить</button></form>";
        return text(status, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------------------------------------
    // v1

    private Reply v1(Req req, String p) {
        String[] s = p.split("/");
        switch (s[0]) {
            case "device":
                return device(req, s);
            case "genres": {
                JsonObject o = ok();
                o.add("items", data.getAsJsonArray("genres"));
                return json(o);
            }
            case "countries": {
                JsonObject o = ok();
                o.add("items", data.getAsJsonArray("countries"));
                return json(o);
            }
            case "subtitles": {
                JsonObject o = ok();
                o.add("items", data.getAsJsonArray("subtitles"));
                return json(o);
            }
            case "items":
                return itemsRoute(req, s);
            case "watching":
                return watching(req, s);
            case "history":
                return history(req, s);
            case "tv":
                return tv(req);
            case "bookmarks":
                return bookmarks(req, s);
            case "collections":
                return collections(req, s);
            case "user":
                return user(req);
            default:
                return error(404, "Not found: v1/" + p);
        }
    }

    private Reply device(Req req, String[] s) {
        if (s.length == 2 && s[1].equals("info")) {
            JsonObject o = ok();
            o.add("device", deviceJson());
            return json(o);
        }
        if (s.length == 2 && s[1].equals("device")) {
            JsonObject o = ok();
            JsonArray a = new JsonArray();
            a.add(deviceJson());
            o.add("devices", a);
            return json(o);
        }
        if (s.length == 2 && s[1].equals("unlink")) {
            accessTokens.clear();
            refreshTokens.clear();
            return json(ok());
        }
        if (s.length == 2 && s[1].equals("notify")) {
            for (String k : new String[]{"title", "hardware", "software"}) {
                if (req.q(k) != null) device.addProperty(k, req.q(k));
            }
            device.addProperty("updated", now());
            return json(ok());
        }
        if (s.length == 3 && s[2].equals("settings")) {
            for (String k : new String[]{"supportSsl", "supportHevc", "supportHdr", "support4k", "mixedPlaylist"}) {
                if (req.q(k) != null) settings.getAsJsonObject(k).addProperty("value", req.qi(k, 0));
            }
            for (String k : new String[]{"streamingType", "serverLocation"}) {
                if (req.q(k) == null) continue;
                int chosen = req.qi(k, 0);
                for (JsonElement e : settings.getAsJsonObject(k).getAsJsonArray("value")) {
                    JsonObject v = e.getAsJsonObject();
                    v.addProperty("selected", v.get("id").getAsInt() == chosen ? 1 : 0);
                }
            }
            device.addProperty("updated", now());
            JsonObject o = ok();
            o.add("device", deviceJson());
            return json(o);
        }
        return error(404, "Not found");
    }

    private JsonObject deviceJson() {
        JsonObject d = device.deepCopy();
        d.addProperty("last_seen", now());
        if (!d.has("updated")) d.addProperty("updated", d.get("created").getAsLong());
        d.addProperty("is_browser", false);
        d.add("settings", settings.deepCopy());
        return d;
    }

    private Reply user(Req req) {
        JsonObject a = data.getAsJsonObject("account");
        JsonObject u = new JsonObject();
        u.addProperty("username", a.get("username").getAsString());
        u.addProperty("reg_date", a.get("reg_date").getAsLong());
        double days = a.get("subscription_days").getAsDouble();
        JsonObject sub = new JsonObject();
        sub.addProperty("active", days > 0);
        sub.addProperty("days", days);
        sub.addProperty("end_time", now() + (long) (days * 86400));
        u.add("subscription", sub);
        JsonObject profile = a.getAsJsonObject("profile").deepCopy();
        profile.addProperty("avatar", req.base + "img/avatar/" + a.get("username").getAsString() + ".png");
        u.add("profile", profile);
        u.add("settings", settings.deepCopy());
        JsonObject o = ok();
        o.add("user", u);
        return json(o);
    }

    // Items -----------------------------------------------------------------------------------

    private Reply itemsRoute(Req req, String[] s) {
        if (s.length == 1) return json(list(req, filtered(req), req.qi("perpage", 20)));
        String name = s[1];
        switch (name) {
            case "comments":
                return comments(req);
            case "similar":
                return similar(req);
            case "search":
                return search(req, req.q("field"));
            case "trailer":
                return trailer(req);
            case "vote":
                return vote(req);
            default:
                break;
        }
        if (name.matches("\\d+")) {
            JsonObject item = items.get(Integer.parseInt(name));
            if (item == null) return error(404, "No item " + name);
            JsonObject o = ok();
            o.add("item", itemJson(req, item, true));
            return json(o);
        }
        return shortcut(req, name);
    }

    /** Catalogue items after the query's filters, sorted by its sort key (default "updated-"). */
    private List<JsonObject> filtered(Req req) {
        List<Predicate<JsonObject>> tests = new ArrayList<>();
        String type = req.q("type");
        if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("all")) {
            tests.add(i -> typeMatches(i, type));
        }
        String genre = req.q("genre");
        if (genre != null && !genre.isEmpty()) {
            Set<Integer> ids = new HashSet<>();
            for (String g : genre.split(",")) if (g.trim().matches("\\d+")) ids.add(Integer.parseInt(g.trim()));
            tests.add(i -> {
                for (JsonElement g : i.getAsJsonArray("genres")) if (ids.contains(g.getAsInt())) return true;
                return false;
            });
        }
        String country = req.q("country");
        if (country != null && country.matches("\\d+")) {
            int c = Integer.parseInt(country);
            tests.add(i -> {
                for (JsonElement g : i.getAsJsonArray("countries")) if (g.getAsInt() == c) return true;
                return false;
            });
        }
        String subs = req.q("subtitles");
        if (subs != null && !subs.isEmpty()) {
            tests.add(i -> List.of(i.get("subtitles").getAsString().split(",")).contains(subs));
        }
        String quality = req.q("quality");
        if (quality != null && !quality.isEmpty()) {
            tests.add(i -> qualityMatches(i, quality));
        }
        String finished = req.q("finished");
        if (finished != null && (finished.equals("1") || finished.equals("0"))) {
            tests.add(i -> i.get("finished").getAsBoolean() == finished.equals("1"));
        }
        for (String field : new String[]{"title", "actor", "director"}) {
            String v = req.q(field);
            if (v == null || v.isEmpty()) continue;
            String key = field.equals("actor") ? "cast" : field;
            tests.add(i -> i.get(key).getAsString().toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT)));
        }
        for (String c : req.all("conditions[]")) {
            Predicate<JsonObject> t = condition(c);
            if (t != null) tests.add(t);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : items.values()) {
            boolean pass = true;
            for (Predicate<JsonObject> t : tests) pass &= t.test(i);
            if (pass) out.add(i);
        }
        sort(out, req.q("sort") == null || req.q("sort").isEmpty() ? "updated-" : req.q("sort"));
        return out;
    }

    private static boolean typeMatches(JsonObject i, String type) {
        String t = i.get("type").getAsString();
        switch (type.toLowerCase(Locale.ROOT)) {
            case "4k":
                return i.get("quality").getAsInt() >= 2160;
            case "movies":
                return t.equals("movie");
            case "serials":
                return t.equals("serial") || t.equals("docuserial") || t.equals("tvshow");
            default:
                return t.equalsIgnoreCase(type);
        }
    }

    private static boolean qualityMatches(JsonObject i, String quality) {
        if (quality.equalsIgnoreCase("4k")) return i.get("quality").getAsInt() >= 2160;
        String digits = quality.replaceAll("\\D", "");
        if (digits.isEmpty()) return false;
        for (JsonElement q : i.getAsJsonArray("_qualities")) if (q.getAsInt() == Integer.parseInt(digits)) return true;
        return false;
    }

    /** "kinopoisk_rating>=7", "year = 2000", "created>1700000000", ... */
    private Predicate<JsonObject> condition(String raw) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*([a-z_]+)\\s*(>=|<=|=|>|<)\\s*([0-9.]+)\\s*").matcher(raw);
        if (!m.matches()) return null;
        String field = m.group(1);
        String op = m.group(2);
        double value = Double.parseDouble(m.group(3));
        return i -> {
            double v = number(i, field);
            switch (op) {
                case ">=": return v >= value;
                case "<=": return v <= value;
                case ">": return v > value;
                case "<": return v < value;
                default: return v == value;
            }
        };
    }

    private double number(JsonObject i, String field) {
        switch (field) {
            case "created": return i.get("created_at").getAsDouble();
            case "updated": return i.get("updated_at").getAsDouble();
            case "rating": return rating(i);
            case "watchers": return watchlist.contains(i.get("id").getAsInt()) ? 1 : 0;
            default: return i.has(field) && i.get(field).isJsonPrimitive() && i.get(field).getAsJsonPrimitive().isNumber()
                    ? i.get(field).getAsDouble() : 0;
        }
    }

    private void sort(List<JsonObject> list, String sort) {
        boolean desc = sort.endsWith("-");
        String key = sort.replaceAll("[-+]$", "");
        Comparator<JsonObject> c = key.equals("title")
                ? Comparator.comparing(i -> i.get("title").getAsString())
                : Comparator.comparingDouble(i -> number(i, key));
        list.sort(desc ? c.reversed() : c);
    }

    private int rating(JsonObject i) {
        return likes(i) - dislikes(i);
    }

    private int likes(JsonObject i) {
        Integer v = votes.get(i.get("id").getAsInt());
        return i.get("_likes").getAsInt() + (v != null && v > 0 ? 1 : 0);
    }

    private int dislikes(JsonObject i) {
        Integer v = votes.get(i.get("id").getAsInt());
        return i.get("_dislikes").getAsInt() + (v != null && v < 0 ? 1 : 0);
    }

    /** {status, pagination, items} for one page of the list. */
    private JsonObject list(Req req, List<JsonObject> all, int perpage) {
        if (perpage <= 0) perpage = 20;
        int page = Math.max(1, req.qi("page", 1));
        JsonObject o = ok();
        o.add("pagination", pagination(all.size(), page, perpage));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * perpage; i < Math.min(all.size(), page * perpage); i++) a.add(itemJson(req, all.get(i), false));
        o.add("items", a);
        return o;
    }

    private static JsonObject pagination(int total, int page, int perpage) {
        JsonObject p = new JsonObject();
        p.addProperty("total", (total + perpage - 1) / perpage);
        p.addProperty("current", page);
        p.addProperty("total_items", total);
        p.addProperty("perpage", perpage);
        return p;
    }

    /** fresh: newest added; hot: most viewed; popular: best rated; any other word: newest updated. */
    private Reply shortcut(Req req, String name) {
        List<JsonObject> all = filtered(req);
        switch (name) {
            case "fresh": sort(all, "created-"); break;
            case "hot": sort(all, "views-"); break;
            case "popular": sort(all, "rating-"); break;
            default: break;
        }
        return json(list(req, all, req.qi("perpage", 20)));
    }

    private Reply search(Req req, String field) {
        String q = req.q("q") == null ? "" : req.q("q").toLowerCase(Locale.ROOT);
        String key = "actor".equals(field) || "cast".equals(field) ? "cast" : "director".equals(field) ? "director" : "title";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : items.values()) {
            if (!q.isEmpty() && i.get(key).getAsString().toLowerCase(Locale.ROOT).contains(q)) found.add(i);
        }
        return json(list(req, found, req.qi("perpage", 20)));
    }

    private Reply similar(Req req) {
        JsonObject item = items.get(req.qi("id", 0));
        if (item == null) return error(404, "No item");
        Set<Integer> genres = new HashSet<>();
        for (JsonElement g : item.getAsJsonArray("genres")) genres.add(g.getAsInt());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : items.values()) {
            if (i == item) continue;
            for (JsonElement g : i.getAsJsonArray("genres")) {
                if (genres.contains(g.getAsInt())) {
                    found.add(i);
                    break;
                }
            }
        }
        return json(list(req, found, 20));
    }

    private Reply comments(Req req) {
        JsonObject item = items.get(req.qi("id", 0));
        if (item == null) return error(404, "No item");
        JsonObject o = ok();
        JsonObject ref = new JsonObject();
        ref.add("id", item.get("id"));
        ref.add("title", item.get("title"));
        o.add("item", ref);
        JsonArray out = new JsonArray();
        JsonObject all = data.getAsJsonObject("comments");
        if (all.has(item.get("id").getAsString())) {
            for (JsonElement e : all.getAsJsonArray(item.get("id").getAsString())) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("deleted", false);
                c.addProperty("unread", false);
                JsonObject u = c.getAsJsonObject("user");
                u.addProperty("avatar", req.base + "img/avatar/" + u.get("name").getAsString() + ".png");
                out.add(c);
            }
        }
        o.add("comments", out);
        return json(o);
    }

    private Reply trailer(Req req) {
        String sid = req.q("sid");
        JsonObject item = sid != null && sid.matches("\\d+") ? items.get(Integer.parseInt(sid)) : null;
        if (item == null || !item.has("trailer")) return error(404, "No trailer");
        JsonObject t = new JsonObject();
        t.addProperty("id", sid);
        t.addProperty("url", req.base + "hls/trailer/" + sid + "/index.m3u8");
        t.addProperty("thumbnail", req.base + "img/trailer/" + sid + ".png");
        JsonArray files = new JsonArray();
        JsonObject f = new JsonObject();
        f.addProperty("url", req.base + "hls/trailer/" + sid + "/index.m3u8");
        f.addProperty("quality", 720);
        f.addProperty("width", 1280);
        f.addProperty("height", 720);
        files.add(f);
        t.add("files", files);
        JsonObject o = ok();
        o.add("trailer", t);
        return json(o);
    }

    private Reply vote(Req req) {
        JsonObject item = items.get(req.qi("id", 0));
        if (item == null) return error(404, "No item");
        int id = item.get("id").getAsInt();
        boolean voted = !votes.containsKey(id);
        if (voted) votes.put(id, req.qi("like", 0) == 1 ? 1 : -1);
        JsonObject o = new JsonObject();
        o.addProperty("voted", voted);
        o.addProperty("positive", String.valueOf(likes(item)));
        o.addProperty("negative", String.valueOf(dislikes(item)));
        o.addProperty("total", String.valueOf(likes(item) + dislikes(item)));
        o.addProperty("rating", rating(item));
        return json(o);
    }

    /** An item as the API sends it: the data's own keys plus what the server derives or keeps. */
    private JsonObject itemJson(Req req, JsonObject src, boolean full) {
        JsonObject o = new JsonObject();
        int id = src.get("id").getAsInt();
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            if (e.getKey().startsWith("_") || e.getKey().equals("videos") || e.getKey().equals("seasons")) continue;
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        o.add("genres", refs(src.getAsJsonArray("genres"), data.getAsJsonArray("genres")));
        o.add("countries", refs(src.getAsJsonArray("countries"), data.getAsJsonArray("countries")));
        if (o.has("trailer")) {
            o.getAsJsonObject("trailer").addProperty("url", req.base + "hls/trailer/" + id + "/index.m3u8");
        }
        JsonObject posters = new JsonObject();
        for (String size : new String[]{"small", "medium", "big", "wide"}) {
            posters.addProperty(size, req.base + "img/poster/" + id + "/" + size + ".png");
        }
        o.add("posters", posters);
        o.addProperty("rating", rating(src));
        o.addProperty("rating_votes", String.valueOf(likes(src) + dislikes(src)));
        int votesAll = likes(src) + dislikes(src);
        o.addProperty("rating_percentage", String.valueOf(votesAll == 0 ? 0 : likes(src) * 100 / votesAll));
        JsonObject comments = data.getAsJsonObject("comments");
        o.addProperty("comments", comments.has(String.valueOf(id)) ? comments.getAsJsonArray(String.valueOf(id)).size() : 0);
        o.addProperty("in_watchlist", watchlist.contains(id));
        o.addProperty("subscribed", watchlist.contains(id));
        JsonArray bm = new JsonArray();
        for (Folder f : folders.values()) {
            if (f.items.contains(id)) {
                JsonObject r = new JsonObject();
                r.addProperty("id", f.id);
                r.addProperty("title", f.title);
                bm.add(r);
            }
        }
        o.add("bookmarks", bm);
        int total = 0;
        int watched = 0;
        int duration = 0;
        List<JsonObject> videos = new ArrayList<>();
        if (src.has("videos")) {
            for (JsonElement v : src.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
        }
        if (src.has("seasons")) {
            JsonArray seasons = new JsonArray();
            for (JsonElement se : src.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                JsonObject so = new JsonObject();
                so.add("id", season.get("id"));
                so.add("number", season.get("number"));
                so.add("title", season.get("title"));
                JsonArray eps = new JsonArray();
                int seasonWatched = 0;
                for (JsonElement ep : season.getAsJsonArray("episodes")) {
                    JsonObject e = videoJson(req, src, season.get("number").getAsInt(), ep.getAsJsonObject());
                    eps.add(e);
                    total++;
                    duration += ep.getAsJsonObject().get("duration").getAsInt();
                    if (e.get("watched").getAsInt() == 1) {
                        watched++;
                        seasonWatched++;
                    }
                }
                so.add("episodes", eps);
                int count = season.getAsJsonArray("episodes").size();
                so.add("watching", watching(seasonWatched == count ? 1 : seasonWatched > 0 ? 0 : -1, 0));
                seasons.add(so);
            }
            if (full) o.add("seasons", seasons);
        } else {
            JsonArray vs = new JsonArray();
            for (JsonObject v : videos) {
                JsonObject e = videoJson(req, src, 0, v);
                vs.add(e);
                total++;
                duration += v.get("duration").getAsInt();
                if (e.get("watched").getAsInt() == 1) watched++;
            }
            if (full) o.add("videos", vs);
        }
        JsonObject d = new JsonObject();
        d.addProperty("average", total == 0 ? 0 : duration / total);
        d.addProperty("total", duration);
        o.add("duration", d);
        o.addProperty("total", total);
        o.addProperty("watched", watched);
        o.addProperty("new", total - watched);
        return o;
    }

    private static JsonArray refs(JsonArray ids, JsonArray table) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement t : table) {
                if (t.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                    JsonObject r = new JsonObject();
                    r.add("id", t.getAsJsonObject().get("id"));
                    r.add("title", t.getAsJsonObject().get("title"));
                    out.add(r);
                }
            }
        }
        return out;
    }

    private static JsonObject watching(int status, int time) {
        JsonObject w = new JsonObject();
        w.addProperty("status", status);
        w.addProperty("time", time);
        return w;
    }

    private JsonObject videoJson(Req req, JsonObject item, int season, JsonObject v) {
        int id = item.get("id").getAsInt();
        int vid = v.get("id").getAsInt();
        JsonObject o = v.deepCopy();
        o.addProperty("thumbnail", req.base + "img/thumb/" + vid + ".png");
        o.addProperty("ac3", item.get("ac3").getAsInt());
        Mark m = marks.get(vid);
        o.addProperty("watched", m != null && m.status == 1 ? 1 : 0);
        o.add("watching", watching(m == null ? -1 : m.status, m == null ? 0 : m.time));
        JsonArray audios = new JsonArray();
        int langs = item.get("langs").getAsInt();
        String[] langNames = {"rus", "eng", "fra"};
        for (int i = 0; i < langs; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("id", vid * 10 + i);
            a.addProperty("index", i);
            a.addProperty("codec", "aac");
            a.addProperty("channels", 2);
            a.addProperty("lang", langNames[i % langNames.length]);
            JsonObject type = new JsonObject();
            type.addProperty("id", i == 0 ? 1 : 2);
            type.addProperty("title", i == 0 ? "Дубляж" : "Оригинал");
            type.addProperty("short_title", i == 0 ? "Дуб" : "Ориг");
            a.add("type", type);
            JsonObject author = new JsonObject();
            author.addProperty("id", i + 1);
            author.addProperty("title", i == 0 ? "Студия стенда" : "Оригинал");
            author.addProperty("short_title", i == 0 ? "Стенд" : "Ориг");
            a.add("author", author);
            audios.add(a);
        }
        o.add("audios", audios);
        o.addProperty("tracks", langs);
        JsonArray subs = new JsonArray();
        String subsList = item.get("subtitles").getAsString();
        if (!subsList.isEmpty()) {
            for (String lang : subsList.split(",")) {
                JsonObject s = new JsonObject();
                s.addProperty("embed", false);
                s.addProperty("lang", lang);
                s.addProperty("shift", 0);
                s.addProperty("url", req.base + "subs/" + vid + "." + lang + ".vtt");
                subs.add(s);
            }
        }
        o.add("subtitles", subs);
        JsonArray files = new JsonArray();
        for (JsonElement q : item.getAsJsonArray("_qualities")) {
            int h = q.getAsInt();
            JsonObject f = new JsonObject();
            f.addProperty("w", h * 16 / 9);
            f.addProperty("h", h);
            f.addProperty("codec", "h264");
            f.addProperty("quality", h + "p");
            f.addProperty("quality_id", h);
            JsonObject url = new JsonObject();
            String base = req.base + "hls/" + id + "/" + vid + "/" + h;
            url.addProperty("hls4", base + "/index.m3u8");
            url.addProperty("hls2", base + "/index.m3u8");
            url.addProperty("hls", base + "/index.m3u8");
            url.addProperty("http", base + "/index.m3u8");
            f.add("url", url);
            files.add(f);
        }
        o.add("files", files);
        if (season > 0) o.addProperty("snumber", season);
        return o;
    }

    /** Finds a video by its number (movies) or season and episode number (serials), else by id: {season, id, duration}. */
    private int[] locate(JsonObject item, int video, int season) {
        if (item.has("videos")) {
            for (JsonElement v : item.getAsJsonArray("videos")) {
                JsonObject o = v.getAsJsonObject();
                if (o.get("number").getAsInt() == video || o.get("id").getAsInt() == video) {
                    return new int[]{0, o.get("id").getAsInt(), o.get("duration").getAsInt()};
                }
            }
        }
        if (item.has("seasons")) {
            for (JsonElement se : item.getAsJsonArray("seasons")) {
                int sn = se.getAsJsonObject().get("number").getAsInt();
                for (JsonElement v : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject o = v.getAsJsonObject();
                    if ((sn == season && o.get("number").getAsInt() == video) || o.get("id").getAsInt() == video) {
                        return new int[]{sn, o.get("id").getAsInt(), o.get("duration").getAsInt()};
                    }
                }
            }
        }
        return null;
    }

    // Watching ----------------------------------------------------------------------------------

    private Reply watching(Req req, String[] s) {
        if (s.length < 2) return error(404, "Not found");
        switch (s[1]) {
            case "toggle":
                return toggle(req);
            case "marktime":
                return marktime(req);
            case "togglewatchlist": {
                JsonObject item = items.get(req.qi("id", 0));
                if (item == null) return error(404, "No item");
                int id = item.get("id").getAsInt();
                if (!watchlist.remove(id)) watchlist.add(id);
                JsonObject o = ok();
                o.addProperty("watching", watchlist.contains(id));
                return json(o);
            }
            case "movies":
            case "serials": {
                List<JsonObject> found = new ArrayList<>();
                boolean serials = s[1].equals("serials");
                boolean subscribedOnly = req.qi("subscribed", 0) == 1;
                for (JsonObject i : items.values()) {
                    int id = i.get("id").getAsInt();
                    if (serials != i.has("seasons")) continue;
                    boolean started = false;
                    for (Mark m : marks.values()) started |= m.item == id;
                    if (serials ? (watchlist.contains(id) || (!subscribedOnly && started)) : started) found.add(i);
                }
                JsonObject o = list(req, found, req.qi("perpage", 50));
                return json(o);
            }
            default:
                return error(404, "Not found");
        }
    }

    private Mark mark(int item, int season, int video) {
        Mark m = marks.get(video);
        if (m == null) {
            m = new Mark();
            m.item = item;
            m.season = season;
            m.video = video;
            m.status = -1;
            m.firstSeen = now();
            m.counter = 0;
            marks.put(video, m);
        }
        return m;
    }

    /** Flips (or sets, with status) the watched state of one video, a season, or the whole item. */
    private Reply toggle(Req req) {
        JsonObject item = items.get(req.qi("id", 0));
        if (item == null) return error(404, "No item");
        int id = item.get("id").getAsInt();
        int season = req.qi("season", 0);
        int video = req.qi("video", 0);
        String status = req.q("status");
        List<int[]> targets = new ArrayList<>();
        if (video != 0) {
            int[] v = locate(item, video, season);
            if (v == null) return error(404, "No video");
            targets.add(v);
        } else {
            if (item.has("videos")) {
                for (JsonElement v : item.getAsJsonArray("videos")) {
                    targets.add(new int[]{0, v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject().get("duration").getAsInt()});
                }
            }
            if (item.has("seasons")) {
                for (JsonElement se : item.getAsJsonArray("seasons")) {
                    int sn = se.getAsJsonObject().get("number").getAsInt();
                    if (season != 0 && sn != season) continue;
                    for (JsonElement v : se.getAsJsonObject().getAsJsonArray("episodes")) {
                        targets.add(new int[]{sn, v.getAsJsonObject().get("id").getAsInt(), v.getAsJsonObject().get("duration").getAsInt()});
                    }
                }
            }
        }
        if (targets.isEmpty()) return error(404, "No video");
        boolean allWatched = true;
        for (int[] t : targets) allWatched &= marks.containsKey(t[1]) && marks.get(t[1]).status == 1;
        int newStatus = status != null && status.matches("-?\\d+") ? (Integer.parseInt(status) == 1 ? 1 : -1) : (allWatched ? -1 : 1);
        for (int[] t : targets) {
            Mark m = mark(id, t[0], t[1]);
            m.status = newStatus;
            m.time = newStatus == 1 ? t[2] : 0;
            m.lastSeen = now();
        }
        JsonObject o = ok();
        o.addProperty("watched", newStatus == 1 ? 1 : 0);
        o.add("watching", watching(newStatus, newStatus == 1 ? targets.get(0)[2] : 0));
        return json(o);
    }

    /** Keeps the playback position of a video; near the end it counts as watched. */
    private Reply marktime(Req req) {
        JsonObject item = items.get(req.qi("id", 0));
        if (item == null) return error(404, "No item");
        int[] v = locate(item, req.qi("video", 0), req.qi("season", 0));
        if (v == null) return error(404, "No video");
        Mark m = mark(item.get("id").getAsInt(), v[0], v[1]);
        if (!m.inHistory || now() - m.lastSeen > 3600) m.counter++;
        m.inHistory = true;
        m.time = Math.max(0, req.qi("time", 0));
        m.status = m.time >= v[2] - 60 ? 1 : 0;
        m.lastSeen = now();
        JsonObject o = ok();
        o.addProperty("watched", m.status == 1 ? 1 : 0);
        o.add("watching", watching(m.status, m.time));
        return json(o);
    }

    // History -----------------------------------------------------------------------------------

    private Reply history(Req req, String[] s) {
        if (s.length == 2) {
            int id = req.qi("id", 0);
            switch (s[1]) {
                case "clear-for-media": {
                    Mark m = marks.get(id);
                    if (m != null) m.inHistory = false;
                    return json(ok());
                }
                case "clear-for-item":
                    for (Mark m : marks.values()) if (m.item == id) m.inHistory = false;
                    break;
                case "clear-for-season":
                    for (JsonObject i : items.values()) {
                        if (!i.has("seasons")) continue;
                        for (JsonElement se : i.getAsJsonArray("seasons")) {
                            if (se.getAsJsonObject().get("id").getAsInt() != id) continue;
                            int sn = se.getAsJsonObject().get("number").getAsInt();
                            for (Mark m : marks.values()) if (m.item == i.get("id").getAsInt() && m.season == sn) m.inHistory = false;
                        }
                    }
                    break;
                default:
                    return error(404, "Not found");
            }
        }
        List<Mark> entries = new ArrayList<>();
        for (Mark m : marks.values()) if (m.inHistory) entries.add(m);
        entries.sort(Comparator.comparingLong((Mark m) -> m.lastSeen).reversed());
        int perpage = Math.max(1, req.qi("perpage", 10));
        int page = Math.max(1, req.qi("page", 1));
        JsonArray history = new JsonArray();
        for (int i = (page - 1) * perpage; i < Math.min(entries.size(), page * perpage); i++) {
            Mark m = entries.get(i);
            JsonObject item = items.get(m.item);
            JsonObject e = new JsonObject();
            e.addProperty("counter", Math.max(1, m.counter));
            e.addProperty("first_seen", m.firstSeen);
            e.addProperty("last_seen", m.lastSeen);
            e.addProperty("time", m.time);
            e.addProperty("deleted", false);
            JsonObject it = itemJson(req, item, false);
            it.addProperty("quality", item.get("quality").getAsInt());
            it.add("tracklist", new JsonArray());
            if (!it.has("trailer")) {
                JsonObject t = new JsonObject();
                t.addProperty("id", 0);
                t.addProperty("url", "");
                it.add("trailer", t);
            }
            it.getAsJsonObject("trailer").addProperty("file", "");
            e.add("item", it);
            e.add("media", media(req, item, m));
            history.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("history", history);
        o.add("pagination", pagination(entries.size(), page, perpage));
        return json(o);
    }

    private JsonObject media(Req req, JsonObject item, Mark m) {
        int[] v = locate(item, m.video, 0);
        JsonObject src = null;
        if (item.has("videos")) {
            for (JsonElement e : item.getAsJsonArray("videos")) if (e.getAsJsonObject().get("id").getAsInt() == m.video) src = e.getAsJsonObject();
        } else {
            for (JsonElement se : item.getAsJsonArray("seasons")) {
                for (JsonElement e : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    if (e.getAsJsonObject().get("id").getAsInt() == m.video) src = e.getAsJsonObject();
                }
            }
        }
        JsonObject full = videoJson(req, item, v == null ? 0 : v[0], src);
        JsonObject o = new JsonObject();
        o.add("id", full.get("id"));
        o.add("title", full.get("title"));
        o.add("number", full.get("number"));
        o.addProperty("snumber", v == null ? 0 : v[0]);
        o.add("thumbnail", full.get("thumbnail"));
        o.add("duration", full.get("duration"));
        o.add("tracks", full.get("tracks"));
        o.add("ac3", full.get("ac3"));
        o.add("audios", full.get("audios"));
        JsonArray files = new JsonArray();
        for (JsonElement e : full.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.addProperty("file", f.getAsJsonObject("url").get("hls4").getAsString());
            g.add("codec", f.get("codec"));
            g.add("w", f.get("w"));
            g.add("h", f.get("h"));
            g.add("quality", f.get("quality"));
            g.add("quality_id", f.get("quality_id"));
            files.add(g);
        }
        o.add("files", files);
        JsonArray subs = new JsonArray();
        for (JsonElement e : full.getAsJsonArray("subtitles")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.add("file", s.remove("url"));
            subs.add(s);
        }
        o.add("subtitles", subs);
        return o;
    }

    // TV, bookmarks, collections -------------------------------------------------------------------

    private Reply tv(Req req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int id = c.get("id").getAsInt();
            JsonObject logos = new JsonObject();
            logos.addProperty("s", req.base + "img/logo/" + id + "/s.png");
            logos.addProperty("m", req.base + "img/logo/" + id + "/m.png");
            c.add("logos", logos);
            c.addProperty("stream", req.base + "hls/tv/" + id + "/index.m3u8");
            c.addProperty("playlist", req.base + "hls/tv/" + id + "/index.m3u8");
            c.addProperty("embed", "");
            c.addProperty("status", 1);
            out.add(c);
        }
        JsonObject o = ok();
        o.add("channels", out);
        return json(o);
    }

    private JsonObject folderJson(Folder f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("title", f.title);
        o.addProperty("views", f.views);
        o.addProperty("count", f.items.size());
        o.addProperty("created", f.created);
        o.addProperty("updated", f.updated);
        return o;
    }

    private Reply bookmarks(Req req, String[] s) {
        if (s.length == 1) {
            JsonArray a = new JsonArray();
            for (Folder f : folders.values()) a.add(folderJson(f));
            JsonObject o = ok();
            o.add("items", a);
            return json(o);
        }
        switch (s[1]) {
            case "create": {
                String title = req.q("title");
                if (title == null || title.trim().isEmpty()) return error(400, "Empty title");
                Folder f = new Folder();
                f.id = nextFolderId++;
                f.title = title.trim();
                f.created = now();
                f.updated = f.created;
                folders.put(f.id, f);
                JsonObject o = ok();
                o.add("folder", folderJson(f));
                return json(o);
            }
            case "remove-folder": {
                Folder f = folders.remove(req.qi("folder", 0));
                if (f == null) return error(404, "No folder");
                JsonObject o = ok();
                o.add("folder", folderJson(f));
                return json(o);
            }
            case "add":
            case "remove-item": {
                Folder f = folders.get(req.qi("folder", 0));
                Integer item = req.qi("item", 0);
                if (f == null || !items.containsKey(item)) return error(404, "No folder or item");
                if (s[1].equals("add")) {
                    if (!f.items.contains(item)) f.items.add(0, item);
                } else {
                    f.items.remove(item);
                }
                f.updated = now();
                return json(ok());
            }
            default: {
                if (!s[1].matches("\\d+") || !folders.containsKey(Integer.parseInt(s[1]))) return error(404, "No folder");
                Folder f = folders.get(Integer.parseInt(s[1]));
                f.views++;
                List<JsonObject> list = new ArrayList<>();
                for (int id : f.items) list.add(items.get(id));
                JsonObject o = list(req, list, 20);
                o.add("folder", folderJson(f));
                return json(o);
            }
        }
    }

    private JsonObject collectionJson(Req req, JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "views", "watchers", "created", "updated"}) o.add(k, c.get(k));
        JsonObject posters = new JsonObject();
        for (String size : new String[]{"small", "medium", "big", "wide"}) {
            posters.addProperty(size, req.base + "img/collection/" + c.get("id").getAsInt() + "/" + size + ".png");
        }
        o.add("posters", posters);
        return o;
    }

    private Reply collections(Req req, String[] s) {
        JsonArray all = data.getAsJsonArray("collections");
        if (s.length == 2 && s[1].equals("view")) {
            int id = req.qi("id", 0);
            for (JsonElement e : all) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("id").getAsInt() != id) continue;
                JsonObject o = ok();
                o.add("collection", collectionJson(req, c));
                JsonArray a = new JsonArray();
                for (JsonElement i : c.getAsJsonArray("items")) a.add(itemJson(req, items.get(i.getAsInt()), false));
                o.add("items", a);
                return json(o);
            }
            return error(404, "No collection");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all) list.add(e.getAsJsonObject());
        String sort = req.q("sort") == null ? "updated-" : req.q("sort");
        String key = sort.replaceAll("[-+]$", "");
        Comparator<JsonObject> c = key.equals("title")
                ? Comparator.comparing(o -> o.get("title").getAsString())
                : Comparator.comparingDouble(o -> o.has(key) ? o.get(key).getAsDouble() : 0);
        list.sort(sort.endsWith("-") ? c.reversed() : c);
        return json(collectionPage(req, list));
    }

    private JsonObject collectionPage(Req req, List<JsonObject> list) {
        int perpage = 20;
        int page = Math.max(1, req.qi("page", 1));
        JsonObject o = ok();
        o.add("pagination", pagination(list.size(), page, perpage));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * perpage; i < Math.min(list.size(), page * perpage); i++) a.add(collectionJson(req, list.get(i)));
        o.add("items", a);
        return o;
    }

    // api2 --------------------------------------------------------------------------------------

    private Reply api2(Req req, String p) {
        String[] s = p.split("/");
        if (p.startsWith("v1.1/")) {
            if (s.length == 3 && s[1].equals("items") && s[2].equals("search")) return search(req, "title");
            if (s.length == 3 && s[1].equals("items") && s[2].matches("\\d+")) {
                JsonObject item = items.get(Integer.parseInt(s[2]));
                if (item == null) return error(404, "No item");
                JsonObject o = ok();
                o.add("item", itemJson(req, item, true));
                return json(o);
            }
            if (s.length == 4 && s[1].equals("items") && s[2].equals("collections")) {
                int id = Integer.parseInt(s[3]);
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("collections")) {
                    for (JsonElement i : e.getAsJsonObject().getAsJsonArray("items")) {
                        if (i.getAsInt() == id) list.add(e.getAsJsonObject());
                    }
                }
                return json(collectionPage(req, list));
            }
            if (s.length >= 3 && s[1].equals("notifications")) return notification(req, s);
            return error(404, "Not found");
        }
        if (p.startsWith("v1/backdrop/")) {
            JsonObject o = ok();
            o.addProperty("backdrop", req.base + "img/backdrop/" + s[2] + ".png");
            return json(o);
        }
        if (p.startsWith("v1/upload_report/")) {
            reports.add(s[2] + ": " + req.body.length + " bytes");
            return text(200, "text/plain; charset=utf-8", "OK");
        }
        if (p.equals("introdb/segments")) return segments(req);
        if (p.startsWith("tvmaze/")) return tvmaze(req, s);
        if (p.startsWith("download/")) return download(req, s[1]);
        return error(404, "Not found");
    }

    private Reply notification(Req req, String[] s) {
        String action = s.length == 4 ? s[2] : "";
        int id = Integer.parseInt(s[s.length - 1]);
        String key = id + "/" + req.q("device_token");
        if (action.equals("add")) notifications.put(key, now());
        if (action.equals("delete")) notifications.remove(key);
        JsonObject o = ok();
        Long added = notifications.get(key);
        if (added != null) {
            JsonObject n = new JsonObject();
            n.addProperty("notification_type_id", 1);
            n.addProperty("notification_added_str", new java.text.SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(new java.util.Date(added * 1000)));
            n.addProperty("notification_added", (double) added);
            o.add("notification", n);
        } else {
            o.add("notification", null);
        }
        return json(o);
    }

    private JsonObject byImdb(String imdb) {
        if (imdb == null || !imdb.matches("tt\\d+")) return null;
        int n = Integer.parseInt(imdb.substring(2));
        for (JsonObject i : items.values()) if (n > 0 && i.get("imdb").getAsInt() == n) return i;
        return null;
    }

    private Reply segments(Req req) {
        JsonObject item = byImdb(req.q("imdb_id"));
        if (item == null || !item.has("_intro")) return error(404, "No segments");
        JsonObject o = new JsonObject();
        o.add("intro", item.get("_intro").deepCopy());
        o.addProperty("no_intro", false);
        o.addProperty("no_outro", true);
        return json(o);
    }

    private static final int TVMAZE_OFFSET = 50000;

    private JsonObject show(JsonObject i) {
        JsonObject show = new JsonObject();
        // Unlike TVmaze's, the id and the premiere date come from the item: the id is the item id
        // plus TVMAZE_OFFSET, so item 7 becomes 50007, which shows/50007/episodes maps back to
        // item 7, and premiered is always 1 September of the item's year.
        show.addProperty("id", TVMAZE_OFFSET + i.get("id").getAsInt());
        show.add("name", i.get("title"));
        show.addProperty("premiered", i.get("year").getAsInt() + "-09-01");
        return show;
    }

    private Reply tvmaze(Req req, String[] s) {
        if (s.length == 3 && s[1].equals("lookup") && s[2].equals("shows")) {
            JsonObject item = byImdb(req.q("imdb"));
            if (item == null || !item.has("seasons")) return error(404, "Not found");
            // TVmaze's lookup replies with a redirect to the show's API address; this one returns
            // the show object directly, and only for items that have seasons.
            return json(show(item));
        }
        if (s.length == 3 && s[1].equals("search") && s[2].equals("shows")) {
            String q = req.q("q") == null ? "" : req.q("q").toLowerCase(Locale.ROOT);
            JsonArray a = new JsonArray();
            for (JsonObject i : items.values()) {
                if (!i.has("seasons") || q.isEmpty() || !i.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) continue;
                JsonObject r = new JsonObject();
                // Always 1.0; TVmaze scores each hit by how closely it matches the query.
                r.addProperty("score", 1.0);
                r.add("show", show(i));
                a.add(r);
            }
            return json(a);
        }
        if (s.length == 4 && s[1].equals("shows") && s[3].equals("episodes") && s[2].matches("\\d+")) {
            JsonObject item = items.get(Integer.parseInt(s[2]) - TVMAZE_OFFSET);
            if (item == null || !item.has("seasons")) return error(404, "Not found");
            JsonArray a = new JsonArray();
            int day = 0;
            for (JsonElement se : item.getAsJsonArray("seasons")) {
                for (JsonElement e : se.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject ep = e.getAsJsonObject();
                    // TVmaze gives each episode's real airdate. Here episode k, counted from 0
                    // across all seasons, airs k weeks after 1 September of the item's year plus
                    // the season number minus 1. For example, with year 2010, the fourth episode
                    // overall, if it falls in season 2, gets 2011-09-22.
                    String date = java.time.LocalDate.of(item.get("year").getAsInt() + se.getAsJsonObject().get("number").getAsInt() - 1, 9, 1)
                            .plusDays(7L * day++).toString();
                    JsonObject o = new JsonObject();
                    o.add("season", se.getAsJsonObject().get("number"));
                    o.add("number", ep.get("number"));
                    o.add("name", ep.get("title"));
                    o.addProperty("airdate", date);
                    o.addProperty("airstamp", date + "T20:00:00+00:00");
                    o.addProperty("summary", "<p>" + ep.get("title").getAsString() + "</p>");
                    JsonObject image = new JsonObject();
                    image.addProperty("original", req.base + "img/thumb/" + ep.get("id").getAsInt() + ".png");
                    image.addProperty("medium", req.base + "img/thumb/" + ep.get("id").getAsInt() + ".png");
                    o.add("image", image);
                    a.add(o);
                }
            }
            return json(a);
        }
        return error(404, "Not found");
    }

    private static final byte[] APK = "stand-in update package".getBytes(StandardCharsets.UTF_8);

    /** version.info names the newest version ("latest" in the data, else the asker's own), its file and MD5. */
    private Reply download(Req req, String name) {
        JsonObject v = data.getAsJsonObject("version");
        switch (name) {
            case "version.info": {
                String latest = System.getProperty("stub.latest", v.get("latest").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("version", latest.isEmpty() && req.q("version") != null ? req.q("version") : latest);
                o.addProperty("url", req.base + "api2/download/kino.apk");
                o.addProperty("md5", md5(APK));
                return json(o);
            }
            case "changelog.txt":
                return text(200, "text/plain; charset=utf-8", v.get("changelog").getAsString());
            case "kino.apk":
                return new Reply(200, "application/vnd.android.package-archive", APK);
            default:
                return error(404, "Not found");
        }
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format(Locale.ROOT, "%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Screensaver feeds -------------------------------------------------------------------------

    /**
     * feeds/<type>: one clip per item of that catalogue type, its first video in each of the item's
     * qualities with the second video (if any) as the clip's second take ("alt"); the streams are the
     * ones media-links hands out (H.264, SDR). A type no item has is no feed (404).
     */
    private Reply feed(Req req, String type) {
        JsonArray clips = new JsonArray();
        for (JsonObject item : items.values()) {
            if (!item.get("type").getAsString().equals(type)) continue;
            List<Integer> videos = new ArrayList<>();
            if (item.has("videos")) {
                for (JsonElement v : item.getAsJsonArray("videos")) videos.add(v.getAsJsonObject().get("id").getAsInt());
            }
            if (item.has("seasons")) {
                for (JsonElement se : item.getAsJsonArray("seasons")) {
                    for (JsonElement e : se.getAsJsonObject().getAsJsonArray("episodes")) videos.add(e.getAsJsonObject().get("id").getAsInt());
                }
            }
            if (videos.isEmpty()) continue;
            String base = req.base + "hls/" + item.get("id").getAsInt() + "/";
            JsonArray files = new JsonArray();
            for (JsonElement q : item.getAsJsonArray("_qualities")) {
                int h = q.getAsInt();
                JsonObject f = new JsonObject();
                f.addProperty("quality", h);
                f.addProperty("codec", "h264");
                f.addProperty("range", "SDR");
                f.addProperty("url", base + videos.get(0) + "/" + h + "/index.m3u8");
                if (videos.size() > 1) f.addProperty("alt", base + videos.get(1) + "/" + h + "/index.m3u8");
                files.add(f);
            }
            JsonObject clip = new JsonObject();
            clip.add("title", item.get("title"));
            clip.add("files", files);
            clips.add(clip);
        }
        if (clips.size() == 0) return error(404, "No feed: " + type);
        JsonObject o = new JsonObject();
        o.addProperty("id", type);
        o.add("clips", clips);
        return json(o);
    }

    // Media -------------------------------------------------------------------------------------

    /** A plain PNG whose colour follows from the path; posters are upright, the rest wide or square. */
    private Reply png(String p) {
        int w = 320;
        int h = 180;
        if (p.startsWith("img/poster/") && !p.endsWith("wide.png") || p.startsWith("img/collection/")) {
            w = 160;
            h = 230;
        } else if (p.startsWith("img/avatar/") || p.startsWith("img/logo/")) {
            w = 64;
            h = 64;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((p.hashCode() & 0xffff) / 65535f, 0.5f, 0.7f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, y < h - h / 8 ? c.getRGB() : c.darker().getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** index.m3u8 is a three-segment VOD playlist (live for TV); segments are 4 s of 48 kHz stereo ADTS frames, payload blank; master.m3u8 lists a 720p and a 1080p variant. */
    private Reply hls(String p) {
        if (p.endsWith("master.m3u8")) {
            return text(200, "application/vnd.apple.mpegurl", "#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\"\n720.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=4000000,RESOLUTION=1920x1080,CODECS=\"avc1.640028,mp4a.40.2\"\n1080.m3u8\n");
        }
        if (p.endsWith(".m3u8")) {
            boolean live = p.startsWith("hls/tv/");
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) sb.append("#EXTINF:4.0,\nseg").append(i).append(".aac\n");
            if (!live) sb.append("#EXT-X-ENDLIST\n");
            return text(200, "application/vnd.apple.mpegurl", sb.toString());
        }
        if (p.endsWith(".aac")) {
            int len = 11;
            byte[] aac = new byte[188 * len];
            for (int i = 0; i < aac.length; i += len) {
                byte[] h = {(byte) 0xff, (byte) 0xf1, 0x4c, (byte) 0x80, (byte) (len >> 3), (byte) (((len & 7) << 5) | 0x1f), (byte) 0xfc};
                System.arraycopy(h, 0, aac, i, h.length);
            }
            return new Reply(200, "audio/aac", aac);
        }
        return error(404, "Not found");
    }
}
