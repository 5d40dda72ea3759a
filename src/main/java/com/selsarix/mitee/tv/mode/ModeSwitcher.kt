/*
 * Sends setMiiteeMode with "1" or "0" to the guard, then posts ModeSwitchSuccessEvent straight
 * away without waiting for the guard.
 */
package com.selsarix.mitee.tv.mode

import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder
import org.greenrobot.eventbus.EventBus

/**
 * Switches the device into or out of Miitee mode, in which the large-screen app is the device's
 * home. The guard, the device's system app, makes the switch; the app hears it through
 * ModeSwitchSuccessEvent.
 */
object ModeSwitcher {
    fun enterMiiteeMode() = switch("1")

    fun exitMiiteeMode() = switch("0")

    private fun switch(mode: String) {
        MiteeTVGuardBinder.sendMap(mapOf("setMiiteeMode" to mode))
        EventBus.getDefault().post(ModeSwitchSuccessEvent())
    }
}
