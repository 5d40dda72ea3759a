/*
 * Sends tracing events for two flows, "InviteTv" and "StartMedia", to the TraceReporter singleton,
 * with every public method except endTrace gated on traceEnabled and some also skipped in debug
 * builds. Most trace methods log, check their gates, then queue the report on ThreadUtils.execute
 * or an IO coroutine. traceJoinStart, beginShareMediaTrace, traceInputMiiteeId and
 * reportRightsFail instead report on the caller's thread, and all but reportRightsFail return the
 * reporter's string. The shared flag hasReportedReceiveCall ties the launch events to an earlier
 * traceReceiveCall, so the expected order is receive call, launch start, then launch end. A media
 * trace is opened by begin("StartMedia") in beginShareMediaTrace or traceReceiveShareMedia and
 * closed by endTrace.
 */
package com.selsarix.mitee.trace

import android.text.TextUtils
import android.util.Log
import com.selsarix.mitee.AppConfig
import com.selsarix.mitee.AppConfig2
import com.selsarix.mitee.http.data.account.body.CheckRightsBody
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tracing.TraceReporter
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MiteeTraceHelper {
    companion object {
        private val TAG = "MiteeTrace"
        /**
         * Set only by traceReceiveCall when it gets a non-empty parent, and cleared by
         * traceLaunchEnd; while false, both launch events are dropped.
         */
        var hasReportedReceiveCall = false
        /**
         * Nothing in this class ever changes it, so tracing stays on unless this default is
         * edited.
         */
        private var traceEnabled = true
        fun getTag() = TAG
        fun isTraceEnabled() = traceEnabled

        /**
         * Reports synchronously and returns whatever the reporter gives back; returns null when
         * tracing is off or the build is a debug build.
         */
        fun traceJoinStart(): String? {

            if(traceEnabled && !AppConfig2.isDebug())
            return TraceReporter.getInstance().report("InviteTv", "JoinStart", null, true, 200)
            return null
        }

        fun traceReceiveCall(traceParent: String?) {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "reportTraceReceiveCall, traceParent=" + traceParent)
            if (TextUtils.isEmpty(traceParent)) return
            hasReportedReceiveCall = true

            // The uid is read on the calling thread before the hand-off, and becomes an empty
            // string when there is no user info.
            val uid = UserManager.getImUserInfo()?.uid ?: ""

            ThreadUtils.execute { reportReceiveCall(traceParent, uid) }
        }

        /**
         * send event: StartEnterRTCRoom
         */
        fun traceEnterRTCRoom() {
            // Debug builds send no RTC-room event at all.
            if (!isTraceEnabled() || AppConfig2.isDebug()) return
            Log.d(getTag(), "reportStartEnterRTCRoom")
            GlobalScope.launch(Dispatchers.IO) { TraceReporter.getInstance().report("InviteTv", "StartEnterRTCRoom", null, true, 200) }
        }

        fun traceJoinResult(success: Boolean, code: Int) {
            if (!isTraceEnabled() || AppConfig2.isDebug()) return
            Log.d(getTag(), "reportTraceJoinResult, success=$success, code=$code")
            // The caller's success flag and code are passed through, where the other events here
            // hard-code true and 200.
            GlobalScope.launch(Dispatchers.IO) { TraceReporter.getInstance().report("InviteTv", "JoinEnd", null, success, code) }
        }

        fun traceLaunchStart() {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "reportLaunchStart, hasReportReceiveCall=$hasReportedReceiveCall")
            // A launch with no traced receive call before it reports nothing.
            if (hasReportedReceiveCall) {
                ThreadUtils.execute {
                    reportLaunchStart()
                }
            }
        }

        fun traceLaunchEnd() {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "reportLaunchEnd, hasReportReceiveCall=$hasReportedReceiveCall")
            if (hasReportedReceiveCall) {
                ThreadUtils.execute {
                    reportLaunchEnd()
                }
            }
            // Cleared even when nothing was reported, so each later launch pair needs a fresh
            // receive call.
            hasReportedReceiveCall = false
        }

        fun traceLoadMediaStart() {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "loadMediaStart")
            ThreadUtils.execute {
                reportLoadMediaStart()
            }
        }

        fun traceLoadMediaEnd() {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "loadMediaEnd")
            ThreadUtils.execute {
                reportLoadMediaEnd()
            }
        }

        fun traceReceiveShareMedia(traceParent: String?) {
            // The log line comes before the enabled check, so it is written even with tracing off.
            Log.d(getTag(), "receiveShareMediaTrace : $traceParent")
            if (!isTraceEnabled()) return
            if (!TextUtils.isEmpty(traceParent)) {
                // begin runs on the calling thread before the task is queued. The catch only
                // covers exceptions thrown while queuing, not those thrown inside
                // reportReceiveMedia.
                TraceReporter.getInstance().begin("StartMedia")
                try {
                    ThreadUtils.execute {
                        reportReceiveMedia(traceParent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        fun beginShareMediaTrace(
            roomId: String?,
            mediaId: String?,
            mediaUri: String?,
            memberSize: Int
        ): String? {
            Log.d(getTag(), "beginShareMediaTrace : roomId=" + roomId +
                    ", mediaId=" + mediaId + ", mediaUri=" + mediaUri + ", memberSize=" + memberSize)
            // The arguments are logged even when tracing is off, and the method then returns null.
            if (!isTraceEnabled()) return null
            try {
                TraceReporter.getInstance().begin("StartMedia")
                val atts = mutableMapOf<String, String>()
                // Any exception raised while building the attributes or reporting is caught below,
                // and the method returns null.
                val uid: String = UserManager.getImUserInfo().imUid
                atts.put("UID", uid)
                atts.put("Platform", "" + AppConfig2.getPlatform())
                atts.put("Version", AppConfig.version())
                // Null ids are left out of the map rather than sent as empty strings; MemberCount
                // always goes in, so a memberSize of 3 becomes "3".
                if (roomId != null) {
                    atts.put("RoomID", roomId)
                }
                if (mediaId != null) {
                    atts.put("MediaID", mediaId)
                }
                if (mediaUri != null) {
                    atts.put("MediaURI", mediaUri)
                }
                atts.put("MemberCount", "" + memberSize)

                return TraceReporter.getInstance().report("StartMedia", "StartMedia", atts, true, 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * A shared media this screen has no rights to open: its media trace ends as failed with
         * the rights-failure code.
         */
        fun reportRightsFail() {
            if (!isTraceEnabled()) return
            Log.d(getTag(), "reportRightsFail")
            // Sent on the caller's thread with success false and the rights-failure code in place
            // of 200.
            TraceReporter.getInstance().report("StartMedia", "LoadMediaEnd", null, false, CheckRightsBody.RIGHTS_FAILURE)
        }

        /** Closes the media trace, so the next shared media starts a new one. */
        fun endTrace() {
            // This call is not gated by traceEnabled.
            TraceReporter.getInstance().end("StartMedia")
        }

        //输入miiteeId时调用
        fun traceInputMiiteeId(miiteeId: String?): String? {
            if (!isTraceEnabled()) return null
            try {
                val atts = mutableMapOf<String, String>()
                val uid: String = UserManager.getImUserInfo().imUid
                atts.put("InviterUID", uid)
                atts.put("InviterPlatform", "" + AppConfig2.getPlatform())
                atts.put("InviterVersion", AppConfig.version())
                // A null id is sent as an empty string.
                atts.put("MiiteeID", miiteeId ?: "")

                return TraceReporter.getInstance().report("InviteTv", "InputMiiteeId", atts, true, 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun reportLaunchStart() {
            TraceReporter.getInstance().report("InviteTv", "LaunchStart", null, true, 200)
        }

        private fun reportLaunchEnd() {
            TraceReporter.getInstance().report("InviteTv", "LaunchEnd", null, true, 200)
        }

        private fun reportLoadMediaStart() {
            TraceReporter.getInstance().report("StartMedia", "LoadMediaStart", null, true, 200)
        }

        private fun reportLoadMediaEnd() {
            TraceReporter.getInstance().report("StartMedia", "LoadMediaEnd", null, true, 200)
        }

        private fun reportReceiveMedia(traceParent: String?) {
            // The uid is read on the worker thread here, unlike traceReceiveCall, which reads it
            // before queuing.
            val atts = mapOf(
                "UID" to (UserManager.getImUserInfo()?.imUid ?: ""),
                "Version" to AppConfig.version(),
                "Platform" to AppConfig2.getPlatform().toString()
            )
            TraceReporter.getInstance()
                .reportWithParent(traceParent, "StartMedia", "ReceiveMedia", atts, true, 200)
        }

        private fun reportReceiveCall(traceParent: String?, uid: String) {
            val atts = mapOf(
                "TvMiiteeUID" to uid,
                "TvVersion" to AppConfig.tvVersion().toString(),
                "TvPlatform" to AppConfig2.getPlatform().toString()
            )
            TraceReporter.getInstance().reportWithParent(traceParent, "InviteTv", "ReceiveCall", atts, true, 200)
        }

    }
}
