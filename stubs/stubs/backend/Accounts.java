// Backend stand-in (see Backend.java): accounts, tokens, captchas and the rights check.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts and tokens: the vendor account (phone and captcha) whose token logs in with
 * login_type 1, WeChat codes (3), large screens by their device digest (2) and the recovery
 * token of an account being deleted (9); user info with IM and RTC ids, a large screen's Miitee
 * ID and MQTT identity; account deletion; the rights check, which always refuses.
 */
class Accounts {
    static final int WRONG_CAPTCHA = 480002, CAPTCHA_LIMIT = 480003, NOT_REGISTERED = 480008,
            ACCOUNT_DELETING = 480007, NO_RIGHTS = 471020;
    static final long AT_SECONDS = 2 * 3600, RT_SECONDS = 30 * 24 * 3600, MIITEE_ID_SECONDS = 8 * 3600,
            DELETE_GRACE_MS = 7L * 24 * 3600 * 1000;
    static final String MQTT_PRODUCT = "MIITEE";

    static class Profile {
        String avatar = "";
        int gender;
        String mobile = "";
    }

    static class Sig {
        final String uid, usig;

        Sig(String uid, String usig) {
            this.uid = uid;
            this.usig = usig;
        }
    }

    /** Serialised as the user-info answer; a large screen adds its Miitee ID and MQTT identity. */
    static class User {
        String uid, did = "", nickname;
        int platform;
        Profile profile = new Profile();
        int status = 1;
        String create_time, update_time;
        Sig im_info, rtc_info;
        JsonElement meta_info;
        String miitee_id, mqtt_product_id, mqtt_device_name, mqtt_psk;
        Long miitee_id_expire;
        transient boolean screen;
        transient String metaRaw, recoveryToken;
        transient long deleteAt;
    }

    static class Session {
        final String uid;
        final long expire;

        Session(String uid, long expire) {
            this.uid = uid;
            this.expire = expire;
        }
    }

    static class Captcha {
        final String code, owner;
        int left = 3;

        Captcha(String code, String owner) {
            this.code = code;
            this.owner = owner;
        }
    }

    /** The vendor account (SelsarixUserInfo). */
    static class Vendor {
        String access_token, mobile, open_id, nickname;
    }

    private final Backend b;
    private int nextUid = 10001;
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> logins = new HashMap<>(); // login key -> uid
    private final Map<String, Session> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, String> miiteeIds = new HashMap<>(); // Miitee ID -> uid
    private final Map<String, Vendor> vendors = new HashMap<>(), vendorTokens = new HashMap<>();
    private final Map<String, Captcha> smsCaptchas = new HashMap<>(), unregisters = new HashMap<>();

    Accounts(Backend b) {
        this.b = b;
        b.on("POST", "/account/captcha", this::sendCaptcha);
        b.on("POST", "/account/login", this::vendorLogin);
        b.on("GET", "/account/userinfo", r -> vendor(r.query.get("access_token")));
        b.on("POST", "/mitee/account/login", this::login);
        b.on("POST", "/mitee-lby/mitee/account/login", this::login);
        b.on("POST", "/mitee/account/refresh", this::refresh);
        b.on("POST", "/mitee/account/logout", this::logout);
        b.on("GET", "/mitee/account/user-info", this::userInfo);
        b.on("POST", "/mitee/account/user-info", this::updateUser);
        b.on("PUT", "/mitee/account/user-avatar", this::avatar);
        b.on("POST", "/mitee/account/update-metainfo", r -> {
            r.user().metaRaw = r.bodyText();
            return null;
        });
        b.on("GET", "/mitee/account/get-imuid", r -> imUid(r, r.query.get("link_code")));
        b.on("GET", "/mitee/account/get-imuid-by-miitee-id", r -> imUid(r, r.arg("miitee_id")));
        b.on("POST", "/mitee/account/check-rights", r -> {
            r.user();
            throw new ApiError(NO_RIGHTS, "no rights for " + r.arg("check_point"));
        });
        b.on("POST", "/mitee/account/unregister/request", this::unregisterRequest);
        b.on("POST", "/mitee/account/unregister/do", this::unregisterDo);
        b.on("POST", "/mitee/account/send-msg", this::sendMsg);
    }

    // --- vendor account: phone and captcha ---

    private Object sendCaptcha(Req r) {
        String mobile = r.need("mobile");
        Captcha c = new Captcha(b.digits(6), mobile);
        smsCaptchas.put(mobile, c);
        // No SMS here: the code comes back in the answer, as a test environment shows it.
        JsonObject data = new JsonObject();
        data.addProperty("captcha", c.code);
        return data;
    }

    private Object vendorLogin(Req r) {
        String mobile = r.need("mobile");
        checkCaptcha(smsCaptchas, mobile, r.need("captcha"));
        Vendor v = vendors.get(mobile);
        if (v == null) {
            v = new Vendor();
            v.mobile = mobile;
            v.open_id = b.hex(8);
            v.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            vendors.put(mobile, v);
        }
        vendorTokens.remove(v.access_token);
        v.access_token = "sx" + b.hex(16);
        vendorTokens.put(v.access_token, v);
        return v;
    }

    private Vendor vendor(String token) {
        Vendor v = token == null ? null : vendorTokens.get(token);
        if (v == null) throw new ApiError(Backend.TOKEN_INVALID, "access token invalid");
        return v;
    }

    /** Checks a captcha that a key owns; three wrong tries use it up. */
    private void checkCaptcha(Map<String, Captcha> captchas, String key, String input) {
        Captcha c = captchas.get(key);
        if (c == null) throw new ApiError(CAPTCHA_LIMIT, "no captcha requested, or its tries are used up");
        if (!c.code.equals(input)) {
            if (--c.left <= 0) {
                captchas.remove(key);
                throw new ApiError(CAPTCHA_LIMIT, "captcha tries used up");
            }
            throw new ApiError(WRONG_CAPTCHA, "wrong captcha, " + c.left + " tries left");
        }
        captchas.remove(key);
    }

    // --- app accounts ---

    private Object login(Req r) {
        int type = r.num("login_type", 0);
        String token = r.arg("auth_token");
        if (token == null || token.isEmpty()) throw new ApiError(Backend.CREDENTIAL_INVALID, "auth_token is required");
        User u;
        switch (type) {
            case 1: {
                Vendor v = vendorTokens.get(token);
                if (v == null) throw new ApiError(Backend.CREDENTIAL_INVALID, "vendor token invalid");
                u = account("sx:" + v.open_id, false);
                if (u.profile.mobile.isEmpty()) u.profile.mobile = v.mobile;
                if (u.nickname == null) u.nickname = v.nickname;
                break;
            }
            case 2:
                u = account("dev:" + token, true);
                break;
            case 3:
                // The token itself is the account key, so the same value logs into the same
                // account every time. A real WeChat authorization code is single-use and is first
                // exchanged with WeChat's server for the user's openid.
                u = account("wx:" + token, false);
                break;
            case 9:
                u = users.values().stream().filter(x -> token.equals(x.recoveryToken)).findFirst()
                        .orElseThrow(() -> new ApiError(Backend.CREDENTIAL_INVALID, "recovery token invalid"));
                u.recoveryToken = null;
                u.deleteAt = 0;
                break;
            default:
                throw new ApiError(Backend.CREDENTIAL_INVALID, "unknown login_type " + type);
        }
        if (u.deleteAt > 0) {
            JsonObject data = new JsonObject();
            data.addProperty("recovery_token", u.recoveryToken);
            data.addProperty("delete_timestamp", u.deleteAt);
            throw new ApiError(ACCOUNT_DELETING, "account is being deleted", data);
        }
        String did = r.arg("did");
        if (did != null && !did.isEmpty()) u.did = did;
        if (r.arg("platform") != null) u.platform = r.num("platform", u.platform);
        if (u.nickname == null) u.nickname = (u.screen ? "大屏" : "用户") + u.uid.substring(1);
        return cookie(u.uid, null);
    }

    /** The account behind a login key, made on its first login. */
    private User account(String key, boolean screen) {
        User u = users.get(logins.get(key));
        if (u != null && u.deleteAt > 0 && u.deleteAt < System.currentTimeMillis()) {
            users.remove(u.uid);
            miiteeIds.remove(u.miitee_id);
            u = null;
        }
        if (u != null) return u;
        u = new User();
        u.uid = "u" + nextUid++;
        u.screen = screen;
        u.create_time = u.update_time = Backend.time(System.currentTimeMillis());
        u.im_info = new Sig("im" + u.uid.substring(1), b.hex(24));
        u.rtc_info = new Sig("rtc" + u.uid.substring(1), b.hex(24));
        if (screen) {
            u.mqtt_product_id = MQTT_PRODUCT;
            u.mqtt_device_name = "screen" + u.uid.substring(1) + b.hex(2);
            u.mqtt_psk = b.hex(16);
            newMiiteeId(u);
        }
        users.put(u.uid, u);
        logins.put(key, u.uid);
        return u;
    }

    private void newMiiteeId(User u) {
        String id;
        do id = b.digits(8); while (miiteeIds.containsKey(id));
        miiteeIds.remove(u.miitee_id);
        miiteeIds.put(id, u.uid);
        u.miitee_id = id;
        u.miitee_id_expire = System.currentTimeMillis() / 1000 + MIITEE_ID_SECONDS;
    }

    /** A new access token; the refresh token stays when one is given. */
    private JsonObject cookie(String uid, String refreshToken) {
        long now = System.currentTimeMillis();
        String at = "at" + b.hex(16);
        accessTokens.put(at, new Session(uid, now + AT_SECONDS * 1000));
        if (refreshToken == null) {
            refreshToken = "rt" + b.hex(16);
            refreshTokens.put(refreshToken, new Session(uid, now + RT_SECONDS * 1000));
        }
        JsonObject c = new JsonObject();
        c.addProperty("access_token", at);
        c.addProperty("refresh_token", refreshToken);
        c.addProperty("at_expire_time", String.valueOf(AT_SECONDS));
        c.addProperty("rt_expire_time", String.valueOf((refreshTokens.get(refreshToken).expire - now) / 1000));
        return c;
    }

    User byAccessToken(String token) {
        Session s = token == null ? null : accessTokens.get(token);
        if (s == null || s.expire < System.currentTimeMillis() || !users.containsKey(s.uid)) {
            throw new ApiError(Backend.TOKEN_INVALID, "access token invalid or expired");
        }
        return users.get(s.uid);
    }

    /** A screen may lose its login (online ends) when its tokens do. */
    boolean online(User u) {
        long now = System.currentTimeMillis();
        return accessTokens.values().stream().anyMatch(s -> s.uid.equals(u.uid) && s.expire > now);
    }

    User byMiiteeId(String miiteeId) {
        User u = miiteeId == null ? null : users.get(miiteeIds.get(miiteeId));
        if (u == null) throw new ApiError(NOT_REGISTERED, "Miitee ID " + miiteeId + " is not registered");
        return u;
    }

    private Object refresh(Req r) {
        String rt = r.query.containsKey("refresh_token") ? r.query.get("refresh_token") : r.arg("refresh_token");
        Session s = rt == null ? null : refreshTokens.get(rt);
        if (s == null || s.expire < System.currentTimeMillis() || !users.containsKey(s.uid)) {
            throw new ApiError(Backend.TOKEN_INVALID, "refresh token invalid or expired");
        }
        return cookie(s.uid, rt);
    }

    private Object logout(Req r) {
        User u = r.user();
        accessTokens.remove(r.query.get("access_token"));
        refreshTokens.values().removeIf(s -> s.uid.equals(u.uid));
        return null;
    }

    private Object userInfo(Req r) {
        User u = r.user();
        if (u.screen && u.miitee_id_expire <= System.currentTimeMillis() / 1000) {
            u.miitee_id_expire = System.currentTimeMillis() / 1000 + MIITEE_ID_SECONDS;
        }
        try {
            u.meta_info = u.metaRaw == null ? null : JsonParser.parseString(u.metaRaw).getAsJsonObject();
        } catch (Exception e) {
            u.meta_info = null;
        }
        return u;
    }

    private Object updateUser(Req r) {
        User u = r.user();
        String nickname = r.arg("nickname");
        if (nickname != null && !nickname.isEmpty()) u.nickname = nickname;
        u.profile.gender = r.num("gender", u.profile.gender);
        u.update_time = Backend.time(System.currentTimeMillis());
        if (u.screen) b.toScreen(u, "user_profile_changed", "", "");
        return null;
    }

    private Object avatar(Req r) {
        User u = r.user();
        String ext = r.query.getOrDefault("ext", "jpg");
        String key = u.uid + "-" + b.hex(4) + "." + ext;
        b.objects.put("avatar", key, new ObjectStore.Obj(r.body, "image/jpeg", new HashMap<>()));
        u.profile.avatar = b.baseUrl() + "/cos/avatar/" + key;
        JsonObject data = new JsonObject();
        data.addProperty("url", u.profile.avatar);
        return data;
    }

    private Object imUid(Req r, String miiteeId) {
        r.user();
        User screen = byMiiteeId(miiteeId);
        JsonObject data = new JsonObject();
        data.addProperty("im_uid", screen.im_info.uid);
        data.addProperty("uid", screen.uid);
        return data;
    }

    private Object unregisterRequest(Req r) {
        User u = r.user();
        Captcha c = new Captcha(b.digits(6), u.uid);
        String token = "un" + b.hex(12);
        unregisters.put(token, c);
        JsonObject data = new JsonObject();
        data.addProperty("captcha", c.code);
        data.addProperty("token", token);
        return data;
    }

    private Object unregisterDo(Req r) {
        User u = r.user();
        String token = r.arg("token");
        Captcha c = token == null ? null : unregisters.get(token);
        if (c != null && !c.owner.equals(u.uid)) c = null;
        if (c == null) throw new ApiError(CAPTCHA_LIMIT, "no deletion requested, or its tries are used up");
        checkCaptcha(unregisters, token, r.arg("captcha"));
        accessTokens.values().removeIf(s -> s.uid.equals(u.uid));
        refreshTokens.values().removeIf(s -> s.uid.equals(u.uid));
        if ("true".equals(r.arg("is_direct"))) {
            users.remove(u.uid);
            logins.values().removeIf(u.uid::equals);
        } else {
            u.recoveryToken = "rc" + b.hex(16);
            u.deleteAt = System.currentTimeMillis() + DELETE_GRACE_MS;
        }
        return null;
    }

    /** Hands {key, sub_key, content} to the large screen with that Miitee ID, over MQTT. */
    private Object sendMsg(Req r) {
        r.user();
        User screen = byMiiteeId(r.need("miitee_id"));
        b.toScreen(screen, r.need("key"), r.arg("sub_key"), r.arg("content"));
        return null;
    }
}
