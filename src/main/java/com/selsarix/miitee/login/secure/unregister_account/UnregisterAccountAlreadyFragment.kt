/*
 * Shows the notice that account deletion has already been requested, with the scheduled date
 * highlighted. onCreate reads a "delete_timestamp" Long from the arguments. onViewCreated formats
 * that value as a date, places it between two string resources and colours only the date. The
 * confirm button finishes the host activity. The cancel button forwards to the callback set
 * through setCallback, which onDestroy drops, so the callback must be set before the user can tap
 * cancel.
 */
package com.selsarix.miitee.login.secure.unregister_account

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tencent.trtc.screenshare.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 注销账户已发起Fragment
 */
class UnregisterAccountAlreadyFragment : Fragment() {

    private val tag = "MiteeUser"
    private var callback: UnregisterCallback? = null
    /**
     * Stays 0 when the argument is absent, and onViewCreated treats 0 as having no date to show.
     */
    private var deleteTimestamp: Long = 0
    /**
     * Formats in the device's default locale and time zone, giving a four-digit year and two-digit
     * month and day.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日")

    /**
     * 确认按钮点击事件
     */
    private fun onConfirmClick(view: View) {
        requireActivity().finish()
    }

    /**
     * 取消按钮点击事件
     */
    private fun onCancelClick(view: View) {
        invokeCallback()
    }

    private fun invokeCallback() {
        // Does nothing if no callback was set or after onDestroy has cleared it.
        callback?.onInterruptCancel()
    }

    /**
     * 设置回调
     */
    fun setCallback(callback: UnregisterCallback?) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 从arguments中获取删除时间戳
        arguments?.let { args ->
            if (args.containsKey("delete_timestamp")) {
                deleteTimestamp = args.getLong("delete_timestamp")
            }
        }

        Log.d(tag, "UnregisterAccountAlreadyFragment onCreate with delete_timestamp: $deleteTimestamp")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局文件
        return inflater.inflate(R.layout.fragment_unregister_account_already_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the listener so the destroyed fragment keeps no reference to it.
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置按钮点击监听
        view.findViewById<View>(R.id.confirm_button).setOnClickListener { onConfirmClick(it) }
        view.findViewById<View>(R.id.cancel_button).setOnClickListener { onCancelClick(it) }

        // 设置描述文字（处理时间格式化与多色显示）
        val prefix = getString(R.string.unregister_account_already_tips1)
        val suffix = getString(R.string.unregister_account_already_tips2)

        // Only positive millisecond timestamps are formatted; zero, negative or failing values
        // fall back to a single space, which still separates the prefix from the suffix.
        val timeText = if (deleteTimestamp > 0) {
            try {
                dateFormat.format(Date(deleteTimestamp))
            } catch (e: Exception) {
                e.printStackTrace()
                " "
            }
        } else {
            " "
        }

        val full = prefix + timeText + suffix
        val spannable = SpannableStringBuilder(full)
        val start = prefix.length
        // The coloured range is [prefix length, prefix length + date length), so with a 5-char
        // prefix and an 11-char date the span covers indices 5 to 16.
        val end = start + timeText.length
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the date uncoloured.
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.mitee_common_color)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The safe call skips the update when the layout has no such TextView.
        view.findViewById<TextView>(R.id.unregister_account_desc)?.text = spannable
    }

    val viewCache = mutableMapOf<Int, View>()

    /**
     * 清理视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache each time the view hierarchy is torn down.
        clearViewCache()
    }
}
