/*
 * Shows one carousel slot: a title and either a Glide-loaded poster or, when the bean has a
 * non-empty video_url, nothing in the image area. posterReady records whether the latest poster
 * request succeeded. This lets startAnim reuse a loaded poster instead of requesting it again,
 * while stopAnim clears the request, hides both views and resets the flag. A single listener
 * object updates the loading view and the flag for every load.
 */
package com.selsarix.mitee.tv.main.operation

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.tv.R

class MiteeTVOperationItemViewHolder(itemView: View, private val rounded: Boolean, private val radius: Int) :
    RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView? = itemView.findViewById(R.id.title_view)
    private val iconView: ImageView? = itemView.findViewById(R.id.icon_view)
    private val loadingView: View? = itemView.findViewById(R.id.loading_view)

    private var bean: MiteeTVOperationBean? = null
    private val tag: String = "MiteeTVOp2"

    /**
     * Becomes true only in onResourceReady. It is reset by loadPoster, by a failed load and by
     * stopAnim.
     */
    private var posterReady = false

    @SuppressLint("CheckResult")
    private fun loadPoster() {
        posterReady = false
        // A non-empty video_url clears any poster, hides both views and returns before any
        // request, so posterReady stays false.
        bean?.video_url?.let {
            if (!TextUtils.isEmpty(it)) {
                if (iconView != null) {
                    Glide.with(itemView.context).clear(iconView)
                }
                iconView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
                return
            }
        }

        loadingView?.visibility = View.VISIBLE
        iconView?.visibility = View.VISIBLE
        if (iconView != null) {
            // With a null poster the icon and loading views stay visible and no request is made.
            bean?.poster?.let {
                if (itemView.context is Activity) {
                    val a: Activity = itemView.context as Activity
                    if (a.isFinishing || a.isDestroyed) return
                }
                Log.d(tag, "start load poster: $it")
                val r = Glide.with(itemView.context).load(it)
                r.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                // When rounded, CenterCrop() with RoundedCorners(radius) is set twice: wrapped in
                // WebpDrawableTransformation for WebpDrawable, and as a plain pair.
                if (isRounded()) {
                    // optionalTransform applies only when the result is a WebpDrawable, so
                    // animated WebP frames get the same crop and corners as bitmap results.
                    // CenterCrop runs before RoundedCorners, so the corners are cut from the
                    // already-cropped image.
                    r.optionalTransform(
                        WebpDrawable::class.java,
                        WebpDrawableTransformation(MultiTransformation(CenterCrop(), RoundedCorners(getRadius())))
                    ).transform(CenterCrop(), RoundedCorners(getRadius()))
                } else {
                    r.centerCrop()
                }
                r.listener(posterListener)
                r.into(iconView)
            }
        }
    }

    fun isRounded(): Boolean {
        return rounded
    }

    fun getRadius(): Int {
        return radius
    }

    /**
     * Returns false in both callbacks so Glide still sets the result or error on iconView. Both
     * outcomes hide the loading view through a post to the item view.
     */
    private val posterListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
        ): Boolean {
            Log.d(tag, "operation item onLoadFailed")
            itemView.post {
                loadingView?.visibility = View.GONE
            }
            posterReady = false
            return false
        }

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean {
            Log.d(tag, "operation item onResourceReady: $resource")
            itemView.post {
                loadingView?.visibility = View.GONE
            }
            posterReady = true
            return false
        }
    }

    /**
     * Resetting posterReady makes the next startAnim issue a new request rather than show an empty
     * iconView.
     */
    fun stopAnim() {
        Log.d(tag, "---- stopAnim")
        if (iconView != null) {
            Glide.with(itemView.context).clear(iconView)
            posterReady = false
            loadingView?.visibility = View.GONE
            iconView.visibility = View.GONE
        }
    }

    fun onDetached() {
        Log.d(tag, "-------  onViewDetachedFromWindow")
    }

    /**
     * Example: after a successful load and then stopAnim, posterReady is false, so this reloads.
     * Without an intervening stopAnim, it only re-shows the icon and hides the loading view. When
     * video_url is set, loadPoster hides both views again.
     */
    fun startAnim() {
        Log.d(tag, "++++ startAnim")
        if (iconView != null) {
            loadingView?.visibility = View.VISIBLE
            iconView.visibility = View.VISIBLE
            if (posterReady == false) {
                loadPoster()
            } else {
                loadingView?.visibility = View.GONE
            }
        }
    }

    /**
     * With an empty or null title, the background of the title's parent is made transparent; the
     * parent is cast to ViewGroup.
     */
    fun bind(data: MiteeTVOperationBean) {
        titleView?.let {
            it.text = data.title
            if (TextUtils.isEmpty(data.title)) {
                val group = it.parent as ViewGroup
                group.setBackgroundResource(R.color.transparent)
            }
        }
        bean = data

        loadPoster()
    }

    fun setLoadingVisible(visible: Boolean) {
        titleView?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
