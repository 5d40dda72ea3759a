/*
 * Shows a centered invite dialog that pairs a formatted user id with a QR or mini-program view.
 * onCreate sets the dialog style, and onCreateView makes the window transparent, fixes its size
 * and inflates the layout. onViewCreated finds the id text and wraps the QR area in a
 * MiteeTVMiniProgramViewHolder. It then reads the current user's miitee_id from UserManager and
 * passes it to refreshQrCode, which callers can also use later to swap the code. Both view fields
 * stay null until onViewCreated has run, and the safe calls skip them while null.
 */
package com.selsarix.mitee.tv.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.component.MiteeIdTextView
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.main.MiteeTVBean
import com.selsarix.mitee.tv.main.MiteeTVMiniProgramViewHolder
import com.selsarix.mitee.user.UserManager

class TvInviteQrDialog : BaseDialogFragment() {
    private var idTextView: TextView? = null
    private var miniProgramHolder: MiteeTVMiniProgramViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for setStyle to take effect on
        // it.
        setStyle(STYLE_NORMAL, R.style.InviteQrDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val lp = dialog?.window?.attributes
        lp?.gravity = Gravity.CENTER
        // The window is 467 by 533 units passed through UI.px and is centered. The changed
        // attributes take effect only once they are assigned back to the window below.
        lp?.width = UI.px(467)
        lp?.height = UI.px(533)
        dialog?.window?.attributes = lp

        return inflater.inflate(R.layout.dialog_tv_invite_qr, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        idTextView = view.findViewById(R.id.mitee_id_tv)
        miniProgramHolder = MiteeTVMiniProgramViewHolder(view.findViewById(R.id.qr_layout))
        miniProgramHolder?.bind(MiteeTVBean().apply {
            viewType = 2
        })

        val info = UserManager.getImUserInfo()
        refreshQrCode(info?.miitee_id)
    }

    fun refreshQrCode(showCode: String?) {
        UI.launchUi(lifecycleScope) {
            // Only an empty string takes this path. A null code fails the isEmpty check and falls
            // through to formatId and loadApplet.
            if (showCode?.isEmpty() == true) {
                idTextView?.text = "--- ---"
                miniProgramHolder?.showError()
                return@launchUi
            }
            idTextView?.text = MiteeIdTextView.formatId(showCode)
            miniProgramHolder?.loadApplet(showCode)
        }
    }
}
