/*
 * Adapts a list of TvTouchDialogItem entries into focusable tiles and line items for a TV dialog.
 * setItems replaces the whole list and refreshes every row. getItemViewType picks the layout per
 * item: TYPE_LINE gets a line holder, and any other value gets a normal icon-and-title tile. On
 * each bind the adapter gives the item view a position-based id and points its edge focus links at
 * the view itself, so D-pad focus cannot leave through the first item's left, the last item's
 * right, or up and down. Normal tiles draw a FocusDrawable border that starts and stops with
 * focus.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.component.FocusDrawable
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.utils.UI

/**
 * itemSpace becomes the start and end margin of each item view whose layout params support
 * margins.
 */
class TvTouchDialogAdapter(
    private val itemSpace: Int = UI.px(10)
) : RecyclerView.Adapter<TvTouchDialogAdapter.TvTouchDialogViewHolder>() {
    private val logTag = "MiteeTVTouch"
    private val items: MutableList<TvTouchDialogItem> = ArrayList()

    /**
     * A null list clears the adapter. The elements are copied into items, so later changes to the
     * passed list are not seen.
     */
    fun setItems(data: List<TvTouchDialogItem>?) {
        Log.d(logTag, "TouchDialog data size: ${data?.size}")
        items.clear()
        data?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvTouchDialogViewHolder {
        val holder = when (viewType) {
            TvTouchDialogItem.TYPE_LINE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_tv_touch_item_line, parent, false)
                LineTvTouchDialogViewHolder(view, itemSpace)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_tv_touch_item, parent, false)
                NormalTvTouchDialogViewHolder(view, itemSpace)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: TvTouchDialogViewHolder, position: Int) {
        holder.bind(items[position])
        // Ids are 1000000 plus the position, so position 3 gets 1000003. This lets the focus links
        // below name the view itself.
        holder.itemView.id = 1000000 + position

        // Left from the first item and right from the last point back at the same view, which
        // keeps focus there. Inner items use NO_ID and leave the choice to the default focus
        // search.
        if (position == 0) {
            holder.itemView.nextFocusLeftId = holder.itemView.id
        }
        else {
            holder.itemView.nextFocusLeftId = View.NO_ID;
        }
        if (position >= itemCount - 1) {
            holder.itemView.nextFocusRightId = holder.itemView.id;
        }
        else {
            holder.itemView.nextFocusRightId = View.NO_ID;
        }
        // Up and down always point at the item itself, so vertical D-pad moves stay on it.
        holder.itemView.nextFocusDownId = holder.itemView.id;
        holder.itemView.nextFocusUpId = holder.itemView.id;
    }

    open class TvTouchDialogViewHolder(
        itemView: View,
        space: Int
    ): RecyclerView.ViewHolder(itemView) {

        /**
         * The item layouts are inflated with the parent and attachToRoot false, so the root
         * carries layout params here. They are assigned back so the margin change is applied.
         */
        init {
            val lp = itemView.layoutParams
            if (lp != null) {
                if (lp is ViewGroup.MarginLayoutParams) {
                    lp.marginStart = space
                    lp.marginEnd = space
                }
                itemView.layoutParams = lp
            }
        }

        open fun bind(item: TvTouchDialogItem) {}

        fun requestFocusView() {
            itemView.requestFocus()
        }
    }

    class NormalTvTouchDialogViewHolder(
        itemView: View,
        space: Int
    ): TvTouchDialogViewHolder(itemView, space) {
        private val iconView = itemView.findViewById<ImageView>(R.id.icon)
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        /**
         * Each holder has its own FocusDrawable, which serves as the tile background and is driven
         * by applyFocus.
         */
        private val focusBackground = FocusDrawable(itemView.context)

        init {
            Log.d("MiteeItem", "itemView.id=${itemView.id}")
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            ButtonStyler.style(itemView)

            focusBackground.setGravity(0)
            focusBackground.setCornerRadius(UI.px(8.0f))
            focusBackground.setSolidColor(Color.parseColor("#1affffff"))
            focusBackground.setBreathEnabled(false)
            focusBackground.setBorderWidth(UI.px(1.27f))
            focusBackground.setBorderInset(0f)
            focusBackground.setBorderColor(Color.WHITE)
            itemView.background = focusBackground

            // Sets the starting focus state before the listener takes over. Without an icon view,
            // only the listener updates the background.
            iconView?.let { applyFocus(it, itemView.hasFocus()) }
            itemView.setOnFocusChangeListener { _, hasFocus ->
                applyFocus(iconView, hasFocus)
            }

            val lp = itemView.layoutParams
            if (lp != null) {
                lp.width = UI.px(93)
                lp.height = UI.px(93)
                if (lp is ViewGroup.MarginLayoutParams) {
                    // The top margin is half of UI.px(22), rounded down by integer division.
                    lp.topMargin = UI.px(22) / 2
                }
                itemView.layoutParams = lp
            }
        }

        override fun bind(item: TvTouchDialogItem) {
            titleView?.text = item.title
            // The click listener is replaced on every bind, so a recycled tile runs only its
            // current item's onClick.
            itemView.setOnClickListener {
                item.onClick?.run()
            }

            iconView?.let {
                val url = item.imageUrl
                // Glide returns the target it loads into, so when a URL is present the method
                // returns here, with item.icon as the placeholder and error image. The resource id
                // or drawable is used only when imageUrl is null.
                if (url != null) {
                    val result = Glide.with(itemView.context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(item.icon)
                        .error(item.icon)
                        .timeout(30000)
                        .dontAnimate()
                        .into(it)
                    if (result != null) return
                }

                // An iconResId of 0 means no resource, so the drawable icon is loaded instead, and
                // that drawable may itself be null.
                if (item.iconResId != 0) {
                    Glide.with(itemView.context)
                        .load(item.iconResId)
                        .dontAnimate()
                        .into(it)
                } else {
                    Glide.with(itemView.context)
                        .load(item.icon)
                        .dontAnimate()
                        .into(it)
                }
            }
        }

        private fun applyFocus(view: View?, hasFocus: Boolean) {
            focusBackground.setFocused(hasFocus)
            // Breathing runs only when the tile is focused and FocusDrawable reports support. The
            // drawable animation starts on focus and stops when focus is lost.
            if (hasFocus && FocusDrawable.isBreathSupported()) {
                focusBackground.setBreathEnabled(true)
            }
            else {
                focusBackground.setBreathEnabled(false)
            }
            if (hasFocus) {
                focusBackground.start()
            }
            else {
                focusBackground.stop()
            }
        }
    }

    class LineTvTouchDialogViewHolder(
        itemView: View,
        space: Int
    ): TvTouchDialogViewHolder(itemView, space)

    /**
     * A plain data holder that callers fill in. viewType picks the layout: TYPE_LINE gets the line
     * layout, and any other value gets a normal tile.
     */
    class TvTouchDialogItem {
        var viewType: Int = TYPE_NORMAL
        var icon: Drawable? = null
        var iconResId: Int = 0
        var title: String? = null
        var imageUrl: String? = null
        var onClick: Runnable? = null

        companion object {
            const val TYPE_NORMAL = 1
            const val TYPE_LINE = 2
        }
    }
}
