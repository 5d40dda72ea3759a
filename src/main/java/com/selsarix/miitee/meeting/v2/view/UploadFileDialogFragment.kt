/*
 * Shows a dialog that uploads one local file to cloud storage and reports its progress. The
 * arguments carry a path under "path" and a category ordinal under "fc". onViewCreated binds the
 * views and then starts the upload. startUpload builds a FileData on an IO coroutine, registers it
 * with the file repository and passes it to the cloud manager. That manager's callback updates the
 * progress bar, error text and button label on the main thread through lifecycleScope. The shared
 * fileData field ties the cancel button to the running upload, and resultCallback receives the
 * uploaded record just before the dialog closes.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.cloud.CloudFileRepository
import com.selsarix.miitee.cloud.FileDataFactory
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.data.cloud.FileSyncState
import com.selsarix.miitee.dialog.CommonDialogFragment
import com.selsarix.miitee.homepage.newcloud.UploadCallback
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.util.doc.FileSizeFormatter
import com.selsarix.miitee.util.doc.FileTypeHelper
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.tencent.trtc.screenshare.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UploadFileDialogFragment : CommonDialogFragment() {

    /**
     * 1 - 文件图标
     */
    private var fileIconView:ImageView? = null

    /**
     * 2 - 文件名
     */
    private var fileNameView:TextView? = null

    /**
     * 3 - 文件信息
     */
    private var fileInfoView:TextView? = null

    /**
     * 4 - 进度
     */
    private var progressText:TextView? = null

    /**
     * 5 - 进度条
     */
    private var progressBar:ProgressBar? = null

    /**
     * 6 - 取消(上传完成文字修改)
     */
    private var cancelButton:TextView? = null

    /**
     * 7 - 上传失败显示的文字(显示与隐藏)
     */
    private var errorView:TextView? = null

    /**
     * Receives the first uploaded record on success. It is cleared in onDestroy, so a delayed
     * success that arrives after destruction invokes nothing.
     */
    var resultCallback:((FileData)->Unit)? = null

    override fun getLayoutId2(): Int {
        return R.layout.dialog_upload_file
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        resultCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fileIconView = view.findViewById(R.id.item_icon_iv)
        fileNameView = view.findViewById(R.id.item_name_tv)
        fileInfoView = view.findViewById(R.id.item_info_tv)
        cancelButton = view.findViewById(R.id.btn_confirm)
        errorView = view.findViewById(R.id.tips_tv)
        progressBar = view.findViewById(R.id.progress_pb)
        progressText = view.findViewById(R.id.progress_tv)
        progressBar?.progress = 0

        fileNameView?.text = ""
        fileInfoView?.text = ""

        // The upload starts only when arguments exist. A missing "fc" defaults to -1, which
        // matches no enum ordinal, so no FileData is built.
        arguments?.let {
            val filePath = it.getString("path")
            val fileCategory = it.getInt("fc", -1)
            startUpload(filePath, fileCategory)
        }

        cancelButton?.setText(R.string.cancel)
        cancelButton?.setOnClickListener {

            //上传出错时点击只关闭，否则取消上传
            if(errorView?.visibility != View.VISIBLE) {
                //取消上传
                CloudManagerFactory.getInstance().cancelUpload(fileData?.fileId)
            }

            dismissAllowingStateLoss()
        }
    }

    //上传
    private var fileData: FileData? = null
    /**
     * Builds the FileData for the category off the main thread, marks it UPLOADING with a
     * placeholder tmpUploadPath and adds it to the repository. It then shows the name, type and
     * size and starts the upload. The result is kept in fileData for the cancel button, and any
     * exception in the coroutine is only printed.
     */
    private fun startUpload(filePath:String?, fileCategory:Int) {
        if (TextUtils.isEmpty(filePath)) {
            dismissAllowingStateLoss()
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val file = File(filePath)
                if (file.exists() && file.isFile) {
                    // The value -1 means no icon override. Documents keep the layout's default
                    // icon; only images and videos set their own.
                    var icon = -1
                    if (fileCategory == FileCategory.DOC.ordinal) {
                        fileData = FileDataFactory.createDocData(file, "")
                    } else if (fileCategory == FileCategory.IMAGE.ordinal) {
                        fileData = FileDataFactory.createImageData(filePath)
                        icon = R.drawable.icon_upload_image
                    } else if (fileCategory == FileCategory.VIDEO.ordinal) {
                        fileData = FileDataFactory.createVideoData(filePath)
                        icon = R.drawable.icon_upload_video
                    }

                    // An unmatched category leaves fileData null and ends the coroutine, so the
                    // dialog keeps its empty name and info.
                    if (fileData == null) {
                        return@launch
                    }
                    fileData?.tmpUploadPath = "tmp"
                    fileData?.syncState = FileSyncState.UPLOADING

                    Log.d("MiteeSpeech", "call add file : $fileData")
                    CloudFileRepository.getInstance().addFile(fileData)

                    // Copied into a val so the main-thread lambda captures a fixed value instead
                    // of the mutable var.
                    val icon2 = icon
                    UI.launchOnMain(lifecycleScope) {
                        fileNameView?.text = fileData?.fileName
                        // Shows the uppercased type derived from the path, a space, then the
                        // formatted size of fileData.
                        fileInfoView?.text = "${FileTypeHelper.getFileType(filePath).uppercase()} ${FileSizeFormatter.format(fileData!!.file_size)}"
                        if (icon2 != -1) {
                            fileIconView?.setImageResource(icon2)
                        }
                    }

                    CloudManagerFactory.getInstance().upload(mutableListOf(fileData), fileData?.fileCategory,
                        object : UploadCallback() {
                            override fun onProgress(
                                current: Long,
                                target: Long
                            ) {
                                super.onProgress(current, target)
                                // The percentage is computed in Long before narrowing. For
                                // example, 512 of 2048 gives 51200 / 2048 = 25. Integer division
                                // floors, so 2047 of 2048 shows 99.
                                val progress = (current * 100 / target).toInt()
                                UI.launchOnMain(lifecycleScope) {
                                    progressText?.text = "$progress%"
                                    progressBar?.progress = progress
                                }
                            }

                            override fun onSuccess(it: MutableList<FileData>?) {
                                // A null or empty result returns without closing, leaving the last
                                // progress on screen.
                                if (it.isNullOrEmpty()) {
                                    return
                                }

                                //上传成功后关闭当前页面
                                ThreadUtils2.runDelayed(2500) {
                                    // After 2500 ms the first record is handed on and the dialog
                                    // closes, allowing state loss.
                                    resultCallback?.invoke(it[0])
                                    dismissAllowingStateLoss()
                                }
                            }

                            override fun onFail(e: Throwable?) {
                                super.onFail(e)
                                Log.e("AABB", "upload faile reason >>>>>>> $e")

                                UI.launchOnMain(lifecycleScope) {
                                    // Showing the error text also makes the button close-only,
                                    // because the click listener checks this visibility.
                                    errorView?.visibility = View.VISIBLE
                                    cancelButton?.setText(R.string.upload_file_close)
                                }
                            }
                        })
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
