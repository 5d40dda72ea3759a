/*
 * Finds links in free text with the platform's WEB_URL pattern. find scans from the start, so only
 * the first match is returned and any later link is ignored.
 */
package com.selsarix.miitee.share.intent

import android.util.Patterns

/**
 * Links in shared or copied text.
 */
object TextIntent {

    /**
     * The first web link in the text, or null.
     */
    fun findUrlInText(text: String?): String? {
        text ?: return null
        val matcher = Patterns.WEB_URL.matcher(text)
        return if (matcher.find()) matcher.group() else null
    }
}
