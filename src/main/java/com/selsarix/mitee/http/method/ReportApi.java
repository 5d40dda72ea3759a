/*
 * Declares report and countdown calls whose answers carry no data, hence MiteeBaseResp<Void>; the
 * default methods wrap their arguments in the matching body class.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.room.body.AbortCloseCountdownBody;
import com.selsarix.mitee.http.data.room.body.ReportEventBody;
import com.selsarix.mitee.http.data.room.body.ReportTrtcBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Reports of a meeting made through ApiFactory, and the abort of a room's close countdown.
 */
public interface ReportApi {

    @POST("mitee/stats/report-event")
    MiteeBaseResp<Void> reportEvent(@Query("access_token") String token, @Body ReportEventBody<Object> body);

    /**
     * eventTime is boxed and handed on as it is, so a null time reaches ReportEventBody unchanged;
     * data can be any object the converter can serialize.
     */
    default MiteeBaseResp<Void> reportEvent(String token, String event, Long eventTime, Object data) {
        return reportEvent(token, new ReportEventBody<>(event, eventTime, data));
    }

    @POST("mitee/stats/report-trtc")
    MiteeBaseResp<Void> report(@Query("access_token") String token, @Body ReportTrtcBody.ContentBody body);

    @POST("mitee/room/abort-close-countdown")
    MiteeBaseResp<Void> abortCloseCountdown(@Query("access_token") String token, @Body AbortCloseCountdownBody body);

    default MiteeBaseResp<Void> abortCloseCountdown(String token, String roomId) {
        return abortCloseCountdown(token, new AbortCloseCountdownBody(roomId));
    }
}
