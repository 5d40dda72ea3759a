/*
 * Another entry point to ActivityUtils.adaptDensity, taking an activity and a design width.
 */
package com.selsarix.miitee.util

import android.app.Activity

object ScreenAdaptHelper {
    fun adapt(activity: Activity, designWidth: Int) = ActivityUtils.adaptDensity(activity, designWidth)
}
