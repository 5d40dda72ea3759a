/*
 * Routes head-bar button clicks from a BaseHeadView into MeetingMainActivity, whose fields and
 * methods each handler reaches through activity.run. The mic handler flips the activity's mute
 * flag, pushes it to the audio cloud and FeatureConfig, then syncs the icon, the chat speech
 * button and the overlay layout. The speaker handler opens a voice-switch dialog unless a wired
 * headset is connected without Bluetooth. The hang-up handler chooses between leaving at once, an
 * owner exit dialog and a participant confirmation, caching dialogs on the activity for reuse.
 */
package com.selsarix.miitee.meeting

import android.os.Bundle
import android.util.Log
import android.view.View

import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.fragment.SwitchVoiceDialogFragment
import com.selsarix.miitee.homepage.FeatureConfig
import com.selsarix.miitee.meeting.view.ExitMeetingDialogFragment
import com.selsarix.miitee.meeting.view.base.BaseHeadView
import com.selsarix.miitee.util.ToastUtils

class HeadBarClickListener(private val view: BaseHeadView, val activity: MeetingMainActivity): BaseHeadView.onClickListener {
    /**
     * The new state comes from inverting activity.muteLocalAudio rather than from the mute
     * argument: false becomes true, the disabled icon is set and the chat speech button is hidden.
     */
    override fun onMicClick(v: View, mute: Boolean) {
        activity.run {
            muteLocalAudio = !muteLocalAudio
            MeetingMainActivity.muteLocalAudio(mTRTCCloud, muteLocalAudio)
            // The FeatureConfig singleton keeps the same flag, so other code reading it sees the
            // current mute state.
            FeatureConfig.getInstance().isMuteLocalAudio = muteLocalAudio
            if (muteLocalAudio) {
                v.setBackgroundResource(R.drawable.icon_mic_disable)
            } else {
                v.setBackgroundResource(R.drawable.icon_mic_normal)
            }
            bottomWrapperLayout?.chatFragment?.setBtnSpeechVisible(!muteLocalAudio)
            var show = View.GONE
            val p = docPreviewPresenter
            val mc = p?.getMediaControlView()
            // Show the layout only while muted during full-screen media playback
            if (muteLocalAudio && p != null && mc != null && mc.isFullScreen) {
                show = View.VISIBLE
            }
            // Unmuting, or muting without a full-screen media control view, leaves miteeLayout
            // GONE.
            miteeLayout.visibility = show
        }
    }

    override fun onSpeakerClick(view: View) {
        // Shows the dialog when no wired headset is connected, or when Bluetooth is connected even
        // with one; only a wired headset without Bluetooth gets the headphones toast.
        if (!FeatureConfig.getInstance().isWriedHeadsetConnected || FeatureConfig.getInstance().isBluetoothConnected) {
            activity.run {
                if (switchVoiceDialogFragment == null) {
                    val bundle = Bundle()
                    // The voice state travels as an enum ordinal under "state", so the dialog must
                    // decode it with the same enum order.
                    bundle.putInt("state", activity.currState.ordinal)
                    switchVoiceDialogFragment = SwitchVoiceDialogFragment.newInstance(bundle)
                    switchVoiceDialogFragment?.setListener(voiceListener)

                } else {
                    // Later clicks give the cached fragment fresh arguments instead of rebuilding
                    // it; the listener set at creation stays attached.
                    val bundle = Bundle()
                    bundle.putInt("state", activity.currState.ordinal)
                    switchVoiceDialogFragment?.setArguments(bundle)
                }
                supportFragmentManager.let {
                    switchVoiceDialogFragment?.show(it, "voice")
                }
            }

        } else {
            activity.run {
                ToastUtils.getInstance().showGlobalLong(R.string.using_headphones)
            }
        }
    }

    override fun onHangUpMeeingClick(view: View) {
        activity.run {
            Log.d(TAG, "onHangUpMeeingClick ... ")
            val isOwner:Boolean = checkOwner()
            Log.e(TAG, "leave meeting role is anchor = $isOwner")
            if (isOwner) {
                val memberList = memberListHelper.getAllMemberListList()
                // A host who is the only listed member leaves with no dialog; a null list falls
                // through to the dialog.
                if (memberList != null && memberList.size == 1) {
                    exit(true)
                    return
                }
                if (exitDialogFragment == null) {
                    exitDialogFragment = ExitMeetingDialogFragment.newInstance(Bundle())
                    // The callback is attached once, when the cached fragment is created.
                    exitDialogFragment?.callback = ExitMeetingCallback(this@HeadBarClickListener)
                }
                exitDialogFragment?.show(supportFragmentManager, "anchor exit")
            } else {
                val message = getString(R.string.meeting_exit_tips)
                val anchorQuitMessage = getString(R.string.meeting_exit)

                // Stays empty unless this user is sharing a file, in which case the dialog adds
                // the close-file warning.
                var closeFileTips: String = ""
                if (isSelfShareFile) {
                    closeFileTips = getString(R.string.meeting_exit_close_file)
                }
                Log.d(TAG, "leave mitte room isSelfShareFile = $isSelfShareFile")
                if (exitDialog == null) {
                    // Built with the head view's context; confirming calls exit(true), cancelling
                    // only dismisses.
                    exitDialog = SDialog(this@HeadBarClickListener.view.context, message, closeFileTips, getString(R.string.t_cancel),
                        anchorQuitMessage, R.color.mitee_exit_cancel_color,
                        R.color.mitee_exit_ok_color, object : SDialog.SDialog2Listener {
                            override fun onClick(isCancel: Boolean, view: View?) {
                                if (!isCancel) {
                                    exit(true)
                                }
                            }
                        })
                } else {
                    // A reused dialog only has its secondary message refreshed, so a share started
                    // or stopped since the first click is reflected.
                    exitDialog?.setMessage(closeFileTips)
                }
                exitDialog?.show()
            }
        }
    }

    override fun onBackPressed(views: View) {
        // Back from the head bar leaves full-screen rather than the meeting.
        activity.exitFullScreen(false)
    }
}
