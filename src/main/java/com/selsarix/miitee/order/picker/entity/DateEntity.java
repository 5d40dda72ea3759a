/*
 * A plain holder made only through the target factories; nothing checks that the values form a
 * real date.
 */
package com.selsarix.miitee.order.picker.entity;

import java.util.Calendar;

/**
 * A day; the month is 1-based.
 */
public class DateEntity {
    private int year;
    private int month;
    private int day;

    public static DateEntity target(int year, int month, int day) {
        DateEntity entity = new DateEntity();
        entity.year = year;
        entity.month = month;
        entity.day = day;
        return entity;
    }

    public static DateEntity target(Calendar calendar) {
        // Calendar.MONTH is 0-based, so one is added; March gives 3.
        return target(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Comparable as a number, e.g. 2024-03-05 gives 20240305. */
    public long toValue() {
        // Month and day each fit in two digits, so the fields don't overlap and the order of the
        // numbers follows calendar order.
        return year * 10000L + month * 100L + day;
    }
}
