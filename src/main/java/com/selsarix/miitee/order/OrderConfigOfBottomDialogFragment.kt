/*
 * Shows a full-screen bottom sheet of meeting actions for a booked room: edit, a second item
 * relabelled as delete, and cancel. It takes "creator" and "room" arguments through newInstance
 * and reports taps to callback, and it routes the second item to deleteMeeting. The window fills
 * the screen with its content at the bottom, so taps on the empty root area dismiss it.
 */
package com.selsarix.miitee.order

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.mitee.http.data.room.MiteeRoom

class OrderConfigOfBottomDialogFragment : BaseDialogFragment(), View.OnClickListener {


    var callback: OnItemClickListener? = null

    private var adjustMeetingTv: TextView? = null
    private var finishMeetingTv: TextView? = null
    private var cancelDialog : TextView? = null
    private var isCreator = false
    private var orderRoom: MiteeRoom? = null

    interface OnItemClickListener {
        fun updateOrderMeeting()

        fun finishMeeting()

        fun deleteMeeting()
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) = OrderConfigOfBottomDialogFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let {
            isCreator = it.getBoolean("creator", false)
            // Arguments that lack "room" make this cast throw, since null cannot become the
            // non-null MiteeRoom.
            orderRoom = it.getSerializable("room") as MiteeRoom
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.order_adjust_meeting_dialog, container, false)
        view.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustMeetingTv = view.findViewById(R.id.order_adjust_meeting_edit)
        finishMeetingTv = view.findViewById(R.id.order_adjust_meeting_exit)
        cancelDialog = view.findViewById(R.id.order_adjust_meeting_cancel)
        adjustMeetingTv?.setOnClickListener(this)
        finishMeetingTv?.setOnClickListener(this)
        cancelDialog?.setOnClickListener(this)

        orderRoom?.run {
            // For statuses 0 to 3 the second item is relabelled as delete, and status 3 also hides
            // the edit item. Other statuses keep the layout's labels.
            when (status) {
                0, 1, 2 -> {
                    finishMeetingTv?.text = getString(R.string.miitee_delete_meeting)
                }
                3 -> {
                    finishMeetingTv?.text = getString(R.string.miitee_delete_meeting)
                    adjustMeetingTv?.visibility =  View.GONE
                }
                else -> {
                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarHelper.setStatusBarLightMode(dialog?.window)
        StatusBarHelper.translucent(dialog?.window)
        val window = dialog?.window
        val params = window?.attributes
        // MATCH_PARENT in both directions lets the root view cover the screen, so its click
        // listener catches taps outside the items.
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    override fun onClick(v: View?) {
        when (v) {
            adjustMeetingTv -> {
                callback?.updateOrderMeeting()
            }
            finishMeetingTv -> {
                // deleteMeeting fires only when a room was passed; without one the tap just
                // dismisses the sheet.
                orderRoom?.run {
                    callback?.deleteMeeting()
                }
            }

            cancelDialog->{
                this.dismiss()
            }
        }
        // Every tap closes the sheet after any callback has run.
        dismiss()

    }
}
