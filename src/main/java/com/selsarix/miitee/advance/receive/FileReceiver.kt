/*
 * Bridges IM file messages to the app. start adds one listener to the IM SDK's message manager.
 * That listener turns each incoming message that carries a file element into a ReceiveFileMsgEvent
 * on the default EventBus and ignores all other messages. A screen that gets the event passes the
 * element back to download. download has the IM SDK fetch the file and relays progress, success
 * and failure to a DownloadCallback together with the local path.
 */
package com.selsarix.miitee.advance.receive

import android.util.Log
import com.selsarix.miitee.advance.dump.FileUtil
import com.selsarix.mitee.user.AppContextProvider
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMFileElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * Receives the files that come over IM (a large screen sends its logs this way): once started,
 * each file message is posted as a ReceiveFileMsgEvent, and download saves its file into the
 * app's "receive" folder under the name it was sent with.
 */
class FileReceiver private constructor() {

    private val msgListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            // A null message, or one without a file element, ends here.
            val fileElem = msg?.fileElem ?: return
            Log.d(tag(), "receive file ${fileElem.fileName} (${fileElem.fileSize}) from ${msg.sender}")
            EventBus.getDefault().post(ReceiveFileMsgEvent(fileElem))
        }
    }

    fun tag() = "MiteeFileReceiver"

    /** Listens for file messages; the IM SDK keeps one listener however often this is called. */
    fun start() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener)
    }

    fun download(fileElem: V2TIMFileElem, callback: DownloadCallback) {
        // Only the last segment of the sent name is kept, so a name such as "logs/tv.log" is saved
        // as tv.log in the receive folder.
        val file = File(FileUtil.getFilePath(AppContextProvider.context, "receive"), File(fileElem.fileName).name).absolutePath
        Log.d(tag(), "download ${fileElem.fileName} to $file")
        fileElem.downloadFile(file, object : V2TIMDownloadCallback {
            override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
                callback.onProgress(progressInfo.currentSize, progressInfo.totalSize, file)
            }

            override fun onSuccess() {
                callback.onSuccess(file)
            }

            override fun onError(code: Int, desc: String?) {
                callback.onFail(code, desc, file)
            }
        })
    }

    companion object {
        /**
         * One receiver for the process, so every call to start adds the same listener object.
         */
        val instance = FileReceiver()
    }
}
