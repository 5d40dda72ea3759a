/*
 * Implements the account calls over Retrofit and keeps the signed-in account in shared
 * preferences. Each network method builds its request body at once, then wraps a blocking call in
 * future. That call runs on the IO thread only when a callback is handed over, and its result is
 * reported on the UI thread. data unwraps the MiteeBaseResp envelope and turns any failure into an
 * ApiException, so callers get either data through onSuccess or an exception through onFailed.
 */
package com.selsarix.miitee.repository.service.impl;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.selsarix.miitee.base.ex.ApiException;
import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.repository.future.InvocateFuture;
import com.selsarix.miitee.repository.service.LoginRepository;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.okhttp.HttpApi;
import com.selsarix.mitee.http.okhttp.HttpManager;
import com.selsarix.mitee.http.utils.HttpConfig;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.selsarix.mitee.user.UserGlobal;
import com.selsarix.mitee.user.UserInfoHelper;
import com.selsarix.mitee.user.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The account server's /account API, on the backend of the current HttpConfig entry. The kept
 * account is a JSON entry beside the other stored users (see UserInfoHelper).
 */
public class LoginRepositoryImpl implements LoginRepository {

    /**
     * This is the key's suffix, and the prefix is UserGlobal.server, so each server keeps its own
     * account entry.
     */
    private static final String KEY_USER_INFO = "_selsarix_user_info";

    interface AccountService {
        @POST
        Call<MiteeBaseResp<JsonObject>> captcha(@Url String url, @Body Map<String, String> body);

        @POST
        Call<MiteeBaseResp<SelsarixUserInfo>> login(@Url String url, @Body Map<String, String> body);

        @GET
        Call<MiteeBaseResp<SelsarixUserInfo>> userInfo(@Url String url, @Query("access_token") String accessToken);
    }

    private final AccountService service = HttpManager.instance().create(AccountService.class);

    @Override
    public SelsarixUserInfo querySelsarixUserInfo() {
        // An empty string, which saveSelsarixUserInfo(null) writes, counts as no account, the same
        // as a missing key.
        String json = SpUtil.getString(UserGlobal.appContext, UserGlobal.server + KEY_USER_INFO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, SelsarixUserInfo.class);
        } catch (Exception e) {
            // Stored JSON that no longer parses also reads as no account instead of failing the
            // caller.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveSelsarixUserInfo(SelsarixUserInfo userInfo) {
        SpUtil.putString(UserGlobal.appContext, UserGlobal.server + KEY_USER_INFO,
                userInfo == null ? "" : JSON.toJSONString(userInfo));
        // The token is saved alongside the account, and set to null when the account is cleared.
        UserInfoHelper.saveSelsarixToken(userInfo == null ? null : userInfo.access_token);
    }

    @Override
    public InvocateFuture<SelsarixUserInfo> getSelsarixUserInfo(String accessToken) {
        return future(() -> data(service.userInfo(url("/account/userinfo"), accessToken)));
    }

    @Override
    public InvocateFuture<String> requestCaptcha(String mobile) {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        return future(() -> {
            JsonObject data = data(service.captcha(url("/account/captcha"), body));
            // A successful answer with null data or without a captcha field gives null rather than
            // an error.
            return data != null && data.has("captcha") ? data.get("captcha").getAsString() : null;
        });
    }

    @Override
    public InvocateFuture<SelsarixUserInfo> login(String mobile, String captcha) {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("captcha", captcha);
        return future(() -> data(service.login(url("/account/login"), body)));
    }

    private static String url(String path) {
        // The base URL is read on every call, so switching the current HttpConfig entry redirects
        // the next request without rebuilding the service.
        return HttpConfig.getCurrent().getBaseUrl() + path;
    }

    /**
     * The answer's data; a failed request or a non-zero code throws ApiException with its code.
     */
    private static <T> T data(Call<MiteeBaseResp<T>> call) {
        MiteeBaseResp<T> resp = HttpApi.getInstance().requestSync(call, MiteeBaseResp.class);
        if (resp == null || !resp.isSuccess()) {
            // A null response carries MiteeBaseResp.Miitee_UNKNOW as its code and no message.
            throw new ApiException(resp == null ? MiteeBaseResp.Miitee_UNKNOW : resp.code, resp == null ? null : resp.msg);
        }
        return resp.data;
    }

    /**
     * Runs the call on the IO thread once the callback is set, and answers on the main thread.
     */
    private static <T> InvocateFuture<T> future(Callable<T> call) {
        // Nothing runs until the returned future is given a callback, and each such call sends a
        // fresh request. A null callback starts nothing.
        return callback -> {
            if (callback == null) {
                return;
            }
            // onStart fires synchronously on the caller's thread, before the request is queued.
            callback.onStart();
            MiteeIOThread.execute(() -> {
                try {
                    T data = call.call();
                    MiteeUIThread.execute(() -> callback.onSuccess(data));
                } catch (Exception e) {
                    // Any exception, including ApiException from data, reaches onFailed on the UI
                    // thread.
                    MiteeUIThread.execute(() -> callback.onFailed(e));
                }
            });
        };
    }
}
