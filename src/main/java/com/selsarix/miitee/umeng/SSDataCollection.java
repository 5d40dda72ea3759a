/*
 * Turns the data uri of the intent that started an activity into a path and a map of query
 * parameters, and passes both to UMLinkCallback.onLink.
 */
package com.selsarix.miitee.umeng;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;

/**
 * Umeng data collection for the phone app. A U-Link that opens the app arrives as the data of the
 * activity's intent; its path and query parameters are handed to the callback.
 */
public class SSDataCollection {

    public static void handleUmLink(Activity activity, UMLinkCallback callback) {
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        // Opaque uris such as mailto:x have no query, and getQueryParameterNames would throw on
        // them, so they are skipped together with a missing intent, data or callback.
        if (uri == null || callback == null || uri.isOpaque()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // A name repeated in the query keeps only its first value, as getQueryParameter
            // returns it.
            params.put(name, uri.getQueryParameter(name));
        }
        callback.onLink(uri.getPath(), params);
    }
}
