/*
 * Shows a room's members in a full-screen dialog anchored to the bottom, filled from an
 * IMemberListHelper that is injected through the MemberListObserver callback. Each onStart reads
 * the helper's cache. An empty cache triggers one refresh, and the helper's onMemberListLoaded
 * callback reloads the list without refreshing again. A non-empty result gets a count header row
 * and goes to the adapter, while the invite button posts an InviteEvent on the default EventBus.
 */
package com.selsarix.mitee.member.view

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.dialog.BaseTitleDialogFragment
import com.selsarix.miitee.event.InviteEvent
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.member.IMemberListHelper
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.member.MemberListObserver

import org.greenrobot.eventbus.EventBus

class MemberListDialogPresenter(val groupId: String, val createUid: String) : BaseTitleDialogFragment(),
    MemberListObserver {

    /**
     * Reused for every load: loadMemberList clears it first, and the same instance is passed to
     * the adapter each time.
     */
    private var memberList: MutableList<MiteeRoomMember> = arrayListOf()
    lateinit var adapter: MemberListAdapter

    lateinit var memberRecyclerView: RecyclerView
    lateinit var inviteButton: Button
    lateinit var refreshMemberList: Button
    lateinit var rootView: View
    val TAG = "MiteeRoom"
    /**
     * Stays null until setMemberListHelper is called; loadMemberList reads the cache only through
     * it.
     */
    private var helper: IMemberListHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.ActionSheetDialogStyle
        )
    }


    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
        // Runs on every start with isClick true, so an empty cache at this point asks the helper
        // to refresh.
        loadMemberList(true)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.member_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view
        setTitle(getString(R.string.member))


        memberRecyclerView = view.findViewById(R.id.memberListView)
        inviteButton = view.findViewById(R.id.inviteButton)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        memberRecyclerView.layoutManager = linearLayoutManager
        adapter = MemberListAdapter(true, createUid)
        memberRecyclerView.adapter = adapter
        DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        ).apply {
            setDrawable(resources.getDrawable(R.drawable.member_list_divider))
        }.let {
            // The RecyclerView gets a MemberListItemDecoration built from 16 dp converted to
            // pixels for the current context.
            memberRecyclerView.addItemDecoration(
                MemberListItemDecoration(DimensUtils.dp2Px(context, 16f))
            )
        }
        inviteButton.setOnClickListener {
            EventBus.getDefault().post(InviteEvent())
        }
        // onStart stretches the window to the full screen, so this listener spans the whole dialog
        // area and dismisses it.
        rootView.setOnClickListener {
            dismiss()
        }

    }


    private fun loadMemberList(isClick: Boolean) {
        Log.d(TAG, "MemberListDialog start loadMemberList, groupId=${groupId}")
        memberList.clear()
        if (helper?.isEmpty() == true) {//当缓存为空的时候，调用sdk刷新
            Log.d(TAG, "member list is empty yet.")
            // Only the start-up load requests a refresh. The reload from onMemberListLoaded passes
            // false, so a cache that is still empty does not start another refresh.
            if (isClick) {
                helper?.let {
                    (helper as MemberListHelper).refresh()
                }
            }
        } else {
            memberList.addAll(
                helper?.getNormalMemberListList()!!
            )
            memberList.forEach {
                Log.d(TAG, "member list dialog print member : ${JSON.toJSONString(it)}")
            }
            // The header is added only for a non-empty list, and its count is taken before
            // insertion: 5 members give 6 rows, with the header at index 0 showing 5.
            if (memberList.isNotEmpty()) {
                val tmpHead = MiteeRoomMember()
                tmpHead.type = 2
                tmpHead.meta_info = getString(R.string.miitee_member_count_no_parentheses, memberList.size)
                memberList.add(0, tmpHead)
            }
            adapter.setMemberList(memberList)
        }
        setTitle(getString(R.string.member))
    }


    override fun setMemberListHelper(helper: IMemberListHelper?) {
        this.helper = helper
    }

    /**
     * Called by the helper once its list is loaded. The reload goes through MiteeUIThread.execute
     * and passes isClick false to avoid a refresh loop.
     */
    override fun onMemberListLoaded() {
        Log.d(TAG, "MemberListDialog onMemberListLoaded")
        MiteeUIThread.execute {
            loadMemberList(false)
        }
    }


}
