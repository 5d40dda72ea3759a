/*
 * Owns a ConnectStatusLayout and keeps the last status, SSID and error code, so onStart can draw
 * them again when the page returns. onStop only stops the animation, and release clears the views.
 */
package com.selsarix.mitee.tv.connect.presenter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import com.selsarix.mitee.tv.connect.ConnectStatus
import com.selsarix.mitee.tv.connect.view.ConnectStatusLayout

/**
 * Drives the Wi-Fi connect page: the status it shows, and back closing it once the connection
 * has an outcome.
 */
class ConnectPresenter(private val activity: Activity, private var status: ConnectStatus, private var ssid: String) {
    private val layout = ConnectStatusLayout(activity, status)
    private var errCode = 0

    fun getContentView(): View = layout

    fun reset() = layout.refresh()

    fun updateStatus(status: ConnectStatus, ssid: String, errCode: Int) {
        this.status = status
        this.ssid = ssid
        this.errCode = errCode
        layout.showStatus(status, ssid, errCode)
    }

    fun handleKeyEvent(event: KeyEvent?): Boolean {
        // While the status is the start one, back is not consumed here and goes to default
        // handling. After an outcome, both the down and up events are consumed, and up closes the
        // page.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK && !status.isStart()) {
            if (event.action == KeyEvent.ACTION_UP) activity.finish()
            return true
        }
        return false
    }

    fun onNewIntent(intent: Intent?) {
        // Only logs the state extra; the status changes only through updateStatus.
        Log.d("MiteeConnect", "onNewIntent state=${intent?.getStringExtra("state")}")
    }

    fun onStart() = layout.showStatus(status, ssid, errCode)

    fun onStop() = layout.clearAnimation()

    fun release() = layout.clearViews()
}
