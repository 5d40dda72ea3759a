/*
 * Shows the date layout's date wheels together with its time wheels in mode 0, and turns the
 * choice into the listener's date string, weekday, and start and end times.
 */
package com.selsarix.miitee.order.picker;

import android.app.Activity;

import com.selsarix.miitee.order.picker.base.ModalDialog;
import com.selsarix.miitee.order.picker.contract.OnWeektimeSelectedListener;
import com.selsarix.miitee.order.picker.layout.DateWheelLayout;
import com.selsarix.miitee.order.picker.layout.TimeOfHourWheelLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks when a meeting starts: a date and a time of day. It picks no length, so it reports 0
 * minutes, ending at the start.
 */
public class WeektimePicker extends ModalDialog {
    private final DateWheelLayout wheelLayout;
    private OnWeektimeSelectedListener onWeektimeSelectedListener;

    public WeektimePicker(Activity activity) {
        super(activity);
        wheelLayout = new DateWheelLayout(activity);
        wheelLayout.setTimeMode(0);
        setBody(wheelLayout);
    }

    public final DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnWeektimeSelectedListener(OnWeektimeSelectedListener listener) {
        this.onWeektimeSelectedListener = listener;
    }

    @Override
    protected void onOk() {
        // With no listener nothing is computed and OK only closes the sheet.
        if (onWeektimeSelectedListener == null) {
            return;
        }
        int year = wheelLayout.getSelectedYear();
        int month = wheelLayout.getSelectedMonth();
        int day = wheelLayout.getSelectedDay();
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and other fields, so only the picked date decides
        // DAY_OF_WEEK.
        calendar.clear();
        // Calendar months are 0-based while the wheel's are 1-based; e.g. 2024, 3, 5 sets 5 March
        // 2024, a Tuesday, so DAY_OF_WEEK gives Calendar.TUESDAY (3).
        calendar.set(year, month - 1, day);
        TimeOfHourWheelLayout time = wheelLayout.getTimeWheelLayout();
        int hour = time.getSelectedHour();
        int minute = time.getSelectedMinute();
        // Locale.ROOT keeps ASCII digits whatever the device locale; 2024, 3, 5 becomes
        // "2024-03-05".
        String date = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
        // The end hour and minute repeat the start because the length passed is 0.
        onWeektimeSelectedListener.onWeektimeSelected(date, calendar.get(Calendar.DAY_OF_WEEK), hour, minute, 0, hour, minute);
    }
}
