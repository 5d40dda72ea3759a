/*
 * Glide callback that finishes loading a ScaleDocPreviewItemView. On failure it shows a fixed
 * failure background and turns zooming off. On success it sizes the mask and image view, centers
 * the bitmap on a black page-sized layer, and hands the leftover space to the item and PhotoView
 * as offsets. It then restores any saved zoom for the URL. Both callbacks return true, so Glide
 * does not set the resource or error into the target itself.
 */
package com.selsarix.miitee.doc.preview.v.impl.np

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.R
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.data.ScaleConfig
import com.selsarix.miitee.homepage.history.MiteeRoomListAdapter
import com.selsarix.miitee.homepage.newcloud.CloudScene

class ScaleRequestListener(val view: ScaleDocPreviewItemView) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Log.d(view.TAG, "img load failed, e=$e \uff0cmodel = $model ,isFirstResource = $isFirstResource")
        view.loadingDrawable.stop()
        // The placeholder is cleared so only the failure background remains visible.
        view.scaleImgView.setImageDrawable(null)
        view.scaleImgView.setBackgroundResource(R.drawable.doc_load_fail_bg)
        view.scaleImgView.setZoomable(false)
        return true
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        view.loadingDrawable.stop()
        view.scaleImgView.setZoomable(true)
        view.scaleImgView.setBackground(null)
        resource?.let {
            val preWidth = it.intrinsicWidth
            val preHeight = it.intrinsicHeight

            Log.e(view.TAG, "preWidth = $preWidth ,preHeight = $preHeight")

            view.centerMapperView.apply {
                val para = layoutParams
                para.width = preWidth
                layoutParams = para
            }

            view.maskRootLayout.apply {
                val para = layoutParams
                para.width = preWidth
                para.height = preHeight
                layoutParams = para
            }

            //缩放中且图片比PPT窗口小时显示遮罩
            if ((view.isScaleMode) && view.scaleImgView.isUseScale && view.isSelfFile && view.scene != CloudScene.SPEECH_MODE
                && (preWidth < PreviewImgConfig.WIDTH || preHeight < PreviewImgConfig.HEIGHT)
            ) {
                view.maskRootLayout.visibility = View.VISIBLE
            } else {
                view.maskRootLayout.visibility = View.GONE
            }

            // The frame is always the page size, not the image size. Both position conversions
            // measure against it.
            view.oriRect.set(0, 0, PreviewImgConfig.WIDTH, PreviewImgConfig.HEIGHT)

            view.calcRect.set(0, 0, preWidth, preHeight)

            // Landscape swaps the screen's height and width for the view size.
            if (view.isLandSpace) {
                view.scaleImgView.apply {
                    val para = layoutParams as ConstraintLayout.LayoutParams
                    para.width = PreviewImgConfig.SCREEN_H
                    para.height = PreviewImgConfig.SCREEN_W
                    layoutParams = para
                }
            } else {
                view.scaleImgView.apply {
                    val para = layoutParams as ConstraintLayout.LayoutParams
                    para.width = PreviewImgConfig.WIDTH
                    para.height = PreviewImgConfig.HEIGHT
                    layoutParams = para
                }
            }

            val bgGradientDrawable = GradientDrawable().apply {
                setColor(Color.BLACK)
                setBounds(0, 0, PreviewImgConfig.WIDTH, PreviewImgConfig.HEIGHT)
            }

            val layerDrawable = LayerDrawable(arrayOf(bgGradientDrawable, it))

            // Example: a 1000x600 page and an 800x600 image give a 200 and 0 border, inset 100 on
            // the left and right. A larger image gives a negative border, which is clamped to 0
            // for the layer but kept as is in the offsets.
            val vInset = PreviewImgConfig.WIDTH - preWidth
            val hInset = PreviewImgConfig.HEIGHT - preHeight

            val realLeft = (vInset / 2).coerceAtLeast(0)
            val realTop = (hInset / 2).coerceAtLeast(0)
            layerDrawable.setLayerInset(1, realLeft, realTop, realLeft, realTop)

            view.scaleImgView.setImageDrawable(layerDrawable)

            // These are the offsetX/offsetY that moveToPosition and moveEnd subtract from the pan
            // range.
            view.offsetX = vInset
            view.offsetY = hInset
            view.scaleImgView.setOffset(vInset, hInset)
        }
        if (model is String) {
            // Posted so the restore runs after this callback, once the new sizes and offsets are
            // set.
            view.scaleImgView.post {
                val url = MiteeRoomListAdapter.CacheUrl(model).myUrl
                val event = ScaleConfig.getScaleEvent(url)
                event?.let { t ->
                    view.moveToPosition("glide load ", t)
                }
            }
        }
        return true
    }
}
