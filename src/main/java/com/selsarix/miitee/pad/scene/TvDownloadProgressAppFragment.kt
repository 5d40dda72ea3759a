/*
 * Shows a download progress screen: when the view is created the tips text and the bar start at
 * zero, and each refreshData call whose ConnectStatus carries a progress value moves both to that
 * value. The views are looked up in onViewCreated, so while they are still null the updates are
 * skipped and only the log line runs.
 */
package com.selsarix.miitee.pad.scene

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.data.ConnectStatus

class TvDownloadProgressAppFragment : TVBaseFragment() {
    private var tipsView: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun getLayoutId(): Int = R.layout.fragment_layout_download_progress

    override fun onDestroy() {
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tipsView = view.findViewById(R.id.setting_update_app_tips)
        progressBar = view.findViewById(R.id.progress_bar)
        tipsView?.text = String.format(getString(R.string.string_download_progress), 0) + "%"
        progressBar?.progress = 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    override fun refreshData(status: ConnectStatus?) {
        super.refreshData(status)
        Log.d(logTag, "refreshData in TvDownloadProgressAppFragment progress:${status?.progress}")
        // A null status or null progress leaves the text and bar as they were; for example,
        // progress 37 fills the format string with 37, appends a percent sign and sets the bar to
        // 37.
        status?.progress?.let {
            val progress = it.toInt()
            tipsView?.text =
                String.format(getString(R.string.string_download_progress), progress) + "%"
            progressBar?.progress = progress
        }
    }
}
