/*
 * Feeds a carousel of room member cards. setMembers swaps the list and redraws everything, and
 * onCreateViewHolder inflates item_screen into a CardViewHolder. Binding maps each adapter
 * position onto a member by taking the position modulo the list size. With more than three members
 * the count is reported as Int.MAX_VALUE, so positions wrap around the list without end. A bind
 * with payloads only refreshes the microphone state through refreshState, while a full bind also
 * sets the nickname and the pad visibility.
 */
package com.selsarix.mitee.container.screen

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import java.util.LinkedList

class ScreenListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        val listener: (clickType: Int, member: MiteeRoomMember, view: View?) -> Unit = { _, _, _ ->
        }
    }

    private var members : List<MiteeRoomMember> = LinkedList()

    /**
     * Stores the list reference as passed, then notifyDataSetChanged rebinds every visible card
     * because no finer change is known.
     */
    fun setMembers(newMembers: List<MiteeRoomMember>) {
        members = newMembers
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // More than three members: report an endless list so the cards loop
        if (members.size > 3) return Int.MAX_VALUE
        // Three or fewer members are each shown once, without looping.
        return members.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) {
            // Modulo wraps the looping positions back into the list; for example, with five
            // members position 7 binds the member at index 2.
            holder.bind(members[position%members.size])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_screen, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind; any payload, whatever it holds, only redraws
        // the microphone state.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (holder is CardViewHolder) {
            holder.refreshState(members[position%members.size])
        }
    }

    class CardViewHolder : RecyclerView.ViewHolder {
        private val nameView : TextView
        private val speakingButton : TextView
        private val specialPadButton : ImageView
        private val padView : TextView

        constructor(itemView: View) : super(itemView) {
            nameView = itemView.findViewById(R.id.deviceName)
            speakingButton = itemView.findViewById(R.id.speakingBtn)
            specialPadButton = itemView.findViewById(R.id.specialPadBtn)
            padView = itemView.findViewById(R.id.id_miitee_pad)
        }

        /**
         * Maps call_status to the speaking button's icon, text and colour. A value of 1 selects
         * the tv_open_mic look, 2 selects the tv_close_mic look, and any other value, including 0
         * or unknown codes, selects the tv_none_mic look.
         */
        public fun refreshState(miiteeRoomMember : MiteeRoomMember) {

            Log.d("MiteeTV", "refreshState : call_status=" + miiteeRoomMember.call_status + "")
            if(miiteeRoomMember.call_status == 1) {
                speakingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_microphone_speaking, 0, 0, 0)
                speakingButton.setText(R.string.tv_open_mic)
                speakingButton.setTextColor(itemView.context.resources.getColor(R.color.color_mic_on))
            } else if (miiteeRoomMember.call_status == 2) {
                speakingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_microphone_speaking_mute, 0, 0, 0)
                speakingButton.setText(R.string.tv_close_mic)
                speakingButton.setTextColor(itemView.context.resources.getColor(R.color.color_mic_off))
            } else {
                speakingButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.image_microphone_no_speaking, 0, 0, 0)
                speakingButton.setText(R.string.tv_none_mic)
                speakingButton.setTextColor(itemView.context.resources.getColor(R.color.color_mic_no))
            }
        }

        public fun bind(miiteeRoomMember : MiteeRoomMember) {
            nameView.setText(miiteeRoomMember.nickname)
            refreshState(miiteeRoomMember)
            // The pad icon and the pad label are shown together only when xBindedScreenSize is at
            // least one. Both are set on every bind because recycled holders keep the previous
            // member's visibility.
            if (miiteeRoomMember.xBindedScreenSize > 0) {
                specialPadButton.setVisibility(View.VISIBLE)
                padView.visibility = View.VISIBLE
            } else {
                specialPadButton.setVisibility(View.GONE)
                padView.visibility = View.GONE
            }

        }
    }
}
