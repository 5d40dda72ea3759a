package com.selsarix.miitee.doc.preview.data

/**
 * Whether a shared document opens in the document previewer; a meeting's containers show it
 * themselves, so the meeting turns it off.
 */
object DocPreviewConfig {
    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
