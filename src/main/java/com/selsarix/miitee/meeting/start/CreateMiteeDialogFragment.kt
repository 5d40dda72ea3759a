/*
 * Shows a bottom sheet with three creation choices: a quick meeting, a scheduled meeting and a
 * screen device. Each tap forwards to clickListener and then closes the sheet. onCreate sets the
 * sheet style before the dialog exists. onCreateView then makes the window transparent, pins it to
 * the bottom and sizes it. Callers set clickListener, and if it is null a tap only dismisses the
 * sheet.
 */
package com.selsarix.miitee.meeting.start

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.UI

class CreateMiteeDialogFragment : BaseDialogFragment() {

    var clickListener: CreateMiteeClickListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        this.setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        getDialog()?.getWindow()?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        getDialog()?.window?.decorView?.setBackgroundColor(0)
        // Gravity, full width and fixed height are changed on the window's attributes. Assigning
        // them back applies the changes.
        val layoutParams = dialog?.window?.attributes
        if(layoutParams != null) layoutParams.gravity = Gravity.BOTTOM
        if(layoutParams != null) layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        if(layoutParams != null) layoutParams.height = UI.getDp(319)
        getDialog()?.window?.attributes = layoutParams
        // Inflating with no parent keeps the layout from being attached here, so the window
        // attributes above decide its size.
        return inflater.inflate(R.layout.fragment_create_mitee_layout, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each option notifies the listener before dismissing, so the listener runs while the
        // fragment is still attached.
        view.findViewById<View>(R.id.createQuickMeeting).setOnClickListener {
            clickListener?.onQuickMiteeClick()
            dismiss()
        }
        view.findViewById<View>(R.id.createOrderMeeting).setOnClickListener {
            clickListener?.onOrderMiteeClick()
            dismiss()
        }
        view.findViewById<View>(R.id.createScreenDevice).setOnClickListener {
            clickListener?.onScreenDeviceClick()
            dismiss()
        }
    }

    interface CreateMiteeClickListener {
        fun onQuickMiteeClick()
        fun onOrderMiteeClick()
        fun onScreenDeviceClick()
    }
}
