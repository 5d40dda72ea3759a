/*
 * Turns the layout's microphone state on; skipped when the layout is null.
 */
package com.selsarix.mitee.tv

/**
 * 获取到可用的收音设备回调
 */
internal fun MiteeTVActivity.onInputAudioAvailable() {
    miteeLayout?.setMicState(true)
}
