/*
 * Shows a dialog listing shared media, passed in as a serializable list in the arguments. The
 * dialog is dimmed, anchored at the bottom in portrait and centered in landscape. onCreate reads
 * the list and onCreateView sizes the window from the screen dimensions. onViewCreated builds the
 * RecyclerView and adapter, then calls sortMediaList, which flags the first entry, sorts newest
 * first, toggles the hint and hands the list to the adapter. Tapping a row or ending a share
 * reports through the result callback and closes the dialog.
 */
package com.selsarix.miitee.dialog

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.component.VerticalItemDecoration
import com.selsarix.miitee.dialog.adpter.SharerAdapter
import com.selsarix.miitee.util.ScreenUtils
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.tencent.trtc.screenshare.R
import kotlin.math.roundToInt

/**
 * 分享者列表Dialog
 */
class SharerDialog : BaseDialogFragment() {

    /**
     * Filled only from the key_sharer_data argument; sortMediaList flags and sorts this same list
     * in place before the adapter gets it.
     */
    private var mediaList: ArrayList<ShowingMediaData>? = null
    private var adapter: SharerAdapter? = null
    private val logTag = "MiteeSharer"
    private var recyclerView: RecyclerView? = null
    private var hintView: View? = null
    /**
     * Receives 1 and the item for a row tap, and 2 and the item for an end-share action. It is
     * read at click time, so it may be set any time before the user acts.
     */
    private var resultCallback: ((type: Int, data: ShowingMediaData?)->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog)
        mediaList = arguments?.getSerializable("key_sharer_data") as ArrayList<ShowingMediaData>?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.decorView?.setBackgroundColor(0)
        // In portrait the dialog is raised by the navigation bar height so the bar does not cover
        // its bottom edge.
        val isLandscape = Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation
        dialog?.window?.attributes?.apply {
            this.dimAmount = 0.5f
            if (!isLandscape) {
                gravity = Gravity.BOTTOM
                y = UI.getNavigationBarHeight(requireActivity())
            } else {
                gravity = Gravity.CENTER
            }
            width = computeDialogWidth()
            height = computeDialogHeight()
            // Writing the attributes back makes the window apply the new gravity, offset and size.
            dialog?.window?.attributes = this
        }
        return inflater.inflate(R.layout.dialog_mitee_sharers, container, true)
    }

    /**
     * Landscape scales the screen height and portrait scales the screen width by 0.936. For
     * example, a 1080 px width gives 1010.88, rounded to 1011.
     */
    private fun computeDialogHeight(): Int {
        return if (UI.isLandscape(requireContext())) {
            (ScreenUtils.getScreenHeight(requireContext()) * 0.936f).roundToInt()
        } else {
            (ScreenUtils.getScreenWidth(requireContext()) * 0.936f).roundToInt()
        }
    }

    /**
     * Subtracts a margin on each side, 12 dp in landscape and 16 dp in portrait. With a 1080 px
     * width and 16 dp equal to 48 px, the width is 1080 - 96 = 984.
     */
    private fun computeDialogWidth(): Int {
        return if (UI.isLandscape(requireContext())) {
            ScreenUtils.getScreenHeight(requireContext()) - UI.dpToPx(12) * 2
        } else {
            ScreenUtils.getScreenWidth(requireContext()) - UI.dpToPx(16) * 2
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(true)
        hintView = view.findViewById(R.id.tv_hint)
        recyclerView = view.findViewById(R.id.rv_sharer_list)
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.itemAnimator = null
        recyclerView?.setHasFixedSize(true)
        adapter = SharerAdapter()
        recyclerView?.layoutManager = layoutManager
        // dismissAllowingStateLoss closes the dialog without throwing even if the host's state has
        // already been saved.
        adapter?.setListener(object : SharerAdapter.OnSharerActionListener {
            override fun onItemClick(data: ShowingMediaData) {
                getResultCallback()?.invoke(1, data)
                dismissAllowingStateLoss()
            }

            override fun onEndShare(isSelf: Boolean, data: ShowingMediaData) {
                getResultCallback()?.invoke(2, data)
                dismissAllowingStateLoss()
            }
        })
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(
            VerticalItemDecoration(
                requireContext(),
                UI.dpToPx(0)
            )
        )
        sortMediaList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * isShowing goes to whichever item is first before sorting, so that item may move after the
     * sort. A null, empty or single-item list stays unsorted and shows the hint, which is hidden
     * from two items up.
     */
    private fun sortMediaList() {
        mediaList?.let {
            if (it.isNotEmpty()) {
                it[0].isShowing = true
            }
        }
        if ((mediaList?.size ?: 0) > 1) {
            mediaList?.apply {
                sortWith(ShareTimeComparator())
            }
        }
        hintView?.visibility = if ((mediaList?.size ?: 0) > 1) View.GONE else View.VISIBLE
        // Posting defers the adapter update until the view's current setup pass has finished.
        recyclerView?.post {
            refreshAdapterData()
        }
        Log.d(logTag, "sorted list => $mediaList")
    }

    private fun refreshAdapterData() {
        adapter?.setSharers(mediaList)
    }

    fun getResultCallback(): ((type: Int, data: ShowingMediaData?)->Unit)? {
        return resultCallback
    }

    fun setResultCallback(callback: ((type: Int, data: ShowingMediaData?)->Unit)?) {
        resultCallback = callback
    }

    companion object
}
