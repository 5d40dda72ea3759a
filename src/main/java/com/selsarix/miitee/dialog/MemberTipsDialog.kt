/*
 * Shows a dimmed, bottom-anchored dialog that previews up to three room members in a horizontal
 * list, and shows a total count when there are more than three. Members arrive through the
 * arguments bundle in onCreate. The views and the adapter are wired in onViewCreated, and only
 * then does updateMemberList push the members to the adapter; a call before that point touches no
 * views. Tapping the background or the count card records the tip as shown in preferences and
 * dismisses the dialog, while the left and right panels swallow their own taps.
 */
package com.selsarix.miitee.dialog

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.member.view.MiiteeNewMemberListAdapter
import com.selsarix.mitee.user.utils.PrefsUtils
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.gyf.immersionbar.ImmersionBar
import com.tencent.trtc.screenshare.R
import java.util.LinkedList

class MemberTipsDialog : BaseDialogFragment() {
    private var memberListView: RecyclerView? = null
    private var members: List<MiteeRoomMember>? = null
    private var rootLayout: ConstraintLayout? = null
    private var leftLayout: ConstraintLayout? = null
    private var rightLayout: ConstraintLayout? = null
    private var memberAdapter: MiiteeNewMemberListAdapter? = null
    private var memberCountText: TextView? = null

    private val tag = "memberS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the ImmerseDialog theme; setStyle only takes effect when called before the
        // dialog is created.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog)
        val bundle = arguments
        if (bundle != null) {
            // With no arguments, members stays null; updateMemberList then leaves the count label
            // as it is and sends an empty list to the adapter.
            members = bundle.getParcelableArrayList("all_key")
        }
    }

    /**
     * Keeps the first three members for the preview and puts the full size on the count label. For
     * example, five members give the first three plus the label "5", two members give both with
     * the label hidden, and null gives an empty preview with the label untouched.
     */
    fun updateMemberList(list: List<MiteeRoomMember>?) {
        val allMemberListList = LinkedList<MiteeRoomMember>()
        if (list != null && !list.isEmpty()) {
            Log.d(tag, "allMemberListList start size= " + list.size)
            for (i in list.indices) {
                if (i < 3) {
                    allMemberListList.add(list[i])
                } else {
                    // 如果索引超出 3，就停止添加元素
                    break;
                }
            }
            Log.d(tag, "allMemberListList end size= " + allMemberListList.size)
        }
        if (list != null) {
            // The label appears only when some members are left out of the preview, that is, for
            // more than three.
            if (!list.isEmpty() && list.size > 3) {
                if (memberCountText != null) {
                    memberCountText!!.visibility = View.VISIBLE
                }
                if (memberCountText != null) {
                    memberCountText!!.text = list.size.toString() + ""
                }
            } else {
                if (memberCountText != null) {
                    memberCountText!!.visibility = View.GONE
                }
            }
        }
        // Once the adapter holds a list, that list is replaced only while it shows fewer than
        // three members; after that, later calls change only the count label.
        if (memberAdapter != null) {
            val originMemberList = memberAdapter!!.members
            if (originMemberList != null) {
                if (originMemberList.size < 3 && memberAdapter != null) {
                    memberAdapter!!.updateMembers(allMemberListList)
                }
                return
            }
        }
        // Reached when the adapter has no list yet; a null adapter, before onViewCreated, means no
        // update happens at all.
        if (memberAdapter != null) {
            memberAdapter!!.updateMembers(allMemberListList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window and decor backgrounds so that only the inflated layout is drawn.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        }
        if (dialog != null && dialog!!.window != null && dialog!!.window!!.decorView != null) {
            dialog!!.window!!.decorView.setBackgroundColor(0)
        }
        // Window attributes are set to half dimming behind, bottom gravity, a width from
        // computeWidth and full height, then written back with setAttributes.
        val params = if (dialog != null && dialog!!.window != null) dialog!!.window
            ?.attributes else null
        if (params != null) {
            params.dimAmount = 0.5f
        }
        if (params != null) {
            params.gravity = Gravity.BOTTOM
        }
        if (params != null) {
            params.width = computeWidth()
        }
        if (params != null) {
            params.height = RecyclerView.LayoutParams.MATCH_PARENT
        }
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window
                ?.setAttributes(params)
        }
        return inflater.inflate(R.layout.dialog_member_tips, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ImmersionBar is configured before init(); it keeps light status-bar text and turns on
        // keyboard handling.
        val statusBar = ImmersionBar.with(this)
        statusBar.statusBarDarkFont(false)
        statusBar.keyboardEnable(true)
        statusBar.init()
        memberListView = view.findViewById(R.id.member_list_mew_rv)
        rootLayout = view.findViewById(R.id.rootLayout)
        leftLayout = view.findViewById(R.id.left_layout)
        rightLayout = view.findViewById(R.id.right_layout)
        memberCountText = view.findViewById(R.id.member_count_text)
        // A tap anywhere on the root outside the inner views marks the tip as shown and dismisses
        // the dialog.
        rootLayout?.setOnClickListener { v -> markTipReadAndDismiss(v) }
        view.findViewById<View>(R.id.memberCountCv).setOnClickListener { v ->
            markTipSeenAndDismiss(
                v
            )
        }
        // The empty listeners make these panels clickable, so their taps stop there and do not
        // reach rootLayout's dismiss listener.
        leftLayout?.setOnClickListener { v -> ignoreClickLeft(v) }
        rightLayout?.setOnClickListener { v -> ignoreClickRight(v) }
        val layoutManager: RecyclerView.LayoutManager =
            DocLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        memberListView?.setLayoutManager(layoutManager)
        // With no item animator, adapter updates appear without change animations.
        memberListView?.setItemAnimator(null)
        memberListView?.setHasFixedSize(true)
        memberAdapter = MiiteeNewMemberListAdapter()
        memberListView?.setAdapter(memberAdapter)
        // Phones pass zero for both decoration values, while tablets and pads pass -11 dp as the
        // second value.
        if (!AppConfig2.isTablet() &&
            !AppConfig2.isPad()
        ) {
            memberListView?.addItemDecoration(
                CommonHorizontalItemDecoration(UI.dp2px(0), UI.dp2px(0))
            )
        } else {
            memberListView?.addItemDecoration(
                CommonHorizontalItemDecoration(
                    UI.dp2px(0),
                    UI.dp2px(-11)
                )
            )
        }
        // members was filled in onCreate, which runs before this.
        updateMemberList(members)
        if (dialog != null) {
            // An outside touch cancels the dialog without the preference write that the click
            // handlers perform.
            dialog!!.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Writes key_member_tips as true and then dismisses; markTipSeenAndDismiss does exactly the
     * same.
     */
    private fun markTipReadAndDismiss(view: View) {
        PrefsUtils.putBoolean(context, "key_member_tips", true)
        dismiss()
    }

    private fun markTipSeenAndDismiss(view: View) {
        PrefsUtils.putBoolean(context, "key_member_tips", true)
        dismiss()
    }

    private fun ignoreClickLeft(view: View) {}

    private fun ignoreClickRight(view: View) {}

    /**
     * Picks the ScreenUtils width for the current orientation, read each time onCreateView runs.
     */
    private fun computeWidth(): Int {
        return if (resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) ScreenUtils.getLandscapeWidth(
            requireContext()
        ) else ScreenUtils.getPortraitWidth(requireContext())
    }

    companion object
}
