// Backend stand-in (see Backend.java): the object storage behind the COS stand-in.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Object storage for the COS stand-in: PUT /cos/{bucket}/{key} stores the body with its
 * Content-Type and x-cos-meta-* headers, GET returns it (404 if absent), HEAD gives its length,
 * DELETE removes it. The query (presign parameters, ci-process ...) is not part of the key.
 * GET with ci-process=doc-preview previews a document instead (see DocPreview).
 */
class ObjectStore {

    static class Obj {
        final byte[] data;
        final String type;
        final Map<String, String> meta;
        final long time = System.currentTimeMillis();

        Obj(byte[] data, String type, Map<String, String> meta) {
            this.data = data;
            this.type = type;
            this.meta = meta;
        }
    }

    final Map<String, Obj> objects = new ConcurrentHashMap<>();

    Obj get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    void put(String bucket, String key, Obj obj) {
        objects.put(bucket + "/" + key, obj);
    }

    /** name is "{bucket}/{key}", still URL-encoded. */
    void handle(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (name.indexOf('/') <= 0 || name.endsWith("/")) {
            Backend.send(ex, 400, "bucket and key are required".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        // Presign parameters in the query are never checked here, while COS refuses a request
        // whose signature does not match with 403.
        switch (ex.getRequestMethod()) {
            case "PUT": {
                Map<String, String> meta = new TreeMap<>();
                ex.getRequestHeaders().forEach((k, v) -> {
                    if (k.toLowerCase().startsWith("x-cos-meta-") && !v.isEmpty()) meta.put(k.toLowerCase(), v.get(0));
                });
                objects.put(name, new Obj(ex.getRequestBody().readAllBytes(), ex.getRequestHeaders().getFirst("Content-Type"), meta));
                Backend.send(ex, 200, null, null);
                return;
            }
            case "GET":
            case "HEAD": {
                Obj obj = objects.get(name);
                if (obj == null) {
                    // A missing object gets plain text here, while COS answers 404 with an XML
                    // error whose Code is NoSuchKey.
                    Backend.send(ex, 404, "no such object".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                if ("doc-preview".equals(DocPreview.query(ex).get("ci-process")) && "GET".equals(ex.getRequestMethod())) {
                    DocPreview.send(ex, obj);
                    return;
                }
                obj.meta.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
                if ("HEAD".equals(ex.getRequestMethod())) ex.getResponseHeaders().set("Content-Length", String.valueOf(obj.data.length));
                Backend.send(ex, 200, obj.data, obj.type != null ? obj.type : "application/octet-stream");
                return;
            }
            case "DELETE":
                // Deleting an absent key gives 404 here, whereas COS answers 204 either way.
                Backend.send(ex, objects.remove(name) != null ? 204 : 404, null, null);
                return;
            default:
                Backend.send(ex, 405, null, null);
        }
    }
}
