/*
 * Enforces account rights before shared-screen and whiteboard previews open on the TV meeting
 * view, and reacts when a rights-limit event arrives. openFilePreview runs checkRights in a
 * coroutine; checkRightsForEvent queries the account API for the event that matches the file
 * category and may store the remaining time from the server's capacity hint. On a failed check or
 * a time-limit event, showCheckRightsFail shows a shared MiteeCommonDialog and
 * openFilePreview(null, true) is posted to the main thread. The commonDialog field is shared by
 * showCheckRightsFail and onContainerSwitched, which dismisses it when the view moves to a
 * non-empty container.
 */
package com.selsarix.miitee.meeting.v2.view

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.component.MiteeCommonDialog
import com.selsarix.mitee.container.BaseContainer
import com.selsarix.mitee.container.BaseEmptyContainer
import com.selsarix.mitee.container.sharescreen.MiiteeRtcMixerContainer
import com.selsarix.mitee.container.sharescreen.ShareScreenContainer
import com.selsarix.mitee.container.sharescreen.WebShareScreenContainer
import com.selsarix.mitee.container.whiteboard.WhiteBoardContainer
import com.selsarix.mitee.cos.data.FileCategory
import com.selsarix.mitee.cos.data.FilePreviewData
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.account.CheckRightsHttpData
import com.selsarix.mitee.http.data.account.body.CheckRightsBody
import com.selsarix.mitee.http.method.AccountApi
import com.selsarix.mitee.http.utils.VersionUtils
import com.selsarix.mitee.trace.MiteeTraceHelper
import com.selsarix.mitee.tv.event.RightsNotifyEvent
import com.selsarix.mitee.user.UserManager
import com.tencent.trtc.screenshare.R
import org.json.JSONObject

class TVMeetingContainerWrapperPresenter(context: AppCompatActivity, view: View) :
    MeetingContainerWrapperPresenter(context, view) {
    /**
     * Created on the first failure and reused after that; both showCheckRightsFail and
     * onContainerSwitched read it.
     */
    private var commonDialog: MiteeCommonDialog? = null

    /**
     * Passed to showCheckRightsFail as its type; only this value and screenCastType give the
     * dialog a default title.
     */
    private val whiteboardType = 2
    private val screenCastType = 1

    /**
     * Acts only while a WhiteBoardContainer is current, so an event that arrives after the
     * whiteboard is gone does nothing.
     */
    fun onWhiteBoardTimeLimitReached(event: RightsNotifyEvent) {
        val curContainer = currentContainer
        Log.d(getTag(), "onVideoCastTimeLimitReached, cur container=$curContainer")
        if (curContainer is WhiteBoardContainer) {
            UI.launchOnMain(getScope()) {
                showCheckRightsFail(whiteboardType, event)
                openFilePreview(null, true)
            }
        }
    }

    override fun openFilePreview(
        previewData: FilePreviewData?,
        isSelf: Boolean,
        isInit: Boolean,
        traceparent: String?
    ) {
        UI.launch(getScope()) {
            // For a null preview, or any category other than the share-screen and whiteboard ones,
            // checkRights returns true without a network call, so openFilePreview(null, true) goes
            // straight to the base implementation.
            var hasRights = checkRights(previewData, isSelf, isInit)
            if (!hasRights) {
                Log.d(
                    getTag(),
                    "not has rights to open preview data: $previewData, isSelf=$isSelf, isInit=$isInit"
                )
                // The failure is reported to the trace only for a preview opened by someone else
                // with a non-empty traceparent.
                if (!isSelf && !TextUtils.isEmpty(traceparent)) {
                    MiteeTraceHelper.reportRightsFail()
                    MiteeTraceHelper.endTrace()
                }
                UI.launchOnMain(this) {
                    when (previewData?.fileCategory) {
                        FileCategory.WEB_SHARE_SCREEN, FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF -> {
                            showCheckRightsFail(screenCastType, null)
                        }

                        FileCategory.WHITE_BOARD -> {
                            showCheckRightsFail(whiteboardType, null)
                        }

                        else -> {}
                    }
                    // This re-enters the override with null data, which passes the check and
                    // reaches super.openFilePreview on the main thread.
                    openFilePreview(null, true)
                }
            } else {
                UI.launchOnMain(this) {
                    super.openFilePreview(previewData, isSelf, isInit, traceparent)
                }
            }
        }
    }

    /**
     * Switching to a BaseEmptyContainer leaves the dialog showing; any other container dismisses
     * it if it is still added.
     */
    override fun onContainerSwitched(c: BaseContainer) {
        super.onContainerSwitched(c)
        if (c !is BaseEmptyContainer) {
            commonDialog?.let {
                if (it.isAdded) {
                    it.dismissAllowingStateLoss()
                }
            }
        }
    }

    fun onVideoCastTimeLimitReached(event: RightsNotifyEvent) {
        val curContainer = currentContainer
        Log.d(getTag(), "onVideoCastTimeLimitReached, cur container=$curContainer")
        if (curContainer is WebShareScreenContainer
            || curContainer is ShareScreenContainer
            || curContainer is MiiteeRtcMixerContainer
        ) {
            // showCheckRightsFail posts its own work to the main thread, so it is called here
            // without a wrapper.
            showCheckRightsFail(screenCastType, event)
            UI.launchOnMain(getScope()) {
                openFilePreview(null, true)
            }
        }
    }

    /**
     * The event name sent to the server comes from the preview's category: all three share-screen
     * kinds use one event and the whiteboard uses another.
     */
    private fun checkRights(
        previewData: FilePreviewData?,
        itsMine: Boolean,
        allowBack: Boolean
    ): Boolean {
        var result = true
        when (previewData?.fileCategory) {
            FileCategory.WEB_SHARE_SCREEN, FileCategory.SHARE_SCREEN, FileCategory.SHARE_SCREEN_SELF -> {
                result = checkRightsForEvent("OnBeforeSubVideo")
            }

            FileCategory.WHITE_BOARD -> {
                result = checkRightsForEvent("OnStartWhiteboard")
            }

            else -> {}
        }
        Log.d(getTag(), "checkRights result : $result")
        return result
    }


    /**
     * Blocks until the checkRights response returns, so it is only called from the coroutine
     * started in openFilePreview. A null response, or a failed response without the error code
     * below, still counts as allowed.
     */
    private fun checkRightsForEvent(event: String): Boolean {
        var result = true
        Log.d(getTag(), "goto share screen, checkRights now.")
        val accountApi: AccountApi = ApiFactory.create(HttpConfig2.config)
        val currentUser = UserManager.getCurrentUser()
        val extra = CheckRightsBody.Extra()
        val roomInfo = CheckRightsBody.RoomInfo()
        roomInfo.room_id = getMeetingDetail()?.roomId
        extra.room_info = roomInfo
        val resp = accountApi.checkRights(
            currentUser?.access_token,
            event,
            extra
        )
        Log.d(getTag(), "before share screen, checkRights : $resp")
        // A successful response is a denial only when check_result reports that it did not pass; a
        // missing check_result counts as allowed.
        if (resp?.isSuccess == true) {
            val data = resp.data as CheckRightsHttpData?
            if (data?.check_result?.isPassed() == false) {
                result = false
            }
        }
        // the server also reports missing rights through this error code
        if (resp?.code == 471020) {
            result = false
        }
        if (result) {
            // Only the first hint is read. Its capacity is a JSON string with integer total and
            // used, and getInt throws if either is missing. For example, total 3600 and used 600
            // give setRemainingTime(3000 * 1000), which is 3000000.
            var capacity = resp?.data?.check_result?.hints?.getOrNull(0)?.capacity
            Log.d(getTag(), "capacity = $capacity")
            capacity?.let {
                val jsonObject = JSONObject(it)
                val total = jsonObject.getInt("total")
                val used = jsonObject.getInt("used")
                setRemainingTime((total - used) * 1000)
            }
        }
        return result
    }

    private fun showCheckRightsFail(type: Int, event: RightsNotifyEvent?) {
        Log.d(getTag(), "showCheckRightsFail ")
        UI.launchOnMain(getScope()) {
            // A single dialog instance is reused across failures unless it is still showing, and
            // its arguments are replaced on each show.
            commonDialog?.let {
                if (it.isAdded) {
                    it.dismissAllowingStateLoss()
                    commonDialog = null
                }
            }
            // This is null after the first call, or after a still-added dialog was dismissed
            // above.
            if (commonDialog == null) {
                commonDialog = MiteeCommonDialog()
            }

            var title: String? = null
            var content: String? = null
            if (type == whiteboardType) {
                title = "本月云白板时长已用完"
                content = "如需增加时长，请访问 www.vendor.example 升级会员"
            } else if (type == screenCastType) {
                title = "本月投屏时长已用完"
                content = "如需增加时长，请访问 www.vendor.example 升级会员"
            }

            // When there is an event, its message content is parsed as JSON, and a "title" or
            // "tips" key overrides the default title or content for that type.
            if (event != null) {
                JSONObject(event.msg.content).let {
                    title = if (it.has("title")) it.getString("title") else title
                    content = if (it.has("tips")) it.getString("tips") else content
                }
            }

            val arguments = Bundle()
            if (type == whiteboardType) {
                arguments.putString("title", title)
            } else if (type == screenCastType) {
                arguments.putString("title", title)
            }
            arguments.putString("content", content)
            // The dialog layout type and its button text depend on VersionUtils.isSupported(). The
            // supported branch formats the dismiss string resource with 10.
            if (VersionUtils.isSupported()) {
                arguments.putInt("type", 5)
                arguments.putString(
                    "button_1",
                    String.format(context.getString(R.string.dialog_dismiss_auto_dismiss), 10)
                )
            } else {
                arguments.putInt("type", 2)
                arguments.putString("button_1", "知道了")
            }
            commonDialog?.arguments = arguments
            // The tag is fixed, so the fragment manager holds at most one instance of this dialog
            // under that tag at a time.
            commonDialog?.show(context.supportFragmentManager, "UserRightsExpireDialog")
        }
    }
}
