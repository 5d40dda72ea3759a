/*
 * WeektimePicker passes timeDuring as 0 and repeats hour and minute as hour2 and minute2, so it
 * reports no real span.
 */
package com.selsarix.miitee.order.picker.contract;

/**
 * Told a start picked as a date (yyyy-MM-dd), its day of the week (Calendar.SUNDAY..SATURDAY) and
 * time, then a length in minutes and the time it ends.
 */
public interface OnWeektimeSelectedListener {
    void onWeektimeSelected(String date, int week, int hour, int minute, int timeDuring, int hour2, int minute2);
}
