/*
 * Runs before every Robolectric test, ahead of the app's creation, so each test gets a fresh
 * backend and fresh app state. It closes the last backend, puts back the crash handler, and clears
 * the app's statics and the EventBus main poster. It then starts a Backend with an ImCloud and
 * joins it to the JVM's single MQTT broker. What must reach across sandboxes, the running
 * backend's closer and the broker process, lives in system properties; backend itself is per
 * sandbox and read by tests. The setup assigns backend before calling mqtt(), which needs it.
 */
package com.selsarix.testing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.room.MultiInstanceInvalidationService
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.TencentCloudManager
import com.selsarix.miitee.util.trace.AppCrashHelper
import com.selsarix.miitee.util.trace.CrashLogManager
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.utils.SpUtil
import com.tencent.imsdk.v2.V2TIMCloud
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.backend.Backend
import stubs.backend.ImCloud
import java.io.File
import java.net.Socket
import java.net.URI

/**
 * Before each Robolectric test, ahead of the app's start: a fresh backend stand-in on the port
 * that the mitee.base.url setting names (pom.xml sets it for the tests), joined to the IM stand-in.
 * and the MQTT broker that iot.hub.server names, which the backend publishes to.
 */
class StandIns : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Sandboxes (another graphics mode, other shadows) share the JVM and its ports, not these
        // statics: the last test's backend is stopped whichever sandbox started it.
        (System.getProperties()[RUNNING_BACKEND] as? AutoCloseable)?.close()
        V2TIMCloud.reset()
        // Puts back the handler the companion captured, replacing any that the last test's app
        // set.
        Thread.setDefaultUncaughtExceptionHandler(processCrashHandler)
        // Robolectric calls this before it prepares the main looper. A sandbox's first test has no
        // app state to reset yet; touching it now would make the default EventBus without the
        // main looper, and every ThreadMode.MAIN subscriber would run on the posting thread.
        if (Looper.getMainLooper() != null) reset()
        val started = Backend(URI(System.getProperty("mitee.base.url")).port).im(ImCloud()).start()
        // Assigned before mqtt() below, which dereferences backend with !! and would throw on a
        // sandbox's first test otherwise.
        backend = started
        System.getProperties()[RUNNING_BACKEND] = AutoCloseable { started.stop() }
        // The large screen connects to it from its start, ahead of the test.
        mqtt()
        if (Looper.getMainLooper() != null) resetMainThreadPoster()
    }

    /**
     * The bus hands ThreadMode.MAIN events to the main looper with one message at a time. Robolectric
     * empties the looper between tests: a message that the last test's looper never ran is gone,
     * and the poster would wait for it for ever, delivering no MAIN event posted off the main
     * thread again. Its events, the last test's, are dropped with it. Done last, as close to
     * Robolectric's own reset of the looper as a plugin gets.
     */
    private fun resetMainThreadPoster() {
        val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault())
        // EventBus's poster enqueues under its own monitor, so holding it keeps another thread
        // from adding an event between the draining and the flag's reset.
        synchronized(poster) {
            val queue = poster.javaClass.getDeclaredField("queue").apply { isAccessible = true }.get(poster)
            val poll = queue.javaClass.getDeclaredMethod("poll").apply { isAccessible = true }
            while (poll.invoke(queue) != null) continue
            // With handlerActive false, the next enqueue sends a new message to the main looper
            // instead of waiting on the lost one.
            poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
        }
    }

    /** What the last test of this sandbox left in the app's singletons. */
    private fun reset() {
        // The app's stores keep what they read in statics, which outlive the test's preferences.
        // The previous test's preferences are emptied as well: its threads still at work (the
        // cloud drive's checks) read them again through the previous app until this one starts.
        UserGlobal.appContext?.getSharedPreferences(SpUtil.FILE, Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
        for (field in listOf("miteeUserInfo", "dongleUserInfo", "imUserInfo", "selsarixToken")) {
            // A null receiver works because these fields are static; a renamed or removed field
            // throws NoSuchFieldException here and fails every test's setup.
            UserInfoHelper::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // The HTTP engine keeps the wrappers that the first init made, with that app's config (its
        // device id): a phone after a large screen would log in with the screen's id.
        HttpEngine.default.httpMethodWrapperMap.clear()
        TencentImManagerImpl.newInstance().clearLoginStatus()
        // A login that the last test's IM dropped stays "running"; Robolectric's clock starts again
        // each test, so the app's ten-second guard against a second login would never lapse.
        // A login whose answer the last test's looper never ran stays "running", and holds back
        // every login for 10 s of a clock that each test starts again.
        TencentImManagerImpl::class.java.getDeclaredField("isLoginRunning").apply { isAccessible = true }.setBoolean(TencentImManagerImpl.newInstance(), false)
        // The crash handler goes in once a process, and reads its folder (the test's) then.
        AppCrashHelper::class.java.getDeclaredField("inited").apply { isAccessible = true }.setBoolean(null, false)
        CrashLogManager::class.java.getDeclaredField("dir").apply { isAccessible = true }.set(null, null)
        CrashLogManager.getLogList().clear()
        LargeScreen.reset()
        // The cloud drive's manager is made once a process: a test gets its own, not the last
        // test's, whose space may have failed to load (under that test's expired sign-in; the
        // upload's retry does nothing while the login's load runs, and the upload is dropped) and
        // whose upload queue still holds the files that it never uploaded.
        CloudManagerFactory::class.java.getDeclaredField("manager").apply { isAccessible = true }.run {
            get(null)?.let { EventBus.getDefault().unregister(it) }
            set(null, null)
        }
        (CloudManagerFactory::class.java.getDeclaredField("sManagerMaps").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        TencentCloudManager.uploadMap.clear()
    }

    companion object {
        @JvmStatic
        var backend: Backend? = null
            private set
        /**
         * Taken when the companion initializes, at a sandbox's first setup; the default handler is
         * one per JVM, so it is whatever was installed at that moment.
         */
        private val processCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        /**
         * Keys into System properties, which all of one JVM's sandboxes share, unlike the
         * companion's fields.
         */
        private const val RUNNING_BACKEND = "standins.backend"
        private const val RUNNING_BROKER = "standins.broker"

        /**
         * Robolectric binds no service by itself: binds Room's invalidation service, which the
         * cloud file table (FileDBManager) opens with, to its real binder, as on a device. Call it
         * once the application is up, before the table opens.
         */
        @JvmStatic
        fun bindRoomService() {
            val app = RuntimeEnvironment.getApplication()
            // Registers the component with this service's binder, so the app's bindService gets
            // it; onBind is given an empty Intent.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
                Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent()))
        }

        /**
         * Starts the MQTT broker, Debian's mosquitto, once in the JVM (it goes with the JVM), waits
         * until it listens, and joins this test's backend to it.
         */
        @JvmStatic
        fun mqtt(): Backend {
            val url = System.getProperty("iot.hub.server")
            val port = URI(url).port
            // The shared property makes this happen once per JVM; later tests and sandboxes reuse
            // the running broker.
            if (System.getProperties()[RUNNING_BROKER] == null) {
                val mosquitto = File("/usr/sbin/mosquitto").takeIf { it.canExecute() }?.path ?: "mosquitto"
                // Output and errors both go to target/mosquitto.log under the working directory,
                // which each start overwrites.
                val broker = ProcessBuilder(mosquitto, "-p", port.toString()).redirectErrorStream(true)
                    .redirectOutput(File("target/mosquitto.log")).start()
                Runtime.getRuntime().addShutdownHook(Thread { broker.destroy() })
                System.getProperties()[RUNNING_BROKER] = broker
                while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                    check(broker.isAlive) { "mosquitto did not start, see target/mosquitto.log" }
                    Thread.sleep(20)
                }
            }
            // Joins backend to the broker on each call, so every setup's new backend is joined.
            return backend!!.mqtt(url)
        }
    }
}
