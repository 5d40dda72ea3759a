/*
 * Feeds operation beans to a carousel that appears endless. It reports Int.MAX_VALUE rows whenever
 * the list is not empty and maps each position back onto the real list by modulo, so the same
 * beans repeat while scrolling. Each holder receives the rounded flag and the corner radius.
 * setData replaces the list and rebinds everything.
 */
package com.selsarix.mitee.tv.main.operation

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.tv.R

/**
 * The default radius is 21 dp converted to pixels once, when the adapter is constructed.
 */
class MiteeTVOperationAdapter(private val rounded: Boolean = true, private val radius: Int = UI.dpToPx(21)) :
    RecyclerView.Adapter<MiteeTVOperationItemViewHolder>() {

    private val items: MutableList<MiteeTVOperationBean> = mutableListOf()
    private val tag: String = "MiteeTVOp"

    fun setData(list: List<MiteeTVOperationBean>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        Log.d(tag, "adapter setData, size=${items.size}")
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: MiteeTVOperationItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onDetached()
    }

    // Endless list: positions wrap around the items in onBindViewHolder
    override fun getItemCount(): Int {
        // With an empty list the count is 0, so RecyclerView makes no bind calls.
        return if (items.isEmpty()) 0 else Int.MAX_VALUE
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiteeTVOperationItemViewHolder {
        return MiteeTVOperationItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.mitee_tv_operation_item_view, parent, false),
            rounded,
            radius
        )
    }

    override fun onBindViewHolder(holder: MiteeTVOperationItemViewHolder, position: Int) {
        if (items.isEmpty()) {
            holder.bind(items[position])
        } else {
            // Example: with 3 items, position 7 binds items[7 % 3] = items[1], and positions 1, 4,
            // 7 and so on all show the same bean.
            holder.bind(items[position % items.size])
        }
    }

    override fun onViewAttachedToWindow(holder: MiteeTVOperationItemViewHolder) {
        super.onViewAttachedToWindow(holder)
    }
}
