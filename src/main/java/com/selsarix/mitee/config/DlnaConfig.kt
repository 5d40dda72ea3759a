package com.selsarix.mitee.config

import android.content.Context
import com.selsarix.mitee.dlna.DlnaSettingsHolder

/**
 * The renderer this screen announces: its name, and whether it is switched on.
 */
object DlnaConfig {
    private var deviceName = "Miitee"

    @JvmStatic
    fun getDeviceName(): String = deviceName

    @JvmStatic
    fun setDeviceName(name: String) {
        deviceName = name
    }

    @JvmStatic
    fun isDmrOpen(context: Context): Boolean = DlnaSettingsHolder.enableDlnaDmr(context)
}
