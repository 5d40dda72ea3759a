/*
 * Holds one OkHttp client, with 15-second connect, read and write timeouts, and a Gson-converting
 * Retrofit built on that client. Generated interfaces and plain GETs therefore share the same
 * connection pool and limits. create() turns an annotated interface into calls, and requestBody()
 * fetches a URL's text.
 */
package com.selsarix.mitee.http.okhttp;

import com.selsarix.mitee.http.utils.Constant;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of the app and the Retrofit that builds the method interfaces on it. The
 * wrappers pass full URLs, so the base URL here only fills Retrofit's need for one.
 */
public class HttpManager {

    private static final HttpManager INSTANCE = new HttpManager();

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(Constant.MITEE_BASE_URL + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static HttpManager instance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    /**
     * GETs the URL and returns the body text, or null when there is none.
     */
    public String requestBody(String url) throws IOException {
        // execute() blocks the calling thread until a response or a timeout. The try closes the
        // response either way, and the status is not checked, so an error page's text returns like
        // any other.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        }
    }
}
