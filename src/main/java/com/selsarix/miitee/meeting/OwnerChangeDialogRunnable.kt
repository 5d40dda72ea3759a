/*
 * Shows a notice when the activity's owner check passes and an owner change is pending. The dialog
 * is created lazily, stored on the activity and reused on later runs. The pending flag is cleared
 * before showing, so the notice appears once per change until the flag is set again.
 */
package com.selsarix.miitee.meeting

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog

class OwnerChangeDialogRunnable(val activity : MeetingMainActivity) : Runnable {

    override fun run() {
        if (activity.checkOwner() && activity.isOwnerChanged) {
            if (activity.showOwnerChangedDialog != null) {
                // Skip while the dialog is already on screen; the flag stays set in this case, so
                // a later run can still act on it.
                if (activity.showOwnerChangedDialog!!.isShowing) {
                    return
                }
            }

            if (activity.showOwnerChangedDialog == null) {
                activity.showOwnerChangedDialog = SDialog(activity, activity.getString(R.string.im_owner_change), activity.getString(R.string.im_know), OwnerChangeDialogListener(this))
            }

            activity.isOwnerChanged = false

            // Errors from show are only logged; the pending flag has already been cleared by then.
            try {
                activity.showOwnerChangedDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
