/*
 * Parses a MeetingScreen message's JSON content once, when the object is built, and answers
 * questions about it from that parsed object. When parsing fails the content is held as null, and
 * every getter returns false or null instead of throwing.
 */
package com.selsarix.miitee.pad;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsarix.mitee.imlib.IMiteeMsg;

/**
 * A MeetingScreen message about a large screen (its state, or that it left a meeting), read from
 * its content: {is_main_screen, online, activity_id or room_id}.
 */
public class MeetingScreenMsg {
    private final JSONObject content;

    public MeetingScreenMsg(IMiteeMsg msg) {
        JSONObject parsed = null;
        try {
            parsed = JSON.parseObject(msg.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        content = parsed;
    }

    /** False when the content is missing or not JSON. */
    public boolean isValid() {
        return content != null;
    }

    /** The screen is the one a pad is bound to as its main screen. */
    public boolean isMainScreen() {
        // A key that is absent reads as false.
        return content != null && content.getBooleanValue("is_main_screen");
    }

    public boolean isOnline() {
        return content != null && content.getBooleanValue("online");
    }

    public String getActivityId() {
        if (content == null) {
            return null;
        }
        // activity_id wins when both keys are present. room_id is read only when activity_id is
        // absent, and null comes back when neither is there.
        String id = content.getString("activity_id");
        return id != null ? id : content.getString("room_id");
    }
}
