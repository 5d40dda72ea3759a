/*
 * Shows a QR code inside a list item. On bind, if a code is stored in the shared companion field,
 * it asks the meeting service for a QR URL on an IO coroutine and turns that URL into a bitmap. It
 * then swaps the progress bar for the image on the main thread. On failure it either shows the
 * error text or retries, depending on device uptime and a retry counter kept per holder. The
 * pending code is companion state, so setPendingCode must run before bind for a holder to start
 * loading.
 */
package com.selsarix.mitee.tv.main

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.selsarix.miitee.util.QrCodeGenerator
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.R
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class MiteeTVMiniProgramViewHolder(itemView: View, resizeItem: Boolean = false) : MiteeTVViewHolder(itemView, resizeItem) {

    private val tag = "MiteeTV"

    companion object {

         /**
          * Shared by every instance of this holder; written only through setPendingCode and read
          * on each bind.
          */
         private var pendingCode: String? = null

        fun setPendingCode(showCode: String?) {
            pendingCode = showCode
        }
    }


    private val qrView: ImageView? = itemView.findViewById(R.id.qr)
    private val qrLogoView: ImageView? = itemView.findViewById(R.id.qr_logo)
    private val errorView: TextView? = itemView.findViewById(R.id.qr_loading_error)
    private val progressBar: ProgressBar? = itemView.findViewById(R.id.progress_bar)


    /**
     * Counts failed fetches for this holder. It is never reset, so the limit of three attempts
     * covers all loadApplet calls on the same holder.
     */
    private var retryCount = 0

    /**
     * Each holder starts in the loading state, with the spinner shown and the logo and error
     * hidden.
     */
    init {
        qrLogoView?.isVisible = false
        progressBar?.isVisible = true
        errorView?.isVisible = false
    }

    override fun bind(data: MiteeTVBean) {
        super.bind(data)
        // A null or empty pending code skips loading, so the spinner stays visible.
        if (!TextUtils.isEmpty(pendingCode)) loadApplet(pendingCode)
    }


    fun loadApplet(showCode: String?) {
        Log.d(tag, "-----------------------showCode=" + showCode)
        if (showCode == null) return
        GlobalScope.launch(Dispatchers.IO) {
            val result = ApiFactory.getHttpEngine().getService(HttpConfig2.MEETING)?.getQrUrl(UserManager.getUserInfo()?.access_token, showCode)
            // Counts as a failure when there is no service, no response, an unsuccessful status,
            // no data or a blank URL.
            if (result == null || !result.isSuccess() || result.data == null || TextUtils.isEmpty(result.data!!.url)) {
                Log.d(tag, "SystemClock.elapsedRealtime() = " + SystemClock.elapsedRealtime() + " 1")
                // Past two minutes of uptime the error is shown at once; otherwise retry after 5 s
                if (SystemClock.elapsedRealtime() > 120000) {
                    GlobalScope.launch(Dispatchers.Main) {
                        qrLogoView?.isVisible = false
                        progressBar?.isVisible = false
                        errorView?.isVisible = true
                    }
                } else {
                    // Example at 30 s uptime: the first failure sets the count to 1, waits 5 s and
                    // retries, and so does the second. The third failure sets it to 3, so the
                    // error shows instead of a fourth attempt.
                    retryCount++
                    delay(5000L)
                    GlobalScope.launch(Dispatchers.Main) {
                        if (retryCount < 3) {
                            loadApplet(showCode)
                        } else {
                            qrLogoView?.isVisible = false
                            progressBar?.isVisible = false
                            errorView?.isVisible = true
                        }
                    }
                }
            } else {
                // The URL is saved before the qrView check, so it is stored even when this layout
                // has no QR image.
                MiteeTVLayout.saveQrUrl(MiteeTVApp.refreshIntervalMs, showCode, result.data!!.url)
                if (qrView == null) return@launch
                Log.d(tag, "---qrCodeUrl:" + result.data!!.url)
                val qrCodeUrl = result.data!!.url
                // The bitmap is built off the main thread, as a 213 dp square.
                val bitmap = QrCodeGenerator.createQrCode(qrCodeUrl, UI.dpToPx(213), UI.dpToPx(213))
                GlobalScope.launch(Dispatchers.Main) {
                    // If the hosting Activity is finishing or destroyed, the views are left alone
                    // and the bitmap is dropped.
                    if (itemView.context != null && itemView.context is Activity && (itemView.context as Activity).isFinishing) return@launch
                    if (itemView.context != null && itemView.context is Activity && (itemView.context as Activity).isDestroyed) return@launch
                    qrView?.setImageBitmap(bitmap)
                    qrLogoView?.isVisible = true
                    progressBar?.isVisible = false
                    errorView?.isVisible = false
                }
            }
        }
    }

    /**
     * Unlike the error branches in loadApplet, this also clears any QR image already shown.
     */
    fun showError() {
        qrView?.setImageDrawable(null)
        progressBar?.isVisible = false
        errorView?.isVisible = true
        qrLogoView?.isVisible = false

    }
}
