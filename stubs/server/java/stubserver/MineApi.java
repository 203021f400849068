package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Endpoints of the the mine tab: profile, settings, album, complaints area. */
final class MineApi {
    /** The profile fields the edit screens send; each one given is stored as sent. */
    private static final String[] FIELDS = {"nickname", "avatar", "birthday", "age", "text_signature",
            "city", "hobby", "profession"};

    static void register(StubServer s) {
        s.on("api/User.Info/update", call -> {
            Map<String, Object> me = call.requireMe();
            for (String field : FIELDS) {
                String value = call.params.get(field);
                if (value != null) {
                    if ("nickname".equals(field) && value.trim().isEmpty()) {
                        return Reply.fail("1002", "昵称不能为空");
                    }
                    me.put(field, value.trim());
                }
            }
            String birthday = call.params.get("birthday");
            if (birthday != null) {
                me.put("constellation", constellation(birthday));
            }
            Map<String, Object> info = new LinkedHashMap<>(me);
            info.remove("phone");
            info.remove("openid");
            return info;
        });
        // The avatars a user may pick: the server's own avatar files.
        s.on("api/Third.Moments/getAvatars", call -> {
            call.requireMe();
            List<String> list = new ArrayList<>();
            for (int n = 0; call.store().file("avatar/" + n + ".png") != null; n++) {
                list.add(call.store().fileUrl("avatar/" + n + ".png"));
            }
            return Reply.list(list);
        });
    }

    /** The star sign of a "y-m-d" birthday, "" when it isn't one. */
    static String constellation(String birthday) {
        String[] parts = birthday.trim().split("-");
        try {
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
                    "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
            int[] firstDay = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            return names[day < firstDay[month - 1] ? month - 1 : month];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
