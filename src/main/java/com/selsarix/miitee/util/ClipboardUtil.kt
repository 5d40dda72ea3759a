/*
 * Reads the clipboard through ClipboardManager; coerceToText turns a uri or intent item into text
 * instead of skipping it.
 */
package com.selsarix.miitee.util

import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    /** The text of the clipboard's first item, or "" when it holds none. */
    fun getCopy(context: Context): String {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = cm?.primaryClip
        if (clip == null || clip.itemCount == 0) return ""
        return clip.getItemAt(0).coerceToText(context)?.toString() ?: ""
    }
}
