package com.selsarix.mitee.http.utils;

/**
 * Where the backend is. Both bases follow the system property mitee.base.url when it is set, so
 * that a run or a test on this machine points them at a local server (e.g. http://127.0.0.1:8080).
 * Paths are appended with a leading "/", so a base ends without one.
 */
public class Constant {
    public static String MITEE_BASE_URL = System.getProperty("mitee.base.url", "https://api.service.example");
    public static String MITEE_BETA_URL = System.getProperty("mitee.base.url", "https://dev-api.service.example/mitee-lby");
}
