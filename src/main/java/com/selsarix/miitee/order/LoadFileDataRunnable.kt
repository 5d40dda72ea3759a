/*
 * Runs on the IO thread to fetch one page of the dialog's room files and turn each server record
 * into a FileData in the shared list OrderFileListDialog.orderFileList. The list is cleared before
 * it is refilled, so each load replaces the old contents. This also happens when the HTTP wrapper
 * is missing or the response has no data. Records without metaData are skipped, and an exception
 * while building one item drops only that item. It always ends by posting LoadFileDoneRunnable to
 * the UI thread.
 */
package com.selsarix.miitee.order

import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.util.Utils
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.http.HttpEngine
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.data.room.MiteeRoomShareFile
import com.selsarix.mitee.http.method.wrapper.ShareFileHttpMethodWrapper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.user.UserInfoHelper

internal class LoadFileDataRunnable(val dialog: OrderFileListDialog, private val pageIndex: Int) : Runnable{
    override fun run() {
        val wrapper = HttpEngine.default.get(HttpModule.SHARE_FILE) as ShareFileHttpMethodWrapper?
        var originData: List<MiteeRoomShareFile>? = null
        if (wrapper != null) {
            val miteeUserInfo = UserInfoHelper.getMiteeUserInfo()
            // The request passes the user's access token (null if no user info), the room id, a
            // count of 100 and the requested pageIndex.
            val resp = wrapper.getRoomFileList(
                miteeUserInfo?.access_token,
                dialog.roomId,
                100,
                pageIndex
            )
            originData = resp?.data
        }
        // Cleared even when originData is null, so a failed fetch leaves the list empty and the
        // dialog shows its empty view.
        OrderFileListDialog.orderFileList.clear()
        if (originData != null) {
            for (file in originData) {
                if (file.metaData == null) continue
                val item: FileData = FileData()
                try {
                    item.meta_data = file.meta_data
                    item.fileName = file.metaData?.filename.toString()
                    try {
                        // Uses the share time parsed with MiteeRoom.sdf; if share_time is missing
                        // or malformed, it falls back to the metadata's addtime.
                        val ts = MiteeRoom.sdf.parse(file.share_time).time
                        item.addTime = ts
                    } catch (e: Exception) {
                        e.printStackTrace()
                        item.addTime = file.metaData.addtime
                    }
                    item.file_size = file.metaData.filesize
                    item.creator = file.sharer?.nickname
                    item.file_key = file.file_key


                    item.fileId = file.metaData.fileid
                    // The type is derived from file_key; it becomes the suffix and, through
                    // FormatEnum, the format.
                    val fileType = DocumentUtil.getFileType(item.file_key)
                    val formatEnum = FormatEnum.getFormat(fileType)
                    item.suffix = fileType
                    item.format = formatEnum.type
                    item.cover = file.cover_url
                    if (file.sharer != null) {
                        Log.e(
                            "MiteeFile",
                            "item uid = ${file.sharer.uid},login uid = ${
                                TencentImManagerImpl.newInstance().loginUserInfo?.uid
                            }, item did = ${file.sharer.did}, current did = ${Utils.getUniquePsuedoID()}"
                        )
                        // True only when the sharer's uid equals the logged-in IM uid;
                        // TextUtils.equals also counts two nulls as equal. With no sharer, the
                        // flag keeps its default.
                        item.isSelfFile =
                            TextUtils.equals(
                                file.sharer.uid,
                                TencentImManagerImpl.newInstance().loginUserInfo?.uid
                            )
                    }
                    // A null status counts as a valid link; only a status equal to 11 marks the
                    // file invalid, and the dialog then refuses to open it.
                    item.isInvalidFileLink = file.status != null && file.status == 11
                    // These assignments only take effect if item.metaData is non-null after
                    // meta_data was assigned above.
                    item.metaData?.presign_url = file.presign_url
                    item.metaData?.page_count = file.page_count

                    // media_type is preferred and mimetype is the fallback; if both are empty,
                    // fileCategory keeps its default.
                    var category = file.metaData.media_type
                    if (TextUtils.isEmpty(category)) {
                        category = file.metaData.mimetype
                    }
                    if (!TextUtils.isEmpty(category)) {
                        item.fileCategory = category
                    }
                    // The top-level size overrides the metadata size only when positive, so a
                    // file_size of 0 keeps metaData.filesize.
                    if (file.file_size > 0) {
                        item.file_size = file.file_size
                    }
                    OrderFileListDialog.orderFileList.add(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        // Posted on every path, so the loading indicator is dismissed even when nothing was
        // loaded.
        MiteeUIThread.execute(LoadFileDoneRunnable(this))
    }
}
