package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the object store (PUT /files/<key> keeps the body, GET /files/<key> serves it back)
 * and of the posts that carry uploaded pictures: a new moment (collection "moments") and a
 * complaint (collection "complaints", its "images" kept as posted).
 */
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
        s.on("api/Third.Moments/addMoments", call -> {
            Map<String, Object> me = call.requireMe();
            String content = call.param("content", "");
            List<String> imgs = split(call.param("imgs", ""));
            if (content.trim().isEmpty() && imgs.isEmpty()) {
                return Reply.fail("1", "内容不允许为空");
            }
            MomentsApi.addMoment(call.store(), me, content, imgs, MomentsApi.now(0));
            return Reply.ok(null, "发布成功");
        });
        s.on("api/Room.Live/complain", call -> {
            Map<String, Object> me = call.requireMe();
            if (call.param("title", "").isEmpty()) {
                return Reply.fail("1", "请选择投诉类型");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", me.get("uid"));
            for (String k : new String[]{"to_uid", "room_id", "room_type", "title", "content"}) {
                row.put(k, call.param(k, ""));
            }
            row.put("images", call.param("images", ""));
            call.store().add("complaints", row);
            return Reply.ok(null, "投诉成功");
        });
    }

    /** "a,b" -> [a, b]; "" -> []. */
    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        for (String part : joined.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }
}
