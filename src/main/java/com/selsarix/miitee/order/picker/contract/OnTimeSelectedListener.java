/*
 * TimePicker calls it on OK with its wheels' hour, minute and second.
 */
package com.selsarix.miitee.order.picker.contract;

public interface OnTimeSelectedListener {
    void onTimeSelected(int hour, int minute, int second);
}
