/*
 * Welcome screen with one start button that posts a DealerShowEvent with jump 3 on the default
 * EventBus, the same value the jump device screen's guide button posts. onViewCreated styles and
 * shows the button, gives it a locally built focus drawable, and requests focus after 20 ms so it
 * starts focused. refreshData has an empty body, so status updates have no effect here.
 */
package com.selsarix.mitee.tv.main.scene

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selsarix.miitee.pad.scene.TVBaseFragment
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.CCFocusDrawable
import com.selsarix.mitee.component.ButtonStyler
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus
import com.selsarix.mitee.tv.event.DealerShowEvent
import org.greenrobot.eventbus.EventBus

open class DealerShowWelcomeFragment: TVBaseFragment() {

    private var startButton: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_dealer_welcome
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        startButton = view.findViewById(R.id.start_css)

        startButton?.let {
            ButtonStyler.applyStyle(it)
            it.visibility = View.VISIBLE
        }

        startButton?.setOnClickListener {
            onStartClick(it)
        }
        //startButton失焦变化
        val ccFocusDrawable = createFocusDrawable2()
        startButton?.background = ccFocusDrawable
        startButton?.setOnFocusChangeListener { v, hasFocus ->
            applyFocus(ccFocusDrawable, hasFocus)
        }
        startButton?.postDelayed({
            startButton?.requestFocus()
        }, 20L)
    }

    private fun onStartClick(view: View) {
        val event = DealerShowEvent()
        event.jump = 3
        EventBus.getDefault().post(event)
    }

    /**
     * The drawable has a visible solid fill with 12 dp corners. The 2 dp border and 1 dp gap are
     * configured but the border starts hidden, so only the fill shows at first.
     */
    private fun createFocusDrawable2(): CCFocusDrawable {
        val ccFocusDrawable = CCFocusDrawable(context)
        ccFocusDrawable.setRadius(UI.dpToPx(12.0f))
        ccFocusDrawable.setSolidVisible(true)
        ccFocusDrawable.setSolidColor(Color.parseColor("#ff6680ff"))

        ccFocusDrawable.setBorderWidth(UI.dpToPx(2.0f))
        ccFocusDrawable.setBorderVisible(false)
        ccFocusDrawable.setGapWidth(UI.dpToPx(1.0f))
        ccFocusDrawable.setBorderColor(Color.parseColor("#ff00d9ca"))
        return ccFocusDrawable
    }

    override fun refreshData(status: ConnectStatus?) {
    }

}
