/*
 * Passes meeting-controller requests to an IMeetingControllerView: full screen, follow mode,
 * stopping file sharing and speech mode. Each method makes exactly one call on the view, and every
 * call does nothing when the view is null.
 */
package com.selsarix.miitee.meeting.view.base

/**
 * ================================================
 * 　　　　　　　　 く__ﾉ
 * <p>
 * <p> 文件描述：会议控制视图基础Presenter类
 * ================================================
 */
class BaseMeetingControllerPresenter(private val iView: IMeetingControllerView?) {

    /**
     * 进入全屏模式
     */
    fun onFullScreen() {
        iView?.onFullScreen()
    }

    /**
     * 进入共享屏模式
     */
    fun startFollowMode() {
        iView?.startFollowMode()
    }

    /**
     * 退出文件分享
     */
    fun stopShareFile() {
        iView?.stopShareFile()
    }

    /**
     * 进入演讲者模式
     */
    fun startSpeechMode() {
        iView?.startSpeechMode()
    }

}
