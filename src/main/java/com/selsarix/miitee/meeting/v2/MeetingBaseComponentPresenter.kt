/*
 * An open base for presenters tied to an activity, fragment manager and view, whose lifecycle
 * hooks do nothing unless overridden.
 */
package com.selsarix.miitee.meeting.v2

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager

open class MeetingBaseComponentPresenter(
    val context: Activity,
    val fm: FragmentManager,
    val view: View
) {
    open fun onStart() {}
    open fun onStop() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onDestroy() {}
}
