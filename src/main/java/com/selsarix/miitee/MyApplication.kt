package com.selsarix.miitee

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.selsarix.miitee.helper.MiteeApp
import com.selsarix.miitee.lifecycle.SmartLifeCycle
import com.selsarix.miitee.util.Utils
import com.selsarix.miitee.util.trace.AppCrashHelper
import com.selsarix.miitee.util.trace.AppRuntime
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.BaseHttpMethod
import com.selsarix.mitee.http.method.wrapper.BaseHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.HttpMethodWrapperHelper
import com.selsarix.mitee.http.okhttp.DeviceType
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.runtime.SmartRuntime

/**
 * 应用入口：应用上下文、运行时（未登录时拉起登录）、后台接口、IM
 */
class MyApplication : Application() {

    companion object {
        private const val TAG = "MiteeApp"

        /**
         * The app's key and secret at the backend: settings shared with that server.
         */
        private const val APP_KEY = "miitee-local"
        private const val APP_SECRET = "miitee-local-secret"

        @JvmStatic
        fun getContext(): Context = UserGlobal.appContext
    }

    override fun onCreate() {
        super.onCreate()
        UserGlobal.appContext = this
        val isDefaultProcess = packageName == processName()
        Log.d(TAG, "onCreate, isDefaultProcess=$isDefaultProcess")
        AppRuntime.init(this)
        AppCrashHelper.init(this)
        SmartRuntime.init(this, isDefaultProcess)
        SmartLifeCycle(this, isDefaultProcess)

        // The large-screen app starts here instead of the phone's HTTP and IM below.

        initHttp()
        initIm()
    }

    private fun processName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getProcessName() else packageName

    /**
     * Every module talks to the backend of the current HttpConfig entry (its base URL follows the
     * setting mitee.base.url); the screen module's paths need a trailing "/".
     */
    @Suppress("UNCHECKED_CAST")
    private fun initHttp() {
        HttpConfig.appContext = this
        val engine = HttpEngine.default
        engine.init(this, MiteHttpApiConfig(APP_KEY, APP_SECRET, Utils.getUniquePsuedoID(), DeviceType.MOBILE))
        val baseUrl = HttpConfig.getCurrent().baseUrl
        HttpMethodWrapperHelper.initWrapperList().forEach {
            engine.setBaseUrl(it as Class<BaseHttpMethodWrapper<BaseHttpMethod>>, baseUrl)
        }
        engine.setBaseUrl(HttpModule.SCREEN, "$baseUrl/")
        engine.setAppKey(HttpModule.SCREEN, APP_KEY)
    }

    /**
     * A user kept from before signs in to IM once the SDK is connected.
     */
    private fun initIm() {
        ImManager.getInstance().init(this, object : IIMService.SendCallback<String> {
            override fun onSuccess(msg: String?, t: String?) {
                Log.d(TAG, "init IM onSuccess, msg=$msg")
            }

            override fun onFailure(code: Int, reason: String?) {
                Log.d(TAG, "init IM onFailure, code=$code, reason=$reason")
            }
        })
        MiteeApp().initMitee(this)
    }
}
