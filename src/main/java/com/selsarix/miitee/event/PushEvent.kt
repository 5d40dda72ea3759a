/*
 * Serializable event with an optional FileData that stays null until set.
 */
package com.selsarix.miitee.event

import com.selsarix.miitee.data.cloud.FileData

import java.io.Serializable

class PushEvent : Serializable {
    var fileData: FileData? = null
}
