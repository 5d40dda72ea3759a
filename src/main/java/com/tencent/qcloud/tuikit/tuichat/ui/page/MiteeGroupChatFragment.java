/*
 * Group chat page that builds its chat description from the argument Bundle and attaches a
 * GroupChatPresenter to the chat view. onCreate makes the presenter, and onCreateView turns the
 * Bundle into a GroupInfo, then wires view and presenter together through initView. If there are
 * no arguments, no logged-in user, no group chatType or no chatId, the base view is returned
 * without that wiring. The "TV" Bundle value chooses between hiding the whole input layout and
 * hiding only the speech button.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.DraftInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.monitor.SpeechMonitor;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageInfoUtil;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.List;

/**
 * Group chat page built from its argument Bundle. It is wired up only for a logged-in user with
 * chatType 2 and a non-empty chatId.
 */
public class MiteeGroupChatFragment extends TUIBaseChatFragment {
    private static final String TAG = MiteeGroupChatFragment.class.getSimpleName();

    /**
     * initView hands this to chatView only if it is already set, and setSpeechMonitor does not
     * touch the view, so it must be set before onCreateView.
     */
    private SpeechMonitor speechMonitor;

    private GroupChatPresenter presenter;
    private GroupInfo groupInfo;

    /**
     * Filled from the "TV" argument by getChatInfo and read once in onCreateView; defaults to
     * empty.
     */
    private String mTV = "";
    public static MiteeGroupChatFragment newInstance(Bundle bundle) {
        MiteeGroupChatFragment chatFragment = new MiteeGroupChatFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is replaced here, so a presenter passed to setPresenter before onCreate is
        // discarded.
        presenter = new GroupChatPresenter();
        setPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TUIChatLog.i(TAG, "oncreate view " + this);
        ChatInfo chatInfo;
        baseView = super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle == null) return baseView;

        chatInfo = chat(bundle);
        groupInfo = chatInfo instanceof GroupInfo ? (GroupInfo) chatInfo : null;
        // chatType 1 builds a plain ChatInfo, which is not a GroupInfo, so a one-to-one Bundle
        // also stops here without initView.
        if (groupInfo == null) return baseView;
        initView();

        // With "TV" the whole input layout is hidden; any other value keeps it but hides the
        // speech button.
        if (mTV.equals("TV")) {
            chatView.getInputLayout().setVisibility(View.GONE);
        } else {
            setBtnSpeechVisible(false);
        }

        return baseView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "-----------------onPause------------");
    }

    @Override
    protected void initView() {
        // presenter and groupInfo must already be set, since onCreate creates the former and
        // onCreateView assigns the latter just before this call.
        super.initView();
        chatView.setPresenter(presenter);
        presenter.setGroupInfo(groupInfo);
        chatView.setChatInfo(groupInfo);
        if (speechMonitor != null) {
            chatView.setSpeechMonitor(speechMonitor);
        }
    }

    public void setPresenter(GroupChatPresenter presenter) {
        this.presenter = presenter;
    }

    public boolean editTextRequestFocus() {
        // These input-state helpers return false while the view has not been created.
        return chatView != null && chatView.editTextRequestFocus();
    }

    public boolean exitInputState() {
        return chatView != null && chatView.exitInputState();
    }

    public boolean isInEmojiMode() {
        return chatView != null && chatView.isInEmojiMode();
    }

    @Override
    public GroupChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public ChatInfo getChatInfo() {
        return groupInfo;
    }

    private ChatInfo chat(Bundle bundle) {
        ChatInfo chatInfo;
        if (bundle == null) return null;
        // Returns null when no user is logged in, which leaves the page unwired.
        if (!TUILogin.isUserLogined()) return null;
        chatInfo = getChatInfo(bundle);
        TUIChatLog.i(TAG, "start chatActivity chatInfo: " + chatInfo);
        return chatInfo;
    }

    /**
     * Builds ChatInfo for chatType 1 and GroupInfo for 2 and returns null for anything else, e.g.
     * chatType 2 with chatId "g1" gives a GroupInfo, while an empty or missing chatId gives null
     * after all fields are filled.
     */
    private ChatInfo getChatInfo(Bundle bundle) {
        int chatType = bundle.getInt("chatType", 0);
        ChatInfo chatInfo;
        switch (chatType) {
            case 1:
                chatInfo = new ChatInfo();
                break;
            case 2:
                chatInfo = new GroupInfo();
                break;
            default:
                return null;
        }

        // mTV is updated for chatType 1 or 2 even when the empty-id check below then returns null.
        mTV = bundle.getString("TV", "");
        chatInfo.setType(chatType);
        chatInfo.setId(bundle.getString("chatId"));
        chatInfo.setChatName(bundle.getString("chatName"));
        DraftInfo draftInfo = new DraftInfo();
        draftInfo.setDraftText(bundle.getString("draftText"));
        draftInfo.setDraftTime(bundle.getLong("draftTime", 0));
        chatInfo.setDraft(draftInfo);
        chatInfo.setTopChat(bundle.getBoolean("isTopChat", false));
        chatInfo.setLocateMessage(ChatMessageInfoUtil.createMessageInfo((V2TIMMessage) bundle.getSerializable("locateMessage")));

        chatInfo.setAtInfoList((List) bundle.getSerializable("atInfoList"));
        // Group-only fields are read only for chatType 2, where the cast is certain because the
        // switch created a GroupInfo.
        if (chatType == 2) {
            GroupInfo groupInfo = (GroupInfo) chatInfo;
            groupInfo.setFaceUrl(bundle.getString("faceUrl"));
            groupInfo.setGroupName(bundle.getString("groupName"));
            groupInfo.setGroupType(bundle.getString("groupType"));
            groupInfo.setJoinType(bundle.getInt("joinType", 0));
            groupInfo.setMemberCount(bundle.getInt("memberCount", 0));
            groupInfo.setMessageReceiveOption(bundle.getBoolean("receiveOption", false));
            groupInfo.setNotice(bundle.getString("notice"));
            groupInfo.setOwner(bundle.getString("owner"));

            groupInfo.setMemberDetails((List) bundle.getSerializable("memberDetails"));
        }

        if (TextUtils.isEmpty(chatInfo.getId())) {
            return null;
        }
        return chatInfo;
    }

    public void sendCustomMessage(String message) {
        // The same text is passed as the first and fourth argument; nothing is sent when presenter
        // is null.
        MessageInfo messageInfo = ChatMessageInfoUtil.buildCustomMessage(message, null, null, message);
        if (presenter != null) {
            presenter.sendMessage(messageInfo, false, null);
        }
    }

    public void setBtnSpeechVisible(boolean visible) {
        // Does nothing before the view exists; onCreateView calls this after initView for the
        // non-"TV" case.
        if (chatView != null) {
            chatView.setBtnSpeechVisible(visible);
        }
    }

    public void setSpeechMonitor(SpeechMonitor speechMonitor) {
        this.speechMonitor = speechMonitor;
    }
}
