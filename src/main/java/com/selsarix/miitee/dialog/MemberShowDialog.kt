/*
 * Shows the room's members in a bottom-anchored dialog as two groups, tvMembers first and
 * normalMembers second, with a header row before each group. The groups come from the fragment
 * arguments in onCreate, are shown in onViewCreated, and can be replaced later through setData.
 * Tapping a row opens either ScreenVolumeControlDialog or MemberDetailDialogFragment and then
 * dismisses this dialog. Two option buttons report 0 or 1 through callback, and the share button
 * copies text from shareRoomProvider. Size, anchoring and list padding all depend on orientation.
 */
package com.selsarix.miitee.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.meeting.ClipboardHelper
import com.selsarix.miitee.member.view.MemberDetailDialogFragment
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.formatRoomCode
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.data.room.ShareRoom
import com.selsarix.mitee.member.view.MemberShowAdapter
import com.selsarix.mitee.user.UserManager
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R
import java.util.LinkedList

class MemberShowDialog : BaseDialogFragment() {

    companion object {
        /**
         * onCreate reads the keys "tv_key", "normal_key", "activity_id" and "roomCode" from this
         * bundle.
         */
        fun newInstance(bundle: Bundle) = MemberShowDialog().apply {
            arguments = bundle
        }
    }

    fun setVolumeMap(volumeMap: Map<String, Int>) {

    }

    /**
     * Adds an 8dp top gap above every row whose view type is 0, except the row at adapter position
     * 0.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val holder = parent.getChildViewHolder(view)
            val position = parent.getChildAdapterPosition(view)

            // For example, a type-0 row at position 3 gets 8dp, while a type-0 row at position 0
            // gets 0. The else branch sets 0 explicitly for every other case.
            if (holder != null && holder.itemViewType == 0 && position != 0) {
                outRect.top = UI.dp2px(8)
            } else {
                outRect.top = 0
            }
        }
    }

    private val tag = "MiteeMember"

    /**
     * Receives 0 from the reset button and 1 from the global change button. The default does
     * nothing.
     */
    var callback: (Int) -> Unit = {}

    private var tvMembers: List<MiteeRoomMember>? = null
    private var normalMembers: List<MiteeRoomMember>? = null
    private var adapter: MemberShowAdapter? = null
    private var memberListView: RecyclerView? = null
    private var rootLayout: ConstraintLayout? = null
    private var roomCode: String? = null
    private var activityId: String? = null
    /**
     * Read only when the share button is tapped. onDestroy sets it to null.
     */
    var shareRoomProvider: (() -> ShareRoom?)? = null
    private var screenVolumeDialog: ScreenVolumeControlDialog? = null
    /**
     * Reused on every later screen-row click. A key is rewritten only when its new value is
     * non-empty, so a value from an earlier member stays when the new one is empty.
     */
    private var screenArgs = Bundle()
    var memberDetailFragment: MemberDetailDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        arguments?.let {
            // These lists are only stored here. onViewCreated passes them to setData once the
            // adapter exists.
            tvMembers = it.getParcelableArrayList("tv_key")
            normalMembers = it.getParcelableArrayList("normal_key")
            activityId = it.getString("activity_id")
            roomCode = it.getString("roomCode")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val params = dialog?.window?.attributes
        params?.dimAmount = 0.6f
        params?.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL

        params?.width = computeWidth()
        params?.height = computeHeight()
        dialog?.window?.attributes = params
        return inflater.inflate(R.layout.dialog_member_show_new, container, true)
    }

    private fun computeWidth(): Int {
        // In landscape the width is 46.18% of the screen width, so a 2000px screen gives 923px. In
        // portrait it is the screen width minus 24dp.
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            (ScreenUtils.getScreenWidth(requireContext()) * 0.4618).toInt()
        } else {
            ScreenUtils.getScreenWidth(requireContext()) - UI.dp2px(24)
        }
    }

    /**
     * In landscape the height is the full screen height. In portrait it is MATCH_PARENT.
     */
    private fun computeHeight(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.getScreenHeight(requireContext())
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onDestroy() {
        shareRoomProvider = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).apply {
            statusBarDarkFont(false)
            keyboardEnable(true)
            init()
        }
        memberListView = view.findViewById(R.id.member_list_mew_rv)
        rootLayout = view.findViewById(R.id.rootLayout)
        view.findViewById<View>(R.id.reset_btn).setOnClickListener { onFirstOptionClick(it) }
        view.findViewById<View>(R.id.global_change_btn).setOnClickListener { onSecondOptionClick(it) }
        rootLayout?.setOnClickListener { onCloseClick(it) }
        view.findViewById<View>(R.id.rootLayout1).setOnClickListener { onEmptyClick(it) }

        val isLand = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val rootLayout1 = view.findViewById<ConstraintLayout>(R.id.rootLayout1)
        val params = rootLayout1.layoutParams
        if(params is ConstraintLayout.LayoutParams) {
            params.apply {
                // In portrait the content starts at guideline3 and sits above the navigation bar.
                // In landscape it starts at the parent's top with no bottom margin.
                topToTop = if(isLand) ConstraintLayout.LayoutParams.PARENT_ID else R.id.guideline3
                bottomMargin = if(isLand) 0 else UI.getNavigationBarHeight(requireActivity())
            }
            rootLayout1.layoutParams = params
        }

        val layoutManager = DocLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val padding = if (isLand) ScreenUtils.getStatusBarHeight(requireContext()) else 0
        // setPadding takes (left, top, right, bottom), so this value becomes the top padding. For
        // example, a 72px status bar with 8dp = 24px gives 72px on the left and 48px on top. In
        // portrait both paddings are 0.
        val bottomPadding = if (isLand) ScreenUtils.getStatusBarHeight(requireContext()) - UI.dp2px(8) else 0
        memberListView?.setPadding(padding, bottomPadding, 0, 0)
        memberListView?.layoutManager = layoutManager
        memberListView?.itemAnimator = null
        memberListView?.setHasFixedSize(true)
        adapter = MemberShowAdapter()
        adapter?.setListener { _, data, _ ->
            Log.d(tag, "click screen volume control... dat" + data)
            // The first click builds the dialog with the factory. Later clicks reuse that instance
            // and only replace its arguments.
            if (screenVolumeDialog == null) {
                screenVolumeDialog = ScreenVolumeControlDialog.create(
                    data.title, data.nickname, data.uid, data.im_uid, activityId ?: "", data.id
                )
            } else {
                if (!TextUtils.isEmpty(data.title)) {
                    screenArgs.putString("from", data.title)
                }
                if (!TextUtils.isEmpty(data.nickname)) {
                    screenArgs.putString("deviceName", data.nickname)
                }
                if (!TextUtils.isEmpty(data.uid)) {
                    screenArgs.putString("screen_uid", data.uid)
                }
                if (!TextUtils.isEmpty(data.im_uid)) {
                    screenArgs.putString("screen_im_uid", data.im_uid)
                }
                if (!TextUtils.isEmpty(activityId)) {
                    screenArgs.putString("activity_id", activityId)
                }
                screenArgs.putInt("screen_member_id", data.id)
                screenVolumeDialog!!.arguments = screenArgs
            }
            // The volume dialog is shown on the parent manager before this dialog dismisses
            // itself, so the two are never open together.
            screenVolumeDialog!!.show(parentFragmentManager, "screen volume")
            dismissAllowingStateLoss()
        }
        adapter?.setDetailListener { _, data, _ ->
            val isScreen = data.is_screen
            // Screen entries and the signed-in user's own entry open nothing.
            if (isScreen) return@setDetailListener
            val uid = data.uid
            if (uid == UserManager.getImUserInfo()?.uid) return@setDetailListener
            // As with the volume dialog, one detail fragment is created once and then reused with
            // fresh arguments built by buildArgs.
            if (memberDetailFragment == null) {
                memberDetailFragment = MemberDetailDialogFragment.newInstance(
                    data.avatar,
                    data.nickname,
                    data.uid
                )
            } else {
                memberDetailFragment?.arguments = MemberDetailDialogFragment.buildArgs(
                    data.avatar,
                    data.nickname,
                    data.uid
                )
            }
            memberDetailFragment?.show(parentFragmentManager, "MemberDetailDialogFragment")
            dismissAllowingStateLoss()
        }
        memberListView?.adapter = adapter
        memberListView?.addItemDecoration(ItemDecoration())
        // Fills the list from the argument data now that the adapter is attached.
        setData(tvMembers, normalMembers)

        dialog?.setCanceledOnTouchOutside(true)

        val idCode = view.findViewById<TextView>(R.id.id_code_tv)
        val code = roomCode
        // The code row text and the share listener are set only when a room code was passed.
        // Without one, the share button has no listener.
        if (code != null) {
            idCode?.setText(String.format("%s: %s", getString(R.string.text_room_code), formatRoomCode(code)))
            view.findViewById<View>(R.id.share_id_btn)?.setOnClickListener { onShareClick(it) }
        }
    }

    /**
     * Flattens both groups into one list, each group led by a synthetic header member whose
     * memberType is 1 or 2 and whose memberNumber is the group size. For example, 2 tv and 3
     * normal members give 7 rows: header(1,2), tv, tv, header(2,3), normal, normal, normal. A null
     * or empty group adds no rows, not even its header. Before onViewCreated the adapter is null,
     * so the call only stores the lists.
     */
    fun setData(tv: List<MiteeRoomMember>?, normal: List<MiteeRoomMember>?) {
        Log.d(tag, "setData ")
        normalMembers = normal
        tvMembers = tv
        val all = LinkedList<MiteeRoomMember>()
        if (tv != null && tv.size > 0) {
            val res = MiteeRoomMember()
            res.memberType = 1
            res.memberNumber = tv.size
            all.add(res)
            all.addAll(tv)
        }
        if (normal != null && normal.size > 0) {
            val res = MiteeRoomMember()
            res.memberType = 2
            res.memberNumber = normal.size
            all.add(res)
            all.addAll(normal)
        }
        adapter?.setMembers(all)
    }

    // Consumes the click so it does not reach the outer layout, which dismisses the dialog
    private fun onEmptyClick(view: View) {

    }

    /**
     * Reports option 0 and then closes the dialog.
     */
    private fun onFirstOptionClick(view: View) {
        callback(0)
        dismissAllowingStateLoss()
    }

    /**
     * Reports option 1 and then closes the dialog.
     */
    private fun onSecondOptionClick(view: View) {
        callback(1)
        dismissAllowingStateLoss()
    }

    /**
     * Bound to the outer rootLayout, so a tap outside the inner panel closes the dialog.
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Success needs the provider, the ShareRoom it returns and that room's full_text to all be
     * non-null. Any null along the way shows the failure toast instead of copying.
     */
    private fun onShareClick(view: View) {
        var success = false
        val shareRoom = shareRoomProvider?.invoke()
        if (shareRoom != null) {
            val shareContent = shareRoom.full_text
            if (shareContent != null) {
                ClipboardHelper.copyText(requireContext(), shareContent)
                ToastHelper.getInstance().show(getString(R.string.text_share_success))
                success = true
            }
        }
        if (!success) {
            ToastHelper.getInstance().show(getString(R.string.text_share_fail))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
