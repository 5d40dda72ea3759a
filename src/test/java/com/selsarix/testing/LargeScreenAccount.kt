/*
 * Creates a device account at construction through the app's synchronous account API and logs a
 * separate IM client in as that account. A test can then act as the screen beside the app's own IM
 * user. Invitations received on that client are collected in arrival order, with a missing payload
 * recorded as an empty string.
 */
package com.selsarix.testing

import com.alibaba.fastjson.JSON
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper
import com.selsarix.mitee.user.LoginUserType
import com.tencent.imsdk.v2.V2TIMCloud
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSignalingListener

/**
 * A large screen as the phone meets it: an account the backend stand-in makes on the screen's
 * device login (login type 2), with its Miitee ID (the link code in its QR), online in IM as a
 * second client that keeps the signalling invitations it receives.
 */
class LargeScreenAccount(digest: String = "screen-digest-1") {
    val miiteeId: String
    val uid: String
    val imUid: String
    val invitations = mutableListOf<String>()
    val im: V2TIMManager = V2TIMCloud.newClient()

    init {
        val account = HttpApi.get<AccountHttpMethodWrapper>(HttpModule.ACCOUNT)
        val token = account.loginSyn(LoginUserType.TYPE_DEVICE, digest)!!.data!!.access_token
        // The user info is round-tripped through JSON so its fields, including the nested imInfo
        // uid used for the IM login, can be read by name.
        val info = JSON.parseObject(JSON.toJSONString(account.getUserInfoSyn(token)!!.data))
        uid = info.getString("uid")
        imUid = info.getJSONObject("imInfo").getString("uid")
        miiteeId = StandIns.backend!!.miiteeId(uid)
        // Initialised and logged in on the client made above, with the IM uid taken from the user
        // info.
        im.initSDK(org.robolectric.RuntimeEnvironment.getApplication(), 1, null)
        im.login(imUid, "sig", null)
        V2TIMCloud.signalingOf(im).addSignalingListener(object : V2TIMSignalingListener() {
            override fun onReceiveNewInvitation(inviteID: String?, inviter: String?, groupID: String?, inviteeList: MutableList<String>?, data: String?) {
                invitations.add(data ?: "")
            }
        })
    }
}
