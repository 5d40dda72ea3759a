package com.selsarix.miitee.tv.aidl;

interface IMiiteeTVImService {
    boolean isInMeeting();
    void startImInitAndJoinMeeting(String roomId, String inviter, String traceparent);
}
