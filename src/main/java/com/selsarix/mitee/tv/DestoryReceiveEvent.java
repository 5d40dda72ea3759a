/*
 * Event value pairing an IM group id with an RTC room id, both set through the constructor.
 */
package com.selsarix.mitee.tv;

import java.io.Serializable;

public class DestoryReceiveEvent implements Serializable {

    public String groupID;
    public String rtcRoomID;

    public DestoryReceiveEvent(String groupID, String rtcRoomID) {
        this.groupID = groupID;
        this.rtcRoomID = rtcRoomID;
    }
}
