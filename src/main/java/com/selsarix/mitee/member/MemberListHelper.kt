/*
 * Caches the member list of a room, or of an activity when activityId is set, and derives from it
 * id, role, name and rtc-id lookups plus device and normal member splits. Enter and leave events
 * and refresh() only queue requestMemberRunnable on MiteeIOThread. The runnable fetches over HTTP,
 * rebuilds every cache under one lock, then posts onMemberListLoaded to the main thread. Getters
 * take the same lock and hand back copies. release() drops a queued fetch.
 */
package com.selsarix.mitee.member

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.MiteeRoomMember
import com.selsarix.mitee.http.method.wrapper.ActivityHttpMethodWrapper
import com.selsarix.mitee.http.method.wrapper.RoomHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.user.UserInfoHelper
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MemberListHelper(val groupId: String, val roomId: String, val activityId: String) :
    IMemberListHelper, MemberHelper {
    private var mCallback: IMemberListCallback? = null
    /**
     * Must be reentrant: the fetch holds it while calling reset(), which locks again.
     */
    var lock = ReentrantLock()
    private var memberIdList = LinkedList<String>()
    /**
     * Key joins im_uid and did, so im_uid "u7" with did "d2" is stored as "u7d2", and getRole
     * needs that joined string.
     */
    private var memberRoleMap = HashMap<String, Int>()
    private var memberNameMap = HashMap<String, String>() //成员昵称
    /**
     * reset() leaves this map alone, so rtc ids from earlier loads still resolve to their uid.
     */
    private val rtcId2UidMap = HashMap<String, String>() //音频id对应uid
    private var allMemberList = LinkedList<MiteeRoomMember>()
    private var tvMemberList = LinkedList<MiteeRoomMember>()
    private var normalMemberList = LinkedList<MiteeRoomMember>()
    /**
     * Scratch buffers that getMemberNameList reuses on every call.
     */
    private val talkingNameList = ArrayList<String>()
    private val talkingUidList = ArrayList<String>()
    private val TAG = "MiteeMember"

    fun refresh() {
        getMemberList()
    }

    fun onRemoteUserEnterRoom(userId: String) {
        Log.d(TAG, "--- onRemoteUserEnterRoom : " + userId + " ，reason = " + userId)
        // Holds the lock only while the fetch is queued; the request runs later on the IO thread.
        lock.withLock { refresh() }
    }

    fun onRemoteUserLeaveRoom(userId: String, reason: Int) {
        Log.d(TAG, "--- onRemoteUserLeaveRoom : " + userId + " ，reason = " + reason)
        lock.withLock { refresh() }
    }

    override fun setCallback(callback: IMemberListCallback?) {
        mCallback = callback
    }

    private fun getMemberList() {
        // Drops any queued run before queuing again with 200 as the delay, so a burst of enter and
        // leave events leads to one request.
        MiteeIOThread.removeTask(requestMemberRunnable)
        MiteeIOThread.execute(200, requestMemberRunnable)
    }

    //通过网络获取成员
    private val requestMemberRunnable = Runnable {
        Log.d(
            TAG,
            "start getMemberList, roomId=" + roomId + ", activityId=" + activityId
        )
        var memberRsp: MiteeBaseResp<MutableList<MiteeRoomMember>>? = null
        // An empty activityId picks the room endpoint, otherwise the activity endpoint; both use
        // the current user's access token.
        if (TextUtils.isEmpty(activityId)) { //房间获取成员列表
            memberRsp =
                HttpApi.getDefault()
                    .get(HttpModule.ROOM)?.let {
                        (it as RoomHttpMethodWrapper).getMiteeMember(
                            UserInfoHelper.getMiteeUserInfo().access_token, roomId, "0"
                        )
                    }
        } else { //活动内获取成员列表
            memberRsp =
                HttpApi.getDefault()
                    .get(HttpModule.ACTIVITY)?.let {
                        (it as ActivityHttpMethodWrapper).getActivityMember(
                            UserInfoHelper.getMiteeUserInfo().access_token, activityId, "0"
                        )
                    }
        }
        // Also reached when HttpApi has no wrapper for the module; the caches then keep the
        // previous load.
        if (memberRsp == null || !memberRsp.isSuccess()) {
            Log.d(TAG, "getMember resp is null or not success.")
            return@Runnable
        }
        lock.withLock {
            // The list is rebuilt from scratch on each success, never merged.
            reset()
            allMemberList.addAll(memberRsp.data)
            for (member in memberRsp.data) {
                // A member without im_uid still lands in allMemberList and in one of the split
                // lists, but gets no id or role entry.
                if (!TextUtils.isEmpty(member.im_uid)) {
                    memberIdList.add(member.im_uid)
                    memberRoleMap[member.im_uid + member.did] = member.role
                }
                if (!TextUtils.isEmpty(member.rtc_uid)) {
                    rtcId2UidMap[member.rtc_uid] = member.uid
                }
                if (!TextUtils.isEmpty(member.uid) && !TextUtils.isEmpty(member.nickname)) {
                    memberNameMap[member.uid] = member.nickname
                }
                if (member.is_screen) { //如果是设备，使用设备的昵称
                    Log.d(
                        TAG, "add tv member : im_uid=" + member.im_uid + ", name=" + member.nickname
                                + ", did=" + member.did + ", meta_info=" + member.meta_info
                                + ", platform=" + member.platform + ", is_screen=" + member.is_screen
                    )
                    Log.d(TAG, "tv meta_data=" + member.safeGetMetaInfo())
                    // Runs after the nickname was stored above, so a device's deviceName replaces
                    // its nickname for the same uid.
                    if (!TextUtils.isEmpty(member.uid) && member.safeGetMetaInfo() != null && !TextUtils.isEmpty(
                            member.safeGetMetaInfo().deviceName
                        )
                    ) {
                        Log.d(
                            TAG, ("put device to memberNameMap, uid=" + member.uid
                                    + ", name=" + member.safeGetMetaInfo().deviceName)
                        )
                        memberNameMap[member.uid] = member.safeGetMetaInfo().deviceName
                    } else {
                        Log.d(TAG, "** not put device to memberNameMap, uid=" + member.uid)
                    }
                    tvMemberList.add(member)
                } else {
                    Log.d(
                        TAG, "add member : im_uid=" + member.im_uid + ", name=" + member.nickname
                                + ", did=" + member.did + ", meta_info=" + member.meta_info
                                + ", platform=" + member.platform + ", is_screen=" + member.is_screen
                    )
                    normalMemberList.add(member)
                }
            }
            Log.d(
                TAG, ("tvMemberList:" + tvMemberList.size + " normalMemberList:"
                        + normalMemberList.size)
            )
            // Only launched under the lock; the callback runs later on the main thread and may see
            // data from a later rebuild.
            GlobalScope.launch(Dispatchers.Main) { mCallback?.onMemberListLoaded() }
        }
    }

    //清空结果
    fun reset() {
        lock.withLock {
            memberIdList.clear()
            memberRoleMap.clear()
            memberNameMap.clear()
            allMemberList.clear()
            normalMemberList.clear()
            tvMemberList.clear()
        }
    }

    override fun isEmpty(): Boolean {
        lock?.withLock {
            return allMemberList.isEmpty()
        }
        return false
    }

    override fun getAllMemberListList(): List<MiteeRoomMember> {
        lock.withLock {
            // A copy, so callers can iterate while the next fetch clears and refills the list.
            return ArrayList(allMemberList)
        }
    }

    override fun getNormalMemberListList(): List<MiteeRoomMember> {
        lock.withLock {
            return ArrayList(normalMemberList)
        }
    }

    override fun getTvMemberListList(): List<MiteeRoomMember> {
        lock.withLock {
            return ArrayList(tvMemberList)
        }
    }

    override fun getMembers(): List<MiteeRoomMember> = getAllMemberListList()

    override fun getAllMembers(): List<MiteeRoomMember> = getAllMemberListList()

    /** Members still in the meeting (status 1), those who left, and those in its call. */
    fun getOnlineMembers(): List<MiteeRoomMember> = getAllMemberListList().filter { it.status == 1 }

    /**
     * Every member whose status is anything but 1.
     */
    fun getOfflineMembers(): List<MiteeRoomMember> = getAllMemberListList().filter { it.status != 1 }

    /**
     * Members whose call_status is above zero.
     */
    fun getJoinedMembers(): List<MiteeRoomMember> = getAllMemberListList().filter { it.call_status > 0 }

    override fun getClients(): List<MiteeRoomMember> = getTvMemberListList()

    override fun refreshMembers() = refresh()

    override fun getMemberIdsList(): List<String>? {
        lock?.withLock {
            return ArrayList(memberIdList)
        }
        return null
    }

    override fun getRole(userID: String): Int? {
        lock?.withLock {
            return memberRoleMap[userID]
        }
        return null
    }

    override fun getMemberNameList(idList: List<String>?): List<String> {
        // A null idList keeps the uid set from the previous call and only rebuilds the names.
        lock.withLock {
            //先拿到音频id对应的实际uid,uid是实际显示用户足的房间人员id
            idList?.let {
                talkingUidList.clear()
                for (audioId in idList) {
                    val tempUid = rtcId2UidMap[audioId]
                    // rtc ids with no known uid are dropped, and duplicates collapse, so
                    // ["r1","r2","r1"] gives two uids.
                    if (tempUid != null && !talkingUidList.contains(tempUid)) {
                        talkingUidList.add(tempUid)
                    }
                }
            }
            Log.e(TAG, "helper talkingUidList= " + JSON.toJSON(talkingUidList))
            Log.e(TAG, "helper map= " + JSON.toJSON(memberNameMap))
            talkingNameList.clear()
            for (uid in talkingUidList) {
                val userName = memberNameMap[uid] //拿到uid对应name
                if (userName != null) {
                    // The current user's name goes first; with r2 mapping to the own uid, the
                    // result is [own name, name of r1's uid].
                    if (TextUtils.equals(UserInfoHelper.getImUserInfo().uid, uid)) {
                        talkingNameList.add(0, userName)
                    } else {
                        talkingNameList.add(userName)
                    }
                }
            }
            // Returns the helper's own list, which the next call clears and refills.
            return talkingNameList
        }
    }

    override fun release() {
        // Only cancels a queued fetch; the callback and the cached lists stay as they are.
        MiteeIOThread.removeTask(requestMemberRunnable)
    }
}
