/*
 * Holds the activity id, member id, mic state and audio rights. Each mic change, and each new
 * member id, sends call_status to the activity API on the io pool, but only once an activity id
 * and a member id of 0 or more are set. Rights set to false force the state closed. The device
 * callbacks are delegated unchanged to listener.
 */
package com.selsarix.mitee.tv.presenter

import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.method.ActivityApi
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.tv.audio.AudioDeviceMonitor
import com.selsarix.mitee.user.UserManager

/**
 * The large screen's mic state in a meeting: shown on its audio view and reported as the
 * screen member's call_status (1 open, 2 closed), so the phones see it. Without audio rights the
 * mic shows closed. Device changes are handed on to the meeting's listener.
 */
class AudioStatusPresenter(
    private val view: View?,
    private val listener: AudioDeviceMonitor.AudioDeviceListener,
) : AudioDeviceMonitor.AudioDeviceListener by listener {
    private var activityId: String? = null
    /**
     * -1 means the id is not known yet, and report waits for a real one.
     */
    private var memberId = -1
    private var micState = MIC_CLOSE
    private var audioRights: Boolean? = null

    fun setActivityId(activityId: String?) {
        this.activityId = activityId
    }

    fun setMemberId(memberId: Int) {
        // Setting the same id again sends nothing.
        if (this.memberId == memberId) return
        this.memberId = memberId
        report()
    }

    fun setAudioRights(rights: Boolean?) {
        audioRights = rights
        if (rights == false) updateMicState(MIC_CLOSE)
    }

    fun updateMicState(state: Int) {
        // For example, with audioRights false, updateMicState(MIC_OPEN) stores and reports 2. Null
        // rights block nothing.
        micState = if (audioRights == false) MIC_CLOSE else state
        // Posted so that it runs on the view's UI thread. report runs whether or not there is a
        // view.
        view?.post { view.setBackgroundResource(if (micState == MIC_OPEN) R.drawable.tv_meeting_mic_on else R.drawable.tv_meeting_mic_off) }
        report()
    }

    private fun report() {
        val activity = activityId ?: return
        if (memberId < 0) return
        val json = JSONObject()
        json["activity_id"] = activity
        json["id"] = memberId
        json["call_status"] = micState
        ThreadUtils.io.execute {
            try {
                // A failed report is only logged, and nothing retries it.
                val api = ApiFactory.getEngine().getApi(HttpConfig2.ACTIVITY) as ActivityApi?
                api?.updateCallStatus(UserManager.getTokenInfo().access_token, json.toJSONString())
            } catch (e: Exception) {
                Log.w("AudioStatus", "report mic state failed: $e")
            }
        }
    }

    companion object {
        const val MIC_OPEN = 1
        const val MIC_CLOSE = 2
    }
}
