/*
 * Exercises the services the app exports to other apps on the device. They are bound by component
 * name, as those apps would do. `bind` calls bindService and waits for the connection, then turns
 * the binder into an interface with the AIDL `asInterface` it is given. `Joins` collects join
 * requests off the event bus. The `@After` hook resets the global in-meeting flag one test sets,
 * because that flag is process-wide and would carry into later tests.
 */
package com.selsarix.mitee.tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.IBinder
import com.selsarix.miitee.tv.aidl.IMiiteeTVImService
import com.selsarix.mitee.api.MiteeData
import com.selsarix.mitee.api.MiteeDataListener
import com.selsarix.mitee.api.MiteeServiceStub
import com.selsarix.mitee.tv.provider.MiteeContentService
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserManager
import com.selsarix.testing.LargeScreen
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The screen's services for the device's other apps: they bind or broadcast as such an app would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class OtherAppsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun leaveTheMeeting() {
        // Runs after every test, even one that failed midway, so no test starts out "in a
        // meeting".
        UserGlobal.isUserInMeeting = false
    }

    /** Binds the app's exported service by its name, as another app of the device does. */
    private fun <T> bind(service: Class<*>, asInterface: (IBinder) -> T): T {
        // Set in the connection callback. `until` drives the looper until it arrives, and a
        // disconnect is ignored.
        var bound: T? = null
        // An explicit component in this app's package, so the bind does not rely on any intent
        // filter.
        app.bindService(Intent().setComponent(ComponentName(app.packageName, service.name)), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) { bound = asInterface(binder) }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        LargeScreen.until { bound != null }
        return bound!!
    }

    @Test
    fun anotherAppReadsTheScreensIdAndHearsOfItsChangesAndOfTheNetworksLoss() {
        LargeScreen.start()
        val id = UserManager.getImUserInfo().miitee_id
        val miitee = bind(MiteeContentService::class.java) { MiteeServiceStub.Stub.asInterface(it) }
        // not ready until the screen's IM is logged in: the home does it
        assertNull(miitee.miteeData)

        // A copy-on-write list, so the listener can add entries while the test reads or clears it.
        val heard = CopyOnWriteArrayList<MiteeData?>()
        val listener = object : MiteeDataListener.Stub() {
            override fun onDataChanged(data: MiteeData?) { heard.add(data) }
        }
        // Registered before the home starts, so the listener hears the first change.
        miitee.addListener(listener)
        // the home shows the ID and its QR, and hands them on
        Robolectric.buildActivity(MiteeTVActivity::class.java).setup()
        LargeScreen.until { heard.isNotEmpty() }
        val url = "https://miitee.com/?m=sm&bc=$id"
        // The first notice carries the ID and the URL built from it.
        assertEquals(id, heard[0]!!.miiteeId)
        assertEquals(url, heard[0]!!.miiteeUrl)
        // Once IM is set up, a direct read returns the same ID and URL the listener heard.
        LargeScreen.until { MiteeTVApp.isImInited() }
        assertEquals(listOf(id, url), miitee.miteeData.let { listOf(it.miiteeId, it.miiteeUrl) })

        // the system tells of the network's loss (ConnectionChangeReceiver); the listeners hear null
        heard.clear()
        // A disconnected Wi-Fi network built through Robolectric's NetworkInfo shadow.
        val lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost))
        LargeScreen.until { null in heard }

        // Removes the listener, so it stops hearing changes after the test.
        miitee.removeListener(listener)
    }

    /**
     * Subscribes to join requests; the list takes adds from the bus while the test reads it.
     */
    class Joins {
        val requests = CopyOnWriteArrayList<MiteeRequestJoinEvent>()
        @Subscribe fun on(event: MiteeRequestJoinEvent) { requests.add(event) }
    }

    @Test
    fun anotherAppAsksTheScreenIntoAMeetingWakingItFromStandby() {
        LargeScreen.start()
        // Marking the guard as in standby lets the test see whether the join request wakes the
        // device.
        val guard = LargeScreen.guard()
        guard.standby = true
        val im = bind(MiiteeTVImService::class.java) { IMiiteeTVImService.Stub.asInterface(it) }
        // False here, before the test sets the global in-meeting flag.
        assertFalse(im.isInMeeting)
        val joins = Joins().also { EventBus.getDefault().register(it) }
        try {
            // The call wakes the device at once, but it starts no activity yet.
            im.startImInitAndJoinMeeting("room-7", "inviter-1", "00-trace-01")
            assertFalse(guard.standby)
            assertNull(shadowOf(app).peekNextStartedActivity())

            // five seconds after leaving standby the waiting screen opens and asks to join
            LargeScreen.idleFor(Duration.ofSeconds(5))
            LargeScreen.until { shadowOf(app).peekNextStartedActivity() != null }
            val waiting = shadowOf(app).nextStartedActivity
            assertEquals(MiiteeTVImActivity::class.java.name, waiting.component!!.className)
            assertEquals("room-7", waiting.getStringExtra("roomId"))
            Robolectric.buildActivity(MiiteeTVImActivity::class.java, waiting).setup()
            LargeScreen.until { joins.requests.isNotEmpty() }
            val join = joins.requests.single()
            // All three arguments reach the join event unchanged.
            assertEquals(listOf("room-7", "inviter-1", "00-trace-01"), listOf(join.roomId, join.inviter, join.traceparent))

            // in a meeting, a second request starts nothing
            UserGlobal.isUserInMeeting = true
            assertTrue(im.isInMeeting)
            im.startImInitAndJoinMeeting("room-8", null, null)
            // A second of idle time, after which nothing may have been started.
            LargeScreen.idleFor(Duration.ofSeconds(1))
            assertNull(shadowOf(app).peekNextStartedActivity())
        } finally {
            // Unregistering in `finally` keeps the collector off the bus even when an assertion
            // fails.
            EventBus.getDefault().unregister(joins)
        }
    }
}
