// Stand-in for the app's REST server (api.sample-host.example/r_v_1/): the in-memory state it keeps
// (users, profiles, files, likes, matches, visits, blocks, notifications, SMS codes, calls), shared
// with the chat stand-in through UserDirectory. Every method runs under the store's lock.
package standin;

import standin.xmpp.UserDirectory;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store implements UserDirectory {

    /** The team inbox account the app opens by its fixed id "1" (XdateTeamActivity). */
    static final String TEAM_ID = "1";

    /** Badge slots, in the order of the app's Badge.TYPE_NAMES (type code - 1). */
    static final String[] BADGES = {"message", "match", "view", "like", "n_t_f"};

    /** Profile fields sent and read back as numbers; every other field is kept as text. */
    static final Set<String> INT_FIELDS = new LinkedHashSet<>(Arrays.asList("gender", "body",
            "orientation", "relationship_status", "weight", "eye_color", "hair_color", "ethnicity",
            "occupation", "education", "smoking", "drinking", "religion", "hobby"));
    static final Set<String> TEXT_FIELDS = new LinkedHashSet<>(Arrays.asList("nickname", "birthday",
            "height", "answers", "about_me", "about_my_match", "email", "country", "state", "city"));

    /** Location ids as the app's bundled country/state/city tables should hold them. */
    static final String[][] COUNTRIES = {{"1", "United States", "US"}, {"2", "United Kingdom", "GB"},
            {"3", "Canada", "CA"}, {"4", "Australia", "AU"}};
    static final String[][] STATES = {{"1", "California", "1"}, {"2", "New York", "1"},
            {"3", "Texas", "1"}, {"4", "England", "2"}, {"5", "Scotland", "2"}, {"6", "Ontario", "3"},
            {"7", "British Columbia", "3"}, {"8", "New South Wales", "4"}, {"9", "Victoria", "4"}};
    static final String[][] CITIES = {{"1", "Los Angeles", "1"}, {"2", "San Francisco", "1"},
            {"3", "San Diego", "1"}, {"4", "New York City", "2"}, {"5", "Buffalo", "2"}, {"6", "Houston", "3"},
            {"7", "Austin", "3"}, {"8", "Dallas", "3"}, {"9", "London", "4"}, {"10", "Manchester", "4"},
            {"11", "Birmingham", "4"}, {"12", "Edinburgh", "5"}, {"13", "Glasgow", "5"}, {"14", "Toronto", "6"},
            {"15", "Ottawa", "6"}, {"16", "Vancouver", "7"}, {"17", "Victoria", "7"}, {"18", "Sydney", "8"},
            {"19", "Newcastle", "8"}, {"20", "Melbourne", "9"}, {"21", "Geelong", "9"}};

    static final class User {
        final String id;
        String im;
        String phone = "";
        String countryCode = "";
        final Map<String, String> fields = new HashMap<>();
        final List<String> labels = new ArrayList<>();
        String avatar = "";
        final List<String> album = new ArrayList<>();
        String voice = "";
        int voiceTime;
        Double lng;
        Double lat;
        int vip;
        int push = 1;
        boolean deleted;
        String deviceToken;
        final int[] badge = new int[BADGES.length];

        User(String id) {
            this.id = id;
        }

        String f(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Note {
        final String to, from, type, content;
        final long time = now();
        boolean read;

        Note(String to, String from, String type, String content) {
            this.to = to;
            this.from = from;
            this.type = type;
            this.content = content;
        }
    }

    static final class Sms {
        final String code;
        final long time = now();
        int tries;

        Sms(String code) {
            this.code = code;
        }
    }

    static final class Call {
        final String session, caller, callee, callerToken;
        final long time = now();

        Call(String session, String caller, String callee, String callerToken) {
            this.session = session;
            this.caller = caller;
            this.callee = callee;
            this.callerToken = callerToken;
        }
    }

    static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSmsByPhone = new HashMap<>();
    /** "from>to" to the time (ms) of a like / block / the latest visit. */
    final Map<String, Long> likes = new HashMap<>();
    final Map<String, Long> blocks = new HashMap<>();
    final Map<String, Long> visits = new HashMap<>();
    /** Pair key (lower id first) to the time the pair matched / became chat friends. */
    final Map<String, Long> matches = new HashMap<>();
    final Map<String, Long> friends = new HashMap<>();
    /** Pair keys dropped from the chat list (friend-delete IQ, home/delete_friend) until re-added. */
    final Set<String> dropped = new LinkedHashSet<>();
    final List<Note> notes = new ArrayList<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    /** Uploaded files by "userId/name.ext". */
    final Map<String, byte[]> files = new HashMap<>();
    String fileBase = "http://api.sample-host.example/r_v_1/files/";
    String[] version; // title, min_version, url, version; null = the caller's own version
    private int nextId = 1001;

    Store() {
        User team = new User(TEAM_ID);
        team.im = randomText(16);
        team.fields.put("nickname", "Team");
        team.fields.put("gender", "0");
        users.put(TEAM_ID, team);
    }

    /**
     * Wall-clock milliseconds (relation times are kept in ms, so order is exact, and sent in
     * seconds). Instant, not System.currentTimeMillis: Robolectric swaps the latter for its paused
     * test clock in the classes it loads, and this server keeps real time.
     */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    static String normalizeCode(String countryCode) {
        return countryCode == null ? "" : countryCode.replace("+", "").trim();
    }

    // ---------------------------------------------------------------- users and sessions

    synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** A live (not deleted, not the team) user, or null. */
    synchronized User live(String id) {
        User u = user(id);
        return u == null || u.deleted ? null : u;
    }

    synchronized User byToken(String token) {
        User u = token == null ? null : user(tokens.get(token));
        return u == null || u.deleted ? null : u;
    }

    synchronized User byPhone(String countryCode, String phone) {
        String cc = normalizeCode(countryCode);
        for (User u : users.values()) {
            if (!u.deleted && u.phone.equals(phone) && (cc.isEmpty() || u.countryCode.equals(cc))) return u;
        }
        return null;
    }

    synchronized User createUser(String countryCode, String phone) {
        User u = new User(String.valueOf(nextId++));
        u.phone = phone == null ? "" : phone;
        u.countryCode = normalizeCode(countryCode);
        u.im = randomText(16);
        users.put(u.id, u);
        // Every user has the team inbox as an unlocked chat friend.
        friends.put(pair(u.id, TEAM_ID), now());
        log("new user " + u.id + " for +" + u.countryCode + " " + u.phone);
        return u;
    }

    synchronized String newToken(User u) {
        String token = randomText(32);
        tokens.put(token, u.id);
        return token;
    }

    synchronized String tokenOf(String userId) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(userId)) return e.getKey();
        }
        User u = live(userId);
        return u == null ? null : newToken(u);
    }

    synchronized void dropTokens(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    // ---------------------------------------------------------------- SMS codes

    synchronized String sendSms(String countryCode, String phone) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        String cc = normalizeCode(countryCode);
        sms.put(cc + "|" + phone, new Sms(code));
        lastSmsByPhone.put(phone, code);
        lastSmsByPhone.put(cc + phone, code);
        log("SMS code for +" + cc + " " + phone + ": " + code);
        return code;
    }

    /** 0 when the code is right (and used up), else ErrorCode's code error. */
    synchronized int checkSms(String countryCode, String phone, String code) {
        String key = normalizeCode(countryCode) + "|" + phone;
        Sms s = sms.get(key);
        if (s == null) return 1103;
        if (now() - s.time > 10 * 60 * 1000) {
            sms.remove(key);
            return 1105;
        }
        if (!s.code.equals(code == null ? "" : code.trim())) {
            if (++s.tries >= 5) {
                sms.remove(key);
                return 1104;
            }
            return 1106;
        }
        sms.remove(key);
        return 0;
    }

    // ---------------------------------------------------------------- relations

    synchronized boolean likes(String from, String to) {
        return likes.containsKey(from + ">" + to);
    }

    synchronized boolean blocked(String a, String b) {
        return blocks.containsKey(a + ">" + b) || blocks.containsKey(b + ">" + a);
    }

    synchronized void notify(String to, String from, String type, String content) {
        notes.add(new Note(to, from, type, content));
        User u = user(to);
        if (u != null) u.badge[4]++;
    }

    /** Records a like; true when it makes (or already is) a match. */
    synchronized boolean like(User from, User to) {
        String key = from.id + ">" + to.id;
        if (!likes.containsKey(key)) {
            likes.put(key, now());
            to.badge[3]++;
            notify(to.id, from.id, "like", from.f("nickname") + " liked you.");
        }
        if (!likes(to.id, from.id)) return false;
        if (!matches.containsKey(pair(from.id, to.id))) {
            matches.put(pair(from.id, to.id), now());
            dropped.remove(pair(from.id, to.id));
            from.badge[1]++;
            to.badge[1]++;
            notify(to.id, from.id, "match", "You matched with " + from.f("nickname") + ".");
            notify(from.id, to.id, "match", "You matched with " + to.f("nickname") + ".");
        }
        return true;
    }

    synchronized void unlike(User from, User to) {
        likes.remove(from.id + ">" + to.id);
        matches.remove(pair(from.id, to.id));
    }

    /** home/user_details of another user: one visit record per viewer, counted once an hour. */
    synchronized void visit(User viewer, User viewed) {
        if (viewer.id.equals(viewed.id) || TEAM_ID.equals(viewed.id)) return;
        Long last = visits.put(viewer.id + ">" + viewed.id, now());
        if (last == null || now() - last >= 3600 * 1000) {
            viewed.badge[2]++;
            notify(viewed.id, viewer.id, "view", viewer.f("nickname") + " visited your profile.");
        }
    }

    synchronized void deleteUser(User u) {
        u.deleted = true;
        dropTokens(u.id);
        friends.keySet().removeIf(k -> Arrays.asList(k.split("\\|")).contains(u.id));
        log("user " + u.id + " removed the account");
    }

    // ---------------------------------------------------------------- files

    synchronized String storeFile(String userId, String folder, String name, byte[] data) {
        files.put(userId + "/" + folder + "/" + name, data);
        return fileBase + userId + "/" + folder + "/" + name;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- JSON views

    static int age(String birthday) {
        try {
            String[] p = birthday.trim().split("[-/]");
            LocalDate date = birthday.contains("/")
                    ? LocalDate.of(Integer.parseInt(p[2]), Integer.parseInt(p[0]), Integer.parseInt(p[1]))
                    : LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return Math.max(0, Period.between(date, LocalDate.now()).getYears());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Height in inches from "5'7''", "5'" or a number of centimetres; -1 when unknown. */
    static int inches(String height) {
        try {
            String h = height.trim();
            if (h.isEmpty()) return -1;
            if (!h.contains("'")) return (int) Math.round(Double.parseDouble(h.replace("cm", "")) / 2.54);
            String[] p = h.replace("''", "\"").split("'");
            int inch = p.length > 1 && !p[1].replace("\"", "").trim().isEmpty()
                    ? Integer.parseInt(p[1].replace("\"", "").trim()) : 0;
            return Integer.parseInt(p[0].trim()) * 12 + inch;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String[] find(String[][] table, String id) {
        for (String[] row : table) if (row[0].equals(id)) return row;
        return null;
    }

    static void putPlace(Map<String, Object> m, User u) {
        String country = u.f("country"), state = u.f("state"), city = u.f("city");
        if (country.isEmpty()) return;
        String[] c = find(COUNTRIES, country);
        m.put("country", Json.obj("id", country, "name", c == null ? country : c[1], "iso", c == null ? "" : c[2]));
        String[] s = find(STATES, state);
        m.put("state", Json.obj("id", state, "name", s == null ? state : s[1], "country_id", country));
        if (!city.isEmpty()) {
            String[] t = find(CITIES, city);
            m.put("city", Json.obj("id", city, "name", t == null ? city : t[1], "state_id", state));
        }
    }

    static List<Object> labelList(User u) {
        List<Object> list = new ArrayList<>();
        for (String l : u.labels) {
            try {
                list.add(Integer.parseInt(l));
            } catch (NumberFormatException e) {
                list.add(l);
            }
        }
        return list;
    }

    /** The short user object of the lists (play_lists, viewed_me_list, block_list, notifications). */
    synchronized Map<String, Object> brief(User u) {
        Map<String, Object> m = Json.obj("user_id", u.id, "email", u.f("email"),
                "gender", num(u.f("gender")), "birthday", u.f("birthday"), "nickname", u.f("nickname"),
                "avatar", u.avatar, "age", age(u.f("birthday")), "vip_status", u.vip);
        if (u.lng != null) m.put("position", Arrays.asList(u.lng, u.lat));
        putPlace(m, u);
        return m;
    }

    /** The whole profile: the user's own (home/index, phone_code) or another's as viewer sees it. */
    synchronized Map<String, Object> full(User u, User viewer) {
        Map<String, Object> m = brief(u);
        for (String k : INT_FIELDS) m.put(k, num(u.f(k)));
        for (String k : TEXT_FIELDS) {
            if (!m.containsKey(k) && !k.equals("country") && !k.equals("state") && !k.equals("city")) {
                m.put(k, u.f(k));
            }
        }
        if (!u.labels.isEmpty()) m.put("labels", labelList(u));
        m.put("album", new ArrayList<>(u.album));
        m.put("common_album", new ArrayList<>(u.album));
        m.put("headimg", u.avatar);
        m.put("voice_intro", u.voice);
        m.put("voice_time", u.voiceTime);
        m.put("push_set", u.push);
        m.put("is_deleted", u.deleted ? 1 : 0);
        if (viewer == u) {
            m.put("im", u.im);
            m.put("phone", u.phone);
            m.put("country_code", u.countryCode);
            Map<String, Object> badge = new LinkedHashMap<>();
            for (int i = 0; i < BADGES.length; i++) badge.put(BADGES[i], u.badge[i]);
            m.put("badge", badge);
        } else if (viewer != null) {
            m.put("is_blocked", blocked(viewer.id, u.id) ? 1 : 0);
            m.put("is_liked", likes(viewer.id, u.id) ? 1 : 0);
        }
        return m;
    }

    static int num(String s) {
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- UserDirectory (chat stand-in)

    @Override
    public synchronized String imPassword(String userId) {
        User u = live(userId);
        return u == null ? null : u.im;
    }

    @Override
    public synchronized List<String> friendsOf(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, Long> map : Arrays.asList(matches, friends)) {
            for (String key : map.keySet()) {
                String[] p = key.split("\\|");
                if (dropped.contains(key)) continue;
                if (p[0].equals(userId) && live(p[1]) != null) ids.add(p[1]);
                if (p[1].equals(userId) && live(p[0]) != null) ids.add(p[0]);
            }
        }
        return new ArrayList<>(ids);
    }

    @Override
    public synchronized boolean isMatch(String userId, String friendId) {
        return matches.containsKey(pair(userId, friendId)) || TEAM_ID.equals(userId) || TEAM_ID.equals(friendId);
    }

    @Override
    public synchronized String friendSince(String userId, String friendId) {
        Long a = matches.get(pair(userId, friendId)), b = friends.get(pair(userId, friendId));
        Long t = a == null ? b : b == null ? a : Math.min(a, b);
        if (t == null) return null;
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return gmt.format(new Date(t));
    }

    @Override
    public synchronized String nickname(String userId) {
        User u = user(userId);
        return u == null ? null : u.f("nickname");
    }

    @Override
    public synchronized String avatar(String userId) {
        User u = user(userId);
        return u == null || u.avatar.isEmpty() ? null : u.avatar;
    }

    @Override
    public synchronized boolean isVip(String userId) {
        User u = user(userId);
        return u != null && u.vip == 1;
    }

    @Override
    public synchronized void removeFriend(String userId, String friendId) {
        friends.remove(pair(userId, friendId));
        dropped.add(pair(userId, friendId));
    }

    static void log(String message) {
        System.out.println("[rest-standin] " + message);
    }
}
