/*
 * Serializable event whose showLoading flag is true unless cleared.
 */
package com.selsarix.mitee.tv.event

import java.io.Serializable

class ScreenStartWhiteBoardEvent : Serializable {

    var showLoading = true
}
