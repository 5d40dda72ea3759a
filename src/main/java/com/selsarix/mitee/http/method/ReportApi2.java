/*
 * Returns the raw ResponseBody, which the caller must close; through HttpApi.SYNC a failure comes
 * back as null, not as an envelope.
 */
package com.selsarix.mitee.http.method;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The screen-share mixer's trace report; the caller builds the body and reads the answer raw.
 */
public interface ReportApi2 {
    @POST("mitee/stats/mixer-report")
    ResponseBody report(@Body RequestBody body);
}
