/*
 * Binds speech preview items into rows that show a 1-based page number and a thumbnail loaded with
 * Glide. The constructor builds two tinted drawables that all rows share: a translucent thumbnail
 * background, and an enlarged failure icon that serves as both placeholder and error image. A
 * single load listener switches the scale type, so the small failure icon is centred unscaled
 * while loaded images fit the view. Checked items get a highlighted row background and white
 * number text.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.miitee.data.cloud.SpeechPreviewItem
import com.selsarix.miitee.util.UI
import com.tencent.trtc.screenshare.R

class DocPreviewListAdapter(ctx: Context):
    BaseQuickAdapter<SpeechPreviewItem?, BaseViewHolder>(R.layout.item_doc_preview_layout, null) {
    var ctx = ctx
        private set
    private var itemBackground: Drawable? = null
    var errorDrawable: Drawable? = null
        private set
    var imageView: ImageView? = null
        private set

    init {
        // mutate() gives this drawable its own state, so tinting it does not change other users of
        // the same resource.
        itemBackground = ContextCompat.getDrawable(
            ctx,
            R.drawable.item_doc_preview_bg
        )?.mutate()?.apply {
            setTint(Color.parseColor("#4cffffff"))
        }

        ContextCompat.getDrawable(
            ctx,
            R.drawable.doc_load_fail
        )?.let {
            // The failure icon is scaled by 1.5 before tinting. If scaling returns null,
            // errorDrawable stays null.
            errorDrawable = UI.scaleDrawable(ctx, it,1.5f)?.mutate()?.apply {
                setTint(Color.parseColor("#F2F2F2"))
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: SpeechPreviewItem?) {
        // set index
        val tvIndex = holder.getView<TextView>(R.id.preview_index)
        // This is reassigned on every bind, so the property only refers to the image view of the
        // row bound most recently.
        imageView = holder.getView(R.id.preview_img)
        imageView?.background = itemBackground

        // set index value
        val index = holder.adapterPosition
        Log.e("MiteeSpeech", "index = $index ,check = ${item?.isCheck}")
        // adapterPosition is 0-based, so position 0 shows "1" and position 4 shows "5".
        tvIndex.text = (index + 1).toString()

        // set image
        imageView?.apply {
            // Each request is capped at 100x56 dp, times out after 15000 ms and gets 4 dp rounded
            // corners. The failure icon shows while the image loads and again if it fails.
            Glide.with(this)
                .load(item?.url)
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .priority(Priority.HIGH)
                .override(UI.dp(100), UI.dp(56))
                .timeout(15000)
                .transform(RoundedCorners(UI.dp(4)))
                .listener(imageLoadListener)
                .into(this)
        }

        // set item background
        holder.itemView.setBackgroundResource(if (item?.isCheck == true) R.drawable.item_doc_preview_bg else 0)
        // Unchecked rows clear the row background with resource 0 and dim the number with
        // color_white_50.
        if (item?.isCheck == true) {
            tvIndex.setTextColor(Color.WHITE)
        } else {
            tvIndex.setTextColor(tvIndex.resources.getColor(R.color.color_white_50))
        }
    }

    private val imageLoadListener = object :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("MiteeSpeech", "img load failed, e=$e ，model = $model ,isFirstResource = $isFirstResource")
            (target as? ImageViewTarget<*>)?.getView()?.apply {
                // The failure icon is set directly and centred unscaled, rather than stretched
                // like a thumbnail.
                this.setImageDrawable(errorDrawable)
                this.scaleType = ImageView.ScaleType.CENTER
            }
            // Returning true tells Glide the failure is handled, so Glide does not apply its own
            // error drawable to the target.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            (target as? ImageViewTarget<*>)?.getView()?.scaleType = ImageView.ScaleType.FIT_CENTER
            // Returning false lets Glide set the loaded drawable as usual. The scale type has
            // already been reset to FIT_CENTER, which undoes a CENTER left on a recycled view by
            // an earlier failure.
            return false
        }
    }
}
