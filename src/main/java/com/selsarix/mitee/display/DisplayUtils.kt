package com.selsarix.mitee.display

/**
 * An alias only; DisplayUtils and ScreenUtils are one class.
 */
typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
