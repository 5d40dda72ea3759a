/*
 * Handles the delete-confirmation dialog: when the button that is not reported as left is pressed,
 * it starts a fresh hide animation on the UI thread and removes the selected files on the IO
 * thread, without waiting for either.
 */
package com.selsarix.miitee.order

import android.view.View

import com.selsarix.miitee.dialog.SDialog
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread

internal class ConfirmDeleteListener(val dialog: OrderFileListDialog) :
    SDialog.SDialog2Listener {

    override fun onClick(isLeft: Boolean, v: View?) {
        if (!isLeft) {
            MiteeUIThread.execute(ResetHideAnimRunnable(this))
            MiteeIOThread.execute(RemoveFilesRunnable(this))
        }
    }
}
