/*
 * Builds the query map without changing the caller's map; a null map yields only appkey, time and
 * sign. The TreeMap order makes the sign independent of the order of the HashMap.
 */
package com.selsarix.miitee.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the query of the cloud-drive service the same way as the other servers' queries: appkey
 * and time (seconds) are added, then sign = lowercase MD5 of every key and value in key order,
 * followed by the secret.
 */
public class IOTServerUtil {
    /** The app's key and secret at the cloud-drive service: settings shared with that server. */
    public static String APP_KEY = "miitee";
    public static String APP_SECRET = "miitee-local";

    public static Map<String, String> getQueryMap(Map<String, String> query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            params.putAll(query);
        }
        // Written after putAll, so a caller's own appkey or time is replaced.
        params.put("appkey", APP_KEY);
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Keys and values are joined with no separator. With a=1 and b=2, the order is a1,
            // then appkey and its value, then b2, then time and its value. A null value is
            // appended as null.
            content.append(entry.getKey()).append(entry.getValue());
        }
        // sign is added only after the string is built; a caller's own sign entry is signed along
        // with the rest and then overwritten.
        params.put("sign", md5(content + APP_SECRET));
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros so the hex is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
