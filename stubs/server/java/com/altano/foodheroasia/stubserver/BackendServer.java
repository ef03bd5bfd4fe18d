/*
 * Stand-in for the app's REST backend (the "stub server" of the README): a small HTTP server on the JDK's
 * com.sun.net.httpserver and Gson that answers every ApiService call from an in-memory Store seeded from
 * stubs/server/seed.json, and takes and serves the uploads (the S3 stand-in). Not part of the app.
 */
package com.altano.foodheroasia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend replacement: API under /api/ (see ApiService), uploads under /uploads/. Start it with
 * {@link #start(int)} (tests: port 0) or {@link #main(String[])}.
 */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Handler {
        JsonObject handle(Call c);
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    /** One API request: path parameters, query, body (JSON or form, as a JsonObject) and the caller. */
    private static class Call {
        final List<String> params = new ArrayList<>();
        Map<String, String> query;
        JsonObject body;
        JsonObject user;

        String p(int i) {
            return params.get(i);
        }

        String q(String name) {
            return query.get(name);
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(q("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        JsonObject me() {
            if (user == null) throw new Store.ApiError(401, "Please log in first.");
            return user;
        }

        boolean flag(String name) {
            JsonElement e = body.get(name);
            if (e == null || e.isJsonNull()) throw new Store.ApiError(422, name + " is required.");
            return e.getAsBoolean();
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Store mStore;
    private final String mBaseUrl;
    private volatile boolean mLog;

    private BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://localhost:" + mServer.getAddress().getPort() + "/";
        Path seed = seedPath();
        mStore = new Store(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), mBaseUrl, seed.getParent());
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mExecutor);
        routes();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.mServer.start();
        return server;
    }

    /** http://localhost:port/api/ — the app's api_base_url. */
    public String getApiBaseUrl() {
        return mBaseUrl + "api/";
    }

    /** http://localhost:port/ — uploads live under uploads/. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    public Store getStore() {
        return mStore;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Runs the server until killed: args[0] = port (default 8080). */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.mLog = true;
        System.out.println("Stub backend running: API " + server.getApiBaseUrl() + ", uploads " + server.getBaseUrl() + "uploads/");
        System.out.println("Log in as demo (or demo@example.com) / password123. Reset codes are printed here.");
    }

    private void routes() {
        on("POST", "auth/login", c -> token(mStore.login(c.body)));
        on("POST", "auth/social", c -> token(mStore.socialLogin(c.body)));
        on("GET", "me", c -> data(mStore.userJson(c.me(), null)));
        on("POST", "users", c -> data(mStore.createUser(c.body)));
        on("PUT", "users/*", c -> data(mStore.updateUser(c.me(), c.p(0), c.body)));
        on("POST", "password_reset_codes", c -> {
            mStore.createResetCode(c.body);
            return data(JsonNull.INSTANCE);
        });
        on("PUT", "password_reset_codes/*", c -> {
            mStore.resetPassword(c.p(0), c.body);
            return data(JsonNull.INSTANCE);
        });

        on("GET", "pages/*", c -> data(mStore.page(c.p(0))));
        on("GET", "banners", c -> data(mStore.banners(c.page())));
        on("GET", "shows", c -> data(mStore.shows(c.page())));
        on("GET", "shows/*/episodes", c -> data(mStore.showEpisodes(c.user, c.p(0), c.page())));
        on("GET", "episodes", c -> data(mStore.episodes(c.user, c.page(), c.q("keywords"))));
        on("GET", "hosts", c -> data(mStore.hosts(c.page())));
        on("GET", "hosts/*/videos", c -> data(mStore.hostVideos(c.user, c.p(0), c.page())));
        on("GET", "hosts/*/recipes", c -> data(mStore.hostContent(c.p(0), "recipe")));
        on("GET", "hosts/*/blog_posts", c -> data(mStore.hostContent(c.p(0), "blog_post")));
        on("GET", "hosts/*/instagram", c -> data(mStore.hostContent(c.p(0), "instagram")));

        on("GET", "videos/*", c -> data(mStore.video(c.user, c.p(0))));
        on("POST", "videos/*/views", c -> data(mStore.markWatched(c.me(), c.p(0))));
        on("PUT", "videos/*/like", c -> data(mStore.setLike(c.me(), c.p(0), c.flag("is_liked_by_user"))));
        on("PUT", "videos/*/watchlist", c -> data(mStore.setListed(c.me(), c.p(0), "watchlist", c.flag("is_in_user_watchlist"))));
        on("PUT", "videos/*/favorite", c -> data(mStore.setListed(c.me(), c.p(0), "favorites", c.flag("is_in_user_favorites"))));
        on("GET", "me/bookmarks", c -> data(mStore.myList(c.me(), "watchlist", c.page())));
        on("GET", "me/favorites", c -> data(mStore.myList(c.me(), "favorites", c.page())));
        on("GET", "me/history", c -> data(mStore.myList(c.me(), "history", c.page())));

        on("GET", "contests/current", c -> data(mStore.currentContest(c.user)));
        on("GET", "contests/*/contestants", c -> data(mStore.contestants(c.user, c.p(0), c.page(),
                c.q("keywords"), c.q("country"), c.q("sort"), null)));
        on("GET", "contests/*/finalists", c -> data(mStore.contestants(c.user, c.p(0), c.page(), null, null, null, "is_finalist")));
        on("GET", "contests/*/winners", c -> data(mStore.contestants(c.user, c.p(0), c.page(), null, null, null, "is_winner")));
        on("POST", "contests/*/videos", c -> data(mStore.submitVideo(c.me(), c.p(0), c.body)));
        on("PUT", "videos/*/upload", c -> data(mStore.notifyUploaded(c.me(), c.p(0), c.body)));
    }

    private void on(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject token(JsonObject auth) {
        JsonObject o = data(auth);
        o.add("token", auth.get("token"));
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/uploads/") && path.length() > "/uploads/".length()) {
                status = upload(ex, decode(path.substring("/uploads/".length())));
                return;
            }
            JsonObject reply;
            try {
                status = 200;
                reply = api(ex, path);
            } catch (Store.ApiError e) {
                status = e.status;
                reply = new JsonObject();
                reply.add("errors", GSON.toJsonTree(e.errors));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = new JsonObject();
                reply.add("errors", GSON.toJsonTree(Collections.singletonList("Server error: " + e)));
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(ex, status, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (mLog) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith("/api/")) throw new Store.ApiError(404, "Not found: " + path);
        String[] segments = path.substring("/api/".length()).replaceAll("/+$", "").split("/");
        for (Route r : mRoutes) {
            if (!r.method.equals(ex.getRequestMethod()) || r.pattern.length != segments.length) continue;
            Call c = new Call();
            for (int i = 0; i < segments.length && c != null; i++) {
                String s = decode(segments[i]);
                if (r.pattern[i].equals("*")) c.params.add(s);
                else if (!r.pattern[i].equals(s)) c = null;
            }
            if (c == null) continue;
            c.query = form(ex.getRequestURI().getRawQuery());
            c.body = body(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            c.user = auth != null && auth.startsWith("Bearer ") ? mStore.userForToken(auth.substring(7).trim()) : null;
            return r.handler.handle(c);
        }
        throw new Store.ApiError(404, "Not found: " + ex.getRequestMethod() + " " + path);
    }

    /** PUT stores the body and its content type; GET serves it back. */
    private int upload(HttpExchange ex, String key) throws IOException {
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            mStore.putUpload(key, read(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
            send(ex, 200, new byte[0]);
            return 200;
        }
        Store.Upload u = mStore.findUpload(key);
        if (u == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        ex.getResponseHeaders().set("Content-Type", u.contentType);
        send(ex, 200, u.body);
        return 200;
    }

    /** A JSON body or a form-encoded one (as string values); empty → {}. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject o = new JsonObject();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (Map.Entry<String, String> e : form(text).entrySet()) o.addProperty(e.getKey(), e.getValue());
        } else if (!text.trim().isEmpty()) {
            try {
                o = new JsonParser().parse(text).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw new Store.ApiError(400, "The request body is not a JSON object.");
            }
        }
        return o;
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
            else m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String decode(String pathPart) throws UnsupportedEncodingException {
        return URLDecoder.decode(pathPart.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** stubs/server/seed.json from the working directory (or the path in -Dstubserver.seed). */
    private static Path seedPath() throws IOException {
        Path seed = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        if (!Files.exists(seed)) {
            throw new IOException("Seed data not found at " + seed.toAbsolutePath() + " (run from the project root)");
        }
        return seed.toAbsolutePath();
    }
}
