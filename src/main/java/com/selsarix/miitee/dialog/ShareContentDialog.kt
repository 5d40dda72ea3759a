/*
 * Full-width bottom-sheet fragment whose rows map to fixed string keys. Callers build it through
 * newInstance with an optional bundle and register one callback with setOnItemSelected.
 * onViewCreated binds every row, and onStart places the window once the dialog exists.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.selsarix.miitee.R

/**
 * Bottom sheet of what can be shared into the meeting: an album picture, the screen, a cloud
 * file, a whiteboard, and, while this member shares a file ("self_file"), ending that share. A
 * tap closes the sheet and hands the choice's key on.
 */
class ShareContentDialog : DialogFragment() {

    /**
     * Held only in this instance, so it is not restored with the fragment. After recreation it
     * stays null until set again, and taps then only dismiss the sheet.
     */
    private var onItemSelected: ((String) -> Unit)? = null

    fun setOnItemSelected(onItemSelected: ((String) -> Unit)?) {
        this.onItemSelected = onItemSelected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(view, R.id.share_select_album, "select_album")
        bind(view, R.id.share_screen, "screen_share")
        bind(view, R.id.share_cloud, "cloud_share")
        bind(view, R.id.share_white_board, "white_board")
        bind(view, R.id.share_end, "end_share")
        // The cancel row has no key, so it only closes the sheet.
        bind(view, R.id.share_cancel, null)
        // The end-share row shows only when the arguments hold self_file set to true. Missing
        // arguments or a missing key hide it.
        view.findViewById<View>(R.id.share_end).visibility =
            if (arguments?.getBoolean("self_file") == true) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists. Bottom gravity with MATCH_PARENT width
        // makes the sheet span the bottom edge.
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = params
    }

    private fun bind(root: View, id: Int, key: String?) {
        root.findViewById<View>(id).setOnClickListener {
            // Dismisses before invoking, so the handler runs while the sheet is already closing.
            dismiss()
            if (key != null) onItemSelected?.invoke(key)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(arguments: Bundle?): ShareContentDialog {
            val dialog = ShareContentDialog()
            dialog.arguments = arguments
            return dialog
        }
    }
}
