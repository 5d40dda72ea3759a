/*
 * Holds the version URL and pairs it with the result listener in a new DownloadBuilder; nothing
 * runs until excuteMission.
 */
package com.selsarix.miitee.versionchecklib.v2.builder;

import com.selsarix.miitee.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {
    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    /**
     * The mission that asks requestUrl for the version and hands the answer to the listener; it
     * starts with DownloadBuilder.excuteMission.
     */
    public DownloadBuilder request(RequestVersionListener listener) {
        return new DownloadBuilder(requestUrl, listener);
    }
}
