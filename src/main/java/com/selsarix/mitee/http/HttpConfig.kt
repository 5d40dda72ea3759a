/*
 * Each field returns the same HttpConfig2 object as the named companion field; only POLICY, the
 * PolicyApi key, is built here, and defaultConfig is SHARE_FILE, not HttpConfig2.defaultConfig.
 */
package com.selsarix.mitee.http

import com.selsarix.mitee.http.method.service.PolicyApi

/**
 * The keys the large screen reaches ApiFactory with; they hand on to HttpConfig2's.
 */
object HttpConfig {
    @JvmField val ACCOUNT = HttpConfig2.ACCOUNT
    @JvmField val MEETING = HttpConfig2.MEETING
    @JvmField val ACTIVITY_SERVICE = HttpConfig2.ACTIVITY_SERVICE
    @JvmField val DEVICE_SERVICE = HttpConfig2.DEVICE_SERVICE
    @JvmField val defaultConfig = HttpConfig2.SHARE_FILE
    @JvmField val POLICY = HttpConfig2(PolicyApi::class.java)
}
