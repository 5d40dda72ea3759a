/*
 * Holds the front activity weakly, so the slot never keeps a destroyed activity in memory. onPause
 * takes no activity and empties the slot outright, so calls are expected to come in resume and
 * pause order.
 */
package com.selsarix.mitee

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Remembers which meeting screen is in front: set on resume, cleared on pause.
 */
object ForegroundTracker {

    private var foreground: WeakReference<Activity>? = null

    @JvmStatic
    fun onResume(activity: Activity) {
        foreground = WeakReference(activity)
    }

    @JvmStatic
    fun onPause() {
        foreground = null
    }
}
