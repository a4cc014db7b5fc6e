// Stand-in for the app's REST server (api.sample-host.example/r_v_1/): every endpoint the app calls,
// with the parameters it sends and the reply fields it reads. Success is {"code":1,...}; an error is
// {"ERROR":<ErrorCode's code>,"error_message":"..."}, as NetworkService / NetworkServiceFile read them.
package standin;

import standin.Store.Call;
import standin.Store.Note;
import standin.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {

    /** One request: form fields (urlencoded or multipart), file parts and headers. */
    static final class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }
    }

    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** An error reply with one of the app's ErrorCode codes. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int NOT_FOUND = 404;

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = Json.obj("code", 1);
        m.putAll(Json.obj(keyValues));
        return m;
    }

    Map<String, Object> handle(Req r) {
        synchronized (store) {
            switch (r.path) {
                case "home/phone_code": return phoneCode(r);
                case "home/index": {
                    User me = me(r);
                    return ok("user", store.full(me, me));
                }
                case "home/user_details": return userDetails(r);
                case "home/my_profile": return myProfile(r);
                case "home/upload_file": return uploadFile(r);
                case "home/location": {
                    User me = me(r);
                    try {
                        me.lng = Double.parseDouble(r.p("lx"));
                        me.lat = Double.parseDouble(r.p("ly"));
                    } catch (NumberFormatException e) {
                        throw new Fail(1000, "lx and ly must be numbers");
                    }
                    return ok();
                }
                case "home/my_badge": {
                    User me = me(r);
                    int type = Store.num(r.p("type"));
                    if (type < 1 || type > Store.BADGES.length) throw new Fail(1000, "unknown badge type");
                    me.badge[type - 1] = Store.num(r.p("value"));
                    return ok();
                }
                case "settings/push_set": {
                    me(r).push = Store.num(r.p("push"));
                    return ok();
                }
                case "settings/version": return version(r);
                case "settings/feed_back": return keep(r, store.feedbacks, "content", "topic", "email", "screen_shots");
                case "report": return keep(r, store.reports, "report_uid", "type", "content", "email", "photo");
                case "home/block_user": return block(r);
                case "block_list": return blockList(r);
                case "home/play_lists": return playList(r);
                case "viewed_me_list": return viewedMe(r);
                case "swipe": return swipe(r);
                case "search": return search(r);
                case "home/add_chat": {
                    User me = me(r);
                    User other = other(me, r.p("add_id"));
                    store.friends.putIfAbsent(Store.pair(me.id, other.id), Store.now());
                    store.dropped.remove(Store.pair(me.id, other.id));
                    return ok();
                }
                case "home/delete_friend": {
                    store.removeFriend(me(r).id, r.p("del_uid"));
                    return ok();
                }
                case "home/log_out": {
                    User me = me(r);
                    store.tokens.remove(token(r));
                    Store.log("user " + me.id + " logged out");
                    return ok();
                }
                case "home/remove_account": {
                    store.deleteUser(me(r));
                    return ok();
                }
                case "home/check_android_trans":
                case "account/android_purchase_verify": {
                    User me = me(r);
                    // The purchase is never verified here: the stand-in always answers unpaid.
                    Store.log("purchase check for user " + me.id + ": unpaid");
                    return ok("vip_status", 0);
                }
                case "video/call": return videoCall(r);
                case "video/answer": return videoAnswer(r);
                case "notifications_list": return notifications(r);
                case "notifications_clear": {
                    User me = me(r);
                    store.notes.removeIf(n -> n.to.equals(me.id));
                    me.badge[4] = 0;
                    return ok();
                }
                case "device": {
                    User me = store.byToken(token(r));
                    if (me != null) me.deviceToken = r.p("device_token");
                    return ok();
                }
                default:
                    throw new Fail(NOT_FOUND, "no such endpoint: " + r.path);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String token(Req r) {
        String token = r.p("token");
        if (token.isEmpty()) {
            String header = r.headers.get("x-token");
            token = header == null ? "" : header.trim();
        }
        return token;
    }

    private User me(Req r) {
        User me = store.byToken(token(r));
        if (me == null) throw new Fail(1006, "session token is missing or expired");
        return me;
    }

    /** Another live user the caller may act on: 1008 when gone, 1011 when either blocked the other. */
    private User other(User me, String id) {
        User u = store.live(id);
        if (u == null) throw new Fail(1008, "the user left");
        if (u == me) throw new Fail(1000, "that is yourself");
        if (store.blocked(me.id, u.id)) throw new Fail(1011, "blocked");
        return u;
    }

    private static Map<String, Object> page(Req r, List<Map<String, Object>> items) {
        int page = Math.max(1, Store.num(r.p("page")));
        int perPage = Store.num(r.p("per_page"));
        if (perPage <= 0) perPage = 20;
        int from = Math.min(items.size(), (page - 1) * perPage);
        int to = Math.min(items.size(), from + perPage);
        return ok("items", new ArrayList<>(items.subList(from, to)), "page", page, "per_page", perPage,
                "total", items.size());
    }

    /** Sorts by the first time key (ms), newest first, then sends every time key in seconds. */
    private static void newestFirst(List<Map<String, Object>> items, String... timeKeys) {
        items.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get(timeKeys[0])).reversed());
        for (Map<String, Object> m : items) {
            for (String key : timeKeys) m.put(key, (Long) m.get(key) / 1000);
        }
    }

    private Part part(Req r, String name) {
        Part p = r.files.get(name);
        if (p == null && !r.files.isEmpty()) p = r.files.values().iterator().next();
        if (p == null) throw new Fail(1000, "file part '" + name + "' missing");
        return p;
    }

    private static String newName() {
        return Long.toString(Store.now(), 36) + Store.randomText(6);
    }

    /** Base name of an uploaded file, without folders or extension, safe as a path segment. */
    private static String baseName(String filename) {
        String name = filename == null ? "" : filename.replaceAll(".*[/\\\\]", "");
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        name = name.replaceAll("[^A-Za-z0-9_.-]", "_");
        return name.isEmpty() ? newName() : name;
    }

    private boolean visible(User me, User u) {
        return u != me && !u.deleted && !Store.TEAM_ID.equals(u.id) && !store.blocked(me.id, u.id);
    }

    // ---------------------------------------------------------------- sign-in and profile

    private Map<String, Object> phoneCode(Req r) {
        String phone = r.p("phone");
        String cc = r.p("country_code");
        String code = r.p("verification_code");
        if (phone.isEmpty()) throw new Fail(1000, "phone is missing");
        if ("1".equals(r.p("update_phone"))) {
            User me = me(r);
            User owner = store.byPhone(cc, phone);
            if (owner != null && owner != me) throw new Fail(1107, "the phone number is in use");
            if (code.isEmpty()) {
                store.sendSms(cc, phone);
                return ok();
            }
            checkCode(cc, phone, code);
            me.phone = phone;
            me.countryCode = Store.normalizeCode(cc);
            Store.log("user " + me.id + " changed the phone to +" + me.countryCode + " " + phone);
            return ok("user", Json.obj("user_id", me.id, "im", me.im));
        }
        if (code.isEmpty()) {
            store.sendSms(cc, phone);
            return ok();
        }
        checkCode(cc, phone, code);
        User u = store.byPhone(cc, phone);
        if (u == null) u = store.createUser(cc, phone);
        return ok("token", store.newToken(u), "user", store.full(u, u));
    }

    private void checkCode(String cc, String phone, String code) {
        int error = store.checkSms(cc, phone, code);
        if (error != 0) {
            throw new Fail(error, error == 1103 ? "no code was sent to this number" : error == 1104
                    ? "too many wrong codes: ask for a new one" : error == 1105 ? "the code expired" : "wrong code");
        }
    }

    private Map<String, Object> userDetails(Req r) {
        User me = me(r);
        User u = store.user(r.p("user_id"));
        if (u == null || u.deleted) throw new Fail(1008, "the user left");
        store.visit(me, u);
        return ok("user", store.full(u, me));
    }

    private Map<String, Object> myProfile(Req r) {
        User me = me(r);
        Map<String, Object> out = ok();
        for (String key : Store.INT_FIELDS) if (r.has(key)) me.fields.put(key, r.p(key));
        for (String key : Store.TEXT_FIELDS) if (r.has(key)) me.fields.put(key, r.p(key));
        if (r.has("labels")) {
            me.labels.clear();
            for (String l : r.p("labels").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!l.trim().isEmpty()) me.labels.add(l.trim());
            }
        }
        if (r.has("push_set")) me.push = Store.num(r.p("push_set"));
        if (r.has("delete_avatar")) me.avatar = "";
        if (r.has("delete_album")) {
            String name = baseName(r.p("delete_album"));
            me.album.removeIf(a -> a.equals(r.p("delete_album")) || a.equals(name));
        }
        if (r.has("upload_avatar")) {
            Part p = part(r, r.p("upload_avatar"));
            me.avatar = store.storeFile(me.id, "userimg", newName() + ".jpg", p.data);
            out.put("avatar", me.avatar);
        }
        if (r.has("upload_album")) {
            Part p = part(r, r.p("upload_album"));
            String name = newName();
            store.storeFile(me.id, "userimg", name + ".jpg", p.data);
            me.album.add(name);
            out.put("album", Collections.singletonList(name));
        }
        if (r.has("upload_voice")) {
            Part p = part(r, r.p("upload_voice"));
            me.voice = store.storeFile(me.id, "voice", newName() + ".amr", p.data);
            out.put("voice_intro", me.voice);
        }
        if (r.has("voice_time")) me.voiceTime = Store.num(r.p("voice_time"));
        out.put("user", store.full(me, me));
        return out;
    }

    private Map<String, Object> uploadFile(Req r) {
        User me = me(r);
        Part p = part(r, r.p("file"));
        String name = baseName(p.filename);
        String url = store.storeFile(me.id, "im", name + ("1".equals(r.p("type")) ? ".amr" : ".jpg"), p.data);
        return ok("file", name, "url", url);
    }

    private Map<String, Object> version(Req r) {
        String app = r.headers.getOrDefault("x-app-version", "");
        if (app.trim().isEmpty()) app = "1.0";
        String[] v = store.version;
        return ok("version", v == null
                ? Json.obj("title", "", "min_version", app, "url", "", "version", app)
                : Json.obj("title", v[0], "min_version", v[1], "url", v[2], "version", v[3]));
    }

    /** Feedback and reports: kept with their fields and attached file names. */
    private Map<String, Object> keep(Req r, List<Map<String, Object>> into, String... keys) {
        User me = me(r);
        Map<String, Object> m = Json.obj("user_id", me.id, "time", Store.now() / 1000);
        for (String key : keys) m.put(key, r.p(key));
        Map<String, Integer> files = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : r.files.entrySet()) files.put(e.getKey(), e.getValue().data.length);
        m.put("files", files);
        into.add(m);
        Store.log(r.path + " from user " + me.id + ": " + Json.write(m));
        return ok();
    }

    // ---------------------------------------------------------------- people

    private Map<String, Object> block(Req r) {
        User me = me(r);
        if (r.has("unblock_user_id")) {
            store.blocks.remove(me.id + ">" + r.p("unblock_user_id"));
        } else {
            User u = store.user(r.p("block_user_id"));
            if (u == null || u == me) throw new Fail(1000, "no such user");
            store.blocks.putIfAbsent(me.id + ">" + u.id, Store.now());
        }
        return ok();
    }

    private Map<String, Object> blockList(Req r) {
        User me = me(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, Long> e : store.blocks.entrySet()) {
            String[] p = e.getKey().split(">");
            User u = store.live(p[1]);
            if (p[0].equals(me.id) && u != null) items.add(Json.obj("add_time", e.getValue(), "user", store.brief(u)));
        }
        newestFirst(items, "add_time");
        return page(r, items);
    }

    private Map<String, Object> playList(Req r) {
        User me = me(r);
        int type = Store.num(r.p("type"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (User u : store.users.values()) {
            if (!visible(me, u)) continue;
            Long matched = store.matches.get(Store.pair(me.id, u.id));
            Long time = type == 1 ? matched : type == 2 ? store.likes.get(me.id + ">" + u.id)
                    : type == 3 ? store.likes.get(u.id + ">" + me.id) : null;
            if (time == null) continue;
            items.add(Json.obj("add_time", time, "match_time", matched == null ? 0L : matched,
                    "is_liked", store.likes(me.id, u.id) ? 1 : 0, "user", store.brief(u)));
        }
        newestFirst(items, "add_time", "match_time");
        return page(r, items);
    }

    private Map<String, Object> viewedMe(Req r) {
        User me = me(r);
        List<Map<String, Object>> items = new ArrayList<>();
        for (User u : store.users.values()) {
            Long time = store.visits.get(u.id + ">" + me.id);
            if (time == null || !visible(me, u)) continue;
            Long matched = store.matches.get(Store.pair(me.id, u.id));
            items.add(Json.obj("time", time, "match_time", matched == null ? 0L : matched,
                    "is_liked", store.likes(me.id, u.id) ? 1 : 0, "user", store.brief(u)));
        }
        newestFirst(items, "time", "match_time");
        return page(r, items);
    }

    private Map<String, Object> swipe(Req r) {
        User me = me(r);
        User u = other(me, r.p("user_id"));
        if ("like".equals(r.p("option"))) return ok("match", store.like(me, u) ? 1 : 0);
        store.unlike(me, u);
        return ok("match", 0);
    }

    private Map<String, Object> search(Req r) {
        User me = me(r);
        int[] age = range(r.p("age"), false);
        int[] height = range(r.p("height"), true);
        Set<String> labels = new HashSet<>();
        for (String l : r.p("labels").split(",")) if (!l.trim().isEmpty()) labels.add(l.trim());
        Double lng = dbl(r.p("long")), lat = dbl(r.p("lat"));
        int distance = Store.num(r.p("distance"));
        List<Map<String, Object>> items = new ArrayList<>();
        Map<Map<String, Object>, Double> far = new IdentityHashMap<>();
        List<User> all = new ArrayList<>(store.users.values());
        Collections.reverse(all);
        for (User u : all) {
            if (!visible(me, u) || u.f("nickname").isEmpty()) continue;
            if (!matches(r, u, "country") || !matches(r, u, "state") || !matches(r, u, "city")
                    || !matches(r, u, "body") || !matches(r, u, "ethnicity")) continue;
            int a = Store.age(u.f("birthday"));
            if (age != null && (a < age[0] || a > age[1])) continue;
            int h = Store.inches(u.f("height"));
            if (height != null && h >= 0 && (h < height[0] || h > height[1])) continue;
            if (!labels.isEmpty() && Collections.disjoint(labels, u.labels)) continue;
            Double km = lng == null || lat == null || u.lng == null ? null : km(lng, lat, u.lng, u.lat);
            if (distance > 0 && lng != null && lat != null && (km == null || km > distance)) continue;
            Map<String, Object> item = store.full(u, me);
            items.add(item);
            far.put(item, km == null ? Double.MAX_VALUE : km);
        }
        if (lng != null && lat != null) items.sort(Comparator.comparing(far::get));
        return page(r, items);
    }

    private static boolean matches(Req r, User u, String key) {
        String want = r.p(key);
        return want.isEmpty() || want.equals(u.f(key));
    }

    /** "25,40" (ages) or "4'0'',7'0''" (heights, in inches); null when absent or unreadable. */
    private static int[] range(String value, boolean height) {
        String[] p = value.split(",");
        if (value.isEmpty() || p.length != 2) return null;
        int lo = height ? Store.inches(p[0]) : Store.num(p[0]);
        int hi = height ? Store.inches(p[1]) : Store.num(p[1]);
        return lo < 0 || hi < 0 ? null : new int[]{lo, hi};
    }

    private static Double dbl(String s) {
        try {
            return s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double km(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- calls and notifications

    private Map<String, Object> videoCall(Req r) {
        User me = me(r);
        User u = other(me, r.p("call_user_id"));
        Call call = new Call("session_" + Store.randomText(24), me.id, u.id, "T1_" + Store.randomText(32));
        store.calls.add(call);
        Store.log("video call " + call.session + ": " + me.id + " -> " + u.id);
        return ok("v_session", call.session, "v_token", call.callerToken);
    }

    private Map<String, Object> videoAnswer(Req r) {
        User me = me(r);
        String caller = r.p("answer_user_id");
        for (int i = store.calls.size() - 1; i >= 0; i--) {
            Call call = store.calls.get(i);
            if (call.caller.equals(caller) && call.callee.equals(me.id)) {
                if (Store.now() - call.time > 5 * 60 * 1000) break;
                return ok("v_session", call.session, "v_token", "T1_" + Store.randomText(32));
            }
        }
        throw new Fail(1801, "no call from " + caller + " is waiting");
    }

    private Map<String, Object> notifications(Req r) {
        User me = me(r);
        List<Map<String, Object>> items = new ArrayList<>();
        List<Note> mine = new ArrayList<>();
        for (Note n : store.notes) {
            User from = store.live(n.from);
            if (!n.to.equals(me.id) || from == null || store.blocked(me.id, from.id)) continue;
            Map<String, Object> item = Json.obj("add_time", n.time / 1000, "is_read", n.read ? 1 : 0, "reason", 0,
                    "action", n.type, "content", n.content, "item_id", n.from, "type", n.type,
                    "user", store.brief(from));
            Store.putPlace(item, from);
            items.add(item);
            mine.add(n);
        }
        Collections.reverse(items);
        Map<String, Object> out = page(r, items);
        for (Note n : mine) n.read = true;
        return out;
    }
}
