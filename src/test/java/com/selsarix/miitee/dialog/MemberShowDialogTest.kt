/*
 * Drives the meeting's member panel against a signed-in phone user and a live meeting. Each test
 * creates the meeting through Meetings, opens MemberShowDialog with the meeting's own member lists
 * through panel, then clicks through the panel's views and checks what they open. The screen test
 * also talks to the device shadow over MQTT: it publishes a reported state for a joined screen
 * account and listens on the result topic for the desired state the app sends back. Every wait
 * goes through later, which advances the main looper before each check so that posted and delayed
 * UI work runs.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.login.SimpleWebViewActivity
import com.selsarix.miitee.meeting.MeetingMainActivity
import com.selsarix.miitee.member.view.MemberDetailDialogFragment
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.method.wrapper.AccountHttpMethodWrapper
import com.selsarix.mitee.user.UserManager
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MemberShowDialogTest {

    private val screens = Screens()
    /**
     * Built for each test instance, since JUnit makes a new instance for every test. The broker
     * address comes from the iot.hub.server system property, and MemoryPersistence keeps no
     * in-flight state on disk.
     */
    private val mqtt = MqttClient(System.getProperty("iot.hub.server"), "volume-test-screen", MemoryPersistence())

    @Before
    fun signIn() {
        StandIns.bindRoomService()
        PhoneApp.signIn()
    }

    @After
    fun close() {
        screens.close()
        // Only the screen test connects, so disconnect is tried only when a connection exists;
        // close runs either way to release the client.
        if (mqtt.isConnected) mqtt.disconnect()
        mqtt.close()
    }

    /**
     * Each poll first lets 300 ms of main-looper time pass, so work that the dialogs post with a
     * delay runs before the condition is read.
     */
    private fun later(condition: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); condition() }

    /** The member panel as the meeting's tools open it, with the meeting's screens and people. */
    private fun panel(meeting: MeetingMainActivity): MemberShowDialog {
        val helper = meeting.memberListHelper
        val panel = MemberShowDialog.newInstance(Bundle().apply {
            // putParcelableArrayList takes an ArrayList, so the helper's lists are copied; tv_key
            // holds the screens and normal_key the ordinary members.
            putParcelableArrayList("tv_key", ArrayList(helper.getTvMemberListList()))
            putParcelableArrayList("normal_key", ArrayList(helper.getNormalMemberListList()))
            putString("roomCode", meeting.roomCode)
        })
        panel.show(meeting.supportFragmentManager, "show member")
        // show commits the fragment asynchronously, so the view exists only after the looper has
        // run.
        later { panel.view != null }
        return panel
    }

    @Test
    fun aScreensControlInTheMemberPanelShowsItsReportedStateAndSendsTheMicSwitch() {
        val meeting = Meetings.create(screens)
        LargeScreenAccount()
        val screen = PhoneAccount("screen-digest-1", 2)
        screen.join(meeting.roomId!!)
        val info = HttpApi.get<AccountHttpMethodWrapper>(HttpModule.ACCOUNT).getUserInfoSyn(screen.token)!!.data!!
        // The shadow topics are keyed by product id and device name joined with a slash, both read
        // from the screen account's user info.
        val device = info.mqttProductId + "/" + info.mqttDeviceName
        val desired = CopyOnWriteArrayList<String>()
        mqtt.connect()
        // The dollar sign is escaped so Kotlin does not read $shadow as a template. Each message
        // on the result topic is kept as text in a thread-safe list, because the MQTT callback
        // runs off the test thread.
        mqtt.subscribe("\$shadow/operation/result/$device") { _, message -> desired.add(String(message.payload)) }
        mqtt.publish("\$shadow/operation/$device",
            """{"type":"update","state":{"reported":{"voice_vol":"50","voice_vol_max":"100","media_vol":"6","media_vol_max":"15","mic_state":"1","support_speaker":"1"}}}""".toByteArray(), 1, false)
        val helper = meeting.memberListHelper
        later { helper.getTvMemberListList().isNotEmpty() }

        val panel = panel(meeting)
        var control: View? = null
        later { control = panel.view?.findViewById(R.id.screen_control); control?.isShown == true }
        control!!.performClick()
        var volume: ScreenVolumeControlDialog? = null
        later { volume = meeting.supportFragmentManager.findFragmentByTag("screen volume") as ScreenVolumeControlDialog?; volume?.view != null }
        val remote = volume!!.requireView().findViewById<View>(R.id.remote_root)
        val mic = remote.findViewById<SwitchCompat>(R.id.mute_switch)
        // A checked mic and a visible volume group together show that the reported state has
        // reached the dialog before the switch is clicked.
        later { mic.isChecked && volume!!.requireView().findViewById<View>(R.id.volume_group).visibility == View.VISIBLE }

        mic.performClick()
        // Switching the mic off should come back on the result topic as a desired state whose
        // payload.state.mic_state is 0.
        later { desired.any { JSON.parseObject(it).getJSONObject("payload").getJSONObject("state").getString("mic_state") == "0" } }
        // The dialog's first text must be the screen's nickname, and single fails unless exactly
        // one screen is listed.
        assertEquals(helper.getTvMemberListList().single().nickname, Screens.texts(volume!!.requireView()).first())
    }

    @Test
    fun anotherMembersRowOpensTheirDetailWhoseReportOpensThePageForThem() {
        val meeting = Meetings.create(screens)
        PhoneAccount("bob").join(meeting.roomId!!)
        later { meeting.memberListHelper.getNormalMemberListList().size == 2 }
        // The only ordinary member whose uid differs from the signed-in user's is the one who just
        // joined.
        val bob = meeting.memberListHelper.getNormalMemberListList().single { it.uid != UserManager.getImUserInfo().uid }
        val rows = panel(meeting).requireView().findViewById<RecyclerView>(R.id.member_list_mew_rv)
        var row: View? = null
        // Only laid-out rows exist as children, so the search runs over childCount and retries
        // until the joined member's row is bound.
        later { row = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { Screens.texts(it).contains(bob.nickname) }; row != null }
        row!!.performClick()

        var detail: MemberDetailDialogFragment? = null
        later { detail = meeting.supportFragmentManager.findFragmentByTag("MemberDetailDialogFragment") as MemberDetailDialogFragment?; detail?.view != null }
        assertTrue(Screens.texts(detail!!.requireView()).contains(bob.nickname))
        detail!!.requireView().findViewById<View>(R.id.more).performClick()
        detail!!.requireView().findViewById<View>(R.id.report).performClick()

        // The report action starts SimpleWebViewActivity, which Robolectric records instead of
        // launching; its url must end with the member's uid.
        val report = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SimpleWebViewActivity::class.java.name, report.component!!.className)
        assertTrue(report.getStringExtra("url")!!.endsWith("&uid=" + bob.uid))
    }
}
