/*
 * Formats byte counts by dividing by 1024 until the value is under 1024 or the unit reaches GB.
 */
package com.selsarix.miitee.upgrade

import java.util.Locale

/**
 * Byte counts as the upgrade dialog shows them.
 */
enum class SizeConverter {
    /**
     * The largest unit of at least 1, with at most one decimal and no trailing ".0": 1536 -> "1.5KB".
     */
    BTrim {
        override fun convert(size: Long): String {
            var value = size.toDouble()
            var unit = 0
            // Sizes beyond the largest unit stay in GB: 2 TB gives 2048GB.
            while (value >= 1024 && unit < UNITS.size - 1) {
                value /= 1024
                unit++
            }
            // Locale.US keeps a dot as the separator. The loop checks the value before rounding,
            // so 1048575 bytes gives 1023.999 and prints as "1024KB".
            val text = String.format(Locale.US, "%.1f", value).removeSuffix(".0")
            return text + UNITS[unit]
        }
    };

    abstract fun convert(size: Long): String

    companion object {
        private val UNITS = arrayOf("B", "KB", "MB", "GB")
    }
}
