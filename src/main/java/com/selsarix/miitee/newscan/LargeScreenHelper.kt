/*
 * Keeps one shared helper that loads and removes the user's large screens over HTTP and starts a
 * meeting or device invite from a scanned code. Listeners registered in the set get onLoadStart,
 * then onLoadFinish and onDataLoaded, always posted to the UI thread after the request runs on the
 * IO thread. register also subscribes to EventBus so a RefreshLargeScreenEvent triggers a reload,
 * and builds the CreateMeetingHelper that startMiitee needs. startMiitee relies on register having
 * run first; without a helper the meeting creation step does nothing.
 */
package com.selsarix.miitee.newscan

import android.Manifest
import android.util.Log
import com.selsarix.miitee.MyApplication
import com.selsarix.miitee.R
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.cloud.ListUtil
import com.selsarix.miitee.event.RefreshLargeScreenEvent
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.UserInfoHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LargeScreenHelper private constructor() {

    /**
     * Listeners that receive every load and remove notification; a listener added twice is kept
     * once.
     */
    private var set = mutableSetOf<onLargeScreenListListener>()

    /**
     * Non-null only between register and unregister; startMiitee and the late-permission path
     * reach it through safe calls, so after unregister they create no meeting.
     */
    private var createMeetingHelper: CreateMeetingHelper? = null

    /**
     * Callbacks are invoked on the UI thread; showLoading echoes the flag passed to the load that
     * caused them.
     */
    interface onLargeScreenListListener {
        fun onLoadStart(showLoading: Boolean)
        fun onDataLoaded(miteeScreenDatas: List<MiteeLargeScreenData>)
        fun onLoadFinish(showLoading: Boolean)
    }

    val TAG = "MiteeScreen"

    /**
     * Saved by startMiitee so the permission callback, which may fire long after that call
     * returns, can still pass it on.
     */
    private var imUid: String? = null

    @Volatile
    private var usuallySceenSize = 0


    /**
     * Holder object gives a lazily built, thread-safe single instance through JVM class
     * initialisation.
     */
    companion object {
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = LargeScreenHelper()
    }


    fun register(listener: onLargeScreenListListener?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        listener?.let {
            set.add(it)
        }
        // The callback forwards meeting start and end to the listener passed in the call that
        // builds the helper, shown as onLoadStart(true) and onLoadFinish(true).
        if (null == createMeetingHelper) {
            val appContext = MyApplication.getContext()
            createMeetingHelper = CreateMeetingHelper(appContext).apply {
                callback = object : CreateMeetingCallback{
                    override fun onCreateMeetingStart() {
                        Log.d(this@apply.TAG, "onCreateMeetingStart")
                        MiteeUIThread.execute {
                            listener?.onLoadStart(true)
                        }
                    }

                    override fun onCreateMeetingEnd(success: Boolean) {
                        Log.d(this@apply.TAG, "onCreateMeetingEnd, success=" + success)
                        MiteeUIThread.execute {
                            listener?.onLoadFinish(true)
                        }
                    }
                }
            }
        }
        Log.e(TAG,"create helper = $createMeetingHelper")
    }

    fun unregister(listener: onLargeScreenListListener?) {
        Log.e(TAG,"destroy helper = $createMeetingHelper")
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        listener?.let {
            set.remove(it)
        }
        createMeetingHelper = null
    }

    /**
     * Returns whether RECORD_AUDIO is already granted; when it is not, it asks for it and, if
     * granted later, performs the create or invite step itself, so the caller only proceeds on
     * true.
     */
    private fun checkAudioPermission(inMeeting:Boolean?,linkCode: String? = null,roomCode: String? = null,roomId: String? = null): Boolean {
        val appContext = MyApplication.getContext()
        val hasPermission = PermissionsUtil.getInstance()
            .hasPermission(appContext, Manifest.permission.RECORD_AUDIO)
        Log.d(TAG, "checkAudioPermission, hasPermission=$hasPermission")
        if (!hasPermission) {
            PermissionsUtil.getInstance().requestPermission(appContext,object :
                PermissionListener {
                override fun permissionGranted(permission: Array<String>) {
                    Log.d(TAG, "!!!! permissionGranted RECORD_AUDIO")
                    // Only an explicit true means an invite; null and false both create a meeting.
                    if (inMeeting != true) {
                        // After a late grant the meeting is created with no name and the captured link
                        // code, using the imUid that startMiitee stored.
                        createMeetingHelper?.createMeeting(appContext!!, null, linkCode,imUid)
                    } else {
                        // 内网扫码邀请
                        MiteeIOThread.execute {
                            MiteeScanDialogFragment.inviteDevice(roomCode,roomId,linkCode,imUid,null)
                        }
                    }
                }

                override fun permissionDenied(permission: Array<String>) {
                    Log.d(TAG, "..... permissionDenied RECORD_AUDIO")
                    ToastUtils.getInstance().showGlobalShort(R.string.permission_mic_need)
                }
            }, Manifest.permission.RECORD_AUDIO)
        }
        return hasPermission
    }

     fun loadScreenList(showLoading:Boolean) {

        // The whole load runs on the IO thread; only the listener calls hop back to the UI thread.
        MiteeIOThread.execute {

            MiteeUIThread.execute {
                for (l in set) {
                    l.onLoadStart(showLoading)
                }
            }

            val httpMethodWrapper = HttpApi.get(HttpModule.LARGE_SCREEN)
            val me = UserInfoHelper.getMiteeUserInfo()
            val screenListResp = httpMethodWrapper.getScreenList(
                me?.access_token,
                "0", "100"
            )
            val miteeScreenDatas = mutableListOf<MiteeLargeScreenData>()

                // A null response, a failed one or empty data all leave the list empty, so
                // listeners still get onLoadFinish and an empty onDataLoaded.
                if (null != screenListResp) {
                    if (screenListResp.isSuccess && !ListUtil.isEmpty(screenListResp.data)) {
                        miteeScreenDatas.addAll(screenListResp.data)
                    }
                }

                usuallySceenSize = miteeScreenDatas.size

            MiteeUIThread.execute {
                for (l in set) {
                    l.onLoadFinish(showLoading)
                    l.onDataLoaded(miteeScreenDatas)
                }
            }
        }
    }

     fun getScreenSize() = usuallySceenSize

     /**
      * Runs the request on the calling thread and returns null unless the response exists and
      * reports success.
      */
     fun getScreenDetailInfo(uid: String): MiteeLargeScreenData? {
        val httpMethodWrapper = HttpApi.get(HttpModule.LARGE_SCREEN)
        val me = UserInfoHelper.getMiteeUserInfo()
        val screenDetailResp = httpMethodWrapper.getScreenDetail(me?.access_token, uid)
        if(screenDetailResp!=null&&screenDetailResp.isSuccess){
            return screenDetailResp.data
        }

        return null
    }

    /**
     * Delivered on an EventBus background thread only while this helper is registered;
     * loadScreenList then moves the work to the IO thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public fun onRefreshEvent(ev: RefreshLargeScreenEvent) {

        loadScreenList(ev.showLoading)

    }

    public fun removeScreen(uids: Array<String>){
        MiteeIOThread.execute {

            MiteeUIThread.execute {
                for (l in set) {
                    l.onLoadStart(true)
                }
            }

            val httpMethodWrapper = HttpApi.get(HttpModule.LARGE_SCREEN)
            val me = UserInfoHelper.getMiteeUserInfo()
            val removeResp = httpMethodWrapper.removeUserScreen(me?.access_token, uids)
            // On success the reload is run with showLoading false, so listeners that saw
            // onLoadStart(true) here get onLoadFinish(false) from that reload.
            if(removeResp!=null&&removeResp.isSuccess){
                loadScreenList(false)
            } else {
                MiteeUIThread.execute {
                    for (l in set) {
                        l.onLoadFinish(true)
                    }
                }
            }
        }
    }

    fun startMiitee(imUid: String?,linkCode: String? = null,roomCode: String? = null,roomId: String? = null,inMeeting:Boolean? = false) {

        Log.e(TAG,"startMiitee helper = $createMeetingHelper .. callback = ${createMeetingHelper?.callback}")

        Log.e(TAG,"startMiitee imUid = $imUid .. linkCode = $linkCode inMeeting = $inMeeting,roomCode = $roomCode,roomId = $roomId")

        this.imUid = imUid

        MiteeUIThread.execute {

            // Being offline only shows a toast; the flow still continues.
            if (!NetworkUtil.isConnected(MyApplication.getContext())) {
                ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err)
            }

            // With permission already held the work happens here; otherwise checkAudioPermission's
            // grant callback does it.
            if (checkAudioPermission(inMeeting,linkCode,roomCode,roomId)) { // 有权限

                if (inMeeting == true) {
                    // 内网扫码邀请
                    MiteeIOThread.execute {
                        MiteeScanDialogFragment.inviteDevice(roomCode,roomId,linkCode,imUid,null)
                    }

                    // Leaves the UI-thread block so no meeting is created after an invite.
                    return@execute
                }

                val imUserInfo = UserInfoHelper.getImUserInfo()
                var meetingName: String? = null
                // For a nickname of Ann the name becomes Ann followed by the suffix string; with
                // no nickname the name stays null.
                if (imUserInfo.nickname != null) {
                    meetingName = imUserInfo.nickname + MyApplication.getContext()
                        .getString(R.string.create_screen_meeting_suffix)
                }

                createMeetingHelper?.createMeeting(MyApplication.getContext(), meetingName, linkCode,imUid)
            }
        }

    }
}
