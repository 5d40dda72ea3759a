/*
 * Event carrying one incoming group chat message: group id, sender member info, text and the IM
 * element type, which defaults to none. toChatString renders it as a one-line chat string.
 */
package com.selsarix.mitee.imlib;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.Serializable;

public class ChatIMNewMessageEvent implements Serializable {

    public String text = null;
    public String groupId = null;
    public V2TIMGroupMemberInfo sender = null;
    public int elemType = V2TIMMessage.V2TIM_ELEM_TYPE_NONE;

    public ChatIMNewMessageEvent() {
        super();
    }

    public ChatIMNewMessageEvent(String groupId, V2TIMGroupMemberInfo sender, String text, int elemType) {
        this.groupId = groupId;
        this.sender = sender;
        this.text = text;
        this.elemType = elemType;
    }

    /**
     * 转为聊天字符串消息
     */
    public String toChatString() {
        StringBuilder builder = new StringBuilder();
        // Prefixes the nickname and " : " only when a sender with a non-empty nickname exists;
        // nickname Ann with text hi gives "Ann : hi", no sender gives "hi".
        if (sender != null && !TextUtils.isEmpty(sender.getNickName())) {
            builder.append(sender.getNickName());
            builder.append(" : ");
        }

        // Null text adds nothing, so with neither part the result is an empty string, never null.
        if (text != null) {
            builder.append(text);
        }
        return builder.toString();
    }
}
