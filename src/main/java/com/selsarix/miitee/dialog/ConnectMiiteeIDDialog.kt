/*
 * Collects a numeric ID from a custom on-screen keyboard and then either sends a scan invitation
 * or joins a meeting with it. Keyboard changes are re-rendered into the input field in groups of
 * three digits, and confirming strips the spaces and passes the ID to connectMeeting.
 * connectMeeting checks the network and rejects the user's own ID. When a scan ticket and token
 * were both set, it hands off to MiteeScanDialogFragment; otherwise it logs in to IM if needed and
 * then calls joinMeeting. The join and create callbacks hide the loading state on the main thread
 * and dismiss the dialog on success.
 */
package com.selsarix.miitee.dialog

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.homepage.MainMiteeHelper
import com.selsarix.miitee.meeting.ClipboardHelper
import com.selsarix.miitee.meeting.JoinEditTextView
import com.selsarix.miitee.meeting.view.MiiteeKeyboardView
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.imlib.manager.ImManager
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.tv.TvManager
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.screenshare.R

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ConnectMiiteeIDDialog : BaseDialogFragment() {

    private var titleView: TextView? = null
    private var inputView: JoinEditTextView? = null
    private var blinkView: View? = null
    private var keyboardView: MiiteeKeyboardView? = null
    private var meeteHelper: MainMiteeHelper? = null
    private var tvSdkHelper: TvManager? = null

    /**
     * These two are set before the dialog is shown. When both are non-empty, confirming invites a
     * device instead of joining, and onViewCreated lays the keyboard out with 5 columns instead of
     * 10.
     */
    private var scanTicket: String? = null
    private var scanToken: String? = null

    private var blinkAnimator: ObjectAnimator? = null
    private var title: String? = null
    private val logTag = "MiteeInvite"

    private var viewCache: MutableMap<Int, View?> = mutableMapOf<Int, View?>()

    fun getScrimColor(): Int = Color.BLACK
    fun setScanToken(scanToken: String?) {
        this.scanToken = scanToken
    }

    fun setScanTicket(scanTicket: String?) {
        this.scanTicket = scanTicket
    }

    private val keyboardCallback = object : MiiteeKeyboardView.KeyboardCallback {
        override fun onNumberConfirm(numbers: List<String>) {
            // The field holds grouped text such as "123 456 789", so whitespace is removed to get
            // the raw ID. IDs of five characters or fewer are ignored without any message.
            val miiteeId = inputView?.text.toString()
                .replace("\\s".toRegex(), "")
            if (miiteeId.length > 5) {
                connectMeeting(miiteeId)
                return
            }
        }

        override fun onNumberChanged(numbers: LinkedList<String>) {
            // The blinking cursor shows only while fewer than 9 digits are entered. The list is
            // then joined and regrouped, so digits 1,2,3,4 become "123 4".
            blinkView?.visibility = if (numbers.size < 9) View.VISIBLE else View.GONE
            inputView?.setText(
                insertSpaceEvery(
                    java.lang.String.join("", numbers), 3
                )
            )
        }

    }

    /**
     * A space goes before every character whose index is a positive multiple of interval. For
     * "1234567" with interval 3, indexes 3 and 6 get one, giving "123 456 7". Empty input gives
     * "", and input shorter than interval comes back unchanged.
     */
    private fun insertSpaceEvery(str: String, interval: Int): String {
        if (TextUtils.isEmpty(str)) return ""
        if (str.length < interval) return str
        val sb = java.lang.StringBuilder()
        for (i in str.indices) {
            if (i % interval == 0 && i > 0) {
                sb.append(" " + str[i])
            } else {
                sb.append(str[i])
            }
        }
        return sb.toString()
    }

    /**
     * The checks run in this order: no network stops with a toast, then a non-empty ID equal to
     * the user's own ID stops with a toast. An empty ID skips the self check and carries on.
     */
    private fun connectMeeting(meetingId: String?) {
        if (NetworkUtils2.isNetworkConnected(context).not()) {
            ToastHelper.getInstance().showToast(getString(R.string.meeting_error_no_network))
            return
        } else if (TextUtils.isEmpty(meetingId).not()) {
            val userInfo = UserManager.getImUserInfo()
            if (TextUtils.equals(meetingId, userInfo?.miitee_id)) {
                ToastHelper.getInstance().showToast(getString(R.string.tip_can_not_connect_self))
                return
            }
        }
        // The scan invitation takes priority over joining and returns before any loading indicator
        // is shown.
        if ((TextUtils.isEmpty(scanTicket).not()) && (TextUtils.isEmpty(scanToken).not())) {
            MiteeScanDialogFragment.inviteDevice(scanToken, scanTicket, meetingId, "", this)
            return
        }

        // Loading stays visible across the asynchronous IM initialisation. Success continues into
        // joinMeeting, which owns hiding it; a timeout hides it here and shows a failure toast.
        showLoading("")
        // 加入会议前初始化IM
        if (ImManager.getInstance().isLoggedIn().not()) {
            // The callback is handed to init first, and startInit then starts the work.
            tvSdkHelper?.init(object : TvManager.TvInitCallback {
                override fun onInitSuccess() {
                    Log.d(logTag, "++++ onInitSuccess ")
                    joinMeeting(meetingId)
                }

                override fun onInitTimeOut() {
                    Log.d(logTag, "++++ onInitTimeOut ")
                    hideLoading()
                    ToastHelper.getInstance()
                        .showToast(getString(R.string.join_meeting_fail_text))
                }
            })
            tvSdkHelper?.startInit()
        } else {
            joinMeeting(meetingId)
        }


    }

    /**
     * If the helper is missing or rejects the ID, loading is hidden and an error is shown. A
     * 9-character ID goes to startJoin; any other valid length, such as 6 to 8 digits from the
     * keyboard, goes to onMiiteeIDInput, which can end in either callback.
     */
    private fun joinMeeting(meetingId: String?) {
        val meteHelper = meeteHelper
        if (meteHelper == null || meteHelper.isValidMiteeId(meetingId).not()) {
            hideLoading()
            ToastHelper.getInstance().showError(R.string.connect_screen_fail)
            return
        }
        showLoading("")
        if (meetingId!!.length == 9) {
            meteHelper.startJoin(meetingId, joinCallBack)
        } else {
            meteHelper.onMiiteeIDInput(meetingId, joinCallBack, createCallback)
        }

    }

    private val joinCallBack = object : JoinMeetingCallback {
        override fun onJoinMeetingEnd(isSuccess: Boolean, errMsg: String) {
            // The UI work here (hiding loading, dismissing, toasts) is run on the main thread.
            // dismissAllowingStateLoss lets the dismissal go through even after the fragment's
            // state has been saved.
            GlobalScope.launch(Dispatchers.Main) {
                hideLoading()
                if (isSuccess.not()) {
                    // A failure whose message equals this exact string closes the dialog just as
                    // success does. Every other failure shows the message and leaves the dialog
                    // open for another attempt.
                    if (TextUtils.equals(errMsg, "471020")) {
                        this@ConnectMiiteeIDDialog.dismissAllowingStateLoss()
                        dismissCallback()
                    } else {
                        ToastHelper.getInstance().showError(errMsg)
                    }

                } else {
                    this@ConnectMiiteeIDDialog.dismissAllowingStateLoss()
                    dismissCallback()
                }
            }
        }

        override fun onJoinMeetingFail(code: Int, msg: String?) {
        }

        override fun onJoinMeetingStart() {}
    }

    /**
     * A failed create only hides the loading indicator, with no message, and the dialog stays
     * open.
     */
    private val createCallback = object : CreateMeetingCallback {
        override fun onCreateMeetingEnd(isSuccess: Boolean) {
            GlobalScope.launch(Dispatchers.Main) {
                hideLoading()
                if (isSuccess) {
                    this@ConnectMiiteeIDDialog.dismissAllowingStateLoss()
                    dismissCallback()
                }
            }
        }

        override fun onCreateMeetingStart() {
        }
    }

    private fun startAlphaAnimation() {
        blinkView?.let {
            // The keyframes 1, 0, 0, 1 spread over 1000 ms give roughly a 333 ms fade out, a 333
            // ms hold while hidden and a 333 ms fade back in. The animation repeats until
            // onDestroyView cancels it.
            blinkAnimator = ObjectAnimator.ofFloat(it, "alpha", 1.0f, 0.0f, 0.0f, 1.0f)
            blinkAnimator?.duration = 1000
            blinkAnimator?.repeatCount = ObjectAnimator.INFINITE
            blinkAnimator?.start()
        }


    }

    fun logMessage(msg: String) {
    }

    /**
     * The default does nothing. Callers replace it to react when a join or create closes the
     * dialog. invokeDismissCallback runs it only while the fragment is added, but the internal
     * paths call it directly.
     */
    var dismissCallback: () -> Unit = {}
    fun invokeDismissCallback() {
        if (isAdded) {
            dismissCallback()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL, R.style.ImmerseDialog
        )
        // The title falls back to a string resource when no "title" argument is given.
        title = arguments?.getString("title") ?: getString(R.string.shenshanyifang)

        // Both helpers are created only if a context is available. Otherwise they stay null,
        // joinMeeting reports a failure, and the IM init step is skipped.
        this.context?.let {
            meeteHelper = MainMiteeHelper(it)
            tvSdkHelper = TvManager()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The window is made transparent and dimmed to half, centred, 504 dp wide and full height.
        getDialog()?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        getDialog()?.getWindow()?.getDecorView()?.setBackgroundColor(Color.TRANSPARENT);
        val attributes = getDialog()?.window?.getAttributes();
        attributes?.dimAmount = 0.5f;
        attributes?.gravity = Gravity.CENTER;
        attributes?.width = UI.dpToPx(504)
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        getDialog()?.getWindow()?.setAttributes(attributes);
        return inflater.inflate(R.layout.dialog_connect_miitee_id, container, true)
    }

    fun clearViewCache() {
        viewCache.clear()
    }


    override fun onDestroy() {
        super.onDestroy()
        meeteHelper?.clearHelpers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The infinite animator is cancelled and released so it does not keep animating the
        // destroyed blink view.
        blinkAnimator?.cancel()
        blinkAnimator = null
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The field is emptied before the superclass dismisses, so a reused instance starts blank.
        inputView?.setText("")
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.tv_title)
        titleView?.let {
            it.text = String.format(getString(R.string.input_miitee_id_title), title)
        }

        inputView = view.findViewById(R.id.joinEditTextView)

        keyboardView = (view.findViewById(R.id.keyboard))
        blinkView = view.findViewById(R.id.connect_miitee_blink)
        startAlphaAnimation()
        val columns =
            if ((TextUtils.isEmpty(this.scanTicket) || TextUtils.isEmpty(this.scanToken))) 10 else 5
        keyboardView?.setKeys(columns, getString(R.string.miitee_scan_confirm))
        keyboardView?.setPadding(UI.dpToPx(13))
        keyboardView?.setGap(UI.dpToPx(13))
        // Number key height is 8.75% of the screen height, so a 1080 px screen gives 94 px keys.
        keyboardView?.setNumberKeyHeight((ScreenUtils.getScreenHeight(requireContext()) * 0.0875).toInt())
        keyboardView?.setCallback(keyboardCallback)
        keyboardView?.requestFocus()
        dialog?.setCanceledOnTouchOutside(true)
        inputView?.setContextMenuItemClickCallback(object :
            JoinEditTextView.ContextMenuItemClickCallback {
            override fun onTextContextMenuItem(id: Int) {
                // Pasting puts the raw clipboard text into the field without the three-digit
                // grouping that keyboard input gets.
                if (id == android.R.id.paste) {
                    val pasteText =
                        ClipboardHelper.getClipboardText(this@ConnectMiiteeIDDialog.context)
                    inputView?.setText(pasteText)
                }
            }
        })

    }
}
