package com.selsarix.mitee.tv.view

import android.util.Log
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder

// Polls the guard binding once a second until it is bound or the limit is reached, then refreshes the list
private fun TvTouchDialog.waitGuardBinded(): Unit {
    Log.d(logTag, "tvTouchDialog start wait guard bind")
    val _threadSleepDuration = 1000L
    val _threadSleepMax = 15
    var i = 0
    // Stops once bound or once the fragment is removed. Each pass sleeps 1 s and the break comes
    // after the 16th, so this blocks its thread about 16 s.
    while (!MiteeTVGuardBinder.isBinded() && isAdded) {
        i++
        Log.d(logTag, "tvTouchDialog wait guard bind, count=$i")
        Thread.sleep(_threadSleepDuration)
        if (i > _threadSleepMax) {
            Log.d(logTag, "tvTouchDialog wait guard bind timeout.")
            break
        }
    }
    Log.d(logTag, "after tvTouchDialog wait guard bind result=${MiteeTVGuardBinder.isBinded()}")
    // Refresh only when bound and still attached.
    if(MiteeTVGuardBinder.isBinded() && isAdded) {
        Log.d(logTag, "bind state changed, call refresh dataList")
        refreshDataList()
    }
}
