/*
 * Reuses the share-screen helper's timing and overrides only the log tag and the upload. Each
 * reported interval is sent as a WhiteboardTime event carrying the board's room id.
 */
package com.selsarix.mitee.container.whiteboard

import android.util.Log
import com.selsarix.mitee.container.ContainerLifeCycle
import com.selsarix.mitee.container.sharescreen.ShareScreenReportHelper
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.body.ReportEventBody
import com.selsarix.mitee.http.method.ReportApi
import com.selsarix.mitee.user.UserManager

/**
 * Reports the time a whiteboard is open, as the share-screen helper does for a shared screen.
 */
class WhiteBoardReportHelper(lifeCycle: ContainerLifeCycle, private val wbRoomId: Int) :
    ShareScreenReportHelper(lifeCycle) {
    override val logTag = "MiteeBoard"

    override suspend fun reportTrtcEvent(startTime: Long, endTime: Long) {
        // A new ReportApi is built for each report from HttpConfig2.baseUrl.
        val api: ReportApi = ApiFactory.create(HttpConfig2.baseUrl)
        // rtcUid and streamType come from the parent helper.
        val data = ReportEventBody.ReportShareScreenBodyData(wbRoomId, rtcUid, streamType, startTime, endTime)
        // startTime goes both as a call argument and inside the body; with no user, the token is
        // null.
        val resp = api.reportEvent(UserManager.getUserInfo()?.access_token, "WhiteboardTime", startTime, data)
        Log.d(logTag, "report whiteboard event, resp=$resp")
    }
}
