/*
 * Returns a new read-only list on each call, always these seven HttpModule entries in this order.
 */
package com.selsarix.mitee.http.method.wrapper

import com.selsarix.mitee.http.HttpModule

/**
 * The wrappers HttpEngine.init creates, one of each module.
 */
object HttpMethodWrapperHelper {
    fun initWrapperList(): List<Class<*>> = listOf(
        HttpModule.ACCOUNT, HttpModule.MEETING, HttpModule.ROOM, HttpModule.SHARE_FILE,
        HttpModule.SCREEN, HttpModule.ACTIVITY, HttpModule.LARGE_SCREEN
    )
}
