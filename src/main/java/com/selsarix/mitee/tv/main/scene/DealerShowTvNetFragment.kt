/*
 * Network screen variant that adds a guide button posting a DealerShowEvent with jump 1 on the
 * default EventBus. The button is styled and given a focus drawable but starts disabled and
 * unfocused, and a caller has to invoke focusJumpGuide to enable it and move focus onto it.
 */
package com.selsarix.mitee.tv.main.scene

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.event.DealerShowEvent
import org.greenrobot.eventbus.EventBus

class DealerShowTvNetFragment: TvNetFragment() {

    private var jumpGuide: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        jumpGuide = view.findViewById(R.id.jump_guide)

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
        // The button stays disabled until focusJumpGuide runs, so it cannot be clicked before
        // then.
        jumpGuide?.isEnabled = false
    }

    private fun onJumpClick(view: View) {
        val event = DealerShowEvent()
        event.jump = 1
        EventBus.getDefault().post(event)
    }

    /**
     * Once the button holds focus, repeated calls return early and change nothing.
     */
    fun focusJumpGuide() {
        if (jumpGuide?.hasFocus() == true) {
            return
        }
        jumpGuide?.isEnabled = true
        jumpGuide?.requestFocus()
    }

}
