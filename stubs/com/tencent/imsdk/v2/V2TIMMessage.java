// Stand-in for the Tencent IM SDK (V2TIM): a text, custom or file message as the V2TIMCloud
// stand-in delivers it.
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
    private final V2TIMFileElem fileElem;

    /** userID is the other party of a one-to-one chat, seen from the side that holds the message. */
    V2TIMMessage(String msgID, String sender, String nickName, String userID, String groupID, String text, byte[] data) {
        this.msgID = msgID;
        this.sender = sender;
        this.nickName = nickName;
        this.userID = userID;
        this.groupID = groupID;
        this.textElem = data == null ? new V2TIMTextElem(text) : null;
        this.customElem = data == null ? null : new V2TIMCustomElem(data);
        this.fileElem = null;
    }

    /** A one-to-one file message. */
    V2TIMMessage(String msgID, String sender, String nickName, String userID, V2TIMFileElem fileElem) {
        this.msgID = msgID;
        this.sender = sender;
        this.nickName = nickName;
        this.userID = userID;
        this.groupID = null;
        this.textElem = null;
        this.customElem = null;
        this.fileElem = fileElem;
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

    /** Null unless this is a file message. */
    public V2TIMFileElem getFileElem() {
        return fileElem;
    }
}
