/*
 * Base list item holder. It fills an icon, title and tips from MiteeTVBean, tracks an active flag
 * through activate and deactivate, and offers empty lifecycle hooks for subclasses. When
 * resizeItem is true, the constructor sizes the item from the screen width before any bind.
 */
package com.selsarix.mitee.tv.main

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.common.util.DisplayUtils
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.view.BlurringView2
import kotlin.math.min

open class MiteeTVViewHolder(itemView: View, resizeItem: Boolean = true) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Changed only by activate and deactivate, so subclasses that override them must call super to
     * keep it accurate.
     */
    var isActive = false
        private set

    val blurBackground: BlurringView2? = itemView.findViewById(R.id.blur_bg)
    private val iconView: ImageView? = itemView.findViewById(R.id.icon_view)
    private val titleView: TextView? = itemView.findViewById(R.id.title_view)
    private val tipsView: TextView? = itemView.findViewById(R.id.tips_view)

    init {
        if (resizeItem) resizeItem()
    }

    open fun bind(data: MiteeTVBean) {
        // A zero iconResId leaves whatever image the icon view already holds.
        if (data.iconResId != 0) {
            iconView?.setImageResource(data.iconResId)
        }
        titleView?.text = data.title
        tipsView?.text = data.tips
    }

    open fun onShow() {
    }

    open fun onHide() {
    }

    open fun onStart() {
    }

    open fun onStop() {

    }

    open fun activate() {
        isActive = true
    }

    open fun deactivate() {
        isActive = false
    }

    open fun onRecycle() {

    }


    // Scales the item from a 1280-wide (landscape) or 640-wide (portrait) design size
    open fun resizeItem() {
        // Landscape at 1920 wide gives ratio 1.5 and an 832x468 item, capped at 1665x936 from 3840
        // up. Portrait at 1080 wide gives ratio 1.6875 and 450x573, capped at 901x1147 from 2160
        // up.
        val orientation = itemView.context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val ratio = min(DisplayUtils.getScreenWidth(itemView.context), 3840) / 1280f
            val width = (555 * ratio).toInt()
            val height = (312 * ratio).toInt()
            // If the view has no layout params yet, nothing is resized. Setting them back on
            // itemView makes the new size take effect.
            val layoutParams = itemView.layoutParams
            layoutParams?.apply {
                this.width = width
                this.height = height
                itemView.layoutParams = layoutParams
            }
        } else {
            val ratio = min(DisplayUtils.getScreenWidth(itemView.context), 2160) / 640f
            val width = (267 * ratio).toInt()
            val height = (340 * ratio).toInt()
            val layoutParams = itemView.layoutParams
            layoutParams?.apply {
                this.width = width
                this.height = height
                itemView.layoutParams = layoutParams
            }
        }
    }

}
