/*
 * Shows a list of DeveloperItemData rows in a RecyclerView. setData copies the given items into
 * the adapter's own list and redraws every row. Each row's view holder then fills in an icon and a
 * title and makes the row run the item's action when it is tapped.
 */
package com.selsarix.miitee.advance.dev

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selsarix.miitee.R

import java.util.ArrayList

class DeveloperAdapter : RecyclerView.Adapter<DeveloperAdapter.DeveloperViewHolder>() {
    val dataList: MutableList<DeveloperItemData> = ArrayList()

    /**
     * A null or empty argument clears all old rows. Because the items are copied into dataList,
     * later changes to the caller's list do not show until setData is called again.
     */
    fun setData(data: MutableList<DeveloperItemData>?) {
        dataList.clear()
        if (!data.isNullOrEmpty()) {
            dataList.addAll(data)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeveloperViewHolder {
        val layoutInflate = LayoutInflater.from(parent.context)
        val inflate =
            layoutInflate.inflate(R.layout.activity_developer_item_view, parent, false)
        return DeveloperViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: DeveloperViewHolder, position: Int) {
        holder.setData(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class DeveloperViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var icon: ImageView = view.findViewById(R.id.itemIcon)
        var title: TextView = view.findViewById(R.id.itemTitle)

        fun setData(data: DeveloperItemData?) {
            data ?: return
            // Zero means "not set" for both the icon and the colour, so the icon view or text
            // colour is left untouched for such items.
            if (data.iconResId != 0) {
                Glide.with(itemView.context).load(data.iconResId).into(icon)
            }
            if (data.titleColor != 0) {
                title.setTextColor(data.titleColor)
            }
            title.text = data.title
            itemView.setOnClickListener {
                data.runnable?.run()
            }
        }
    }
}
