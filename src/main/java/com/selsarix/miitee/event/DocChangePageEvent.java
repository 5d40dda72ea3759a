package com.selsarix.miitee.event;

import java.io.Serializable;

public class DocChangePageEvent implements Serializable {
    public String groupID;
    public String msgID;
    public String subKey;
    public String msg;
    /**
     * Setters return this so calls chain, e.g. new DocChangePageEvent().setGroupID(g).setMsg(m).
     */
    public DocChangePageEvent setGroupID(String groupID) {
        this.groupID = groupID;
        return this;
    }

    public DocChangePageEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DocChangePageEvent setMsgID(String msgID) {
        this.msgID = msgID;
        return this;
    }

    public DocChangePageEvent setSubKey(String subKey) {
        this.subKey = subKey;
        return this;
    }
}
