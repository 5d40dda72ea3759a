// Stand-in for Tencent's TUIChat message helper (not served): chat messages from IM messages, and
// the ones the chat sends.
package com.tencent.qcloud.tuikit.tuichat.util;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;

import java.nio.charset.StandardCharsets;

public class ChatMessageInfoUtil {
    /** Null for a null message. A custom message shows its data as UTF-8 text. */
    public static MessageInfo createMessageInfo(V2TIMMessage msg) {
        if (msg == null) {
            return null;
        }
        String sender = TextUtils.isEmpty(msg.getNickName()) ? msg.getSender() : msg.getNickName();
        if (msg.getCustomElem() != null) {
            byte[] data = msg.getCustomElem().getData();
            return new MessageInfo(sender, new String(data, StandardCharsets.UTF_8), data);
        }
        return new MessageInfo(sender, msg.getTextElem().getText(), null);
    }

    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(null, text, null);
    }

    /** A custom message carrying data, shown as compatibleText; the IM service keeps no description or extension. */
    public static MessageInfo buildCustomMessage(String data, String description, byte[] extension, String compatibleText) {
        return new MessageInfo(null, compatibleText, data.getBytes(StandardCharsets.UTF_8));
    }
}
