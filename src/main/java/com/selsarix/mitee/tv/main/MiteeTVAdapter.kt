/*
 * Feeds a RecyclerView from a list of MiteeTVBean and picks the holder class from each bean's
 * viewType. It passes attach, detach and recycle events on to the holder's activate, deactivate
 * and onRecycle. Clicking an operation-type row posts a ScreenStartWhiteBoardEvent with
 * showLoading set on the default EventBus, and clicks on other rows do nothing. setItems replaces
 * the whole list and redraws every row.
 */
package com.selsarix.mitee.tv.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.event.ScreenStartWhiteBoardEvent
import org.greenrobot.eventbus.EventBus

class MiteeTVAdapter : RecyclerView.Adapter<MiteeTVViewHolder>() {

    private val items = ArrayList<MiteeTVBean>()
    /**
     * Points to the most recently created operation holder and is overwritten each time
     * onCreateViewHolder builds another one.
     */
    private var operationViewHolder: MiteeTVOperationViewHolder? = null

    companion object {
        /**
         * Reads the item by the position captured when the row was bound, so the lookup matches
         * only while the list is unchanged since that bind. setItems' full refresh rebinds every
         * row.
         */
        private fun handleItemClick(instance: MiteeTVAdapter, position: Int, it: View) {
            if (instance.items[position].viewType == MiteeTVBean.VIEW_TYPE_OPERATION) {
                EventBus.getDefault().post(ScreenStartWhiteBoardEvent().apply {
                    showLoading = true
                })
            }
        }
    }

    fun setItems(newItems: List<MiteeTVBean>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MiteeTVViewHolder, position: Int) {
        holder.bind(items[position])
        // A new listener replaces the previous one on each bind, so a recycled view does not keep
        // an earlier row's position.
        holder.itemView.setOnClickListener {
            handleItemClick(this, position, it)
        }
    }

    override fun onViewRecycled(holder: MiteeTVViewHolder) {
        super.onViewRecycled(holder)
        holder.onRecycle()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MiteeTVViewHolder {
        // VIEW_TYPE_NORMAL and any unknown type reach the else branch. That branch inflates the
        // mini-program layout without passing the boolean the other two branches give.
        when (viewType) {
            MiteeTVBean.VIEW_TYPE_OPERATION -> {
                return MiteeTVOperationViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.mitee_tv_item_view_ope, parent, false),
                    true,
                ).apply {
                    this@MiteeTVAdapter.operationViewHolder = this
                }
            }

            MiteeTVBean.VIEW_TYPE_WX_MINIPROGRAM -> {
                return MiteeTVMiniProgramViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.mitee_tv_item_view_wx, parent, false),
                    false
                )
            }

            else -> {
                return MiteeTVMiniProgramViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.mitee_tv_item_view_wx, parent, false)
                )
            }
        }
    }

    override fun onViewAttachedToWindow(holder: MiteeTVViewHolder) {
        Log.d("MiteeTV", "onViewAttachedToWindow holder=${holder}")
        super.onViewAttachedToWindow(holder)
        holder.activate()
    }

    override fun onViewDetachedFromWindow(holder: MiteeTVViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.deactivate()
    }

}
