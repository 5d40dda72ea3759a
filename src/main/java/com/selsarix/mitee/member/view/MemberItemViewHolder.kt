/*
 * Binds a MiteeRoomMember into a member-list row with its avatar, uid, name, an optional role
 * marker and a PC icon. setVoiceStatus separately shows a speaking or not-speaking string.
 * isOrderMeeting is fixed per holder and suppresses both the role marker and the PC icon.
 */
package com.selsarix.mitee.member.view

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selsarix.miitee.util.CircleTransform
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember

class MemberItemViewHolder(val view: View, val isOrderMeeting: Boolean, val createUid: String?) : RecyclerView.ViewHolder(view) {
    var member_avatar: ImageView = view.findViewById(R.id.member_avatar)
    var member_name: TextView = view.findViewById(R.id.member_name)
    var member_uid: TextView = view.findViewById(R.id.member_uid)
    val member_platform: TextView = view.findViewById(R.id.member_type_platform)
    var member_voice_status: TextView = view.findViewById(R.id.member_voice_status)
    val member_role: View = view.findViewById(R.id.member_role)

    fun setVoiceStatus(voice:Boolean){
        member_voice_status.text = if (voice) view.context.getString(R.string.miitee_speaking) else
            view.context.getString(R.string.miitee_no_speak)
    }

    /**
     * Null info leaves the row as it was.
     */
    fun setMemberInfo(info: MiteeRoomMember?, count: Int?) {
        if (info != null) {
            if (info.avatar != null) {
                // Placeholder and error both use the default avatar, so rows that are loading or
                // failed show it, and a null avatar starts no load.
                Glide.with(view.context).load(info.avatar)
                    .placeholder(R.drawable.member_list_avatar_default)
                    .error(R.drawable.member_list_avatar_default).transform(CircleTransform(2,-1)).into(member_avatar)
            }
            member_uid.text = info.uid
            // Clearing the name's drawable and hiding the role view first keeps a recycled row
            // from carrying the previous member's PC icon or role marker.
            member_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            member_role?.visibility = View.GONE;
            if(isOrderMeeting ){
               member_role?.visibility = View.GONE;
            }else{
                // Role 1 is the only value that shows the role marker, and only outside order
                // meetings.
                if(1 == info.role){
                   member_role?.visibility = View.VISIBLE
                }
                // PC platforms get a PC icon next to the name
                if(info.platform == 4 || info.platform ==  5  || info.platform ==  7){
                    // The icon goes in the right-hand slot, after the name text.
                    member_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_member_pc_new, 0)
                }
            }
            Log.e("MiteeReport", "devicename = " + info.nickname);
            val name = if (TextUtils.isEmpty(info.nickname)) view.context.getString(R.string.miitee_unknow_user) else info.nickname
            member_name.text = name
        }
    }

    /**
     * Maps platform 4 or 5 to the PC label and 1 or 2 to the mobile label, each wrapped in
     * full-width parentheses. Any other value, including 7, gives an empty string.
     */
    private fun getPlatformName(info: MiteeRoomMember): String {
        if (info.platform == 4 || info.platform == 5
        ) {
            return "（" + view.context.getString(R.string.device_type_pc) + "）"
        } else if (info.platform == 1 || info.platform == 2) {
            return "（" + view.context.getString(R.string.device_type_mobile) + "）"
        }
        return ""
    }

}
