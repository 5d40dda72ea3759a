/*
 * Bottom-anchored dialog that shows the first file of a list passed in its arguments and, when
 * tapped, hands the whole list to the cloud manager for sync. The list is read in onCreate from
 * the "fileList" parcelable array, and an empty or missing list dismisses the dialog at once.
 * Three separate views start the same upload, reporting to a ShareFileUploadListener that
 * dismisses the dialog when the upload starts or finishes. Every dismissal, including the early
 * one, finishes the host activity.
 */
package com.selsarix.miitee.share

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.DocumentConfig
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.util.doc.FileUtils
import com.selsarix.miitee.util.doc.FormatEnum
import com.gyf.immersionbar.ImmersionBar
import com.tencent.qcloud.tuicore.util.FileUtil
import java.util.ArrayList

class ShareFileDialogFragment : BaseDialogFragment() {

    /**
     * Set once in onCreate from the arguments; stays null if the "fileList" key is absent.
     */
    private var fileList:ArrayList<FileData>? = null

    companion object {

        /**
         * Log tag that ShareFileUploadListener also uses.
         */
        val TAG: String = "MiteeShare"

        /**
         * The bundle must hold an ArrayList of FileData under the key "fileList", or the dialog
         * dismisses itself in onCreate.
         */
        fun newInstance(bundle : Bundle) : ShareFileDialogFragment{
            val f = ShareFileDialogFragment()
            f.arguments = bundle
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog)

        arguments?.let {
            fileList = it.getParcelableArrayList<FileData>("fileList")
        }

        // Dismissing here also triggers onDismiss, which finishes the host activity.
        if(ListUtil.isEmpty(fileList)){
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_share_file_to_mitee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //影藏进度条和xx
        val progress = view.findViewById<View>(R.id.transfer_progress)
        progress.visibility = View.GONE
        val cancel = view.findViewById<View>(R.id.cancel_transfer_iv)
        cancel.visibility = View.GONE

        val docName = view.findViewById<TextView>(R.id.item_doc_title)
        val fromTv = view.findViewById<TextView>(R.id.file_progress_tv)
        val icon = view.findViewById<ImageView>(R.id.item_doc_default_icon)

        fileList?.let {
            // Only the first file is displayed even when several are passed; getOrNull returns
            // null for an empty list instead of throwing.
            val data: FileData? = it.getOrNull(0)
            data?.let {
                // The name is set first, so if the type or size lookup throws, the title is still
                // shown while the icon and source line keep their layout defaults.
                try {
                    docName.text = data.fileName
                    val formatEnum = FormatEnum.getFormat(FileUtils.getFileType(data.fileName))
                    icon.setImageResource(formatEnum.icon)
                    // The line reads as the source derived from the path, one space, then the
                    // formatted size.
                    fromTv.text =
                        DocumentConfig.getFileFrom(data.path) + " " + FileUtil.formatFileSize(data.size);
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        view.findViewById<View>(R.id.upload_tip_tv).setOnClickListener {
            startUpload()
        }

        view.findViewById<View>(R.id.upload_iv).setOnClickListener {
            startUpload()
        }

        view.findViewById<View>(R.id.right_arr).setOnClickListener {
            startUpload()
        }

    }

    private fun startUpload() {
        fileList?.let {
            if (it.size > 0) {
                // The whole list is synced under the category of the first file.
                CloudManagerFactory.getCloudManager()
                    .startSync(it,it[0].fileCategory, ShareFileUploadListener(this))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Window attributes are applied in onStart because the dialog and its window exist by
        // then.
        setWindowSize()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            // Runs on every dismissal, so closing this dialog also closes the activity that hosts
            // it.
            activity?.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setWindowSize() {
        val window = dialog?.window
        val layoutParams = window?.attributes
        // Anchors the dialog to the bottom at full width and content height, dimming what is
        // behind it to half.
        layoutParams?.gravity = Gravity.BOTTOM
        if(layoutParams != null){
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        if(layoutParams != null){
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        if(layoutParams != null){
            layoutParams.dimAmount = 0.5f
        }
        window?.setAttributes(layoutParams)

        // Paired with ImmersionBar.destroy in onDestroy.
        ImmersionBar.with(this).init()
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
    }


}
