/*
 * Joins a user to a meeting activity in four chained steps: an HTTP join on a background
 * coroutine, joining the activity's IM group, entering the TRTC room, and opening a meeting
 * screen. Each step starts the next only from its success path, and a failure at any step reports
 * through callback.onJoinActivityEnd(false, ...). The steps share state through the fields:
 * groupRoomInfo is stored first, activityRoomInfo is filled from the HTTP reply, and both are read
 * when the screen is built. TRTC results arrive through the inherited listener methods, so the
 * helper registers itself with MiteeEventManager before entering the room and unregisters when a
 * result or error comes back.
 */
package com.selsarix.miitee.meeting.join

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.R
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.meeting.v2.MeetingActivity
import com.selsarix.miitee.meeting.v2.TVMeetingActivity
import com.selsarix.miitee.pad.PadBindManager
import com.selsarix.miitee.pad.PadMeetingActivity
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.create.JoinActivityCallback
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.MiteeErrorCode
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.rtc.MiteeRTCListenerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 加入活动：先通过 HTTP 加入，再加入 IM 群组、进入 TRTC 房间，最后启动会议页面
 */
class JoinActivityHelper(val context: Context) : MiteeRTCListenerImpl() {

  val TAG = "MiteeActivity"

  /**
   * groupRoomInfo is the room passed to joinActivity. activityRoomInfo holds the activity returned
   * by the HTTP join and is null after a failed join.
   */
  var groupRoomInfo: MiteeRoom? = null
  var activityRoomInfo: MiteeRoom? = null

  /**
   * The one-argument joinActivity uses this field. Every two-argument call overwrites it, so a
   * later call replaces the listener for any join still in flight.
   */
  var callback: JoinActivityCallback? = null

  fun joinActivity(groupRoomInfo: MiteeRoom) {
    joinActivity(groupRoomInfo, callback)
  }

  fun joinActivity(groupRoomInfo: MiteeRoom, callback: JoinActivityCallback?) {
    Log.d(TAG, "JoinActivityHelper joinActivity, groupRoomInfo=$groupRoomInfo")
    this.groupRoomInfo = groupRoomInfo
    this.callback = callback

    // The blocking HTTP call runs on the IO dispatcher, so the failure callback and the following
    // IM join start from that background thread.
    GlobalScope.launch(Dispatchers.IO) {
      val miteeResp = HttpApi.get(HttpModule.ACTIVITY)
        ?.joinMiteeActivitySyn(UserInfoHelper.getMiteeUserInfo().access_token, groupRoomInfo.room_id)
      // A reply counts as success only if it is marked successful and carries a funcs array. A
      // successful reply without funcs takes the failure branch.
      if (miteeResp?.isSuccess == true && miteeResp.data?.funcs != null) {
        activityRoomInfo = miteeResp.data
        onHttpActivityJoinSuccess()
      } else {
        activityRoomInfo = null
        // With no reply at all, the error is reported as code 0 with an empty message.
        var errCode = miteeResp?.code ?: 0
        var errMsg = miteeResp?.msg ?: ""
        callback?.apply {
          onJoinActivityEnd(false, errMsg, errCode)
          // The toast is shown only when a callback is set, only for a closed or missing room, and
          // only with a non-empty message.
          if ((errCode == MiteeErrorCode.ROOM_CLOSED.code || errCode == MiteeErrorCode.ROOM_NOT_EXIST.code) && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.getInstance().showGlobalLong(errMsg)
          }

        }
      }
    }
  }

  private fun onHttpActivityJoinSuccess() {
    Log.d(TAG, "JoinActivityHelper, onHttpActivityJoinSuccess, activityInfo=${activityRoomInfo}")
    Log.d(TAG, "JoinActivityHelper start join room group")
    var imFunc = findImFunc(activityRoomInfo)
    Log.d(TAG, "JoinActivityHelper join activity group imFunc: $imFunc")
    val imManager = TencentImManagerImpl.newInstance()
    // When the activity has no IM func, a null group_id is passed through unchanged.
    imManager.joinGroup(
      imFunc?.props?.group_id,
      context.getString(R.string.request_join),
      object : IIMService.IIMActionCallback<String> {
        override fun onSuccess(code: String?, reason: String?) {
          Log.d(
            TAG,
            "JoinActivityHelper join activity Group success, start, group_im_group_id=${imFunc?.props?.group_id}"
          )
          startTRTC()
        }

        override fun onFailure(code: Int, reason: String?) {
          Log.d(
            TAG, "JoinActivityHelper join activity group onFailure code = " +
                code + ", reason=" + reason
          )
          // These two failure codes are handled like a successful join and continue to startTRTC.
          // Every other code ends the join.
          if (code == 10003) {
            onSuccess("", "")
          } else if (code == 10013) {
            onSuccess("", "")
          } else {
            callback?.onJoinActivityEnd(false, reason ?: "")
          }
        }
      },
    )
  }

  private fun startTRTC() {
    Log.d(TAG, "JoinMeetingHelper start TRTC")

    var trtcFunc: MiteeRoom.Func? = null
    var imFunc: MiteeRoom.Func? = null
    // This runs only after the HTTP step stored a reply with funcs, so the value is non-null. If
    // several entries have id "RTC", the loop keeps the last one. Ids match case-sensitively here,
    // unlike in findImFunc.
    var funcList: Array<MiteeRoom.Func?> = activityRoomInfo!!.funcs
    for (info in funcList) {
      if (info == null) continue
      if (TextUtils.equals(info.id, "RTC")) {
        trtcFunc = info
      } else if (TextUtils.equals(info.id, "IM")) {
        imFunc = info
      }
    }
    Log.d(TAG, "JoinMeetingHelper TRTC=${trtcFunc}")
    trtcFunc?.apply {
      // The room id arrives as a string and must parse as an Int. For example, "12345" passes,
      // while "abc" or a missing value ends the join.
      if (this.props?.room_id?.toIntOrNull() == null) {
        callback?.onJoinActivityEnd(false, "no trtc info")
        return
      }
      // The helper registers before enterRoom so that onEnterRoom and onError below receive the
      // result.
      MiteeEventManager.getInstance().registerEvent(this@JoinActivityHelper)
      var room_id = this.props?.room_id ?: ""

      val manager = TencentImManagerImpl.newInstance()
      val iUserInfo = manager.getLoginUserInfo()
      // The RTC user id and signature come from the logged-in IM user, so the room cannot be
      // entered without one.
      if (iUserInfo == null) {
        ToastUtils.getInstance().showGlobalShort(context.getString(R.string.fail_not_login))
        callback?.onJoinActivityEnd(
          false,
          context.getString(R.string.fail_not_login)
        )
        return
      }

      val param: TRTCCloudDef.TRTCParams = TRTCCloudDef.TRTCParams()
      param.sdkAppId = UserGlobal.getTrtcAppId()
      param.userId = iUserInfo.rtcUid
      param.roomId = room_id.toInt()
      param.userSig = iUserInfo.rtcSign
      // The shared TRTCCloud instance is obtained with the application context rather than the
      // context this helper holds.
      var mTRTCCloud = TRTCCloud.sharedInstance(context.applicationContext)
      mTRTCCloud?.enableAudioVolumeEvaluation(3000)
      mTRTCCloud?.startLocalAudio(2)
      FeatureConfig.getInstance().setConfig(mTRTCCloud)

      Log.d(
        TAG,
        "joinMeeting mTRTCCloud enterRoom, sdkAppId=" + UserGlobal.getTrtcAppId()
      )
      // enterRoom returns nothing here; the outcome arrives later in onEnterRoom or onError.
      mTRTCCloud?.enterRoom(param, 0)
    } ?: run {
      callback?.onJoinActivityEnd(false, "no trtc info")
    }
  }

  /**
   * Reports success to the callback before any screen starts, then chooses the screen by device
   * type.
   */
  private fun startMeetingActivity() {

    var groupImFunc = findImFunc(groupRoomInfo)
    var topic = groupRoomInfo!!.extra.topic
    var creatorName = groupRoomInfo!!.extra.creator_name
    var imFunc = findImFunc(activityRoomInfo)

    callback?.onJoinActivityEnd(true, "")
    // A pad opens its own meeting screen, a large screen its own.
    if (AppConfig2.isTv()) {
      // On a TV build the screen class depends on PadBindManager: TVMeetingActivity in screen
      // mode, PadMeetingActivity otherwise.
      MeetingActivity.start(context, groupRoomInfo, activityRoomInfo, null,
        if (PadBindManager.isScreenMode()) TVMeetingActivity::class.java else PadMeetingActivity::class.java)
      return
    }

    Log.d(TAG, "JoinMeetingHelper start MeetingMainActivity, roomInfo=$groupRoomInfo, activityInfo=$activityRoomInfo")
    // The creator uid prefers the activity's value and falls back to the group room's when the
    // activity's is empty. For example, activity "" and group "u1" gives "u1".
    MeetingMainActivity.start(
      context,
      MeetingDetailInfo(
        groupRoomInfo!!.room_code,
        groupImFunc?.props?.group_id,
        imFunc?.props?.group_id,
        groupRoomInfo!!.room_id,
        topic,
        creatorName,
        activityRoomInfo!!.create_time,
        if (TextUtils.isEmpty(activityRoomInfo?.creator_uid)) groupRoomInfo?.creator_uid else activityRoomInfo?.creator_uid,
        activityRoomInfo?.extra?.creator_did,
      ),
      null,
      null,
      activityRoomInfo?.activity_id,
      activityRoomInfo?.creator_uid,
    )
  }

  /**
   * TRTC reports a negative result on failure and a non-negative one on success. In both cases the
   * helper then unregisters, so later room events no longer reach it.
   */
  override fun onEnterRoom(result: Long) {
    Log.d(TAG, "JoinActivityHelper onEnterRoom, result=$result")
    if (result < 0) {
      callback?.onJoinActivityEnd(false, "enter room failed, result=$result")
    } else {
      startMeetingActivity()
    }
    MiteeEventManager.getInstance().unRegisterEvent(this);
  }

  /**
   * Any TRTC error received while registered ends the join as failed, passing along the SDK's
   * message.
   */
  override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
    Log.d(
      TAG,
      "JoinActivityHelper onError, errCode=$errCode, errMsg=$errMsg"
    )
    callback?.apply {
      onJoinActivityEnd(false, errMsg ?: "")
    }
    MiteeEventManager.getInstance().unRegisterEvent(this);
  }

  /**
   * Returns the first func whose id equals "IM" ignoring case. It returns null when the room or
   * its funcs are null or nothing matches. The return inside forEach exits the whole function.
   */
  private fun findImFunc(room: MiteeRoom?): MiteeRoom.Func? {
    return room?.funcs?.let { funcs ->
      funcs.forEach { func ->
        Log.d(TAG, "loop func : ${func.id}")
        if ("IM".equals(func.id, true)) {
          return func
        }
      }
      return null
    }
  }

}
