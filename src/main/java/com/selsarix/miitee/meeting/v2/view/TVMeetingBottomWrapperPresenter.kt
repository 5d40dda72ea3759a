/*
 * Wires the bar's buttons to a Callback that is set later, and switches the bar and its
 * container-action buttons between VISIBLE and GONE. It also draws the mic icon from a state code
 * and the rights helper. Views are found once at construction, and click listeners are attached in
 * onInit. The callback is read at click time, so setCallback may come before or after onInit, and
 * clicks with no callback do nothing. Hiding obeys a flag the owner sets through setControlShown.
 */
package com.selsarix.miitee.meeting.v2.view

import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.R
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.mitee.tv.utils.ContainerRightsHelper

/**
 * The large screen's bottom bar in a meeting: the touch menu, the shared-media panel, leaving the
 * meeting or the whiteboard, and the mic state. The buttons of what is shown are hidden while
 * nothing is.
 */
class TVMeetingBottomWrapperPresenter(context: AppCompatActivity, private val rootView: View) :
    BaseMeetingControlPresenter(context) {

    /** What the bar's buttons ask of the meeting screen. */
    interface Callback {
        fun onShowTouchDialog()
        fun onToggleControls()
        fun onExitRoomClick()
        fun onExitWhiteBoardClick()
        fun onShowMore()
    }

    private var callback: Callback? = null
    private var rightsHelper: ContainerRightsHelper? = null
    private var controlShown = false
    private val micView: ImageView? = rootView.findViewById(R.id.tv_bottom_mic)
    private val containerActions: View? = rootView.findViewById(R.id.tv_bottom_container_actions)

    override fun onInit() {
        rootView.findViewById<View>(R.id.tv_bottom_touch)?.setOnClickListener { callback?.onShowTouchDialog() }
        rootView.findViewById<View>(R.id.tv_bottom_controls)?.setOnClickListener { callback?.onToggleControls() }
        rootView.findViewById<View>(R.id.tv_bottom_exit)?.setOnClickListener { callback?.onExitRoomClick() }
        rootView.findViewById<View>(R.id.tv_bottom_exit_board)?.setOnClickListener { callback?.onExitWhiteBoardClick() }
        rootView.findViewById<View>(R.id.tv_bottom_more)?.setOnClickListener { callback?.onShowMore() }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun setRightsHelper(helper: ContainerRightsHelper?) {
        rightsHelper = helper
    }

    override fun onFirstTouch() = showBar()

    fun showBar() {
        rootView.visibility = View.VISIBLE
    }

    /** The bar stays while the shared-media panel is open. */
    fun hideBar() {
        if (!controlShown) rootView.visibility = View.GONE
    }

    /**
     * Only records the flag and leaves the current visibility as it is; the next hideBar call
     * reads it.
     */
    fun setControlShown(shown: Boolean) {
        controlShown = shown
    }

    fun setContainerActionsVisible(visible: Boolean) {
        containerActions?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** 1 open, 2 closed; closed too without the rights to speak. */
    fun refreshMicState(state: Int) {
        // A null rights helper counts as having rights, since null != false is true. Example:
        // state 1 with no helper gives on; state 1 with hasAudioRights false gives off; state 2 or
        // any other value gives off.
        val open = state == 1 && rightsHelper?.hasAudioRights() != false
        micView?.setImageResource(if (open) R.drawable.tv_meeting_mic_on else R.drawable.tv_meeting_mic_off)
    }
}
