/*
 * Measures taps on the elapsed-realtime clock, which changes to the wall clock do not move.
 */
package com.selsarix.miitee.util;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a new one: a tap within INTERVAL_MS of the last accepted tap is fast
 * and is dropped by the caller. Each instance keeps its own time.
 */
public class FastClick {
    private static final long INTERVAL_MS = 500;
    /**
     * Starting at minus the interval lets the first tap pass even just after boot, when
     * elapsedRealtime is still small.
     */
    private long lastClickTime = -INTERVAL_MS;

    public boolean isFaskClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        // Only accepted taps reset the time: taps at 0, 300 and 600 ms give false, true, then
        // false.
        lastClickTime = now;
        return false;
    }
}
