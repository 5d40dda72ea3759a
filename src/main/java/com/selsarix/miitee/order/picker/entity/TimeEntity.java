/*
 * Holds an hour, minute and second, built only through the factories. toTimeInMillis turns it back
 * into an instant on the current date, in the default time zone.
 */
package com.selsarix.miitee.order.picker.entity;

import java.util.Calendar;

/**
 * A time of day.
 */
public class TimeEntity {
    private int hour;
    private int minute;
    private int second;

    public static TimeEntity target(int hour, int minute, int second) {
        TimeEntity entity = new TimeEntity();
        entity.hour = hour;
        entity.minute = minute;
        entity.second = second;
        return entity;
    }

    public static TimeEntity now() {
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so 3 pm gives 15.
        return target(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /** The time on today's date. */
    public long toTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Milliseconds are zeroed, so two calls on the same day for the same time give equal
        // values.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
