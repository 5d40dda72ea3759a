/*
 * Thin wrapper over the system clipboard; getText and readText are plain aliases of
 * getClipboardText.
 */
package com.selsarix.miitee.meeting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.selsarix.miitee.util.ClipboardUtil

/**
 * Plain-text copy and paste through the system clipboard. Reading hands on to ClipboardUtil; a
 * null context reads as "".
 */
object ClipboardHelper {

    @JvmStatic
    fun copyText(context: Context, text: String?) {
        // Without a clipboard service, the copy is dropped silently.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return
        // The clip is labelled "text", and a null string is copied as empty.
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /**
     * A null context never reaches ClipboardUtil.
     */
    @JvmStatic
    fun getClipboardText(context: Context?): String = if (context == null) "" else ClipboardUtil.getCopy(context)

    @JvmStatic
    fun getText(context: Context?): String = getClipboardText(context)

    @JvmStatic
    fun readText(context: Context?): String = getClipboardText(context)
}
