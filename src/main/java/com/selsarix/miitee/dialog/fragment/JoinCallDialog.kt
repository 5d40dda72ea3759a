/*
 * A dialog fragment that lets the user join or leave an audio call, switch their microphone, mute
 * or set playback volume, and see which members of the same room have joined. The host passes ids
 * through updateActivityInfo and member lists through refreshTalkers. refreshTalkers filters the
 * joined members, posts a TalkerEvent with speaker names, then hands off to updateMemberList,
 * which records this user's member id and call status. checkUserStatus uses those values to sync
 * the UI and AudioControl. Status changes go to the server on the IO dispatcher, and the UI
 * updates back on Main only when the server reports success.
 */
package com.selsarix.miitee.dialog.fragment

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selsarix.miitee.R
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.selsarix.miitee.dialog.fragment.adapter.JoinCallMemberAdapter
import com.selsarix.miitee.doc.adapter.CommonHorizontalItemDecoration
import com.selsarix.miitee.event.TalkerEvent
import com.selsarix.miitee.listener.CloudListenerHub
import com.selsarix.miitee.listener.RoomEventListener
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.permission.PermissionCallback
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.DeviceMetaInfo
import com.selsarix.mitee.http.method.ActivityApi
import com.selsarix.mitee.tv.trtc.AudioControl
import com.selsarix.mitee.user.UserManager
import com.selsarix.mitee.user.utils.PrefsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.math.max

/**
 * 联播弹窗
 */
class JoinCallDialog : CommonDialogFragment(), RoomEventListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Zero means not in the call, and any value above zero counts as joined. A value of 2 is read
     * as mic muted by checkUserStatus, updateMemberCallStatus and the mic button.
     */
    private var callStatus = 0 // 1已加入，2 麦克风静音，
    /**
     * Playback mute toggle. While it is true, updateVolumeView draws zero progress unless the call
     * comes from a slider save.
     */
    private var muteVolume = false

    private var memberRecycler: RecyclerView? = null
    private var callStateView: TextView? = null
    private var micView: TextView? = null
    private var expandView: TextView? = null
    private var memberCountView: TextView? = null
    private var emptyView: TextView? = null
    private var collapseView: TextView? = null

    private var primaryGroup: Group? = null
    private var secondaryGroup: Group? = null

    private var volumeSeekBar: SeekBar? = null
    private var progressView: TextView? = null

    private var muteVolumeView: View? = null

    /**
     * Changed only by setInCall, which runs after a successful server reply or in checkUserStatus.
     * callStatus is set on click before the server answers, so the two can differ for a while.
     */
    private var inCall = false

    /**
     * Starts at 50 and is reset to 50 when saved prefs belong to another room, after a confirmed
     * hang-up, or when volume is unmuted from zero. It uses the AudioControl volume scale, not
     * seekbar progress.
     */
    private var volume = 50 // 会议音量配置
    /**
     * Holds the last body built by requestCallStatus.
     */
    private var requestJson: String? = ""
    /**
     * Full list from the last updateMemberList. An empty list blocks the call button, but null
     * does not, because members?.isEmpty() == true is false for null.
     */
    private var members: List<com.selsarix.mitee.http.data.room.MiteeRoomMember>? = null
    /**
     * A value of -1 means no record for this user in this room. checkUserStatus then does nothing,
     * and call clicks change state locally without any server request.
     */
    private var currMemberId = -1
    private var memberAdapter: JoinCallMemberAdapter? = null
    /**
     * Cleared in onDestroyView so that lookups never return views from a destroyed layout.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()


    /**
     * Rebuilt by refreshTalkers. It holds only members of this roomId whose call_status is above
     * zero.
     */
    private var joinedMembers = mutableListOf<com.selsarix.mitee.http.data.room.MiteeRoomMember>()
    private val logTag = "MiteeCall"

    private var activityId: String? = ""
    private var roomId: String? = ""
    private var groupId: String? = ""
    private var activityGroupId: String? = ""

    /**
     * A single reused object, cleared at the start of each saveVolumeSetting so fields from an
     * earlier save do not carry over.
     */
    private val metaInfo = JSONObject()

    /**
     * Receives (joined, muted). The default does nothing.
     */
    private var micStateCallback: (isJoined: Boolean, mute: Boolean) -> Unit = { _, _ -> }

    /**
     * Called from onDestroy with whatever callStatus is at that moment.
     */
    private var dismissCallback: (status: Int) -> Unit = { }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * 获取micStateCallback回调
     */
    fun getMicStateCallback(): (isJoined: Boolean, mute: Boolean) -> Unit {
        return micStateCallback
    }

    /**
     * 检查录音权限
     */
    private fun checkRecordPermission(): Boolean {
        return PermissionsUtil.getInstance().hasPermissions(requireContext(), arrayOf(Manifest.permission.RECORD_AUDIO))
    }

    // 更新成员视图
    private fun updateMemberViews() {
        if (joinedMembers.isNotEmpty()) {
            memberCountView?.text = "${joinedMembers.size} 名成员已加入"
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
            memberCountView?.text = ""
        }
        memberAdapter?.setList(joinedMembers)
    }

    // 校验用户状态是不是在通话中
    private fun checkUserStatus() {
        Log.e(
            logTag,
            "checkUserStatus currMemberId = " + currMemberId + ",callStatus = " + callStatus + ",currVolume =" + volume
        )
        // Nothing happens until updateMemberList has found this user. setInCall runs first,
        // unmuting local and remote audio, so that setMicState can then mute the mic again when
        // callStatus is 2. A negative volume is drawn as 0.
        if (currMemberId != -1) {
            lifecycleScope.launch(Dispatchers.Main) {
                setInCall(callStatus > 0)
                if (!inCall) return@launch
                if (callStatus > 0) {
                    setMicState(callStatus == 2, false)
                    updateVolumeView(max(volume, 0), false)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate activityId = " + activityId + ",roomId = " + roomId)
        // Registered before the view exists and removed in onDestroy, so room callbacks cover the
        // whole fragment lifetime.
        CloudListenerHub.get().addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissCallback(callStatus)
        CloudListenerHub.get().removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        callStateView = view.findViewById(R.id.call_status_tv)
        // The progress label and seekbar ids come from the com.tencent.trtc.screenshare R class,
        // not this module's R.
        progressView = view.findViewById(com.tencent.trtc.screenshare.R.id.progress_tv)
        micView = view.findViewById(R.id.mic_status_tv)
        expandView = view.findViewById(R.id.enter_detail_tv)
        muteVolumeView = view.findViewById<View>(R.id.mute_volume_tv)
        memberCountView = view.findViewById(R.id.join_member_count_tv)
        primaryGroup = view.findViewById(R.id.join_call_root_group)
        secondaryGroup = view.findViewById(R.id.divide_line_group)

        emptyView = view.findViewById(R.id.del_member_tv)
        collapseView = view.findViewById(R.id.collapse_tv)

        volumeSeekBar = view.findViewById(com.tencent.trtc.screenshare.R.id.seekbar)

        memberRecycler = view.findViewById(R.id.member_list)
        memberRecycler?.setHasFixedSize(true)
        memberRecycler?.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        memberRecycler?.addItemDecoration(
            CommonHorizontalItemDecoration(UI.dp(16))
        )
        memberRecycler?.overScrollMode = View.OVER_SCROLL_NEVER

        memberAdapter = JoinCallMemberAdapter()

        memberRecycler?.adapter = memberAdapter

        // Restores the saved volume. Example: if the prefs hold speaker_volume 30 with room_id
        // "A", roomId "A" gives 30 and roomId "B" gives 50. An empty roomId takes the saved value
        // whatever room it was saved for. Parse errors and non-numeric volumes are caught, and
        // volume keeps its current value.
        val metaSPInfo =
            PrefsUtils.getString(requireContext(), "join_call")
        if (!TextUtils.isEmpty(metaSPInfo)) {
            try {
                JSON.parseObject(metaSPInfo, DeviceMetaInfo::class.java)?.let {
                    if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, it.room_id)) {
                        volume = 50
                    } else if (!TextUtils.isEmpty(it.speaker_volume)) {
                        volume = it.speaker_volume.toInt()
                    }
                    Log.e(logTag, "read from sp volume = $volume")

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The member list is drawn first. checkUserStatus then applies the call state, mic state
        // and restored volume.
        updateMemberViews()
        checkUserStatus()

        callStateView?.setOnClickListener(clickListener)
        expandView?.setOnClickListener(clickListener)
        micView?.setOnClickListener(clickListener)
        collapseView?.setOnClickListener(clickListener)
        muteVolumeView?.setOnClickListener(clickListener)
        volumeSeekBar?.setOnSeekBarChangeListener(this)
    }

    override fun getLayoutId2(): Int = R.layout.join_call_dialog_layout

    /**
     * Kept empty, so dragging changes nothing until the thumb is released.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Maps progress onto the AudioControl scale. Example: progress 40 of max 100 with max volume
     * 150 gives 0.4 × 150 = 60. The value is saved on IO, and saveVolumeSetting then posts
     * updateVolumeView back to Main.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val progress = seekBar.progress
        val max = seekBar.max
        val progressTv = findViewCached(R.id.progress_tv) as TextView
        progressTv.text = "$progress%"
        // 获取音量值
        val progressValue = progress / max.toFloat()
        val currVolume = (progressValue * AudioControl.instance.getMaxVolume()).toInt()
        volume = currVolume
        Log.e(logTag, "curr progress = " + progress + ",volume = " + currVolume)
        lifecycleScope.launch(Dispatchers.IO) {
            saveVolumeSetting(currVolume)
        }
    }

    /**
     * On the call button, the RECORD_AUDIO check comes first, and after permission is granted
     * performClick runs this path again. callStatus flips right away, but the button's look and
     * the audio only change after updateMemberCallStatus gets a successful reply.
     */
    private val clickListener = object : DebouncedClickListener() {
        override fun onSingleClick(v: View?) {
            if (v == callStateView) {
                if (!checkRecordPermission()) {
                    PermissionsUtil.getInstance().requestPermissions(
                        requireContext(),
                        object : PermissionCallback {
                            override fun permissionGranted(permissions: Array<out String>?) {
                                callStateView?.performClick()
                            }

                            override fun permissionDenied(permissions: Array<out String>?) {
                                ToastHelper.instance().show(getString(R.string.permission_denied))
                            }

                        },
                        arrayOf(Manifest.permission.RECORD_AUDIO)
                    )
                    return
                }

                if (members?.isEmpty() == true) {
                    ToastHelper.instance().show("成员列表加载中，请稍后再试")
                    return
                }
                if (!inCall) { // 表示未加入
                    callStatus = 1
                } else {
                    callStatus = 0
                }
                onMuteStateChanged(callStatus == 0)
                lifecycleScope.launch(Dispatchers.IO) {
                    Log.d(logTag, "click callStateTv memberid = $currMemberId")
                    if (currMemberId != -1) {
                        updateMemberCallStatus(callStatus)
                    }
                }
            } else if (v == micView) {
                // 切换状态
                val muteLocal = !AudioControl.instance.isMuteLocal()
                Log.d(logTag, "curr muteLocal = ${muteLocal}")
                callStatus = if (!muteLocal) 1 else 2
                setMicState(muteLocal, true)
            } else if (v == expandView) { // 展开
                secondaryGroup?.visibility = View.VISIBLE
                primaryGroup?.visibility = View.INVISIBLE
                callStateView?.visibility = View.INVISIBLE
            } else if (v == collapseView) { // 收起
                secondaryGroup?.visibility = View.INVISIBLE
                primaryGroup?.visibility = View.VISIBLE
                callStateView?.visibility = View.VISIBLE
            } else if (v == muteVolumeView) { //  禁音
                // Muting applies volume 0 but keeps the volume field, so unmuting restores the
                // earlier level. If that level was 0, it becomes 50 so the slider does not stay
                // empty.
                muteVolume = !muteVolume
                Log.d(logTag, "click isMuteVolume = $muteVolume")
                if (!muteVolume && volume == 0) {
                    volume = 50
                }
                updateVolumeView(if (muteVolume) 0 else volume, false)
            }
        }
    }

    /**
     * inCall is stored even when the fragment is not added, so the next checkUserStatus has it.
     * Leaving mutes both remote and local audio and hides the primary group. Joining unmutes both,
     * and shows the primary group only if the expanded secondary group is not showing.
     */
    private fun setInCall(isInCall: Boolean) {
        Log.e(logTag, "setCallState inCall = $isInCall")
        inCall = isInCall
        if (!isAdded) return
        if (!inCall) {
            callStateView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_call,
                0,
                0
            )
            callStateView?.text = getText(R.string.room_join_call)
            AudioControl.instance.muteRemoteAudio(true)
            AudioControl.instance.muteLocalAudio(true)
            primaryGroup?.visibility = View.GONE
        } else {
            callStateView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_hang_up,
                0,
                0
            )
            callStateView?.text = getText(R.string.room_hang_up)
            AudioControl.instance.muteRemoteAudio(false)
            AudioControl.instance.muteLocalAudio(false)
            if (secondaryGroup?.visibility == View.VISIBLE) {
                primaryGroup?.visibility = View.GONE
            } else {
                primaryGroup?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * micStateCallback hears the new state before AudioControl applies it. Muted selects
     * ic_mic_open and open selects ic_mic_close, and the label is mic_str in both cases.
     */
    private fun setMicState(mute: Boolean, updateSP: Boolean) {
        micStateCallback.invoke(callStatus > 0, mute)
        AudioControl.instance.muteLocalAudio(mute)
        var iconRes = R.drawable.ic_mic_open
        var txt = getText(R.string.mic_str)
        if (!mute) {
            iconRes = R.drawable.ic_mic_close
            txt = getText(R.string.mic_str)
        }
        micView?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, iconRes, 0, 0)
        micView?.text = txt

        val str = if (mute) "close" else "open"
        val trtcVolume = AudioControl.instance.getCurrentVolume()
        Log.e(
            logTag,
            "setMicState update state = $str,trtc volume = $trtcVolume,needUpdate =$updateSP,muteLocal = $mute"
        )
        // Only the mic button passes true. checkUserStatus passes false because it is replaying
        // state that came from the server.
        if (updateSP) {
            lifecycleScope.launch(Dispatchers.IO) {
                updateMemberCallStatus(callStatus)
            }
        }
    }


    /**
     * 更新音量条UI显示
     */
    private fun updateVolumeView(trtcVolume: Int, isSlide: Boolean) {
        Log.e(logTag, " trtcVolume = $trtcVolume")
        AudioControl.instance.setVolume(trtcVolume)
        volumeSeekBar?.run {
            // 滑动更新进度
            var localVolume = trtcVolume / AudioControl.instance.getMaxVolume().toFloat()
            if (muteVolume && !isSlide) {
                localVolume = 0f
            }
            val progress = (max * localVolume).toInt()
            progressView?.text = "$progress%"
            setProgress(progress)
            if (localVolume > 0) {
                muteVolumeView?.setBackgroundResource(R.drawable.ic_volume_unmute)
            } else {
                muteVolumeView?.setBackgroundResource(R.drawable.ic_volume_mute)
            }
        }

    }

    /**
     * Runs a blocking request, so it must stay off the main thread. On success it returns to Main
     * to report the state. A hang-up also resets volume to 50 and the mic icon, and setInCall runs
     * last. On failure nothing runs, and callStatus keeps its optimistic value.
     */
    @WorkerThread
    private fun updateMemberCallStatus(status: Int) {
        val ret = requestCallStatus(status)
        Log.d(logTag, "updateMemberCallStatus ret = ${JSON.toJSONString(ret)}")
        if (ret?.isSuccess() == true) {
            lifecycleScope.launch(Dispatchers.Main) {
                getMicStateCallback().invoke(status > 0, status == 2)
                if (status == 0) {
                    volume = 50
                    micView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.ic_mic_close,
                        0,
                        0
                    )
                }
                setInCall(status > 0)
            }
        }
    }

    /**
     * speaker_volume is written only when the volume field is above zero, and onStopTrackingTouch
     * has already set that field to u, so a zero volume saves only room_id. muteVolume is derived
     * from the saved value, and the slider is redrawn on Main with isSlide true.
     */
    @WorkerThread
    private fun saveVolumeSetting(u: Int) {
        metaInfo.clear()
        if (volume > 0) {
            metaInfo["speaker_volume"] = u
        }
        if (!TextUtils.isEmpty(roomId)) {
            metaInfo["room_id"] = roomId
        }
        volume = u

        val meta = metaInfo.toJSONString()
        PrefsUtils.putString(
            requireContext(),
            "join_call",
            meta
        )
        if (volume >= 0) {
            muteVolume = (volume == 0)
            val savedVolume = volume
            lifecycleScope.launch(Dispatchers.Main) {
                updateVolumeView(savedVolume, true)
            }
        }

        Log.e(logTag, "update metainfo = $meta")
    }

    /**
     * Builds a body such as {"activity_id":…,"id":12,"call_status":1} and leaves activity_id out
     * when it is blank. The call is synchronous and authenticated with the current access token.
     * It returns null if no ActivityApi is available.
     */
    fun requestCallStatus(status: Int): MiteeBaseResp<Void>? {
        val jsonObject = JSONObject()
        if (!activityId.isNullOrBlank()) {
            jsonObject["activity_id"] = activityId
        }
        jsonObject["id"] = currMemberId
        jsonObject["call_status"] = status
        requestJson = jsonObject.toJSONString()
        if (TextUtils.isEmpty(requestJson)) return null
        val engine: HttpEngine = ApiFactory.getEngine()
        val api = engine.getApi(HttpConfig2.ACTIVITY) as ActivityApi?
        val body: MiteeBaseResp<Void>? =
            api?.updateCallStatus(UserManager.getTokenInfo().access_token, requestJson!!)
        return body
    }

    /**
     * Must run before onViewCreated, which compares roomId with saved prefs, and before
     * refreshTalkers, which matches members by roomId.
     */
    fun updateActivityInfo(room: com.selsarix.mitee.http.data.room.MiteeRoom?, info: MeetingDetailInfo?) {
        this.activityId = room?.activity_id
        this.roomId = info?.roomId
        this.groupId = info?.groupId
        this.activityGroupId = info?.activityGroupId
    }

    /**
     * An empty or null list posts an event with empty content and returns without calling
     * updateMemberList. members, currMemberId and callStatus therefore keep their old values,
     * while joinedMembers is already cleared.
     */
    fun refreshTalkers(roomInfo: List<com.selsarix.mitee.http.data.room.MiteeRoomMember>?, devicePlatformDef: Int, includeCurrentUser: Boolean = false, forceExcludeCurrentUser: Boolean = false) {
        joinedMembers.clear()
        var content: String = ""
        if (roomInfo.isNullOrEmpty()) {
            EventBus.getDefault().post(TalkerEvent(content,groupId, activityGroupId))
            return
        }
        val loginUid = UserManager.getImUserInfo().uid
        Log.d(logTag, "loginUid=$loginUid, devicePlatformDef=$devicePlatformDef")
        var find = ArrayList<String>()
        var curTem: com.selsarix.mitee.http.data.room.MiteeRoomMember? = null
        for (tem in roomInfo) {
            Log.d(logTag, "for item.uid=" + tem.uid + ", item.platform=" + tem.platform)

            // A member counts as same-room only when roomId is known and equal to the member's
            // room_id.
            var isSameRoom = false
            if (!TextUtils.isEmpty(roomId) && TextUtils.equals(tem.room_id, roomId)) {
                isSameRoom = true
            }

            //是否是本人 并且需要标记
            val isSelf =
                !TextUtils.isEmpty(loginUid) && TextUtils.equals(loginUid, tem.uid) && tem.platform == devicePlatformDef

            Log.d(
                logTag,
                "isSameRoom= $isSameRoom isSelf = $isSelf loginUid=" + loginUid + " item.uid=" + tem.uid + " tem.platform=" + tem.platform
            )

            // Only members of this room whose call_status is above zero go into the joined list
            // shown by the adapter.
            if (tem.call_status > 0) {
                if (isSameRoom) {
                    joinedMembers.add(tem)
                }
            }
            // Names come from members with call_status exactly 1, in any room, plus self when
            // asked for and not force-excluded. Example: A at status 1, B at status 2 and self at
            // status 0 with includeCurrentUser set gives "A、self's nickname".
            if (tem.call_status == 1 || (isSelf && includeCurrentUser && !forceExcludeCurrentUser)) {
                find.add(tem.nickname)
            }

            // When more than one entry matches, the last one becomes curTem. Each match also
            // reports its state to micStateCallback.
            if (isSelf && isSameRoom) {
                val isMuteState = tem.call_status == 2
                getMicStateCallback().invoke(tem.call_status != 0, isMuteState)
                curTem = tem
            }
        }

        if (find.isNotEmpty()) {
            content = find.joinToString("、", "", "")
        }
        Log.d(logTag, "size = ${find.size} find str = $content")
        EventBus.getDefault().post(TalkerEvent(content, this.groupId, activityGroupId))
        updateMemberList(
            roomInfo, curTem
        )
    }

    /**
     * A null curMember gives currMemberId -1 and callStatus 0. isSameRoom is only logged. The UI
     * refresh is posted through micView, so it runs on the main thread and is skipped when there
     * is no view yet.
     */
    fun updateMemberList(members: List<com.selsarix.mitee.http.data.room.MiteeRoomMember>?, curMember: com.selsarix.mitee.http.data.room.MiteeRoomMember?) {
        Log.e(logTag, "updateMemberList = " + members?.size)
        this.members = members
        var isSameRoom = false
        if (!TextUtils.isEmpty(roomId) && TextUtils.equals(curMember?.room_id, roomId)) {
            isSameRoom = true
        }
        Log.e(logTag, "updateMemberList isSameRoom = " + isSameRoom + " ,mete_info = " + curMember?.meta_info)

        currMemberId = curMember?.id ?: -1
        callStatus = curMember?.call_status ?: 0

        Log.e(logTag, "updateMemberList currMemberId = " + currMemberId + ",callStatus = " + callStatus)
        micView?.post {
            updateMemberViews()
            checkUserStatus()
        }

    }

    /**
     * 获取缓存的View
     */
    fun findViewCached(viewId: Int): View? {
        return viewCache[viewId] ?: run {
            val view = view?.findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
            view
        }
    }

    /**
     * 清理viewCache
     */
    override fun clearViewCache() {
        viewCache.clear()
    }


    /**
     * Room callbacks from CloudListenerHub are received but take no action in this dialog.
     */
    override fun onEnterRoom(result: Long) {
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
    }

    override fun onExitRoom(reason: Int) {
    }

    override fun onRemoteUserEnterRoom(userId: String?) {

    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int, roomId: String?) {
    }

    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {
    }


    fun onMuteStateChanged(mute: Boolean) {
    }

    /**
     * The only shown way to build the dialog. Ids and members are supplied afterwards through the
     * public update methods.
     */
    companion object Factory {

        fun create(): JoinCallDialog = JoinCallDialog()
    }

}
