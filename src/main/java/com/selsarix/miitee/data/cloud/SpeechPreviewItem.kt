/*
 * Serializable item pairing a URL with a checked flag, defaulting to empty and false.
 */
package com.selsarix.miitee.data.cloud

import java.io.Serializable

class SpeechPreviewItem : Serializable {
    var url: String = ""
    var isCheck: Boolean = false
}
