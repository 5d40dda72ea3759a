/*
 * Maps the three entries of the bottom-sheet menu onto the order detail screen, reading the
 * meeting's topic, times, place and room id from it at the moment of the tap.
 */
package com.selsarix.miitee.order

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog

/**
 * The booked meeting's options: edit it in the booking screen, or end or delete it after the
 * user confirms.
 */
class OrderConfigClickListener(private val activity: OrderDetailActivity) :
    OrderConfigOfBottomDialogFragment.OnItemClickListener {

    override fun updateOrderMeeting() {
        // The place is null when orderRoom, its extra or its appointment is missing.
        OrderMainActivity.start(
            activity, activity.meetingTopic, activity.startTime, activity.endTime,
            activity.orderRoom?.extra?.appointment?.place, activity.roomId, true
        )
    }

    override fun finishMeeting() {
        // Does nothing while the screen has no quit dialog; this listener never builds one.
        activity.quitDialog?.show()
    }

    override fun deleteMeeting() {
        // The delete dialog is built on first use and kept on the activity, so later taps reuse
        // the same dialog; its right button goes to QuitDialogListener.
        if (activity.deleteDialog == null) {
            activity.deleteDialog = SDialog(
                activity,
                activity.getString(R.string.miitee_delete_meeting_tips),
                "",
                activity.getString(R.string.t_cancel),
                activity.getString(R.string.miitee_delete_meeting),
                R.color.mitee_exit_cancel_color,
                R.color.mitee_exit_ok_color,
                QuitDialogListener(activity)
            )
        }
        activity.deleteDialog?.show()
    }
}
