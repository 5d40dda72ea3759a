/*
 * Keeps one shared engine that stores the context, API config and device-info helper, then creates
 * one instance of each wrapper class from HttpMethodWrapperHelper.initWrapperList and keys it by
 * that class. The map is filled only by init, so get, setBaseUrl and setAppKey find nothing before
 * it runs. Each wrapper is handed the config object current at its creation, so refreshDid changes
 * did on that same object. getApi, getService and create all pass straight to ApiFactory.create.
 */
package com.selsarix.mitee.http

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.selsarix.mitee.http.device.IDeviceInfoHelper
import com.selsarix.mitee.http.method.BaseHttpMethod
import com.selsarix.mitee.http.method.wrapper.BaseHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.HttpMethodWrapperHelper
import com.selsarix.mitee.http.okhttp.DeviceType
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig

class HttpEngine {

    companion object Engine {
        /**
         * Built on first access under a lock, so threads racing on that first read all get the
         * same engine.
         */
        val default: HttpEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpEngine() }
    }

    private val TAG = "HttpEngine"
    var mConfig: MiteHttpApiConfig? = null
    var mContext: Context? = null
    var mDeviceInfoHelper: IDeviceInfoHelper? = null

    /**
     * Values are cast to BaseHttpMethodWrapper<BaseHttpMethod> so one map can hold every wrapper
     * type.
     */
    val httpMethodWrapperMap = mutableMapOf<Class<*>, BaseHttpMethodWrapper<BaseHttpMethod>>()

    fun init(context: Context, config: MiteHttpApiConfig, infoHelper: IDeviceInfoHelper? = null) {
        mContext = context
        mConfig = config
        mDeviceInfoHelper = infoHelper

        initHttpMethod()
    }

    private fun initHttpMethod() {
        HttpMethodWrapperHelper.initWrapperList().forEach {
            addHttpMethod(it as Class<out BaseHttpMethodWrapper<out BaseHttpMethod>>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun addHttpMethod(wrapper: Class<out BaseHttpMethodWrapper<out BaseHttpMethod>>) {
        Log.d(TAG, "addHttpMethod ${wrapper}")
        // Classes already present are skipped, so a second init keeps the old wrappers and their
        // earlier config.
        if (!httpMethodWrapperMap.containsKey(wrapper)) {
            // newInstance needs a public no-argument constructor, and the config is set before the
            // wrapper is stored.
            wrapper.newInstance().apply {
                mConfig = this@HttpEngine.mConfig
            }.run {
                httpMethodWrapperMap[wrapper as Class<out BaseHttpMethodWrapper<BaseHttpMethod>>] =
                    this as BaseHttpMethodWrapper<BaseHttpMethod>
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseHttpMethodWrapper<out BaseHttpMethod>> get(clazz: Class<T>): T {
        // Lookup is by exact class, so a class that was never registered is not found, even as a
        // subclass of a registered one.
        return httpMethodWrapperMap[clazz] as T
    }

    fun <T : BaseHttpMethodWrapper<out BaseHttpMethod>> setBaseUrl(clazz: Class<T>, baseUrl: String) {
        // A class that is not registered is ignored without any error.
        if (httpMethodWrapperMap.containsKey(clazz)) {
            Log.d(TAG, "setBaseUrl name=${clazz}, url=${baseUrl}")
            httpMethodWrapperMap.get(clazz)?.apply {
                mBaseUrl = baseUrl
            }
        }

    }

    fun <T : BaseHttpMethodWrapper<out BaseHttpMethod>> setAppKey(clazz: Class<T>, appKey: String?) {
        if (httpMethodWrapperMap.containsKey(clazz)) {
            Log.d(TAG, "setAppKey name=${clazz}")
            httpMethodWrapperMap.get(clazz)?.apply {
                this.appKey = appKey
            }
        }
    }

    fun refreshDid(did: String?) {
        Log.d(TAG, "refreshDid: $did")
        // A null or empty id is ignored, so the current did stays in place.
        if (!TextUtils.isEmpty(did)) {
            mConfig?.did = did
        }
    }

    /**
     * The API interfaces of ApiFactory, reached through the engine.
     */
    fun <T> getApi(key: HttpConfig2<T>): T = ApiFactory.create(key)

    fun <T> getService(key: HttpConfig2<T>): T = ApiFactory.create(key)

    fun <T> create(key: HttpConfig2<T>): T = ApiFactory.create(key)

    fun getPlatformType(): DeviceType {
        // DONGLE is returned when init has not run or the config holds no device type.
        return mConfig?.deviceType ?: DeviceType.DONGLE
    }

}
