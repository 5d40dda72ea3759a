/*
 * Fills the header from the meeting detail and the logged-in user, and forwards invite clicks to a
 * listener set from outside. The topic is read once in onInit, so a later topic change does not
 * show. The ID line is refreshed whenever refreshUserInfo is called.
 */
package com.selsarix.miitee.meeting.v2.view

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.mitee.user.UserManager

/**
 * The large screen's header in a meeting: the meeting's topic, the screen's Miitee ID, and the
 * invite button that shows the invite QR code.
 */
class TVMeetingHeaderWrapperPresenter(context: AppCompatActivity, private val rootView: View) :
    BaseMeetingControlPresenter(context) {
    private val topicView: TextView? = rootView.findViewById(R.id.tv_meeting_topic)
    private val miiteeIdView: TextView? = rootView.findViewById(R.id.tv_meeting_miitee_id)
    private val inviteView: View? = rootView.findViewById(R.id.tv_meeting_invite)
    private var onInviteClick: (() -> Unit)? = null

    override fun onInit() {
        topicView?.text = meetingDetail?.topic
        inviteView?.setOnClickListener { onInviteClick?.invoke() }
        refreshUserInfo()
    }

    fun setOnInviteClick(listener: () -> Unit) {
        onInviteClick = listener
    }

    /** The screen's account changed: its Miitee ID is shown again. */
    fun refreshUserInfo() {
        val miiteeId = UserManager.getImUserInfo()?.miitee_id
        // A missing user or ID leaves the placeholder with no value rather than the word null.
        miiteeIdView?.text = rootView.context.getString(R.string.tv_meeting_miitee_id, miiteeId ?: "")
    }
}
