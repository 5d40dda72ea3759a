/*
 * Declares two Retrofit calls. One creates a meeting from a MeetingCreateQueryBody and returns
 * MiteeMeetingCreate. The other dismisses a meeting through a MeetingDismissQueryBody and declares
 * no payload type.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.meeting.MiteeMeetingCreate;
import com.selsarix.mitee.http.data.meeting.body.MeetingCreateQueryBody;
import com.selsarix.mitee.http.data.meeting.body.MeetingDismissQueryBody;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Both post JSON to a caller-supplied URL and send nothing until the Call runs.
 */
public interface MeetingHttpMethod extends BaseHttpMethod {

    // 发起会议
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<MiteeMeetingCreate>> createMeeting(@Url String url, @QueryMap HashMap<String, String> params, @Body MeetingCreateQueryBody body);

    // 关闭会议
    @Headers("Content-Type: application/json")
    @POST
    Call<MiteeBaseResp<Void>> dismissMeeting(@Url String url, @QueryMap HashMap<String, String> params, @Body MeetingDismissQueryBody body);

}
