package stubserver;

/** Endpoints of the object store: PUT /files/<key> keeps the body, GET /files/<key> serves it back. */
final class FilesApi {
    static void register(StubServer s) {
        s.onPrefix("files/", call -> {
            String key = call.path().substring("files/".length());
            if ("PUT".equals(call.method()) || "POST".equals(call.method())) {
                String type = call.header("Content-Type");
                call.store().putFile(key, call.body(), type == null ? "application/octet-stream" : type);
                return Reply.ok(java.util.Collections.singletonMap("url", call.store().fileUrl(key)));
            }
            Store.FileEntry f = call.store().file(key);
            return f == null ? Reply.fail("404", "no such file").status(404) : Reply.raw(f.data, f.contentType);
        });
    }
}
