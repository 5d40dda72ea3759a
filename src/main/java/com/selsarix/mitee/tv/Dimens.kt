/*
 * Converts a dp size to this screen's pixels by way of UI.dp.
 */
package com.selsarix.mitee.tv

import com.selsarix.mitee.tv.utils.UI

/**
 * Sizes of the large screen's pictures, in pixels of this screen.
 */
object Dimens {
    fun drawable(dp: Int): Int = UI.dp(dp)
}
