/*
 * Serializable event carrying four public strings: group ID, message ID, sub key and message.
 */
package com.selsarix.miitee.event;

import java.io.Serializable;

public class FilePreviewEvent implements Serializable {
    /**
     * The fields are public, so they can be assigned directly as well as through the chaining
     * setters.
     */
    public String groupID;
    public String msgID;
    public String subKey;
    public String msg;
    /**
     * Setters return this so calls chain, e.g. new FilePreviewEvent().setGroupID(g).setMsg(m).
     */
    public FilePreviewEvent setGroupID(String groupID) {
        this.groupID = groupID;
        return this;
    }

    public FilePreviewEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public FilePreviewEvent setMsgID(String msgID) {
        this.msgID = msgID;
        return this;
    }

    public FilePreviewEvent setSubKey(String subKey) {
        this.subKey = subKey;
        return this;
    }
}
