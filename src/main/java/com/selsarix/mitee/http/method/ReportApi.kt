package com.selsarix.mitee.http.method

import com.selsarix.mitee.http.data.base.MiteeBaseResp
import com.selsarix.mitee.http.data.room.body.AbortCloseCountdownBody
import com.selsarix.mitee.http.data.room.body.ReportEventBody
import com.selsarix.mitee.http.data.room.body.ReportTrtcBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Reports of a meeting made through ApiFactory, and the abort of a room's close countdown.
 */
@JvmSuppressWildcards
interface ReportApi {

    @POST("mitee/stats/report-event")
    fun reportEvent(@Query("access_token") token: String?, @Body body: ReportEventBody<Any?>): MiteeBaseResp<Void>?

    fun reportEvent(token: String?, event: String?, eventTime: Long?, data: Any?): MiteeBaseResp<Void>? =
        reportEvent(token, ReportEventBody(event, eventTime, data))

    @POST("mitee/stats/report-trtc")
    fun report(@Query("access_token") token: String?, @Body body: ReportTrtcBody.ContentBody): MiteeBaseResp<Void>?

    @POST("mitee/room/abort-close-countdown")
    fun abortCloseCountdown(@Query("access_token") token: String?, @Body body: AbortCloseCountdownBody): MiteeBaseResp<Void>?

    fun abortCloseCountdown(token: String?, roomId: String?): MiteeBaseResp<Void>? =
        abortCloseCountdown(token, AbortCloseCountdownBody(roomId))
}
