/*
 * A numeric keypad built from an inflated layout. A digit click appends its label to a list capped
 * at count, delete removes the last entry, and confirm passes the list on; each change is reported
 * through callback. The confirm button's enabled state follows isPhone and the list length, and
 * clicks, setCountAndAdjustText and setInputList all set it. setKeys, setGap, setPadding and
 * setNumberKeyHeight rearrange the keys after inflation, treating the layout's first child as the
 * column of rows. Every click also vibrates briefly, at most once per 125 ms.
 */
package com.selsarix.miitee.meeting.view

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import com.selsarix.miitee.R
import com.selsarix.miitee.login.view.LoadingButton

import java.util.LinkedList

class MiiteeKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val button0: Button
    private val button1: Button
    private val button2: Button
    private val button3: Button
    private val button4: Button
    private val button5: Button
    private val button6: Button
    private val button7: Button
    private val button8: Button
    private val button9: Button

    private val delBtn: ImageButton


    private val submitBtn: LoadingButton
    /**
     * The entered digits in order, handed to the callback by reference, so a listener that keeps
     * it sees later edits.
     */
    private val inputList = LinkedList<String>()
    /**
     * Most digits accepted; 9 unless setCountAndAdjustText changes it.
     */
    private var count = 9


    /**
     * Uptime of the last vibration, used to throttle playVibrate.
     */
    private var mLastVibrate: Long = 0
    private var vibrator: Vibrator? = null
    private var effect: VibrationEffect? = null
    private var isPhone = false


    var callback: OnInputCallback? = null

    interface OnInputCallback {

        fun onContentChanged(numbers: LinkedList<String>)

        fun onSubmitClick(numbers:List<String>)
    }

    /**
     * The large-screen form of OnInputCallback: confirm is submit, changed is the content.
     */
    interface KeyboardCallback {
        fun onNumberConfirm(numbers: List<String>)

        fun onNumberChanged(numbers: LinkedList<String>)
    }

    /**
     * Replaces any callback set directly, adapting the large-screen interface so onClick needs
     * only one listener type.
     */
    fun setCallback(keyboardCallback: KeyboardCallback) {
        callback = object : OnInputCallback {
            override fun onContentChanged(numbers: LinkedList<String>) = keyboardCallback.onNumberChanged(numbers)

            override fun onSubmitClick(numbers: List<String>) = keyboardCallback.onNumberConfirm(numbers)
        }
    }

    /**
     * Assumes the inflated layout's first child is a LinearLayout of rows, with the delete and
     * confirm row last.
     */
    private val keyRows: LinearLayout get() = getChildAt(0) as LinearLayout

    /**
     * Lays the digits 1 to 9 and 0 out in rows of columns keys, above the delete and confirm keys,
     * and labels the confirm key.
     */
    fun setKeys(columns: Int, confirmText: String) {
        // The last row is kept, re-added at the end, and its height reused for the new digit rows.
        val actionRow = keyRows.getChildAt(keyRows.childCount - 1)
        val rowHeight = actionRow.layoutParams.height
        val digits = listOf(button1, button2, button3, button4, button5, button6, button7, button8, button9, button0)
        // Each digit is detached from its old row first, since a view that still has a parent
        // cannot be added elsewhere.
        digits.forEach { (it.parent as ViewGroup).removeView(it) }
        keyRows.removeAllViews()
        // chunked keeps the order 1 to 9 then 0: with columns 3 that gives rows 1-3, 4-6, 7-9 and
        // a lone 0. columns must be positive, or chunked throws.
        digits.chunked(columns).forEach { keys ->
            val row = LinearLayout(context)
            keys.forEach { row.addView(it, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
            keyRows.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight))
        }
        keyRows.addView(actionRow)
        submitBtn.loadingText = confirmText
    }

    /**
     * Pads the rows' container, not this FrameLayout, using one value for all four sides.
     */
    fun setPadding(padding: Int) = keyRows.setPadding(padding, padding, padding, padding)

    /** Leaves gap pixels between neighbouring keys. */
    fun setGap(gap: Int) = forEachKey { (it.layoutParams as MarginLayoutParams).setMargins(gap / 2, gap / 2, gap / 2, gap / 2) }

    /**
     * Sets the height of every row, the delete and confirm row included.
     */
    fun setNumberKeyHeight(height: Int) {
        for (i in 0 until keyRows.childCount) keyRows.getChildAt(i).layoutParams.height = height
        keyRows.requestLayout()
    }

    /**
     * Visits every key in every row, the last row's keys included, then requests a single layout
     * pass.
     */
    private fun forEachKey(action: (View) -> Unit) {
        for (i in 0 until keyRows.childCount) {
            val row = keyRows.getChildAt(i) as ViewGroup
            for (j in 0 until row.childCount) action(row.getChildAt(j))
        }
        keyRows.requestLayout()
    }

    init {
        // Attaches layout_keyboard to this view so the lookups below find its buttons.
        inflate(context, R.layout.layout_keyboard, this)
        button0 = findViewById(R.id.btn_0)
        button1 = findViewById(R.id.btn_1)
        button2 = findViewById(R.id.btn_2)
        button3 = findViewById(R.id.btn_3)
        button4 = findViewById(R.id.btn_4)
        button5 = findViewById(R.id.btn_5)
        button6 = findViewById(R.id.btn_6)
        button7 = findViewById(R.id.btn_7)
        button8 = findViewById(R.id.btn_8)
        button9 = findViewById(R.id.btn_9)
        delBtn = findViewById(R.id.btn_del)
        submitBtn = findViewById(R.id.joinBtn)
        submitBtn.setUseXmlBg(true)
        button0.setOnClickListener(this)
        button1.setOnClickListener(this)
        button2.setOnClickListener(this)
        button3.setOnClickListener(this)
        button4.setOnClickListener(this)
        button5.setOnClickListener(this)
        button6.setOnClickListener(this)
        button7.setOnClickListener(this)
        button8.setOnClickListener(this)
        button9.setOnClickListener(this)
        delBtn.setOnClickListener(this)
        submitBtn.setOnClickListener(this)
    }


    override fun onClick(v: View) {
        // Vibrates before handling any click, including confirm.
        playVibrate()
        if (v === button0 || v === button1 || v === button2 || v === button3 || v === button4 ||
            v === button5 || v === button6 || v === button7 || v === button8 || v === button9){
            // Digits beyond count are dropped silently, with no callback.
            if(inputList.size < count){
                Log.d("hui", "inputList.size:" + inputList.size)
                inputList.add((v as Button).text.toString())
                callback?.onContentChanged(inputList)

                // With isPhone true, confirm is enabled only once the list holds 11 entries; with
                // isPhone false and fewer than 11 entries, each digit enables it.
                if(inputList.size >= 11 ) {
                    submitBtn.isEnabled = isPhone
                }else{
                    submitBtn.isEnabled = !isPhone
                }
            }

        } else if (v === delBtn) {
            // With count 11, every delete re-applies !isPhone, so in phone mode confirm turns off
            // as soon as a digit is removed; the callback fires even if the list was already
            // empty.
            if (count == 11) {
                submitBtn.isEnabled = !isPhone
            }
            if (inputList.size > 0) inputList.removeLast()
            callback?.onContentChanged(inputList)

        } else if(v === submitBtn) {
            // Passes the live list, not a copy.
            callback?.onSubmitClick(inputList)
        }
    }

    fun clearAll(){
        inputList.clear()
        callback?.onContentChanged(inputList)
    }


    /**
     * Unlike clearAll, does not notify the callback, so anything built from onContentChanged still
     * shows the old digits.
     */
    fun clearInputList(){
        inputList.clear()
    }
    /**
     * Copies without checking count; exactly 11 entries enables confirm, and other sizes leave it
     * unchanged.
     */
    fun setInputList(list:LinkedList<String>){
        inputList.clear()
        inputList.addAll(list)
        if(list.size == 11){
            submitBtn.isEnabled = true
        }
        callback?.onContentChanged(inputList)
    }

    /**
     * A null invite keeps the current label and enabled state; otherwise confirm is disabled if
     * isPhone is true and enabled if not. count and isPhone apply from the next click.
     */
    fun setCountAndAdjustText(count: Int, invite: String?, isPhone:Boolean = false) {
        this.count = count
        this.isPhone = isPhone
        invite?.let {
            submitBtn.loadingText = it
            submitBtn.isEnabled = !isPhone
        }
    }


    /**
     * Looks up the vibrator once; on API 26 and later it also builds a 100 ms one-shot effect at
     * amplitude 2 on the 1 to 255 scale.
     */
    private fun playVibrate() {
        if (vibrator == null) {
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                effect = VibrationEffect.createOneShot(
                    100,
                    2
                )
            }
        }
        if (vibrator == null || !vibrator!!.hasVibrator()) return
        val now = SystemClock.uptimeMillis()
        // Clicks within 125 ms of the last vibration skip it, and the time is not updated, so taps
        // at 0, 100 and 200 ms vibrate at 0 and 200.
        if (now - mLastVibrate < 125) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(effect)
        } else {
            vibrator?.vibrate(100)
        }
        mLastVibrate = now
    }

    /**
     * Hides the label while LoadingButton shows progress; completeLoading undoes these steps in
     * reverse order.
     */
    fun startLoading(){
        submitBtn.textView?.visibility = GONE
        submitBtn.start()
    }

    fun completeLoading(){
        submitBtn.complete()
        submitBtn.textView?.visibility = VISIBLE
    }

    /**
     * Drops the callback so later clicks notify no one; the keys still respond.
     */
    fun onDestroy(){
        callback = null
        inputList.clear()
    }
}
