/*
 * Sends events to PayloadEvent under the tag "smartscreen.event", or under the tag given, after
 * adding author fields from the current IM user.
 */
package com.selsarix.miitee.log.log;

import android.content.Context;

import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.UserInfoHelper;

import java.util.HashMap;
import java.util.Map;

class CcLogSubmit extends BaseLogSubmit {

    public CcLogSubmit(Context context) {
        super(context);
    }

    @Override
    public void event(String eventId, Map<String, String> eventData) {
        // Any exception from building or queuing the payload is caught here, so it does not reach
        // the caller.
        try {
            PayloadEvent.submit("smartscreen.event", eventId, appendParams(eventData));
        } catch (Exception e) {
        }
    }

    @Override
    public void event(String tag, String eventId, Map<String, String> eventData) {
        try {
            PayloadEvent.submit(tag, eventId, appendParams(eventData));
        } catch (Exception e) {
        }
    }

    /**
     * Works on a copy, so the caller's map is left unchanged. author_id and author_name are added
     * only when the caller gave no author_id and user info exists, so a caller-set author_name
     * without author_id gets replaced.
     */
    private Map<String, String> appendParams(Map<String, String> param) {
        Map<String, String> dataMap = new HashMap<>();
        if (param != null) {
            dataMap.putAll(param);
        }
        if (!dataMap.containsKey("author_id")) {
            ImUserInfo imUserInfo = UserInfoHelper.getImUserInfo();
            if(imUserInfo != null) {
                dataMap.put("author_id", imUserInfo.mobile);
                dataMap.put("author_name", imUserInfo.nickname);
            }
        }
        return dataMap;
    }
}
