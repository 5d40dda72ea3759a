/*
 * Shows a centred, fixed-size dialog with a transparent window background and the
 * dialog_user_rights_expire layout, along with a seconds countdown, and dismisses itself when the
 * countdown ends. onCreateView styles and sizes the window. onViewCreated writes the starting
 * count and starts a CountDownTimer, which onDestroy cancels. The countdown lasts 30 s in debug
 * builds and 10 s otherwise.
 */
package com.selsarix.mitee.tv.rights

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.tv.R

class UserRightsExpireDialog : BaseDialogFragment() {

    private var countdownView: TextView? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Read once when the fragment is constructed: 30_000 ms when AppConfig.isDebug() is true,
     * otherwise 10_000 ms.
     */
    private val totalDuration = if (AppConfig.isDebug()) 30_000L else 10_000L
    private val tickInterval = 1_000L

    override fun dismiss() {
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the tag that the countdown log lines below use.
        logTag = "MiteeRights"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Colour 0 is fully transparent, so neither the window nor its decor view paints a
        // background behind the layout.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.decorView?.setBackgroundColor(0)

        var lp = dialog?.window?.attributes
        lp?.gravity = Gravity.CENTER
        // Width and height come from UI.scale applied to 473 and 254, and are written back to the
        // window in place of its default size.
        lp?.width = UI.scale(473)
        lp?.height = UI.scale(254)
        dialog?.window?.attributes = lp
        return inflater.inflate(R.layout.dialog_user_rights_expire, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countdownView = view.findViewById(R.id.count_down)
        // The starting count is set before any tick; for example, 10000 ms shows 10.
        countdownView?.text = String.format(
            resources.getString(R.string.user_rights_expire_screen_countdown),
            (totalDuration / 1000).toString()
        )
        countDownTimer?.cancel()
        // Runs for totalDuration plus 1 ms with a tick every tickInterval. Dismissal happens only
        // in onFinish.
        countDownTimer = object : CountDownTimer(totalDuration + 1, tickInterval) {
            override fun onFinish() {
                Log.d(logTag, "countdown onFinish, isAdded=$isAdded")
                cancel()
                // Guard against dismissing a fragment that has already been removed.
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.d(logTag, "countdown onTick: $millisUntilFinished")
                if (isAdded) {
                    countdownView?.text = String.format(
                        resources.getString(R.string.user_rights_expire_screen_countdown),
                        (millisUntilFinished / 1000).toString()
                    )
                }
            }
        }
        countDownTimer?.start()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val isAdded = this.isAdded
        super.show(manager, tag)
    }

}
