package stubserver;

import java.util.Map;

/** Endpoints of the people lists: meet, game, follow, nearby, heartbeat, user pages area. */
final class PeopleApi {
    static void register(StubServer s) {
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
