/*
 * Provides a default IIMService that concrete IM managers extend. It keeps four listener
 * registries guarded by one private lock, and answers every other service call with an empty body
 * or a fixed default. Action methods such as login, joinGroup, acceptInvite and rejectInvite
 * return this so calls can be chained. Queries report not logged in, not initialised, status 0 and
 * null info. Subclasses must supply initSDK and unInitSDK, and override whichever defaults they
 * actually support.
 */
package com.selsarix.mitee.imlib.impl;

import android.content.Context;

import com.selsarix.mitee.http.data.room.MiteeRoom;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.user.ImUserInfo;
import com.selsarix.mitee.user.TRTCUserInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM基础模板实现类
 */
public abstract class BaseImManagerImpl implements IIMService {
    /**
     * Held for subclasses; the getters in this base return null and do not read these two fields.
     */
    protected TRTCUserInfo mTRTCUserInfo;
    protected ImUserInfo mUserInfo;

    /**
     * The registries are HashSets, so a listener added twice is kept once, membership follows the
     * listeners' equals and hashCode, and iteration order is unspecified.
     */
    protected Set<IIMService.IIMStateListener> mStateListeners = new HashSet<>();
    protected Set<IIMService.IIMSimpleMsgListener> mSimpleMsgListeners = new HashSet<>();
    protected Set<IIMService.IIMGroupStateListener> mIIMGroupStateListeners = new HashSet<>();

    protected Set<IIMService.IIMSignalingListener> mIIMSignalingListeners = new HashSet<>();

    /**
     * This monitor is private, so only the add and remove methods in this class synchronize on it.
     */
    private final Object mLockObject = new Object();

    /**
     * The initializer runs inside the base constructor, so an override of getTag runs before the
     * subclass's own fields are set and must not rely on them.
     */
    protected String tag = getTag();

    protected String getTag()
    {
        return "MiteeIM";
    }

    @Override
    public void addIMSDKListener(IIMService.IIMStateListener listener) {
        // Each add and remove holds mLockObject, so registrations from different threads do not
        // interleave inside a HashSet. A null listener is silently ignored.
        synchronized (mLockObject) {
            if (listener != null) {
                mStateListeners.add(listener);
            }
        }
    }

    @Override
    public void removeIMSDKListener(IIMService.IIMStateListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mStateListeners.remove(listener);
            }
        }
    }

    @Override
    public void addGroupStateListener(IIMService.IIMGroupStateListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mIIMGroupStateListeners.add(listener);
            }
        }
    }

    @Override
    public void removeGroupStateListener(IIMService.IIMGroupStateListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mIIMGroupStateListeners.remove(listener);
            }
        }
    }

    @Override
    public void addSignalingListener(IIMService.IIMSignalingListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mIIMSignalingListeners.add(listener);
            }
        }
    }

    @Override
    public void removeSignalingListener(IIMService.IIMSignalingListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mIIMSignalingListeners.remove(listener);
            }
        }
    }

    /**
     * Unlike the state, group and signaling add methods, this one returns the service, so
     * registration can be chained.
     */
    @Override
    public IIMService addSimpleMsgListener(IIMService.IIMSimpleMsgListener listener) {
        synchronized (mLockObject) {
            if (listener != null) {
                mSimpleMsgListeners.add(listener);
            }
        }

        return this;
    }

    @Override
    public IIMService removeSimpleMsgListener(IIMService.IIMSimpleMsgListener listener) {
        synchronized (mLockObject) {
            if (listener != null && mSimpleMsgListeners.contains(listener)) {
                mSimpleMsgListeners.remove(listener);
            }
        }

        return this;
    }

    /**
     * The base always reports not logged in; a subclass that tracks a session must override this.
     */
    @Override
    public boolean isLogin() {
        return false;
    }

    /**
     * Returns this without invoking the callback, so a caller waiting on the callback gets no
     * reply unless a subclass overrides the method.
     */
    @Override
    public IIMService login(String loginUserId, IIMService.IIMActionCallback callback) {
        return this;
    }


    @Override
    public void logout(IIMService.IIMActionCallback iimActionCallback) {
    }

    @Override
    public void setSelfProfile(ImUserInfo userInfo, IIMService.IIMActionCallback iimActionCallback) {
    }

    @Override
    public void createGroup(String groupID, String groupName, String groupType, IIMService.IIMActionCallback iimActionCallback) {
    }

    @Override
    public void dissmissGroup(String groupID, IIMService.IIMActionCallback iimActionCallback) {
    }

    @Override
    public void quitGroup(String groupID, IIMService.IIMActionCallback iimActionCallback) {
    }

    /**
     * The base returns null as the invite id and never invokes the callback.
     */
    @Override
    public String inviteInGroup(String groupID, List<String> memberList, String inviteTips, boolean invoteUseOfflinePush, int invoteTimeout, IIMService.IIMActionCallback iimActionCallback) {
        return null;
    }

    @Override
    public void sendGroupCustMessage(IMiteeMsg msg, String groupId, IIMService.IIMActionCallback iimActionCallback) {

    }

    @Override
    public void sendGroupTextMessage(IMiteeMsg msg, String groupId, IIMService.IIMActionCallback iimActionCallback) {

    }

    @Override
    public void sendC2CTextMessage(IMiteeMsg msg, String userId, IIMService.IIMActionCallback iimActionCallback) {

    }

    @Override
    public IIMService joinGroup(String groupID, String tipsMsg, IIMService.IIMActionCallback iimActionCallback) {
        return this;
    }

    @Override
    public void getUserInfoList(List<String> userIds, IIMService.IIMActionCallback<List<ImUserInfo>> iimActionCallback) {
    }

    @Override
    public boolean isInitOk() {
        return false;
    }

    @Override
    public TRTCUserInfo getTRTCUserInfo() {
        return null;
    }

    public void getRoomMemberList(String nRoomId, IIMService.IIMActionCallback iimActionCallback) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void clearLoginStatus() {
    }

    /**
     * Default status is 0, matching isLogin returning false.
     */
    @Override
    public int getLoginStatus() {
        return 0;
    }

    /**
     * Subclasses report through the return value and the callback; SelsarixImManagerImpl returns
     * true and leaves the callback untouched.
     */
    public abstract boolean initSDK(Context appContext, IIMService.IIMActionCallback<String> callback);

    public abstract void unInitSDK(Context appContext, IIMService.IIMActionCallback<String> callback);

    @Override
    public void destroyRoom(String roomId, IIMService.IIMActionCallback callback) {

    }

    @Override
    public ImUserInfo getLoginUserInfo() {
        return null;
    }

    @Override
    public void createMiteeRoom(int type, Map<String, String> params, IIMService.IIMActionCallback<MiteeRoom> callback) {
    }

    @Override
    public void joinMiteeRoom(String roomId, String userType, final IIMService.IIMActionCallback<MiteeRoom> callback) {

    }

    @Override
    public void enterRoom(String roomId, IIMService.IIMActionCallback callback) {

    }

    @Override
    public void invite(String inviteId, String userId, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, IIMService.IIMActionCallback callback) {

    }

    @Override
    public IIMService acceptInvite(String inviteId, String inviter, IIMService.IIMActionCallback callback) {
        return this;
    }

    @Override
    public IIMService rejectInvite(String inviteId, String inviter, IIMService.IIMActionCallback callback) {
        return this;
    }

    public String getVersion() {
        return "";
    }
}
