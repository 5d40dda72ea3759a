/*
 * Shows a centred pen settings dialog whose controls talk to other code only through EventBus and
 * PenSpeedStore. The switch posts a MiteePenSwitchEvent with its new checked state. The seek bar
 * starts from PenSpeedStore's speed and writes every change back to it. Each of the six style
 * buttons maps to an index from 0 to 5 and posts a MiteePenStyleChooseEvent, but only when the
 * index differs from the last one posted by this instance.
 */
package com.selsarix.miitee.meeting.v2.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.event.pen.MiteePenStyleChooseEvent
import com.selsarix.miitee.event.pen.MiteePenSwitchEvent
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.mitee.container.pen.PenSpeedStore
import com.tencent.trtc.screenshare.R
import org.greenrobot.eventbus.EventBus

class MiteePenDialogFragment : BaseDialogFragment() {

    private val logTag = "MiteePen"

    /**
     * The order matches the indices 0–5 in onStyleButtonClick; each id here gets the shared click
     * listener, so a new button needs an entry in both places.
     */
    private val styleButtonIds = arrayOf(
        R.id.pen_style_none,
        R.id.pen_style_red,
        R.id.pen_style_blue,
        R.id.pen_style_green,
        R.id.pen_style_ononoff,
        R.id.pen_style_trash,
    )

    /**
     * Starts at 0 for every new instance, so choosing pen_style_none first posts nothing.
     */
    private var currentStyle = 0

    private var rootView:View? = null
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
 
        // Applied in onCreate, before the dialog is built, so that the style is used for it.
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is added to the window, hence this call
        // comes first here.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params = dialog?.window?.attributes
        params?.gravity = Gravity.CENTER
        // The target width is the screen width minus 24 dp, adjusted by UI.fitDialogWidth.
        params?.width = UI.fitDialogWidth(this , ScreenUtils.screenWidth(requireContext()) - UI.dp(24))
        dialog?.window?.attributes = params

        rootView = inflater.inflate(R.layout.dialog_mitee_pen, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val penSwitch = view.findViewById<SwitchCompat>(R.id.pen_switch)
        // The switch's starting state is not read from anywhere here, so the first toggle posts
        // whatever state the layout gives it.
        penSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            onPenSwitchChanged(buttonView, isChecked)
        }

        delayText = view.findViewById<TextView>(R.id.delay_text)
        delaySeekBar = view.findViewById<SeekBar>(R.id.delay_seekbar)
        
        // setMin exists only from API 26; on older devices the minimum stays 0, so values 0–31 are
        // reachable there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            delaySeekBar?.min = 32
        }
        delaySeekBar?.max = 200
        // Progress is set before the listener is attached, so showing the stored value does not
        // write it back; SeekBar clamps it into its range, so a stored 500 shows 200 while the
        // store keeps 500.
        delaySeekBar?.progress = PenSpeedStore.getSpeed().toInt()
        delayText?.text = "延迟调节：${delaySeekBar?.progress}"
        delaySeekBar?.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                delayText?.text = "延迟调节：${progress}"
                // Writes on every change, including each step of a drag; fromUser is not checked.
                applyDelay(progress)
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                
            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                
            }
            
        })

        for (id in styleButtonIds) {
            val btn = view.findViewById<View>(id)
            btn.setOnClickListener(styleClickListener)
        }
    }

    private fun onPenSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        EventBus.getDefault().post(MiteePenSwitchEvent(isChecked))
    }

    private fun onStyleButtonClick(view: View) {
        // Unknown ids fall back to 0, the same index as pen_style_none.
        val style = when (view.id) {
            R.id.pen_style_none -> 0
            R.id.pen_style_red -> 1
            R.id.pen_style_blue -> 2
            R.id.pen_style_green -> 3
            R.id.pen_style_ononoff -> 4
            R.id.pen_style_trash -> 5
            else -> 0
        }
        dispatchStyleChange(style)
    }

    private fun dispatchStyleChange(style: Int) {
        // Repeated clicks on the current style are ignored, so each event marks a real change.
        if (style != currentStyle) {
            Log.d(logTag,"style change to : " + style)
            currentStyle = style
            val msg = MiteePenStyleChooseEvent()
            msg.style = style
            EventBus.getDefault().post(msg)
        }
    }

    private var delayText:TextView? = null
    private var delaySeekBar:SeekBar? = null
    private fun applyDelay(delay:Int) {
        Log.d(logTag, "speed change to : " + delay)
        PenSpeedStore.setSpeed(delay.toLong())
    }

    /**
     * One listener instance is shared by all style buttons and routes on the clicked view's id.
     */
    private val styleClickListener: View.OnClickListener = View.OnClickListener { v ->
        onStyleButtonClick(v)
    }

    /**
     * 清理视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }
    
    /**
     * The view cache is emptied together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
