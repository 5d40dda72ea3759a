/*
 * Keeps at most one live board in a process-wide instance. createBoard uninitialises any previous
 * board before building the new one, and release clears it. createBoard returns the board and
 * reports code 0 to its callback at once, before the board's own onTEBInit can arrive.
 */
package com.selsarix.mitee.container.whiteboard

import android.content.Context
import android.util.Log
import com.tencent.teduboard.TEduBoardController

/**
 * Holds the one board of the process. createBoard joins the board of a room; the board then tells
 * its callbacks onTEBInit and onTEBHistroyDataSyncCompleted.
 */
class WhiteBoardSdk private constructor() {
    private var controller: TEduBoardController? = null

    fun interface BoardCreateCallback {
        fun onResult(code: Int, msg: String?, controller: TEduBoardController?)
    }

    fun createBoard(
        context: Context,
        sdkAppId: Int,
        userId: String?,
        userSig: String?,
        roomId: Int,
        callback: BoardCreateCallback?
    ): TEduBoardController {
        // Calling createBoard again, for another room, replaces the board instead of keeping two.
        release()
        Log.d(TAG, "createBoard, roomId=$roomId, userId=$userId")
        val board = TEduBoardController(context)
        board.init(TEduBoardController.TEduBoardAuthParam(sdkAppId, userId, userSig), roomId, TEduBoardController.TEduBoardInitParam())
        controller = board
        // Success is reported synchronously on the caller's thread, with code 0 and no message.
        callback?.onResult(0, null, board)
        return board
    }

    fun release() {
        controller?.uninit()
        controller = null
    }

    companion object {
        private const val TAG = "MiteeBoard"

        /** The pen colour checked before the board tells its own: white. */
        const val DEFAULT_CHECKED_INDEX = 0

        /**
         * Created with the companion, so getInstance always returns the same object.
         */
        private val instance = WhiteBoardSdk()

        @JvmStatic
        fun getInstance(): WhiteBoardSdk = instance

        @JvmStatic
        fun init() {
            // Only logs whether a board exists; it creates nothing.
            Log.d(TAG, "init, board created=${instance.controller != null}")
        }
    }
}
