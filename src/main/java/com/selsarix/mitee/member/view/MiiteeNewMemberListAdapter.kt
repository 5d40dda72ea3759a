/*
 * Shows room members in rows whose layout comes from each member's type. updateMembers replaces
 * the whole list and redraws it. On phone or pad, type 0 becomes a new-member row and any other
 * type a "more" row. On TV every row uses the TV layout with InviteItemNewViewHolder. Clicks
 * report the position, member and view to itemClickListener.
 */
package com.selsarix.mitee.member.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class MiiteeNewMemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable, so code that edits it directly must also notify the adapter itself.
     */
    val members: MutableList<MiteeRoomMember> = LinkedList()

    var itemClickListener: (position: Int, member: MiteeRoomMember, view: View) -> Unit = { _, _, _ -> }

    private fun dispatchItemClick(position: Int, view: View) {
        itemClickListener(position, members[position], view)
    }

    /**
     * A null list leaves the adapter empty, and notifyDataSetChanged redraws every row.
     */
    fun updateMembers(newContacts: List<MiteeRoomMember>?) {
        members.clear()
        newContacts?.let { members.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return members[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val isPhoneOrPad = AppConfig2.AppConfigHolder.isPhone() || AppConfig2.AppConfigHolder.isPad()
        val view = if (isPhoneOrPad) {
            if (viewType == 0) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_new_member, parent, false)
            } else
                LayoutInflater.from(parent.context).inflate(R.layout.item_member_more, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_member_tv, parent, false)
        }
        // The holder choice repeats the layout test above, so each holder gets the layout it
        // expects.
        return if (isPhoneOrPad) {
            if (viewType == 0) {
                InviteItemNewViewHolder(view)
            } else
                MemberMoreItemViewHolder(view)
        } else {
            InviteItemNewViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = members[position]

        // Binding dispatches on the holder's class, because both holder types come from this one
        // adapter.
        if (holder is InviteItemNewViewHolder) {
            (holder as InviteItemNewViewHolder).bindMember(item)
        } else if (holder is MemberMoreItemViewHolder) {
            (holder as MemberMoreItemViewHolder).bindMember(item)
        }

        holder.itemView.setOnClickListener { view -> dispatchItemClick(position, view) }

    }

    override fun getItemCount(): Int {
        return members.size
    }

}
