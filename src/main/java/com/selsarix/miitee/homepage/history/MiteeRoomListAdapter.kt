/*
 * Feeds a RecyclerView with MiteeRoom items and picks a layout for each item from its mType. Types
 * 0 to 3 become room rows, 4 to 6 become section headers, and any other value falls through to an
 * empty layout. setHistoryData replaces the contents and redraws everything. Binding passes each
 * item, its position and the click listener to the holder's setData, so setOnItemClickListener
 * must be called before the first bind. Room rows format the code, time, member count and status
 * by mType, and load the cover through Glide using CacheUrl, whose cache key drops the query
 * string.
 */
package com.selsarix.miitee.homepage.history

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.selsarix.miitee.R
import com.selsarix.miitee.util.RoomUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.MiteeRoom

class MiteeRoomListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this list; setHistoryData refills it in place and never swaps the
     * reference.
     */
    var dataList: MutableList<MiteeRoom> = ArrayList()
    var listener: OnItemClickListener? = null

    companion object {
        var TAG = "MiteeHistory"
            private set
    }

    /**
     * The caller's items are copied in, so later changes to the caller's list do not show until
     * this is called again.
     */
    fun setHistoryData(dataList: List<MiteeRoom>) {
        this.dataList!!.clear()
        this.dataList!!.addAll(dataList)
        Log.d(TAG, "adapter setHistoryData, size=" + this.dataList!!.size)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the item's own mType; -1 only happens for an empty list and maps to the
        // empty layout.
        return if (dataList!!.size == 0) -1 else dataList!![position].mType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        // Types 0 to 3 share the row layout and 4 to 6 the header layout; any other value,
        // including -1, leaves the when and gets the empty layout.
        when (viewType) {
            0, 1, 2 -> {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item_view, parent, false)
                return ItemRoomViewHolder(view)
            }

            3 -> {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item_view, parent, false)
                return ItemRoomViewHolder(view)
            }

            4, 5, 6 -> {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item_header, parent, false)
                return ItemHeaderViewHolder(view)
            }

        }

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item_empty, parent, false)
        return EmptyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList!![position]

        // All three holders extend BaseViewHolder, and listener is unwrapped with !!, so it must
        // already be set.
        if (viewHolder is BaseViewHolder) {
            (viewHolder as BaseViewHolder).setData(item, position, listener!!)
        }


    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }

    fun setOnItemClickListener(listenser: OnItemClickListener) {
        listener = listenser
    }

    interface OnItemClickListener {
        public fun onItemClick(data: MiteeRoom, position: Int)
        fun onJoinClick(data: MiteeRoom, position: Int)
    }

    open class BaseViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {

        /**
         * Does nothing by default, so a holder with no per-item content need not override it.
         */
        open fun setData(orderRoomData: MiteeRoom, position: Int, listenser: OnItemClickListener) {
        }
    }

    class ItemRoomViewHolder(var view: View) : BaseViewHolder(view) {
        var orderTopic: TextView?
        var orderTime: TextView?
        var orderMember: TextView?
        var orderId: TextView?
        var thumbnailView: ImageView
        var thumbnailCornerView: View
        val radius = UI.getDp(4)
        var divider: View
        var statusView: View?

        init {
            orderTopic = view.findViewById(R.id.order_topic)
            orderTime = view.findViewById(R.id.order_time)
            orderId = view.findViewById(R.id.order_id)
            orderMember = view.findViewById(R.id.order_member_num)
            thumbnailView = view.findViewById(R.id.order_thumbnail)
            thumbnailCornerView = view.findViewById(R.id.order_thumbnail_corner)
            divider = view.findViewById<View>(R.id.divider)
            statusView = view.findViewById(R.id.room_status)
        }

        override fun setData(miteeRoom: MiteeRoom, position: Int, listenser: OnItemClickListener) {
            orderTopic?.setText(miteeRoom.topic)
            // The raw create_time stays only if the formatting below throws; otherwise it is
            // overwritten.
            orderTime?.setText(miteeRoom.create_time)
            try {
                orderTime?.setText(
                    RoomUtils.getFormatRoomTime(
                        view.context,
                        RoomUtils.getRoomStartTime(miteeRoom)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //set ID
            val rid = miteeRoom.room_code
            rid?.let {
                // Codes of six or more characters are split in half with a space, e.g. "123456789"
                // gives "ID: 1234 56789 | " because 9 / 2 = 4; shorter codes are shown whole.
                if (it.length >= 6) {
                    orderId?.setText("ID: " + it.subSequence(0, it.length / 2) + " " + it.subSequence(
                        it.length / 2,
                        it.length
                    ) + " | ")
                } else {
                    orderId?.setText("ID: " + it + " | ")
                }
            }



            if (miteeRoom.isBottomItem) {
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
            }

            // The corner badge shows only for more than one file; a null extra counts as zero
            // files.
            thumbnailCornerView.visibility =
                if ((if (miteeRoom.extra != null) miteeRoom.extra!!.file_count else 0) > 1) View.VISIBLE else View.GONE
            // Holders are recycled, so the status view is hidden first and only the ongoing branch
            // turns it back on.
            statusView?.visibility = View.GONE
            if (miteeRoom.mType == 1) {
                //正在进行
                statusView?.visibility = View.VISIBLE
                // Prefixes a separator to the ID built above, e.g. " | ID: 123 456 | ".
                orderId?.text = " | " + orderId?.text
                orderId?.visibility = View.VISIBLE
                orderTopic?.setTextColor(view.context.resources.getColor(R.color.color_room_starting));
                orderTime?.visibility = View.GONE
                orderMember?.visibility = View.VISIBLE
                // The member count falls back to 1 when recent_activity is null.
                orderMember?.text = view.context.resources.getString(
                    R.string.room_item_member_count,
                    (miteeRoom.recent_activity?.user_count ?: 1).toString()
                )
            } else if (miteeRoom.mType == 0 || miteeRoom.mType == 2) {
                orderId?.visibility = View.VISIBLE
                orderTopic?.setTextColor(view.context.resources.getColor(R.color.black_90));
                orderTime?.visibility = View.VISIBLE
                orderMember?.visibility = View.GONE
                // Reads orderTime's current text, so it depends on the time having been set above.
                orderTime?.text = view.context.resources.getString(
                    R.string.room_item_to_start,
                    orderTime?.text
                )
            } else if (miteeRoom.mType == 3) {
                // Type 3 hides the ID and shows the plain formatted time.
                orderId?.visibility = View.GONE
                orderTopic?.setTextColor(view.context.resources.getColor(R.color.black_90));
                orderTime?.visibility = View.VISIBLE
                orderMember?.visibility = View.GONE
            }
            // Clearing stops a recycled row from keeping the previous item's cover.
            if (TextUtils.isEmpty(miteeRoom.cover_url)) {
                Glide.with(view.context).clear(thumbnailView)
            } else {
                Glide.with(view.context)
                    .load(CacheUrl(miteeRoom.cover_url))
                    .dontAnimate().skipMemoryCache(false)
                    .into(thumbnailView)
            }

            // The position is captured at bind time and passed back to onItemClick.
            view.setOnClickListener({ listenser.onItemClick(miteeRoom, position) })


        }
    }

    /**
     * The cache key is the URL without its query string, so "a/b.png?x=1" and "a/b.png?x=2" share
     * the key "a/b.png".
     */
    open class CacheUrl(val myUrl: String?) : GlideUrl(myUrl) {

        override fun getCacheKey(): String {
            super.getCacheKey()
            // This outer test only checks that myUrl is non-null; a null URL falls to the current
            // time in milliseconds.
            return if (myUrl?.indexOf("?") != null) {
                if (myUrl.indexOf("?") >= 0) {
                    myUrl!!.substring(0, myUrl.indexOf("?"))
                } else myUrl ?: System.currentTimeMillis().toString()

            } else myUrl ?: System.currentTimeMillis().toString()
        }
    }

    /**
     * Styles a section header from the item's mType.
     */
    class ItemHeaderViewHolder(val view: View) : BaseViewHolder(view) {
        var lineView: View? = null
        var statusTextView: TextView? = null
        var descriptionTextView: TextView? = null

        init {
            lineView = view.findViewById(R.id.item_header_line)
            statusTextView = view.findViewById(R.id.item_header_status)
            descriptionTextView = view.findViewById(R.id.item_header_description)
        }

        override fun setData(orderRoomData: MiteeRoom, position: Int, listenser: OnItemClickListener) {
            // mType 4 gets the starting colour and text with the description hidden; 5 or 6 get
            // the ended style with the description shown.
            if(orderRoomData.mType == 4){
                lineView?.setBackgroundColor(view.context.resources.getColor(R.color.color_room_starting))
                statusTextView?.setText(view.context.resources.getString(R.string.room_item_header_starting))
                descriptionTextView?.visibility = View.GONE
            } else {
                lineView?.setBackgroundColor(view.context.resources.getColor(R.color.color_room_end))
                statusTextView?.setText(view.context.resources.getString(R.string.room_item_header_end))
                descriptionTextView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows only the empty layout and keeps the inherited no-op setData.
     */
    class EmptyViewHolder(val view: View) : BaseViewHolder(view) {

    }
}
