/*
 * Serializes the log with one shared Gson and posts it to /log/submit under the current base URL.
 * The entry is read on every call, so a backend switch applies at once.
 */
package com.selsarix.miitee.network.http.home;

import android.util.Log;

import com.google.gson.Gson;
import com.selsarix.mitee.http.okhttp.HttpManager;
import com.selsarix.mitee.http.utils.HttpConfig;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads analytics logs to the backend of the current HttpConfig entry. Blocks; a failure is only
 * logged.
 */
public class HomeHttpMethod {

    private static final String TAG = "HomeHttpMethod";
    private static final HomeHttpMethod INSTANCE = new HomeHttpMethod();
    private final Gson gson = new Gson();

    public static HomeHttpMethod getInstance() {
        return INSTANCE;
    }

    public void submitLog(CcLogData data) {
        Request request = new Request.Builder()
                .url(HttpConfig.getCurrent().getBaseUrl() + "/log/submit")
                .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(data)))
                .build();
        // execute blocks the calling thread, so this must run off the main thread.
        // Try-with-resources closes the response, and a non-2xx code is logged the same way as
        // success.
        try (Response response = HttpManager.instance().client.newCall(request).execute()) {
            Log.d(TAG, "submitLog code=" + response.code());
        } catch (Exception e) {
            Log.e(TAG, "submitLog failed: " + e);
        }
    }
}
