/*
 * Turns the layout's microphone state off; skipped when the layout is null.
 */
package com.selsarix.mitee.tv

/**
 * 获取不可用到音频输入设备回调
 */
internal fun MiteeTVActivity.onInputAudioUnavailable() {
    miteeLayout?.setMicState(false)
}
