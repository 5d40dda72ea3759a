/*
 * Keeps one Retrofit instance under a lock and rebuilds it only when the current base URL changes.
 * Every interface it creates shares that instance, whose client adds the signer and the
 * synchronous call adapter. The signer reads the engine config on each request, so a changed key
 * or secret takes effect without a rebuild.
 */
package com.selsarix.mitee.http

import com.selsarix.mitee.http.method.AccountApi
import com.selsarix.mitee.http.method.ReportApi
import com.selsarix.mitee.http.method.ReportApi2
import com.selsarix.mitee.http.method.TvOperationApi
import com.selsarix.mitee.http.method.device.DeviceApi
import com.selsarix.mitee.http.okhttp.HttpApi
import com.selsarix.mitee.http.okhttp.HttpManager
import com.selsarix.mitee.http.utils.HttpConfig as HttpEnv
import com.selsarix.mitee.http.utils.MD5
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.TreeMap

/**
 * Builds the API interfaces on the backend of the current HttpConfig entry. Their methods return
 * the response itself, blocking the calling thread; a failed request gives a MiteeBaseResp with a
 * local code (see HttpApi.requestSync). Every request carries the signed query of the engine's
 * config: appkey and time are added, then sign over all the query's pairs.
 */
object ApiFactory {

    private var retrofit: Retrofit? = null
    private var retrofitBase: String? = null

    /**
     * The key's clazz picks the interface; create, getApi and getService are the same call.
     */
    @JvmStatic
    fun <T> create(key: HttpConfig2<T>): T = build(key.clazz)

    @JvmStatic
    fun <T> getApi(key: HttpConfig2<T>): T = build(key.clazz)

    @JvmStatic
    fun <T> getService(key: HttpConfig2<T>): T = build(key.clazz)

    /**
     * These shortcuts build the named interface by its type.
     */
    @JvmStatic
    fun accountApi(key: HttpConfig2<*>): AccountApi = build(AccountApi::class.java)

    @JvmStatic
    fun createTvOperationApi(key: HttpConfig2<*>): TvOperationApi = build(TvOperationApi::class.java)

    @JvmStatic
    fun createUserApi(key: HttpConfig2<*>): DeviceApi = build(DeviceApi::class.java)

    @JvmStatic
    fun createReportApi(key: HttpConfig2<*>): ReportApi = build(ReportApi::class.java)

    @JvmStatic
    fun getReportApi(key: HttpConfig2<*>): ReportApi = build(ReportApi::class.java)

    @JvmStatic
    fun createApi(key: HttpConfig2<*>): ReportApi2 = build(ReportApi2::class.java)

    @JvmStatic
    fun getEngine(): HttpEngine = HttpEngine.default

    @JvmStatic
    fun getHttpEngine(): HttpEngine = HttpEngine.default

    /**
     * lowercase MD5 of the pairs sorted by key, each key followed by its value, then the secret;
     * a null secret adds the text "null", as the wrappers' sign does.
     */
    fun sign(params: Map<String, String>, appSecret: String?): String {
        // For example, {time=100, appkey=k} with secret s hashes "appkeyktime100s".
        val content = StringBuilder()
        // TreeMap orders keys by natural string order, so the result does not depend on the input
        // map's order.
        TreeMap(params).forEach { (k, v) -> content.append(k).append(v) }
        return MD5.MD5("$content$appSecret").lowercase()
    }

    private val signer = Interceptor { chain ->
        val request = chain.request()
        val config = HttpEngine.default.mConfig
        val url = request.url()
        val params = HashMap<String, String>()
        // A repeated query name keeps only its first value, which setQueryParameter then writes
        // back as the only value.
        url.queryParameterNames().forEach { params[it] = url.queryParameter(it) ?: "" }
        // appkey and time overwrite any pairs of the same name already in the query; with no
        // config, appkey is empty.
        params["appkey"] = config?.appKey ?: ""
        // Unix seconds, so 1000000000000 ms becomes 1000000000.
        params["time"] = (System.currentTimeMillis() / 1000).toString()
        val signed = url.newBuilder()
        params.forEach { (k, v) -> signed.setQueryParameter(k, v) }
        // sign is added last, over the query pairs plus appkey and time.
        signed.setQueryParameter("sign", sign(params, config?.appSecret))
        chain.proceed(request.newBuilder().url(signed.build()).build())
    }

    @Synchronized
    private fun <T> build(clazz: Class<T>): T {
        // Retrofit rejects a base URL that does not end in a slash.
        val base = HttpEnv.getCurrent().baseUrl + "/"
        // After a switch of HttpConfig entries, interfaces built later use the new backend, while
        // ones built earlier keep the old one.
        if (retrofit == null || retrofitBase != base) {
            retrofit = Retrofit.Builder()
                .baseUrl(base)
                .client(HttpManager.instance().client.newBuilder().addInterceptor(signer).build())
                .addCallAdapterFactory(HttpApi.SYNC)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            retrofitBase = base
        }
        // The branch above sets it whenever it was null, so the assertion holds.
        return retrofit!!.create(clazz)
    }
}
