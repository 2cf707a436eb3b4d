/*
 * Stand-in for the project-management REST server the Team Member app is a client of. The real server cannot be
 * had here, so this small HTTPS server on loopback answers every call the client makes, from state it holds in
 * memory: it starts from stubs/server/data.json and keeps what it is sent. Used by the tests (in process) and by
 * hand (main). Not part of the app.
 *
 *   Base URL (native login, SSO):   https://localhost:PORT/p6tmws
 *   Demo base URL (".json" paths):  https://localhost:PORT/demo_data/p6tmws
 *
 * TLS: a self-signed certificate for localhost / 127.0.0.1, made with the JDK's keytool when the key store file is
 * absent (system property stubserver.keystore, else javax.net.ssl.trustStore, else target/stub-server/localhost.p12;
 * password "changeit"). A client JVM trusts it with -Djavax.net.ssl.trustStore=<that file>
 * -Djavax.net.ssl.trustStorePassword=changeit.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String SERVICE_PATH = "/p6tmws";
    public static final String DEMO_PATH = "/demo_data/p6tmws";
    public static final String STORE_PASSWORD = "changeit";
    static final String SESSION_COOKIE = "TMSESSION";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer running;

    private final HttpsServer server;
    private final Path dataFile;
    private final List<Route> routes = new ArrayList<>();
    /** SSO sessions: cookie value -> {database id, user name}. */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** The whole state: {"databases":[...]}, loaded from the data file. */
    JsonObject state;
    /** Calls being answered, and when the last one began or ended. */
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastCall;

    // ------------------------------------------------------------------ start / stop

    /** Starts the server in process on a free loopback port (replacing a running one) and returns its base URL. */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        stop();
        try {
            running = new StubServer(port, dataFile());
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
        return baseUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Back to the starting data (the data file is read again); SSO sessions end. */
    public static synchronized void reset() {
        running.load();
    }

    /** The live state ({"databases":[{"id", "users", "activities", "timesheets", "statusUpdates", "mails", ...}]}), for checks. */
    public static synchronized JsonObject state() {
        return running.state;
    }

    /** Ends every SSO session: the next call with the old cookie is sent to the sign-in page (HTTP 302). */
    public static synchronized void expireSessions() {
        synchronized (running) {
            running.sessions.clear();
        }
    }

    /**
     * Whether no call is being answered and none began or ended in the last {@code millis} ms: a test waits for this
     * before the next reset, so that a late call of one test does not change the next one's data.
     */
    public static synchronized boolean quietFor(long millis) {
        return running == null || running.answering.get() == 0 && System.currentTimeMillis() - running.lastCall >= millis;
    }

    /** https://localhost:PORT/p6tmws - the URL the login screen takes. */
    public static String baseUrl() {
        return "https://localhost:" + running.server.getAddress().getPort() + SERVICE_PATH;
    }

    /** https://localhost:PORT/demo_data/p6tmws - the demo base URL (the client adds ".json" to every path). */
    public static String demoUrl() {
        return "https://localhost:" + running.server.getAddress().getPort() + DEMO_PATH;
    }

    /** Starts it on its own: java stubserver.StubServer [port] (default 8443); runs until Ctrl-C. */
    public static void main(String[] args) throws InterruptedException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stub REST server: " + url + "   demo: " + demoUrl());
        System.out.println("Key store (trust store for clients): " + keyStoreFile().toAbsolutePath() + " / " + STORE_PASSWORD);
        System.out.println("Users (password welcome1): alice, bob, tina, rita, adam, nora, lena, sam, ivy, otto, demoUser; Training: trainee");
        Thread.currentThread().join();
    }

    static Path dataFile() {
        String p = System.getProperty("stubserver.data");
        if (p != null) {
            return Paths.get(p);
        }
        Path here = Paths.get("stubs", "server", "data.json");
        return Files.exists(here) ? here : Paths.get("..", "stubs", "server", "data.json");
    }

    static Path keyStoreFile() {
        String p = System.getProperty("stubserver.keystore", System.getProperty("javax.net.ssl.trustStore"));
        return Paths.get(p != null ? p : "target/stub-server/localhost.p12");
    }

    private StubServer(int port, Path dataFile) throws Exception {
        this.dataFile = dataFile;
        load();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), STORE_PASSWORD.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        TaskApi.register(this);
        TimesheetApi.register(this);
        StatusApi.register(this);
        server.createContext("/", this::handle);
        server.start();
    }

    private static KeyStore keyStore() throws Exception {
        Path file = keyStoreFile();
        if (!Files.exists(file)) {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }

    synchronized void load() {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
            state = (JsonObject) resolveDates(data);
            sessions.clear();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.toAbsolutePath(), e);
        }
    }

    /**
     * Dates in the data file are relative, so the data never goes stale: "$D-3" is three days before today at
     * 08:00, "$D+2@17" two days after today at 17:00, "$W-7" the Monday a week before this week's at 00:00.
     */
    private static JsonElement resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(resolveDates(m.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolveDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("^\\$([DW])([+-]\\d+)(?:@(\\d{1,2}))?$").matcher(e.getAsString());
            if (m.matches()) {
                LocalDate day = LocalDate.now();
                if (m.group(1).equals("W")) {
                    day = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                }
                int hour = m.group(3) != null ? Integer.parseInt(m.group(3)) : m.group(1).equals("W") ? 0 : 8;
                return new JsonPrimitive(day.plusDays(Integer.parseInt(m.group(2))).atTime(hour, 0).format(DATE_TIME));
            }
        }
        return e;
    }

    // ------------------------------------------------------------------ routing

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final String role;
        final Handler handler;

        Route(String method, String path, String role, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[a-zA-Z]+}", "([^/]+)"));
            this.role = role;
            this.handler = handler;
        }
    }

    /** Registers a call; path is relative to the service path, {x} matches one segment. */
    void route(String method, String path, Handler h) {
        routes.add(new Route(method, path, null, h));
    }

    /** As route, for users that hold the role flag only (others get 403). */
    void route(String method, String path, String role, Handler h) {
        routes.add(new Route(method, path, role, h));
    }

    /** One HTTP call, as the handlers see it. */
    static final class Call {
        String method;
        String path;
        boolean demo;
        Matcher m;
        byte[] raw;
        Headers headers;
        JsonObject db;
        JsonObject user;
        StubServer server;

        String g(int i) {
            return URLDecoder.decode(m.group(i), StandardCharsets.UTF_8);
        }

        long gl(int i) {
            try {
                return Long.parseLong(g(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not an id: " + g(i));
            }
        }

        String text() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String t = text().trim();
            try {
                return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t);
            } catch (RuntimeException e) {
                throw new Fail(400, "Not JSON: " + e.getMessage());
            }
        }

        JsonObject body() {
            JsonElement e = json();
            if (!e.isJsonObject()) {
                throw new Fail(400, "A JSON object is expected");
            }
            return e.getAsJsonObject();
        }

        JsonArray bodyArray() {
            JsonElement e = json();
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            JsonArray a = new JsonArray();
            a.add(e);
            return a;
        }

        String userName() {
            return str(user, "userName");
        }
    }

    /** An answer other than 200 with JSON / text. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Redirect extends RuntimeException {
        final Reply reply;

        Redirect(Reply reply) {
            this.reply = reply;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        answering.incrementAndGet();
        lastCall = System.currentTimeMillis();
        try {
            answer(x);
        } finally {
            lastCall = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange x) throws IOException {
        Reply reply;
        try {
            reply = serve(x);
        } catch (Redirect r) {
            reply = r.reply;
        } catch (Fail f) {
            reply = Reply.text(f.code, f.getMessage());
            if (f.code == 401) {
                reply.headers.put("WWW-Authenticate", "Basic realm=\"p6tmws\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Stub server error: " + e);
        }
        Headers h = x.getResponseHeaders();
        h.set("Content-Type", reply.type);
        reply.headers.forEach(h::add);
        x.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply serve(HttpExchange x) throws Exception {
        Call c = new Call();
        c.server = this;
        c.method = x.getRequestMethod();
        c.headers = x.getRequestHeaders();
        c.raw = x.getRequestBody().readAllBytes();
        String path = x.getRequestURI().getRawPath();
        c.demo = path.contains("/demo_data/");
        int at = path.indexOf(SERVICE_PATH);
        path = at >= 0 ? path.substring(at + SERVICE_PATH.length()) : path;
        if (path.endsWith(".json")) {
            c.demo = true;
            path = path.substring(0, path.length() - ".json".length());
        }
        c.path = path;
        synchronized (this) {
            if (path.equals("/auth")) {
                return ssoPage(c, x);
            }
            if (path.equals("/dbList") && c.method.equals("GET")) {
                return dbList();
            }
            authenticate(c);
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (m.matches() && r.method.equals(c.method)) {
                    if (r.role != null && !bool(c.user, r.role)) {
                        throw new Fail(403, "Forbidden: the user has no " + r.role);
                    }
                    c.m = m;
                    return toReply(r.handler.handle(c));
                }
            }
        }
        throw new Fail(404, "No such call: " + c.method + " " + path);
    }

    private static Reply toReply(Object o) {
        if (o instanceof Reply) {
            return (Reply) o;
        }
        if (o instanceof JsonElement) {
            return new Reply(200, "application/json; charset=utf-8",
                    GSON.toJson((JsonElement) o).getBytes(StandardCharsets.UTF_8));
        }
        return Reply.text(200, o == null ? "" : o.toString());
    }

    // ------------------------------------------------------------------ databases, users, SSO

    JsonArray databases() {
        return state.getAsJsonArray("databases");
    }

    /** {Name=Id, ...}: the client splits a Java Map's toString. */
    private Reply dbList() {
        StringBuilder sb = new StringBuilder("{");
        for (JsonElement e : databases()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(str(e.getAsJsonObject(), "name")).append('=').append(str(e.getAsJsonObject(), "id"));
        }
        return Reply.text(200, sb.append('}').toString());
    }

    /** The DbId header picks the database; none, "", "null" or an unknown id mean the default one (id "1-..."). */
    JsonObject database(String id) {
        JsonObject first = null;
        for (JsonElement e : databases()) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "id").equals(id)) {
                return d;
            }
            if (first == null && str(d, "id").startsWith("1-")) {
                first = d;
            }
        }
        return first != null ? first : databases().get(0).getAsJsonObject();
    }

    static JsonObject findUser(JsonObject db, String key, String value) {
        return find(db.getAsJsonArray("users"), key, value);
    }

    /** Basic (native and demo) or the SSO session cookie; 401 otherwise, 403 for a locked account. */
    private void authenticate(Call c) {
        String[] session = sessionOf(c.headers);
        String auth = c.headers.getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            c.db = database(c.headers.getFirst("DbId"));
            JsonObject u = colon < 0 ? null : findUser(c.db, "userName", pair.substring(0, colon));
            if (u != null && str(u, "password").equals(pair.substring(colon + 1))) {
                c.user = u;
            }
        } else if (session != null) {
            c.db = database(session[0]);
            c.user = findUser(c.db, "userName", session[1]);
        }
        if (c.user == null && c.demo) {
            // the demo data is a set of static files that any caller reads (the client sends some demo calls with
            // no user): they are read as the demo user
            c.db = database(null);
            c.user = findUser(c.db, "userName", "demoUser");
        }
        if (c.user == null && auth == null) {
            // no Basic: an SSO client whose session is gone is sent to the sign-in page, as a real SSO gateway does
            Reply r = Reply.text(302, "Sign in again");
            r.headers.put("Location", SERVICE_PATH + "/auth");
            throw new Redirect(r);
        }
        if (c.user == null) {
            throw new Fail(401, "Invalid user name or password");
        }
        if (bool(c.user, "locked")) {
            throw new Fail(403, "Forbidden\nThe user account is locked");
        }
    }

    private String[] sessionOf(Headers h) {
        List<String> cookies = h.get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The SSO sign-in page: GET shows a form (input id "username", as the client scrapes it); a POST with the right
     * user name and password sets the session cookie and answers the page the client waits for ($TM_AUTH_SUCCESS$).
     * A GET with a live session cookie answers that page at once.
     */
    private Reply ssoPage(Call c, HttpExchange x) {
        String form = "", error = "";
        if (c.method.equals("POST")) {
            Map<String, String> f = new HashMap<>();
            for (String kv : c.text().split("&")) {
                String[] p = kv.split("=", 2);
                if (p.length == 2) {
                    f.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
                }
            }
            JsonObject db = database(f.getOrDefault("db", ""));
            JsonObject u = findUser(db, "userName", f.getOrDefault("username", ""));
            if (u != null && str(u, "password").equals(f.get("password")) && !bool(u, "locked")) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, new String[] {str(db, "id"), str(u, "userName")});
                Reply r = html("<p>Signed in as <span id=\"user\">" + str(u, "userName") + "</span></p>$TM_AUTH_SUCCESS$");
                r.headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
                return r;
            }
            error = "<p id=\"error\">Invalid user name or password</p>";
        } else if (sessionOf(c.headers) != null) {
            return html("<p>Signed in</p>$TM_AUTH_SUCCESS$");
        }
        form = "<form method=\"post\" action=\"" + x.getRequestURI().getRawPath() + "\">" + error
                + "<input id=\"username\" name=\"username\" type=\"text\"/>"
                + "<input id=\"password\" name=\"password\" type=\"password\"/>"
                + "<button id=\"signin\" type=\"submit\">Sign In</button></form>";
        return html(form);
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>Sign In</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ JSON helpers for the handlers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() || s.equals("null") ? 0 : Double.parseDouble(s);
    }

    static boolean bool(JsonObject o, String k) {
        return Boolean.parseBoolean(str(o, k));
    }

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && !str(o, k).isEmpty() && !str(o, k).equals("null");
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    static JsonObject objOf(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            o.add(k, new JsonObject());
        }
        return o.getAsJsonObject(k);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null || v instanceof JsonNull) {
            o.remove(k);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonObject find(JsonArray a, String key, Object value) {
        if (a != null) {
            for (JsonElement e : a) {
                if (e.isJsonObject() && str(e.getAsJsonObject(), key).equals(String.valueOf(value))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static List<JsonObject> all(JsonArray a, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (value == null || str(e.getAsJsonObject(), key).equals(String.valueOf(value))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static <T> JsonArray map(Iterable<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) {
            JsonElement e = f.apply(t);
            if (e != null) {
                a.add(e);
            }
        }
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** A new object id, unique within the database. */
    static long nextId(JsonObject db) {
        long id = lng(db, "nextId");
        db.addProperty("nextId", id + 1);
        return id;
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(DATE_TIME);
    }

    static LocalDateTime date(String s) {
        return s == null || s.length() < 10 || s.equals("null") ? null
                : s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.substring(0, 19), DATE_TIME);
    }

    /** [{"object": x}, ...] - the answer of every update call. */
    static JsonArray envelope(Iterable<JsonObject> objects) {
        return map(objects, o -> obj("object", o));
    }

    static JsonArray error(String message) {
        JsonArray a = new JsonArray();
        a.add(obj("error", message));
        return a;
    }
}
