/*
 * A dialog anchored to the bottom of the screen lists invite options and, on a tap, asks
 * CreateMeetingHelper to create a meeting. onViewCreated routes every option to onClick and builds
 * the helper. The helper's callback hides loading and dismisses the dialog once creation ends.
 * Five options are gated by a check call on the hosting activity and pass the tapped view id to
 * createMeeting. The QR code option has no gate, and any other id calls createMeeting without an
 * id. On failure, a toast tells a broken network apart from a failed request.
 */
package com.selsarix.miitee.homepage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.share.ShareRouteChecker
import com.selsarix.miitee.share.ShareRouteGuard
import com.selsarix.miitee.share.ShareRouteLimiter
import com.selsarix.miitee.share.ShareRoutePolicy
import com.selsarix.miitee.share.ShareRouteVerifier
import com.selsarix.miitee.util.NetworkUtils2
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.tencent.trtc.screenshare.R

class InviteMeetingDialog : BaseDialogFragment() , View.OnClickListener {

    private var rootView: View? = null
    private var meetingHelper: CreateMeetingHelper? = null
    private val views: MutableMap<Int, View> = mutableMapOf()
    private val logTag: String = "MiteeInvite"

    /**
     * Null views and views without a context are ignored. A gated branch calls createMeeting only
     * when its check returns true. requireActivity throws if the fragment is not attached.
     */
    override fun onClick(v: View?) {
        v ?: return
        val context = v.context ?: return
        when (v.id) {
            R.id.ll_invite_share -> if (ShareRouteGuard.check(requireActivity())) {
                context.let { meetingHelper?.createMeeting(it, null, null, null, v.id) }
            }
            R.id.ll_invite_share_2 -> if (ShareRouteChecker.check(requireActivity())) {
                context?.let { meetingHelper?.createMeeting(it, null, null, null, v.id) }
            }
            // This option is not gated and still passes its view id on.
            R.id.ll_invite_point_2_qrcode -> {
                context.let { meetingHelper?.createMeeting(it, null, null, null, v.id) }
            }
            R.id.ll_invite_qq -> if (ShareRouteVerifier.check(requireActivity())) {
                context?.let { meetingHelper?.createMeeting(it, null, null, null, v.id) }
            }
            R.id.ll_invite_miitee -> if (ShareRoutePolicy.check(requireActivity())) {
                context?.let { meetingHelper?.createMeeting(it, null, null, null, v.id) }
            }
            R.id.ll_invite_wx -> if (ShareRouteLimiter.check(requireActivity())) {
                context?.let {
                    meetingHelper?.createMeeting(it, null, null, null, v.id)
                }
            }
            else -> {
                // ll_invite_more and any unmatched id land here, and createMeeting gets no view
                // id.
                meetingHelper?.createMeeting(context, null, null, null)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because a DialogFragment style must be set before its dialog is built.
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Drops the title bar and clears the window background so only the inflated layout shows.
        // Tapping outside cancels the dialog.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        }

        val window: Window? = dialog?.window
        // Show the dialog near the bottom of the screen instead of centered.
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM

        // Width is the screen width less UI.dp(24), so the sheet does not span the full screen.
        params?.width = ScreenUtils.screenWidth(requireContext()) - UI.dp(24)

        params?.y = UI.dp(50) // Offset from the bottom

        // Be sure to reapply the attributes to the window once they are modified
        dialog?.window?.attributes = params

        // Inflated with no parent, so the root's layout_* attributes are ignored and the window
        // attributes above set the size.
        rootView = inflater.inflate(R.layout.dialog_invite_start, null, false)
        return rootView
    }

    override fun onStart() {
        Log.d(logTag, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Log.d(logTag, "onStop")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ll_invite_miitee).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_wx).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_share).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_share_2).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_more).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_qq).setOnClickListener(this)
        view.findViewById<View>(R.id.ll_invite_point_2_qrcode).setOnClickListener(this)
        // Without a context the helper stays null, and every click becomes a no-op through the
        // safe calls.
        if (context != null) {
            meetingHelper = CreateMeetingHelper(context!!)
        }
        meetingHelper?.callback = object :CreateMeetingCallback{
            override fun onCreateMeetingStart() {}

            fun onError() {
                ToastHelper.get().show(context?.getString(R.string.meeting_number_limit_tip))
            }

            // Runs for success and failure alike: the dialog always closes first. A failure then
            // shows the network tip when NetworkUtils2 reports no connection, and a fixed
            // request-failed message otherwise.
            override fun onCreateMeetingEnd(success: Boolean) {
                hideLoading()
                dismiss()
                if (!success) {
                    //接口请求失败，NetworkUtils2.isConnected
                    if (!NetworkUtils2.isConnected(view.context)) {
                        ToastHelper.get().show(R.string.network_broken_tip)
                    } else {
                        ToastHelper.get().show("接口请求失败")
                    }
                }
            }
        }

    }

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
