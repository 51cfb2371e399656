/*
 * The stand-in for WeTalk's backend (not the real server, which can't be had here): a small local
 * HTTP server on the JDK's com.sun.net.httpserver that serves the app's endpoints under /wetalk/,
 * with real in-memory state (State) computed from the requests. It holds the router (method plus
 * a path pattern with {param} segments), the JSON reading and writing, the Bearer-token check and
 * the workspace team_id lookup; each feature adds its routes from its own class (AuthApi,
 * VersionApi, ...). Run it alone with `--port N --seed path`; it prints the base URL it serves.
 */
package com.dallaria.wetalk.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Java camelCase fields travel as the snake_case keys that the app's @SerializedName reads. */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private static final String ROOT = "/wetalk/";

    public final State state;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(State state) {
        this.state = state;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Port 0 takes a free port; a null seed starts with no users. */
    public static StubServer start(int port, Path seed) throws IOException {
        StubServer server = new StubServer(State.load(seed));
        // Each feature registers its own routes; a new feature adds one line here.
        AuthApi.register(server);
        WechatApi.register(server);
        VersionApi.register(server);
        VoiceprintsApi.register(server);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext(ROOT, server::dispatch);
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the app's base URL (https://api.example/wetalk/) is replaced with. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ── Routing ─────────────────────────────────────────────────────────────

    /** What a route answers: any object Gson can write, sent as a 200 JSON body, or a byte[] file. */
    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    private record Route(String method, String[] segments, Handler handler) {}

    /** Pattern is relative to the base URL, as in ApiService, e.g. "api/recordings/{event_id}". */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            String[] parts = ex.getRequestURI().getRawPath().substring(ROOT.length()).split("/");
            Route best = null;
            Map<String, String> bestParams = null;
            int bestLiterals = -1;
            // A literal segment beats a {param}, so api/recordings/trash wins over
            // api/recordings/{event_id} whatever the registration order.
            for (Route r : routes) {
                if (!r.method.equals(ex.getRequestMethod()) || r.segments.length != parts.length) continue;
                Map<String, String> params = new HashMap<>();
                int literals = 0;
                boolean ok = true;
                for (int i = 0; i < parts.length && ok; i++) {
                    String seg = r.segments[i];
                    if (seg.startsWith("{")) {
                        params.put(seg.substring(1, seg.length() - 1), decode(parts[i]));
                    } else {
                        ok = seg.equals(parts[i]);
                        literals++;
                    }
                }
                if (ok && literals > bestLiterals) {
                    best = r;
                    bestParams = params;
                    bestLiterals = literals;
                }
            }
            if (best == null) throw new HttpError(404, "Not Found");
            // One request at a time touches the state, so handlers need no locking of their own.
            synchronized (state) {
                reply = best.handler.handle(new Call(this, ex, bestParams));
            }
        } catch (HttpError e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            status = 400;
            reply = error("请求格式错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = error(String.valueOf(e));
        }
        // A byte[] reply is a file (audio) and goes out as is; anything else is JSON.
        byte[] out = reply instanceof byte[] raw ? raw : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The {"success", "message"} reply (GenericResponse and the fields many replies share). */
    public static JsonObject reply(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** Non-2xx body: the app's toReadableMessage shows "detail" (see util/ApiError.kt). */
    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return o;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Thrown by a handler to answer with an HTTP error status and {"detail": message}. */
    public static final class HttpError extends RuntimeException {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ── One request ─────────────────────────────────────────────────────────

    /** A request as a handler sees it: path params, query, JSON body and the caller's session. */
    public static final class Call {
        public final StubServer server;
        public final HttpExchange exchange;
        private final Map<String, String> params;
        private JsonObject body;

        Call(StubServer server, HttpExchange exchange, Map<String, String> params) {
            this.server = server;
            this.exchange = exchange;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String query(String name) {
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw == null) return null;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (key.equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
            return null;
        }

        /** The active team WorkspaceInterceptor adds as ?team_id=; null in the personal space. */
        public Integer teamId() {
            String v = query("team_id");
            return v == null || v.isEmpty() ? null : Integer.valueOf(v);
        }

        /** The JSON body as an object; an empty body reads as {}. */
        public JsonObject body() throws IOException {
            if (body == null) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            }
            return body;
        }

        /** A body field as trimmed text; missing or null reads as "". */
        public String str(String key) throws IOException {
            JsonElement e = body().get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        /** The user behind "Authorization: Bearer <token>", or a 401 like the real server's. */
        public State.User user() {
            String h = exchange.getRequestHeaders().getFirst("Authorization");
            State.User u = h != null && h.startsWith("Bearer ")
                    ? server.state.sessions.get(h.substring(7).trim()) : null;
            if (u == null) throw new HttpError(401, "登录已过期，请重新登录");
            return u;
        }
    }

    // ── Own process ─────────────────────────────────────────────────────────

    public static void main(String[] args) throws IOException {
        int port = 0;
        Path seed = null;
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 < args.length && args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (i + 1 < args.length && args[i].equals("--seed")) seed = Path.of(args[i + 1]);
            else throw new IllegalArgumentException("usage: StubServer [--port N] [--seed path]");
        }
        StubServer server = start(port, seed);
        System.out.println("WeTalk backend stand-in listening on " + server.baseUrl());
    }
}
