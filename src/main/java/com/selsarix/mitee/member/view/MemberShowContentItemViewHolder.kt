/*
 * Binds one room member into a list row: name, bound-device count, a self tag, the avatar, an
 * owner badge and a call-status icon. bindMember sets text and visibility first, then picks a
 * default image by whether the member is a screen, and either shows that default or starts a Glide
 * load. bindRoleAndCallStatus runs only once the avatar is settled. With no avatar URL it runs
 * straight away; otherwise it runs from the Glide listener. Name widths are capped later, in a
 * task posted to run after layout.
 */
package com.selsarix.mitee.member.view

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.tv.utils.getUniquePseudoId
import com.selsarix.mitee.user.UserManager

class MemberShowContentItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val avatarView = view.findViewById<ImageView>(R.id.avatar)
    private val nameView = view.findViewById<TextView>(R.id.member_name)
    private val deviceNameView = view.findViewById<TextView>(R.id.memeber_device_name)
    private val roleOwnerView = view.findViewById<ImageView>(R.id.role_owner)
    private val volumeView = view.findViewById<ImageView>(R.id.volume)
    val screenControlView = view.findViewById<TextView>(R.id.screen_control)
    private val isSelfView = view.findViewById<TextView>(R.id.is_self_tv)
    val rootView = view

    /**
     * Caps both text widths at the row width minus UI.dp(180), leaving that space for the row's
     * other views. For example, a 900-pixel row where UI.dp(180) gives 360 leaves 540 pixels for
     * each text.
     */
    private fun adjustNameWidths(holder: MemberShowContentItemViewHolder) {
        val cardWidth = holder.rootView.width
        val nameViewMaxWidth = cardWidth - UI.dp(180)
        holder.nameView.maxWidth = nameViewMaxWidth
        holder.deviceNameView.maxWidth = nameViewMaxWidth
    }

    fun bindMember(member: MiteeRoomMember?) {
        rootView.measure(0, 0)
        // Posting defers the cap until after the pending layout pass, so rootView.width is the
        // laid-out width rather than the 0 of a view not yet laid out.
        rootView.post { adjustNameWidths(this@MemberShowContentItemViewHolder) }
        val myUid = UserManager.getImUserInfo().uid
        // The row counts as the current user only if both the account uid and this device's pseudo
        // id match. The same account joined from another device is not tagged as self.
        val isSelf = TextUtils.equals(myUid, member?.uid) && TextUtils.equals(
            getUniquePseudoId(),
            member?.did
        )
        android.util.Log.e("AAAA","info did = ${member?.did}")
        android.util.Log.e("AAAA","info uid = ${member?.uid}")
        android.util.Log.e("AAAA","A uid = ${UserManager.getImUserInfo().uid}")
        android.util.Log.e("AAAA","A did = ${getUniquePseudoId()}")
        android.util.Log.e("AAAA","isSelf = $isSelf")
        // A null member makes the comparison false and takes the user branch. Each branch ends
        // with the fallback image used below as placeholder, error and no-avatar image.
        val defaultImageResId  = if (member?.is_screen==true) {
            nameView.text = member?.nickname ?: rootView.context?.getString(R.string.tv_name_default)
            val default = R.drawable.icon_default_device
            // A positive count shows the formatted line, for example 3 filled into
            // mitee_pad_count; 0 or less hides it.
            if (member.xBindedScreenSize>0) {
                deviceNameView.visibility= View.VISIBLE
                val xSize = deviceNameView.context.getString(R.string.mitee_pad_count)
                deviceNameView.text = String.format(xSize, member.xBindedScreenSize)
            } else {
                deviceNameView.visibility= View.GONE
            }
            Log.d("MiteeMember", ">>>>> screen name=${member.nickname}, did=${member.did}, xBindedScreenSize=${member.xBindedScreenSize}")
            screenControlView.visibility = android.view.View.VISIBLE
            default
        } else {
            val default = R.drawable.member_list_avatar_default
            deviceNameView.visibility= View.GONE
            screenControlView.visibility = android.view.View.GONE
            nameView.text = member?.nickname ?: rootView.context?.getString(R.string.tv_user_name_default)
            default
        }

        isSelfView.visibility = if (isSelf) View.VISIBLE else View.GONE
        if (member == null || TextUtils.isEmpty(member.avatar)) {
            // Clearing cancels any Glide request still pending on this reused ImageView, so an
            // earlier member's avatar cannot land after the default is set.
            Glide.with(rootView.context).clear(avatarView)
            avatarView.setImageResource(defaultImageResId)
            bindRoleAndCallStatus(member)
        } else {
            // Both listener callbacks return true, which tells Glide the result is handled. Glide
            // then does not put the image or error drawable into avatarView itself, so the
            // callbacks set it and then bind role and call status.
            Glide.with(rootView.context)
                .load(member.avatar)
                .placeholder(defaultImageResId)
                .error(defaultImageResId)
                .centerCrop()
                .listener(object : RequestListener<Drawable?> {
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource == null) {
                            avatarView.setImageResource(defaultImageResId)
                        } else {
                            avatarView.setImageDrawable(resource)
                        }
                        bindRoleAndCallStatus(member)
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        avatarView.setImageResource(defaultImageResId)
                        bindRoleAndCallStatus(member)
                        return true
                    }

                })
                .into(avatarView)

        }
    }

    /**
     * Role 1 shows the owner badge; any other role, or a null member, hides it.
     */
    fun bindRoleAndCallStatus(member: MiteeRoomMember?) {
        if (member != null && member.role == 1) {
            roleOwnerView.visibility = View.VISIBLE
        } else {
            roleOwnerView.visibility = View.GONE
        }

        // call_status selects the volume indicator icon
        volumeView.visibility = View.GONE
        // Status 1 shows the volume-on icon and 2 the mute icon; 0, null or any other value stays
        // hidden through the reset above.
        when (member?.call_status) {
            0 -> {
                volumeView.visibility = View.GONE
            }

            1 -> {
                volumeView.visibility = View.VISIBLE
                volumeView.setImageResource(R.drawable.item_volume_on)
            }

            2 -> {
                volumeView.visibility = View.VISIBLE
                volumeView.setImageResource(R.drawable.item_mute_icon)
            }

        }
    }

}
