/*
 * Asks its layout about 12-hour mode on every call, so a mode change takes effect without a new
 * formatter.
 */
package com.selsarix.miitee.order.picker.impl;

import com.selsarix.miitee.order.picker.contract.TimeFormatter;
import com.selsarix.miitee.order.picker.layout.TimeOfHourWheelLayout;

import java.util.Locale;

/**
 * Two digits for minutes and, on a 24-hour wheel, for hours ("09:05"); a 12-hour wheel shows
 * hours as they are.
 */
public class TimeOfHourFormatter implements TimeFormatter {
    private final TimeOfHourWheelLayout wheelLayout;

    public TimeOfHourFormatter(TimeOfHourWheelLayout wheelLayout) {
        this.wheelLayout = wheelLayout;
    }

    @Override
    public String formatHour(int hour) {
        // Locale.ROOT keeps ASCII digits; 9 gives "09" on a 24-hour wheel and "9" on a 12-hour
        // one.
        return wheelLayout.isHour12Mode() ? String.valueOf(hour) : String.format(Locale.ROOT, "%02d", hour);
    }

    @Override
    public String formatMinute(int minute) {
        return String.format(Locale.ROOT, "%02d", minute);
    }
}
