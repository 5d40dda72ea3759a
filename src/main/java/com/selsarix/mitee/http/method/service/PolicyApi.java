/*
 * Asks for one config by id and key, and sends the device details as extra query parameters.
 */
package com.selsarix.mitee.http.method.service;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.config.PolicyConfigBody;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Online configuration of the app, asked for by config id and key with the device's details.
 */
public interface PolicyApi {

    @GET("mitee/config/policy")
    MiteeBaseResp<PolicyConfigBody> queryPolicy(@Query("access_token") String token, @Query("config_id") String configId,
                                                @Query("config_key") String configKey, @QueryMap Map<String, String> client);

    /**
     * Details without a value are left out; the others are sent as text.
     */
    default MiteeBaseResp<PolicyConfigBody> getPolicy(String token, String configId, String configKey, Map<String, ?> client) {
        // Retrofit rejects a null value in a @QueryMap, hence the filtering; client itself must
        // not be null, because entrySet is called on it.
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, ?> e : client.entrySet()) {
            if (e.getValue() != null) {
                // For example, {os=android, level=12, ch=null} becomes os=android&level=12, with
                // 12 sent as the text 12.
                query.put(e.getKey(), e.getValue().toString());
            }
        }
        return queryPolicy(token, configId, configKey, query);
    }
}
