/*
 * Only a press with isLeft false calls deleteThisMeeting; a left press does nothing in this
 * listener.
 */
package com.selsarix.miitee.order

import android.view.View
import com.selsarix.miitee.dialog.SDialog

/**
 * The right-hand button of the confirm dialog deletes the booked meeting; the left one only
 * closes the dialog.
 */
class QuitDialogListener(private val activity: OrderDetailActivity) : SDialog.SDialog2Listener {
    override fun onClick(isLeft: Boolean, view: View?) {
        if (!isLeft) {
            activity.deleteThisMeeting()
        }
    }
}
