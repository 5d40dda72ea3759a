/*
 * Drives a TV overlay panel that lists shared media. onInit binds the views and wires a debounced
 * expand/collapse toggle and a list adapter; the adapter's callbacks report share changes or ask
 * the API to pin an item. setShareMediaList copies the incoming list, then on the main thread
 * marks an item as showing, sorts newest first, hands the list to the adapter and sets the count
 * text. The expanded flag and the owned list are shared by the toggle, the adapter callbacks and
 * list updates, and updateToggleView redraws the panel from that flag. View fields stay null until
 * onInit runs, so the safe calls before then do nothing.
 */
package com.selsarix.miitee.meeting.v2.view

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.adpter.SharerAdapter
import com.selsarix.miitee.meeting.v2.BaseMeetingControlPresenter
import com.selsarix.miitee.util.UI
import com.selsarix.miitee.widget.DebouncedClickListener
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.tv.utils.UI as TvUI
import com.selsarix.mitee.user.UserManager

/**
 * Panel presenter; it also receives shared-media updates as a ShareMediaListener.
 */
class TVMeetingControlWrapperPresenter(context: AppCompatActivity, view: View):BaseMeetingControlPresenter(context),ShareMediaListener {
    private val activity: AppCompatActivity = context
    private val rootView : View = view
    private var recyclerView: RecyclerView? = null

    private var backgroundView: View? = null

    //展开或收起
    private var toggleView: TextView? = null
    private var countText: TextView? = null
    private var sharerAdapter: TVSharerAdapter? = null
    private var listener: ToolsWrapperPresenter.PresenterCallback? = null
    private var shareMediaList: ArrayList<ShowingMediaData> = ArrayList()
    /**
     * Starts expanded, and any empty list update resets it to expanded.
     */
    private var expanded: Boolean = true

    private fun updateToggleView() {
        // Shows the fold label with an up icon while expanded, and the spread label with a right
        // arrow while collapsed.
        toggleView?.setText(activity.getString(if (expanded) R.string.fold else R.string.spread))
        toggleView?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0,
            if (expanded) R.drawable.icon_due_up else R.drawable.icon_arrow_right, 0
        )
        backgroundView?.setBackgroundResource(if (expanded) com.tencent.trtc.screenshare.R.drawable.bg_round11 else R.drawable.shape_control_tools_bg)
    }

    override fun onInit() {
        // Stays hidden until show() is called.
        rootView.visibility = View.INVISIBLE
        recyclerView = rootView.findViewById(R.id.rvSharerList)
        toggleView = rootView.findViewById(R.id.toggle)
        countText = rootView.findViewById(R.id.tv_share_count)
        backgroundView = rootView.findViewById(R.id.clControl)
        toggleView?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View?) {
                // Toggling is ignored while nothing is shared, so an empty panel stays expanded.
                if (shareMediaList.isEmpty()) return
                expanded = !expanded
                updateToggleView()
            }
        })
        recyclerView?.setHasFixedSize(true)

        recyclerView?.setLayoutManager(
            LinearLayoutManager(
                activity.getApplicationContext(),
                LinearLayoutManager.VERTICAL, false
            )
        )
        sharerAdapter = TVSharerAdapter()
        sharerAdapter?.setListener(object : SharerAdapter.OnSharerActionListener {
            // Reports the item id and its new share state to the callback, then re-expands the
            // panel.
            override fun onEndShare(share: Boolean, showingMediaData: ShowingMediaData) {
                listener?.onShareStatusChanged(showingMediaData.id, share)
                expanded = true
                updateToggleView()
            }

            override fun onItemClick(showingMediaData: ShowingMediaData) {
                // The pin request runs in a block tied to the activity lifecycle. The panel
                // re-expands whatever the result, and onTopMediaSet fires only when the response
                // is non-null and successful.
                UI.runOnBackground(activity.lifecycleScope) {
                    val ret = ApiFactory.create(HttpConfig2.MITEE_API)
                        .setTopMedia(UserManager.getUser().access_token, showingMediaData.id)
                    Log.d("MiteeTools", "top media ret => $ret")

                    UI.runOnMain(activity.lifecycleScope) {
                        expanded = true
                        updateToggleView()
                    }

                    if (ret != null && ret.isSuccess()) {
                        listener?.onTopMediaSet()
                    }
                }
            }

        })
        recyclerView?.setAdapter(sharerAdapter)
        // Caps the list's constrained height at 212 dp converted to pixels.
        val params = recyclerView?.getLayoutParams() as ConstraintLayout.LayoutParams
        params.matchConstraintMaxHeight = TvUI.dpToPx(212)
        recyclerView?.setLayoutParams(params)
    }
    override fun onFilePreview(filePreview: FilePreviewData?, fromUser: Boolean) {

    }
    /**
     * Adapter animations are cancelled on show and paused on hide.
     */
    fun show() {
        rootView.visibility = View.VISIBLE
        sharerAdapter?.cancelAnimations()
    }

    fun hide() {
        rootView.visibility = View.INVISIBLE
        sharerAdapter?.pauseAnimations()
    }

    fun isShowing(): Boolean {
        // Only VISIBLE counts, so both INVISIBLE and GONE return false.
        return rootView.visibility == View.VISIBLE
    }

    override fun setShareMediaList(adapterShareMediaList: List<ShowingMediaData>?) {
        // Item references are copied into the owned list, so sorting leaves the caller's order
        // alone, while isShowing changes still reach the shared items.
        shareMediaList.clear()
        if (adapterShareMediaList != null) {
            for (data in adapterShareMediaList) {
                shareMediaList.add(data)
            }
        }

        UI.runOnMain(activity.lifecycleScope) {
            if (shareMediaList.isNotEmpty()) {
                countText?.setText(getActivity()
                    .getString(R.string.format_shared_doc_count, shareMediaList.size))
                // Marks the first item as received; because this happens before sorting, that item
                // may not stay at index 0.
                shareMediaList[0].isShowing = true
                // A single item needs no sort.
                if (shareMediaList.size > 1) {
                    shareMediaList.sortWith(ShareTimeComparator())
                }
                sharerAdapter?.setSharerList(shareMediaList)
            } else {
                // An empty list clears the count and resets the panel to expanded; the adapter is
                // not given the empty list.
                countText?.setText("")
                expanded = true
            }
            updateToggleView()
        }
    }

    fun getActivity(): AppCompatActivity {
        return activity
    }

    /**
     * With a null listener, the safe calls mean nothing is reported.
     */
    fun setListener(listener: ToolsWrapperPresenter.PresenterCallback?) {
        this.listener = listener
    }
}
