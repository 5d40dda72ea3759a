/*
 * Supplies preview pages to a RecyclerView, one RvDocPreviewItemView per row. setData replaces the
 * adapter's own copy of the list and rebinds every row. Each bind passes the page's URL, a 1-based
 * page number, the total count and the file category to the row, starts its image load, and sets a
 * click handler that reports that page's data. When a row is recycled, its image request is
 * cleared and its click handler is removed.
 */
package com.selsarix.miitee.doc.preview.v.impl.np.rv

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.doc.preview.m.PreviewItemData
import com.selsarix.mitee.doc.preview.v.DocItemClickListener

import java.util.LinkedList

class RvDocPreviewAdapter(val context: Context) : RecyclerView.Adapter<RvDocPreviewAdapter.PreviewVH>() {

    /**
     * Filled only by setData, which copies the caller's items in, so later changes to the caller's
     * list are not seen until setData is called again.
     */
    private val dataList: MutableList<PreviewItemData> = LinkedList()
    private var clickListener: DocItemClickListener? = null

    private var curPosition = -1

    private val TAG = "SSDoc"

    fun setData(list: MutableList<PreviewItemData>) {
        dataList.clear()
        dataList.addAll(list)
        curPosition = -1
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: DocItemClickListener?) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewVH {
        val itemView = RvDocPreviewItemView(context, parent);
        return PreviewVH(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: PreviewVH, position: Int) {
        val view = holder.item
        // Page numbers are 1-based for display: position 0 in a list of 5 is shown as page 1 of 5.
        view.setData(dataList[position].previewUrl, position + 1, dataList.size, dataList[position].fileCategory)
        view.loadImage()
        val data = dataList[position]
        // The bound item is captured per row, but clickListener is read at click time, so a
        // listener set after binding still receives clicks.
        view.view.setOnClickListener { clickListener?.onClick(it, data) }
    }

    override fun onViewRecycled(holder: PreviewVH) {
        super.onViewRecycled(holder)
        Log.d(TAG, "recycle item : " + holder.item.page)
        // Clearing the Glide request here stops a recycled row from showing or still loading the
        // previous page's image.
        holder.item?.recycle()
        holder.item?.view?.setOnClickListener(null)
    }

    class PreviewVH(val item: RvDocPreviewItemView) : RecyclerView.ViewHolder(item.view)

}
