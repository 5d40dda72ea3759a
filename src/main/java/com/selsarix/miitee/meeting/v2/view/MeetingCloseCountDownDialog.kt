/*
 * Shows a countdown dialog before a meeting closes, then dismisses itself and runs the finish
 * callback when the timer ends. The duration comes from the "data" argument's countdown_sec when
 * it is above 1, and otherwise falls back to 30 s in debug builds or 10 s in others. The layout is
 * chosen once from DeviceTypeChecker.isTvDevice(). With the dongle layout, each tick rewrites a
 * formatted tips string. With the other layout, each tick redraws a title with coloured seconds,
 * and a focusable cancel button invokes the cancel callback. Callers must set the callbacks before
 * the timer ends; the timer is built in onViewCreated and cancelled on dismiss and destroy.
 */
package com.selsarix.miitee.meeting.v2.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.selsarix.miitee.data.room.MeetingCloseCountDownData
import com.selsarix.miitee.meeting.view.base.FocusBorderHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.component.BaseDialogFragment
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.tencent.trtc.screenshare.R

/**
 * 会议结束倒计时弹窗
 */
class MeetingCloseCountDownDialog : BaseDialogFragment() {

    /** 关闭会议时间对象 */
    private var closeData: MeetingCloseCountDownData? = null
    /**
     * Holds tips_label in the dongle layout and title in the other, so both tick paths update the
     * same reference.
     */
    private var titleView: TextView? = null
    private var cancelButton: View? = null
    
    /** 结束回调 */
    private var finishCallback: (() -> Unit)? = null
    
    /** 取消回调 */
    private var cancelCallback: (() -> Unit)? = null
    
    /** 视图缓存 */
    val viewCache = mutableMapOf<Int, View>()
    
    /** 倒计时 */
    private var countdownMillis = if (AppConfig.AppInfo.isDebug()) 30_000L else 10_000L
    /**
     * At most one timer is live, because onViewCreated cancels any previous one before creating a
     * new one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Each onTick receives the milliseconds left, which are divided by 1000 for display, so 7_400
     * ms shows as 7.
     */
    private val tickInterval = 1000L
    
    /**
     * Read once when the instance is constructed; it picks the layout, the text style, and whether
     * a cancel button is wired.
     */
    private val isDongle: Boolean = DeviceTypeChecker.isTvDevice()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        logTag = "MiteeTV"

        // Without arguments, closeData stays null and the default duration is kept.
        arguments?.let {
            closeData = it.getParcelable<MeetingCloseCountDownData>("data")
        }
        
        Log.d(logTag, "MeetingCloseCountDownDialog show with data: ${closeData}")
        
        closeData?.let {
            // Only values above 1 override the default, so 0, 1 or negative values keep it;
            // countdown_sec 5 gives 5_000 ms.
            if (it.countdown_sec > 1) {
                countdownMillis = it.countdown_sec * 1000L
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        
        // Clears the window background so only the inflated layout draws, and fixes the window at
        // 473×254 dp, centred.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params = dialog?.window?.attributes
        params?.apply {
            gravity = Gravity.CENTER
            width = UI.dp(473)
            height = UI.dp(254)
        }
        dialog?.window?.attributes = params
        return inflater.inflate(if (isDongle) R.layout.dialog_meeting_close_countdown_dongle else R.layout.dialog_meeting_close_countdown, container, false)
    }


    
    /**
     * Cancelling here stops further timer callbacks; nulling the callbacks releases the caller's
     * lambdas.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        finishCallback = null
        cancelCallback = null
    }
    
    /**
     * Any dismissal, including the one done in onFinish or through dismissIfAdded, cancels the
     * timer so later ticks don't run.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        countDownTimer?.cancel()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dongle branch wires no cancel button, so there the countdown can only end or be
        // dismissed by other code.
        if (isDongle) {
            titleView = view.findViewById<TextView>(R.id.tips_label)
            showDongleTips(countdownMillis / 1000)
        } else {
            titleView = view.findViewById<TextView>(R.id.title)
            showCountdownTitle(countdownMillis / 1000)
            cancelButton = view.findViewById<View>(R.id.cancel_button)
            cancelButton?.let {
                // Gives the cancel button a 2 dp focus border, inset by the stroke width, and
                // makes it focusable.
                val focusBorderHelper = FocusBorderHelper(it)
                focusBorderHelper.strokeWidth = UI.dpFloat(2f)
                focusBorderHelper.setMargin(focusBorderHelper.strokeWidth, focusBorderHelper.strokeWidth)
                focusBorderHelper.focusable = true
                it.setOnClickListener { onCancelClick(it) }
            }
        }
        
        // 倒计时
        countDownTimer?.cancel()
        // Adds 1 ms to the duration: 10_000 becomes 10_001, so a tick with at least 10_000 ms left
        // still reads 10 rather than 9.
        countDownTimer = object : CountDownTimer(countdownMillis + 1, tickInterval) {
            override fun onFinish() {
                Log.d(logTag, "countdown onFinish, isAdded=$isAdded")
                // finishCallback runs even when the fragment is no longer added; only the dismiss
                // is skipped in that case.
                cancel()
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
                finishCallback?.invoke()
            }
            override fun onTick(millisUntilFinished: Long) {
                Log.d(logTag, "countdown onTick: $millisUntilFinished")
                // Both display methods read resources, which need an attached fragment, so ticks
                // after detaching are ignored.
                if (isAdded) {
                    if (isDongle) {
                        showDongleTips(millisUntilFinished / 1000)
                    } else {
                        showCountdownTitle(millisUntilFinished / 1000)
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        isAdded
        super.show(manager, tag)
    }
    
    /**
     * 获取结束回调
     */
    fun getFinishCallback(): (() -> Unit)? {
        return finishCallback
    }
    
    /**
     * 设置结束回调
     */
    fun setFinishCallback(callback: (() -> Unit)?) {
        this.finishCallback = callback
    }
    
    /**
     * Safe to call at any time: it does nothing when not added, and allows state loss so it can
     * run after the state has been saved.
     */
    fun dismissIfAdded() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
    
    /**
     * Only notifies the caller; it neither stops the timer nor dismisses, so the countdown keeps
     * running unless the caller dismisses.
     */
    private fun onCancelClick(view: View) {
        cancelCallback?.invoke()
    }
    
    /**
     * 设置取消回调
     */
    fun setCancelCallback(callback: (() -> Unit)?) {
        this.cancelCallback = callback
    }
    
    /**
     * 显示 dongle 模式的提示文本
     */
    private fun showDongleTips(seconds: Long) {
        titleView?.apply {
            // The format string receives the seconds as a Long, so its placeholder must accept an
            // integer.
            val textFormat = this@MeetingCloseCountDownDialog.resources.getString(R.string.meeting_close_countdown_dongle_tips)
            text = String.format(textFormat, seconds)
        }
    }
    
    /**
     * 显示倒计时标题，数字部分使用 common_color
     * 
     * @param seconds 倒计时秒数
     */
    private fun showCountdownTitle(seconds: Long) {
        val titleText = getString(R.string.meeting_close_countdown_tv_title)
        // The leading space is part of the coloured range: a title "T" with 7 gives "T 7s",
        // coloured from index 1 to 4.
        val secondsText = " ${seconds}s"
        
        val spannableString = SpannableStringBuilder()
        spannableString.append(titleText).append(secondsText)
        
        // 设置数字和"s"部分的颜色为 common_color
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            titleText.length,
            titleText.length + secondsText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        titleView?.text = spannableString
    }
    
    /**
     * 清理视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }
    
    /**
     * The view cache is emptied with the view so that no entries outlive the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
