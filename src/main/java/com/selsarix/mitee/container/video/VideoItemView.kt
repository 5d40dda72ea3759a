/*
 * Shows a page's preview in one ImageView, which is also the item's root view. onBind loads the
 * bound data's previewUrl into it through Glide on every bind.
 */
package com.selsarix.mitee.container.video

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selsarix.mitee.container.item.BaseItemView

/**
 * A video page among the pages of a file: its first frame; playing it is the video container's.
 */
class VideoItemView(context: Context, parent: ViewGroup) : BaseItemView(context, parent) {
    /**
     * FIT_CENTER keeps the whole frame visible at its own aspect ratio.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    override fun getRootView(): View = imageView

    override fun onBind() {
        Glide.with(context).load(data?.previewUrl).into(imageView)
    }
}
