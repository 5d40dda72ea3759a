/*
 * Shows the presenter's cloud list as a full-screen bottom dialog for picking a file: selecting an
 * item passes it to callback and dismisses, while clicking opens a preview. setCloudPresenter
 * installs opCallback on the presenter, whose view becomes the dialog content. While shown,
 * FileEvent uploads are tracked by key in map, and completion of a tracked upload schedules
 * refreshRunnable 1500 ms later on the UI thread. It also refreshes on every resume after the
 * first, and closes when a PreviewBackEvent with finish arrives. On destroy it unregisters from
 * EventBus and removes any pending refresh.
 */
package com.selsarix.mitee.cloud

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.selsarix.miitee.cloud.FileEvent
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.BaseDialogFragment
import com.selsarix.miitee.doc.act.DocPreviewActivity
import com.selsarix.miitee.event.PreviewBackEvent
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.mitee.R
import com.selsarix.mitee.http.data.room.BaseFileData
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.gyf.immersionbar.ImmersionBar
import com.tencent.cos.xml.transfer.TransferState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CloudListDialog : BaseDialogFragment() {

    interface ICloudListDialogCallback {
        fun onSelectItem(data: FileData?)
    }

    var callback: ICloudListDialogCallback? = null

    /**
     * True between show and onDismiss; upload events outside that window are dropped.
     */
    private var isShow = false;
    /**
     * The first resume follows creation, so no extra refresh is posted then.
     */
    private var isFirst = true
    /**
     * Keys of uploads seen in progress while shown; the value is always true and only presence
     * matters.
     */
    private var map = HashMap<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ActionSheetDialogStyle)
        // The check avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Null when no presenter was set before the view is created.
        return presenter?.getView()
    }

    override fun onStart() {
        super.onStart()
        fixFullScreen()
    }

    override fun onResume() {
        super.onResume()
        Log.e("MiteeCloud", "onResume = $isShow")
        if (!isFirst) {
            MiteeUIThread.execute(1500, refreshRunnable);
        }
        isFirst = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FileEvent) {
        Log.e("MiteeCloud", "recv event dialog isshow = $isShow" + JSON.toJSONString(event))
        if (!isShow) return
        if (event.isUploadMode) {
            if (event.state == TransferState.IN_PROGRESS) {
                // Example: key a IN_PROGRESS adds a; COMPLETED a removes it and posts a refresh;
                // COMPLETED for a key never seen in progress is ignored.
                if (!map.contains(event.key))
                    map.put(event.key, true)
            }
            if (event.state == TransferState.COMPLETED) {
                if (map.contains(event.key)) {
                    map.remove(event.key)
                    MiteeUIThread.execute(1500, refreshRunnable);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PreviewBackEvent) {
        // State loss is allowed so the dialog can also close after its state has been saved.
        if (event.finish) {
            //finish
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun fixFullScreen() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .statusBarColor("#ffffff")
            .init()
        val window = dialog?.window
        val params = window?.attributes
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Bottom gravity with match-parent width and height fills the screen on a white
        // background.
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }

    private val opCallback = object : CloudPresenter.OnCloudOpCallback{
        override fun onItemClick(data: BaseFileData) {
            if (data is FileData) {
                // Without an activity the preview starts from the context; otherwise from the
                // activity, still only when a context exists.
                if (activity == null) {
                    context?.let {
                        DocPreviewActivity.start(
                            it,
                            data,
                            "shareDoc",
                            null
                        )
                    }
                } else
                    context?.let { DocPreviewActivity.start(activity!!, data, "shareDoc", null) }
            }
        }

        override fun onSelectClick(data: FileData) {
            callback?.onSelectItem(data)
            this@CloudListDialog.dismiss()
        }

        override fun onBackPressed(context: Context) {
            this@CloudListDialog.dismiss()
        }

        override fun onDataChanged(dataList: List<FileData>) {

        }
    }

    /**
     * Routes the presenter's item, select and back actions to this dialog.
     */
    override fun setCloudPresenter(cloudPresenter: CloudPresenter?) {
        super.setCloudPresenter(cloudPresenter)
        cloudPresenter?.setCallback(opCallback)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        isShow = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Selection is cleared before dismissing so a reopened list starts unselected.
        presenter?.selectAll(false)

        super.onDismiss(dialog)

        isShow = false

    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        // Cancels a pending refresh so it does not run after the dialog is destroyed.
        MiteeUIThread.removeTask(refreshRunnable)
    }


    val refreshRunnable = Runnable {
        // Does nothing without a presenter or while in search mode, so search results are kept.
        presenter?.run{
            if(!isSearchMode())
                refreshData(false, 0)
        }
    }
}
