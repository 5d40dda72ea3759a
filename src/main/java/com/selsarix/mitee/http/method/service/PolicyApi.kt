package com.selsarix.mitee.http.method.service

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.config.PolicyConfigBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Online configuration of the app, asked for by config id and key with the device's details.
 */
@JvmSuppressWildcards
interface PolicyApi {

    @GET("mitee/config/policy")
    fun queryPolicy(
        @Query("access_token") token: String?,
        @Query("config_id") configId: String?,
        @Query("config_key") configKey: String?,
        @QueryMap client: Map<String, String>
    ): MiteeBaseResp<PolicyConfigBody>?

    /**
     * Details without a value are left out; the others are sent as text.
     */
    fun getPolicy(token: String?, configId: String?, configKey: String?, client: Map<String, Any?>): MiteeBaseResp<PolicyConfigBody>? =
        queryPolicy(token, configId, configKey, client.filterValues { it != null }.mapValues { it.value.toString() })
}
