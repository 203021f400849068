package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of the moments, likes, comments and jokes area. Moments are rows of the "moments"
 * collection with MomentsListBean.ListBean's keys; each row keeps its likers' uids under
 * "_lovers" (never sent) and its comments under "comment". Jokes are the stub's own rows of the
 * "jokes" collection, two categories by "type" ("0" texts, "1" pictures).
 */
final class MomentsApi {
    static void register(StubServer s) {
        seed(s.store());

        // to_uid: only that user's moments; is_love "1": only the moments the caller likes.
        s.on("api/Third.Moments/listMoments", call -> {
            String me = (String) call.requireMe().get("uid");
            String toUid = call.param("to_uid", "");
            boolean onlyLoved = "1".equals(call.param("is_love", "0"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : call.store().rows("moments")) {
                if ((toUid.isEmpty() || toUid.equals(row.get("uid"))) && (!onlyLoved || lovers(row).contains(me))) {
                    rows.add(row);
                }
            }
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> row : StubServer.page(rows, call)) {
                page.add(view(row, me));
            }
            return Reply.list(page);
        });

        s.on("api/Third.Moments/love", call -> {
            String me = (String) call.requireMe().get("uid");
            List<String> lovers = lovers(moment(call));
            if (!lovers.contains(me)) {
                lovers.add(me);
            }
            return Collections.singletonMap("love_count", String.valueOf(lovers.size()));
        });

        s.on("api/Third.Moments/cancellove", call -> {
            String me = (String) call.requireMe().get("uid");
            List<String> lovers = lovers(moment(call));
            lovers.remove(me);
            return Collections.singletonMap("love_count", String.valueOf(lovers.size()));
        });

        s.on("api/Third.Moments/delMoments", call -> {
            Map<String, Object> me = call.requireMe();
            Map<String, Object> row = moment(call);
            if (!me.get("uid").equals(row.get("uid"))) {
                return Reply.fail("1002", "只能删除自己的动态");
            }
            call.store().rows("moments").remove(row);
            return Reply.ok(null, "删除成功");
        });

        // Answers the new comment (MomentsListBean.ListBean.CommentBean's keys).
        s.on("api/Third.Moments/addComment", call -> {
            Map<String, Object> me = call.requireMe();
            Map<String, Object> row = moment(call);
            String content = call.param("content", "").trim();
            if (content.isEmpty()) {
                return Reply.fail("1003", "评论内容不能为空");
            }
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", call.store().nextRequestId());
            comment.put("uid", me.get("uid"));
            comment.put("nickname", me.get("nickname"));
            comment.put("avatar", me.get("avatar"));
            comment.put("content", content);
            comment.put("create_at", now(0));
            comments(row).add(comment);
            return comment;
        });

        s.on("api/Third.Sketch/joke", call -> {
            String type = call.param("type", "0");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : call.store().rows("jokes")) {
                if (type.equals(row.get("type"))) {
                    rows.add(row);
                }
            }
            return Reply.list(StubServer.page(rows, call));
        });
    }

    /** The moment named by param moments_id; code "1001" if there is none. */
    private static Map<String, Object> moment(Call call) {
        String id = call.param("moments_id", "");
        for (Map<String, Object> row : call.store().rows("moments")) {
            if (id.equals(String.valueOf(row.get("id")))) {
                return row;
            }
        }
        throw new Reply.Abort(Reply.fail("1001", "动态不存在"));
    }

    @SuppressWarnings("unchecked")
    static List<String> lovers(Map<String, Object> row) {
        Object lovers = row.get("_lovers");
        if (!(lovers instanceof List)) {
            lovers = new ArrayList<String>();
            row.put("_lovers", lovers);
        }
        return (List<String>) lovers;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> comments(Map<String, Object> row) {
        Object comments = row.get("comment");
        if (!(comments instanceof List)) {
            comments = new ArrayList<Map<String, Object>>();
            row.put("comment", comments);
        }
        return (List<Map<String, Object>>) comments;
    }

    /** The row as the viewer sees it: its like flag and counts filled in, the likers left out. */
    private static Map<String, Object> view(Map<String, Object> row, String viewer) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.remove("_lovers");
        out.put("is_love", lovers(row).contains(viewer) ? "1" : "0");
        out.put("love_count", String.valueOf(lovers(row).size()));
        out.put("comment", new ArrayList<>(comments(row)));
        out.put("comment_num", String.valueOf(comments(row).size()));
        return out;
    }

    /** Adds a moment by this user; its id is its _request_id. */
    static Map<String, Object> addMoment(Store store, Map<String, Object> user, String content, List<String> imgs, String createAt) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[]{"uid", "nickname", "avatar", "sex", "age"}) {
            row.put(key, user.get(key));
        }
        row.put("content", content);
        row.put("create_at", createAt);
        row.put("imgs", imgs);
        row.put("_lovers", new ArrayList<String>());
        row.put("comment", new ArrayList<Map<String, Object>>());
        store.add("moments", row);
        row.put("id", row.get("_request_id"));
        return row;
    }

    static String now(long minutesAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /** A few moments by the seed users and the jokes of both categories, oldest first. */
    private static void seed(Store store) {
        List<Map<String, Object>> users = store.users();
        String[][] moments = {
                {"0", "周末去西湖边走了走，风很舒服", "1,2"},
                {"1", "今天练腿，明天下楼梯估计要扶墙", ""},
                {"2", "求推荐成都本地人常去的火锅店！", "3"},
                {"4", "家里的猫又把我的耳机线咬断了", "4,5,6"}};
        for (int i = 0; i < moments.length; i++) {
            List<String> imgs = new ArrayList<>();
            for (String n : moments[i][2].isEmpty() ? new String[0] : moments[i][2].split(",")) {
                imgs.add(store.fileUrl("avatar/" + n + ".png"));
            }
            addMoment(store, users.get(Integer.parseInt(moments[i][0])), moments[i][1], imgs, now(60L * (moments.length - i)));
        }
        String[][] jokes = {
                {"0", "老师：你为什么上课睡觉？我：因为下课要玩。"},
                {"0", "我妈说我像一道菜——“欠炒”。"},
                {"0", "减肥第一天，先把体重秤藏起来。"},
                {"1", "这只猫的表情像极了周一早上的我"},
                {"1", "当你以为周末可以睡懒觉时"}};
        for (int i = 0; i < jokes.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", jokes[i][0]);
            row.put("content", jokes[i][1]);
            row.put("create_at", now(30L * (jokes.length - i)));
            row.put("images", "1".equals(jokes[i][0])
                    ? Arrays.asList(store.fileUrl("avatar/" + (i + 1) + ".png")) : new ArrayList<String>());
            store.add("jokes", row);
        }
    }
}
