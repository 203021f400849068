package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;

/** One request as a handler sees it: form/query parameters, method, raw body, caller. */
public final class Call {
    /** Form fields of a POST body and query string, decoded UTF-8. */
    public final Map<String, String> params;
    private final StubServer server;
    private final HttpExchange exchange;
    private final String path;
    private final byte[] body;

    Call(StubServer server, HttpExchange exchange, String path, Map<String, String> params, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        this.params = params;
        this.body = body;
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int paramInt(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The user whose token is in param "token", or null. */
    public Map<String, Object> me() {
        return server.store().userByToken(params.get("token"));
    }

    /** The signed-in user; without one the call is answered code "700" 请先登录. */
    public Map<String, Object> requireMe() {
        Map<String, Object> u = me();
        if (u == null) {
            throw new Reply.Abort(Reply.needLogin());
        }
        return u;
    }

    /** "GET", "POST", "PUT", ... */
    public String method() {
        return exchange.getRequestMethod();
    }

    /** Request path without the leading "/", case kept (e.g. "files/avatar/1.png"). */
    public String path() {
        return path;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The raw request body. */
    public byte[] body() {
        return body;
    }

    public Store store() {
        return server.store();
    }

    public StubServer server() {
        return server;
    }
}
