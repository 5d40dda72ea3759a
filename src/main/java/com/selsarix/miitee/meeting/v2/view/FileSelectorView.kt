/*
 * Builds its CloudListDialog on the first show() and reuses it afterwards. The config given then
 * stays for the dialog's life: single selection, the meeting scene, and select buttons per
 * selectable. The dialog's callback forwards a non-null selection to the listener, and onRelease
 * dismisses the dialog.
 */
package com.selsarix.miitee.meeting.v2.view

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.homepage.newcloud.CloudConfig
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.homepage.newcloud.CloudScene
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.mitee.cloud.CloudListDialog

/**
 * Picks one file of the user's cloud drive (selectable: with a select button on each file) and
 * hands it to the listener; dialogTag names the dialog.
 */
class FileSelectorView(
    private val host: AppCompatActivity,
    private val selectable: Boolean,
    private val dialogTag: String
) : BaseMeetingControlPresenter(host) {

    interface OnSelectFileListener {
        fun onSelectFile(data: FileData)
    }

    private var listener: OnSelectFileListener? = null
    private var dialog: CloudListDialog? = null

    fun setOnSelectFileListener(listener: OnSelectFileListener?) {
        this.listener = listener
    }

    fun show() {
        val selector = dialog ?: CloudListDialog().also { created ->
            created.setCloudPresenter(CloudPresenter(host, CloudConfig().apply {
                showSelectBtn = selectable
                scene = CloudScene.NORMAL_MEETING
                enableMultiSelect = false
            }))
            created.callback = object : CloudListDialog.ICloudListDialogCallback {
                override fun onSelectItem(data: FileData?) {
                    Log.d(getTag(), "$dialogTag select: $data")
                    // A null selection is only logged. The listener is read at this point, so one
                    // set after show() still receives the selection.
                    data?.let { listener?.onSelectFile(it) }
                }
            }
            dialog = created
        }
        selector.show(host.supportFragmentManager, dialogTag)
    }

    override fun onRelease() {
        // Nothing is dismissed before the first show(). The state-loss variant does not fail if
        // the activity has already saved its state.
        dialog?.dismissAllowingStateLoss()
    }
}
