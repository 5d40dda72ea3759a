/*
 * Stores one boolean in a private preferences file, and reads give true until it has been written.
 */
package com.selsarix.mitee.dlna

import android.content.Context

/**
 * Whether this screen offers itself as a DLNA renderer; on unless switched off.
 */
object DlnaSettingsHolder {
    private const val PREFS = "mitee_dlna"
    private const val KEY_DMR = "dlna_dmr_enabled"

    @JvmStatic
    fun enableDlnaDmr(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DMR, true)

    @JvmStatic
    fun switchDlnaDmr(context: Context, enabled: Boolean) {
        // commit writes synchronously, so the caller blocks until the value is stored.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DMR, enabled).commit()
    }
}
