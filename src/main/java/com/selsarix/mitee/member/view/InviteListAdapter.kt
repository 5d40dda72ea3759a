/*
 * Lists room members followed by one trailing add row, so the position equal to dataList.size
 * always marks that extra row. Both row kinds share one layout and InviteItemViewHolder, and the
 * add row only differs by its avatar image. setMemberList replaces the contents and redraws
 * everything, and clicks on any row go to a MiteeDeviceAdapter.OnItemClickListener.
 */
package com.selsarix.mitee.member.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

import java.util.LinkedList

class InviteListAdapter : RecyclerView.Adapter<InviteItemViewHolder>() {

    private val dataList: MutableList<MiteeRoomMember> = LinkedList();
    private val addItem = 1;
    var listener : MiteeDeviceAdapter.OnItemClickListener? = null;

    fun setMemberList(list: List<MiteeRoomMember>?) {
        dataList.clear()
        if (list != null) {
            dataList.addAll(list)
        }
        notifyDataSetChanged();
    }

    fun getMemberList(): List<MiteeRoomMember> {
        // Returns the backing list itself, so it reflects later setMemberList calls.
        return dataList
    }

    override fun getItemViewType(position: Int): Int {
        // With 2 members, positions 0 and 1 are type 0, and position 2, the add row, is addItem.
        return if (position == dataList.size)  addItem else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.invite_item_view, parent, false)
        return InviteItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The extra one is the add row, so an empty or null list still shows a single row.
        return dataList.size + 1;
    }

    override fun onBindViewHolder(holder: InviteItemViewHolder, position: Int) {
        var member: MiteeRoomMember? = null;
        if (position == dataList.size) {
            // For the add row, only the avatar image is set here.
            holder.inviteAvatar.setImageResource(R.drawable.add_people)
        }else{
            member = dataList[position];
            holder.setMemberInfo(member);
        }

        // the trailing "add" item reports a null member
        holder.itemView.setOnClickListener{
            listener?.onItemClick(holder.itemView,member)
        }
    }

}
