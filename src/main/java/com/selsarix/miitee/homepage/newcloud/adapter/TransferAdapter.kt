/*
 * Lists files in transfer and updates their rows from FileEvent messages that EventBus delivers on
 * the main thread. The adapter registers itself when created, and that registration lasts until
 * unregister is called. convert binds each row in a reset state and wires its cancel icon to one
 * shared confirmation dialog. The icon records the row's position and file id in fields, and the
 * dialog's confirm path reads those fields to cancel the transfer and drop the row. Both that path
 * and the event path pass the new item count to callback after removing a row.
 */
package com.selsarix.miitee.homepage.newcloud.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selsarix.miitee.R
import com.selsarix.miitee.cloud.CloudManagerFactory
import com.selsarix.miitee.cloud.FileEvent
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.util.doc.DocumentUtil
import com.selsarix.miitee.util.doc.FileUtils
import com.selsarix.miitee.util.doc.FormatEnum
import com.tencent.cos.xml.transfer.TransferState

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When ctx is null no cancel dialog is built, so tapping a cancel icon does nothing.
 */
class TransferAdapter constructor(var ctx: Context?, layoutResId: Int, var callback: (Int) -> Unit):
    BaseQuickAdapter<FileData?, BaseViewHolder>(layoutResId) {

    /**
     * Adapter position of the row whose cancel icon was tapped last; -1 until then, and the dialog
     * skips removal while it is -1.
     */
    private var clickPosition = -1
    /**
     * File id from that same tap, handed to the cloud manager's onCancel when the dialog is
     * confirmed.
     */
    private var fileId: String? = null
    private var cancelDialog: SDialog? = null

    init {
        // Checked first because EventBus throws if the same subscriber is registered twice.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
        cancelDialog = ctx?.let { context ->
            SDialog(context, context.getString(R.string.cancle_uploading_file),
                context.getString(R.string.t_cancel), context.getString(R.string.t_confirm),
                R.color.mitee_exit_cancel_color, R.color.mitee_exit_ok_color, object : SDialog.SDialog2Listener{
                    override fun onClick(isCancel: Boolean, v: View?) {
                        // Only when isCancel is false does the handler cancel the transfer and
                        // remove the row.
                        if (!isCancel) {
                            CloudManagerFactory.getCloudManager().onCancel(fileId)
                            Log.e("MiteeTransfer", "remove item position = " + clickPosition)
                            if (clickPosition!=-1){
                                // removeAt throws if the stored position is no longer inside data,
                                // and the catch then only prints the trace.
                                try {
                                    data.removeAt(clickPosition)
                                    notifyItemRemoved(clickPosition)
                                    callback.invoke(data.size)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                })
        }
    }

    fun unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Every row is bound in its not-started look: "- -" of the total size, an empty progress bar
     * and the failure text hidden. Recycled rows are therefore reset, and live values come only
     * from onProgressEvent.
     */
    override fun convert(holder: BaseViewHolder, item: FileData?) {
        val titleTv = holder.getView<TextView>(R.id.item_doc_title)
        val docImageV = holder.getView<ImageView>(R.id.item_doc_default_icon)
        val progressTv = holder.getView<TextView>(R.id.file_progress_tv)
        titleTv.text = item?.fileName
        progressTv.text = context.getString(R.string.transfer_file_size, "- -", item?.let { d -> DocumentUtil.formetFileSize(d.file_size) })
        progressTv.visibility = View.VISIBLE
        holder.getView<TextView>(R.id.transfer_fail_tv).visibility = View.GONE
        val progressBar = holder.getView<ProgressBar>(R.id.transfer_progress)
        progressBar.progress = 0
        progressBar.visibility = View.VISIBLE
        // The icon comes from the format matched to the file type that is derived from the file
        // name.
        val format: FormatEnum = FormatEnum.getFormat(FileUtils.getFileType(item?.fileName))
        docImageV.setImageResource(format.icon)

        holder.getView<View>(R.id.cancel_transfer_iv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                // The position is read at tap time, not at bind time. It can be NO_POSITION (-1),
                // which the dialog treats as nothing to remove.
                clickPosition = holder.adapterPosition
                fileId = item?.fileId
                cancelDialog?.show()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(event: FileEvent) {
        try {
            Log.e("pop", "event = " + event)
            // Inside this lambda a bare return leaves onProgressEvent itself, while return@forEach
            // only moves on to the next item.
            data?.forEach {
                // The first item visited whose category differs from the event's ends the whole
                // event, even if a later item has a matching key.
                if (it?.getFileCategory() != event.mFileCategory) {
                    Log.d("MiteeList", "doc recv filecate mismatching")
                    return
                }
                val key: String? = event.key
                if (!TextUtils.equals(key, it?.fileId)) {
                    return@forEach
                }
                val indexOf = getItemPosition(it)
                // Off-screen rows have no holder, so the event leaves them alone; they show the
                // reset state when next bound.
                val holder= recyclerView.findViewHolderForAdapterPosition(indexOf) as BaseViewHolder?
                if (holder != null){
                    val transferSizeTv = holder.getView<TextView>(R.id.file_progress_tv)
                    val transferReason = holder.getView<TextView>(R.id.transfer_fail_tv)
                    transferReason.visibility = View.GONE
                    val progressBar: ProgressBar = holder.getView<ProgressBar>(R.id.transfer_progress)
                    transferSizeTv.text = context.getString(R.string.transfer_file_size, event.fileData?.let { d -> DocumentUtil.formetFileSize(d.transferSize) }, event.fileData?.let { d -> DocumentUtil.formetFileSize(d.file_size) })
                    if (event.eventType == "upload") {
                        if (event.state == TransferState.IN_PROGRESS) {
                            if (progressBar.visibility != View.VISIBLE){
                                progressBar.visibility = View.VISIBLE
                            }
                            // event.progress is scaled by 100, so 0.42 shows as 42 on a bar with
                            // the default max of 100.
                            progressBar.progress = (event.progress * 100).toInt()
                        } else if (event.state == TransferState.FAILED) {
                            progressBar.visibility = View.GONE
                            progressBar.progress = 0
                            transferSizeTv.text = context.getString(R.string.transfer_file_size, "- -", event.fileData?.let { d -> DocumentUtil.formetFileSize(d.file_size) })
                        }else if (event.state == TransferState.COMPLETED) {
                            progressBar.progress = 100
                            // The return right after the removal ends the iteration before forEach
                            // would touch the changed list again.
                            data.remove(it)
                            notifyItemRemoved(indexOf)
                            callback.invoke(data.size)
                            return
                        } else{
                            progressBar.progress = 0
                        }
                    }else if (event.eventType == "cancel"){
                        // For a cancel event the size text is hidden. The row is removed only if
                        // the transfer was in progress; in any other state it stays, with the bar
                        // hidden and the failure text shown.
                        transferSizeTv.text = context.getString(R.string.transfer_file_size, "- -", event.fileData?.let { d -> DocumentUtil.formetFileSize(d.file_size) })
                        transferSizeTv.visibility = View.GONE
                        if (event.state == TransferState.IN_PROGRESS){
                            data.remove(it)
                            notifyItemRemoved(indexOf)
                            callback.invoke(data.size)
                        }else{
                            progressBar.progress = 0
                            progressBar.visibility = View.GONE
                            transferReason.visibility = View.VISIBLE
                        }
                    }
                }
                // Reached once the first item with the event's key has been handled, so any later
                // duplicates are never updated.
                return
            }
        }catch (e: Exception) {
            e.printStackTrace()
            Log.d("MiteeList", "onProgressEvent err = " + e)
        }

    }
}
