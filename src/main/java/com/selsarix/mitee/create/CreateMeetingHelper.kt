/*
 * Creates a quick-meeting room through the Tencent IM manager, then joins it through a
 * CreateActivityHelper, and reports start and end to a CreateMeetingCallback. createMeeting checks
 * the Mitee user info and the IM login before it asks for a room. onCreateRoom then passes the
 * room to the activity helper, along with the link code, IM uid and white-board flag kept as
 * fields. The activity helper's end event becomes onCreateMeetingEnd. An atomic sequence number
 * lets cancel or reset discard an answer that is still on its way.
 */
package com.selsarix.mitee.create

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSON
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserInfoHelper

import java.util.concurrent.atomic.AtomicInteger

/**
 * 创建一场房间的的Helper
 */

class CreateMeetingHelper(val context: Context) {
    val TAG: String = "MiteeX"
    var imUid: String? = null
    var linkCode: String? = null
    var createWhiteBoard = false

    var callback: CreateMeetingCallback? = null

    /**
     * The callback property, for callers that set it as a method.
     */
    @JvmName("changeCallback")
    fun setCallback(callback: CreateMeetingCallback?) {
        // The JVM name differs from setCallback because Kotlin already generates that name for the
        // callback property's setter.
        this.callback = callback
    }

    /**
     * Counts the creations started and cancelled: a result whose count is no longer current was
     * cancelled and is dropped.
     */
    private val createSeq = AtomicInteger()

    /**
     * Drops the result of a creation still under way: it reaches no callback and joins no meeting.
     */
    fun cancel() {
        // Each pending answer now sees a different count at its check and returns before any
        // callback, so no onCreateMeetingEnd follows for the dropped creation.
        createSeq.incrementAndGet()
    }

    /**
     * Cancels, and forgets the last room.
     */
    fun reset() {
        cancel()
        miteRoom = null
    }

    var miteRoom: MiteeRoom? = null

    var createActivityHelper: CreateActivityHelper? = null

    fun register() {
    }

    fun unRegister() {
    }

    /**
     * 创建会议
     *
     * @param topic 不传就自动生成topic
     */
    fun createMeeting(context: Context, topic: String? = null, linkCode: String? = null, imUid: String? = null, source: Int? = null, createWhiteBoard: Boolean = false, joinHiddenly: Boolean = false) {
        // Kept on the helper, not passed along: onCreateRoom reads them when the room arrives, so
        // a second createMeeting call before then changes what the first one joins with.
        this.linkCode = linkCode
        this.imUid = imUid
        this.createWhiteBoard = createWhiteBoard
        // Start is reported before any check, and each early failure below answers it with
        // onCreateMeetingEnd(false).
        callback?.onCreateMeetingStart()
        // A missing Mitee user info starts a login but fails this call at once; the caller has to
        // try again later.
        if (!checkMiteeUserInfo()) {
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.fail_userinfo))
            callback?.onCreateMeetingEnd(false)
            return
        }
        //需要 IM 已登录
        val implService = TencentImManagerImpl.newInstance()
        // A room can only be created while the IM session is logged in; otherwise the call ends
        // with the same user-info toast.
        val imSDKReady = implService.isLogin
        if (imSDKReady) {
            Log.d(TAG, "call createMeeting type=1")
            val params: MutableMap<String, String> = HashMap()
            // Without a topic, the IM nickname is followed by the create_meeting_suffix string.
            params["topic"] = if (topic == null) "${UserInfoHelper.getImUserInfo().nickname}${context.getString(R.string.create_meeting_suffix)}" else topic
            params["creator_name"] = UserInfoHelper.getImUserInfo().nickname
            Log.d(TAG, "call createMeeting, topic=${params["topic"]}, createor_name=${params["creator_name"]}, linkCode=${linkCode}")
            // Read before the request; the answers compare it with the current count, so reading 3
            // and then a cancel raising it to 4 drops the answer.
            val seq = createSeq.get()
            TencentImManagerImpl.newInstance().createMiteeRoom(MiteeRoom.ROOM_TYPE_QUICK_MEETING, params,
                    object : IIMService.IIMActionCallback<MiteeRoom> {
                        override fun onSuccess(msg: String, miteRoom: MiteeRoom?) {
                            Log.d(TAG, "createMiteeRoom  onSuccess msg=$msg, miteRoom=${JSON.toJSONString(miteRoom)}")
                            if (seq != createSeq.get()) return
                            onCreateRoom(context, miteRoom)
                        }

                        override fun onFailure(code: Int, reason: String) {
                            Log.d(TAG, "createMiteeRoom onFailure, code=$code, reason=$reason")
                            // A cancelled failure shows no toast and sends no end.
                            if (seq != createSeq.get()) return
                            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.create_meeting_fail))
                            callback?.onCreateMeetingEnd(false)
                        }
                    })
        } else {
            //需要登录Mitee 和 IM 账号
            ToastUtils.getInstance().showGlobalShort(context.getString(R.string.fail_userinfo))
            callback?.onCreateMeetingEnd(false)
        }
    }

    /**
     * Returns false when no Mitee user info is cached, and starts an IM login with the Selsarix
     * token without waiting for it.
     */
    fun checkMiteeUserInfo(): Boolean {
        return if (UserInfoHelper.getMiteeUserInfo() == null) {
            Log.d(TAG, "checkMiteeUserInfo fail, need re login.")
            //mitee 账号信息缺失时重新登录拉取
            TencentImManagerImpl.newInstance().login(UserInfoHelper.getSelsarixToken(), null)
            false
        } else true
    }

    private fun onCreateRoom(context: Context, miteRoom: MiteeRoom?) {
        // A room without a funcs list counts as failed, with no toast.
        if (miteRoom?.funcs == null) {
            callback?.onCreateMeetingEnd(false)
            return
        }

        // Created once and reused, so each later creation replaces its callback instead of adding
        // another helper.
        if (createActivityHelper == null) {
            createActivityHelper = CreateActivityHelper(context)
        }
        createActivityHelper?.setCallback(object : CreateActivityCallback {
            override fun onJoinActivityStart() {
                Log.d(TAG, "CreateMetingHelper onJoinActivityStart")
            }

            override fun onJoinActivityEnd(success: Boolean) {
                Log.d(TAG, "CreateMetingHelper onJoinActivityEnd, success = $success")
                // The activity helper is unregistered on every end, success or not, and registered
                // again by the next onCreateRoom.
                createActivityHelper?.unRegister()
                callback?.onCreateMeetingEnd(success)
            }
        })
        // Set before joinActivity so that call sees this creation's white-board flag.
        createActivityHelper?.createWhiteBoard = createWhiteBoard
        createActivityHelper?.register()
        createActivityHelper?.joinActivity(context, linkCode, imUid, miteRoom)
    }

    /**
     * Returns the first func whose id is "IM" ignoring case, or null when the room or its funcs
     * are null or none match.
     */
    private fun findImFunc(room: MiteeRoom?): MiteeRoom.Func? {
        var func: MiteeRoom.Func? = null
        if (room?.funcs != null) {
            for (subF in room.funcs!!) {
                Log.d(TAG, "loop func : ${subF.id}")
                if ("IM".equals(subF.id, ignoreCase = true)) {
                    func = subF
                    break
                }
            }
        }
        return func
    }
}
