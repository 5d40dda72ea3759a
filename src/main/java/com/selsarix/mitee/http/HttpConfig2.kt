/*
 * Builds one HttpConfig2 per API interface and gives several names to each, so aliases such as
 * ACCOUNT, DEFAULT and config are one and the same object. The class keeps the interface in clazz
 * and does not override equals, so two keys are equal only when they are the same instance. A
 * second key built elsewhere for the same interface would not be equal to the one here.
 */
package com.selsarix.mitee.http

import com.selsarix.mitee.http.method.AccountApi
import com.selsarix.mitee.http.method.ActivityApi
import com.selsarix.mitee.http.method.MeetingApi
import com.selsarix.mitee.http.method.ReportApi
import com.selsarix.mitee.http.method.ShareApi
import com.selsarix.mitee.http.method.TvOperationApi
import com.selsarix.mitee.http.method.device.DeviceApi
import com.selsarix.mitee.http.method.device.IServiceApi

/**
 * Keys of ApiFactory: each names the API interface it builds. All of them reach the one backend of
 * the current HttpConfig entry.
 */
class HttpConfig2<T> internal constructor(val clazz: Class<T>) {

    /**
     * The internal constructor keeps new keys inside this module; in this companion each of seven
     * interfaces gets exactly one instance.
     */
    companion object {
        @JvmField val ACCOUNT = HttpConfig2(AccountApi::class.java)
        @JvmField val DEFAULT = ACCOUNT
        @JvmField val config = ACCOUNT

        @JvmField val ACTIVITY = HttpConfig2(ActivityApi::class.java)
        @JvmField val ACTIVITY_SERVICE = ACTIVITY

        @JvmField val MEETING = HttpConfig2(MeetingApi::class.java)
        @JvmField val meetingConfig = MEETING
        @JvmField val ROOM_SERVICE = MEETING

        @JvmField val DEVICE_API = HttpConfig2(DeviceApi::class.java)
        @JvmField val DEVICE = DEVICE_API
        @JvmField val SCREEN_SERVICE = DEVICE_API
        @JvmField val SERVER = DEVICE_API
        @JvmField val userService = DEVICE_API

        @JvmField val DEVICE_SERVICE = HttpConfig2(IServiceApi::class.java)
        @JvmField val defaultConfig = DEVICE_SERVICE

        @JvmField val SHARE_FILE = HttpConfig2(ShareApi::class.java)
        @JvmField val MITEE_API = SHARE_FILE
        @JvmField val server = SHARE_FILE

        @JvmField val SCREEN = HttpConfig2(TvOperationApi::class.java)
        @JvmField val TV_OPERATION = SCREEN

        /**
         * baseUrl is the ReportApi key, whatever its name says.
         */
        @JvmField val baseUrl = HttpConfig2(ReportApi::class.java)
    }
}
