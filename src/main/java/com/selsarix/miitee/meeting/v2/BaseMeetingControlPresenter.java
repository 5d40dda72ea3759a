/*
 * Forwards everything meeting-specific to the host only when the host is a MeetingActivity. With
 * any other host, the getters return null and the actions do nothing. The scope starts as the
 * activity's lifecycleScope, and setCoroutineScope replaces it. All lifecycle hooks are empty here
 * for subclasses to override. The class also supplies a ContainerCallback that routes container
 * events back to the meeting screen, and a GroupMsgSender for custom group messages.
 */
package com.selsarix.miitee.meeting.v2;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.selsarix.miitee.data.MeetingDetailInfo;
import com.selsarix.mitee.ContainerCallback;
import com.selsarix.mitee.container.BaseContainerCallback;
import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.member.MemberListHelper;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.trtc.TRTCCloud;

import kotlinx.coroutines.CoroutineScope;

/**
 * Base of the presenters of a meeting screen: one part of the screen each. The meeting screen
 * hands each its coroutine scope and starts it (onInit), then tells it of the screen's lifecycle.
 * The meeting's data (its detail, room, members, TRTC) is read from the meeting screen.
 */
public class BaseMeetingControlPresenter {
    private final AppCompatActivity host;
    private CoroutineScope scope;
    /**
     * Set by setSelfShareFile; isSelfShareFile and isSelfFile both read it.
     */
    private boolean selfShareFile;

    /** What the containers tell the meeting screen. */
    private final ContainerCallback containerListener = new ContainerCallback() {
        @Override
        public void onContainerResumed(Fragment container) {
            Log.d(getTag(), "container resumed: " + container);
        }

        @Override
        public void onResumeEnabled(boolean enabled) {
            Log.d(getTag(), "container resume enabled: " + enabled);
        }

        @Override
        public void onStoragePermissionGranted() {
            Log.d(getTag(), "storage permission granted");
        }

        @Override
        public void onBoardCreateError(BaseContainerCallback container, int code, String msg) {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onContainerCreateFail(container, code, msg);
        }

        @Override
        public void onBoardReady(BaseContainerCallback container) {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onContainerCreateSuccess(container);
        }

        @Override
        public void onCloseRequested() {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onExitWhiteBoardClick();
        }

        @Override
        public void onContentClick() {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onCrossScreen();
        }

        @Override
        public void onWhiteBoardClick() {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onWhiteBoardClick();
        }

        @Override
        public void onConnectScreenClick() {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.showInviteDialog();
        }

        @Override
        public void onExtraClick() {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onPadExit();
        }

        @Override
        public void onControlScreen(View view) {
            MeetingActivity meeting = getMeeting();
            if (meeting != null) meeting.onControlScreen(view);
        }
    };

    /** Sends a message to the meeting's group: the activity's group when it has one. */
    public static class GroupMsgSender {
        public void send(String groupId, String activityGroupId, String content, IIMService.SendCallback<String> callback) {
            // A null or empty activityGroupId counts as none, so the message goes to groupId.
            String target = activityGroupId != null && !activityGroupId.isEmpty() ? activityGroupId : groupId;
            // The content is sent as bytes in the platform's default charset. On success the
            // callback gets the original content string back, not the sent message.
            V2TIMManager.getInstance().sendGroupCustomMessage(content.getBytes(), target, 3, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) {
                    if (callback != null) callback.onSuccess("send success", content);
                }

                @Override
                public void onError(int code, String desc) {
                    if (callback != null) callback.onFailure(code, desc);
                }
            });
        }
    }

    /**
     * Each presenter has its own sender, and the sender holds no state.
     */
    private final GroupMsgSender groupMsgSender = new GroupMsgSender();

    public BaseMeetingControlPresenter(AppCompatActivity context) {
        this.host = context;
        // The default scope is tied to the host's lifecycle and is cancelled when the activity is
        // destroyed.
        this.scope = LifecycleOwnerKt.getLifecycleScope(context);
    }

    public String getTag() {
        // Example: a FileSelectorView logs as MiteeControl.FileSelectorView.
        return "MiteeControl." + getClass().getSimpleName();
    }

    public CoroutineScope getScope() {
        return scope;
    }

    /**
     * Returns the same scope as getScope.
     */
    public CoroutineScope getPresenterScope() {
        return scope;
    }

    public void setCoroutineScope(CoroutineScope scope) {
        this.scope = scope;
    }

    /**
     * start() only runs onInit, so a scope set after start() is not the one onInit saw.
     */
    public void start() {
        onInit();
    }

    public void onInit() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    /** The first touch on the meeting screen. */
    public void onFirstTouch() {
    }

    public void onMembersChanged() {
    }

    public void onRelease() {
    }

    /** After onRelease, when the meeting screen is destroyed. */
    public void onDestroy() {
    }

    /**
     * selfFlag is ignored here; subclasses decide what hiding means.
     */
    public void setContainerHidden(boolean selfFlag) {
    }

    public boolean isSelfShareFile() {
        return selfShareFile;
    }

    public void setSelfShareFile(boolean self) {
        selfShareFile = self;
    }

    public boolean isSelfFile() {
        return selfShareFile;
    }

    /**
     * Null when the host is not a MeetingActivity, which makes every meeting getter below return
     * null and every action do nothing.
     */
    private MeetingActivity getMeeting() {
        return host instanceof MeetingActivity ? (MeetingActivity) host : null;
    }

    public MeetingDetailInfo getMeetingDetail() {
        MeetingActivity meeting = getMeeting();
        return meeting != null ? meeting.getMeetingDetailInfo() : null;
    }

    /**
     * Alias of getMeetingDetail.
     */
    public MeetingDetailInfo getMeetingDetailInfo() {
        return getMeetingDetail();
    }

    /** The meeting room. */
    public MiteeRoom getMeetingRoom() {
        // Reads the meeting screen's getGroupInfo, not its getRoom.
        MeetingActivity meeting = getMeeting();
        return meeting != null ? meeting.getGroupInfo() : null;
    }

    /** The activity of the meeting this screen is in. */
    public MiteeRoom getRoom() {
        MeetingActivity meeting = getMeeting();
        return meeting != null ? meeting.getRoom() : null;
    }

    /** What a presenter asks of the meeting screen that shares: the screen, or a cloud drive file. */
    public interface MiteeController {
        void startScreenShare();

        void startCloudShare();
    }

    /**
     * Null unless the host implements MiteeController.
     */
    public MiteeController getMiteeController() {
        return host instanceof MiteeController ? (MiteeController) host : null;
    }

    public MemberListHelper getMemberHelper() {
        MeetingActivity meeting = getMeeting();
        return meeting != null ? meeting.getMemberListHelper() : null;
    }

    public TRTCCloud getTrtcCloud() {
        // Looks up the process-wide shared TRTCCloud with the application context on every call.
        return TRTCCloud.sharedInstance(host.getApplicationContext());
    }

    public ContainerCallback getContainerListener() {
        return containerListener;
    }

    public GroupMsgSender getGroupMsgSender() {
        return groupMsgSender;
    }

    public void exit(boolean leaveRoom) {
        MeetingActivity meeting = getMeeting();
        // leaveRoom is passed to MeetingActivity.exit unchanged; a host that is not a meeting
        // ignores the call.
        if (meeting != null) meeting.exit(leaveRoom);
    }

    public void exitRoom(boolean force) {
        MeetingActivity meeting = getMeeting();
        if (meeting != null) meeting.exitRoom(force);
    }
}
