package com.selsarix.miitee.repository.service;

import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.repository.future.InvocateFuture;

/**
 * The Selsarix account: signing in with phone and captcha, checking its token, and the account
 * kept on this device. Each call starts when its callback is set.
 */
public interface LoginRepository {

    /**
     * The account kept on this device, or null when nobody is signed in.
     */
    SelsarixUserInfo querySelsarixUserInfo();

    /**
     * Keeps the account and its token; null forgets both.
     */
    void saveSelsarixUserInfo(SelsarixUserInfo userInfo);

    /**
     * The account behind a token, as the account server answers it.
     */
    InvocateFuture<SelsarixUserInfo> getSelsarixUserInfo(String accessToken);

    /**
     * Sends a captcha to the phone. The result is the captcha when the server gives it back (a
     * test server does), else null.
     */
    InvocateFuture<String> requestCaptcha(String mobile);

    /**
     * Signs in with the phone and the captcha sent to it.
     */
    InvocateFuture<SelsarixUserInfo> login(String mobile, String captcha);
}
