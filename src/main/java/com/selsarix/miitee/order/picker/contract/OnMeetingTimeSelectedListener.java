/*
 * MeetingTimePicker calls it on OK with the time wheels' values.
 */
package com.selsarix.miitee.order.picker.contract;

/**
 * Told the meeting length picked, in hours and minutes.
 */
public interface OnMeetingTimeSelectedListener {
    void onMeetingTimeSelected(int hour, int minute);
}
