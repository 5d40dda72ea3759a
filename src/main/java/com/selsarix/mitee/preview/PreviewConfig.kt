package com.selsarix.mitee.preview

import com.selsarix.miitee.doc.preview.data.PreviewImgConfig

/**
 * The preview sizes as the containers read them, from PreviewImgConfig.
 */
object PreviewConfig {
    val config = Config()

    class Config {
        val needOverride: Boolean
            get() = PreviewImgConfig.needOverride

        fun defaultWidth(): Int = PreviewImgConfig.SCREEN_W

        fun defaultHeight(): Int = PreviewImgConfig.SCREEN_H
    }
}
