/*
 * Four commands with no arguments; each implementer decides how the screen changes.
 */
package com.selsarix.miitee.meeting.view.base

/**
 * 会议控制视图操作接口，由 BaseMeetingControllerPresenter 调用
 */
interface IMeetingControllerView {

    fun onFullScreen()

    fun startFollowMode()

    fun stopShareFile()

    fun startSpeechMode()
}
