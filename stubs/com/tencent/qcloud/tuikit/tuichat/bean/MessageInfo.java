// Stand-in for Tencent's TUIChat message bean (not served): one chat line, text or custom.
package com.tencent.qcloud.tuikit.tuichat.bean;

public class MessageInfo {
    private final String sender;
    private final String text;
    private final byte[] customData;

    /** sender is null for a message of one's own; customData is null for a text message. */
    public MessageInfo(String sender, String text, byte[] customData) {
        this.sender = sender;
        this.text = text;
        this.customData = customData;
    }

    public String getSender() {
        return sender;
    }

    /** The text shown for the message. */
    public String getText() {
        return text;
    }

    public byte[] getCustomData() {
        return customData;
    }
}
