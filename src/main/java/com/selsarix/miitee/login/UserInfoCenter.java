/*
 * Eager singleton that asks LoginRepository for the phone-login account on every call. It keeps no
 * copy, so each read reflects what the repository holds at that moment.
 */
package com.selsarix.miitee.login;

import com.selsarix.miitee.login.account.SelsarixUserInfo;
import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;

/**
 * The signed-in Selsarix account, as kept by LoginRepository.
 */
public class UserInfoCenter {

    private static final UserInfoCenter INSTANCE = new UserInfoCenter();

    public static UserInfoCenter getInstance() {
        return INSTANCE;
    }

    public SelsarixUserInfo getSelsarixUserInfo() {
        return Repository.get(LoginRepository.class).querySelsarixUserInfo();
    }
}
