/*
 * Watches connectivity for one activity and reacts to a lasting loss of network while that
 * activity is in the foreground. The constructor registers a lifecycle observer: resume attaches
 * the connection listener, pause detaches it, and destroy removes both. A disconnect, or resuming
 * without network, starts a single delayed check job. If the network is still missing and the
 * activity is still resumed, the check opens the guide activity or shows the no-network dialog,
 * and a later connect event dismisses that dialog.
 */
package com.selsarix.mitee.tv.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.selsarix.miitee.util.UI
import com.selsarix.mitee.tv.GuideTvActivity
import com.selsarix.mitee.tv.main.MiteeTVLayout
import com.selsarix.mitee.tv.network.ConnectionListener2
import com.selsarix.mitee.tv.network.ConnectionObservable
import com.selsarix.mitee.tv.utils.DeviceTypeChecker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TvUnNetHelper(val activity: AppCompatActivity) {

    private val tag = "MiteeTVNet"

    private var dialog: TvUnNetDialog? = null

    /**
     * Connect events only close a dialog that is currently attached, and the close runs on the
     * activity's lifecycle scope.
     */
    private val connectListener = object : ConnectionListener2() {

        override fun onConnected(isEthernet: Boolean) {
            Log.d(tag, "connectListener onConnected(), ethernet: $isEthernet}")
            UI.runInScope(activity.lifecycleScope) {
                if (dialog?.isAdded == true) {
                    dialog?.dismissAllowingStateLoss()
                }
            }
        }

        override fun onDisconnected() {
            super.onDisconnected()
            // A disconnect while paused starts no check; the next onResume tests the network
            // itself.
            val isResumed = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            Log.d(tag, "connectListener onDisconnected() in activity: $activity, isResume=$isResumed")
            if (isResumed) {
                refreshNetworkStatus()
            }
        }
    }

    private fun unregister() {
        ConnectionObservable.removeListener(connectListener)
        activity.lifecycle.removeObserver(lifecycleObserver)
    }

    private fun register() {
        // The listener is attached at once only if the activity is already resumed; otherwise the
        // observer's onResume attaches it later.
        val isResumed = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        Log.d(tag, "onDisconnected() in activity: $activity, isResumed=$isResumed")
        if (isResumed) {
            ConnectionObservable.addListener(connectListener)
        }
        activity.lifecycle.addObserver(lifecycleObserver)
    }


    /**
     * Holds the pending delayed check so that a new refresh replaces it and at most one runs at a
     * time.
     */
    private var job: Job? = null

    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onResume(owner: LifecycleOwner) {
            val net = DeviceTypeChecker.hasNetwork(activity)
            Log.d(tag, "++ onResume, activity:$activity, hasNet=$net")
            super.onResume(owner)
            ConnectionObservable.addListener(connectListener)
            if (!net) {
                refreshNetworkStatus()
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            Log.d(tag, "-- onPause, activity:$activity")
            super.onPause(owner)
            ConnectionObservable.removeListener(connectListener)
        }

        // Removing both the listener and the observer here stops any further callbacks from
        // touching a destroyed activity.
        override fun onDestroy(owner: LifecycleOwner) {
            Log.d(tag, "---- onDestroy, activity:$activity")
            super.onDestroy(owner)
            unregister()
        }
    }

    init {
        Log.d(tag, "TvUnNetHelper init: ${activity}")
        register()
    }

    /**
     * Cancels any earlier check, then checks the network after 1000 ms and again after 30000 -
     * 16000 = 14000 ms more. UI appears only if both checks fail, about 15 s after the call.
     */
    private fun refreshNetworkStatus() {
        Log.d(tag, "setMiteUnNetWorkStatus MonitorStartUp=${MiteeTVLayout.isMonitorStartUp()} in miteUnNetWorkStatus")
        job?.let {
            if(it.isActive) {
                it.cancel()
            }
            job = null
        }
        job = UI.launchJob(activity.lifecycleScope) {
            delay(1000L)
            val net = DeviceTypeChecker.hasNetwork(activity)
            if (net) return@launchJob
            Log.d(tag, "----setMiteUnNetWorkStatus1--- false")
            delay(30000L-16000L)
            if (DeviceTypeChecker.hasNetwork(activity)) return@launchJob

            Log.d(tag, "----setMiteUnNetWorkStatus2--- false")
            // The activity may have paused during the 15 s wait, so the resumed state is checked
            // again before any UI is shown.
            val isResumed = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            Log.d(tag, "activity: $activity, isResume=$isResumed")
            if (!isResumed) {
                Log.d(tag, "not start dongle/tv Unet ui cause not resumed now.")
                return@launchJob
            }
            GlobalScope.launch(Dispatchers.Main) {
                // Devices that should see the guide get the full guide activity instead of the
                // dialog.
                if (DeviceTypeChecker.shouldShowGuide()) {
                    val intent = Intent(activity, GuideTvActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("bundle", Bundle().apply { putString("from", "TV") })
                    activity.startActivity(intent)
                } else {
                    // The dialog instance is reused across checks, and the isAdded test keeps it
                    // from being shown twice.
                    if (dialog == null) dialog = TvUnNetDialog()
                    if (dialog?.isAdded != true) dialog?.show(activity.supportFragmentManager, "tvUnNetDialog")
                }
            }
        }
    }
}
