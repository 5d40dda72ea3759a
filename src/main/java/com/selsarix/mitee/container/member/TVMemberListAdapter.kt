/*
 * Lists room members in a RecyclerView: entries with memberType 1 become a count row from
 * item_more_member, and all others become a member row from item_tv_member. A full bind fills the
 * row and sets a click listener. A bind with payloads refreshes only the member's role and call
 * state, or the count.
 */
package com.selsarix.mitee.container.member

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class TVMemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val members: MutableList<MiteeRoomMember> = LinkedList()
    private var listener: (Int, MiteeRoomMember, View) -> Unit = { _, _, _ -> }

    /**
     * Null just empties the list; otherwise the contents are copied in.
     */
    fun setMembers(newMembers: List<MiteeRoomMember>?) {
        members.clear()
        if (newMembers != null) {
            members.addAll(newMembers)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Only memberType 1 maps to the header style; any other value is shown as a member.
     */
    override fun getItemViewType(position: Int): Int {
        return if (members[position].memberType == 1) {
            Style.STYLE_MEMBER_HEADER.ordinal
        } else {
            Style.STYLE_MEMBER_CONTENT.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemTvMemberViewHolder) {
            val itemHolder = holder as ItemTvMemberViewHolder
            itemHolder.bind(members[position])
        }else if (holder is ItemTvMoreViewHolder) {
            val itemHolder = holder as ItemTvMoreViewHolder
            itemHolder.bind(members[position])
        }
        // Each click reports the position captured at this bind.
        holder.itemView.setOnClickListener { onItemClick(this, position, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (Style.STYLE_MEMBER_HEADER.ordinal == viewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_more_member, parent, false)
            return ItemTvMoreViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tv_member, parent, false)
            return ItemTvMemberViewHolder(view)
        }
    }



    /**
     * Any non-empty payload list skips the name and avatar reload; the payload contents are not
     * inspected.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (holder is ItemTvMemberViewHolder) {
                holder.bindState(members[position])
            }else if (holder is ItemTvMoreViewHolder) {
                holder.bind(members[position])
            }
        }
    }

    private enum class Style {
        STYLE_MEMBER_HEADER,
        STYLE_MEMBER_CONTENT
    }

    companion object {
        private fun onItemClick(adapter: TVMemberListAdapter, position: Int, view: View) {
            // Looks up the member at the position and passes it, with the position and view, to
            // the listener.
            adapter.listener(position, adapter.members[position], view)
        }
    }
}
