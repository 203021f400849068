package stubserver;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.java_websocket.WebSocket;

/** Endpoints of the people lists: meet, game, follow, nearby, heartbeat, user pages area. */
final class PeopleApi {
    static void register(StubServer s) {
        seed(s.store());
        s.on("api/User.Info/getInfo", call -> {
            Map<String, Object> me = call.requireMe();
            Map<String, Object> user = call.store().userByUid(call.param("to_uid", (String) me.get("uid")));
            if (user == null) {
                return Reply.fail("1001", "用户不存在");
            }
            Map<String, Object> info = user == me ? new java.util.LinkedHashMap<>(me) : call.store().profile(user);
            info.remove("phone");
            info.remove("openid");
            info.put("relation_attention", follows(call.store(), (String) me.get("uid"), (String) user.get("uid")) ? "1" : "0");
            return info;
        });
        // Other users, newest first; sex filters, bobo_un_score=1 leaves out those I scored.
        s.on("api/Home.Citywide/lists", call -> {
            Map<String, Object> me = call.requireMe();
            String uid = (String) me.get("uid");
            String sex = call.param("sex", "");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : call.store().users()) {
                if (u == me || (!sex.isEmpty() && !sex.equals(u.get("sex")))
                        || ("1".equals(call.param("bobo_un_score", "")) && bobo(call.store(), uid, (String) u.get("uid"), "score"))) {
                    continue;
                }
                rows.add(0, row(call, u, uid));
            }
            return Reply.list(StubServer.page(rows, call));
        });
        for (String type : new String[]{"look", "score", "dislike"}) {
            s.on("api/third.bobo/" + type, call -> {
                Map<String, Object> me = call.requireMe();
                Map<String, Object> to = target(call);
                if (!bobo(call.store(), (String) me.get("uid"), (String) to.get("uid"), type)) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("uid", me.get("uid"));
                    r.put("to_uid", to.get("uid"));
                    r.put("type", type);
                    call.store().add("bobo", r);
                }
                return Collections.emptyMap();
            });
        }
        s.on("api/User.Attention/add", call -> {
            String uid = (String) call.requireMe().get("uid");
            Map<String, Object> to = target(call);
            if (uid.equals(to.get("uid"))) {
                return Reply.fail("1002", "不能关注自己");
            }
            if (!follows(call.store(), uid, (String) to.get("uid"))) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("uid", uid);
                r.put("to_uid", to.get("uid"));
                call.store().add("attention", r);
            }
            return fans(call.store(), (String) to.get("uid"));
        });
        s.on("api/User.Attention/del", call -> {
            String uid = (String) call.requireMe().get("uid");
            Map<String, Object> to = target(call);
            call.store().rows("attention").removeIf(r -> uid.equals(r.get("uid")) && to.get("uid").equals(r.get("to_uid")));
            return fans(call.store(), (String) to.get("uid"));
        });
        // The users I follow; each row carries the follow's _request_id as its cursor.
        s.on("api/User.Attention/lists", call -> followRows(call, "uid", "to_uid"));
        // The users who like me: those who follow me.
        s.on("api/home.Meet/lovelist", call -> followRows(call, "to_uid", "uid"));
        s.on("api/User.Album/lists", call -> {
            Map<String, Object> me = call.requireMe();
            String uid = call.param("to_uid", (String) me.get("uid"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : call.store().rows("album")) {
                if (uid.equals(r.get("uid"))) {
                    rows.add(r);
                }
            }
            return Reply.list(StubServer.page(rows, call));
        });
        s.on("api/Third.Chess/win", call -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("uid", call.requireMe().get("uid"));
            call.store().add("chess_wins", r);
            int wins = 0;
            for (Map<String, Object> w : call.store().rows("chess_wins")) {
                wins += r.get("uid").equals(w.get("uid")) ? 1 : 0;
            }
            return Collections.singletonMap("win_count", String.valueOf(wins));
        });
    }

    /** Fills the seeded users' remaining profile fields and gives each a few album photos. */
    private static void seed(Store store) {
        String[] stars = {"双鱼座", "狮子座", "天秤座", "摩羯座", "巨蟹座", "射手座"};
        String[] jobs = {"设计师", "教练", "美食博主", "程序员", "摄影师", "学生"};
        Color[] colors = {new Color(0x4DB6AC), new Color(0xFFD54F), new Color(0x9575CD)};
        List<Map<String, Object>> users = store.users();
        for (int i = 0; i < Math.min(stars.length, users.size()); i++) {
            Map<String, Object> u = users.get(i);
            u.put("constellation", stars[i]);
            u.put("profession", jobs[i]);
            u.put("hobby", u.get("text_signature"));
            for (int n = 0; n < colors.length; n++) {
                String key = "album/" + u.get("uid") + "/" + n + ".png";
                store.putFile(key, Store.png(colors[n]), "image/png");
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("id", u.get("uid") + "_" + n);
                photo.put("uid", u.get("uid"));
                photo.put("image_url", store.fileUrl(key));
                store.add("album", photo);
            }
        }
    }

    /** The user named by param to_uid; an unknown one is answered 1001. */
    private static Map<String, Object> target(Call call) {
        Map<String, Object> to = call.store().userByUid(call.param("to_uid", ""));
        if (to == null) {
            throw new Reply.Abort(Reply.fail("1001", "用户不存在"));
        }
        return to;
    }

    /** A user as the lists show it to this viewer, without token, phone and openid. */
    private static Map<String, Object> row(Call call, Map<String, Object> user, String viewer) {
        Map<String, Object> p = call.store().profile(user);
        String uid = (String) user.get("uid");
        p.put("id", uid);
        p.put("is_attention", follows(call.store(), viewer, uid) ? "1" : "0");
        p.put("bobo_is_look", bobo(call.store(), viewer, uid, "look") ? "1" : "0");
        p.put("bobo_is_dislike", bobo(call.store(), viewer, uid, "dislike") ? "1" : "0");
        p.put("online_status", "0");
        for (WebSocket conn : call.server().push().getConnections()) {
            if (conn.isOpen() && uid.equals(conn.getAttachment())) {
                p.put("online_status", "1");
            }
        }
        return p;
    }

    /** Follow rows whose {@code mine} is me, answered as the users at {@code other}, paged. */
    private static Reply followRows(Call call, String mine, String other) {
        String uid = (String) call.requireMe().get("uid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : call.store().rows("attention")) {
            Map<String, Object> u = call.store().userByUid((String) r.get(other));
            if (uid.equals(r.get(mine)) && u != null) {
                Map<String, Object> p = row(call, u, uid);
                p.put("_request_id", r.get("_request_id"));
                rows.add(p);
            }
        }
        return Reply.list(StubServer.page(rows, call));
    }

    private static Map<String, Object> fans(Store store, String uid) {
        int n = 0;
        for (Map<String, Object> r : store.rows("attention")) {
            n += uid.equals(r.get("to_uid")) ? 1 : 0;
        }
        return Collections.singletonMap("love_count", String.valueOf(n));
    }

    /** Whether uid looked at, scored or disliked ({@code type}) toUid; rows of collection "bobo". */
    static boolean bobo(Store store, String uid, String toUid, String type) {
        for (Map<String, Object> row : store.rows("bobo")) {
            if (uid.equals(row.get("uid")) && toUid.equals(row.get("to_uid")) && type.equals(row.get("type"))) {
                return true;
            }
        }
        return false;
    }

    /** Follows are rows of the "attention" collection: uid follows to_uid. */
    static boolean follows(Store store, String uid, String toUid) {
        for (Map<String, Object> row : store.rows("attention")) {
            if (uid.equals(row.get("uid")) && toUid.equals(row.get("to_uid"))) {
                return true;
            }
        }
        return false;
    }
}
