/*
 * Joins an activity for an order room: a blocking HTTP join request returns the activity, the
 * helper enters the TRTC room named by its RTC func, and on the room-entered event it joins the
 * activity's IM group and opens a meeting screen. It registers itself with MiteeEventManager
 * before enterRoom and unregisters in onEnterRoom or onError, so the RTC result comes back through
 * its listener methods. The fields linkCode, imUid and roomGroupInfo, set by joinActivity, and
 * activityInfo, set on entering the room, are read later by onEnterActivity. The callback gets
 * onJoinActivityStart, then onJoinActivityEnd(false) on each failure path, or true once the group
 * is joined.
 */
package com.selsarix.mitee.create

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.meeting.v2.MeetingActivity
import com.selsarix.miitee.meeting.v2.TVMeetingActivity
import com.selsarix.miitee.pad.PadBindManager
import com.selsarix.miitee.pad.PadMeetingActivity
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.R
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CreateActivityHelper(val context: Context) : MiteeRTCListener {

    val TAG = "MiteeActivity"

    /**
     * The join response's data, set just before enterRoom; onEnterRoom and onEnterActivity read
     * it, the latter through !!.
     */
    var activityInfo: MiteeRoom? = null
    var retryJoinActivityCount = 0
    var callback: CreateActivityCallback? = null

    /**
     * The callback property, for callers that set it as a method.
     */
    @JvmName("changeCallback")
    fun setCallback(callback: CreateActivityCallback?) {
        // Kotlin callers call this setCallback, while Java callers call it changeCallback, since
        // the property's own setter already holds the JVM name setCallback.
        this.callback = callback
    }

    fun register() {

    }

    fun unRegister() {

    }

    var linkCode: String? = null
    var imUid: String? = null

    /**
     * The order room passed to joinActivity; onEnterActivity reads room_code through !!, so a join
     * that reaches it needs a non-null orderRoom.
     */
    var roomGroupInfo: MiteeRoom? = null
    /**
     * Set by the caller before joining; only the large-screen branch of onEnterActivity reads it.
     */
    var createWhiteBoard = false

    fun joinActivity(
        context: Context,
        linkCode: String? = null,
        imUid: String? = null,
        orderRoom: MiteeRoom? = null
    ) {
        // These are stored before the user check, so even a join that fails at once replaces the
        // values of a previous join.
        this.linkCode = linkCode
        this.imUid = imUid
        this.roomGroupInfo = orderRoom

        callback?.onJoinActivityStart()

        // The user-info failure path calls back on the calling thread, unlike the failure path at
        // the end, which goes through Dispatchers.Main.
        if (!checkMiteeUserInfo()) {
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.fail_userinfo))
            callback?.onJoinActivityEnd(false)
            return
        }
        Log.d(TAG, "call joinMiteeActivity linkCode=$linkCode, room=$orderRoom")
        // A null from HttpApi.get leaves resp null, which falls through to the failure path below.
        val resp =
            HttpApi.get(HttpModule.ACTIVITY)?.joinMiteeActivitySyn(
                UserInfoHelper.getMiteeUserInfo().access_token,
                orderRoom?.room_id
            )
        Log.d(TAG, "http joinMiteeActivity ret : $resp")
        // A successful response returns here once an RTC func with a numeric room id is found. Only
        // an RTC func leads on to entering the room.
        if (resp != null && resp.isSuccess() && resp.data != null && resp.data!!.funcs != null) {
            var rtcEntered = false
            val count = resp.data!!.funcs.size
            for (i in 0 until count) {
                val func = resp.data!!.funcs[i]
                // Matches "RTC" case-sensitively, while findImFunc matches "IM" ignoring case.
                if (func != null && TextUtils.equals("RTC", func.id)) {
                    val roomId = if (func.props != null) func.props.room_id else ""
                    // TRTCParams.roomId is an int, so the id must parse: "12345" goes on, while
                    // "abc", null, or the "" used when props is null is skipped.
                    if (roomId?.toIntOrNull() == null) continue

                    // Registered before enterRoom so that onEnterRoom or onError is delivered to
                    // this helper.
                    MiteeEventManager.getInstance().registerEvent(this)

                    val imManager = TencentImManagerImpl.newInstance()

                    val mLoginUserInfo = imManager.loginUserInfo

                    Log.d(TAG, "roomId = $roomId, mLoginUserInfo=$mLoginUserInfo")

                    val params = TRTCCloudDef.TRTCParams()
                    params.sdkAppId = UserGlobal.getTrtcAppId()
                    // Both the user id and the signature come from the IM login info, and both are
                    // null when it has none.
                    params.userId = mLoginUserInfo?.rtcUid
                    params.roomId = roomId.toInt()
                    params.role = TRTCCloudDef.TRTCRoleAnchor
                    params.userSig = mLoginUserInfo?.rtcSign

                    activityInfo = resp.data
                    val mTRTCCloud = TRTCCloud.sharedInstance(context)
                    // TRTC reports audio volume every 500 ms once this is enabled.
                    mTRTCCloud.enableAudioVolumeEvaluation(500)
                    mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
                    FeatureConfig.getInstance().setConfig(mTRTCCloud)
                    Log.d(
                        "MiteeOrder",
                        "createMeeting mTRTCCloud enterRoom, sdkAppId=${UserGlobal.getTrtcAppId()}"
                    )
                    mTRTCCloud.enterRoom(params, 0)
                    rtcEntered = true
                }

            }
            // Returning here leaves the outcome to onEnterRoom or onError.
            if (rtcEntered) return
        }

        // Reached when the request fails, the response is unsuccessful, data or funcs is null, or no
        // RTC func with a numeric room id is found.
        GlobalScope.launch(Dispatchers.Main) {
            // Posted to Dispatchers.Main, so the toast and the callback run on the main thread
            // whatever thread called joinActivity.
            ToastUtils.getInstance()
                .showGlobalLong(context.getString(R.string.miitee_join_activity_fail))
            callback?.onJoinActivityEnd(false)
        }
    }

    /**
     * Returns false when there is no Mitee user info, and as a side effect starts an IM login with
     * the Selsarix token and no callback, so the caller has to try the join again.
     */
    fun checkMiteeUserInfo(): Boolean {
        if (UserInfoHelper.getMiteeUserInfo() == null) {
            Log.d(TAG, "checkMiteeUserInfo fail, need re login.")
            TencentImManagerImpl.newInstance().login(UserInfoHelper.getSelsarixToken(), null)
            return false
        }
        return true
    }

    override fun onRemoteUserEnterRoom(userId: String?) {

    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {

    }

    /**
     * Uses the constructor's context rather than the context passed to joinActivity.
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        Log.d(TAG, "CreateActivityHelper onError, errCode=$errCode, errMsg=$errMsg")

        MiteeEventManager.getInstance().unRegisterEvent(this)
        ToastUtils.getInstance()
            .showGlobalShort(context.getString(R.string.miitee_initiate_meeting_fail) + " code=${errCode}, msg=${errMsg}")
        callback?.onJoinActivityEnd(false)
    }

    override fun onExitRoom(reason: Int) {

    }

    override fun onEnterRoom(result: Long) {
        Log.d(
            TAG,
            "CreateActivityHelper onEnterRoom:$result, hashCode=${hashCode()}"
        )

        MiteeEventManager.getInstance().unRegisterEvent(this)

        // In TRTC a negative result is an error code, while 0 or above means the room was entered.
        if (result < 0) {
            ToastUtils.getInstance()
                .showGlobalShort(context.getString(R.string.miitee_initiate_meeting_fail) + " code=${result}")
            callback?.onJoinActivityEnd(false)
            return
        }

        // With no activityInfo nothing further happens, and the callback gets no end call.
        activityInfo?.apply {
            val group = findImFunc(this)
            // This is null when the activity has no IM func; it is still passed to joinGroup.
            val groupId = group?.props?.group_id
            Log.d(TAG, "CreateActivityHelper joinGroup activity group =$group")
            val imManager = TencentImManagerImpl.newInstance()
            imManager.joinGroup(
                groupId,
                context.getString(R.string.miitee_apply_join),
                object : IIMService.IIMActionCallback<String?> {
                    override fun onSuccess(msg: String?, t: String?) {
                        Log.d(
                            TAG,
                            "CreateActivityHelper createMeeting joinGroup onSuccess msg=$msg, t=$t"
                        )
                        onEnterActivity(groupId)
                    }

                    override fun onFailure(code: Int, reason: String?) {
                        Log.d(
                            TAG,
                            "CreateActivityHelper createMeeting joinGroup onFailure code=$code, reason=$reason"
                        )
                        // Failure code 10013 is handled like success, and any other code ends the
                        // join with false.
                        if (code == 10013) {
                            onEnterActivity(groupId)
                        } else {
                            callback?.onJoinActivityEnd(false)
                        }
                    }
                })
        }

    }

    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {

    }

    /**
     * Returns the first func whose id equals "IM" ignoring case, or null when the room or its
     * funcs is null or nothing matches.
     */
    private fun findImFunc(room: MiteeRoom?): MiteeRoom.Func? {
        if (room?.funcs != null) {
            val count = room.funcs.size
            for (i in 0 until count) {
                val func = room.funcs[i]
                Log.d(TAG, "loop func : " + func.id)
                if ("IM".equals(func.id, true)) {
                    return func
                }
            }
        }
        return null
    }

    private fun onEnterActivity(groupId: String?) {
        // Success is reported before the meeting screen is started.
        callback?.onJoinActivityEnd(true)
        // The property context is a non-null val, so this block always runs.
        context?.also { ctx ->
            val chatGroupId = roomGroupInfo!!.room_code
            val orderGroup = findImFunc(roomGroupInfo)
            val orderGId = orderGroup?.props?.group_id

            // The order room's IM group and the activity's IM group are looked up separately, and
            // both go into the meeting details.
            val activityGroup = findImFunc(activityInfo)
            val activityGId = activityGroup?.props?.group_id

            // activityInfo is read through !! here; onEnterRoom reaches this point only when it
            // was non-null.
            val activityId = activityInfo!!.room_id

            val title = roomGroupInfo?.topic
            val openId = roomGroupInfo?.extra?.creator_name
            // Values prefer the activity and fall back to the order room when empty; for example,
            // an activity create_time of "" takes the order room's create_time.
            val beginTime =
                if (TextUtils.isEmpty(activityInfo?.create_time)) roomGroupInfo?.create_time else activityInfo?.create_time
            val beginUId =
                if (TextUtils.isEmpty(activityInfo?.creator_uid)) roomGroupInfo?.creator_uid else activityInfo?.creator_uid
            val beginDid = activityInfo?.extra?.creator_did

            // Only the phone branch below uses this object, though it is built on every path.
            val meetingDetailInfo = MeetingDetailInfo(
                chatGroupId,
                orderGId,
                activityGId,
                activityId,
                title,
                openId,
                beginTime,
                beginUId,
                beginDid
            )
            Log.d(
                TAG,
                "CreateActivityHelper start MeetingMainActivity activityInfo=$activityInfo, meetingDetailInfo=$meetingDetailInfo"
            )
            // A pad opens its own meeting screen, a large screen its own, with the whiteboard it
            // asked for; the screen it was made for is invited, as the phone's screen invites it.
            if (AppConfig2.isTv()) {
                // PadBindManager.isScreenMode picks TVMeetingActivity; otherwise
                // PadMeetingActivity opens.
                MeetingActivity.start(ctx, roomGroupInfo, activityInfo, linkCode,
                    if (PadBindManager.isScreenMode()) TVMeetingActivity::class.java else PadMeetingActivity::class.java, createWhiteBoard)
                // The invite runs on MiteeIOThread and only when imUid is non-empty; devices that
                // are not TVs take the else branch and open MeetingMainActivity.
                if (!TextUtils.isEmpty(imUid)) MiteeIOThread.execute { MiteeScanDialogFragment.inviteDevice(roomGroupInfo?.room_code, roomGroupInfo?.room_id, "", imUid, null) }
            } else MeetingMainActivity.start(
                context,
                meetingDetailInfo,
                null,
                linkCode,
                activityInfo?.activity_id,
                activityInfo?.creator_uid,
                imUid
            )
        }

        // Only the creator of an order room (ROOM_TYPE_ORDER_MEETING) leaves OrderDetailActivity after entering.
        if (!TextUtils.isEmpty(roomGroupInfo?.creator_uid) && TextUtils.equals(
                roomGroupInfo?.creator_uid,
                UserInfoHelper.getImUserInfo().uid
            ) && roomGroupInfo?.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING && context is OrderDetailActivity
        ) {
            (context as OrderDetailActivity).finish()
        }
    }

}
