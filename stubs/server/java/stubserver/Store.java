package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * In-memory state of the stand-in server. Rows are {@code Map<String,Object>} keyed by JSON field
 * names, so each area adds fields freely. Rule: every stored row carries a unique, increasing
 * {@code _request_id} (a string); {@link #add} and {@link #newUser} set it.
 * Handlers run one at a time under this object's lock (see StubServer), so they may read and
 * change rows directly.
 */
public final class Store {
    /** A stored file of the object store. */
    public static final class FileEntry {
        public final byte[] data;
        public final String contentType;

        FileEntry(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, FileEntry> files = new HashMap<>();
    private long requestIds;
    private int uids = 10000;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        Color[] colors = {Color.GRAY, new Color(0xE57373), new Color(0x64B5F6), new Color(0xF06292),
                new Color(0x81C784), new Color(0xBA68C8), new Color(0xFFB74D)};
        for (int n = 0; n < colors.length; n++) {
            putFile("avatar/" + n + ".png", png(colors[n]), "image/png");
        }
        String[][] seed = {
                {"林小雨", "2", "22", "杭州", "喜欢看电影和旅行"},
                {"陈浩", "1", "26", "上海", "健身 篮球 周末爬山"},
                {"苏晴", "2", "24", "成都", "吃货一枚，求推荐火锅"},
                {"王磊", "1", "28", "北京", "程序员，偶尔弹吉他"},
                {"赵雪", "2", "25", "广州", "猫奴，爱拍照"},
                {"刘洋", "1", "23", "深圳", "打游戏来找我"}};
        for (int i = 0; i < seed.length; i++) {
            Map<String, Object> u = newUser("1380000000" + (i + 1), "");
            u.put("nickname", seed[i][0]);
            u.put("sex", seed[i][1]);
            u.put("age", seed[i][2]);
            u.put("city", seed[i][3]);
            u.put("text_signature", seed[i][4]);
            u.put("avatar", fileUrl("avatar/" + (i + 1) + ".png"));
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---- users

    /** All users, oldest first (the 6 seeded ones come first). */
    public synchronized List<Map<String, Object>> users() {
        return users;
    }

    public synchronized Map<String, Object> userByToken(String token) {
        return find("token", token);
    }

    public synchronized Map<String, Object> userByUid(String uid) {
        return find("uid", uid);
    }

    public synchronized Map<String, Object> userByPhone(String phone) {
        return find("phone", phone);
    }

    public synchronized Map<String, Object> userByOpenid(String openid) {
        return find("openid", openid);
    }

    private Map<String, Object> find(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, Object> u : users) {
            if (value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    /** A new user with a fresh uid and random token; phone/openid may be "" (never null). */
    public synchronized Map<String, Object> newUser(String phone, String openid) {
        String uid = String.valueOf(++uids);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", uid);
        u.put("token", newToken());
        u.put("nickname", "用户" + uid);
        u.put("avatar", fileUrl("avatar/0.png"));
        u.put("sex", "1");
        u.put("age", "20");
        u.put("city", "");
        u.put("text_signature", "");
        u.put("phone", phone == null ? "" : phone);
        u.put("openid", openid == null ? "" : openid);
        u.put("_request_id", nextRequestId());
        users.add(u);
        return u;
    }

    /** A copy of a user row to show to others: without token, phone and openid. */
    public synchronized Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> p = new LinkedHashMap<>(user);
        p.remove("token");
        p.remove("phone");
        p.remove("openid");
        return p;
    }

    public synchronized String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- phone codes

    /** Makes and keeps a 6-digit code for this phone and prints it, so a user reads it from the log. */
    public synchronized String makeCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return code;
    }

    public synchronized boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    // ---- rows

    public synchronized String nextRequestId() {
        return String.valueOf(++requestIds);
    }

    /** The named collection ("moments", "messages", ...), newest first when filled by {@link #add}. */
    public synchronized List<Map<String, Object>> rows(String name) {
        List<Map<String, Object>> list = collections.get(name);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(name, list);
        }
        return list;
    }

    /** Stamps the row with the next {@code _request_id} and puts it at the top of the collection. */
    public synchronized Map<String, Object> add(String name, Map<String, Object> row) {
        row.put("_request_id", nextRequestId());
        rows(name).add(0, row);
        return row;
    }

    // ---- files

    public synchronized void putFile(String key, byte[] data, String contentType) {
        files.put(key, new FileEntry(data, contentType));
    }

    public synchronized FileEntry file(String key) {
        return files.get(key);
    }

    /** Full URL under which the file with this key is served. */
    public String fileUrl(String key) {
        return baseUrl + "files/" + key;
    }

    /** A 96x96 PNG of one colour (placeholder art for avatars and album photos). */
    static byte[] png(Color color) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
