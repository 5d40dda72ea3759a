/*
 * Resolves backend addresses from the mitee.base.url system property: the two bases read it once,
 * when the class loads, and url() reads it on every call.
 */
package com.selsarix.mitee.http.utils;

/**
 * Where the backend is. Both bases follow the system property mitee.base.url when it is set, so
 * that a run or a test on this machine points them at a local server (e.g. http://127.0.0.1:8080).
 * Paths are appended with a leading "/", so a base ends without one.
 */
public class Constant {
    public static String MITEE_BASE_URL = System.getProperty("mitee.base.url", "https://api.service.example");
    public static String MITEE_BETA_URL = System.getProperty("mitee.base.url", "https://dev-api.service.example/mitee-lby");

    /**
     * A URL on another host the app names (pages, files, probes): with mitee.base.url set, the
     * same path and query on that server instead.
     */
    public static String url(String url) {
        String local = System.getProperty("mitee.base.url");
        if (local == null) {
            return url;
        }
        int host = url.indexOf("://") + 3;
        int path = host;
        while (path < url.length() && url.charAt(path) != '/' && url.charAt(path) != '?') {
            path++;
        }
        return local + url.substring(path);
    }
}
