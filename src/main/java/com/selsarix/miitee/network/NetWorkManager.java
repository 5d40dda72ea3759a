/*
 * Keeps one service built for the current base URL, sharing HttpManager's OkHttp client. It
 * rebuilds the service whenever the HttpConfig entry points elsewhere, so a backend switch takes
 * effect on the next call.
 */
package com.selsarix.miitee.network;

import com.selsarix.miitee.network.api.SkyworthIotService;
import com.selsarix.mitee.http.okhttp.HttpApi;
import com.selsarix.mitee.http.okhttp.HttpManager;
import com.selsarix.mitee.http.utils.HttpConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the cloud-drive service on the backend of the current HttpConfig entry.
 */
public class NetWorkManager {

    private static final NetWorkManager INSTANCE = new NetWorkManager();

    private SkyworthIotService service;
    private String serviceBase;

    public static NetWorkManager getInstance() {
        return INSTANCE;
    }

    public synchronized SkyworthIotService getSkyworthIotService() {
        // Retrofit requires a base URL that ends in a slash, so a base b becomes b/ and
        // cloud/file-list resolves under it.
        String base = HttpConfig.getCurrent().getBaseUrl() + "/";
        // synchronized stops two threads from building at once and keeps service and serviceBase
        // in step.
        if (service == null || !base.equals(serviceBase)) {
            // Retrofit tries call adapters in the order they were added: Observable return types
            // go to RxJava2CallAdapterFactory and the rest to HttpApi.SYNC.
            service = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(HttpManager.instance().client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addCallAdapterFactory(HttpApi.SYNC)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(SkyworthIotService.class);
            serviceBase = base;
        }
        return service;
    }
}
