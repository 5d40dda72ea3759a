/*
 * Exposes PreviewImgConfig's override flag and default screen size as instance members. Every read
 * goes straight to PreviewImgConfig, and config is the one shared instance.
 */
package com.selsarix.mitee.preview

import com.selsarix.miitee.doc.preview.data.PreviewImgConfig

/**
 * The preview sizes of PreviewImgConfig: whether pictures are decoded at a fixed size, and the
 * screen size used when none is known.
 */
class PreviewConfig {

    val needOverride: Boolean
        get() = PreviewImgConfig.needOverride

    fun defaultWidth(): Int = PreviewImgConfig.SCREEN_W

    fun defaultHeight(): Int = PreviewImgConfig.SCREEN_H

    companion object {
        val config = PreviewConfig()
    }
}
