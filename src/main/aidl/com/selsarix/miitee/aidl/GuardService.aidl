package com.selsarix.miitee.aidl;

// The guard, another program of the device, answers this interface (action miitee.action.guard.tv.service).
interface GuardService {
    void onMiteeAppFronted();
    String getStatus();
    boolean isReady();
    Map sendData(in Map params);
}
