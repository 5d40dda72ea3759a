/*
 * Puts the large-screen app into the states its tests need. start waits for the app's own login
 * and broker connection, and guard installs the guard package and wires its service into
 * bindService. reset undoes, mostly by reflection, the singleton state a previous test left in the
 * shared process. Waits go through PhoneUser.until, which advances the main looper clock as it
 * polls, while idleFor advances it by a fixed span. bluetooth and reset both overwrite the cached
 * Bluetooth read, because the app reads it only once.
 */
package com.selsarix.testing

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import androidx.fragment.app.Fragment
import com.selsarix.miitee.guard.GuardStandIn
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The large screen under test (run it with the "television" qualifier): its guard, another
 * program of the device, and the app's singletons that outlive a test's process.
 */
object LargeScreen {
    const val GUARD = "com.selsarix.miitee.guard"

    /**
     * Returns once the app, as the device started it, has logged the screen in and connected it.
     */
    fun start() {
        // All three conditions must hold. With until's default 15-second timeout, a screen that
        // never connects fails with timed out waiting.
        until { MiteeTVApp.loggedIn && com.selsarix.mitee.user.UserManager.getImUserInfo() != null && com.selsarix.mitee.tv.MqttStatus.isConnected() }
    }

    /** What a test's new process starts without: the app's state kept in singletons. */
    fun reset() {
        // the last test's screens and services, never destroyed, and its app stay subscribed
        val bus = EventBus.getDefault()
        @Suppress("UNCHECKED_CAST")
        val subscribers = (EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<Any, *>).keys.toList()
        // Only contexts, fragments and the app's companion are unregistered. Any other subscriber
        // keeps its registration.
        subscribers.filter { it is ContextWrapper || it is Fragment || it === MiteeTVApp.Companion }.forEach { bus.unregister(it) }
        MiteeTVApp.imLoginSuccess = false
        MiteeTVApp.loggedIn = false
        // only the large-screen app's start makes the process the large screen's
        com.selsarix.mitee.tv.utils.TvUtils::class.java.getDeclaredField("isTvPlatform").apply { isAccessible = true }.setBoolean(null, false)
        // an IM login loop whose retry the last test's looper never ran stays "looping", and no
        // later start logs the screen into IM
        val imInitializer = MiteeTVApp::class.java.getDeclaredField("imInitializer").apply { isAccessible = true }.get(null)
        // isLooping belongs to the imInitializer instance read from MiteeTVApp's static field
        // above, so it is set on that object and not statically.
        com.selsarix.mitee.tv.TvManager::class.java.getDeclaredField("isLooping").apply { isAccessible = true }.setBoolean(imInitializer, false)
        // This and the field clears after it leave the next start with no policy, MQTT service, UI
        // context, Bluetooth objects or code, as a new process would have.
        com.selsarix.mitee.config.PolicyConfigHolder.setPolicy(null)
        com.selsarix.mitee.tv.MqttStatus::class.java.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        // the large screen's sizes are read from the context of the app that started it
        Class.forName("com.selsarix.miitee.util.UIKt").getDeclaredField("initContext").apply { isAccessible = true }.set(null, null)
        for (field in listOf("server", "broadcastService", "connectionService")) {
            com.selsarix.mitee.tv.ble.BleClient::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        com.selsarix.mitee.tv.BleCodeHelper::class.java.getDeclaredField("code").apply { isAccessible = true }.set(null, null)
        advertises(false)
    }

    /**
     * Installs the guard with its meta-data, as the device's system app; its service answers the
     * app's bind. The app hears of it as of any install, and binds it three seconds later.
     */
    fun guard(meta: Map<String, Any> = mapOf("miitee_rooms_flag" to "meeting")): GuardStandIn {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = GUARD
            versionName = "1.0.11"
            @Suppress("DEPRECATION")
            versionCode = 10011
            applicationInfo = ApplicationInfo().apply {
                packageName = GUARD
                // The system uid gives the package the standing of a system app, as the real guard
                // has.
                uid = Process.SYSTEM_UID
                // Booleans go into the meta-data as booleans and every other value as its
                // toString, so an Int 5 is stored as the string "5".
                metaData = Bundle().apply { meta.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) } }
            }
        })
        // The service is created once and its binder handed to the shadow. Every bindService with
        // the guard's action and package then receives this same binder.
        val guard = Robolectric.buildService(GuardStandIn::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(GuardStandIn.ACTION).setPackage(GUARD), ComponentName(GUARD, GuardStandIn::class.java.name), guard.onBind(null)
        )
        // The PACKAGE_ADDED broadcast tells the app about the install. The three seconds of looper
        // time let its delayed bind come due, and until then waits for the connection.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$GUARD")))
        idleFor(Duration.ofSeconds(3))
        until { MiteeTVGuardBinder.isGuardConnected() }
        return guard
    }

    /**
     * The device's Bluetooth on (it is off by default) or off, as the app reads it: once, when it
     * first asks whether it may advertise.
     */
    fun bluetooth(on: Boolean) {
        // The shadow adapter and the app's cached flag are set together, because the app does not
        // read the adapter again after its first check.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)
        advertises(on)
    }

    private fun advertises(on: Boolean) {
        // The property is a lazy delegate. Writing its _value field makes later reads return on,
        // as if the property had already been computed.
        val read = Class.forName("com.selsarix.mitee.tv.utils.PropertiesKt").getDeclaredField("bluetoothEnable\$delegate").apply { isAccessible = true }.get(null)
        read.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(read, on)
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    fun until(timeoutMs: Long = 15_000, condition: () -> Boolean) = PhoneUser.until(timeoutMs, condition)

    /** Time passes on the app's clock. */
    fun idleFor(duration: Duration) {
        // The main clock jumps by the whole duration. The sleep gives the app's other threads time
        // to post their results, and the final idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
