/*
 * Lets callers use ScreenUtils under the name DisplayUtils; nothing is added.
 */
package com.selsarix.mitee.utils.display

typealias DisplayUtils = com.selsarix.miitee.util.ScreenUtils
