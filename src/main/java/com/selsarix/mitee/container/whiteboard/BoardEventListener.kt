/*
 * Every method has an empty body, so an instance can be registered as it is. Events that a
 * subclass leaves alone, errors and warnings included, are dropped silently.
 */
package com.selsarix.mitee.container.whiteboard

import com.tencent.teduboard.TEduBoardController

/**
 * A board callback that does nothing, so a container overrides only what it handles.
 */
open class BoardEventListener : TEduBoardController.TEduBoardCallback {
    override fun onTEBError(code: Int, msg: String?) {}
    override fun onTEBWarning(code: Int, msg: String?) {}
    override fun onTEBInit() {}
    override fun onTEBHistroyDataSyncCompleted() {}
    override fun onTEBSyncData(data: String?) {}
    override fun onTEBUndoStatusChanged(canUndo: Boolean) {}
    override fun onTEBRedoStatusChanged(canRedo: Boolean) {}
    override fun onTEBImageStatusChanged(boardId: String?, url: String?, status: Int) {}
    override fun onTEBSetBackgroundImage(url: String?) {}
    override fun onTEBSnapshot(path: String?, code: Int, msg: String?) {}
    override fun onTEBOfflineWarning(count: Int) {}
}
