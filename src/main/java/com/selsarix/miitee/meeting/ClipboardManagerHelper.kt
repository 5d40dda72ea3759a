/*
 * Both methods read the clipboard through ClipboardHelper and drop every space, and pasteByNumeric
 * judges that same text.
 */
package com.selsarix.miitee.meeting

import android.content.Context

/**
 * Paste rules of the room-code fields: the clipboard text without its spaces (codes are shown
 * grouped, "123 456 789"), accepted only when it is all digits.
 */
object ClipboardManagerHelper {

    @JvmStatic
    fun pasteByContent(context: Context?): String = ClipboardHelper.getClipboardText(context).replace(" ", "")

    @JvmStatic
    fun pasteByNumeric(context: Context?): Boolean {
        val text = pasteByContent(context)
        // An empty clipboard is refused. "123 456" becomes "123456" and passes, while "12-34"
        // fails.
        return text.isNotEmpty() && text.all { it in '0'..'9' }
    }
}
