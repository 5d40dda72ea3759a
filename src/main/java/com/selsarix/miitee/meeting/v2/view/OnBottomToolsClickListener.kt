package com.selsarix.miitee.meeting.v2.view

/**
 * What the meeting's bottom tools ask of their presenter.
 */
interface OnBottomToolsClickListener {
    /** The share button, once storage may be read. */
    fun onStorageGranted()

    /** Hold to talk: false while held (the mic opens), true when let go. */
    fun onVoiceStateChanged(mute: Boolean)

    /** The voice button: join or leave the call. */
    fun onQuickActionClicked()
}
