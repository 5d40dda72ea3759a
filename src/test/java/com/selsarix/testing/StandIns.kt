package com.selsarix.testing

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.room.MultiInstanceInvalidationService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.utils.SpUtil
import com.tencent.imsdk.v2.V2TIMCloud
import io.moquette.broker.Server
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.backend.Backend
import stubs.backend.ImCloud
import java.net.URI
import java.util.Properties

/**
 * Before each Robolectric test, ahead of the app's start: a fresh backend stand-in on the port
 * that the mitee.base.url setting names (pom.xml sets it for the tests), joined to the IM stand-in.
 * Tests of the large screen call mqtt() for the broker that iot.hub.server names.
 */
class StandIns : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        backend?.stop()
        V2TIMCloud.reset()
        // The app's stores keep what they read in statics, which outlive the test's preferences.
        // The previous test's preferences are emptied as well: its threads still at work (the
        // cloud drive's checks) read them again through the previous app until this one starts.
        UserGlobal.appContext?.getSharedPreferences(SpUtil.FILE, Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
        for (field in listOf("miteeUserInfo", "dongleUserInfo", "imUserInfo", "selsarixToken")) {
            UserInfoHelper::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        TencentImManagerImpl.newInstance().clearLoginStatus()
        backend = Backend(URI(System.getProperty("mitee.base.url")).port).im(ImCloud()).start()
    }

    companion object {
        @JvmStatic
        var backend: Backend? = null
            private set
        private var broker: Server? = null

        /**
         * Robolectric binds no service by itself: binds Room's invalidation service, which the
         * cloud file table (FileDBManager) opens with, to its real binder, as on a device. Call it
         * once the application is up, before the table opens.
         */
        @JvmStatic
        fun bindRoomService() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MultiInstanceInvalidationService::class.java),
                Robolectric.setupService(MultiInstanceInvalidationService::class.java).onBind(Intent()))
        }

        /** Starts the MQTT broker once, and joins this test's backend to it. */
        @JvmStatic
        fun mqtt(): Backend {
            val url = System.getProperty("iot.hub.server")
            if (broker == null) {
                broker = Server().apply {
                    startServer(Properties().apply {
                        setProperty("host", "127.0.0.1")
                        setProperty("port", URI(url).port.toString())
                        setProperty("allow_anonymous", "true")
                        setProperty("persistence_enabled", "false")
                    })
                }
            }
            return backend!!.mqtt(url)
        }
    }
}
