/*
 * Reports the local user's speaking volume to a report API, throttled by uptime. The room id and
 * the user's rtcUid are read once at construction. Each updateVolumes call picks this user's level
 * from a map of volumes and passes it to reportVolume. A request is sent on the given scope only
 * when more than 5000 ms have passed since the last send. It also requires myVolume to differ from
 * lastVolume.
 */
package com.selsarix.miitee.meeting

import android.os.SystemClock
import android.util.Log

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.body.ReportTrtcBody
import com.selsarix.mitee.user.UserManager

import kotlinx.coroutines.CoroutineScope

class UserVolumeReporter(private val scope: CoroutineScope, private val rtcRoomId: String?) {
    private val tag = "MiteeUserVolume"

    private val reportIntervalMs = 5000

    private var lastReportTime = 0L
    private var lastVolume = 0
    private var roomIdInt = 0
    private var rtcUid: String? = null

    init {
        try {
            // A null id gives 0. A non-numeric id such as "abc" makes toInt throw, which is caught
            // here, so roomIdInt stays 0.
            this.roomIdInt = rtcRoomId?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If no IM user info exists, rtcUid stays null and every update resolves to volume 0.
        UserManager.getImUserInfo()?.let {
            this.rtcUid = it.rtcUid
        }
        Log.d(tag, "new UserVolumeReporter, rtcRoomIdInt=$roomIdInt, rtcUid=$rtcUid")
    }

    fun updateVolumes(users: Map<String, Int>?) {
        val rtcUid = rtcUid
        // A null map, a null rtcUid or a uid missing from the map all yield 0.
        val myVolume = if (users == null || rtcUid == null) 0 else users[rtcUid] ?: 0
        reportVolume(myVolume)
    }

    private fun reportVolume(myVolume: Int) {
        // Strictly greater than the interval. If the last report was at 10000 ms, calls up to
        // 15000 ms are skipped and 15001 ms passes.
        if (SystemClock.uptimeMillis() - lastReportTime > reportIntervalMs && myVolume != lastVolume) {
            Log.d(tag, "start report my user volume : $myVolume")
            // The timestamp is set before the request is launched, so a failed request still
            // starts a new 5 s window.
            lastReportTime = SystemClock.uptimeMillis()
            UI.launch(scope) {
                val response =
                    ApiFactory.getReportApi(HttpConfig2.defaultConfig)?.report(UserManager.getUserInfo()?.access_token, buildContentBody(myVolume))

                Log.d(tag, "report resp = $response")
            }
        }
    }

    /**
     * The body carries a one-item list for this user, with an empty uid string when rtcUid is
     * null.
     */
    private fun buildContentBody(i: Int): ReportTrtcBody.ContentBody {
        return ReportTrtcBody.UserVolumeContentBody(
            roomIdInt, rtcUid, "UserVolumeEvent",
            _data = ReportTrtcBody.UserVolumeBodyData(listOf(ReportTrtcBody.UserVolumeItemBodyData(rtcUid ?: "", i)))
        )
    }
}
