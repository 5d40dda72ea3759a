/*
 * Lets callers use SpUtil under the name PrefsUtils; nothing is added.
 */
package com.selsarix.mitee.user.utils

typealias PrefsUtils = SpUtil
