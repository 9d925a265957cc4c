/*
 * Stand-in for the app's REST server, which can't be had: a small working one written from the app's calls.
 * JSON in and out over HTTP on this machine, the envelope {success, exception, responseStatus{code, message}} plus
 * each call's own fields; state is kept in memory while it runs, seeded from stubs/server/seed.json; the header
 * `authkey` names the session. Each area's calls are registered by a class of its own (IndexRoutes, ...).
 * Run: java ... server.StubServer [port]   (the README's start command starts it beside the app)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        JsonObject handle(Call call) throws IOException;
    }

    /** One request: its JSON body (or multipart parts), the signed-in user if any. */
    public static class Call {
        public final JsonObject body;
        public final JsonObject user;
        public final HttpExchange exchange;
        public final byte[] raw;

        Call(JsonObject body, JsonObject user, HttpExchange exchange, byte[] raw) {
            this.body = body;
            this.user = user;
            this.exchange = exchange;
            this.raw = raw;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public int num(String key, int def) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsInt();
        }

        public int userId() {
            return user == null ? 0 : user.get("id").getAsInt();
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> userRoutes = new HashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Calls that answer HTTP 500 until the next reset, for a test's own failures. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    public final JsonObject db;
    public final String base;
    private final String seedText;
    private final HttpServer http;
    private int nextId = 10000;

    public StubServer(int port, File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seedText = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8).replace("{host}", base);
        db = new JsonParser().parse(seedText).getAsJsonObject();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        IndexRoutes.register(this);
        DiscoverRoutes.register(this);
        PersonalRoutes.register(this);
        MessageRoutes.register(this);
        WebRoutes.register(this);
        SignRoutes.register(this);
        PostRoutes.register(this);
        PublishRoutes.register(this);
        PayRoutes.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, new File("stubs/server/seed.json"));
        server.http.start();
        return server;
    }

    /** Puts the state back to the seed and ends every session (each test starts from the seed). */
    public synchronized void reset() {
        for (String table : new java.util.ArrayList<>(db.keySet())) {
            db.remove(table);
        }
        for (Map.Entry<String, JsonElement> e : new JsonParser().parse(seedText).getAsJsonObject().entrySet()) {
            db.add(e.getKey(), e.getValue());
        }
        sessions.clear();
        failing.clear();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + server.base);
    }

    /** A call anyone may make. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A call that needs a live session: without one the answer is HTTP 401. */
    public void userRoute(String path, Handler handler) {
        userRoutes.put(path, handler);
    }

    public synchronized int newId() {
        return ++nextId;
    }

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public JsonObject find(String table, String key, int value) {
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject user(int id) {
        return find("users", "id", id);
    }

    public String newSession(int userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        return key;
    }

    /** A post or route as every list shows it: its author, counts and the caller's own praise and collection. */
    public JsonObject detailView(JsonObject d, Call call) {
        JsonObject o = d.deepCopy();
        int id = d.get("id").getAsInt();
        JsonObject author = user(d.get("userId").getAsInt());
        o.addProperty("detailsUserId", d.get("userId").getAsInt());
        o.add("nickName", author.get("nickName"));
        o.add("photoSrc", author.get("avatarUrl"));
        o.addProperty("praises", count("praises", "detailsId", id));
        o.addProperty("collections", count("collections", "detailsId", id));
        o.addProperty("comments", count("comments", "detailsId", id));
        o.add("praisesId", relation("praises", id, call.userId()));
        o.add("praiseId", o.get("praisesId"));
        o.add("collectionId", relation("collections", id, call.userId()));
        boolean hasImage = d.getAsJsonArray("imagesAddressList").size() > 0;
        o.addProperty("hasImage", hasImage);
        o.addProperty("imageWidth", hasImage ? 160 : 0);
        o.addProperty("imageHigh", hasImage ? 120 : 0);
        return o;
    }

    public int count(String table, String key, int value) {
        int n = 0;
        for (JsonElement e : table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsInt() == value) {
                n++;
            }
        }
        return n;
    }

    /** The id of the user's row in a relation table (praises, collections) for a detail, or null. */
    private JsonElement relation(String table, int detailId, int userId) {
        for (JsonElement e : table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("detailsId").getAsInt() == detailId && r.get("userId").getAsInt() == userId) {
                return r.get("id");
            }
        }
        return com.google.gson.JsonNull.INSTANCE;
    }

    public static JsonObject ok() {
        return envelope(true, "0000", "成功");
    }

    public static JsonObject fail(String code, String message) {
        return envelope(false, code, message);
    }

    private static JsonObject envelope(boolean success, String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("exception", false);
        o.add("responseStatus", status);
        return o;
    }

    /** One page of a list: currentPage counts from 1 (0 is taken as 1), limit 0 means all. */
    public static JsonArray page(JsonArray all, Call call, int defLimit) {
        int limit = call.num("limit", defLimit);
        int page = Math.max(1, call.num("currentPage", 1));
        if (!call.body.has("isPaging") || !call.body.get("isPaging").getAsBoolean() || limit <= 0) {
            return all;
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** {"data": {"list": [...], "total": n}} under the envelope, as the paged calls answer. */
    public static JsonObject list(JsonArray items, int total) {
        JsonObject data = new JsonObject();
        data.add("list", items);
        data.addProperty("total", total);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1).trim();
            if (path.startsWith("files/")) {
                byte[] bytes = files.get(path.substring(6));
                if (bytes == null) {
                    bytes = Pictures.placeholder(path.substring(6));
                }
                send(ex, 200, bytes, "image/png");
                return;
            }
            byte[] raw = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = new JsonObject();
            if (raw.length > 0 && (type == null || !type.startsWith("multipart/"))) {
                JsonElement parsed = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    body = parsed.getAsJsonObject();
                }
            }
            String key = ex.getRequestHeaders().getFirst("authkey");
            Integer uid = key == null ? null : sessions.get(key);
            JsonObject user = uid == null ? null : user(uid);
            if (failing.contains(path)) {
                send(ex, 500, fail("500", "failing: " + path).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                handler = userRoutes.get(path);
                if (handler != null && user == null) {
                    send(ex, 401, fail("401", "登录已失效").toString().getBytes(StandardCharsets.UTF_8), "application/json");
                    return;
                }
            }
            if (handler == null) {
                send(ex, 404, fail("404", "no such call: " + path).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = handler.handle(new Call(body, user, ex, raw));
            }
            if (answer == null) {
                return; // the handler sent its own answer (a picture)
            }
            send(ex, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, fail("500", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
