package com.selsarix.mitee.display

/**
 * An alias only; ScreenMetrics and ScreenUtils are the same class.
 */
typealias ScreenMetrics = com.selsarix.miitee.util.ScreenUtils
