/*
 * Shows an invite page with the room code from the "roomCode" argument split into groups of three,
 * a copy button, and six share options. Clicks on the share options reach the callback as numeric
 * codes. The host should set roomProvider and callback before the view is created. roomProvider
 * supplies the room text that the copy button puts on the clipboard. The copy button starts out
 * selected when the clipboard already holds that text, and every click goes through one debounced
 * listener.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.meeting.ClipboardHelper
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.http.data.room.ShareRoom
import com.tencent.trtc.screenshare.R

class InviteMemberFragment : BaseFragment() {
    private var shareLinkOption: TextView? = null
    private var shareWechatOption: TextView? = null
    private var shareQrOption: TextView? = null
    private var shareSmsOption: TextView? = null
    private var shareDingOption: TextView? = null
    private var shareMoreOption: TextView? = null
    private var roomCodeText: TextView? = null
    private var copyButton: TextView? = null
    /**
     * The provider is invoked again on each check and click, so copying uses the room text as it
     * is at click time, not at view creation.
     */
    var roomProvider: (()->ShareRoom?)? = null
    /**
     * This defaults to an empty lambda, so share clicks do nothing until the host sets a callback.
     */
    var callback: ((Int)->Unit)? = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_invite_member_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        shareLinkOption = view.findViewById<TextView>(R.id.share_link_option)
        shareMoreOption = view.findViewById<TextView>(R.id.share_more_option)
        shareWechatOption = view.findViewById<TextView>(R.id.share_wechat_option)
        shareQrOption = view.findViewById<TextView>(R.id.share_qr_option)
        shareSmsOption = view.findViewById<TextView>(R.id.share_sms_option)
        shareDingOption = view.findViewById<TextView>(R.id.share_ding_option)
        roomCodeText = view.findViewById(R.id.text_room_code_number)
        copyButton = view.findViewById(R.id.copy_option)
        // copy & 根据剪切板中的内容判断是否为已复制

        var str = roomProvider?.invoke()?.full_text ?: ""
        // An empty room text never matches, so the button starts unselected when the provider is
        // missing or returns no text.
        var isCopy = isClipboardMatch(str)
        copyButton?.isSelected = isCopy
        copyButton?.text = getString(if (isCopy) R.string.copied else R.string.copy)
        copyButton?.setOnClickListener(optionClickListener)

        // room code value
        if (roomCodeText != null) {
            var code = arguments?.getString("roomCode") ?: ""
            roomCodeText?.text = formatRoomCode(code, 3)
        }

        shareLinkOption?.setOnClickListener(optionClickListener)
        shareWechatOption?.setOnClickListener(optionClickListener)
        shareQrOption?.setOnClickListener(optionClickListener)
        shareSmsOption?.setOnClickListener(optionClickListener)
        shareDingOption?.setOnClickListener(optionClickListener)
        shareMoreOption?.setOnClickListener(optionClickListener)
    }

    private fun isClipboardMatch(target: String): Boolean {
        var content = ClipboardHelper.readText(requireContext())
        // An empty target counts as not copied, even when the clipboard is empty too.
        return !TextUtils.isEmpty(target) && content == target
    }

    private val optionClickListener: DebouncedClickListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View?) {
            // The codes passed to the callback are link 0, WeChat 1, QR 2, SMS 3, the ding option
            // 4 and more 5. The host must use the same numbering.
            if (v == shareDingOption) {
                callback?.invoke(4)
            } else if (v == shareLinkOption) {
                callback?.invoke(0)
            } else if (v == shareWechatOption) {
                callback?.invoke(1)
            } else if (v == shareQrOption) {
                callback?.invoke(2)
            } else if (v == shareSmsOption) {
                callback?.invoke(3)
            } else if (v == shareMoreOption) {
                callback?.invoke(5)
            } else if (v == copyButton) {
                val room = roomProvider?.invoke()
                var copyStr = room?.full_text ?: ""
                Log.e("AABB", "click str = $copyStr")
                // Text is copied only when the clipboard differs. A repeated click shows a
                // different notice instead of copying again.
                if (!isClipboardMatch(copyStr)) {
                    copyButton?.isSelected = true
                    ClipboardHelper.copyText(requireContext(), copyStr)
                    ToastHelper.getInstance().show("复制成功")
                } else {
                    ToastHelper.getInstance().show("已经复制了Miitee ID")
                }
                // The callback gets -1 for the copy button whether or not anything was copied.
                callback?.invoke(-1)
            }
        }
    }

    /**
     * A space goes before each character whose index is a positive multiple of groupSize. With a
     * group size of 3, "123456789" becomes "123 456 789" and "12345" becomes "123 45". A code
     * shorter than groupSize comes back unchanged, and an empty code gives "".
     */
    private fun formatRoomCode(code: String, groupSize: Int): String {
        if (TextUtils.isEmpty(code)) {
            return ""
        }

        if (code.length < groupSize) {
            return code
        }

        var sb = StringBuilder()
        for (i in 0 until code.length) {
            if (i % groupSize == 0 && i > 0) {
                sb.append(" " + code[i])
            } else {
                sb.append(code[i])
            }
        }
        return sb.toString()
    }

}
