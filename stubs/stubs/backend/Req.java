// Backend stand-in (see Backend.java): one request.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: its query (first value of each key), its body, and the caller behind its token. */
class Req {
    final Backend backend;
    final HttpExchange exchange;
    final String path;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    private JsonObject json;

    Req(Backend backend, HttpExchange exchange, String path) throws IOException {
        this.backend = backend;
        this.exchange = exchange;
        this.path = path;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.putIfAbsent(k, v);
            }
        }
        body = exchange.getRequestBody().readAllBytes();
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body, or an empty object when there is none. */
    JsonObject json() {
        if (json == null) {
            String text = bodyText().trim();
            try {
                json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                throw new ApiError(Backend.BAD_REQUEST, "body is not a JSON object");
            }
        }
        return json;
    }

    /** A value from the JSON body, else from the query; objects and arrays as their JSON text. */
    String arg(String key) {
        JsonElement e = json().get(key);
        if (e == null || e.isJsonNull()) return query.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String need(String key) {
        String v = arg(key);
        if (v == null || v.isEmpty()) throw new ApiError(Backend.BAD_REQUEST, key + " is required");
        return v;
    }

    int num(String key, int def) {
        String v = arg(key);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(Backend.BAD_REQUEST, key + " is not a number");
        }
    }

    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = json().get(key);
        if (e instanceof JsonArray) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else if (e != null && e.isJsonPrimitive()) {
            out.add(e.getAsString());
        }
        return out;
    }

    JsonObject obj(String key) {
        JsonElement e = json().get(key);
        if (e instanceof JsonObject) return (JsonObject) e;
        if (e != null && e.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(e.getAsString()).getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** The caller behind access_token (ak on the cloud drive); 480001 when it is unknown or expired. */
    Accounts.User user() {
        String token = query.containsKey("access_token") ? query.get("access_token") : query.get("ak");
        return backend.accounts.byAccessToken(token);
    }
}
