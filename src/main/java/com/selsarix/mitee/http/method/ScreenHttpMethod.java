/*
 * Declares three GET calls for screen binding: check a bind code, get a token as TokenData and get
 * a bind code, each with its url and query parameters given by the caller.
 */
package com.selsarix.mitee.http.method;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.data.screen.BindCode;
import com.selsarix.mitee.http.data.screen.TokenData;
import com.selsarix.mitee.http.data.screen.ValidCode;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ScreenHttpMethod extends BaseHttpMethod {

    /**
     * Interface constants are implicitly public static final; this key is shared by name but read
     * by no method here.
     */
    String KEY_SCREEN_APPKEY = "SCREEN_APPKEY";

    // 检验绑定码是否有效
    @GET
    Call<MiteeBaseResp<ValidCode>> getValidCode(@Url String url,
                                                @QueryMap HashMap<String, String> params);

    // 获取 token
    @GET
    Call<MiteeBaseResp<TokenData>> getScreenToken(@Url String url,
                                                  @QueryMap HashMap<String, String> params);

    // 获取绑定码
    @GET
    Call<MiteeBaseResp<BindCode>> getScreenBindCode(@Url String url,
                                                    @QueryMap HashMap<String, String> params);

}
