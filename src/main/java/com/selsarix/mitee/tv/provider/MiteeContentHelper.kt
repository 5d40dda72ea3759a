/*
 * One shared instance reads and writes a single fixed content URI. hasContent checks for any row,
 * insert adds one, and update changes all rows because it passes no selection, so hasContent tells
 * whether to insert or update.
 */
package com.selsarix.mitee.tv.provider

import android.content.ContentValues
import android.content.Context
import android.net.Uri

/**
 * Writes the screen's Miitee ID and mini-program QR link to the provider of the device's home
 * (the dongle launcher), which shows them; it keeps one row.
 */
class MiteeContentHelper private constructor() {

    companion object {
        val CONTENT_URI: Uri = Uri.parse("content://com.selsarix.dongle.launcher.mitee/mitee_info")

        private val instance = MiteeContentHelper()

        fun getInstance() = instance
    }

    /**
     * A null cursor, as when no provider answers the URI, counts as no content.
     */
    fun hasContent(context: Context): Boolean =
        context.contentResolver.query(CONTENT_URI, null, null, null, null)?.use { it.count > 0 } ?: false

    fun insert(context: Context, values: ContentValues) {
        context.contentResolver.insert(CONTENT_URI, values)
    }

    fun update(context: Context, values: ContentValues) {
        context.contentResolver.update(CONTENT_URI, values, null, null)
    }
}
