/*
 * Joins a meeting room through the IM manager and reports progress to a JoinMeetingCallback.
 * joinMeeting checks the code or id and the IM login, then asks joinMiteeRoom for the room. A room
 * with funcs is stored in roomInfo and passed to onHttpRoomJoinSuccess. That method either opens
 * the order detail screen or hands off to JoinActivityHelper. Pending results carry the joinSeq
 * value from their start, so a cancel or reset, which bumps it, makes them vanish.
 */
package com.selsarix.mitee.join

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.meeting.join.JoinActivityHelper
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.R
import com.selsarix.mitee.create.JoinActivityCallback
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class JoinMeetingHelper(val context: Context) {

    /**
     * Holds the last room returned with a non-null funcs list; it is set just before
     * onHttpRoomJoinSuccess and cleared by reset.
     */
    var roomInfo: MiteeRoom? = null
    /**
     * Created for the first room that passes the not-started check, then reused for later joins.
     */
    var joinActivityHelper: JoinActivityHelper? = null
    /**
     * Set to true only by queryMeeting and back to false by cancel; joinMeeting leaves it
     * unchanged.
     */
    var isJoining = AtomicBoolean(false)
    var fileData: FileData? = null
    private var activityId: String? = null
    var activityRoomInfo: MiteeRoom? = null
    var callback: JoinMeetingCallback? = null
    /**
     * Copied from joinMeeting's argument and read only before the meeting-has-not-started toast.
     */
    private var showToast = true

    /**
     * The callback property, for callers that set it as a method.
     */
    @JvmName("changeCallback")
    fun setCallback(callback: JoinMeetingCallback?) {
        // On the JVM this method is named changeCallback, so it does not clash with the
        // setCallback that the callback property already generates.
        this.callback = callback
    }

    /**
     * Counts the joins started and cancelled: a result whose count is no longer current was
     * cancelled and is dropped.
     */
    private val joinSeq = AtomicInteger()

    /**
     * Drops the results of a join still under way: they reach no callback and open no meeting.
     */
    fun cancel() {
        isJoining.set(false)
        // A callback holding the old number now sees a mismatch: a join holding seq 3 is dropped
        // once the counter becomes 4.
        joinSeq.incrementAndGet()
    }

    /**
     * Cancels, and forgets the last room.
     */
    fun reset() {
        cancel()
        roomInfo = null
        activityRoomInfo = null
        fileData = null
    }

    /**
     * joinMeeting for callers that name it so: joinHiddenly shows no toasts.
     */
    fun join(
        roomCode: String?,
        roomId: String?,
        fileData: FileData? = null,
        activityId: String? = null,
        joinHiddenly: Boolean = false,
        password: String? = null,
        miteeId: String? = null,
        isjoinByRoomCode: Boolean = false
    ) {
        // showToast is the inverse of joinHiddenly and reaches only the not-started toast in
        // onHttpRoomJoinSuccess; joinMeeting's error toasts still show.
        joinMeeting(roomCode, roomId, fileData, activityId, !joinHiddenly, password, miteeId, isjoinByRoomCode)
    }

    /**
     * 查询会议
     */
    fun queryMeeting(roomCode: String?, roomId: String?, cb: IIMService.IIMActionCallback<MiteeRoom?>?) {
        Log.d(TAG, "queryMeeting, roomCode=$roomCode, roomId=$roomId")
        // Both early failures report code -1 to cb and send no request.
        if (TextUtils.isEmpty(roomCode)) {
            cb?.onFailure(-1, "empty roomCode")
            return
        }
        val iIMManager = TencentImManagerImpl.newInstance()
        if (iIMManager.loginUserInfo == null) {
            cb?.onFailure(-1, "im loginUerInfo is null")
            return
        }
        Log.d(TAG, "call joinMiteeRoom, roomCode=$roomCode, isJoining=$isJoining")
        isJoining.set(true)
        // The caller's cb goes straight to joinMiteeRoom with no joinSeq check, so cancel does not
        // stop its result.
        TencentImManagerImpl.newInstance().joinMiteeRoom(roomCode, roomId, cb)
    }


    /**
     * 加入会议
     */
    fun joinMeeting(
        roomCode: String?,
        roomId: String?,
        fileData: FileData? = null,
        activityId: String? = null,
        showToast: Boolean = true,
        password: String? = null,
        miteeId: String? = null,
        isjoinByRoomCode: Boolean = false
    ) {
        Log.d(TAG, "joinMeeting, roomCode=$roomCode, roomId=$roomId, activityId=$activityId, fileData=$fileData, miteeId=$miteeId, byRoomCode=$isjoinByRoomCode")
        this.fileData = fileData
        this.activityId = activityId
        this.showToast = showToast
        activityRoomInfo = null
        // A room is found by its code, or by its id; with neither only a toast shows, and no
        // callback fires, not even onJoinMeetingStart.
        if (TextUtils.isEmpty(roomCode) && (isjoinByRoomCode || TextUtils.isEmpty(roomId))) {
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.join_meeting_fail_no_room_code))
            return
        }
        callback?.onJoinMeetingStart()

        val iIMManager = TencentImManagerImpl.newInstance()
        // A missing IM login ends the join as failed, after onJoinMeetingStart has already fired.
        if (iIMManager.loginUserInfo == null) {
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.fail_user_login_ing))
            callback?.onJoinMeetingEnd(false, context.getString(R.string.fail_user_login_ing))
            return
        }

        Log.d(TAG, "call joinMiteeRoom, roomCode=$roomCode")
        // Each join takes a fresh number, so any older join still waiting now fails the check in
        // its result callbacks.
        val seq = joinSeq.incrementAndGet()
        TencentImManagerImpl.newInstance().joinMiteeRoom(
            roomCode,
            if (isjoinByRoomCode) null else roomId,
            object : IIMService.IIMActionCallback<MiteeRoom?> {

                override fun onFailure(code: Int, reason: String) {
                    Log.d(TAG, "joinMiteeRoom fail code " + code + " ,reason =" + reason)
                    if (seq != joinSeq.get()) return
                    // The toast is posted to the UI thread, while onJoinMeetingEnd runs on
                    // whichever thread delivers this result.
                    MiteeUIThread.execute {
                        ToastUtils.getInstance()
                            .showGlobalShort(R.string.join_meeting_err_room_code)
                    }
                    callback?.onJoinMeetingEnd(false, context.getString(R.string.join_meeting_err_room_code))
                }

                override fun onSuccess(msg: String, miteRoom: MiteeRoom?, code: Int) {
                    Log.d(TAG, "joinMiteeRoom onSuccess miteRoom = $miteRoom, code=$code, msg=$msg")
                    if (seq != joinSeq.get()) return
                    // A null room reports onJoinMeetingFail with the manager's code and message,
                    // then onJoinMeetingEnd.
                    if (miteRoom == null) {
                        MiteeUIThread.execute {
                            ToastUtils.getInstance()
                                .showGlobalShort(context.getString(R.string.fail_meeting))
                        }
                        callback?.onJoinMeetingFail(code, msg)
                        callback?.onJoinMeetingEnd(false, context.getString(R.string.fail_meeting))
                        return
                    }
                    // A room without a funcs list is treated as a bad code and is not stored in
                    // roomInfo.
                    if (miteRoom.funcs == null) {
                        ToastUtils.getInstance().showGlobalShort(R.string.join_meeting_err_room_code)
                        callback?.onJoinMeetingEnd(false, context.getString(R.string.join_meeting_err_room_code))
                        return
                    }
                    roomInfo = miteRoom
                    roomInfo?.let {
                        onHttpRoomJoinSuccess(it)
                    }
                }
            })
    }

    /**
     * 获取到加入房间的响应信息
     */
    internal fun onHttpRoomJoinSuccess(groupRoomInfo: MiteeRoom) {
        Log.d(TAG, "JoinMeetingHelper, onHttpRoomJoinSuccess roomInfo=$groupRoomInfo")
        // onJoinMeetingStart fires here a second time, after the call in joinMeeting, and this
        // call has no joinSeq guard.
        callback?.onJoinMeetingStart()
        // Status 2 or 0 ends the join as successful by opening OrderDetailActivity instead of
        // joining the activity.
        if (groupRoomInfo.status == 2 || groupRoomInfo.status == 0) { // live meeting has not start
            Log.d(TAG, "JoinMeetingHelper start to start room")
            if (showToast)
                ToastUtils.getInstance().showGlobalLong(R.string.meeting_has_not_started)
            OrderDetailActivity.start(context, groupRoomInfo)
            callback?.onJoinMeetingEnd(true)
            return
        }
        Log.d(TAG, "JoinMeetingHelper start join http activity")
        if (joinActivityHelper == null) {
            joinActivityHelper = JoinActivityHelper(context)
        }
        // This reads the counter rather than incrementing it, so the activity callbacks belong to
        // the same join as the room result and are dropped by any later cancel.
        val seq = joinSeq.get()
        joinActivityHelper?.joinActivity(
            groupRoomInfo,
            object : JoinActivityCallback {


                override fun onJoinActivityStart() {
                    if (seq != joinSeq.get()) return
                    callback?.onJoinMeetingStart()
                }

                override fun onJoinActivityEnd(
                    success: Boolean,
                    failReason: String,
                    failCode: Int
                ) {
                    if (seq != joinSeq.get()) return
                    callback?.onJoinMeetingEnd(success, failReason)
                }
            }
        )
    }

    private fun findImFunc(room: MiteeRoom?): MiteeRoom.Func? {
        if (room?.funcs != null) {
            for (i in room.funcs) {
                Log.d(TAG, "loop func : " + i.id)
                if ("IM".equals(i.id, ignoreCase = true)) {
                    return i
                }
            }
        }
        return null
    }

    val TAG = "MiteeRoom"

}
