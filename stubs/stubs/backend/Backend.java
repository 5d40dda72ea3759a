/*
 * Stand-in for the app's backend server, which can't be had here. One process answers, from
 * state held in memory only:
 * - the signed JSON API under /mitee (and /operation): accounts and tokens, IM ids, rooms with
 *   codes, activities and members, bookings, room files and shared media, large screens and
 *   their bindings, device shadow, operations, policy config and reports;
 * - the vendor account API under /account (phone and captcha), the screen API under /api/screen,
 *   the cloud drive under /cloud, the upgrade file under /app, the log sink under /log;
 * - object storage for the COS stand-in under /cos/{bucket}/{key}.
 * Every answer is the envelope {code, msg, data}; code 0 is success. Pushes go out through two
 * hooks: ImPush (IM group and C2C custom data) and MqttPush (the large screen's MQTT topics).
 * Start it with new Backend(port).start() (port 0 picks a free one) and point the app at baseUrl().
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class Backend {

    /** The app key and secret this server knows from the start; addApp adds more. */
    public static final String APP_KEY = "miitee-local";
    public static final String APP_SECRET = "miitee-local-secret";
    /** The app's key and secret at the cloud drive (IOTServerUtil), also known from the start. */
    public static final String CLOUD_APP_KEY = "miitee";
    public static final String CLOUD_APP_SECRET = "miitee-local";

    /** Error codes besides the ones the app checks (those sit where they are raised). */
    static final int SIGN_ERROR = 400001, APP_UNKNOWN = 400002, BAD_REQUEST = 400003;
    static final int TOKEN_INVALID = 480001, CREDENTIAL_INVALID = 480005;

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** An envelope whose fields the route sets itself (the room file list adds total). */
    static class Env {
        int code;
        String msg = "ok";
        Object data;
        Integer total;
    }

    /** A plain file answer: the upgrade JSON and 404s. */
    static class Raw {
        final int status;
        final byte[] body;
        final String type;

        Raw(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    final Gson gson = new Gson();
    final Random random = new SecureRandom();
    final Map<String, String> apps = new HashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    };
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
    private final ExecutorService workers = Executors.newCachedThreadPool(DAEMON);
    final ObjectStore objects = new ObjectStore();
    final Accounts accounts;
    final Rooms rooms;
    final Screens screens;
    final Cloud cloud;
    final Sharing sharing;
    ImPush im = ImPush.NONE;
    private final List<java.util.function.Consumer<ImPush>> outbox = new ArrayList<>();
    MqttPush mqtt;
    private final HttpServer server;

    public Backend(int port) throws IOException {
        this(port, APP_KEY, APP_SECRET);
    }

    public Backend(int port, String appKey, String appSecret) throws IOException {
        apps.put(appKey, appSecret);
        apps.put(CLOUD_APP_KEY, CLOUD_APP_SECRET);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(workers);
        accounts = new Accounts(this);
        rooms = new Rooms(this);
        screens = new Screens(this);
        cloud = new Cloud(this);
        sharing = new Sharing(this);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
        timer.shutdownNow();
        if (mqtt != null) mqtt.close();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized Backend addApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
        return this;
    }

    /** Where IM pushes (RoomNotify ...) and IM groups go. */
    public synchronized Backend im(ImPush push) {
        im = push;
        return this;
    }

    /** Connects the MQTT publisher to a broker, e.g. tcp://127.0.0.1:1883. */
    public synchronized Backend mqtt(String brokerUrl) throws Exception {
        if (mqtt != null) mqtt.close();
        mqtt = new MqttPush(brokerUrl, screens::onShadowReport);
        return this;
    }

    // --- what an operator sets: the start commands and tests call these ---

    /** Puts a large screen into welcome mode, or changes its picture and page. */
    public synchronized void welcome(String miiteeId, String pic, String webUrl) {
        screens.welcome(miiteeId, pic, webUrl);
    }

    /** Adds an operations entry at a position ("tv_blocks" for the large screen's carousel). */
    public synchronized void operation(String position, String poster, String title, String url, String videoUrl, long stayMs) {
        screens.operation(position, poster, title, url, videoUrl, stayMs);
    }

    /** Sets a policy config value (13 is the large screen's rtc_config). */
    public synchronized void policy(int configId, String value) {
        screens.policy(configId, value);
    }

    /** Publishes an app release: its APK goes to the object store and the upgrade file names it. */
    public synchronized void release(String versionName, long versionCode, int minVersion, int way, byte[] apk,
                                     String description, boolean latestOnly) {
        screens.release(versionName, versionCode, minVersion, way, apk, description, latestOnly);
    }

    /**
     * IM calls wait until the server's lock is released (and go out before the answer), so that
     * an IM service that calls the app at once can't meet a blocked server.
     */
    void later(java.util.function.Consumer<ImPush> call) {
        outbox.add(call);
    }

    /** Runs the IM calls a request or a timer queued, in order, outside the lock. */
    void flush() {
        List<java.util.function.Consumer<ImPush>> calls;
        ImPush target;
        synchronized (this) {
            calls = new ArrayList<>(outbox);
            outbox.clear();
            target = im;
        }
        for (java.util.function.Consumer<ImPush> call : calls) {
            try {
                call.accept(target);
            } catch (Exception e) {
                System.err.println("backend: IM push failed: " + e);
            }
        }
    }

    void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/cos/")) {
                objects.handle(ex, path.substring(5));
                return;
            }
            Req req = new Req(this, ex, path);
            Route route = routes.get(ex.getRequestMethod() + " " + path);
            if (route == null) {
                send(ex, 404, ("{\"code\":404,\"msg\":\"no such api: " + path + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            Raw answer;
            synchronized (this) {
                answer = answer(req, route);
            }
            flush();
            send(ex, answer.status, answer.body, answer.type);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    /** Runs a route and writes its envelope, under the lock, as the state it reads may change after. */
    private Raw answer(Req req, Route route) throws Exception {
        Object out;
        try {
            checkSign(req);
            out = route.handle(req);
        } catch (ApiError e) {
            Env env = new Env();
            env.code = e.code;
            env.msg = e.getMessage();
            env.data = e.data;
            out = env;
        }
        if (out instanceof Raw) return (Raw) out;
        Env env;
        if (out instanceof Env) {
            env = (Env) out;
        } else {
            env = new Env();
            env.data = out;
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", env.code);
        json.addProperty("msg", env.msg);
        if (env.data != null) json.add("data", env.data instanceof JsonElement ? (JsonElement) env.data : gson.toJsonTree(env.data));
        if (env.total != null) json.addProperty("total", env.total);
        return new Raw(200, gson.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean none = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /**
     * The app signs every query under /mitee, /operation and /cloud: the keys other than sign, sorted by
     * String.compareTo, each followed by its value, then the app secret, MD5 in lowercase hex.
     * Elsewhere a sign is checked only when one is sent.
     */
    private void checkSign(Req req) {
        String sign = req.query.get("sign");
        if (sign == null) {
            if (req.path.startsWith("/mitee") || req.path.startsWith("/operation/") || req.path.startsWith("/cloud/")) {
                throw new ApiError(SIGN_ERROR, "missing sign");
            }
            return;
        }
        String secret = apps.get(req.query.getOrDefault("appkey", ""));
        if (secret == null) throw new ApiError(APP_UNKNOWN, "unknown appkey");
        TreeMap<String, String> sorted = new TreeMap<>(req.query);
        sorted.remove("sign");
        StringBuilder content = new StringBuilder();
        sorted.forEach((k, v) -> content.append(k).append(v));
        if (!md5(content + secret).equals(sign)) throw new ApiError(SIGN_ERROR, "sign mismatch");
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** n random digits, the first not 0. */
    String digits(int n) {
        StringBuilder s = new StringBuilder().append(1 + random.nextInt(9));
        while (s.length() < n) s.append(random.nextInt(10));
        return s.toString();
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            throw new ApiError(BAD_REQUEST, "bad time: " + text);
        }
    }

    /** Publishes a MqttMiteeCommonMsg to a large screen, if a broker is set. */
    void toScreen(Accounts.User screen, String key, String subKey, Object content) {
        if (mqtt == null || screen == null || screen.mqtt_device_name == null) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("key", key);
        msg.addProperty("subKey", subKey);
        msg.addProperty("type", "SIGNALING");
        msg.addProperty("cmd", "SEND");
        msg.addProperty("content", content == null ? "" : content instanceof String ? (String) content : gson.toJson(content));
        mqtt.publish(screen.mqtt_product_id + "/" + screen.mqtt_device_name + "/control", gson.toJson(msg));
    }

    /** Sends an IMiteeMsg as group custom data, as the server's IM REST calls do. */
    void toGroup(String groupId, String key, String subKey, Object content) {
        if (groupId == null) return;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "SYS_NOTIFY");
        msg.addProperty("cmd", "SEND");
        msg.addProperty("key", key);
        msg.addProperty("subKey", subKey);
        msg.addProperty("content", content instanceof String ? (String) content : gson.toJson(content));
        byte[] data = gson.toJson(msg).getBytes(StandardCharsets.UTF_8);
        later(im -> im.sendGroupCustomMessage(groupId, ImPush.ADMIN, data));
    }
}
