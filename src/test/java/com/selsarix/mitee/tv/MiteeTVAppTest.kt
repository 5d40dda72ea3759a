/*
 * Tests the TV app under Robolectric as a television device. Most tests call LargeScreen.start,
 * then act through the server's HTTP APIs or by posting EventBus events, and wait with
 * LargeScreen.until for the app's reaction. The server-side actions include sending messages to
 * the screen's Miitee ID, writing its shadow and logging out its token. Two tests instead build
 * MQTTService directly from command intents. The token and screen properties are getters, so each
 * read sees the user info as it stands, including after a re-login.
 */
package com.selsarix.mitee.tv

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import com.selsarix.miitee.mqtt.service.MQTTService
import com.selsarix.mitee.config.PolicyConfigHolder
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.tv.event.LeaveMeetingEvent
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import com.selsarix.testing.StandIns
import com.tencent.iot.hub.device.java.core.mqtt.TXMqttConnection
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class MiteeTVAppTest {

    /**
     * A getter rather than a stored value, so the logout test sees the new token once the app logs
     * in again.
     */
    private val token get() = UserManager.getUserInfo().access_token
    private val screen get() = UserManager.getImUserInfo()

    private fun sendToScreen(key: String, subKey: String, content: String) {
        // The content, itself JSON text, is passed through toJSONString, so it lands as a quoted,
        // escaped string value; {"did":"x"} becomes "{\"did\":\"x\"}" rather than a nested object.
        val json = """{"miitee_id":"${screen.miitee_id}","key":"$key","sub_key":"$subKey","content":${com.alibaba.fastjson.JSON.toJSONString(content)}}"""
        assertTrue(ApiFactory.create(HttpConfig2.ACCOUNT).sendMsgByMiteeId(token, json).isSuccess)
    }

    @Test
    fun startLogsTheDeviceInAndReportsItsStateOverMqtt() {
        LargeScreen.start()

        assertTrue(MiteeTVApp.loggedIn)
        assertEquals(8, screen.miitee_id.length)
        // the server knows the screen by its Miitee ID, and holds what it reported over MQTT
        assertEquals(screen.imUid, ApiFactory.create(HttpConfig2.ACCOUNT).getImUidByMiteeId(token, screen.miitee_id).data.im_uid)
        // A voice_vol in the shadow report is the evidence that the app reported its state after
        // logging in.
        LargeScreen.until {
            ApiFactory.create(HttpConfig2.DEVICE_SERVICE).getScreenShadow(token, screen.uid).data.getShadowReport().voice_vol != null
        }
    }

    @Test
    fun aPublishAskedBeforeMqttConnectsLeavesTheServiceRunning() {
        // Sends cmd 2 with a topic and message but no earlier cmd 1, so the service has no
        // connection yet; the test passes if create, startCommand and destroy throw nothing.
        val publish = Intent().putExtra("cmd", 2).putExtra("topic", "screen/data").putExtra("message", "{}")
        Robolectric.buildService(MQTTService::class.java, publish).create().startCommand(0, 1).destroy()
    }

    @Test
    fun aDestroyedMqttServiceClosesItsConnection() {
        val connect = Intent().putExtra("cmd", 1).putExtra("productId", "closing").putExtra("deviceName", "screen")
        val service = Robolectric.buildService(MQTTService::class.java, connect).create().startCommand(0, 1)
        // Reads the private mMqttCore field by reflection; the cast fails the test if the field
        // holds another type.
        val core = MQTTService::class.java.getDeclaredField("mMqttCore").apply { isAccessible = true }.get(service.get()) as TXMqttConnection
        LargeScreen.until { core.isConnected }
        // Destroys only after the connection is up, so the later wait shows that destroying is
        // what disconnects it.
        service.destroy()
        LargeScreen.until { !core.isConnected }
    }

    @Test
    fun theSameDeviceLogsBackIntoItsOwnAccount() {
        LargeScreen.start()
        val first = screen.uid
        val firstToken = token

        // the server no longer takes the screen's token, as once it expired; the app's next request meets that
        assertTrue(HttpApi.get(HttpModule.ACCOUNT).getLogout(firstToken)!!.isSuccess)
        EventBus.getDefault().post(LeaveMeetingEvent())
        LargeScreen.until { token != firstToken }
        // Looking up the same Miitee ID with the new token must give the first uid, meaning the
        // same account.
        assertEquals(first, ApiFactory.create(HttpConfig2.ACCOUNT).getImUidByMiteeId(token, screen.miitee_id).data.uid)
    }

    @Test
    fun aMeetingPlatformFetchesItsPolicyWhenItRefreshes() {
        LargeScreen.start()
        // The policy is placed on StandIns.backend before the refresh, so a non-null holder
        // afterwards shows it was fetched.
        StandIns.backend!!.policy(13, """{"rtc":"trtc"}""")
        LargeScreen.guard(mapOf("miitee_rooms_flag" to "meeting"))

        EventBus.getDefault().post(LeaveMeetingEvent())
        LargeScreen.until { PolicyConfigHolder.getPolicy() != null }
    }

    @Test
    fun aVolumeThePhoneSetsReachesTheScreen() {
        LargeScreen.start()
        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // the screen reports its volumes once it hears its shadow; MQTT connects before that
        LargeScreen.until { ApiFactory.create(HttpConfig2.DEVICE_SERVICE).getScreenShadow(token, screen.uid).data.getShadowReport().voice_vol != null }

        // Writes media_vol "4" to the shadow as the phone would; the app must apply it to
        // STREAM_MUSIC.
        ApiFactory.create(HttpConfig2.DEVICE_SERVICE).reportScreenShadow(token, screen.uid, """{"media_vol":"4"}""")
        LargeScreen.until { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4 }
    }

    @Test
    fun rightsNotesForAnotherDeviceAreDropped() {
        LargeScreen.start()
        val heard = mutableListOf<String?>()
        // EventBus needs an object with @Subscribe methods, so the listener is an anonymous
        // object, unregistered at the end.
        val subscriber = object {
            @Subscribe
            fun on(event: RightsNotifyEvent) {
                heard.add(event.msg?.subKey)
            }
        }
        EventBus.getDefault().register(subscriber)

        sendToScreen("RightsNotify", "RoomUserCountLimitReached", """{"did":"another-device"}""")
        sendToScreen("RightsNotify", "RoomScreenCountLimitReached", """{"did":"${com.selsarix.mitee.tv.utils.DeviceIdentity.getLocalDid()}"}""")
        LargeScreen.until { heard.isNotEmpty() }
        // The foreign note was sent first, so a list holding only the second subKey shows the
        // first was not delivered.
        assertEquals(listOf<String?>("RoomScreenCountLimitReached"), heard)
        EventBus.getDefault().unregister(subscriber)
    }

    @Test
    fun anInviteOverMqttOpensTheMeetingWait() {
        LargeScreen.start()

        sendToScreen("inviteMeeting", "", """{"room_id":"r1","inviter":"u2","traceparent":"t1"}""")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: android.content.Intent? = null
        // nextStartedActivity takes each started intent off the queue, so the lambda keeps it in
        // started.
        LargeScreen.until { started = app.nextStartedActivity; started != null }
        assertEquals(MiiteeTVImActivity::class.java.name, started!!.component!!.className)
        assertEquals("r1", started!!.getStringExtra("roomId"))
        // The inviter extra is only checked for presence, not compared with "u2".
        assertNotNull(started!!.getStringExtra("inviter"))
    }
}
