/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses (the calling Java code in src/main/java/com/gartafen/everwin/ is the authority).
 * It also stands in for the SMS / e-mail gateway: verification codes are printed to stdout.
 *
 * This file: the HTTP server, the routing, the in-memory state (seeded from stubs/backend/data.json)
 * and the helpers the area classes (OpeningEndpoints, MemberEndpoints, HomeEndpoints, ...) share.
 */
package com.gartafen.everwin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    /** One endpoint: gets the query (plus the form fields of a POST; loginPW only from these) and the raw body, returns the reply text. */
    public interface Handler {
        String handle(Backend b, Map<String, String> query, byte[] body) throws Exception;
    }

    /** The seed file, relative to the working directory (the project root under Maven). */
    public static final String DATA_FILE = "stubs/backend/data.json";

    private static final Pattern PATH = Pattern.compile("^/booking([^/]*)/(.+)$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int port;
    private final HttpServer server;
    private final ExecutorService pool;

    /** Endpoint name without ".php" (e.g. "getHome") -> handler. Areas fill it in their register(Backend). */
    public final Map<String, Handler> endpoints = new LinkedHashMap<>();
    /** getHomeType2 section type (e.g. "stamp", later "shop", "coupon") -> builder of the section's items. */
    public final Map<String, HomeEndpoints.SectionBuilder> homeSections = new LinkedHashMap<>();

    private JSONObject data;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    // ---------------------------------------------------------------- areas

    private void registerAreas() {
        OpeningEndpoints.register(this);
        MemberEndpoints.register(this);
        HomeEndpoints.register(this);
        OrderEndpoints.register(this);
        PaymentEndpoints.register(this);
        FeedEndpoints.register(this);
        BookingEndpoints.register(this);
        ShopEndpoints.register(this);
        CouponEndpoints.register(this);
    }

    // ---------------------------------------------------------------- public API

    /**
     * Starts a backend on 127.0.0.1:port (daemon threads), or returns the one already running on that
     * port in this JVM. A backend started by another class loader (e.g. another Robolectric sandbox)
     * is stopped first, since its objects cannot be shared.
     */
    public static Backend start(int port) {
        String key = "everwin.backend." + port;
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(key);
            if (running instanceof Backend) {
                return (Backend) running;
            }
            if (running != null) {
                try {
                    running.getClass().getMethod("stop").invoke(running);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot stop the backend of another class loader", e);
                }
            }
            Backend b = new Backend(port);
            System.getProperties().put(key, b);
            return b;
        }
    }

    public void stop() {
        synchronized (System.getProperties()) {
            server.stop(0);
            pool.shutdownNow();
            System.getProperties().remove("everwin.backend." + port, this);
        }
        log("stopped on port " + port);
    }

    /** Back to the seeded data: data.json is read again, uploaded images and sent codes are dropped. */
    public synchronized void reset() {
        data = readSeed();
        images.clear();
        codes.clear();
    }

    /** The last verification code sent to a phone (as typed, or with its country code) or an e-mail. */
    public synchronized String lastCode(String phoneOrEmail) {
        String k = normalizeLogin(phoneOrEmail);
        String c = codes.get(k);
        if (c == null && k.startsWith("+")) {
            c = codes.get(k.substring(1));
        }
        return c;
    }

    /** The live in-memory state; tests may change it (e.g. data().getJSONObject("settings").put(...)). */
    public synchronized JSONObject data() {
        return data;
    }

    /** An image as served under image/ (uploaded ones are stored here too); null if absent. */
    public synchronized byte[] image(String file) {
        return images.get(file);
    }

    /** Lets a test or an area provide a file under image/. */
    public synchronized void putImage(String file, byte[] bytes) {
        images.put(file, bytes);
    }

    public int port() {
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        start(port);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- server

    private Backend(int port) {
        this.port = port;
        this.data = readSeed();
        registerAreas();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + port, e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        log("listening on http://localhost:" + port + "/booking<appID>/  (endpoints: " + endpoints.keySet() + ")");
    }

    private static JSONObject readSeed() {
        Path p = Paths.get(DATA_FILE);
        try {
            return new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + p.toAbsolutePath(), e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/html; charset=UTF-8";
        byte[] out;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            params.remove("loginPW"); // the app posts the password in the body: one left in a link is not taken
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ctype != null) {
                params.putAll(parseForm(ctype, body));
            }
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            String rest = m.matches() ? m.group(2) : "";
            if (rest.startsWith("image/")) {
                byte[] img;
                synchronized (this) {
                    img = images.get(rest.substring("image/".length()));
                }
                if (img != null) {
                    out = img;
                    type = imageType(img);
                } else {
                    status = 404;
                    out = "Not Found".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Handler h = rest.endsWith(".php") ? endpoints.get(rest.substring(0, rest.length() - 4)) : null;
                if (h == null) {
                    status = 404;
                    out = "Not Found".getBytes(StandardCharsets.UTF_8);
                } else {
                    String text;
                    synchronized (this) {
                        text = h.handle(this, params, body);
                    }
                    String t = text.trim();
                    if (t.startsWith("[") || t.startsWith("{")) {
                        type = "application/json; charset=UTF-8";
                    }
                    out = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace(System.out);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
        String shown = type.startsWith("image/") ? "<" + out.length + " bytes>" : new String(out, StandardCharsets.UTF_8);
        log(cut(line, 300) + " -> " + status + " " + cut(shown, 300));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    /** PHP-like: '+' is a space, the last of repeated names wins, a bad %-escape is kept as it is. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            if (!k.isEmpty()) q.put(k, v);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Form fields of a POST: x-www-form-urlencoded or multipart/form-data (every part taken as UTF-8 text). */
    static Map<String, String> parseForm(String ctype, byte[] body) {
        String lower = ctype.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
        Map<String, String> f = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!lower.startsWith("multipart/form-data") || !bm.find()) return f;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (!nm.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            f.put(nm.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return f;
    }

    // ---------------------------------------------------------------- helpers for the areas

    public void on(String endpoint, Handler h) {
        endpoints.put(endpoint, h);
    }

    public static void log(String s) {
        System.out.println("[backend] " + s);
    }

    private static String cut(String s, int n) {
        s = s.replace("\n", "\\n");
        return s.length() <= n ? s : s.substring(0, n) + "...";
    }

    public JSONObject settings() throws JSONException {
        return data.getJSONObject("settings");
    }

    /** A top-level array of data.json, created empty when absent (so later areas need no seed to start). */
    public JSONArray list(String name) throws JSONException {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            data.put(name, a);
        }
        return a;
    }

    /** A top-level object of data.json, created empty when absent. */
    public JSONObject object(String name) throws JSONException {
        JSONObject o = data.optJSONObject(name);
        if (o == null) {
            o = new JSONObject();
            data.put(name, o);
        }
        return o;
    }

    /** Members by login name (country code + phone, the bare phone for 852, or the e-mail). */
    public JSONObject members() throws JSONException {
        return object("members");
    }

    /** E-mails are matched without case; everything is trimmed. */
    public static String normalizeLogin(String name) {
        if (name == null) return "";
        String n = name.trim();
        return n.contains("@") ? n.toLowerCase() : n;
    }

    public JSONObject member(String loginName) throws JSONException {
        return members().optJSONObject(normalizeLogin(loginName));
    }

    public JSONObject memberById(String memberId) throws JSONException {
        JSONObject ms = members();
        for (Iterator<String> it = ms.keys(); it.hasNext(); ) {
            JSONObject m = ms.getJSONObject(it.next());
            if (m.optString("memberId").equals(memberId)) return m;
        }
        return null;
    }

    /** The member whose memberName and loginPW (the last verified code) match, else null. */
    public JSONObject auth(Map<String, String> q) throws JSONException {
        JSONObject m = member(q.getOrDefault("memberName", ""));
        String pw = q.getOrDefault("loginPW", "");
        if (m == null || pw.isEmpty() || !pw.equals(m.optString("password"))) return null;
        return m;
    }

    /** The app sends languge=stringChi when its language is "zh", else stringEng. */
    public static boolean chi(Map<String, String> q) {
        return "stringChi".equals(q.get("languge"));
    }

    /** A server text from data.json "messages" in the request's language. */
    public String text(String key, Map<String, String> q) throws JSONException {
        JSONObject m = object("messages").optJSONObject(key);
        if (m == null) return key;
        return chi(q) ? m.optString("stringChi", m.optString("stringEng")) : m.optString("stringEng");
    }

    /** Next id of a counter in data.json "counters" (e.g. "member"), as a string. */
    public String nextId(String counter) throws JSONException {
        JSONObject c = object("counters");
        int n = c.optInt(counter, 0) + 1;
        c.put(counter, n);
        return String.valueOf(n);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * A copy of o where every pair "xEng"/"xChi" also gives "x" in the request's language
     * (e.g. stringEng/stringChi -> string, titleEng/titleChi -> title). Existing keys are kept.
     */
    public static JSONObject localize(JSONObject o, boolean chi) throws JSONException {
        JSONObject r = new JSONObject(o.toString());
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.endsWith("Eng") && k.length() > 3) {
                String base = k.substring(0, k.length() - 3);
                if (o.has(base + "Chi") && !o.has(base)) {
                    r.put(base, chi ? o.get(base + "Chi") : o.get(k));
                }
            }
        }
        return r;
    }

    /** Makes a 6-digit code, remembers it for the given addresses (for lastCode) and "sends" it (log). */
    public String sendCode(String loginName, String typed) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(normalizeLogin(loginName), code);
        codes.put(normalizeLogin(typed), code);
        log("CODE " + code + " sent to " + loginName + (loginName.equals(typed) ? "" : " (typed " + typed + ")"));
        return code;
    }
}
