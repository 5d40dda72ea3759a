/*
 * Binds the header row of a member list, where the member's type picks the label and click action
 * of the invite text and meta_info fills the count text. Type 2 posts an InviteEvent on the
 * default EventBus, and type 1 passes the click to the adapter's listener.
 */
package com.selsarix.miitee.member.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.miitee.event.InviteEvent
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.MiteeRoomMember

import org.greenrobot.eventbus.EventBus

class MemberHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var view: View = itemView

    private var tvMember: TextView? = null
    private var tvInvite: TextView? = null

    init {
        tvInvite = view.findViewById(R.id.invite_tv)
        tvMember = view.findViewById(R.id.member_count_tv)
    }

    fun onBind(data: MiteeRoomMember, listener: MiteeDeviceAdapter.OnItemClickListener?, hasTv: Boolean) {
        val type = data.type
        tvMember?.text = data.meta_info


        if (type == 2) {
            tvInvite?.setText(R.string.invite)
        } else if (type == 1) {
            tvInvite?.setText(R.string.add)
        }

        tvInvite?.setOnClickListener {
            if (type == 2) {
                EventBus.getDefault().post(InviteEvent())
            } else if (type == 1) {
                listener?.onItemClick(it, data)
            }
        }
        // Top padding is set on every bind, including 0, so a recycled holder does not keep 24dp
        // from an earlier row; for example, hasTv true with type 1 gives 0.
        view.setPadding(0, (if (hasTv && type == 2) UI.getDp(24) else 0), 0, 0)
    }

}
