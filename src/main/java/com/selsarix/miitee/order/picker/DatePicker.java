/*
 * A bottom picker sheet with a date wheel layout as its body; on OK it reports the year, 1-based
 * month and day the wheels currently show.
 */
package com.selsarix.miitee.order.picker;

import android.app.Activity;

import com.selsarix.miitee.order.picker.base.ModalDialog;
import com.selsarix.miitee.order.picker.contract.OnDatePickedListener;
import com.selsarix.miitee.order.picker.layout.DateWheelLayout;

public class DatePicker extends ModalDialog {
    private final DateWheelLayout wheelLayout;
    private OnDatePickedListener onDatePickedListener;

    public DatePicker(Activity activity) {
        super(activity);
        // The layout's own setup hides its time wheels, and nothing here shows them, so only the
        // date is picked.
        wheelLayout = new DateWheelLayout(activity);
        setBody(wheelLayout);
    }

    public final DateWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener) {
        this.onDatePickedListener = onDatePickedListener;
    }

    @Override
    protected void onOk() {
        // Without a listener, OK only closes the sheet.
        if (onDatePickedListener != null) {
            // Reads the wheels' current items, not the layout's cached fields.
            onDatePickedListener.onDatePicked(wheelLayout.getSelectedYear(), wheelLayout.getSelectedMonth(), wheelLayout.getSelectedDay());
        }
    }
}
