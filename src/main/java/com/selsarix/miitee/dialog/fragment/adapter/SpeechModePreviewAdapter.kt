/*
 * Binds speech-mode preview rows: each row shows its one-based position and a thumbnail loaded by
 * Glide, and a checked row gets a highlighted background. The shared drawables are built once at
 * construction and reused for every row. A single request listener switches the image's scale type
 * between the failure and success cases, and recycle clears the request on the most recently bound
 * image view.
 */
package com.selsarix.miitee.dialog.fragment.adapter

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
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.SpeechModeActivity
import com.selsarix.miitee.util.UI

/**
 * 速记模式下的预览图
 */
class SpeechModePreviewAdapter(var ctx: Context) : BaseQuickAdapter<SpeechModeActivity.SpeechPreviewItem, BaseViewHolder>(R.layout.layout_speech_item , null) {
    var previewImg: ImageView? = null
    var normalBg : Drawable? = null
    var errDrawable : Drawable?=null
    init {
        // mutate() gives this adapter its own drawable state, so the grey tint does not leak to
        // other users of the same resource.
        normalBg = ContextCompat.getDrawable(ctx, R.drawable.speech_preview_bg)?.mutate()
        normalBg?.setTint(Color.parseColor("#D8D8D8"))
        // Enlarged 1.5 times and then tinted; it serves as both the placeholder and the error
        // image.
        errDrawable =  ContextCompat.getDrawable(ctx, R.drawable.doc_load_fail)?.let {
            UI.zoomDrawableImage(ctx,
                it, 1.5f)?.mutate()
        }
        errDrawable?.setTint(Color.parseColor("#F2F2F2"))
    }
    override fun convert(holder: BaseViewHolder, item: SpeechModeActivity.SpeechPreviewItem) {
        val index: TextView = holder.getView(R.id.previewIndex)
        // Overwritten on every bind, so it refers to the last bound row; recycle() acts on
        // that view.
        previewImg = holder.getView(R.id.previewImg)
        // Reset on every bind because row views are reused.
        previewImg?.background = normalBg
        // Positions start at 0, so the first row shows 1.
        index.setText("${holder.adapterPosition + 1}")
        previewImg?.let {
            Glide.with(it)
                .load(item?.url)
                .placeholder(errDrawable)
                .error(errDrawable)
                .priority(Priority.HIGH)
                .override(UI.getDp(100),UI.getDp(56))
                .timeout(15 * 1000)
                .transform(RoundedCorners(UI.getDp(8)))
                .listener(mRequestListener)
                .into(it)
        }

        // Resource 0 removes the background, so unchecked or null items drop any highlight left
        // over from a reused row.
        holder.itemView.setBackgroundResource(if (item?.isCheck == true) R.drawable.speech_preview_bg else 0)
    }
    fun recycle() {
        previewImg?.let { Glide.with(ctx).clear(it) }
    }

    private val mRequestListener = object : RequestListener<Drawable?> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            Log.d(
                TAG,
                ("img load failed, e=" + e + " ，model = " + model + " ,isFirstResource = "
                        + isFirstResource)
            )
            val img = (target as? ImageViewTarget<*>)?.view
            img?.setImageDrawable(errDrawable)
            img?.scaleType = ImageView.ScaleType.CENTER
            // Returning true stops Glide from applying its own error image; this code sets
            // errDrawable with CENTER scaling instead.
            return true
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            (target as? ImageViewTarget<*>)?.view?.scaleType = ImageView.ScaleType.FIT_CENTER
            // Returning false lets Glide set the loaded image; FIT_CENTER undoes a CENTER scale
            // left on the same view by an earlier failed load.
            return false
        }
    }
}
