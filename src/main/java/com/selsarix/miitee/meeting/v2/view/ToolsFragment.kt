package com.selsarix.miitee.meeting.v2.view

import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.adpter.SharerAdapter
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.room.share.ShowingMediaData
import com.selsarix.mitee.user.UserManager
import kotlin.jvm.internal.Ref

class ToolsFragment : DialogFragment() {

    private fun onForeGroundShow(showingMediaData: ShowingMediaData) {
        val r = ApiFactory.create(HttpConfig2.MITEE_API).setTopMedia(
            UserManager.currentUser().access_token,
            showingMediaData.id
        )
        Log.d("MiteeTools", "top media ret => $r")
        // A null or failed response is only logged; the listener hears only of a successful
        // reorder.
        if (r != null && r.isSuccess) {
            presenterListener?.onTopMediaChanged()
        }
    }

    /**
     * Reads the holder's element at call time, so it uses whatever media the holder points to when
     * the request runs.
     */
    private fun switchToWhiteBoardRequest(data: Ref.ObjectRef<ShowingMediaData>) {
        val r = ApiFactory.create(HttpConfig2.MITEE_API).setTopMedia(
            UserManager.currentUser().access_token,
            data.element.id
        )
        if (r != null && r.isSuccess) {
            presenterListener?.onTopMediaChanged()
        }
    }

    // Orders shared media with the most recently shared first
    class ShareTimeComparator : Comparator<ShowingMediaData> {
        /**
         * Reversed arguments give descending share_time, so the newest share sorts first;
         * compareValues puts a null after any set value here.
         */
        override fun compare(o1: ShowingMediaData, o2: ShowingMediaData): Int {
            val s1 = o1.share_time
            val s2 = o2.share_time
            return compareValues(s2, s1)
        }
    }

    private fun refreshShareBtnContent(
        shareMediaList: MutableList<ShowingMediaData>,
        topIsMyContent: Ref.BooleanRef,
        hasSelfContent: Ref.BooleanRef,
        land: Boolean
    ) {
        val hasShare = shareMediaList.isNotEmpty()
        titleText?.visibility = if (hasShare) View.VISIBLE else View.GONE
        // The title carries the share count, for example 3 items formats the string with 3; an
        // empty list hides it and clears the text.
        titleText?.text = if (hasShare) getString(R.string.tools_page_title, shareMediaList.size) else ""
        if (hasShare) {
            videoButton?.setTextColor(Color.WHITE)
            pageIndicator?.setTextColor(Color.WHITE)

            // Safe only inside hasShare; the first element is treated as the media on top.
            val topMedia = shareMediaList[0]
            val categoryPair = SharerAdapter.resolveCategory(requireContext(), topMedia.media_uri)
            // Both buttons carry the top media's category as their tag, so each holds the category
            // the labels below were chosen for.
            videoButton?.tag = categoryPair.second
            pageIndicator?.tag = categoryPair.second
            Log.d("AABB", "tag fc = ${categoryPair.second} ,topIsMyContent = ${topIsMyContent.element}")

            val count = shareMediaList.size
            // Layout and background follow whether this user has content in the list, separately
            // from who is on top.
            setPortrait(hasSelfContent.element)
            if (hasSelfContent.element) {
                toolsContainer?.setBackgroundResource(R.drawable.ic_tools_bg)
            } else {
                toolsContainer?.setBackgroundResource(R.drawable.ic_tools_bg_dark)
            }

            if (topIsMyContent.element) {
                setSelfSharing(true)
                Log.e("AABB", "isShowBottomArea = $isSelfSharing")
                shareStatusView?.visibility = View.INVISIBLE
                // A null shareRecycler makes the check false, so the expand panel stays hidden
                // unless the recycler exists and is not visible.
                expandPanel?.visibility = if (shareRecycler?.let { it.visibility != View.VISIBLE } == true) View.VISIBLE else View.GONE
                audioLabel?.visibility = View.VISIBLE
                if (categoryPair.second === FileCategory.WHITE_BOARD) {
                    audioLabel?.text = "云白板"
                } else {
                    audioLabel?.text = getString(R.string.shared_tools_tip, categoryPair.first)
                }
                callPlayLoading()
                stopMediaButton?.visibility = View.GONE
                castButton?.visibility = View.VISIBLE

                when {
                    categoryPair.second === FileCategory.VIDEO -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(R.string.close)
                        // pageIndicator mirrors videoButton but only shows in landscape; in
                        // portrait videoButton alone offers the action.
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(R.string.close)
                        updateMuteStyleFor(isMuted)
                    }
                    categoryPair.second === FileCategory.DOC -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.common_list)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_list, 0, 0, 0)
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.common_list)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_doc_list_ex, 0, 0, 0)
                    }
                    categoryPair.second === FileCategory.WHITE_BOARD -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save, 0, 0, 0)
                        pageIndicator?.visibility = View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save_ex, 0, 0, 0)
                    }
                    else -> {
                        videoButton?.visibility = View.GONE
                        pageIndicator?.visibility = View.GONE
                        // Clears the text and icons a DOC or WHITE_BOARD refresh may have left on
                        // the reused view.
                        pageIndicator?.text = ""
                        pageIndicator?.setCompoundDrawables(null, null, null, null)
                    }
                }
            } else {
                // With someone else's media on top, more than one entry is treated as this user
                // also sharing; a single entry means only the other sharer.
                val selfIsSharing = count > 1
                setSelfSharing(selfIsSharing)
                expandPanel?.visibility = if ((count > 1 && shareRecycler?.let { it.visibility != View.VISIBLE } == true) && hasSelfContent.element) View.VISIBLE else View.GONE
                castButton?.visibility = if (hasSelfContent.element) View.VISIBLE else View.GONE
                stopMediaButton?.visibility = if (count > 1) View.VISIBLE else View.GONE
                audioLabel?.visibility = View.GONE
                shareStatusView?.visibility = if (count > 1) View.VISIBLE else View.GONE
                videoButton?.setTextColor(Color.WHITE)
                pageIndicator?.setTextColor(Color.WHITE)

                // The label is set even though it is hidden here, so it holds the sharer's name
                // and category for when it is shown.
                audioLabel?.text = "${topMedia.sharer.nickname}${getString(com.tencent.trtc.screenshare.R.string.of_string)}${categoryPair.first}"
                stopLoadingFor(false)
                when {
                    categoryPair.second === FileCategory.VIDEO -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(R.string.close)
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.text = getString(R.string.close)
                        updateMuteStyleFor(isMuted)
                    }
                    categoryPair.second === FileCategory.DOC -> {
                        videoButton?.visibility = View.GONE
                        videoButton?.text = ""
                        pageIndicator?.visibility = if (land) View.VISIBLE else View.GONE
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    categoryPair.second === FileCategory.WHITE_BOARD -> {
                        videoButton?.visibility = View.VISIBLE
                        videoButton?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        videoButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save, 0, 0, 0)
                        pageIndicator?.visibility = View.GONE
                        pageIndicator?.text = getString(com.tencent.trtc.screenshare.R.string.save)
                        pageIndicator?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_save_ex, 0, 0, 0)
                    }
                    else -> {
                        videoButton?.visibility = View.GONE
                        pageIndicator?.visibility = View.GONE
                    }
                }
            }
            bottomBar?.visibility = if (isShowWidget) View.VISIBLE else View.GONE
        } else {
            bottomBar?.visibility = View.GONE
        }
        // This assignment sets the final bottom bar visibility: hidden in landscape or when
        // widgets are hidden, whether or not anything is shared.
        bottomBar?.visibility = if (land || !isShowWidget) View.GONE else View.VISIBLE
    }

    /**
     * Callback that ignores its argument, for callers that require a handler but need no result.
     */
    private object InviteCallback : (Int) -> Unit {
        override fun invoke(dummy: Int) { /* no-op */ }
    }
}
