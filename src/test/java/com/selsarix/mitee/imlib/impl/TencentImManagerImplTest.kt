/*
 * Runs the app's IM layer against a second in-process client from V2TIMCloud, in both directions.
 * bobsRoomJoined sets up the shared state: the second client logs in and owns a public group,
 * which TencentImManagerImpl then joins for the signed-in phone user. One test has the app send a
 * group custom message and receive an invite, and checks what the other client hears. The other
 * test has the other client send and accept, and checks what reaches the app's registered
 * listeners. Each test collects events into a list and waits on its size.
 */
package com.selsarix.mitee.imlib.impl

import com.alibaba.fastjson.JSON
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.mitee.imlib.core.ImManager
import com.selsarix.testing.PhoneUser
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMSignalingListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IM stand-in carries the app's messages between two signed-in users through the app's own
 * IM layer: the phone user's TencentImManagerImpl and a second user's client.
 */
@RunWith(RobolectricTestRunner::class)
class TencentImManagerImplTest {

    /** Another user, bob, holds the group "room"; the app's IM layer joins it. */
    private fun bobsRoomJoined(): V2TIMManager {
        // This client is separate from the one the app's IM layer uses, so messages travel between
        // two logged-in users.
        val bob = V2TIMCloud.newClient()
        bob.initSDK(RuntimeEnvironment.getApplication(), 1, null)
        bob.login("bob", "sig", null)
        // The group must exist, owned by the other user, before the app's joinGroup call below.
        V2TIMCloud.createGroup("Public", "room", "meeting", "bob")
        var joined = false
        TencentImManagerImpl.newInstance().joinGroup("room", "hi", object : IIMService.IIMActionCallback<String> {
            override fun onSuccess(msg: String?, t: String?) {
                joined = true
            }

            override fun onFailure(code: Int, reason: String?) {}
        })
        // joinGroup reports only through its callback, so the helper waits for onSuccess before
        // any message is sent to the group.
        PhoneUser.until { joined }
        return bob
    }

    @Test
    fun aGroupMessageAndAnInviteReachTheOtherUser() {
        // The returned user supplies the imUid that the invite is addressed to.
        val me = PhoneUser.signIn()
        val bob = bobsRoomJoined()
        val im = TencentImManagerImpl.newInstance()

        val heard = mutableListOf<String>()
        bob.addSimpleMsgListener(object : V2TIMSimpleMsgListener() {
            override fun onRecvGroupCustomMessage(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, customData: ByteArray?) {
                // customData holds the bytes the app sent, so its string form is compared with
                // open.toString().
                heard += String(customData!!)
            }
        })
        val bobSignals = V2TIMCloud.signalingOf(bob)
        bobSignals.addSignalingListener(object : V2TIMSignalingListener() {
            override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {
                // Records who accepted and the cmd inside the accept data, so an answer from the
                // phone user reads as imUid:REPLY.
                heard += "$invitee:" + JSON.parseObject(data).getString("cmd")
            }
        })

        val open = IMiteeMsg.docOpen("{\"pageSize\":3}")
        // With a null callback, delivery is seen only through the other client's listener.
        im.sendGroupCustMessage(open, "room", null)
        // The app's signalling listener answers a SEND invite with a REPLY.
        bobSignals.invite(me.imUid, open.toString(), true, null, 30, null)
        // Two events are expected, the group message and the accept that answers the invite, and
        // the assertion below expects them in that order.
        PhoneUser.until { heard.size == 2 }

        assertEquals(listOf(open.toString(), "${me.imUid}:REPLY"), heard)
    }

    @Test
    fun theOtherMembersGroupMessageAndTheirAcceptReachTheAppsListeners() {
        PhoneUser.signIn()
        val bob = bobsRoomJoined()
        val im = TencentImManagerImpl.newInstance()

        // A list that is safe to read while the listeners add to it.
        val heard = CopyOnWriteArrayList<String>()
        val messages = object : IIMService.ImMessageListener {
            override fun onMessageReceived(msgID: String?, sender: V2TIMUserInfo?, message: String?) {}
            override fun onCustomMessageReceived(msgID: String?, sender: V2TIMUserInfo?, data: ByteArray?) {}
            override fun onGroupMessageReceived(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, message: String?) {}
            // Only group custom messages are recorded and the other callbacks do nothing, so the
            // wait counts only the message under test.
            override fun onGroupCustomMessageReceived(msgID: String?, groupID: String?, sender: V2TIMGroupMemberInfo?, data: ByteArray?) {
                heard += "$groupID ${sender?.userID}: ${String(data!!)}"
            }
        }
        val signals = object : IIMService.IIMSignalingListener {
            override fun onReceiveNewInvitation(inviteID: String?, inviter: String?, groupID: String?, inviteeList: MutableList<String>?, data: String?) {}
            override fun onInviteeAccepted(inviteID: String?, invitee: String?, data: String?) {
                heard += "$invitee accepted: $data"
            }
            override fun onInviteeRejected(inviteID: String?, invitee: String?, data: String?) {}
            override fun onInvitationCancelled(inviteID: String?, inviter: String?, data: String?) {}
            override fun onInvitationTimeout(inviteID: String?, inviteeList: MutableList<String>?) {}
        }
        // Message listeners go through the shared ImManager instance and signalling listeners
        // through TencentImManagerImpl. Both are removed in finally, so a failing test does not
        // leave them attached.
        ImManager.getInstance().addListener(messages)
        im.addSignalingListener(signals)
        try {
            val bobSignals = V2TIMCloud.signalingOf(bob)
            bobSignals.addSignalingListener(object : V2TIMSignalingListener() {
                override fun onReceiveNewInvitation(inviteID: String?, inviter: String?, groupID: String?, inviteeList: MutableList<String>?, data: String?) {
                    // The other client accepts every invitation it receives, with a fixed text
                    // that the app's listener must see as data.
                    bobSignals.accept(inviteID, "on my way", null)
                }
            })
            bob.sendGroupCustomMessage("page 2".toByteArray(), "room", 0, null)
            // Waits for the group message before inviting, so the two entries arrive in a known
            // order.
            PhoneUser.until { heard.size == 1 }
            // Takes the same arguments as the SDK's signalling invite: an online-only flag, no
            // offline push info, a 30-second timeout and no callback.
            im.invite("bob", IMiteeMsg.docOpen("{}").toString(), true, null, 30, null)
            PhoneUser.until { heard.size == 2 }
            assertEquals(listOf("room bob: page 2", "bob accepted: on my way"), heard)
        } finally {
            ImManager.getInstance().removeListener(messages)
            im.removeSignalingListener(signals)
        }
    }
}
