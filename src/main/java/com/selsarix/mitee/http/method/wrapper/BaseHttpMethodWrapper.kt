/*
 * Base for the request wrappers. At construction it asks HttpManager for an implementation of the
 * given call interface and keeps it in httpMethod. Subclasses must set mConfig before building
 * queries, because appkey and the signing secret are read from it. Every query map ends with a
 * time in whole seconds and a sign that hashes the sorted parameters plus the secret.
 */
package com.selsarix.mitee.http.method.wrapper

import android.text.TextUtils
import android.util.Log

import com.selsarix.mitee.http.okhttp.HttpManager
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig
import com.selsarix.mitee.http.utils.Constant
import com.selsarix.mitee.http.utils.MD5

import java.util.Comparator
import java.util.TreeMap

open class BaseHttpMethodWrapper<T>(clazz:Class<T>) {
    val httpMethod: T?
    var mConfig: MiteHttpApiConfig? = null
    var mBaseUrl: String? = Constant.MITEE_BASE_URL
    protected val TAG = "HttpEngine"
    var appKey: String? = null

    init {
        Log.d(TAG, "create HttpMethodWrapper, this.class=" + this.javaClass + ", httpMethod.class=" + clazz)
        // Created once per wrapper, and every call method in the subclasses goes through this
        // instance.
        httpMethod = HttpManager.instance().create(clazz)
    }


    fun requestBody(url: String?): String? {
        // Any exception is printed and turned into null, so callers cannot tell a failure apart
        // from a null result.
        return try {
            HttpManager.instance().requestBody(url)
        } catch (x: Exception) {
            x.printStackTrace()
            null
        }
    }

    protected fun getQueryMap(accessToken: String?, refreshToken: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["appkey"] = mConfig?.appKey ?: ""
        if (!TextUtils.isEmpty(accessToken)) params["access_token"] = accessToken!!
        if (!TextUtils.isEmpty(refreshToken)) params["refresh_token"] = refreshToken!!
        // Milliseconds divided by 1000 gives whole seconds, so 5999 ms becomes "5".
        params["time"] = (System.currentTimeMillis() / 1000).toString() + ""
        val sign = sign(params)
        params["sign"] = sign
        return params
    }

    /**
     * The caller's entries are copied first, so any appkey or time they contain is overwritten
     * below.
     */
    protected fun getQueryMap(paramsMap: Map<String, String>?): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (null != paramsMap)
            params.putAll(paramsMap)
        params["appkey"] = mConfig?.appKey ?: ""
        params["time"] = (System.currentTimeMillis() / 1000).toString() + ""
        val sign = sign(params)
        params["sign"] = sign
        return params
    }

    /**
     * sign签名
     *
     * @param map
     */
    protected fun sign(map: HashMap<String, String>): String {
        // Keys sorted ascending are joined as key then value with no separators, the secret is
        // appended, and the MD5 is lowercased. For example, {time=5, appkey=k} hashes
        // "appkeyktime5" followed by the secret.
        val list = sortMapByKey(map)
        val content = StringBuilder()
        if (list != null) {
            for ((key, value) in list) {
                content.append(key).append(value)
            }
        }
        return MD5.MD5("$content${mConfig?.appSecret}").lowercase()
    }

    /**
     * 使用 Map按key进行排序
     * @param map
     */
    private fun sortMapByKey(map: HashMap<String, String>?): Map<String, String>? {
        // An empty or null map returns null, and sign then hashes the secret alone.
        if (map == null || map.isEmpty()) {
            return null
        }
        // The TreeMap orders keys by plain String.compareTo, which is case-sensitive, so uppercase
        // keys sort before lowercase ones.
        val sort_map: MutableMap<String, String> = TreeMap(MapComparator())
        sort_map.putAll(map)
        return sort_map
    }


    private class MapComparator : Comparator<String> {
        override fun compare(lhs: String, rhs: String): Int {
            //比较器，对key值递增排序
            return lhs.compareTo(rhs)
        }
    }
}
