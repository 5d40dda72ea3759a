/*
 * Shows one document page image: the view is inflated from a layout resource, and onBind loads the
 * item's previewUrl into it with Glide, showing a spinning progress drawable as the placeholder.
 * The request listener stops the spinner on both outcomes. On error it shows a failure background.
 * On success it resizes the image view to the device width, cropping wide images to 16:9 in speech
 * mode. onRecycle stops the spinner, and the other lifecycle hooks do nothing.
 */
package com.selsarix.miitee.doc.preview.v.impl.np

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.R
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.util.DimensUtils

class DocPreviewItemView(context: Context, parent: ViewGroup) :
    BasePreviewItemView(context, parent) {

    var layout: ViewGroup =
        LayoutInflater.from(context).inflate(R.layout.ss_doc_preview_item, parent, false) as ViewGroup
    var imgView: PageImageView

    /**
     * Runs after layout is inflated, because property initializers and init blocks execute in
     * declaration order.
     */
    init {
        imgView = layout.findViewById(R.id.doc_photoView)
    }

    override fun getView(): View {
        return layout
    }

    val loadingDrawable = CircularProgressDrawable(context)

    init {
        loadingDrawable.setStrokeWidth(4f)
        loadingDrawable.setCenterRadius(40f)
        loadingDrawable.setColorSchemeColors(Color.WHITE)
    }

    override fun onBind() {
        loadingDrawable.start()
        var urlPreview = getData()?.previewUrl
        // With no preview URL no request is made, and imgView keeps whatever it already shows.
        if (urlPreview != null) {
            Log.d(TAG, "onBindViewHolder : pos=${page}, load doc preview url: ${urlPreview}")
            val request = Glide.with(context)
                .load(getData()?.previewUrl)
                .placeholder(loadingDrawable)
                .error(R.drawable.doc_load_fail_bg)
                .priority(Priority.HIGH)
            // Uses a fixed target size from PreviewImgConfig only when needOverride is set;
            // otherwise Glide sizes the image from the view.
            if (PreviewImgConfig.needOverride) {
                request.override(PreviewImgConfig.WIDTH, PreviewImgConfig.HEIGHT)
            }
            // The load fails after 15000 ms, which ends in onLoadFailed.
            request.timeout(15000)
                .optionalFitCenter()
                .listener(mRequestListener)
                .into(imgView)
        }
    }

    override fun onRecycle() {
        // stop is wrapped so that an exception here cannot escape the recycle path.
        try {
            loadingDrawable.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
    }

    override fun onStop() {
    }

    override fun onResume() {
    }

    private val mRequestListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(
                TAG,
                "img load failed, e=$e ，model = $model ,isFirstResource = $isFirstResource"
            )
            loadingDrawable.stop()
            imgView.setImageDrawable(null)
            imgView.setBackgroundResource(R.drawable.doc_load_fail_bg)
            // Returning true tells Glide the failure is handled, so it does not apply its error
            // drawable itself; the background set above is shown instead.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            loadingDrawable.stop()
            imgView.setBackground(null)
            resource?.let {
                val w = it.intrinsicWidth
                val h = it.intrinsicHeight
                val width = DimensUtils.getDeviceWidth(context)
                val screenRealHeight = DimensUtils.getDeviceRealHeight(context)
                val height: Int
                Log.d(
                    TAG,
                    "img load ready, w=$w, h=$h, bitmapW=$resource., width=$width"
                )
                var layoutParams: RelativeLayout.LayoutParams =
                    imgView.getLayoutParams() as RelativeLayout.LayoutParams
                // Landscape scales the image so its height equals the device width; for example,
                // width 1080 and an 800x600 image give scaleH 1.8, scaleW 1440 and bounds of
                // 1440x1080.
                if (isLandSpace) {
                    val scaleH = width * 1f / h
                    val scaleW = (w * scaleH).toInt()
                    height = width
                    resource.setBounds(0, 0, scaleW, height)
                    layoutParams.width = resource.bounds.width()
                    layoutParams.height = resource.bounds.height()
                } else {
                    layoutParams.width = width
                    // For example, a device width of 1080 gives a height of 607, which is
                    // 1080*9/16 truncated.
                    if (PreviewImgConfig.isSpeechMode && w > h) { //演讲模式，并且宽大于高，那么只渲染到16：9的样子
                        //默认展示 16:9
                        layoutParams.height = (layoutParams.width * 9f / 16).toInt()
                        resource.setBounds(0, 0, width, layoutParams.height)
                    } else {
                        // Other portrait images keep their intrinsic height and are not scaled to
                        // the width.
                        layoutParams.height = h
                    }
                }
                if (PreviewImgConfig.isSpeechMode) {
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
            // Returning false lets Glide put the resource into imgView as usual.
            return false
        }
    }
}
