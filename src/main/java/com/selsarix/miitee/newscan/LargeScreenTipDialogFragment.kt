/*
 * Shows a centered dialog with a device name and, when the arguments carry a nonzero online_state,
 * a colored status label with a matching dot; a state of 1 switches the label, tip text and color
 * to the in-use variant. All values come from the Bundle passed to newInstance and are read once
 * in onViewCreated. The host must assign callback before the user taps submit, which hands the
 * stored imUid to startMiitee; cancel only dismisses. onStart fixes the window at 300dp wide and
 * sets up ImmersionBar, and onDestroy tears that down.
 */
package com.selsarix.miitee.newscan

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar

class LargeScreenTipDialogFragment : BaseDialogFragment() {
    private var deviceStateTv: TextView? = null
    private var deviceNameTv: TextView? = null
    private var cancleTv: TextView? = null
    private var submitTv: TextView? = null
    private var tipTv: TextView? = null
    /**
     * Starts as "" but is overwritten in onViewCreated with getString, which yields null when the
     * "imUid" key is absent, so startMiitee may receive null.
     */
    private var imUid:String? = ""

    private val TAG = "MiteeScreen"

    companion object {
        fun newInstance(bundle: Bundle): LargeScreenTipDialogFragment {
            val fragment = LargeScreenTipDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_large_screen_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceStateTv = view.findViewById(R.id.device_state)
        deviceNameTv = view.findViewById(R.id.device_name)
        cancleTv = view.findViewById(R.id.cancel_tv)
        submitTv = view.findViewById(R.id.submit_tv)
        tipTv = view.findViewById(R.id.tip_tv)

        // With no arguments, or an online_state of 0, the status label keeps whatever the layout
        // defines and no dot is drawn.
        arguments?.let {
            imUid = it.getString("imUid")
            deviceNameTv?.setText(it.getString("device_name"))
            val state = it.getInt("state", 0)
            val onlineState = it.getInt("online_state", 0)
            if (onlineState != 0) {
                // Teal is the online color; state 1 replaces it with blue so the text color and
                // the dot below always match.
                var colorInt = Color.parseColor("#00BFB3")
                if (state == 1) {
                    colorInt = Color.parseColor("#6680FF")
                    tipTv?.setText(R.string.device_use_dialog_tip)
                    deviceStateTv?.setText(R.string.device_use)
                } else {
                    deviceStateTv?.setText(R.string.device_online)
                }
                deviceStateTv?.setTextColor(colorInt)
                // The dot goes on the left of the label, tinted with the same color as the text.
                deviceStateTv?.setCompoundDrawablesWithIntrinsicBounds(createDot(colorInt), null, null, null)
            }
        }
        cancleTv?.setOnClickListener {
            if (!isDetached && !isHidden) {
                dismiss()
            }
        }

        submitTv?.setOnClickListener {
            // Nothing happens if callback is null, and the dialog stays open either way; closing
            // it after submit is up to the listener.
            callback?.startMiitee(imUid)
        }
    }

    /**
     * The 6dp size from setSize is the intrinsic size that setCompoundDrawablesWithIntrinsicBounds
     * uses to lay out the dot beside the text.
     */
    private fun createDot(color: Int): Drawable {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        gradientDrawable.setColor(color)
        gradientDrawable.setSize(UI.getDp(6), UI.getDp(6))
        gradientDrawable.setBounds(0, 0, UI.getDp(6), UI.getDp(6))
        return gradientDrawable
    }


    override fun onStart() {
        super.onStart()
        // The dialog's window exists by onStart, so its attributes are changed here rather than in
        // onCreate.
        ImmersionBar.with(this).init()
        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        layoutParams?.width = UI.getDp(300)
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
    }
    /**
     * Set by the host after newInstance; it is not stored in the arguments, so it is lost if the
     * fragment is recreated.
     */
    var callback:OnStartMiiteeListener? = null
    interface OnStartMiiteeListener{
        public fun startMiitee(imUid:String?)
    }
}
