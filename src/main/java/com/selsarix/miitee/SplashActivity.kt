/*
 * Launch screen that sends the user to the guide, login, main page or a meeting named by a deep
 * link. onCreate and onNewIntent parse the intent URI into room fields and flags, and onResume
 * picks a destination each time the activity comes to the front. handleIntent checks agreement,
 * login token, mic permission and IM login in turn, then queryMeeting asks JoinMeetingHelper on an
 * IO thread and the result reaches onQueryMeetingSuccess. The flags handleIntentFinish and resumed
 * coordinate the several entry points: onResume, the EventBus AccountChangeEvent, permission
 * callbacks and the agreement dialog. EventBus is registered only when the link names a room.
 */
package com.selsarix.miitee

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.selsarix.miitee.base.UnVirtualInputable
import com.selsarix.miitee.dialog.SDialog
import com.selsarix.miitee.dialog.UserAgreementDialog
import com.selsarix.miitee.homepage.MainActivity
import com.selsarix.miitee.login.LoginActivity
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.order.OrderDetailActivity
import com.selsarix.miitee.umeng.SSDataCollection
import com.selsarix.miitee.umeng.UMLinkCallback
import com.selsarix.miitee.util.StatusBarHelper
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.miitee.util.sp.SuperSpUtil
import com.selsarix.mitee.http.HttpApi
import com.selsarix.mitee.http.HttpModule
import com.selsarix.mitee.http.data.room.MiteeRoom
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.selsarix.mitee.imlib.IIMService
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl
import com.selsarix.mitee.join.JoinMeetingHelper
import com.selsarix.mitee.user.UserGlobal
import com.selsarix.mitee.user.UserInfoHelper
import com.selsarix.mitee.user.event.AccountChangeEvent
import com.selsarix.mitee.user.utils.SpUtil
import com.selsarix.runtime.UnLoginable
import com.selsarix.trace.TraceablePage
import com.selsarix.tvpi.module.guide.GuideActivity
import com.umeng.commonsdk.UMConfigure

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * SplashActivity
 * 应用启动页,同时处理加入会议、预约会议链接跳转过来的intent
 */
class SplashActivity : AppCompatActivity(), UnVirtualInputable, UnLoginable, TraceablePage {
    val TAG = "MiteeSplash"

    /**
     * Set to true only when the path contains joinRoom and room_code is non-empty; parseIntent
     * never sets it back to false.
     */
    private var isJoinRoom = false
    private var roomCode: String? = null
    /**
     * Set to true only when the path contains bookRoom and room_id is non-empty.
     */
    private var isOrderRoom = false
    private var roomId: String? = null

    /**
     * Once true, onResume goes to the main page instead of calling handleIntent, and
     * onQueryMeetingSuccess ignores any further result.
     */
    var handleIntentFinish = false
    /**
     * Set when the agreement, login or mic check stops handleIntent, and cleared when every check
     * passes.
     */
    private var missHandleIntent = false
    /**
     * Created lazily inside queryMeeting's background task and reused by later queries.
     */
    var joinMeetingHelper: JoinMeetingHelper? = null

    /**
     * Non-null after the first showAlreadyInMeeting call, so later calls show nothing new.
     */
    private var inMeetingDialog: SDialog? = null
    /**
     * True between onResume and onPause; the IM login event, the mic-denied redirect and
     * onQueryMeetingSuccess act only while it is true.
     */
    var resumed = false
    private var userAgreementDialog: UserAgreementDialog? = null

    private var dialog: SDialog? = null


    /**
     * Passed to SSDataCollection.handleUmLink; both callbacks only log. onLink logs this
     * activity's roomCode field, while onInstall reads room_code from the callback's uri into a
     * local that shadows the field.
     */
    private val umLinkCallback = object : UMLinkCallback {
        override fun onLink(path: String?, query_params: HashMap<String?, String?>?) {
            Log.d(TAG, "UMLink onLink, roomCode=$roomCode")
        }

        override fun onInstall(query_params: java.util.HashMap<String, String>?, uri: Uri?) {
            val roomCode = uri?.getQueryParameter("room_code")
            Log.d(TAG, "UMLink onInstall, roomCode=$roomCode")
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarDarkMode(this)

        setContentView(R.layout.activity_splash)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarDarkMode(this)

        // Runs before registration because the flags it sets decide whether this activity needs
        // AccountChangeEvent.
        parseIntent()
        if (isJoinRoom || isOrderRoom) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        Log.d(TAG, "MiteeOpenStarterActivity onNewIntent...")
        super.onNewIntent(intent)
        // Replaces the stored intent so parseIntent and handleIntent read the new URI rather than
        // the one that first started the activity.
        setIntent(intent)
        parseIntent()
        // EventBus throws if the same subscriber registers twice, and onCreate may already have
        // registered.
        if ((isJoinRoom || isOrderRoom) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Order of checks: guide not yet shown opens the guide; an empty token opens login; an
        // unfinished meeting link calls handleIntent; anything else goes to the main page. For
        // example, coming back after queryMeeting set handleIntentFinish lands in toMainPage.
        val hasShowedGuide = GuideActivity.instance.hasShowedGuide(this)
        Log.d(TAG, "hasShowedGuide=$hasShowedGuide")
        if (!hasShowedGuide) {
            GuideActivity.instance.start(this)
        } else {
            val isLogin = !TextUtils.isEmpty(UserInfoHelper.getSelsarixToken())
            Log.d("Mitee", "checkLogin in splash, isLogin = $isLogin, isJoinRoom=$isJoinRoom, isOrderRoom=$isOrderRoom, handleIntentFinish=$handleIntentFinish")
            if (!isLogin) {
                LoginActivity.start(this)
            } else if ((isJoinRoom || isOrderRoom) && !handleIntentFinish) {
                handleIntent()
            } else {
                toMainPage()
            }
        }
    }

    private fun toMainPage() {
        // When the user is already in a meeting the splash just closes without opening
        // MainActivity.
        if (UserGlobal.isUserInMeeting) {
            finish()
        } else {
            MainActivity.start(this)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onImLoginEvent(event: AccountChangeEvent?) {
        Log.d(TAG, "on AccountChangeEvent : imUserInfo=${event?.imUserInfo}")
        if (event?.imUserInfo != null && resumed) {
            handleIntent()
        }
    }

    private fun parseIntent() {
        val intent = intent
        val data = intent.data
        Log.d(TAG, "parseIntent, uri=$data")
        if (data != null) {
            var scheme = data.scheme
            if (!TextUtils.isEmpty(scheme) && scheme?.contains("miitee") == true) {
                val authority = data.authority
                if (!TextUtils.isEmpty(authority) && authority?.contains("miitee.com") == true) {
                    if ((data.path?.contains("joinRoom") == true || data.path?.contains("bookRoom") == true)) {
                        roomCode = data.getQueryParameter("room_code")
                        roomId = data.getQueryParameter("room_id")

                        if (!TextUtils.isEmpty(roomCode)) {
                            isJoinRoom = data.path?.contains("joinRoom") == true
                        }
                        if (!TextUtils.isEmpty(roomId)) {
                            isOrderRoom = data.path?.contains("bookRoom") == true
                        }
                        Log.d(TAG, "isMeetingIntent and roomCode=$roomCode, roomId=$roomId")
                    }
                }
            }
        }
    }

    /**
     * Checks run in a fixed order. A refused agreement shows the dialog, whose agree click calls
     * this method again. A missing mic permission starts a request through checkAudioPermission. A
     * missing IM login returns without setting missHandleIntent and waits for onImLoginEvent.
     */
    private fun handleIntent() {
        val intent = intent
        val data = intent.data

        Log.d(TAG, "handleIntent, uri=$data")
        if (!isAgreementGrant()) {
            Log.d(TAG, "cannot handle intent, cause not isAgreementGrant")
            missHandleIntent = true
            showAgreementDialog()
            return
        }

        if (!isLogin()) {
            Log.d(TAG, "cannot handle intent, cause not login")
            missHandleIntent = true
            return
        }

        if (!checkAudioPermission()) {
            Log.d(TAG, "cannot handle intent, cause not has audio permission")
            missHandleIntent = true
            // Denial is handled in checkAudioPermission's listener, which marks the intent
            // finished and goes to the main page if the activity is resumed. Granting only logs.
            ToastUtils.getInstance().showGlobalLong(getString(R.string.permission_mic_need))
            return
        }

        val imManager = TencentImManagerImpl.newInstance()
        if (imManager.loginUserInfo == null) {
            Log.d(TAG, "cannot handle intent, cause not im loginUserInfo is null")
            return
        }

        Log.d(TAG, "handleIntent success, start umLink")
        missHandleIntent = false
        SSDataCollection.handleUmLink(this, umLinkCallback)
        // With neither flag set there is no room to query, so the link is marked handled and the
        // splash closes.
        if (!isOrderRoom && !isJoinRoom) {
            handleIntentFinish = true
            finish()
        } else {
            // queryMeeting only logs autoJoin.
            queryMeeting(roomCode, roomId, false)
        }
    }

    private fun isLogin(): Boolean {
        return !TextUtils.isEmpty(UserInfoHelper.getSelsarixToken())
    }

    private fun isAgreementGrant(): Boolean {
        // Agreement counts when either store holds it: the boolean in SpUtil or the string "true"
        // in SuperSpUtil. onAgreeClick writes both.
        val isAgreedAgreement = SpUtil.getBoolean(this, MainActivity.KEY_IS_AGREE_AGREEMENT, false) || "true" == SuperSpUtil.getString(this, MainActivity.KEY_IS_AGREE_AGREEMENT)
        return isAgreedAgreement
    }

    override fun onPause() {
        super.onPause()
        // With resumed false, results that arrive later take the else branch of
        // onQueryMeetingSuccess.
        resumed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration was conditional, so unregister only if it happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun finish() {
        super.finish()
        // Zero animations replace the exit transition for every finish call in this activity.
        overridePendingTransition(0, 0)

    }

    private fun checkAudioPermission(): Boolean {
        // Returns the current grant state at once; the request's outcome comes later through the
        // listener and does not change this return value.
        val hasPermission = PermissionsUtil.getInstance().hasPermission(this, android.Manifest.permission.RECORD_AUDIO)
        Log.d(TAG, "checkAudioPermission, hasPermission=$hasPermission")
        if (!hasPermission) {
            PermissionsUtil.getInstance().requestPermission(this, object : PermissionListener {
                override fun permissionGranted(permission: Array<out String>?) {
                    Log.d(TAG, "!!!! permissionGranted RECORD_AUDIO")
                }

                override fun permissionDenied(permission: Array<out String>?) {
                    Log.d(TAG, "..... permissionDenied RECORD_AUDIO")
                    handleIntentFinish = true
                    if (resumed) {
                        toMainPage()
                    }
                }
            }, android.Manifest.permission.RECORD_AUDIO)
        }
        return hasPermission
    }

    private fun showAlreadyInMeeting() {
        // the dialog is only created and shown once
        if (inMeetingDialog == null) {
            // onOK dismisses the dialog and closes the splash.
            inMeetingDialog = SDialog(this, 0, R.string.intent_join_meeting_already_in, object : SDialog.SDialogListener {
                override fun onOK() {
                    inMeetingDialog?.dismiss()
                    finish()
                }
            })
            inMeetingDialog?.show()
        }
    }

    /**
     * JoinMeeting现在支持了判断是预约会议和快速会议，所以改成和加入快速会议同一个方法就可以了
     */
    @Deprecated("JoinMeeting现在支持了判断是预约会议和快速会议，所以改成和加入快速会议同一个方法就可以了")
    private fun queryOrderMeeting(roomId: String?, autoJoin: Boolean) {
        Log.d(TAG, "start queryOrderMeeting : roomId=$roomId, autoJoin=$autoJoin")
        if (UserGlobal.isUserInMeeting) {
            showAlreadyInMeeting()
            return
        }

        MiteeIOThread.execute(object : Runnable {
            override fun run() {
                val resp = HttpApi.get(HttpModule.ROOM).getMiteeDetailRoomSyn(UserInfoHelper.getMiteeUserInfo()?.access_token, roomId)
                Log.d(TAG, "getMiteeDetailRoomSyn, resp=" + resp)

                // Runs on the IO thread; the activity state is checked before acting on the
                // response.
                if (!isFinishing && !isDestroyed) {
                    // The safe cast means a response whose data is not a MiteeRoom, or has an
                    // empty room_id, leads to no navigation.
                    if (!TextUtils.isEmpty((resp?.data as? MiteeRoom)?.room_id)) {
                        Log.d(TAG, "join order meeting.")
                        val miteeRoom = resp?.data as MiteeRoom
                        onQueryMeetingSuccess(miteeRoom)
                        finish()
                    }
                } else {
                    Log.d(TAG, "SplashActivity quit, not join order meeting.")
                }
            }
        })
    }

    private fun queryMeeting(roomCode: String?, roomId: String?, autoJoin: Boolean) {
        Log.d(TAG, "start queryMeeting : roomCode=$roomCode, roomId=$roomId, autoJoin=$autoJoin")
        if (UserGlobal.isUserInMeeting) {
            showAlreadyInMeeting()
            return
        }

        // The query starts from the IO thread. Success goes to onQueryMeetingSuccess; failure
        // marks the intent handled and closes the splash without opening the main page.
        MiteeIOThread.execute(object : Runnable {
            override fun run() {
                if (joinMeetingHelper == null) {
                    joinMeetingHelper = JoinMeetingHelper(this@SplashActivity)
                }
                joinMeetingHelper?.queryMeeting(roomCode, roomId, object : IIMService.IIMActionCallback<MiteeRoom?> {
                    override fun onSuccess(msg: String?, miteeRoom: MiteeRoom?) {
                        Log.d(TAG, "queryMeeting onSuccess, msg=$msg, miteeRoom=$miteeRoom")
                        Log.d(TAG, "resumed=$resumed, handleIntentFinish=$handleIntentFinish, isFinishing=$isFinishing, isDestroyed=$isDestroyed")
                        onQueryMeetingSuccess(miteeRoom)
                    }

                    override fun onFailure(code: Int, reason: String?) {
                        Log.d(TAG, "queryMeeting onFailure, code=$code, reason=$reason")
                        handleIntentFinish = true
                        finish()
                    }
                })
            }

        })
    }

    internal fun onQueryMeetingSuccess(miteeRoom: MiteeRoom?) {
        // Locking on the class object makes callers run one at a time. The first call that passes
        // the handleIntentFinish check sets the flag in every branch except the pending mic
        // request, so later calls only log.
        synchronized(SplashActivity::class.java) {
            if (!handleIntentFinish) {
                // Any of these failing takes the else branch. For example, a valid room that
                // arrives while the activity is paused still goes to the main page, and only a
                // null room shows the meeting-ended toast.
                if (!isFinishing && !isDestroyed && miteeRoom != null && resumed) {
                    val curUid = UserInfoHelper.getImUserInfo().uid
                    val curImUid = UserInfoHelper.getImUserInfo().imUid

                    Log.d(TAG, "curUid=$curUid, curImUid=$curImUid")

                    // The room counts as the user's own when either the uid or the IM uid equals
                    // creator_uid. The creator gets the order detail page (ROOM_TYPE_ORDER_MEETING) or the
                    // already-in-meeting dialog, never a join.
                    if (TextUtils.equals(curImUid, miteeRoom.creator_uid) || TextUtils.equals(curUid, miteeRoom.creator_uid)) {
                        if (miteeRoom.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING) {
                            if (UserGlobal.isUserInMeeting) {
                                showAlreadyInMeeting()
                            } else {
                                miteeRoom?.let { OrderDetailActivity.start(this, it) }
                            }
                        } else {
                            showAlreadyInMeeting()
                        }
                        handleIntentFinish = true
                    } else {
                        // The permission is checked again because it may have changed since
                        // handleIntent checked it. Both outcomes of the request mark the intent
                        // handled and close the splash.
                        if (PermissionsUtil.getInstance().hasPermission(this@SplashActivity, android.Manifest.permission.RECORD_AUDIO)) {
                            Log.d(TAG, "join by link !!!! has permission RECORD_AUDIO")
                            handleIntentFinish = true
                            jumpToMeetingActivity(miteeRoom)
                            finish()
                        } else {
                            PermissionsUtil.getInstance().requestPermission(this@SplashActivity, object : PermissionListener {
                                override fun permissionGranted(permission: Array<out String>?) {
                                    Log.d(TAG, "join by link !!!! permissionGranted RECORD_AUDIO")
                                    handleIntentFinish = true
                                    jumpToMeetingActivity(miteeRoom)
                                    finish()
                                }

                                override fun permissionDenied(permission: Array<out String>?) {
                                    Log.d(TAG, "join by link ..... permissionDenied RECORD_AUDIO")
                                    handleIntentFinish = true
                                    ToastUtils.getInstance().showGlobalShort(getString(R.string.permission_mic_need))
                                    finish()
                                }
                            }, android.Manifest.permission.RECORD_AUDIO)
                        }
                    }
                } else {
                    if (miteeRoom == null) {
                        ToastUtils.getInstance().showGlobalLong(getString(R.string.meeting_already_end))
                    }

                    handleIntentFinish = true
                    toMainPage()
                }
            } else {
                Log.d(TAG, "cause [handleIntentFinish], not response.")
            }
        }
    }

    private fun jumpToMeetingActivity(miteeRoom: MiteeRoom?) {
        Log.d(TAG, "jumpToMeetingActivity, roomType=${miteeRoom?.room_type}")
        // ROOM_TYPE_ORDER_MEETING opens order detail with the room. Any other type joins using the roomCode
        // parsed from the intent, not a code from miteeRoom.
        if (miteeRoom?.room_type == MiteeRoom.ROOM_TYPE_ORDER_MEETING) {
            miteeRoom?.let { OrderDetailActivity.start(this, it) }
        } else {
            JoinMeetingActivity.start(this, roomCode)
        }
    }

    private fun getRoomTopic(room: MiteeRoom): String {
        // The fallback title is the room-code label followed by room_code; a non-empty extra.topic
        // replaces it.
        var title: String = getString(R.string.meeting_room_code_colon) + room.room_code
        if (room?.extra != null && !TextUtils.isEmpty(room.extra.topic)) {
            title = room.extra.topic
        }
        return title
    }

    private fun showAgreementDialog(): Boolean {
        // Returns true whenever agreement is missing, even if the dialog is already on screen.
        val isAgreedAgreement = isAgreementGrant()
        Log.d(TAG, "showAgreementDialog, isAgreedAgreemen=$isAgreedAgreement")
        if (!isAgreedAgreement) {
            // The existing dialog instance is reused, so the listener is attached only once.
            userAgreementDialog = userAgreementDialog
                    ?: UserAgreementDialog().apply {
                        setUserAgreementListener(object : UserAgreementDialog.UserAgreementListener {
                            override fun onAgreeClick() {
                                Log.d(TAG, "onAgreeClick")
                                SpUtil.putBoolean(this@SplashActivity, MainActivity.KEY_IS_AGREE_AGREEMENT, true)
                                SuperSpUtil.putString(this@SplashActivity, MainActivity.KEY_IS_AGREE_AGREEMENT, "true")
                                // The Umeng SDK is initialised here after consent is stored; the
                                // handleIntent call that follows then passes the agreement check.
                                UMConfigure.init(this@SplashActivity.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null)

                                handleIntent()
                            }
                        })
                    }

            // Showing a DialogFragment that is already added throws, so it is shown only when not
            // added.
            val isAdded = userAgreementDialog?.isAdded ?: false
            if (!isAdded) {
                userAgreementDialog?.show(this@SplashActivity.getSupportFragmentManager(), "UserAgreementDialog")
            }

            return true

        }
        return false
    }

    private fun checkClipboard() {
    }
}
