/*
 * Rebuilds the room's document list from MeetingRoomFileHelper, turning each file into a FileData.
 * Mapping runs on the calling thread. The main thread then updates the activity's list, view and
 * adapter, mirrors the list into OrderFileListDialog, runs the callback and refreshes the invite
 * dialog.
 */
package com.selsarix.miitee.order

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.util.Utils
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FormatEnum
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RefreshFileListTask(private val activity: OrderDetailActivity,private val callback:()->Unit){

    fun start(){
        val roomFileList = MeetingRoomFileHelper.getRoomFileList(activity.roomId)
        roomFileList?.forEach {
            Log.e("MiteeOrder","item = "+JSON.toJSONString(it))
        }
        val list = arrayListOf<FileData>()
        roomFileList?.let {files->
            for(file in files){
                val fileData =
                    FileData()
                // Files with null metaData are skipped and never reach the list.
                file.metaData?.let {
                    fileData.meta_data = file.meta_data
                    fileData.fileName = file.metaData?.filename.toString()
                    // A share_time that MiteeRoom.sdf cannot parse falls back to metaData.addtime.
                    try {
                        fileData.addTime =
                            MiteeRoom.sdf.parse(file.share_time).time
                    } catch (e: Exception) {
                        e.printStackTrace()
                        fileData.addTime = file.metaData.addtime
                    }
                    fileData.file_size = file.metaData.filesize
                    fileData.creator = file.sharer?.nickname
                    fileData.file_key = file.file_key
                    fileData.fileId = file.metaData.fileid

                    val suffix = DocumentUtil.getFileType(fileData.file_key)
                    val type = FormatEnum.getFormat(suffix).type
                    fileData.suffix = suffix
                    fileData.format = type

                    // The same object is added before cover and the later fields are set, so those
                    // values still show in the list.
                    list.add(fileData)

                    fileData.cover = file.cover_url

                    file.sharer?.let {
                        Log.e("MiteeFile", "item uid = "+it.uid+",login uid = "+TencentImManagerImpl.newInstance().loginUserInfo?.uid
                                +", item did = "+it.did+", current did = "+ Utils.getUniquePsuedoID())
                        // This is true only when both the sharer's uid and did match the logged-in
                        // user and this device. With no sharer it keeps FileData's default.
                        fileData.isSelfFile = TextUtils.equals(it.uid,TencentImManagerImpl.newInstance().loginUserInfo?.uid) && TextUtils.equals(it.did,Utils.getUniquePsuedoID())
                    }

                    fileData.isInvalidFileLink = ((file.status != null
                            && file.status == 11))

                    // These run only when fileData.metaData is non-null.
                    fileData.metaData?.presign_url = file.presign_url
                    fileData.metaData?.page_count = file.page_count


                    //文件类型
                    var fileCate = file.metaData.media_type
                    // An empty media_type falls back to mimetype. If both are empty, fileCategory
                    // is left unchanged.
                    if (TextUtils.isEmpty(file.metaData.media_type)) {
                        fileCate = file.metaData.mimetype
                    }
                    if (!TextUtils.isEmpty(fileCate)) fileData!!.fileCategory =
                        fileCate

                    // A positive top-level file_size overrides the metaData filesize set above.
                    if (file.file_size > 0) fileData.file_size =
                        file.file_size
                }
            }
        }

        Log.e("MiteeFile","file list size = "+list.size)
        GlobalScope.launch (Dispatchers.Main){
            // With a null room list, subDocList keeps its old items and the adapter gets them,
            // while showDocView gets 0 and the dialog list is emptied.
            if (roomFileList != null) {
                activity.subDocList.clear()
                activity.subDocList.addAll(list)
            }
            activity.showDocView(list.size)
            activity.mDocAdapter?.setList(activity.subDocList)

            OrderFileListDialog.orderFileList.clear()
            OrderFileListDialog.orderFileList.addAll(list)

            // The callback runs after orderFileList is refilled but before the invite dialog is
            // updated.
            callback.invoke()

            activity.inviteDialog?.fileCount = OrderFileListDialog.orderFileList.size
            activity.inviteDialog?.refreshUI()
        }
    }
}
