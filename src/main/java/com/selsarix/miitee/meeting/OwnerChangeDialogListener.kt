/*
 * Dismisses the activity's owner-changed dialog when OK is pressed, reaching it through the
 * runnable that built it.
 */
package com.selsarix.miitee.meeting

import com.selsarix.miitee.dialog.SDialog

class OwnerChangeDialogListener(private val task : OwnerChangeDialogRunnable) : SDialog.SDialogListener {

    override fun onOK() {
        task.activity.showOwnerChangedDialog?.dismiss()
    }
}
