// Backend stand-in (see Backend.java): room files, shared media and share links.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * What is shared in a room: its files (cloud-drive files, one of them showing, with its show
 * state), its media on the large screen (media/start ... list) and share links that stand for
 * a cloud file.
 */
class Sharing {
    static final int SHOWING = 1, INVALID_LINK = 11;

    static class Owner {
        String uid, nickname;
    }

    static class Sharer extends Owner {
        String did;
    }

    /** Serialised as MiteeRoomShareFile. */
    static class RoomFile {
        String create_time, update_time, share_time, file_key, room_id, meta_type, meta_data, presign_url,
                cover_url = "", media_type;
        Owner owner;
        long file_size;
        Integer status = 0, page_num = 1, page_count = 0;
        Sharer sharer;
        JsonObject show_state = new JsonObject();
        transient long shared;
    }

    /** Serialised as ShowingMediaData; share_time in ms. */
    static class Media {
        String id, media_state, media_uri, title, sharer_name;
        long share_time;
        Sharer sharer;
        transient long top;
    }

    static class Link {
        String fileKey, shareFrom;
        long expire;
    }

    private final Backend b;
    private int next = 1;
    private final Map<String, Link> links = new HashMap<>();

    Sharing(Backend b) {
        this.b = b;
        b.on("POST", "/mitee/roomfile/share-file", this::shareFile);
        b.on("POST", "/mitee/roomfile/batch-share-file", r -> {
            Accounts.User u = r.user();
            Rooms.Room room = b.rooms.room(r.need("room_id"));
            for (String key : r.list("file_keys")) add(room, u, key, 0, null);
            changed(room, "RoomFileAdded");
            return null;
        });
        b.on("GET", "/mitee/roomfile/room-files", this::roomFiles);
        b.on("GET", "/mitee/roomfile/showing-file", r -> {
            r.user();
            Rooms.Room room = b.rooms.room(r.need("room_id"));
            return room.files.stream().filter(f -> f.status == SHOWING).findFirst().map(this::fresh).orElse(null);
        });
        b.on("POST", "/mitee/roomfile/remove-files", r -> {
            r.user();
            Rooms.Room room = b.rooms.room(r.need("room_id"));
            List<String> keys = r.list("file_keys");
            if (room.files.removeIf(f -> keys.contains(f.file_key))) changed(room, "RoomFileRemoved");
            return null;
        });
        b.on("POST", "/mitee/roomfile/update-show-state", r -> {
            RoomFile f = roomFile(r);
            JsonObject state = r.obj("show_state");
            if (state != null) state.entrySet().forEach(e -> f.show_state.add(e.getKey(), e.getValue()));
            return touch(f);
        });
        b.on("POST", "/mitee/roomfile/update-file-page-num", r -> {
            RoomFile f = roomFile(r);
            f.page_num = r.num("page_num", f.page_num);
            f.show_state.addProperty("doc_page_num", f.page_num);
            return touch(f);
        });
        b.on("POST", "/mitee/roomfile/update-file-status", r -> {
            RoomFile f = roomFile(r);
            show(b.rooms.room(f.room_id), f, r.num("status", 0));
            return touch(f);
        });
        b.on("POST", "/mitee/share/create-share-url", this::createLink);
        b.on("GET", "/share/detail", this::linkDetail);
        b.on("POST", "/mitee/room/media/start", this::startMedia);
        b.on("POST", "/mitee/room/media/update-state", r -> {
            Media m = media(r);
            JsonObject state = JsonParser.parseString(m.media_state == null ? "{}" : m.media_state).getAsJsonObject();
            JsonObject in = JsonParser.parseString(r.need("media_state")).getAsJsonObject();
            List<String> keys = r.list("keys");
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (keys.isEmpty() || keys.contains(e.getKey())) state.add(e.getKey(), e.getValue());
            }
            m.media_state = state.toString();
            return null;
        });
        b.on("POST", "/mitee/room/media/stop", r -> {
            Media m = media(r);
            b.rooms.rooms.values().forEach(room -> room.media.remove(m));
            return null;
        });
        b.on("POST", "/mitee/room/media/top", r -> {
            media(r).top = System.nanoTime();
            return null;
        });
        b.on("GET", "/mitee/room/media/list", r -> {
            r.user();
            Rooms.Room room = b.rooms.room(r.need("room_id"));
            // the room file a phone shows is on the room's screens too
            List<Media> media = room.files.stream().filter(f -> f.status == SHOWING && b.cloud.file(f.file_key) != null)
                    .map(this::asMedia).collect(Collectors.toList());
            media.addAll(room.media);
            return media.stream()
                    .sorted(Comparator.comparingLong((Media m) -> m.top).reversed()
                            .thenComparing(Comparator.comparingLong((Media m) -> m.share_time).reversed()))
                    .collect(Collectors.toList());
        });
    }

    private Object shareFile(Req r) {
        Accounts.User u = r.user();
        Rooms.Room room = b.rooms.room(r.need("room_id"));
        boolean added = room.files.stream().noneMatch(f -> f.file_key.equals(r.arg("file_key")));
        RoomFile f = add(room, u, r.need("file_key"), r.num("status", 0), r.obj("show_state"));
        f.page_num = r.num("page_num", f.page_num);
        if (added) changed(room, "RoomFileAdded");
        return null;
    }

    /** Puts a cloud file into the room, or shares it again with the given status. */
    private RoomFile add(Rooms.Room room, Accounts.User u, String key, int status, JsonObject showState) {
        Cloud.File file = b.cloud.file(key);
        if (file == null) throw new ApiError(Backend.BAD_REQUEST, "no such cloud file: " + key);
        String now = Backend.time(System.currentTimeMillis());
        RoomFile f = room.files.stream().filter(x -> x.file_key.equals(key)).findFirst().orElse(null);
        if (f == null) {
            f = new RoomFile();
            f.file_key = key;
            f.room_id = room.room_id;
            f.create_time = now;
            f.owner = new Owner();
            Accounts.User owner = b.accounts.users.get(file.owner);
            f.owner.uid = file.owner;
            f.owner.nickname = owner == null ? "" : owner.nickname;
            room.files.add(f);
        }
        f.sharer = new Sharer();
        f.sharer.uid = u.uid;
        f.sharer.nickname = u.nickname;
        f.sharer.did = u.did;
        f.share_time = now;
        f.shared = System.currentTimeMillis();
        if (showState != null) f.show_state = showState;
        show(room, f, status);
        touch(f);
        return f;
    }

    /** Only one file of a room shows at a time. */
    private static void show(Rooms.Room room, RoomFile f, int status) {
        if (status == SHOWING) room.files.forEach(x -> {
            if (x.status == SHOWING) x.status = 0;
        });
        f.status = status;
    }

    private static Object touch(RoomFile f) {
        f.update_time = Backend.time(System.currentTimeMillis());
        return null;
    }

    private RoomFile roomFile(Req r) {
        r.user();
        Rooms.Room room = b.rooms.room(r.need("room_id"));
        String key = r.need("file_key");
        return room.files.stream().filter(f -> f.file_key.equals(key)).findFirst()
                .orElseThrow(() -> new ApiError(Backend.BAD_REQUEST, "file is not in the room"));
    }

    /** The file with what its cloud file holds now; a file gone from the cloud is an invalid link. */
    private RoomFile fresh(RoomFile f) {
        Cloud.File file = b.cloud.file(f.file_key);
        if (file == null) {
            f.status = INVALID_LINK;
            f.presign_url = null;
            return f;
        }
        JsonObject meta = b.cloud.meta(file);
        f.meta_data = meta.toString();
        f.media_type = meta.get("media_type").getAsString();
        f.meta_type = f.media_type;
        f.file_size = b.cloud.object(file).data.length;
        f.presign_url = b.cloud.presign(file);
        return f;
    }

    private void changed(Rooms.Room room, String subKey) {
        JsonObject content = new JsonObject();
        content.addProperty("room_id", room.room_id);
        b.toGroup(room.group, "RoomNotify", subKey, content);
        if (room.current != null) b.toGroup(room.current.group, "RoomNotify", subKey, content);
    }

    private Object roomFiles(Req r) {
        r.user();
        Rooms.Room room = b.rooms.room(r.need("room_id"));
        int size = r.num("page_size", 20), index = Math.max(r.num("page_index", 0), 0);
        if (size <= 0) size = 20;
        Backend.Env env = new Backend.Env();
        env.total = room.files.size();
        env.data = room.files.stream().skip((long) index * size).limit(size).map(this::fresh).collect(Collectors.toList());
        return env;
    }

    private Object createLink(Req r) {
        r.user();
        String key = r.need("file_key");
        if (b.cloud.file(key) == null) throw new ApiError(Backend.BAD_REQUEST, "no such cloud file: " + key);
        int seconds = r.num("expiration", 600);
        String token = link(key, r.arg("share_from") != null ? r.arg("share_from") : r.arg("biz"), seconds);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("url", b.baseUrl() + "/share/detail?token=" + token);
        data.addProperty("expiration", seconds);
        return data;
    }

    /** A new share link to a cloud file, good for the given seconds; its token. */
    private String link(String fileKey, String shareFrom, int seconds) {
        Link link = new Link();
        link.fileKey = fileKey;
        link.shareFrom = shareFrom;
        link.expire = System.currentTimeMillis() + seconds * 1000L;
        String token = "sh" + b.hex(12);
        links.put(token, link);
        return token;
    }

    /** What a share token stands for (ShareFileDetailData); needs no login, as a scanned link has none. */
    private Object linkDetail(Req r) {
        Link link = links.get(r.need("token"));
        Cloud.File file = link == null || link.expire < System.currentTimeMillis() ? null : b.cloud.file(link.fileKey);
        if (file == null) throw new ApiError(Backend.BAD_REQUEST, "share link expired or its file is gone");
        JsonObject d = b.cloud.data(file);
        d.addProperty("creator_uid", file.owner);
        d.addProperty("presign_url", b.cloud.presign(file));
        d.addProperty("id", file.key);
        JsonArray details = new JsonArray();
        details.add(d);
        JsonObject data = new JsonObject();
        data.add("details", details);
        data.addProperty("share_from", link.shareFrom);
        return data;
    }

    private Object startMedia(Req r) {
        Accounts.User u = r.user();
        Rooms.Room room = b.rooms.room(r.need("room_id"));
        Media m = new Media();
        m.id = "md" + next++;
        m.media_uri = r.need("media_uri");
        m.title = r.arg("title");
        m.media_state = r.arg("media_state");
        m.sharer = new Sharer();
        m.sharer.uid = u.uid;
        m.sharer.did = u.did;
        m.sharer.nickname = u.nickname;
        m.sharer_name = u.nickname;
        m.share_time = System.currentTimeMillis();
        room.media.add(m);
        return m;
    }

    /** A showing room file as a screen opens media: a share link to it, on the page the room is on. */
    private Media asMedia(RoomFile f) {
        Cloud.File file = b.cloud.file(f.file_key);
        JsonObject meta = b.cloud.meta(file);
        String token = link(f.file_key, "room", 600);
        Media m = new Media();
        m.id = "rf-" + f.file_key;
        m.media_uri = meta.get("media_type").getAsString() + "://miitee/" + token;
        m.title = meta.get("filename").getAsString();
        JsonObject state = new JsonObject();
        state.addProperty("doc_page_num", f.page_num);
        m.media_state = state.toString();
        m.sharer = f.sharer;
        m.sharer_name = f.sharer.nickname;
        m.share_time = f.shared;
        return m;
    }

    private Media media(Req r) {
        r.user();
        String id = r.arg("id") != null ? r.arg("id") : r.need("media_id");
        return b.rooms.rooms.values().stream().flatMap(room -> room.media.stream()).filter(m -> m.id.equals(id))
                .findFirst().orElseThrow(() -> new ApiError(Backend.BAD_REQUEST, "no such media"));
    }
}
