// Stand-in for the Tencent IM SDK (V2TIM): a text or custom message as the V2TIMCloud stand-in
// delivers it.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMMessage implements Serializable {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;

    final String msgID;
    private final String sender;
    private final String nickName;
    private final String userID;
    private final String groupID;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    /** userID is the other party of a one-to-one chat, seen from the side that holds the message. */
    V2TIMMessage(String msgID, String sender, String nickName, String userID, String groupID, String text, byte[] data) {
        this.msgID = msgID;
        this.sender = sender;
        this.nickName = nickName;
        this.userID = userID;
        this.groupID = groupID;
        this.textElem = data == null ? new V2TIMTextElem(text) : null;
        this.customElem = data == null ? null : new V2TIMCustomElem(data);
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Null unless this is a text message. */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    /** Null unless this is a custom message. */
    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
