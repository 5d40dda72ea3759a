// Backend stand-in (see Backend.java): large screens and what they are served.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Large screens as others see them: each account's usually-used screens, pads bound to screens,
 * renaming, the welcome mode, the device shadow (desired from the phone, reported over MQTT),
 * device registration, the screen API's valid codes, tokens and bind codes, the mini-program QR
 * link; and what screens are served: operations, policy config, the upgrade file.
 */
class Screens {
    static final int NO_SUCH = Backend.BAD_REQUEST;

    static class Bind {
        long id, time;
        String owner, screen;
        boolean main;
    }

    static class Shadow {
        int version;
        final JsonObject reported = new JsonObject();
    }

    private final Backend b;
    private long next = 1;
    private final Map<String, LinkedHashMap<String, Long>> usual = new HashMap<>(); // uid -> screen uid -> added
    private final List<Bind> binds = new ArrayList<>();
    private final Map<String, String> certificates = new HashMap<>(); // update token -> screen uid
    private final Map<String, Integer> renames = new HashMap<>();
    private final Map<String, JsonObject> welcomes = new HashMap<>(); // screen uid -> setting
    private final Map<String, Shadow> shadows = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, Long> validCodes = new HashMap<>();
    private final Map<String, Long> screenTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> operations = new HashMap<>();
    private final Map<Integer, String> policies = new HashMap<>();
    private final Map<String, JsonObject> upgrades = new HashMap<>();

    Screens(Backend b) {
        this.b = b;
        b.on("POST", "/mitee/screen/add-user-screen", r -> {
            Accounts.User u = r.user();
            Accounts.User screen = b.accounts.byMiiteeId(r.need("link_code"));
            usual.computeIfAbsent(u.uid, k -> new LinkedHashMap<>()).putIfAbsent(screen.uid, System.currentTimeMillis());
            return largeScreen(u, screen);
        });
        b.on("GET", "/mitee/screen/user-screen-list", r -> {
            Accounts.User u = r.user();
            int size = r.num("page_size", 20), index = Math.max(r.num("page_index", 0), 0);
            if (size <= 0) size = 20;
            return usual.getOrDefault(u.uid, new LinkedHashMap<>()).keySet().stream()
                    .skip((long) index * size).limit(size)
                    .map(uid -> largeScreen(u, b.accounts.users.get(uid))).collect(Collectors.toList());
        });
        b.on("GET", "/mitee/screen/user-screen-detail", r -> {
            Accounts.User u = r.user();
            return largeScreen(u, screen(r.need("screen_uid")));
        });
        b.on("POST", "/mitee/screen/remove-user-screen", r -> {
            Accounts.User u = r.user();
            usual.getOrDefault(u.uid, new LinkedHashMap<>()).keySet().removeAll(r.list("screen_uids"));
            return null;
        });
        b.on("GET", "/mitee/device/bind-screen-list", r -> {
            Accounts.User u = r.user();
            return binds.stream().filter(x -> x.owner.equals(u.uid)).map(this::bindData).collect(Collectors.toList());
        });
        b.on("POST", "/mitee/device/bind-screen", this::bind);
        b.on("POST", "/mitee/device/unbind-screen", this::unbind);
        b.on("GET", "/mitee/device/screen-activity", this::screenActivity);
        b.on("GET", "/mitee/device/screen-list", r -> {
            Accounts.User u = r.user();
            List<String> uids = new ArrayList<>(usual.getOrDefault(u.uid, new LinkedHashMap<>()).keySet());
            binds.stream().filter(x -> x.owner.equals(u.uid) && !uids.contains(x.screen)).forEach(x -> uids.add(x.screen));
            return uids.stream().map(b.accounts.users::get).filter(x -> x != null).map(this::screenDevice).collect(Collectors.toList());
        });
        b.on("POST", "/mitee/device/screen-certificate", r -> {
            r.user();
            Accounts.User screen = b.accounts.byMiiteeId(r.need("miitee_id"));
            String token = "up" + b.hex(12);
            certificates.put(token, screen.uid);
            JsonObject data = new JsonObject();
            data.addProperty("nickname", screen.nickname);
            data.addProperty("update_token", token);
            return data;
        });
        b.on("POST", "/mitee/device/modify-screen", this::modifyScreen);
        b.on("GET", "/mitee/device/welcome", r -> {
            Accounts.User u = r.user();
            String miiteeId = r.arg("miitee_id");
            Accounts.User screen = miiteeId == null ? u : b.accounts.byMiiteeId(miiteeId);
            JsonObject setting = welcomes.get(screen.uid);
            if (setting == null) throw new ApiError(NO_SUCH, "no welcome setting");
            JsonObject data = setting.deepCopy();
            data.addProperty("nickname", screen.nickname);
            return data;
        });
        b.on("POST", "/mitee/device/quit-welcome", r -> {
            welcomes.remove(r.user().uid);
            return null;
        });
        b.on("POST", "/mitee/device/register", r -> {
            r.user();
            String id = "d" + Backend.md5(r.bodyText()).substring(0, 16);
            devices.put(id, r.json());
            JsonObject data = new JsonObject();
            data.addProperty("device_id", id);
            return data;
        });
        b.on("GET", "/mitee/device/screen-shadow", r -> {
            r.user();
            Accounts.User screen = screen(r.need("screen_uid"));
            Shadow s = shadows.computeIfAbsent(screen.uid, k -> new Shadow());
            JsonObject data = new JsonObject();
            data.addProperty("uid", screen.uid);
            data.addProperty("shadow_version", s.version);
            data.addProperty("shadow_reported", s.reported.toString());
            return data;
        });
        b.on("POST", "/mitee/device/update-screen-shadow", this::desire);
        b.on("GET", "/mitee/miniprog/qr-url", r -> {
            r.user();
            Accounts.User screen = b.accounts.byMiiteeId(r.need("miitee_id"));
            String scene = r.arg("scene");
            JsonObject data = new JsonObject();
            data.addProperty("url", "https://miitee.com/?m=sm&bc=" + screen.miitee_id + (scene == null ? "" : "&s=" + scene));
            return data;
        });
        b.on("GET", "/mitee/operation/tv-blocks", r -> {
            r.user();
            return operations.getOrDefault("tv_blocks", new ArrayList<>());
        });
        b.on("GET", "/mitee/operation/list", r -> {
            r.user();
            return operations.getOrDefault(r.need("position"), new ArrayList<>());
        });
        b.on("GET", "/mitee/config/policy", r -> {
            r.user();
            int id = r.num("config_id", 0);
            if (!policies.containsKey(id)) throw new ApiError(NO_SUCH, "no policy " + id);
            JsonObject data = new JsonObject();
            data.addProperty("config_id", id);
            data.addProperty("config_value", policies.get(id));
            return data;
        });
        b.on("GET", "/api/screen/valid-code", r -> {
            String code = b.digits(6);
            validCodes.put(code, System.currentTimeMillis() + 300_000);
            JsonObject data = new JsonObject();
            data.addProperty("valid_code", code);
            data.addProperty("expires_in", "300");
            return data;
        });
        b.on("GET", "/api/screen/register-login", r -> {
            Long until = validCodes.remove(r.need("auth_code"));
            if (until == null || until < System.currentTimeMillis()) throw new ApiError(Backend.CREDENTIAL_INVALID, "auth code invalid");
            String token = "st" + b.hex(16);
            screenTokens.put(token, System.currentTimeMillis() + 7200_000);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            data.addProperty("expires_in", "7200");
            return data;
        });
        b.on("GET", "/api/screen/getQrCode", r -> {
            Long until = screenTokens.get(r.need("access_token"));
            if (until == null || until < System.currentTimeMillis()) throw new ApiError(Backend.TOKEN_INVALID, "screen token invalid");
            String code = b.digits(8);
            JsonObject data = new JsonObject();
            data.addProperty("bind_code", code);
            data.addProperty("qr_url", "https://miitee.com/?bc=" + code);
            data.addProperty("expires_in", "300");
            return data;
        });
        b.on("GET", "/app/miitee_mobile_upgrade.json", r -> upgrade("miitee_mobile_upgrade.json"));
        b.on("GET", "/app/miitee_mobile_upgrade_latest.json", r -> upgrade("miitee_mobile_upgrade_latest.json"));
    }

    private Accounts.User screen(String uid) {
        Accounts.User s = uid == null ? null : b.accounts.users.get(uid);
        if (s == null || !s.screen) throw new ApiError(Accounts.NOT_REGISTERED, "no such screen");
        return s;
    }

    private int online(Accounts.User screen) {
        return b.accounts.online(screen) ? 1 : 0;
    }

    private int inMeeting(Accounts.User screen) {
        return activitiesOf(screen).isEmpty() ? 0 : 1;
    }

    /** MiteeLargeScreenData. */
    private JsonObject largeScreen(Accounts.User owner, Accounts.User screen) {
        JsonObject extra = new JsonObject();
        extra.addProperty("did", screen.did);
        extra.addProperty("im_uid", screen.im_info.uid);
        Long added = usual.getOrDefault(owner.uid, new LinkedHashMap<>()).get(screen.uid);
        JsonObject d = new JsonObject();
        d.addProperty("create_time", Backend.time(added != null ? added : System.currentTimeMillis()));
        d.add("extra", extra);
        d.addProperty("meta_info", screen.metaRaw == null ? "" : screen.metaRaw);
        d.addProperty("online_status", online(screen));
        d.addProperty("screen_name", screen.nickname);
        d.addProperty("screen_uid", screen.uid);
        d.addProperty("status", inMeeting(screen));
        d.addProperty("uid", owner.uid);
        return d;
    }

    /** ScreenDeviceHttpData. */
    private JsonObject screenDevice(Accounts.User screen) {
        JsonObject d = new JsonObject();
        d.addProperty("screen_uid", screen.uid);
        d.addProperty("screen_name", screen.nickname);
        d.addProperty("online_status", online(screen));
        d.addProperty("use_status", inMeeting(screen));
        d.addProperty("miitee_id", screen.miitee_id);
        d.addProperty("miitee_id_expire", String.valueOf(screen.miitee_id_expire));
        return d;
    }

    /** BindScreenHttpData. */
    private JsonObject bindData(Bind x) {
        Accounts.User screen = b.accounts.users.get(x.screen);
        long main = binds.stream().filter(y -> y.owner.equals(x.owner) && y.main).mapToLong(y -> y.id).findFirst().orElse(0);
        JsonObject extra = new JsonObject();
        extra.addProperty("miitee_id", screen.miitee_id);
        extra.addProperty("nickname", screen.nickname);
        extra.addProperty("online", b.accounts.online(screen));
        JsonObject d = new JsonObject();
        d.addProperty("id", x.id);
        d.addProperty("screen_uid", screen.uid);
        d.addProperty("screen_did", screen.did);
        d.addProperty("screen_platform", screen.platform);
        d.addProperty("is_main_screen", x.main);
        d.addProperty("main_screen_id", main);
        d.addProperty("bind_time", Backend.time(x.time));
        d.addProperty("status", 1);
        d.addProperty("create_time", Backend.time(x.time));
        d.add("extra", extra);
        return d;
    }

    /** A pad binds a screen; its first is its main screen. Both hear MeetingScreen/Bind. */
    private Object bind(Req r) {
        Accounts.User u = r.user();
        Accounts.User screen = b.accounts.byMiiteeId(r.need("miitee_id"));
        if (binds.stream().noneMatch(x -> x.owner.equals(u.uid) && x.screen.equals(screen.uid))) {
            Bind x = new Bind();
            x.id = next++;
            x.time = System.currentTimeMillis();
            x.owner = u.uid;
            x.screen = screen.uid;
            x.main = binds.stream().noneMatch(y -> y.owner.equals(u.uid) && y.main);
            binds.add(x);
        }
        notifyBind(u, screen, "Bind");
        return null;
    }

    private Object unbind(Req r) {
        Accounts.User u = r.user();
        List<Bind> gone = binds.stream().filter(x -> x.owner.equals(u.uid)).collect(Collectors.toList());
        binds.removeAll(gone);
        for (Bind x : gone) notifyBind(u, b.accounts.users.get(x.screen), "UnBind");
        return null;
    }

    private void notifyBind(Accounts.User pad, Accounts.User screen, String subKey) {
        JsonObject content = new JsonObject();
        content.addProperty("uid", pad.uid);
        content.addProperty("screen_uid", screen.uid);
        content.addProperty("miitee_id", screen.miitee_id);
        b.toScreen(screen, "MeetingScreen", subKey, content);
        b.toScreen(pad, "MeetingScreen", subKey, content);
    }

    private List<Rooms.Activity> activitiesOf(Accounts.User screen) {
        return b.rooms.activities.values().stream().filter(a -> Rooms.memberOf(a, screen) != null).collect(Collectors.toList());
    }

    /** The meetings of the calling screen, or of the main screen a pad is bound to (QueryScreenActivityHttpData). */
    private Object screenActivity(Req r) {
        Accounts.User u = r.user();
        Accounts.User screen = u;
        Bind main = binds.stream().filter(x -> x.owner.equals(u.uid) && x.main).findFirst().orElse(null);
        if (main != null) screen = b.accounts.users.get(main.screen);
        JsonArray out = new JsonArray();
        for (Rooms.Activity a : activitiesOf(screen)) {
            Rooms.Room room = Rooms.view(a.room);
            JsonObject d = b.gson.toJsonTree(room.recent_activity).getAsJsonObject();
            d.addProperty("room_id", room.room_id);
            d.addProperty("activity_type", room.room_type);
            d.addProperty("creator_uid", a.creatorUid);
            d.addProperty("create_time", Backend.time(a.start));
            d.addProperty("creator_name", room.extra.creator_name);
            JsonObject extra = new JsonObject();
            extra.addProperty("duration", room.extra.duration);
            extra.addProperty("creator_did", a.creatorDid);
            d.add("extra", extra);
            JsonArray users = new JsonArray();
            for (Rooms.Member m : a.active()) {
                JsonObject x = new JsonObject();
                x.addProperty("uid", m.uid);
                x.addProperty("did", m.did);
                x.addProperty("platform", m.platform);
                users.add(x);
            }
            d.add("current_users", users);
            out.add(d);
        }
        return out;
    }

    private Object modifyScreen(Req r) {
        r.user();
        String uid = certificates.remove(r.need("update_token"));
        if (uid == null) throw new ApiError(Backend.CREDENTIAL_INVALID, "update token invalid");
        Accounts.User screen = b.accounts.users.get(uid);
        screen.nickname = r.need("nickname");
        renames.merge(uid, 1, Integer::sum);
        b.toScreen(screen, "user_profile_changed", "", "");
        JsonObject data = new JsonObject();
        data.addProperty("update_count", renames.get(uid));
        return data;
    }

    /** The phone sets desired shadow values; the screen hears them as a delta on its shadow topic. */
    private Object desire(Req r) {
        r.user();
        Accounts.User screen = screen(r.need("screen_uid"));
        JsonObject desired = r.obj("shadow_desired");
        if (desired == null) throw new ApiError(Backend.BAD_REQUEST, "shadow_desired is not a JSON object");
        Shadow s = shadows.computeIfAbsent(screen.uid, k -> new Shadow());
        s.version++;
        if (b.mqtt != null) {
            JsonObject payload = new JsonObject();
            payload.add("state", desired);
            payload.addProperty("version", s.version);
            JsonObject delta = new JsonObject();
            delta.addProperty("type", "delta");
            delta.add("payload", payload);
            b.mqtt.publish("$shadow/operation/result/" + screen.mqtt_product_id + "/" + screen.mqtt_device_name, delta.toString());
        }
        return null;
    }

    /** A screen's report on $shadow/operation/{product}/{device}: {"type":"update","state":{"reported":{...}}}. */
    void onShadowReport(String topic, String payload) {
        String[] parts = topic.split("/");
        if (parts.length != 4) return;
        synchronized (b) {
            Accounts.User screen = b.accounts.users.values().stream()
                    .filter(u -> parts[2].equals(u.mqtt_product_id) && parts[3].equals(u.mqtt_device_name))
                    .findFirst().orElse(null);
            if (screen == null) return;
            try {
                JsonObject state = JsonParser.parseString(payload).getAsJsonObject().getAsJsonObject("state");
                JsonObject reported = state == null ? null : state.getAsJsonObject("reported");
                if (reported == null) return;
                Shadow s = shadows.computeIfAbsent(screen.uid, k -> new Shadow());
                for (Map.Entry<String, JsonElement> e : reported.entrySet()) {
                    s.reported.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
                s.version++;
            } catch (Exception e) {
                System.err.println("backend: bad shadow report on " + topic + ": " + e);
            }
        }
    }

    private Object upgrade(String file) {
        JsonObject data = upgrades.get(file);
        if (data == null) return new Backend.Raw(404, "no release published".getBytes(StandardCharsets.UTF_8), "text/plain");
        return new Backend.Raw(200, data.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    // --- what an operator sets, from the start commands and tests ---

    void welcome(String miiteeId, String pic, String webUrl) {
        Accounts.User screen = b.accounts.byMiiteeId(miiteeId);
        JsonObject setting = new JsonObject();
        setting.addProperty("setting_id", "ws" + next++);
        setting.addProperty("welcome_pic", pic);
        setting.addProperty("welcome_web_url", webUrl);
        boolean started = !welcomes.containsKey(screen.uid);
        welcomes.put(screen.uid, setting);
        if (started) b.toScreen(screen, "OnWelcomeScreen", "OnStartWelcomeSetting", "");
        b.toScreen(screen, "OnWelcomeScreen", "OnWelcomeSetting", setting);
    }

    void operation(String position, String poster, String title, String url, String videoUrl, long stayMs) {
        JsonObject o = new JsonObject();
        o.addProperty("poster", poster);
        o.addProperty("title", title);
        o.addProperty("url", url);
        o.addProperty("video_url", videoUrl);
        o.addProperty("stay_time", stayMs);
        operations.computeIfAbsent(position, k -> new ArrayList<>()).add(o);
    }

    void policy(int configId, String value) {
        policies.put(configId, value);
    }

    /** Stores the APK as an object and publishes its upgrade file; latest only for dev users' file. */
    void release(String versionName, long versionCode, int minVersion, int way, byte[] apk, String description, boolean latestOnly) {
        String name = "Miitee_Mobile_" + versionName + ".apk";
        b.objects.put("app", name, new ObjectStore.Obj(apk, "application/vnd.android.package-archive", new HashMap<>()));
        JsonObject d = new JsonObject();
        d.addProperty("way", way);
        d.addProperty("min_version", minVersion);
        d.addProperty("version_name", versionName);
        d.addProperty("version_code", versionCode);
        d.addProperty("url", b.baseUrl() + "/cos/app/" + name);
        d.addProperty("file_name", name);
        d.addProperty("file_size", apk.length);
        d.addProperty("md5", Backend.md5(apk));
        d.addProperty("update_description", description);
        d.addProperty("update_date", Backend.time(System.currentTimeMillis()) + ".000");
        upgrades.put("miitee_mobile_upgrade_latest.json", d);
        if (!latestOnly) upgrades.put("miitee_mobile_upgrade.json", d);
    }
}
