/*
 * Shows a full-screen, bottom-anchored dialog that lists a room's members in a TV section and a
 * normal-member section, and lets the user remove a member or open the invite screen. Member data
 * comes from an IMemberListHelper passed in through setMemberListHelper. Both onStart and
 * onMemberListLoaded call loadMemberList, which rebuilds memberList through memberGroups and hands
 * it to the adapter. A remove tap goes through a confirmation SDialog to setEndMeeting, which
 * sends an exit message over the IM service and drops the row on success. The fragment registers
 * with EventBus from onCreate to onDestroy, so ShowLoadingEvent can toggle the loading indicator.
 */
package com.selsarix.mitee.member.view

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.dialog.BaseTitleDialogFragment
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.miitee.event.InviteEvent
import com.selsarix.miitee.event.ShowLoadingEvent
import com.selsarix.miitee.newscan.MiiteeScreenOpActivity
import com.selsarix.miitee.util.DimensUtils
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.member.IMemberListHelper
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.member.MemberListObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * groupId is used only in a log line. roomId and roomCode go to the invite screen, and createUid
 * goes to the adapter.
 */
class MemberListDialogFragment(
    val groupId: String = "",
    val roomId: String = "",
    val roomCode: String = "",
    val createUid:String = ""
) : BaseTitleDialogFragment(), MemberListObserver {

    override fun getContentLayoutId() = R.layout.member_list

    /**
     * Stays null until setMemberListHelper is called. While it is null, loadMemberList takes the
     * non-empty branch and memberGroups adds no rows.
     */
    private var helper: IMemberListHelper? = null

    lateinit var rootView: View
    lateinit var memberRecyclerView: RecyclerView
    lateinit var inviteButton: Button
    lateinit var refreshMemberList: Button

    lateinit var adapter: MemberListAdapter
    /**
     * The same list instance is cleared and refilled on each load, then passed to the adapter.
     */
    private var memberList: MutableList<MiteeRoomMember> = mutableListOf()

    val TAG: String = "MiteeRoom"
    /**
     * Built on the first remove tap and reused after that. Its listener reads toRemoveMember only
     * when a button is pressed, so the member tapped most recently is the one removed.
     */
    internal var removeDeviceDialog: SDialog? = null
    internal var toRemoveMember: MiteeRoomMember? = null

    private val itemClickListener = object : MiteeDeviceAdapter.OnItemClickListener {
        override fun onItemClick(view: View, item: MiteeRoomMember) {
            // close_device asks for confirmation before removal, and invite_tv opens the invite
            // screen.
            if (view.id == R.id.close_device) {
                // 点击了退会按钮
                Log.d(
                    "MiteeDevice",
                    "OnItemClickListener roomMember =" + JSON.toJSONString(item)
                )
                toRemoveMember = item
                if (removeDeviceDialog == null) {
                    removeDeviceDialog = SDialog(
                        activity,
                        getString(R.string.remove_device_title),
                        null,
                        getString(R.string.t_cancel),
                        getString(R.string.remove_device),
                        object : SDialog.SDialog2Listener {
                            override fun onClick(left: Boolean, obj: View?) {
                                // left is the cancel button, so only the right-hand remove button
                                // goes on.
                                if (!left) {
                                    Log.d(
                                        "MiteeDevice",
                                        "setEndMeeting data = " + JSON.toJSONString(
                                            toRemoveMember
                                        )
                                    )
                                    // showLoading runs only when there is a target; setEndMeeting
                                    // dismisses the loading indicator again on each path it takes.
                                    if (toRemoveMember != null) {
                                        showLoading()
                                        setEndMeeting(
                                            toRemoveMember!!.im_uid,
                                            toRemoveMember!!.uid
                                        )
                                    }
                                }
                            }
                        })
                }
                removeDeviceDialog?.show()
            } else if (view.id == R.id.invite_tv) {
                MiiteeScreenOpActivity.start(requireContext(),0,roomCode,roomId,true)
            }
        }

    }

    /**
     * An empty or null IM uid stops at once and only clears the loading state. Otherwise an
     * "inviteMeeting"/"exit" message with an empty JSON body is sent to that IM user.
     */
    internal fun setEndMeeting(inUId: String?, uid: String?) {
        if (TextUtils.isEmpty(inUId)) {
            Log.d(TAG, "setEndMeeting targetImUid is null")
            dismissLoading()
            return
        }
        val json = JSONObject()
        val miteeMsg = IMiteeMsg(json.toJSONString()).key("inviteMeeting").subKey("exit")

        TencentImManagerImpl.newInstance()
            .invite(inUId, miteeMsg.toString(), true,null,30,object :
                IIMService.IIMActionCallback<String> {
                override fun onSuccess(p0: String?, p1: String?) {
                    Log.d(
                        "MiteeDevice",
                        "setEndMeeting onSuccess, msg=$p0, s=$p1" + " ,isHidden = " + isHidden + ",isDetached = " + isDetached
                    )
                    // If the fragment is hidden or detached, the callback returns without
                    // dismissing the loading indicator or removing the row.
                    if (isHidden || isDetached) {
                        return
                    }
                    MiteeUIThread.execute(Runnable {
                        dismissLoading()
                        // The adapter row is removed by uid, not by IM uid. When uid is null the
                        // message is still sent, but the row stays.
                        if(uid != null){
                            adapter.removeItem(uid)
                        }
                    })
                }

                override fun onFailure(p0: Int, p1: String?) {
                    Log.d("MiteeDevice", "setEndMeeting onFailure, code=$p0, reason=$p1")
                    // On failure the row is kept and a toast is shown. The work is posted through
                    // MiteeUIThread, as in onSuccess.
                    MiteeUIThread.execute(Runnable {
                        dismissLoading()
                        ToastUtils.getInstance()
                            .showGlobalShort(R.string.end_meeting_fail)
                    })
                }

            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
        // The check keeps the fragment from being registered twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT

        // The changed attributes are written back to the window. Without this step the bottom
        // gravity and full-size layout would not take effect.
        window?.attributes = params

        // Each start reloads with isClick true, so a helper that is still empty is asked to
        // refresh.
        loadMemberList(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view
        setTitle(getString(R.string.member))

        memberRecyclerView = view.findViewById(R.id.memberListView)
        inviteButton = view.findViewById(R.id.inviteButton)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        memberRecyclerView.layoutManager = layoutManager
        // The adapter is created here. loadMemberList and the IM callbacks use this lateinit
        // field, so they need onViewCreated to have run first.
        adapter = MemberListAdapter(false,createUid)
        memberRecyclerView.adapter = adapter

        val divider = MemberListItemDividerDecoration(
            UI.getDp(52)
        )
        memberRecyclerView.addItemDecoration(divider)

        memberRecyclerView.addItemDecoration(
            MemberListItemDecoration(
                DimensUtils.dp2Px(
                    context,
                    16f
                ))
        )

        // Posts an InviteEvent on the default bus for any subscriber to handle.
        inviteButton.setOnClickListener {
            EventBus.getDefault().post(InviteEvent())
        }

        // A tap on the root view closes the dialog.
        rootView.setOnClickListener {
            dismiss()
        }
        adapter.setOnItemClickListener(itemClickListener)
    }

    /**
     * Does nothing unless the fragment is added, attached and visible. If the helper is empty,
     * memberList is cleared but the adapter is not updated, so it keeps its previous rows. Only a
     * call with isClick true asks the helper to refresh.
     */
    private fun loadMemberList(isClick:Boolean) {
        if(isHidden ||isDetached||!isAdded)return
        Log.d(TAG, "MemberListDialog start loadMemberList, groupId=$groupId")
        memberList.clear()
        dismissLoading()

        if (helper?.isEmpty() == true) {
            Log.d(TAG, "member list is empty yet.")
            if(isClick){
                if (helper != null) {
                    (helper as MemberListHelper).refresh()
                }
            }
        } else {
            memberGroups()

            for (member in memberList) {
                Log.d(TAG, "member list dialog print member : " + JSON.toJSONString(member))
            }
            adapter.setMemberList(memberList)
        }
    }

    /**
     * Delivered on the main thread. show true shows the inviting message, and false clears the
     * loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadingEvent(loadingEvent: ShowLoadingEvent) {
        if (loadingEvent.show) {
            showLoading(resources.getString(R.string.inviting))
        } else {
            dismissLoading()
        }
    }

    /**
     * Appends header rows of its own and member rows to memberList. For 2 TVs and 3 normal members
     * the list becomes: a type 1 header with count 2, two members set to type 3, a type 2 header
     * with count 3, and then the three normal members, for 7 rows in all. The TV member objects
     * that the helper returns are changed in place to type 3.
     */
    @Synchronized
    private fun memberGroups() {
        val tvMemberListList = helper?.getTvMemberListList()
        if (!tvMemberListList.isNullOrEmpty()) {
            val tvTitle = MiteeRoomMember()
            tvTitle.type = 1
            tvTitle.meta_info = getString(R.string.miitee_rooms_count_no_parentheses, tvMemberListList.size)

            // memberList has just been cleared, so inserting at index 0 puts the TV header at the
            // top.
            memberList.add(0, tvTitle)

            for (member in tvMemberListList) {
                member.type = 3
            }

            memberList.addAll(tvMemberListList)
        }

        val normalMemberListList = helper?.getNormalMemberListList()
        if (!normalMemberListList.isNullOrEmpty()) {
            val member = MiteeRoomMember()
            member.type = 2
            member.meta_info = getString(R.string.miitee_member_count_no_parentheses, normalMemberListList.size)

            memberList.add(member)
            memberList.addAll(normalMemberListList)
        }
        // Tells the adapter whether a TV section exists.
        adapter.setHasTvMember(!ListUtil.isEmpty(tvMemberListList))
    }

    override fun setMemberListHelper(helper: IMemberListHelper?) {
        this.helper = helper
    }

    /**
     * May be called off the main thread, so the reload is posted through MiteeUIThread. It passes
     * isClick false, so an empty helper is not asked to refresh again.
     */
    override fun onMemberListLoaded() {
        Log.d(TAG, "MemberListDialog onMemberListLoaded")
        MiteeUIThread.execute(Runnable {
            loadMemberList(false)
        })
    }

}
