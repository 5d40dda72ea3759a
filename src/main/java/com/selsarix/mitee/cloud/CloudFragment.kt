/*
 * Shows a cloud file list whose view and data come from a CloudPresenter injected through
 * setPresenter; if none is set before onCreateView, the fragment returns no view. Item clicks run
 * on an IO thread that fills a missing path from FileDBManager by fileId, then open
 * DocPreviewActivity on the UI thread. On resume it resets and reloads unless the presenter is in
 * search mode, and on pause it leaves edit mode and clears the selection. It is registered with
 * EventBus from attach to detach, and network events schedule a delayed refresh only when
 * connectivity goes from down to up, which is tracked in lastNetStatus.
 */
package com.selsarix.mitee.cloud

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.base.mvvm.BaseViewModelFragment
import com.selsarix.miitee.cloud.FileDBManager
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.doc.act.DocPreviewActivity
import com.selsarix.miitee.event.NetworkEvent
import com.selsarix.miitee.homepage.cloud.FileViewModel
import com.selsarix.miitee.homepage.newcloud.CloudPresenter
import com.selsarix.miitee.homepage.newcloud.SimpleCloudOpImpl
import com.selsarix.miitee.util.NetworkUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.BaseFileData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CloudFragment : BaseViewModelFragment<FileViewModel>() {

    /**
     * Supplies both the view and the data operations; stays null until setPresenter is called.
     */
    private var cloudPresenter: CloudPresenter? = null

    var lifeCycleOwner: LifecycleOwner? = null

    /**
     * Connectivity seen at the last check, so that only a change from offline to online schedules
     * a refresh.
     */
    private var lastNetStatus = false

    val TAG = "MiteeCloud"

    fun setLifeCycle(l:LifecycleOwner){
        lifeCycleOwner = l
    }

    /**
     * Only FileData items are handled; other BaseFileData clicks are ignored.
     */
    private val callback = object : SimpleCloudOpImpl() {
        override fun onItemClick(data: BaseFileData) {
            if (data is FileData) {
                MiteeIOThread.execute {
                    Log.d(TAG, "click data = " + data)
                    var path = data.path
                    if (TextUtils.isEmpty(path)) {
                        // With no stored record for the fileId, path stays empty but the item is
                        // still opened.
                        if (FileDBManager.getInstance().getFileDataByFileId(data.fileId) != null) {
                            try {
                                path =
                                    FileDBManager.getInstance().getFileDataByFileId(data.fileId).path
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Log.d(TAG, "fix path = " + path)
                        data.path = path
                    }
                    MiteeUIThread.execute {
                        // If the fragment has lost its context by the time this UI task runs,
                        // nothing is opened.
                        context?.let {
                            DocPreviewActivity.start(it, data, "doc_main")
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Initial baseline; if the check throws it stays false, so the first connected event
        // schedules a refresh.
        try {
            lastNetStatus = NetworkUtils.isConnected(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d(TAG, "onCreateView lastNetStatus =" + lastNetStatus)

        // Click handling is wired before the presenter's view is taken.
        cloudPresenter?.setCallback(callback)

        val view = cloudPresenter?.getView()
        // Shifts the list 44 dp down.
        view?.setPadding(0, UI.getDp(44), 0, 0)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
    }

    fun setPresenter(cloudPresenter: CloudPresenter) {
        this.cloudPresenter = cloudPresenter
    }

    /**
     * Edit mode and any selection are dropped so they do not carry over when the fragment comes
     * back.
     */
    override fun onPause() {
        super.onPause()
        cloudPresenter?.exitEditMode()
        cloudPresenter?.selectAll(false)
    }

    override fun onResume() {
        super.onResume()
        if (cloudPresenter != null) {
            // A search in progress keeps its results; otherwise the list is reset and reloaded.
            if (!cloudPresenter!!.isSearchMode()) {
                cloudPresenter!!.reset()
                cloudPresenter!!.refreshData(false, 0)
            }
        }
    }

    fun onNetConnect() {
        // When not resumed nothing is done here, since onResume reloads anyway.
        if (isResumed) {
            Log.d(TAG, "onNetConnect, start refresh cloud.")
            lifecycleScope.launch(Dispatchers.Main) {
                cloudPresenter?.refreshData(false, 0)
            }
        }
    }

    /**
     * Registration follows attach/detach, so network events arrive even while the fragment is
     * paused.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One shared instance, so removeTask can cancel a pending run before a new one is posted.
     */
    private val refreshRunnable = Runnable { cloudPresenter?.refreshData(true, 0) }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(ev: NetworkEvent) {
        if (context != null && NetworkUtils.isConnected(context)) {
            // Example: offline, then a connected event gives lastNetStatus false, so a refresh is
            // posted 1500 ms later; a second connected event sees true and is skipped.
            if (!lastNetStatus) {
                MiteeIOThread.removeTask(refreshRunnable)
                MiteeIOThread.execute(1500, refreshRunnable)
            }
        }
        // Updated on every event, disconnects included, so the next reconnect is noticed.
        try {
            lastNetStatus = NetworkUtils.isConnected(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
