// Backend stand-in (see Backend.java): the cloud drive.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The cloud drive: each account's personal space in one bucket of the object store. Upload goes
 * pre-create (file key and object key), then the COS stand-in's PUT; a file shows once its
 * object is stored, with the metadata its x-cos-meta-* headers carried. Lists, diffs since a
 * time, search, title and name changes, deletion; upload credentials for the COS stand-in.
 */
class Cloud {
    static final int QUOTA_EXCEEDED = 460010;
    static final String BUCKET = "miitee-cloud", REGION = "local";
    static final long VOLUME = 10L * 1024 * 1024 * 1024;

    static class File {
        String key, cosKey, owner, title, goneCategory;
        long updated, deleted, created;
        JsonObject gone; // its FileData when it was deleted
    }

    private final Backend b;
    private final Map<String, File> files = new HashMap<>(); // file key -> file

    Cloud(Backend b) {
        this.b = b;
        b.on("GET", "/cloud/personal-space", this::space);
        b.on("POST", "/cloud/tmp-token", this::tmpToken);
        b.on("POST", "/cloud/pre-create", this::preCreate);
        b.on("GET", "/cloud/active-status", r -> {
            r.user();
            JsonObject data = new JsonObject();
            data.addProperty("is_active", 1);
            data.addProperty("active_policy", 0);
            return data;
        });
        b.on("GET", "/cloud/file-list", this::list);
        b.on("GET", "/cloud/file-diff", this::diff);
        b.on("GET", "/cloud/search", this::search);
        b.on("POST", "/cloud/update-metadata", this::updateMetadata);
        b.on("POST", "/cloud/rename", this::rename);
        b.on("POST", "/cloud/delete", this::delete);
    }

    static String spaceId(Accounts.User u) {
        return "sp" + u.uid.substring(1);
    }

    private Object space(Req r) {
        Accounts.User u = r.user();
        JsonObject bucket = new JsonObject();
        bucket.addProperty("bucket", BUCKET);
        bucket.addProperty("region", REGION);
        bucket.addProperty("prefix", "personal/");
        JsonObject data = new JsonObject();
        data.addProperty("space_id", spaceId(u));
        data.addProperty("space_name", u.nickname);
        data.addProperty("bucket_info", bucket.toString());
        data.addProperty("status", 1);
        data.addProperty("create_time", u.create_time);
        data.addProperty("update_time", u.update_time);
        data.addProperty("total_volume", VOLUME);
        data.addProperty("remain_volume", VOLUME - used(u));
        return data;
    }

    private long used(Accounts.User u) {
        return live(u).stream().mapToLong(f -> object(f).data.length).sum();
    }

    private Object tmpToken(Req r) {
        r.user();
        JsonObject data = new JsonObject();
        // The secret id, secret key and session token are random hex strings made on each call and
        // tied to no key or policy, whereas real COS temporary credentials are issued by Tencent
        // Cloud's STS service.
        data.addProperty("tmp_secret_id", "id" + b.hex(8));
        data.addProperty("tmp_secret_key", b.hex(16));
        data.addProperty("session_token", b.hex(24));
        data.addProperty("expiration", 1800);
        data.addProperty("server_ts", System.currentTimeMillis() / 1000);
        return data;
    }

    /** Names the object key of each new file; replace_flag 1 lets a file of the same name be replaced. */
    private Object preCreate(Req r) {
        Accounts.User u = r.user();
        long size = r.num("total_file_size", 0);
        if (size > VOLUME - used(u)) throw new ApiError(QUOTA_EXCEEDED, "cloud space exceeded");
        boolean replace = "1".equals(r.arg("replace_flag"));
        JsonArray out = new JsonArray();
        for (String name : r.list("file_keys")) {
            String key = spaceId(u) + "/" + name;
            File f = files.get(key);
            boolean live = f != null && f.deleted == 0 && object(f) != null;
            boolean duplicate = live && !replace;
            if (!duplicate) {
                if (live) {
                    b.objects.objects.remove(BUCKET + "/" + f.cosKey);
                } else {
                    f = new File();
                    f.key = key;
                    f.owner = u.uid;
                    files.put(key, f);
                }
                f.cosKey = "personal/" + key + "." + b.hex(4);
            }
            JsonObject d = new JsonObject();
            d.addProperty("file_key", key);
            d.addProperty("new_file_key", key);
            d.addProperty("cos_file_key", f.cosKey);
            d.addProperty("is_duplicate", duplicate);
            out.add(d);
        }
        return out;
    }

    ObjectStore.Obj object(File f) {
        return b.objects.get(BUCKET, f.cosKey);
    }

    /** The account's files whose objects are stored and that are not deleted. */
    private List<File> live(Accounts.User u) {
        return files.values().stream().filter(f -> f.owner.equals(u.uid) && f.deleted == 0 && object(f) != null)
                .sorted(Comparator.comparingLong((File f) -> object(f).time).reversed()).collect(Collectors.toList());
    }

    File file(String key) {
        File f = key == null ? null : files.get(key);
        return f == null || f.deleted != 0 || object(f) == null ? null : f;
    }

    String presign(File f) {
        // The sign value here is random hex computed from nothing, whereas a real COS presigned
        // URL carries a signature derived from the secret key, the request method and the object
        // path.
        return b.baseUrl() + "/cos/" + BUCKET + "/" + f.cosKey + "?sign=" + b.hex(8);
    }

    static String category(File f, ObjectStore.Obj o) {
        if (!decode(o.meta.get("x-cos-meta-url")).isEmpty()) return "url";
        String name = f.key.toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (List.of("pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt", "wps").contains(ext)) return "document";
        if (List.of("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic").contains(ext)) return "image";
        if (List.of("mp4", "mov", "avi", "mkv", "3gp", "m4v", "wmv", "flv").contains(ext)) return "video";
        return "unknown";
    }

    static String decode(String s) {
        if (s == null || "null".equals(s)) return "";
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    /** FileMetaData of a stored file, from its upload headers; a document's pages as its preview counts them. */
    JsonObject meta(File f) {
        ObjectStore.Obj o = object(f);
        Accounts.User owner = b.accounts.users.get(f.owner);
        JsonObject m = new JsonObject();
        m.addProperty("md5", o.meta.getOrDefault("x-cos-meta-md5", ""));
        m.addProperty("filename", decode(f.key.substring(f.key.indexOf('/') + 1)));
        String added = o.meta.get("x-cos-meta-addtime");
        m.addProperty("addtime", added != null && added.matches("\\d+") && !"0".equals(added) ? Long.parseLong(added) : o.time);
        m.addProperty("space_id", f.key.substring(0, f.key.indexOf('/')));
        m.addProperty("creator_uid", f.owner);
        m.addProperty("cos_file_key", f.cosKey);
        m.addProperty("creator_name", owner == null ? "" : owner.nickname);
        m.addProperty("creator_mobile", owner == null ? "" : owner.profile.mobile);
        m.addProperty("presign_url", presign(f));
        m.addProperty("media_type", category(f, o));
        if ("document".equals(category(f, o))) m.addProperty("page_count", DocPreview.pages(o.data).size());
        m.addProperty("mimetype", o.meta.getOrDefault("x-cos-meta-mimetype", ""));
        m.addProperty("filesize", o.data.length);
        m.addProperty("fileid", o.meta.getOrDefault("x-cos-meta-fileid", ""));
        m.addProperty("url", decode(o.meta.get("x-cos-meta-url")));
        String title = f.title != null ? f.title : decode(o.meta.get("x-cos-meta-title"));
        m.addProperty("title", title.isEmpty() ? m.get("filename").getAsString() : title);
        return m;
    }

    /** FileData of a stored file. */
    JsonObject data(File f) {
        ObjectStore.Obj o = object(f);
        String category = category(f, o);
        JsonObject d = new JsonObject();
        d.addProperty("file_key", f.key);
        d.addProperty("file_size", o.data.length);
        d.addProperty("file_type", List.of("document", "image", "video", "url", "cloud", "unknown").indexOf(category) + 1);
        d.addProperty("content_type", o.meta.getOrDefault("x-cos-meta-mimetype", o.type == null ? "" : o.type));
        d.addProperty("create_time", Backend.time(o.time));
        d.addProperty("creator", f.owner);
        d.addProperty("item_count", 0);
        d.addProperty("space_id", f.key.substring(0, f.key.indexOf('/')));
        d.addProperty("meta_data", meta(f).toString());
        return d;
    }

    private static JsonObject fileList(List<JsonObject> all, Req r, int defaultSize) {
        return fileList(all, r, defaultSize, 0);
    }

    /** One page of the list; the first page's page_index is first (0, or 1 for search). */
    private static JsonObject fileList(List<JsonObject> all, Req r, int defaultSize, int first) {
        int size = r.num("page_size", defaultSize), index = Math.max(r.num("page_index", first) - first, 0);
        if (size <= 0) size = defaultSize;
        JsonArray list = new JsonArray();
        all.stream().skip((long) index * size).limit(size).forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", all.size());
        return data;
    }

    private Object list(Req r) {
        Accounts.User u = r.user();
        String exts = r.arg("exts");
        List<String> wanted = exts == null || exts.isEmpty() ? null
                : List.of(exts.toLowerCase(Locale.ROOT).replace(".", "").split("[,;| ]+"));
        return fileList(live(u).stream()
                .filter(f -> wanted == null || wanted.contains(f.key.substring(f.key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)))
                .map(this::data).collect(Collectors.toList()), r, 100);
    }

    /** What changed in a category since time_from (ms): files added, changed and deleted. */
    private Object diff(Req r) {
        Accounts.User u = r.user();
        long from = Long.parseLong(r.need("time_from"));
        String category = r.arg("file_category");
        List<Object[]> changes = new ArrayList<>();
        for (File f : files.values()) {
            ObjectStore.Obj o = object(f);
            if (!f.owner.equals(u.uid) || (o == null && f.deleted == 0)) continue;
            String kind = o != null ? category(f, o) : f.goneCategory;
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase(kind)) continue;
            long created = o != null ? o.time : f.created;
            if (f.deleted > from && created <= from) changes.add(new Object[]{"dels", f});
            else if (f.deleted == 0 && created > from) changes.add(new Object[]{"adds", f});
            else if (f.deleted == 0 && f.updated > from) changes.add(new Object[]{"ups", f});
        }
        int size = r.num("page_size", 50), index = Math.max(r.num("page_index", 0), 0);
        if (size <= 0) size = 50;
        JsonObject details = new JsonObject();
        for (String kind : List.of("adds", "ups", "dels")) details.add(kind, new JsonArray());
        changes.stream().skip((long) index * size).limit(size).forEach(c -> {
            File f = (File) c[1];
            details.getAsJsonArray((String) c[0]).add(object(f) != null ? data(f) : f.gone);
        });
        JsonObject data = new JsonObject();
        data.addProperty("total", changes.size());
        data.addProperty("time_to", System.currentTimeMillis());
        data.add("details", details);
        return data;
    }

    /** Search pages count from 1, as the app reads them (more while page * size < total). */
    private Object search(Req r) {
        Accounts.User u = r.user();
        String keyword = r.need("keyword").toLowerCase(Locale.ROOT);
        String field = "title".equals(r.arg("match_keys")) ? "title" : "filename";
        return fileList(live(u).stream().map(this::data)
                .filter(d -> com.google.gson.JsonParser.parseString(d.get("meta_data").getAsString()).getAsJsonObject()
                        .get(field).getAsString().toLowerCase(Locale.ROOT).contains(keyword))
                .collect(Collectors.toList()), r, 100, 1);
    }

    private File own(Req r) {
        Accounts.User u = r.user();
        File f = file(r.need("file_key"));
        if (f == null || !f.owner.equals(u.uid)) throw new ApiError(Backend.BAD_REQUEST, "no such file");
        return f;
    }

    private Object updateMetadata(Req r) {
        File f = own(r);
        JsonObject metadata = r.obj("metadata");
        if (metadata != null && metadata.has("title")) f.title = metadata.get("title").getAsString();
        f.updated = System.currentTimeMillis();
        return keys(f.key, f.key);
    }

    private Object rename(Req r) {
        File f = own(r);
        String name = decode(r.need("new_name"));
        String old = f.key;
        String key = old.substring(0, old.lastIndexOf('/') + 1) + name;
        if (!key.equals(old)) {
            if (file(key) != null) throw new ApiError(Backend.BAD_REQUEST, "a file named " + name + " exists");
            files.remove(old);
            f.key = key;
            files.put(key, f);
        }
        f.updated = System.currentTimeMillis();
        return keys(old, key);
    }

    private static JsonObject keys(String oldKey, String newKey) {
        JsonObject data = new JsonObject();
        data.addProperty("file_key", oldKey);
        data.addProperty("new_file_key", newKey);
        return data;
    }

    private Object delete(Req r) {
        Accounts.User u = r.user();
        for (String key : r.list("file_keys")) {
            File f = file(key);
            if (f == null || !f.owner.equals(u.uid)) continue;
            f.gone = data(f);
            f.goneCategory = category(f, object(f));
            f.created = object(f).time;
            b.objects.objects.remove(BUCKET + "/" + f.cosKey);
            f.deleted = System.currentTimeMillis();
        }
        return null;
    }
}
