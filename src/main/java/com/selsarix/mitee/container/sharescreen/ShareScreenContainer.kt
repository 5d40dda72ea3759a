/*
 * Shows a remote TRTC screen-share stream inside a fragment and overlays a paused-state tip and
 * network-quality indicators on it. onCreateView inflates the layout and onViewCreated binds the
 * child views; the quality and statistics updates dereference those views with !!, so they rely on
 * onViewCreated having run first. onPreviewChanged starts rendering the stream and configures and
 * starts a ShareScreenReportHelper loop. onHiddenChanged and onDestroy stop the remote view and
 * the loop, and showing the fragment again replays onPreviewChanged. TRTC quality and statistics
 * callbacks pass their data through ThreadUtils2.task to the view updaters, and lowFrameRateCount
 * carries state from one statistics report to the next.
 */
package com.selsarix.mitee.container.sharescreen

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.R
import com.selsarix.mitee.container.BaseTRTCStreamContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.data.room.share.ShareScreenMediaState
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.user.UserManager
import com.selsarix.miitee.util.UI
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics

class ShareScreenContainer : BaseTRTCStreamContainer() {
    private lateinit var rootView: View
    private lateinit var videoView: TXCloudVideoView
    private var netLayout: LinearLayout? = null
    private var netPcText: TextView? = null
    private var netScreenText: TextView? = null
    private var netPcQuality: ImageView? = null
    private var netScreenQuality: ImageView? = null
    private var reportHelper: ShareScreenReportHelper? = null

    private var pausedTipsView: TextView? = null

    /**
     * Reacts only when the stream id matches the media_id of the current preview; for any other
     * stream, or a null or empty id, nothing happens. The tip change runs through UI.launch in
     * lifecycleScope.
     */
    override fun onStreamAdded(streamId: String?, paused: Boolean) {
        if (!streamId.isNullOrEmpty()
            && TextUtils.equals(previewData?.media_id, streamId)
        ) {
            Log.d(logTag, "current rtc container pause state changed, paused=$paused")
            UI.launch(lifecycleScope) {
                if (paused) {
                    showPausedStateTipsView()
                } else {
                    hidePausedStateTipsView()
                }
            }
        }
    }

    override fun onStreamUpdated(streamId: String?, paused: Boolean) {
    }

    override fun onStreamRemoved(streamId: String?, paused: Boolean) {
    }

    override fun deprecatedHook() {
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so the root is not attached here; the fragment host
        // attaches the returned view.
        rootView = inflater.inflate(R.layout.container_share, null)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "on onDestroy in share screen")
        previewData?.let {
            // Here the stream is stopped with the fixed sub-stream type, whereas onHiddenChanged
            // uses the preview's streamid.
            trtcCloud.stopRemoteView(it.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB)
        }
        reportHelper?.stopReportLoop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The callback can arrive while the fragment is detached, and the code below would touch
        // resources and the helper.
        if (!isAdded) {
            Log.d(
                logTag,
                " Fragment ShareScreenContainer not attached to window.",
            )
            return
        }
        if (hidden) {
            Log.d(logTag, "on hidden in share screen")
            previewData?.let {
                // A null streamid falls back to stream type 0; a non-numeric streamid makes toInt
                // throw NumberFormatException.
                trtcCloud.stopRemoteView(it.userId, it.streamid?.toInt() ?: 0)
            }
            reportHelper?.stopReportLoop()
        } else {
            // Showing the fragment again re-runs the full preview setup with the current
            // previewData, which restarts rendering and the report loop.
            onPreviewChanged(previewData, isSelf)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "on view create in share screen")
        rootView.setOnClickListener(::toggleStateOnClick)
        videoView = rootView.findViewById(R.id.container_screen_share)
        netLayout = rootView.findViewById<LinearLayout>(R.id.net_layout)
        netPcText = rootView.findViewById<TextView>(R.id.net_pc)
        netScreenText = rootView.findViewById<TextView>(R.id.net_screen)
        netPcQuality = rootView.findViewById<ImageView>(R.id.net_pc_quality)
        netScreenQuality = rootView.findViewById<ImageView>(R.id.net_screen_quality)
        // With auto-hide off the indicators stay visible permanently; with it on, visibility is
        // left to updateNetQualityViews and updateStatisticsViews.
        if (!AppConfig.shouldAutoHideNetLayout()) {
            netLayout!!.visibility = View.VISIBLE
        }

        pausedTipsView = rootView.findViewById(R.id.rtc_paused_tips_view)
    }

    override suspend fun beforeClose() {
        super.beforeClose()
        reportHelper?.stopAndPopUpTimesRights()
    }

    override fun onPreviewChanged(data: FilePreviewData?, isSelf: Boolean) {
        Log.d(logTag, "on openPreview in share screen")
        // Null data, or any category other than SHARE_SCREEN, leaves the view and the report
        // helper untouched.
        if (data != null && data.fileCategory == FileCategory.SHARE_SCREEN) {
            val params = TRTCCloudDef.TRTCRenderParams()
            Log.d(
                logTag,
                "on openPreview in share screen it.fileCategory=${data.fileCategory} it.streamid=${data.streamid} it.userId=${data.userId}"
            )
            params.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
            // The string streamid is used as the TRTC stream type, so "2" selects type 2; a null
            // streamid skips rendering, but the helper setup below still runs.
            data.streamid?.let { streamId ->
                trtcCloud.setRemoteRenderParams(
                    data.userId,
                    streamId.toInt(),
                    params
                )
                trtcCloud.startRemoteView(data.userId, streamId.toInt(), videoView)
            }
            // One helper is created lazily and reused; the fields below are refreshed on every
            // preview change, so a new source replaces the old values.
            if (reportHelper == null) {
                reportHelper = ShareScreenReportHelper(this)
            }
            reportHelper?.let { helper ->
                helper.remainingTime = index.toLong()
                helper.roomId = meetingDetail?.rtcRoomId
                helper.rtcUid = UserManager.getImUserInfo()?.rtcUid
                helper.sourceUid = data.userId
                helper.streamType = data.streamid?.toInt() ?: 0
            }
            // The loop starts only while the fragment is attached; a detached call leaves the
            // helper configured but idle until onHiddenChanged replays this method.
            if (isAdded) {
                reportHelper?.startReportLoop()
            }

            (data.mediaState as? ShareScreenMediaState)?.let { mediaState ->
                Log.d(logTag, "preview rtc_source_pause=${mediaState.rtc_source_pause}")
                if (mediaState.rtc_source_pause) {
                    showPausedStateTipsView()
                } else {
                    hidePausedStateTipsView()
                }
            }
        }
    }

    private fun showPausedStateTipsView() {
        // A non-empty nickname is placed directly before the rtc_paused_state_tips string with no
        // separator; a null or empty nickname uses the unknown-user string on its own.
        pausedTipsView?.text =
            if (previewData?.nickname.isNullOrEmpty()) {
                getString(R.string.rtc_paused_state_tips_unknown_user)
            } else {
                "${previewData?.nickname!!}${getString(R.string.rtc_paused_state_tips)}"
            }
        pausedTipsView?.visibility = View.VISIBLE
    }

    private fun hidePausedStateTipsView() {
        Log.d(logTag, "hidePausedStateTipsView")
        pausedTipsView?.visibility = View.GONE
    }

    private fun toggleStateOnClick(view: View?) {
        // Each click on the root view flips the flag and reports the new value to the listener.
        isResumeEnabled = !isResumeEnabled
        listener?.onResumeEnabled(isResumeEnabled)
    }


    override fun onNetworkQuality(
        localQuality: TRTCCloudDef.TRTCQuality?,
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
    ) {
        if (!isAdded) {
            Log.d(
                logTag,
                " Fragment ShareScreenContainer not attached to window.",
            )
            return
        }
        // Updates need both qualities and at least one remote entry; anything else is ignored.
        if (remoteQuality != null && localQuality != null && remoteQuality.size > 0) {
            ThreadUtils2.task {
                updateNetQualityViews(remoteQuality, localQuality)
            }
        }
    }

    private fun updateNetQualityViews(
        remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>,
        localQuality: TRTCCloudDef.TRTCQuality
    ) {
        // The default pick is the second entry when there are several and the first otherwise; the
        // scan below overrides it with the entry whose userId matches the preview. The scan runs
        // from the end, so with three entries where only index 0 matches, it checks 2 and 1, then
        // selects 0, and if several entries match, the last one in the list wins.
        var tQuality = remoteQuality[0]
        if (remoteQuality.size > 1) {
            tQuality = remoteQuality[1]
        }
        Log.d(
            logTag,
            "localQuality.quality:" + localQuality.quality + " userId:" +
                    localQuality.userId + " remoteQuality:" + tQuality.quality + "remote userId:" + tQuality.userId + " size:" + remoteQuality.size
        )
        for (i in remoteQuality.size - 1 downTo 0) {

            Log.d(
                logTag,
                "remoteQuality[$i].userId =${(remoteQuality[i].userId)} basePreviewData?.userId=${previewData?.userId}"
            )
            if (TextUtils.equals(remoteQuality[i].userId, previewData?.userId)) {
                tQuality = remoteQuality[i]
                break
            }
        }
        // When both qualities compare at or below TRTC_QUALITY_Good and auto-hide is on, the
        // layout is hidden and the colors keep their previous state; in every other case the
        // layout ends up visible and both indicators are recolored.
        if (localQuality.quality <= TRTCCloudDef.TRTC_QUALITY_Good &&
            tQuality.quality <= TRTCCloudDef.TRTC_QUALITY_Good
        ) {
            if (AppConfig.shouldAutoHideNetLayout()) {
                netLayout!!.visibility = View.INVISIBLE
                return
            }
        } else {
            netLayout!!.visibility = View.VISIBLE
        }
        netLayout!!.visibility = View.VISIBLE
        // Local quality drives the screen indicator and the chosen remote quality drives the pc
        // indicator, each in three buckets: Excellent and Good are shown as nice, Poor and Bad as
        // normal, and every other value as bad.
        when (localQuality.quality) {
            TRTCCloudDef.TRTC_QUALITY_Excellent, TRTCCloudDef.TRTC_QUALITY_Good -> {
                netScreenText!!.setTextColor(resources.getColor(R.color.net_nice_color))
                netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_nice)
            }

            TRTCCloudDef.TRTC_QUALITY_Poor, TRTCCloudDef.TRTC_QUALITY_Bad -> {
                netScreenText!!.setTextColor(resources.getColor(R.color.net_nomal_color))
                netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
            }

            else -> {
                netScreenText!!.setTextColor(resources.getColor(R.color.net_bad_color))
                netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
            }
        }
        when (tQuality.quality) {
            TRTCCloudDef.TRTC_QUALITY_Excellent, TRTCCloudDef.TRTC_QUALITY_Good -> {
                netPcText!!.setTextColor(resources.getColor(R.color.net_nice_color))
                netPcQuality!!.setBackgroundResource(R.drawable.net_quality_nice)
            }

            TRTCCloudDef.TRTC_QUALITY_Poor, TRTCCloudDef.TRTC_QUALITY_Bad -> {
                netPcText!!.setTextColor(resources.getColor(R.color.net_nomal_color))
                netPcQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
            }

            else -> {
                netPcText!!.setTextColor(resources.getColor(R.color.net_bad_color))
                netPcQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
            }
        }
    }

    // Number of consecutive statistics reports with a low remote frame rate
    private var lowFrameRateCount = 0
    /**
     * Detached callbacks are dropped, and a null report is passed on to updateStatisticsViews,
     * which ignores it.
     */
    override fun onStatistics(statistics: TRTCStatistics?) {
        super.onStatistics(statistics)
        if (!isAdded) {
            Log.d(
                logTag,
                " Fragment ShareScreenContainer not attached to window.",
            )
            return
        }
        statistics?.let { statistics ->
            Log.d(
                logTag,
                "statistics.appCpu:" + statistics.appCpu + " downLoss:" + statistics.downLoss + " upLoss:" + statistics.upLoss +
                        " gatewayRtt:" + statistics.gatewayRtt + " receiveBytes:" + statistics.receiveBytes + " rtt:" + statistics.rtt +
                        " sendBytes:" + statistics.sendBytes + " systemCpu:" + statistics.systemCpu + " localArray:" +
                        JSON.toJSONString(statistics.localArray) + " remoteArray:" + JSON.toJSONString(statistics.remoteArray)
            )
        }
        ThreadUtils2.task {
            updateStatisticsViews(statistics)
        }
    }

    private fun updateStatisticsViews(statistics: TRTCStatistics?) {
        if (statistics != null && statistics.remoteArray != null && statistics.remoteArray.size > 0) {
            // The remote entry is chosen the same way as in updateNetQualityViews: the second
            // entry by default, replaced by the last entry whose userId matches the preview.
            var tStatistics = statistics.remoteArray[0]
            if (statistics.remoteArray.size > 1) {
                tStatistics = statistics.remoteArray[1]
            }
            for (i in statistics.remoteArray.size - 1 downTo 0) {

                Log.d(
                    logTag,
                    "remoteTRTCStatistics[$i].userId =${(statistics.remoteArray[i].userId)} basePreviewData?.userId=${previewData?.userId}, streamType=${statistics.remoteArray[i].streamType}"
                )
                if (TextUtils.equals(statistics.remoteArray[i].userId, previewData?.userId)) {
                    tStatistics = statistics.remoteArray[i]
                    break
                }
            }

            // The counter only increments while it is at most 2, so it never exceeds 3. With frame
            // rates 2 and then 1 it reaches 1 and then 2, and the indicators appear on the second
            // report; any report above 3 resets it to 0.
            if (tStatistics.frameRate <= 3) {
                if (lowFrameRateCount <= 2) {
                    lowFrameRateCount++
                }
            } else {
                lowFrameRateCount = 0
            }

            // This path only ever shows the layout and never hides it; hiding is left to
            // updateNetQualityViews.
            if (lowFrameRateCount >= 2) {
                netLayout!!.visibility = View.VISIBLE
                // A frame rate of exactly 0 marks both indicators bad, while rates from 1 to 3
                // mark them normal.
                if (tStatistics.frameRate == 0) {
                    netPcText!!.setTextColor(resources.getColor(R.color.net_bad_color))
                    netPcQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
                    netScreenText!!.setTextColor(resources.getColor(R.color.net_bad_color))
                    netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
                } else {
                    netPcText!!.setTextColor(resources.getColor(R.color.net_nomal_color))
                    netPcQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
                    netScreenText!!.setTextColor(resources.getColor(R.color.net_nomal_color))
                    netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
                }
            }
        }
    }

}
