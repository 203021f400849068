package stubserver;

import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the one-to-one chat over HTTP and the WebSocket push area. Messages are rows of
 * collection "messages": {_request_id, from_uid, to_uid, is_read, data: {fromUser, toUser,
 * data: {type, msg, diamond, show_diamond, create_at}}}; a frame on the socket and a history row
 * are both {_request_id, data} (SocketBaseBean&lt;MessageSocketBean&gt; in the app).
 */
final class ChatApi {
    static void register(StubServer s) {
        s.on("api/Room.message/lists", call -> {
            String me = (String) call.requireMe().get("uid");
            String other = call.param("to_uid", "");
            List<Map<String, Object>> pair = new ArrayList<>();
            for (Map<String, Object> row : call.store().rows("messages")) {
                if (me.equals(row.get("from_uid")) && other.equals(row.get("to_uid"))
                        || other.equals(row.get("from_uid")) && me.equals(row.get("to_uid"))) {
                    pair.add(row);
                }
            }
            // A page goes back in time from the cursor and is answered oldest first.
            List<Map<String, Object>> page = StubServer.page(pair, call);
            Collections.reverse(page);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : page) {
                list.add(frame(row));
            }
            return Reply.list(list);
        });

        s.on("api/Room.message/sendText", call -> {
            Map<String, Object> me = call.requireMe();
            Map<String, Object> to = call.store().userByUid(call.param("to_uid", ""));
            String text = call.param("message", "");
            if (to == null) {
                return Reply.fail("1001", "用户不存在");
            }
            if (text.trim().isEmpty()) {
                return Reply.fail("1002", "消息不能为空");
            }
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("type", "text");
            msg.put("msg", text);
            msg.put("diamond", "0");
            msg.put("show_diamond", "0");
            msg.put("create_at", String.valueOf(System.currentTimeMillis() / 1000));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("fromUser", user(me));
            data.put("toUser", user(to));
            data.put("data", msg);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("from_uid", me.get("uid"));
            row.put("to_uid", to.get("uid"));
            row.put("is_read", "0");
            row.put("data", data);
            call.store().add("messages", row);
            String json = StubServer.GSON.toJson(frame(row));
            call.server().push().send((String) me.get("uid"), json);
            if (to != me) {
                call.server().push().send((String) to.get("uid"), json);
            }
            return frame(row);
        });

        // {"type":"message.read","data":{"from_uid":X}}: the sender's messages from X are read.
        s.onSocketMessage((user, text) -> {
            Map<String, Object> m;
            try {
                m = StubServer.GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (RuntimeException e) {
                return;
            }
            if (user == null || m == null || !"message.read".equals(m.get("type")) || !(m.get("data") instanceof Map)) {
                return;
            }
            Object from = ((Map<?, ?>) m.get("data")).get("from_uid");
            for (Map<String, Object> row : s.store().rows("messages")) {
                if (user.get("uid").equals(row.get("to_uid")) && row.get("from_uid").equals(from)) {
                    row.put("is_read", "1");
                }
            }
        });
    }

    private static Map<String, Object> frame(Map<String, Object> row) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("_request_id", row.get("_request_id"));
        f.put("data", row.get("data"));
        return f;
    }

    private static Map<String, Object> user(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.get("uid"));
        m.put("nickname", u.get("nickname"));
        m.put("avatar", u.get("avatar"));
        return m;
    }
}
