/*
 * Binds MiiteeIdData entries to DescImageView rows, each with an icon, a vertical image offset and
 * a caption. setItems replaces the whole list and redraws it. onBindViewHolder refreshes a
 * recycled row by hiding it, setting every field and then showing it.
 */
package com.selsarix.miitee.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.util.UI

class MiiteeIdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<MiiteeIdData>()

    /**
     * A null list is ignored, and the current items are kept.
     */
    fun setItems(list: List<MiiteeIdData>?) {
        if (list != null) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        /**
         * The root of the item_miitee_id layout must be a DescImageView, or this cast throws.
         */
        val imgView = holder.itemView as DescImageView

        val item = items[position]
        imgView.hide()
        imgView.setSrc(item.src)
        imgView.setImgOffsetY(item.imgSpace)
        imgView.setText(item.text)
        imgView.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val imgView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_miitee_id, parent, false)
        return VH(imgView)
    }

    data class MiiteeIdData(
        val imgSpace: Float,
        val src: Int,
        val text: String
    ) {
        /**
         * These body properties sit outside the constructor, so equals, hashCode, copy and
         * toString ignore them.
         */
        val width = UI.dp2px(24)
        val height = UI.sp2px(13)

        val outline = Color.parseColor("#80000000")
    }
}
