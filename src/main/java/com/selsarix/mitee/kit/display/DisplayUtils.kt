/*
 * Gives ScreenUtils a second name, DisplayUtils, in this package.
 */
package com.selsarix.mitee.kit.display

typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
