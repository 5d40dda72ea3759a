/*
 * WheelView reports a selection only when a touch ends on a position other than where it began,
 * and reports scroll state only around a drag.
 */
package com.selsarix.miitee.order.picker.contract;

import com.selsarix.miitee.order.picker.widget.WheelView;

/**
 * What a wheel tells its layout: the item it stopped on, and whether it is being dragged (1) or
 * is still (0).
 */
public interface OnWheelChangedListener {
    void onWheelSelected(WheelView view, int position);

    void onWheelScrollStateChanged(WheelView view, int state);
}
