/*
 * Throttles invitations across the whole app. The single timestamp lives in a process-wide object
 * shared by every activity, so a pass on one screen blocks every screen for a second.
 */
package com.selsarix.miitee.share

import android.app.Activity

/**
 * Whether an invitation may go out from this screen: it must still be showing, and the last
 * invitation must be at least a second ago, so a double tap creates one meeting.
 */
object ShareRouteChecker {
    private const val INTERVAL_MS = 1000L
    private var last = 0L

    fun check(activity: Activity): Boolean {
        // A finishing or destroyed activity is refused without touching last, so it does not use
        // up the window.
        if (activity.isFinishing || activity.isDestroyed) return false
        val now = System.currentTimeMillis()
        if (now - last < INTERVAL_MS) return false
        // Only accepted calls move the window: calls at t, t+500 and t+1200 ms pass, fail, then
        // pass.
        last = now
        return true
    }
}

/**
 * These aliases are other names for the same single object and share its timestamp.
 */
typealias ShareRouteGuard = ShareRouteChecker
typealias ShareRouteLimiter = ShareRouteChecker
typealias ShareRoutePolicy = ShareRouteChecker
typealias ShareRouteVerifier = ShareRouteChecker
