/*
 * Plays a remote user's screen-share stream in a container and overlays a network-quality badge
 * for the local side and the sharer's side. onPreviewChanged starts the remote TRTC view for
 * WEB_SHARE_SCREEN data and configures and starts a ShareScreenReportHelper loop. onHiddenChanged
 * and onDestroy stop that view and loop, and unhiding replays onPreviewChanged with the stored
 * previewData. Quality and statistics callbacks are posted to the UI thread, where both write the
 * same netLayout, label colours and icons, so whichever runs last decides what is shown.
 * onCreateView must inflate rootView before onViewCreated looks up the child views.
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
import com.alibaba.fastjson.JSON
import com.selsarix.mitee.R
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.utils.ThreadUtils2
import com.selsarix.mitee.user.UserManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCStatistics

class WebShareScreenContainer : BaseContainer() {
    private lateinit var rootView: View
    private lateinit var cloudVideoView: TXCloudVideoView
    private var netLayout: LinearLayout? = null //网络质量布局
    private var netPc: TextView? = null
    private var netScreen: TextView? = null
    private var netPcQuality: ImageView? = null
    private var netScreenQuality: ImageView? = null
    private var reportHelper: ShareScreenReportHelper? = null
    /**
     * Counts consecutive statistics reports whose first remote frame rate is 3 or less; it only
     * increments while at most 2, so it stays within 0..3, and any faster report resets it to 0.
     */
    private var lowFrameCount = 0


    override fun deprecatedHook() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.container_share, null)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "on onDestroy in share screen")
        previewData?.run {
            // The stream id goes through toInt() here just as when the view was started, so the
            // same remote stream is stopped.
            streamid?.let { trtcCloud.stopRemoteView(userId, it.toInt()) }
        }
        reportHelper?.stopReportLoop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Log.d(logTag, "on hidden in share screen")
            previewData?.run {
                streamid?.let { trtcCloud.stopRemoteView(userId, it.toInt()) }
            }
            reportHelper?.stopReportLoop()
        } else {
            // Becoming visible again restarts the remote view and the report loop from the last
            // preview data.
            onPreviewChanged(previewData, isSelf)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "on view create in share screen")
        // Tapping anywhere on the container flips isResumeEnabled and passes the new value to the
        // listener.
        rootView.setOnClickListener {
            isResumeEnabled = !isResumeEnabled
            listener?.onResumeEnabled(isResumeEnabled)
        }
        cloudVideoView = rootView.findViewById(R.id.container_screen_share)
        netLayout = rootView.findViewById(R.id.net_layout)
        netPc = rootView.findViewById(R.id.net_pc)
        netScreen = rootView.findViewById(R.id.net_screen)
        netPcQuality = rootView.findViewById(R.id.net_pc_quality)
        netScreenQuality = rootView.findViewById(R.id.net_screen_quality)
    }

    override fun onPreviewChanged(data: FilePreviewData?, flag: Boolean) {
        Log.d(logTag, "on openPreview in share screen")
        // Data of any other category, or null, is ignored and leaves an already running view and
        // loop untouched.
        if (data != null && data.fileCategory == FileCategory.WEB_SHARE_SCREEN) {
            val params = TRTCCloudDef.TRTCRenderParams()
            params.fillMode = 1;
            val streamid = data.streamid
            // Without a stream id nothing is rendered, but the report helper below is still
            // configured and started.
            if (streamid != null) {
                trtcCloud.setRemoteRenderParams(data.userId, streamid.toInt(), params);
                trtcCloud.startRemoteView(data.userId, streamid.toInt(), cloudVideoView);
            }
            // The helper is created once and reused; its fields are overwritten on each preview
            // change.
            if (reportHelper == null) {
                reportHelper = ShareScreenReportHelper(this)
            }
            reportHelper?.run {
                roomId = meetingDetail?.rtcRoomId
                rtcUid = UserManager.getImUserInfo()?.rtcUid
                sourceUid = data.userId
                streamType = 2
            }

            // The loop is only started while the container is attached, otherwise unhiding starts
            // it later.
            if (this.isAdded) {
                reportHelper?.startReportLoop()
            }

        }
    }

    override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality> ?) {
        // Reports with a missing local quality or an empty remote list are dropped without
        // touching the UI.
        if (remoteQuality != null && localQuality != null && remoteQuality.size > 0) {
            ThreadUtils2.runOnUiThread(Runnable {
                updateNetworkQuality(remoteQuality, this, localQuality)
            })
        }
    }

    private fun updateNetworkQuality(remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>, webShareScreenContainer: WebShareScreenContainer, localQuality: TRTCCloudDef.TRTCQuality) {
        // Fallback remote entry is index 1 when the list has more than one entry, else index 0;
        // the search below replaces it when an entry's userId matches the previewed user.
        var remoteQu = remoteQuality.get(0);
        if (remoteQuality.size > 1) {
            remoteQu = remoteQuality.get(1)
        }
        Log.d(webShareScreenContainer.logTag, "localQuality.quality:" + localQuality.quality + " userId:" + localQuality.userId
                + " remoteQuality:" + remoteQu.quality + "remote userId:" + remoteQu.userId + " size:" + remoteQuality.size
        )

        // Scanning from the end means the highest index wins if a userId appears twice; e.g. three
        // entries with the sharer at index 0 find index 0, while no match keeps index 1.
        for (i in remoteQuality.size - 1 downTo 0) {
            Log.d(logTag, "remoteQuality[$i].userId =${remoteQuality[i].userId} basePreviewData?.userId=${previewData?.userId}")
            if (TextUtils.equals(remoteQuality[i].userId, previewData?.userId)) {
                remoteQu = remoteQuality[i]
                break
            }
        }
        // The badge is hidden only when both qualities are at most 2; local 2 with remote 3 shows
        // it, with a nice-colour local label and a normal-colour remote label.
        if (localQuality.quality <= 2 && remoteQu.quality <= 2) {
            netLayout?.visibility = View.INVISIBLE
            return
        }
        netLayout?.visibility = View.VISIBLE

        //如果网络质量好，就不显示，不好，再显示
        netLayout?.visibility = View.VISIBLE
        // Local quality colours the netScreen label and icon; values 1–2, 3–4 and anything else
        // map to nice, normal and bad.
        when (localQuality.quality) {
            1, 2 -> {
                netScreen?.setTextColor(resources.getColor(R.color.net_nice_color))
                netScreenQuality?.setBackgroundResource(R.drawable.net_quality_nice)
            }
            3, 4 -> {
                netScreen?.setTextColor(resources.getColor(R.color.net_nomal_color))
                netScreenQuality?.setBackgroundResource(R.drawable.net_quality_nomal)
            }
            else -> {
                netScreen?.setTextColor(resources.getColor(R.color.net_bad_color))
                netScreenQuality?.setBackgroundResource(R.drawable.net_quality_bad)
            }
        }

        // The chosen remote entry colours the netPc label and icon with the same three groups.
        when (remoteQu.quality) {
            1, 2 -> {
                netPc?.setTextColor(resources.getColor(R.color.net_nice_color))
                netPcQuality?.setBackgroundResource(R.drawable.net_quality_nice)
            }
            3, 4 -> {
                netPc?.setTextColor(resources.getColor(R.color.net_nomal_color))
                netPcQuality?.setBackgroundResource(R.drawable.net_quality_nomal)
            }
            else -> {
                netPc?.setTextColor(resources.getColor(R.color.net_bad_color))
                netPcQuality?.setBackgroundResource(R.drawable.net_quality_bad)
            }
        }
    }

    override fun onStatistics(statistics: TRTCStatistics?) {
        super.onStatistics(statistics)
        if (statistics != null) {
            Log.d(logTag, "statistics.appCpu:${statistics.appCpu} downLoss:${statistics.downLoss} " +
                    "upLoss:${statistics.upLoss} gatewayRtt:${statistics.gatewayRtt} receiveBytes:${statistics.receiveBytes} " +
                    "rtt:${statistics.rtt} sendBytes:${statistics.sendBytes} systemCpu:${statistics.systemCpu} " +
                    "localArray:${JSON.toJSONString(statistics.localArray)} remoteArray:${JSON.toJSONString(statistics.remoteArray)}"
            )

        }
        // The runnable is posted even for null statistics, where it does nothing.
        ThreadUtils2.runOnUiThread(Runnable {
            if (statistics != null) {
                updateRemoteStatistics(statistics, this)
            }
        })
    }

    private fun updateRemoteStatistics(statistics: TRTCStatistics, webShareScreenContainer: WebShareScreenContainer) {
        val remoteStatistics = statistics.remoteArray
        // Only the first remote entry is examined, whichever user it belongs to.
        if (remoteStatistics != null && remoteStatistics.size > 0) {
            val remote = statistics.remoteArray[0]
            if (remote.frameRate <= 3) {
                if (lowFrameCount <= 2) {
                    lowFrameCount += 1
                }
            } else {
                lowFrameCount = 0
            }
            // Frame rates 2 then 1 raise the count to 2 and show the badge; a later report above 3
            // resets the count but leaves the badge visible until updateNetworkQuality hides it.
            if (lowFrameCount >= 2) {
                // These non-null assertions rely on onViewCreated having already bound the views.
                netLayout!!.setVisibility(View.VISIBLE)
                // A frame rate of 0 marks both sides bad, 1 to 3 marks both normal, overriding the
                // colours last set by updateNetworkQuality.
                if (remote.frameRate == 0) {
                    netPc!!.setTextColor(webShareScreenContainer.getResources().getColor(R.color.net_bad_color))
                    netPcQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
                    netScreen!!.setTextColor(webShareScreenContainer.getResources().getColor(R.color.net_bad_color))
                    netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_bad)
                } else {
                    netPc!!.setTextColor(webShareScreenContainer.getResources().getColor(R.color.net_nomal_color))
                    netPcQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
                    netScreen!!.setTextColor(webShareScreenContainer.getResources().getColor(R.color.net_nomal_color))
                    netScreenQuality!!.setBackgroundResource(R.drawable.net_quality_nomal)
                }
            }
        }
    }
}
