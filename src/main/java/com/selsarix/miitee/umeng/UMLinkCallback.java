/*
 * Receiver of U-Link results; handleUmLink in this package calls onLink only.
 */
package com.selsarix.miitee.umeng;

import android.net.Uri;

import java.util.HashMap;

/**
 * What a U-Link brings: the path and query parameters of the link that opened the app, or, after a
 * fresh install, the parameters of the link that led to it.
 */
public interface UMLinkCallback {
    void onLink(String path, HashMap<String, String> query_params);

    void onInstall(HashMap<String, String> query_params, Uri uri);
}
