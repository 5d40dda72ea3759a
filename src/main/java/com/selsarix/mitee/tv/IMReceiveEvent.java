/*
 * Event holding one received IM message: its id, group, sender member info and text. The
 * no-argument constructor leaves every field null for later assignment.
 */
package com.selsarix.mitee.tv;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.io.Serializable;

public class IMReceiveEvent implements Serializable {

    public IMReceiveEvent() {
        super();
    }

    public IMReceiveEvent(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
        this.msgID = msgID;
        this.groupID = groupID;
        this.sender = sender;
        this.text = text;
    }

    public String msgID;
    public String groupID;
    public V2TIMGroupMemberInfo sender;
    public String text;

}
