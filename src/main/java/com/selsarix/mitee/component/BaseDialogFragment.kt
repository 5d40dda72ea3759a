package com.selsarix.mitee.component

import androidx.fragment.app.DialogFragment

/**
 * Base of the shared and large-screen dialogs; logTag names the dialog in the log.
 */
open class BaseDialogFragment : DialogFragment() {
    var logTag: String = "MiteeDialog"
}
