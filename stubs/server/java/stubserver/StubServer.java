package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Stand-in for the app's backend: HTTP on 127.0.0.1 (JDK HttpServer) plus a WebSocket push on a
 * second port. Each area adds its endpoints in its own {@code <Area>Api.register(StubServer)}
 * with {@link #on}. Handlers run one at a time (under the Store's lock).
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<BiConsumer<Map<String, Object>, String>> socketHooks = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Push push;

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(baseUrlOf(http.getAddress().getPort()));
        AccountApi.register(this);
        PeopleApi.register(this);
        MomentsApi.register(this);
        ChatApi.register(this);
        MineApi.register(this);
        FilesApi.register(this);
        push = new Push(this, port == 0 ? 0 : port + 1);
        try {
            push.startAndWait();
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at this port (0 = a free port), the WebSocket at port + 1 (or a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        String p = System.getProperty("stub.port", System.getenv("STUB_PORT"));
        StubServer s = start(p == null || p.isEmpty() ? 8765 : Integer.parseInt(p.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server at " + s.baseUrl() + "  websocket at " + s.wsUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return baseUrlOf(port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. ws://127.0.0.1:8766/ ; a client appends ?token=... */
    public String wsUrl() {
        return "ws://127.0.0.1:" + push.getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public Push push() {
        return push;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Adds an endpoint; path as callers write it ("/api/User.Attention/lists" = "api/user.attention/lists"). */
    public void on(String path, Handler h) {
        routes.put(key(path), h);
    }

    /** Adds a handler for every path starting with this prefix (e.g. "files/"), when no exact route matches. */
    public void onPrefix(String prefix, Handler h) {
        prefixRoutes.put(key(prefix), h);
    }

    /** Adds a hook that gets each text a signed-in client sends over the WebSocket. */
    public void onSocketMessage(BiConsumer<Map<String, Object>, String> hook) {
        socketHooks.add(hook);
    }

    void socketMessage(Map<String, Object> user, String text) {
        synchronized (store) {
            for (BiConsumer<Map<String, Object>, String> hook : socketHooks) {
                hook.accept(user, text);
            }
        }
    }

    /**
     * One page of rows (newest first): after the row whose {@code _request_id} equals param
     * {@code _request_id} ("0" or absent = from the top), at most {@code _rows} (default 20).
     */
    public static List<Map<String, Object>> page(List<Map<String, Object>> rowsNewestFirst, Call call) {
        String cursor = call.param("_request_id", "0");
        int rows = Math.max(1, call.paramInt("_rows", 20));
        int from = 0;
        if (!"0".equals(cursor)) {
            from = rowsNewestFirst.size();
            for (int i = 0; i < rowsNewestFirst.size(); i++) {
                if (cursor.equals(String.valueOf(rowsNewestFirst.get(i).get("_request_id")))) {
                    from = i + 1;
                    break;
                }
            }
        }
        return new ArrayList<>(rowsNewestFirst.subList(from, Math.min(rowsNewestFirst.size(), from + rows)));
    }

    private static String key(String path) {
        return (path.startsWith("/") ? path.substring(1) : path).toLowerCase();
    }

    private static String baseUrlOf(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // skip a malformed pair
            }
        }
        return m;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod())
                    && (type == null || type.contains("application/x-www-form-urlencoded"))) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            Handler h = routes.get(key(path));
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (key(path).startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                System.err.println("stub server: no such endpoint: " + ex.getRequestMethod() + " /" + path);
                send(ex, Reply.fail("404", "no such endpoint").status(404));
                return;
            }
            Call call = new Call(this, ex, path, params, body);
            synchronized (store) {
                Reply reply;
                try {
                    Object result = h.handle(call);
                    reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
                } catch (Reply.Abort a) {
                    reply = a.reply;
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.fail("500", String.valueOf(e)).status(500);
                }
                send(ex, reply);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] out = reply.raw != null ? reply.raw : GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                reply.raw != null ? reply.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
