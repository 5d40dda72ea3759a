/*
 * Public-field carrier that LoginActivity receives over EventBus. It logs state and passes code to
 * LoginViewModel.loginByWechat.
 */
package com.selsarix.miitee.login.third.wechat;

import java.io.Serializable;

/**
 * The WeChat app's answer to a sign-in request, as WXEntryActivity receives it.
 */
public class WechatLoginEvent implements Serializable {
    public String code;
    public String state;
    public String lang;
    public String country;
}
