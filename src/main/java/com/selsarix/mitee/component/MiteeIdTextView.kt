package com.selsarix.mitee.component

/**
 * Shows a Miitee ID in groups of three digits.
 */
object MiteeIdTextView {

    /**
     * "123456789" gives "123 456 789", "12345" gives "123 45"; null gives "".
     */
    @JvmStatic
    fun formatId(id: String?): String = id.orEmpty().chunked(3).joinToString(" ")
}
