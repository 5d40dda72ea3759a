/*
 * Creates a meeting as the signed-in phone user with the app's CreateMeetingHelper and returns the
 * meeting screen the app opens.
 */
package com.selsarix.testing

import android.content.Context
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.mitee.create.CreateMeetingHelper
import org.robolectric.RuntimeEnvironment

/**
 * A meeting the signed-in phone user holds: made with the app's own CreateMeetingHelper (the
 * server room, its activity, the IM groups, the RTC room), its screen opened as the app opens it.
 */
object Meetings {

    fun create(screens: Screens, topic: String = "周会"): MeetingMainActivity {
        val context: Context = RuntimeEnvironment.getApplication()
        // Binds the room service before the helper runs. follow then waits for MeetingMainActivity
        // and skips any other screens started on the way.
        StandIns.bindRoomService()
        CreateMeetingHelper(context).createMeeting(context, topic)
        return screens.follow(MeetingMainActivity::class.java)
    }
}
