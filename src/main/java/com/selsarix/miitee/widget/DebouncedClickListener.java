/*
 * Subclasses override onSingleClick, or override onDebouncedClick to replace the pass-through. The
 * window is measured on the monotonic elapsedRealtime clock, so changes to wall time have no
 * effect. Each instance keeps its own time, so one instance shared by several views debounces them
 * together.
 */
package com.selsarix.miitee.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per window: a click less than
 * MIN_CLICK_DELAY_TIME ms after the last one let through is dropped.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Negative so that the first click always passes, whatever the clock reads.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Example: a click is let through at 1000. A click at 1400 gives 400, which is under 500,
        // so it is dropped; one at 1500 gives 500 and passes. A dropped click does not move
        // lastClickTime.
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    /**
     * Gets the clicks let through; hands them on to onSingleClick unless overridden.
     */
    public void onDebouncedClick(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
