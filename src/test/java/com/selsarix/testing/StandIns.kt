package com.selsarix.testing

import com.tencent.imsdk.v2.V2TIMCloud
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import stubs.backend.Backend
import stubs.backend.ImCloud
import java.net.URI

/**
 * Before each Robolectric test, ahead of the app's start: a fresh backend stand-in on the port
 * that the mitee.base.url setting names (pom.xml sets it for the tests), joined to the IM stand-in.
 */
class StandIns : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        backend?.stop()
        V2TIMCloud.reset()
        backend = Backend(URI(System.getProperty("mitee.base.url")).port).im(ImCloud()).start()
    }

    companion object {
        @JvmStatic
        var backend: Backend? = null
            private set
    }
}
