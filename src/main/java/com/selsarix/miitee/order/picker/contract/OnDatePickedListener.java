/*
 * DatePicker calls it once per OK press, before the sheet closes.
 */
package com.selsarix.miitee.order.picker.contract;

/**
 * Told the date picked when the date picker's OK is pressed; the month is 1-based.
 */
public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
