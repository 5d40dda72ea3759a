/*
 * An immutable snapshot of audio device state. It reports whether input and output devices exist
 * and whether each one is in use.
 */
package com.selsarix.mitee.event

import java.io.Serializable

class AudioDeviceChangedEvent(
    /**
     * 是否存在输入设备。
     */
    val inputAvailable: Boolean,
    /**
     * 是否存在输出设备。
     */
    val outputAvailable: Boolean,
    /**
     * 是否正在使用输入设备(麦克风)。
     */
    val isInputOn: Boolean,
    /**
     * 是否正在使用输出设备。
     */
    val isOutputOn: Boolean,
) : Serializable {
    /**
     * Joins all four flags into one string.
     */
    override fun toString(): String {
        return "AudioDeviceChangedEvent{" +
                "inputAvailable=" + inputAvailable +
                ", outputAvailable=" + outputAvailable +
                "}, isInputOn=" + isInputOn +
                ", isOutputOn=" + isOutputOn
    }
}
