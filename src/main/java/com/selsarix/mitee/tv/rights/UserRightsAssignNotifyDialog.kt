/*
 * Dialog fragment that shows a logo for the rights level, a tip text ending with the rights name,
 * and a seconds countdown, then dismisses itself. Callers store the name and level with
 * putRightsArguments before showing it. onCreate reads them back from the arguments Bundle, so
 * they survive recreation. onViewCreated binds the views and starts a CountDownTimer, and
 * onDestroy cancels it.
 */
package com.selsarix.mitee.tv.rights

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.tv.R
import kotlin.math.min

class UserRightsAssignNotifyDialog : BaseDialogFragment() {

    private var logoView: ImageView? = null
    private var tipsView: TextView? = null
    private var countdownView: TextView? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * From Arguments
     */
    private var rightsName: String? = null
    /**
     * Stays 0 when no arguments were set.
     */
    private var rightsLevel: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            rightsName = getString(argKeyName)
            rightsLevel = getInt(argKeyLevel)
        }
        Log.d(logTag, "UserRightsAssignNotifyDialog onCreate with rightsName=$rightsName, rightsLevel=$rightsLevel")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rights_assign_notify, container, false)
    }

    override fun onDestroy() {
        cancelCountdown()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logoView = view.findViewById(R.id.logo_view)
        tipsView = view.findViewById(R.id.rights_notify_assign_tips)
        countdownView = view.findViewById(R.id.rights_notify_assign_countdown)

        // Only levels 2 and 3 have a logo; any other level keeps whatever image the layout
        // defines.
        val logoRes = when (rightsLevel) {
            2 -> R.drawable.rights_notify_logo_2
            3 -> R.drawable.rights_notify_logo_3
            else -> 0
        }
        if (logoRes != 0) {
            logoView?.setImageResource(logoRes)
        }

        tipsView?.apply {
            // Falls back to the number when no name was given; for example, level 3 with no name
            // shows the tip text followed by 3.
            text = "${getString(R.string.user_rights_assign_notify_tips)}${rightsName ?: rightsLevel}"
        }

        startCountdown()
    }

    /**
     * Must run before onCreate, because the arguments are read only there.
     */
    fun putRightsArguments(rightsName: String?, rightLevel: Int) {
        val args = Bundle()
        args.putString(argKeyName, rightsName)
        args.putInt(argKeyLevel, rightLevel)
        arguments = args
    }

    /**
     * Keys shared by putRightsArguments and onCreate.
     */
    private val argKeyName = "name"
    private val argKeyLevel = "level"

    companion object {
        private const val TOTAL_DURATION: Long = 10000
        private const val TICK_INTERVAL: Long = 1000
    }

    private fun startCountdown() {
        // Cancels any earlier timer, so a recreated view does not leave two timers updating the
        // text.
        cancelCountdown()
        // Total length is TOTAL_DURATION plus 1000 ms, 11 s in all, with a tick every 1 s. The
        // dialog is dismissed in onFinish.
        countDownTimer = object : CountDownTimer(TOTAL_DURATION + 1000, TICK_INTERVAL) {
            override fun onFinish() {
                Log.d(logTag, "countdown onFinish, isAdded=$isAdded")
                cancel()
                // The isAdded guard skips dismissal once the fragment is detached.
                // dismissAllowingStateLoss still works after the state has been saved.
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.d(logTag, "countdown onTick: $millisUntilFinished")
                if (isAdded) {
                    countdownView?.apply {
                        text = String.format(
                            this@UserRightsAssignNotifyDialog.resources.getString(R.string.user_rights_expire_screen_countdown),
                            min(millisUntilFinished / 1000, TOTAL_DURATION).toString()
                        )
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    private fun cancelCountdown() {
        countDownTimer?.cancel()
    }
}
