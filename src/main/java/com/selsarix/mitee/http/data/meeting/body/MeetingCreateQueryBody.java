/*
 * Request body for creating a meeting; Gson serializes extra by the runtime type of whatever
 * object is put in it.
 */
package com.selsarix.mitee.http.data.meeting.body;

import com.google.gson.annotations.SerializedName;

public class MeetingCreateQueryBody {
    @SerializedName("room_type")
    public int roomType;

    public Object extra;
}
