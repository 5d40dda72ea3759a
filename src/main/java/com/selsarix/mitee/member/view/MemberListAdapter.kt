/*
 * Backs a RecyclerView with one flat list of room members, where each entry's type picks its row:
 * 0 gives a member row, 1 and 2 give header rows, and any other value gives a room row.
 * setMemberList replaces the list and recounts how many entries share each uid, and that count is
 * passed to member rows when they are bound. hasTv is set from outside or recomputed by
 * removeItem; it sets header 2's top padding and is passed to header binding. removeItem drops one
 * member, then keeps the first entry in step with the number of type 3 entries.
 */
package com.selsarix.mitee.member.view

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.miitee.member.view.MemberHeaderViewHolder
import com.selsarix.miitee.member.view.MiiteeRoomItemViewHolder
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.user.UserGlobal

import java.util.HashMap
import java.util.LinkedList

class MemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds headers and members together, so indexes here are adapter positions, and
     * getItemViewType reads each entry's type from this list.
     */
    var dataList: MutableList<MiteeRoomMember> = LinkedList()
    private var mOnItemClickListener: MiteeDeviceAdapter.OnItemClickListener? = null
    private var hasTv = false

    /**
     * Maps a uid to how many entries in dataList carry it, and entries with an empty uid are
     * skipped; only setMemberList rebuilds it, so removeItem leaves the counts as they were.
     */
    var sameUserCountMap: MutableMap<String, Int> = HashMap()

    val memberList: List<MiteeRoomMember>
        get() = dataList


    //当前会议创建人id
    private val createUid: String

    //当前会议是否是预约会议
    private val isOrderMeeting: Boolean

    constructor(isOrderMeeting: Boolean, createUid: String) : super() {
        this.isOrderMeeting = isOrderMeeting
        this.createUid = createUid
    }

    fun setMemberList(memberList: List<MiteeRoomMember>?) {
        dataList.clear()
        sameUserCountMap.clear()
        memberList?.forEach {
            dataList.add(it)
            if (!TextUtils.isEmpty(it.uid)) {
                if (sameUserCountMap.containsKey(it.uid)) {
                    // Example: three entries with uid "a" leave the map holding "a" to 3.
                    sameUserCountMap[it.uid] = sameUserCountMap[it.uid]!! + 1
                } else {
                    sameUserCountMap[it.uid] = 1
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val itemView: View =
                    LayoutInflater.from(parent.context).inflate(R.layout.member_item_view, parent, false);
                itemView.setTag(viewType)
                MemberItemViewHolder(itemView, isOrderMeeting, createUid);
            }
            // header items
            1, 2 -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_member_header, parent, false);
                itemView.setTag(viewType)
                // Padding is set only when the holder is created, so a holder made before hasTv
                // changes keeps its old padding until a new one is inflated.
                if (viewType == 2 && hasTv) {
                    itemView.setPadding(0, UI.getDp(24), 0, 0)
                } else {
                    itemView.setPadding(0, 0, 0, 0)
                }
                MemberHeaderViewHolder(itemView);
            }
            else -> {
                val itemView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.member_item_view, parent, false);
                itemView.setTag(viewType)
                // Every other type, including 3, which removeItem counts as a room, reuses the
                // member layout with a room view holder.
                MiiteeRoomItemViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val info = dataList[position]
        if (holder is MemberHeaderViewHolder) {
            holder.onBind(info, mOnItemClickListener, hasTv);
        } else if (holder is MemberItemViewHolder) {
            // The count is null for a uid that is not in the map, such as an empty uid.
            holder.setMemberInfo(info, sameUserCountMap[info.uid])
        } else if (holder is MiiteeRoomItemViewHolder) {
            holder.onBind(info, mOnItemClickListener, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    fun setOnItemClickListener(onItemClickListener: MiteeDeviceAdapter.OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun setHasTvMember(hasTv: Boolean) {
        this.hasTv = hasTv
    }

    @Synchronized
    fun removeItem(userID: String): Int {
        Log.d("MiteeDevice", "removeItem = $userID")
        if (itemCount > 0) {
            // Checked before the removal, so losing the last room can be told apart from never
            // having had any rooms.
            val hadRooms = dataList.any { it.type == 3 }
            dataList.size.let {
                for (i in 0 until it) {
                    if (dataList[i].uid == userID) {
                        Log.d("MiteeDevice", "removeItem find index = $i")
                        // Only the first entry with this uid is removed; later entries with the
                        // same uid stay.
                        dataList.removeAt(i)
                        break
                    }
                }
            }

            dataList.size.let {
                var cnt = 0
                for (i in 0 until it) {
                    if (dataList[i].type == 3)
                        cnt++
                }
                // With no rooms left, index 0 is removed only if rooms existed before, which
                // treats the first entry as the rooms header; otherwise index 0's meta_info is
                // rewritten with the count, so cnt 2 formats the string with 2.
                if (cnt == 0) {
                    if (hadRooms && dataList.isNotEmpty()) dataList.removeAt(0)
                } else
                    dataList[0].meta_info =
                        UserGlobal.appContext
                            .getString(R.string.miitee_rooms_count_no_parentheses, cnt)
                // Ends true exactly when at least one type 3 entry remains.
                hasTv = cnt != 0
            }
        }
        notifyDataSetChanged()
        // Returns the size after removal, headers included.
        return dataList.size
    }
}
