/*
 * Dialog fragment listing a room's shared files through CloudFileAdapter; its behaviour depends on
 * the RightIconStyle passed in the arguments. With SHOW_CUSTOM it fetches the files itself,
 * reloads on RemoteFileChangedEvent, and the select icon posts a PushEvent and closes the dialog.
 * With other styles the select icon toggles checks and slides in a delete bar. That bar is enabled
 * only when every checked file is the user's own, and confirming goes through
 * ConfirmDeleteListener to RemoveFilesRunnable. Files live in the companion orderFileList, while
 * selectedList, isAllSelfFile and isEditMode carry selection state between methods.
 */
package com.selsarix.miitee.order

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selsarix.miitee.R
import com.selsarix.miitee.data.cloud.FileData
import com.selsarix.miitee.dialog.BaseTitleDialogFragment
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.doc.DocLinearLayoutManager
import com.selsarix.miitee.doc.act.DocPreviewActivity
import com.selsarix.miitee.doc.adapter.CloudFileAdapter
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration
import com.selsarix.miitee.event.PreviewBackEvent
import com.selsarix.miitee.event.PushEvent
import com.selsarix.miitee.event.RemoteFileChangedEvent
import com.selsarix.miitee.homepage.newcloud.RightIconStyle
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderFileListDialog : BaseTitleDialogFragment(), CloudFileAdapter.OnItemClickListener,
    View.OnClickListener {
    private var fileRecyclerView: RecyclerView? = null
    var mFileAdapter: CloudFileAdapter? = null
    /**
     * Public so ResetHideAnimRunnable can null it, which forces hideBottomViewAnim to build a new
     * set with a new animator.
     */
    var hideAnimSet: AnimatorSet? = null
    private var showAnimSet: AnimatorSet? = null
    private var delItemTv: TextView? = null
    private var confirmDelDialog: SDialog? = null
    /**
     * Recomputed by getSelectedItem; it is true for an empty selection.
     */
    private var isAllSelfFile = false
    /**
     * Set true when the show animation starts and false when the hide animation starts; it decides
     * whether a new selection slides the bar in.
     */
    var isEditMode = false
    /**
     * Rebuilt from the adapter's checked items by getSelectedItem. getRoomFileKeys, reset and
     * RemoveFilesRunnable read it without rebuilding, so it must be current before a delete.
     */
    var selectedList = mutableListOf<FileData>()
    val TAG = "MiteeFile"

    /**
     * An empty roomId makes loadFileData return without loading.
     */
    var roomId: String = ""
    private var dialogTitle: String = ""
    private var style = RightIconStyle.UNKNOWN

    override fun getContentLayoutId(): Int {
        return R.layout.layout_transfer_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        arguments?.let {
            // These keys match the ones written by newInstance.
            roomId = it.getString("roomId", "")
            val pos = it.getInt("style", -1)
            // -1 means no style was given; an out-of-range ordinal is caught and leaves style at
            // UNKNOWN.
            if (pos != -1) {
                try {
                    style = RightIconStyle.values()[pos]
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dialogTitle = it.getString("title", "")
        }
        // An empty or missing title falls back to the default file-manager string.
        if (TextUtils.isEmpty(dialogTitle)) {
            dialogTitle = getString(R.string.miitee_manager_file)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fileSelectedLayout = view.findViewById<View>(R.id.transfer_count)
        // The shared transfer layout's count row is hidden because this dialog does not use it.
        fileSelectedLayout.visibility = View.GONE
        delItemTv = view.findViewById(R.id.delete_tv)
        view.findViewById<View>(R.id.rootLayout).setPadding(0, 0, 0, 0)
        fileRecyclerView = view.findViewById(R.id.transfer_list)
        val layoutManager = DocLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        fileRecyclerView?.layoutManager = layoutManager
        val itemDecoration = CommonVerticalItemDecoration(0, 0, UI.getDp(60))
        fileRecyclerView?.addItemDecoration(itemDecoration)
        mFileAdapter = CloudFileAdapter()
        fileRecyclerView?.setHasFixedSize(true)
        fileRecyclerView?.itemAnimator = null
        mFileAdapter?.setShowDate(true)

        mFileAdapter?.setShowSelectIcon(true)
        mFileAdapter?.setShowCreator(true)
        mFileAdapter?.setIconStyle(style)

        mFileAdapter?.setScene("order_file_detaile")
        mFileAdapter?.setEmptyView(R.layout.layout_cloud_default_empty)

        fileRecyclerView?.adapter = mFileAdapter

        setTitle(dialogTitle)
        mFileAdapter?.setOnDocItemClickListener(this)
        delItemTv?.setOnClickListener(this)
        // Only SHOW_CUSTOM fetches on creation; other styles show whatever orderFileList already
        // holds, which onResume hands to the adapter.
        if (style == RightIconStyle.SHOW_CUSTOM) {
            loadFileData(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // orderFileList is never null, so this always hands the current companion list to the
        // adapter.
        orderFileList?.let {
            mFileAdapter?.setList(it)
        }
    }

    private fun loadFileData(pageIndex: Int) {
        Log.e(TAG, "loadData roomId = $roomId")
        // Returns before showLoading, so no loading indicator appears for an empty room id.
        if (TextUtils.isEmpty(roomId)) {
            return
        }
        showLoading()
        MiteeIOThread.execute(LoadFileDataRunnable(this, pageIndex))
    }


    override fun onItemClick(position: Int, data: FileData?) {
        data?.let {
            // Files flagged by status 11 only show a toast and are never previewed.
            if (it.isInvalidFileLink) {
                ToastUtils.getInstance().showGlobalShort(R.string.miitee_file_invalid)
                return
            }
            // Opening a preview leaves edit mode: the bar hides and the checks tracked in
            // selectedList are cleared first.
            isEditMode = false
            hideBottomViewAnim()
            reset()
            mFileAdapter?.notifyDataSetChanged()
            // The user's own file under SHOW_CUSTOM opens with "shareDoc" as the name passed to
            // DocPreviewActivity.start; every other case passes this class's name.
            val name = if (it.isSelfFile && style == RightIconStyle.SHOW_CUSTOM)
                "shareDoc"
            else
                this@OrderFileListDialog.javaClass.name
            context?.let { ctx -> DocPreviewActivity.start(ctx, it, name) }
        }
    }

    override fun onLongClick(position: Int, data: FileData?) {

    }

    /**
     * Clears isCheck only on items in selectedList as last rebuilt by getSelectedItem; it neither
     * rebuilds that list nor notifies the adapter.
     */
    internal fun reset() {
        for (file in selectedList) {
            file.isCheck = false
        }
    }

    override fun onSelectClick(position: Int, data: FileData?) {
        // In pick mode the tapped file is sent to subscribers and the dialog closes, with no check
        // toggled.
        if (style == RightIconStyle.SHOW_CUSTOM) {
            val event = PushEvent()
            event.fileData = data
            EventBus.getDefault().post(event)
            dismiss()
        } else {
            // Toggles the check, redraws that row, then rebuilds selectedList and isAllSelfFile.
            data?.let { it.isCheck = !it.isCheck }
            mFileAdapter?.notifyItemChanged(position)
            val list = getSelectedItem()
            Log.e(TAG, "isEdit = $isEditMode list size = ${list.size}")
            if (list.size > 0) {
                // Slides the bar in only when it is not already shown, so further selections do
                // not restart the animation.
                if (!isEditMode) {
                    delItemTv?.visibility = View.VISIBLE
                    showBottomViewAnim()
                }
                // Delete is enabled only when all checked files are the user's own; otherwise the
                // bar stays visible but disabled, with lower drawable alpha and a dimmer text
                // colour.
                if (isAllSelfFile) {
                    delItemTv?.isEnabled = true
                    delItemTv?.let {
                        for (dr in it.compoundDrawables) {
                            if (dr != null)
                                dr.mutate()?.alpha = 255//将图片的透明度设置为255，图片为可点击状态
                        }
                        it.setTextColor(Color.parseColor("#FF7266"))
                    }

                } else {
                    delItemTv?.isEnabled = false
                    delItemTv?.let {
                        for (dr in it.compoundDrawables) {
                            if (dr != null)
                                dr.mutate()?.alpha = 76//将图片的透明度设置为76，图片为不可点击状态
                        }
                        it.setTextColor(Color.parseColor("#4DFF7266"))
                    }
                }
            } else {
                // Unchecking the last file hides the bar if it was showing.
                if (isEditMode)
                    hideBottomViewAnim()
            }
        }
    }

    /**
     * Scans the adapter's data for checked items; a null adapter or null data gives an empty list,
     * and isAllSelfFile is then true.
     */
    private fun getSelectedItem(): List<FileData> {
        selectedList.clear()
        val itemList = mFileAdapter?.data?.filter { it.isCheck }
        itemList?.forEach {
            selectedList.add(it)
        }
        isAllSelfFile = true
        for (item in selectedList) {
            if (!item.isSelfFile) {
                isAllSelfFile = false
                break
            }
        }
        Log.e(TAG, "getSelectedItem isAllSelfFile = $isAllSelfFile")
        return selectedList
    }

    fun showBottomViewAnim() {
        // Slides delItemTv up from 108dp below its place to 0 over 500 ms.
        val moveIn = ObjectAnimator.ofFloat(
            delItemTv, "translationY",
            UI.getDp(108f), 0f
        ).setDuration(500)
        // The set and its listener are built only on the first call and reused afterwards.
        if (showAnimSet == null) {
            showAnimSet = AnimatorSet()
            showAnimSet!!.play(moveIn)
            showAnimSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    delItemTv?.visibility = View.VISIBLE
                    isEditMode = true
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                }
            })
        }
        showAnimSet!!.start()
    }

    fun hideBottomViewAnim() {
        // Mirrors the show animation, from 0 to 108dp down; isEditMode drops at the start and the
        // bar becomes GONE only at the end.
        val moveOut = ObjectAnimator.ofFloat(
            delItemTv, "translationY", 0f,
            UI.getDp(108f)
        ).setDuration(500)
        // The set is cached like the show set; ResetHideAnimRunnable clears it so the next call
        // rebuilds it.
        if (hideAnimSet == null) {
            hideAnimSet = AnimatorSet()
            hideAnimSet!!.play(moveOut)
            hideAnimSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    isEditMode = false
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    delItemTv?.visibility = View.GONE
                }
            })
        }
        hideAnimSet!!.start()
    }

    /**
     * Collects keys from selectedList as last rebuilt, skipping files whose file_key is null.
     */
    internal fun getRoomFileKeys(): List<String> {
        val keys = mutableListOf<String>()

        val list = selectedList
        for (file in list) {
            file.file_key?.let { keys.add(it) }
        }
        Log.d(TAG, "remove file keys = $keys")
        return keys
    }

    companion object {
        /**
         * Shared by every instance of the dialog; LoadFileDataRunnable clears and refills it on
         * the IO thread, and the UI reads it. The FileData objects, and their isCheck flags,
         * therefore outlive a single dialog.
         */
        var orderFileList: MutableList<FileData> = mutableListOf()

        /**
         * Stores the style as its ordinal, which onCreate maps back; an empty title makes onCreate
         * use the default string.
         */
        fun newInstance(
            roomId: String,
            style: RightIconStyle,
            title: String = ""
        ): OrderFileListDialog {
            val fragment = OrderFileListDialog()
            val arguments = Bundle()
            arguments.putString("roomId", roomId)
            arguments.putInt("style", style.ordinal)
            arguments.putString("title", title)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onClick(v: View?) {
        if (v == delItemTv) {
            // The confirmation dialog is created on first use and reused for later deletes.
            if (confirmDelDialog == null) {
                confirmDelDialog = SDialog(
                    context,
                    getString(R.string.miitee_delete_file),
                    getString(R.string.miitee_delete_file_tip),
                    getString(R.string.cancel),
                    getString(R.string.miitee_delete_file),
                    R.color.mitee_exit_cancel_color,
                    R.color.mitee_exit_ok_color,
                    ConfirmDeleteListener(this)
                )
            }
            confirmDelDialog?.show()
        }
    }

    /**
     * Posts to the UI thread even when already called there. It hides the bar, clears the tracked
     * checks and shows the shared list.
     */
    fun refreshUI() {
        MiteeUIThread.execute(object : Runnable {
            override fun run() {
                hideBottomViewAnim()
                reset()
                Log.e(TAG, "refreshList data = ${orderFileList.size}")
                // With an empty list, the empty view is set again before the list is applied.
                if (orderFileList.isEmpty()) {
                    mFileAdapter?.setEmptyView(R.layout.layout_cloud_default_empty)
                }
                mFileAdapter?.setList(orderFileList)
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteFileEvent(event: RemoteFileChangedEvent) {
        // Only SHOW_CUSTOM reloads, always from page 0.
        if (style == RightIconStyle.SHOW_CUSTOM){
            loadFileData(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PreviewBackEvent) {
        // Only a finishing preview closes this dialog; it dismisses allowing state loss and
        // swallows exceptions.
        if (event.finish) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unregisters the EventBus registration made in onCreate. It also unchecks every checked
     * adapter item so that no check carries over on the shared FileData objects.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        hideAnimSet = null
        showAnimSet = null
        isEditMode = false
        getSelectedItem().forEach {
            it.isCheck = false
        }
        mFileAdapter?.notifyDataSetChanged()
        Log.e(TAG, "dialog onDestroy")
    }
}
