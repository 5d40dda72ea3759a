/*
 * Handles the shared-file control view's actions by driving MeetingMainActivity: following the
 * sharer's page, forcing landscape for full screen, confirming and stopping this user's own share,
 * starting a share, and opening speech mode for the current file. State such as currentPage, the
 * cached stop-share dialog and the preview data lives on the activity.
 */
package com.selsarix.miitee.meeting

import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.SpeechModeActivity
import com.selsarix.miitee.meeting.view.MeetingControlView
import com.selsarix.miitee.util.ToastUtils

class ShareFileListener(private val activity: MeetingMainActivity): MeetingControlView.onShareFileListener {
    override fun backToCurrentPage() {
        activity.showTip = false
        ToastUtils.getInstance().showGlobalShort(activity.getString(R.string.miitee_follow_share))
        activity.meetingControlView?.showFollowBtn(false)
        // currentPage is used as 1-based here, so page 3 scrolls to index 2 and resets that
        // index's zoom.
        activity.docPreviewPresenter?.scrollToPage(activity.currentPage -1, false)
        activity.docPreviewPresenter?.resetScaleState(activity.currentPage -1)
    }

    override fun onFullScreen(orientation: Int) {
        // 横屏
        activity.run{
            // The orientation argument is not consulted; landscape is always requested.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            mHeadBar?.showBackBtn(true, false)
        }
    }

    override fun onStopShareFile() {
        activity.run{
            // Built once and cached; its listener reads isSelfShareFile at click time, so for a
            // user not sharing, confirming does nothing.
            if(stopShareDialog == null) {
                stopShareDialog = SDialog(activity, getString(R.string.miitee_stop_share_sure),
                    getString(R.string.cancel),
                    getString(R.string.miitee_stop_share),
                    R.color.mitee_exit_cancel_color, R.color.mitee_exit_ok_color,
                    object : SDialog.SDialog2Listener{
                        override fun onClick(isCancel: Boolean, view: View?) {
                            if (!isCancel) {
                                Log.d(TAG, "stopShareDialog onClick isSelfShareFile=$isSelfShareFile")
                                if (isSelfShareFile) {
                                    stopShare {}
                                }
                            }
                        }
                    })
            }
            stopShareDialog?.show()
        }
    }

    override fun onStartShareFile() {
        activity.shareDoc()
    }

    override fun jumpToSpeechPage() {
        activity.run{
            // Speech mode needs room id, file key and preview data; if any is missing it only logs
            // and stays.
            if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(currShareFileKey) || previewData == null) {
                Log.d(TAG, " jumpToSpeechPage roomId = " + roomId + " + ,fileKey = " + currShareFileKey)
                return
            }
            // Preview data is passed through a static field on SpeechModeActivity, so it must be
            // set before start.
            SpeechModeActivity.previewData = previewData
            SpeechModeActivity.start(this, roomId, currShareFileKey, currentPage, groupId, activityGroupId, createTime)
        }
    }
}
