/*
 * Home-screen fragment that turns the create, join and scan entry points into meeting creation or
 * joining, and keeps the room list current. Each button or scan result first checks the network,
 * then records in createClick whether it is a create, then checks the microphone permission. It
 * proceeds at once if the permission is already held, otherwise through the permission callback.
 * CreateMeetingHelper reports start and end, which show and hide the loading dialog. Helper and
 * room-list listeners are registered in onResume and dropped in onPause; the EventBus subscription
 * spans onCreate to onDestroy.
 */
package com.selsarix.miitee.homepage

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.R
import com.selsarix.miitee.base.mvvm.BaseViewModelFragment
import com.selsarix.miitee.component.MiteeBigLoadingDrawable
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.homepage.history.MiteeRoomListLayout
import com.selsarix.miitee.meeting.JoinMeetingDialog
import com.selsarix.miitee.meeting.start.CreateMiteeDialogFragment
import com.selsarix.miitee.meeting.start.JoinMeetingActivity
import com.selsarix.miitee.meeting.start.MeetingViewModel
import com.selsarix.miitee.order.OrderMainActivity
import com.selsarix.miitee.upgrade.MiiteeUpgradeData
import com.selsarix.miitee.util.ToastUtils
import com.selsarix.miitee.util.network.NetworkUtil
import com.selsarix.miitee.util.permission.PermissionListener
import com.selsarix.miitee.util.permission.PermissionsUtil
import com.selsarix.mitee.create.CreateMeetingCallback
import com.selsarix.mitee.create.CreateMeetingHelper
import com.selsarix.mitee.http.utils.MiteeUIThread
import com.selsarix.mitee.user.event.AccountChangeEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseViewModelFragment<MeetingViewModel>() {
    val TAG = "MiteeRoom"
    /**
     * True when the latest permission-gated action was a create or scan, false for a join; the
     * permission-grant callback reads it to decide whether to create a meeting.
     */
    private var createClick = false
    lateinit var createMeetingHelper: CreateMeetingHelper
    /**
     * Assigned only by the scan listener and never reset here, so it stays set after a scan.
     */
    var linkCode: String? = null

    lateinit var roomListView: MiteeRoomListLayout

    /**
     * Built once in initView, so every tap on the create button reuses the same dialog and click
     * listener.
     */
    private var createDialogFragment: CreateMiteeDialogFragment ? = null
    /**
     * Created lazily on the first permitted join tap and reused after that.
     */
    private var joinMeetingDialog: JoinMeetingDialog?= null

    private var topStatusBar: TopStatusBar?=null

    private var bigLoadingDrawable: MiteeBigLoadingDrawable ?= null
    private var bigLoadingView: View ?= null

    // the big loading animation is only shown for the first room list load
    private var isFirstLoading = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topStatusBar = view.findViewById(R.id.top_status_bar)

        createMeetingHelper = CreateMeetingHelper(activity as Context)
        // Both callbacks post their dialog work through MiteeUIThread, so the helper's calls run
        // on the UI thread whichever thread they come from.
        createMeetingHelper.setCallback(object: CreateMeetingCallback {
            override fun onCreateMeetingStart() {
                Log.d(TAG, "onCreateMeetingStart")
                MiteeUIThread.execute(object: Runnable {
                    override fun run() {
                        // Sets the tip before showLoading so the dialog opens with the creating
                        // text; if mNecessaryLoadingDlg is null, only the tip is skipped.
                        mNecessaryLoadingDlg?.setTips(getString(R.string.create_meeting_ing))
                        showLoading()
                    }
                })
            }

            override fun onCreateMeetingEnd(success: Boolean) {
                Log.d(TAG, "onCreateMeetingEnd, success=$success")
                MiteeUIThread.execute(object: Runnable {
                    override fun run() {
                        dismissLoading()
                    }
                })
            }
        })

        roomListView = view.findViewById(R.id.roomListView)
        // Initialised before setCallback further down, so load events fired during onInit reach no
        // callback.
        roomListView.onInit()

        initView(view)
        initScan()

        bigLoadingView = view.findViewById(R.id.big_loading)
        bigLoadingDrawable = MiteeBigLoadingDrawable(view.context)
        bigLoadingView?.background = bigLoadingDrawable

        roomListView.setCallback(object: MiteeRoomListLayout.MiteeRoomListLayoutCallback{
            override fun onStartLoadRoomList() {
                if(isFirstLoading) {
                    bigLoadingView?.visibility = View.VISIBLE
                    bigLoadingDrawable?.start()
                    isFirstLoading = false
                }
            }

            // Runs after every load, so the view is hidden each time even when later loads never
            // showed it.
            override fun onEndLoadRoomList() {
                bigLoadingDrawable?.stop()
                bigLoadingView?.visibility = View.GONE
            }

        })
    }

    private fun initView(view: View) {
         createDialogFragment = CreateMiteeDialogFragment()
        view.findViewById<View>(R.id.createMitee).setOnClickListener {
            createDialogFragment?.show(childFragmentManager, "createMitee")
        }
        view.findViewById<View>(R.id.joinMitee).setOnClickListener {
            // The network check comes before the permission check, so no permission prompt appears
            // while offline.
            if (!NetworkUtil.isConnected(context)) {
                ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err)
                return@setOnClickListener
            }
            // Marks this as a join, so a later permission grant does not start a meeting.
            createClick = false
            if (checkAudioPermission()) {
                if(this.joinMeetingDialog == null){
                    this.joinMeetingDialog = JoinMeetingDialog.newInstance(Bundle())
                }
                joinMeetingDialog?.show(childFragmentManager, "joinMeeting")
            }
        }

        createDialogFragment?.clickListener = object : CreateMiteeDialogFragment.CreateMiteeClickListener{
            override fun onQuickMiteeClick() {
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err)
                    return
                }

                createClick = true
                if (checkAudioPermission()) {
                    // Passes no link code here; if the permission has to be requested first, the
                    // grant path passes linkCode instead.
                    createMeetingHelper.createMeeting(requireContext(), null)
                }
            }

            override fun onOrderMiteeClick() {
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err)
                    return
                }
                OrderMainActivity.start(requireContext())
            }

            override fun onScreenDeviceClick() {
                // Scan results come back through the listener set in initScan.
                topStatusBar?.startScan()
            }
        }
    }


    private fun initScan() {
        // The fragment manager is handed over before the listener, presumably so the scan dialog
        // can be shown as a child of this fragment.
        topStatusBar?.fm = childFragmentManager
        topStatusBar?.setScanListener(object : MiteeScanDialogFragment.CustomScanResultListener{
            override fun onScanLinkCode(linkCode: String) {
                Log.d(TopStatusBar.TAG, "onScanLinkCode : $linkCode")
                // Stored before posting so checkAudioPermission's grant path can pass the same
                // code.
                this@MainFragment.linkCode = linkCode
                MiteeUIThread.execute(object :Runnable{
                    override fun run() {
                        // The network check and toast run inside the posted runnable, on the UI
                        // thread.
                        if (!NetworkUtil.isConnected(context)) {
                            ToastUtils.getInstance().showNetErr(R.string.loadtips_network_err)
                            return
                        }
                        createClick = true
                        if (checkAudioPermission()) {
                            createMeetingHelper.createMeeting(requireContext(), null, linkCode)
                        }
                    }
                })
            }

        })

    }

    fun onRemoteUserRoomChange() {
        // Skipped while not resumed; onResume calls refreshRoomList anyway, so the change shows
        // once the fragment returns.
        if (isResumed) {
            lifecycleScope.launch(Dispatchers.Main) {
                roomListView.refreshRoomList()
            }
        }
    }

    fun onNetConnect() {
        Log.d(TAG, "onNetConnect, hasRoomList=${roomListView.hasRoomList()}, isResume=$isResumed")
        // Refreshes only when nothing is listed yet, for example when the first load failed
        // offline; an existing list is left alone when the connection returns.
        if (!roomListView.hasRoomList() && isResumed) {
            lifecycleScope.launch(Dispatchers.Main) {
                roomListView.refreshRoomList()
            }
        }
    }

    fun onCheckUpgradeResult(data: MiiteeUpgradeData?) {
    }

    fun joinMeeting(roomCode: String?) {
        // An empty or null code is ignored. The activity starts only if the permission is already
        // held; a grant after a request does not restart the join.
        if(!TextUtils.isEmpty(roomCode)){
            createClick = false
            if (checkAudioPermission()) {
                JoinMeetingActivity.start(requireContext(), roomCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime rather than only while visible, so account
        // changes are delivered while paused too.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        Log.d(TAG, "MainFragment onResume")
        super.onResume()
        // Listeners are attached here and detached in onPause, and the list is reloaded on every
        // resume.
        createMeetingHelper.register()
        roomListView.register()
        roomListView.refreshRoomList()
        topStatusBar?.resume()
    }

    override fun onPause() {
        Log.d(TAG, "MainFragment onPause")
        super.onPause()
        createMeetingHelper.unRegister()
        roomListView.unRegister()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Log.d(TAG, "MainFragment setUserVisibleHint : $isVisibleToUser")
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the permission state as it is now; a request is asynchronous, so callers act only on
     * true, and any follow-up happens in permissionGranted.
     */
    fun checkAudioPermission(): Boolean {
        val hasPermission = PermissionsUtil.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO)
        Log.d(TAG, "checkAudioPermission, hasPermission=$hasPermission")
        if (!hasPermission) {
            PermissionsUtil.getInstance().requestPermission(context, object : PermissionListener {
                override fun permissionGranted(permission: Array<out String>) {
                    Log.d(TAG, "!!!! permissionGranted RECORD_AUDIO")
                    // Only the quick-create and scan flows resume after a grant, using the last scanned
                    // linkCode (null if none was scanned); a join waits for the user to tap again.
                    if (createClick) {
                        // context!! throws if the fragment is detached by the time the grant
                        // arrives.
                        createMeetingHelper.createMeeting(context!!, null, linkCode)
                    }
                }

                override fun permissionDenied(permission: Array<out String>) {
                    Log.d(TAG, "..... permissionDenied RECORD_AUDIO")
                    ToastUtils.getInstance().showGlobalShort(getString(R.string.permission_mic_need))
                }
            }, Manifest.permission.RECORD_AUDIO)
        }

        return hasPermission
    }

    override fun onStop() {
        super.onStop()
        // Dismisses any create-in-progress loading dialog when the fragment stops, so it is not
        // left showing on return.
        dismissLoading()
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread; the list is refreshed only
     * when the event carries non-null imUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoChanged(ev: AccountChangeEvent){
        if(ev.imUserInfo!=null){
            GlobalScope.launch (Dispatchers.Main) {
                roomListView.refreshRoomList()
            }
        }

    }
}
