package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An answer of the stand-in server: {"code":..,"msg":..,"data":..} as JSON, or raw bytes with a
 * content type. A handler that returns anything else is answered as {@code Reply.ok(thatThing)}.
 */
public final class Reply {
    public final String code;
    public final String msg;
    public final Object data;
    /** Set for a raw answer (a file), else null. */
    public final byte[] raw;
    public final String contentType;
    /** HTTP status, 200 unless {@link #status(int)} says otherwise. */
    int status = 200;

    private Reply(String code, String msg, Object data, byte[] raw, String contentType) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.raw = raw;
        this.contentType = contentType;
    }

    public static Reply ok(Object data) {
        return new Reply("0", "ok", data, null, null);
    }

    public static Reply ok(Object data, String msg) {
        return new Reply("0", msg, data, null, null);
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg, null, null, null);
    }

    /** data: {"list": rows} */
    public static Reply list(List<?> rows) {
        return ok(Collections.singletonMap("list", rows));
    }

    /** Raw bytes with this content type (no JSON wrapping). */
    public static Reply raw(byte[] data, String contentType) {
        return new Reply("0", "ok", null, data, contentType);
    }

    /** code "700": the endpoint needs a signed-in user. */
    public static Reply needLogin() {
        return fail("700", "请先登录");
    }

    public Reply status(int httpStatus) {
        this.status = httpStatus;
        return this;
    }

    Map<String, Object> body() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** Thrown by a handler (or {@link Call#requireMe()}) to answer at once with this reply. */
    public static final class Abort extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        public Abort(Reply reply) {
            super(reply.code + " " + reply.msg, null, false, false);
            this.reply = reply;
        }
    }
}
