// Stand-in for the app's REST server (http://api.sample-host.example/r_v_1/), which can't be had:
// a small working replacement on the JDK's HttpServer, bound to 127.0.0.1 (port 80, or the system
// property standin.http.port). The stored files are served over HTTPS too, on 127.0.0.1:443 (or
// standin.https.port), for the app's photo and media hosts https://cdn.photos.example/User/ and
// https://media.example/User/ (certificate: the chat stand-in's key, see XmppStandIn). It also starts
// the chat stand-in (standin.xmpp.XmppStandIn) on the same users. The app keeps its host names; a
// hosts file (stubs/server/hosts, given to the JVM with -Djdk.net.hosts.file) points them here. The
// static methods below are for tests only: the app can't reach them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import standin.xmpp.UserDirectory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    private static final String PREFIX = "/r_v_1/";
    private static StandInServers running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Api api;
    private HttpsServer https;
    private Object xmpp;

    private StandInServers(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts the REST stand-in (fresh state) and the chat stand-in; returns the running one if any. */
    public static synchronized StandInServers start() {
        if (running != null) return running;
        int port = Integer.getInteger("standin.http.port", 80);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        } catch (BindException e) {
            throw new IllegalStateException(String.valueOf(e.getMessage()).contains("in use")
                    ? "REST stand-in: port " + port + " on 127.0.0.1 is already taken (another stand-in or web"
                    + " server is running there): stop it, or set -Dstandin.http.port=<free port>"
                    : "REST stand-in: can't bind 127.0.0.1:" + port + " (" + e.getMessage()
                    + "): ports below 1024 need root, or set -Dstandin.http.port=<port>", e);
        } catch (SocketException e) {
            throw new IllegalStateException("REST stand-in: can't bind 127.0.0.1:" + port + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("REST stand-in: can't start the HTTP server: " + e.getMessage(), e);
        }
        Store store = new Store();
        if (port != 80) store.fileBase = "http://api.sample-host.example:" + port + PREFIX + "files/";
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "rest-standin");
            t.setDaemon(true);
            return t;
        });
        StandInServers servers = new StandInServers(http, pool, store);
        http.createContext("/", servers::serve);
        http.setExecutor(pool);
        http.start();
        Store.log("REST stand-in on http://127.0.0.1:" + port + PREFIX + " (api.sample-host.example)");
        try {
            servers.startHttps();
            servers.startXmpp();
        } catch (RuntimeException e) {
            if (servers.https != null) servers.https.stop(0);
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        running = servers;
        return servers;
    }

    public void stop() {
        synchronized (StandInServers.class) {
            stopXmpp();
            https.stop(0);
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
            Store.log("REST stand-in stopped");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServers servers = start();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- photo and media hosts (HTTPS)

    private void startHttps() {
        int port = Integer.getInteger("standin.https.port", 443);
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("HTTPS stand-in: can't start on 127.0.0.1:" + port + " (" + e.getMessage()
                    + "): ports below 1024 need root, or set -Dstandin.https.port=<port>", e);
        }
        https.createContext("/", this::serve);
        https.setExecutor(pool);
        https.start();
        Store.log("HTTPS stand-in on https://127.0.0.1:" + port + "/User/ (cdn.photos.example, media.example)");
    }

    /**
     * The chat stand-in's key (its SANs name the photo and media hosts too). As there, Conscrypt when
     * Robolectric has installed it as the first provider (SunJSSE then fails), else SunJSSE, whose
     * engine is made here at once, before a later test can install Conscrypt.
     */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.xmpp.keystore",
                "stubs/server/xmpp-server.jks"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine();
        return tls;
    }

    // ---------------------------------------------------------------- chat stand-in (other helper's)

    private void startXmpp() {
        try {
            Class<?> c = Class.forName("standin.xmpp.XmppStandIn");
            xmpp = c.getMethod("start", UserDirectory.class).invoke(null, store);
            Store.log("chat stand-in started");
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            Store.log("chat stand-in not on the classpath (" + e.getMessage() + "): REST only");
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("chat stand-in failed to start: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("chat stand-in has no start(UserDirectory): " + e, e);
        }
    }

    private void stopXmpp() {
        try {
            Method stop = Class.forName("standin.xmpp.XmppStandIn").getMethod("stop");
            boolean isStatic = Modifier.isStatic(stop.getModifiers());
            if (isStatic || xmpp != null) stop.invoke(isStatic ? null : xmpp);
        } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException e) {
            // No chat stand-in is running.
        } catch (ReflectiveOperationException e) {
            Store.log("chat stand-in failed to stop: " + e);
        }
        xmpp = null;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "files/") || path.startsWith("/User/")) {
                byte[] data = store.file(path.substring(path.startsWith("/User/") ? 6 : PREFIX.length() + 6));
                String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".amr") ? "audio/amr"
                        : "application/octet-stream";
                send(ex, data == null ? 404 : 200, data == null ? "not found".getBytes() : data, type);
                return;
            }
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, error(404, "not found: " + path), "application/json; charset=utf-8");
                return;
            }
            Api.Req req = new Api.Req(path.substring(PREFIX.length()));
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = req.headers.getOrDefault("content-type", "");
            if (type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            int status = 200;
            byte[] reply;
            try {
                reply = Json.write(api.handle(req)).getBytes(StandardCharsets.UTF_8);
            } catch (Api.Fail f) {
                if (f.code == Api.NOT_FOUND) status = 404;
                reply = error(f.code, f.getMessage());
            }
            Store.log(req.path + " " + status + " " + (reply.length > 300
                    ? new String(reply, 0, 300, StandardCharsets.UTF_8) + "..." : new String(reply, StandardCharsets.UTF_8)));
            send(ex, status, reply, "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(-1, String.valueOf(e)), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static byte[] error(int code, String message) {
        return Json.write(Json.obj("ERROR", code, "error_message", message)).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String contentType, Api.Req req) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            }
            Matcher name = NAME.matcher(disposition);
            if (name.find()) {
                Matcher file = FILENAME.matcher(disposition);
                if (file.find()) req.files.put(name.group(1), new Api.Part(file.group(1), data));
                else req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- for tests only

    private static Store store() {
        StandInServers s = running;
        if (s == null) throw new IllegalStateException("the stand-in servers are not running");
        return s.store;
    }

    /** The users as the chat stand-in sees them. */
    public static UserDirectory directory() {
        return store();
    }

    /** The last SMS code sent to this phone number (any country code), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (store()) {
            return store().lastSmsByPhone.get(phone);
        }
    }

    public static String lastSmsCode(String countryCode, String phone) {
        synchronized (store()) {
            return store().lastSmsByPhone.get(Store.normalizeCode(countryCode) + phone);
        }
    }

    /** Makes a complete user as sign-up would (labels "3,7,12,15"); returns the user id. */
    public static String createUser(String phone, String countryCode, String nickname, int gender,
                                    String birthday, String labels) {
        Store s = store();
        synchronized (s) {
            Store.User u = s.createUser(countryCode, phone);
            u.fields.put("nickname", nickname);
            u.fields.put("gender", String.valueOf(gender));
            u.fields.put("birthday", birthday);
            if (labels != null) {
                for (String l : labels.split(",")) if (!l.trim().isEmpty()) u.labels.add(l.trim());
            }
            return u.id;
        }
    }

    /** Sets one profile field as home/my_profile would (height "5'7''", body, orientation, country...). */
    public static void setField(String userId, String key, String value) {
        Store s = store();
        synchronized (s) {
            live(s, userId).fields.put(key, value);
        }
    }

    public static void setLocation(String userId, double lng, double lat) {
        Store s = store();
        synchronized (s) {
            Store.User u = live(s, userId);
            u.lng = lng;
            u.lat = lat;
        }
    }

    /** The only way to VIP: purchases are always answered unpaid. */
    public static void setVip(String userId, boolean vip) {
        Store s = store();
        synchronized (s) {
            live(s, userId).vip = vip ? 1 : 0;
        }
    }

    /** A session token for the user (an existing one, else a new one). */
    public static String tokenOf(String userId) {
        return store().tokenOf(userId);
    }

    public static String imPassword(String userId) {
        return store().imPassword(userId);
    }

    /** The live user with this phone number (any country code), or null. */
    public static String userIdOfPhone(String phone) {
        Store.User u = store().byPhone("", phone);
        return u == null ? null : u.id;
    }

    /** fromId likes toId, as swipe "like" does; true when that makes a match. */
    public static boolean like(String fromId, String toId) {
        Store s = store();
        synchronized (s) {
            return s.like(live(s, fromId), live(s, toId));
        }
    }

    /** fromId views toId's profile, as home/user_details does. */
    public static void visit(String fromId, String toId) {
        Store s = store();
        synchronized (s) {
            s.visit(live(s, fromId), live(s, toId));
        }
    }

    public static void block(String fromId, String toId) {
        Store s = store();
        synchronized (s) {
            s.blocks.putIfAbsent(fromId + ">" + toId, Store.now());
        }
    }

    /** What settings/version offers; null version = the app's own (no upgrade). */
    public static void setVersion(String version, String minVersion, String url, String title) {
        Store s = store();
        synchronized (s) {
            s.version = version == null ? null : new String[]{title, minVersion, url, version};
        }
    }

    public static String deviceToken(String userId) {
        Store s = store();
        synchronized (s) {
            return live(s, userId).deviceToken;
        }
    }

    /** Kept reports: user_id, report_uid, type, content, email, photo, files {part: bytes}, time. */
    public static List<Map<String, Object>> reports() {
        Store s = store();
        synchronized (s) {
            return copy(s.reports);
        }
    }

    /** Kept feedback: user_id, content, topic, email, screen_shots, files {part: bytes}, time. */
    public static List<Map<String, Object>> feedbacks() {
        Store s = store();
        synchronized (s) {
            return copy(s.feedbacks);
        }
    }

    /** The bytes of an uploaded file by its URL (or "userId/folder/name.ext"), or null. */
    public static byte[] file(String urlOrPath) {
        String path = urlOrPath.replaceFirst("^.*/(r_v_1/files|User)/", "");
        return store().file(path);
    }

    private static Store.User live(Store s, String userId) {
        Store.User u = s.live(userId);
        if (u == null) throw new IllegalArgumentException("no such user: " + userId);
        return u;
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }
}
