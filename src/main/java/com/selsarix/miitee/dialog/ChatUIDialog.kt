/*
 * Right-hand side panel that hosts a group chat fragment for one meeting. The meeting info comes
 * from the "detailInfo" argument and is read in onCreate. It picks the chat id that
 * createChatFragment passes to the child fragment added in onViewCreated. Width, background, top
 * margin and window animation depend on orientation. Landscape gets a fixed-width panel with its
 * own background, while portrait fills the screen width in white below a 44dp margin. Dismissal
 * first leaves the chat's input state, then hides the keyboard and releases ImmersionBar.
 */
package com.selsarix.miitee.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar
import com.tencent.qcloud.tuikit.tuichat.monitor.SpeechMonitor
import com.tencent.qcloud.tuikit.tuichat.ui.page.MiteeGroupChatFragment
import com.tencent.trtc.screenshare.R

open class ChatUIDialog : BaseDialogFragment() {

    private val logTag = "MiteeChatUI"

    private var detailInfo: MeetingDetailInfo? = null

    /**
     * Receives -1 when the fragment is destroyed; the default does nothing.
     */
    private var callback: ((Int) -> Unit) = {}

    private var closeButton: ImageView? = null
    private var contentLayout: View? = null

    private var chatFragment: MiteeGroupChatFragment? = null

    /**
     * A no-op monitor gives the chat fragment a monitor to call without reacting to up, down or
     * cancel.
     */
    private class EmptySpeechMonitor : SpeechMonitor {
        override fun up() {
        }

        override fun down() {
        }

        override fun cancel() {
        }
    }

    private fun createChatFragment(): MiteeGroupChatFragment {
        // activityGroupId wins when it is non-empty; for example, activityGroupId "" and groupId
        // "g1" give chatId "g1", and a null detailInfo gives null.
        val groupId = if (TextUtils.isEmpty(detailInfo?.activityGroupId)) detailInfo?.groupId else detailInfo?.activityGroupId
        Log.d(logTag, "init chat, chatId=$groupId")
        // The arguments describe the chat to MiteeGroupChatFragment: chat type 2, the chosen id, a
        // name prefixed with "chat_", not pinned, an empty face URL and group type "Public".
        val baseParam = Bundle().apply {
            putInt("chatType", 2)
            putString("chatId", groupId)
            putString("chatName", "chat_${detailInfo?.topic}")
            putBoolean("isTopChat", false)
            putString("faceUrl", "")
            putString("groupType", "Public")
        }
        return MiteeGroupChatFragment.newInstance(baseParam).also {
            it.setSpeechMonitor(EmptySpeechMonitor())
            // Chat state changes are not handled here
            it.setIUICallBack { }
        }
    }

    /**
     * The chat leaves its input state before the dialog closes, in both dismiss paths.
     */
    override fun dismiss() {
        Log.d(logTag, "ChatUIDialog dismiss")
        chatFragment?.exitInputState()
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        Log.d(logTag, "ChatUIDialog dismissAllowingStateLoss")
        chatFragment?.exitInputState()
        super.dismissAllowingStateLoss()
    }

    companion object {
        fun newInstance(bundle: Bundle): ChatUIDialog {
            return ChatUIDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Landscape uses a fixed UI.dp(415), and portrait uses the full screen width.
     */
    protected open fun getDialogWidth(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val screenWidth = UI.dp(415)
            screenWidth
        } else {
            val screenWidth = ScreenUtils.screenWidth(requireContext())
            screenWidth
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        // The cast needs a MeetingDetailInfo under "detailInfo"; with no arguments or no such
        // entry it throws, so newInstance must be given that entry.
        detailInfo = arguments?.get("detailInfo") as MeetingDetailInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val windowParams = dialog?.window?.attributes
        if (windowParams != null) {
            // The window is anchored to the right, runs the full height and dims the content
            // behind it by half.
            windowParams.dimAmount = 0.5f
            windowParams.gravity = Gravity.RIGHT
            windowParams.width = getDialogWidth()
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
            dialog?.window?.attributes = windowParams
        }

        val orientation = context?.resources?.configuration?.orientation
        Log.d(logTag, "ChatUIDialog onCreateView, orientation=$orientation")
        // Landscape slides in with the right-side animation, and portrait uses the default one.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog_right)
        } else {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog)
        }
        return inflater.inflate(R.layout.dialog_chat_ui, container, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        callback(-1)
    }

    override fun onDismiss(dialog: DialogInterface) {
        Log.d(logTag, "ChatUIDialog onDismiss")
        // The keyboard is hidden while the dialog still has a focused view, before ImmersionBar is
        // released for this fragment.
        hideKeyboard()
        ImmersionBar.destroy(this)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // The window resizes for the keyboard, and the keyboard stays hidden when the dialog
        // opens.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status bar keeps light icons, and ImmersionBar adjusts the layout while the keyboard
        // is up.
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false)
            keyboardEnable(true)
            init()
        }
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        contentLayout = view.findViewById(R.id.content_layout)
        closeButton = view.findViewById(R.id.close_button)
        closeButton?.setOnClickListener {
            dismissAllowingStateLoss()
        }

        // createChatFragment reads detailInfo, so it must run after onCreate has set it; the chat
        // goes into the im_layout_g_chat container.
        chatFragment = createChatFragment()
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.im_layout_g_chat, chatFragment!!)
        transaction.commit()

        view.setBackgroundResource(if (isLandscape) R.drawable.bg_chat_dialog_landscape else R.color.white)
        (contentLayout?.layoutParams as ConstraintLayout.LayoutParams).apply {
            // In portrait the content starts 44dp below the top; in landscape it starts at the
            // top.
            topMargin = UI.dp(if (isLandscape) 0 else 44)
            contentLayout?.layoutParams = this
        }
    }

    /**
     * Only the animation follows the new orientation; width, background and margins keep the
     * values set when the view was created.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(logTag, "ChatUIDialog onConfigurationChanged, orientation=${newConfig.orientation}")
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog_right)
        } else {
            dialog?.window?.setWindowAnimations(R.style.animate_dialog)
        }
    }

    /**
     * The keyboard is closed through the token of the focused view's window; when nothing has
     * focus, nothing happens.
     */
    fun hideKeyboard() {
        Log.d(logTag, "hideKeyboard, dialog?.currentFocus=${dialog?.currentFocus}")
        val view = dialog?.currentFocus
        if (view != null) {
            val input =
                view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            input?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
