/*
 * Holds one bound main screen; the three getters return the same value, and setMainScreen(null)
 * clears it.
 */
package com.selsarix.mitee.screen.bind

import com.selsarix.mitee.http.data.device.BindScreenHttpData

/**
 * The main screen a pad is bound to, as DeviceApi last listed it; null when there is none.
 */
object BindScreenManager {
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    @Volatile
    private var mainScreen: BindScreenHttpData? = null

    fun setMainScreen(screen: BindScreenHttpData?) {
        mainScreen = screen
    }

    fun getMainScreen(): BindScreenHttpData? = mainScreen

    fun getBindScreen(): BindScreenHttpData? = mainScreen

    fun getBindScreenData(): BindScreenHttpData? = mainScreen
}
