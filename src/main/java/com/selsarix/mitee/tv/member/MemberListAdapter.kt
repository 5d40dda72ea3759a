/*
 * Feeds a RecyclerView one row per IM group member. Each row is inflated from tv_member_list_item
 * and filled by MemberListViewHolder.bind. Each setMembers call replaces the whole list and
 * redraws every row.
 */
package com.selsarix.mitee.tv.member

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.common.R
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo

/**
 * Empty until setMembers hands it the members and the context that inflates their rows.
 */
class MemberListAdapter : RecyclerView.Adapter<MemberListViewHolder>() {
    private var members: List<V2TIMGroupMemberFullInfo> = emptyList()
    /**
     * onCreateViewHolder inflates with this context, so it must be set first. Before setMembers
     * the list is empty and getItemCount is 0, so no rows are created.
     */
    private lateinit var context: Context

    fun setMembers(context: Context, members: List<V2TIMGroupMemberFullInfo>) {
        this.context = context
        this.members = members
        // The list is swapped as a whole with no diffing, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MemberListViewHolder, position: Int) {
        if (members.isEmpty()) return
        holder.bind(members[position])
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tv_member_list_item, parent, false)
        return MemberListViewHolder(view)
    }
}
