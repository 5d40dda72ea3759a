/*
 * Request body naming the room to dismiss, sent under the room_id key.
 */
package com.selsarix.mitee.http.data.meeting.body;

import com.google.gson.annotations.SerializedName;

public class MeetingDismissQueryBody {
    @SerializedName("room_id")
    public String roomId; // 房间 ID
}
