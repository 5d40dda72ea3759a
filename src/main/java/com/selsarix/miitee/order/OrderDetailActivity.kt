/*
 * Shows the details of one booked meeting room and lets the user start or join it, invite people,
 * share it and attach cloud files. The room is passed in through the Intent and read once by
 * resolverIntent; the views, then the data loaders, then the dialogs are built from it in that
 * fixed order, because each later step reads the ids and the status that earlier steps store in
 * fields. After setup, EventBus subscribers, an RTC listener and an IM group listener keep the
 * member grid, file list and title current. Slow work, such as joining, refreshing files or
 * reloading the room, runs in coroutines on the IO dispatcher through task classes that receive
 * this activity, which is why several fields are internal.
 */
package com.selsarix.miitee.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.RoomMemberChanage
import com.selsarix.miitee.data.TRTCRoomMemberChanage
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.InviteMettingDialog
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.act.DocPreviewActivity
import com.selsarix.miitee.doc.adapter.CloudFileAdapter
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration
import com.selsarix.miitee.event.InviteEvent
import com.selsarix.miitee.event.InviteEventByPhone
import com.selsarix.miitee.event.OrderMeetingChangeEvent
import com.selsarix.miitee.event.OrderRoomInfoChangeEvent
import com.selsarix.miitee.event.RefreshEvent
import com.selsarix.miitee.event.RemoteFileChangedEvent
import com.selsarix.miitee.homepage.newcloud.CloudConfig
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.homepage.newcloud.RightIconStyle
import com.selsarix.miitee.homepage.newcloud.SimpleCloudOpImpl
import com.selsarix.miitee.meeting.JoinOrderDialog
import com.selsarix.miitee.meeting.join.JoinActivityHelper
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.share.DingTalkEvent
import com.selsarix.miitee.share.DingTalkHelper
import com.selsarix.miitee.share.FlyBookEvent
import com.selsarix.miitee.share.FlyBookHelper
import com.selsarix.miitee.share.ShareRoomEvent
import com.selsarix.miitee.share.ShareRoomHelper
import com.selsarix.miitee.share.ShareWechatEnterpriseEvent
import com.selsarix.miitee.share.ShareWechatEnterpriseHelper
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.cloud.CloudListDialog
import com.selsarix.mitee.create.CreateActivityHelper
import com.selsarix.mitee.http.data.room.BaseFileData
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.utils.CalendarUtils
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.imlib.impl.SimpleIMGroupStateImpl
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.member.IMemberListHelper
import com.selsarix.mitee.member.MemberListHelper
import com.selsarix.mitee.member.MemberListObserver
import com.selsarix.mitee.member.view.InviteListAdapter
import com.selsarix.mitee.member.view.MemberListDialogPresenter
import com.selsarix.mitee.rtc.MiteeRTCListenerImpl
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handles its own view clicks and the cloud file adapter's item callbacks, so onClick and
 * onItemClick are the single entry points for user taps on this screen.
 */
class OrderDetailActivity : BaseActivity(), View.OnClickListener, CloudFileAdapter.OnItemClickListener {

    /**
     * Parses and formats full timestamps in OrderMeetingChangeEvent; its pattern must match the
     * start strings the event carries, or parsing throws and the catch block keeps the old times.
     */
    val fullDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        Locale.getDefault())
    val simpleDateFormat = SimpleDateFormat("MM-dd HH:mm",
        Locale.getDefault())

    
    /**
     * These views are bound once in initView and are used afterwards without null checks, so
     * initView must run before initData, updateText or any EventBus handler touches them.
     */
    private lateinit var backBtn: ImageView
    private lateinit var littlePointBtn: ImageView
    private lateinit var meetingTitle: TextView
    private lateinit var meetingStatus: TextView
    private lateinit var meetingID: TextView
    private lateinit var meetingTime: TextView
    private lateinit var beforeMeetingTimeTips: TextView
    private lateinit var beforeMeetingIDTips: TextView
    private lateinit var meetingLocation: TextView
    private lateinit var meetingLocationTips: TextView
    private lateinit var startMeetingBtn: TextView
    private lateinit var meetingInviteBtn: TextView
    private lateinit var meetingEndShare: TextView
    private lateinit var orderEndMeetingShare: ImageView

    /**
     * These labels belong to the ended-meeting layout; initData makes them visible only when the
     * room status is 3.
     */
    private lateinit var endMeetingTime: TextView
    private lateinit var endMeetingTimeTips: TextView
    private lateinit var endMeetingPeopleTips: TextView
    private lateinit var endMeetingPeople: TextView

    private lateinit var beforeMeetingReady: TextView
    private lateinit var beforeMeetingReadyTips: TextView
    private lateinit var peopleNum: TextView
    private lateinit var startImage: ImageView
    private lateinit var peopleLayout: ConstraintLayout
    private lateinit var peopleRecycler: RecyclerView
    private lateinit var docNum: TextView
    private lateinit var addDocText: TextView
    private lateinit var docLinear: View
    private lateinit var docRecyclerView: RecyclerView

    private lateinit var addDocBottomTv: TextView

    /**
     * Built in initDialog with the creator flag and the room, and shown by the three-dot button.
     */
    private var orderConfigOfBottomDialogFragment: OrderConfigOfBottomDialogFragment? = null

    /**
     * Internal and lateinit; assigned in initData, so onResume and onPause rely on onCreate having
     * reached initData first.
     */
    internal lateinit var createActivityHelper: CreateActivityHelper
    internal lateinit var joinActivityHelper: JoinActivityHelper
    private var memberListHelper: MemberListHelper? = null

    private var memberAdapter: InviteListAdapter? = null
    private var memberListDialog: MemberListDialogPresenter? = null

    /**
     * The room being shown, taken from the Intent; null when the Intent carries no bundle, and
     * every reader goes through a safe call.
     */
    internal var orderRoom: MiteeRoom? = null

    /**
     * IM group id taken from the room's "IM" function entry; it stays empty when there is none,
     * and then the IM group join in initData is skipped.
     */
    private var groupId = ""

    /**
     * Filled in resolverIntent by calling toString on a nullable property, so a missing room id
     * becomes the text "null" and not an empty string.
     */
    internal var roomId = ""
    private var roomCode = ""
    internal var meetingTopic = ""
    /**
     * Nullable because it falls back to the room's create_time, which may itself be absent.
     */
    internal var startTime: String? = null
    internal var endTime = ""

    internal var quitDialog: SDialog? = null
    internal var deleteDialog: SDialog? = null
    internal var inviteDialog: InviteMettingDialog? = null

    private var joinOrderDialog: JoinOrderDialog? = null

    /**
     * Holds at most five members for the grid preview; it is cleared and refilled each time the
     * member list loads.
     */
    private var subMemberList: MutableList<MiteeRoomMember> = ArrayList()

    private var orderFileListDialog: OrderFileListDialog? = null
    private var cloudDialog: CloudListDialog? = null

    internal var mDocAdapter: CloudFileAdapter? = null

    /**
     * Internal list of the room's files, exposed to same-module classes that are given this
     * activity.
     */
    internal var subDocList: MutableList<FileData> = ArrayList()

    /**
     * Kept so a second tap on the start button can cancel a join that is still running.
     */
    private var joinJob: Job? = null
    internal var refreshMiteeRoomJob: Job? = null

    /**
     * True only when the room has a non-empty creator uid equal to the signed-in IM user's uid;
     * computed in initDialog.
     */
    internal var isCreator: Boolean = false

    companion object {
        const val TAG = "MiteeOrder"
        /**
         * Opens this screen for a room; the keys "bundle" and "orderRoom" must match the ones
         * resolverIntent reads.
         */
        fun start(context: Context, orderRoom: MiteeRoom) {
            val intent = Intent()
            intent.setClass(context, OrderDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("orderRoom", orderRoom)
            intent.putExtra("bundle", bundle)
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }


    /**
     * The setup calls below depend on each other: resolverIntent fills roomId, groupId and
     * orderRoom, initView binds the views, initData uses both, and initDialog uses the parsed ids.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        // A missing Intent ends the screen before any EventBus or RTC registration, so onDestroy
        // has nothing left to undo.
        if (intent == null) {
            finish()
            return
        }
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_before_meeting_main)

        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        resolverIntent()

        initView()

        initData()

        initDialog()


        // Registered so remote users entering or leaving trigger a member refresh; onDestroy
        // removes it.
        MiteeEventManager.getInstance().registerEvent(rtcListener)

        // Closes this screen when the dismissed group matches this room's group; with an empty
        // groupId, a null id from the callback does not match.
        TencentImManagerImpl.newInstance().addGroupStateListener(object: SimpleIMGroupStateImpl() {

            override fun onGroupDismissed(groupID: String?, opUser: V2TIMGroupMemberInfo?) {
                Log.d(TAG, "orderdetail onGroupDismissed id = $groupID ,curr groupId = $groupId")
                if(TextUtils.equals(groupID, groupId)) {
                    finish()
                }
            }

        })


    }
    /**
     * A member change reloads only the member list through the helper, not the whole room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(roomMemberChanage: RoomMemberChanage) {
        Log.d("orderMain", "on NetworkEvent")
        memberListHelper?.refresh()
    }
    /**
     * An RTC member change reloads the whole room on a background coroutine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(trtcRoomMemberChanage: TRTCRoomMemberChanage) {
        Log.d("orderMain", "on trtcRoomMemberChanage")
         refreshMiteeRoom()
    }
    /**
     * After a remote file change, the files are reloaded and the open file-list dialog is redrawn
     * once the reload calls back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteFileEvent(event: RemoteFileChangedEvent) {
        Log.d("orderMain", "on RemoteFileChangedEvent file size = ${OrderFileListDialog.orderFileList.size}")
        refreshFileList{
            orderFileListDialog?.refreshUI()
        }
    }


    /**
     * Only the WeChat share passes a listener; the enterprise WeChat, DingTalk and Feishu shares
     * below pass null and report nothing back here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareRoomEvent(event: ShareRoomEvent) {
        Log.d(TAG, "onShareRoomEvent : " + event.shareRoom)
        ShareRoomHelper.shareWechat(
            this@OrderDetailActivity,
            event.shareRoom,
            shareRoomListener
        )
    }


    /**
     * Forwards the room from the event to the enterprise WeChat share helper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareWechatEnterpriseEvent(event: ShareWechatEnterpriseEvent) {
        Log.d(TAG, "ShareWechatEnterpriseEvent : " + event.shareRoom)
        ShareWechatEnterpriseHelper.shareWechatEnterprise(
            this@OrderDetailActivity,
            event.shareRoom,
            null
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareDingTalkEvent(event: DingTalkEvent) {
        Log.d(TAG, "DingTalkEvent : " + event.shareRoom)
        DingTalkHelper.shareDingTalk(
            this@OrderDetailActivity,
            event.shareRoom,
            null
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareFlyBookEvent(event: FlyBookEvent) {
        Log.d(TAG, "DingTalkEvent : " + event.shareRoom)
        FlyBookHelper.shareFlyBook(
            this@OrderDetailActivity,
            event.shareRoom,
            null
        )
    }



    /**
     * Result listener for WeChat sharing; apart from logging, only onError has a visible effect.
     */
    private val shareRoomListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onStart : " + share_media.name)
        }

        override fun onResult(share_media: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onResult : " + share_media.name)
        }

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
            Log.d(
                TAG,
                "shareRoom onError : " + share_media.name + ", t=" + throwable
            )
            // The toast shows the failure text followed by the throwable's message.
            ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_share_failure) + throwable.message)
            throwable.printStackTrace()
        }

        override fun onCancel(share_media: SHARE_MEDIA) {
            Log.d(TAG, "shareRoom onCancel : " + share_media.name)
        }
    }

    /**
     * Applies an edited topic, place and time; the end time is the parsed start plus the duration
     * in minutes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(ev: OrderMeetingChangeEvent) {
        Log.d(TAG, "recv event data = ${JSON.toJSONString(ev)}")
        meetingTitle.text = ev.topic
        // An empty place hides the location row and leaves the old location text in place.
        if(TextUtils.isEmpty(ev.place)) {
            meetingLocationTips.visibility = View.GONE
        } else {
            meetingLocationTips.visibility = View.VISIBLE
            meetingLocation.text = ev.place
        }
        // If the start is null or does not match yyyy-MM-dd HH:mm:ss, parsing throws, so title and
        // place are already updated but meetingTopic, startTime and endTime keep their old values.
        try {
            val start = fullDateFormat.parse(ev.start)
            // Converts minutes to milliseconds: a duration of 45 adds 2,700,000 ms, so a start of
            // 09:30:00 gives an end of 10:15:00 on the same day.
            val end = start.time + ev.duration * 60000

            val str = fullDateFormat.format(end)

            // setTimeText gets the raw start string and the computed end string.
            ev.start?.let { setTimeText(it, str) }

            meetingTopic = ev.topic
            startTime = ev.start.toString()
            endTime = str
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the room from the Intent and copies its ids, topic and times into fields; a missing
     * bundle leaves every field at its default.
     */
    private fun resolverIntent() {
        var bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            orderRoom = it.getSerializable("orderRoom") as MiteeRoom?
            roomId = orderRoom?.room_id.toString()
            // As with roomId, a null code or topic becomes the text "null".
            roomCode = orderRoom?.room_code.toString()
            meetingTopic = orderRoom?.topic.toString()
            startTime = orderRoom?.extra?.appointment?.start_time
            // Falls back to the room's creation time when the appointment has no start time.
            if(TextUtils.isEmpty(startTime)) {
                startTime = orderRoom?.create_time
            }
            endTime = orderRoom?.extra?.appointment?.end_time.toString()
            Log.d(TAG, "orderRoom = " + JSON.toJSONString(orderRoom))
            // Scans the room's functions for one whose id equals "IM", ignoring case, and takes
            // its group id.
            orderRoom?.funcs?.let {
                for(func in it) {
                    if ("IM".equals(func.id, true)) {
                        groupId = func?.props?.group_id.toString()
                        // Returns from resolverIntent itself, so only the first IM entry counts;
                        // it is safe to do so because this is the last step of the method.
                        return
                    }
                }
            }
        }
    }

    /**
     * Closes the cloud file dialog; used by that dialog's back-press callback.
     */
    internal fun dismiss() {
        cloudDialog?.dismiss()
    }

    /**
     * Builds every dialog the screen can show from the fields that resolverIntent set, so it must
     * run after resolverIntent.
     */
    private fun initDialog() {
        // Both checks are needed: a room with no creator uid never counts as created by the
        // current user, even if the user's uid is also empty.
        isCreator = !TextUtils.isEmpty(orderRoom?.creator_uid) && TextUtils.equals(orderRoom?.creator_uid, UserInfoHelper.getImUserInfo().uid)
        var args = Bundle()
        args.putBoolean("creator", isCreator)
        args.putSerializable("room",orderRoom)
        orderConfigOfBottomDialogFragment = OrderConfigOfBottomDialogFragment.newInstance(args)
        inviteDialog = InviteMettingDialog(roomId)
        inviteDialog?.setInviteInfo(roomCode, meetingTopic, startTime)
        // A room without a status is treated as status 2, one of the not-started values.
        inviteDialog?.status = (orderRoom?.status)?: 2

        joinOrderDialog = JoinOrderDialog.newInstance(Bundle())
        joinOrderDialog?.setOrderPhoneInfo(roomId, roomCode, groupId)
        // The config sheet reports its actions to a listener that holds this activity.
        orderConfigOfBottomDialogFragment?.callback = OrderConfigClickListener(this)
        // The null check builds the cloud dialog and its presenter only once, even if initDialog
        // were called again.
        if(cloudDialog == null) {
            cloudDialog = CloudListDialog()
            val presenter = CloudPresenter(this, CloudConfig().apply {
                showSelectBtn = true
                scene = CloudScene.NORMAL_MEETING
            }).setDecoratorPresenter(OrderBottomPresenter(this, OrderBottomAction(this)))
            // Adds 98 dp of bottom padding so the list content clears the bottom bar that the
            // decorator presenter adds.
            presenter.setContentPadding(0, 0, 0, UI.getDp(98))
            cloudDialog?.setCloudPresenter(presenter)
            presenter.setCallback(object: SimpleCloudOpImpl() {
                override fun onItemClick(data: BaseFileData) {
                }

                // A back press inside the cloud dialog only closes the dialog and leaves this
                // screen open.
                override fun onBackPressed(context: Context) {
                    dismiss()
                }
            })
        }
        // The creator sees the close-meeting wording and no bottom hint; other users see the plain
        // close wording together with the delete hint.
        val topTips = if (isCreator) getString(R.string.order_close_tips) else getString(R.string.order_close)
        val bottomTips = if (isCreator) "" else getString(R.string.order_close_delete_tips)
        val rightText = if (isCreator) getString(R.string.order_close_meeting) else getString(R.string.order_close)
        quitDialog = SDialog(
            this,
            topTips,
            bottomTips,
            getString(R.string.t_cancel),
            rightText,
            R.color.mitee_exit_cancel_color,
            R.color.mitee_exit_ok_color,
            QuitDialogListener(this)
        )
    }


    /**
     * Runs the delete request on the app's IO executor and not on the main thread.
     */
    internal fun deleteThisMeeting() {
        MiteeIOThread.execute(DeleteThisMeetingTask(this))
    }


    /**
     * Both invite events only show a dialog that initDialog already built, so an event that
     * arrives before initDialog has run is ignored by the safe call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteEvent(event: InviteEvent) {
        inviteDialog?.show(supportFragmentManager, "invite")
    }

    /**
     * Opens the phone-invite dialog that was prepared with the room id, room code and group id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteEventByPhone(event: InviteEventByPhone) {
        joinOrderDialog?.show(supportFragmentManager, "inviteByPhone")
    }

    /**
     * Binds every view and builds both list adapters; orderRoom and roomId must already be set
     * because the file adapter and the file-list dialog read them here.
     */
    private fun initView() {
        backBtn = findViewById(R.id.beforeMeetingBack)
        littlePointBtn = findViewById(R.id.beforeMeetingLittlePoint)
        meetingTitle = findViewById(R.id.beforeMeetingTitle)
        meetingStatus = findViewById(R.id.conferenceStatus)
        meetingID = findViewById(R.id.beforeMeetingID)

        meetingTime = findViewById(R.id.meetingTime)
        orderEndMeetingShare = findViewById(R.id.orderEndMeetingShare)
        beforeMeetingIDTips = findViewById(R.id.beforeMeetingIDTips)
        beforeMeetingTimeTips = findViewById(R.id.beforeMeetingTimeTips)

        endMeetingTimeTips = findViewById(R.id.endMeetingTimeTips)
        endMeetingTime = findViewById(R.id.endMeetingTime)
        endMeetingPeopleTips = findViewById(R.id.endMeetingPeopleTips)
        endMeetingPeople = findViewById(R.id.endMeetingPeople)

        meetingLocationTips = findViewById(R.id.beforeMeetingLocationTips)
        meetingLocation = findViewById(R.id.beforeMeetingLocation)
        startMeetingBtn = findViewById(R.id.conferenceStartMeeting)
        meetingInviteBtn = findViewById(R.id.conferenceInvite)
        meetingEndShare = findViewById(R.id.meetingEndShare)
        beforeMeetingReady = findViewById(R.id.beforeMeetingReady)
        beforeMeetingReadyTips = findViewById(R.id.beforeMeetingReadyTips)
        peopleNum = findViewById(R.id.people)
        startImage = findViewById(R.id.start)

        peopleLayout = findViewById(R.id.people_layout)
        peopleRecycler = findViewById(R.id.peopleRecycler)
        // Turning off clipping lets member avatars draw outside their cells and into the list
        // padding.
        peopleRecycler.clipToPadding = false
        peopleRecycler.clipChildren = false

        docNum = findViewById(R.id.docNum)
        addDocText = findViewById(R.id.addDocText)
        docLinear = findViewById(R.id.docLinear)
        docRecyclerView = findViewById(R.id.docContainer)

        addDocBottomTv = findViewById(R.id.addDocText2)

        // status 3: meeting has ended
        mDocAdapter = CloudFileAdapter(orderRoom?.status == 3)
        // The file list on this screen shows creator and date for each file but no select box.
        mDocAdapter?.setShowSelectIcon(false)
        mDocAdapter?.setShowCreator(true)
        mDocAdapter?.setShowDate(true)
        mDocAdapter?.setScene("order_file_detaile")
        mDocAdapter?.setOnDocItemClickListener(this)
        docRecyclerView.adapter = mDocAdapter

        docRecyclerView.layoutManager =
            DocLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val decoration =
            CommonVerticalItemDecoration(0, 0, 0)
        docRecyclerView.addItemDecoration(decoration)

        // Six columns, matching the grid preview size that initData limits the member list to.
        peopleRecycler.layoutManager = GridLayoutManager(this, 6)
        peopleRecycler.itemAnimator = null
        peopleRecycler.setHasFixedSize(true)
        memberAdapter = InviteListAdapter()
        // Starts with no members; the grid fills in when the member list helper reports that the
        // list has loaded.
        memberAdapter?.setMemberList(null)

        peopleRecycler.adapter = memberAdapter
        peopleRecycler.addItemDecoration(PeopleItemDecoration())
        // Only a cell with no member behind it opens the invite dialog; tapping a real member does
        // nothing.
        memberAdapter?.listener = (object : MiteeDeviceAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, data: MiteeRoomMember?) {
                if(data == null) {
                    inviteDialog?.show(supportFragmentManager, "invite")
                }
            }
        })
        // Built with the room id, so it must come after resolverIntent.
        orderFileListDialog = OrderFileListDialog.newInstance(roomId, RightIconStyle.SHOW_NORMAL)


        // Every view below is routed to onClick, which tells the views apart by identity.
        addDocText.setOnClickListener(this)
        docNum.setOnClickListener(this)
        addDocBottomTv.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        littlePointBtn.setOnClickListener(this)
        meetingInviteBtn.setOnClickListener(this)
        startMeetingBtn.setOnClickListener(this)
        meetingEndShare.setOnClickListener(this)
        orderEndMeetingShare.setOnClickListener(this)
        startImage.setOnClickListener(this)
        peopleNum.setOnClickListener(this)


    }

    /**
     * Dispatches taps on the views registered in initView; a view that matches no branch is
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            // Both add-file entries open the same cloud dialog.
            addDocText, addDocBottomTv -> {
                cloudDialog?.show(supportFragmentManager, "cloud")
            }
            backBtn -> {
                finish()
            }
            littlePointBtn -> {
                orderConfigOfBottomDialogFragment?.show(supportFragmentManager, "config")
            }
            meetingInviteBtn -> {
                inviteDialog?.show(supportFragmentManager, "invite")
            }
            meetingEndShare,
            orderEndMeetingShare -> {
                inviteDialog?.show(supportFragmentManager, "invite")
            }
            // The loading indicator is shown before the join starts; closing it is left to
            // whatever handles the join result.
            startMeetingBtn -> {
                showLoading(getString(R.string.miitee_join_activitying))
                joinActivity()
            }
            startImage,
            peopleNum -> {
                memberListDialog?.show(supportFragmentManager, "memberList")
            }
            docNum -> {
                orderFileListDialog?.show(supportFragmentManager, "orderFileList")
            }

        }
    }

    /**
     * Runs the join flow off the main thread and keeps at most one active join job.
     */
    private fun joinActivity() {
        // A join that is still running is cancelled before a new one starts, so repeated taps do
        // not run two joins at once.
        joinJob?.let {
            if(it.isActive) {
                it?.cancel()
            }
        }
        // The job runs in GlobalScope, so it is not tied to this activity's lifecycle.
        joinJob = GlobalScope.launch(Dispatchers.IO) {
            JoinActivityTask(this@OrderDetailActivity).start()
        }
    }

    /**
     * Sets up the helpers, the member loading, the IM group join and the status-dependent UI, then
     * formats the room code: the regex puts a space after each three-digit run not at the end, so
     * 123456789 becomes 123 456 789 and 1234567 becomes 123 456 7.
     */
    private fun initData() {
        createActivityHelper = CreateActivityHelper(this)
        createActivityHelper?.callback = CreateActivityResultCallback(this)
        joinActivityHelper = JoinActivityHelper(this)

        // The helper is built with the ids that resolverIntent parsed; its results arrive through
        // the observer set below.
        memberListHelper = MemberListHelper(groupId, roomId, "")
        memberListHelper?.setCallback(object : MemberListObserver {
            override fun onMemberListLoaded() {
                // Reads the loaded list from the helper field and not from a parameter, so the
                // field must still point at this helper.
                val memberList = this@OrderDetailActivity.memberListHelper?.getNormalMemberListList()
                subMemberList.clear()

                memberList?.let {
                    // Fewer than six members are all shown; six or more show only indices 0 to 4,
                    // so 8 members and 6 members both put 5 in the preview.
                    if (it.size < 6) {
                            subMemberList.addAll(it)
                        } else {
                            for (i in 0..4) {
                                subMemberList.add(it[i])
                            }
                        }

                }

                // The count labels use the full list size, not the size of the preview.
                memberAdapter?.setMemberList(subMemberList)
                peopleNum.text =
                    memberList?.size.toString() + getString(R.string.miitee_people)
                endMeetingPeople.text =
                    memberList?.size.toString() + getString(R.string.miitee_people)
            }

            override fun setMemberListHelper(memberListHelper: IMemberListHelper?) {}
        })
        // Starts the first load; later loads come from the member, RTC and EventBus triggers.
        memberListHelper?.refresh()

        // The member-list dialog shares this helper, so the dialog and the grid show the same
        // data.
        if (memberListDialog == null) {
            memberListDialog = MemberListDialogPresenter(groupId, orderRoom?.creator_uid ?: "")
            memberListDialog?.setMemberListHelper(memberListHelper!!)
        }
        // Joins the IM group only when resolverIntent found one.
        if (!TextUtils.isEmpty(groupId)) {
            GlobalScope.launch(Dispatchers.IO) {
                TencentImManagerImpl.newInstance()
                    .joinGroup(groupId, "", GroupJoinCallback())
            }
        }
        // status: 0/2 not started, 1 in progress, 3 ended
        when (orderRoom?.status) {
            // Status 3 swaps the before-meeting layout for the ended layout: it hides the actions,
            // the member grid and the id and time rows, and shows the end time, the member count
            // and the share icon.
            3 -> {
                meetingStatus.text = getString(R.string.miitee_end)
                startMeetingBtn.visibility = View.INVISIBLE
                meetingInviteBtn.visibility = View.INVISIBLE
                beforeMeetingReady.visibility = View.GONE
                beforeMeetingReadyTips.visibility = View.GONE
                addDocText.visibility = View.GONE
                addDocBottomTv.visibility = View.GONE
                peopleLayout.visibility = View.GONE
                meetingID.visibility = View.GONE
                meetingTime.visibility = View.GONE
                beforeMeetingIDTips.visibility = View.GONE
                beforeMeetingTimeTips.visibility = View.GONE
                meetingEndShare.visibility = View.GONE

                endMeetingPeople.visibility = View.VISIBLE
                endMeetingPeopleTips.visibility = View.VISIBLE
                endMeetingTime.visibility = View.VISIBLE
                endMeetingTimeTips.visibility = View.VISIBLE
                orderEndMeetingShare.visibility = View.VISIBLE

            }
            // Statuses 0 and 2 share the not-started label and colours; status 1 uses the
            // in-progress ones; any other value leaves the layout defaults.
            0,
            2 -> {
                meetingStatus.text = getString(R.string.miitee_to_start)
                meetingStatus.setBackgroundResource(R.drawable.bg_ff6680ff_round_6)
                startMeetingBtn.text = getString(R.string.miitee_starting_meeting)
                startMeetingBtn.setBackgroundResource(R.drawable.bg_ff6680ff_round_12)
            }
            1 -> {
                meetingStatus.text = getString(R.string.miitee_starting)
                meetingStatus.setBackgroundResource(R.drawable.bg_ff00bfb3_round_6)
                startMeetingBtn.text = getString(R.string.miitee_immediate_join)
                startMeetingBtn.setBackgroundResource(R.drawable.bg_ff00bfb3_round_12)
            }
        }

        // group the room code in blocks of three digits
        meetingID.text =orderRoom?.room_code?.replace("\\d{3}(?!$)".toRegex(), "$0 ")
        // Fills the time and title from the room once the status layout is set.
        updateText()

    }

    /**
     * Both the in-progress and the ended time labels get the text that CalendarUtils formats from
     * start; if formatting throws, the labels keep their old text.
     */
    fun setTimeText(start: String, end: String) {

        try {
            meetingTime.text = CalendarUtils.getOrderTimeInDetail(start)
            endMeetingTime.text = CalendarUtils.getOrderTimeInDetail(start)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Writes the room's times and title into the views; it reads orderRoom directly, not the
     * copied fields.
     */
    fun updateText() {
        // The appointment times are applied first, so the block below can replace them.
        orderRoom?.extra?.appointment?.let {
            var start = it.start_time
            var end = it.end_time
            setTimeText(start, end)
        }

        // For a quick meeting that has a recent activity, that activity's times win over the
        // appointment times set above.
        orderRoom?.let {
            if (it.room_type == MiteeRoom.ROOM_TYPE_QUICK_MEETING && null != it.recent_activity) {
                var start = it.recent_activity.start_time
                var end = it.recent_activity.end_time
                setTimeText(start, end)
            }
        }

        meetingTitle.text = orderRoom?.topic
        var place = orderRoom?.extra?.appointment?.place
        if(TextUtils.isEmpty(place)) {
            meetingLocationTips.visibility = View.GONE
        } else {
            meetingLocationTips.visibility = View.VISIBLE
        }
        meetingLocation.text = orderRoom?.extra?.appointment?.place
        meetingLocationTips.visibility = View.GONE
        meetingLocation.visibility = View.GONE

    }

    /**
     * Reloads the room's files on an IO coroutine; a null callback falls back to the refresh-event
     * action.
     */
    internal fun refreshFileList(callback: (() -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            // The task receives this activity and the action to run when it finishes.
            RefreshFileListTask(this@OrderDetailActivity, callback ?: OnRefreshEventAction).start()
        }
    }

    /**
     * Switches between the file list with its manage link and the empty add-file prompt, depending
     * on the count.
     */
    fun showDocView(docListSize: Int) {
        if (docListSize > 0) {
            docRecyclerView.visibility = View.VISIBLE
            addDocBottomTv.visibility = View.VISIBLE
            addDocText.visibility = View.GONE

            docNum.text = getString(R.string.miitee_manager_str)
            docNum.visibility = View.VISIBLE
            docLinear.visibility = View.VISIBLE
        } else {
            docRecyclerView.visibility = View.GONE
            addDocBottomTv.visibility = View.GONE
            addDocText.visibility = View.VISIBLE
            docNum.visibility = View.GONE
            docLinear.visibility = View.GONE

        }

        // Applied after the count branch, so an ended room never shows an add-file entry, whatever
        // the count.
        orderRoom?.let {
            if (it.status == 3) {
                addDocText.visibility = View.GONE
                addDocBottomTv.visibility = View.GONE
            }

        }
    }

    /**
     * Remote users entering or leaving the RTC room trigger the same member reload as a
     * RoomMemberChanage event.
     */
    private val rtcListener: MiteeRTCListenerImpl = object : MiteeRTCListenerImpl() {

        override fun onRemoteUserEnterRoom(userId: String?) {
            memberListHelper?.refresh()
        }

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            memberListHelper?.refresh()
        }
    }

    /**
     * The file list is reloaded each time the screen comes back, using the resume action.
     */
    override fun onResume() {
        super.onResume()
        refreshFileList(OnResumeAction)
        // Registered here and unregistered in onPause, so the helper listens only while the screen
        // is in the foreground.
        createActivityHelper?.register();
    }

    /**
     * Applies the translucent, light status bar again whenever the window gets focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            StatusBarHelper.translucent(this)
            StatusBarHelper.setStatusBarLightMode(this)
        }
    }


    /**
     * Delivered on an EventBus background thread; refreshFileList starts its own IO coroutine
     * anyway.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onRefreshEvent(ev: RefreshEvent) {
        refreshFileList(OnRefreshEventAction)
    }


    /**
     * Takes over a changed topic for both the title view and the field the invite dialog was set
     * up from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInfoChangedEvent(ev: OrderRoomInfoChangeEvent) {
        Log.e("SSS", "onInfoChangedEvent " + JSON.toJSONString(ev.miteeRomm))
        // An event without a room changes nothing.
        ev?.miteeRomm?.let {
            Log.e("SSS", "onInfoChangedEvent topic = ${it.topic} ")
            meetingTopic = it.topic
            meetingTitle.text = it.topic
        }
    }

    /**
     * Pairs with the register call in onResume.
     */
    override fun onPause() {
        super.onPause()
        createActivityHelper?.unRegister();
    }

    /**
     * Undoes the EventBus registration, the keep-screen-on flag and the RTC listener that onCreate
     * set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The file list is held in the file-list dialog's companion and so outlives this screen;
        // it is cleared here so the next room does not start with these files.
        OrderFileListDialog.orderFileList.clear()
        // Removes the same listener instance that onCreate registered.
        MiteeEventManager.getInstance().unRegisterEvent(rtcListener)

    }

    /**
     * Reloads the room on an IO coroutine in GlobalScope; the work is done by a coroutine that
     * receives this activity.
     */
    private fun refreshMiteeRoom() {
        GlobalScope.launch(Dispatchers.IO) {
            refreshMiteeRoomCoroutine(this@OrderDetailActivity)
        }
    }

    /**
     * Opens a preview of a tapped file and tags it with the order-meeting scene; a null item is
     * ignored.
     */
    override fun onItemClick(position: Int, data: FileData?) {
        Log.e("MiteeDoc", "click item = ${JSON.toJSONString(data)}")
        data?.let { it ->
            if(it.isInvalidFileLink) {
                // A file whose link is invalid shows a short toast, and return@let skips the
                // preview.
                ToastUtils.getInstance().showGlobalShort(R.string.miitee_file_invalid)
                 return@let
            }

            // Passes the tapped file to the preview screen.
            DocPreviewActivity.start(this@OrderDetailActivity, data, CloudScene.ORDER_MEETING.name)

        }
    }

    /**
     * Long presses are not handled on this screen.
     */
    override fun onLongClick(position: Int, data: FileData?) {
    }

    /**
     * The select icon is turned off in initView, so select taps are not handled here.
     */
    override fun onSelectClick(position: Int, data: FileData?) {
    }
}
