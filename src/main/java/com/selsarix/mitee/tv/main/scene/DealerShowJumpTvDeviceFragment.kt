/*
 * Extends the device screen with two styled, focusable buttons that each post a DealerShowEvent on
 * the default EventBus: the reconnect button posts jump 2 and the guide button posts jump 3, and
 * subscribers decide what follows. onViewCreated runs the base setup first, then looks up the
 * views and sets a fixed notice on the screen-name label. It then gives each button its own focus
 * drawable from the base-class helpers and makes reconnect the first focused button.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.event.DealerShowEvent
import org.greenrobot.eventbus.EventBus

class DealerShowJumpTvDeviceFragment: TvDeviceFragment() {

    private var jumpGuide: TextView? = null
    private var reNetwork: TextView? = null
    private var screenName: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        jumpGuide = view.findViewById(R.id.jump_guide)
        reNetwork = view.findViewById(R.id.re_network)
        screenName = view.findViewById(R.id.setting_screen_name)

        screenName?.text = "WIFI未连接，无法设置大屏名称"

        jumpGuide?.let {
            ButtonStyler.applyStyle(it)
            it.visibility = View.VISIBLE
        }

        reNetwork?.let {
            ButtonStyler.applyStyle(it)
            it.visibility = View.VISIBLE
        }

        jumpGuide?.setOnClickListener {
            onJumpClick(it)
        }
        reNetwork?.setOnClickListener {
            onReNetworkClick(it)
        }

        //jumpGuide失焦变化
        val ccFocusDrawableJump = createFocusDrawable()
        jumpGuide?.background = ccFocusDrawableJump
        jumpGuide?.setOnFocusChangeListener { v, hasFocus ->
            applyFocus(ccFocusDrawableJump, hasFocus)
        }

        // Each button gets its own drawable, because a single shared drawable would have its focus
        // state switched by either button's listener.
        val ccFocusDrawableReConnect = createFocusDrawable()
        reNetwork?.background = ccFocusDrawableReConnect
        reNetwork?.setOnFocusChangeListener { v, hasFocus ->
            applyFocus(ccFocusDrawableReConnect, hasFocus)
        }

        // The request runs on the view's message queue 20 ms later, after onViewCreated has
        // returned, so reconnect rather than the guide button starts focused.
        reNetwork?.postDelayed({
            reNetwork?.requestFocus()
        }, 20L)
    }

    private fun onReNetworkClick(view: View) {
        val event = DealerShowEvent()
        event.jump = 2
        EventBus.getDefault().post(event)
    }

    private fun onJumpClick(view: View) {
        val event = DealerShowEvent()
        event.jump = 3
        EventBus.getDefault().post(event)
    }

}
