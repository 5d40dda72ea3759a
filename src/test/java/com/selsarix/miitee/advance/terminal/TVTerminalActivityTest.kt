/*
 * Tests the TV terminal tool against the IM service and the MQTT broker named by iot.hub.server.
 * The phone user connects to a large-screen account by its Miitee id and picks a log request. The
 * test's own MQTT client subscribes to every control topic and records each request published. The
 * screen's side is an IM text acknowledging the request, then a file message with a log. After
 * these the terminal lets the user view the log in ShowLogActivity.
 */
package com.selsarix.miitee.advance.terminal

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.R
import com.selsarix.miitee.advance.dump.ShowLogActivity
import com.selsarix.mitee.imlib.IMiteeMsg
import com.selsarix.testing.LargeScreenAccount
import com.selsarix.testing.PhoneUser
import com.selsarix.testing.PhoneUser.until
import com.selsarix.testing.Screens
import com.tencent.imsdk.v2.V2TIMCloud
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The large screen here is an account online in IM that hears its MQTT control topic, and
 * answers a request for its logs as the screen does: it says it got it, then sends the file.
 */
@RunWith(RobolectricTestRunner::class)
class TVTerminalActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val screens = Screens()
    /**
     * Closed in close(), which disconnects first only if connect succeeded.
     */
    private val mqtt = MqttClient(System.getProperty("iot.hub.server"), "terminal-test-screen", MemoryPersistence())

    @After
    fun close() {
        screens.close()
        if (mqtt.isConnected) mqtt.disconnect()
        mqtt.close()
    }

    @Test
    fun connectsByMiiteeIdAsksTheScreenForItsLogsAndShowsTheFileItSends() {
        val me = PhoneUser.signIn()
        val screen = LargeScreenAccount()
        // Copy-on-write, since the MQTT callback adds from the client's thread while the test
        // reads from its own.
        val requests = CopyOnWriteArrayList<String>()
        mqtt.connect()
        // Each + matches one topic level, so this hears the control topic under any two-level
        // prefix.
        mqtt.subscribe("+/+/control") { _, message -> requests.add(String(message.payload)) }

        TVTerminalActivity.start(app)
        val terminal = screens.follow() as TVTerminalActivity
        terminal.findViewById<EditText>(R.id.input)!!.setText(screen.miiteeId)
        terminal.findViewById<View>(R.id.connect)!!.performClick()
        // big_tv appears only after the connection succeeds, so the test waits for it before
        // clicking.
        until { terminal.findViewById<View>(R.id.big_tv) != null }
        terminal.findViewById<View>(R.id.big_tv)!!.performClick()

        until { requests.isNotEmpty() }
        // single: the first choice must have published exactly one request.
        val request = JSON.parseObject(requests.single())
        assertEquals("tv_terminal", request.getString("key"))
        assertEquals("request_start_log", request.getString("subKey"))
        // The request carries the phone user's IM uid, the one the screen's messages below are
        // sent to.
        assertEquals(me.imUid, JSON.parseObject(request.getString("content")).getString("imUid"))
        assertFalse(JSON.parseObject(request.getString("content")).getBooleanValue("onlyMiteeLog"))

        // back on the choices, Miitee's log alone is asked for
        terminal.findViewById<View>(R.id.back)!!.performClick()
        until { terminal.findViewById<View>(R.id.miitee_log) != null }
        terminal.findViewById<View>(R.id.miitee_log)!!.performClick()
        until { requests.size == 2 }
        // The second request, unlike the first, sets onlyMiteeLog true.
        assertTrue(JSON.parseObject(JSON.parseObject(requests[1]).getString("content")).getBooleanValue("onlyMiteeLog"))

        val received = IMiteeMsg().key("tv_terminal").subKey("received_start_log")
        // Sent from the screen's account to the phone user, which the terminal shows as a toast.
        screen.im.sendC2CTextMessage(received.toString(), me.imUid, null)
        until { ShadowToast.getTextOfLatestToast() == "大屏正在获取日志，请等待" }

        val viewLog = terminal.findViewById<Button>(R.id.button_view_log)!!
        // Viewing stays disabled until a file has been downloaded.
        assertFalse(viewLog.isEnabled)
        val log = File(app.cacheDir, "tv-miitee.log").apply { writeText("screen log line 1\n") }
        V2TIMCloud.sendC2CFileMessage(me.imUid, screen.imUid, log.path)
        until { viewLog.isEnabled }
        assertEquals("下载完成", terminal.findViewById<TextView>(R.id.status_text)!!.text)

        viewLog.performClick()
        val shown = screens.follow() as ShowLogActivity
        val content = shown.findViewById<TextView>(R.id.logContent)!!
        until { content.text.isNotEmpty() }
        assertTrue(content.text.contains("screen log line 1"))
    }
}
