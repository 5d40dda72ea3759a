/*
 * For each excuteMission, DownloadBuilder calls exactly one of these methods, on the main thread.
 * The failure message is "HTTP " plus the status code, or the exception's text.
 */
package com.selsarix.miitee.versionchecklib.v2.callback;

import com.selsarix.miitee.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    /**
     * @param result the body the version URL answered
     * @return what the version dialog shows, or null when there is nothing to update
     */
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
