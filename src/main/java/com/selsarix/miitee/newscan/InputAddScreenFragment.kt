/*
 * Shows a screen for typing a connection code and passes that code, with the roomCode, roomId and
 * inMeeting values read from its arguments, to LargeScreenHelper on an IO thread. It also builds a
 * ScanPresenter for the same room. It listens on EventBus for ShowLoadingEvent, either showing a
 * loading dialog or, when loading ends, closing the host activity. EventBus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.selsarix.miitee.newscan

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseFragment
import com.selsarix.miitee.dialog.fragment.InputCodeView
import com.selsarix.miitee.dialog.fragment.MiteeScanDialogFragment
import com.selsarix.miitee.event.ShowLoadingEvent
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.utils.MiteeIOThread
import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputAddScreenFragment : BaseFragment(), MiteeScanDialogFragment.CustomScanResultListener {

    companion object {
        /**
         * The Bundle is expected to hold the roomCode, roomId and inMeeting keys read in onCreate;
         * missing keys leave roomCode and roomId null and inMeeting false.
         */
        fun newInstance(args: Bundle): InputAddScreenFragment {
            val inputFragment = InputAddScreenFragment()
            inputFragment.arguments = args
            return inputFragment
        }
    }
    private var scanPresenter: ScanPresenter? = null
    var roomCode: String? = ""
    var roomId: String? = ""
    var inMeeting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .init()
        // The check prevents a second register call, which EventBus rejects for a subscriber that
        // is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        arguments?.let {
            roomCode = it.getString("roomCode")
            roomId = it.getString("roomId")
            inMeeting = it.getBoolean("inMeeting", false)
        }
        Log.e("MiteeScan", "inMeeting = $inMeeting")
        scanPresenter = ScanPresenter(this, roomCode, roomId)
        // This fragment receives scan results from the presenter only when it is not in a meeting.
        if (!inMeeting) {
            scanPresenter?.setListener(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setPadding(0,0,0,UI.getDp(92))
        view.setBackgroundColor(Color.parseColor("#393A40"))
        val inputCodeView = view.findViewById<InputCodeView>(R.id.mitee_input_code_view)
        inputCodeView.setInputCallback( object: InputCodeView.InputCallback{
            override fun onConnectBtnClick(inputCode: String?) {
                MiteeIOThread.execute {
                    // The fragment's state is checked on the IO thread just before starting, so a
                    // hidden or detached fragment starts nothing.
                    if (!isHidden() && !isDetached()) {
                        LargeScreenHelper.instance.startMiitee("", inputCode , roomCode, roomId, inMeeting)
                    }
                }
            }
        })
    }

    override fun onScanLinkCode(linkCode: String?) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShowLoadingEvent) {
        val show = event.show
        // A false event closes the loading dialog and finishes the whole host activity, not just
        // this fragment.
        if (show) {
            showLoading(getString(R.string.inviting))
        } else {
            dismissLoading()
            activity?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.destroy(this)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
