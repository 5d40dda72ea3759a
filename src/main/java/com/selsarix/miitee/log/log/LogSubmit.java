/*
 * Dispatches each event to the same two BaseLogSubmit sinks, which are built once on first use.
 * LogConfig's tag lookup decides which event overload every sink receives.
 */
package com.selsarix.miitee.log.log;

import com.selsarix.mitee.user.UserGlobal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sends an analytics event to every destination, under the tag LogConfig gives its name, if any.
 */
public class LogSubmit {
    private static List<BaseLogSubmit> submits;

    public static void event(String eventId, Map<String, String> eventData) {
        // The tag is looked up once per event, so all sinks get the same choice.
        String tag = LogConfig.getTag(eventId);
        for (BaseLogSubmit submit : submits()) {
            if (tag != null) {
                submit.event(tag, eventId, eventData);
            } else {
                submit.event(eventId, eventData);
            }
        }
    }

    private static synchronized List<BaseLogSubmit> submits() {
        if (submits == null) {
            // UserGlobal.appContext must be set before the first event arrives. Arrays.asList
            // makes the list fixed-size.
            submits = Arrays.asList(new CcLogSubmit(UserGlobal.appContext), new UmengLogSubmit(UserGlobal.appContext));
        }
        return submits;
    }
}
