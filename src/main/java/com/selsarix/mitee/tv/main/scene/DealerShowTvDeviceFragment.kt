/*
 * Device screen variant with a single guide button that logs and posts a DealerShowEvent with jump
 * 4 on the default EventBus when clicked. onViewCreated keeps the base setup, styles and shows the
 * button, binds a base-class focus drawable to it, and gives it initial focus after a short delay.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.event.DealerShowEvent
import org.greenrobot.eventbus.EventBus

class DealerShowTvDeviceFragment: TvDeviceFragment() {

    private var jumpGuide: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        jumpGuide = view.findViewById(R.id.jump_guide)
        val reNetwork = view.findViewById<TextView>(R.id.re_network)

        jumpGuide?.let {
            ButtonStyler.applyStyle(it)
            it.visibility = View.VISIBLE
        }

        jumpGuide?.setOnClickListener {
            onJumpClick(it)
        }

        //jumpGuide失焦变化
        val ccFocusDrawableJump = createFocusDrawable()
        jumpGuide?.background = ccFocusDrawableJump
        jumpGuide?.setOnFocusChangeListener { v, hasFocus ->
            applyFocus(ccFocusDrawableJump, hasFocus)
        }
        // The focus request is deferred by 20 ms on the view's queue, so focus is taken after
        // onViewCreated returns.
        jumpGuide?.postDelayed({
            jumpGuide?.requestFocus()
        }, 20L)
    }

    private fun onJumpClick(view: View) {
        Log.d(logTag, "jump click")
        val event = DealerShowEvent()
        event.jump = 4
        EventBus.getDefault().post(event)
    }

}
