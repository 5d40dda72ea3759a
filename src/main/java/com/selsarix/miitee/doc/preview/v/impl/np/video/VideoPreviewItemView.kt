/*
 * Shows one video entry in the preview: the constructor inflates a layout holding a thumbnail and
 * a loading indicator animated by a MiteeBigLoadingDrawable. onBind turns the indicator on and, if
 * the bound data has a thumbnail URL, loads that image through Glide into the thumbnail.
 * hideLoading stops the animation and hides both the indicator and the thumbnail. The stop,
 * recycle, resume and destroy hooks do nothing.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.selsarix.miitee.R
import com.selsarix.miitee.component.MiteeBigLoadingDrawable
import com.selsarix.miitee.doc.preview.data.PreviewImgConfig
import com.selsarix.miitee.doc.preview.v.impl.np.BasePreviewItemView
import com.selsarix.miitee.doc.preview.v.impl.np.PageImageView
import com.selsarix.miitee.util.ToastUtils

class VideoPreviewItemView(context: Context, parent: ViewGroup) :
    BasePreviewItemView(context, parent) {

    var layout: ViewGroup

    var thumbnailView: PageImageView
    var loadingView: ImageView
    private var bigLoadingDrawable: MiteeBigLoadingDrawable

    init {
        layout = LayoutInflater.from(context)
            .inflate(R.layout.cloud_preview_video_item, parent, false) as ViewGroup
        thumbnailView = layout.findViewById(R.id.video_thumbnail)
        loadingView = layout.findViewById(R.id.video_loading)

        bigLoadingDrawable = MiteeBigLoadingDrawable(context)
        // The drawable is the indicator's background, so showLoading and hideLoading start and
        // stop its animation.
        loadingView.background = bigLoadingDrawable


        layout.isClickable = true
        layout.setOnClickListener {
            ToastUtils.getInstance().showGlobalLong("!1111111")
        }
    }

    override fun onBind() {
        showLoading()

        // Makes the thumbnail visible again in case an earlier hideLoading call set it to GONE.
        thumbnailView?.visibility = View.VISIBLE
        if (getData() != null && getData()?.thumbnailUrl != null) {
            val builder = Glide.with(context).load(getData()?.thumbnailUrl)
                .priority(Priority.HIGH)
            // Resizes to the configured width and height only when needOverride is set.
            if (PreviewImgConfig.needOverride) {
                builder.override(PreviewImgConfig.WIDTH, PreviewImgConfig.HEIGHT)
            }
            // 15 * 1000 milliseconds gives Glide a 15-second timeout for the thumbnail load.
            builder.timeout(15 * 1000)
                .optionalFitCenter()
                .into(thumbnailView)
        }
    }

    fun hideLoading() {
        loadingView?.clearAnimation()
        bigLoadingDrawable?.stop()
        loadingView?.visibility = View.GONE
        thumbnailView?.visibility = View.GONE
    }

    fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        bigLoadingDrawable?.start()
    }

    override fun getView(): View {
        return layout
    }

    override fun onStop() {

    }

    override fun onRecycle() {

    }

    override fun onResume() {

    }

    override fun onDestroy() {

    }
}
