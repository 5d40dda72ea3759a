/*
 * Takes the Application, stores it in HttpConfig and starts the default HttpEngine with the app
 * key, secret, device id and the dongle device type. It then points every wrapper class and the
 * SCREEN module at the current base URL.
 */
package com.selsarix.mitee.tv

import android.app.Application
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.BaseHttpMethod
import com.selsarix.mitee.http.method.wrapper.BaseHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.HttpMethodWrapperHelper
import com.selsarix.mitee.http.okhttp.DeviceType
import com.selsarix.mitee.http.okhttp.MiteHttpApiConfig
import com.selsarix.mitee.http.utils.HttpConfig

/**
 * The large screen's HTTP set-up: requests go out signed as this app, carrying the device id, as a
 * large screen.
 */
object ApplicationInitializer {
    private const val APP_KEY = "miitee-local"
    private const val APP_SECRET = "miitee-local-secret"

    fun init(application: Application) {
        HttpConfig.appContext = application
        HttpEngine.default.init(application, MiteHttpApiConfig(APP_KEY, APP_SECRET, MiteeTVApp.httpDid, DeviceType.DONGLE))
        val base = HttpConfig.getCurrent().baseUrl
        HttpMethodWrapperHelper.initWrapperList().forEach {
            // The element type from initWrapperList is cast without a check to the class type that
            // setBaseUrl takes.
            @Suppress("UNCHECKED_CAST")
            HttpEngine.default.setBaseUrl(it as Class<BaseHttpMethodWrapper<BaseHttpMethod>>, base)
        }
        // Every wrapper gets the same base; only SCREEN gets it with a trailing slash, and only
        // SCREEN gets the app key set again.
        HttpEngine.default.setBaseUrl(HttpModule.SCREEN, "$base/")
        HttpEngine.default.setAppKey(HttpModule.SCREEN, APP_KEY)
    }
}
