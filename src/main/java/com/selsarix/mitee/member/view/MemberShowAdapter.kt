/*
 * Backs a RecyclerView of room members that are kept in a LinkedList and replaced as a whole by
 * setMembers, which rebinds every row. Each member's memberType decides the row kind: 1 or 2 gives
 * a header row, anything else a content row, and onCreateViewHolder inflates the matching layout.
 * Content rows pass clicks to two caller-supplied callbacks: one for the screen control, and one
 * for the whole row unless the member is a screen. Header rows only bind data. Binds that carry
 * payloads refresh just the role and call status of content rows.
 */
package com.selsarix.mitee.member.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

import java.util.LinkedList

class MemberShowAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * LinkedList indexing walks the nodes, so each members[position] lookup takes time
     * proportional to the position.
     */
    private val members = LinkedList<MiteeRoomMember>()

    /**
     * Both callbacks start as no-ops, so binding works before setListener or setDetailListener is
     * called; each receives the position, the member and the clicked view.
     */
    private var listener: (Int, MiteeRoomMember, View) -> Unit = { _: Int, _: MiteeRoomMember, _: View ->  }
    private var detailListener: (Int, MiteeRoomMember, View) -> Unit = { _: Int, _: MiteeRoomMember, _: View ->  }

    private enum class Style { STYLE_MEMBER_HEADER, STYLE_MEMBER_CONTENT }

    fun setDetailListener(detailListener: (Int, MiteeRoomMember, View) -> Unit) {
        this.detailListener = detailListener
    }

    fun setListener(listener: (Int, MiteeRoomMember, View) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun getItemViewType(position: Int): Int {
        // Style ordinals act as view type ids, header 0 and content 1; for example, memberType 2
        // gives 0 and memberType 3 gives 1.
        return if (members[position].memberType == 2 || members[position].memberType == 1) {
            Style.STYLE_MEMBER_HEADER.ordinal
        } else {
            Style.STYLE_MEMBER_CONTENT.ordinal
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = members[position]
        when (holder) {
            is MemberShowContentItemViewHolder -> {
                holder.bindMember(d)
                holder.screenControlView.setOnClickListener {
                    // The member is looked up when the click fires, using the position captured at
                    // bind time; setMembers triggers a full rebind, which keeps the two in step.
                    listener.invoke(position, members[position], it)
                }
                if (!d.is_screen) {
                    holder.itemView.setOnClickListener {
                        detailListener.invoke(position, members[position], it)
                    }
                } else {
                    // a recycled holder must not keep the detail listener of a previous member
                    holder.itemView.setOnClickListener(null)
                }
            }
            is MemberShowHeadItemViewHolder -> {
                holder.bindMember(d)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Style.STYLE_MEMBER_HEADER.ordinal) {
            // header row layout
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member_show_head, parent, false)
            return MemberShowHeadItemViewHolder(view)
        }
        // member content row layout
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member_show_content, parent, false)
        return MemberShowContentItemViewHolder(view)
    }

    fun setMembers(list: List<MiteeRoomMember>?) {
        members.clear()
        // A null list leaves the adapter empty, so getItemCount returns 0.
        list?.let{ members.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind. Any payload, whatever it contains, only calls
        // bindRoleAndCallStatus, and header rows stay unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return;
        }
        val d = members[position]
        when (holder) {
            is MemberShowContentItemViewHolder -> {
                holder.bindRoleAndCallStatus(d)
            }
        }
    }
}
