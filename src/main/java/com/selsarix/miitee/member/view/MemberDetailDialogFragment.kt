/*
 * Shows a centered dialog with a member's avatar and name, taken from a Bundle holding an avatar
 * URL, a name and a uid. newInstance packs the three strings, onCreate reads them back, and
 * onViewCreated binds them to views and attaches one click listener to the menu and report views.
 * Tapping the menu reveals the report view. Tapping that dismisses the dialog and opens a web page
 * built from the current user's access token and the member's uid.
 */
package com.selsarix.miitee.member.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.selsarix.miitee.login.SimpleWebViewActivity
import com.selsarix.miitee.util.AvatarTransformation
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.HttpConfig
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.screenshare.R
import com.selsarix.mitee.http.utils.Constant

class MemberDetailDialogFragment : CommonDialogFragment() {

    private val tag = "MiteeMember"

    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var menuButton: ImageView? = null
    private var reportView: View? = null
    private var avatarUrl: String? = null
    private var memberName: String? = null
    private var memberUid: String? = null
    /**
     * Chosen once per instance: the release prefix applies only when the HTTP entry exists and
     * isRelease is true, and a null entry or false selects the other prefix.
     */
    private val reportUrlPrefix = if (HttpConfig.getHttpEntry()?.isRelease == true) Constant.url("https://service.example/tipoff?") else Constant.url("https://staging.example/report/index.html?")

    companion object {
        fun newInstance(avatarUrl: String?, memberName: String?, memberUid: String?): MemberDetailDialogFragment {
            val fragment = MemberDetailDialogFragment()
            fragment.arguments = buildArgs(avatarUrl, memberName, memberUid)
            return fragment
        }

        // The keys avatar, name and uid must match those read in onCreate; a null argument is put
        // as null and read back as null.
        fun buildArgs(avatarUrl: String?, memberName: String?, memberUid: String?): Bundle {
            val bundle = Bundle()
            bundle.putString("avatar", avatarUrl)
            bundle.putString("name", memberName)
            bundle.putString("uid", memberUid)
            return bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments all three fields stay null, so reportMember stops at its empty-uid
        // check.
        arguments?.let {
            avatarUrl = it.getString("avatar")
            memberName = it.getString("name")
            memberUid = it.getString("uid")
        }
        Log.d(tag, "MemberDetailDialogFragment createWith: name=$memberName, uid=$memberUid")
    }

    override fun getLayoutId(): Int
        = R.layout.dialog_mitee_detail

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The window attributes are set before the layout is inflated; if the dialog or its window
        // is null, the safe calls skip the sizing.
        val params = dialog?.window?.attributes
        val window = dialog?.window
        params?.gravity = Gravity.CENTER
        params?.height = UI.dpInt(240)
        params?.width = UI.dialogWidth(this, ScreenUtils.getScreenWidth(requireContext()) - UI.dpInt(24))
        window?.attributes = params
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Collapses the report option so it is hidden when the dialog comes back to the
        // foreground.
        reportView?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarView = view.findViewById(R.id.member_icon)
        avatarView?.let {
            Glide.with(view.context).load(avatarUrl)
                .placeholder(R.drawable.member_list_avatar_default)
                .error(R.drawable.member_list_avatar_default)
                .transform(AvatarTransformation(1, -1))
                .into(it)
        }

        nameView = view.findViewById(R.id.member_name)
        nameView?.text = memberName

        menuButton = view.findViewById(R.id.more)
        menuButton?.setOnClickListener(clickListener)
        reportView = view.findViewById(R.id.report)
        reportView?.setOnClickListener(clickListener)
    }

    /**
     * This listener is created with the instance, so it exists before onViewCreated attaches it;
     * the when compares the clicked view with the stored menu and report views and ignores any
     * other view.
     */
    private val clickListener = View.OnClickListener {
        when (it) {
            menuButton -> {
                reportView?.visibility = View.VISIBLE
            }
            reportView -> {
                reportMember()
            }
        }
    }

    private fun reportMember(){
        // A null or empty uid shows the retry toast with a -1 suffix and opens nothing.
        if (TextUtils.isEmpty(memberUid)) {
            ToastHelper.getInstance().showToast("${requireContext().getString(R.string.mitee_request_fail_try_again)}[-1]")
            return
        }
        val reportUrl = "${reportUrlPrefix}accessToken=${UserManager.getUserInfo()?.access_token}&uid=$memberUid"
        // the access token is masked so it never reaches the log
        Log.d(tag, "report url : ${reportUrlPrefix}accessToken=***&uid=$memberUid")
        // Hides the option and dismisses without needing saved state, then starts the web
        // activity.
        reportView?.visibility = View.GONE
        dismissAllowingStateLoss()
        SimpleWebViewActivity.start(requireContext(), reportUrl)
    }
}
