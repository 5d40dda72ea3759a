/*
 * Reuses the date wheel layout with the date hidden and the time wheels shown, and on OK reports
 * the hour and minute the time wheels show as a meeting length.
 */
package com.selsarix.miitee.order.picker;

import android.app.Activity;

import com.selsarix.miitee.order.picker.base.ModalDialog;
import com.selsarix.miitee.order.picker.contract.OnMeetingTimeSelectedListener;
import com.selsarix.miitee.order.picker.layout.DateWheelLayout;
import com.selsarix.miitee.order.picker.layout.TimeOfHourWheelLayout;

/**
 * Picks how long a meeting lasts, as hours and minutes.
 */
public class MeetingTimePicker extends ModalDialog {
    private final DateWheelLayout wheelLayout;
    private OnMeetingTimeSelectedListener onMeetingTimeSelectedListener;

    public MeetingTimePicker(Activity activity) {
        super(activity);
        wheelLayout = new DateWheelLayout(activity);
        // Hides the whole date part, then shows the time wheels in mode 0.
        wheelLayout.setDateMode(-1);
        wheelLayout.setTimeMode(0);
        setBody(wheelLayout);
    }

    public final DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnMeetingTimeSelectedListener(OnMeetingTimeSelectedListener listener) {
        this.onMeetingTimeSelectedListener = listener;
    }

    @Override
    protected void onOk() {
        TimeOfHourWheelLayout time = wheelLayout.getTimeWheelLayout();
        // Without a listener OK only closes the sheet; any second the time layout holds is not
        // reported.
        if (onMeetingTimeSelectedListener != null) {
            onMeetingTimeSelectedListener.onMeetingTimeSelected(time.getSelectedHour(), time.getSelectedMinute());
        }
    }
}
