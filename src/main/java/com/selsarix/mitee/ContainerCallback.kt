/*
 * Only the first three methods have no default and must be implemented; the rest do nothing unless
 * overridden. Board events pass the BaseContainerCallback that raised them, so a host with several
 * containers can tell them apart.
 */
package com.selsarix.mitee

import android.view.View
import androidx.fragment.app.Fragment
import com.selsarix.mitee.container.BaseContainerCallback

/**
 * What a meeting container tells its host. The host overrides what it handles.
 */
interface ContainerCallback {
    fun onContainerResumed(container: Fragment)
    fun onResumeEnabled(enabled: Boolean)
    fun onStoragePermissionGranted()

    /** A board could not be created or joined. */
    fun onBoardCreateError(container: BaseContainerCallback, code: Int, msg: String?) {}

    /** A board has its history and can be drawn on. */
    fun onBoardReady(container: BaseContainerCallback) {}

    /** The board's close button. */
    fun onCloseRequested() {}

    fun onEndShareScreen(container: BaseContainerCallback) {}

    // the buttons of the pad's own empty container
    fun onContentClick() {}
    fun onWhiteBoardClick() {}
    fun onConnectScreenClick() {}
    fun onExtraClick() {}
    fun onControlScreen(view: View) {}
}
