/*
 * Shows CloudSourceData items as icon buttons in a RecyclerView. setData replaces the whole list
 * and triggers a full rebind. Each row inflates doc_source_select_item, and binding sets the
 * button background to the item's icon and makes a click run the item's action. The item title is
 * not displayed by this adapter.
 */
package com.selsarix.miitee.cloud.source

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R

class CloudSourceAdapter : RecyclerView.Adapter<CloudSourceAdapter.CloudSourceViewHolder>() {
    private val dataList = mutableListOf<CloudSourceData>()

    fun setData(datas: List<CloudSourceData>) {
        dataList.clear()
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudSourceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.doc_source_select_item,parent,false)
        return CloudSourceViewHolder(view)
    }

    override fun onBindViewHolder(holder: CloudSourceViewHolder, position: Int) {
        // Positions outside the current list are skipped, so the holder keeps whatever it last
        // showed instead of throwing.
        if(dataList.isNotEmpty() && dataList.size > position) {
            holder.update(dataList[position])
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class CloudSourceViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val button: Button = view.findViewById<Button>(R.id.item_icon)

        fun update(data : CloudSourceData) {
            button.setBackgroundResource(data.iconResId)
            // The listener is replaced on every bind, so a recycled holder never runs a previous
            // item's action.
            button.setOnClickListener { data.action.run() }
        }
    }
}
