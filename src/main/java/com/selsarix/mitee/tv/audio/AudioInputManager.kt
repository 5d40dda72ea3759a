/*
 * start can be called repeatedly; the monitor starts only once.
 */
package com.selsarix.mitee.tv.audio

/**
 * Starts watching the screen's audio inputs (AudioDeviceMonitor), as the backdoor shows them.
 */
object AudioInputManager {
    fun start() = AudioDeviceMonitor.startMonitor()
}
