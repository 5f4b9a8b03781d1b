/*
 * Test stand-in of the app's backend: a small in-memory replacement of the REST API behind
 * client/ApiClientService (<site>/WebApiComercialCliente/api/), and of the site's pages and images.
 * It is not product code and never talks to the real hosts. Tests and the README's start command
 * run it in the app's own JVM and point ClientService's URL tables at apiUrl()/baseUrl().
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The server: routes "METHOD path" (path relative to the API base) to handlers, which endpoint
 * groups (LoginRoutes, ...) register in the constructor. State is one JSON tree seeded from
 * stubs/backend/data.json, read from the file system relative to the working directory (the
 * project root under Maven). Paths outside the API are answered from the data's "pages", and
 * images (any .png/.jpg/.jpeg/.gif path) with the placeholder image beside the data file.
 */
public class BackendStub {

    public static final String API = "/WebApiComercialCliente/api/";
    public static final String DATA_FILE = "stubs/backend/data.json";
    /** Margin added to a session's life, so a token the app still holds as valid is accepted. */
    static final long GRACE_MS = 10_000;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        /** Returns what is sent back as JSON: a JsonElement, a String (sent quoted), a Boolean... */
        Object handle(Req r) throws Exception;
    }

    /** Ends a request with an HTTP status; the body is the app's error shape. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        public Fail(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    /** One request: query names are matched ignoring case, as the real API does. */
    public static class Req {
        public final String method, path, body;
        public final Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(String method, String path, String rawQuery, String body) throws UnsupportedEncodingException {
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
        }

        public String q(String name) {
            return query.get(name);
        }

        public String need(String name) {
            String v = q(name);
            if (v == null) throw new Fail(400, "Falta el parámetro " + name + ".");
            return v;
        }

        public int qi(String name) {
            try {
                return Integer.parseInt(need(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "El parámetro " + name + " no es un número.");
            }
        }

        public boolean qb(String name) {
            return Boolean.parseBoolean(need(name).trim());
        }

        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException ignored) {
            }
            throw new Fail(400, "El cuerpo del pedido no es un objeto JSON.");
        }
    }

    /** A login session; the token is what the app sends back as token/pToken/wToken/Token. */
    public static class Session {
        public final String token, registrationId, device;
        public final JsonObject user;
        public final int id, seconds;
        public final String start;
        long expires;

        Session(int id, JsonObject user, String registrationId, String device, int seconds) {
            this.id = id;
            this.token = UUID.randomUUID().toString();
            this.user = user;
            this.registrationId = registrationId;
            this.device = device;
            this.seconds = seconds;
            this.start = now();
            this.expires = System.currentTimeMillis() + seconds * 1000L + GRACE_MS;
        }

        public int userId() {
            return user.get("mUserId").getAsInt();
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    private final JsonObject db;
    private final byte[] image;
    private int sessionCount;
    private HttpServer server;

    public BackendStub() throws IOException {
        this(Paths.get(DATA_FILE));
    }

    public BackendStub(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        }
        image = Files.readAllBytes(dataFile.resolveSibling("placeholder.png"));
        // Each endpoint group may seed its own data in a data-<group>.json beside it: arrays are appended to the
        // arrays of the same name, objects merged into them, other keys added.
        try (java.util.stream.Stream<Path> extra = Files.list(dataFile.toAbsolutePath().getParent())) {
            for (Path p : (Iterable<Path>) extra.filter(f -> f.getFileName().toString().matches("data-.+\\.json")).sorted()::iterator) {
                try (Reader in = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                        JsonElement old = db.get(e.getKey());
                        if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                        else if (old != null && old.isJsonObject() && e.getValue().isJsonObject())
                            e.getValue().getAsJsonObject().entrySet().forEach(k -> old.getAsJsonObject().add(k.getKey(), k.getValue()));
                        else db.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        // Each endpoint group registers its routes here.
        LoginRoutes.register(this);
        MainRoutes.register(this);
        PromoRoutes.register(this);
        HotSaleRoutes.register(this);
        PagosRoutes.register(this);
    }

    /** Registers a handler for "GET Login/Login" and the like; paths match ignoring case. */
    public void route(String methodAndPath, Handler h) {
        if (routes.put(methodAndPath.toLowerCase(), h) != null)
            throw new IllegalStateException("Route registered twice: " + methodAndPath);
    }

    public synchronized BackendStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::exchange);
        // Requests are answered on threads of their own, so a held one keeps neither the others nor stop() waiting.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in request");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    /** Stops without holding the lock, which a request still being answered waits for. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Site root, in the form of ClientService's base URLs (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String apiUrl() {
        return baseUrl() + API;
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out = null;
        byte[] bytes = image;
        try {
            String path = ex.getRequestURI().getRawPath();
            String body = read(ex.getRequestBody());
            if (path.startsWith(API)) {
                Req r = new Req(ex.getRequestMethod(), URLDecoder.decode(path.substring(API.length()), "UTF-8"),
                        ex.getRequestURI().getRawQuery(), body);
                Handler h = routes.get((r.method + " " + r.path).toLowerCase());
                if (h == null) throw new Fail(404, "No se encontró el recurso " + r.method + " " + r.path + ".");
                CountDownLatch held = holds.get((r.method + " " + r.path).toLowerCase());
                if (held != null) held.await();
                synchronized (this) {
                    Integer failure = failures.get((r.method + " " + r.path).toLowerCase());
                    if (failure != null) throw new Fail(failure, "Error del servidor.");
                    out = GSON.toJson(h.handle(r));
                }
            } else if (path.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) {
                // Every image path gets the same placeholder bytes with status 200 and an
                // image/png type, whatever the file name or extension; a real web server would
                // answer a missing image with 404 and a .jpg or .gif with its own content type.
                type = "image/png";
            } else {
                JsonObject pages = db.getAsJsonObject("pages");
                if (pages == null || !pages.has(path)) throw new Fail(404, "No se encontró la página " + path + ".");
                type = "text/html; charset=utf-8";
                out = pages.get(path).getAsString();
            }
        } catch (Fail f) {
            status = f.status;
            out = GSON.toJson(response("ERROR", f.getMessage()));
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(response("ERROR", e.toString()));
        }
        if (out != null) bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- sessions ----

    public synchronized Session newSession(JsonObject user, String registrationId, String device) {
        Session s = new Session(++sessionCount, user, registrationId, device, setup().get("tokenDurationSeconds").getAsInt());
        sessions.put(s.token, s);
        return s;
    }

    /** The session of a known, unexpired token; otherwise the call ends with 401. */
    public synchronized Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || System.currentTimeMillis() > s.expires) throw new Fail(401, "Token inválido o vencido.");
        return s;
    }

    /** Swaps a known token (expired or not) of the same registration id for a new one, or null. */
    public synchronized Session revalidate(String token, String registrationId) {
        Session old = token == null ? null : sessions.get(token);
        if (old == null || !Objects.equals(old.registrationId, registrationId)) return null;
        sessions.remove(token);
        return newSession(old.user, old.registrationId, old.device);
    }

    public synchronized boolean endSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    /** For tests: every session counts as expired (it can still be revalidated). */
    public synchronized void expireSessions() {
        for (Session s : sessions.values()) s.expires = 0;
    }

    /**
     * For tests: every later call of the route ("GET Login/Login") ends with that HTTP status, as a failing server's
     * does. 500 is sent with its reason phrase, a status the JDK server has no phrase for (422) with an empty one,
     * as over HTTP/2.
     */
    public synchronized void failRoute(String methodAndPath, int status) {
        failures.put(methodAndPath.toLowerCase(), status);
    }

    /** For tests: calls of the route wait to be answered, as on a slow server, until the latch is counted down. */
    public CountDownLatch hold(String methodAndPath) {
        CountDownLatch latch = new CountDownLatch(1);
        holds.put(methodAndPath.toLowerCase(), latch);
        return latch;
    }

    /** For tests: forgets every session, so neither calls nor revalidation succeed. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    // ---- data ----

    public JsonObject setup() {
        return db.getAsJsonObject("setup");
    }

    /** A top-level list of the state, created empty when missing. */
    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** For tests: a copy of a list, e.g. what the app saved ("traces", "devices", "mails"...). */
    public synchronized JsonArray records(String name) {
        return list(name).deepCopy();
    }

    /** Appends a row stamped with the time it was kept. */
    public JsonObject record(String name, JsonObject row) {
        row.addProperty("time", now());
        list(name).add(row);
        return row;
    }

    public List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject userByName(String name) {
        for (JsonObject u : rows("users")) if (name != null && name.equalsIgnoreCase(str(u, "mUserName"))) return u;
        return null;
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject u : rows("users")) if (email != null && email.equalsIgnoreCase(str(u, "mEmail"))) return u;
        return null;
    }

    /** A commerce by KUNNR or NumClienteBasis, leading zeros ignored. */
    public JsonObject commerce(String number) {
        for (JsonObject c : rows("commerces"))
            if (sameNumber(number, str(c, "mKUNNR")) || sameNumber(number, str(c, "mNumClienteBasis"))) return c;
        return null;
    }

    /** The user's commerce of that number, or null when it is not one of the user's. */
    public JsonObject commerceOf(JsonObject user, String number) {
        JsonObject c = commerce(number);
        return c != null && user.getAsJsonArray("commerces").contains(c.get("mKUNNR")) ? c : null;
    }

    public List<JsonObject> commercesOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement k : user.getAsJsonArray("commerces")) out.add(commerce(k.getAsString()));
        return out;
    }

    // ---- helpers ----

    public static String now() {
        return LocalDateTime.now().format(DATE);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A JSON object from key/value pairs. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** The app's answer shape {Response, ResponseDetail}. */
    public static JsonObject response(String response, String detail) {
        return obj("Response", response, "ResponseDetail", detail);
    }

    /** The keys the app reads (m + capital letter); the data's other keys are the stand-in's own. */
    public static JsonObject publicPart(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().matches("m[A-Z].*")) out.add(e.getKey(), e.getValue().deepCopy());
        return out;
    }

    static boolean sameNumber(String a, String b) {
        if (a == null || b == null) return false;
        return a.trim().replaceFirst("^0+(?=.)", "").equals(b.trim().replaceFirst("^0+(?=.)", ""));
    }
}
