package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Endpoints of the account: phone codes, phone and third-party sign-in, the app config, logout
 * and cancellation. A cancelled account (row key "_cancelled") answers code 1028 to a new sign-in
 * with its phone or openid until the call says {@code handle} "old" (the account comes back) or
 * "new" (a fresh account takes over the phone or openid). The app config is the single row of
 * collection "config".
 */
final class AccountApi {
    static void register(StubServer s) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("professions", Arrays.asList("学生", "程序员", "设计师", "教师", "医生", "自由职业"));
        config.put("hobbys", Arrays.asList("旅行", "电影", "音乐", "健身", "美食", "游戏"));
        config.put("reply_time_limit", "60");
        config.put("gift_download_delay", "3");
        config.put("weixin_appid", "wx_stub_appid");
        config.put("weixin_key", "wx_stub_key");
        config.put("qq_appid", "qq_stub_appid");
        config.put("qq_key", "qq_stub_key");
        config.put("webImBackUpDomain", s.store().baseUrl().replaceAll("/$", ""));
        config.put("agreement_required", "0");
        s.store().add("config", config);

        s.on("api/User.Account/getphonecode", call -> {
            String phone = phone(call);
            if (phone.isEmpty()) {
                return Reply.fail("1001", "手机号不能为空");
            }
            call.store().makeCode(phone);
            return Reply.ok(null, "验证码已发送");
        });
        s.on("api/User.Account/loginByPhone", call -> {
            String phone = phone(call);
            if (!call.store().checkCode(phone, call.param("code", ""))) {
                return Reply.fail("1002", "验证码错误");
            }
            return signIn(call, "phone", phone);
        });
        s.on("api/User.Account/loginByThird", call -> {
            if (call.param("openid", "").isEmpty() || call.param("access_token", "").isEmpty()) {
                return Reply.fail("1003", "授权失败，请重试");
            }
            return signIn(call, "openid", call.param("openid", ""));
        });
        s.on("api/User.Info/getConfig", call -> {
            Map<String, Object> me = call.requireMe();
            Map<String, Object> answer = new LinkedHashMap<>(call.store().rows("config").get(0));
            answer.remove("_request_id");
            answer.put("user_sex_status", me.get("sex"));
            return answer;
        });
        s.on("api/User.Account/logout", call -> {
            call.requireMe().put("token", "");
            return Reply.ok(null, "已退出登录");
        });
        s.on("api/User.Account/cancellation", call -> {
            Map<String, Object> me = call.requireMe();
            me.put("_cancelled", true);
            me.put("token", "");
            return Reply.ok(null, "账号已注销");
        });
        s.onPrefix("protocol/", call -> Reply.raw(("<html><body><h3>" + call.path() + "</h3><p>"
                + call.param("appName", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    /** The phone of the call: the app sends it Base64-encoded (with a trailing newline). */
    private static String phone(Call call) {
        try {
            return new String(Base64.getMimeDecoder().decode(call.param("phone", "")), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Signs in the account whose {@code key} ("phone" or "openid") is value, making it if none. */
    private static Object signIn(Call call, String key, String value) {
        Store store = call.store();
        Map<String, Object> user = "phone".equals(key) ? store.userByPhone(value) : store.userByOpenid(value);
        if (user != null && Boolean.TRUE.equals(user.get("_cancelled"))) {
            String handle = call.param("handle", "");
            if ("old".equals(handle)) {
                user.remove("_cancelled");
            } else if ("new".equals(handle)) {
                user.put(key, "");
                user = null;
            } else {
                return Reply.fail("1028", "该账号已注销，请选择恢复原账号或注册新账号");
            }
        }
        if (user == null) {
            user = "phone".equals(key) ? store.newUser(value, "") : store.newUser("", value);
        }
        user.put("token", store.newToken());
        Map<String, Object> info = new LinkedHashMap<>(user);
        for (String hidden : Arrays.asList("phone", "openid", "_request_id")) {
            info.remove(hidden);
        }
        return info;
    }
}
