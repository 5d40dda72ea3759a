/*
 * Gives the text for an hour or minute value; TimeOfHourFormatter implements it.
 */
package com.selsarix.miitee.order.picker.contract;

public interface TimeFormatter {
    String formatHour(int hour);

    String formatMinute(int minute);
}
