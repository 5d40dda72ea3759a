// Stand-in for Tencent's TUIChat chat bean (not served): what a chat page is opened with.
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.util.List;

/**
 * Most fields here can be set but not read back, while the TUIChat bean has a getter for each.
 */
public class ChatInfo {
    private int type;
    private String id;
    private String chatName;
    private DraftInfo draft;
    private boolean topChat;
    private MessageInfo locateMessage;
    private List<?> atInfoList;

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public DraftInfo getDraft() {
        return draft;
    }

    public void setDraft(DraftInfo draft) {
        this.draft = draft;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }

    public void setLocateMessage(MessageInfo locateMessage) {
        this.locateMessage = locateMessage;
    }

    public void setAtInfoList(List<?> atInfoList) {
        this.atInfoList = atInfoList;
    }
}
