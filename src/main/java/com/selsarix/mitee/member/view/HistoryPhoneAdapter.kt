/*
 * Shows saved HistoryPhone entries as rows bound by HistoryPhoneItemViewHolder, which groups
 * 11-character names for display. Callers replace the whole list with setHistoryPhone or drop one
 * row with removeItem. Taps go to a close listener or an item listener, and both callbacks get the
 * row view, the bound position and the entry.
 */
package com.selsarix.mitee.member.view

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.order.room.HistoryPhone
import com.selsarix.mitee.R

import java.util.LinkedList

class HistoryPhoneAdapter : RecyclerView.Adapter<HistoryPhoneItemViewHolder>() {

    private val dataList: MutableList<HistoryPhone> = LinkedList()
    /**
     * Both listeners stay null until their setters run, so taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var closeListener: OnCloseClickListener? = null

    fun setHistoryPhone(list: List<HistoryPhone>?) {
        val oldSize = dataList.size
        dataList.clear()
        if (list != null) {
            dataList.addAll(list)
        }
        // A full refresh runs when the list is empty or its length changed, for example 3 entries
        // replaced by 2. A non-empty list of the same length, for example 3 replaced by 3, only
        // rebinds every row in place.
        if (dataList.isEmpty() || dataList.size != oldSize) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeChanged(0, dataList.size)
        }
    }

    fun removeItem(position: Int) {
        dataList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinding from the removed position onward refreshes the positions captured by the click
        // lambdas in onBindViewHolder, which would otherwise still hold the indices from before
        // the removal.
        notifyItemRangeChanged(position, itemCount)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryPhoneItemViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.history_phone_item_view, parent, false)
        return HistoryPhoneItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: HistoryPhoneItemViewHolder, position: Int) {

        val member = dataList[position]
        holder.setHistory(member)
        holder.historyPhone.setTextColor(Color.parseColor("#e6000000"))
        holder.close.setOnClickListener {
            closeListener?.close(holder.close, position, member)
        }
        holder.view.setOnClickListener{
            // The phone argument is the displayed text, so an 11-character name arrives with its
            // spaces.
            onItemClickListener?.onItem(it, position, member, holder.historyPhone.text.toString())
        }
    }

    interface OnCloseClickListener {
        fun close(view: View?, position: Int, member: HistoryPhone)
    }

    fun setCloseListener(closeListener: OnCloseClickListener) {
        this.closeListener = closeListener
    }

    interface OnItemClickListener {
        fun onItem(view: View?, position: Int, member: HistoryPhone, phone: String)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

}
