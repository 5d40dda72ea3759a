/*
 * Lets the user create a quick meeting from a typed title and, once it exists, enter it as its
 * host. The create button checks login and repeat taps, then createMeeting asks the IM service to
 * create the room. The success callback stores the room in mMiteRoom and enters its RTC room. This
 * activity hears the RTC entry through MiteeEventManager only while it is resumed. onEnterRoom
 * then joins the room's IM group and, when the join succeeds, opens MeetingMainActivity as
 * creator.
 */
package com.selsarix.miitee.meeting.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.data.MeetingDetailInfo
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.rtc.MiteeEventManager
import com.selsarix.miitee.rtc.MiteeRTCListener
import com.selsarix.miitee.util.FastClick
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

import java.util.HashMap

class CreateMeetingActivity : BaseActivity(), MiteeRTCListener {

    companion object {
        /**
         * Launches the screen with an explicit intent and no extras, so the meeting title comes
         * only from what the user types here.
         */
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, CreateMeetingActivity::class.java)
            context.startActivity(intent)
        }
    }

    lateinit var inputTitle: EditText
    lateinit var createButton: Button
    /**
     * Filled only in the room-creation success callback and read with !! in onEnterRoom, so an
     * entry event that arrives before a room is stored throws.
     */
    var mMiteRoom: MiteeRoom? = null
    val TAG = "MiteeRoom"
    var fastClick = FastClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        setContentView(R.layout.create_metting_layout)
        inputTitle = findViewById(R.id.inputTitle)
        createButton = findViewById(R.id.createButton)
        createButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var imService = TencentImManagerImpl.newInstance()
                // The login check runs before the repeat-tap guard, so a tap while not logged in
                // only shows a toast and uses up no tap.
                if (imService.getLoginUserInfo() == null) {
                    ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_try_await_in_logining))
                    return
                }
                if (!fastClick.isFaskClick) {
                    createMeeting()
                }
            }
        })
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title).text = getString(R.string.quick_meeting)
    }

    override fun onResume() {
        super.onResume()
        // Registering in onResume and unregistering in onPause limits RTC events to the time this
        // screen is in front.
        MiteeEventManager.getInstance().registerEvent(this)
    }

    private fun createMeeting() {
        var title = inputTitle.text.toString()
        // An empty field falls back to the quick-meeting string, so a topic is always sent.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.quick_meeting)
        }
        Log.d(TAG, "call createMiteRoom, type=1")
        ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_create_rooming))
        var params = HashMap<String, String>()
        params["topic"] = title
        params["creator_name"] = UserInfoHelper.getImUserInfo().nickname

        var imService = TencentImManagerImpl.newInstance()
        // When not logged in, no request is sent, although the "creating" toast has already been
        // shown.
        if (imService.isLogin) {
            var callback = object : IIMService.IIMActionCallback<MiteeRoom?> {
                override fun onSuccess(msg: String, miteRoom: MiteeRoom?) {
                    Log.d(TAG, "miteRoom = " + JSON.toJSONString(miteRoom))
                    // A null room or func list ends here without storing the room, so onEnterRoom
                    // never runs for it.
                    if (miteRoom == null || miteRoom.funcs == null) return
                    mMiteRoom = miteRoom
                    var funcs = miteRoom.funcs
                    var funcsLen = funcs.size
                    for (i in 0 until funcsLen) {
                        var func = miteRoom.funcs[i]
                        // The RTC func is matched case-sensitively, unlike the IM lookup in
                        // onEnterRoom. Every matching entry in the list starts its own room entry.
                        if (func != null && TextUtils.equals(func.id, "RTC")) {
                            var roomId: String = if (func.props != null) func.props.room_id else ""
                            var loginUserInfo = TencentImManagerImpl.newInstance().getLoginUserInfo()
                            Log.d(TAG, "roomId = $roomId,$loginUserInfo")
                            val params = TRTCCloudDef.TRTCParams().apply {
                                // TRTC takes numeric IDs, so the app ID and room_id strings are
                                // parsed as integers. For example, a room_id of "12345" becomes
                                // 12345.
                                sdkAppId = UserGlobal.getTrtcAppId().toInt()
                                userId = loginUserInfo?.rtcUid
                                this.roomId = roomId.toInt()
                                // The anchor role lets the creator publish the audio that is
                                // started below.
                                role = TRTCCloudDef.TRTCRoleAnchor
                                userSig = loginUserInfo?.rtcSign
                            }
                            val rtcCloud: TRTCCloud = TRTCCloud.sharedInstance(applicationContext)
                            // Asks for volume reports every 3000 ms, then starts local audio
                            // before entering the room.
                            rtcCloud.enableAudioVolumeEvaluation(3000)
                            rtcCloud.startLocalAudio(2)
                            rtcCloud.enterRoom(params, 0)

                        }
                    }
                }

                override fun onFailure(code: Int, reason: String) {

                }
            }
            TencentImManagerImpl.newInstance().createMiteeRoom(MiteeRoom.ROOM_TYPE_QUICK_MEETING, params, callback)
        }
    }

    override fun onPause() {
        super.onPause()
        MiteeEventManager.getInstance().unRegisterEvent(this)
    }

    override fun onEnterRoom(result: Long) {
        // A negative result means no entry, so no toast, group join or navigation happens.
        if (result < 0) return
        ToastUtils.getInstance().showGlobalShort(getString(R.string.miitee_create_room_success))
        val mFuncs = mMiteRoom!!.funcs


        var mImFunc: MiteeRoom.Func? = null
        if (mFuncs != null) {
            for (func in mFuncs) {
                Log.d(TAG, "loop func : " + func.id)
                // Takes the first func whose id equals "IM" in any letter case.
                if ("IM".equals(func.id, ignoreCase = true)) {
                    mImFunc = func
                    break
                }
            }
        }


        // groupId is null when there is no IM func or its props are missing, and it is passed to
        // joinGroup unchanged.
        val groupId = mImFunc?.props?.group_id
        val topic = mMiteRoom!!.extra.topic
        val creator = mMiteRoom!!.extra.creator_name
        Log.d(TAG, "reqGroupId createMiteRoom get imFunc= : " + if (mImFunc == null) "" else JSON.toJSONString(mImFunc))
        var imService = TencentImManagerImpl.newInstance()
        imService.joinGroup(groupId, getString(R.string.miitee_apply_join), object : IIMService.IIMActionCallback<String?> {
            override fun onSuccess(msg: String?, t: String?) {
                Log.d("AAA", "topic =" + topic + " ,creator = " + creator)
                // The detail info is built from the stored room with isCreator set. It opens only
                // after the group join succeeds, and a failed join does nothing.
                MeetingMainActivity.start(this@CreateMeetingActivity, MeetingDetailInfo(this@CreateMeetingActivity.mMiteRoom!!.room_code, groupId, null, this@CreateMeetingActivity.mMiteRoom!!.room_id, topic, creator, this@CreateMeetingActivity.mMiteRoom!!.create_time, this@CreateMeetingActivity.mMiteRoom?.creator_uid, "").apply { isCreator = true })
            }

            override fun onFailure(code: Int, reason: String?) {}
        })
    }

    /**
     * On this screen, errors, remote user changes, exit and dismiss events are received but
     * ignored.
     */
    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {

    }

    override fun onRemoteUserEnterRoom(userId: String?) {

    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {

    }

    override fun onExitRoom(reason: Int) {

    }

    override fun onRoomDismiss(roomId: String?, rtcRoomId: String?) {

    }
}
