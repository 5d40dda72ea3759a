/*
 * A singleton that reads HttpConfig's current entry on every call, so it always reflects a switch
 * of environment.
 */
package com.selsarix.miitee.network.http;

import com.selsarix.mitee.http.utils.HttpConfig;

/**
 * The backend environment in use, whose name keys the data stored per environment.
 */
public class HttpServer {

    private static final HttpServer INSTANCE = new HttpServer();

    public static HttpServer getInstance() {
        return INSTANCE;
    }

    public HttpConfig.HttpEntry getServer() {
        return HttpConfig.getCurrent();
    }
}
