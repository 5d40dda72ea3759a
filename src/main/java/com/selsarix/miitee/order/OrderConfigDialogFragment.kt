/*
 * Shows a small options popup near the top-end corner of the screen, with actions to adjust,
 * finish or delete a booked meeting. The caller builds it through newInstance with a Bundle
 * holding a "creator" boolean and a serializable MiteeRoom under "room", and sets callback before
 * showing it. onCreate reads those arguments, and onViewCreated picks which items are visible and
 * how the finish item is labelled. onClick forwards the tapped item to callback and closes the
 * popup.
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
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.gyf.immersionbar.ImmersionBar

class OrderConfigDialogFragment : BaseDialogFragment(), View.OnClickListener {


    var callback: OnItemClickListener? = null

    private var adjustMeetingTv: TextView? = null
    private var finishMeetingTv: TextView? = null
    private var deleteMeeting : TextView? = null
    private var isCreator:Boolean = false
    private var orderRoom: MiteeRoom? = null

    interface OnItemClickListener {
        fun updateOrderMeeting()

        fun finishMeeting()

        fun deleteMeeting()
    }

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) = OrderConfigDialogFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let {
            isCreator = it.getBoolean("creator", false)
            // If arguments exist but lack "room", this cast of null to the non-null MiteeRoom
            // throws.
            orderRoom = it.getSerializable("room") as MiteeRoom
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.layout_order_op, container, false)
        // Tapping the root view outside the option items closes the popup.
        view.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustMeetingTv = view.findViewById(R.id.conferenceAdjustMeeting)
        finishMeetingTv = view.findViewById(R.id.conferenceEndMeeting)
        deleteMeeting = view.findViewById(R.id.deleteMeeting)
        adjustMeetingTv?.setOnClickListener(this)
        finishMeetingTv?.setOnClickListener(this)
        deleteMeeting?.setOnClickListener(this)
        adjustMeetingTv?.visibility = if (isCreator) View.VISIBLE else View.GONE
        finishMeetingTv?.text = getString(if (isCreator) R.string.miitee_end_order else R.string.order_close)

        orderRoom?.run {
            // Only status 3 changes the defaults set above: it hides adjust and finish and shows
            // delete. Every other status keeps the creator-based setup.
            when (status) {
                0, 1, 2 -> {

                }
                3 -> {
                    adjustMeetingTv?.visibility =  View.GONE
                    finishMeetingTv?.visibility =  View.GONE
                    deleteMeeting?.visibility = View.VISIBLE
                }
                else ->{

                }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init()
        val window = dialog?.window
        val params = window?.attributes
        // With END gravity, x is measured from the end edge, so the popup sits just inside the
        // top-end corner. A dimAmount of 0 leaves the screen behind it undimmed.
        params?.gravity = Gravity.TOP.or(Gravity.END)
        params?.width = UI.getDp(120)
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.x = UI.getDp(7)
        params?.y = UI.getDp(82)
        params?.dimAmount = 0.0f
        window?.attributes = params
    }

    override fun onClick(v: View?) {
        when (v) {
            adjustMeetingTv -> {
                callback?.updateOrderMeeting()
            }
            finishMeetingTv -> {
               callback?.finishMeeting()
            }
            deleteMeeting->{
                callback?.deleteMeeting()
            }
        }
        // Dismisses after whichever callback ran; a null callback still closes the popup.
        dismiss()
    }
}
