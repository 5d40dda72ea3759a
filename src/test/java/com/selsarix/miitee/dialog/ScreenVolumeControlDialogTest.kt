package com.selsarix.miitee.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.Meetings
import com.selsarix.testing.PhoneAccount
import com.selsarix.testing.PhoneApp
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.selsarix.testing.StandIns
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ScreenVolumeControlDialogTest {

    private val screens = Screens()
    private val mqtt = MqttClient(System.getProperty("iot.hub.server"), "volume-test-screen", MemoryPersistence())

    @Before
    fun signIn() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
    }

    @After
    fun close() {
        screens.close()
        if (mqtt.isConnected) mqtt.disconnect()
        mqtt.close()
    }

    private fun later(condition: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); condition() }

    @Test
    fun aScreensControlInTheMemberPanelShowsItsReportedStateAndSendsTheMicSwitch() {
        val meeting = Meetings.create(screens)
        LargeScreenAccount()
        val screen = PhoneAccount("screen-digest-1", 2)
        screen.join(meeting.roomId!!)
        val info = HttpApi.get<AccountHttpMethodWrapper>(HttpModule.ACCOUNT).getUserInfoSyn(screen.token)!!.data!!
        val device = info.mqttProductId + "/" + info.mqttDeviceName
        val desired = CopyOnWriteArrayList<String>()
        mqtt.connect()
        mqtt.subscribe("\$shadow/operation/result/$device") { _, message -> desired.add(String(message.payload)) }
        mqtt.publish("\$shadow/operation/$device",
            """{"type":"update","state":{"reported":{"voice_vol":"50","voice_vol_max":"100","media_vol":"6","media_vol_max":"15","mic_state":"1","support_speaker":"1"}}}""".toByteArray(), 1, false)
        val helper = meeting.memberListHelper
        later { helper.getTvMemberListList().isNotEmpty() }

        // the member panel as the meeting's tools open it
        val panel = MemberShowDialog.newInstance(Bundle().apply {
            putParcelableArrayList("tv_key", ArrayList(helper.getTvMemberListList()))
            putParcelableArrayList("normal_key", ArrayList(helper.getNormalMemberListList()))
            putString("roomCode", meeting.roomCode)
        })
        panel.show(meeting.supportFragmentManager, "show member")
        var control: View? = null
        later { control = panel.view?.findViewById(R.id.screen_control); control?.isShown == true }
        control!!.performClick()
        var volume: ScreenVolumeControlDialog? = null
        later { volume = meeting.supportFragmentManager.findFragmentByTag("screen volume") as ScreenVolumeControlDialog?; volume?.view != null }
        val remote = volume!!.requireView().findViewById<View>(R.id.remote_root)
        val mic = remote.findViewById<SwitchCompat>(R.id.mute_switch)
        later { mic.isChecked && volume!!.requireView().findViewById<View>(R.id.volume_group).visibility == View.VISIBLE }

        mic.performClick()
        later { desired.any { JSON.parseObject(it).getJSONObject("payload").getJSONObject("state").getString("mic_state") == "0" } }
        assertEquals(helper.getTvMemberListList().single().nickname, Screens.texts(volume!!.requireView()).first())
    }
}
