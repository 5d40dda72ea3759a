/*
 * Tracks whether the device is in pad mode, both in a volatile field and in private preferences so
 * that the mode survives a restart. init must run after UserGlobal.appContext is set, because it
 * reads the stored mode back from that context. enterPadMode and clear change both copies, and
 * clear also drops the bound main screen. statusToString and formatStatus both hand off to the
 * same formatter.
 */
package com.selsarix.miitee.pad

import android.content.Context
import com.selsarix.mitee.screen.bind.BindScreenManager
import com.selsarix.mitee.user.UserGlobal

/**
 * Whether this device runs as a pad bound to a large screen (entered from the home's pad button) or
 * as a screen itself. The bind status a pad shows: 1 unbound, 2 bound and the screen online, 3
 * bound and the screen offline.
 */
object PadBindManager {
    private const val PREFS = "mitee_pad"
    private const val KEY_PAD_MODE = "pad_mode"

    @Volatile
    private var padMode = false

    private fun prefs() = UserGlobal.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Reads the mode the device was left in. */
    fun init() {
        padMode = prefs().getBoolean(KEY_PAD_MODE, false)
    }

    fun enterPadMode() {
        // The field changes before the asynchronous apply, so isScreenMode sees the new mode at
        // once.
        padMode = true
        prefs().edit().putBoolean(KEY_PAD_MODE, true).apply()
    }

    /** Back to a screen: the pad mode and the bound screen are forgotten. */
    fun clear() {
        padMode = false
        prefs().edit().putBoolean(KEY_PAD_MODE, false).apply()
        BindScreenManager.setMainScreen(null)
    }

    fun isScreenMode(): Boolean = !padMode

    fun statusToString(status: Int): String = PadStatusFormatter.format(status)

    fun formatStatus(status: Int): String = PadStatusFormatter.format(status)

    object PadStatusFormatter {
        // Any other value, say 4, becomes UNKNOWN(4).
        fun format(status: Int): String = when (status) {
            1 -> "UNBIND"
            2 -> "BIND_ONLINE"
            3 -> "BIND_OFFLINE"
            else -> "UNKNOWN($status)"
        }
    }
}
