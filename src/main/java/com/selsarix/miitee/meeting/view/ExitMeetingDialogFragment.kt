/*
 * Shows a centred exit dialog that hands its two exit choices to an attached callback, while
 * cancel only dismisses it. newInstance attaches the argument bundle, and onCreate reads the
 * "anchor" flag from it. onViewCreated wires the three buttons. onStart sizes the window and sets
 * up ImmersionBar each time the dialog starts, and onDestroy releases it. The caller must set the
 * callback; with none set, the two exit buttons do nothing and the dialog stays open.
 */
package com.selsarix.miitee.meeting.view

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar

class ExitMeetingDialogFragment : BaseDialogFragment() {


    /**
     * A plain field rather than part of the arguments, so the caller sets it after newInstance.
     */
    var callback: OnExitMeetingCallback? = null


    private var isAnchor = false

    companion object {
        /**
         * Passing data as arguments, not through a constructor, lets the bundle survive fragment
         * recreation; a missing "anchor" key reads as false.
         */
        fun newInstance(bundle: Bundle): ExitMeetingDialogFragment {
            val f = ExitMeetingDialogFragment()
            f.arguments = bundle
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let {
            isAnchor = it.getBoolean("anchor")
            Log.e("MiteeRoom","isAnchor = "+isAnchor)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(
            R.layout.dialog_exit_meeting,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.exit_cancel_tv).setOnClickListener {
            dismiss()
        }
        // Neither exit button dismisses the dialog; closing it is left to the callback.
        view.findViewById<View>(R.id.exit_trtc_tv).setOnClickListener {
            callback?.onExitTrtc()
        }
        view.findViewById<View>(R.id.exit_meeting_tv).setOnClickListener {
            callback?.onFinishMeeting()
        }
    }


    override fun onStart() {
        super.onStart()
        setWindowSize()
    }


    /**
     * Runs from onStart because the dialog's window exists only by then: 300 dp wide, content
     * height, centred, background dimmed to half.
     */
    private fun setWindowSize() {
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = UI.getDp(300)
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.dimAmount = 0.5f
        dialog?.window?.attributes = params


        ImmersionBar.with(this).init()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ImmersionBar state created in setWindowSize.
        ImmersionBar.destroy(this)
    }

    interface OnExitMeetingCallback {
        fun onExitTrtc()

        fun onFinishMeeting()
    }


}
