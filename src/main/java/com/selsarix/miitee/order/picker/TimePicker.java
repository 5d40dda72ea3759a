/*
 * A bottom picker sheet holding only the time-of-day wheels; OK hands the selected hour, minute
 * and second to the listener, if one is set.
 */
package com.selsarix.miitee.order.picker;

import android.app.Activity;

import com.selsarix.miitee.order.picker.base.ModalDialog;
import com.selsarix.miitee.order.picker.contract.OnTimeSelectedListener;
import com.selsarix.miitee.order.picker.layout.TimeOfHourWheelLayout;

public class TimePicker extends ModalDialog {
    private final TimeOfHourWheelLayout wheelLayout;
    private OnTimeSelectedListener onTimeSelectedListener;

    public TimePicker(Activity activity) {
        super(activity);
        wheelLayout = new TimeOfHourWheelLayout(activity);
        // The time layout is used as it comes, with no setTimeMode call, unlike the pickers that
        // nest it inside the date layout.
        setBody(wheelLayout);
    }

    public final TimeOfHourWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }

    @Override
    protected void onOk() {
        if (onTimeSelectedListener != null) {
            onTimeSelectedListener.onTimeSelected(wheelLayout.getSelectedHour(), wheelLayout.getSelectedMinute(), wheelLayout.getSelectedSecond());
        }
    }
}
