/*
 * Routes a typed id either to joining an existing meeting or to creating one, and wraps the join
 * and create helpers that do the work. onMiiteeIDInput checks the length and the login first.
 * Then, on an IO coroutine, it treats a 9-character input as a room code; any other input is
 * looked up as an activity and its room is joined, or, with no match, resolved to an IM uid and
 * used to create a meeting. One JoinMeetingHelper and one CreateMeetingHelper are created lazily
 * and reused. Each new request cancels both and installs a wrapper callback that forwards events
 * and detaches itself when the operation ends.
 */
package com.selsarix.miitee.homepage

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.miitee.util.ToastHelper
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.join.JoinMeetingCallback
import com.selsarix.mitee.join.JoinMeetingHelper
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainMiteeHelper(val context: Context) {

    /**
     * Tag used by every Log call in this class.
     */
    val logTag = "MiteeRoom"
    /**
     * Created on the first join and kept for reuse; the wrapper callbacks read it to detach
     * themselves.
     */
    private var joinHelper: JoinMeetingHelper? = null
    private var createHelper: CreateMeetingHelper? = null
    /**
     * Response code that createMiitee handles as an unregistered id, separately from other
     * failures.
     */
    private val unregisteredCode = 480008

    fun getJoinHelper() = joinHelper
    fun getCreateHelper() = createHelper

    /**
     * Stops any running join or create and detaches their callbacks, so stale results reach no
     * caller; the helpers themselves are kept for reuse. The cast gives null a definite parameter
     * type for setCallback.
     */
    fun clearHelpers() {
        joinHelper?.cancel()
        createHelper?.cancel()

        joinHelper?.setCallback(null as JoinMeetingCallback?)
        createHelper?.setCallback(null)
    }

    /**
     * Elvis binds tighter than the comparison, so null counts as length 0. For example, "12345" is
     * rejected and "123456" is accepted.
     */
    fun isValidMiteeId(miteeId: String?): Boolean {
        return miteeId?.length ?: 0 > 5
    }

    fun onMiiteeIDInput(miiteeId: String?,
                        joinCallback: JoinMeetingCallback?,
                        createCallback: CreateMeetingCallback?,
                        createTopic: String? = null) {
        Log.d(logTag, "onMiiteeIDInput : $miiteeId")

        clearHelpers()

        if (!isValidMiteeId(miiteeId)) {
            Log.w(logTag, "invalid miitee id.")
            return
        }

        // Login is required, because the later steps read access_token from
        // UserManager.getUserInfo().
        if (UserManager.getUserInfo() == null) {
            ToastHelper.getInstance().showMessage(context.getString(R.string.login_tip))
            return
        }

        // The network lookups below run blocking on this IO coroutine, so a create failure
        // reported by createMiitee reaches createCallback on this IO thread.
        GlobalScope.launch(Dispatchers.IO) {

            // Exactly 9 characters is taken as a room code and joined with no room or activity id.
            // For example, "123456789" joins directly, while "1234567" goes to the activity
            // lookup.
            if (miiteeId!!.length == 9) {
                Log.d(logTag, "input is roomCode, startJoin.")
                startJoin(miiteeId, null, null, joinCallback, null, true)
            } else {

                // Any other length is searched as an activity keyword. A found room is joined with
                // isJoinByRoomCode false; no match falls through to creating a meeting for the id.
                val room = queryMiteeActivity(miiteeId, null)
                if (room != null) {
                    joinMiteeRoom(room, joinCallback, miiteeId, false)
                } else {
                    createMiitee(miiteeId!!, createCallback, createTopic)
                }

            }

        }

    }

    /**
     * Calls the activity query synchronously with the current user's token and the keyword, and no
     * state filter from its only caller. Returns the last room of a successful non-empty list, or
     * null for a null, failed or empty response.
     */
    private fun queryMiteeActivity(
        keyword: String?,
        state: String?
    ): MiteeRoom? {
        val activityApi = ApiFactory.create(HttpConfig2.ACTIVITY)

        val ret: MiteeBaseResp<List<MiteeRoom>>? = activityApi?.queryActivity(
            UserManager.getUserInfo()!!.access_token,
            keyword,
            state
        )

        Log.d(logTag, "queryMiteeActivity ret=${ret}")


        if (ret != null && ret.isSuccess()) {
            val list = ret.data
            if (!list.isNullOrEmpty()) {
                val room = list.get(list.size - 1)
                return room
            }
        }

        return null
    }


    /**
     * Joins using the room's code, room id and activity id, and forwards miiteeId to the join.
     */
    fun joinMiteeRoom(
        miteeRoom:MiteeRoom, joinCallback: JoinMeetingCallback?,
        miiteeId: String? = null, isJoinByRoomCode: Boolean
    ) {
        startJoin(
            miteeRoom.room_code, miteeRoom.room_id, miteeRoom.activity_id,
            joinCallback, miiteeId, isJoinByRoomCode
        )
    }

    /**
     * Cancels any prior operation, reuses or creates the join helper, and wraps callback in
     * StartJoinCallback so the helper's callback is cleared once the join ends. The password and
     * the third id slot are null here, and joinHiddenly is false.
     */
    fun startJoin(
        room_code: String?, room_id: String?, activity_id: String?, callback: JoinMeetingCallback?,
        miteeId: String?, isJoinByRoomCode: Boolean
    ) {
        Log.d(
            logTag, "startJoin : room_code=$room_code, room_id=$room_id, activity_id=$activity_id," +
                    " isjoinByRoomCode=$isJoinByRoomCode"
        )

        clearHelpers()

        if (joinHelper == null) {
            joinHelper = JoinMeetingHelper(context)
        }

        joinHelper?.setCallback(StartJoinCallback(callback, this))

        joinHelper?.join(
            room_code,
            room_id,
            null,
            activity_id,
            joinHiddenly = false,
            password = null,
            miteeId = miteeId,
            isjoinByRoomCode = isJoinByRoomCode
        )
    }

    /**
     * Room-code-only variant: no room id, activity id or miteeId is passed, and the join is always
     * marked as by room code.
     */
    fun startJoin(roomCode: String, callback: JoinMeetingCallback?) {
        Log.d(logTag, "startJoin roomCode: $roomCode")

        clearHelpers()

        if (joinHelper == null) {
            joinHelper = JoinMeetingHelper(context)
        }

        joinHelper?.setCallback(RoomCodeJoinCallback(callback, this))

        joinHelper?.join(
            roomCode,
            null,
            null,
            null,
            joinHiddenly = false,
            password = null,
            isjoinByRoomCode = true
        )
    }

    /**
     * Forwards every join event to the caller's callback. On the end event it also detaches itself
     * from the shared joinHelper; a fail event leaves it attached.
     */
    class StartJoinCallback(
        private val callback: JoinMeetingCallback?,
        private val helper: MainMiteeHelper
    ) : JoinMeetingCallback {
        override fun onJoinMeetingEnd(success: Boolean, failReason: String) {
            callback?.onJoinMeetingEnd(success, failReason)

            helper.joinHelper?.setCallback(null as JoinMeetingCallback?)
        }

        override fun onJoinMeetingStart() {
            callback?.onJoinMeetingStart()
        }

        override fun onJoinMeetingFail(code: Int, msg: String?) {
            callback?.onJoinMeetingFail(code, msg)
        }
    }

    /**
     * Behaves the same as StartJoinCallback; used by the room-code-only startJoin.
     */
    class RoomCodeJoinCallback(
        private val callback: JoinMeetingCallback?,
        private val helper: MainMiteeHelper
    ) : JoinMeetingCallback {
        override fun onJoinMeetingEnd(success: Boolean, failReason: String) {
            callback?.onJoinMeetingEnd(success, failReason)

            helper.joinHelper?.setCallback(null as JoinMeetingCallback?)
        }

        override fun onJoinMeetingStart() {
            callback?.onJoinMeetingStart()
        }

        override fun onJoinMeetingFail(code: Int, msg: String?) {
            callback?.onJoinMeetingFail(code, msg)
        }

    }

    /**
     * Resolves the id to an IM uid through the account API, then creates a meeting bound to that
     * uid.
     */
    private fun createMiitee(
        miteeId: String,
        callback: CreateMeetingCallback?,
        topic: String?
    ) {
        Log.d(logTag, "createMiitee: miteeId=$miteeId")

        val accountApi = ApiFactory.getEngine().create(HttpConfig2.ACCOUNT)
        val ret: MiteeBaseResp<MiteeAccountIMUid>? =
            accountApi?.getImUidByMiteeId(UserManager.getUserInfo()?.access_token, miteeId)

        Log.d(logTag, "getImUidByMiteeId: miteeId=$miteeId, ret=$ret")

        if (ret != null && ret.isSuccess() && ret.data != null) {
            // If data holds a null im_uid, the method returns here without notifying callback.
            val imUid = ret.data?.im_uid ?: return
            innerCreateMeeting(miteeId, callback, topic, imUid)
        } else if (ret != null && ret.code == unregisteredCode) {
            GlobalScope.launch(Dispatchers.Main) {
                if (TextUtils.isEmpty(miteeId) || miteeId.length != 9)
                    ToastHelper.getInstance().showToast(context.getString(R.string.miitee_not_exist))
                else ToastHelper.getInstance().showToast(context.getString(R.string.input_not_miitee_id))
            }
            // In debug builds one fixed id still creates a meeting, with a null IM uid; every
            // other unregistered id ends as a failed create.
            if ("0000000" == miteeId && AppConfig2.isDebug()) {
                innerCreateMeeting(miteeId, callback, topic, null)
            } else {
                callback?.onCreateMeetingEnd(false)
            }
        } else {
            // A null or otherwise failed response reports failure, with no toast from this method.
            callback?.onCreateMeetingEnd(false)
        }
    }

    /**
     * Creates a meeting without an id lookup, passing topic, feedID and roleID to the create
     * helper.
     */
    fun directCreateMeeting(
        callback: CreateMeetingCallback?,
        topic: String? = null,
        feedID: String? = null,
        roleID: String? = null,
        type: Int? = null,
        isPermanent: Boolean = false
    ) {

        if (createHelper == null) {
            createHelper = CreateMeetingHelper(context)
        }

        // Cancels both helpers but, unlike clearHelpers, leaves the join helper's callback
        // attached.
        joinHelper?.cancel()
        createHelper?.cancel()

        // The wrapper forwards events, detaches after the end event, and on failure posts the
        // generic join-fail toast on the main thread.
        createHelper?.setCallback(object : CreateMeetingCallback {
            override fun onCreateMeetingEnd(success: Boolean) {
                callback?.onCreateMeetingEnd(success)
                createHelper?.setCallback(null)

                if (!success) {
                    GlobalScope.launch(Dispatchers.Main) {
                        ToastHelper.getInstance()
                            .showToast(context.getString(R.string.join_meeting_fail_tip))
                    }
                }
            }

            override fun onCreateMeetingStart() {
                callback?.onCreateMeetingStart()
            }

        })

        createHelper?.createMeeting(context, topic, feedID, roleID)

    }

    /**
     * Same flow as directCreateMeeting, but the mitee id and IM uid go in the two slots where
     * directCreateMeeting passes feedID and roleID.
     */
    private fun innerCreateMeeting(
        miteeId: String, callback: CreateMeetingCallback?, topic: String?, imUid: String?
    ) {

        if (createHelper == null) {
            createHelper = CreateMeetingHelper(context)
        }

        joinHelper?.cancel()
        createHelper?.cancel()

        createHelper?.setCallback(object : CreateMeetingCallback {
            override fun onCreateMeetingEnd(success: Boolean) {
                callback?.onCreateMeetingEnd(success)
                createHelper?.setCallback(null)

                if (!success) {
                    GlobalScope.launch(Dispatchers.Main) {
                        ToastHelper.getInstance().showToast(context.getString(R.string.join_meeting_fail_tip))
                    }
                }
            }

            override fun onCreateMeetingStart() {
                callback?.onCreateMeetingStart()
            }

        })

        createHelper?.createMeeting(context, topic, miteeId, imUid)
    }

}
