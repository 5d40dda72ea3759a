package com.selsarix.miitee.log.log;

import com.selsarix.miitee.repository.Repository;
import com.selsarix.miitee.repository.service.LoginRepository;

public class LoginEvent {
    /**
     * The event data is the SelsarixUserInfo object itself, which may be null.
     */
    public static void submitLogin(String eventId) {
        PayloadEvent.submit("smartscreen.login", eventId, Repository.get(LoginRepository.class).querySelsarixUserInfo());
    }
}
