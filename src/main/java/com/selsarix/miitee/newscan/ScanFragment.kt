/*
 * Hosts the QR-code scanning screen and hands almost all of its work to a ScanPresenter built from
 * the room code and room id taken from the arguments. Each lifecycle callback is passed straight
 * on to that presenter, which also supplies the view. The fragment registers with the shared
 * LargeScreenHelper in onCreate and unregisters in onDestroy. While registered, it shows or hides
 * the loading dialog as large-screen loads start and finish. When the scan is not made inside a
 * meeting, it also receives scanned link codes.
 */
package com.selsarix.miitee.newscan

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.mitee.http.data.room.MiteeLargeScreenData

/**
 * 扫描二维码Fragment
 *
 */
class ScanFragment: BaseFragment(),
    LargeScreenHelper.onLargeScreenListListener,
    MiteeScanDialogFragment.CustomScanResultListener{

    // 会议code
    private var roomCode: String? = ""
    // 会议id
    private var roomId: String? = ""
    // 会议中扫码
    private var inMeeting: Boolean = false
    /**
     * Created in onCreate, so it is null until then and every call through it is null-safe.
     */
    private var scanPresenter: ScanPresenter? = null

    companion object {
        /**
         * The caller's bundle should hold "roomCode", "roomId" and "inMeeting", which onCreate
         * reads back.
         */
        fun newInstance(args: Bundle): ScanFragment {
            val fragment = ScanFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            roomCode = getString("roomCode")
            roomId = getString("roomId")
            // A missing "inMeeting" key falls back to false, which makes this a scan outside a
            // meeting.
            inMeeting = getBoolean("inMeeting", false)
        }

        // The presenter must exist before onCreateView, which takes its view from it.
        scanPresenter = ScanPresenter(this, roomCode, roomId)

        if (!inMeeting) {
            // 非会议中扫码时，监听扫码结果
            scanPresenter?.setListener(this)
        }

        // Registration is paired with the unregister call in onDestroy so the shared helper drops
        // this fragment afterwards.
        LargeScreenHelper.instance.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return scanPresenter?.getView()
    }

    override fun onResume() {
        super.onResume()
        scanPresenter?.onResume()
    }

    override fun onStart() {
        super.onStart()
        scanPresenter?.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "---onDestroy")
        scanPresenter?.onDestroy()
        LargeScreenHelper.instance.unregister(this)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "---onPause")
        // Hides any loading dialog left showing when the screen stops being in front.
        dismissLoading()
        scanPresenter?.onPause()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "---onStop")
        scanPresenter?.onStop()
    }

    override fun onLoadFinish(showLoading: Boolean) {
        dismissLoading()
    }

    override fun onLoadStart(showLoading: Boolean) {
        // 如果fragment被销毁了，这里可能是false
        Log.d(TAG, "onLoadStart ---isResumed = $isResumed")
        // Skips the dialog when the fragment is not in front, for example after it has been torn
        // down.
        if (isResumed) {
            showLoading(getString(R.string.inviting))
        }
    }

    override fun onScanLinkCode(linkCode: String?) {
        // The scanned link code is passed as the second argument, with an empty string as the
        // first.
        LargeScreenHelper.instance.startMiitee("", linkCode)
    }

    override fun onDataLoaded(list: List<MiteeLargeScreenData>) {
    }

    private val TAG = "MiteeScan"
}
