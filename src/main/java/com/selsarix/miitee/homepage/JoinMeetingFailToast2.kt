/*
 * Shows the join-meeting failure tip as a toast, reading the string through the application
 * context.
 */
package com.selsarix.miitee.homepage

import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastHelper

internal fun joinMeetingFailToast2() {
    ToastHelper.getInstance().showToast(MyApplication.getContext().getString(R.string.join_meeting_fail_tip))
}
