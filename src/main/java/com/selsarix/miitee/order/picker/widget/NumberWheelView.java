/*
 * Holds Integer items, so a selection lookup can compare numbers instead of needing an exact
 * match.
 */
package com.selsarix.miitee.order.picker.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of whole numbers from min to max by step.
 */
public class NumberWheelView extends WheelView {

    public NumberWheelView(Context context) {
        super(context);
    }

    public NumberWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRange(int min, int max, int step) {
        List<Integer> items = new ArrayList<>();
        // A step below 1 counts as 1, and a min above max gives an empty wheel; e.g. 0, 59, 15
        // gives 0, 15, 30, 45.
        for (int i = min; i <= max; i += Math.max(step, 1)) {
            items.add(i);
        }
        setData(items);
    }

    /** A number between two items selects the next one up, e.g. 37 on a 15-minute wheel selects 45. */
    @Override
    protected int findPosition(Object value) {
        if (!(value instanceof Integer)) {
            return super.findPosition(value);
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if ((Integer) getItem(i) >= (Integer) value) {
                return i;
            }
        }
        // A value above every item selects the last one; on an empty wheel this gives -1, which
        // setDefaultPosition clamps to 0.
        return count - 1;
    }
}
