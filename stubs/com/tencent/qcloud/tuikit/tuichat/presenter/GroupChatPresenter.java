// Stand-in for Tencent's TUIChat group-chat presenter (not served): sends the chat's messages to
// its IM group and hands the group's incoming messages to the chat view, over the V2TIM stand-in.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageInfoUtil;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class GroupChatPresenter {
    private static final String TAG = GroupChatPresenter.class.getSimpleName();
    // the IM service's default message priority
    private static final int PRIORITY_DEFAULT = 0;

    private GroupInfo groupInfo;
    private ChatView chatView;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatView != null && groupInfo != null && TextUtils.equals(msg.getGroupID(), groupInfo.getId())) {
                chatView.addMessage(ChatMessageInfoUtil.createMessageInfo(msg));
            }
        }
    };

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /** The view shown, or null when it is gone; messages are listened for only while there is one. */
    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
        if (chatView != null) {
            V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
        } else {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        }
    }

    /** A sent message is shown once the service has taken it. retry is not needed: nothing is queued. */
    public void sendMessage(MessageInfo message, boolean retry, V2TIMValueCallback<V2TIMMessage> callback) {
        if (groupInfo == null || message == null) {
            return;
        }
        V2TIMSendCallback<V2TIMMessage> sendCallback = new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(V2TIMMessage msg) {
                if (chatView != null) {
                    chatView.addMessage(message);
                }
                if (callback != null) {
                    callback.onSuccess(msg);
                }
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e(TAG, "send message failed, code=" + code + ", desc=" + desc);
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        };
        if (message.getCustomData() != null) {
            V2TIMManager.getInstance().sendGroupCustomMessage(message.getCustomData(), groupInfo.getId(), PRIORITY_DEFAULT, sendCallback);
        } else {
            V2TIMManager.getInstance().sendGroupTextMessage(message.getText(), groupInfo.getId(), PRIORITY_DEFAULT, sendCallback);
        }
    }
}
